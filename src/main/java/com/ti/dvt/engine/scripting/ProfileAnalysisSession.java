package com.ti.dvt.engine.scripting;

import com.ti.ccstudio.scripting.ScriptServer;
import com.ti.ccstudio.scripting.ScriptSession;
import com.ti.ccstudio.scripting.environment.ScriptingEnvironment;
import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.dvt.datamodel.core.IBuffer;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.solution.Solution;
import com.ti.dvt.datamodel.ui.TraceLog;
import com.ti.dvt.datamodel.util.CSVUtil;
import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.ideadapter.IDECPUProfileMetaData;
import com.ti.dvt.profileanalysismanager.ProfileAnalysisManager;
import com.ti.dvt.profileanalysisprovider.IProfileAnalysisProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Gives scripts access to one provider's profile data for the CPU that has the parent session's
 * name.
 */
public class ProfileAnalysisSession extends ScriptSession
{
	private ScriptSession m_session;
	private String m_sSessionName;
	private IProfileAnalysisProvider m_analysisProvider;
	private boolean bTerminated = false;
	private String sessionName = "";
	char m_delimiter = CSVUtil.getSeparator();

	ProfileAnalysisSession(ScriptingEnvironment environment, ScriptServer server, ScriptSession session, String analysisProvider) throws ScriptingException
	{
		super(environment, server);
		traceLog = Logger.getLogger(this.getClass().getName());
		// Static field: each new session replaces the logger that TraceLog uses.
		TraceLog.traceLog = traceLog;
		m_session = session;
		m_sSessionName = m_session.getName();

		IProfileAnalysisProvider[] ap = ProfileAnalysisManager.get().getProfileProviders();
		m_analysisProvider = null;
		for(IProfileAnalysisProvider p: ap)
		{
			// The provider is matched by its exact, case-sensitive simple class name; the first
			// match wins.
			if (p.getClass().getSimpleName().equals(analysisProvider))
			{
				m_analysisProvider = p;
				break;
			}
		}
		
		sessionName = m_sSessionName + " - " + analysisProvider;
		
		// A missing provider throws error 1007, so no session is returned even though sessionName
		// is already set.
		if (m_analysisProvider == null)
			throw new ScriptingException(1007, "Cannot create ProfileAnalysisSession, Profile Analysis Provider not found.");
	}

	@Override
	public String getName() throws ScriptingException 
	{
		return sessionName;
	}
	
	
	public void terminate() throws ScriptingException
	{
		final String myName = "terminate";
		
		if (traceLog.isLoggable(Level.FINER)) {
			traceLog.entering(this.getClass().getName(), myName);
		}

		
		// The guard makes the shutdown work run once; later calls only trace.
		if (!bTerminated)
		{
			// Stop profiling
			IDECPUProfileMetaData metaData = new IDECPUProfileMetaData(IDEAdapterManager.getCurrentIDE().getCPUByName(m_sSessionName));
			metaData.setEnabled(false);
			// Disabling still needs a collection type, so the provider's first supported type is
			// used.
			metaData.setCollectionType(m_analysisProvider.getSupportedDataTypes()[0]);
			ProfileAnalysisManager.get().setProfileMetaData(metaData);

			bTerminated = true;
			// Remove from DVTServer
   			traceLog.finer("Unregistering this session from the DVTServer");
			// If this was the last session, the server is disposed and unloaded. server is cleared
			// either way, so this session cannot reach it again.
			boolean bNoMoreSessions = server.unregisterSession(this);
			if (bNoMoreSessions){
				((DVTServer)server).disposeAndUnload();
			}
    		server = null;
		}
		if(traceLog.isLoggable(Level.FINER)) {
			traceLog.exiting(this.getClass().getName(), myName);
		}
	}	
	
	/**
	 * Query if profiling is complete for this session
	 * 
	 * @return <code>true</code> if profiling is complete, else <code>false</code>
	 * @throws ScriptingException
	 */
	public boolean isProfilingComplete() throws ScriptingException
	{
		return m_analysisProvider.isProfilingComplete(m_sSessionName);
	}
	
	/**
	 * Wait for profiling completion.
	 * 
	 * @throws ScriptingException
	 */
	public void waitUntilProfilingComplete () throws ScriptingException
	{
		waitUntilProfilingComplete(0);
	}
	
