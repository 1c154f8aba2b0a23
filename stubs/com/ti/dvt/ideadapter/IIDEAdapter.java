// Stand-in for the DVT IDE adapter interface (the IDE cannot be had).
package com.ti.dvt.ideadapter;

/**
 * Adapts an IDE to the DVT.
 */
public interface IIDEAdapter {
	IDE getIDE();
}
