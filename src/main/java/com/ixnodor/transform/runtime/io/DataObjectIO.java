/*
 * Converts a DataObject to a compact byte form and back. serialize hands the object to write,
 * which emits each non-null field as its index plus one followed by its value. Nested objects and
 * section elements are written recursively, and each object ends with a 0. parse hands the bytes
 * to read, which decodes each value using the receiving object's field metadata, so both sides
 * must share that metadata. Numbers use fixed-width big-endian bytes, while indexes, counts,
 * characters and date/time parts use the seven-bits-per-byte encoding of writeFastUnsignedInt and
 * readFastUnsignedInt.
 */
package com.ixnodor.transform.runtime.io;

import com.ixnodor.transform.lang.ByteBuffer;
import com.ixnodor.transform.lang.Wrapper;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.DesignerTypes;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.runtime.Parsing;
import com.ixnodor.transform.runtime.TransformException;

import java.io.DataInput;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

/**
 * This class can be used to serialize and parse
 * a DataObject to/from an array of bytes.
 */
public class DataObjectIO {

    /**
     * Flag bit in each byte of the variable-length integer encoding: set means more bytes follow,
     * clear marks the last byte.
     */
    private static final int EIGHTH_BIT_SET = 1 << 7;
    /**
     * Mask keeping the seven payload bits of such a byte.
     */
    private static final int EIGHTH_BIT_CLEARED = 0x7F;

    /**
     * Writes obj into a growing in-memory buffer and returns its bytes; an IOException while
     * writing is rethrown as a TransformException.
     */
    public static byte[] serialize(DataObject obj) throws TransformException
    {
        try
        {
            ByteBuffer bos = new ByteBuffer(50, null);
            write(obj, bos);
            return bos.toByteArray();
        }
        catch(IOException e)
        {
            throw new TransformException("Write Error", e);
        }
    }

    public static void parse(DataObject obj, byte[] data) throws TransformException
    {
        try
        {
            ByteBuffer bis = new ByteBuffer(data);
            read(obj, bis);
            // read stops at the first 0 end flag of the top object, so any remaining byte means
            // the input held more than one encoded object.
            if (bis.hasMore())
            {
                throw new TransformException("Unexpected characters at the end of serialized message");
            }
        }
        catch(IOException e)
        {
            throw new TransformException("Parse Error", e);
        }
    }

    /**
     * Emits one record per non-null field in field order, then 0. The index is stored plus one so
     * field 0 is written as 1 and the value 0 stays free for the end flag; e.g. with only fields 0
     * and 3 set the stream is 1, value, 4, value, 0.
     */
    private static void write(DataObject obj, ByteBuffer out) throws IOException
    {
        DataObjectMetaInfo mi = obj.getMetaInfo();

        int flds = obj.getFieldCount();
        for(int i=0; i < flds; i++)
        {
            // A FieldNotFoundException at any step skips only this field; the loop moves on to the
            // next index.
            try
            {
                // Null fields are left out entirely; on read such fields keep whatever the target
                // already holds.
                if (obj.isNull(i)) continue;

                FieldMetaInfo fmi = mi.getFieldMetaInfo(i);
                Object fldVal = obj.getField(i);
                int indexToWrite = fmi.getIndex() + 1;

                // A section is written as its index, its element count, then each element as a
                // full nested record with its own end flag.
                if (fldVal instanceof DataObjectSection)
                {
                    DataObjectSection sec = (DataObjectSection) fldVal;
                    int size = sec.getElementCount();
                    // Empty sections write nothing, so on read the section is not cleared and
                    // keeps its earlier elements.
                    if (size>0)
                    {
                        writeFastUnsignedInt(out, indexToWrite);
                        writeFastUnsignedInt(out, size);

                        for(int j=0; j < sec.getElementCount(); j++)
                        {
                            DataObject dObj = sec.getElement(j);
                            write(dObj, out);
                        }
                    }
                }
                else if (fldVal instanceof DataObject)
                {
                    // A nested object is its index followed by its own field list and 0 flag, with
                    // no length prefix; the reader finds its end by that flag.
                    writeFastUnsignedInt(out, indexToWrite);
                    write((DataObject) fldVal, out);
                }
                else
                {
                    // Plain values are encoded by the field's declared designer type, not by the
                    // runtime class of the value.
                    writeFastUnsignedInt(out, indexToWrite);
                    DesignerType type = fmi.getDesignerType();

                    writeField(fldVal, type, out);
                }
            }
            catch(FieldNotFoundException e)
            {
                // Ignore
            }
        }
        writeFastUnsignedInt(out, 0); // End flag
    }


