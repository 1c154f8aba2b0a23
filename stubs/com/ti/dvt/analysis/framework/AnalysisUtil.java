// Stand-in for the Analysis Framework's AnalysisUtil (the Analysis Framework cannot be had).
package com.ti.dvt.analysis.framework;

import com.ti.dvt.datamodel.core.Buffer;
import com.ti.dvt.datamodel.core.FileSource;
import com.ti.dvt.datamodel.core.Tap;

import java.util.ArrayList;

/**
 * Helpers of the analyses.
 */
public class AnalysisUtil {
	/**
	 * Returns once the sources feeding the buffer have reached the end of their data, or after timeout
	 * milliseconds (0: no limit).
	 */
	public static void waitForEndOfData(Buffer buffer, int timeout) {
		ArrayList<FileSource> sources = new ArrayList<FileSource>();
		ArrayList<Tap> todo = new ArrayList<Tap>();
		todo.add(buffer);
		while (!todo.isEmpty()) {
			Tap dp = todo.remove(0);
			if (dp instanceof FileSource && !sources.contains(dp)) {
				sources.add((FileSource) dp);
			}
			todo.addAll(dp.feeders());
		}
		long end = System.currentTimeMillis() + timeout;
		for (FileSource source : sources) {
			while (!source.isEndOfData() || source.isRunning()) {
				if (timeout > 0 && System.currentTimeMillis() >= end) {
					return;
				}
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
}
