/*
 * Detects, opens, saves and annotates cartridge files. Three probe methods sniff a file's type
 * from its first bytes. openCartridgeFile loads a cartridge through the XML design element
 * serializer, retrying through protected-file readers and then the platform encoding when parsing
 * fails; it then clears modified flags, checks message licenses and sets read-write state from
 * file permissions. Saving writes plain or zipped XML to a temporary file beside the target, which
 * then replaces the target. A document-properties map stored on the element records authorship,
 * times, client id, build and a revision counter that each save raises by one.
 */
package com.ixnodor.transform.design.composer;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.CartridgeMetaData;
import com.ixnodor.transform.design.DesignerProt;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.IPManager;
import com.ixnodor.transform.design.ReadWriteEnum;
import com.ixnodor.transform.design.TopLevelEntity;
import com.ixnodor.transform.design.app.Designer;
import com.ixnodor.transform.design.app.DesignerConstants;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xml.CartridgeMetaDataXML;
import com.ixnodor.transform.design.serial.xml.DesignElementXML;
import com.ixnodor.transform.design.ui.DesignerApp;
import com.ixnodor.transform.io.SafeFile;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.io.FileUtil;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.xml.sax.SAXParseException;

public class CartridgeHelper {

    static Log log = LogFactory.getLog("com.ixnodor.transform.design.app");
    
    public CartridgeHelper(Designer tempCartridgeDesigner) {}
    
    // System default tz
    public static SimpleDateFormat TIME_FORMATTER =
        new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
    /**
     * Compared with the first four bytes of a file, read as a big-endian int, by
     * isTPlusCartridgeFile.
     */
    public static final int CARTRIDGE_MAGIC_NUMBER = -555819298;
    /**
     * Format names: saveCartridgeFile matches XML_FORMAT and ZIP_XML_FORMAT ignoring case and
     * writes plain XML for any other value, TPLUS_FORMAT included.
     */
    public static final String TPLUS_FORMAT = "tplus";
    public static final String XML_FORMAT = "xml";
    public static final String ZIP_XML_FORMAT = "zip-xml";
    /**
     * Keys of the document-properties map stored under DOCUMENT_PROPERTIES.
     */
    public static final String TITLE = "Title";
    public static final String REVISION_NUMBER = "Revision Number";
    public static final String CREATION_TIME = "Creation Time";
    public static final String AUTHOR = "Author";
    public static final String LAST_AUTHOR = "Last Author";
    public static final String CLIENT_ID = "Client Id";
    public static final String DOCUMENT_PROPERTIES = "DOCUMENT_PROPERTIES";
    public static final String LAST_SAVE_TIME = "Last Save Time";
    /**
     * Key for the build number stamped on each save.
     */
    private static final String VOLANTE_BUILD = "Designer Build";
    
    public CartridgeHelper() {
    	
    }
    
    /**
     * Reads the first four bytes as a big-endian int; a file shorter than four bytes makes readInt
     * throw EOFException instead of returning false. Close errors are ignored so that the result
     * already chosen is kept.
     */
    boolean isTPlusCartridgeFile(String pathName)
        throws FileNotFoundException, IOException
    {
        SafeFile.doFileCheck(pathName);
        FileInputStream fs = new FileInputStream(pathName);
        DataInputStream dis = new DataInputStream(fs);
        try {
            int magicNumber = dis.readInt();
            if (magicNumber != CARTRIDGE_MAGIC_NUMBER) {
                return false;
            }
        }
        finally {
            try {
                dis.close();
                fs.close();
            }
            catch (IOException e) {
                
            }
        }
        return true;
    }

    /**
     * True only when the first line, decoded with the platform default charset, starts with
     * "<?xml". An empty file yields null from readLine and so false, and leading whitespace before
     * the declaration also gives false.
     */
    boolean isXMLCartridgeFile(String pathName)
        throws FileNotFoundException, IOException {
        SafeFile.doFileCheck(pathName);
        BufferedReader dis = new BufferedReader(new FileReader(pathName));
        try {
            String line = dis.readLine();
            if (line == null || !line.startsWith("<?xml")) {
                return false;
            }
        }
        finally {
            try {
                dis.close();
            }
            catch (IOException e) {
                
            }
        }
        return true;
    }

