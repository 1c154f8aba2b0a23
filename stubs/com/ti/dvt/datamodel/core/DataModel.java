// Stand-in for the DVT framework's DataModel (the DVT framework cannot be had).
package com.ti.dvt.datamodel.core;

import com.ti.dvt.datamodel.solution.Solution;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The processors of a solution and the connections between them.
 */
public class DataModel {
	private final CopyOnWriteArrayList<IDataProcessor> m_processors = new CopyOnWriteArrayList<IDataProcessor>();
	final CopyOnWriteArrayList<Connection> m_connections = new CopyOnWriteArrayList<Connection>();
	private final Solution m_solution;

	/**
	 * A connection from a processor's output to a processor's input.
	 */
	public class Connection {
		private final IDataProcessor.IOutput m_output;
		private final IDataProcessor.IInput m_input;

		Connection(IDataProcessor.IOutput output, IDataProcessor.IInput input) {
			m_output = output;
			m_input = input;
		}

		public IDataProcessor.IOutput getOutput() {
			return m_output;
		}

		public IDataProcessor.IInput getInput() {
			return m_input;
		}

		public void remove() {
			m_connections.remove(this);
		}
	}

	public DataModel(Solution solution) {
		m_solution = solution;
	}

	/**
	 * @return an absolute name as it is, a relative one against the folder of the model's solution
	 */
	public static String getAbsolutePath(String name, DataModel dm) {
		File file = new File(name);
		if (file.isAbsolute() || dm == null || dm.m_solution == null) {
			return name;
		}
		return new File(dm.m_solution.getPath(), name).getPath();
	}

	public void addProcessor(IDataProcessor dp) {
		m_processors.add(dp);
		if (dp instanceof Tap) {
			((Tap) dp).m_dataModel = this;
		}
	}

	/**
	 * Removes the processor and its connections.
	 */
	public void removeProcessor(IDataProcessor dp) {
		m_processors.remove(dp);
		for (Connection c : m_connections) {
			if (c.getOutput().getDataProcessor() == dp || c.getInput().getDataProcessor() == dp) {
				c.remove();
			}
		}
	}

	public IDataProcessor findProcessorByName(String name) {
		for (IDataProcessor dp : m_processors) {
			if (dp.getName().equals(name)) {
				return dp;
			}
		}
		return null;
	}

	/**
	 * @param start the processor to begin with (null: the first)
	 * @param type the type of the processors wanted (null: all)
	 * @param recursive search contained data models too (the stand-in has none)
	 */
	public ArrayList<IDataProcessor> getDataProcessors(IDataProcessor start, Class<?> type, boolean recursive) {
		ArrayList<IDataProcessor> list = new ArrayList<IDataProcessor>();
		for (IDataProcessor dp : m_processors.subList(Math.max(0, m_processors.indexOf(start)), m_processors.size())) {
			if (type == null || type.isInstance(dp)) {
				list.add(dp);
			}
		}
		return list;
	}

	public ArrayList<Connection> getAllConnections() {
		return new ArrayList<Connection>(m_connections);
	}

	public Connection connectOutput(IDataProcessor.IOutput output, IDataProcessor.IInput input) {
		Connection c = new Connection(output, input);
		m_connections.add(c);
		return c;
	}
}
