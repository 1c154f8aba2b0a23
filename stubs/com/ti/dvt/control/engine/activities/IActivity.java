// Stand-in for the DVT Control Engine's IActivity (the Analysis Framework cannot be had).
package com.ti.dvt.control.engine.activities;

import com.ti.dvt.analysis.framework.AnalysisSession;

import java.util.ArrayList;

/**
 * An activity: a category, an analysis template, an analysis in a session, or one of its parts.
 */
public interface IActivity {
	String getName();

	ArrayList<IActivity> getActivityChildren();

	ArrayList<IActivity> getChildren();

	/**
	 * @return the session the activity was added to, null when it is not in one
	 */
	AnalysisSession getSession();

	Object getProperty(String name);

	void setProperty(String name, Object value);

	void run();

	void stop();

	/**
	 * @return the data tables of the activity and of its children
	 */
	ArrayList<Output> getOutputChildren();

	/**
	 * Adds an analysis made from this template to the session.
	 * 
	 * @return the analysis activity
	 */
	IActivity addToSession(AnalysisSession session);

	void removeFromSession();

	IActivityProvider getParentActivityProvider();
}
