// Stand-in for the DVT Control Engine's AnalysisFeatureActivity (the Analysis Framework cannot be had).
package com.ti.dvt.control.engine.activities;

/**
 * An analyzer of an analysis.
 */
public class AnalysisFeatureActivity extends Activity {
	public AnalysisFeatureActivity(String name, IActivityProvider provider) {
		super(name, provider);
	}
}