    /**
     * Checks for the two-byte "PK" signature that starts a ZIP archive; read returns -1 at end of
     * file, so a file under two bytes gives false.
     */
    boolean isZipXMLCartridgeFile(String pathName)
        throws FileNotFoundException, IOException {
        SafeFile.doFileCheck(pathName);
        FileInputStream fis = new FileInputStream(pathName);
        try {
            int b1 = fis.read();
            int b2 = fis.read();
            boolean isZip = (b1 == 'P') & (b2 == 'K');
            if (!isZip) {
                return false;
            }
        }
        finally {
            try {
                fis.close();
            }
            catch (IOException e) {
                
            }
        }
        return true;
    }
    
    // Manual Resolve support
    public static boolean isManualResolve(Cartridge cartridge) {
        Object manualResolve = cartridge.getTransientProperty("manual-resolve");
        if ("true".equals(manualResolve)) {
            return true;
        }
        return false;
    }
    
    public static void clearManualResolve(Cartridge cartridge) {
        cartridge.setTransientProperty("manual-resolve", null);
    }

    /**
     * Keeps the cartridge flagged as changed when its references were resolved by hand.
     */
    public static void updateModifiedForResolve(Cartridge cat) {
        if (isManualResolve(cat)) {
            cat.setNodeModified(true);
        }
    }
    
    /**
     * Clearing has to come before updateModifiedForResolve, because the reverse order would wipe
     * the modified mark that a manual resolve sets.
     */
    public static void clearModifiedOnOpen(Cartridge cat) {
        cat.clearModified(true); // clear all
        updateModifiedForResolve(cat); // we will be modified because of ref resolve
    }
    
    /**
     * Reads XML by path through openCartridgeFileXMLFormat. Flags are cleared before the license
     * check, so a cartridge that fails the check throws SerialException and is not returned. The
     * file name and a null parent are set before onFinishedLoading, and read-write state is set
     * last.
     */
    public Cartridge openCartridgeFile(final Cartridge cat, String pathName, final SerializationContext cxt)
        throws SerialException {
        log.debug("Opening Cartridge in XML format " + pathName);
        // updateIndex refreshes carIndex, which the progress text below reads.
        cat.updateIndex();
        new StringBuilder("Opening Cartridge ")
            .append(IOUtil.getBaseName(pathName))
            .append("[").append(cat.carIndex).append("]")
            .toString();
        // The result is the same object passed in, because every reader below fills and returns
        // cat itself.
        final Cartridge newCat =
            openCartridgeFileXMLFormat(cat, pathName, cxt);
        // Clear All the modified flags.
        clearModifiedOnOpen(newCat);
        
        checkLicense(newCat,cxt);
        
        newCat.setCartridgeFileName(pathName);
        // At this point the cartridge file is only known object.
        newCat.setParent(null);
        newCat.onFinishedLoading();
        // Set designer mode to RW or R based on the OS permission.
        File file = new File(pathName);
        // canWrite is false for a missing file as well as for a read-only one, so both open as
        // READ.
        ReadWriteEnum carState = file.canWrite() ?
                ReadWriteEnum.READ_WRITE : ReadWriteEnum.READ;
        newCat.setReadWriteState(carState);
        return newCat;
    }
    
    /**
     * Asks the designer about the id of every IP info of every message. The first unlicensed id
     * aborts the open with a SerialException naming that message and cartridge; a cartridge with
     * no messages, or with messages that have no IP infos, passes.
     */
    private void checkLicense(Cartridge cat, SerializationContext cxt)
        throws SerialException {
        List messages = cat.getMessages();
        for (int i = 0; i < messages.size(); i++) {
            IMessage message = (IMessage)messages.get(i);
            IPManager manager = message.getIPManager();
            List infoList = manager.getIpInfos();
            for (int j = 0; j < infoList.size(); j++) {
                IPManager.IPInfo info = (IPManager.IPInfo)infoList.get(j);
                String id = info.getId();
                if (!cxt.getDesigner().checkLicense(id)) {
                    String messageName = message.getMessageName();
                    throw new SerialException("You don't have the license to use the message " + messageName + " in the cartridge " + cat.getName());
                }
            }
        
        }
    }

