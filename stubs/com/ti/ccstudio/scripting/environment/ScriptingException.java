// Stand-in for Debug Server Scripting's ScriptingException (the DSS host cannot be had).
package com.ti.ccstudio.scripting.environment;

/**
 * An error reported to the script, with its error code.
 */
public class ScriptingException extends Exception {
	private static final long serialVersionUID = 1L;

	public ScriptingException(int code, String message) {
		super(message + " (" + code + ")");
	}
}
