// Stand-in for the DVT framework's Install (the CCS install cannot be had).
package com.ti.dvt.util.install;

import java.io.File;

/**
 * The folders of the CCS install and of the user.
 */
public class Install {
	private static String s_installDirectory = "";
	private static String s_baseDirectory = "";
	private static String s_debugServerDirectory = "";
	private static String s_userDirectory = "";
	private static String s_userTempDirectory = "";

	public static void setInstallDirectory(String directory) {
		s_installDirectory = directory;
	}

	public static void setBaseDirectory(String directory) {
		s_baseDirectory = directory;
	}

	public static void setDebugServerDirectory(String directory) {
		s_debugServerDirectory = directory;
	}

	public static void setUserDirectory(String directory) {
		s_userDirectory = directory;
	}

	public static void setUserTempDirectory(String directory) {
		s_userTempDirectory = directory;
	}

	public static String getDVTDirectory() {
		return s_installDirectory + "dvt" + File.separator;
	}
}
