/*
 * Scripting server that works out the debug-server and install directories at construction,
 * registers itself with the scripting environment, and opens or creates solution sessions from
 * `.sol` files found under the environment's current directory. The constructor ends by calling
 * start(), which captures that directory in absolutePath. The session methods read absolutePath
 * for every lookup, and each calls start() again if the environment no longer lists the server.
 * start() also installs this object as the list source for the IDE adapter, symbol, profile
 * analysis and activity provider managers. Those managers call back the getter methods, which
 * build their arrays by reflection and silently skip any class that cannot be loaded or
 * constructed. stop() terminates open sessions, and once none remain it unregisters the server
 * through disposeAndUnload().
 */
package com.ti.dvt.engine.scripting;

import com.ti.ccstudio.scripting.IScriptSession;
import com.ti.ccstudio.scripting.ScriptServer;
import com.ti.ccstudio.scripting.ScriptSession;
import com.ti.ccstudio.scripting.environment.ScriptingEnvironment;
import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.debug.engine.cce.XPCOMRuntimeFactory;
import com.ti.dvt.control.engine.activities.IActivityProvider;
import com.ti.dvt.control.engine.activities.IActivityProviderList;
import com.ti.dvt.control.engine.core.ClassFinder;
import com.ti.dvt.control.engine.core.ControlEngine;
import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.ideadapter.IIDEAdapter;
import com.ti.dvt.ideadapter.IIDEAdapterList;
import com.ti.dvt.profileanalysismanager.IProfileAnalysisProviderList;
import com.ti.dvt.profileanalysismanager.ProfileAnalysisManager;
import com.ti.dvt.profileanalysisprovider.IProfileAnalysisProvider;
import com.ti.dvt.symbolmanager.ISymbolManager;
import com.ti.dvt.symbolmanager.ISymbolManagerList;
import com.ti.dvt.symbolmanager.SymbolManager;
import com.ti.dvt.util.install.Install;
import com.ti.utility.filesystem.DirectoryService;

import java.io.File;
import java.io.FilenameFilter;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.tools.ant.Task;

/**
 * Represents the DVT Scripting Server.
 *
 */
public class DVTServer extends ScriptServer implements ISymbolManagerList, IIDEAdapterList, IProfileAnalysisProviderList, IActivityProviderList {
    
    /**
     * Accepts an entry by looking only at the directory passed in, never at the entry's own name.
     * "dvt" must occur at an index above 0 in that directory's absolute path. For example, every
     * entry of "/opt/tools/dvt/lib" passes, because "dvt" sits at index 11, whatever the entries
     * are called.
     */
    static public class DvtResourcesFilter implements FilenameFilter {
        public boolean accept(File f, String name) {
            int indx = f.getAbsolutePath().indexOf("dvt");
            if (indx > 0) return true; else return false; // accept entries whose directory path contains "dvt"
        }
    }
    
