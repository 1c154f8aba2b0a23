/*
 * Scripting session that drives the power-capture activity from PowerActivity.getDefault():
 * scripts turn it on or off, set mode and capture duration, wait for capture to stop, and export
 * results. setEnabled(true) calls setup, which caches the solution, analyzer and statistics model
 * from the activity. Turning it off or calling reset clears those caches. The profile exports pass
 * the cached statistics model, so they rely on an earlier successful setEnabled(true).
 */
package com.ti.dvt.engine.scripting;

import com.ti.ccstudio.scripting.IScriptServer;
import com.ti.ccstudio.scripting.ScriptSession;
import com.ti.ccstudio.scripting.environment.ScriptingEnvironment;
import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.dvt.datamodel.core.Buffer;
import com.ti.dvt.datamodel.core.IBuffer;
import com.ti.dvt.datamodel.ui.Logger;
import com.ti.dvt.datamodel.util.CSVUtil;
import com.ti.dvt.energytrace.af.PowerActivity;
import com.ti.dvt.energytrace.core.RuntimeParameter;
import com.ti.dvt.energytrace.core.StatModel;
import com.ti.dvt.energytrace.dp.MSPPowerAnalyzer;
import com.ti.dvt.energytrace.solution.PowerAnalysisSolution;

import java.beans.ExceptionListener;
import java.io.FileNotFoundException;

public class EnergyTraceSession extends ScriptSession implements ExceptionListener
{
	private String sessionName = "EnergyTrace";
	PowerActivity activity = null;
	PowerAnalysisSolution ppsol = null;
	MSPPowerAnalyzer dpPowerAnalyzer = null;
	IBuffer logBuffer = null;
	StatModel statModel = null;

	public EnergyTraceSession(ScriptingEnvironment environment, IScriptServer server) throws ScriptingException
	{
		super (environment, server);
		activity = PowerActivity.getDefault();
	}

	/**
	 * Logs the message; the assert only stops execution when Java assertions are enabled.
	 */
	public void exceptionThrown(Exception e)
	{
		Logger.error(e.getMessage());
		assert(false);
	}
	
	@Override
	public String getName() throws ScriptingException
	{
		return sessionName;
	}
	
	/**
	 * Drops the activity reference, so most methods then return early until getActivity fetches
	 * the default again.
	 */
	public void terminate() throws ScriptingException
	{
        activity.onTurnOff();
        activity = null;
	}
	
	public PowerActivity getActivity()
	{
		if (activity == null)
			activity = PowerActivity.getDefault();
		return activity;
	}
	
	// reset/invalidate cached data
	void reset()
	{
		ppsol = null;
		dpPowerAnalyzer = null;
		statModel = null;
	}

	/**
	 * Returns true on failure, not success: it fails if the activity, solution, analyzer or
	 * statistics model is still null afterwards. The analyzer and model are only taken when the
	 * solution reports loaded and has a solution object.
	 */
	boolean setup()
	{
		// reset/invalidate cached data
		reset();
		
		// setup data
		if (activity != null)
			ppsol = activity.getPpSol();
		if (ppsol != null && ppsol.isLoaded() && ppsol.solution != null) 
		{
			dpPowerAnalyzer = ppsol.dpPowerAnalyzer;
			statModel = ppsol.getStatModel();
		}
		
		boolean failed = (activity == null || ppsol == null || dpPowerAnalyzer == null || statModel == null);
		return failed;
	}
	
	public boolean isEnabled()
	{
		if (activity == null)
			return false;
		return activity.isOn();
	}
	
	public void setEnabled(boolean flag) throws ScriptingException
	{
		if (activity == null)
			return;
		if (flag) 
		{
			activity.onTurnOn();
			// The activity is turned on before setup, so a failed setup throws with the activity
			// left on.
			boolean failed = setup();
			if (failed) 
				throw new ScriptingException(0, "Failed to set up the session.");
		}
		else
		{
			activity.onTurnOff();
			reset();
		}
	}
	
	public int getJStateVersion() throws ScriptingException
	{
		return MSPPowerAnalyzer.getJStateVersion();
	}
	
	public void setCaptureDuration(int captureDuration) throws ScriptingException
	{
		if (activity == null)
			return;
		// Input is in seconds, so 10 becomes 10000 before it is passed on.
		captureDuration *= 1000; // convert seconds to milliseconds.
		activity.setCapPeriod(captureDuration);	
	}

