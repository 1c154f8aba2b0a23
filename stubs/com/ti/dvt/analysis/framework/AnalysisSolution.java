// Stand-in for the Analysis Framework's AnalysisSolution (the Analysis Framework cannot be had).
package com.ti.dvt.analysis.framework;

import com.ti.dvt.datamodel.solution.Solution;

/**
 * The DVT solution of an analysis in a session.
 */
public class AnalysisSolution {
	private final Solution m_solution;

	public AnalysisSolution(Solution solution) {
		m_solution = solution;
	}

	public Solution getSolution() {
		return m_solution;
	}
}
