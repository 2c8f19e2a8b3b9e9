/*
 * serialize writes the field count and hands each value to writeValue. writeValue picks a tag byte
 * by runtime type and writes the payload after it, recursing into serialize for each section
 * element. parse mirrors this: it reads the count and, for each field, reads a tag and either
 * fills the object's existing section or sets the field from readValue. Tags, field order and
 * section layout must match between writer and reader, and every length is a four-byte int.
 */
package com.ixnodor.transform.runtime.io;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.TransformException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Writes a data object's field values, sections included, as a compact binary record, and reads
 * such a record back into a data object of the same type. The record holds the field count, then
 * each field as a type tag and its value; a section holds its element count and each element as
 * a record.
 */
public class DataObjectDataIO {
    /**
     * Tag bytes are stored in every record and matched by readValue, so an existing tag must keep
     * its number; a new type takes a new number.
     */
    static final byte NULL = 0;
    static final byte STRING = 1;
    static final byte INT = 2;
    static final byte LONG = 3;
    static final byte DOUBLE = 4;
    static final byte FLOAT = 5;
    static final byte BOOLEAN = 6;
    static final byte CHAR = 7;
    static final byte BIG_DECIMAL = 8;
    static final byte BIG_INTEGER = 9;
    static final byte DATE = 10;
    static final byte CALENDAR = 11;
    static final byte BYTES = 12;
    static final byte SECTION = 13;
    static final byte OBJECT = 14;
    static final byte SHORT = 15;
    static final byte BYTE = 16;

    public static void serialize(DataObject obj, DataOutput out) throws TransformException {
        try {
            // An object with the fields "abc" and 5 writes int 2, tag 1, int 3, the three bytes,
            // tag 2 and int 5: 17 bytes in all.
            int count = obj.getFieldCount();
            out.writeInt(count);
            for (int i = 0; i < count; i++) {
                writeValue(obj.getField(i), out);
            }
        } catch (IOException e) {
            throw new TransformException(e.getMessage(), e);
        }
    }

    public static void parse(DataObject obj, DataInput in) throws TransformException {
        try {
            int count = in.readInt();
            // The count comes from the stream, not from obj. Record field i goes to field i of
            // obj, so both must have the same field order.
            for (int i = 0; i < count; i++) {
                byte tag = in.readByte();
                // A section is not set with setField. Elements made by the section's createElement
                // are appended to the section obj already holds.
                if (tag == SECTION) {
                    DataObjectSection section = obj.getSection(i);
                    int elements = in.readInt();
                    for (int j = 0; j < elements; j++) {
                        DataObject element = section.createElement();
                        // Each element is a full record with its own field count.
                        parse(element, in);
                        section.addElement(element);
                    }
                } else {
                    obj.setField(i, readValue(tag, in));
                }
            }
        } catch (IOException e) {
            throw new TransformException(e.getMessage(), e);
        }
    }

