// Stand-in for Debug Server Scripting's ScriptServer (the DSS host cannot be had).
package com.ti.ccstudio.scripting;

import com.ti.ccstudio.scripting.environment.ScriptingEnvironment;
import com.ti.ccstudio.scripting.environment.ScriptingException;

import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * A named scripting server that keeps its open sessions.
 */
public abstract class ScriptServer implements IScriptServer {
	protected ScriptingEnvironment environment;
	protected Logger traceLog;
	private final String m_name;
	private final ArrayList<IScriptSession> m_sessions = new ArrayList<IScriptSession>();

	public ScriptServer(String name, ScriptingEnvironment environment) {
		m_name = name;
		this.environment = environment;
		traceLog = Logger.getLogger(getClass().getName());
	}

	public String getName() {
		return m_name;
	}

	public abstract IScriptSession openSession(String name) throws ScriptingException;

	public synchronized void registerSession(IScriptSession session) {
		if (!m_sessions.contains(session)) {
			m_sessions.add(session);
		}
	}

	public synchronized boolean unregisterSession(IScriptSession session) {
		m_sessions.remove(session);
		return m_sessions.isEmpty();
	}

	public synchronized int getSessionCount() {
		return m_sessions.size();
	}

	public synchronized String[] getSessionNames() throws ScriptingException {
		String[] names = new String[m_sessions.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = m_sessions.get(i).getName();
		}
		return names;
	}

	public synchronized IScriptSession getSession(String name) throws ScriptingException {
		for (IScriptSession session : m_sessions) {
			if (session.getName().equals(name)) {
				return session;
			}
		}
		return null;
	}
}
