// Stand-in for the EnergyTrace StatModel (the EnergyTrace feature cannot be had).
package com.ti.dvt.energytrace.core;

import java.util.LinkedHashMap;

/**
 * The statistics of a capture: sample count, duration, mean current and voltage, total energy and energy per function.
 */
public class StatModel {
	private int m_samples;
	private double m_firstTime;
	private double m_lastTime;
	private double m_currentSum;
	private double m_voltageSum;
	private double m_energy;
	private final LinkedHashMap<String, Double> m_functionEnergy = new LinkedHashMap<String, Double>();

	public synchronized void clear() {
		m_samples = 0;
		m_currentSum = m_voltageSum = m_energy = 0;
		m_functionEnergy.clear();
	}

	/**
	 * Adds a sample; function is null when the mode does not record where the program was.
	 */
	public synchronized void add(double time, double current, double voltage, double energy, String function) {
		if (m_samples++ == 0) {
			m_firstTime = time;
		}
		m_lastTime = time;
		m_currentSum += current;
		m_voltageSum += voltage;
		m_energy += energy;
		if (function != null && !function.isEmpty()) {
			m_functionEnergy.merge(function, energy, Double::sum);
		}
	}

	/**
	 * @return the summary, value by name, in order
	 */
	public synchronized LinkedHashMap<String, Double> getSummary() {
		LinkedHashMap<String, Double> summary = new LinkedHashMap<String, Double>();
		summary.put("Samples", (double) m_samples);
		summary.put("Duration", m_samples == 0 ? 0 : m_lastTime - m_firstTime);
		summary.put("Mean current", m_samples == 0 ? 0 : m_currentSum / m_samples);
		summary.put("Mean voltage", m_samples == 0 ? 0 : m_voltageSum / m_samples);
		summary.put("Energy", m_energy);
		return summary;
	}

	public synchronized LinkedHashMap<String, Double> getFunctionEnergy() {
		return new LinkedHashMap<String, Double>(m_functionEnergy);
	}
}
