package com.ti.dvt.engine.scripting;

import com.ti.ccstudio.scripting.ScriptServer;
import com.ti.ccstudio.scripting.ScriptSession;
import com.ti.ccstudio.scripting.environment.ScriptingEnvironment;
import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.dvt.analysis.framework.AnalysisSession;
import com.ti.dvt.analysis.framework.AnalysisSolution;
import com.ti.dvt.analysis.framework.AnalysisUtil;
import com.ti.dvt.control.engine.activities.Activity;
import com.ti.dvt.control.engine.activities.ActivityManager;
import com.ti.dvt.control.engine.activities.AnalysisFeatureActivity;
import com.ti.dvt.control.engine.activities.DataProviderActivity;
import com.ti.dvt.control.engine.activities.IActivity;
import com.ti.dvt.control.engine.activities.IActivityProvider;
import com.ti.dvt.control.engine.activities.Output;
import com.ti.dvt.control.engine.activities.controlxml.AnalysisFeatureActivityProvider;
import com.ti.dvt.control.engine.activities.controlxml.ControlXMLActivity;
import com.ti.dvt.control.engine.activities.controlxml.DataProviderActivityProvider;
import com.ti.dvt.control.engine.sessions.SessionManager;
import com.ti.dvt.control.engine.types.IAction;
import com.ti.dvt.datamodel.core.Buffer;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.ui.Logger;
import com.ti.dvt.datamodel.util.CSVUtil;
import com.ti.dvt.ideadapter.IDE;
import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.ideadapter.IDECPU;

import java.beans.ExceptionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeSet;

/**
 * The Session class is the starting point within a script for accessing analysis objects from within CCStudio.
 * 
 * It lets a script load and run analyses (use cases), run analyzers within them, wait for their data tables
 * and export the data tables to CSV files.
 * 
 */
public class ScriptAnalysisSession extends ScriptSession  implements ExceptionListener {
	
	static final String STR_USECASE = "Use Cases";
	static final String HARDWARE_TRACE_ANALYZER   = "Hardware Trace Analyzer";

	static final String STR_ACTIVITY_NAME_SEPARATOR = "/";
	static final String STR_CSV_EXT = ".csv";
	static final String STR_UNDERSCORE = "_";
	
	static final String ERR_PropertyUndefined="Property undefined: ";
	static final String ERR_DataTableUndefined="Data table undefined: ";
	
	private String sessionName;  

	/**
	 * The Analysis Session offered by the adapter. Not accessed directly by the script. 
	 */
	AnalysisSession analysisSession = null; 

	/**
	 * The Use Case object currently in use; runAnalysis and endAnalysis fall back to it when no analysis is given.
	 */
	ScriptAnalysis currentAnalysis = null; 
		
	/**
	 * Constructs the session object.
	 * @param scriptEnv The parent script environment of the session.
	 * @param server The script server.
	 */
	public ScriptAnalysisSession(ScriptingEnvironment scriptEnv, ScriptServer server) throws ScriptingException
	{
		super(scriptEnv, server);

		// get the AnalysisSession in Studio
		analysisSession = SessionManager.get().getCurrent();
		sessionName = analysisSession.getFullName();
		// This fallback is used when the current analysis session reports no full name.
		if (sessionName==null) 
			sessionName = "AFF Analysis"; 
	}

	@Override
	public void exceptionThrown(Exception e) {
		
		Logger.error(e.getMessage());
		// This assert only fires when the JVM runs with assertions enabled; otherwise the error is
		// only logged.
		assert(false);
	}

	/**
	 * Returns the name of the session.
	 */
	@Override
	public String getName() throws ScriptingException 
	{
		return sessionName;
	}

	/**
	 * Terminates the session.
	 */
	public void terminate() throws ScriptingException {
		
		// any session-specific cleanup goes here... 
	}
	
	private IActivityProvider m_activityProvider = null;
	
	/**
	 * Returns the Activity Provider for use cases 
	 */
	private IActivityProvider getUseCaseActivityProvider() {
		
		// The provider found on the first successful search is reused for the lifetime of this
		// session object.
		if (m_activityProvider!=null)
			return m_activityProvider;
		
		// the provider is matched by its class name rather than with "instanceof"
		for (IActivityProvider activityProvider : ActivityManager.get().getActivityProviders()) 
		{ 
			// Class.toString() yields "class " plus the fully qualified name, so any provider
			// class whose name contains this text matches. A found provider is cached, but a miss
			// is not, so the search repeats on every call until one is registered.
			if (activityProvider.getClass().toString().contains("UseCaseActivityProvider"))
			{
				m_activityProvider = activityProvider;
				return m_activityProvider;
			}
		}
		
		return null; 
	}
	
