// Stand-in for the DVT SymbolManager (the symbol managers cannot be had).
package com.ti.dvt.symbolmanager;

/**
 * Keeps the list of symbol managers.
 */
public class SymbolManager {
	private static ISymbolManagerList s_list;

	public static void setSymbolManagerList(ISymbolManagerList list) {
		s_list = list;
	}
}
