// Stand-in for the DVT IDE (the IDE cannot be had).
package com.ti.dvt.ideadapter;

/**
 * An IDE and the CPUs its debugger knows.
 */
public interface IDE {
	IDECPU getCPUByName(String name);

	IDECPU[] getCPUList();
}
