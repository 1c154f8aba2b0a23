// Stand-in for the DVT Control Engine's Activity (the Analysis Framework cannot be had).
package com.ti.dvt.control.engine.activities;

import com.ti.dvt.analysis.framework.AnalysisSession;
import com.ti.dvt.analysis.framework.AnalysisSolution;
import com.ti.dvt.datamodel.core.Buffer;
import com.ti.dvt.datamodel.core.DVTProperties;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.solution.Solution;
import com.ti.dvt.xds560trace.TraceDataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

/**
 * An activity. As an analysis template it adds to a session an analysis whose data provider replays a
 * trace file (its property "file") into its data table through a TraceDataSource.
 */
public class Activity implements IActivity {
	private final String m_name;
	private final IActivityProvider m_provider;
	private final ArrayList<IActivity> m_children = new ArrayList<IActivity>();
	private final ArrayList<Output> m_outputs = new ArrayList<Output>();
	private final Properties m_templateProperties = new Properties();
	private AnalysisSession m_session;
	AnalysisSolution m_solution;

	public Activity(String name, IActivityProvider provider) {
		m_name = name;
		m_provider = provider;
	}

	/**
	 * Reads a saved analysis (a properties file with its "name" and property values) and adds it as a
	 * template to the first category of the first activity provider.
	 */
	public static void importSave(File file) {
		Properties saved = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			saved.load(in);
		} catch (IOException e) {
			throw new IllegalArgumentException("Cannot import " + file + ": " + e.getMessage());
		}
		Activity category = (Activity) ActivityManager.get().getActivityProviders().get(0).getActivities().first();
		Activity template = new Activity(saved.getProperty("name", file.getName()), category.m_provider);
		saved.remove("name");
		template.m_templateProperties.putAll(saved);
		category.m_children.add(template);
	}

	public String getName() {
		return m_name;
	}

	public ArrayList<IActivity> getActivityChildren() {
		return m_children;
	}

	public ArrayList<IActivity> getChildren() {
		return m_children;
	}

	public AnalysisSession getSession() {
		return m_session;
	}

	/**
	 * Joins this activity to an analysis's session and solution.
	 */
	void join(AnalysisSession session, AnalysisSolution solution, String output) {
		m_session = session;
		m_solution = solution;
		m_outputs.add(new Output(output));
	}

	private ArrayList<IDataProcessor> processors() {
		return m_solution.getSolution().getDataModel().getDataProcessors(null, null, true);
	}

	/**
	 * @return the property of the analysis's first component that has it (a template: its saved value)
	 */
	public Object getProperty(String name) {
		if (m_solution == null) {
			return m_templateProperties.getProperty(name);
		}
		for (IDataProcessor dp : processors()) {
			Object value = new DVTProperties(dp).getPropertyValueByDisplay(name);
			if (value != null) {
				return value;
			}
		}
		return null;
	}

	/**
	 * Sets the property on every component of the analysis that has it (a template: keeps it).
	 */
	public void setProperty(String name, Object value) {
		if (m_solution == null) {
			m_templateProperties.setProperty(name, value.toString());
			return;
		}
		for (IDataProcessor dp : processors()) {
			new DVTProperties(dp).setPropertyValueByDisplay(name, value.toString());
		}
	}

	/**
	 * Runs the analysis's solution from the start of its data.
	 */
	public void run() {
		if (m_solution != null) {
			m_solution.getSolution().reset();
			m_solution.getSolution().reconfigure();
			m_solution.getSolution().run();
		}
	}

	public void stop() {
		if (m_solution != null) {
			m_solution.getSolution().halt();
		}
	}

	public ArrayList<Output> getOutputChildren() {
		ArrayList<Output> outputs = new ArrayList<Output>(m_outputs);
		for (IActivity child : m_children) {
			outputs.addAll(child.getOutputChildren());
		}
		return outputs;
	}

	/**
	 * Adds an analysis made from this template: a new solution holding the data provider's source and table.
	 */
	public IActivity addToSession(AnalysisSession session) {
		Solution solution = new Solution(System.getProperty("user.dir") + File.separator + m_name);
		TraceDataSource source = new TraceDataSource();
		source.setName(m_name + " Source");
		Buffer table = new Buffer();
		table.setName(m_name + "/Trace Data");
		table.setNumInputs(1);
		table.setNumOutputs(1);
		solution.getDataModel().addProcessor(source);
		solution.getDataModel().addProcessor(table);
		solution.getDataModel().connectOutput(source.getOutput(0), table.getInput(0));
		AnalysisSolution analysisSolution = new AnalysisSolution(solution);
		session.addAnalysisSolution(analysisSolution);

		Activity analysis = new Activity(m_name, m_provider);
		analysis.m_session = session;
		analysis.m_solution = analysisSolution;
		DataProviderActivity provider = new DataProviderActivity(m_name + " Data Provider", m_provider);
		provider.join(session, analysisSolution, table.getName());
		analysis.m_children.add(provider);
		for (String name : m_templateProperties.stringPropertyNames()) {
			analysis.setProperty(name, m_templateProperties.getProperty(name));
		}
		return analysis;
	}

	public void removeFromSession() {
		if (m_session != null && m_solution != null) {
			m_session.removeAnalysisSolution(m_solution);
		}
		m_session = null;
		for (IActivity child : m_children) {
			child.removeFromSession();
		}
	}

	public IActivityProvider getParentActivityProvider() {
		return m_provider;
	}
}
