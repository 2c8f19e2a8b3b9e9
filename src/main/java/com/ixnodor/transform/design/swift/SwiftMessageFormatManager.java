package com.ixnodor.transform.design.swift;

import com.ixnodor.transform.design.MessageFormat;
import com.ixnodor.transform.design.MessageFormatInfo;
import com.ixnodor.transform.design.MessageFormatManager;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.swift.serial.xml.SwiftMessageFormatXML;
import com.ixnodor.transform.util.io.FileUtil;

import java.io.File;
import java.util.Properties;

/**
 * Reads and writes SWIFT format definition files under configDir/configDirName/messages.
 */
public class SwiftMessageFormatManager extends MessageFormatManager {

	SwiftMessageFormatXML swiftMessageFormatXML = new SwiftMessageFormatXML();
	private String configDirName;

	static SwiftMessageFormatManager swiftMessageFormatManager;

	public SwiftMessageFormatManager(String standardName) {
		super(standardName);
	}

	/**
	 * @param properties
	 */
	public void init(Properties properties) {
		// The config dir name defaults to "swift".
		configDirName = properties.getProperty("config-dir", "swift");
	}

	/**
	 * Null until init() runs. getFormatDirectory passes it to new File as the child, which throws
	 * NullPointerException when it is null.
	 */
	public String getConfigDirName() {
		return configDirName;
	}

	/**
	 * Reads the format definition files from File and sets its values into
	 * messageFormat. The given formatInfo contains the information about
	 * the file contents.
	 * 
	 * @param messageFormat
	 * @param formatInfo
	 * @param cxt
	 * @throws SerialException
	 */
	public void importFormat(MessageFormat messageFormat,
			MessageFormatInfo formatInfo, SerializationContext cxt)
			throws SerialException {
		messageFormat.setStandardName(formatInfo.getStandardName());
		String fileName = getFormatFile(formatInfo, true);
		// The parent directory is created before reading, on import as well as on export.
		FileUtil.mkdirs(new File(fileName).getParentFile());
		readFromFile(swiftMessageFormatXML, messageFormat, cxt, fileName);
	}

	/**
	 * Writes the MessageFormat to its format file. The
	 * MessageFormatInfo will contain information about the values being
	 * written.
	 * 
	 * @param messageFormat
	 * @param cxt
	 * @throws SerialException
	 */
	public void exportFormat(MessageFormat messageFormat,
			SerializationContext cxt) throws SerialException {
		MessageFormatInfo messageFormatInfo = messageFormat
				.getMessageFormatInfo();
		String fileName = getFormatFile(messageFormatInfo, false);
		makeDirs(fileName);
		writeToFile(swiftMessageFormatXML, messageFormat, cxt, fileName);
	}

	protected MessageFormatInfo getFormatInfo(File formatFile) {
		return swiftMessageFormatXML.readFormatInfo(formatFile);
	}

	/**
	 * Returns the directory for containing format definition files of the
	 * standard.
	 * 
	 * @return Directory for containing format definition files of the standard.
	 */
	public String getFormatDirectory() {
		String configDir = getConfigDir();
		return getFormatDirectory(configDir);
	}

	/**
	 * Returns path of the directory containing swift message definitions in the
	 * config directory, where the config directory is specified using the given
	 * <code>configDir</code> path. The directory structure of
	 * <code>configDir</code> is as follows: <br>
	 * <code>&lt;configDir&gt;</code> <br>
	 * <ul>
	 * <li><code>&lt;configDirName&gt;</code> <br>
	 * <ul>
	 * <li><code>messages</code> - Contains the swift message definitions.</li>
	 * </ul>
	 * </li>
	 * </ul>
	 */
	protected String getFormatDirectory(String configDir) {
		// For example, configDir "/cfg" with the default name "swift" gives "/cfg/swift/messages"
		// on Unix-like systems.
		File swiftConfigDir = new File(configDir, configDirName);
		File swiftConfigFormatDir = new File(swiftConfigDir, "messages");
		String path = swiftConfigFormatDir.getPath();
		return path;
	}

	/**
	 * Lazily creates one shared manager. The standard argument counts only on the first call;
	 * later calls return that instance whatever standard is passed. Synchronizing keeps the check
	 * and the creation atomic.
	 */
	public synchronized static SwiftMessageFormatManager getSwiftMessageFormatManager(String standard) {
		if (swiftMessageFormatManager == null) {
			swiftMessageFormatManager = new SwiftMessageFormatManager(standard);
		}
		return swiftMessageFormatManager;
	}
}