    /**
     * Reads the cartridge entry of a ZIP archive as UTF-8. If the parser reports a
     * SAXParseException, it deletes the partial content and reads the entry again in the platform
     * default encoding. Other serial errors, and a failure of the second read, propagate, and the
     * archive is closed on every exit.
     */
    private Cartridge openCartridgeFileXMLZipFormat(Cartridge cat, String pathName,
                                          SerializationContext cxt) 
        throws FileNotFoundException, IOException, SerialException {
        ZipFile zipFile = new ZipFile(pathName);
        try {
            String carXMLName = getCartridgeXMLName(pathName);
            ZipEntry zipEntry = zipFile.getEntry(carXMLName);
            // A missing entry means the archive is not a cartridge, so no parse is attempted.
            if (zipEntry == null) {
                throw new IOException("Cartridge XML file not found " + carXMLName);
            }
            InputStream is = zipFile.getInputStream(zipEntry);
            try {
                return openCartridgeFileXMLFormat(cat, createUTF8Reader(is), cxt);
            }
            catch (SerialException e) {
                if (e.getCause() instanceof SAXParseException) {
                    // Remove the partially loaded nodes
                    cat.deleteAll();
                    // Retry with the plaform default encoding
                    is = zipFile.getInputStream(zipEntry);
                    // The entry is reopened because the failed read closed its reader and, with
                    // it, the first stream.
                    return openCartridgeFileXMLFormat(cat, createPlatformEncodingReader(is), cxt);
                }
                throw e;
            }
            
        }
        finally {
            zipFile.close();
        }
    }

    /**
     * The name is fixed and ignores the path, so the ZIP writer and reader always agree on the
     * entry name.
     */
    private String getCartridgeXMLName(String pathName) {
        return "cartridge.xml"; 
    }
    
    // Reads a protected cartridge as UTF-8 and, on a parse error,
    // again with the platform default encoding.
    private Cartridge openCartridgeFileXMLFormatWithProtection(Cartridge cat, String pathName,
            final SerializationContext cxt) throws SerialException {
        // The file name is recorded before reading, so it stays set even when both decodings fail.
        cat.setCartridgeFileName(pathName);
        
        try {
            // first try the utf-8 file version
            return openCartridgeFileXMLFormat(cat, createUTF8Reader(pathName), cxt);
        }
        catch (IOException e) {
            // A failure to open the stream is wrapped as a SerialException, and no retry is made.
            throw new SerialException(e.getMessage(), e);
        }
        catch (SerialException e) {
            if (e.getCause() instanceof SAXParseException) {
                // Remove the partially loaded nodes
                cat.deleteAll();
                // If the platform-encoding retry also fails, its error is dropped and the first,
                // UTF-8 parse error is thrown instead.
                try {
                    // Retry with the plaform default encoding
                    return openCartridgeFileXMLFormat(cat, createPlatformEncodingReader(pathName), cxt);
                }
                catch (SerialException e1) {
                    
                }
            }
            throw e;
        }
    }
    
    
    /**
     * Reads by path first. If that fails and DesignerProt reports the file as protected, it
     * deletes the partial content and reads the file again through the protected-file readers; a
     * file that is not protected has its error rethrown unchanged.
     */
    private Cartridge openCartridgeFileXMLFormat(final Cartridge cat, String pathName,
            final SerializationContext cxt) throws SerialException {

        cat.setCartridgeFileName(pathName);

        try {
            return openCartridgeFileXMLFormatImpl(cat, pathName, cxt);
        }
        catch (SerialException e) {
            if (DesignerProt.isProtected(pathName)) {
                cat.deleteAll();
                return openCartridgeFileXMLFormatWithProtection(cat, pathName, cxt);
            }
            throw e;
        }
    }