    /**
     * Current directory of the scripting environment, refreshed by each start(). It is the root of
     * every recursive `.sol` search and the parent of the "platform" folder used by
     * createSolution.
     */
    private String absolutePath;
    /**
     * Constructor for this class - uses the underlying super-class.
     * 
     * @param sServerName Server name
     * @param environment Represents the DebugServer scripting environment
     * @throws ScriptingException
     */
    public DVTServer(String sServerName, ScriptingEnvironment environment) throws ScriptingException {
        // The superclass must be set up first, because the rest of the constructor and start() use
        // the environment it stores.
        super(sServerName, environment);
        
        this.traceLog = Logger.getLogger(getClass().getName());
        
        // When XPCOM.RUNTIME is set, the debug-server directory is taken as one level above it,
        // written literally with a "/../" suffix.
        String xpcomRuntime = System.getProperty("XPCOM.RUNTIME");
        String debug_server;
        if (xpcomRuntime != null) {
            debug_server = xpcomRuntime + "/../";
        } else {
            // Otherwise the location of the code that defines the XPCOM runtime implementation
            // class becomes the starting point for the directory walk below.
            URL debugServerURL = XPCOMRuntimeFactory.createInstance().getClass().getProtectionDomain().getCodeSource().getLocation();
            File debugServerFile;
            try {
                debugServerFile = new File(debugServerURL.toURI());
            } catch (URISyntaxException e) {
                // toURI() can fail on URLs with characters that are illegal in a URI. getPath()
                // still gives a usable path in that case, though percent escapes stay undecoded.
                debugServerFile = new File(debugServerURL.getPath());
            }
            // Climbs five levels from the code location. For example, "/a/b/c/d/e/f/g.jar" gives
            // parents "/a/b/c/d/e/f", "/a/b/c/d/e", "/a/b/c/d" and "/a/b/c", then getParent()
            // "/a/b", and the separator is added to give "/a/b/".
            debug_server = debugServerFile.getParentFile().getParentFile().getParentFile().getParentFile().getParent() + File.separatorChar;
        }
        String install_area = "file://" + debug_server + "../";
        System.setProperty("osgi.install.area", install_area);
        Install.setInstallDirectory(debug_server + "../");
        Install.setBaseDirectory(debug_server + "../");
        Install.setDebugServerDirectory(debug_server);
        // User and temporary directories come from the shared DirectoryService rather than from
        // the install tree.
        Install.setUserDirectory(DirectoryService.instance().getConfigurationFileDir());
        Install.setUserTempDirectory(DirectoryService.instance().getSharedTemporaryFileDir());
        
        System.setProperty("scripting", "true");
        // Registers the server and sets absolutePath, which every session method depends on.
        start();
    }
    
    /**
     * Opens a scripting session for the DVT server.
     * 
     * @return <code>DVTSolution</code> for this server
     * @throws ScriptingException
     */
    public DVTSolution openSession(String sBoardName, String sCPUName) throws ScriptingException {
        
        // The environment may have dropped the server, for example after stop() unregistered it,
        // so start() re-registers it before a session is made.
        if (this.environment.isRegistered(this.getName()) != true) {
            start();
        }
        
        // Get a reference to the executing method name for tracing
        final String myName = "dvtOpen";
        if (traceLog.isLoggable(Level.FINER)) {
            traceLog.entering(getClass().getName(), myName, new Object[] {
                "sBoardName: " + sBoardName, "sCPUName: " + sCPUName });
        }
        
        // The session is built before the try so the catch can unregister and terminate it if
        // opening fails.
        DVTSolution session = new DVTSolution(this.environment, this);
        
        try {
            // The session is registered only after open succeeds.
            session.open(sBoardName, sCPUName);
            
            registerSession(session);
            
        } catch (ScriptingException e) {
            unregisterSession(session);
            session.terminate();
            session = null;
        }
        
        // Trace (if needed) and return the new DVTSession
        if (traceLog.isLoggable(Level.FINER)) {
            traceLog.exiting(getClass().getName(), myName, session);
        }
        
        return session;
    }
    
    /**
     * Same result as listFiles, but as an array for the indexed loops in the session methods.
     */
    private static File[] listFilesAsArray(File directory, FilenameFilter filter, boolean recurse) {
        Collection<File> files = listFiles(directory, filter, recurse);

        File[] arr = new File[files.size()];
        return files.toArray(arr);
    }

    /**
     * Walks the tree depth first, adding each entry right before that entry's own subtree. The
     * filter is passed the containing directory, so with DvtResourcesFilter whole directories are
     * either kept or dropped. Recursion into subdirectories happens whether or not they pass the
     * filter, so a matching directory deep inside a non-matching one is still reached.
     */
    private static Collection<File> listFiles(File directory, FilenameFilter filter, boolean recurse) {
        ArrayList<File> files = new ArrayList<>();
        File[] entries = directory.listFiles();
        if (entries == null) {
            // a directory that can't be listed (missing or unreadable) holds no resources
            return files;
        }

        for (File entry : entries) {
            if (filter == null || filter.accept(directory, entry.getName())) {
                files.add(entry);
            }
            if (recurse && entry.isDirectory()) {
                files.addAll(listFiles(entry, filter, recurse));
            }
        }
        return files;
    }
    
