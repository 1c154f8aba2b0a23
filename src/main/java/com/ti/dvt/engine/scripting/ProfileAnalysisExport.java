package com.ti.dvt.engine.scripting;

import com.ti.ccstudio.scripting.environment.ScriptingEnvironment;
import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.IBuffer;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.util.CSVUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

/**
 * String snapshot of one buffer, taken at construction; later changes to the buffer are not seen.
 * save() still resolves its file path through the buffer's data model.
 */
public class ProfileAnalysisExport
{
	ScriptingEnvironment m_environment;
	String[] m_fieldNames = null;
	String[] m_fieldTypes = null;
	String m_data[][] = null;
	String m_name = null;

	HashMap<String, Integer> m_columnIndex = null;
	
	char m_delimiter = CSVUtil.getSeparator();
	
	IBuffer m_buffer = null;

	ProfileAnalysisExport(ScriptingEnvironment environment, IBuffer buffer, String name) {
		m_environment = environment;
		m_name =  name;
		m_buffer = buffer;
		
		IChannelDescriptor fmt = buffer.getFormat();
		m_fieldNames = new String[fmt.fieldCount()];
		m_fieldTypes = new String[fmt.fieldCount()];
		m_columnIndex = new HashMap<String, Integer>();
		for (int i=0; i<fmt.fieldCount(); i++) {
			m_fieldNames[i] = fmt.fieldName(i);
			m_fieldTypes[i] = fmt.fieldType(i).getName();
			// If field names repeat, the last index wins for lookup by name.
			m_columnIndex.put(m_fieldNames[i], i);
		}
		m_data = new String[buffer.count()][fmt.fieldCount()];
		for (int i=0; i < m_data.length; i++) {
			for (int j=0; j < m_data[i].length; j++) {
				IDataField field = buffer.getField(i, j);
				// Fields that are missing are stored as "-".
				m_data[i][j] = (field != null) ? field.toString() : "-";
			}
		}
	}

	public String getName() {
		return m_name;
	}
	
	public String getExportDelimiter() {
		return Character.toString(m_delimiter);
	}
	public void setExportDelimiter(String exportDelimiter) {
		// Only the first character is used; an empty string throws
		// StringIndexOutOfBoundsException.
		m_delimiter = exportDelimiter.charAt(0);
	}
	
	
	/**
	 * Get list of the names of all columns contained in this object.
	 * @return The names of all columns
	 */
	public String[] getColumns()	{
		// Returns the internal array, so changing it also changes the headers that save() writes.
		return m_fieldNames;
	}
	
	public String readCell(int rowIndex, int columnIndex) throws ScriptingException {
		// Out-of-range indexes throw ArrayIndexOutOfBoundsException, not ScriptingException.
		return m_data[rowIndex][columnIndex];
	}

	public String readCell(int rowIndex, String columnName) throws ScriptingException {
		int columnIndex = -1;
		if (m_columnIndex.containsKey(columnName)) {
			columnIndex = m_columnIndex.get(columnName);
			return m_data[rowIndex][columnIndex];
		} else {
			throw new ScriptingException(DVTserverError.PROFILE_DATA, "Error reading from specified column: "  + columnName + ".");
		}
	}
	

	/**
	 * Gets the number of records in this table.
	 * @return The number of records in this record set
	 */
	public int recordCount()	{
		return  m_data.length;
	}

	
	/**
	 * Saves the data of this object to a CSV file, with column names and types as header.
	 * 
	 * @param fileName	the output file name; the object name plus ".csv" if null
	 * @return the canonical path of the written file
	 *
	 * @throws ScriptingException 
	 */
		
	public String save(String fileName) throws ScriptingException {
		try {
			
			boolean saveChannelInfo = true;
			 
			if (fileName == null)
				fileName = m_name + ".csv";
			File file = new File(DataModel.getAbsolutePath(fileName, m_buffer.getDataModel()));
			PrintWriter fileWriter = new PrintWriter(file);

			// Print column headers
			int numFields = m_fieldNames.length;
			// Header cells are "name:type" and are not escaped. For example, fields a and b with
			// ',' give "a:T1,b:T2,".
			for (int i=0; i<numFields; i++) {
				fileWriter.write(m_fieldNames[i]);
				if (saveChannelInfo) {
					fileWriter.write(':');
					fileWriter.write(m_fieldTypes[i]);
				}
				// separator after every entry, including the last
				fileWriter.write(String.valueOf(m_delimiter));				
			}
			fileWriter.write('\n');
			fileWriter.flush();

			// Print data
			for (int i=0; i < m_data.length; i++) {
				if (fileWriter == null)
					return null;
				
				for (int j=0; j < m_data[i].length; j++) {
					// Data cells are escaped, and each one, including the last, is followed by the
					// delimiter, matching the header layout.
					fileWriter.write(CSVUtil.escape(m_data[i][j], m_delimiter));
					fileWriter.write(String.valueOf(m_delimiter));
				}
				fileWriter.flush();
				
				fileWriter.write("\n");
			}

			fileWriter.flush();
			fileWriter.close();
			return file.getCanonicalPath();
		} 
		catch (IOException e) {
			throw new ScriptingException(DVTserverError.PROFILE_DATA, "Error exporting to file: " + fileName + "."); 
		}
	}		
}
