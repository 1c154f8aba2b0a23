// Stand-in for the DVT framework's Solution (the DVT framework cannot be had).
package com.ti.dvt.datamodel.solution;

import com.ti.dvt.datamodel.core.Buffer;
import com.ti.dvt.datamodel.core.DVTProperties;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.FileSource;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.ui.actions.SolutionAction;

import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Properties;

/**
 * A named data model kept as &lt;folder&gt;/&lt;name&gt;.sol with &lt;name&gt;.sol.dm beside it.
 */
public class Solution {
	private final String m_name;
	private String m_path;
	private final DataModel m_dataModel = new DataModel(this);

	/**
	 * @param basePath the folder and name of the solution, without ".sol"
	 */
	public Solution(String basePath) {
		File file = new File(basePath).getAbsoluteFile();
		m_name = file.getName();
		m_path = file.getParent();
	}

	public String getName() {
		return m_name;
	}

	public String getPath() {
		return m_path;
	}

	public void setPath(String path) {
		m_path = path;
	}

	public DataModel getDataModel() {
		return m_dataModel;
	}

	private File file(String extension) {
		return new File(m_path, m_name + extension);
	}

	/**
	 * Writes the solution: each processor's class and property values, and each connection.
	 */
	public void save() throws FileNotFoundException {
		Properties sol = new Properties();
		sol.setProperty("name", m_name);
		sol.setProperty("datamodel", file(".sol.dm").getName());
		Properties dm = new Properties();
		ArrayList<IDataProcessor> processors = m_dataModel.getDataProcessors(null, null, true);
		for (int n = 0; n < processors.size(); n++) {
			IDataProcessor dp = processors.get(n);
			dm.setProperty("processor." + n + ".class", dp.getClass().getName());
			DVTProperties props = new DVTProperties(dp);
			for (PropertyDescriptor pd : props.getTextProperties()) {
				Object value = props.getPropertyValueByDisplay(pd.getDisplayName());
				if (value != null) {
					dm.setProperty("processor." + n + "." + pd.getDisplayName(), value.toString());
				}
			}
		}
		ArrayList<DataModel.Connection> connections = m_dataModel.getAllConnections();
		for (int n = 0; n < connections.size(); n++) {
			IDataProcessor source = connections.get(n).getOutput().getDataProcessor();
			IDataProcessor target = connections.get(n).getInput().getDataProcessor();
			int output = 0;
			while (source.getOutput(output) != connections.get(n).getOutput()) {
				output++;
			}
			int input = 0;
			while (target.getInput(input) != connections.get(n).getInput()) {
				input++;
			}
			dm.setProperty("connection." + n, processors.indexOf(source) + " " + output + " " + processors.indexOf(target) + " " + input);
		}
		store(sol, file(".sol"));
		store(dm, file(".sol.dm"));
	}

	private static void store(Properties properties, File file) throws FileNotFoundException {
		try (OutputStream out = new FileOutputStream(file)) {
			properties.store(out, null);
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Reads back a saved solution.
	 */
	static Solution read(String basePath) throws IOException, ReflectiveOperationException {
		Solution solution = new Solution(basePath);
		Properties dm = new Properties();
		try (InputStream in = new FileInputStream(solution.file(".sol.dm"))) {
			dm.load(in);
		}
		ArrayList<IDataProcessor> processors = new ArrayList<IDataProcessor>();
		for (int n = 0; dm.containsKey("processor." + n + ".class"); n++) {
			IDataProcessor dp = (IDataProcessor) Class.forName(dm.getProperty("processor." + n + ".class")).getDeclaredConstructor().newInstance();
			DVTProperties props = new DVTProperties(dp);
			for (PropertyDescriptor pd : props.getTextProperties()) {
				String value = dm.getProperty("processor." + n + "." + pd.getDisplayName());
				if (value != null) {
					props.setPropertyValueByDisplay(pd.getDisplayName(), value);
				}
			}
			solution.m_dataModel.addProcessor(dp);
			processors.add(dp);
		}
		for (int n = 0; dm.containsKey("connection." + n); n++) {
			String[] c = dm.getProperty("connection." + n).split(" ");
			solution.m_dataModel.connectOutput(processors.get(Integer.parseInt(c[0])).getOutput(Integer.parseInt(c[1])),
					processors.get(Integer.parseInt(c[2])).getInput(Integer.parseInt(c[3])));
		}
		return solution;
	}

	private ArrayList<IDataProcessor> sources() {
		return m_dataModel.getDataProcessors(null, FileSource.class, true);
	}

	/**
	 * Schedules the sources' jobs and starts every source.
	 */
	public void run() {
		SolutionAction.scheduleJobs(m_dataModel);
		for (IDataProcessor dp : sources()) {
			((FileSource) dp).setFlow(true);
		}
	}

	public void halt() {
		for (IDataProcessor dp : sources()) {
			((FileSource) dp).setFlow(false);
		}
	}

	public void stop() {
		halt();
		SolutionAction.resetJobs(m_dataModel);
	}

	/**
	 * Rewinds the sources and clears the buffers.
	 */
	public void reset() {
		for (IDataProcessor dp : sources()) {
			((FileSource) dp).rewind();
		}
		for (IDataProcessor dp : m_dataModel.getDataProcessors(null, Buffer.class, true)) {
			((Buffer) dp).clear();
		}
	}

	/**
	 * @return true while a source delivers
	 */
	public boolean isRunning() {
		for (IDataProcessor dp : sources()) {
			if (((FileSource) dp).isRunning()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Gives each buffer the format of the processor feeding it.
	 */
	public void reconfigure() {
		for (IDataProcessor dp : m_dataModel.getDataProcessors(null, Buffer.class, true)) {
			((Buffer) dp).reconfigure();
		}
	}

	/**
	 * Prints the processors and connections to standard output.
	 */
	public void debugPrintOut() {
		System.out.println("Solution " + m_name + " in " + m_path);
		for (IDataProcessor dp : m_dataModel.getDataProcessors(null, null, true)) {
			System.out.println("  " + dp.getName() + " (" + dp.getClass().getSimpleName() + ")");
		}
		for (DataModel.Connection c : m_dataModel.getAllConnections()) {
			System.out.println("  " + c.getOutput().getDataProcessor().getName() + " -> " + c.getInput().getDataProcessor().getName());
		}
	}

	public ArrayList<IDataProcessor> findDataProcessor(String name, Class<?> type) {
		ArrayList<IDataProcessor> list = new ArrayList<IDataProcessor>();
		for (IDataProcessor dp : m_dataModel.getDataProcessors(null, type, true)) {
			if (dp.getName().equals(name)) {
				list.add(dp);
			}
		}
		return list;
	}

	/**
	 * Removes the processor and its connections (null: nothing).
	 */
	public void removeDataPath(IDataProcessor dp) {
		if (dp != null) {
			m_dataModel.removeProcessor(dp);
		}
	}
}
