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
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.DataInput;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

/**
 * Binary form of a DataObject: for each non-null field, its index plus one as a variable-length
 * int, then its value, and a zero to end the object. Nested objects and section elements repeat
 * this layout inline.
 */
public class DataObjectIO {
	private static final int EIGHTH_BIT_SET = 0x80;
	private static final int EIGHTH_BIT_CLEARED = 0x7F;

	private static Log log = LogFactory.getLog(DataObjectIO.class);

	/**
	 * Serializes the non-null fields of the given DataObject.
	 * 
	 * @param obj
	 *            the DataObject to serialize
	 * @return the byte array that is the serialized form.
	 * @throws TransformException
	 */
	public static byte[] serialize(DataObject obj)
			throws TransformException {
		try {
			ByteBuffer bos = new ByteBuffer(50, null);
			write(obj, bos);
			return bos.toByteArray();
		} catch (IOException e) {
			throw new TransformException("Write Error", e);
		}
	}

	/**
	 * Parse the specified data into the given DataObject.
	 * 
	 * @throws TransformException
	 *             if the data cannot be read or has trailing bytes
	 */
	public static void parse(DataObject obj, byte[] data) throws TransformException {

		try {
			ByteBuffer bis = new ByteBuffer(data);
			read(obj, bis);
			// Reading stops at the top-level zero marker, so any bytes after it are an error
			// rather than being ignored.
			if (bis.hasMore())
				throw new TransformException("Unexpected characters at the end of serialized message");
		} catch (IOException e) {
			throw new TransformException("Parse Error", e);
		}
	}

	private static void write(DataObject obj, ByteBuffer out) throws IOException {
		DataObjectMetaInfo metaInfo = obj.getMetaInfo();
		int fieldCount = obj.getFieldCount();
		for (int i = 0; i < fieldCount; i++) {
			try {
				// Null fields write nothing, so after parsing they keep whatever value the target
				// object already held.
				if (obj.isNull(i)) {
					// skip NULL field
					continue;
				}
				FieldMetaInfo fieldMetaInfo = metaInfo.getFieldMetaInfo(i);
				
				Object fldVal = obj.getField(i);
				// The index is shifted by one because zero is the end marker. Read looks this
				// number up as a field position, so getIndex() must equal that position.
				int indexToWrite = fieldMetaInfo.getIndex() + 1;
				if (fldVal instanceof DataObjectSection) {
					DataObjectSection sec = (DataObjectSection) fldVal;
					int size = sec.getElementCount();
					// An empty section writes nothing at all, so reading leaves that section of
					// the target untouched instead of clearing it.
					if (size > 0) {
						writeFastUnsignedInt(out, indexToWrite);
						writeFastUnsignedInt(out, size);
						for (int j = 0; j < sec.getElementCount(); j++) {
							DataObject dObj = sec.getElement(j);
							write(dObj, out);
						}
					}
				}else if(fldVal instanceof DataObject){
					writeFastUnsignedInt(out, indexToWrite);
					write((DataObject)fldVal, out);
				}else{
					writeFastUnsignedInt(out, indexToWrite);
					DesignerType type = fieldMetaInfo.getDesignerType();
					writeField(fldVal, type, out);
				}
			} catch (FieldNotFoundException e) {
				/* ignore the field */
			}
		}
		// End marker for this object; every nested object and section element writes its own.
		writeFastUnsignedInt(out, 0);
	}

	private static void writeField(Object fldVal, DesignerType type, ByteBuffer out) throws IOException {
		// Each branch casts to the wrapper class for its type, so a value of another class fails
		// with ClassCastException. Types not listed go through the type's own text format, which
		// must round-trip through its parse.
		if (type == DesignerTypes.STRING_TYPE) {
			writeString(out, (String)fldVal);
		} else if (type == DesignerTypes.INT_TYPE){
			writeIntBigEndian(out, (Integer)fldVal);
		} else if (type == DesignerTypes.LONG_TYPE) {
			writeLongBigEndian(out, (Long)fldVal);
		} else if (type == DesignerTypes.DOUBLE_TYPE) {
			writeDoubleBigEndian(out, (Double)fldVal);
		} else if (type == DesignerTypes.FLOAT_TYPE) {
			writeFloatBigEndian(out, (Float)fldVal);
		} else if (type == DesignerTypes.DATE_ONLY_TYPE) {
			writeCompactDateTime(out, (Date)fldVal, true, false);
		} else if (type == DesignerTypes.TIME_ONLY_TYPE) {
			writeCompactDateTime(out, (Date)fldVal, false, true);
		} else if (type == DesignerTypes.DATE_TIME_TYPE) {
			writeCompactDateTime(out, (Date)fldVal, true, true);
		} else if (type == DesignerTypes.CHAR_TYPE) {
			// A char is written as its code, which takes one byte below 0x80.
			writeFastUnsignedInt(out, ((Character)fldVal).charValue());
		} else {
			String str=type.format(fldVal);			
			writeString(out, str);
		}
	}
	
