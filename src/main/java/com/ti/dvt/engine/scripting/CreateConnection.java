package com.ti.dvt.engine.scripting;

import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.core.Tap;

import java.util.ArrayList;

/**
 * Create a connection between two processors.
 * 
 */
public class CreateConnection {
	/**
	 * This is the result of this command. It holds the Connection object after a successful execution.
	 */
	private Object connection;
	
	/**
	 * The source processor for the connection. This will be some instance of IDataProcessor.
	 */
	private Object source;
	
	/**
	 * The target processor for the connection. This will be some instance of IDataProcessor.
	 */
	private Object target;
	
	/**
	 * The end point in the source processor. If unspecified or not an integer, the first available unconnected output will be used.
	 */
	private Object sourceEndPoint;
	
	/**
	 * The end point in the target processor. If unspecified or not an integer, the first available unconnected input will be used.
	 */
	private Object targetEndPoint;
	
	/**
	 * The source's parent for the connection. This will be some instance of DataModel.
	 */
	private Object sourceParent;
	
	/**
	 * The target's parent for the connection. This will be some instance of DataModel.
	 */
	private Object targetParent;
	
	/**
	 * Set the source for the connection. The endpoint represents the desired output index on source.
	 * 
	 * @param source the source of data within the connection
	 * @param endPoint this represents the desired output index on source
	 * @param sourceParent this is the parent of the source, generally a DataModel
	 */
	public void setSource(Object source, Object endPoint, Object sourceParent) {
		if (source == null) {
			throw new IllegalArgumentException();
		}
		
		// Once a connection exists, a new source discards the previous target and its end point,
		// so both ends must be set again before the next execute. The target parent is kept, and
		// connection is not cleared here.
		if (connection != null) {
			this.target = null;
			this.targetEndPoint = null;
		}
		
		this.source = source;
		this.sourceEndPoint = endPoint;
		this.sourceParent = sourceParent;
	}
	
	/**
	 * Set the target for the connection. The endpoint represents the desired input index on target.
	 * 
	 * @param target the consumer of data within the connection
	 * @param endPoint this represents the desired input index on target
	 * @param targetParent this is the parent of the target, generally a DataModel
	 */
	public void setTarget(Object target, Object endPoint, Object targetParent) {
		if (target == null) {
			throw new IllegalArgumentException();
		}
		
		// Mirrors setSource: after a connection exists, a new target discards the previous source
		// and its end point, keeping the source parent.
		if (connection != null) {
			this.source = null;
			this.sourceEndPoint = null;
		}
		
		this.target = target;
		this.targetEndPoint = endPoint;
		this.targetParent = targetParent;
	}
	
	/**
	 * Retrieve the status of our operation.
	 * 
	 * @return isConnected true if we've been connected, false otherwise
	 */
	public boolean isConnected() {
		boolean isConnected = true;
		
		if (this.connection == null) {
			isConnected = false;
		}
		
		return isConnected;
	}
	
	/**
	 * Create the connection between the two data processors.
	 */
	public void execute() {
		boolean connectionsOK = true;
		
		// Both parents must be DataModel instances. Otherwise no end point is looked up, and
		// connection keeps whatever value it had before.
		if (!(this.targetParent instanceof DataModel) || !(this.sourceParent instanceof DataModel)) {
			connectionsOK = false;
		}
		
		IDataProcessor.IOutput output = null;
		if (connectionsOK && this.source instanceof IDataProcessor) {
			IDataProcessor dp = (IDataProcessor) this.source;
			
			// Only an Integer end point is used as an index. Any other value, or a lookup that
			// yields null, falls back to the first empty or newly added output.
			if (this.sourceEndPoint instanceof Integer) {
				output = dp.getOutput((Integer) this.sourceEndPoint);
			}
			if (output == null) {
				output = findOrMakeOutput(dp, (DataModel) this.sourceParent);
			}
		}
		
		IDataProcessor.IInput input = null;
		if (connectionsOK && this.target instanceof IDataProcessor) {
			IDataProcessor dp = (IDataProcessor) this.target;
			
			if (this.targetEndPoint instanceof Integer) {
				input = dp.getInput((Integer) this.targetEndPoint);
			}
			
			if (input == null) {
				input = findOrMakeInput(dp, (DataModel) this.targetParent);
			}
		}
		
		if (output != null && input != null) {
			// The link is registered in the target's model only, even when the source parent is a
			// different model. A null result leaves isConnected false.
			this.connection = ((DataModel) this.targetParent).connectOutput(output, input);
		}
	}
	
	/**
	 * Get the input instance.
	 * Try to find an existing empty input or create a new input if necessary.
	 * 
	 * @param p this is the processor to return an input instance from
	 * @param model this is the model the processor is contained in
	 * @return input this is a new or existing empty input
	 */
	private static IDataProcessor.IInput findOrMakeInput(IDataProcessor p, DataModel model) {
		IDataProcessor.IInput input = null;
		
		input = findEmptyInput(p, model);
		
		// Only a Tap can grow new inputs. For any other processor with no empty input this returns
		// null, and execute makes no connection.
		if (input == null && p instanceof Tap) {
			input = ((Tap) p).addInput();
		}
		
		return input;
	}
	
