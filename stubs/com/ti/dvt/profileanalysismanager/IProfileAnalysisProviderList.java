// Stand-in for CCS profile analysis's IProfileAnalysisProviderList (the profilers cannot be had).
package com.ti.dvt.profileanalysismanager;

import com.ti.dvt.profileanalysisprovider.IProfileAnalysisProvider;

/**
 * Hands the profile analysis providers to the manager.
 */
public interface IProfileAnalysisProviderList {
	IProfileAnalysisProvider[] getProfileProviderList();
}
