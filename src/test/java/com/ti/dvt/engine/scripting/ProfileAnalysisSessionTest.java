/*
 * Tests ProfileAnalysisSession, which the server opens over a DVTSolution together with a provider
 * name. Most tests run the reader-to-buffer solution to its end first, then check the session's
 * name and registration, its merge and delimiter settings, CSV saves of the buffer, and the
 * ProfileAnalysisExport objects that read cells and save them. Two tests attach a slow consumer
 * instead, so that the flow is still running while profiling completion and terminate are checked.
 */
package com.ti.dvt.engine.scripting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.Tap;

import java.io.File;

import org.junit.Test;

public class ProfileAnalysisSessionTest extends ScriptTestBase {
	/**
	 * Two records, one holding a quoted comma, so that a change of delimiter shows in the output.
	 */
	static final String FUNCTIONS = "name,calls,cycles\nmain,1,500\n\"f, g\",3,120\n";

	private DVTSolution profiled() throws Exception {
		DVTSolution s = readerToBuffer("prof", FUNCTIONS);
		// The run reaches its end so the buffer holds both records before any session opens.
		s.runAndWait();
		return s;
	}

	@Test
	public void openRegistersTheSessionAndRejectsUnknownProviders() throws Exception {
		DVTSolution s = profiled();
		ProfileAnalysisSession p = server.openProfileAnalysisSession(s, "FunctionProfile");
		// The session name joins the solution name and the provider name with " - ".
		assertEquals("prof - FunctionProfile", p.getName());
		assertSame(p, server.getSession("prof - FunctionProfile"));
		try {
			server.openProfileAnalysisSession(s, "NoSuchProfile");
			fail();
		} catch (ScriptingException e) {
			// The error code appears in parentheses in the message.
			assertTrue(e.getMessage().contains("(1007)"));
		}
	}

	/**
	 * A solution whose flow lasts seconds: its reader also feeds a tap that takes 5 ms a record.
	 */
	private DVTSolution slowlyProfiled() throws Exception {
		StringBuilder csv = new StringBuilder("name\n");
		for (int i = 0; i < 1000; i++) {
			csv.append('f').append(i).append('\n');
		}
		DVTSolution s = readerToBuffer("prof", csv.toString());
		// At 5 ms a record, 1000 records take about 5 s, which is longer than the 1 s wait in the
		// tests.
		Tap slow = new Tap() {
			@Override
			protected void receive(String[] record) {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
				}
			}
		};
		slow.setNumInputs(1);
		// The slow tap joins the reader's data model and is wired to the reader's output 0, as a
		// second consumer beside the buffer.
		DataModel dm = ((Tap) s.getComponent("reader")).getDataModel();
		dm.addProcessor(slow);
		dm.connectOutput(s.getComponent("reader").getOutput(0), slow.getInput(0));
		return s;
	}

	@Test
	public void profilingIsCompleteOnceTheSolutionHasStopped() throws Exception {
		DVTSolution s = slowlyProfiled();
		ProfileAnalysisSession p = server.openProfileAnalysisSession(s, "CoverageProfile");
		s.run();
		// Profiling is complete only once the solution has stopped, so a running flow fails the 1
		// s wait with a timeout message.
		assertFalse(p.isProfilingComplete());
		try {
			p.waitUntilProfilingComplete(1);
			fail();
		} catch (ScriptingException e) {
			assertTrue(e.getMessage().contains("Waiting for profiling completion timed out!"));
		}
		// Pausing stops the flow, after which the wait with no timeout returns.
		s.pause();
		p.waitUntilProfilingComplete();
		assertTrue(p.isProfilingComplete());
	}

	@Test
	public void settingsAreKept() throws Exception {
		ProfileAnalysisSession p = server.openProfileAnalysisSession(profiled(), "FunctionProfile");
		// The defaults are merge off and a comma delimiter.
		assertFalse(p.isMergeData());
		p.setMergeData(true);
		assertTrue(p.isMergeData());
		assertEquals(",", p.getExportDelimiter());
		p.setExportDelimiter(";");
		assertEquals(";", p.getExportDelimiter());
	}

	@Test
	public void saveWritesEachBufferToCsv() throws Exception {
		ProfileAnalysisSession p = server.openProfileAnalysisSession(profiled(), "FunctionProfile");
		// save adds _ and the buffer name to the base name of the given file, so prof.csv gives
		// prof_buffer.csv, which holds the source CSV text unchanged.
		p.save(new File(dir, "prof.csv").getPath());
		assertEquals(FUNCTIONS, read(new File(dir, "prof_buffer.csv")));
		p.setExportDelimiter(";");
		p.save(new File(dir, "semicolons.csv").getPath());
		// With ; as the delimiter, "f, g" needs no quotes and is written bare.
		assertEquals("name;calls;cycles\nmain;1;500\nf, g;3;120\n", read(new File(dir, "semicolons_buffer.csv")));
	}

	@Test
	public void exportDataReadsCellsAndSavesThem() throws Exception {
		ProfileAnalysisSession p = server.openProfileAnalysisSession(profiled(), "FunctionProfile");
		p.setExportDelimiter(";");
		ProfileAnalysisExport[] exports = p.exportData();
		// There is one export per buffer, named after that buffer.
		assertEquals(1, exports.length);
		ProfileAnalysisExport e = exports[0];
		assertEquals("buffer", e.getName());
		assertArrayEquals(new String[] { "name", "calls", "cycles" }, e.getColumns());
		// recordCount leaves out the header.
		assertEquals(2, e.recordCount());
		// readCell takes a zero-based record and a column index or a column name.
		assertEquals("f, g", e.readCell(1, 0));
		assertEquals("120", e.readCell(1, "cycles"));
		try {
			e.readCell(0, "nosuch");
			fail();
		} catch (ScriptingException ex) {
			assertTrue(ex.getMessage().contains("(14014)"));
		}

		// A null path saves to the buffer's name plus .csv in the platform folder of the current
		// directory. This format tags each header with its Java type and puts the delimiter after
		// every field.
		String saved = e.save(null);
		assertEquals(new File(dir, "platform/buffer.csv").getCanonicalPath(), saved);
		assertEquals("name:java.lang.String;calls:java.lang.String;cycles:java.lang.String;\nmain;1;500;\nf, g;3;120;\n",
				read(new File(saved)));
		File named = new File(dir, "named.csv");
		e.setExportDelimiter(",");
		e.save(named.getPath());
		// A new solution reads the comma save back, and record 1 keeps "f, g" as one field, so the
		// comma inside it was quoted.
		DVTSolution back = readerToBuffer("back", read(named));
		back.runAndWait();
		back.configure();
		assertEquals("f, g\f3\f120\f\r", back.getBlockAsString("buffer", 1, 0));
	}

	@Test
	public void terminateStopsProfilingAndTheLastSessionUnloadsTheServer() throws Exception {
		DVTSolution s = slowlyProfiled();
		ProfileAnalysisSession p = server.openProfileAnalysisSession(s, "FunctionProfile");
		s.run();
		// Terminating the profile session while the flow runs stops the flow before the reader's
		// end, and it unregisters only that session, leaving the solution's.
		p.terminate();
		while (s.isRunning()) {
			Thread.sleep(10);
		}
		assertFalse(s.isEndOfData("reader"));
		assertEquals(1, server.getSessionCount());
		// The solution is the last session, so terminating it unregisters the server.
		s.terminate();
		assertFalse(env.isRegistered("DVTServer.1"));
	}
}
