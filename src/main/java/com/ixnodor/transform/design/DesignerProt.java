/*
 * Hands out input and output streams, byte arrays and clipboard contents wrapped by the Enc stream
 * classes, with a process-wide option deciding whether output is encrypted. Both stream-reading
 * paths go through EncInputStream, while the write paths pass the current option to
 * EncOutputStream. The option is loaded lazily from the General section of the user configuration
 * on the first call to getENCRYPT_OPTION. Every write path and setter goes through that call, so a
 * value set in code is not later overwritten by the configuration. copyToClipboard chooses an
 * encrypted or a plain transferable, and getStringFromClipboard accepts either.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.io.Enc;
import com.ixnodor.transform.io.EncInputStream;
import com.ixnodor.transform.io.EncOutputStream;
import com.ixnodor.transform.swing.TransferableImpl;
import com.ixnodor.transform.util.ConfigurationUtil;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.ISection;
import com.ixnodor.transform.util.VolanteEncryptedXMLSelection;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * Gives out input and output streams that can be encrypted or unencrypted depending upon the configurations.
 *
 */
public class DesignerProt {
        /**
         * Option values passed to EncOutputStream; isEncrypted tests only the lowest bit, which is
         * set in 7 and clear in 0.
         */
        private static final int ENCRYPT_ENABLED = 7;
        private static final int ENCRYPT_DISABLED = 0;
        /**
         * Public and mutable; read it through getENCRYPT_OPTION so that the configuration has been
         * applied first.
         */
        public static int ENCRYPT_OPTION=ENCRYPT_DISABLED;
        /**
         * Set once the configuration has been consulted, whether or not it held a protection key.
         */
        private static boolean initialized =false;

        public static InputStream createFileInputStream(String pathName) throws SerialException{
            return createFileInputStream(pathName, null);
        }

		public static boolean isProtected(String pathName) throws SerialException{
			return EncInputStream.isProtected(pathName);
		}

		/**
		 * Passes the default key from Enc along with the optional user password; an IOException is
		 * rethrown as a SerialException that keeps the message and cause.
		 */
		public static InputStream createFileInputStream(String pathName, char[] userpassword) throws SerialException{
            InputStream in;
            try {
                in = new EncInputStream(pathName, Enc.DEFAULT_PASSWORD, userpassword);
            } catch (IOException e) {
                throw new SerialException(e.getMessage(), e);
            }
            return in;
        }

        /**
         * Wraps an existing stream with no user password; decryptString uses it, and so does
         * clipboard paste.
         */
        public static InputStream createInputStream(InputStream input) throws SerialException{
            InputStream in;
            try {
                in = new EncInputStream(input, Enc.DEFAULT_PASSWORD, null);
            } catch (IOException e) {
                throw new SerialException(e.getMessage(), e);
            }
            return in;
        }

        /**
         * Unlike the file variant, this lets an IOException propagate unchanged.
         */
        public static OutputStream createOutputStream(OutputStream output)  throws IOException {
            OutputStream outputStream;
            outputStream = new EncOutputStream(output,getENCRYPT_OPTION(),null, Enc.DEFAULT_PASSWORD, null);
            return outputStream;
        }

        /**
         * Closing the writer flushes the buffered text through the wrapping stream into the byte
         * buffer, so the bytes are taken only after close; read earlier, trailing output could be
         * missing.
         */
        public static byte[] enryptString(String text, String encoding) throws IOException  {
        	ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        	OutputStream stringStream = createOutputStream(byteArrayOutputStream);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(stringStream,encoding);
            outputStreamWriter.write(text);
            outputStreamWriter.close();
            return byteArrayOutputStream.toByteArray();
        }

        public static String decryptString(byte[] bytes, String encoding) throws IOException, SerialException  {
        	ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
            return decryptString(inputStream, encoding);
        }

        /**
         * Reads the whole text through IOUtil.readString, then closes the reader together with the
         * stream it wraps.
         */
        public static String decryptString(InputStream inputStream, String encoding) throws SerialException, IOException  {
            InputStream stringStream = createInputStream(inputStream);
            InputStreamReader inputStreamReader = new InputStreamReader(stringStream, encoding);
            String result = IOUtil.readString(inputStreamReader);
            inputStreamReader.close();
            return result;
        }

        public static OutputStream createFileOutputStream(String fileName)  throws SerialException{
        	return createFileOutputStream(fileName, null);
        }

