// Stand-in for the DVT Control Engine's DataProviderActivity (the Analysis Framework cannot be had).
package com.ti.dvt.control.engine.activities;

/**
 * The part of an analysis that provides its data.
 */
public class DataProviderActivity extends Activity {
	public DataProviderActivity(String name, IActivityProvider provider) {
		super(name, provider);
	}
}