    /**
     * Encodes one scalar by its designer type; each branch casts to the wrapper class that type
     * implies, so a value of another class fails with ClassCastException. Types without a branch
     * go through type.format and are stored as strings, which readField turns back with
     * type.parse.
     */
    private static void writeField(Object fldVal, DesignerType type, ByteBuffer out) throws IOException
    {
        if (type == DesignerTypes.STRING_TYPE)
        {
            writeString(out, (String) fldVal);
        }
        else if (type == DesignerTypes.INT_TYPE)
        {
            writeIntBigEndian(out, ((Integer) fldVal).intValue());
        }
        else if (type == DesignerTypes.LONG_TYPE)
        {
            writeLongBigEndian(out, ((Long) fldVal).longValue());
        }
        else if (type == DesignerTypes.DOUBLE_TYPE)
        {
            writeDoubleBigEndian(out, ((Double) fldVal).doubleValue());
        }
        else if (type == DesignerTypes.FLOAT_TYPE)
        {
            writeFloatBigEndian(out, ((Float) fldVal).floatValue());
        }
        else if (type == DesignerTypes.DATE_ONLY_TYPE)
        {
            writeCompactDateTime(out, (Date) fldVal, true, false);
        }
        else if (type == DesignerTypes.TIME_ONLY_TYPE)
        {
            writeCompactDateTime(out, (Date) fldVal, false, true);
        }
        else if (type == DesignerTypes.DATE_TIME_TYPE)
        {
            writeCompactDateTime(out, (Date) fldVal, true, true);
        }
        else if (type == DesignerTypes.CHAR_TYPE)
        {
            // The char's UTF-16 code, 0 to 65535, is written as a variable-length integer: codes
            // under 128 take one byte, up to 16383 two, higher three.
            writeFastUnsignedInt(out, ((Character) fldVal).charValue());
        }
        else
        {
            String str = type.format(fldVal);
            writeString(out, str);
        }
    }

    /**
     * Writes the double as a sequence of 8 bytes
     * in BigEndian format.
     */
    private static void writeDoubleBigEndian(ByteBuffer out, double value) throws IOException
    {
        // Uses the raw IEEE 754 bits, so negative zero and infinities come back unchanged.
        writeLongBigEndian(out, Double.doubleToLongBits(value));
    }

    private static void writeFloatBigEndian(ByteBuffer out, float value) throws IOException
    {
        writeIntBigEndian(out, Float.floatToIntBits(value));
    }

    /**
     * Most significant byte first; e.g. 0x01020304 is written as 01 02 03 04.
     */
    private static void writeIntBigEndian(ByteBuffer out, int value) throws IOException
    {
        out.write((value >>>24) & 0xFF);
        out.write((value >>>16) & 0xFF);
        out.write((value >>>8) & 0xFF);
        out.write((value >>>0) & 0xFF);
    }

    private static void writeLongBigEndian(ByteBuffer out, long value) throws IOException
    {
        out.write((int)(value >>> 56) &0xFF);
        out.write((int)(value >>> 48) &0xFF);
        out.write((int)(value >>> 40) &0xFF);
        out.write((int)(value >>> 32) &0xFF);
        out.write((int)(value >>> 24) &0xFF);
        out.write((int)(value >>> 16) &0xFF);
        out.write((int)(value >>> 8)  &0xFF);
        out.write((int)(value >>> 0)  &0xFF);
    }

    /**
     * Mirror of writeField: the type branches must stay paired with it, because the stream carries
     * no type tags and the reader relies only on the field's designer type.
     */
    private static Object readField(ByteBuffer in, DesignerType type) throws IOException, TransformException
    {
        if (type == DesignerTypes.STRING_TYPE)
        {
            return readString(in);
        }
        else if (type == DesignerTypes.INT_TYPE)
        {
            return Wrapper.box(readIntBigEndian(in));
        }
        else if (type == DesignerTypes.LONG_TYPE)
        {
            return Wrapper.box(readLongBigEndian(in));
        }
        else if (type == DesignerTypes.DOUBLE_TYPE)
        {
            return Wrapper.box(readDoubleBigEndian(in));
        }
        else if (type == DesignerTypes.FLOAT_TYPE)
        {
            return Wrapper.box(readFloatBigEndian(in));
        }
        else if (type == DesignerTypes.DATE_ONLY_TYPE)
        {
            return readCompactDateTime(in, true, false);
        }
        else if (type == DesignerTypes.TIME_ONLY_TYPE)
        {
            return readCompactDateTime(in, false, true);
        }
        else if (type == DesignerTypes.DATE_TIME_TYPE)
        {
            return readCompactDateTime(in, true, true);
        }
        else if (type == DesignerTypes.CHAR_TYPE)
        {
            // The cast keeps the low 16 bits of the decoded integer.
            return Wrapper.box((char) readFastUnsignedInt(in));
        }
        else
        {
            String fldStr = readString(in);
            Object fldValue = type.parse(fldStr);
            return fldValue;
        }
    }

