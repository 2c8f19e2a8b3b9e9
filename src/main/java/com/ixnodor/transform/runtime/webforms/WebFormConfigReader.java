/*
 * Parses the whole stream into a DOM, then walks the root's direct children once, turning each
 * webform or rawmessage element into a config object added to a WebFormsConfig. Each entry's
 * properties are read by a recursive walk. In it, property elements become name/value pairs, and
 * propertyset elements become child PropertySets that are filled the same way before being
 * attached under their name. Elements with other tags, and non-element nodes such as text and
 * comments, are skipped at every level.
 */
package com.ixnodor.transform.runtime.webforms;

import com.ixnodor.transform.runtime.util.PropertySet;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads webforms.xml:
 * <pre>
 * &lt;webforms&gt;
 *   &lt;webform name="Order entry" category="Orders"&gt;
 *     &lt;propertyset name="process"&gt;
 *       &lt;property name="internal.format" value="Order"/&gt;
 *     &lt;/propertyset&gt;
 *   &lt;/webform&gt;
 *   &lt;rawmessage name="OrderCSV" category="Orders"&gt;...&lt;/rawmessage&gt;
 * &lt;/webforms&gt;
 * </pre>
 * Entries keep the order of the file.
 */
public class WebFormConfigReader {
    static final String WEBFORM_TAG = "webform";
    static final String RAW_MESSAGE_TAG = "rawmessage";
    static final String PROPERTY_TAG = "property";
    static final String PROPERTY_SET_TAG = "propertyset";
    static final String NAME_ATTRIB = "name";
    static final String VALUE_ATTRIB = "value";
    static final String CATEGORY_ATTRIB = "category";

    public static WebFormsConfig read(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // The parser rejects a document that contains a DOCTYPE declaration. A parser lacking this
        // feature makes setFeature throw ParserConfigurationException, which read passes on.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        // The root element's own tag name is not checked.
        Element root = factory.newDocumentBuilder().parse(in).getDocumentElement();

        WebFormsConfig config = new WebFormsConfig();
        NodeList children = root.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (!(node instanceof Element)) {
                continue;
            }
            Element elm = (Element) node;
            // getAttribute gives an empty string for a missing attribute, so an entry without a
            // name or category gets an empty value rather than null.
            String name = elm.getAttribute(NAME_ATTRIB);
            String category = elm.getAttribute(CATEGORY_ATTRIB);
            if (elm.getTagName().equals(WEBFORM_TAG)) {
                WebFormConfig webForm = new WebFormConfig(name, category);
                readProperties(elm, webForm);
                config.addWebFormConfig(webForm);
            } else if (elm.getTagName().equals(RAW_MESSAGE_TAG)) {
                RawMessageConfig rawMessage = new RawMessageConfig(name, category);
                readProperties(elm, rawMessage);
                config.addRawMesageConfig(rawMessage);
            }
        }
        return config;
    }

    private static void readProperties(Element parent, PropertySet properties) {
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (!(node instanceof Element)) {
                continue;
            }
            Element elm = (Element) node;
            String name = elm.getAttribute(NAME_ATTRIB);
            if (elm.getTagName().equals(PROPERTY_TAG)) {
                properties.setProperty(name, elm.getAttribute(VALUE_ATTRIB));
            } else if (elm.getTagName().equals(PROPERTY_SET_TAG)) {
                // The child set is created with the current set passed to it before it is filled,
                // and nesting may go to any depth.
                PropertySet subProperties = new PropertySet(properties);
                readProperties(elm, subProperties);
                // Attached only after it is filled, under the propertyset element's name
                // attribute.
                properties.setPropertySet(name, subProperties);
            }
        }
    }
}
