/*
 * Clipboard payload carrying encrypted XML bytes and, optionally, encrypted text bytes, each
 * offered under its own custom DataFlavor and handed out as a new ByteArrayInputStream. Only
 * flavors whose byte array is non-null are advertised. isDataFlavorSupported and getTransferData
 * apply the same null checks, so all three methods agree on what can be requested. Losing
 * ownership of the clipboard needs no action.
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

/**
 * A Transferable which transfers encrypted XML and encrypted text
 * as input streams.
 *
 */
public class VolanteEncryptedXMLSelection implements Transferable, ClipboardOwner {

    /**
     * The class parameter names the representation class for the flavor. The DataFlavor
     * constructor loads that class, which is why ClassNotFoundException is handled below.
     */
    private static final String VOLANTE_ENRYPTED_XML_MIME_TYPE = "application/x-volante-enrypted-xml;class=com.ixnodor.transform.io.EncInputStream";
    private static final String VOLANTE_ENRYPTED_TEXT_MIME_TYPE = "application/x-volante-enrypted-text;class=com.ixnodor.transform.io.EncInputStream";

    public static DataFlavor ENCRYPTED_XML_FLAVOR;
    public static DataFlavor ENCRYPTED_TEXT_FLAVOR;
    public static DataFlavor XML_FLAVOR = DataFlavor.stringFlavor;

    static {
        // A failed class lookup prints the stack trace and leaves that flavor null.
        try {
            ENCRYPTED_XML_FLAVOR = new DataFlavor(VOLANTE_ENRYPTED_XML_MIME_TYPE);
            ENCRYPTED_TEXT_FLAVOR = new DataFlavor(VOLANTE_ENRYPTED_TEXT_MIME_TYPE);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private static final DataFlavor[] flavors = new DataFlavor[]{ENCRYPTED_XML_FLAVOR, ENCRYPTED_TEXT_FLAVOR};

    private byte[] encryptedXML;
    private byte[] encryptedText;

    /**
     * Creates a transferable object for the encrypted xml.
     */
    public VolanteEncryptedXMLSelection(byte[] encryptedXML) {
        // An XML-only selection does not offer the text flavor.
        this.encryptedXML = encryptedXML;
        this.encryptedText = null;
    }

    public VolanteEncryptedXMLSelection(byte[] encryptedXML, byte[] encryptedText) {
        this.encryptedXML = encryptedXML;
        this.encryptedText = encryptedText;
    }

    /**
     * Returns an array of the supported flavors.
     *
     * @see java.awt.datatransfer.Transferable#getTransferDataFlavors()
     */
    public DataFlavor[] getTransferDataFlavors() {
        // The XML flavor comes first, then the text flavor; an instance with both arrays null
        // advertises nothing.
        List toRet = new ArrayList();
        if (encryptedXML != null) {
            toRet.add(ENCRYPTED_XML_FLAVOR);
        }
        if (encryptedText != null) {
            toRet.add(ENCRYPTED_TEXT_FLAVOR);
        }
        return (DataFlavor[]) toRet.toArray(new DataFlavor[toRet.size()]);
    }

    /**
     * Returns true if the specified flavor is supported.
     *
     * @see java.awt.datatransfer.Transferable#isDataFlavorSupported(java.awt.datatransfer.DataFlavor)
     */
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        // The list is rebuilt on every call, so supported flavors always match the arrays
        // currently held.
        DataFlavor[] flavors = getTransferDataFlavors();
        for (int i = 0; i < flavors.length; i++) {
            if (flavor.equals(flavors[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the data in the specific mime-type.
     *
     * @see java.awt.datatransfer.Transferable#getTransferData(java.awt.datatransfer.DataFlavor)
     */
    public Object getTransferData(DataFlavor flavor)
        throws UnsupportedFlavorException, IOException {
        // Each request gets a new stream over the same array, so every read starts at the
        // beginning. A flavor this class does not offer, or one whose array is null, throws
        // UnsupportedFlavorException.
        if (encryptedXML != null && flavor.equals(ENCRYPTED_XML_FLAVOR)) {
            return new ByteArrayInputStream(encryptedXML);
        } else if (encryptedText != null && flavor.equals(ENCRYPTED_TEXT_FLAVOR)) {
            return new ByteArrayInputStream(encryptedText);
        } else {
            throw new UnsupportedFlavorException(flavor);
        }
    }

    /**
     * Implemented from ClipboardOwner.
     */
    public void lostOwnership(Clipboard clip, Transferable con) {
    }
}
