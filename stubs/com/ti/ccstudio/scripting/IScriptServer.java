// Stand-in for Debug Server Scripting's IScriptServer (the DSS host cannot be had).
package com.ti.ccstudio.scripting;

/**
 * A scripting server as a session sees it.
 */
public interface IScriptServer {
	/**
	 * @return true when no session of the server is left
	 */
	boolean unregisterSession(IScriptSession session);
}
