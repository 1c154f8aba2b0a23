// Stand-in for the CCS code coverage profiler (the profilers and the debugger they collect through cannot be had).
package com.ti.dvt.profileanalysis;

/**
 * Profiles code coverage: the function profile stand-in with its own data type.
 */
public class CoverageProfile extends FunctionProfile {
	@Override
	public String[] getSupportedDataTypes() {
		return new String[] { "CoverageProfile" };
	}
}
