package com.ti.dvt.engine.scripting;

import com.ti.ccstudio.scripting.ScriptServer;
import com.ti.ccstudio.scripting.ScriptSession;
import com.ti.ccstudio.scripting.environment.ScriptingEnvironment;
import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.dvt.datamodel.core.Buffer;
import com.ti.dvt.datamodel.core.DVTProperties;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.IBuffer;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.core.IFlowControl;
import com.ti.dvt.datamodel.core.Tap;
import com.ti.dvt.datamodel.core.TextFileReader;
import com.ti.dvt.datamodel.core.UnlimitedBuffer;
import com.ti.dvt.datamodel.solution.Solution;
import com.ti.dvt.datamodel.solution.SolutionManager;
import com.ti.dvt.datamodel.ui.DataSourceJob;
import com.ti.dvt.datamodel.ui.TraceLog;
import com.ti.dvt.datamodel.ui.actions.SolutionAction;
import com.ti.dvt.gsb.editor.SCTXmlProcessor;
import com.ti.dvt.gsb.model.IElementDescriptor;
import com.ti.dvt.util.install.Install;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.ParserAdapter;

/**
 * Script session that performs operations on a solution, for instance
 * add/remove components, connections, reading/writing properties etc.
 * It is also exposed to embedded JavaScript as "DVTSolution".
 */
public class DVTSolution extends ScriptSession implements IBuffer.IDiscontinuityEvent
{
    /**
     * These statics are shared by every DVTSolution in the JVM. One current solution, one lock and
     * one discontinuity flag serve all sessions.
     */
    private static SolutionManager sm = SolutionManager.getDefault();
    private static Solution sol;
    private static boolean bEmbeddedJavaScriptRunning = false;
    /**
     * Tracks the number of times a severe error was encountered
     */
    public static int severeErrors = 0;    
    private static volatile MyMutex mx;
    private static volatile Object xLock = new Object();
    private static volatile boolean bDiscontinuity;    
    /**
     * Keys in these maps are String.hashCode() of component names, so two names with the same hash
     * share an entry.
     */
    private HashMap<Integer,Integer> listeners = new HashMap<Integer,Integer>();
    private HashMap<Integer,IDataProcessor> dps = new HashMap<Integer,IDataProcessor>();
    private HashMap<Integer,boolean[]> buffer_masks = new HashMap<Integer,boolean[]>();
    private IDataField[] readRecord;
    private IChannelDescriptor readFormat;
    public static volatile boolean m_b;
    
	private boolean bTerminated = false;
	private String sessionName = "";

