// Stand-in for Debug Server Scripting's ScriptingEnvironment (the DSS host cannot be had).
package com.ti.ccstudio.scripting.environment;

import com.ti.ccstudio.scripting.ScriptServer;

import java.io.File;
import java.util.HashMap;

/**
 * The scripting environment: the servers registered by name and the current directory.
 */
public class ScriptingEnvironment {
	private final HashMap<String, ScriptServer> m_servers = new HashMap<String, ScriptServer>();
	private final String m_currentDirectory;

	/**
	 * An environment whose current directory is the working directory.
	 */
	public ScriptingEnvironment() {
		this(System.getProperty("user.dir"));
	}

	public ScriptingEnvironment(String currentDirectory) {
		m_currentDirectory = new File(currentDirectory).getAbsolutePath();
	}

	public synchronized boolean isRegistered(String name) {
		return m_servers.containsKey(name);
	}

	public synchronized void registerServer(ScriptServer server) {
		m_servers.put(server.getName(), server);
	}

	public synchronized void unregisterServer(ScriptServer server) {
		m_servers.remove(server.getName());
	}

	public String getCurrentDirectory() {
		return m_currentDirectory;
	}
}
