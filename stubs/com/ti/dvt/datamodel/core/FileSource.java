// Part of the DVT data model stand-in: the delimited-file source shared by the stand-ins TextFileReader and TraceDataSource.
package com.ti.dvt.datamodel.core;

import com.ti.dvt.datamodel.ui.DataSourceJob;
import com.ti.dvt.datamodel.ui.Logger;
import com.ti.dvt.datamodel.util.CSVUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A source with one output that delivers the records of a delimited text file: the first line names the
 * fields ("name" or "name:type"), each further line is one record of text fields.
 */
public abstract class FileSource extends Tap implements IFlowControl, IFlowControl.ISource {
	private String m_file = "";
	private IChannelDescriptor m_format;
	private ArrayList<String[]> m_records;
	private int m_position;
	private int m_remaining;
	private boolean m_flow;
	private Thread m_thread;
	private DataSourceJob.ProgressAdapter m_progress;
	private final CopyOnWriteArrayList<IBuffer.IDiscontinuityEvent> m_listeners = new CopyOnWriteArrayList<IBuffer.IDiscontinuityEvent>();

	protected FileSource() {
		setNumOutputs(1);
	}

	public String getFile() {
		return m_file;
	}

	/**
	 * Ends a delivery under way; the next run reads the new file from its start.
	 */
	public synchronized void setFile(String file) {
		m_flow = false;
		while (m_thread != null && m_thread != Thread.currentThread()) {
			try {
				wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
		m_file = file;
		m_records = null;
		m_position = 0;
	}

	@Override
	public synchronized IChannelDescriptor getFormat() {
		load();
		return m_format;
	}

	/**
	 * Reads the file once; a file that can't be read has no records.
	 */
	private void load() {
		if (m_records != null) {
			return;
		}
		m_records = new ArrayList<String[]>();
		String[] header = new String[0];
		try {
			String text = new String(Files.readAllBytes(Paths.get(DataModel.getAbsolutePath(m_file, m_dataModel))), StandardCharsets.UTF_8);
			ArrayList<String[]> lines = parse(text, CSVUtil.getSeparator());
			if (lines.isEmpty()) {
				return;
			}
			String[] names = lines.remove(0);
			int count = names.length > 0 && names[names.length - 1].isEmpty() ? names.length - 1 : names.length;
			header = new String[count];
			for (int i = 0; i < count; i++) {
				header[i] = names[i].split(":")[0].trim();
			}
			for (String[] line : lines) {
				String[] record = Arrays.copyOf(line, count);
				Arrays.fill(record, Math.min(line.length, count), count, "");
				m_records.add(record);
			}
		} catch (IOException e) {
			Logger.error(getName() + ": cannot read " + m_file + ": " + e);
		} finally {
			m_format = new IChannelDescriptor.TextFields(header);
		}
	}

	/**
	 * Splits the text into lines of fields, quoted as CSVUtil.escape writes them.
	 */
	private static ArrayList<String[]> parse(String text, char separator) {
		ArrayList<String[]> lines = new ArrayList<String[]>();
		ArrayList<String> fields = new ArrayList<String>();
		StringBuilder field = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (quoted) {
				if (c == '"' && i + 1 < text.length() && text.charAt(i + 1) == '"') {
					field.append('"');
					i++;
				} else if (c == '"') {
					quoted = false;
				} else {
					field.append(c);
				}
			} else if (c == '"') {
				quoted = true;
			} else if (c == separator) {
				fields.add(field.toString());
				field.setLength(0);
			} else if (c == '\n') {
				endLine(lines, fields, field);
			} else if (c != '\r') {
				field.append(c);
			}
		}
		endLine(lines, fields, field);
		return lines;
	}

	/**
	 * Ends the line being read: a line with no text is no record.
	 */
	private static void endLine(ArrayList<String[]> lines, ArrayList<String> fields, StringBuilder field) {
		if (field.length() > 0 || !fields.isEmpty()) {
			fields.add(field.toString());
			lines.add(fields.toArray(new String[0]));
		}
		fields.clear();
		field.setLength(0);
	}

	public void setFlow(boolean flow) {
		if (flow) {
			start(Integer.MAX_VALUE);
		} else {
			synchronized (this) {
				m_flow = false;
			}
		}
	}

	public void runAndStopAfter(int samples) {
		start(samples);
	}

	/**
	 * Delivers at most the given number of further records on a daemon thread.
	 */
	private synchronized void start(int samples) {
		load();
		m_flow = true;
		m_remaining = samples;
		if (m_thread == null) {
			m_thread = new Thread(this::deliver, getName());
			m_thread.setDaemon(true);
			m_thread.start();
		}
	}

	private void deliver() {
		while (true) {
			String[] record;
			synchronized (this) {
				if (!m_flow || m_remaining <= 0 || m_position >= m_records.size()) {
					m_flow = false;
					m_thread = null;
					notifyAll();
					break;
				}
				record = m_records.get(m_position++);
				m_remaining--;
			}
			send(record);
		}
		for (IBuffer.IDiscontinuityEvent listener : m_listeners) {
			listener.onDiscontinuity(getName());
		}
	}

	/**
	 * @return true while records are being delivered
	 */
	public synchronized boolean isRunning() {
		return m_thread != null;
	}

	/**
	 * Starts again from the first record.
	 */
	public synchronized void rewind() {
		m_flow = false;
		m_position = 0;
	}

	public synchronized boolean isEndOfData() {
		return m_records != null && m_position >= m_records.size();
	}

	public synchronized int getSampleCount() {
		return m_position;
	}

	/**
	 * @return the percent of the file's records delivered
	 */
	public synchronized int getPercentDelivered() {
		return m_records == null || m_records.isEmpty() ? 0 : m_position * 100 / m_records.size();
	}

	public void addDiscontinuityEventListener(IBuffer.IDiscontinuityEvent listener) {
		m_listeners.add(listener);
	}

	public Object getProgress() {
		return m_progress;
	}

	public void setProgress(DataSourceJob.ProgressAdapter progress) {
		m_progress = progress;
	}
}
