// Stand-in for the EnergyTrace RuntimeParameter (the EnergyTrace probe, a device, cannot be had).
package com.ti.dvt.energytrace.core;

/**
 * The settings of a capture.
 */
public class RuntimeParameter {
	/**
	 * Analog: energy only (ET); Analog_PC: with the program's position (ET+); Analog_PC_PERIF: with peripheral states too (ET++).
	 */
	public enum EnumMode {
		Analog, Analog_PC, Analog_PC_PERIF
	}

	private EnumMode m_mode = EnumMode.Analog;

	public EnumMode getMode() {
		return m_mode;
	}

	public void setMode(EnumMode mode) {
		m_mode = mode;
	}
}
