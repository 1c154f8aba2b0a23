// Stand-in for the CCS DirectoryService (the CCS install cannot be had).
package com.ti.utility.filesystem;

import java.io.File;

/**
 * The user's configuration folder and the temporary folder.
 */
public class DirectoryService {
	private static final DirectoryService INSTANCE = new DirectoryService();

	public static DirectoryService instance() {
		return INSTANCE;
	}

	public String getConfigurationFileDir() {
		return System.getProperty("user.home") + File.separator + ".ti" + File.separator;
	}

	public String getSharedTemporaryFileDir() {
		return System.getProperty("java.io.tmpdir") + File.separator;
	}
}
