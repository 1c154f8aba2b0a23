// Stand-in for the DVT IDECPUProfileMetaData (the IDE and its debugger cannot be had).
package com.ti.dvt.ideadapter;

/**
 * The profiling settings of a CPU.
 */
public class IDECPUProfileMetaData {
	private final IDECPU m_cpu;
	private boolean m_enabled;
	private String m_collectionType;

	public IDECPUProfileMetaData(IDECPU cpu) {
		m_cpu = cpu;
	}

	public IDECPU getCPU() {
		return m_cpu;
	}

	public boolean isEnabled() {
		return m_enabled;
	}

	public void setEnabled(boolean enabled) {
		m_enabled = enabled;
	}

	public String getCollectionType() {
		return m_collectionType;
	}

	public void setCollectionType(String collectionType) {
		m_collectionType = collectionType;
	}
}
