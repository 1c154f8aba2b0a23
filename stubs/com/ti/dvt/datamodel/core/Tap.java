// Stand-in for the DVT framework's Tap, the base of the stand-in processors (the DVT framework cannot be had).
package com.ti.dvt.datamodel.core;

import java.util.ArrayList;

/**
 * A processor that passes every record reaching an input on through every connection of its outputs.
 */
public class Tap implements IDataProcessor {
	private String m_name = getClass().getSimpleName();
	private final ArrayList<Port> m_inputs = new ArrayList<Port>();
	private final ArrayList<Port> m_outputs = new ArrayList<Port>();
	DataModel m_dataModel;

	/**
	 * An input or output of a processor.
	 */
	class Port implements IOutput, IInput {
		final int m_index;

		Port(int index) {
			m_index = index;
		}

		public IDataProcessor getDataProcessor() {
			return Tap.this;
		}
	}

	public String getName() {
		return m_name;
	}

	public void setName(String name) {
		m_name = name;
	}

	public IOutput getOutput(int index) {
		return index >= 0 && index < m_outputs.size() ? m_outputs.get(index) : null;
	}

	public IInput getInput(int index) {
		return index >= 0 && index < m_inputs.size() ? m_inputs.get(index) : null;
	}

	public int getNumOutputs() {
		return m_outputs.size();
	}

	public int getNumInputs() {
		return m_inputs.size();
	}

	public void setNumInputs(int count) {
		resize(m_inputs, count);
	}

	public void setNumOutputs(int count) {
		resize(m_outputs, count);
	}

	public IInput addInput() {
		m_inputs.add(new Port(m_inputs.size()));
		return m_inputs.get(m_inputs.size() - 1);
	}

	public void addOutput() {
		m_outputs.add(new Port(m_outputs.size()));
	}

	private void resize(ArrayList<Port> ports, int count) {
		while (ports.size() > count) {
			ports.remove(ports.size() - 1);
		}
		while (ports.size() < count) {
			ports.add(new Port(ports.size()));
		}
	}

	public DataModel getDataModel() {
		return m_dataModel;
	}

	/**
	 * @return the format of the records this processor passes on: that of the processor feeding it, null when none does
	 */
	public IChannelDescriptor getFormat() {
		for (Tap feeder : feeders()) {
			return feeder.getFormat();
		}
		return null;
	}

	/**
	 * @return the processors connected to this processor's inputs
	 */
	public ArrayList<Tap> feeders() {
		ArrayList<Tap> feeders = new ArrayList<Tap>();
		if (m_dataModel != null) {
			for (DataModel.Connection c : m_dataModel.m_connections) {
				if (c.getInput().getDataProcessor() == this) {
					feeders.add((Tap) c.getOutput().getDataProcessor());
				}
			}
		}
		return feeders;
	}

	/**
	 * A record reaches one of this processor's inputs.
	 */
	protected void receive(String[] record) {
		send(record);
	}

	/**
	 * Passes a record on through every connection of this processor's outputs.
	 */
	protected void send(String[] record) {
		if (m_dataModel == null) {
			return;
		}
		for (DataModel.Connection c : m_dataModel.m_connections) {
			if (c.getOutput().getDataProcessor() == this) {
				((Tap) c.getInput().getDataProcessor()).receive(record);
			}
		}
	}
}
