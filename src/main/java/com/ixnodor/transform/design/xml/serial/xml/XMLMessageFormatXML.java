/*
 * Serializes an XML message format under the root tag "XMLMessageFormat" with its fields under
 * "xmlfields". readFormatInfo reads only a format file's header into an XMLFormatInfo, using a
 * nested SAX-style reader that also collects the text of each entity-reference element it meets.
 * The reader is created on the first call and kept in a field, so its collected references persist
 * between uses unless init clears them.
 */
package com.ixnodor.transform.design.xml.serial.xml;

import com.ixnodor.transform.design.MessageFormatInfo;
import com.ixnodor.transform.design.serial.xml.DesignElementXML;
import com.ixnodor.transform.design.serial.xml.MessageFormatXML;
import com.ixnodor.transform.design.xml.XMLFormatInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class XMLMessageFormatXML extends MessageFormatXML {

    public static final String XML_MESSAGE_FORMAT="XMLMessageFormat";

    public XMLMessageFormatXML() {
    }

    public String getRootTag() {
        return XML_MESSAGE_FORMAT;
    }

    protected DesignElementXML createFieldsFormatXML() {
        return new XMLFieldsFormatXML();
    }

    protected String getFieldsTag() {
        return "xmlfields";
    }


    /**
     * Any failure, including a failing reader constructor or a result that is not an
     * XMLFormatInfo, is logged as a warning with the file path, and null is returned. Callers must
     * therefore handle null.
     */
    public MessageFormatInfo readFormatInfo(File formatFile) {
        try {
            // Creates the reader only once per instance, and later calls reuse it.
            if(XMLFormatFileReader == null){
                XMLFormatFileReader = new XMLFormatFileReader();
            }
            XMLFormatInfo XMLFormatInfo = (XMLFormatInfo)XMLFormatFileReader.readFile(formatFile);
            return XMLFormatInfo;
        } catch (Exception e) {
            log.warn("Error reading format file " + formatFile.getPath() ,e);
        }
        return null;
    }


    /**
     * Package-private and shares its name with the nested reader class, so the reader type and
     * this field look alike in the code.
     */
    XMLFormatFileReader XMLFormatFileReader ;


    /**
     * Uses the base reader with the root tag "XMLMessageFormat" and the fields tag "xmlfields",
     * the same text as the outer getFieldsTag. Reading stops at the "xml-attributes" tag.
     */
    public static class XMLFormatFileReader extends FormatFileReader {

        /**
         * Collects the trimmed text of every entity-reference element; init is what empties it.
         */
        List references = new ArrayList();

        public XMLFormatFileReader() throws SAXException, ParserConfigurationException {

        }

        protected String getFieldsTag() {
            return "xmlfields";
        }

        protected String getStopTag() {
            return "xml-attributes";
        }

        protected String getRootTag() {
            return "XMLMessageFormat";
        }

        /**
         * Records the text only when an entity-reference element closes with a non-null buffered
         * value, and does so before the base handling runs.
         */
        public void endElement(String localName) throws SAXException {
            if(localName.equals("entity-reference") && elementValue != null){
                String val = elementValue.toString().trim();
                references.add(val);
            }
            super.endElement(localName);
        }

        /**
         * Empties the collected references before the base reset, so references from an earlier
         * file are dropped.
         */
        protected void init() {
            references.clear();
            super.init();
        }

        protected MessageFormatInfo createFormatInfoImpl(String name, String version, String detailedName,
                                                                String category, String description) {
            // The last constructor argument is always null here. The reader's own references list
            // is then handed to the new info object.
            XMLFormatInfo formatInfo = new XMLFormatInfo(name, version, detailedName, category, description, null);
            formatInfo.setReferences(references);
            return formatInfo;
        }
    }
}
