// Stand-in for the DVT Control Engine's ActivityManager (the Analysis Framework cannot be had).
package com.ti.dvt.control.engine.activities;

import com.ti.dvt.control.engine.core.ControlEngine;
import com.ti.dvt.control.engine.types.IAction;
import com.ti.dvt.datamodel.core.Buffer;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.Tap;
import com.ti.dvt.datamodel.solution.Solution;

import java.util.ArrayList;

/**
 * Finds activities and the analyzers that can be added to an analysis. The stand-in offers one analyzer,
 * "Record Copy": its table receives every record of the table it is added to.
 */
public class ActivityManager {
	static final String RECORD_COPY = "Record Copy";
	private static final ActivityManager INSTANCE = new ActivityManager();
	private ArrayList<IActivityProvider> m_providers;

	public static ActivityManager get() {
		return INSTANCE;
	}

	/**
	 * @return the activity providers, asked once of the control engine's list
	 */
	public synchronized ArrayList<IActivityProvider> getActivityProviders() {
		if (m_providers == null) {
			IActivityProviderList list = ControlEngine.getActivityProviderList();
			m_providers = list == null ? new ArrayList<IActivityProvider>() : list.getActivityProviders();
		}
		return m_providers;
	}

	/**
	 * @param path "category/name"
	 * @return the child of root named by the path, null when root is not its category or has no such child
	 */
	public IActivity findActivity(IActivity root, String path) {
		int slash = path.indexOf('/');
		if (slash < 0 || !root.getName().equals(path.substring(0, slash))) {
			return null;
		}
		for (IActivity child : root.getActivityChildren()) {
			if (child.getName().equals(path.substring(slash + 1))) {
				return child;
			}
		}
		return null;
	}

	/**
	 * @return the action that adds the named analyzer, null for an unknown name
	 */
	public IAction findAction(String name) {
		if (!RECORD_COPY.equalsIgnoreCase(name)) {
			return null;
		}
		return new AnalyzerAction();
	}

	/**
	 * Adds the action's analyzer under parent, fed by parent's table, in parent's solution.
	 * 
	 * @return the analyzer's activity
	 */
	public IActivity addActionToSession(IActivity parent, IAction action) {
		Activity activity = (Activity) parent;
		Solution solution = activity.m_solution.getSolution();
		DataModel dm = solution.getDataModel();
		Buffer table = (Buffer) dm.findProcessorByName(parent.getOutputChildren().get(0).getName());
		String analysisName = table.getName().substring(0, table.getName().indexOf('/'));

		RecordCopy copy = new RecordCopy();
		copy.setNumInputs(1);
		copy.setNumOutputs(1);
		Buffer copyTable = new Buffer();
		copyTable.setName(analysisName + "/" + RECORD_COPY);
		copyTable.setNumInputs(1);
		dm.addProcessor(copy);
		dm.addProcessor(copyTable);
		dm.connectOutput(copy.getOutput(0), copyTable.getInput(0));
		synchronized (table) {
			// the table takes no new record until the analyzer has all it holds
			dm.connectOutput(table.getOutput(0), copy.getInput(0));
			copy.replay(table);
		}
		solution.reconfigure();

		AnalysisFeatureActivity analyzer = new AnalysisFeatureActivity(RECORD_COPY, parent.getParentActivityProvider());
		analyzer.join(parent.getSession(), activity.m_solution, copyTable.getName());
		activity.getChildren().add(analyzer);
		((AnalyzerAction) action).m_activity = analyzer;
		return analyzer;
	}

	private static class AnalyzerAction implements IAction {
		IActivity m_activity;

		public IActivity getActivity() {
			return m_activity;
		}
	}

	/**
	 * The analyzer: passes on every record of its table.
	 */
	private static class RecordCopy extends Tap {
		void replay(Buffer table) {
			for (int i = 0; i < table.count(); i++) {
				IDataField[] fields = table.getReferenceToRecord(i);
				String[] record = new String[fields.length];
				for (int j = 0; j < fields.length; j++) {
					record[j] = fields[j].toString();
				}
				send(record);
			}
		}
	}
}
