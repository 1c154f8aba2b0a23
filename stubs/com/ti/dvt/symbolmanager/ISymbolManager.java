// Stand-in for the DVT ISymbolManager (the symbol managers cannot be had).
package com.ti.dvt.symbolmanager;

/**
 * A symbol manager.
 */
public interface ISymbolManager {
}
