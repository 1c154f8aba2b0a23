// Stand-in for the DVT framework's IFlowControl (the DVT framework cannot be had).
package com.ti.dvt.datamodel.core;

/**
 * A data source whose flow can be started and stopped.
 */
public interface IFlowControl {
	void setFlow(boolean flow);

	void runAndStopAfter(int samples);

	interface ISource {
		/**
		 * @return the progress of the source's job, null when no job runs
		 */
		Object getProgress();
	}
}