	/**
	 *  Returns a list of the available analyzers...  
	 */
	public ArrayList<String> getAnalysisList() throws ScriptingException
	{
		ArrayList<String> analysisNames = new ArrayList<String>();

		// get all available analysis managers currently offered by AFF
		TreeSet<IActivity> _activities = getAnalysisActivities();

		for (IActivity _act : _activities)
		{
			// Entries have the form "<parent>/<child>" and can be passed back unchanged to
			// loadAnalysis or runAnalysis.
			String parentName = _act.getName() + STR_ACTIVITY_NAME_SEPARATOR; 
			for (IActivity child : _act.getActivityChildren())
				analysisNames.add(parentName+child.getName());
		}
						
		return analysisNames;
	}
	
	/**
	 * Returns the activities for analysis use cases managed by the Use Case Activity provider.
	 */
	TreeSet<IActivity> getAnalysisActivities() {
		TreeSet<IActivity> _xacts = null;
		if (getUseCaseActivityProvider()!=null)
			_xacts = getUseCaseActivityProvider().getActivities();
		
		// This is null when no use-case activity provider is registered.
		return _xacts;
	}
	
	/**
	 * Returns the current IDE.
	 */
	private IDE getIDE() {
		return IDEAdapterManager.getCurrentIDE();
	}
	
	/**
	 * Gets the list of connected CPUs in CCStudio
	 * 
	 * @return list of connected CPUs which have symbol files associated with them.
	 */
	private ArrayList<String> getConnectedCPUs() 
	{
		IDE ide = getIDE();
		IDECPU[] cpus = ide.getCPUList();
		ArrayList<String> connectedCPUs = new ArrayList<String>();
		
		// loop through CPUs and obtain list of CPUs which are connected
		for (IDECPU cpu : cpus) 
		{
			if ((cpu.isTargetConnected())) 
			{
				// only consider CPU's which have a symbol file associated with them
				if (cpu.getSymbolFileList().length > 0) 
				{
					connectedCPUs.add(cpu.toString());
				}
			}
		}
		return connectedCPUs;
	}
	
	// TODO: the base class should deal with end()... eliminatie this 
	public abstract class ScriptActivity 
	{
		IActivity activityObj = null;
		
		/**
		 * Set the object value upon creation. 
		 */
		public ScriptActivity(IActivity activity)
		{
			activityObj = activity;
		}
		
		protected void checkActivityValid() throws ScriptingException
		{
			// Only an activity whose session is null is rejected. A null activity passes this
			// check, and the callers then return null or do nothing.
			if ((activityObj!=null) && ( activityObj.getSession()==null)){
				throw new ScriptingException(0,"Analysis/analyzer no longer valid.");				
			}
		}
		
		public String getName()
		{
			if (activityObj==null) return null;
			return activityObj.getName();
		}
		
		boolean hasProperty(String name)
		{
			// Accepts every name, so setAnalysisProperty passes all property names through to the
			// activity.
			return true;
		}
		
		public Object getProperty(String name) throws ScriptingException {
			
			if (activityObj==null) return null;
			return activityObj.getProperty(name);		
		}
		
		public void setProperty(String name, Object value) throws ScriptingException
		{
			if (activityObj==null) return;
			activityObj.setProperty(name, value);
		}
		
		public void run() throws ScriptingException 
		{
			if (activityObj==null) return; 
			// TODO: do this synchronously???
			activityObj.run();
		}

		public abstract void end() throws ScriptingException;
		
		String mapBufferName(String name)
		{return name;}

		/**
		 * 
		 * Return a list of the names of the output ports/buffers managed by the activity.
		 * 
		 */
		ArrayList<String>  getOutputNames()
		{
			ArrayList<String> result = new ArrayList<String>();

			// get the buffer with the given name
			ArrayList<Output> ops = activityObj.getOutputChildren();
			if (ops!=null)
			{
				for (Output op : ops) 
					result.add(op.getName());
			}
			return result;
		}

