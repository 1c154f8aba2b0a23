// Stand-in for the DVT IDE adapter list interface (the IDE cannot be had).
package com.ti.dvt.ideadapter;

/**
 * Hands the IDE adapters to the manager.
 */
public interface IIDEAdapterList {
	IIDEAdapter[] getIDEAdapterList();
}
