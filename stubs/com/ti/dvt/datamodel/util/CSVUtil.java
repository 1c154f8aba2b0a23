// Stand-in for the DVT framework's CSVUtil (the DVT framework cannot be had).
package com.ti.dvt.datamodel.util;

import com.ti.dvt.datamodel.core.IBuffer;
import com.ti.dvt.datamodel.core.IChannelDescriptor;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes buffers as comma separated values.
 */
public class CSVUtil {
	public static char getSeparator() {
		return ',';
	}

	/**
	 * @return the text, quoted when it holds the separator, a quote or a line break
	 */
	public static String escape(String text, char separator) {
		if (text.indexOf(separator) < 0 && text.indexOf('"') < 0 && text.indexOf('\n') < 0 && text.indexOf('\r') < 0) {
			return text;
		}
		return '"' + text.replace("\"", "\"\"") + '"';
	}

	/**
	 * Writes the buffer with the default separator.
	 */
	public static void writeCsv(Object shell, String fileName, String[] fields, Object fieldLabels, boolean channelInfo, Object monitor,
			int from, int to, IBuffer buffer) throws IOException {
		writeCsv(shell, fileName, fields, fieldLabels, channelInfo, monitor, from, to, buffer, getSeparator());
	}

	/**
	 * Writes a header of field names, then the records from..to of the buffer.
	 * 
	 * @param fields the fields to write (null: all)
	 * @param channelInfo add each field's type to its name in the header
	 * @param to the last record (-1: through the last)
	 * @param separator the character between fields
	 * @throws IOException for a file that can't be written, or an unknown field
	 */
	public static void writeCsv(Object shell, String fileName, String[] fields, Object fieldLabels, boolean channelInfo, Object monitor,
			int from, int to, IBuffer buffer, char separator) throws IOException {
		IChannelDescriptor format = buffer.getFormat();
		if (format == null) {
			throw new IOException(buffer.getName() + " is not configured");
		}
		int[] columns = new int[fields == null ? format.fieldCount() : fields.length];
		for (int i = 0; i < columns.length; i++) {
			try {
				columns[i] = fields == null ? i : format.findField(fields[i]);
			} catch (NoSuchFieldException e) {
				throw new IOException("No such field: " + fields[i]);
			}
		}
		int last = to < 0 ? buffer.count() - 1 : Math.min(to, buffer.count() - 1);
		try (PrintWriter out = new PrintWriter(fileName)) {
			for (int i = 0; i < columns.length; i++) {
				out.print((i > 0 ? String.valueOf(separator) : "") + escape(format.fieldName(columns[i])
						+ (channelInfo ? ":" + format.fieldType(columns[i]).getName() : ""), separator));
			}
			out.print('\n');
			for (int r = from; r <= last; r++) {
				for (int i = 0; i < columns.length; i++) {
					Object field = buffer.getField(r, columns[i]);
					out.print((i > 0 ? String.valueOf(separator) : "") + escape(field == null ? "" : field.toString(), separator));
				}
				out.print('\n');
			}
		}
	}
}
