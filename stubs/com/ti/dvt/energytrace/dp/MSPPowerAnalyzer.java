// Stand-in for the EnergyTrace MSPPowerAnalyzer (the EnergyTrace probe, a device, cannot be had).
package com.ti.dvt.energytrace.dp;

import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.Tap;
import com.ti.dvt.energytrace.core.RuntimeParameter;
import com.ti.dvt.energytrace.core.StatModel;

/**
 * Passes each sample (fields Time, Current, Voltage, Energy, DSR) on to the log and adds it into the statistics.
 */
public class MSPPowerAnalyzer extends Tap {
	static final String[] FIELDS = { "Time", "Current", "Voltage", "Energy", "DSR" };
	private final StatModel m_statModel;
	private final RuntimeParameter m_runtimeParameter;

	public MSPPowerAnalyzer(StatModel statModel, RuntimeParameter runtimeParameter) {
		m_statModel = statModel;
		m_runtimeParameter = runtimeParameter;
		setNumInputs(1);
		setNumOutputs(1);
	}

	/**
	 * @return the version of the stand-in probe's firmware interface
	 */
	public static int getJStateVersion() {
		return 1;
	}

	@Override
	public IChannelDescriptor getFormat() {
		return new IChannelDescriptor.TextFields(FIELDS);
	}

	@Override
	protected void receive(String[] record) {
		IChannelDescriptor in = super.getFormat();
		String[] sample = new String[FIELDS.length];
		for (int i = 0; i < FIELDS.length; i++) {
			sample[i] = field(in, record, FIELDS[i]);
		}
		String function = m_runtimeParameter.getMode() == RuntimeParameter.EnumMode.Analog ? null : field(in, record, "Function");
		m_statModel.add(number(sample[0]), number(sample[1]), number(sample[2]), number(sample[3]), function);
		send(sample);
	}

	private static String field(IChannelDescriptor format, String[] record, String name) {
		try {
			String value = record[format.findField(name)];
			return value == null ? "" : value.trim();
		} catch (NoSuchFieldException e) {
			return "";
		}
	}

	private static double number(String text) {
		try {
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
