// Stand-in for the DVT framework's IBuffer (the DVT framework cannot be had).
package com.ti.dvt.datamodel.core;

/**
 * A processor that keeps the records it receives.
 */
public interface IBuffer extends IDataProcessor {
	IChannelDescriptor getFormat();

	int count();

	/**
	 * @return the field of a record, or null past the end
	 */
	IDataField getField(int record, int field);

	DataModel getDataModel();

	/**
	 * Told when a source stops delivering.
	 */
	interface IDiscontinuityEvent {
		void onDiscontinuity(String message);
	}
}
