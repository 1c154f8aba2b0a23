// Stand-in for the Analysis Framework's AnalysisSession (the Analysis Framework cannot be had).
package com.ti.dvt.analysis.framework;

import java.util.ArrayList;

/**
 * A session holding the solutions of the analyses added to it.
 */
public class AnalysisSession {
	private final String m_fullName;
	private final ArrayList<AnalysisSolution> m_solutions = new ArrayList<AnalysisSolution>();

	public AnalysisSession(String fullName) {
		m_fullName = fullName;
	}

	public String getFullName() {
		return m_fullName;
	}

	public synchronized ArrayList<AnalysisSolution> getAnalysisSolutions() {
		return new ArrayList<AnalysisSolution>(m_solutions);
	}

	public synchronized void addAnalysisSolution(AnalysisSolution solution) {
		m_solutions.add(solution);
	}

	public synchronized void removeAnalysisSolution(AnalysisSolution solution) {
		m_solutions.remove(solution);
	}
}
