/*
 * Saves a format built in memory as MT999.xml at the root of the class path, so that
 * LoadSwiftFormat can find it by the name "MT999". The test then parses a full message with the
 * SWIFT input header and checks both the text block and the user header. Finally it runs the file
 * round trip through runTest. Every file it creates is deleted in the finally block.
 */
package com.ixnodor.transform.design.swift.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixnodor.transform.design.swift.SwiftField;
import com.ixnodor.transform.design.swift.SwiftFieldDef;
import com.ixnodor.transform.design.swift.SwiftFieldInstance;
import com.ixnodor.transform.design.swift.SwiftFieldOptionDef;
import com.ixnodor.transform.design.swift.SwiftFieldsFormat;
import com.ixnodor.transform.design.swift.SwiftTypeOptions;
import com.ixnodor.transform.design.swift.serial.xml.SwiftFieldsFormatXML;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.ExceptionHandler;
import com.ixnodor.transform.runtime.ExternalObject;
import com.ixnodor.transform.runtime.StringInputSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * LoadSwiftFormat loads a saved SWIFT format from the class path with the SWIFT input header,
 * parses a message with it and writes the message back unchanged.
 */
public class LoadSwiftFormatTest {

    /**
     * Block 1 is the basic header, block 2 the input application header, block 3 the user header
     * holding reference 108, and block 4 the text ending in "-}". The amount "1000," has no
     * trailing zeros, so the written copy can match the input exactly.
     */
    static final String MESSAGE = "{1:F01TESTDEFFAXXX0000000000}{2:I999TESTDEFFXXXXN}{3:{108:MUR999}}{4:\r\n"
            + ":20:REF123\r\n:32A:070701USD1000,\r\n-}";

    private static SwiftField field(String tag, String option, String format, String spec) {
        SwiftFieldDef def = new SwiftFieldDef(tag);
        def.setGeneric(false);
        def.addOption(new SwiftFieldOptionDef(option, format, spec));
        SwiftFieldInstance instance = new SwiftFieldInstance(def);
        instance.addOption(option, false, true);
        // getFieldName gives tag plus option for one selected option, so the field here is named
        // "32A".
        return new SwiftField(instance.getFieldName(), instance, SwiftTypeOptions.DEFAULT);
    }

    @Test
    public void parsesAndWritesBackAMessageOfASavedFormat() throws Exception {
        SwiftFieldsFormat format = new SwiftFieldsFormat("MT999");
        format.getDataFormat().addField(field("20", "", "16x", "(Reference)"));
        format.getDataFormat().addField(field("32", "A", "6!n3!a15d", "(Date)(Currency)(Amount)"));
        // The class-path root is turned into a directory, so saving there only works when the test
        // classes are on disk and not in an archive.
        File classes = new File(LoadSwiftFormatTest.class.getResource("/").toURI());
        File saved = new File(classes, "MT999.xml");
        // writeNode gives the inner content only, so it is wrapped in a SwiftMessageFormat element
        // to make a whole format file.
        Files.write(saved.toPath(), ("<SwiftMessageFormat>" + new SwiftFieldsFormatXML().writeNode(format, null)
                + "</SwiftMessageFormat>").getBytes(StandardCharsets.UTF_8));
        File messageFile = File.createTempFile("MT999", ".dat");
        try {
            // The cascading handler collects exceptions instead of throwing them, so an empty list
            // after parsing means the message was read without a problem.
            ExceptionHandler.CascadingExceptionHandler handler = new ExceptionHandler.CascadingExceptionHandler();
            ExternalObject parsed = LoadSwiftFormat.parse(new StringInputSource(MESSAGE), "MT999", true, handler);
            assertEquals(0, handler.getExceptions().size());
            DataObject data = parsed.getData();
            assertEquals("REF123", data.getSection(0).getElement(0).getField("Reference"));
            // Section 2 of the header is the user header block, where tag 108 goes under the name
            // "Message User Reference".
            DataObject userHeader = parsed.getHeader().getSection(2).getElement(0);
            assertEquals("MUR999", userHeader.getField("Message User Reference"));

            Files.write(messageFile.toPath(), MESSAGE.getBytes(StandardCharsets.UTF_8));
            // Parses the file, writes it back next to it and compares the two.
            assertTrue(LoadSwiftFormat.runTest(messageFile.getPath(), true));
        } finally {
            // The saved format is deleted from the class path so it is not left behind for later
            // runs.
            saved.delete();
            messageFile.delete();
            // The .xml and .swift files are the ones the run leaves next to the message file.
            new File(messageFile.getPath() + ".xml").delete();
            new File(messageFile.getPath() + ".swift").delete();
        }
    }
}