    /**
     * Opens a scripting session for the DVT server.
     * 
     * @return <code>DVTSolution</code> for this server
     * @throws ScriptingException
     */
    @Override
    public DVTSolution openSession(String solutionName) throws ScriptingException {
        
        if (this.environment.isRegistered(this.getName()) != true) {
            start();
        }
        
        // Get a reference to the executing method name for tracing
        final String myName = "dvtOpen";
        if (traceLog.isLoggable(Level.FINER)) {
            traceLog.entering(getClass().getName(), myName, new Object[] {
                "solutionName: " + solutionName });
        }
        
        DVTSolution session = new DVTSolution(this.environment, this);
        
        try {
            // Scans everything under absolutePath on each call, which is the cost paid for finding
            // a solution at any depth.
            File dir = new File(absolutePath);
            // create new filename filter
            FilenameFilter filter = new DvtResourcesFilter();
            // returns pathnames for files within current directory
            File[] files = listFilesAsArray(dir, filter, true);
            
            String solutionAbsolutePath = null;
            // There is no break, so when several `.sol` files share the name the last one in walk
            // order wins. compareTo needs an exact, case-sensitive match: "demo" matches
            // "demo.sol" but not "Demo.sol".
            for(int i = 0; i < files.length; i++) {
                if(files[i].getName().compareTo(solutionName + ".sol") == 0) {
                    solutionAbsolutePath = files[i].getAbsolutePath();
                }
            }
            
            if (solutionAbsolutePath == null) {
                // With no match, the raw name is joined to the current directory with a backslash
                // and passed on without ".sol". For example, "C:\\work" and "demo" give
                // "C:\\work\\demo".
                session.open(absolutePath + "\\" + solutionName);
            } else {
                session.open(solutionAbsolutePath);
            }
            
            registerSession(session);
        } catch (ScriptingException e) {
            
            unregisterSession(session);
            session.terminate();
            session = null;
        }
        
        // Trace (if needed) and return the new DVTSession
        if (traceLog.isLoggable(Level.FINER)) {
            traceLog.exiting(getClass().getName(), myName, session);
        }
        
        return session;
    }
    
    public DVTSolution createSolution(String solutionName) throws ScriptingException {
        
        if (this.environment.isRegistered(this.getName()) != true) {
            start();
        }
        
        
        // Get a reference to the executing method name for tracing
        final String myName = "dvtCreate";
        if (traceLog.isLoggable(Level.FINER)) {
            traceLog.entering(getClass().getName(), myName, new Object[] {
                "solutionName: " + solutionName });
        }
        
        DVTSolution session = new DVTSolution(this.environment, this);
        
        try {
            File dir = new File(absolutePath);
            // create new filename filter
            FilenameFilter filter = new DvtResourcesFilter();
            // returns pathnames for files within current directory
            File[] files = listFilesAsArray(dir, filter, true);
            
            String solutionAbsolutePath = null;
            boolean bAbsolutePath = false;
            // A name with a colon, as in a drive letter like "C:\\x", or one starting with two
            // backslashes (a network share) counts as absolute. Absolute names skip the platform
            // folder search and creation.
            if ((solutionName.indexOf(":") != -1) || solutionName.startsWith("\\\\")) {
                bAbsolutePath = true;
            }
            
            // Convert "/" to "\" to perform string comparison with C/C++ paterns
            char[] chname = new char[solutionName.length()];
            // Each "/" becomes "\", so "sub/demo" becomes "sub\\demo". Length is unchanged, so the
            // array maps one to one.
            for (int i=0; i < solutionName.length(); i++) {
                char c = solutionName.charAt(i);
                if (c == '/') {
                    chname[i] = '\\';
                } else {
                    chname[i] = c;
                }
            }
            solutionName = new String(chname);
            
            // Looks for an entry named "platform" whose full path ends with absolutePath followed
            // by "/platform". A "platform" folder anywhere else is reset to null and the search
            // goes on.
            for(int i = 0; i < files.length && (bAbsolutePath != true); i++) {
                if(files[i].getName().compareTo("platform") == 0) {
                    solutionAbsolutePath = files[i].getAbsolutePath();
                    if (solutionAbsolutePath.endsWith(absolutePath + "/platform") == true) {
                        break;
                    } else {
                        solutionAbsolutePath = null;
                    }
                }
            }
            
            // If no such folder was found for a relative name, absolutePath + "/platform" is used
            // anyway. mkdir creates only that last level.
            if ((solutionAbsolutePath == null) && (bAbsolutePath != true)) {
                String newDir = absolutePath + "/platform";
                File f = new File(newDir);
                solutionAbsolutePath = newDir;
                f.mkdir();
            }
            
            String sname;
            // Absolute names are used unchanged. Relative ones go under the platform folder, e.g.
            // "/w" and "demo" give "/w/platform/demo".
            if (solutionAbsolutePath == null) {
                sname = solutionName;
            } else {
                sname = solutionAbsolutePath + "/" + solutionName;
            }
            // The solution is created and then loaded under the same name. A failure in either
            // step reaches the catch and yields null.
            session.create(sname);
            session.loadSolution(sname);
            
            registerSession(session);
        } catch (ScriptingException e) {
            
            unregisterSession(session);
            session.terminate();
            session = null;
        }
        
        // Trace (if needed) and return the new DVTSession
        if (traceLog.isLoggable(Level.FINER)) {
            traceLog.exiting(getClass().getName(), myName, session);
        }
        
        return session;
    }
    
