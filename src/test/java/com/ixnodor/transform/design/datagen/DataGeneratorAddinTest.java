/*
 * Starts the console designer once, takes the manager of its Data Generator add-in, and generates
 * sample data for FIX, FAST, SWIFT, XML, FpML and internal messages built in the tests. The
 * generate helper looks up the generator for a message, prepares the message's generation spec and
 * writes into memory with seed 11. Most tests then match the text against patterns that accept any
 * generated value. Other tests cover escaping, a deeply nested internal message, a saved spec read
 * back from its XML property, and separators in generated SWIFT text.
 */
package com.ixnodor.transform.design.datagen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.MessageNormalizedFormat;
import com.ixnodor.transform.design.app.ConsoleDesigner;
import com.ixnodor.transform.design.datagen.serial.xml.NormalizedFormatDataGenSpecXML;
import com.ixnodor.transform.design.datagen.swift.SwiftFieldGenerator;
import com.ixnodor.transform.design.fast.FastDataField;
import com.ixnodor.transform.design.fast.FastFieldsFormat;
import com.ixnodor.transform.design.fix.FIXDataField;
import com.ixnodor.transform.design.fix.FIXFieldsFormat;
import com.ixnodor.transform.design.fpml.FPMLExternalMessage;
import com.ixnodor.transform.design.input.xml.NameInfo;
import com.ixnodor.transform.design.swift.SwiftExternalMessage;
import com.ixnodor.transform.design.swift.SwiftField;
import com.ixnodor.transform.design.swift.SwiftFieldDef;
import com.ixnodor.transform.design.swift.SwiftFieldInstance;
import com.ixnodor.transform.design.swift.SwiftFieldOptionDef;
import com.ixnodor.transform.design.swift.SwiftFieldsFormat;
import com.ixnodor.transform.design.swift.SwiftHeaderTrailerType;
import com.ixnodor.transform.design.swift.SwiftTypeOptions;
import com.ixnodor.transform.design.xml.XMLDataFormat;
import com.ixnodor.transform.design.xml.XMLExternalMessage;
import com.ixnodor.transform.design.xml.XMLFieldsFormat;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Data generation: the Data Generator add-in of the console designer finds the generator
 * that designer.xml maps to a message's class, or to its nearest mapped superclass, and generates
 * a message of each kind.
 */
public class DataGeneratorAddinTest {

    /**
     * Shared by every test and set once in startDesigner.
     */
    static DataGenManager manager;

    @BeforeClass
    public static void startDesigner() throws Exception {
        // Points the designer's home and config at the project's src/main tree; both are set
        // before the console designer is requested.
        System.setProperty("designer.home", new File("src/main").getAbsolutePath());
        System.setProperty("designer.config", new File("src/main/config").getAbsolutePath());
        manager = ((DataGeneratorAddin) ConsoleDesigner.getConsoleDesigner().getApplication()
                .getAddin("Data Generator")).getDataGenManager();
    }

    private static String generate(IDesignElement elm) throws Exception {
        DesignElementDataGen dataGen = manager.getDataGenerator(elm);
        // A message class with no generator fails here, with the class name as the failure
        // message.
        assertNotNull(elm.getClass().getName(), dataGen);
        DataGenSpec spec = DataGenSpecManager.getDataGenSpec(elm);
        // For field-format specs every field is generated, so the patterns below can expect each
        // field the test added.
        if (spec instanceof FieldsFormatDataGenSpec) {
            ((FieldsFormatDataGenSpec) spec).setGenerateAllFields(true);
        }
        // The spec is initialized against the generator found above before any data is generated.
        DataGenSpecManager.initializeSpec(elm, dataGen);
        // The seed is fixed, but the assertions still use patterns rather than exact values.
        dataGen.setRandomSeed(11);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        dataGen.generateData(elm, out);
        return out.toString("UTF-8");
    }

