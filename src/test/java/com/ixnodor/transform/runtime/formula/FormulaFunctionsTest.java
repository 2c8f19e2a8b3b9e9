/*
 * Exercises the static formula helpers the way generated rules and format runtimes call them, and
 * runs a generated order mapping that uses them. Each test feeds known inputs and checks exact
 * results. The inputs cover null handling, strict date parsing, comparison by value, rounding and
 * truncation of large numbers, a time zone side effect, and searches at byte offsets in raw or
 * encoded messages.
 */
package com.ixnodor.transform.runtime.formula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evsano.external.ordercsv.OrderCSVExternalObject;
import com.evsano.external.ordercsv.OrderCSVRecordData;
import com.evsano.internal.order.OrderNormalizedObject;
import com.evsano.mapping.OrderCSVToOrderMessageMapping;
import com.ixnodor.transform.runtime.ByteArrayInputSource;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformContextImpl;
import com.ixnodor.transform.runtime.TransformRuntimeException;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class FormulaFunctionsTest {

    /**
     * The calls that the sample order cartridge's generated rules and the format runtimes make.
     */
    @Test
    public void generatedRulesCallsWork() {
        // validation rules of the order CSV
        assertTrue(ValidationFunctions.valueIn("SELL", new String[] { "BUY", "SELL" }));
        assertFalse(ValidationFunctions.valueIn("HOLD", new String[] { "BUY", "SELL" }));
        // The message is built from two nested concat calls, as generated rules assemble it, and
        // must match the text exactly.
        assertEquals("Invalid value HOLD. Allowed values are 'BUY' or 'SELL'.", TextFunctions.concat(
            TextFunctions.concat("Invalid value ", "HOLD"), ". Allowed values are 'BUY' or 'SELL'."));
        assertTrue(TextFunctions.length("IBMXX") >= 5);
        // today() is compared with the current instant, so it must never lie in the future.
        assertTrue(DateFunctions.lessEqual(DateFunctions.today(), new Date()));
        // text, date and number formatting of the format runtimes
        assertEquals("007", TextFunctions.lpad("7", '0', 3));
        assertEquals(12, FormatFunctions.toInt(TextFunctions.left("12:30", 2)));
        // isDate must reject fields out of range, such as hour 25, so parsing with HHmm is strict
        // rather than lenient.
        assertTrue(FormatFunctions.isDate("1230", "HHmm"));
        assertFalse(FormatFunctions.isDate("2561", "HHmm"));
        Date date = FormatFunctions.parseDate("20240229", "yyyyMMdd");
        assertEquals("2024-02-29", FormatFunctions.formatDate(date, "yyyy-MM-dd"));
        // The dropped digit 5 rounds up, so 2.345 becomes 2.35. BigDecimal.equals also compares
        // scale, so the result must carry scale 2.
        assertEquals(new BigDecimal("2.35"), MathFunctions.round(new BigDecimal("2.345"), 2));
        // Follows String.format: %05d pads 42 with zeros to five digits.
        assertEquals("00042-x", FormatFunctions.format("%05d-%s", new Object[] { 42, "x" }));
    }

    /**
     * The sample cartridge's generated mapping, run through the runtime's message mapping: the
     * order type goes through TextFunctions.equal and a missing trade date becomes
     * DateFunctions.today.
     */
    @Test
    public void generatedOrderMappingRunsThroughTheRuntime() throws Exception {
        // Only the account number and order type are set; the trade date stays null, so the
        // mapping has to fill it.
        OrderCSVRecordData data = new OrderCSVRecordData();
        OrderCSVRecordData.Records in = (OrderCSVRecordData.Records) data.getRecords().createElement();
        data.getRecords().addElement(in);
        in.setAccount_Number("ACC-9");
        in.setOrder_Type("BUY");
        // The external object wraps the record data with null in its other two arguments; the
        // mapping writes into a fresh normalized object.
        OrderNormalizedObject out = (OrderNormalizedObject) new OrderCSVToOrderMessageMapping().map(
            new OrderCSVExternalObject(null, data, null), new OrderNormalizedObject(), new TransformContextImpl());
        OrderNormalizedObject.Records record = (OrderNormalizedObject.Records) out.getRecords().getElement(0);
        assertEquals("ACC-9", record.getAccount_Number());
        // The order type BUY is mapped to the single letter B.
        assertEquals("B", record.getOrder_Type());
        Calendar cal = Calendar.getInstance();
        cal.setTime(record.getTrade_Date());
        // Hour, minute and second summing to zero shows that the filled trade date carries no time
        // of day in the default zone.
        assertEquals(0, cal.get(Calendar.HOUR_OF_DAY) + cal.get(Calendar.MINUTE) + cal.get(Calendar.SECOND));
    }

    @Test
    public void badTextIsARuntimeConversionError() {
        // isInt answers false for both unparsable text and null instead of throwing.
        assertFalse(FormatFunctions.isInt("1x"));
        assertFalse(FormatFunctions.isInt(null));
        try {
            // The same text given to toInt throws TransformRuntimeException, a conversion error
            // rather than a default value.
            FormatFunctions.toInt("1x");
            fail();
        } catch (TransformRuntimeException e) {
            // expected
        }
        try {
            // A lenient parser would roll month 13 into the next year; this call must fail
            // instead.
            FormatFunctions.parseDate("20241301", "yyyyMMdd");
            fail();
        } catch (TransformRuntimeException e) {
            // expected: month 13 is not rolled over
        }
        // A null input gives null, not an error.
        assertEquals(null, FormatFunctions.parseDate(null, "yyyyMMdd"));
    }

    @Test
    public void valueInComparesByValueAndSkipsNull() {
        // BigDecimal 1.0 and 1 differ under equals because of their scale, so valueIn must compare
        // by numeric value to answer true.
        assertTrue(ValidationFunctions.valueIn(new BigDecimal("1.0"), new BigDecimal[] { new BigDecimal("1") }));
        // A null Integer is never found, even in a list holding 0, so null is neither unboxed nor
        // treated as zero.
        assertFalse(ValidationFunctions.valueIn((Integer) null, new int[] { 0 }));
        assertTrue(ValidationFunctions.valueIn(Integer.valueOf(3), new int[] { 1, 3 }));
    }

    @Test
    public void truncAndCeilingKeepLargeAndFractionalValues() {
        // A value already on a multiple of the step stays put: 7.5 with step 0.5 remains 7.5.
        assertEquals(7.5, MathFunctions.ceiling(7.5, 0.5), 0);
        // 3000000000.9 lies outside int range, so trunc must not pass through an int; with 0
        // places it gives 3000000000.0.
        assertEquals(3000000000.0, MathFunctions.trunc(3000000000.9, 0), 0);
        // The fourth decimal is dropped without rounding, so 5000000.1239 becomes 5000000.123,
        // compared within 1e-6.
        assertEquals(5000000.123, MathFunctions.trunc(5000000.1239, 3), 1e-6);
    }

    /**
     * A date built with a zone offset leaves later dates of the same thread in the default zone.
     */
    @Test
    public void offsetDateLeavesTheDefaultZoneAlone() {
        // cal holds the expected local date and time in the default zone, with every other field
        // cleared.
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(2024, Calendar.MARCH, 1, 10, 0, 0);
        // The default zone's offset in minutes at that instant, plus 180, gives a zone three hours
        // away from the default.
        int offset = cal.getTimeZone().getOffset(cal.getTimeInMillis()) / 60000 + 180;
        // The result is ignored; only a side effect could matter. The following zone-less call
        // must still use the default zone and match cal, and newDateTime takes months from 1, so 3
        // stands for Calendar.MARCH.
        DateFunctions.newDateTimeTZ(offset, 2024, 3, 1, 10, 0, 0);
        assertEquals(cal.getTime(), DateFunctions.newDateTime(2024, 3, 1, 10, 0, 0));
    }

    @Test
    public void searchesFindTheRightPlace() throws Exception {
        assertEquals(2, TextFunctions.split(",", "a,b,", 2).size());
        // The marked bytes sit far into a 10000-byte buffer, so peek must read at the given offset
        // and not from the start.
        byte[] data = new byte[10000];
        data[9000] = 'x';
        data[9001] = 'y';
        assertEquals("xy", new String(new MessageScanner(data).peek(9000, 2), "US-ASCII"));
        // in UTF-8 '\u00e0' and '\u00e9' share the leading byte 0xC3
        RawMessage message = new ByteArrayInputSource("\u00e0\u00e9".getBytes("UTF-8"));
        message.setEncoding("UTF-8");
        assertEquals(2, MessageFunctions.findFirst(message, '\u00e9'));
    }
}
