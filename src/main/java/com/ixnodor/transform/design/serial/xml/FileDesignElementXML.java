/*
 * Reads and writes a file design element as an empty "file" tag whose name attribute holds the
 * element's file name.
 */
package com.ixnodor.transform.design.serial.xml;

import com.ixnodor.transform.design.FileDesignElement;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

public class FileDesignElementXML extends DesignElementXML {

    public static final String FILE_TAG = "file";
    /* Tags and attributes for contents */

    private final static String NAME_ATTR = "name";

    public String getRootTag() {
        return FILE_TAG;
    }

    public void read(IDesignElement designElement, org.w3c.dom.Element nd, SerializationContext cxt)
        throws SerialException {

        // The node name must be exactly "file"; anything else, including null, raises a
        // SerialException that reports the tag found.
        String name = nd.getNodeName();
        if (name == null || !name.equals(FILE_TAG)) {
            throw new SerialException(
                "Error importing from XML. Expected tag '" + FILE_TAG + "' found '" + name + "'");
        }
        FileDesignElement fileDesignElement = (FileDesignElement) designElement;
        // A DOM element without a name attribute returns an empty string here, so the file name is
        // set to "" rather than left unchanged.
        String fileName = nd.getAttribute(NAME_ATTR);
        fileDesignElement.setFileName(fileName);
    }

    /**
     * Writes an empty file element carrying the type TextFileElement and the element's full file
     * name, which read() takes back from the name attribute.
     */
    public StringBuffer writeNode(IDesignElement elm, SerializationContext cxt) {
        try {
            StringBuffer toRet = new StringBuffer();
            FileDesignElement fileDesignElement = (FileDesignElement) elm;
            toRet.append(startTagWithAttr(
                FILE_TAG,
                "type",
                "TextFileElement",
                NAME_ATTR,
                fileDesignElement.getFileName()));
            toRet.append(endTag(FILE_TAG));
            return toRet;
        }
        catch (RuntimeException e) {
            // Runtime failures, such as a ClassCastException when elm is not a FileDesignElement,
            // pass through unchanged.
            throw e;
        }
    }
}
