// Stand-in for the XDS560 trace receiver's TraceDataSource (the trace probe, a device, cannot be had).
package com.ti.dvt.xds560trace;

import com.ti.dvt.datamodel.core.FileSource;

/**
 * Replays a recorded trace file (its property "file") as the trace receiver would deliver it.
 */
public class TraceDataSource extends FileSource {
}
