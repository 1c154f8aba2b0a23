// Stand-in for the DVT Control Engine's Output (the Analysis Framework cannot be had).
package com.ti.dvt.control.engine.activities;

/**
 * A data table of an activity, named as its buffer.
 */
public class Output {
	private final String m_name;

	public Output(String name) {
		m_name = name;
	}

	public String getName() {
		return m_name;
	}
}
