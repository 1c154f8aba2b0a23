// Stand-in for the DVT framework's DataSourceJob (the DVT framework and its IDE jobs cannot be had).
package com.ti.dvt.datamodel.ui;

import java.util.function.IntSupplier;

/**
 * The job that runs a data source.
 */
public class DataSourceJob {
	/**
	 * The progress of a source's job.
	 */
	public static class ProgressAdapter {
		private final String m_jobName;
		private final IntSupplier m_percent;

		public ProgressAdapter(String jobName, IntSupplier percent) {
			m_jobName = jobName;
			m_percent = percent;
		}

		public String getJobName() {
			return m_jobName;
		}

		public int getProgressValue() {
			return m_percent.getAsInt();
		}
	}
}
