// Stand-in for the DVT Control Engine (the Analysis Framework cannot be had).
package com.ti.dvt.control.engine.core;

import com.ti.dvt.control.engine.activities.IActivityProviderList;

import java.util.ArrayList;
import java.util.List;

/**
 * The control engine: its task classes and the list that provides its activities.
 */
public class ControlEngine {
	private static final ControlEngine INSTANCE = new ControlEngine();
	private static IActivityProviderList s_activityProviderList;

	/**
	 * The names of the task classes the engine can run.
	 */
	public List<String> m_taskClasses = new ArrayList<String>();

	public static ControlEngine get() {
		return INSTANCE;
	}

	public static void setActivityProviderList(IActivityProviderList list) {
		s_activityProviderList = list;
	}

	public static IActivityProviderList getActivityProviderList() {
		return s_activityProviderList;
	}
}
