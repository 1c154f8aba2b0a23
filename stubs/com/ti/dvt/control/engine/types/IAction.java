// Stand-in for the DVT Control Engine's IAction (the Analysis Framework cannot be had).
package com.ti.dvt.control.engine.types;

import com.ti.dvt.control.engine.activities.IActivity;

/**
 * An action that adds an analyzer.
 */
public interface IAction {
	/**
	 * @return the analyzer's activity once added, null before
	 */
	IActivity getActivity();
}
