/*
 * Tests XML schema and DTD import. Each parsing test writes schema text to a temporary file,
 * parses it with the XSD or DTD parser, and compares root names or the fields of the imported
 * format as strings. The names helper turns lists of NameInfo into plain name lists for those
 * comparisons. The batch test creates its DTD in the working directory instead of the temp folder,
 * so it can pass a relative name.
 */
package com.ixnodor.transform.design.input.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertTrue;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.MessageNormalizedFormat;
import com.ixnodor.transform.design.input.xml.dtd.DTDParser;
import com.ixnodor.transform.design.input.xml.xsd.XSDParser;
import com.ixnodor.transform.design.loader.FormatManager;
import com.ixnodor.transform.design.serial.xsd.InternalMessageSchemaDataFormatConverter;
import com.ixnodor.transform.design.serial.xsd.NormalizedFormatXSD;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.xml.sax.SAXParseException;

public class SchemaImportTest {

    private static File write(String suffix, String text) throws Exception {
        // createTempFile gives each call a unique name in the default temp directory, and
        // deleteOnExit removes the file when the JVM ends.
        File file = File.createTempFile("import", suffix);
        file.deleteOnExit();
        // The text is encoded as UTF-8 explicitly, so the bytes do not depend on the platform's
        // default charset.
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    /**
     * Every element must be a NameInfo, or the cast fails; an empty input gives an empty list.
     */
    private static List names(List nameInfos) {
        List names = new ArrayList();
        for (int i = 0; i < nameInfos.size(); i++) {
            names.add(((NameInfo) nameInfos.get(i)).getName());
        }
        return names;
    }

    /** The global elements of a schema are offered as roots; a schema that is not XML is refused. */
    @Test
    public void xsdImportFindsRootElements() throws Exception {
        // The %s placeholder takes the simple type of Item; this test fills it with string. Both
        // elements are global, so both are offered as roots, in declaration order, even though
        // Order refers to Item.
        String xsd = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:o' xmlns='urn:o'>"
                + "<xs:element name='Order'><xs:complexType><xs:sequence><xs:element ref='Item' maxOccurs='unbounded'/>"
                + "</xs:sequence></xs:complexType></xs:element><xs:element name='Item' type='xs:%s'/></xs:schema>";
        XSDParser parser = new XSDParser();
        assertTrue(parser.getErrorString(), parser.parse(write(".xsd", String.format(xsd, "string")).getPath()));
        assertEquals("[Order, Item]", names(parser.getRootElementNameInfos()).toString());
        // The root's namespace is the schema's targetNamespace, urn:o.
        assertEquals("urn:o", ((NameInfo) parser.getRootElementNameInfos().get(0)).getNamespace());
        try {
            // The xs:element tag is never closed, so parse throws SAXParseException instead of
            // returning false; the empty catch is the expected outcome.
            new XSDParser().parse(write(".xsd", "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'><xs:element name='A'></xs:schema>").getPath());
            fail("a schema that is not well-formed is imported");
        } catch (SAXParseException expected) {
        }
    }

    /** Root names that differ only in namespace are both offered once the choices are sorted. */
    @Test
    public void rootNamesDifferingOnlyInNamespaceStayDistinctWhenSorted() {
        // One NameInfo has namespace urn:a and the other is built without one; a set size of 2
        // shows that the ordering tells them apart, where comparing names alone would merge them
        // into one entry.
        TreeSet sorted = new TreeSet(Arrays.asList(new NameInfo[] { new NameInfo("Order", "urn:a"), new NameInfo("Order") }));
        assertEquals(2, sorted.size());
    }

    /** Each alternative of a choice may be absent once the schema is imported into an internal message. */
    @Test
    public void xsdChoiceImportsAsOptionalAlternatives() throws Exception {
        XSDParser parser = new XSDParser();
        // Pay holds a choice of Card or Cash, then the required Sum, then a repeating choice of
        // Note or Tag.
        assertTrue(parser.getErrorString(), parser.parse(write(".xsd", "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>"
                + "<xs:element name='Pay'><xs:complexType><xs:sequence><xs:choice><xs:element name='Card' type='xs:string'/>"
                + "<xs:element name='Cash' type='xs:string'/></xs:choice><xs:element name='Sum' type='xs:int'/>"
                + "<xs:choice maxOccurs='unbounded'><xs:element name='Note' type='xs:string'/><xs:element name='Tag' type='xs:string'/></xs:choice></xs:sequence>"
                + "</xs:complexType></xs:element></xs:schema>").getPath()));
        MessageNormalizedFormat format = new MessageNormalizedFormat("Pay");
        new NormalizedFormatXSD().read(format, parser, new FormatManager.SimpleSerializationContext());
        List fields = new ArrayList();
        for (Object o : format.getAllFields()) {
            fields.add(((DataField) o).getName() + (((DataField) o).isOptional() ? "?" : ""));
        }
        // Choice alternatives come back marked optional (?), Sum stays required, and the repeating
        // choice appears as the group field Group2 followed by its alternatives in one flat list.
        assertEquals("[Card?, Cash?, Sum, Group2, Note?, Tag?]", fields.toString());
    }

    /** A named complex type converts on its own, with no element around it. */
    @Test
    public void xsdComplexTypeImportsWithoutAnElement() throws Exception {
        XSDParser parser = new XSDParser();
        assertTrue(parser.getErrorString(), parser.parse(write(".xsd", "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>"
                + "<xs:complexType name='Party'><xs:sequence><xs:element name='Name' type='xs:string'/>"
                + "<xs:element name='Age' type='xs:int'/></xs:sequence></xs:complexType></xs:schema>").getPath()));
        MessageNormalizedFormat format = new MessageNormalizedFormat("Party");
        // The type is looked up with an empty first argument, since the schema declares no
        // targetNamespace, and it is visited with the converter directly instead of through
        // NormalizedFormatXSD.
        new InternalMessageSchemaDataFormatConverter(format).visit(parser.getSchemaSet(), parser.getSchemaSet().getComplexType("", "Party"));
        List fields = new ArrayList();
        for (Object o : format.getAllFields()) {
            fields.add(((DataField) o).getName());
        }
        assertEquals("[Name, Age]", fields.toString());
    }

    /** The roots of a DTD are the elements no other element contains. */
    @Test
    public void dtdImportFindsRootElements() throws Exception {
        // Order contains Item and Note, and Other contains Item; nothing contains Order or Other,
        // so exactly those two are roots.
        File dtd = write(".dtd", "<!ELEMENT Order (Item+, Note?)>\n<!ELEMENT Item (#PCDATA)>\n"
                + "<!ELEMENT Note (#PCDATA)>\n<!ELEMENT Other (Item)>\n");
        // The result is copied into an ArrayList for the names helper; comparing as sets ignores
        // order, and the size check rules out a duplicate root.
        List roots = names(new ArrayList(new DTDParser().getRootElements(dtd.getPath())));
        assertEquals(new HashSet(Arrays.asList(new String[] { "Order", "Other" })), new HashSet(roots));
        assertEquals(2, roots.size());
    }

    /** A DTD named relative to the working directory imports in batch mode, with root attributes before the records. */
    @Test
    public void dtdBatchImportFromRelativeNameWithRootAttribute() throws Exception {
        // new File("") resolved to absolute is the working directory, so the bare file name passed
        // to parse is a valid relative path.
        File dtd = File.createTempFile("import", ".dtd", new File("").getAbsoluteFile());
        dtd.deleteOnExit();
        Files.write(dtd.toPath(), ("<!ELEMENT Batch (Item*)>\n<!ATTLIST Batch id CDATA #IMPLIED>\n"
                + "<!ELEMENT Item (Name, Qty)>\n<!ELEMENT Name (#PCDATA)>\n<!ELEMENT Qty (#PCDATA)>\n").getBytes("UTF-8"));
        DTDParser parser = new DTDParser();
        // The root is chosen before parsing, and batch mode is prepared after it; the test keeps
        // that order.
        parser.setRootElementName(new NameInfo("Batch"));
        parser.parse(dtd.getName());
        parser.prepareMode(true);
        // In batch mode the record is Item, the repeated child of the Batch root, and not the root
        // itself.
        assertEquals("Item", parser.getRecord().getName());
    }
}
