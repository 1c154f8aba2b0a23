// Stand-in for the DVT ISymbolManagerList (the symbol managers cannot be had).
package com.ti.dvt.symbolmanager;

/**
 * Hands the symbol managers to the DVT.
 */
public interface ISymbolManagerList {
	ISymbolManager[] getSymbolManagerList();
}
