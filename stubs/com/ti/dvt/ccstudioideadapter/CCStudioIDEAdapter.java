// Stand-in for the CCS IDE adapter and its debugger (the IDE and its debugger cannot be had).
package com.ti.dvt.ccstudioideadapter;

import com.ti.dvt.ideadapter.IDE;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.ideadapter.IIDEAdapter;

import java.util.LinkedHashMap;

/**
 * An IDE whose CPUs have no target attached.
 */
public class CCStudioIDEAdapter implements IIDEAdapter, IDE {
	private final LinkedHashMap<String, IDECPU> m_cpus = new LinkedHashMap<String, IDECPU>();

	public IDE getIDE() {
		return this;
	}

	/**
	 * @return the CPU of that name, one per name
	 */
	public synchronized IDECPU getCPUByName(final String name) {
		return m_cpus.computeIfAbsent(name, n -> new IDECPU() {
			public String getTargetRunningState() {
				return "disconnected";
			}

			public boolean isTargetConnected() {
				return false;
			}

			public String[] getSymbolFileList() {
				return new String[0];
			}

			@Override
			public String toString() {
				return name;
			}
		});
	}

	public synchronized IDECPU[] getCPUList() {
		return m_cpus.values().toArray(new IDECPU[0]);
	}
}