	/**
	 * Writes the double to the output stream in big endian byte order.
	 */
	private static void writeDoubleBigEndian(ByteBuffer out, double value) throws IOException {
		writeLongBigEndian(out, Double.doubleToLongBits(value));
	}

	/**
	 * Writes the float to the output stream in big endian byte order.
	 */
	private static void writeFloatBigEndian(ByteBuffer out, float value) throws IOException {
		writeIntBigEndian(out, Float.floatToIntBits(value));
	}

	/**
	 * Writes the int to the output stream in big endian byte order.
	 */
	private static void writeIntBigEndian(ByteBuffer out, int value) throws IOException {
		// High byte first: 0x01020304 is written as 01 02 03 04.
		out.write((value >>> 24) & 0xFF);
		out.write((value >>> 16) & 0xFF);
		out.write((value >>> 8) & 0xFF);
		out.write((value >>> 0) & 0xFF);
	}

	/**
	 * Writes the long to the output stream in big endian byte order.
	 */
	private static void writeLongBigEndian(ByteBuffer out, long value) throws IOException {
		out.write( ((int) (value >>> 56)) & 0xFF);
		out.write( ((int) (value >>> 48)) & 0xFF);
		out.write( ((int) (value >>> 40)) & 0xFF);
		out.write( ((int) (value >>> 32)) & 0xFF);
		out.write( ((int) (value >>> 24)) & 0xFF);
		out.write( ((int) (value >>> 16)) & 0xFF);
		out.write( ((int) (value >>> 8)) & 0xFF);
		out.write( ((int) (value >>> 0)) & 0xFF);
	}

	private static Object readField(ByteBuffer in, DesignerType type) throws IOException, TransformException {
		if (type == DesignerTypes.STRING_TYPE) {
			return readString(in);
		} else if (type == DesignerTypes.INT_TYPE){
			return Wrapper.box(readIntBigEndian(in));
		} else if (type == DesignerTypes.LONG_TYPE) {
			return Wrapper.box(readLongBigEndian(in));
		} else if (type == DesignerTypes.DOUBLE_TYPE) {
			return Wrapper.box(readDoubleBigEndian(in));
		} else if (type == DesignerTypes.FLOAT_TYPE) {
			return Wrapper.box(readFloatBigEndian(in));
		} else if (type == DesignerTypes.DATE_ONLY_TYPE) {
			return readCompactDateTime( in, true, false);
		} else if (type == DesignerTypes.TIME_ONLY_TYPE) {
			return readCompactDateTime( in, false, true);
		} else if (type == DesignerTypes.DATE_TIME_TYPE) {
			return readCompactDateTime( in, true, true);
		} else if (type == DesignerTypes.CHAR_TYPE) {
			return Wrapper.box((char)readFastUnsignedInt(in));
		}
		String fldStr = readString(in);
		return type.parse(fldStr);
	}

	/**
	 * Reads 4 bytes from the input stream, interpreting them as a single 32-bit
	 * integer using Big Endian byte order.
	 * 
	 * @return the <code>int</code> value read.
	 */
	private static int readIntBigEndian(ByteBuffer in)
			throws IOException {
		// Masking to 0..255 before shifting keeps a negative byte from spreading sign bits into
		// the higher bytes.
		int ch1 = ((int) in.read()) & 0xFF;
		int ch2 = ((int) in.read()) & 0xFF;
		int ch3 = ((int) in.read()) & 0xFF;
		int ch4 = ((int) in.read()) & 0xFF;
		return ((ch1 << 24) + ((ch2) << 16) + ((ch3) << 8) + ((ch4) << 0));
	}

	/**
	 * Reads eight input bytes and returns a <code>long</code> value. It does
	 * this by reading two big endian <code>int</code>s, the first one being
	 * the high-order half.
	 * 
	 * @return the next eight bytes of the input stream, interpreted as a
	 *         <code>long</code>.
	 */
	public static long readLongBigEndian(ByteBuffer in)
			throws IOException {

		int i1 = readIntBigEndian(in);
		int i2 = readIntBigEndian(in);

		// The low half is masked so its sign is not extended: i1=0 and i2=-1 give 4294967295, not
		// -1.
		return (((long) i1) << 32) + (i2 & 0xFFFFFFFFL);
	}