	DVTSolution(ScriptingEnvironment environment, ScriptServer server)
			throws ScriptingException {
		super(environment, server);

		// The total count of severe errors found when doing operations against
		// the underlying
		// solution is initialised here.
		severeErrors = 0;
		traceLog = Logger.getLogger(this.getClass().getName());
		// For abstracting the Logger from the other sub-systems assign a public
		// static field so
		// that from anywhere in this project you can obtain the Logger
		TraceLog.traceLog = traceLog;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ti.ccstudio.scripting.ScriptSession#getName()
	 */
	@Override
	public String getName() throws ScriptingException {
		// Before any solution is opened or created, the session name is reported.
		return (DVTSolution.sol == null ? this.sessionName
				: DVTSolution.sol.getName());
	}

	/*
	 * Leads to one and only one operation of cleaning up any resources
	 */
	public void terminate() throws ScriptingException {
		String myName = "terminate";

		if (traceLog.isLoggable(Level.FINER)) {
			traceLog.entering(this.getClass().getName(), myName);
		}
		// The flag makes clean-up happen at most once per session. Later calls only log.
		if (!this.bTerminated) {
			/*
			 * Set the boolean flag so that if anybody else comes in later, they
			 * won't be able to perform the clean-up operations
			 */
			this.bTerminated = true;
			traceLog.finer("Unregistering this session from the DVTServer");
			boolean bNoMoreSessions = this.server.unregisterSession(this);

			// The server is disposed only when this was its last registered session.
			if (bNoMoreSessions) {
				((DVTServer) this.server).disposeAndUnload();
			}
			this.server = null;
		}
		if (traceLog.isLoggable(Level.FINER)) {
			traceLog.exiting(this.getClass().getName(), myName);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ti.ccstudio.scripting.ScriptSession#open(java.lang.String,
	 * java.lang.String) Open a session on a specified connection.
	 */
	void open(String sBoardName, String sCPUName) throws ScriptingException {
		if (this.environment == null) {
			throw new ScriptingException(DVTserverError.INIT,
					"ScriptingEnvironment not initialized");
		}

		String myName = "open";

		if (traceLog.isLoggable(Level.FINER)) {
			traceLog.entering(this.getClass().getName(), myName,
					new Object[] { "sBoardName: " + sBoardName,
							"sCPUName: " + sCPUName });
		}

		if (traceLog.isLoggable(Level.FINER)) {
			traceLog.exiting(this.getClass().getName(), myName);
		}
	}

    /**
     * Open the session and/or solution project.
     * @param  solutionName  The name of the solution to open.
     * @throws ScriptingException Operation failure.
     */
    void open(String solutionName) throws ScriptingException {
        if (this.environment == null)
        {
            throw new ScriptingException(DVTserverError.INIT, "ScriptingEnvironment not initialized");
        }

        String myName = "open";
        
        if (traceLog.isLoggable(Level.FINER)) {
            traceLog.entering(this.getClass().getName(), myName, new Object[] {
                                "solutionName: " + solutionName });
       }
       loadSolution(solutionName);
       if (traceLog.isLoggable(Level.FINER)) {
           traceLog.exiting(this.getClass().getName(), myName);
       }
   }

	/**
	 * Create a solution. Create and optionally open or use an existing solution
	 * project.
	 * 
	 * @param solutionName
	 *            The name of the solution to create.
	 * @throws ScriptingException
	 *             Operation failure.
	 */
	void create(String solutionName) throws ScriptingException {
		if (this.environment == null) {
			throw new ScriptingException(DVTserverError.INIT,
					"ScriptingEnvironment not initialized");
		}

		String myName = "create";

		if (traceLog.isLoggable(Level.FINER)) {
			traceLog.entering(this.getClass().getName(), myName, new Object[] {
					"solutionName: " + solutionName });
		}

		/* Create new solution */		
		createSolution(solutionName);
		saveSolution(solutionName);
		
		if (traceLog.isLoggable(Level.FINER)) {
			traceLog.exiting(this.getClass().getName(), myName);
		}

	}
	   
	/**
	 * Open a solution
	 * @param s the location of the solution
	 */
    public void loadSolution(String s)
    {
        Solution sol = sm.openSolution(s);        
        DVTSolution.sol = sol;        
        // A missing solution is logged and counted in severeErrors. DVTSolution.sol is still
        // replaced, with null.
        if(sol == null)
        {
            traceLog.severe(s+" does not exist!");
            severeErrors++;
        }
        // Opening a solution replaces the lock and drops the cached processors, listener records
        // and field masks of the previous one. configure must run again before the mask-based
        // reads.
        xLock = new Object();        
        listeners = new HashMap<Integer,Integer>();
        dps = new HashMap<Integer,IDataProcessor>();
        buffer_masks = new HashMap<Integer,boolean[]>();
    }

	/**
	 * Create solution
	 * @param s the solution's name
	 */
    public void createSolution(String s)
    {
        Solution sol = sm.createSolution(s);
        DVTSolution.sol = sol;
        if(sol == null)
        {
            traceLog.severe(s+" does not exist!");
            severeErrors++;
        }
    }

	/**
	 * Find a solution
	 * @param name the solution's name
	 * @return solution's index
	 */
    private static int findSolution(String name)
    {
        return sm.findSolution(name);
    }
    
	/**
	 * Close a solution
	 * @param index solution's index
	 */
    private static void closeSolution(int index)
    {
        sm.closeSolution(index);
    }
    
	/**
	 * Close a solution
	 * @param name solution's name (null closes all)
	 */
    public void closeSolution(String name)
    {
        // A null name closes every solution.
        if(name == null)
        {
            closeAll();
        }
        else
        {
            closeSolution(findSolution(name));
        }
    }
    
	/**
	 * Close a solution.
	 */
    public void closeSolution()
    {
        // Closes every open solution via shutDown, not only the current one.
        closeAll();
    }
    
	/**
	 * Close all solutions.
	 */
    private static void closeAll()
    {
        sm.shutDown();
    }

	/**
	 * Save solution.
	 */
    public static void saveSolution()
    {
        saveSolution(null);
    }
    
	/**
	 * Save a solution.
	 * @param location the base path of the solution files to create
	 */
    public static void saveSolution(String location)
    {    	
    	BufferedWriter      output;
    	File f = null;
    	
        try
        {
        	try
			{
				// With a location, the three solution files are created beside it if absent, and
				// createNewFile leaves an existing file untouched. Only the .vmd file is written,
				// with an empty ViewModel document. A null location only saves the current
				// solution.
				if(location != null)
				{
		        	f = new File(location+".sol");
					f.createNewFile();
					f = new File(location+".sol.dm");
					f.createNewFile();
					f = new File(location+".sol.vmd");
					f.createNewFile();
					output = new BufferedWriter(new FileWriter(f));

					output.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");
					output.write("<java version=\"1.5.0_03\" class=\"java.beans.XMLDecoder\">\n");
					output.write("<object class=\"com.ti.dvt.ui.views.core.ViewModel\">\n");
					output.write("</object>\n");
					output.write("</java>\n");
					output.close();
				}
			} catch (IOException e)
			{
				e.printStackTrace();
			}          
            // Runs even when creating the files failed, since that IOException is caught above.
            sol.save();
        }
        catch(FileNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    /*
     * Run the solution, or the named data source
     */
    public void run(String name)
    {    	
    	if(name == null)
    	{
    		sol.run();
    	}
    	else
    	{
    		runDataSource(name);
    	}
    }

    /*
     * Run the solution
     */
    public void run()
    {
        sol.run();
    }

    /*
     * @param s script's file name in the solution's script folder
     * Run a script (or the solution if the script does not exist)
     */
    public void runScript(String s)
    {
    	// The script is read from <solution path>/script/<s>. When that file does not exist, the
    	// solution is run instead.
    	StringBuffer  sb = new StringBuffer(sol.getPath());
       
    	sb.append(File.separator).append("script").append(File.separator).append(s);
    	String script = sb.toString();
    	File f = new File(script);

    	boolean bRunScript = f.exists();
    	BufferedReader br = null;
    	char ch_ar[] = null;

    	if(!bRunScript)
    	{
        sol.run();
    		return;
    	}
    	
    	try
    	{
    		br = new BufferedReader(new FileReader(f));
    		ch_ar = new char[(int)f.length()];
    		br.read(ch_ar);
    	}
		catch(FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	
    	script = new String(ch_ar);
    	
		// Blocks nested runs: a script that calls DVTSolution.runScript returns here without
		// evaluating anything.
		if(bEmbeddedJavaScriptRunning)
		{
			return;
		}
		
		bEmbeddedJavaScriptRunning = true;
		
    	// Every Context.enter needs a matching Context.exit on this thread. The finally block also
    	// clears the guard flag when the script throws.
    	Context cx = Context.enter();
    	
        try
        {
        	// Initialize the standard objects (Object, Function, etc.)
        	// This must be done before scripts can be executed.
            Scriptable scope = cx.initStandardObjects();

            // Build a JavaScript object encapsulating this DVTSolution
            // instance and use it to define the scripted global for
            // accessing this object.
            Object jsObj = Context.javaToJS(this, scope);
            // Scripts reach this session through the global named DVTSolution.
            ScriptableObject.putProperty(scope, "DVTSolution", jsObj);
            
            // Now evaluate the script.
            cx.evaluateString(scope, script, "<cmd>", 1, null);
        }
        finally
        {
            Context.exit();
            bEmbeddedJavaScriptRunning = false;
        }    	
    }

    /**
     * Pause the solution
     */
    public void pause()
    {
        sol.halt();        
    }
    
	/**
	 * @param name the name of the data source to start
	 */
	private static void runDataSource(String name) {
		DataModel dm = sol.getDataModel();
		// Jobs are scheduled before flow is enabled, and stopDataSource undoes this in reverse
		// order. The name must match a processor implementing IFlowControl.
		SolutionAction.scheduleJobs(dm);
        IDataProcessor dp = dm.findProcessorByName(name);        
        ((IFlowControl)dp).setFlow(true);		
	}

	/**
	 * @param name the name of the data source to stop
	 */
	private static void stopDataSource(String name) {
		DataModel dm = sol.getDataModel();
        IDataProcessor dp = dm.findProcessorByName(name);        
        ((IFlowControl)dp).setFlow(false);	
        SolutionAction.resetJobs(dm);
	}

	/**
	 * Stop the solution, or the named data source
	 * @param name the data source's name (null stops the solution)
	 */
    public void stop(String name)
    {
    	if(name == null)
    	{
    		sol.stop();
    	}
    	else
    	{
    		stopDataSource(name);
    	}
    }

    /*
     * Stop the solution
     */
    public void stop()
    {
        sol.stop();
    }

    /*
     * Is the solution executing?
     */
    public boolean isRunning()
    {
        return sol.isRunning();
    }

    /*
     * Reset the solution
     */
    public void reset()
    {
        sol.reset();
    }

	/**
	 * Reconfigures the solution and rebuilds one field mask per Buffer, searching nested data
	 * models too. Every field starts enabled, and each mask is sized to the format's field count
	 * at this moment.
	 */
	public void configure() {
		sol.reconfigure();
		buffer_masks.clear();
		// put all Buffers into database		
		ArrayList<IDataProcessor> list = sol.getDataModel().getDataProcessors(null, Buffer.class, true);
		// iterate through all Buffers
		for (int i = 0; i < list.size(); i++) {
			IDataProcessor dp = list.get(i);
			// create storage for field enable masks
			boolean fieldEnabled[] = new boolean[((IBuffer) dp).getFormat()
					.fieldCount()];
			// assign default values (all enabled)
			for (int j = 0; j < fieldEnabled.length; j++) {
				fieldEnabled[j] = true;
			}
			// populate database
			buffer_masks.put(dp.getName().hashCode(), fieldEnabled);
		}
	}

	/**
	 * Print the content of the solution for debugging
	 */
    public void printSolution()
    {
        sol.debugPrintOut();
    }

    /**
     * Find a component in the solution
     * @param name the component's name that you are looking for
     * @param type the component's data type that you are looking for
     */
    private static ArrayList<IDataProcessor> findDataProcessor(String name, Class<?> type)
    {    	    	
    	return sol.findDataProcessor(name, type);
    }    

    /**
     * @param startNode where within the data model to begin search (null means start of data model)
     * @param ofType a type filter (null means return all)
     * @param bRecursive data model may contain other data models, search those as well
     * @return the matching data processors
     */
    private static ArrayList<IDataProcessor> getDataProcessors(IDataProcessor startNode, Class<?> ofType, boolean bRecursive)
    {
    	DataModel dm = sol.getDataModel();
    	return dm.getDataProcessors(startNode, ofType, bRecursive);
    }

    /**
     * Parses <DVT directory>/sb/SCTConfiguration.xml on every call. If the file is missing, the
     * stream stays null, the parse fails and prints its trace, and whatever the handler collected
     * is returned.
     */
    private static ArrayList<IElementDescriptor> getElementDescriptors()
    {
		SCTXmlProcessor ph = new SCTXmlProcessor();
		FileInputStream is = null;
		
		try {
		    String     s = Install.getDVTDirectory() + "sb" + File.separator
		                   + "SCTConfiguration.xml";
			is = new FileInputStream(s);
		} catch (FileNotFoundException e1) {}
		
		SAXParserFactory pf =  SAXParserFactory.newInstance();
	    try
		{
			SAXParser p = pf.newSAXParser();
			// ParserAdapter wraps the SAX1 parser so the handler can be set as a SAX2
			// ContentHandler.
			XMLReader xr = new ParserAdapter(p.getParser());        
			xr.setContentHandler(ph);
	        InputStream stream = is;
	        InputSource isource = new InputSource(stream);
	        xr.parse(isource);       
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	    return ph.getSCTXmlItems();
    }

	/**
	 * Add a component to the solution
	 * 
	 * @param componentType
	 *            the component's data type
 	 * @param componentName
	 *            the component's name
	 */
    public void addComponent(String componentType, String componentName)
    {    	
    	IDataProcessor dataProcessor = null;
    	ArrayList<IElementDescriptor> elements = getElementDescriptors();
    	String className = null;
    	Class<?> clazz = null;
    	
    	// Names must match componentType exactly. The loop does not stop at a match, so the last
    	// matching descriptor wins.
    	for(int i=0; i< elements.size(); i++)
    	{
    		if(elements.get(i).getName().compareTo(componentType) == 0)
    		{
    		    className = elements.get(i).getClassName();
    		}
    	}
    	
    	if (className == null)
    	{
            traceLog.severe(componentType+" does not exist!");
            severeErrors++;
            return;
    	}
    	
		try {
			// The class is loaded by name and built through its no-argument constructor.
			clazz = Class.forName(className);
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
            traceLog.severe(className+" does not exist!");
            severeErrors++;
            return;
		}
		try {
			dataProcessor = (IDataProcessor) clazz
					.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
            traceLog.severe(className+"Can not create the object!");
            severeErrors++;
		}
		
		if(!(dataProcessor instanceof IDataProcessor))
		{
			return;
		}
    	
		// The simple class name is the default name. A non-null componentName replaces it.
		String s = clazz.getSimpleName();
    	
        if ((s != null) && (s.length() > 0)
            && (dataProcessor instanceof IDataProcessor))
        {
            dataProcessor.setName(s);
        }
    	
		if (dataProcessor != null) {
			// A Tap is given exactly one input and one output.
			if (dataProcessor instanceof Tap) {
				Tap tap = (Tap) dataProcessor;
				tap.setNumInputs(1);
				tap.setNumOutputs(1);
			}
	
			if (componentName != null) {
				dataProcessor.setName(componentName);
			}
            sol.getDataModel().addProcessor(dataProcessor);
    	}
    }

	/**
	 * Remove a component
	 * @param name the component's name
	 */
    public void removeComponent(String name)
    {
        ArrayList<IDataProcessor> al = findDataProcessor(name, null);
        IDataProcessor o = null;
        
        if (al.size() > 0)
        {
            o = al.get(0);
        }
        sol.removeDataPath(o);
    }

	/**
	 * Find a component
	 * @param name the component's name
	 */
    public IDataProcessor getComponent(String name)
    {
        // Returns the first processor with this name, or null when none exists.
        ArrayList<IDataProcessor> al = findDataProcessor(name, null);
        IDataProcessor component = null;
        
        if (al.size() > 0)
        {
            component = al.get(0);
        }
        return component;
    }
    
    public int getProgress(String name)
    {
    	// The named processor must exist and be a source. Progress is returned only when its job
    	// name equals the component name; otherwise the result is 0.
    	ArrayList<IDataProcessor> al = findDataProcessor(name, null);
    	IFlowControl.ISource source = (IFlowControl.ISource) al.get(0);
    	
    	if(source.getProgress() == null)
    	{
    		return 0;
    	}
    	
    	if(((DataSourceJob.ProgressAdapter) source.getProgress()).getJobName().compareTo(name) == 0)
    	{
    		return ((DataSourceJob.ProgressAdapter) source.getProgress()).getProgressValue();
    	}
    	return 0;
    }

    /**
     * Currently a no-op.
     * @param nTimeout the timeout
     */
    public void waitForCompletion(int nTimeout)
    {
    }

    /**
     * Removes the connection
     * @param outputComponentName the name of the data processor the connection is starting from
     * @param output the output index
     * @throws Exception if no such connection exists
     */
    public void removeConnection(String outputComponentName, int output) throws Exception {
    	String name = null;
    	IDataProcessor.IOutput o = null;
    	DataModel.Connection c = null;
    	DataModel dm = sol.getDataModel();
		ArrayList<DataModel.Connection> connections = dm.getAllConnections();   	
    	
    	// A connection matches when it leaves outputComponentName from the output object at index
    	// output. If several match, the last one is removed.
    	for(int i=0; i<connections.size(); i++)
    	{
    		name = connections.get(i).getOutput().getDataProcessor().getName();
    		o = connections.get(i).getOutput().getDataProcessor().getOutput(output);
    		
    		if(name.equals(outputComponentName) && connections.get(i).getOutput() == o) {
    			c = connections.get(i);
    		}
    	}

    	if(c != null) {
    		c.remove();
    	}
    	else {
            traceLog.severe(outputComponentName+" does not exists!");
            throw new Exception(outputComponentName+" does not exists!");
    	}
    }
    
    /**
     * Returns 0 when connected and -1 when either endpoint is missing or the connection fails.
     * Each failure is logged and counted in severeErrors. Both ends are taken from the top-level
     * data model.
     */
    public int makeConnection(String outputComponentName, int output, String inputComponentName, int input)
    {
        ArrayList<IDataProcessor> al = findDataProcessor(outputComponentName, null);
        Object connectionSource = null;
        Object endPoint;
        Object srcParent;
        Object connectionTarget;
        Object endPointTarget;
        Object tgtParent;

        if (al.size() > 0)
        {
            connectionSource = al.get(0);
        }
        endPoint = new Integer(output);
        srcParent = sol.getDataModel();
        al = findDataProcessor(inputComponentName, null);
        connectionTarget = null;
        if (al.size() > 0)
        {
            connectionTarget = al.get(0);
        }
        endPointTarget = new Integer(input);
        tgtParent = srcParent;

        if(connectionSource == null)
        {
            traceLog.severe(outputComponentName+" does not exists!");
            severeErrors++;
            return -1;
        }
        
        if(connectionTarget == null)
        {
            traceLog.severe(inputComponentName+" does not exist!");
            severeErrors++;
            return -1;
        }
        
        CreateConnection cc = new CreateConnection();
        
        cc.setSource(connectionSource, endPoint, srcParent);
        cc.setTarget(connectionTarget, endPointTarget, tgtParent);

        cc.execute();
        
        boolean b = cc.isConnected();
        
        if(!b)
        {
            traceLog.severe("Can not connect "+outputComponentName+" and "+inputComponentName);
            severeErrors++;
            return -1;
        }
        return 0;
    }
    

    /*
     * Set a property for a component
     */
    public void setProperty(String dataProcessor, String property, String value)
    {
        IDataProcessor dp = sol.getDataModel().findProcessorByName(dataProcessor);

        if (dp == null) {
            traceLog.severe(dataProcessor + " does not exist!");
            severeErrors++;
        }
        
        DVTProperties prop = new DVTProperties(dp);
        prop.setPropertyValueByDisplay(property, value);
    }

    /*
     * Get a property for a component
     */
    public String getProperty(String dataProcessor, String property)
    {
        IDataProcessor dp = sol.getDataModel().findProcessorByName(dataProcessor);
        
        DVTProperties prop = new DVTProperties(dp);
        
        Object v = prop.getPropertyValueByDisplay(property);
        
        if(v != null) {
        	return v.toString();
        }
        return null;
    }

    /*
     * Set solution's path
     */
    public void setPath(String path)
    {
        sol.setPath(path);
    }

    /**
     * Discontinuity callback from the sources registered in runAndWait. It sets the shared flag
     * and releases the thread blocked in myWait.
     */
    public void onDiscontinuity(String msg)
    {
        synchronized(xLock)
        {
            bDiscontinuity = true;
            mx.goOn();
        }
    }

    public int getNumberOfRecords(String buffer)
    {
        // The named component must be an UnlimitedBuffer.
        UnlimitedBuffer ubuf = (UnlimitedBuffer) getComponent(buffer);    
          
        return ubuf.count();
    }
    
    /*
     * Is it the end of the data?
     */
    public boolean isEndOfData(String name)
    {
        // Types other than TextFileReader and TraceDataSource always report end of data.
        IFlowControl dp = (IFlowControl) getComponent(name);
        
        if(dp instanceof TextFileReader)
        {
            return ((TextFileReader)dp).isEndOfData();
        }
        else if(dp instanceof com.ti.dvt.xds560trace.TraceDataSource)
        {
            return ((com.ti.dvt.xds560trace.TraceDataSource)dp).isEndOfData();            
        }
        
        return true;
    }
    
    /*
     * Clear buffer
     */
    public void clearBuffer(String buffer)
    {
        UnlimitedBuffer ubuf = (UnlimitedBuffer) getComponent(buffer);    
          
        ubuf.clear();
    }
    
    /**
     * Returns the field's index in the buffer format, or -1 when no field has that name.
     */
    public int findField(String buffer, String field)
    {
        UnlimitedBuffer ubuf = (UnlimitedBuffer) getComponent(buffer);    
        IChannelDescriptor cd = ubuf.getFormat();
        try
        {
            return cd.findField(field);
        }
        catch(NoSuchFieldException e)
        {
            e.printStackTrace();
            return -1;
        }
    }
	
    /*
     * Gets a block of records from the specified buffer
     */
	public String getBlockAsString(String buffer, int from_record,
			int block_size) {
		UnlimitedBuffer ubuf = (UnlimitedBuffer) getComponent(buffer);
		StringBuilder sdf = new StringBuilder();
		// The mask comes from configure, which must have run for this buffer. Masks are keyed by
		// the hash code of the buffer name.
		boolean field_enablemask[] = buffer_masks.get((buffer).hashCode());
		ByteBuffer bb;
		
		// the fields decode this format's records only
		if (readRecord == null || readFormat != ubuf.getFormat())
		{
			readRecord = (IDataField[]) ubuf.getReferenceToRecord(0);
			readFormat = ubuf.getFormat();
		}
		if(readRecord != null && readRecord.length != ubuf.getFormat().fieldCount())
		{
			readRecord = (IDataField[]) ubuf.getReferenceToRecord(0);
		}
		
		// The range is inclusive: from_record 10 with block_size 5 yields records 10 through 15,
		// six rows. Each enabled field is followed by '\f'. Every row ends with '\r', even when
		// its record is missing, so the result always has block_size + 1 rows.
		for (int i = from_record; i <= (from_record + block_size); i++) {
			bb = ubuf.getRecordAsByteBuffer(i);
			if (bb != null) {
				for (int j = 0; j < readRecord.length; j++) {
					readRecord[j].readExternal(bb);
					if (field_enablemask[j]) {
						String s = readRecord[j].toString();
						// A field without a text value still takes its slot as an empty string, so
						// columns stay aligned.
						if (s == null) {
							s = "";
						}
						sdf.append(s);
						sdf.append('\f');
					}
				}
			}
			sdf.append('\r');
		}
		return sdf.toString();
	}    

	/**
	 * Same output layout as getBlockAsString, but it takes the stored field objects of each record
	 * rather than decoding the record's bytes.
	 */
	public String getBlockAsStringOld(String buffer, int from_record,
			int block_size) {
		UnlimitedBuffer ubuf = (UnlimitedBuffer) getComponent(buffer);
		StringBuffer sdf = new StringBuffer();
		Object o;
		boolean field_enablemask[] = buffer_masks.get((buffer).hashCode());
		for (int i = from_record; i <= (from_record + block_size); i++) {
			o = ubuf.getReferenceToRecord(i);
			if (o != null) {
				for (int j = 0; j < ((IDataField[]) o).length; j++) {
					if (field_enablemask[j]) {
						String s = ((IDataField[]) o)[j].toString();
						if (s == null) {
							s = "";
						}
						sdf.append(s);
						sdf.append('\f');
					}
				}
			}
			sdf.append('\r');
		}
		return sdf.toString();
	}    

	/**
	 * Enable all fields of the buffer's records
	 * @param buffer the buffer's name
	 */
	public void enableAllFieldsInRecord(String buffer) {
		boolean field_enablemask[] = buffer_masks.get(buffer.hashCode());

		for (int i = 0; i < field_enablemask.length; i++) {
			field_enablemask[i] = true;
		}
		// The mask is changed in place, so putting it back stores the same array.
		buffer_masks.put(buffer.hashCode(), field_enablemask);
	}

	/**
	 * Disable all fields of the buffer's records
	 * @param buffer the buffer's name
	 */
	public void disableAllFieldsInRecord(String buffer) {
		boolean field_enablemask[] = buffer_masks.get(buffer.hashCode());

		for (int i = 0; i < field_enablemask.length; i++) {
			field_enablemask[i] = false;
		}
		buffer_masks.put(buffer.hashCode(), field_enablemask);
	}

	/**
	 * Enable one field of the buffer's records
	 * @param buffer the buffer's name
	 * @param field the field's name
	 */
	public void enableFieldInRecord(String buffer, String field) {
		UnlimitedBuffer ubuf = (UnlimitedBuffer) getComponent(buffer);
		IChannelDescriptor cd = ubuf.getFormat();
		boolean field_enablemask[] = buffer_masks.get(buffer.hashCode());
		
		// An unknown field name leaves the mask unchanged.
		try {
		field_enablemask[cd.findField(field)]=true;
		}
		catch(NoSuchFieldException e)
		{
			e.printStackTrace();
		}
		
	}

	/**
	 * Disable one field of the buffer's records
	 * @param buffer the buffer's name
	 * @param field the field's name
	 */
	public void disableFieldInRecord(String buffer, String field) {
		UnlimitedBuffer ubuf = (UnlimitedBuffer) getComponent(buffer);
		IChannelDescriptor cd = ubuf.getFormat();
		boolean field_enablemask[] = buffer_masks.get(buffer.hashCode());
		
		try {
		field_enablemask[cd.findField(field)]=false;
		}
		catch(NoSuchFieldException e)
		{
			e.printStackTrace();
		}
		
	}

	public void run(String name, int nSamples)
	{
        IFlowControl dp = (IFlowControl) getComponent(name);
        dp.runAndStopAfter(nSamples);
	}

	/**
	 * Used only for its monitor: myWait blocks on it and goOn wakes every waiter. Its run loop
	 * only sleeps.
	 */
	class MyMutex extends Thread
    {
        public synchronized void run()
        {
            try
            {
                while(true)
                {
                    sleep(1000);
                }                
            }
            catch(InterruptedException e)
            {
                e.printStackTrace();
            }
        }

        public synchronized void myWait()
        {
            try
            {
                // The flag is checked first, so a discontinuity reported before the wait returns
                // at once instead of blocking.
                if(!bDiscontinuity)
                {
                    wait();
                }
            }
            catch(InterruptedException e)
            {
                e.printStackTrace();
            }                
        }
        
        public synchronized void goOn()
        {
            notifyAll();
        }
    }
    
    /**
     * Runs the named data source for up to nSamples, blocks until it signals a discontinuity, then
     * returns its sample count. Only TextFileReader and TraceDataSource sources are run. Any other
     * type, or a source already at end of data, returns 0 at once without running.
     */
    public int runAndWait(String name, int nSamples)
	{
    	int retval = 0;
    	IDataProcessor dp;

   		// A fresh monitor is made on each call. onDiscontinuity wakes whatever this static field
   		// holds, so it must be set before the source is started.
   		mx = new MyMutex();
   		
    	// The processor is looked up once per name and cached. loadSolution drops the cache.
    	if(!dps.containsKey(name.hashCode())){
    		dp = getComponent(name);
    		dps.put(name.hashCode(), dp);
    	}
    	else {
    		dp = dps.get(name.hashCode());
    	}
    	
    	if(dp instanceof TextFileReader)
    	{
    		// This session is registered as discontinuity listener only on the first call for a
    		// name, so repeated calls do not add the same listener again.
    		if(!listeners.containsKey(name.hashCode())){
       			listeners.put(name.hashCode(), this.hashCode());
            ((TextFileReader)dp).addDiscontinuityEventListener(this);
    		}
    	}
    	else if(dp instanceof com.ti.dvt.xds560trace.TraceDataSource)
    	{
    		if(!listeners.containsKey(name.hashCode())){
       			listeners.put(name.hashCode(), this.hashCode());
            ((com.ti.dvt.xds560trace.TraceDataSource)dp).addDiscontinuityEventListener(this);
    		}
    	}

        // The flag is cleared under xLock, the lock onDiscontinuity also takes, so a discontinuity
        // reported after this point is not lost.
        synchronized(xLock)
        {
            bDiscontinuity = false;
            if(dp instanceof TextFileReader)
            {
                if(((TextFileReader)dp).isEndOfData())
                {
                    bDiscontinuity = true;
                    mx.goOn();
                    return retval;
                }
            }
            else if(dp instanceof com.ti.dvt.xds560trace.TraceDataSource)
            {
                if(((com.ti.dvt.xds560trace.TraceDataSource)dp).isEndOfData())
                {
                    bDiscontinuity = true;
                    mx.goOn();
                    return retval;
                }
            }
            else
            {
                bDiscontinuity = true;
                mx.goOn();
                return retval;
            }
        }
        
        ((IFlowControl)dp).runAndStopAfter(nSamples);
	        m_b = false;
	        // The flag is read under xLock. If a discontinuity already arrived while the source
	        // was starting, myWait is skipped.
	        synchronized(xLock)
	        {
	            m_b = bDiscontinuity;
	        }
	        if(!m_b)
	        {
	            mx.myWait();
	        }
        
        if(dp instanceof TextFileReader)
        {
        	retval = ((TextFileReader)dp).getSampleCount();
        }
        else if(dp instanceof com.ti.dvt.xds560trace.TraceDataSource)
        {
        	retval = ((com.ti.dvt.xds560trace.TraceDataSource)dp).getSampleCount();
        }
        
        return retval;
    }

    public int runAndWait(String name)
    {
    	// Integer.MAX_VALUE as the sample limit lets the source run until its data ends.
    	return runAndWait(name, Integer.MAX_VALUE);
    }

    /**
     * Starts the whole solution and polls once a second until every flow-control processor has
     * ended, then adds up their sample counts.
     */
    public int runAndWait()
    {
    	int retval = 0;
    	ArrayList<IDataProcessor> flowControls = getDataProcessors(null, IFlowControl.class, true);
    	// This local flag shadows the static field of the same name. The listener path is not used
    	// here.
    	boolean bDiscontinuity = false;
    	IFlowControl dataSource;

    	/*
    	 * Kick-start the whole data flow
    	 */
    	run();
    	
    	while(true)
    	{
    		if(bDiscontinuity){
    			break;
    		}
    		try {
				// the flow has ended once every data source has ended
				bDiscontinuity = true;
				// The flag starts at true and is ANDed with each source, so one running source
				// keeps the loop going. Processors other than the two reader types count as ended.
				// With no flow-control processors the loop ends after a single pass.
				for(int i=0; i<flowControls.size(); i++)
				{
					dataSource = ((IFlowControl)flowControls.get(i));

		            if(dataSource instanceof TextFileReader)
		            {
		                bDiscontinuity &= ((TextFileReader)dataSource).isEndOfData();
		            }
		            else if(dataSource instanceof com.ti.dvt.xds560trace.TraceDataSource)
		            {
		                bDiscontinuity &= ((com.ti.dvt.xds560trace.TraceDataSource)dataSource).isEndOfData();
		            }
		            else
		            {
		                bDiscontinuity &= true;
		            }
				}
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    	}

    	for(int i=0; i<flowControls.size(); i++)
    	{
    		dataSource = ((IFlowControl)flowControls.get(i));
    		
        	if(dataSource instanceof TextFileReader)
        	{
        		retval += ((TextFileReader)dataSource).getSampleCount();
           }
        	else if(dataSource instanceof com.ti.dvt.xds560trace.TraceDataSource)
        	{
        		retval += ((com.ti.dvt.xds560trace.TraceDataSource)dataSource).getSampleCount();
        	}
        	else
        	{
        		retval = 0;
        	}
    	}
    	return retval;
    }
}