        /**
         * Output is encrypted depending upon the configured option.
         * @param fileName
         * @param userPassword password provided by end user.
         * @return
         * @throws SerialException
         */
        public static OutputStream createFileOutputStream(String fileName, char[] userPassword)  throws SerialException{
            OutputStream outputStream;
            try {
                outputStream = new EncOutputStream(fileName,getENCRYPT_OPTION(), null, Enc.DEFAULT_PASSWORD, userPassword);
            } catch (IOException e) {
                throw new SerialException(e.getMessage(), e);
            }
            return outputStream;
        }

        /**
         * Triggers the one-time configuration read, then checks the lowest bit of the option.
         */
        public static boolean isEncrypted() {
            if ((getENCRYPT_OPTION()&1) != 0) {
                return true;
            }
            else {
                return false;
            }
        }

        /**
         * @param enc
         */
        public static void setEncrypted(boolean enc) {
            if (enc) {
                setENCRYPT_OPTION(ENCRYPT_ENABLED);
            }
            else {
                setENCRYPT_OPTION(ENCRYPT_DISABLED);
            }
        }

        /**
         * When encryption is on, both texts are encrypted as UTF-8 into one encrypted selection,
         * and null texts stay null. Otherwise the special text becomes the transferable's main
         * data and the generic text its XML data. In both cases the system clipboard takes the
         * contents with no owner callback.
         */
        public static void copyToClipboard(String specialtext, String genericText) {
            if (isEncrypted()) {
            	try {
            		byte[] specialData = null;
            		if ( specialtext!=null) {
            			specialData = DesignerProt.enryptString(specialtext, "utf-8");
            		}
            		byte[] genericData = null;
            		if ( genericText != null ) {
            			genericData = DesignerProt.enryptString(genericText, "utf-8");
            		}
            		VolanteEncryptedXMLSelection encryptedXMLSelection = new VolanteEncryptedXMLSelection(specialData, genericData);
    		        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    		        clipboard.setContents(encryptedXMLSelection, null);
            	}
            	catch(IOException e) {
            		
            	}
            }
            else {
            	TransferableImpl transferable = new TransferableImpl(specialtext, null);
                transferable.setXMLData(genericText);

                Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                clipboard.setContents(transferable, null);
            }
        }

        /**
         * This is called to retrived texts that are put using copyToClipboard
         * @return
         * @throws IOException
         * @throws UnsupportedFlavorException
         * @throws SerialException
         * @see copyToClipboard(String,String)
         */
        public static String getStringFromClipboard() throws IOException, UnsupportedFlavorException, SerialException {
 	        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
 	        Transferable content = clipboard.getContents(null);
 	        String dstData = null;
	        // The plain string flavor is tried first, so unencrypted copies and text from other
	        // applications are read directly; the encrypted flavor is decrypted as UTF-8 only when
	        // the plain flavor is missing. Null is returned for an empty clipboard or when neither
	        // flavor is offered.
	        if (content != null) {
	            if (content.isDataFlavorSupported(DataFlavor.stringFlavor)) {
	                dstData = (String) content.getTransferData(DataFlavor.stringFlavor);
	            }
	            else if ( content.isDataFlavorSupported(VolanteEncryptedXMLSelection.ENCRYPTED_XML_FLAVOR)) {
	            	InputStream stream = (InputStream)content.getTransferData(VolanteEncryptedXMLSelection.ENCRYPTED_XML_FLAVOR);
	            	dstData = DesignerProt.decryptString(stream, "utf-8");
	            }
	        }
	        return dstData;
        }

        /**
         * read the configuration information.
         * @return
         */
        public static int getENCRYPT_OPTION() {
        	// initialized is set before reading so that setEncrypted, which calls back here
        	// through setENCRYPT_OPTION, finds it true and does not recurse. Without a protection
        	// key in the section, the option keeps its current value.
        	if ( !initialized ) {
        		initialized = true;
        		// read configuration info
        		ISection generalSection = ConfigurationUtil.getUserConfig().getSection("General");
        		if ( generalSection!=null && generalSection.getKeyValue("protection", null) != null ) {
        			boolean protection = generalSection.getKeyBoolValue("protection", true);
        			setEncrypted(protection);
        		}
        	}
            return ENCRYPT_OPTION;
        }

        public static void setENCRYPT_OPTION(int encrypt_option) {
        	// Forces the one-time configuration read first; otherwise a later first read could
        	// replace the value set here.
        	getENCRYPT_OPTION(); // to read from configuration.
            ENCRYPT_OPTION = encrypt_option;
        }
}
