package com.ixnodor.transform.design;

import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xml.DataFormatXML;
import com.ixnodor.transform.design.serial.xml.DictionaryInfoReader;
import com.ixnodor.transform.design.serial.xml.FieldDictionaryXML;
import com.ixnodor.transform.design.serial.xml.MessageFormatXML;
import com.ixnodor.transform.io.SafeFile;
import com.ixnodor.transform.util.ExtensionFileNameFilter;
import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * An implementation of FieldDictionary interface.
 * 
 * 
 */
public abstract class AbstractFieldDictionary implements FieldDictionary {

    /**
     * Load all the field dictionaries. This method should be used protected.
     * 
     * @return - List of FieldDictionaryInfo - describing all the field
     *         dictionaries.
     */
    protected List load() {
        // Rescans every format directory on each call and caches nothing, so getFieldDictionary
        // and getFieldDictionaries read the files again every time.
        List infos = new ArrayList();
        String[] dirs = getFormatDirectories();
        for (int i = 0; i < dirs.length; i++) {
            String dir = dirs[i];
            File formatDir = new SafeFile(dir);
            // A missing directory is skipped without any message.
            if (formatDir.exists()) {
                String[] formatFiles;
                ExtensionFileNameFilter fileNameFilter = new ExtensionFileNameFilter(
                    new String[] { "xml", "vmf" });
                // Only files ending in xml or vmf are listed; directory entries themselves are
                // excluded.
                fileNameFilter.setAllowDirectory(false);
                List files = IOUtil.getAllFiles(
                    formatDir.getAbsolutePath(), true, fileNameFilter);
                formatFiles = (String[]) files
                    .toArray(new String[files.size()]);
                // The try wraps the whole loop. A SerialException from one file abandons the
                // remaining files of that directory and keeps the infos already read; the next
                // directory is still scanned.
                try {
                    for (int j = 0; j < formatFiles.length; j++) {
                        String formatFile = formatFiles[j];
                        FieldDictionaryInfo info = readDictionaryInfo(formatFile);
                        if (info != null) {
                            infos.add(info);
                        }
                    }
                } catch (SerialException e) {
                    e.printStackTrace();
                }
            }
        }
        return infos;
    }

    /**
     * @see com.ixnodor.transform.design.FieldDictionary#getFieldDictionaries(com.ixnodor.transform.design.serial.SerializationContext)
     * 
     */

    public List getFieldDictionaries(SerializationContext cxt)
        throws SerialException {
        List list = load();
        return list;
    }

    /**
     * @see com.ixnodor.transform.design.FieldDictionary#getFieldDictionary(com.ixnodor.transform.design.FieldDictionaryInfo,
     *      com.ixnodor.transform.design.serial.SerializationContext)
     * 
     */
    public FieldSubDictionary getFieldDictionary(
            FieldDictionaryInfo fieldDictionaryInfo, SerializationContext cxt)
            throws SerialException {
        // The first matching dictionary becomes the result, and later matches are merged into it
        // in directory-then-file order. The result is null when nothing matches.
        FieldSubDictionary fieldSubDictionary = null;
        List list = load();
        for (int i = 0; i < list.size(); i++) {
            FieldDictionaryInfo info = (FieldDictionaryInfo) list.get(i);
            if (info.matches(fieldDictionaryInfo)) {
                FieldSubDictionary subDictionary = loadFieldDictionary(info,
                    cxt);
                if (fieldSubDictionary == null) {
                    fieldSubDictionary = subDictionary;
                } else {
                    fieldSubDictionary.merge(subDictionary);
                }
            }
        }
        return fieldSubDictionary;
    }

    /**
     * Load the field dictionary info.
     * 
     * @param fieldDictionaryInfo
     *            - The FieldDictionaryInfo.
     * @param cxt
     *            - SerializationContext.
     * @return - the FieldSubDictionary.
     * @exception SerialException
     *                - Serialization Exception.
     */
    FieldSubDictionary loadFieldDictionary(
            FieldDictionaryInfo fieldDictionaryInfo, SerializationContext cxt)
            throws SerialException {
        DataFormatXML dataFormatXML = getDataFormatXML(fieldDictionaryInfo);
        DataFormat dataFormat = createDataFormat();
        return new FieldDictionaryXML().readFieldDictionary(dataFormat,
            fieldDictionaryInfo.getFileName(), dataFormatXML, cxt);
    }

