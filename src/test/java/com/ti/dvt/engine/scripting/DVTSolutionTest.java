/*
 * Exercises DVTSolution and DVTServer on the solution that readerToBuffer builds from
 * ScriptTestBase, where a reader feeds a buffer. The tests check the files a solution saves, how
 * components and connections are added and removed, how runs, limits, pauses and resets move
 * records into the buffer, and how records come back as text with \f after each field and \r after
 * each record. Runs are asynchronous, so a test either calls runAndWait or polls isRunning and
 * isEndOfData before it reads a count. Errors that are reported rather than thrown add to the
 * static DVTSolution.severeErrors, which is asserted right after the call that raises it.
 */
package com.ti.dvt.engine.scripting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ti.ccstudio.scripting.environment.ScriptingEnvironment;
import com.ti.dvt.util.install.Install;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

public class DVTSolutionTest extends ScriptTestBase {
	/**
	 * The header names two fields. The data lines are a full row, a row with no value, a row that
	 * quotes a comma and doubled quotes, and a blank line; the tests expect three records, so the
	 * blank line yields none.
	 */
	static final String CSV = "name,value\none,1\ntwo\n\"three, four\",\"say \"\"hi\"\"\"\n\n";

	/**
	 * Builds a one-column CSV with header n and rows 0 to rows-1, so bigCsv(2) gives "n\n0\n1\n".
	 */
	private static String bigCsv(int rows) {
		StringBuilder sb = new StringBuilder("n\n");
		for (int i = 0; i < rows; i++) {
			sb.append(i).append('\n');
		}
		return sb.toString();
	}

	/**
	 * Waits until the reader has delivered its whole file.
	 */
	private static void waitForEndOfData(DVTSolution s) throws InterruptedException {
		// The loop needs both checks: it stops only when the reader is at end of data and the flow
		// is no longer running, so the counts read afterwards are final.
		while (!s.isEndOfData("reader") || s.isRunning()) {
			Thread.sleep(10);
		}
	}

	@Test
	public void startRegistersAndStopEndsSessionsThenUnregisters() throws Exception {
		// By this point the DVTServer constructor has registered the server by name, and
		// SCTConfiguration.xml exists in the sb folder of the install directory.
		assertTrue(env.isRegistered("DVTServer.1"));
		assertTrue(new File(Install.getDVTDirectory(), "sb/SCTConfiguration.xml").isFile());
		server.createSolution("demo");
		// stop ends the session that createSolution opened, which leaves zero sessions, and it
		// takes the server out of the environment.
		server.stop();
		assertEquals(0, server.getSessionCount());
		assertFalse(env.isRegistered("DVTServer.1"));
	}

	@Test
	public void createSolutionWritesItsFilesAndRegistersTheSession() throws Exception {
		DVTSolution s = server.createSolution("demo");
		// The three files take the solution's name and sit in the platform folder of the current
		// directory.
		for (String ext : new String[] { ".sol", ".sol.dm", ".sol.vmd" }) {
			assertTrue(ext, new File(dir, "platform/demo" + ext).isFile());
		}
		assertEquals("demo", s.getName());
		// The server finds the session by the solution's name.
		assertSame(s, server.getSession("demo"));
	}

	@Test
	public void savedSolutionOpensWithItsComponentsPropertiesAndConnections() throws Exception {
		DVTSolution s = readerToBuffer("demo", CSV);
		String file = s.getProperty("reader", "file");
		// saveSolution is static and takes no solution, and the reopen below reads what it writes.
		DVTSolution.saveSolution();
		s.closeSolution("demo");

		// openSolution and openSession must each rebuild the reader's file property and its
		// connection, so a run delivers all three CSV records into the buffer each time.
		for (int i = 0; i < 2; i++) {
			DVTSolution o = i == 0 ? server.openSolution("demo") : server.openSession("demo");
			assertEquals("demo", o.getName());
			assertEquals(file, o.getProperty("reader", "file"));
			assertEquals(3, o.runAndWait("reader"));
			assertEquals(3, o.getNumberOfRecords("buffer"));
			o.closeSolution();
		}
	}

	@Test
	public void openingAMissingSolutionIsASevereError() throws Exception {
		// Opening a name that has no saved files does not throw; it adds one to the severe error
		// count.
		server.openSession("nosuch");
		assertEquals(1, DVTSolution.severeErrors);

		// A server whose current directory does not exist still returns a solution for a missing
		// name, and it adds no further severe error.
		DVTServer missingDirectory = new DVTServer("DVTServer.2", new ScriptingEnvironment(new File(dir, "gone-dvt").getPath()));
		assertNotNull(missingDirectory.openSolution("nosuch"));
		assertEquals(1, DVTSolution.severeErrors);
		missingDirectory.stop();
	}