	/**
	 * Reads four input bytes and returns a <code>float</code> value. It does
	 * this by first constructing an <code>int</code> representing the four bytes
	 * and then passing that value to the method
	 * <code>java.lang.Float.intBitsToFloat()</code>.
	 * 
	 * @return the next four bytes of the input stream, interpreted as a
	 *         <code>float</code>.
	 */
	public static float readFloatBigEndian(ByteBuffer in)
			throws IOException {
		int value = readIntBigEndian(in);
		return Float.intBitsToFloat(value);
	}

	/**
	 * Reads eight input bytes and returns a <code>double</code> value. It does
	 * this by first constructing a <code>long</code> representing the bytes and
	 * then passing that value to the method
	 * <code>java.lang.Double.longBitsToDouble()</code>.
	 * 
	 * @return the next eight bytes of the input stream, interpreted as a
	 *         <code>double</code>.
	 */
	public static double readDoubleBigEndian(ByteBuffer in)
			throws IOException {
		long value = readLongBigEndian(in);
		return Double.longBitsToDouble(value);
	}

	/**
	 * Fields may arrive in any order or be absent; each field read overwrites the field at that
	 * index.
	 */
	private static void read(DataObject obj, ByteBuffer in) throws IOException {
		DataObjectMetaInfo metaInfo = obj.getMetaInfo();
		
		while (true) {
			int fldIndex;
			try {
				fldIndex = readFastUnsignedInt(in);
				// a zero index marks the end of the object
				if (fldIndex == 0) {
					return;
				}
				fldIndex--;
				FieldMetaInfo fieldMetaInfo = metaInfo.getFieldMetaInfo(fldIndex);
				DesignerType type = fieldMetaInfo.getDesignerType();
				if (type.isSectionType()) {
					int count = readFastUnsignedInt(in);
					DataObjectSection sec = obj.getSection(fieldMetaInfo.getIndex());
					// Existing elements are dropped so the section ends up with exactly count
					// elements.
					sec.clear();
					for (int j = 0; j < count; j++) {
						// Stops a count larger than the data from looping past its end.
						if (!in.hasMore()) {
							throw new IOException("Unexpected end of serialized data");
						}
						DataObject dObj = sec.createElement();
						read(dObj, in);
						sec.addElement(dObj);
					}					
				}else if(type.isMessageType()){					
					// An existing nested object is reset and refilled rather than replaced.
					DataObject newElement = (DataObject)obj.getField(fieldMetaInfo.getIndex());
					if(newElement!=null){
						newElement.reset();					
					}else{
						newElement = obj.createSectionElement(fieldMetaInfo.getIndex(), null);
					}
					read(newElement, in);				
				}else{
					Object fldValue = readField(in, type);
					obj.setField(fieldMetaInfo.getIndex(), fldValue);
				}
			} catch (TransformException e) {
				throw new IOException(e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Writes variable-length ints in the default time zone: year, month (1-12) and day, then hour
	 * (0-23), minute, second and millisecond. The reader must use the same flags and time zone to
	 * get the same instant back.
	 */
	public static void writeCompactDateTime(ByteBuffer dataOutput, Date date, boolean writeDate, boolean writeTime)throws IOException{

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		if(writeDate) {
			int year = calendar.get(Calendar.YEAR);
			// Calendar months are zero-based; the stream holds 1-12, and read subtracts one again.
			int month = calendar.get(Calendar.MONTH) + 1;
			int day = calendar.get(Calendar.DATE);
			writeFastUnsignedInt(dataOutput, year);
			writeFastUnsignedInt(dataOutput, month);
			writeFastUnsignedInt(dataOutput, day);
		}
		
		if(writeTime) {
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

	public static Date readCompactDateTime(ByteBuffer dataInput, boolean readDate, boolean readTime) throws IOException {
		Calendar calendar = Calendar.getInstance();
		// Clearing drops the current instant so that no unset field carries over from the clock.
		calendar.clear();
		if(readDate) {
			int year = readFastUnsignedInt(dataInput);
			int month = readFastUnsignedInt(dataInput);
			int day = readFastUnsignedInt(dataInput);
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, month - 1);
			calendar.set(Calendar.DATE, day);
		}
		else {
			// A time-only value is placed on the first day of the epoch year in the default time
			// zone.
			calendar.set(Calendar.YEAR, 1970);
			calendar.set(Calendar.MONTH, 0);
			calendar.set(Calendar.DATE, 1);
		}
		
		if(readTime) {
			int hours = readFastUnsignedInt(dataInput);
			int mins = readFastUnsignedInt(dataInput);
			int secs = readFastUnsignedInt(dataInput);
			int millisecs = readFastUnsignedInt(dataInput);
			calendar.set(Calendar.HOUR_OF_DAY, hours);
			calendar.set(Calendar.MINUTE, mins);
			calendar.set(Calendar.SECOND, secs);
			calendar.set(Calendar.MILLISECOND, millisecs);
		}
		else {
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
		}
		return calendar.getTime();
	}
	
	/**
	 * Writes the length in chars, then each UTF-16 char as its own variable-length int: one byte
	 * below 0x80, two below 0x4000, otherwise three. A surrogate pair goes out as two separate
	 * chars.
	 */
	private static void writeString(ByteBuffer out, String str) throws IOException {
		int length = str.length();
		writeFastUnsignedInt(out, length);
		for (int i = 0; i < length; i++) {
			char c = str.charAt(i);
			writeFastUnsignedInt(out, c);
		}
	}

	private static String readString(ByteBuffer in) throws IOException {
		int length = readFastUnsignedInt(in);
		// A five-byte value with its top bits set decodes as negative.
		if (length < 0) {
			throw new IOException("Invalid string length " + length);
		}
		StringBuffer str = new StringBuffer();
		for (int i = 0; i < length; i++) {
			// A length larger than the remaining data fails here instead of looping.
			if (!in.hasMore()) {
				throw new IOException("Unexpected end of serialized data");
			}
			str.append((char) readFastUnsignedInt(in));
		}
		return str.toString();
	}

	/**
	 * Writes the value in 7-bit groups, least significant first; every byte
	 * except the last has its high bit set.
	 */
	private static void writeFastUnsignedInt(ByteBuffer out, int value) throws IOException {
		// Example: 300 (0x12C) is written as 0xAC 0x02, that is, the low seven bits 0x2C with the
		// high bit set, then 300 >>> 7 = 2. Values of 0x10000000 or more take five bytes.
		if (value < 0x80) {
			out.write(value);
		} else if (value < 0x4000) {
			int b1 = setHighBit( value);
			int b2 = ((value >>> 7) & 0xff);
			out.write(b1);
			out.write(b2);
		} else if (value < 0x200000) {
			int b1 = setHighBit( value);
			int b2 = setHighBit(value >>> 7);
			int b3 = ((value >>> 14) & 0xff);
			out.write(b1);
			out.write(b2);
			out.write(b3);
		} else if (value < 0x10000000) {
			int b1 = setHighBit( value);
			int b2 = setHighBit(value >>> 7);
			int b3 = setHighBit(value >>> 14);
			int b4 = ((value >>> 21) & 0xff);
			out.write(b1);
			out.write(b2);
			out.write(b3);
			out.write(b4);
		} else {
			int b1 = setHighBit( value);
			int b2 = setHighBit(value >>> 7);
			int b3 = setHighBit(value >>> 14);
			int b4 = setHighBit(value >>> 21);
			int b5 = ((value >>> 28) & 0xff);
			out.write(b1);
			out.write(b2);
			out.write(b3);
			out.write(b4);
			out.write(b5);
		}
	}

	private static int setHighBit(int value) {
		// Keeps the low eight bits and forces bit 7 on. The bit it overwrites belongs to the next
		// seven-bit group, which the next byte carries.
		return 0x00FF & value | EIGHTH_BIT_SET;
	}

	private static int readFastUnsignedInt(ByteBuffer in) throws IOException {
		// The first byte below 0x80 ends the number; each earlier byte contributes its low seven
		// bits, least significant first.
		int b1 = in.readByte() & 0x00FF;
		if (b1 < EIGHTH_BIT_SET) {
			return b1;
		}
		int b2 = in.read();
		if (b2 < EIGHTH_BIT_SET) {
			return (b2 << 7) | (clearHighBit(b1));
		}
		int b3 = in.read();
		if (b3 < EIGHTH_BIT_SET) {
			return (b3 << 14) | (clearHighBitLS(b2, 7)) | (clearHighBit(b1));
		}
		int b4 = in.read();
		if (b4 < EIGHTH_BIT_SET) {
			return (b4 << 21) | (clearHighBitLS(b3, 14)) | (clearHighBitLS(b2, 7)) | (clearHighBit(b1));
		}
		int b5 = in.read();
		// The fifth byte is used whole, shifted by 28, so only its low four bits fit in the int.
		return (b5 << 28) | (clearHighBitLS(b4, 21)) | (clearHighBitLS(b3, 14)) | (clearHighBitLS(b2, 7)) | (clearHighBit(b1));
	}

	private static int clearHighBit(int b1) {
		return b1 & EIGHTH_BIT_CLEARED;
	}

	private static int clearHighBitLS(int b1, int by) {
		return (b1 & EIGHTH_BIT_CLEARED) << by;
	}

	private static int readUnsignedInt(DataInput in, int fieldIndexBytes) throws IOException {
		switch (fieldIndexBytes) {
		case 1:
			return in.readByte();
		case 2:
			return in.readShort();
		case 4:
			return in.readInt();
		default:
			return -1;
		}
	}
}
