/*
 * Round-trips a SimpleGenericDataObject, whose fields are described by DataObjectMetaInfoImpl,
 * through DataObjectIO.serialize and DataObjectIO.parse. A decimal, a text and a time-only field
 * must come back equal. A byte array that does not parse must make parse throw TransformException.
 */
package com.ixnodor.transform.runtime.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ixnodor.transform.runtime.DataObjectMetaInfoImpl;
import com.ixnodor.transform.runtime.DesignerTypes;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.FieldMetaInfoImpl;
import com.ixnodor.transform.runtime.SimpleGenericDataObject;
import com.ixnodor.transform.runtime.TransformException;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;

import org.junit.Test;

public class DataObjectIOTest {

    /**
     * A message written in the binary form reads back; a field whose text does not parse fails the
     * read instead of being skipped.
     */
    @Test
    public void unparsableFieldFailsTheRead() throws Exception {
        // Field 0 is typed BIG_DECIMAL_TYPE; field 1 has no type given and reads back as the
        // string written.
        DataObjectMetaInfoImpl meta = new DataObjectMetaInfoImpl("Trade");
        meta.initFields(new FieldMetaInfo[] { new FieldMetaInfoImpl("Amount", DesignerTypes.BIG_DECIMAL_TYPE),
            new FieldMetaInfoImpl("Note") });
        SimpleGenericDataObject trade = new SimpleGenericDataObject(meta);
        trade.setField(0, new BigDecimal("1.5"));
        trade.setField(1, "x");
        // A separate object with the same meta info receives the parsed fields; parse fills it in
        // place.
        SimpleGenericDataObject read = new SimpleGenericDataObject(meta);
        DataObjectIO.parse(read, DataObjectIO.serialize(trade));
        assertEquals(new BigDecimal("1.5"), read.getField(0));
        assertEquals("x", read.getField(1));
        try {
            // parse must reject this hand-built byte array with a TransformException whose message
            // is exactly Parse Error, rather than skipping the bad field and filling in the rest.
            DataObjectIO.parse(new SimpleGenericDataObject(meta), new byte[] { 1, 3, 'a', 'b', 'c', 2, 1, 'y', 0 });
            fail();
        } catch (TransformException expected) {
            assertEquals("Parse Error", expected.getMessage());
        }
    }

    /** A time-only field reads back as the time it was written with, on the epoch's first day. */
    @Test
    public void timeOnlyFieldReadsBack() throws Exception {
        DataObjectMetaInfoImpl meta = new DataObjectMetaInfoImpl("Trade");
        meta.initFields(new FieldMetaInfo[] { new FieldMetaInfoImpl("At", DesignerTypes.TIME_ONLY_TYPE) });
        SimpleGenericDataObject trade = new SimpleGenericDataObject(meta);
        // A time-only pattern puts the time on the epoch's first day in the default zone; the
        // value read back must have this same form for equals to hold.
        trade.setField(0, new SimpleDateFormat("HH:mm:ss").parse("12:10:15"));
        SimpleGenericDataObject read = new SimpleGenericDataObject(meta);
        DataObjectIO.parse(read, DataObjectIO.serialize(trade));
        assertEquals(trade.getField(0), read.getField(0));
    }
}