		public Buffer getBufferByName(String name) throws ScriptingException
		{
			checkActivityValid();
			Buffer buffer = null;
			if (activityObj==null) return null;
			if (name==null) return null;
			String _buffName = null;
					
			name = mapBufferName(name); 

			// Step 1: output with the same name - use it
			// Step 2: output whose name contains the input name - use it
			// Step 3: return null if neither is found
			
			// get the buffer with the given name
			ArrayList<String> opNames = getOutputNames();
			// Lookup runs in two stages over this activity's own outputs. First comes a
			// case-insensitive exact match; then comes a case-insensitive substring match, not a
			// suffix match as in the session-level lookup.
			for (String opName : opNames) {
				if (opName.compareToIgnoreCase(name)==0) { _buffName = opName; break; }
			}
			// Exact match not found; allow it if it contains the name we are looking for.
			if (_buffName==null)
			{
				String _name=name.toUpperCase();
				for (String opName : opNames)
				{
					nsnDebug("getBufferByName opName=" + opName);
					if (opName.toUpperCase().contains(_name)) {_buffName = opName; break;}
				}
			}

			if (_buffName!=null)
			{
				nsnDebug("getBufferByName() _buffName=" + _buffName);
				// Get the actual buffer object with the given name
				ArrayList<Buffer> _buffers = ScriptAnalysisSession.this.getBuffers(false);// get all available buffers
				for (Buffer _buffer : _buffers)
				{
					String _bname =_buffer.getName(); 
					nsnDebug("getBufferByName() _bname=" + _bname);
					if (_bname.compareToIgnoreCase(_buffName)==0) { buffer=_buffer; break; }	
				}
			}

			return buffer;
		}
		
		// wait for the given data table
		public void waitForEndOfData(String dataTable) throws ScriptingException
		{
			waitForEndOfData(dataTable,0);
		}
		
		// wait for the given data table
		public void waitForEndOfData(String dataTable, int timeout) throws ScriptingException
		{
			checkActivityValid();
			nsnDebug("Entering waitForEndOfData");
			Buffer buffer = getBufferByName(dataTable);
			if (buffer==null)
				throw new ScriptingException(0,"Failed to find data table: "+dataTable);
			nsnDebug("waitForEndOfData: buffer name: " + buffer.getName()); 
			AnalysisUtil.waitForEndOfData(buffer, timeout);
			nsnDebug("Exiting waitForEndOfData");
		}

		public void waitForEndOfData() throws ScriptingException
		{
			waitForEndOfData(0);
		}

		// wait for all the data tables
		public void waitForEndOfData(int timeout) throws ScriptingException
		{
			nsnDebug("Entering waitForEndOfData--2--");
			checkActivityValid();
			ArrayList<String> outputNames = getOutputNames();
			for(String dataTable:outputNames)
			{
				Buffer buffer = getBufferByName(dataTable);
				nsnDebug("waitForEndOfData: buffer name: " + buffer.getName()); 
	
				AnalysisUtil.waitForEndOfData(buffer, timeout);
			}
			nsnDebug("Exiting waitForEndOfData--2--");
		}

		/**
		 * Export data to CSV
		 * 
		 * Implementation detail: there are several layers of this method. Each layer takes care of one or more methods of specifying the parameters
		 * and exports the data using the next layer  down.
		 */
		public void exportDataToCSV(String dataTable, String fileName, String fields, int start, int length) throws ScriptingException
		{	

			nsnDebug("Entering ScriptActivity.exportDataToCSV----level 2B----");
			checkActivityValid();
			Buffer buffer = getBufferByName(dataTable);
			// At this level an unknown table is skipped without an error.
			if (buffer!=null)
				ScriptAnalysisSession.exportBufferToCSV(buffer, fileName, fields, start, length);
			else
				nsnDebug("exportDataToCSV.exportBufferToCSV: ---buffer is null------level 2B----");
			nsnDebug("Exiting ScriptActivity.exportDataToCSV ----level 2B----");
		}
		
		// export buffer data to CSV
		public void exportDataToCSV(String dataTable, String fileName, String fields) throws ScriptingException
		{
			nsnDebug("Entering ScriptActivity.exportDataToCSV(String dataTable, String fileName, String fields)----level 1B----");
			exportDataToCSV(dataTable, fileName, fields, 0,-1);
			nsnDebug("Entering ScriptActivity.exportDataToCSV(String dataTable, String fileName, String fields)----level 1B----");
		}
		
	}
	