	@Test
	public void openSessionOnABoardAndCpuRegistersIt() throws Exception {
		DVTSolution s = server.openSession("board", "cpu");
		assertNotNull(s);
		assertEquals(1, server.getSessionCount());
		// Nothing is asserted here beyond the absence of an exception.
		s.createSolution(new File(dir, "made").getPath());
		s.configure();
	}

	@Test
	public void composeAddsConnectsAndRemoves() throws Exception {
		DVTSolution s = readerToBuffer("demo", CSV);
		// An unknown component type is counted as a severe error and nothing is added under its
		// name.
		s.addComponent("NoSuchType", "x");
		assertEquals(1, DVTSolution.severeErrors);
		assertNull(s.getComponent("x"));
		// A connection to a component that does not exist returns -1.
		assertEquals(-1, s.makeConnection("reader", 0, "missing", 0));
		s.addComponent("Tap", "tap");
		s.addComponent("Tap", "sink");
		// Output 0 of tap goes to buffer and output 1 goes to sink, so the listing shows both.
		s.makeConnection("tap", 0, "buffer", 0);
		s.makeConnection("tap", 1, "sink", 0);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// printSolution writes to System.out, so the stream is swapped for a buffer and then
		// restored in finally, even if an assertion fails.
		System.setOut(new PrintStream(out, true));
		try {
			s.printSolution();
			assertTrue(out.toString().contains("reader -> buffer"));
			// removeConnection takes the source component and its output index, and after these
			// two calls only tap -> sink is left.
			s.removeConnection("reader", 0);
			s.removeConnection("tap", 0);
			out.reset();
			s.printSolution();
			assertFalse(out.toString().contains("reader -> buffer"));
			assertFalse(out.toString().contains("tap -> buffer"));
			assertTrue(out.toString().contains("tap -> sink"));
		} finally {
			System.setOut(old);
		}
		try {
			// Output 0 of tap has no connection by now, so removing it again throws with a message
			// that names tap.
			s.removeConnection("tap", 0);
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("tap does not exists!"));
		}

		// Once the buffer is removed, the saved .sol.dm still names the reader's type but no
		// longer names the buffer's type.
		s.removeComponent("buffer");
		assertNull(s.getComponent("buffer"));
		DVTSolution.saveSolution();
		String dm = read(new File(dir, "platform/demo.sol.dm"));
		assertTrue(dm.contains("TextFileReader"));
		assertFalse(dm.contains("UnlimitedBuffer"));

