/*
 * Reads and writes lists of design elements as XML, finding a serializer for each element through
 * the context's serial manager. Writing appends each element's XML to one shared buffer in list
 * order. Reading runs in two passes. Pass 1 creates an element for every node, or an unresolved
 * placeholder when its type is unknown. Pass 2 walks the same nodes again to finish each element,
 * so it must get the list that pass 1 returned. A string context property records whether the
 * current operation is a paste.
 */
package com.ixnodor.transform.design.serial.xml;

import com.ixnodor.transform.design.DesignerException;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.UnresolvedElement;
import com.ixnodor.transform.design.app.Designer;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.ixnodor.transform.util.xml.XMLUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class DesignElementXMLUtils {
    protected static Log log = LogFactory.getLog("com.ixnodor.transform.design.serial.xml");
    /**
     * Context property key whose value is stored as the text "true" or "false".
     */
    private static final String PASTE_OPTION = "paste";
    public static final String INSERTED_ELEMENT = "inserted-element";

    /**
     * Appends each element's XML to toRet in list order. A missing serializer stops the whole
     * write with SerialException, and whatever was appended before then stays in toRet.
     */
    public static void writeElementCollection(DesignElementXML parent, List elements, StringBuffer toRet, SerializationContext cxt) throws SerialException {
        for (int i = 0; i < elements.size(); i++) {
            IDesignElement otherElm = (IDesignElement) elements.get(i);
            DesignElementXML serialXML = (DesignElementXML) cxt.getSerialManager().getDesignElementSerializer(otherElm, "xml");
            if (serialXML == null) {
                throw new SerialException(new StringBuffer("No serializer for ").append(otherElm.getName()).append(". Information for this element cannot be saved.").toString());
            }
            // inheritFrom runs before writeNode, so whatever the child serializer takes from the
            // parent is in place when it writes.
            serialXML.inheritFrom(parent);
            StringBuffer retVal = serialXML.writeNode(otherElm, cxt);
            toRet.append(retVal);
        }
    }

    /**
     * Pass 1 keeps one entry per node in node order, and pass 2 relies on that order to pair nodes
     * with entries.
     */
    public static List readElementCollectionPass1(NodeList otherElements, SerializationContext cxt) throws SerialException {
        List elementCollection = new ArrayList();
        for (int i = 0; i < otherElements.getLength(); i++) {
            Element elmnt = (Element) otherElements.item(i);
            IDesignElement childElm = readChildElementPass1(elmnt, cxt);
            if (childElm != null) {
                elementCollection.add(childElm);
            } else {
                log.error(new StringBuffer("Unrecognized element ").append(elmnt.getTagName()).toString());
            }
        }
        return elementCollection;
    }

    /**
     * Looks up the patched type attribute in the designer. A registered type is instantiated and
     * its serializer runs pass 1 on it. An unregistered type becomes an UnresolvedElement instead
     * of an error. A missing or empty type attribute throws.
     */
    public static IDesignElement readChildElementPass1(Element elm, SerializationContext cxt) throws SerialException {
        String designElementType = elm.getAttribute("type");
        if (designElementType == null || designElementType.length() == 0) {
            throw new SerialException(new StringBuffer("Unable to read element with tag '").append(elm.getTagName()).append("'").toString());
        }
        // Example: type "UniversalFormat" with a standard child of "COBOL Copybook" is looked up
        // as "CCBFormat".
        designElementType = patchDesignElementType(elm, designElementType);
        Designer.DesignElementInfo info = cxt.getDesigner().getDesignElementInfo(designElementType);
        if (info != null) {
            try {
                IDesignElement otherElm = info.newInstance();
                DesignElementXML designXML = (DesignElementXML) cxt.getSerialManager().getDesignElementSerializer(otherElm, "xml");
                if (designXML == null) {
                    throw new SerialException(new StringBuffer("Unable to read element with tag ").append(elm.getTagName()).append(" and type ").append(designElementType).toString());
                }
                designXML.readPass1(otherElm, elm, cxt);
                return otherElm;
            } catch (DesignerException e) {
                // The DesignerException from instantiation is kept as the cause of the
                // SerialException.
                throw new SerialException(new StringBuffer("Unable to read element with tag ").append(elm.getTagName()).append(" and type ").append(designElementType).toString(), e);
            }
        }
        // The node's XML fragment is kept, so the element can be written back without being
        // understood.
        UnresolvedElement unresolved = handleFormatOpenError(elm, designElementType, DesignElementXML.getXMLFragment(elm), cxt);
        return unresolved;
    }

    // Maps generic format types to their specialised types based on the "standard" child element.
    private static String patchDesignElementType(Element elm, String designElementType) {
        if (designElementType.equals("UniversalFormat")) {
            String standard = XMLUtils.getSingleChildElementValue(elm, "standard");
            if ("COBOL Copybook".equals(standard)) {
                designElementType = "CCBFormat";
            }
        } else if (designElementType.equals("XMLFormat")) {
            String standard = XMLUtils.getSingleChildElementValue(elm, "standard");
            if ("SWIFT MX".equals(standard)) {
                designElementType = "SwiftMXFormat";
            }
        }
        return designElementType;
    }

    /**
     * Logs a warning and passes the same message to cxt.onError, so both the log and the context's
     * error handler see it. The message quotes the raw type attribute, while the placeholder is
     * named with elmName. When pass 1 calls this, elmName is the patched type.
     */
    static UnresolvedElement handleFormatOpenError(Element elm, String elmName, String xmlFragment, SerializationContext cxt) throws SerialException {
        String designElementType = elm.getAttribute("type");
        String message = new StringBuffer("Unable to read element with tag '").append(elm.getTagName()).append("' of type ").append(designElementType).append(". This may be because you don't have the corresponding plug-in installed or is not licensed.").toString();
        log.warn(message);
        cxt.onError(message);
        UnresolvedElement format = new UnresolvedElement(elmName, xmlFragment);
        return format;
    }

    /**
     * index is the position in elementCollection, and nodes are visited in pass-1 order. index
     * moves on for a node whose raw type is registered, or whose pass-1 entry is an
     * UnresolvedElement.
     */
    public static void readElementCollectionPass2(NodeList otherElements, List elementCollection, SerializationContext cxt) throws SerialException {
        int index = 0;
        for (int i = 0; i < otherElements.getLength(); i++) {
            Element elmnt = (Element) otherElements.item(i);
            String designElementType = elmnt.getAttribute("type");
            // Nodes with an empty type are skipped here, because pass 1 already threw on them.
            if (designElementType != null && !designElementType.equals("")) {
                Designer.DesignElementInfo info = cxt.getDesigner().getDesignElementInfo(designElementType);
                if (info != null) {
                    IDesignElement otherElm = (IDesignElement) elementCollection.get(index);
                    readChildElementPass2(elmnt, otherElm, cxt);
                    index++;
                } else {
                    IDesignElement otherElm = (IDesignElement) elementCollection.get(index);
                    if (otherElm instanceof UnresolvedElement) {
                        index++;
                    }
                }
            }
        }
    }

    /**
     * Looks up the serializer for the element again and runs its second pass on the same node.
     */
    public static void readChildElementPass2(Element elmnt, IDesignElement otherElm, SerializationContext cxt) throws SerialException {
        DesignElementXML designXML = (DesignElementXML) cxt.getSerialManager().getDesignElementSerializer(otherElm, "xml");
        designXML.readPass2(otherElm, elmnt, cxt);
    }

    /**
     * Runs both passes over the same node list, in the order that pass 2 depends on.
     */
    public static List readElementCollection(NodeList otherElements, SerializationContext cxt) throws SerialException {
        List elementCollection = readElementCollectionPass1(otherElements, cxt);
        readElementCollectionPass2(otherElements, elementCollection, cxt);
        return elementCollection;
    }

    public static void disablePasteOption(SerializationContext cxt) {
        setPaste(cxt, false);
    }

    /**
     * Stores the flag as its string form, "true" or "false".
     */
    public static void setPaste(SerializationContext cxt, boolean paste) {
        cxt.setProperty(PASTE_OPTION, Boolean.toString(paste));
    }

    public static boolean isPaste(SerializationContext cxt) {
        // An unset property reads as false.
        return "true".equals(cxt.getProperty(PASTE_OPTION));
    }
}