	// the actual Analysis Tool instantiated in AFF
	public class ScriptAnalyzer extends ScriptActivity
	{
		IAction action=null;
		IActivity parent=null;
		
		// Set the activity reference upon creation. 
		public ScriptAnalyzer(IActivity activity) { super(activity); }
		
		// Set the action reference upon creation. 
		public ScriptAnalyzer(IAction action, IActivity parent) { 
			// The wrapped activity stays null until the action supplies one or run() creates it.
			// Until then, the inherited getters return null.
			super(null); 
			this.action = action; 
			this.parent = parent; 
			if (action == null) return;
			setActivity(action.getActivity());
		}

		// set the activity corresponding to the analysis feature after it's been instantiated (in the "run" method).
		void setActivity(IActivity activity)
		{
			activityObj = activity;
		}

		// Called by the cleanup mechanism to dispose of the analyzer prior to destroying the session.
		public void end() throws ScriptingException
		{
			//TODO: remove the activity from the list of items being managed by ADK
		}

		//  create and run the analyzer using the given action; the action is passed by the parent that created this "script" wrapper
		@Override
		public void run() throws ScriptingException 
		{
			if (parent==null) 
				throw new ScriptingException(0,"Analyzer has no parent Analysis.");
			if (action==null) 
				throw new ScriptingException(0,"Uninitialized analyzer.");
			
			// run() replaces the wrapped activity with the one created from the action under the
			// parent analysis.
			IActivity newActivity = ActivityManager.get().addActionToSession(parent, action);
			setActivity(newActivity);
		}
	}
	
	/**
	 * Script wrapper for a data provider activity of an analysis.
	 *
	 */
	public class ScriptDataProvider extends ScriptActivity
	{
		public ScriptDataProvider(IActivity dp){ super(dp); }

		public void end() throws ScriptingException
		{
		}
	}


	// TODO: support integer IDs for the analyzers, as well as names .. perhaps???
	
	
	ScriptAnalysis createAnalysisInstance(String name, AnalysisSession analysisSession)
	{
		ScriptAnalysis ana = null;
		
		// make fully-qualified name if it's not
		if (!name.contains(STR_ACTIVITY_NAME_SEPARATOR))
			name = HARDWARE_TRACE_ANALYZER + STR_ACTIVITY_NAME_SEPARATOR + name;
		
		IActivity template = null;
		
		// iterate over the activity sets.
		// TODO: include performance triggers 
		for (IActivity activity : getAnalysisActivities())
		{
			// The first activity set whose tree contains the name supplies the template.
			template = ActivityManager.get().findActivity(activity, name);
			if (template!=null)
				break;
		}
		
		// add to session
		if (template!=null)
		{	
			// The template is added to the session. A null result makes this method return null.
			IActivity _uc = template.addToSession(analysisSession);
			if (_uc!=null)
				ana = new ScriptAnalysis(_uc);
		}
		
		return ana; 
	}

	
	/**
	 * Script wrapper for an analysis use case added to the session.
	 *
	 */
	public class ScriptAnalysis extends ScriptActivity
	{
		public ScriptAnalysis(IActivity useCase) { super(useCase); }
		
		/**
		 * Starts its execution.
		 */
		@Override
		public void run() throws ScriptingException 
		{
			super.run();
		}

		/**
		 * Terminates its execution.
		 */
		public void end() throws ScriptingException
		{
			// The validity check comes first, so ending an analysis whose activity no longer has a
			// session throws instead of stopping it again.
			checkActivityValid();
			if (activityObj==null) return;
			activityObj.stop();
			activityObj.removeFromSession();			
		}

		public ScriptAnalyzer runAnalyzer(String name) throws ScriptingException
		{
			return runAnalyzer(name,null);
		}
		
		/**
		 * Loads an Analyzer in this Use Case without running it.
		 */
		public ScriptAnalyzer loadAnalyzer(String name) throws ScriptingException
		{
			return loadAnalyzer(name,null);
		}

