// Stand-in for the DVT framework's SolutionManager (the DVT framework cannot be had).
package com.ti.dvt.datamodel.solution;

import com.ti.dvt.datamodel.ui.Logger;

import java.io.File;
import java.util.ArrayList;

/**
 * The open solutions.
 */
public class SolutionManager {
	private static final SolutionManager DEFAULT = new SolutionManager();
	private final ArrayList<Solution> m_solutions = new ArrayList<Solution>();

	public static SolutionManager getDefault() {
		return DEFAULT;
	}

	/**
	 * @return a new empty solution, named and placed from the path
	 */
	public synchronized Solution createSolution(String path) {
		Solution solution = new Solution(path);
		m_solutions.add(solution);
		return solution;
	}

	/**
	 * @param path the solution's path, with or without ".sol"
	 * @return the open or saved solution, null when &lt;path&gt;.sol is missing
	 */
	public synchronized Solution openSolution(String path) {
		if (path.endsWith(".sol")) {
			path = path.substring(0, path.length() - ".sol".length());
		}
		File base = new File(path).getAbsoluteFile();
		for (int i = m_solutions.size() - 1; i >= 0; i--) {
			if (new File(m_solutions.get(i).getPath(), m_solutions.get(i).getName()).equals(base)) {
				return m_solutions.get(i);
			}
		}
		if (!new File(base.getPath() + ".sol").isFile()) {
			return null;
		}
		try {
			Solution solution = Solution.read(base.getPath());
			m_solutions.add(solution);
			return solution;
		} catch (Exception e) {
			Logger.error("Cannot open " + path + ": " + e);
			return null;
		}
	}

	/**
	 * @return the index of the open solution with that name, -1 for none
	 */
	public synchronized int findSolution(String name) {
		for (int i = 0; i < m_solutions.size(); i++) {
			if (m_solutions.get(i).getName().equals(name)) {
				return i;
			}
		}
		return -1;
	}

	public synchronized Solution getSolution(int index) {
		return m_solutions.get(index);
	}

	/**
	 * Stops and drops the solution (out of range: nothing).
	 */
	public synchronized void closeSolution(int index) {
		if (index >= 0 && index < m_solutions.size()) {
			m_solutions.remove(index).stop();
		}
	}

	public synchronized void shutDown() {
		while (!m_solutions.isEmpty()) {
			closeSolution(0);
		}
	}
}
