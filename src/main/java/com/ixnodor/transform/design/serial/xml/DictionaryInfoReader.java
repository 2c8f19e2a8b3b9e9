/*
 * Parses the whole file with SAX, but the handler keeps only three strings from the children of
 * the root element. Those strings and the file's path make up the returned info.
 */
package com.ixnodor.transform.design.serial.xml;

import com.ixnodor.transform.design.FieldDictionaryInfo;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import java.io.File;
import java.io.IOException;

/**
 * Reads which dictionary a field dictionary file holds, from the standard-group, field-type and
 * standard-version tags under its root, without building its fields. The info keeps the file's
 * name, from which the dictionary is loaded when it is needed.
 */
public class DictionaryInfoReader {

    public FieldDictionaryInfo readFile(File file) throws SAXException, ParserConfigurationException, IOException {
        HeaderHandler handler = new HeaderHandler();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Without namespace awareness, qName is the tag exactly as written, which is what
        // endElement compares against.
        factory.setNamespaceAware(false);
        factory.newSAXParser().parse(file, handler);
        // A header tag that is absent leaves its argument null; the arguments go in the order
        // group, version, field type.
        FieldDictionaryInfo info = new FieldDictionaryInfo(handler.group, handler.version, handler.fieldType);
        info.setFileName(file.getPath());
        return info;
    }

    /**
     * Collects the text of the three tags when they are children of the root element.
     */
    private static class HeaderHandler extends DefaultHandler {
        /**
         * The root element is depth 1, its children depth 2.
         */
        int depth;
        StringBuilder text;
        String group;
        String version;
        String fieldType;

        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            depth++;
            // A deeper child sets text to null, so a header tag with child elements records
            // nothing. For example: standard-group opens at depth 2, a child at depth 3 clears the
            // buffer, and at depth 2 the end then finds text null.
            text = depth == 2 ? new StringBuilder() : null;
        }

        public void characters(char[] ch, int start, int length) {
            if (text != null) {
                // SAX may deliver one text in several chunks, hence appending rather than
                // replacing.
                text.append(ch, start, length);
            }
        }

        public void endElement(String uri, String localName, String qName) {
            if (depth == 2 && text != null) {
                // Trimmed; if a header tag appears twice, the later value wins.
                String value = text.toString().trim();
                if (qName.equals("standard-group")) {
                    group = value;
                } else if (qName.equals(FieldDictionaryXML.FIELD_TYPE_TAG)) {
                    fieldType = value;
                } else if (qName.equals("standard-version")) {
                    version = value;
                }
            }
            // Cleared after every end tag, so text that follows a closed child is not collected.
            text = null;
            depth--;
        }
    }
}
