/*
 * Holds two tests. The first builds XML with XMLWriterUtil, whose calls each return a piece of
 * text to concatenate, and fixes the exact result. That result uses tab indentation, the
 * configured line separator, skips empty values and empty attributes, and splits CDATA that
 * contains ]]>. The second runs DTDGenerator on one sample document and shows how the order and
 * counts of the children seen there become content models and attribute rules.
 */
package com.ixnodor.transform.util.xml;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XMLWriterUtilAndDTDTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void emptyValuesAndAttributesAreLeftOutAndCDataStaysWellFormed() {
        XMLWriterUtil writer = new XMLWriterUtil();
        writer.setLineSeparator("\n");
        writer.setIncludeXSI(false);
        // Attribute b has an empty value and is dropped, and tagValueIgnoreEmpty writes nothing at
        // all for an empty value.
        String xml = writer.getXMLDecl() + writer.startTagWithAttrIgnoreEmpty("r", new String[] { "a", "1", "b", "" })
                + writer.tagValueIgnoreEmpty("empty", "") + writer.tagValue("v", "a<b")
                + writer.tagValueWithAttribCData("d", "x]]>y", new String[] { "n", null }) + writer.endTag("r");
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<r a=\"1\">\n\t<v>a&lt;b</v>\n"
                + "\t<d n=\"\"><![CDATA[x]]]]><![CDATA[>y]]></d>\n</r>\n", xml);
    }

    @Test
    public void dtdFollowsTheOrderAndCountsOfTheChildrenSeen() throws Exception {
        File xml = tmp.newFile("lib.xml");
        Files.write(xml.toPath(), ("<lib id='1'><book lang='en'><title>A</title><author>x</author><author>y</author></book>"
                + "<book><title>B</title><note>n <b>bold</b></note></book><mag/></lib>").getBytes(StandardCharsets.UTF_8));
        File dtd = new File(tmp.getRoot(), "lib.dtd");
        // The generator's messages go to a writer that is discarded; only the DTD file is checked.
        new DTDGenerator().run(xml.getPath(), dtd.getPath(), new PrintWriter(new StringWriter()));
        // lib contains book twice and then mag once, which gives (book+,mag). Across the two
        // books, title appears once each (title), author twice in one and not at all in the other
        // (author*), and note in only one (note?). note mixes text with b, so it becomes
        // (#PCDATA|b)*. id is on the only lib, so it is #REQUIRED; lang is on only one book, so it
        // is #IMPLIED. mag has no content, so it is EMPTY.
        assertEquals("<!ELEMENT lib (book+,mag)>\n<!ATTLIST lib\n\tid CDATA #REQUIRED>\n"
                + "<!ELEMENT book (title,author*,note?)>\n<!ATTLIST book\n\tlang CDATA #IMPLIED>\n"
                + "<!ELEMENT title (#PCDATA)>\n<!ELEMENT author (#PCDATA)>\n<!ELEMENT note (#PCDATA|b)*>\n"
                + "<!ELEMENT b (#PCDATA)>\n<!ELEMENT mag EMPTY>\n",
                new String(Files.readAllBytes(dtd.toPath()), StandardCharsets.UTF_8));
    }
}