    /**
     * Fills a fresh CartridgeMetaData from the file without building a Cartridge; I/O errors are
     * rethrown as SerialException with the same message.
     */
    public CartridgeMetaData openCartridgeMetaData(String pathName,
            final SerializationContext cxt) throws SerialException {
        try {
            CartridgeMetaData cat = new CartridgeMetaData(pathName);
            CartridgeMetaDataXML cartridgeMetaDataXML = new CartridgeMetaDataXML();
            InputStream fileInputStream = DesignerProt.createFileInputStream(pathName);
            cartridgeMetaDataXML.readCartridge(cat, fileInputStream);
            return cat;
        }
        catch (IOException e) {
            throw new SerialException(e.getMessage(), e);
        }
    }
    
    /**
     * Opens the file through DesignerProt.createFileInputStream, the same call the metadata reader
     * uses, then decodes it as UTF-8.
     */
    private Reader createUTF8Reader(String pathName) throws IOException, SerialException {
        InputStream in = DesignerProt.createFileInputStream(pathName);
        return createUTF8Reader(in);
    }
    
    /**
     * Every Java platform must support UTF-8, so the declared UnsupportedEncodingException does
     * not arise in practice.
     */
    private BufferedReader createUTF8Reader(InputStream in) throws UnsupportedEncodingException {
        return new BufferedReader(new InputStreamReader(new BufferedInputStream(in), "UTF-8"));
    }
    
    private Reader createPlatformEncodingReader(String pathName) throws SerialException {
        InputStream in = DesignerProt.createFileInputStream(pathName);
        return createPlatformEncodingReader(in);
    }
    
    /**
     * InputStreamReader without a charset uses the JVM default, so this fallback decoding varies
     * from one platform to another.
     */
    private BufferedReader createPlatformEncodingReader(InputStream in) {
        return new BufferedReader(new InputStreamReader(in));
    }
    
    /**
     * Lets the XML serializer read directly from the path; a missing serializer is reported as a
     * fatal SerialException.
     */
    private Cartridge openCartridgeFileXMLFormatImpl(final Cartridge cat, String fileName,
            final SerializationContext cxt) throws SerialException {
        DesignElementXML serializer = (DesignElementXML)
            cxt.getSerialManager().getDesignElementSerializer(cat, CartridgeHelper.XML_FORMAT);
        if (serializer != null) {
            serializer.read(cat, fileName, cxt);
        }
        else {
            throw new SerialException("Fatal Error: Unable to find XML serializer for the cartridge.");
        }
        
        return cat;

    }
    
    /**
     * Does the same serializer lookup as the path version but reads from an open reader. The
     * reader is closed on every exit, success or failure, and close errors are ignored.
     */
    private Cartridge openCartridgeFileXMLFormat(final Cartridge cat,
                                                 Reader reader,
                                                 final SerializationContext cxt)
        throws SerialException {
        try {
            DesignElementXML serializer = (DesignElementXML)
                cxt.getSerialManager().getDesignElementSerializer(cat, CartridgeHelper.XML_FORMAT);
            if (serializer != null) {
                serializer.read(cat, reader, cxt);
            }
            else {
                throw new SerialException("Fatal Error: Unable to find XML serializer for the cartridge.");
            }
            
            return cat;
        }
        finally {
            try {
                reader.close();
            }
            catch (IOException e) {
                
            }
        }
    }
    
    // -------------------------------- Document Properties ------------------
    
