// Stand-in for Debug Server Scripting's IScriptSession (the DSS host cannot be had).
package com.ti.ccstudio.scripting;

import com.ti.ccstudio.scripting.environment.ScriptingException;

/**
 * A scripting session opened by a server.
 */
public interface IScriptSession {
	String getName() throws ScriptingException;

	void terminate() throws ScriptingException;
}
