/*
 * Reads and writes a SWIFT input message format as XML under a SwiftInputFormat root element,
 * building on the generic input format handling. Each read or write override runs the superclass
 * step first and then passes the same element to a static helper in SwiftExternalMessageXML. This
 * keeps the SWIFT-specific part working on data the generic part has already produced or filled
 * in. Field formats are handled by a SwiftFieldsFormatXML.
 */
package com.ixnodor.transform.design.swift.serial.xml;

import com.ixnodor.transform.design.ExternalMessage;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xml.DesignElementXML;
import com.ixnodor.transform.design.serial.xml.InputFormatXML;
import com.ixnodor.transform.design.swift.SwiftExternalMessage;

import org.w3c.dom.Element;

public class SwiftInputFormatXML extends InputFormatXML {

   
    
    /**
     * Tag name for input message format in the xml file.
     */
    public static final String SWIFT_INPUT_FORMAT_TAG = "SwiftInputFormat";

    
    public SwiftInputFormatXML () {
    }

    /**
     * Returns the name of the root element ("SwiftInputFormat").
     */
    public String getRootTag() {
	return SWIFT_INPUT_FORMAT_TAG;
    }

    protected DesignElementXML getFieldFormatXML() {
	// A new instance is returned on every call, so no field-format object is shared between
	// messages.
	return new SwiftFieldsFormatXML();
    }

    /**
     * @see com.ixnodor.transform.design.serial.xml.MessageFormatXML#writeFormatDetails(com.ixnodor.transform.design.IDesignElement, com.ixnodor.transform.design.serial.SerializationContext)
     */
    public StringBuffer writeFormatDetails(IDesignElement elm, SerializationContext cxt) {
        // The generic details are written into the buffer first, and the SWIFT details are
        // appended to that same buffer, so they follow the generic ones in the output.
        StringBuffer toRet = super.writeFormatDetails(elm, cxt);
        // The cast throws ClassCastException if elm is not a SwiftExternalMessage.
        SwiftExternalMessageXML.writeFormatDetailsImpl(this, (SwiftExternalMessage) elm, toRet);
        return toRet;
    }

     /**
     * @see DesignElementXML#readFormatDetails(com.ixnodor.transform.design.IDesignElement, org.w3c.dom.Element, com.ixnodor.transform.design.serial.SerializationContext)
     */
    public void readFormatDetails(IDesignElement elm, Element nd, SerializationContext cxt) throws SerialException {
        super.readFormatDetails(elm, nd, cxt);
        // This runs after the generic read, so the SWIFT details are applied to an element the
        // superclass has already filled in.
        SwiftExternalMessageXML.readFormatDetailsImpl((SwiftExternalMessage) elm, nd);
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.serial.xml.MessageFormatXML#readFieldsFormat(com.ixnodor.transform.design.IDesignElement, org.w3c.dom.Element, com.ixnodor.transform.design.serial.SerializationContext)
     */
    protected void readFieldsFormat(IDesignElement elm,
    	Element nd, SerializationContext cxt) throws SerialException {
	super.readFieldsFormat(elm, nd, cxt);
	// The helper is called only after the superclass has read the fields, and it gets the element
	// alone, not the XML node.
	SwiftExternalMessageXML.readFieldsFormatImpl((ExternalMessage) elm);
    }
}