    public static void updateDocumentProperties(TopLevelEntity cat) {
        // Stamps save-time keys on the existing map, creating it first if it is absent; the
        // creation-only keys TITLE, AUTHOR and CREATION_TIME are left as they are. The revision
        // becomes the stored count plus one, so "4" becomes "5". A map created here already holds
        // "1", so the first save writes "2".
        Map documentProperties = getOrCreateDocumentProperties(cat);
        // Author name
        String userName = System.getProperty("user.name");
        // Client id
        documentProperties.put(CLIENT_ID, DesignerApp.getClientId());
        // Last Author information
        String lastAuthor = userName;
        documentProperties.put(LAST_AUTHOR, lastAuthor);
        // Last time of save. System default timezone
        String lastSaveTime = TIME_FORMATTER.format(new Date());
        // The save time uses the shared TIME_FORMATTER, in the JVM default zone with US day and
        // month names and the same field layout as Date.toString.
        documentProperties.put(LAST_SAVE_TIME, lastSaveTime);
        // Designer build version
        documentProperties.put(VOLANTE_BUILD, DesignerConstants.BUILD_NUMBER);
        // Revision information
        documentProperties.put(REVISION_NUMBER, Integer.toString(getSaveCount(cat) + 1));
    }
    
    /**
     * Stores a new map on the element, then fills in the creation keys, replacing any map already
     * stored under DOCUMENT_PROPERTIES. CREATION_TIME comes from Date.toString in the default
     * zone.
     */
    public static Map createDocumentProperties(IDesignElement cat) {
        Map documentProperties = new HashMap();
        cat.setProperty(DOCUMENT_PROPERTIES, documentProperties);
        
        // Title
        documentProperties.put(TITLE, cat.getName());
        // Creation Time
        String creationTime = new Date().toString();
        documentProperties.put(CREATION_TIME, creationTime);
        // Author name
        String userName = System.getProperty("user.name");
        documentProperties.put(AUTHOR, userName);
        // Revision information
        documentProperties.put(REVISION_NUMBER, "1");
        // Client id
        documentProperties.put(CLIENT_ID, DesignerApp.getClientId());
        
        return documentProperties;
    }
    
    /**
     * Returns the stored map, which updateDocumentProperties changes in place; a new map is
     * created only when none is stored.
     */
    public static Map getOrCreateDocumentProperties(IDesignElement cat) {
    	Map documentProperties = (Map) cat.getProperty(DOCUMENT_PROPERTIES);
        if (documentProperties == null) {
            documentProperties = createDocumentProperties(cat);
        }
        return documentProperties;
    }    

    public static void setDocumentProperties(TopLevelEntity cat, Map updatedPropertiesMap) {
        cat.setProperty(DOCUMENT_PROPERTIES, updatedPropertiesMap);
    }

    /**
     * Unlike getOrCreateDocumentProperties, this returns null when no map has been stored.
     */
    public static Map getDocumentProperties(TopLevelEntity cat) {
    	Map documentProperties = (Map) cat.getProperty(DOCUMENT_PROPERTIES);
    	return documentProperties;
    }    

    /**
     * A missing map, a missing REVISION_NUMBER or non-numeric text counts as 0.
     * NumberFormatException from parseInt is a subclass of IllegalArgumentException, so the catch
     * covers it.
     */
    public static int getSaveCount(TopLevelEntity cat) {
    	Map documentProperties = (Map) cat.getProperty(DOCUMENT_PROPERTIES);
        if (documentProperties != null) {
            String saveCountStr = (String)documentProperties.get(REVISION_NUMBER);
            if (saveCountStr != null) {
                try {
                    return Integer.parseInt(saveCountStr);
                }
                catch (IllegalArgumentException e) {
                    return 0;
                }
            }
        }
        return 0;
    }

    // --------------------------------- Saving of cartridge files -------
    
    public void saveCartridgeFile(Cartridge cat, String originalPathName,
            final SerializationContext cxt, String outputFormatType)
        throws IOException, SerialException {
        // Save current cartridge in a temp file.
        // If saving is successful then copy saved temp file to original file.
        File oldFile = new File(originalPathName);
        // The temp file is created in the target's own directory, so renameTo moves it within one
        // directory. On a serial or I/O error the temp file is deleted and the original file is
        // left as it was.
        File tempFile = File.createTempFile("temp", "car", oldFile.getParentFile());
        try {
            saveCartridgeFile(cat, tempFile.getPath(), originalPathName, cxt,
                    outputFormatType);
        }
        catch (SerialException e) {
            tempFile.delete();
            throw e;
        }
        catch (IOException e) {
            tempFile.delete();
            throw e;
        }
        // The old file is deleted first because File.renameTo can fail on some platforms when the
        // destination exists.
        if (oldFile.exists()) {
            oldFile.delete();
        }
        // A failed rename raises an IOException.
        if (!tempFile.renameTo(oldFile)) {
            throw new IOException("Error saving cartridge file");
        }
    }

