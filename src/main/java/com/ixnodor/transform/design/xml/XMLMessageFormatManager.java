/*
 * Reads and writes XML message format files kept under a messages directory inside the config
 * directory, and moves the files those formats depend on. Import reads the format file and then
 * copies each listed reference that sits beside it into the owning cartridge's directory. Export
 * writes the format file, then copies the entity files and, unless an XSD is used, the DTD from
 * the cartridge into the folder of the written file. init must run before paths are computed if
 * the default "xml" sub-directory is to be replaced. The Cartridge class is looked up reflectively
 * once and kept in a static field.
 */
package com.ixnodor.transform.design.xml;

import com.ixnodor.transform.design.AbstractMessageCatalog;
import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.MessageFormat;
import com.ixnodor.transform.design.MessageFormatInfo;
import com.ixnodor.transform.design.MessageFormatManager;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.xml.serial.xml.XMLMessageFormatXML;
import com.ixnodor.transform.util.IOUtil;

import java.io.File;
import java.util.List;
import java.util.Properties;

public class XMLMessageFormatManager extends MessageFormatManager {

    /**
     * This is assigned by a field initializer, before either constructor body, so a subclass
     * override of createMessageFormatXML runs before that subclass's own fields are set.
     */
    private XMLMessageFormatXML messageFormatXML = createMessageFormatXML();

    //default value, overridden by the "config-dir" property in init
    String configDirName = "xml";

    private static final String XML_CONFIG_DIR = "xml";

    static Class cartridgeClass;

    public XMLMessageFormatManager(String standardName) {
        super(standardName);
    }

    public XMLMessageFormatManager() {

    }

    public void init(Properties properties) {
        // A missing "config-dir" key falls back to "xml", and a null properties object throws.
        configDirName = properties.getProperty("config-dir", XML_CONFIG_DIR);
    }

    public void importFormat(MessageFormat messageFormat,
                             MessageFormatInfo formatInfo,
                             SerializationContext cxt) throws SerialException {
        // The info is copied into the format before the file contents are read into it.
        formatInfo.updateMessageFormatInfo(messageFormat);

        // The cast fails for any info that is not an XMLFormatInfo.
        XMLFormatInfo xmlMessageFormatInfo = (XMLFormatInfo) formatInfo;
        // With read set to true, a message file name already set on the info is used as is;
        // otherwise the path is derived from the config directory.
        File file = new File(getFormatFile(formatInfo, true));
        String fileName = file.getPath();
        readFromFile(messageFormatXML, messageFormat, cxt, fileName);

        File formatDir = file.getParentFile();

        List references = xmlMessageFormatInfo.getReferences();

        // Without an enclosing cartridge, no references are copied.
        String cartDir = getCartridgeDir(messageFormat.getFieldsFormat());
        if (cartDir != null) {
            for (int i = 0; i < references.size(); i++) {
                String refFile = (String) references.get(i);

                // Reference names resolve against the folder holding the format file, and a listed
                // name whose file does not exist is skipped silently.
                File refPath = new File(formatDir, refFile);

                if (refPath.exists()) {
                    IOUtil.copyFileToDir(refPath.getAbsolutePath(), cartDir);
                }
            }
            return;
        }
    }

    protected XMLMessageFormatXML createMessageFormatXML() {
        return new XMLMessageFormatXML();
    }

    public void exportFormat(MessageFormat messageFormat,
                             SerializationContext cxt) throws SerialException {
        messageFormat.getStandardName();
        MessageFormatInfo formatInfo = messageFormat.getMessageFormatInfo();

        String fileName = getFormatFile(formatInfo, false);
        makeDirs(fileName);

        XMLFieldsFormat fieldsFormat = (XMLFieldsFormat) messageFormat.getFieldsFormat();

        // cartDir is null when the fields format has no Cartridge ancestor.
        String cartDir = getCartridgeDir(fieldsFormat);
        // This runs before writeToFile, so any path rewriting it does against the cartridge
        // directory is what gets saved.
        fieldsFormat.fixAbsolutePath(cartDir);

        writeToFile(messageFormatXML, messageFormat, cxt, fileName);
        
        List entityReferences = fieldsFormat.getEntityReferences();
        String messageDir = new File(fileName).getParent();
        // Each entity file is resolved against the cartridge directory and copied next to the
        // written format file.
        for (int i = 0; i < entityReferences.size(); i++) {
            EntityInfo entityInfo = (EntityInfo) entityReferences.get(i);
            String entityFileName = XMLFieldsFormat.getEntityFileName(entityInfo.getLocation(), cartDir);
            IOUtil.copyFileToDir(entityFileName, messageDir);
        }
        // A DTD is copied only when no specified XSD is in use; it is also resolved against the
        // cartridge directory first.
        if (! fieldsFormat.getDTDOptions().isUseSpecifiedXSD()) {
            String dtdFileName = fieldsFormat.getDTD(cartDir);
            String entityFileName = XMLFieldsFormat.getEntityFileName(dtdFileName, cartDir);
            IOUtil.copyFileToDir(entityFileName, messageDir);
        }

    }

    private String getCartridgeDir(IDesignElement fieldsFormat) {
        Class clazz = cartridgeClass;
        if (clazz == null) {
            try {
                clazz = Class.forName("com.ixnodor.transform.design.Cartridge");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            cartridgeClass = clazz;
        }
        // Walks up from the fields format to the nearest Cartridge ancestor and returns null when
        // there is none.
        Cartridge cartridge = (Cartridge) fieldsFormat.getAncestorElement(clazz);
        if (cartridge != null) {
            String cartDir = cartridge.getCartridgeDirectory();
            return cartDir;
        }
        return null;
    }

    public String getFormatFile(MessageFormatInfo formatInfo, boolean read) {
        String formatDir = getFormatDirectory();
        return getFormatFileDirWithVersion(formatInfo, formatDir, read);
    }

    private String getFormatFileDirWithVersion(MessageFormatInfo formatInfo, String formatDir, boolean read) {
        String fileName = formatInfo.getMessageFileName();
        if (fileName != null) return fileName;
        File dir = getMessageVersionDir(formatInfo, formatDir);
        String name = AbstractMessageCatalog.fixMessageFileName(formatInfo.getStandardName());
        File messDir = new File(dir, name);
        return getMessageFileName(messDir, name, read);
    }


    protected MessageFormatInfo getFormatInfo(File formatFile) {
        return messageFormatXML.readFormatInfo(formatFile);
    }

    protected String getFormatDirectory() {
        String configDir = getConfigDir();
        return getFormatDirectory(configDir);
    }

    protected String getFormatDirectory(String configDir) {
        // With config dir "/cfg" and the default name, this gives "/cfg/xml/messages" on a system
        // whose separator is "/".
        File XMLConfigDir = new File(configDir, configDirName + System.getProperty("file.separator") + "messages");
        return XMLConfigDir.getPath();
    }
}
