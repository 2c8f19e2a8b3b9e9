/*
 * Finds message format files on disk and reads or writes them. Subclasses supply the format
 * directory, an optional variant under a shared directory from the "Message Library"
 * configuration, and the conversion of a file into a MessageFormatInfo. getMessageFormats scans
 * those directories for xml and vmf files, keeps the ones that match standardName and drops
 * duplicates. getFormatFileWithVersion resolves a path in order: the info's stored file name, then
 * a matching entry from that scan, then a path built from the group and version subdirectories.
 * readFromFile and writeToFile pass a format through MessageFormatXML and close the stream
 * afterwards.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.design.config.MessageLibraryConfiguration;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xml.MessageFormatXML;
import com.ixnodor.transform.io.SafeFile;
import com.ixnodor.transform.util.ConfigurationManager;
import com.ixnodor.transform.util.ExtensionFileNameFilter;
import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.io.FileUtil;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class MessageFormatManager {


    public static final String MESSAGES_FOLDER = "messages";

    protected static Log log = LogFactory.getLog(MessageFormatManager.class);

    public static final String MESSAGE_FILE_XML_EXTENSION = "xml";
    public static final String MESSAGE_FILE_XML_EXTENSION_WITH_DOT = "." + MESSAGE_FILE_XML_EXTENSION;
    public static final String MESSAGE_FILE_EXTENSION = "vmf";
    public static final String MESSAGE_FILE_EXTENSION_WITH_DOT = "." + MESSAGE_FILE_EXTENSION;

    /**
     * Filter applied in populateMessageFormatInfo; when null, messages of every standard are
     * accepted.
     */
    String standardName;

    protected MessageFormatManager(String standardName) {
        this.standardName = standardName;
    }

    protected MessageFormatManager() {
    }

    public static String getConfigDir() {
        return HomeUtils.getConfig("designer");
    }

    public String getStandardName() {
        return standardName;
    }

    public void setStandardName(String standardName) {
        this.standardName = standardName;
    }

    /**
     * The read flag changes two things. When true, any catalog match is accepted and the fallback
     * prefers an existing file. When false, only matches under the designer config directory
     * count, and the fallback is always the .vmf path. Each call without a stored file name
     * rescans every format directory through getMessageFormats.
     */
    public String getFormatFileWithVersion(MessageFormatInfo formatInfo, String formatDir, boolean read) {
        String fileName = formatInfo.getMessageFileName();
        if (fileName != null) {
            return fileName;
        }

        // First look if this file exist in catalog
        MessageFormatInfo[] matchedFormats =
            AbstractMessageCatalog.findMatchingMessages(formatInfo, getMessageFormats());
        if (matchedFormats.length > 0) {
            for (int i = 0; i < matchedFormats.length; i++) {
                MessageFormatInfo matchedFormat = matchedFormats[i];
                fileName = matchedFormat.getMessageFileName();
                if (fileName != null && (read || isLocalMessage(fileName))) {
                    // When reading, any matching message is used.
                    // Otherwise only messages in the local designer config are used.
                    return fileName;
                }
            }
        }

        File dir = getMessageVersionDir(formatInfo, formatDir);
        String name = AbstractMessageCatalog.fixMessageFileName(formatInfo.getStandardName());
        return getMessageFileName(dir, name, read);
    }

    private boolean isLocalMessage(String fileName) {
        String config = HomeUtils.getConfig("designer");
        // A message counts as local only when its path lies under the designer config directory.
        if (IOUtil.isAncestorPath(config, fileName)) {
            return true;
        }
        return false;
    }

    /**
     * The group level is added before the version level. Either level is skipped when empty, so
     * with neither the format directory itself is returned.
     */
    protected File getMessageVersionDir(MessageFormatInfo formatInfo, String formatDir) {
        SafeFile dir = new SafeFile(formatDir);
        String group = formatInfo.getGroup();
        if (!StringUtils.isEmpty(group)) {
            group = AbstractMessageCatalog.fixMessageFileName(group);
            dir = new SafeFile(dir, group);
        }
        String version = formatInfo.getStandardVersion();
        if (!StringUtils.isEmpty(version)) {
            version = AbstractMessageCatalog.fixMessageFileName(version);
            dir = new SafeFile(dir, version);
        }
        return dir;
    }

    /**
     * When reading, an existing .vmf file wins over an existing .xml file. If neither exists, or
     * when writing, the .vmf path is returned even though it may not exist yet.
     */
    protected static String getMessageFileName(File dir, String name, boolean read) {
        File file = new SafeFile(dir, name + MESSAGE_FILE_EXTENSION_WITH_DOT);
        if (read) {
            if (file.exists()) {
                return file.getPath();
            }
            File xmlfile = new SafeFile(dir, name + MESSAGE_FILE_XML_EXTENSION_WITH_DOT);
            if (xmlfile.exists()) {
                return xmlfile.getPath();
            }
        } 
        return file.getPath();
    }

    public List getMessageFormats() {
        // The LinkedHashSet keeps discovery order and holds one entry per equal MessageFormatInfo.
        // Because the shared directory is listed first, its entries win over equal local ones.
        Set formats = new LinkedHashSet();

        String[] dirs = getFormatDirectories();
        for (int i = 0; i < dirs.length; i++) {
            String dir = dirs[i];
            SafeFile formatDir = new SafeFile(dir);
            // A missing path, or one that is not a directory, is skipped without error, so with no
            // valid directories the result is an empty list.
            if (formatDir.exists() && formatDir.isDirectory()) {
                // Collect xml and vmf files from the message directory and its subdirs
                ExtensionFileNameFilter fileNameFilter =
                        new ExtensionFileNameFilter(new String[] { MESSAGE_FILE_XML_EXTENSION, MESSAGE_FILE_EXTENSION });
                fileNameFilter.setAllowDirectory(false); // Don't return directories
                List files = IOUtil.getAllFiles(formatDir.getAbsolutePath(), true, fileNameFilter);
                String[] formatFiles = (String[]) files.toArray(new String[files.size()]);
                populateMessageFormatInfo(formats, formatFiles);
            }
        }


        return new ArrayList(formats);
    }

    private void populateMessageFormatInfo(Set formats, String[] formatFiles) {
        for (int i = 0; ((formatFiles != null) && (i < formatFiles.length)); i++) {
            String pathname = formatFiles[i];
            File formatFile = new SafeFile(pathname);
            MessageFormatInfo info = getFormatInfo(formatFile);

            // Only take messages matching standard.
            // If no standard specified for a message then take that message as well
            if ((info != null)
                    && (info.getStandard() == null || standardName == null || info.getStandard().equals(standardName))) {
                // The path is recorded on each accepted info so that getFormatFileWithVersion can
                // return it directly later.
                info.setMessageFileName(pathname);
                if (!formats.contains(info)) {
                    formats.add(info);
                } else {
                    // The first occurrence is kept; each later equal one is only logged.
                    log.info("Duplicate message " + info.toDetailedString() + " in message library");
                }
            }
        }
    }

    public String getFormatFile(MessageFormatInfo formatInfo) {
        String formatDir = getFormatDirectory();
        return getFormatFileWithVersion(formatInfo, formatDir, true);
    }

    public String getFormatFile(MessageFormatInfo formatInfo, boolean read) {
        String formatDir = getFormatDirectory();
        return getFormatFileWithVersion(formatInfo, formatDir, read);
    }

    /**
     * Creates the parent folders of fileName, as a write to a path from getFormatFile(info, false)
     * may need when its group or version folders do not exist yet.
     */
    protected static void makeDirs(String fileName) {
        File file = new SafeFile(fileName);
        FileUtil.mkdirs(file.getParentFile());
    }

    protected abstract MessageFormatInfo getFormatInfo(File formatFile);

    protected abstract String getFormatDirectory();

    protected abstract String getFormatDirectory(String sharedConfig);

    /**
     * Returns the shared directory before the local one; getMessageFormats relies on this order
     * when it drops duplicates.
     */
    protected String[] getFormatDirectories() {
        String sharedConfig = getSharedConfigDirectory();
        if (sharedConfig != null) {
            return new String[] { getFormatDirectory(sharedConfig), getFormatDirectory() };
        }
        return new String[] { getFormatDirectory() };
    }

    /**
     * Returns null when no "Message Library" configuration is registered, which leaves only the
     * local format directory.
     */
    private String getSharedConfigDirectory() {
        MessageLibraryConfiguration messageLibraryConfiguration =
                (MessageLibraryConfiguration) ConfigurationManager.getInstance().getConfig("Message Library");
        if (messageLibraryConfiguration != null) {
            return messageLibraryConfiguration.getSharedConfig();
        }

        return null;

    }

    /**
     * messageFormat is cast to IDesignElement, so it must implement that type. If read throws and
     * close also fails, the SerialException from close replaces the original exception.
     */
    public static void readFromFile(MessageFormatXML messageFormatXML, MessageFormat messageFormat, SerializationContext cxt, String fileName)
            throws SerialException {
        InputStream stream = DesignerProt.createFileInputStream(fileName);
        try {
            messageFormatXML.read((IDesignElement) messageFormat, stream, cxt);
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                throw new SerialException(e.getMessage(), e);
            }
        }
    }

    /**
     * Same pattern as readFromFile: the cast must hold, and a failing close hides any earlier
     * write exception.
     */
    public static void writeToFile(MessageFormatXML messageFormatXML, MessageFormat messageFormat, SerializationContext cxt,
            String fileName) throws SerialException {
        OutputStream stream = DesignerProt.createFileOutputStream(fileName);
        try {
            messageFormatXML.write((IDesignElement) messageFormat, stream, cxt);
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                throw new SerialException(e.getMessage(), e);
            }
        }
    }
}
