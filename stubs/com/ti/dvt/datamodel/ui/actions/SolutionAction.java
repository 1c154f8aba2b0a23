// Stand-in for the DVT framework's SolutionAction (the DVT framework and its IDE jobs cannot be had).
package com.ti.dvt.datamodel.ui.actions;

import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.FileSource;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.ui.DataSourceJob;

/**
 * Schedules and resets the jobs of a data model's sources.
 */
public class SolutionAction {
	/**
	 * Attaches to each source the progress of its job, named after the source.
	 */
	public static void scheduleJobs(DataModel dm) {
		for (IDataProcessor dp : dm.getDataProcessors(null, FileSource.class, true)) {
			FileSource source = (FileSource) dp;
			source.setProgress(new DataSourceJob.ProgressAdapter(source.getName(), source::getPercentDelivered));
		}
	}

	public static void resetJobs(DataModel dm) {
		for (IDataProcessor dp : dm.getDataProcessors(null, FileSource.class, true)) {
			((FileSource) dp).setProgress(null);
		}
	}
}
