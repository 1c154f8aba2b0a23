// Stand-in for the DVT graphical solution builder's IElementDescriptor (the DVT framework cannot be had).
package com.ti.dvt.gsb.model;

/**
 * A component type that a solution can hold, and the class that implements it.
 */
public interface IElementDescriptor {
	String getName();

	String getClassName();
}