    public DVTSolution openSolution(String solutionName) throws ScriptingException {
        
        if (this.environment.isRegistered(this.getName()) != true) {
            start();
        }
        
        // Get a reference to the executing method name for tracing
        final String myName = "dvtOpen";
        if (traceLog.isLoggable(Level.FINER)) {
            traceLog.entering(getClass().getName(), myName, new Object[] {
                "solutionName: " + solutionName });
        }
        
        DVTSolution session = new DVTSolution(this.environment, this);
        
        try {
            File dir = new File(absolutePath);
            // create new filename filter
            FilenameFilter filter = new DvtResourcesFilter();
            // returns pathnames for files within current directory
            File[] files = listFilesAsArray(dir, filter, true);
            
            String solutionAbsolutePath = null;
            boolean bAbsolutePath = false;
            // Same absolute-name test as createSolution. An absolute name skips both search passes
            // below, because the first pass's loop condition stops it and the second finds
            // nothing.
            if ((solutionName.indexOf(":") != -1) || solutionName.startsWith("\\\\")) {
                bAbsolutePath = true;
            }
            
            // Convert "/" to "\" to perform string comparison with C/C++ paterns
            char[] chname = new char[solutionName.length()];
            for (int i=0; i < solutionName.length(); i++) {
                char c = solutionName.charAt(i);
                if (c == '/') {
                    chname[i] = '\\';
                } else {
                    chname[i] = c;
                }
            }
            // After this, a name that contains a separator cannot equal any File.getName() result,
            // so such names always fall through to the final fallback.
            solutionName = new String(chname);
            
            // First pass, preferring a match inside the platform folder. Here the path must start
            // with absolutePath + "\\platform", which is a backslash form, unlike the "/platform"
            // check in createSolution. The first accepted match ends the loop.
            for(int i = 0; i < files.length && (bAbsolutePath != true); i++) {
                if(files[i].getName().compareTo(solutionName + ".sol") == 0) {
                    solutionAbsolutePath = files[i].getAbsolutePath();
                    if ((solutionAbsolutePath.endsWith(solutionName + ".sol") == true) && 
                            (solutionAbsolutePath.startsWith(absolutePath + "\\platform") == true)) {
                        break;
                    } else {
                        solutionAbsolutePath = null;
                    }
                }
            }
            
            // Second pass, run only if the first found nothing. It takes the first same-named
            // `.sol` anywhere under absolutePath, because the loop condition stops as soon as the
            // path is set. This is unlike openSession(String), where the last match wins.
            for(int i = 0; i < files.length && solutionAbsolutePath == null; i++) {
                if(files[i].getName().compareTo(solutionName + ".sol") == 0) {
                    solutionAbsolutePath = files[i].getAbsolutePath();
                }
            }
            
            // Without a match, the converted name is passed as given, with no ".sol" and no
            // directory added.
            if (solutionAbsolutePath == null) {
                session.open(solutionName);
            } else {
                session.open(solutionAbsolutePath);
            }
            
            registerSession(session);
        } catch (ScriptingException e) {
            
            unregisterSession(session);
            session.terminate();
            session = null;
        }
        
        // Trace (if needed) and return the new DVTSession
        if (traceLog.isLoggable(Level.FINER)) {
            traceLog.exiting(getClass().getName(), myName, session);
        }
        
        return session;
    }

