// Stand-in for the CCS debugger's XPCOMRuntimeFactory (the debug server cannot be had).
package com.ti.debug.engine.cce;

/**
 * Creates the debugger runtime; DVTServer locates the install from this class's jar.
 */
public class XPCOMRuntimeFactory {
	public static XPCOMRuntimeFactory createInstance() {
		return new XPCOMRuntimeFactory();
	}
}
