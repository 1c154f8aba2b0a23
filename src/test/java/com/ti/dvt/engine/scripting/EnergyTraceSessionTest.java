/*
 * Tests EnergyTraceSession: how mode names map to runtime modes, and captures whose samples come
 * from the CSV file named by the energytrace.recording system property. The captured samples are
 * exported as raw data, a profile summary and per-function energy. The property is cleared after
 * each test, so a test that does not set it captures no samples.
 */
package com.ti.dvt.engine.scripting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.dvt.energytrace.af.PowerActivity;
import com.ti.dvt.energytrace.core.RuntimeParameter.EnumMode;

import java.io.File;

import org.junit.After;
import org.junit.Test;

public class EnergyTraceSessionTest extends ScriptTestBase {
	/**
	 * With these three samples, mean current is (1+3+2)/3 = 2.0, mean voltage is (3+3.5+2.5)/3 =
	 * 3.0, energy is 2+4+6 = 12 and duration is 20-0. main gets 2+6 = 8 and "f, g" gets 4.
	 */
	static final String RECORDING = "Time,Current,Voltage,Energy,DSR,Function\n0,1.0,3.0,2,0,main\n10,3.0,3.5,4,1,\"f, g\"\n20,2.0,2.5,6,0,main\n";

	@After
	public void noRecording() {
		System.clearProperty("energytrace.recording");
	}

	@Test
	public void setModeMapsShortAndLongNames() throws Exception {
		EnergyTraceSession et = server.openEnergyTraceSession();
		// Each pair gives a name and its expected EnumMode; short and long names in either case
		// map to the same mode.
		String[][] modes = { { "ET", "Analog" }, { "energytrace+", "Analog_PC" }, { "ET++", "Analog_PC_PERIF" }, { "EnergyTrace", "Analog" } };
		for (String[] mode : modes) {
			et.setMode(mode[0]);
			assertEquals(EnumMode.valueOf(mode[1]), et.getActivity().getRuntimeParameter().getMode());
		}
		try {
			// A name with three pluses matches no mode and throws.
			et.setMode("ET+++");
			fail();
		} catch (ScriptingException e) {
			assertTrue(e.getMessage().contains("Illegal input argument: ET+++"));
		}
	}

	@Test
	public void captureRecordsAndExportsTheSamples() throws Exception {
		System.setProperty("energytrace.recording", write("recording.csv", RECORDING).getPath());
		EnergyTraceSession et = server.openEnergyTraceSession();
		et.setMode("ET+");
		et.setEngineeringLevel(1);
		et.setCaptureDuration(1);
		et.setEnabled(true);
		assertTrue(et.isEnabled());
		assertTrue(et.isCapturing());
		// A 1 s capture ends before the 5 s wait runs out, so the call returns false, meaning it
		// did not time out.
		assertFalse(et.waitCaptureDone(5));
		assertFalse(et.isCapturing());
		assertSame(PowerActivity.getDefault(), et.getActivity());
		assertEquals(1, et.getJStateVersion());

		File raw = new File(et.exportRawDataToCSV(new File(dir, "raw.csv").getPath()));
		// The raw export drops the Function column.
		assertEquals("Time,Current,Voltage,Energy,DSR\n0,1.0,3.0,2,0\n10,3.0,3.5,4,1\n20,2.0,2.5,6,0\n", read(raw));
		File profile = new File(et.exportProfileToCSV(new File(dir, "profile.csv").getPath()));
		assertEquals("Name,Value\nSamples,3.0\nDuration,20.0\nMean current,2.0\nMean voltage,3.0\nEnergy,12.0\n", read(profile));
		File functions = new File(et.exportFunctionProfileToCSV(new File(dir, "functions.csv").getPath()));
		assertEquals("Function,Energy\nmain,8.0\n\"f, g\",4.0\n", read(functions));
		File saved = new File(et.saveProfile(new File(dir, "profile.ref").getPath()));
		// Each function is saved under a Function. key, with the space after the comma escaped by
		// a backslash.
		assertTrue(read(saved).contains("Function.f,\\ g=4.0"));

		try {
			// Exporting into a folder that does not exist throws ScriptingException.
			et.exportProfileToCSV(new File(dir, "missing/profile.csv").getPath());
			fail();
		} catch (ScriptingException e) {
		}
		et.setEnabled(false);
		assertFalse(et.isEnabled());
	}

	@Test
	public void timeoutComesFirstAndNoRecordingCapturesNothing() throws Exception {
		EnergyTraceSession et = server.openEnergyTraceSession();
		et.setMode("ET");
		et.setCaptureDuration(60);
		et.setEnabled(true);
		// A 60 s capture outlasts the 1 s wait, so the call returns true and the capture is still
		// running.
		assertTrue(et.waitCaptureDone(1));
		assertTrue(et.isCapturing());
		File raw = new File(et.exportRawDataToCSV(new File(dir, "raw.csv").getPath()));
		// With no recording, only the header is written.
		assertEquals("Time,Current,Voltage,Energy,DSR\n", read(raw));
		et.terminate();
		// terminate switches off the shared default PowerActivity.
		assertFalse(PowerActivity.getDefault().isOn());
	}
}