	/**
	 * Wait for profiling completion, timing out after nTimeOutMillis milliseconds. 
	 * 
	 * @param nTimeOutMillis
	 * @throws ScriptingException
	 */
	public void waitUntilProfilingComplete (long nTimeOutMillis) throws ScriptingException
	{
		try 
		{
			IDECPU cpu = IDEAdapterManager.getCurrentIDE().getCPUByName(m_sSessionName);
			if (cpu != null)
			{
				cpu.getTargetRunningState();
				cpu.getTargetRunningState();
			}
			long nTime = System.currentTimeMillis();
			while (!m_analysisProvider.isProfilingComplete(m_sSessionName))
			{
				// A timeout of 0 or less waits with no limit. Otherwise the limit is checked once
				// per 1 second poll, so the wait can overrun by up to about a second.
				if ( nTimeOutMillis > 0)
					if (System.currentTimeMillis() - nTime >= nTimeOutMillis)
						throw new ScriptingException(DVTserverError.PROFILE_DATA, "Waiting for profiling completion timed out!");
				Thread.sleep(1000);
			}
		} 
		catch (InterruptedException e) {
			
			// An interrupt ends the wait and prints only a stack trace. The caller sees the same
			// normal return as on completion.
			e.printStackTrace();
		}
	}
	
	/**
	 * Query the merge data prperty of this profiling session
	 * 
	 * @return true if merging on profiling stops, else false.
	 */
	public boolean isMergeData()
	{
		return m_analysisProvider.isMergeData(m_sSessionName);
	}

	/**
	 * Set the merge data prperty of this profiling session
	 * 
	 * @param bMergeData	set to true to merge data on profiling stops, otherwise false.
	 */
	public void setMergeData(boolean bMergeData)
	{
		m_analysisProvider.setMergeData(m_sSessionName, bMergeData);
	}	
	
	/**
	 * Query the export delimiter character for this profiling session
	 * 
	 * @return the delimiter character.
	 */
	public String getExportDelimiter() {
		return Character.toString(m_delimiter);
	}

	/**
	 * Set the export delimiter character for this profiling session
	 * 
	 * @param exportDelimiter	the desired delimiter character.
	 */
	
	public void setExportDelimiter(String exportDelimiter) {
		// Only the first character is used; an empty string throws
		// StringIndexOutOfBoundsException.
		m_delimiter = exportDelimiter.charAt(0);
	}

	
	/**
	 * Save all the data progcessors (buffers) of all solutions to files.
	 * 
	 * The resulting file names will be the argument file name with "_" and the buffer's export name concatenated to base file name 
	 * 
	 * @param baseFileName the desired file name
	 * @throws ScriptingException
	 */
	public void save(String baseFileName) throws ScriptingException
	{
		// Splits at the last '.'. For example, "out.csv" with export name "calls" gives
		// "out_calls.csv", and "out" gives "out_calls".
		int extensionIndex = baseFileName.lastIndexOf('.');
		if (extensionIndex < 0)
			extensionIndex = baseFileName.length();
		String rootFileName = baseFileName.substring(0, extensionIndex );
		String extensionFileName = baseFileName.substring(extensionIndex, baseFileName.length() );
		Solution[] solutions = m_analysisProvider.getSolutions(m_sSessionName);
		for (Solution sol: solutions)
		{
			IDataProcessor[] dataBuffers = m_analysisProvider.getDataBuffers(sol);
			String[] dataBuffersExportName = m_analysisProvider.getDataBufferExportName(sol); 
			int i = 0;
			//
			// iterate through all buffers
			for(IDataProcessor dp: dataBuffers)
			{
				if (dp instanceof IBuffer) {
					String saveFileName = rootFileName + "_" + dataBuffersExportName[i] + extensionFileName;
					try {
						CSVUtil.writeCsv(null, saveFileName, null, null, false, null, 0, -1, (IBuffer) dp, m_delimiter);
					} catch (IOException e) {
						// The first write failure aborts the remaining buffers and solutions;
						// files already written stay in place.
						throw new ScriptingException(DVTserverError.PROFILE_DATA, "Error exporting to file: " + saveFileName + ".");		
					}
				}
				// This is incremented for every processor, including skipped non-buffers, so
				// export names stay aligned with dataBuffers by index.
				i++;
			}
		}
	}
	
	/**
	 * Export data to local array
	 * @throws ScriptingException 
	 * 
	 */

	public ProfileAnalysisExport[] exportData() throws ScriptingException {
		ArrayList<ProfileAnalysisExport> aExport = new ArrayList<ProfileAnalysisExport>();

		Solution[] solutions = m_analysisProvider.getSolutions(m_sSessionName);
		for (Solution sol: solutions) {
			IDataProcessor[] dataBuffers = m_analysisProvider.getDataBuffers(sol);
			String[] dataBuffersExportName = m_analysisProvider.getDataBufferExportName(sol);

			// iterate through all buffers

			int i = 0;
			for(IDataProcessor dp: dataBuffers) {
				if (dp instanceof IBuffer) {
					ProfileAnalysisExport export = new ProfileAnalysisExport(environment, (IBuffer)dp, dataBuffersExportName[i]);
					// The delimiter is copied at export time; changing the session delimiter later
					// does not affect exports already returned.
					export.setExportDelimiter(getExportDelimiter());
					aExport.add(export);
				}
				i++;
			}
		}
		return aExport.toArray(new ProfileAnalysisExport[0]);
	}
		
}
