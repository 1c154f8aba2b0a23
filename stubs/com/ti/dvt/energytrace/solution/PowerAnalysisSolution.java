// Stand-in for the EnergyTrace PowerAnalysisSolution (the EnergyTrace probe, a device, cannot be had).
package com.ti.dvt.energytrace.solution;

import com.ti.dvt.datamodel.core.Buffer;
import com.ti.dvt.datamodel.core.TextFileReader;
import com.ti.dvt.datamodel.solution.Solution;
import com.ti.dvt.energytrace.core.RuntimeParameter;
import com.ti.dvt.energytrace.core.StatModel;
import com.ti.dvt.energytrace.dp.MSPPowerAnalyzer;

import java.io.File;

/**
 * The solution of a capture: the stand-in probe, a reader of the recording named by the system property
 * "energytrace.recording", feeds the analyzer, which feeds the log buffer.
 */
public class PowerAnalysisSolution {
	public Solution solution;
	public MSPPowerAnalyzer dpPowerAnalyzer;
	private final StatModel m_statModel = new StatModel();
	private final TextFileReader m_probe = new TextFileReader();
	private final Buffer m_logBuffer = new Buffer();
	private boolean m_loaded;

	public PowerAnalysisSolution(RuntimeParameter runtimeParameter) {
		solution = new Solution(System.getProperty("java.io.tmpdir") + File.separator + "EnergyTrace");
		dpPowerAnalyzer = new MSPPowerAnalyzer(m_statModel, runtimeParameter);
		m_probe.setName("EnergyTrace Probe");
		m_logBuffer.setName("Log");
		m_logBuffer.setNumInputs(1);
		solution.getDataModel().addProcessor(m_probe);
		solution.getDataModel().addProcessor(dpPowerAnalyzer);
		solution.getDataModel().addProcessor(m_logBuffer);
		solution.getDataModel().connectOutput(m_probe.getOutput(0), dpPowerAnalyzer.getInput(0));
		solution.getDataModel().connectOutput(dpPowerAnalyzer.getOutput(0), m_logBuffer.getInput(0));
	}

	public boolean isLoaded() {
		return m_loaded;
	}

	/**
	 * Starts a capture from the start of the recording; with no recording the capture stays empty.
	 */
	public void capture() {
		solution.stop();
		solution.reset();
		m_statModel.clear();
		solution.reconfigure();
		m_loaded = true;
		String recording = System.getProperty("energytrace.recording");
		if (recording != null) {
			m_probe.setFile(new File(recording).getAbsolutePath());
			solution.run();
		}
	}

	public StatModel getStatModel() {
		return m_statModel;
	}

	public Buffer getLogBuffer() {
		return m_logBuffer;
	}
}
