// Stand-in for the DVT framework's IDataProcessor (the DVT framework cannot be had).
package com.ti.dvt.datamodel.core;

/**
 * A named element of a data flow with numbered inputs and outputs.
 */
public interface IDataProcessor {
	String getName();

	void setName(String name);

	/**
	 * @return the output, or null past the end
	 */
	IOutput getOutput(int index);

	/**
	 * @return the input, or null past the end
	 */
	IInput getInput(int index);

	int getNumOutputs();

	int getNumInputs();

	interface IOutput {
		IDataProcessor getDataProcessor();
	}

	interface IInput {
		IDataProcessor getDataProcessor();
	}
}
