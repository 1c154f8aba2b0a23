// Stand-in for the DVT framework's IDataField (the DVT framework cannot be had).
package com.ti.dvt.datamodel.core;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * One field of a record.
 */
public interface IDataField {
	String toString();

	/**
	 * Reads the field's value from where writeExternal put it.
	 */
	void readExternal(ByteBuffer buffer);

	/**
	 * A text field.
	 */
	class Text implements IDataField {
		private String m_value;

		public Text(String value) {
			m_value = value;
		}

		@Override
		public String toString() {
			return m_value;
		}

		public void readExternal(ByteBuffer buffer) {
			byte[] bytes = new byte[buffer.getInt()];
			buffer.get(bytes);
			m_value = new String(bytes, StandardCharsets.UTF_8);
		}

		static void writeExternal(String value, ByteBuffer buffer) {
			byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
			buffer.putInt(bytes.length).put(bytes);
		}
	}
}
