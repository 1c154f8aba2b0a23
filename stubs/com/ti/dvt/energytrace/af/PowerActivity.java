// Stand-in for the EnergyTrace PowerActivity (the EnergyTrace feature and its probe, a device, cannot be had).
package com.ti.dvt.energytrace.af;

import com.ti.dvt.datamodel.util.CSVUtil;
import com.ti.dvt.energytrace.core.RuntimeParameter;
import com.ti.dvt.energytrace.core.StatModel;
import com.ti.dvt.energytrace.solution.PowerAnalysisSolution;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.Map;

/**
 * The EnergyTrace activity: turned on, it captures for the capture period.
 */
public class PowerActivity {
	public enum ActivityState {
		Idle, Running
	}

	private static final PowerActivity DEFAULT = new PowerActivity();
	private final RuntimeParameter m_runtimeParameter = new RuntimeParameter();
	private PowerAnalysisSolution m_ppSol;
	private boolean m_on;
	private int m_capPeriod = 10000;
	private long m_captureEnd;
	private int m_engineeringLevel;

	public static PowerActivity getDefault() {
		return DEFAULT;
	}

	/**
	 * Turns on and starts a capture that lasts the capture period.
	 */
	public synchronized void onTurnOn() {
		if (m_ppSol == null) {
			m_ppSol = new PowerAnalysisSolution(m_runtimeParameter);
		}
		m_on = true;
		m_captureEnd = System.currentTimeMillis() + m_capPeriod;
		m_ppSol.capture();
	}

	/**
	 * Turns off and stops the capture.
	 */
	public synchronized void onTurnOff() {
		m_on = false;
		if (m_ppSol != null) {
			m_ppSol.solution.halt();
		}
	}

	public synchronized boolean isOn() {
		return m_on;
	}

	public synchronized void setCapPeriod(int milliseconds) {
		m_capPeriod = milliseconds;
	}

	public RuntimeParameter getRuntimeParameter() {
		return m_runtimeParameter;
	}

	public synchronized PowerAnalysisSolution getPpSol() {
		return m_ppSol;
	}

	/**
	 * @return Running until the capture period has passed; the capture stops then
	 */
	public synchronized ActivityState getState() {
		if (m_on && System.currentTimeMillis() < m_captureEnd) {
			return ActivityState.Running;
		}
		if (m_ppSol != null) {
			m_ppSol.solution.halt();
		}
		return ActivityState.Idle;
	}

	public synchronized void setEngineeringLevel(int level) {
		m_engineeringLevel = level;
	}

	/**
	 * Writes the statistics so that they can be read as a reference (a properties file).
	 */
	public void saveRefDataset(StatModel stat, String fileName) throws FileNotFoundException {
		try (PrintWriter out = new PrintWriter(fileName)) {
			for (Map.Entry<String, Double> e : stat.getSummary().entrySet()) {
				out.println(e.getKey().replace(" ", "\\ ") + "=" + e.getValue());
			}
			for (Map.Entry<String, Double> e : stat.getFunctionEnergy().entrySet()) {
				out.println("Function." + e.getKey().replace(" ", "\\ ") + "=" + e.getValue());
			}
		}
	}

	public void exportProfileToCSV(StatModel stat, String fileName) throws FileNotFoundException {
		write(fileName, "Name,Value", stat.getSummary());
	}

	/**
	 * @param header write the header line
	 */
	public void exportFunctionProfileToCSV(StatModel stat, String fileName, boolean header) throws FileNotFoundException {
		write(fileName, header ? "Function,Energy" : null, stat.getFunctionEnergy());
	}

	private static void write(String fileName, String header, Map<String, Double> rows) throws FileNotFoundException {
		try (PrintWriter out = new PrintWriter(fileName)) {
			if (header != null) {
				out.print(header + "\n");
			}
			for (Map.Entry<String, Double> e : rows.entrySet()) {
				out.print(CSVUtil.escape(e.getKey(), ',') + "," + e.getValue() + "\n");
			}
		}
	}
}