    @Test
    public void fixMessageIsWrittenAsTagValuePairsAndFastIsRefused() throws Exception {
        FIXFieldsFormat fix = new FIXFieldsFormat("NewOrderSingle");
        FIXDataField id = new FIXDataField("ClOrdID", DataTypeConstants.DESIGNER_STRING_TYPE);
        id.setTag("11");
        FIXDataField qty = new FIXDataField("OrderQty", DataTypeConstants.DESIGNER_INT_TYPE);
        qty.setTag("38");
        fix.getDataFormat().addField(id);
        fix.getDataFormat().addField(qty);
        String text = generate(fix);
        // Tag 11, then tag 38, each written as tag=value and ended by the SOH character 0x01, with
        // OrderQty an integer that may be negative.
        assertTrue(text, text.matches("11=[^\001]+\00138=-?[0-9]+\001"));

        FastFieldsFormat fast = new FastFieldsFormat("Quote");
        fast.getDataFormat().addField(new FastDataField("Price", DataTypeConstants.DESIGNER_DOUBLE_TYPE));
        // A FAST format is expected to be refused with IllegalArgumentException and this exact
        // message, even though a generator was found for it.
        try {
            generate(fast);
            fail("FAST data was generated");
        } catch (IllegalArgumentException e) {
            assertEquals("Data generation to FAST not supported", e.getMessage());
        }
    }

    @Test
    public void swiftMessageGetsItsBlocks() throws Exception {
        SwiftExternalMessage message = new SwiftExternalMessage();
        message.setStandardName("MT999");
        DataFormat body = message.getFieldsFormat().getDataFormat();
        body.addField(swiftField("20", "", "16x", "(Reference)"));
        body.addField(swiftField("32", "A", "6!n3!a15d", "(Date)(Currency)(Amount)"));
        String text = generate(message);
        // Field 20 is 16x text, and 32A is date, currency and amount (6!n3!a15d). With the default
        // header and trailer, the fields sit on CRLF-ended lines among other blocks, hence (?s).*
        // on both sides.
        assertTrue(text, text.matches("(?s).*\r\n:20:[^\r\n]+\r\n:32A:[0-9]{6}[A-Z]{3}[0-9]+,[0-9]*\r\n.*"));

        // Without headers the last line ends the message, and a message with no field is empty.
        ((SwiftFieldsFormat) message.getFieldsFormat()).setHeaderAndTrailerType(SwiftHeaderTrailerType.NO_HEADER);
        text = generate(message);
        // Without headers the whole text must match: nothing may come before :20: and no CRLF may
        // follow the last field.
        assertTrue(text, text.matches(":20:[^\r\n]+\r\n:32A:[0-9]{6}[A-Z]{3}[0-9]+,[0-9]*"));
        // removeAllFields empties the same body the message holds, so the next generation has no
        // fields and must yield "".
        body.removeAllFields();
        assertEquals("", generate(message));
    }

    /**
     * Builds a non-generic SWIFT field with one option: an empty option gives the tag :20:, and
     * option A gives :32A:.
     */
    private static SwiftField swiftField(String tag, String option, String format, String spec) {
        SwiftFieldDef def = new SwiftFieldDef(tag);
        def.setGeneric(false);
        def.addOption(new SwiftFieldOptionDef(option, format, spec));
        SwiftFieldInstance instance = new SwiftFieldInstance(def);
        instance.addOption(option, false, true);
        return new SwiftField(instance.getFieldName(), instance, SwiftTypeOptions.DEFAULT);
    }

    @Test
    public void xmlMessageIsWrittenUnderItsRootAndFpmlUsesTheXmlGenerator() throws Exception {
        XMLExternalMessage message = new XMLExternalMessage();
        XMLFieldsFormat fields = message.getXMLFieldsFormat();
        NameInfo root = new NameInfo("Order");
        fields.getDTDOptions().setRootElement(root);
        fields.getDTDOptions().getModeProperties().setRecordElement(root);
        DataFormat order = fields.getDataFormat();
        order.addField(order.createField("Item", DataTypeConstants.DESIGNER_STRING_TYPE));
        order.addField(order.createField("Count", DataTypeConstants.DESIGNER_INT_TYPE));
        // Removes whitespace between tags so the pattern ignores the indentation and line breaks
        // of the output.
        String text = generate(message).replaceAll(">\\s+<", "><");
        assertTrue(text, text.matches("(?s).*<Order><Item>[^<]+</Item><Count>-?[0-9]+</Count></Order>.*"));

        // An FpML message is expected to get the XML fields-format generator class.
        assertTrue(manager.getDataGenerator(new FPMLExternalMessage()) instanceof
                com.ixnodor.transform.design.datagen.xml.XMLFieldsFormatDataGen);
    }

