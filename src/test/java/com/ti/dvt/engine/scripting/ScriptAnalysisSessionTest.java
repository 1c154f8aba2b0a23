/*
 * Tests ScriptAnalysisSession, which loads named analyses, runs them over a CSV trace, and waits
 * on, reads and exports their data tables. Each test opens a session and writes the trace
 * beforehand, and afterwards every analysis solution is removed from the SessionManager's current
 * session so that one test's tables do not reach the next. The replay helper follows the order the
 * API needs: load the analysis, set its file property, run it, then wait for end of data before
 * counting or exporting.
 */
package com.ti.dvt.engine.scripting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.dvt.analysis.framework.AnalysisSession;
import com.ti.dvt.analysis.framework.AnalysisSolution;
import com.ti.dvt.control.engine.sessions.SessionManager;
import com.ti.dvt.engine.scripting.ScriptAnalysisSession.ScriptAnalysis;
import com.ti.dvt.engine.scripting.ScriptAnalysisSession.ScriptAnalyzer;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ScriptAnalysisSessionTest extends ScriptTestBase {
	/**
	 * Three rows, one with a quoted comma, which the exports must reproduce exactly.
	 */
	static final String TRACE = "pc,function,cycles\n0x100,main,10\n0x200,\"f, g\",20\n0x300,main,30\n";
	/**
	 * Table names take the form analysis/table.
	 */
	static final String TABLE = "Trace Replay/Trace Data";
	ScriptAnalysisSession session;
	File trace;

	@Before
	public void openSession() throws Exception {
		session = server.openAnalysisSession();
		trace = write("trace.csv", TRACE);
	}

	@After
	public void endAnalyses() {
		AnalysisSession current = SessionManager.get().getCurrent();
		for (AnalysisSolution solution : current.getAnalysisSolutions()) {
			current.removeAnalysisSolution(solution);
		}
	}

	private ScriptAnalysis replay() throws Exception {
		// loadAnalysis takes the short name and returns null for an unknown one.
		ScriptAnalysis a = session.loadAnalysis("Trace Replay");
		session.setAnalysisProperty(a, "file", trace.getPath());
		session.runAnalysis(a);
		// Counts and exports read the table only after this wait, so they see all three rows.
		session.waitForEndOfData("Trace Data");
		return a;
	}

	@Test
	public void analysisListNamesTheBuiltInAnalysis() throws Exception {
		// The list names each analysis as group/name.
		assertTrue(session.getAnalysisList().contains("Hardware Trace Analyzer/Trace Replay"));
		assertNull(session.loadAnalysis("No Such Analysis"));
	}

	@Test
	public void runAnalysisReplaysTheTraceIntoItsTable() throws Exception {
		ScriptAnalysis a = replay();
		assertEquals(trace.getPath(), a.getProperty("file"));
		a.waitForEndOfData();
		// getDataSet lists the names of the tables.
		assertEquals(Arrays.asList(TABLE), session.getDataSet());
		assertEquals(3, session.getBufferByName(TABLE).count());
		// getBufferByName also finds a table by its short name in a different case.
		assertEquals(TABLE, session.getBufferByName("trace data").getName());
		try {
			// An unknown table throws instead of waiting.
			session.waitForEndOfData("No Such Table");
			fail();
		} catch (ScriptingException e) {
			assertTrue(e.getMessage().contains("Failed to find data table: No Such Table"));
		}
		try {
			a.waitForEndOfData("No Such Table", 100);
			fail();
		} catch (ScriptingException e) {
			assertTrue(e.getMessage().contains("Failed to find data table: No Such Table"));
		}

		// runAnalysis with the full name loads and runs a second instance, which adds its own
		// table to the data set.
		ScriptAnalysis b = session.runAnalysis("Hardware Trace Analyzer/Trace Replay");
		assertNotNull(b);
		assertEquals(2, session.getDataSet().size());
	}

	@Test
	public void exportDataToCsvWritesTablesFieldsAndSlices() throws Exception {
		ScriptAnalysis a = replay();
		File all = new File(dir, "all.csv");
		// When there is only one table, the whole-session export writes it straight to the given
		// file.
		session.exportDataToCSV(all.getPath());
		assertEquals(TRACE, read(all));

		File fields = new File(dir, "fields.csv");
		// The field list is separated by commas with the spaces after them ignored, and the
		// quoting of "f, g" is kept.
		session.exportDataToCSV(TABLE, fields.getPath(), "function, cycles");
		assertEquals("function,cycles\nmain,10\n\"f, g\",20\nmain,30\n", read(fields));

		File slice = new File(dir, "slice.csv");
		// The last two arguments select only record 1, the second row.
		a.exportDataToCSV("Trace Data", slice.getPath(), "cycles", 1, 1);
		assertEquals("cycles\n20\n", read(slice));

		try {
			// An unknown field name throws with that name in the message.
			session.exportDataToCSV(TABLE, fields.getPath(), "nosuch");
			fail();
		} catch (ScriptingException e) {
			assertTrue(e.getMessage().contains("nosuch"));
		}

		a.runAnalyzer("Record Copy");
		// With two tables, each goes to its own file, named from the base name, the analysis name
		// and the table name joined by underscores.
		session.exportDataToCSV(new File(dir, "both.csv").getPath());
		assertEquals(TRACE, read(new File(dir, "both_Trace Replay_Trace Data.csv")));
		assertEquals(TRACE, read(new File(dir, "both_Trace Replay_Record Copy.csv")));
	}

	@Test
	public void analyzersReceiveTheRecordsOfTheirTable() throws Exception {
		ScriptAnalysis a = replay();
		// Record Copy copies the rows of Trace Data into a table of its own, Trace Replay/Record
		// Copy.
		session.runAnalyzer(a, "Record Copy", "Trace Data");
		assertEquals(3, session.getBufferByName("Trace Replay/Record Copy").count());
		// The find methods match a part of the name, in any case.
		assertEquals("Record Copy", a.findAnalyzerByName("copy").getName());
		assertEquals("Trace Replay Data Provider", a.findDataProviderByName("provider").getName());
		assertEquals("Trace Replay Data Provider", a.getDataProvider().getName());

		ScriptAnalyzer loaded = a.loadAnalyzer("Record Copy");
		// A loaded analyzer has no name until it is run.
		assertNull(loaded.getName());
		loaded.run();
		assertEquals("Record Copy", loaded.getName());
		// Running the analysis again leaves both tables at 3 rows, so a rerun does not add to the
		// old rows.
		a.run();
		a.waitForEndOfData();
		assertEquals(3, session.getBufferByName(TABLE).count());
		assertEquals(3, session.getBufferByName("Trace Replay/Record Copy").count());

		try {
			a.runAnalyzer("No Such Analyzer");
			fail();
		} catch (ScriptingException e) {
			assertTrue(e.getMessage().contains("Failed to create analyzer: No Such Analyzer"));
		}
		try {
			a.runAnalyzer("Record Copy", "No Such Table");
			fail();
		} catch (ScriptingException e) {
			assertTrue(e.getMessage().contains("Failed to find data source: No Such Table"));
		}
	}

	@Test
	public void endAnalysisTakesItOutOfTheSession() throws Exception {
		ScriptAnalysis a = replay();
		// With null the session's analysis ends: its data set empties, and the old ScriptAnalysis
		// handle throws afterwards.
		session.endAnalysis(null);
		assertTrue(session.getDataSet().isEmpty());
		try {
			a.waitForEndOfData();
			fail();
		} catch (ScriptingException e) {
			assertTrue(e.getMessage().contains("Analysis/analyzer no longer valid."));
		}
	}

	@Test
	public void importAnalysisAddsTheSavedAnalysis() throws Exception {
		// The import file is read as properties text, so each backslash in the path is doubled.
		File saved = write("saved.properties", "name=Saved Replay\nfile=" + trace.getPath().replace("\\", "\\\\") + "\n");
		session.importAnalysis(saved.getPath());
		assertTrue(session.getAnalysisList().contains("Hardware Trace Analyzer/Saved Replay"));
		session.runAnalysis("Saved Replay");
		session.waitForEndOfData("Saved Replay/Trace Data", 5000);
		assertEquals(3, session.getBufferByName("Saved Replay/Trace Data").count());

		// A null name and a missing file each throw with a message of their own.
		for (String file : new String[] { null, "missing.properties" }) {
			try {
				session.importAnalysis(file);
				fail();
			} catch (ScriptingException e) {
				assertTrue(e.getMessage().contains(file == null ? "Import file name cannot be NULL" : "Import file does not exist: " + file));
			}
		}
	}
}
