// Stand-in for the DVT framework's Buffer (the DVT framework cannot be had).
package com.ti.dvt.datamodel.core;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Keeps every record it receives, in order.
 */
public class Buffer extends Tap implements IBuffer {
	private final ArrayList<String[]> m_records = new ArrayList<String[]>();
	private IChannelDescriptor m_format;

	@Override
	public IChannelDescriptor getFormat() {
		return m_format;
	}

	/**
	 * Takes the format of the processor feeding this buffer.
	 */
	public void reconfigure() {
		m_format = super.getFormat();
	}

	/**
	 * Keeps the record and passes it on, in one step under the buffer's lock.
	 */
	@Override
	protected synchronized void receive(String[] record) {
		synchronized (m_records) {
			m_records.add(record);
		}
		super.receive(record);
	}

	public int count() {
		synchronized (m_records) {
			return m_records.size();
		}
	}

	public void clear() {
		synchronized (m_records) {
			m_records.clear();
		}
	}

	private String[] record(int index) {
		synchronized (m_records) {
			return index >= 0 && index < m_records.size() ? m_records.get(index) : null;
		}
	}

	public IDataField getField(int record, int field) {
		String[] r = record(record);
		return r == null || field < 0 || field >= r.length ? null : new IDataField.Text(r[field]);
	}

	/**
	 * @return a fresh copy of the record's fields, or null past the end
	 */
	public IDataField[] getReferenceToRecord(int index) {
		String[] r = record(index);
		if (r == null) {
			return null;
		}
		IDataField[] fields = new IDataField[r.length];
		for (int i = 0; i < r.length; i++) {
			fields[i] = new IDataField.Text(r[i]);
		}
		return fields;
	}

	/**
	 * @return the record as bytes that IDataField.readExternal reads back field by field, or null past the end
	 */
	public ByteBuffer getRecordAsByteBuffer(int index) {
		String[] r = record(index);
		if (r == null) {
			return null;
		}
		ByteBuffer bb = ByteBuffer.allocate(r.length * 4 + String.join("", r).length() * 4);
		for (String field : r) {
			IDataField.Text.writeExternal(field, bb);
		}
		bb.flip();
		return bb;
	}
}
