/*
 * Builds a SwiftFieldsFormat in memory and reads the text block of a raw message with
 * GenericSwiftParser. The data object it produces is written back with GenericSwiftWriter, or with
 * GenericSwiftSystemMessageWriter for a system message. SwiftParser first splits the raw message
 * into its blocks, and only the text block reaches the generic parser. The writers check the
 * values as they write, so bad or missing data fails at write time with a SwiftException and an
 * error code.
 */
package com.ixnodor.transform.design.swift.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ixnodor.transform.design.loader.FormatManager;
import com.ixnodor.transform.design.swift.SwiftField;
import com.ixnodor.transform.design.swift.SwiftFieldDef;
import com.ixnodor.transform.design.swift.SwiftFieldInstance;
import com.ixnodor.transform.design.swift.SwiftFieldOptionDef;
import com.ixnodor.transform.design.swift.SwiftFieldsFormat;
import com.ixnodor.transform.design.swift.SwiftTypeOptions;
import com.ixnodor.transform.design.swift.SystemFieldDef;
import com.ixnodor.transform.design.swift.SystemMessageTaggedField;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.ExceptionHandler;
import com.ixnodor.transform.runtime.TransformContextImpl;
import com.ixnodor.transform.runtime.swift.SwiftException;
import com.ixnodor.transform.runtime.swift.SwiftHeaderTrailerType;
import com.ixnodor.transform.runtime.swift.SwiftInputImpl;
import com.ixnodor.transform.runtime.swift.SwiftMessageType;
import com.ixnodor.transform.runtime.swift.SwiftParser;

import org.junit.Test;

/**
 * The text block of a message read with a format built in the Designer's model, and written
 * back out, without generated code.
 */
public class GenericSwiftParserTest {

    /**
     * Builds a non-generic field with one option, selects that option as mandatory, and names the
     * field tag plus option letter, for example "32A".
     */
    private static SwiftField field(String tag, String option, String format, String specification) {
        SwiftFieldDef def = new SwiftFieldDef(tag);
        def.setGeneric(false);
        def.addOption(new SwiftFieldOptionDef(option, format, specification));
        SwiftFieldInstance instance = new SwiftFieldInstance(def);
        instance.addOption(option, false, true);
        return new SwiftField(tag + option, instance, SwiftTypeOptions.DEFAULT);
    }

    @Test
    public void readsTheFieldsOfAFormat() throws Exception {
        SwiftFieldsFormat format = new SwiftFieldsFormat("Swift");
        format.getDataFormat().addField(field("20", "", "16x", "(Reference)"));
        format.getDataFormat().addField(field("32", "A", "6!n3!a15d", "(Date)(Currency)(Amount)"));

        // SwiftParser splits the raw message into its brace blocks. initTextContent runs after
        // parseMessage and before getTextContent is read, which gives the parser the text of block
        // 4.
        SwiftParser blocks = new SwiftParser(SwiftHeaderTrailerType.SWIFT_INPUT_HEADER, SwiftMessageType.User);
        blocks.parseMessage(new SwiftInputImpl("{1:F01TESTDEFFAXXX0000000000}{2:I103TESTDEFFXXXXN}{4:\r\n"
                + ":20:REF123\r\n:32A:070701USD1000,00\r\n-}"), ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER);
        blocks.initTextContent();

        // The anonymous subclass calls initTokenizer in its instance initializer, so the tokenizer
        // is set up at construction, before parseData runs.
        GenericSwiftParser parser = new GenericSwiftParser(null, format, SwiftHeaderTrailerType.SWIFT_INPUT_HEADER) {
            {
                initTokenizer();
            }
        };
        DataObject data = parser.parseData(blocks.getTextContent());
        // Each field of the format becomes one section of the data object. Section 0 is field 20,
        // and its element 0 holds the subfield values by name.
        assertEquals("REF123", data.getSection(0).getElement(0).getField("Reference"));
        DataObject field32A = data.getSection(1).getElement(0);
        assertEquals("USD", field32A.getField("Currency"));

        // With NO_HEADER only the fields are written. writeHeader runs once on the context before
        // any writeData call.
        GenericSwiftWriter writer = new GenericSwiftWriter(format, SwiftHeaderTrailerType.NO_HEADER);
        TransformContextImpl cxt = new TransformContextImpl();
        writer.writeHeader(null, cxt);
        // The amount is a number in the data object; written back it drops its trailing zeros.
        assertEquals(":20:REF123\r\n:32A:070701USD1000,", writer.writeData(data, cxt));

        // A two-letter currency no longer fits 3!a. The writer checks the format itself and fails
        // with SWT304, even though the value was never parsed.
        field32A.setField("Currency", "US");
        try {
            writer.writeData(data, cxt);
            fail();
        } catch (SwiftException e) {
            assertEquals("SWT304", e.getErrorCode());
        }
    }

    @Test
    public void writesNoSystemMessageThatLacksAMandatoryField() throws Exception {
        // A system message is written as brace pairs of tag and value, {tag:value}, instead of
        // colon-tagged lines.
        SwiftFieldsFormat format = new SwiftFieldsFormat("MT020");
        format.setSwiftMessageType(com.ixnodor.transform.design.swift.SwiftMessageType.System);
        format.getDataFormat().addField(new SystemMessageTaggedField(new SystemFieldDef("Reference", "20", "16x", "(Reference)")));
        format.getDataFormat().addField(new SystemMessageTaggedField(new SystemFieldDef("MUR", "108", "16x", "(MUR)")));
        // createDataObject gives one slot per field in format order: index 0 is Reference (tag 20)
        // and index 1 is MUR (tag 108).
        DataObject data = FormatManager.createDataObject(format);
        // Only the MUR slot is filled, so the first write fails with SWT331 for the missing field
        // 20.
        data.setField(1, "MUR1");

        GenericSwiftSystemMessageWriter writer = new GenericSwiftSystemMessageWriter(format, SwiftHeaderTrailerType.NO_HEADER);
        TransformContextImpl cxt = new TransformContextImpl();
        writer.writeHeader(null, cxt);
        try {
            writer.writeData(data, cxt);
            fail();
        } catch (SwiftException e) {
            assertEquals("SWT331", e.getErrorCode());
        }
        data.setField(0, "REF");
        // Once field 20 has a value, both fields are written in format order, and the same writer
        // and context can be reused after the failure.
        assertEquals("{20:REF}{108:MUR1}", writer.writeData(data, cxt));
    }
}