		// loadAnalyzer without running.. 
		public ScriptAnalyzer loadAnalyzer(String name, String dataSource) throws ScriptingException
		{
			checkActivityValid();
			if (activityObj==null) return null; 
			
			IAction actionAF = ActivityManager.get().findAction(name);

			if (actionAF==null)
				throw new ScriptingException(0,"Failed to create analyzer: "+name);
			
			// A null data source selects the first data provider child of this analysis.
			IActivity parentActivity = findActivityByBuffer(dataSource);
			
			if (parentActivity==null)
				throw new ScriptingException(0,"Failed to find data source: "+dataSource);
			
			return new ScriptAnalyzer(actionAF, parentActivity);
			// TODO: parent may depend on data source... 
		}
		
		// run a named Analyzer; the data source is optional and can be used if there are 2 or more possible tables - we search by substring.
		public ScriptAnalyzer runAnalyzer(String name, String dataSource) throws ScriptingException
		{
			checkActivityValid();
			ScriptAnalyzer af = loadAnalyzer(name, dataSource);
			if (af!=null)
				af.run();
			return af;
		}

		/**
		 * Given a buffer/table name, find the parent activity (the one that outputs this buffer).
		 * If no buffer name is given, the first data provider child is returned.
		 * @param buffer name of the buffer, or null
		 * @return the activity that outputs the buffer, null if not found
		 */
	IActivity findActivityByBuffer(String buffer)
	{
		if (activityObj==null) return null;
		
		// one of the parent activity's children - probably the data provider - generates the given buffer
		IActivity	_activity=null;
		// When a buffer name is given, the inner break only leaves the output loop. The outer loop
		// goes on, so a later child with a matching output replaces an earlier one. With a null
		// name, the first DataProviderActivity child is taken and the search stops.
		for (IActivity _act : activityObj.getChildren())
		{
			if (buffer!=null)
			{			
				// Check output buffer names
				ArrayList<Output> ops = _act.getOutputChildren();
				for (Output op : ops) {
					if (op.getName().compareToIgnoreCase(buffer)==0)
						{_activity=_act; break;}
				}
			} 
			else if (_act instanceof DataProviderActivity) { _activity = _act; break; }		
		}
		
		// no exact match. Find by output name suffix
		if ((_activity==null) && (buffer!=null))
		{
			String _buffer = buffer.toUpperCase();
			for (IActivity _act : activityObj.getChildren())
			{
					ArrayList<Output> ops = _act.getOutputChildren();
					for (Output op : ops) {
						String _opName = op.getName().toUpperCase();
						if (_opName.endsWith(_buffer))
							{_activity=_act; break;}
					}
				 
			}
		}
		

		return _activity;
	}
	
		
		// find the first data provider of this analysis
		public ScriptDataProvider getDataProvider() throws ScriptingException
		{
			return findDataProviderByName(null);
		}	
		
		
		/**
		 * Return the data provider that matches the input name, null if not found.
		 * @param name name (substring) to search for; null returns the first data provider
		 * @return the data provider wrapper
		 */
		public ScriptDataProvider findDataProviderByName(String name) throws ScriptingException
		{
			checkActivityValid();
			ScriptDataProvider newObj=null;
			IActivity _act = findChildActivityByName(activityObj, name, true);
			if (_act != null)
			{
				newObj = new ScriptDataProvider(_act);
			}
			return newObj;
		}

		/**
		 * Return the analyzer object that matches the input name, null if not found.
		 * @param name name (substring) to search for; null returns the first analyzer
		 * @return the analyzer wrapper
		 */
		public ScriptActivity findAnalyzerByName(String name) throws ScriptingException
		{
			checkActivityValid();
			ScriptActivity newObj=null;
				IActivity _act = findChildActivityByName(activityObj, name, false);
				if (_act != null)
				{
					newObj = new ScriptAnalyzer(_act);
				}
			return newObj;
		}			
		
