// Stand-in for the CCS function profiler (the profilers and the debugger they collect through cannot be had).
package com.ti.dvt.profileanalysis;

import com.ti.dvt.datamodel.core.Buffer;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.solution.Solution;
import com.ti.dvt.datamodel.solution.SolutionManager;
import com.ti.dvt.ideadapter.IDECPUProfileMetaData;
import com.ti.dvt.profileanalysisprovider.IProfileAnalysisProvider;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Profiles the data of a session: the stand-in takes it from the open DVT solution of the session's name.
 */
public class FunctionProfile implements IProfileAnalysisProvider {
	private final HashMap<String, Boolean> m_mergeData = new HashMap<String, Boolean>();

	public String[] getSupportedDataTypes() {
		return new String[] { "FunctionProfile" };
	}

	private static Solution solution(String sessionName) {
		SolutionManager sm = SolutionManager.getDefault();
		int index = sm.findSolution(sessionName);
		return index < 0 ? null : sm.getSolution(index);
	}

	public boolean isProfilingComplete(String sessionName) {
		Solution solution = solution(sessionName);
		return solution == null || !solution.isRunning();
	}

	public synchronized boolean isMergeData(String sessionName) {
		return Boolean.TRUE.equals(m_mergeData.get(sessionName));
	}

	public synchronized void setMergeData(String sessionName, boolean mergeData) {
		m_mergeData.put(sessionName, mergeData);
	}

	public Solution[] getSolutions(String sessionName) {
		Solution solution = solution(sessionName);
		return solution == null ? new Solution[0] : new Solution[] { solution };
	}

	public IDataProcessor[] getDataBuffers(Solution solution) {
		solution.reconfigure();
		return solution.getDataModel().getDataProcessors(null, Buffer.class, true).toArray(new IDataProcessor[0]);
	}

	public String[] getDataBufferExportName(Solution solution) {
		ArrayList<String> names = new ArrayList<String>();
		for (IDataProcessor dp : solution.getDataModel().getDataProcessors(null, Buffer.class, true)) {
			names.add(dp.getName());
		}
		return names.toArray(new String[0]);
	}

	/**
	 * Profiling disabled for a CPU halts the collection of its session.
	 */
	public void setProfileMetaData(IDECPUProfileMetaData metaData) {
		Solution solution = solution(metaData.getCPU().toString());
		if (!metaData.isEnabled() && getSupportedDataTypes()[0].equals(metaData.getCollectionType()) && solution != null) {
			solution.halt();
		}
	}
}
