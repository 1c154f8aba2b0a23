// Stand-in for the DVT framework's IChannelDescriptor (the DVT framework cannot be had).
package com.ti.dvt.datamodel.core;

/**
 * The format of the records of a channel: its named fields.
 */
public interface IChannelDescriptor {
	int fieldCount();

	String fieldName(int index);

	Class<?> fieldType(int index);

	int findField(String name) throws NoSuchFieldException;

	/**
	 * A format of text fields.
	 */
	class TextFields implements IChannelDescriptor {
		private final String[] m_names;

		public TextFields(String[] names) {
			m_names = names;
		}

		public int fieldCount() {
			return m_names.length;
		}

		public String fieldName(int index) {
			return m_names[index];
		}

		public Class<?> fieldType(int index) {
			return String.class;
		}

		public int findField(String name) throws NoSuchFieldException {
			for (int i = 0; i < m_names.length; i++) {
				if (m_names[i].equals(name)) {
					return i;
				}
			}
			throw new NoSuchFieldException(name);
		}
	}
}