		/**
		 * Finds the first child or indirect child activity (of the given type: analyzer or data provider) whose name matches the input
		 * (using substring matching).
		 * @param activity the parent
		 * @param name name of the child to search for
		 * @param isDataProvider true to look for data providers, false to look for analyzers
		 * @return the corresponding Activity object
		 */
		private IActivity findChildActivityByName(IActivity activity, String name, boolean isDataProvider)
		{
			if (activity==null) return null;
			// wrapper/class of object we are looking for
			Class<?> cls; 
			if (isDataProvider)
				cls = DataProviderActivity.class;
			else  // analyzer
				cls = AnalysisFeatureActivity.class;

			IActivity result = null;
			
			// Search direct children
			for (IActivity child : activity.getChildren())
			{
				boolean rightType=false;
				// A ControlXMLActivity is classified by the class of its provider, not by its own
				// class. Every other child is classified by the DataProviderActivity or
				// AnalysisFeatureActivity class chosen above.
				if (ControlXMLActivity.class.isInstance(child))
				{
					IActivityProvider provider = child.getParentActivityProvider();
					if (isDataProvider)
					{
						if (DataProviderActivityProvider.class.isInstance(provider))
							rightType=true;
					}
					else // Analysis feature
					{
						if (AnalysisFeatureActivityProvider.class.isInstance(provider))
							rightType=true;
					}
						
				}
				else if (cls.isInstance(child))	rightType=true;
				if (rightType) {
					// match substring or find first child if name is undefined
					if (name==null) {result=child; break;} 
					// Both names are lower-cased and trimmed before the substring test, so " fifo
					// " matches a child named "Trace FIFO Buffer".
					String _actName = child.getName().toLowerCase().trim(); 
					String _inName = name.toLowerCase().trim(); 
					if (_actName.contains(_inName)) 
					{ result=child; break; }
				}
				// The search is depth-first and pre-order. A child that is of the wrong type, or
				// whose name does not match, still has its own children searched before the next
				// sibling.
				result = findChildActivityByName(child, name, isDataProvider);
				if (result!=null) break;
			}
			
			return result;
		}
		
	}
	
	public void runAnalysis(ScriptAnalysis analysis) throws ScriptingException
	{
		// A null argument falls back to the analysis loaded most recently; if there is none,
		// nothing runs.
		if (analysis==null)	analysis = currentAnalysis;  
		if (analysis==null) return; 
		
		analysis.run();
	}

	/**
	 * Loads and runs a Use Case object by name.
	 * @param analysisName
	 */
	public ScriptAnalysis runAnalysis(String analysisName) throws ScriptingException
	{
		ScriptAnalysis uc = loadAnalysis(analysisName); 
		if (uc!=null) uc.run();
		return uc;
	}	
	
	/**
	 * Loads a Use Case object by name.
	 * @param analysisName
	 */
	public ScriptAnalysis loadAnalysis(String analysisName) throws ScriptingException
	{
		if (analysisSession==null) return null;
		
		ScriptAnalysis uc = createAnalysisInstance(analysisName, analysisSession);
		
		// The current analysis is replaced even when loading failed, so a failed load leaves no
		// current analysis.
		currentAnalysis = uc;
		return uc;
	}
	
	/**
	 * 
	 * Sets the named property on the Use Case object to the specified value.
	 * TODO: perhaps provide an enum of some kind for the possible property names, or some other way of listing them.
	 * 
	 */
	public void setAnalysisProperty(ScriptAnalysis analysis, String property, Object value) throws ScriptingException
	{
		// A null analysis, property or value is ignored silently rather than reported.
		if ((analysis==null) || (property==null) || (value==null)) return;
		
		if (!analysis.hasProperty(property))
			throw new ScriptingException(0, ERR_PropertyUndefined+property);
		
		// TODO: special handling for some properties? 
		analysis.setProperty(property, value);
	}	
	
	/**
	 * Given a Use Case, terminates. 
	 * @param analysis
	 * @throws ScriptingException
	 */
	public void endAnalysis(ScriptAnalysis analysis) throws ScriptingException
	{
		if (analysis==null) analysis = currentAnalysis;
		if (analysis==null) return;
		analysis.end();
		// The current analysis is cleared even when the analysis just ended was a different one.
		currentAnalysis = null;
	}

	/**
	 * Imports the Use Case/analyzer from a saved file.
	 * 
	 * @param zipFile file saved from UI
	 */
	public void importAnalysis (String zipFile) throws ScriptingException
	{
		// no file given 
		if (zipFile==null) 
			throw new ScriptingException(0, "Import file name cannot be NULL");
		
		// check that the file exists
		File importFile = new File(zipFile);
		// Only existence is checked here; the rest of the import is handled by
		// Activity.importSave.
		if (!importFile.exists())
			throw new ScriptingException(0, "Import file does not exist: "+zipFile);
		
		// let studio deal with the rest
		Activity.importSave(importFile);
	}
	