    @Test
    public void internalMessageNestedDeeperThanTheIndentIsWrittenAsXml() throws Exception {
        MessageNormalizedFormat message = new MessageNormalizedFormat("Deep");
        DataFormat format = message;
        // Each of the 55 levels occurs exactly once (min and max 1), so a single chain of nested
        // elements is generated down to Leaf.
        for (int i = 0; i < 55; i++) {
            DataFieldSection level = format.addSection("Level" + i);
            level.setMinOccurs(1);
            level.setMaxOccurs(1);
            format = level.getSectionFormat();
        }
        format.addField("Leaf", DataTypeConstants.DESIGNER_STRING_TYPE);
        String text = generate(message);
        // Leaf is expected on its own line after exactly 56 tabs, one per enclosing element: the
        // 55 levels plus one more.
        assertTrue(text, text.matches("(?s).*\n\t{56}<Leaf>[^<]+</Leaf>.*"));
    }

    @Test
    public void internalMessageValueWithAmpersandIsEscaped() throws Exception {
        InternalMessage message = new InternalMessage("Dept");
        DataField name = message.getNormalizedFormat().addField("Name", DataTypeConstants.DESIGNER_STRING_TYPE);
        ((DataFormatDataGenSpec) DataGenSpecManager.getDataGenSpec(message)).setDataPattern(name, new DataFieldPattern(name, "R&D"));
        String text = generate(message);
        // The pattern R&D must reach the output with its ampersand escaped as &amp;.
        assertTrue(text, text.contains("<Name>R&amp;D</Name>"));
    }

    @Test
    public void savedInternalMessagePatternIsReadBack() throws Exception {
        InternalMessage saved = new InternalMessage("Dept");
        DataField name = saved.getNormalizedFormat().addField("Name", DataTypeConstants.DESIGNER_STRING_TYPE);
        DataFormatDataGenSpec spec = (DataFormatDataGenSpec) DataGenSpecManager.getDataGenSpec(saved);
        spec.setDataPattern(name, new DataFieldPattern(name, "ABC"));
        InternalMessage reopened = new InternalMessage("Dept");
        DataField reopenedName = reopened.getNormalizedFormat().addField("Name", DataTypeConstants.DESIGNER_STRING_TYPE);
        // Writes the saved spec to XML and sets it as the reopened message's DATA_GEN_SPEC_XML
        // property. The reopened message has its own Name field object.
        reopened.setProperty(DataGenSpec.DATA_GEN_SPEC_XML, new NormalizedFormatDataGenSpecXML().writeNode(spec, null).toString());
        DataGenSpec read = DataGenSpecManager.getDataGenSpec(reopened);
        // The pattern must be found through the reopened message's field, so the read spec is
        // expected to tie the pattern to that field rather than to the saved one.
        assertEquals("ABC", ((DataFieldPattern) ((DataFormatDataGenSpec) read).getDataPattern(reopenedName)).getPattern());
    }

    @Test
    public void swiftTextBeforeASeparatorHoldsNoSeparator() {
        SwiftFieldGenerator generator = new SwiftFieldGenerator();
        generator.setRandomSeed(11);
        for (int i = 0; i < 20; i++) {
            // The x-string is given "/" as a separator to exclude, and the z-string is given "/"
            // too. Across 20 draws from the seeded generator, neither part may hold a slash.
            String value = generator.generateXCharStringMax(16, new String[] { "/" }, null) + generator.generateZCharStringMax(16, "/");
            assertTrue(value, value.indexOf('/') < 0);
        }
    }

    @Test
    public void xmlMessageWithAHeaderStartsWithTheDeclaration() throws Exception {
        XMLExternalMessage message = new XMLExternalMessage();
        XMLFieldsFormat fields = message.getXMLFieldsFormat();
        NameInfo root = new NameInfo("Order");
        fields.getDTDOptions().setRootElement(root);
        fields.getDTDOptions().getModeProperties().setRecordElement(root);
        fields.getDTDOptions().getModeProperties().setHeaderElement(new NameInfo("Head"));
        XMLDataFormat header = new XMLDataFormat("Header");
        header.addField(header.createField("Sender", DataTypeConstants.DESIGNER_STRING_TYPE));
        fields.setHeaderFormat(header);
        DataFormat order = fields.getDataFormat();
        order.addField(order.createField("Item", DataTypeConstants.DESIGNER_STRING_TYPE));
        String text = generate(message).replaceAll(">\\s+<", "><");
        // Anchored at the start: the text must open with the XML declaration, followed by the Head
        // element holding Sender. The replaceAll above has already removed the whitespace after
        // the declaration.
        assertTrue(text, text.matches("(?s)<\\?xml[^>]*\\?><Head><Sender>[^<]+</Sender></Head>.*"));
    }
}
