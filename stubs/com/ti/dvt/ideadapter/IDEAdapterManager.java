// Stand-in for the DVT IDEAdapterManager (the IDE cannot be had).
package com.ti.dvt.ideadapter;

/**
 * Keeps the IDE adapters; the current IDE is that of the first.
 */
public class IDEAdapterManager {
	private static IIDEAdapterList s_list;
	private static IIDEAdapter[] s_adapters;

	public static synchronized void setIDEAdapterManagerList(IIDEAdapterList list) {
		s_list = list;
		s_adapters = null;
	}

	public static synchronized IDE getCurrentIDE() {
		if (s_adapters == null && s_list != null) {
			s_adapters = s_list.getIDEAdapterList();
		}
		return s_adapters == null || s_adapters.length == 0 ? null : s_adapters[0].getIDE();
	}
}
