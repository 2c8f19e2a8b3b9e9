/*
 * Connects data generation to FAST formats. writeData compares the given record format by identity
 * with the format's header, data and trailer formats and routes it to the matching generate
 * method, each of which calls writeFastData and then flushes; writeFastData throws
 * IllegalArgumentException on every call. generateDefaultObject builds values for FAST fields from
 * their encoding options: a constant operator gives its initial value converted to the field's
 * type, a twin field with a constant or default exponent gives a double built from random parts,
 * and otherwise the FAST integer type picks a random range when the field has no pattern. All
 * other cases fall back to the superclass.
 */
package com.ixnodor.transform.design.datagen.fast;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.datagen.DataFieldPattern;
import com.ixnodor.transform.design.datagen.DataGenException;
import com.ixnodor.transform.design.datagen.FieldsFormatDataGen;
import com.ixnodor.transform.design.fast.EncodeOperator;
import com.ixnodor.transform.design.fast.FastDataField;
import com.ixnodor.transform.design.fast.FastEncodingOption;
import com.ixnodor.transform.design.fast.FastFieldsFormat;
import com.ixnodor.transform.design.fast.FastType;
import com.ixnodor.transform.lang.IllegalValueException;
import com.ixnodor.transform.lang.Wrapper;
import com.ixnodor.transform.util.EscapedStringLiteral;
import com.ixnodor.transform.util.StringUtils;

import java.io.PrintStream;
import java.util.List;
import java.util.Map;

public class FastFieldsFormatDataGen extends FieldsFormatDataGen {
	/**
	 * This field is reassigned from the inherited fieldsFormat on each writeData call, so it
	 * reflects the most recent call.
	 */
	FastFieldsFormat fastFieldsFormat;

	/**
	 * Method writeData.
	 * @param df
	 * @param model
	 * @param outStream
	 * @throws DataGenException
	 */
	public void writeData(DataFormat df, Map model, PrintStream outStream)
		throws DataGenException {
		fastFieldsFormat = (FastFieldsFormat) (Object) fieldsFormat;
		// The three checks are independent identity comparisons, so one format object matching
		// more than one role is routed to each matching method.
		if (df == fastFieldsFormat.getHeaderFormat()) {
			generateHeaderContent(df, model, outStream);
		}
		if (df == fieldsFormat.getDataFormat()) {
			generateDataContent(df, model, outStream);
		}
		if (df == fieldsFormat.getTrailerFormat()) {
			generateTrailerContent(df, model, outStream);
		}
	}

	public void generateHeaderContent(
		DataFormat df,
		Map model,
		PrintStream outStream)
		throws DataGenException {
		writeFastData(df, model, outStream);
		outStream.flush();
	}

	public void generateDataContent(
		DataFormat df,
		Map model,
		PrintStream outStream)
		throws DataGenException {
		writeFastData(df, model, outStream);
		outStream.flush();
	}

	public void generateTrailerContent(
		DataFormat df,
		Map model,
		PrintStream outStream)
		throws DataGenException {
		writeFastData(df, model, outStream);
		outStream.flush();
	}

	public void writeFastData(DataFormat df, Map model, PrintStream outStream) {
		throw new IllegalArgumentException(
			"Data generation to FAST not supported");
	}
	/**
	 * Method isEmpty.
	 * @param list
	 * @return boolean
	 */
	static boolean isEmpty(List list) {
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				Map map = (Map) list.get(i);
				if (map.size() != 0) {
					return false;
				}
			}
		} else {
			return true;
		}
		return true;
	}

	/**
	 * Method generateDefaultObject.
	 * @param fld
	 * @return Object
	 */
	public Object generateDefaultObject(DataField fld)
		throws DataGenException {
		// Only a FastDataField gets FAST-specific values; any other field uses the generic
		// generator.
		if (fld instanceof FastDataField) {
			FastDataField fastFld = (FastDataField) fld;
			return generateDataValue(fastFld);
		}
		return super.generateDefaultObject(fld);
	}

	private Object generateDataValue(FastDataField fld)
		throws DataGenException {
		return generateFastField(fld);
	}

	private Object generateFastField(FastDataField fld)
		throws DataGenException {
		FastEncodingOption encOption = fld.getEncodingOption();
		// A constant field always carries its initial value, so no random value is generated for
		// it.
		if (encOption.getEncodeOperator() == EncodeOperator.CONSTANT) {
			String val = encOption.getInitialValue();
			return toValueObject(fld, val);
		} else if (encOption.isTwinField()) {
			FastEncodingOption expoEncOption =
				encOption.getExponentEncoding();
			if (expoEncOption.getEncodeOperator() == EncodeOperator.CONSTANT
				|| expoEncOption.getEncodeOperator()
					== EncodeOperator.DEFAULT) {
				// An empty exponent initial value skips this branch and falls through to the
				// type-based ranges below.
				String expConst = expoEncOption.getInitialValue();
				if (!StringUtils.isEmpty(expConst)) {
					// The exponent initial value is used as a power of ten for the fractional
					// part's upper bound: 2 gives bounds 0 and 100, and a mantissa of 42 with part
					// 7 produces 42.7.
					int multiplier = Integer.parseInt(expConst);
					Long mantissa =
						fldGen.generateLongInRange(
							Long.MIN_VALUE,
							Long.MAX_VALUE);
					Integer exp =
						fldGen.generateIntInRange(
							0,
							(int) Math.pow(10, multiplier));
					return new Double(
						mantissa.toString() + "." + exp.toString());
				}
			}
		}
		FastType type = encOption.getFastType();
		DataFieldPattern pattern = getSpecFieldPattern(fld);
		// Random ranges apply only when the field has no pattern; a pattern, or any other FAST
		// type, is handled by the superclass.
		if (pattern == null) {
			if (type == FastType.INT32) {
				return fldGen.generateIntInRange(
					Integer.MIN_VALUE,
					Integer.MAX_VALUE);
			} else if (type == FastType.UINT32) {
				// The upper bound equals Integer.MAX_VALUE, so generated UINT32 values stay within
				// the int range.
				return fldGen.generateLongInRange(0L, 2147483647L);
			} else if (type == FastType.INT64) {
				return fldGen.generateLongInRange(Long.MIN_VALUE, Long.MAX_VALUE);
			} else if (type == FastType.UINT64) {
				return fldGen.generateLongInRange(0L, Long.MAX_VALUE);
			}
		}
		return super.generateDefaultObject(fld);
	}

	private Object toValueObject(FastDataField field, String value)
		throws DataGenException {
		try {
			// The initial value is unescaped first and then parsed by the field's designer type;
			// int, long and double become boxed numbers, and every other type keeps the string.
			value = EscapedStringLiteral.toJavaString(value);
			DesignerType type = field.getType();
			Object toRet = value;
			if (type == DataTypeConstants.DESIGNER_INT_TYPE) {
				toRet = Wrapper.box(Integer.parseInt(value));
			} else if (type == DataTypeConstants.DESIGNER_LONG_TYPE) {
				toRet = Wrapper.box(Long.parseLong(value));
			} else if (type == DataTypeConstants.DESIGNER_DOUBLE_TYPE) {
				toRet = Wrapper.box(Double.parseDouble(value));
			}
			return toRet;
		} catch (IllegalValueException e) {
			throw new DataGenException("Invalid initial value", e);
		}
	}

}
