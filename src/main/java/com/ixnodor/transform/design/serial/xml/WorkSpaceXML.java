/*
 * Serializes a workspace as a workspace tag with its name, type and optional description. Each
 * child is saved only as a reference, holding its name and display name. Reading clears the
 * workspace's deletable children first and then re-adds references from the XML, so a read
 * replaces the existing content instead of merging with it.
 */
package com.ixnodor.transform.design.serial.xml;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.WorkSpace;
import com.ixnodor.transform.design.app.Designer;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WorkSpaceXML extends DesignElementXML {
    public static final String WORKSPACE_TAG = "workspace";
    public static final String WORKSPACE_ELEMENT_TAG = "element";
    public static final String DESCRIPTION_TAG = "description";
    public static final String NAME_TAG = "name";
    public static final String DISPLAY_TAG = "display";

    @Override
    public String getRootTag() {
        return "workspace";
    }

    @Override
    public StringBuffer writeNode(IDesignElement elm, SerializationContext cxt) throws SerialException {
        StringBuffer toRet = new StringBuffer();
        WorkSpace wsp = (WorkSpace) elm;
        // The type attribute is the workspace's registered design element name, the same attribute
        // that the collection readers use to look up the type.
        Designer.DesignElementInfo info = cxt.getDesigner().getDesignElementInfo(wsp);
        String designElementtype = info.getName();
        toRet.append(startTagWithAttr("workspace", "name", wsp.getName(), "type", designElementtype));
        toRet.append(tagCDATAValueIgnoreEmpty(DESCRIPTION_TAG, wsp.getDescription()));
        for (int i = 0; i < wsp.getChildCount(); i++) {
            IDesignElement wspElm = wsp.getChild(i);
            WorkSpace.ElementInfo elmInfo = wsp.getElementInfo(wspElm);
            String elmName = null;
            String elmType = null;
            // A child with no element info has no name and is left out of the XML.
            if (elmInfo != null) {
                elmName = elmInfo.getElementName();
                elmType = "reference";
            }
            if (elmName != null) {
                toRet.append(startTagWithAttr("element", "type", elmType));
                toRet.append(tagCDATAValue("name", elmName));
                toRet.append(tagCDATAValue("display", elmInfo.getElement().getDisplayName()));
                toRet.append(endTag("element"));
            }
        }
        toRet.append(endTag("workspace"));
        return toRet;
    }

    @Override
    public void read(IDesignElement elm, Element nd, SerializationContext cxt) throws SerialException {
        checkRootTag(nd, "workspace", cxt);
        WorkSpace wsp = (WorkSpace) elm;
        int cnt = wsp.getChildCount();
        // The loop runs backwards so that deleting a child does not shift the positions of
        // children not yet visited.
        for (int count = cnt - 1; count >= 0; count--) {
            IDesignElement desEmt = wsp.getChild(count);
            if (wsp.canDelete(desEmt)) {
                wsp.delete(desEmt);
            }
        }
        String wspName = nd.getAttribute("name");
        wsp.setName(wspName);
        String desc = getSingleChildElementValue(nd, DESCRIPTION_TAG);
        wsp.setDescription(desc);
        NodeList elements = getChildElements(nd);
        for (int i = 0; i < elements.getLength(); i++) {
            Element elmnt = (Element) elements.item(i);
            String wspElementType = elmnt.getAttribute("type");
            // Only children whose type attribute is "reference" are restored. Any other child,
            // such as the description, is skipped.
            if (wspElementType != null && wspElementType.equals("reference")) {
                String elmName = getSingleChildElementValue(elmnt, "name");
                String displayName = getSingleChildElementValue(elmnt, "display");
                wsp.addChildElementReference(elmName, displayName);
            }
        }
    }
}
