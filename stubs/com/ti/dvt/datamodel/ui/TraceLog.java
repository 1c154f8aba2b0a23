// Stand-in for the DVT framework's TraceLog (the DVT framework cannot be had).
package com.ti.dvt.datamodel.ui;

/**
 * The logger shared by the DVT sub-systems.
 */
public class TraceLog {
	public static java.util.logging.Logger traceLog = java.util.logging.Logger.getLogger("com.ti.dvt");
}
