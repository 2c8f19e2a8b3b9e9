/*
 * Checks that a FAST field survives Java serialization with its encoding option. The field's FAST
 * type and encode operator are set, the field is written to an in-memory object stream and read
 * back, and the copy must report the same values.
 */
package com.ixnodor.transform.design.fast;

import static org.junit.Assert.assertSame;

import com.ixnodor.transform.design.DataTypeConstants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class FastDataFieldTest {

    @Test
    public void aSerializedFieldKeepsItsEncoding() throws Exception {
        FastDataField field = new FastDataField("Price", DataTypeConstants.DESIGNER_DOUBLE_TYPE);
        field.getEncodingOption().setFastType(FastType.DECIMAL);
        field.getEncodingOption().setEncodeOperator(EncodeOperator.COPY);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(field);
        }
        FastDataField copy;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            copy = (FastDataField) in.readObject();
        }
        // assertSame requires the values read back to be the very constant instances, not just
        // equal ones.
        assertSame(FastType.DECIMAL, copy.getEncodingOption().getFastType());
        assertSame(EncodeOperator.COPY, copy.getEncodingOption().getEncodeOperator());
    }
}
