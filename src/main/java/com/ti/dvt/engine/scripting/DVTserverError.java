package com.ti.dvt.engine.scripting;

/**
 * Error codes specific to the DebugServer.ScriptingEngine.DVTserver package
 * 
 */
public class DVTserverError extends com.ti.ccstudio.scripting.environment.Error {
    
    // Base IDs used for the DVTserverError constants
     
    /**
     * Unknown DVT server error
     */
    public static final int DVTSERVER                   = 0x36B0;  // DebugServer.ScriptingEngine.DVTserver error code 14000 
    /**
     * Codes run consecutively from 0x36B0 (14000) to 0x36BE (14014). Each value is passed as the
     * error code of a ScriptingException, as DVTServer does with SHUTDOWN, so values must not
     * repeat.
     */
    public static final int INIT                        = 0x36B1;  // DebugServer.ScriptingEngine.DVTserver error code 14001
    public static final int SHUTDOWN                    = 0x36B2;  // DebugServer.ScriptingEngine.DVTserver error code 14002
    
    public static final int TARGET_CONFIG               = 0x36B3;  // DebugServer.ScriptingEngine.DVTserver error code 14003
    public static final int BREAKPOINT                  = 0x36B4;  // DebugServer.ScriptingEngine.DVTserver error code 14004
    public static final int BREAKPOINT_NOT_FOUND        = 0x36B5;  // DebugServer.ScriptingEngine.DVTserver error code 14005
    public static final int INVALID_LINE               = 0x36B6;   // DebugServer.ScriptingEngine.DVTserver error code 14006
    
    public static final int EXPRESSION                  = 0x36B7;  // DebugServer.ScriptingEngine.DVTserver error code 14007
    
    public static final int MEMORY_READ                 = 0x36B8; // DebugServer.ScriptingEngine.DVTserver error code 14008
    public static final int MEMORY_WRITE                = 0x36B9; // DebugServer.ScriptingEngine.DVTserver error code 14009
    public static final int REGISTER_NOT_FOUND          = 0x36BA; // DebugServer.ScriptingEngine.DVTserver error code 14010
    
    public static final int LOAD_FAILED                 = 0x36BB;   // DebugServer.ScriptingEngine.DVTserver error code 14011
    
    public static final int SYMBOL_NOT_FOUND            = 0x36BC; // DebugServer.ScriptingEngine.DVTserver error code 14012
    
    /**
     * PROFILE_CONFIG and PROFILE_DATA close the range. The next value in the sequence would be
     * 0x36BF (14015).
     */
    public static final int PROFILE_CONFIG              = 0x36BD;  // DebugServer.ScriptingEngine.DVTserver error code 14013
    public static final int PROFILE_DATA                = 0x36BE;  // DebugServer.ScriptingEngine.DVTserver error code 14014

}
