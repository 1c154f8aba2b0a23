// Stand-in for the DVT Control Engine's ControlXMLActivity, a type only (the Analysis Framework cannot be had).
package com.ti.dvt.control.engine.activities.controlxml;

/**
 * Activities defined by control XML; the stand-in makes none.
 */
public class ControlXMLActivity {
}
