// Stand-in for Debug Server Scripting's Error, the base of the error code tables (the DSS host cannot be had).
package com.ti.ccstudio.scripting.environment;

/**
 * Base class of the error code tables.
 */
public class Error {
}