    public ProfileAnalysisSession openProfileAnalysisSession(ScriptSession session, String analysisProvider) throws ScriptingException {
        if (this.environment.isRegistered(this.getName()) != true) {
            start();
        }
        // Unlike the solution methods, failure here is not caught: a ScriptingException from
        // construction or registration reaches the caller.
        ProfileAnalysisSession profileAnalysisSession = new ProfileAnalysisSession(this.environment, this, session, analysisProvider);
        registerSession(profileAnalysisSession);
        return profileAnalysisSession;
    }
    
    public ScriptAnalysisSession openAnalysisSession() throws ScriptingException {
        // This session is neither registered with the server nor preceded by a start() check.
        ScriptAnalysisSession analysisSession = new ScriptAnalysisSession(this.environment, this);
        return analysisSession;
    }
    
    public EnergyTraceSession openEnergyTraceSession() throws ScriptingException {
        // Built the same way as the analysis session above, without registerSession.
        EnergyTraceSession etSession = new  EnergyTraceSession(this.environment, this);
        return etSession;
    }

    /**
     * Loads a class by name and calls its no-argument constructor. A missing, abstract or
     * inaccessible class gives a printed stack trace and null, and the list builders below rely on
     * that null to skip optional components.
     */
    protected Object createInstance(String typeAsString)
    {
        Object object = null;
        try {
            final Class<?> type = Class.forName(typeAsString);
            object = type.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return object;
    }
    
    // ISymbolManagerList implementation
    public ISymbolManager[] getSymbolManagerList() {
        // Each call builds new instances, OFS first and then CCStudio. If neither loads, the
        // result is an empty array, not null.
        ISymbolManager[] aSymbolManager = null;
        ArrayList<ISymbolManager> aSymbolManagerList = new ArrayList<ISymbolManager>();

        ISymbolManager ofsSM = (ISymbolManager)createInstance("com.ti.dvt.ofssymbolmanager.OFSSymbolManager");
        if (ofsSM != null) {
            aSymbolManagerList.add(ofsSM);
        }
        
        ISymbolManager ccsSM = (ISymbolManager)createInstance("com.ti.dvt.ccstudiosymbolmanager.CCStudioSymbolManager");
        if (ccsSM != null) {
            aSymbolManagerList.add(ccsSM);
        }
        
        aSymbolManager = aSymbolManagerList.toArray(new ISymbolManager[0]);
        
        return aSymbolManager;
    }

    // IIDEAdapterList interface implementation
    public IIDEAdapter[] getIDEAdapterList() {
        // One candidate adapter. The result is an empty array when it cannot be created.
        IIDEAdapter[] aIDEAdapter = null;
        ArrayList<IIDEAdapter> aIDEAdapterList = new ArrayList<IIDEAdapter>();
        
        IIDEAdapter cceIDEadapter = (IIDEAdapter)createInstance("com.ti.dvt.ccstudioideadapter.CCStudioIDEAdapter");
        if (cceIDEadapter != null) {
            aIDEAdapterList.add(cceIDEadapter);
        }
        
        aIDEAdapter = aIDEAdapterList.toArray(new IIDEAdapter[0]);
        
        return aIDEAdapter;
    }

    /**
     * Selection is not stored: the setters do nothing and the getters always report 0.
     */
    public void setIDESelection(int selection) {
    }

    public int getIDESelection() {
        return 0;
    }

    public void setIDEBoardSelection(int boardSelection) {
    }

    public int getIDEBoardSelection() {
        return 0;
    }

    public IProfileAnalysisProvider[] getProfileProviderList() {
        // Function profile comes before coverage profile, and each missing one is left out.
        IProfileAnalysisProvider[] aProfileAnalysisProvider = null;
        ArrayList<IProfileAnalysisProvider> aProfileAnalysisProviderList = new ArrayList<IProfileAnalysisProvider>();
        
        IProfileAnalysisProvider functionProfile = (IProfileAnalysisProvider)createInstance("com.ti.dvt.profileanalysis.FunctionProfile");
        if (functionProfile != null) {
            aProfileAnalysisProviderList.add(functionProfile);
        }
        
        IProfileAnalysisProvider codeCoverage = (IProfileAnalysisProvider)createInstance("com.ti.dvt.profileanalysis.CoverageProfile");
        if (codeCoverage != null) {
            aProfileAnalysisProviderList.add(codeCoverage);
        }
        
        aProfileAnalysisProvider = aProfileAnalysisProviderList.toArray(new IProfileAnalysisProvider[0]);
        
        return aProfileAnalysisProvider;
    }

    public void recontextViews(IProfileAnalysisProvider provider, String sessionName, boolean bConnect) {
    }
    
    // Activity providers interface implementation
    public ArrayList<IActivityProvider> getActivityProviders() {
       // Uses the control engine's shared list of task class names, cast unchecked to strings.
       // Each call appends again, since nothing here checks for names already present.
       @SuppressWarnings("unchecked")
       List<String> taskClasses = (List<String>)ControlEngine.get().m_taskClasses;
       
       // The task jar is expected as a sibling of the jar or directory that holds ControlEngine.
       URL url = ControlEngine.class.getProtectionDomain().getCodeSource().getLocation();
       File file = new File(url.getFile());
       file = new File(file.getParent() + File.separatorChar + "com.ti.dvt.control.engine.tasks.jar");
       try {
           // On a MalformedURLException the URL stays at ControlEngine's own code location, and
           // the class search runs there.
           url = file.toURI().toURL();
       } catch (MalformedURLException e) {
       }
       
       // Collects subclasses of the Ant Task class in the tasks package of that jar.
       ArrayList<Class<?>> foundClasses = ClassFinder.findSubclasses(url, "com.ti.dvt.control.engine.tasks", Task.class);
       for (Class<?> foundClass : foundClasses) {
           taskClasses.add(foundClass.getName());
       }
       
       try {    // don't break when the analysis suite is not available
           // Used only as a probe: if this class is absent, the catch below skips the analysis
           // tasks without error.
           Class<?> useCaseClass = Class.forName("com.ti.dvt.analysis.suite.UseCaseActivityProvider");
           url = useCaseClass.getProtectionDomain().getCodeSource().getLocation();
           file = new File(url.getFile());
           file = new File(file.getParent() + File.separatorChar + "com.ti.dvt.analysis.tasks.jar");
           try {
               url = file.toURI().toURL();
           } catch (MalformedURLException e) {
               e.printStackTrace();
           }
           
           // Same search as above, for the analysis task package next to the use-case provider's
           // code.
           foundClasses = ClassFinder.findSubclasses(url, "com.ti.dvt.analysis.tasks", Task.class);
           for (Class<?> foundClass : foundClasses) {
               taskClasses.add(foundClass.getName());
           }
       } catch (ClassNotFoundException e) {
       }

       // Providers are tried in a fixed order, use-case first and code coverage last. Each one
       // that cannot be created is simply left out, so the list may be empty.
       ArrayList<IActivityProvider> aActivityProviderList = new ArrayList<IActivityProvider>();
       
       IActivityProvider useCaseActivityProvider = (IActivityProvider)createInstance("com.ti.dvt.analysis.suite.UseCaseActivityProvider");
       if (useCaseActivityProvider != null) {
           aActivityProviderList.add(useCaseActivityProvider);
       }
       
       IActivityProvider debugServerActivityProvider = (IActivityProvider)createInstance("com.ti.dvt.control.engine.activities.debugserver.DebugServerActivityProvider");
       if (debugServerActivityProvider != null) {
           aActivityProviderList.add(debugServerActivityProvider);
       }
       
       IActivityProvider traceViewerActivityProvider = (IActivityProvider)createInstance("com.ti.dvt.analysis.traceviewer.activity.TraceViewerActivityProvider");
       if (traceViewerActivityProvider != null) {
           aActivityProviderList.add(traceViewerActivityProvider);
       }
       
       IActivityProvider uiaActivityProvider = (IActivityProvider)createInstance("com.ti.dvt.uia.activities.UIAActivityProvider");
       if (uiaActivityProvider != null) {
           aActivityProviderList.add(uiaActivityProvider);
       }
       
       IActivityProvider codeCoverageActivityProvider = (IActivityProvider)createInstance("com.ti.dvt.codecoverage.af.activity.CodeCoverageActivityProvider");
       if (codeCoverageActivityProvider != null) {
           aActivityProviderList.add(codeCoverageActivityProvider);
       }
       
       return aActivityProviderList;
    }
    
    /**
     * Starts the DVT Server.
     * 
     * @throws ScriptingException
     */
    public void start() throws ScriptingException {
        final String myName = "start";
        if (traceLog.isLoggable(Level.FINER)) {
            traceLog.entering(getClass().getName(), myName);
        }
                
        // Registration is skipped when already done, so calling start() again from the session
        // methods is harmless to the environment.
        if (this.environment.isRegistered(this.getName()) != true) {
            this.environment.registerServer(this);
        }
        
        // Re-read on every start, so a change of the environment's current directory is picked up
        // the next time start() runs.
        absolutePath = this.environment.getCurrentDirectory();
        System.setProperty("dirPath", absolutePath);
        String install_area = System.getProperty("osgi.install.area");
        if (install_area == null) {
            install_area = absolutePath.replace("\\", "/");
            install_area = "file://" +  install_area + "/";
            System.setProperty("osgi.install.area", install_area);
        }
        
        // From here on these managers call back into this server's getters to find their
        // providers.
        IDEAdapterManager.setIDEAdapterManagerList(this);
        SymbolManager.setSymbolManagerList(this);
        ProfileAnalysisManager.setProfileProviderList(this);
        ControlEngine.setActivityProviderList(this);
                
        if (traceLog.isLoggable(Level.FINER)) {
            traceLog.exiting(getClass().getName(), myName);
        }
    }
    
    /**
     * Stops the DVT Server
     * 
     * @throws ScriptingException
     */
    public void stop() throws ScriptingException {
        
        final String myName = "stop";
        if (traceLog.isLoggable(Level.FINER)) {
            traceLog.entering(getClass().getName(), myName);
        }
        
        // Get the number of open sessions for this server. If there are 
        // open session(s), terminate them first.
        int sessionCount = getSessionCount();
        // When sessions are open, this call only terminates them and does not unregister the
        // server. A later stop() with no sessions does the unregistering.
        if (sessionCount > 0) {
            // Terminate open session(s).
            traceLog.finer(String.valueOf(sessionCount) + " DVT Session(s) still active.");
            // The names are read before any session is terminated, and the loop runs for the count
            // taken earlier.
            String[] openSessions = getSessionNames();
                        
            for (int i = 0; i < sessionCount; i++){
                // Get each session and terminate it
                String name = openSessions[i];
                traceLog.finer("Terminating DVTSession: " + name);
                IScriptSession session = getSession(name);
                session.terminate();
            }
        } else {           
            // If there are no open sessions, and the DVTServer is still registered,
            // then it needs to be unregistered
            if (this.environment.isRegistered(this.getName())) {
                // Reached only with zero sessions. disposeAndUnload checks the count again itself.
                disposeAndUnload();
            }
        }
        
        if (traceLog.isLoggable(Level.FINER)) {
            traceLog.exiting(getClass().getName(), myName);
        }
    }

    /**
     * Dispose and unload the DVTServer. 
     *  
     * @throws ScriptingException
     */
    void disposeAndUnload() throws ScriptingException {
        
        // Package-private, and it does nothing while any session of this server is registered.
        int sessionCount = getSessionCount();
        // Only unregister when no DVTSession of this DVTServer is still active.
        if (sessionCount == 0) {
            // Only the log call is in the try. Any failure there becomes a SHUTDOWN
            // ScriptingException, and the finally block still unregisters the server.
            try {
                traceLog.finer("Stopping DVTServer");
            } catch (Exception e) {
                throw new ScriptingException(
                        DVTserverError.SHUTDOWN,
                        "Cannot shut down DVTServer: " + e.getMessage());
            } finally {
                // Now, finally unregister the DVTServer from the environment.
                this.environment.unregisterServer(this);
            }
        } 
    }
}