	/**
	 * Runs the named analyzer within the given analysis, using the given buffer as its data source.
	 */
	public void runAnalyzer(ScriptAnalysis analysis, String name, String buffer) throws ScriptingException
	{
		analysis.runAnalyzer(name, buffer);
	}

	/**
	 * Return the buffers of all analysis solutions in the current session.
	 * TODO: This is not capturing the actual active UC. Improve
	 */
    private ArrayList<Buffer> getBuffers(boolean configuredOnly)
    {
    
    	ArrayList<Buffer> buffers = new ArrayList<Buffer>();
		if (analysisSession==null) return buffers; 	
    	ArrayList<AnalysisSolution> solutions = analysisSession.getAnalysisSolutions();
    	for (AnalysisSolution sol : solutions)
    	{
    		DataModel dm = sol.getSolution().getDataModel();

    		for (IDataProcessor dp : dm.getDataProcessors(null, Buffer.class, true))
    		{
    			Buffer buffer = (Buffer)dp;
    			if (configuredOnly)
    			{
    				// A buffer counts as configured only when both its format and its data model
    				// are set.
    				if ((buffer.getFormat()!=null) && (buffer.getDataModel()!=null))
    					buffers.add(buffer);
    			}
     			else
    				buffers.add(buffer);
    		}
    	}
    	
    	return buffers;
    }

    /* Return the input buffer if it is found.
     * If no exact match is found, find the first buffer whose name ends with the input string.
     */
    public Buffer getBufferByName(String name) 
    {
    	ArrayList<Buffer> buffers = getBuffers(false);
    	
    	// Perfect match
    	for (Buffer buffer : buffers) {
			// First an exact case-insensitive match is tried, then a suffix match. In both passes
			// the first buffer in solution order wins.
			if (buffer.getName().compareToIgnoreCase(name)==0) return buffer;
    	}
    	
    	// Name found at the end of a given buffer name
       	for (Buffer buffer : buffers) {
			String _bufferName = buffer.getName().toUpperCase();
			String _name = name.toUpperCase();
			if (_bufferName.endsWith(_name)) return buffer;
    	}
       	
       	return null;
    }

    // Return the names of the configured buffers
    public ArrayList<String> getDataSet() throws ScriptingException
    {
        ArrayList<String> names = new ArrayList<String>();
    	ArrayList<Buffer> buffers = getBuffers(true);
    	for (Buffer buffer : buffers) {
			names.add(buffer.getName());
    	}
    	return names;
    }
    
    // Export all the buffers to CSV files
    public void exportDataToCSV(String fileName) throws ScriptingException
    { 
	nsnDebug("entering ScriptingAnalysisSession.exportDataToCSV(filename)----top level----");
    	// The list of tables holds only configured buffers, those with a non-null format and data
    	// model. Each name is then looked up again among all buffers by the lower export layer.
    	ArrayList<String> dataSet = getDataSet();
    	// no need to qualify filename
    	if (dataSet.size()==1)
    	{
    		exportDataToCSV(dataSet.get(0), fileName, null);
    		return ;
    	}
    	
    	// Create a compound filename
    	// Strip off the trailing extension
    	String prefix  = "";
    	// Builds a file prefix from the caller's name. For example, "out.csv" becomes "out_" and
    	// "out" also becomes "out_". A null or empty name gives an empty prefix, so each file is
    	// named after its table alone.
    	if ((fileName!=null) && (fileName.length()>0))
    	{
    		// disallow multi-dot filenames?
    		if (fileName.endsWith(STR_CSV_EXT))
        	{	prefix = fileName.substring(0,fileName.lastIndexOf(STR_CSV_EXT)); }
        	else
        	{	prefix = fileName; }
    		
    		
    		prefix += STR_UNDERSCORE;
    	} 
    	
    	// convert file separators to underscores if they are part of the data table name
    	for (String table : dataSet)
    	{ 
    		String _tablename = table;
    		// Only one kind of separator is replaced. If the name contains File.separator, only
    		// that is changed; otherwise "/" is changed. For example, table "A/B" with prefix
    		// "out_" is written to "out_A_B.csv".
    		if (_tablename.contains(File.separator))
    			_tablename = _tablename.replace(File.separator,STR_UNDERSCORE);
    		else if (_tablename.contains(STR_ACTIVITY_NAME_SEPARATOR))
    			_tablename = _tablename.replace(STR_ACTIVITY_NAME_SEPARATOR,STR_UNDERSCORE);
    		
    		String compFileName = prefix + _tablename + STR_CSV_EXT; 
    		exportDataToCSV(table, compFileName, null);    		
    	}
	nsnDebug("exiting ScriptingAnalysisSession.exportDataToCSV(filename)----top level----");
    }
    
