/*
 * Puts encrypted XML and, optionally, encrypted text on an AWT clipboard as byte content. Each
 * payload is offered under its own custom flavor only while its array is non-null, and
 * getTransferData hands back a fresh stream over the matching array.
 */
package com.ixnodor.transform.util;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VolanteEncryptedXMLSelection implements Transferable, ClipboardOwner {

	private static final String VOLANTE_ENRYPTED_XML_MIME_TYPE = "application/x-volante-enrypted-xml;class=com.ixnodor.transform.io.EncInputStream";
	private static final String VOLANTE_ENRYPTED_TEXT_MIME_TYPE = "application/x-volante-enrypted-text;class=com.ixnodor.transform.io.EncInputStream";
	public static DataFlavor ENCRYPTED_XML_FLAVOR;
	public static DataFlavor ENCRYPTED_TEXT_FLAVOR;
	public static DataFlavor XML_FLAVOR = DataFlavor.stringFlavor;
	
	static {
		// The DataFlavor constructor loads the class named in the MIME type's class parameter; if
		// that fails the exception is only printed and both encrypted flavor fields stay null.
		try {
			ENCRYPTED_XML_FLAVOR = new DataFlavor(VOLANTE_ENRYPTED_XML_MIME_TYPE);
			ENCRYPTED_TEXT_FLAVOR = new DataFlavor(VOLANTE_ENRYPTED_TEXT_MIME_TYPE);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	private static final DataFlavor[] flavors = {ENCRYPTED_XML_FLAVOR, ENCRYPTED_TEXT_FLAVOR};

	private byte[] encryptedXML;
	private byte[] encryptedText;

	public VolanteEncryptedXMLSelection(byte[] encryptedXML)
    {
	     this.encryptedXML = encryptedXML;
	     this.encryptedText = null;
    }
	
	public VolanteEncryptedXMLSelection(byte[] encryptedXML, byte[] encryptedText)
    {
	     this.encryptedXML = encryptedXML;
	     this.encryptedText = encryptedText;
    }
	
	/**
	 * Builds the list in a fixed order, XML before text, skipping any payload that is null; with
	 * both arrays null the result is an empty array.
	 */
	public DataFlavor[] getTransferDataFlavors() {
		List toRet = new ArrayList();
		if(encryptedXML != null) {
			toRet.add(ENCRYPTED_XML_FLAVOR);
		}
		if (encryptedText != null) {
			toRet.add(ENCRYPTED_TEXT_FLAVOR);
		}
		return (DataFlavor [])toRet.toArray(new DataFlavor[0]);
    }

    /**
     * Support is judged from the current flavor list, so a flavor whose byte array is null counts
     * as unsupported.
     */
    public boolean isDataFlavorSupported(DataFlavor flavor) {
    	DataFlavor [] flavors = getTransferDataFlavors();
    	for(int i=0;  i< flavors.length; i++) {
    		if(flavor.equals(flavors[i])) {
    			return true;
    		}
    	}
		return false;
    }

    public Object getTransferData(DataFlavor flavor)
	throws UnsupportedFlavorException, IOException
    {
	 // A ByteArrayInputStream reads the held array directly, and each call returns a new stream
	 // positioned at offset 0, so repeated requests each read the whole payload.
	 if(encryptedXML != null && flavor.equals(ENCRYPTED_XML_FLAVOR) ){
		 return new ByteArrayInputStream(encryptedXML);
	 }
	 else if(encryptedText != null && flavor.equals(ENCRYPTED_TEXT_FLAVOR) ){
		 return new ByteArrayInputStream(encryptedText);
	 }
	 throw new UnsupportedFlavorException(flavor);
    }

    public void lostOwnership( Clipboard clipboard, Transferable contents) {
     //do nothing
    }
}
