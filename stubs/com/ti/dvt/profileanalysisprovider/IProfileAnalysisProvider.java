// Stand-in for CCS profile analysis's IProfileAnalysisProvider (the profilers cannot be had).
package com.ti.dvt.profileanalysisprovider;

import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.solution.Solution;
import com.ti.dvt.ideadapter.IDECPUProfileMetaData;

/**
 * A profiler: the solutions and buffers it fills for a session.
 */
public interface IProfileAnalysisProvider {
	String[] getSupportedDataTypes();

	boolean isProfilingComplete(String sessionName);

	boolean isMergeData(String sessionName);

	void setMergeData(String sessionName, boolean mergeData);

	Solution[] getSolutions(String sessionName);

	IDataProcessor[] getDataBuffers(Solution solution);

	String[] getDataBufferExportName(Solution solution);

	/**
	 * Takes a CPU's profiling settings; disabled: that CPU's profiling has stopped.
	 */
	void setProfileMetaData(IDECPUProfileMetaData metaData);
}