		File elsewhere = tmp.newFolder("elsewhere");
		// After setPath, saveSolution writes the files directly into the new folder, with no
		// platform subfolder.
		s.setPath(elsewhere.getPath());
		DVTSolution.saveSolution();
		assertTrue(new File(elsewhere, "demo.sol.dm").isFile());
	}

	@Test
	public void runReadsTheInputFile() throws Exception {
		DVTSolution s = readerToBuffer("demo", CSV);
		// With no source given, runAndWait returns the number of records delivered, which is 3
		// here.
		assertEquals(3, s.runAndWait());
		assertTrue(s.isEndOfData("reader"));
		assertEquals(100, s.getProgress("reader"));
		// stop sets the reader's progress back to 0.
		s.stop();
		assertEquals(0, s.getProgress("reader"));

		// reset empties the buffer and clears end of data, so the file can be read again.
		s.reset();
		assertEquals(0, s.getNumberOfRecords("buffer"));
		assertFalse(s.isEndOfData("reader"));
		// The second argument limits this run to 2 records.
		s.run("reader", 2);
		while (s.isRunning()) {
			Thread.sleep(10);
		}
		assertEquals(2, s.getNumberOfRecords("buffer"));
		// The limit of 5 exceeds the file, yet the buffer ends with 3 records rather than 2+3, so
		// the run continues from where the limited run stopped.
		assertEquals(3, s.runAndWait("reader", 5));
		assertEquals(3, s.getNumberOfRecords("buffer"));
		s.stop("reader");

		s.reset();
		s.run("reader");
		waitForEndOfData(s);
		assertEquals(3, s.getNumberOfRecords("buffer"));

		// runAndWait() waits for every source: the buffer's lock holds the reader, listed first, while "other" ends
		s.reset();
		s.addComponent("TextFileReader", "other");
		s.addComponent("UnlimitedBuffer", "otherBuffer");
		s.setProperty("other", "file", write("other.csv", "n\n1\n").getPath());
		s.makeConnection("other", 0, "otherBuffer", 0);
		// The result goes into a one-element array so that the lambda can pass it back from its
		// thread.
		int[] total = new int[1];
		Thread waiting = new Thread(() -> total[0] = s.runAndWait());
		synchronized (s.getComponent("buffer")) {
			waiting.start();
			while (!s.isEndOfData("other")) {
				Thread.sleep(10);
			}
			// runAndWait() looks at its sources once a second
			waiting.join(2500);
			assertTrue(waiting.isAlive());
		}
		waiting.join();
		// Once the monitor is released the reader finishes: 3 records from the demo file plus 1
		// from other.csv make 4.
		assertEquals(4, total[0]);
	}

	@Test
	public void pauseStopsTheFlowAndRunGoesOn() throws Exception {
		// 300000 rows keep the run going long enough for pause to stop it before the end.
		DVTSolution s = readerToBuffer("demo", bigCsv(300000));
		s.run();
		assertTrue(s.isRunning());
		s.pause();
		while (s.isRunning()) {
			Thread.sleep(10);
		}
		int paused = s.getNumberOfRecords("buffer");
		assertTrue(paused < 300000);
		assertFalse(s.isEndOfData("reader"));
		// run(null) resumes the run, and runAndWait then reports all 300000 records, including
		// those delivered before the pause.
		s.run(null);
		assertEquals(300000, s.runAndWait("reader"));
		assertEquals(300000, s.getNumberOfRecords("buffer"));
	}

	@Test
	public void readGivesTheFieldsOfEachRecord() throws Exception {
		DVTSolution s = readerToBuffer("demo", CSV);
		s.runAndWait("reader");
		// Each test that reads blocks calls configure after the run and before it looks up fields.
		s.configure();
		assertEquals(3, s.getNumberOfRecords("buffer"));
		// findField returns the zero-based column index, so value is 1, or -1 for an unknown name.
		assertEquals(1, s.findField("buffer", "value"));
		assertEquals(-1, s.findField("buffer", "nosuch"));
		// Record 1 has an empty value, and record 2 keeps its comma and its quotes unescaped. The
		// block for records 1 to 2 ends with one more \r.
		String expected = "two\f\f\rthree, four\fsay \"hi\"\f\r\r";
		assertEquals(expected, s.getBlockAsString("buffer", 1, 2));
		assertEquals(expected, s.getBlockAsStringOld("buffer", 1, 2));

		// With name disabled, record 0 gives 1\f\r and record 1, which has no value, gives \f\r.
		s.disableFieldInRecord("buffer", "name");
		assertEquals("1\f\r\f\r", s.getBlockAsString("buffer", 0, 1));
		s.disableAllFieldsInRecord("buffer");
		s.enableFieldInRecord("buffer", "name");
		assertEquals("one\f\r", s.getBlockAsStringOld("buffer", 0, 0));
		s.enableAllFieldsInRecord("buffer");
		assertEquals("one\f1\f\r", s.getBlockAsString("buffer", 0, 0));

		s.clearBuffer("buffer");
		assertEquals(0, s.getNumberOfRecords("buffer"));

		// A file with only a header yields no records, and its block for 0..0 is a lone \r.
		DVTSolution empty = readerToBuffer("empty", "name\n");
		empty.runAndWait("reader");
		empty.configure();
		assertEquals("\r", empty.getBlockAsString("buffer", 0, 0));
	}

	@Test
	public void runScriptRunsTheSolutionsScriptOrTheSolution() throws Exception {
		DVTSolution s = readerToBuffer("demo", CSV);
		// The script sits under platform/script in the current directory and calls DVTSolution
		// directly.
		write("platform/script/x.js", "DVTSolution.addComponent('UnlimitedBuffer', 'fromScript');");
		s.runScript("x.js");
		assertNotNull(s.getComponent("fromScript"));

		// A script name that is not found runs the solution instead, so the reader fills the
		// buffer.
		s.runScript("missing.js");
		waitForEndOfData(s);
		assertEquals(3, s.getNumberOfRecords("buffer"));
	}

	@Test
	public void closeAndTerminate() throws Exception {
		DVTSolution s = readerToBuffer("demo", CSV);
		// The solution is closed without a save, so the reopened solution has no reader.
		s.closeSolution("demo");
		DVTSolution saved = server.openSolution("demo");
		assertNull(saved.getComponent("reader"));
		saved.closeSolution();
		saved.terminate();
		// Terminating the last session leaves none and unregisters the server.
		s.terminate();
		assertNull(server.getSession("demo"));
		assertFalse(env.isRegistered("DVTServer.1"));
	}
}
