/*
 * Reads and writes universal message formats as XML files under a configurable directory. The init
 * method sets the subdirectory name from the "config-dir" property, falling back to "universal",
 * and getFormatDirectory joins the base config directory, that name and "messages". Import and
 * export both resolve a file path through getFormatFile and hand the one shared XML serializer to
 * readFromFile or writeToFile. Export creates any missing parent directories before writing.
 */
package com.ixnodor.transform.design.universal;

import com.ixnodor.transform.design.MessageFormat;
import com.ixnodor.transform.design.MessageFormatInfo;
import com.ixnodor.transform.design.MessageFormatManager;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.universal.serial.xml.UniversalMessageFormatXML;

import java.io.File;
import java.util.Properties;

public class UniversalMessageFormatManager extends MessageFormatManager {
    
    /**
     * Built by an overridable factory during field initialization, so a subclass override runs
     * before that subclass's own fields are initialized.
     */
    private UniversalMessageFormatXML messageFormatXML = createMessageFormatXML();
    String configDirName = UNIVERSAL_CONFIG_DIR;

    public UniversalMessageFormatManager(String standardName) {
        super(standardName);
    }
    
    /**
     * When the "config-dir" property is absent, the default "universal" is restored, even if an
     * earlier call set another name.
     */
    public void init(Properties wrapperInfo) {
        configDirName = wrapperInfo.getProperty("config-dir", UNIVERSAL_CONFIG_DIR);
    }
    
    public void importFormat(MessageFormat messageFormat, MessageFormatInfo formatInfo, SerializationContext cxt) throws SerialException {

        // The info is refreshed from the message format first, so the path computed from it
        // matches the format being imported.
        formatInfo.updateMessageFormatInfo(messageFormat);
        File file = new File(getFormatFile(formatInfo,true));
        String fileName = file.getPath();
        readFromFile(messageFormatXML, messageFormat, cxt, fileName);
    }

    protected UniversalMessageFormatXML createMessageFormatXML() {
        return new UniversalMessageFormatXML();
    }

    public void exportFormat(MessageFormat messageFormat, SerializationContext cxt) throws SerialException {
         String standardName = messageFormat.getStandardName();
         MessageFormatInfo universalFormatInfo = messageFormat.getMessageFormatInfo();
         String fileName = getFormatFile( universalFormatInfo,false);

         makeDirs(fileName);//dirs might not exist
         writeToFile(messageFormatXML, messageFormat, cxt, fileName);
    }

    protected MessageFormatInfo getFormatInfo(File formatFile) {
        return messageFormatXML.readFormatInfo(formatFile);
    }
    
    protected String getFormatDirectory() {
        String configDir = getConfigDir();
        return getFormatDirectory(configDir);
    }
    protected String getFormatDirectory(String configDir) {
        // Example: base "/cfg" with the default name gives "/cfg/universal/messages".
        File universalConfigDir = new File(configDir, configDirName + System.getProperty("file.separator") + "messages");
        return universalConfigDir.getPath();
    }
    static final String UNIVERSAL_CONFIG_DIR = "universal";
}
