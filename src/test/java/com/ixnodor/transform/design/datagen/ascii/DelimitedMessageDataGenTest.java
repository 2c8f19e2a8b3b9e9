/*
 * Generates one record for an ASCII delimited message with string, integer and double fields and
 * checks that it yields one comma-separated value per field, each of the right kind. The generator
 * is built directly rather than looked up, and the spec is set to generate all fields before it is
 * bound to the generator.
 */
package com.ixnodor.transform.design.datagen.ascii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.ascii.ASCIIDelimitedExternalMessage;
import com.ixnodor.transform.design.datagen.DataGenSpecManager;
import com.ixnodor.transform.design.datagen.FieldsFormatDataGenSpec;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * Data generation: test data generated for an ASCII delimited message.
 */
public class DelimitedMessageDataGenTest {

    @Test
    public void generatedLineHasOneValuePerField() throws Exception {
        ASCIIDelimitedExternalMessage message = new ASCIIDelimitedExternalMessage();
        DataFormat record = message.getFieldsFormat().getDataFormat();
        record.addField(record.createField("Symbol", DataTypeConstants.DESIGNER_STRING_TYPE));
        record.addField(record.createField("Quantity", DataTypeConstants.DESIGNER_INT_TYPE));
        record.addField(record.createField("Price", DataTypeConstants.DESIGNER_DOUBLE_TYPE));

        ASCIIDelimitedFieldsFormatDataGen dataGen = new ASCIIDelimitedFieldsFormatDataGen();
        ((FieldsFormatDataGenSpec) DataGenSpecManager.getDataGenSpec(message)).setGenerateAllFields(true);
        // Binds the spec, whose all-fields flag was set just above, to this generator before any
        // data is generated.
        DataGenSpecManager.initializeSpec(message, dataGen);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        dataGen.generateData(message, out);

        String line = out.toString("UTF-8").trim();
        // The -1 limit keeps trailing empty values, so A,1, gives three parts and an empty price
        // fails the number parse.
        String[] values = line.split(",", -1);
        assertEquals(line, 3, values.length);
        assertTrue(line, values[0].length() > 0);
        assertTrue(line, values[1].matches("-?[0-9]+"));
        // Throws NumberFormatException, failing the test, if the price is not a number.
        Double.parseDouble(values[2]);
    }
}