    static void writeValue(Object value, DataOutput out) throws IOException, TransformException {
        // Null writes only the tag, with no payload.
        if (value == null) {
            out.writeByte(NULL);
        } else if (value instanceof String) {
            out.writeByte(STRING);
            writeString((String) value, out);
        } else if (value instanceof Integer) {
            out.writeByte(INT);
            out.writeInt(((Integer) value).intValue());
        } else if (value instanceof Long) {
            out.writeByte(LONG);
            out.writeLong(((Long) value).longValue());
        } else if (value instanceof Double) {
            out.writeByte(DOUBLE);
            out.writeDouble(((Double) value).doubleValue());
        } else if (value instanceof Float) {
            out.writeByte(FLOAT);
            out.writeFloat(((Float) value).floatValue());
        } else if (value instanceof Boolean) {
            out.writeByte(BOOLEAN);
            out.writeBoolean(((Boolean) value).booleanValue());
        } else if (value instanceof Character) {
            out.writeByte(CHAR);
            out.writeChar(((Character) value).charValue());
        } else if (value instanceof Short) {
            out.writeByte(SHORT);
            out.writeShort(((Short) value).shortValue());
        } else if (value instanceof Byte) {
            out.writeByte(BYTE);
            out.writeByte(((Byte) value).byteValue());
        } else if (value instanceof BigDecimal) {
            out.writeByte(BIG_DECIMAL);
            // Stored as toString text, which new BigDecimal reads back with the same scale: 1.50
            // stays 1.50, and exponent forms such as 1E+3 parse too.
            writeString(value.toString(), out);
        } else if (value instanceof BigInteger) {
            out.writeByte(BIG_INTEGER);
            writeString(value.toString(), out);
        } else if (value instanceof Date) {
            out.writeByte(DATE);
            // Only the epoch milliseconds are stored; a Date carries no zone.
            out.writeLong(((Date) value).getTime());
        } else if (value instanceof Calendar) {
            Calendar cal = (Calendar) value;
            out.writeByte(CALENDAR);
            // The milliseconds plus the zone ID are stored. readValue always rebuilds a
            // GregorianCalendar, whatever Calendar subclass was written.
            out.writeLong(cal.getTimeInMillis());
            writeString(cal.getTimeZone().getID(), out);
        } else if (value instanceof byte[]) {
            out.writeByte(BYTES);
            writeBytes((byte[]) value, out);
        } else if (value instanceof DataObjectSection) {
            DataObjectSection section = (DataObjectSection) value;
            // Writes the element count, then each element through serialize, which is the layout
            // parse's SECTION branch reads.
            out.writeByte(SECTION);
            int count = section.getElementCount();
            out.writeInt(count);
            for (int i = 0; i < count; i++) {
                serialize(section.getElement(i), out);
            }
        } else if (value instanceof Serializable) {
            out.writeByte(OBJECT);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bytes);
            oos.writeObject(value);
            oos.close();
            writeBytes(bytes.toByteArray(), out);
        } else {
            // One value of any other type fails the whole record. This TransformException passes
            // out of serialize unwrapped.
            throw new TransformException("Field value of type " + value.getClass().getName() + " can't be stored");
        }
    }

    static Object readValue(byte tag, DataInput in) throws IOException, TransformException {
        switch (tag) {
            case NULL:
                return null;
            case STRING:
                return readString(in);
            case INT:
                return Integer.valueOf(in.readInt());
            case LONG:
                return Long.valueOf(in.readLong());
            case DOUBLE:
                return Double.valueOf(in.readDouble());
            case FLOAT:
                return Float.valueOf(in.readFloat());
            case BOOLEAN:
                return Boolean.valueOf(in.readBoolean());
            case CHAR:
                return Character.valueOf(in.readChar());
            case SHORT:
                return Short.valueOf(in.readShort());
            case BYTE:
                return Byte.valueOf(in.readByte());
            case BIG_DECIMAL:
                return new BigDecimal(readString(in));
            case BIG_INTEGER:
                return new BigInteger(readString(in));
            case DATE:
                return new Date(in.readLong());
            case CALENDAR: {
                long time = in.readLong();
                // TimeZone.getTimeZone gives GMT for an unknown ID.
                Calendar cal = new GregorianCalendar(TimeZone.getTimeZone(readString(in)));
                // The time is set after the zone, so the stored instant is kept and its fields are
                // computed in the stored zone.
                cal.setTimeInMillis(time);
                return cal;
            }
            case BYTES:
                return readBytes(in);
            case OBJECT:
                try {
                    // The stored object's class must be loadable here; otherwise the
                    // ClassNotFoundException becomes a TransformException.
                    ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(readBytes(in)));
                    return ois.readObject();
                } catch (ClassNotFoundException e) {
                    throw new TransformException(e.getMessage(), e);
                }
            default:
                // Reached for a tag outside the table, for example when the stream is out of step
                // with the record layout.
                throw new TransformException("Unknown field tag " + tag + " in stored record");
        }
    }

    /**
     * Strings are written as UTF-8 bytes with their length, so they may be longer than 64K.
     */
    private static void writeString(String s, DataOutput out) throws IOException {
        // The length counts bytes, not chars: "é" writes length 2.
        writeBytes(s.getBytes("UTF-8"), out);
    }

    private static String readString(DataInput in) throws IOException {
        return new String(readBytes(in), "UTF-8");
    }

    private static void writeBytes(byte[] bytes, DataOutput out) throws IOException {
        // An empty array writes just the int 0.
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    private static byte[] readBytes(DataInput in) throws IOException {
        // readFully throws EOFException on a short stream; as an IOException, it surfaces from
        // parse as TransformException.
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return bytes;
    }
}
