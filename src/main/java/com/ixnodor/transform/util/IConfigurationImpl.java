package com.ixnodor.transform.util;

import com.ixnodor.transform.io.SafeFile;
import com.ixnodor.transform.util.io.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

/**
 * Configuration file. A configuration file is divided into
 * Sections. Each section contains key values. A key is a string
 *  and a value is any string. A configuration file looks like
 * 
 * key1=value2
 * key2=value2
 * 
 * <p>[Section1]
 * key1=value1
 * key2=value2
 * 
 * <p>[Section2]
 * key1=value1
 * key2=value2
 */
public class IConfigurationImpl implements IConfiguration {
	boolean modified = false;

	public boolean isModified() {
		return modified;
	}

	/**
	 * Used internally to mark the config modified
	 * @param newValue
	 */
	public void setModified(boolean newValue) {
		modified = newValue;
	}

	/**
	 * Opens the config file, or creates an empty config if the file does not exist
	 * @param fileName
	 */
	public IConfigurationImpl(String fileName) throws IOException {
		// A missing file gives an empty config that keeps the file name, so the first save()
		// creates the file.
		this(fileName, !(new File(fileName).exists()));
	}

	public IConfigurationImpl(String fileName, boolean createNew)
			throws IOException {
		if (createNew)
			createNewConfig(fileName);
		else
			openConfigFile(fileName);
	}

	private void createNewConfig(String fileName) {
		this.fileName = fileName;
		removeAllSections();
		defaultSection = new ISectionImpl(DEFAULT_SECTION_NAME, this);
		// This is reset after removeAllSections() set it, so a new empty config is not dirty until
		// something is added.
		modified = false;
	}

	private void openConfigFile(String fileName) throws IOException {
		removeAllSections();
		this.fileName = fileName;
		SafeFile.doFileCheck(fileName);
		try (FileInputStream fs = new FileInputStream(fileName)) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(fs,
					FILE_ENCODING));
			read(reader);
			// This is cleared only after a full read, because createSection and addKeyValue mark
			// the config modified for every line parsed.
			modified = false;
		}
	}
	
    /**
     * Gets the default section to which no section name is associated with
     * @return Gets the default section to which no section name is associated with
     */
    @Override
	public ISection getDefaultSection() {
    	return defaultSection;
    }
    
	/**
	 * Remove all sections in the config
	 */
	public synchronized void removeAllSections() {
		sections.clear();
		modified = true;
	}

	/**
	 * Saves the config file to a new file name
	 * @param fileName
	 * @return true if it succeeded, false otherwise
	 */
	public boolean saveAs(String fileName) {
		this.fileName = fileName;
		return save();
	}

	/**
	 * Save config to the current file
	 * @return true if success, false otherwise
	 */
	@Override
	public synchronized boolean save() {
		// Without a file name nothing is written. IO failures come back as false and leave the
		// modified flag set.
		if (fileName != null) {
			try {
				SafeFile.doFileCheck(fileName);
				try {
					try (FileOutputStream fs = new FileOutputStream(fileName)) {
						PrintWriter ps = new PrintWriter(
								new OutputStreamWriter(fs, FILE_ENCODING));
						// The default section goes first with no header, so keys that come before
						// any [Section] line are read back into it.
						defaultSection.write(ps);
						// Named sections are written in the map's iteration order, each after a
						// blank line and its bracketed name.
						synchronized (sections) {
						for (Iterator it = sections.entrySet().iterator(); it
								.hasNext();) {
							Map.Entry entry = (Map.Entry) it.next();
							String secName = (String) entry.getKey();
							ISectionImpl sec = (ISectionImpl) entry.getValue();
							ps.println();
							ps.println("[" + secName + "]");
							sec.write(ps);
						}
						}
						ps.flush();
						if (ps.checkError())
							throw new IOException("Error writing " + fileName);
					}
				} finally {
                    // This runs in finally, after the stream is closed, whether or not the write
                    // succeeded.
                    FileUtil.elevateFileUserPermission(fileName);
				}								
				modified = false;
				return true;
			} catch (IOException e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Lines are trimmed. Lines starting with "//" or "#" are skipped. Text after ']' on a section
	 * line is ignored, and a '[' line with no ']' is dropped, so later keys stay in the current
	 * section.
	 */
	synchronized private void read(BufferedReader reader) throws IOException {
		defaultSection = new ISectionImpl(DEFAULT_SECTION_NAME, this);
		ISectionImpl currentSection = defaultSection;

		String line;
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			int position = line.indexOf("//");
			if (position == 0) {
				continue;
			} else {
				position = line.indexOf("#");
				if (position == 0)
					continue; // ignore comment lines
			}

			// check for section line
			int startBracPos = line.indexOf('[');
			if (startBracPos == 0) {
				// section in brackets
				// ignore ending ]
				int closeBracPos = line.indexOf(']');
				if (closeBracPos != -1) {
					// The name is not trimmed, so "[ A ]" gives the section " A ". A repeated
					// header replaces the earlier section and drops its keys.
					String secName = line.substring(startBracPos + 1,
							closeBracPos);
					currentSection = createSection(secName);
				}
			} else {
				// Check for equals that indicate key/value pair in Section
				int pos = line.indexOf('=');
				if (pos != -1) {
					// The split is at the first '=', so "a = b=c" gives key "a" and value "b=c".
					String key = line.substring(0, pos);
					String value = line.substring((pos + 1), line.length());
					key = key.trim();
					value = value.trim();
					addKeyValue(currentSection, key, value);
				} else if (!line.equals("")) {
					// Use Key for now
					addKeyValue(currentSection, line.trim(), "");
				}
			}
		}
	}

	/**
	 * Any existing section with the same name is replaced by an empty one.
	 */
	private ISectionImpl createSection(String sectionName) {
		ISectionImpl sec = new ISectionImpl(sectionName, this);
		sections.put(sectionName, sec);
		modified = true;
		return sec;
	}

	/**
	 * Add a key value to a section 
	 * @param key
	 * @param value
	 */
	private void addKeyValue(ISectionImpl sec, String key, String val) {		
			sec.addKeyValue(key, val); 
	}

	/**
	 * Create a new file
	 * @param fileName
	 * @return
	 */
	static public IConfigurationImpl createNew(String fileName) {
		try {
			IConfigurationImpl conf = new IConfigurationImpl(fileName, true);
			return conf;
		} catch (IOException e) {
		}
		return null;
	}

	/**
	 * Open an existing file
	 * @param fileName
	 * @return
	 */
	static public IConfigurationImpl open(String fileName) {
		try {
			IConfigurationImpl conf = new IConfigurationImpl(fileName, false);
			return conf;
		} catch (IOException e) {
		}
		return null;
	}

	public ISection getSection(String sectionName) {
		ISection sec = findSection(sectionName);
		// A missing section is created here, which marks the config modified.
		if (sec == null)
			sec = createSection(sectionName);

		return sec;
	}

	public ISection findSection(String sectionName) {
		ISectionImpl sec = (ISectionImpl) sections.get(sectionName);
		return sec;
	}

	public boolean removeSection(String sectionName) {
		// Like key removal, this marks the config modified when a section was removed.
		Object sec = sections.remove(sectionName);
		if (sec != null)
			modified = true;
		return sec != null;
	}

	public boolean flush() {
		return save();
	}

	private static final String DEFAULT_SECTION_NAME = "DEFAULT";

	private static final String FILE_ENCODING = "utf-8";

	private String fileName;

	private Map sections = Collections.synchronizedMap(new SequencedHashMap());

	private ISectionImpl defaultSection;
}
