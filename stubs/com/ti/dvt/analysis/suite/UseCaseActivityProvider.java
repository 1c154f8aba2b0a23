// Stand-in for the CCS analysis suite's UseCaseActivityProvider (the Analysis Framework and hardware trace cannot be had).
package com.ti.dvt.analysis.suite;

import com.ti.dvt.control.engine.activities.Activity;
import com.ti.dvt.control.engine.activities.IActivity;
import com.ti.dvt.control.engine.activities.IActivityProvider;

import java.util.Comparator;
import java.util.TreeSet;

/**
 * Provides the category "Hardware Trace Analyzer", whose children are the analysis templates: the built-in
 * "Trace Replay" and each imported analysis.
 */
public class UseCaseActivityProvider implements IActivityProvider {
	private final TreeSet<IActivity> m_activities = new TreeSet<IActivity>(Comparator.comparing(IActivity::getName));

	public UseCaseActivityProvider() {
		Activity category = new Activity("Hardware Trace Analyzer", this);
		category.getActivityChildren().add(new Activity("Trace Replay", this));
		m_activities.add(category);
	}

	public TreeSet<IActivity> getActivities() {
		return m_activities;
	}
}
