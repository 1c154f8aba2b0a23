// Stand-in for the DVT Control Engine's IActivityProviderList (the Analysis Framework cannot be had).
package com.ti.dvt.control.engine.activities;

import java.util.ArrayList;

/**
 * Hands the activity providers to the control engine.
 */
public interface IActivityProviderList {
	ArrayList<IActivityProvider> getActivityProviders();
}