	public void setMode(String mode) throws ScriptingException
	{
		// Matching is case-insensitive, and any text other than the six accepted spellings throws,
		// so this initial value is always replaced.
		RuntimeParameter.EnumMode eMode = RuntimeParameter.EnumMode.Analog_PC_PERIF;

		// set mode
		if (mode.compareToIgnoreCase("ET") == 0 || mode.compareToIgnoreCase("EnergyTrace") == 0)
			eMode = RuntimeParameter.EnumMode.Analog;
		else if (mode.compareToIgnoreCase("ET+") == 0 || mode.compareToIgnoreCase("EnergyTrace+") == 0)
			eMode = RuntimeParameter.EnumMode.Analog_PC;
		else if (mode.compareToIgnoreCase("ET++") == 0 || mode.compareToIgnoreCase("EnergyTrace++") == 0)
			eMode = RuntimeParameter.EnumMode.Analog_PC_PERIF;
		else throw new ScriptingException(0, "Illegal input argument: " + mode);
		
		activity.getRuntimeParameter().setMode(eMode);
	}
	
	public boolean isCapturing()
	{
		if (activity == null)
			return false;
		
		PowerActivity.ActivityState state = activity.getState();
		boolean running = (state == PowerActivity.ActivityState.Running);
		return running;
	}
	
	/**
	 * Returns true when the timeout is reached or there is no activity, and false when capture
	 * stops running or a poll sleep is interrupted. Elapsed time is counted only after the fixed
	 * 5-second wait, so with timeoutSeconds 10 the total wait can reach about 15 seconds.
	 */
	public boolean waitCaptureDone(int timeoutSeconds)
	{
		if (activity == null)
			return true;
		
		// wait for 5 seconds first
		try
		{
			// An interrupt during this first wait is ignored, and polling still starts.
			Thread.sleep(5000);
		} 
		catch (InterruptedException e)
		{
		}
		
		// then start testing state every 1 second
		long timeStart = System.currentTimeMillis();
		long timeCurrent = timeStart;
		boolean capturing = false;
		do
		{
			// take a 1 second nap.
			try
			{
				Thread.sleep(1000);
				// move on to test state
				timeCurrent = System.currentTimeMillis();
				int elapsedSec = (int)((timeCurrent - timeStart)/1000);
				if (elapsedSec >= timeoutSeconds)
					return true;
			}
			catch (InterruptedException e)
			{
				return false;
			}
			capturing = isCapturing();

		} while (capturing);
		
		return false;
	}
	
	public String saveProfile(String fileName) throws ScriptingException
	{
		if (activity == null)
			return null;
		try
		{
			// Uses the model cached by setup, so setEnabled(true) must have succeeded first.
			activity.saveRefDataset(statModel, fileName);
		} 
		catch (FileNotFoundException e)
		{
			throw new ScriptingException(0, e.getMessage());
		}
		return fileName;
	}
	
	public String exportProfileToCSV(String fileName) throws ScriptingException
	{
		if (activity == null)
			return null;
		
		try
		{
			activity.exportProfileToCSV(statModel, fileName);
		} 
		catch (FileNotFoundException e)
		{
			throw new ScriptingException(0, e.getMessage());
		}
		return fileName;
	}
	
	public String exportFunctionProfileToCSV(String fileName) throws ScriptingException
	{
		if (activity == null)
			return null;
		try
		{
			activity.exportFunctionProfileToCSV(statModel, fileName, true);
		} 
		catch (FileNotFoundException e)
		{
			throw new ScriptingException(0, e.getMessage());
		}
		return fileName;
	}
	
	public void setEngineeringLevel(int level)
	{
		if (activity == null)
			return;
		activity.setEngineeringLevel(level);
	}
	
	public String exportRawDataToCSV(String fileName) throws ScriptingException
	{
		if (activity == null)
			return null;
		
		// fix the vars for exporting
		if (activity.getPpSol() == null)
			throw new ScriptingException(0, "Engine error");
		Buffer mainLog = activity.getPpSol().getLogBuffer();
		int from = 0;
		int to = -1;
		if (mainLog == null)
			throw new ScriptingException(0, "Engine error");
		String[] fieldsToExport = {"Time", "Current", "Voltage", "Energy", "DSR"};
	
		// export data
		try
		{
			// Writes the five named fields of the solution's log buffer, passing 0 and -1 as the
			// range. Any exception becomes a ScriptingException carrying its message.
			CSVUtil.writeCsv(null, fileName, fieldsToExport, null, false, null, from, to, mainLog);
		}
		catch (Exception e)
		{
			throw new ScriptingException(0, e.getMessage());
		}
		return fileName;
	}
}
