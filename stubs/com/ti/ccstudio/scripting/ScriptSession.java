// Stand-in for Debug Server Scripting's ScriptSession (the DSS host cannot be had).
package com.ti.ccstudio.scripting;

import com.ti.ccstudio.scripting.environment.ScriptingEnvironment;

import java.util.logging.Logger;

/**
 * Base of the sessions a scripting server opens.
 */
public abstract class ScriptSession implements IScriptSession {
	protected ScriptingEnvironment environment;
	protected IScriptServer server;
	protected Logger traceLog;

	public ScriptSession(ScriptingEnvironment environment, IScriptServer server) {
		this.environment = environment;
		this.server = server;
		traceLog = Logger.getLogger(getClass().getName());
	}
}
