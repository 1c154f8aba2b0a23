// Stand-in for the DVT framework's Logger (the DVT framework cannot be had).
package com.ti.dvt.datamodel.ui;

/**
 * Reports errors on standard error.
 */
public class Logger {
	public static void error(String message) {
		System.err.println("DVT error: " + message);
	}
}
