/*
 * Reads a three-field copybook into a fixed-layout message's fields format, seeds the generator,
 * switches on generation of every field, and checks the one record it writes against the layout's
 * offsets.
 */
package com.ixnodor.transform.design.datagen.universal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixnodor.transform.design.ccb.CCBExternalMessage;
import com.ixnodor.transform.design.datagen.DataGenSpecManager;
import com.ixnodor.transform.design.datagen.FieldsFormatDataGenSpec;
import com.ixnodor.transform.design.loader.FormatManager;
import com.ixnodor.transform.design.universal.serial.ccb.UniversalFieldsFormatCCB;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;

import org.junit.Test;

/**
 * Data generation: test data generated for a fixed-layout message defined from a
 * copybook.
 */
public class CopybookMessageDataGenTest {

    @Test
    public void generatedRecordFollowsTheLayout() throws Exception {
        String copybook = "       01  ITEM-RECORD.\n"
            + "           05  ITEM-ID       PIC 9(6).\n"
            + "           05  ITEM-NAME     PIC X(12).\n"
            + "           05  QUANTITY      PIC 9(4).\n";
        CCBExternalMessage message = new CCBExternalMessage();
        new UniversalFieldsFormatCCB().read(message.getFieldsFormat(), new StringReader(copybook),
                new FormatManager.SimpleSerializationContext());

        UniversalFieldsFormatDataGen dataGen = new UniversalFieldsFormatDataGen();
        // A fixed seed makes the generated values repeat from run to run.
        dataGen.setProperty("randomseed", Long.valueOf(7));
        ((FieldsFormatDataGenSpec) DataGenSpecManager.getDataGenSpec(message)).setGenerateAllFields(true);
        // The all-fields flag is set on the spec before the spec is bound to the generator, and
        // both steps come before any data is produced.
        DataGenSpecManager.initializeSpec(message, dataGen);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        dataGen.generateData(message, out);

        // ISO-8859-1 maps each byte to one char, so the length below counts bytes; trailing line
        // ends are stripped first.
        String record = out.toString("ISO-8859-1").replaceAll("[\r\n]+$", "");
        // PIC 9(6), X(12) and 9(4) give 6 + 12 + 4 = 22 characters, so the fields sit at offsets
        // 0-6, 6-18 and 18-22.
        assertEquals(record, 22, record.length());
        assertTrue(record, record.substring(0, 6).matches("[0-9]{6}"));
        assertTrue(record, record.substring(6, 18).trim().length() > 0);
        assertTrue(record, record.substring(18).matches("[0-9]{4}"));
    }
}