    /**
     * Save the field dictionary. In this case we simply let any existing exist,
     * and save the fieldsFormat from the new message seperately. We decide here
     * what format to write to.
     * 
     * @see com.ixnodor.transform.design.FieldDictionary#saveAsFieldDictionary(com.ixnodor.transform.design.FieldsFormat,
     *      com.ixnodor.transform.design.serial.SerializationContext)
     * 
     */
    public void saveAsFieldDictionary(FieldsFormat fieldsFormat,
            SerializationContext cxt) throws SerialException {

        // No dictionary info exists yet when saving, so getDataFormatXML implementations must
        // accept null.
        DataFormatXML dataFormatXML = getDataFormatXML(null);
        // Always writes to the single getFormatDirectory, even if a subclass returns more
        // directories from getFormatDirectories.
        String dictFolder = getFormatDirectory();
        String group = fieldsFormat.getMessage().getStandardGroup();
        String version = fieldsFormat.getMessage().getStandardVersion();
        String standard = fieldsFormat.getMessage().getStandard();
        // file name is standard + group + version + ".xml"
        String fileName = standard + StringUtils.fixNull(group)
            + StringUtils.fixNull(version) + ".xml";
        // Example: standard "X12", group "" and version "4010" give "X124010.xml". A null standard
        // is written as "null" by string concatenation.
        SafeFile saveFile = new SafeFile(dictFolder, fileName);
        fileName = saveFile.getAbsolutePath();
        FieldDictionaryXML fieldDictionaryXML = new FieldDictionaryXML();
        fieldDictionaryXML.writeFieldDictionary(fieldsFormat, fileName,
            dataFormatXML, cxt);
    }

    /**
     * Create the dataformat.
     * 
     * @return - the DataFormat
     */
    protected abstract DataFormat createDataFormat();

    /**
     * Get the dataformat xml.
     * 
     * @param fieldDictionaryInfo
     *            - FieldDictionaryInfo.
     * @return - The DataFormatXML.
     */
    protected abstract DataFormatXML getDataFormatXML(
            FieldDictionaryInfo fieldDictionaryInfo);

    /**
     * Read the dictionary info. Look for XML formats with the data dict
     * container.
     * 
     * @param file
     *            The given file name.
     * @return the FieldDictionaryInfo.
     * @throws SerialException
     *             Indicate serialization error.
     */
    private FieldDictionaryInfo readDictionaryInfo(String file)
            throws SerialException {

        try {
            DictionaryInfoReader dictionaryInfoReader = new DictionaryInfoReader();
            FieldDictionaryInfo info = dictionaryInfoReader
                .readFile(new SafeFile(file));
            return info;

        } catch (SAXException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // SAX, parser-configuration and I/O failures are printed and turned into null, which load
        // leaves out of its list.
        return null;
    }

    /**
     * Gets the format directories.
     * 
     * @return the format directories.
     */
    protected String[] getFormatDirectories() {
        // By default only one directory is searched; subclasses override this to search more.
        return new String[] { getFormatDirectory() };
    }

    /**
     * Gets the format directory.
     * 
     * @return the format directory.
     */
    protected String getFormatDirectory() {

        // The folder is the plugin directory plus "dictionary"; for example "plugins/x" gives
        // "plugins/x/dictionary" with the platform separator.
        File fixConfigFormatDir = new SafeFile(getPluginDirName(), "dictionary");

        return fixConfigFormatDir.getPath();
    }

    /**
     * Get the name of our plugin dir. This is used to construct some common
     * directories and load the plugin from.
     * 
     * @return The plugin directory.
     */
    public abstract String getPluginDirName();

    /**
     * Get the designer config dir.
     * 
     * @return The config dir.
     */
    public static String getConfigDir() {
        return HomeUtils.getConfig("designer");
    }

    public void saveField(FieldDictionaryInfo fieldDictionaryInfo,
            DataField fld, SerializationContext cxt) throws SerialException {
        FieldSubDictionary fieldSubDict = getFieldDictionary(
            fieldDictionaryInfo, cxt);

    }

    /**
     * A convenience method for writing to a file.
     * 
     * @param messageFormatXML
     *            The message format xml.
     * @param messageFormat
     *            The message format.
     * @param cxt
     *            The serialization context.
     * @param filepath
     *            The file path.
     * @throws SerialException
     *             Will throw serialization exception.
     */
    public static void writeToFile(MessageFormatXML messageFormatXML,
            MessageFormat messageFormat, SerializationContext cxt, String filepath)
            throws SerialException {
        OutputStream out = DesignerProt.createFileOutputStream(filepath);

        try {
            messageFormatXML.write((IDesignElement) messageFormat, out, cxt);

        } finally {
            // The stream is closed even when write throws. A close failure becomes a
            // SerialException and, because it is thrown from finally, replaces any exception from
            // write.
            try {
                out.close();
            } catch (IOException e) {
                throw new SerialException(e.getMessage(), e);
            }
        }
    }

}
