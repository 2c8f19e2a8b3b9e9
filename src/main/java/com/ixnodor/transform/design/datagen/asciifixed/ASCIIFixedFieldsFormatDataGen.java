/*
 * Generates fixed-width ASCII test data: getPattern picks value patterns sized to each field's
 * maximum length, and writeData prints header, data and trailer records. toASCIIString pads every
 * field to its maximum length with spaces, so a record's width is the sum of those lengths. The
 * header and the trailer are each followed by their own delimiter, and data records, including
 * each element of a repeated section, are separated by the data delimiter, with one more after the
 * last. Each delimiter is converted through EscapedStringLiteral.toJavaStringUnChecked before
 * printing.
 */
package com.ixnodor.transform.design.datagen.asciifixed;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.asciifixed.ASCIIFixedDataField;
import com.ixnodor.transform.design.asciifixed.ASCIIFixedFieldsFormat;
import com.ixnodor.transform.design.datagen.DataGenException;
import com.ixnodor.transform.design.datagen.FieldGenerator;
import com.ixnodor.transform.design.datagen.FieldsFormatDataGen;
import com.ixnodor.transform.util.EscapedStringLiteral;
import com.ixnodor.transform.util.StringUtils;

import java.io.PrintStream;
import java.util.List;
import java.util.Map;

/**
 * ASCIIFixedFieldsFormatDataGen generates data for ASCII fixed fields format
 * 
 */
public class ASCIIFixedFieldsFormatDataGen extends FieldsFormatDataGen {
	public static final String LS = "\n";
	public static final String QUOTE_CHAR = "\"";

	/**
	 * Returns a generation pattern chosen from the field's type and maximum length, or null when
	 * the field is not an ASCIIFixedDataField or its type is not string, int, big int or decimal.
	 */
	protected String getPattern(DataField fld) {
		if (fld instanceof ASCIIFixedDataField) {
			ASCIIFixedDataField asciiFld = (ASCIIFixedDataField) fld;
			int length = asciiFld.getMaximumLength();
			DesignerType type = asciiFld.getType();
			if (type == DataTypeConstants.DESIGNER_STRING_TYPE) {
				// String values range from half the width, rounded up, to the full width: length 7
				// gives 4 to 7 characters.
				String pattern = FieldGenerator.generateValuePattern(asciiFld, (length + 1) / 2, length, isUseFieldNameAsValue());
				return quotePattern(pattern);
			} else if (type == DataTypeConstants.DESIGNER_INT_TYPE
					|| type == DataTypeConstants.DESIGNER_BIG_INT_TYPE) {
				return FieldGenerator.generateIntValue(1, length);
			} else if (DataTypeConstants.isDecimalType(type)) {
				// Integer division leaves room for the point: length 7 gives 3 and 3, length 10
				// gives 5 and 4.
				return FieldGenerator.generateDecimalValue(1, length / 2, 1, (length - 1) / 2);
			}
		}
		return null;
	}

	/**
	 * Method writeData.
	 * 
	 * @param df
	 * @param dataObj
	 * @param outStream
	 * @throws com.ixnodor.transform.design.datagen.DataGenException
	 */
	public void writeData(DataFormat df, Map dataObj, PrintStream outStream) throws DataGenException {
		ASCIIFixedFieldsFormat afFF = (ASCIIFixedFieldsFormat) df.getParent();

		// Unlike the delimited generator, the header and trailer are always written here; only
		// their delimiters are optional.
		if (df.getName().equals("Header")) {
			String headerDelim = afFF.getHeaderDelimiter();
			String s = toASCIIString(df, dataObj);
			outStream.print(s);
			if (StringUtils.isNotEmpty(headerDelim)) {
				String javaHeaderDelim = EscapedStringLiteral.toJavaStringUnChecked(headerDelim);
				outStream.print(javaHeaderDelim);
			}
		} else if (df.getName().equals("Trailer")) {
			String trailerDelim = afFF.getTrailerDelimiter();
			String s = toASCIIString(df, dataObj);
			outStream.print(s);
			if (StringUtils.isNotEmpty(trailerDelim)) {
				String javaTrailerDelim = EscapedStringLiteral.toJavaStringUnChecked(trailerDelim);
				outStream.print(javaTrailerDelim);
			}
		} else {
			StringBuffer toRet = new StringBuffer();

			String dataDelim = afFF.getDataDelimiter();

			if (df.getFieldCount() == 1 && df.getField(0).isSection()) {
				DataFieldSection sec = (DataFieldSection) df.getField(0);
				List elements = (List) dataObj.get(sec.getName());
				// The element list must be present in the model under the section's name; each Map
				// is rendered as one fixed-width record.
				for (int i = 0; i < elements.size(); i++) {
					Map secObj = (Map) elements.get(i);
					// The data delimiter goes between elements, and the check after the loop adds
					// one more after the whole block, so elements A, B and C with delimiter D
					// print ADBDCD.
					if (i > 0) {
						if (StringUtils.isNotEmpty(dataDelim)) {
							String javaDelim = EscapedStringLiteral.toJavaStringUnChecked(dataDelim);
							toRet.append(javaDelim);
						}
					}
					toRet.append(toASCIIString(sec.getSectionFormat(), secObj));
				}

			} else {
				toRet.append(toASCIIString(df, dataObj));
			}

			outStream.print(toRet);
			if (StringUtils.isNotEmpty(dataDelim)) {
				String javaDataDelim = EscapedStringLiteral.toJavaStringUnChecked(dataDelim);
				outStream.print(javaDataDelim);
			}
		}

	}

	/**
	 * Method toASCIIString.
	 * 
	 * @param df
	 * @param model
	 * @return String
	 */
	public String toASCIIString(DataFormat df, Map model) {
		StringBuffer toRet = new StringBuffer();
		for (int i = 0; i < df.getFieldCount(); i++) {
			// Every field of the format must be an ASCIIFixedDataField, because its maximum length
			// drives the padding.
			ASCIIFixedDataField field = (ASCIIFixedDataField) df.getField(i);
			String fieldName = field.getName();
			Object obj = model.get(fieldName);
			if (obj != null) {
				String s = getValueString(field, obj, true);
				toRet.append(FieldGenerator.pad(s, field.getMaximumLength(), ' ', true));
			} else {
				toRet.append(FieldGenerator.pad("", field.getMaximumLength(), ' ', true));
			}
		}
		return toRet.toString();
	}
}