    /**
     * Sets version info and stamps the document properties before writing, so the saved file
     * carries the new revision; these in-memory changes remain even if the write fails. pathName
     * is where the bytes go, and originalPathName is the name recorded on the cartridge
     * afterwards.
     */
    public void saveCartridgeFile(Cartridge cat, String pathName, String originalPathName,
            final SerializationContext cxt, String outputFormatType)
        throws IOException, SerialException {

        // set the version info
        cat.setVersionInfo(Cartridge.getCurrentVersionInfo());
        updateDocumentProperties(cat);
        
        // Format names are matched ignoring case, so "XML" and "Zip-Xml" are accepted; any
        // unmatched name falls through to plain XML.
        if (XML_FORMAT.equalsIgnoreCase(outputFormatType)) {
            log.debug("Saving Cartridge in XML format " + pathName);
            saveCartridgeXMLFormat(cat, pathName, originalPathName, cxt);
        }
        else if (ZIP_XML_FORMAT.equalsIgnoreCase(outputFormatType)) {
            log.debug("Saving Cartridge in ZIP-XML format " + pathName);
            saveCartridgeZipXMLFormat(cat, pathName, originalPathName, cxt);
        }
        else {
            saveCartridgeXMLFormat(cat, pathName, originalPathName, cxt);
        }
        
        // This line runs only after a successful write, since any exception above skips it.
        cat.setCartridgeFileName(originalPathName);
    }
    
   
    /**
     * Writes through DesignerProt's output stream, which is closed even when serialization fails.
     * "serial.filename" is set to the path actually written, which is the temp file when the save
     * comes through saveCartridgeFile with one path.
     */
    void saveCartridgeXMLFormat(Cartridge cat, String fileName, String originalPathName,
            final SerializationContext cxt)
        throws IOException, SerialException {
        
        DesignElementXML serializer = (DesignElementXML)
        cxt.getSerialManager().getDesignElementSerializer(cat, CartridgeHelper.XML_FORMAT);
        if (serializer != null) {
            OutputStream encFilterOutputStream = DesignerProt.createFileOutputStream(fileName);
            try {
                cxt.setProperty("serial.filename", fileName);
                serializer.write(cat, encFilterOutputStream, cxt);
            }
            finally {
                encFilterOutputStream.close();
            }
        }
    }

    void saveCartridgeZipXMLFormat(Cartridge cat, String fileName, String originalPathName,
            final SerializationContext cxt)
        throws IOException, SerialException {
        
        SafeFile.doFileCheck(fileName);
        
        ZipOutputStream zipOutputStream = new ZipOutputStream(
                new BufferedOutputStream(
                        new FileOutputStream(fileName)));
        try {
            // The entry takes the fixed name from getCartridgeXMLName, which is the name
            // openCartridgeFileXMLZipFormat looks for.
            String carXMLName = getCartridgeXMLName(originalPathName);
            OutputStream os = new IOUtil.ZipEntryOutputStream(zipOutputStream, carXMLName);
            try {
                DesignElementXML serializer = (DesignElementXML)
                cxt.getSerialManager().getDesignElementSerializer(cat, CartridgeHelper.XML_FORMAT);
                if (serializer != null) {
                    cxt.setProperty("serial.filename", fileName);
                    serializer.write(cat, os, cxt);
                }
            }
            finally {
                os.close();
            }
        }
        finally {
            // finish and close run even when serialization fails, so the archive is closed and its
            // permissions adjusted in every case.
            zipOutputStream.finish();
            zipOutputStream.close();
            FileUtil.elevateFileUserPermission(fileName);
        }
    }
    
}
