// Stand-in for the DVT framework's UnlimitedBuffer (the DVT framework cannot be had).
package com.ti.dvt.datamodel.core;

/**
 * A buffer with no limit on the number of records it keeps.
 */
public class UnlimitedBuffer extends Buffer {
}
