/*
 * Sets up what every scripting test shares: a fresh temporary work folder, a ScriptingEnvironment
 * rooted in it, and a DVTServer named DVTServer.1. After each test the server is stopped and the
 * default SolutionManager is shut down. write and read handle UTF-8 files under the work folder,
 * and readerToBuffer builds the reader-to-buffer solution that most tests start from.
 */
package com.ti.dvt.engine.scripting;

import com.ti.ccstudio.scripting.environment.ScriptingEnvironment;
import com.ti.dvt.datamodel.solution.SolutionManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Starts a DVTServer as DSS does, in a current directory whose path contains "dvt".
 */
public abstract class ScriptTestBase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	protected File dir;
	protected ScriptingEnvironment env;
	protected DVTServer server;

	@Before
	public void startServer() throws Exception {
		dir = tmp.newFolder("dvt-work");
		env = new ScriptingEnvironment(dir.getPath());
		server = new DVTServer("DVTServer.1", env);
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
		// The shutdown comes after server.stop, once the server's sessions have ended.
		SolutionManager.getDefault().shutDown();
	}

	protected File write(String name, String text) throws Exception {
		File f = new File(dir, name);
		// Missing parent folders are created, so names such as platform/script/x.js work.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	protected static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * A solution whose reader reads the CSV text into a buffer.
	 */
	protected DVTSolution readerToBuffer(String name, String csv) throws Exception {
		DVTSolution s = server.createSolution(name);
		s.addComponent("TextFileReader", "reader");
		s.addComponent("UnlimitedBuffer", "buffer");
		// The CSV is written as name.csv in the work folder and its path becomes the reader's
		// file; the reader's output 0 then feeds the buffer's input 0.
		s.setProperty("reader", "file", write(name + ".csv", csv).getPath());
		s.makeConnection("reader", 0, "buffer", 0);
		return s;
	}
}