    // export buffer data to CSV
    public void exportDataToCSV(String dataTable, String fileName, String fields) throws ScriptingException
    {
	nsnDebug("entering ScriptingAnalysisSession.exportDataToCSV(String dataTable, String fileName, String fields)----level 2----");
    	exportDataToCSV(dataTable, fileName, fields,0,-1);
	nsnDebug("Exiting ScriptingAnalysisSession.exportDataToCSV(String dataTable, String fileName, String fields)----level 2----");
    }
    
    // Utility methods shared by the export methods ----------------------------------

    // split the list of fields separated by one of colons, commas or semicolons..
    // each token is trimmed of initial/trailing whitespace
    static String[] splitFields(String fields) 
    {
    	String[] _fields=null;
    	if ((fields!=null) && (fields.length()>0))
    	{	
    		// Fields may be separated by ";", ":" or ",", so "a, b;c" gives "a", "b" and "c" after
    		// trimming. Null or empty input yields null, which is passed on to the CSV writer.
    		_fields = fields.split("[;:,]");
    	
    		for (int i=0; i<_fields.length; i++)
    		{
    			_fields[i] = _fields[i].trim();
    		}
    	}
    	return _fields;    	
    }
       
    // export given buffer to CSV; a length of -1 exports up to the end of the buffer
    static void exportBufferToCSV(Buffer buffer, String fileName, String fields, int start, int length) throws ScriptingException
    {
	nsnDebug("Entering ScriptDataProvider.exportBufferToCSV----level 4/3B----");
    	String[] _fields = splitFields(fields);
    	// The end index is inclusive, so start 10 and length 5 give end 14; a length of -1 is
    	// passed through as -1, meaning up to the end of the buffer, and the default start 0 with
    	// length -1 exports the whole buffer.
    	int end = (length==-1)?-1:start+length-1; 
    	try {
			CSVUtil.writeCsv(null, fileName, _fields, null, false, null, start, end, buffer);
		} catch (IOException e) {
			nsnDebug("EXCEPTION in ScriptDataProvider.exportBufferToCSV ----level 4/3B----"+e.getMessage());
			throw new ScriptingException(0, e.getMessage());
		}
    	catch (Exception e)
    	{
		nsnDebug("EXCEPTION in ScriptDataProvider.exportBufferToCSV ----level 4/3B----"+e.getMessage());
		throw new ScriptingException(0, e.getMessage());    		
    	}
	nsnDebug("Exiting ScriptDataProvider.exportBufferToCSV----level 4/3B----");
    }
  
    public void exportDataToCSV(String dataTable, String fileName, String fields, int start, int length) throws ScriptingException
    {
	nsnDebug("Entering ExportBufferToCSV.exportDataToCSV(String dataTable, String fileName, String fields, int start, int length)----level 3----");
    	Buffer buffer = getBufferByName(dataTable);
    	if (buffer==null) nsnDebug("ExportBufferToCSV.exportDataToCSV: ---buffer is null-------level 3----");
    	// Unlike the activity-level export, the buffer is passed on here even when the lookup
    	// found nothing.
    	exportBufferToCSV(buffer, fileName, fields, start, length);
	nsnDebug("Exiting ExportBufferToCSV.exportDataToCSV(String dataTable, String fileName, String fields, int start, int length)----level 3----");
    }

    // wait for the given buffer's data to be complete
    public void waitForEndOfData(String dataTable) throws ScriptingException
    {
    	waitForEndOfData(dataTable,0);
    }
    public void waitForEndOfData(String dataTable, int timeout) throws ScriptingException
    {
    	Buffer buffer = getBufferByName(dataTable);
    	if (buffer==null)
    		throw new ScriptingException(0, "Failed to find data table: "+dataTable);
    	nsnDebug("waitForEndOfData: buffer name: " + buffer.getName()); 
    	AnalysisUtil.waitForEndOfData(buffer, timeout);
    }
    
    // Diagnostics hook; messages are discarded
    private static void nsnDebug(String message)
    {
    }
    
    
} // ScriptAnalysisSession