	/**
	 * Get the output instance.
	 * Try to find an existing empty output or create a new output if necessary.
	 * 
	 * @param p this is the processor to return an output instance from
	 * @param model this is the model the processor is contained in
	 * @return output the instance meeting the desired requirements
	 */
	public static IDataProcessor.IOutput findOrMakeOutput(IDataProcessor p, DataModel model) {
		IDataProcessor.IOutput output = null;
		
		output = findEmptyOutput(p, model);
		
		if (output == null && p instanceof Tap) {
			((Tap) p).addOutput();
			// The result of addOutput is not used. This relies on the new output being appended
			// last, e.g. 3 outputs before the call means index 3 afterwards.
			output = p.getOutput(p.getNumOutputs() - 1);
		}
		
		return output;
	}
	
	/**
	 * Try to find an empty input for a processor.
	 * 
	 * @param p this is the processor to return an existing input instance from
	 * @param model this is the model the processor is contained in
	 * @return input this is an existing empty input, or null if none was found
	 */
	protected static IDataProcessor.IInput findEmptyInput(IDataProcessor p, DataModel model) {
		IDataProcessor.IInput input = null;
		
		int nInputs = p.getNumInputs();
		
		for (int i = 0; i < nInputs; i++) {
			IDataProcessor.IInput candidate = p.getInput(i);
			
			ArrayList<DataModel.Connection> filteredConnections = new ArrayList<DataModel.Connection>();
			
			getConnection(model, candidate, filteredConnections);
			
			for (int j = 0; j < filteredConnections.size(); j++) {
				DataModel.Connection filteredConnection = filteredConnections.get(j);
				
				// An input counts as empty when a connection naming it has no output attached.
				if (filteredConnection == null || filteredConnection.getOutput() == null) {
					// we found an empty input
					input = candidate;
					break;
				}
			}
			
			// An input that no connection in the model names is also empty. A null candidate
			// produces no connections and leaves input null, so the scan continues.
			if (filteredConnections.isEmpty()) {
				// we didn't find any connections for this input
				input = candidate;
			}
			
			// The first usable input by index wins, so lower indices are filled first.
			if (input != null) {
				// we found a usable input
				break;
			}
		}
		
		return input;
	}
	
	/**
	 * Try to find an empty output for a processor.
	 * 
	 * @param p this is the processor to return an existing output instance from
	 * @param model this is the model the processor is contained in
	 * @return output the instance meeting the desired requirements
	 */
	private static IDataProcessor.IOutput findEmptyOutput(IDataProcessor p, DataModel model) {
		IDataProcessor.IOutput output = null;
		
		int nOutputs = p.getNumOutputs();
		
		for (int i = 0; i < nOutputs; i++) {
			IDataProcessor.IOutput candidate = p.getOutput(i);
			
			ArrayList<DataModel.Connection> filteredConnections = new ArrayList<DataModel.Connection>();
			
			getConnection(model, candidate, filteredConnections);
			
			for (int j = 0; j < filteredConnections.size(); j++) {
				DataModel.Connection filteredConnection = filteredConnections.get(j);
				
				// An output counts as empty when a connection naming it has no input attached.
				if (filteredConnection == null || filteredConnection.getInput() == null) {
					// we found an empty output
					output = candidate;
					break;
				}
			}
			
			// An output that no connection names is also empty.
			if (filteredConnections.isEmpty()) {
				// we didn't find any connections for this output
				output = candidate;
			}			
			
			if (output != null) {
				// we found a usable output
				break;
			}
		}
		
		return output;
	}
	
	
	/**
	 * Return the set of connections containing this output.
	 * 
	 * @param dm this is the data model containing a master list of connections
	 * @param output this is the output we're looking for
	 * @param ret this contains a filtered list of connections this output is connected to
	 */
	private static void getConnection(DataModel dm, IDataProcessor.IOutput output, ArrayList<DataModel.Connection> ret) {
		ArrayList<DataModel.Connection> dataModelConnections = dm.getAllConnections();
		
		// A null end point adds nothing, leaving ret unchanged.
		if (output != null) {
			for (int i = 0; i < dataModelConnections.size(); i++) {
				DataModel.Connection connection = dataModelConnections.get(i);
				
				// Matching is by reference identity, not equals(). Every call scans the model's
				// full connection list.
				if (connection.getOutput() == output) {
					ret.add(connection);
				}
			}
		}		
	}
	
	/**
	 * Return the set of connections containing this input.
	 * 
	 * @param dm this is the data model containing a master list of connections
	 * @param input this is the input we're looking for
	 * @param ret this contains a filtered list of connections this input is connected to
	 */
	private static void getConnection(DataModel dm, IDataProcessor.IInput input, ArrayList<DataModel.Connection> ret) {
		ArrayList<DataModel.Connection> dataModelConnections = dm.getAllConnections();
		
		if (input != null) {
			for (int i = 0; i < dataModelConnections.size(); i++) {
				DataModel.Connection connection = dataModelConnections.get(i);
				
				if (connection.getInput() == input) {
					ret.add(connection);
				}
			}
		}		
	}
}