    private static int readIntBigEndian(ByteBuffer in) throws IOException
    {
        int ch1 = in.read() & 0xFF;
        int ch2 = in.read() & 0xFF;
        int ch3 = in.read() & 0xFF;
        int ch4 = in.read() & 0xFF;
        // ch1 << 24 can set the sign bit, which restores a negative int as written; e.g. bytes FF
        // FF FF FE decode to -2.
        return ((ch1 <<24) +(ch2<<16) + (ch3<<8) + (ch4<<0));
    }

    public static long readLongBigEndian(ByteBuffer in) throws IOException
    {
        int i1 = readIntBigEndian(in);
        int i2 = readIntBigEndian(in);
        // The mask stops a negative lower half from sign-extending into the upper 32 bits; e.g.
        // halves 0 and -1 give 0xFFFFFFFFL, not -1.
        return (((long)i1 << 32) + (i2 & 0xFFFFFFFFL));
    }

    public static float readFloatBigEndian(ByteBuffer in) throws IOException
    {
        int value = readIntBigEndian(in);
        return Float.intBitsToFloat(value);
    }

    public static double readDoubleBigEndian(ByteBuffer in) throws IOException
    {
        long value = readLongBigEndian(in);
        return Double.longBitsToDouble(value);
    }



    /**
     * Reads fields until the 0 end flag. Only fields present in the data are set; the rest keep
     * what obj already holds. A TransformException on one field stops reading and is passed on
     * as an IOException.
     */
    private static void read(DataObject obj, ByteBuffer in) throws IOException
    {
        DataObjectMetaInfo mi = obj.getMetaInfo();
        int fldIndex = 0;
        // A 0 ends this object's fields; nested calls consume their own 0, so the loop then
        // resumes with the parent's next index.
        while((fldIndex = readFastUnsignedInt(in)) != 0)
        {
            try
            {
                fldIndex--; // We write index + 1. Change it back to original.

                // The index is looked up in the receiving object's metadata, so sender and
                // receiver must share the field layout.
                FieldMetaInfo fmi = mi.getFieldMetaInfo(fldIndex);
                DesignerType type = fmi.getDesignerType();

                // Here the kind of value comes from the metadata type, whereas write chose by the
                // runtime class of the value; both must agree for a field to round-trip.
                if (type.isSectionType())
                {
                    int count = readFastUnsignedInt(in);
                    DataObjectSection sec = obj.getSection(fmi.getIndex());
                    // Clearing first replaces the section's elements instead of appending to them.
                    sec.clear();
                    for(int j=0; j < count; j++)
                    {
                        // Each element is created, filled from the stream, and only then added to
                        // the section.
                        DataObject dObj = sec.createElement();
                        read(dObj, in);
                        sec.addElement(dObj);
                    }
                }
                else if (type.isMessageType())
                {
                    // An existing nested object is reset and reused; otherwise a new one is made
                    // through createSectionElement with a null argument.
                    DataObject newElement = (DataObject) obj.getField(fmi.getIndex());
                    if (newElement != null)
                    {
                        newElement.reset();
                    }
                    else
                    {
                        newElement = obj.createSectionElement(fmi.getIndex(), null);
                    }

                    read(newElement, in);
                }
                else
                {
                    Object fldValue = readField(in, type);
                    obj.setField(fmi.getIndex(), fldValue);
                }
            }
            catch(TransformException e)
            {
                // Passed on as an IOException so that parse rethrows it as a TransformException
                // with the original kept as cause.
                throw new IOException(e.getMessage(), e);
            }
        }
    }

