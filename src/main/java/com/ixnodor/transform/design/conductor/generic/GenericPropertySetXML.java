/*
 * Parses an XML stream into GenericPropertySet objects, one per namespaced activity element found
 * under the root. read calls readActivity, which copies scalar child values onto the set and hands
 * the optional input and output sections to readElements. readElements walks the child elements,
 * and readElement dispatches by local name to readProperty or readPanel. readPanel calls
 * readElements again, so nested panels become a matching tree of GenericPropertyPanel objects with
 * children in source order. Errors from the XML layer and number-format errors from attribute
 * parsing both propagate out of read.
 */
package com.ixnodor.transform.design.conductor.generic;

import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.xml.XMLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class GenericPropertySetXML {

    private static final String NAMESPACE =
        "http://www.vendor.example/schema/conductor-extension";
    public static final String INPUT = "input";
    public static final String OUTPUT = "output";
    public static final String TYPE = "type";
    public static final String CLASS = "class";
    public static final String CATEGORY = "category";
    public static final String DESCRIPTION = "description";
    public static final String IMAGE = "image";
    public static final String PROPERTY = "property";
    public static final String PANEL = "panel";
    public static final String NAME = "name";
    public static final String LABEL = "label";
    public static final String COLUMNS = "columns";
    public static final String COMPONENT = "component";
    public static final String ENABLED = "enabled";
    public static final String REQUIRED = "required";

    public final List<GenericPropertySet> read(InputStream is)
            throws ParserConfigurationException, SAXException, IOException {
        List<GenericPropertySet> toRet = new ArrayList<GenericPropertySet>();
        Document document = XMLUtils.createDocumentNS(is);
        Element documentElement = document.getDocumentElement();
        // Activities are read in the order this NodeList returns them, and each becomes one entry
        // of the result. A root with no activity elements yields an empty list.
        NodeList activity = XMLUtils.getChildElementsByTagNameNS(documentElement, "activity", NAMESPACE);
        for (int i = 0; i < activity.getLength(); i++) {
            Element item = (Element) activity.item(i);
            GenericPropertySet genericPropertySet = readActivity(item);
            toRet.add(genericPropertySet);
        }
        return toRet;

    }




    private GenericPropertySet readActivity(Element documentElement) {
        GenericPropertySet genericPropertySet = new GenericPropertySet();

        // Each value comes from a single namespaced child element, and whatever
        // getSingleChildElementValueNS returns for it is stored unchanged.
        String type = XMLUtils.getSingleChildElementValueNS(documentElement, TYPE,
                NAMESPACE);
        String className = XMLUtils.getSingleChildElementValueNS(documentElement, CLASS,
                NAMESPACE);
        String name = XMLUtils.getSingleChildElementValueNS(documentElement, NAME,
                NAMESPACE);
        String category = XMLUtils.getSingleChildElementValueNS(documentElement, CATEGORY,
                NAMESPACE);
        String description = XMLUtils.getSingleChildElementValueNS(documentElement, DESCRIPTION,
                NAMESPACE);
        String image = XMLUtils.getSingleChildElementValueNS(documentElement, IMAGE,
                NAMESPACE);

        genericPropertySet.setType(type);
        genericPropertySet.setName(name);
        genericPropertySet.setImage(image);
        genericPropertySet.setDescription(description);
        genericPropertySet.setCategory(category);
        genericPropertySet.setClassName(className);

        // The input and output sections are optional. When one is absent, the matching Parameters
        // stays empty rather than becoming null.
        Element input = XMLUtils.getSingleChildElementNS(documentElement, INPUT, NAMESPACE);
        if (input != null) {
            readElements(genericPropertySet.getInputParameters(), input);
        }
        Element output = XMLUtils.getSingleChildElementNS(documentElement, OUTPUT, NAMESPACE);
        if (output != null) {
            readElements(genericPropertySet.getOutputParameters(), output);
        }

        return genericPropertySet;
    }

    private GenericPropertyPanel readPanel(Element parentNode) {
        GenericPropertyPanel genericPropertyPanel = new GenericPropertyPanel();
        // DOM getAttribute returns an empty string for an absent attribute, so the length checks
        // below leave the panel's defaults in place. A present but non-numeric gap or border makes
        // parseDouble throw NumberFormatException.
        String hgStr = parentNode.getAttribute("hg").trim();
        String vgStr = parentNode.getAttribute("vg");
        String borderStr = parentNode.getAttribute("border");
        String horizontalStr = parentNode.getAttribute("horizontal");
        String titleStyleStr = parentNode.getAttribute("title-style");
        if (hgStr != null && hgStr.length() > 0) {
            genericPropertyPanel.setHorizontalGap(Double.parseDouble(hgStr));
        }
        if (vgStr != null && vgStr.length() > 0) {
            genericPropertyPanel.setVerticalGap(Double.parseDouble(vgStr));
        }
        if (borderStr != null && borderStr.length() > 0) {
            genericPropertyPanel.setBorder(Double.parseDouble(borderStr));
        }
        if (horizontalStr != null && horizontalStr.length() > 0) {
            // Only the exact string "true" turns horizontal layout on. Any other non-empty value,
            // such as "TRUE" or "yes", sets it to false.
            genericPropertyPanel.setHorizontalLayout(horizontalStr.equals("true"));
        }
        if (titleStyleStr != null && titleStyleStr.length() > 0) {
            genericPropertyPanel.setTitleStyle(titleStyleStr);
        }
        // Children are read after the attributes, through the same readElements used for input and
        // output sections, which lets panels nest to any depth.
        readElements(genericPropertyPanel, parentNode);
        return genericPropertyPanel;
    }

    private void readElements(GenericContainer genericPropertyPanel, Element parentNode) {
        NodeList childElements = XMLUtils.getChildElements(parentNode);
        for (int index = 0; index < childElements.getLength(); index++) {
            Element childNode = (Element) childElements.item(index);
            readElement(genericPropertyPanel, childNode);
        }
    }

    private void readElement(GenericContainer genericContainer, Element childElm) {
        // Matching uses the local name, so the prefix in the source does not matter. Elements with
        // any other name are ignored without error.
        String tagName = childElm.getLocalName();
        if (tagName.equals(PROPERTY)) {
            GenericProperty genericProperty = readProperty(childElm);
            genericContainer.addChild(genericProperty);
        }
        if (tagName.equals(PANEL)) {
            GenericPropertyPanel childPanel = readPanel(childElm);
            genericContainer.addChild(childPanel);
        }

    }




    private GenericProperty readProperty(Element childElm) {
        GenericProperty genericProperty = new GenericProperty();
        String name = childElm.getAttribute(NAME);
        String label = childElm.getAttribute(LABEL);
        String def = childElm.getAttribute("default");
        String valuesStr = childElm.getAttribute("values");
        String type = childElm.getAttribute(TYPE);
        String component = childElm.getAttribute(COMPONENT);
        // required is true only for exactly "true", while enabled is true unless the attribute is
        // exactly "false". So an absent enabled attribute leaves the property enabled, and an
        // absent required attribute leaves it not required.
        boolean isRequired = childElm.getAttribute(REQUIRED).equals("true");
        boolean enabled = !childElm.getAttribute(ENABLED).equals("false");
        // Columns and rows are trimmed and parsed only when non-empty. For example, columns=" 3 "
        // gives 3, an absent attribute leaves the property's own value untouched, and a
        // non-integer value throws NumberFormatException.
        String cols = childElm.getAttribute(COLUMNS).trim();
        String rows = childElm.getAttribute("rows").trim();
        genericProperty.setName(name);
        genericProperty.setLabel(label);
        genericProperty.setType(type);
        genericProperty.setRequired(isRequired);
        genericProperty.setEnabled(enabled);
        genericProperty.setComponent(component);

        if (StringUtils.isNotEmpty(cols)) {
            genericProperty.setColumns(Integer.parseInt(cols));
        }
        if (StringUtils.isNotEmpty(rows)) {
            genericProperty.setRows(Integer.parseInt(rows));
        }

        if (StringUtils.isNotEmpty(valuesStr)) {
            // The values attribute is split on commas and each piece is trimmed, so "a, b ,c"
            // yields the pieces "a", "b" and "c".
            String[] split = StringUtils.split(valuesStr, ",");
            for (int i = 0; i < split.length; i++) {
                split[i] = split[i].trim();
            }
            genericProperty.setValues(split);
        }
        return genericProperty;
    }
}
