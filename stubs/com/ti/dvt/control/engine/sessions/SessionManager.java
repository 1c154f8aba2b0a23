// Stand-in for the DVT Control Engine's SessionManager (the Analysis Framework cannot be had).
package com.ti.dvt.control.engine.sessions;

import com.ti.dvt.analysis.framework.AnalysisSession;

/**
 * Keeps the current analysis session, made on first use.
 */
public class SessionManager {
	private static final SessionManager INSTANCE = new SessionManager();
	private AnalysisSession m_current;

	public static SessionManager get() {
		return INSTANCE;
	}

	public synchronized AnalysisSession getCurrent() {
		if (m_current == null) {
			m_current = new AnalysisSession("Analysis Session");
		}
		return m_current;
	}
}
