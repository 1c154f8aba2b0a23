// Stand-in for the DVT IDECPU (the IDE and its debugger cannot be had).
package com.ti.dvt.ideadapter;

/**
 * A CPU of the debugger; toString() is its name.
 */
public interface IDECPU {
	String getTargetRunningState();

	boolean isTargetConnected();

	String[] getSymbolFileList();
}