    /**
     * Writes the date's calendar fields as variable-length integers: year, month and day if
     * writeDate, then hour, minute, second and millisecond if writeTime. Month is stored 1-based;
     * e.g. a March day at 10:05:00.250 writes 3 for the month and 10, 5, 0, 250 for the time,
     * where 250 takes two bytes.
     */
    public static void writeCompactDateTime(ByteBuffer dataOutput, Date date,
            boolean writeDate, boolean writeTime)
            throws IOException
    {
        // Calendar.getInstance uses the default time zone, so writer and reader must share a zone
        // for the same instant to come back.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        if (writeDate)
        {
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH)+1;
            int day = calendar.get(Calendar.DATE);

            writeFastUnsignedInt(dataOutput, year);
            writeFastUnsignedInt(dataOutput, month);
            writeFastUnsignedInt(dataOutput, day);
        }
        if (writeTime)
        {
            int hours = calendar.get(Calendar.HOUR_OF_DAY);
            int mins = calendar.get(Calendar.MINUTE);
            int secs = calendar.get(Calendar.SECOND);
            int millisecs = calendar.get(Calendar.MILLISECOND);
            writeFastUnsignedInt(dataOutput, hours);
            writeFastUnsignedInt(dataOutput, mins);
            writeFastUnsignedInt(dataOutput, secs);
            writeFastUnsignedInt(dataOutput, millisecs);
        }
    }

    /**
     * Rebuilds a Date from parts written by writeCompactDateTime; the flags must match the
     * writer's, since the stream does not record which parts are present.
     */
    public static Date readCompactDateTime(ByteBuffer dataInput,
            boolean readDate, boolean readTime)
            throws IOException
    {
        Calendar calendar = Calendar.getInstance();
        // clear drops the current time that getInstance loaded, so no field of the present moment
        // leaks into the result.
        calendar.clear();

        if (readDate)
        {
            int year = readFastUnsignedInt(dataInput);
            int month = readFastUnsignedInt(dataInput);
            int day = readFastUnsignedInt(dataInput);

            calendar.set(Calendar.YEAR, year);
            // Back to Calendar's 0-based month.
            calendar.set(Calendar.MONTH, month-1);
            calendar.set(Calendar.DATE, day);
        }
        else
        {
            // Time-only values get a fixed base day, so the same time always yields the same Date.
            calendar.set(Calendar.YEAR, 1970);
            calendar.set(Calendar.MONTH, Calendar.JANUARY);
            calendar.set(Calendar.DATE, 1);
        }
        if (readTime)
        {
            int hours = readFastUnsignedInt(dataInput);
            int mins = readFastUnsignedInt(dataInput);
            int secs = readFastUnsignedInt(dataInput);
            int millisecs = readFastUnsignedInt(dataInput);

            calendar.set(Calendar.HOUR_OF_DAY, hours);
            calendar.set(Calendar.MINUTE, mins);
            calendar.set(Calendar.SECOND, secs);
            calendar.set(Calendar.MILLISECOND, millisecs);
        }
        else
        {
            // Date-only values land at midnight in the default time zone.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
        }

        // Calendar is lenient by default, so out-of-range parts roll over into the next unit
        // instead of failing.
        return calendar.getTime();
    }

    /**
     * Length in chars, then each UTF-16 char as a variable-length integer; e.g. "A" becomes 01 41.
     * A surrogate pair is written as two chars.
     */
    private static void writeString(ByteBuffer out, String str) throws IOException
    {
        int length = str.length();
        writeFastUnsignedInt(out, length);
        for(int i =0; i < length; i++)
        {
            char c = str.charAt(i);
            writeFastUnsignedInt(out, c);
        }
    }

    private static String readString(ByteBuffer in) throws IOException
    {
        int length = readFastUnsignedInt(in);
        // A fifth length byte can push the decoded value past Integer.MAX_VALUE into a negative
        // int, which is rejected here.
        if (length < 0)
        {
            throw new IOException("Invalid string length " + length);
        }
        StringBuilder str = new StringBuilder();
        for(int i =0; i < length; i++)
        {
            int c = readFastUnsignedInt(in);
            str.append((char) c);
        }
        return str.toString();
    }

    /**
     * Little-endian base-128 encoding: seven bits per byte, lowest group first, flag set on every
     * byte but the last. Values under 128 take 1 byte, under 16384 take 2, under 2^21 take 3,
     * under 2^28 take 4, and larger values take 5. E.g. 300 gives AC 02: the low group 0x2C plus
     * the flag, then 300 >>> 7 = 2.
     */
    private static void writeFastUnsignedInt(ByteBuffer out, int value) throws IOException
    {
        if (value < (1 << 7)) // 0 <= value < 128
        {
            out.write(value);
        }
        else if (value < (1 << 14)) // 128*1 <= value < 128*128
        {
            int b1 = setHighBit(value);
            // No flag here because this is the last byte; since value < 16384, the shifted value
            // is below 128.
            int b2 = value >>> 7 & 0xFF;

            out.write(b1);
            out.write(b2);
        }
        else if (value < (1 << 21)) // 128*128 <= value < 128*128*128
        {
            int b1 = setHighBit(value);
            int b2 = setHighBit(value >>> 7);
            int b3 = value >>>14 & 0xFF;

            out.write(b1);
            out.write(b2);
            out.write(b3);
        }
        else if (value < (1<<28)) // 128*128*128 <= value < 128*128*128*128
        {
            int b1 = setHighBit(value);
            int b2 = setHighBit(value >>> 7);
            int b3 = setHighBit(value >>> 14);
            int b4 = value >>>21 & 0xFF;

            out.write(b1);
            out.write(b2);
            out.write(b3);
            out.write(b4);
        }
        else
        {
            int b1 = setHighBit(value);
            int b2 = setHighBit(value >>> 7);
            int b3 = setHighBit(value >>> 14);
            int b4 = setHighBit(value >>>21);
            // The last of five bytes carries bits 28 to 31.
            int b5 = value >>>28 & 0xFF;

            out.write(b1);
            out.write(b2);
            out.write(b3);
            out.write(b4);
            out.write(b5);
        }
    }

    /**
     * Keeps the low byte of value and forces bit 7 on; only the low seven bits carry data, because
     * the reader masks the rest away.
     */
    private static int setHighBit(int value)
    {
        return (value & 0xFF) | (EIGHTH_BIT_SET);
    }

    /**
     * Reverse of writeFastUnsignedInt: reads bytes while the flag is set, at most five, and ORs
     * each 7-bit group into its position. E.g. AC 02: 0xAC has the flag and 0x02 does not, so the
     * result is (2 << 7) | 0x2C = 300.
     */
    private static int readFastUnsignedInt(ByteBuffer in) throws IOException
    {
        int b1 = in.readByte() & 0xFF;
        if (b1 < (1 << 7)) // 0 <= value < 128
        {
            return b1;
        }
        else
        {
            int b2 = in.read();
            if (b2 < (1 << 7)) // 128*1 <= value < 128*128
            {
                return (b2 << 7) | clearHighBit(b1);
            }
            else
            {
                int b3 = in.read();
                if (b3 < (1 << 7)) //128*128 <= value < 128*128*128
                {
                    return (b3 << 14) | clearHighBitLS(b2,7) | clearHighBit(b1);
                }
                else
                {
                    int b4 = in.read();
                    if (b4 < (1 << 7)) // 128*128*128 <= value < 128*128*128*128
                    {
                        return  (b4 << 21) | clearHighBitLS(b3,14) | clearHighBitLS(b2,7) | clearHighBit(b1);
                    }
                    else
                    {
                        int b5= in.read();
                        // The fifth byte is taken whole; its bits from 4 upward shift beyond the
                        // int's 32 bits.
                        return (b5 << 28) | clearHighBitLS(b4,21) | clearHighBitLS(b3,14) | clearHighBitLS(b2,7) | clearHighBit(b1);
                    }
                }
            }
        }
    }

    private static int clearHighBit(int b1)
    {
        return b1 & 0x7F;
    }

    /**
     * Strips the continuation flag and moves the 7-bit group up by the given number of bits.
     */
    private static int clearHighBitLS(int b1, int by)
    {
        return (b1 & 0x7F) << by;
    }

    /**
     * Reads a value of fixed width 1, 2 or 4 bytes as signed big-endian DataInput values; any
     * other width gives -1.
     */
    private static int readUnsignedInt(DataInput in, int fieldIndexBytes) throws IOException
    {
        if (fieldIndexBytes == 1)
        {
            return in.readByte();
        }
        else if (fieldIndexBytes == 2)
        {
            return in.readShort();
        }
        else if (fieldIndexBytes == 4)
        {
            return in.readInt();
        }
        return -1;
    }

    /**
     * Round-trips integers near each byte-count boundary of the variable-length encoding, plus
     * some strings and dates, and prints a line for each mismatch.
     */
    public static void cmtmain(String[] args) throws IOException
    {
        readWriteTest(0);
        readWriteTest(1);
        readWriteTest(10);
        readWriteTest(75);
        readWriteTest(100);
        readWriteTest(125);
        readWriteTest(127);
        readWriteTest(135);
        readWriteTest(200);
        readWriteTest(253);

        readWriteTest(1000);
        readWriteTest(5000);
        readWriteTest(15000);

        readWriteTest(16000);
        readWriteTest(16120);
        readWriteTest(16129);
        readWriteTest(16140);
        readWriteTest(16380);

        readWriteTest(16384);
        readWriteTest(16385);
        readWriteTest(86385);

        readWriteTest(2097150);
        readWriteTest(2097152);
        readWriteTest(2097153);

        readWriteTest((1<<28)-1);
        readWriteTest((1<<29)-1);
        readWriteTest((1<<30)-1);
        readWriteTest((1<<30));
        readWriteTest(Integer.MAX_VALUE);

        readWriteStringTest("A");
        readWriteStringTest("ABCEDEF");
        readWriteStringTest("");
        readWriteStringTest("MMMMMMMMMMMMMMMMMMMMMMMM");

        readWriteDateTimeTest(new Date(106,10,5,12,10,15));
        readWriteDateTest(new Date(106,10,5));
    }

    /**
     * Writes val and reads it back from a fresh buffer, printing the encoded length and, on
     * mismatch, the bytes in hex.
     */
    private static void readWriteStringTest(String val) throws IOException
    {
        ByteBuffer bos = new ByteBuffer(50, null);
        writeString(bos, val);
        byte[] bytes = bos.toByteArray();

        ByteBuffer bis = new ByteBuffer(bytes);
        String readVal = readString(bis);
        System.out.println("Value = "+val + ", Length = "+bytes.length);
        if (!readVal.equals(val))
        {
            System.out.println("***** Value mismatch "+val+"!="+readVal+", Binary value = "+Parsing.binaryToHexString(bytes));
        }
    }

    /**
     * The same round trip for a full date and time; equality needs the millisecond to survive and
     * the default time zone to be the same on both sides.
     */
    private static void readWriteDateTimeTest(Date val) throws IOException
    {
        ByteBuffer bos = new ByteBuffer(50, null);
        writeCompactDateTime(bos, val, true, true);
        byte[] bytes = bos.toByteArray();

        ByteBuffer bis = new ByteBuffer(bytes);
        Date readVal = readCompactDateTime(bis, true,true);
        System.out.println("Value = "+val + ", Length = "+bytes.length + ", Binary value = "+Parsing.binaryToHexString(bytes));
        if (!readVal.equals(val))
        {
            System.out.println("***** Value mismatch "+val+"!="+readVal+", Binary value = "+Parsing.binaryToHexString(bytes));
        }
    }

    /**
     * Date-only round trip; equality holds only when val falls at local midnight, because reading
     * sets the time to zero.
     */
    private static void readWriteDateTest(Date val) throws IOException
    {
        ByteBuffer bos = new ByteBuffer(50, null);
        writeCompactDateTime(bos, val, true, false);
        byte[] bytes = bos.toByteArray();

        ByteBuffer bis = new ByteBuffer(bytes);
        Date readVal = readCompactDateTime(bis, true, false);
        System.out.println("Value = "+val + ", Length = "+bytes.length + ", Binary value = "+Parsing.binaryToHexString(bytes));
        if (!readVal.equals(val))
        {
            System.out.println("***** Value mismatch "+val+"!="+readVal+", Binary value = "+Parsing.binaryToHexString(bytes));
        }
    }



    /**
     * Round-trips one integer through the variable-length encoding and prints only on mismatch.
     */
    private static void readWriteTest(int val) throws IOException
    {
        ByteBuffer bos = new ByteBuffer(50, null);
        writeFastUnsignedInt(bos, val);
        byte[] bytes = bos.toByteArray();

        ByteBuffer bis = new ByteBuffer(bytes);
        int readVal = readFastUnsignedInt(bis);
        if (readVal != val)
        {
            System.out.println("***** Value mismatch "+val+"!="+readVal+", Binary value = "+Parsing.binaryToHexString(bytes) + ", Org = "+Integer.toHexString(val));
        }
    }


}
