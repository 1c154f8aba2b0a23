// Stand-in for the DVT Control Engine's IActivityProvider (the Analysis Framework cannot be had).
package com.ti.dvt.control.engine.activities;

import java.util.TreeSet;

/**
 * Provides activities.
 */
public interface IActivityProvider {
	TreeSet<IActivity> getActivities();
}
