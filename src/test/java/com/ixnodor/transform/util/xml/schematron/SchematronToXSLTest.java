/*
 * Compiles Schematron schemas to XSLT with SchematronToXSL and runs the result with the default
 * JAXP TransformerFactory, then checks the SVRL text the stylesheet writes. The validate helper
 * chains the steps: it writes the schema to a temporary file, has main convert it to rules.xsl,
 * and applies that stylesheet to the document. The tests cover abstract patterns with parameters,
 * sch:ns prefixes, messages built from sch:name and sch:value-of, reports, rule precedence within
 * one pattern, and refusal of an unknown is-a target.
 */
package com.ixnodor.transform.util.xml.schematron;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SchematronToXSLTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String SCHEMA = "<sch:schema xmlns:sch='http://purl.oclc.org/dsdl/schematron' queryBinding='xslt2'>"
            + "<sch:ns prefix='o' uri='urn:order'/>"
            + "<sch:pattern abstract='true' id='positive'><sch:rule context='$item'>"
            + "<sch:assert test='number($field) &gt; 0'><sch:name/> needs <sch:value-of select='$field'/> above 0</sch:assert>"
            + "</sch:rule></sch:pattern>"
            + "<sch:pattern id='lines' is-a='positive'><sch:param name='item' value='o:line'/><sch:param name='field' value='@qty'/></sch:pattern>"
            + "<sch:pattern id='order'><sch:rule context='o:order'><sch:report test='count(o:line) &gt; 2'>Large order</sch:report></sch:rule></sch:pattern>"
            + "</sch:schema>";

    private String validate(String schema, String document) throws Exception {
        // TemporaryFolder.newFile fails when the file already exists, so each test can call
        // validate only once.
        File sch = tmp.newFile("rules.sch");
        Files.write(sch.toPath(), schema.getBytes(StandardCharsets.UTF_8));
        File xsl = new File(tmp.getRoot(), "rules.xsl");
        SchematronToXSL.main(new String[] { sch.getPath(), xsl.getPath() });
        StringWriter svrl = new StringWriter();
        TransformerFactory.newInstance().newTransformer(new StreamSource(xsl))
                .transform(new StreamSource(new StringReader(document)), new StreamResult(svrl));
        return svrl.toString();
    }

    @Test
    public void schemaBecomesStylesheetThatReportsFailedAssertsAndReports() throws Exception {
        // The quantities are 2, 0 and 5, so only the second line fails qty > 0; three lines also
        // exceed the limit of 2, so the report fires.
        String svrl = validate(SCHEMA, "<order xmlns='urn:order'><line qty='2'/><line qty='0'/><line qty='5'/></order>");
        // Splitting on the element's opening text and subtracting one counts how often it occurs.
        assertEquals(1, svrl.split("<svrl:failed-assert").length - 1);
        assertTrue(svrl, svrl.contains("location=\"/order[1]/line[2]\""));
        // sch:name gives the context element's name, line, and value-of gives its qty of 0.
        assertTrue(svrl, svrl.contains("line needs 0 above 0"));
        assertTrue(svrl, svrl.contains("Large order"));
    }

    @Test
    public void firstMatchingRuleOfAPatternWins() throws Exception {
        String schema = "<sch:schema xmlns:sch='http://purl.oclc.org/dsdl/schematron'><sch:pattern>"
                + "<sch:rule context='b'><sch:report test='true()'>first</sch:report></sch:rule>"
                + "<sch:rule context='*'><sch:report test='true()'>second</sch:report></sch:rule>"
                + "</sch:pattern></sch:schema>";
        // Both rules match b, but within one pattern only the first matching rule fires for a
        // node. So b yields only first, and a, which only * matches, yields second, one of each.
        String svrl = validate(schema, "<a><b/></a>");
        assertEquals(1, svrl.split(">first<").length - 1);
        assertEquals(1, svrl.split(">second<").length - 1);
    }

    @Test(expected = TransformerException.class)
    public void patternOfAnUnknownAbstractPatternIsRefused() throws Exception {
        // is-a names an abstract pattern that does not exist, and the conversion must throw
        // TransformerException. An empty HashMap is passed as the third argument.
        SchematronToXSL.transformSchematronToXSL(new StringReader(
                "<sch:schema xmlns:sch='http://purl.oclc.org/dsdl/schematron'><sch:pattern is-a='none'/></sch:schema>"),
                new StringWriter(), new HashMap());
    }
}
