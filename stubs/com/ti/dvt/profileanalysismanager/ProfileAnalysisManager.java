// Stand-in for CCS profile analysis's ProfileAnalysisManager (the profilers cannot be had).
package com.ti.dvt.profileanalysismanager;

import com.ti.dvt.ideadapter.IDECPUProfileMetaData;
import com.ti.dvt.profileanalysisprovider.IProfileAnalysisProvider;

/**
 * Keeps the profile analysis providers and hands them the profiling settings.
 */
public class ProfileAnalysisManager {
	private static final ProfileAnalysisManager INSTANCE = new ProfileAnalysisManager();
	private static IProfileAnalysisProviderList s_providerList;
	private IProfileAnalysisProvider[] m_providers;

	public static void setProfileProviderList(IProfileAnalysisProviderList list) {
		s_providerList = list;
	}

	public static ProfileAnalysisManager get() {
		return INSTANCE;
	}

	/**
	 * @return the providers, asked once of the list
	 */
	public synchronized IProfileAnalysisProvider[] getProfileProviders() {
		if (m_providers == null) {
			m_providers = s_providerList == null ? new IProfileAnalysisProvider[0] : s_providerList.getProfileProviderList();
		}
		return m_providers;
	}

	public void setProfileMetaData(IDECPUProfileMetaData metaData) {
		for (IProfileAnalysisProvider provider : getProfileProviders()) {
			provider.setProfileMetaData(metaData);
		}
	}
}
