/*
 * Generates sample data for a DataFormat and writes it either through a subclass's writeData or as
 * XML. A public generateData entry point first calls getDataGenSpec to load the spec and its
 * flags, then walks the format's fields into a map: simple fields map to one value, and sections
 * map to a list of per-occurrence maps built by recursion. Each value comes from a pattern built
 * by merging the spec's pattern with one taken from the field's allowed values and facets, and
 * FieldGenerator turns it into a typed object. initialize must run before any generation, because
 * fldGen is only created there.
 */
package com.ixnodor.transform.design.datagen;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.FacetSupport;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.platform.XMLPlatformSpecificFieldInfo;
import com.ixnodor.transform.design.platform.XMLPlatformSpecificSectionInfo;
import com.ixnodor.transform.design.validation.Facet;
import com.ixnodor.transform.design.validation.Facets;
import com.ixnodor.transform.design.xml.XMLFieldType;
import com.ixnodor.transform.lang.ScaledDecimal;
import com.ixnodor.transform.lang.Wrapper;
import com.ixnodor.transform.util.CalendarFormatter;
import com.ixnodor.transform.util.CalendarParser;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.ListUtil;
import com.ixnodor.transform.util.SequencedHashMap;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.xml.XMLWriterUtil;

import java.io.OutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

public abstract class DataFormatDataGen extends AbstractDesignElementDataGen {
	/**
	 * Appended after each closing XML tag and after an open tag that has child elements.
	 */
	protected static final String lineSeparator = IOUtil.LINE_SEPARATOR;

	/**
	 * Used for string fields with no pattern when field-name values are turned off.
	 */
	protected static final String DEFAULT_STRING_PATTERN = "\\w{16}";
	/**
	 * Used for char fields whenever no pattern is available.
	 */
	protected static final String DEFAULT_CHAR_PATTERN = "\\w{1}";

	/**
	 * Formats whose depth exceeds this skip all optional fields, so recursive section structures
	 * stop expanding.
	 */
	private static final int DEPTH_LEVEL = 60;
	/**
	 * Upper length used by getPattern when a field has length facets but no maximum, or a maximum
	 * of zero.
	 */
	public static final int DEFAULT_MAX_LENGTH = 35;

	/**
	 * Added to minExclusive and subtracted from maxExclusive to turn exclusive bounds into
	 * inclusive range ends.
	 */
	public static final BigDecimal ONE_BIG_DECIMAL = new BigDecimal(1);

	/**
	 * Starts true and is overwritten by getDataGenSpec whenever a spec property is present.
	 */
	private boolean useFieldNameAsValue = true;
	private boolean generateAllFields;

	/**
	 * Set by getDataGenSpec; while it is null, no field or section has a spec pattern and every
	 * occurrence falls back to DEFAULT.
	 */
	DataFormatDataGenSpec spec;

	/**
	 * Null until initialize runs; every random value and pattern-based value goes through it.
	 */
	protected FieldGenerator fldGen;

	/**
	 * Only valid after initialize, since it calls straight into fldGen.
	 */
	public void setRandomSeed(long seed) {
		fldGen.setRandomSeed(seed);
	}

	/**
	 * A seed of zero counts as "not set" and leaves the generator's own seeding in place.
	 */
	public void initialize() throws DataGenException {
		fldGen = createFieldGenerator();
		long seed = getRandomSeed();
		if (seed != 0) {
			fldGen.setRandomSeed(seed);
		}
	}

	/**
	 * Hook that lets subclasses supply a different generator; initialize calls it once.
	 */
	protected FieldGenerator createFieldGenerator() {
		return new FieldGenerator();
	}

	protected FieldGenerator getFieldGenerator() {
		return fldGen;
	}

	/**
	 * @return Returns the spec.
	 */
	public DataFormatDataGenSpec getDataGenSpec() {
		// Re-reads the property on every call. When the property is absent, spec becomes null but
		// the two flags keep their earlier values.
		spec = (DataFormatDataGenSpec) getProperty("DATA_GEN_SPEC");
		if (spec != null) {
			this.useFieldNameAsValue = spec.isUseFieldNameAsValue();
			this.generateAllFields = spec.isGenerateAllFields();
		}
		return spec;
	}

	public void generateData(IDesignElement elm, OutputStream os) throws DataGenException {
		// Called for its side effects on spec and the flags, which the field walk below depends
		// on.
		getDataGenSpec();

		DataFormat dataFormat = (DataFormat) elm;
		Map data = new SequencedHashMap();
		generateData(dataFormat, data);
		// The stream is flushed but not closed, so the caller's OutputStream stays open.
		PrintStream ps = new PrintStream(os);
		writeData(dataFormat, data, ps);
		ps.flush();
	}

	public abstract void writeData(DataFormat dataFormat, Map data, PrintStream ps) throws DataGenException;

	/**
	 * Hierarchical formats can override this method to mark the format as a
	 * choice, in which case only one of its fields is generated.
	 */
	protected boolean isChoice(DataFormat dataFormat) {
		return false;
	}

	/**
	 * Fills data with one entry per generated field. A choice format generates exactly one field
	 * and ignores both flags. Otherwise ignoreOptional takes precedence over forceOptional in
	 * shouldGenerate, so generate-all still drops optional fields below depth 60.
	 */
	public void generateData(DataFormat dataFormat, Map data) throws DataGenException {
		boolean choice = isChoice(dataFormat);
		int count = dataFormat.getFieldCount();
		int depth = dataFormat.getDepth();
		boolean ignoreOptional = false, forceOptional = false;
		if (depth > DEPTH_LEVEL) {
			ignoreOptional = true;
		}
		if (isGenerateAllFields() && !choice) {
			forceOptional = true;
		}
		if (choice == false) {
			for (int i = 0; i < count; i++) {
				DataField fld = dataFormat.getField(i);
				FieldOccurrence fieldOccurrence = getFieldOccurrence(fld);
				boolean shouldGenerate = shouldGenerate(fld, fieldOccurrence, ignoreOptional, forceOptional);
				if (shouldGenerate) {
					generateField(fld, data);
				}
			}
		} else {
			// The choice path does not apply the depth or generate-all rules;
			// getChoiceElementToGenerate decides on its own.
			int index = getChoiceElementToGenerate(dataFormat);

			generateField(dataFormat.getField(index), data);
		}
	}

	/**
	 * A section maps to a list of record maps. A simple field that fails is reported and left out
	 * of the map, so no key is written for it. Section errors propagate to the caller.
	 */
	private void generateField(DataField fld, Map data) throws DataGenException {
		String fieldName = fld.getName();
		if (fld instanceof DataFieldSection) {
			List fldData = generateData((DataFieldSection) fld);
			data.put(fieldName, fldData);
		} else {
			try {
				Object fldData = generateData(fld);
				data.put(fieldName, fldData);
			} catch (DataGenException e) {
				onDataGenError(e);
			}
		}
	}

	/**
	 * Picks the first MANDATORY field. Failing that, it picks the first non-NEVER field that
	 * passes shouldGenerate, which for a required DEFAULT field is always true. For example, with
	 * [NEVER, optional, optional], index 1 wins on a successful coin flip; otherwise index 2 is
	 * taken because it is last. Only when neither loop returns is a random index used.
	 */
	private int getChoiceElementToGenerate(DataFormat dataFormat) {
		int count = dataFormat.getFieldCount();
		for (int i = 0; i < count; i++) {
			DataField fld = dataFormat.getField(i);
			FieldOccurrence fieldOccurrence = getFieldOccurrence(fld);
			if (fieldOccurrence == FieldOccurrence.MANDATORY) {
				return i;
			}
		}
		for (int i = 0; i < count; i++) {
			DataField fld = dataFormat.getField(i);
			FieldOccurrence fieldOccurrence = getFieldOccurrence(fld);
			if (fieldOccurrence != FieldOccurrence.NEVER) {
				boolean shouldGenerate = shouldGenerate(fld, fieldOccurrence, false, false);
				if (shouldGenerate || i == (count - 1)) {
					return i;
				}
			}
		}
		return getRandomInt(count);
	}

	/**
	 * messageListener and log come from the superclass; the error reaches both and generation
	 * carries on.
	 */
	private void onDataGenError(DataGenException e) {
		messageListener.onError("[Error]" + e.getFullMessage() + "\n");
		log.error(e.getMessage(), e);
	}

	/**
	 * Fields and sections read their occurrence from the same merged spec lookup. Without a spec,
	 * or without a pattern for the field, the result is DEFAULT.
	 */
	private FieldOccurrence getFieldOccurrence(DataField fld) {
		if (fld.isSection() == false) {
			DataFieldPattern fieldPattern = getSpecFieldPattern(fld);
			return fieldPattern == null ? FieldOccurrence.DEFAULT : fieldPattern.getFieldOccurrence();
		} else {
			DataPattern specPattern = getSpecSectionPattern(fld);
			return specPattern == null ? FieldOccurrence.DEFAULT : specPattern.getFieldOccurrence();
		}
	}

	/**
	 * With DEFAULT, a required field is always generated. With DEFAULT on an optional field, or
	 * with OPTIONAL, the result is false if ignoreOptional is set, true if forceOptional is set,
	 * and a random coin flip otherwise. MANDATORY always gives true and NEVER gives false; any
	 * other occurrence keeps the initial true.
	 */
	protected boolean shouldGenerate(DataField fld, FieldOccurrence fieldOccurrence,
			boolean ignoreOptional, boolean forceOptional) {
		boolean shouldGenerate = true;
		if (fieldOccurrence == FieldOccurrence.DEFAULT) {
			if (fld.isOptional()) {
				shouldGenerate = (ignoreOptional ? false : (forceOptional ? true : shouldGenerateOptional()));
			}
		} else {
			if (fieldOccurrence == FieldOccurrence.MANDATORY) {
				shouldGenerate = true;
			} else if (fieldOccurrence == FieldOccurrence.OPTIONAL) {
				shouldGenerate = (ignoreOptional ? false : (forceOptional ? true : shouldGenerateOptional()));
			} else if (fieldOccurrence == FieldOccurrence.NEVER) {
				shouldGenerate = false;
			}
		}
		return shouldGenerate;
	}

	protected DataPattern getSpecSectionPattern(DataField fld) {
		if (spec != null) {
			return spec.getDataPatternMerged(fld);
		}
		return null;
	}

	protected DataFieldPattern getSpecFieldPattern(DataField fld) {
		if (spec != null) {
			// The cast assumes that the merged pattern for a non-section field is a
			// DataFieldPattern.
			DataFieldPattern fieldPattern = (DataFieldPattern) spec.getDataPatternMerged(fld);
			return fieldPattern;
		}
		return null;
	}

	/**
	 * The spec pattern and the implicit facet/allowed-values pattern are combined by
	 * DataFormatDataGenSpec.merge. Only when that yields null does the overridable default path
	 * run.
	 */
	public Object generateData(DataField fld) throws DataGenException {
		DataFieldPattern pattern = getSpecFieldPattern(fld);
		DataFieldPattern implicitPattern = getImplicitPattern(fld);
		pattern = DataFormatDataGenSpec.merge(pattern, implicitPattern);
		if (pattern == null) {
			return generateDefaultObject(fld);
		} else {
			return generateRuntimeObject(fld.getQualifiedName(), fld.getType(), pattern);
		}
	}

	/**
	 * Builds one pattern from the allowed values joined as CSV and another from the facets, then
	 * merges the two. Either may be null.
	 */
	private DataFieldPattern getImplicitPattern(DataField fld) {
		DataFieldPattern allowedPattern = null;
		List allowedValues = getAllowedValues(fld);
		if (allowedValues != null && allowedValues.size() > 0) {
			allowedPattern = new DataFieldPattern(fld, ListUtil.toCSV(allowedValues));
		}
		DataFieldPattern pattern = null;

		String patternString = getPattern(fld);
		if (patternString != null) {
			pattern = new DataFieldPattern(fld, patternString);
		}
		return DataFormatDataGenSpec.merge(allowedPattern, pattern);

	}


	protected Object generateDefaultObject(DataField fld) throws DataGenException {
		return generateDefaultObjectImpl(fld);
	}

	/**
	 * Unlike getImplicitPattern, a facet pattern here replaces the allowed-values pattern when
	 * both exist. With neither, a null pattern reaches generateRuntimeObject and the type's random
	 * default is used.
	 */
	protected final Object generateDefaultObjectImpl(final DataField fld) throws DataGenException {
		DataFieldPattern dataFieldPattern = null;
		List allowedValues = getAllowedValues(fld);
		if (allowedValues != null && allowedValues.size() > 0) {
			dataFieldPattern = new DataFieldPattern(fld, ListUtil.toCSV(allowedValues));
		}
		String pattern = getPattern(fld);
		if (pattern != null) {
			dataFieldPattern = new DataFieldPattern(fld, pattern);
		}
		return generateRuntimeObject(fld.getQualifiedName(), fld.getType(), dataFieldPattern);
	}

	/**
	 * The value will be treated as a pattern during value generation.
	 */
	protected static String valueToPattern(String value) {
		return value;
	}
	
	/**
	 * Quotes the pattern through the field generator before it is used for
	 * value generation.
	 * @param pattern the input pattern
	 * @return the quoted pattern
	 */
	protected static String quotePattern(String pattern) {
		return FieldGenerator.quotePattern(pattern);
	}

	/**
	 * Only fields implementing FacetSupport can yield a pattern; all others give null.
	 */
	protected String getPattern(DataField fld) {
		String pattern = null;
		if (fld instanceof FacetSupport) {
			FacetSupport facetSupport = (FacetSupport) fld;
			pattern = getPattern(fld, facetSupport.getFacets());
			if (pattern != null) {
				return pattern;
			}
		}
		return pattern;
	}

	/**
	 * Precedence: the first "pattern" facet with a non-null value returns at once, quoted, and
	 * facets after it are never read. Otherwise any bound gives a range, else digit facets give a
	 * number regex, else length facets give a length pattern. With none of these the result is
	 * null.
	 */
	public String getPattern(DataField fld, Facets facets) {
		String pattern = null;
		List facetList = facets.getFacets();
		int minLength = 0, maxLength = -1, fractionDigits = -1, totalDigits = -1;
		// Subclass hooks can supply bounds, and any non-null bound produces a range even when the
		// field has no facets.
		BigDecimal minInclusive = getDefaultMinInclusive(fld), maxInclusive = getDefaultMaxInclusive(fld);
		BigDecimal minExclusive = getDefaultMinExclusive(fld), maxExclusive = getDefaultMaxExclusive(fld);
		for (int i = 0; i < facetList.size(); i++) {
			Facet facet = (Facet) facetList.get(i);
			if ("pattern".equals(facet.getName())) {
				pattern = facet.getValue();
				if (pattern != null) {
					return quotePattern(pattern);
				}
			}
			if ("maxLength".equals(facet.getName())) {
				maxLength = Wrapper.parseInt(facet.getValue());
			}
			if ("minLength".equals(facet.getName())) {
				minLength = Wrapper.parseInt(facet.getValue());
			}
			if ("length".equals(facet.getName())) {
				minLength = Wrapper.parseInt(facet.getValue());
				maxLength = minLength;
			}

			if ("minInclusive".equals(facet.getName())) {
				minInclusive = Wrapper.parseBigDecimal(facet.getValue());
			}

			if ("maxInclusive".equals(facet.getName())) {
				maxInclusive = Wrapper.parseBigDecimal(facet.getValue());
			}

			if ("minExclusive".equals(facet.getName())) {
				minExclusive = Wrapper.parseBigDecimal(facet.getValue());
			}

			if ("maxExclusive".equals(facet.getName())) {
				maxExclusive = Wrapper.parseBigDecimal(facet.getValue());
			}

			if ("fractionDigits".equals(facet.getName())) {
				fractionDigits = Wrapper.parseInt(facet.getValue());
			}

			if ("totalDigits".equals(facet.getName())) {
				totalDigits = Wrapper.parseInt(facet.getValue());
			}
		}
		// Missing ends default to 0 and Integer.MAX_VALUE, and exclusive bounds override inclusive
		// ones. For example, minExclusive 5 with maxInclusive 100 gives "6--100", and minInclusive
		// 3 alone gives "3--2147483647". The range string is returned without quotePattern.
		if (minInclusive != null || maxInclusive != null || minExclusive != null || maxExclusive != null) {
			String min = (minInclusive == null) ? "0" : minInclusive.toString();
			String max = (maxInclusive == null) ? Integer.toString(Integer.MAX_VALUE) : maxInclusive.toString();

			if (minExclusive != null) {
				min = minExclusive.add(ONE_BIG_DECIMAL).toString();
			}

			if (maxExclusive != null) {
				max = maxExclusive.subtract(ONE_BIG_DECIMAL).toString();
			}

			return min + "--" + max;
		}

		// For example, fractionDigits 2 alone gives totalDigits 10 and the regex \d{1,8}\.\d{1,2}.
		// totalDigits 5 alone gives \d{1,5} for an integer type and \d{1,3}\.\d{1,2} for a decimal
		// type, whose fraction defaults to 2.
		if (fractionDigits != -1 || totalDigits != -1) {
			totalDigits = (totalDigits == -1) ? (fractionDigits + 8) : totalDigits;
			boolean decimal = isDecimal(fld.getType());
			fractionDigits = fractionDigits == -1 ? (decimal ? 2 : 0) : fractionDigits;
			String toRet = "\\d{1," + (totalDigits - fractionDigits) + "}";
			if(fractionDigits>0){
				toRet = toRet+"\\.\\d{1,"+fractionDigits+"}";
			}
			return quotePattern(toRet);
		}
		
		// No length facets were seen; pattern is necessarily null here, because a non-null pattern
		// facet would already have returned.
		if(minLength <=0 && maxLength == -1){
			return pattern;
		}
		
		// For example, minLength 5 with no maxLength becomes 5..35, which for a non-string type
		// gives \:c{5,35}. A string type instead takes its pattern from
		// FieldGenerator.generateValuePattern, which also receives the field-name flag.
		if (minLength == 0) {
			minLength = 1;
		}
		if (maxLength == 0 || maxLength == -1) {
			maxLength = DEFAULT_MAX_LENGTH;
		}
		if (fld.getType().equals(DataTypeConstants.DESIGNER_STRING_TYPE)) {
			pattern = FieldGenerator.generateValuePattern(fld, minLength, maxLength,isUseFieldNameAsValue());
		} else {
			pattern = "\\:c{" + minLength + ",";
			if (maxLength != -1) {
				pattern += maxLength;
			}
			pattern += "}";
		}
		pattern=quotePattern(pattern);
		return pattern;
	}

	/**
	 * Decides whether digit facets without fractionDigits get two fraction digits (true) or none
	 * (false).
	 */
	private boolean isDecimal(DesignerType type) {
		if (type == DataTypeConstants.DESIGNER_BIG_DECIMAL_TYPE || type == DataTypeConstants.DESIGNER_DOUBLE_TYPE
				|| type == DataTypeConstants.DESIGNER_FLOAT_TYPE) {
			return true;
		}
		return false;
	}

	/**
	 * Default bound hooks; all four return null here.
	 */
	protected BigDecimal getDefaultMinInclusive(DataField fld) {
		return null;
	}

	protected BigDecimal getDefaultMaxInclusive(DataField fld) {
		return null;
	}

	protected BigDecimal getDefaultMinExclusive(DataField fld) {
		return null;
	}

	protected BigDecimal getDefaultMaxExclusive(DataField fld) {
		return null;
	}

	/**
	 * Each allowed-value entry is a Map whose "value" key is collected. The result is never null
	 * and is empty when there are no allowed values.
	 */
	protected List getAllowedValues(DataField fld) {
		List allowedValues = fld.getAllowedValues();
		List toRet = new ArrayList();
		if (allowedValues != null && allowedValues.size() > 0) {
			for (int i = 0; i < allowedValues.size(); i++) {
				Map facet = (Map) allowedValues.get(i);
				String value = (String) facet.get("value");
				toRet.add(value);
			}
			return toRet;
		}
		return toRet;
	}
	
	/**
	 * Occurrences come from the spec's section pattern if present, otherwise from the section
	 * itself. Unbounded or anything over 2 is capped at 2, a minimum of 0 is raised to 1, and the
	 * maximum is raised to the minimum. For example, 0..unbounded becomes 1..2, while 5..10
	 * becomes 5..5.
	 */
	public List generateData(DataFieldSection sec) throws DataGenException {
		List sectionData = new ArrayList();
		DataFormat df = sec.getSectionFormat();
		int minOccurs = 0, maxOccurs = 10;
		// The cast assumes that the merged pattern for a section is a DataSectionPattern.
		DataSectionPattern secPattern = spec != null ? (DataSectionPattern) spec.getDataPatternMerged(sec) : null;
		if (secPattern != null) {
			minOccurs = secPattern.getMinOccurs();
			maxOccurs = secPattern.getMaxOccurs();
		} else {
			minOccurs = sec.getMinOccurs();
			maxOccurs = sec.getMaxOccurs();
		}
		if (maxOccurs == DataFieldSection.UNBOUNDED) {
			maxOccurs = 2;
		}
		if (maxOccurs > 2) {
			maxOccurs = 2;
		}
		if (minOccurs == 0) {
			minOccurs = 1;
		}
		maxOccurs = Math.max(maxOccurs, minOccurs);
		int occurrences = getRandomInt(minOccurs, maxOccurs);
		for (int i = 0; i < occurrences; i++) {
			// Each occurrence gets its own fresh map, filled by the same recursive walk.
			Map data = new SequencedHashMap();
			generateData(df, data);
			sectionData.add(data);
		}

		return sectionData;
	}

	/**
	 * A failure with a pattern is reported and retried once with no pattern, so the type's random
	 * default is used. A failure with no pattern, or on the retry, propagates.
	 */
	public final Object generateRuntimeObject(String fldName, DesignerType type, DataFieldPattern fieldPattern)
			throws DataGenException {
		try {
			return generateRuntimeObjectImpl(fldName, type, fieldPattern);
		} catch (DataGenException e) {
			if (fieldPattern != null) {
				onDataGenError(e);
				return generateRuntimeObjectImpl(fldName, type, null);
			} else {
				throw e;
			}
		}
	}

	/**
	 * Dispatches on the designer type. A null or empty pattern selects an unconstrained random
	 * value, and an unmatched type yields an empty string.
	 */
	public final Object generateRuntimeObjectImpl(String fldName, DesignerType type, DataFieldPattern fieldPattern)
			throws DataGenException {
		boolean hasNoPattern = fieldPattern == null || StringUtils.isEmpty(fieldPattern.getPattern());
		if (type.equals(DataTypeConstants.DESIGNER_STRING_TYPE)) {
			if(hasNoPattern){
				// With field-name values on, the string is derived from the field's qualified name
				// instead of DEFAULT_STRING_PATTERN.
				if(isUseFieldNameAsValue()){					
					return fldGen.generateString(fldName);
				}
				else{
					return fldGen.generateString(DEFAULT_STRING_PATTERN, fldName);					
				}
			}
			else{ //hasNoPattern is false
				return fldGen.generateString(fieldPattern.getPattern(), fldName);
			}
		} else if (type.equals(DataTypeConstants.DESIGNER_INT_TYPE)) {
			if (hasNoPattern) {
				return new Integer(fldGen.getRandomInt());
			}
			return fldGen.generateInt(fieldPattern.getPattern(), fldName);
		} else if (type.equals(DataTypeConstants.DESIGNER_LONG_TYPE)) {
			if (hasNoPattern) {
				return new Long(fldGen.getRandomLong());
			}
			return fldGen.generateLong(fieldPattern.getPattern(), fldName);
		} else if (type.equals(DataTypeConstants.DESIGNER_BIG_INT_TYPE)) {
			if (hasNoPattern) {
				// The random long is converted through its decimal string.
				return new java.math.BigInteger(fldGen.getRandomLong() + "");
			}
			return fldGen.generateBigInteger(fieldPattern.getPattern(), fldName);
		} else if (type.equals(DataTypeConstants.DESIGNER_BIG_DECIMAL_TYPE)) {
			if (hasNoPattern) {
				// Built from the random double's Double.toString text.
				return new java.math.BigDecimal(fldGen.getRandomDouble() + "");
			}
			return fldGen.generateBigDecimal(fieldPattern.getPattern(), fldName);
		} else if (type.equals(DataTypeConstants.DESIGNER_SCALED_DECIMAL_TYPE)) {
			if (hasNoPattern) {
				return new ScaledDecimal((fldGen.getRandomDouble()));
			}
			return new ScaledDecimal(fldGen.generateDouble(fieldPattern.getPattern(), fldName));
		} else if (type.equals(DataTypeConstants.DESIGNER_BINARY_TYPE)) {
			if (hasNoPattern) {
				return new byte[] { 1, 2, 3, 4, 5 };
			}
			return new byte[] { 1, 2, 3, 4, 5 };
		} else if (type.equals(DataTypeConstants.DESIGNER_FLOAT_TYPE)) {
			if (hasNoPattern) {
				return new Float(fldGen.getRandomFloat());
			}
			return fldGen.generateFloat(fieldPattern.getPattern(), fldName);
		} else if (type.equals(DataTypeConstants.DESIGNER_DOUBLE_TYPE)) {
			if (hasNoPattern) {
				return new Double(fldGen.getRandomDouble());
			}
			return fldGen.generateDouble(fieldPattern.getPattern(), fldName);
		} else if (type.equals(DataTypeConstants.DESIGNER_BIG_INT_TYPE)) {
			if (hasNoPattern) {
				return new Integer(fldGen.getRandomInt());
			}
			return fldGen.generateInt(fieldPattern.getPattern(), fldName);
		} else if (DataTypeConstants.isDateOrTimeType(type)) {
			Date d;
			if (hasNoPattern) {
				// Without a pattern, the current time is used.
				d = new Date();
			} else {
				// The type's canonical format is passed along with the pattern to generateDate.
				String dateFormat = type.getCanonicalFormat();
				d = fldGen.generateDate(fieldPattern.getPattern(), fldName, dateFormat);
			}
			// ISO date/time types are returned as a GregorianCalendar set to
			// CalendarParser.DEFAULT_TIMEZONE; other date types are returned as a plain Date.
			if (DataTypeConstants.isISODateOrTimeType(type)) {
				GregorianCalendar calendar = new GregorianCalendar();
				calendar.setTime(d);
				calendar.setTimeZone(CalendarParser.DEFAULT_TIMEZONE);
				return calendar;
			} else {
				return d;
			}
		} else if(type.equals(DataTypeConstants.DESIGNER_CHAR_TYPE)){
			if(hasNoPattern){
				return fldGen.generateChar(DEFAULT_CHAR_PATTERN,fldName);
			}
			else{
				return fldGen.generateChar(fieldPattern.getPattern(),fldName);
			}
		} else if (type.equals(DataTypeConstants.DESIGNER_BOOLEAN_TYPE)) {
			// Booleans ignore any pattern.
			return new Boolean(fldGen.getRandomBoolean());
		}
		return "";
	}

	/**
	 * Fair coin used for optional fields when neither ignoreOptional nor forceOptional applies.
	 */
	protected boolean shouldGenerateOptional() {
		return fldGen.getRandomBoolean();
	}

	protected int getRandomInt(int max) {
		return fldGen.getRandomInt(max);
	}

	protected int getRandomInt(int min, int max) {
		return fldGen.getRandomInt(min, max);
	}

	////XML support

	private static final String XML_PLATFORM_NAME = "XML";

	/**
	 * A run of tabs; indentStr slices it for each nesting level.
	 */
	private static final String fullindent = "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t";

	/**
	 * Same flow as generateData, but the map is written as XML instead of through writeData.
	 */
	public void generateDataAsXML(IDesignElement elm, OutputStream os) throws DataGenException {
		getDataGenSpec();

		DataFormat dataFormat = (DataFormat) elm;
		Map data = new SequencedHashMap();
		generateData(dataFormat, data);
		PrintStream ps = new PrintStream(os);
		writeDataAsXML(dataFormat, data, ps);
		ps.flush();
	}

	/**
	 * Writes nothing unless the parent is a FieldsFormat. The header format is preceded by the XML
	 * declaration and the root open tag, and the trailer format is followed by the root close tag,
	 * so a full document needs header, data and trailer generated in that order.
	 */
	protected void writeDataAsXML(DataFormat dataFormat, Map data, PrintStream ps) {
		IDesignElement parent = dataFormat.getParent();
		if (parent instanceof FieldsFormat) {
			FieldsFormat fieldsFormat = (FieldsFormat) parent;
			if (dataFormat == fieldsFormat.getHeaderFormat()) {
				writeBOF(fieldsFormat, ps);
				writeXMLData(dataFormat, data, ps, 1);
			}
			if (dataFormat == fieldsFormat.getDataFormat()) {
				writeXMLData(dataFormat, data, ps, 1);
			}
			if (dataFormat == fieldsFormat.getTrailerFormat()) {
				writeXMLData(dataFormat, data, ps, 1);
				writeEOF(fieldsFormat, ps);
			}
		}
	}

	protected void writeXMLData(DataFormat df, Map data, PrintStream ps, int indent) {
		// The element name comes from the root section's XML info, created on first use.
		DataFieldSection dataFieldSection = df.getRootSection();
		XMLPlatformSpecificFieldInfo xmlInfo = (XMLPlatformSpecificFieldInfo) dataFieldSection
				.getOrCreatePlatformSpecificInfo(XML_PLATFORM_NAME);
		String xmlString = toXMLString(df, data, xmlInfo.getXMLName(), indent);
		ps.print(xmlString);
	}

	private void writeXMLData(DataFormat df, Map data, String sectionName, PrintStream ps, int indent) {
		String xmlString = toXMLString(df, data, sectionName, indent);
		ps.print(xmlString);
	}

	/**
	 * With a null sectionName no wrapper tag is written, which is how GROUP sections put their
	 * children at the current level. For example, at indent 1 a record with attribute id and child
	 * name gives "\t<order id=\"x\">", a line break, "\t\t<name>v</name>", a line break, then
	 * "\t</order>" and a line break. An element with no children closes on the same line.
	 */
	protected String toXMLString(DataFormat df, Map data, String sectionName, int indent) {
		StringBuffer toRet = new StringBuffer();
		if (sectionName != null) {
			toRet.append(indentStr(indent)).append("<").append(sectionName);
		}
		DataFormat xmlDataFormat = df;
		DataField pcDataField = getPCDataField(xmlDataFormat);
		DataField[] attribs = getAttributeFields(xmlDataFormat);
		for (int i = 0; i < attribs.length; i++) {
			DataField fld = attribs[i];
			Object value = getXMLFieldValue(data, fld);
			// Attributes whose value is missing from the map, for example a skipped optional field
			// or a failed one, are left out.
			if (value != null) {
				toRet.append(" ");
				XMLPlatformSpecificFieldInfo xmlInfo = (XMLPlatformSpecificFieldInfo) fld
						.getOrCreatePlatformSpecificInfo(XML_PLATFORM_NAME);
				toRet.append(xmlInfo.getXMLName());
				toRet.append("=");
				toRet.append("\"");
				appendValue(fld, value, toRet);
				toRet.append("\"");
			}
		}
		if (sectionName != null) {
			toRet.append(">");
		}
		if (pcDataField != null) {
			Object value = getXMLFieldValue(data, pcDataField);
			appendValue(pcDataField, value, toRet);
		}
		boolean hasChildElements = false;
		for (int i = 0; i < df.getFieldCount(); i++) {
			DataField fld = df.getField(i);
			XMLPlatformSpecificFieldInfo xmlInfo = (XMLPlatformSpecificFieldInfo) fld
					.getOrCreatePlatformSpecificInfo(XML_PLATFORM_NAME);
			String xmlname = xmlInfo.getXMLName();
			XMLFieldType xmlFieldType = xmlInfo.getXmlFieldType();
			// Attributes were written into the open tag, and VALUE fields are not written as child
			// elements.
			if (xmlFieldType == XMLFieldType.ATTRIBUTE || xmlFieldType == XMLFieldType.VALUE) {
				continue;
			}
			Object obj = getXMLFieldValue(data, fld);
			if (obj != null) {
				// The line break and the deeper indent are added only when the first child
				// appears, so an element with no children stays on one line.
				if (!hasChildElements) {
					hasChildElements = true;
					if (sectionName != null) {
						toRet.append(lineSeparator);
						indent++;
					}
				}
				if (fld instanceof DataFieldSection) {
					DataFieldSection sec = (DataFieldSection) fld;
					String tagName = (xmlInfo.getXmlFieldType() == XMLFieldType.GROUP ? null : xmlname);
					toRet.append(toXMLString(sec.getSectionFormat(), tagName, (List) obj, indent));
				} else {
					toRet.append(indentStr(indent)).append("<").append(xmlname).append(">");
					appendValue(fld, obj, toRet);
					toRet.append("</").append(xmlname).append(">");
					toRet.append(lineSeparator);
				}
			}
		}
		if (sectionName != null) {
			if (hasChildElements) {
				indent--;
				toRet.append(indentStr(indent));
			}
			toRet.append("</").append(sectionName).append(">");
			toRet.append(lineSeparator);
		}
		return toRet.toString();
	}

	/**
	 * Looks up the same name key that generateField used when filling the map.
	 */
	protected Object getXMLFieldValue(Map data, DataField fld) {
		return data.get(fld.getName());
	}

	/**
	 * Emits one element per record map of a repeated section, all at the same indent.
	 */
	private String toXMLString(DataFormat df, String name, List records, int indent) {
		StringBuffer toRet = new StringBuffer();
		int count = records.size();
		for (int i = 0; i < count; i++) {
			Map obj = (Map) records.get(i);
			toRet.append(toXMLString(df, obj, name, indent));
		}
		return toRet.toString();
	}

	private static DataField getPCDataField(DataFormat xmlDataFormat) { // PC Data support
		return null;
	}

	/**
	 * Collects ATTRIBUTE-typed fields in field order, which fixes the attribute order in the open
	 * tag.
	 */
	private static DataField[] getAttributeFields(DataFormat xmlDataFormat) {
		List fields = new ArrayList();
		for (int i = 0; i < xmlDataFormat.getFieldCount(); i++) {
			DataField field = xmlDataFormat.getField(i);
			XMLPlatformSpecificFieldInfo xmlInfo = (XMLPlatformSpecificFieldInfo) field
					.getOrCreatePlatformSpecificInfo(XML_PLATFORM_NAME);
			if (xmlInfo.getXmlFieldType() == XMLFieldType.ATTRIBUTE) {
				fields.add(field);
			}
		}
		return (DataField[]) fields.toArray(new DataField[fields.size()]);
	}

	private static void appendValue(DataField fld, Object obj, StringBuffer toRet) {
		appendValue(fld, obj, false, toRet);
	}

	/**
	 * The value string is passed through XMLWriterUtil.fixXMLCharData before it is appended.
	 */
	protected static void appendValue(DataField fld, Object obj, boolean withFormat, StringBuffer toRet) {
		String valueString = getValueString(fld, obj, withFormat);
		valueString = XMLWriterUtil.fixXMLCharData(valueString);
		toRet.append(valueString);
	}

	/**
	 * Dates and calendars are formatted with getFormat, Double uses Double.toString, other objects
	 * use toString, and null becomes an empty string.
	 */
	protected static String getValueString(DataField fld, Object obj, boolean withFormat) {
		if (obj instanceof java.util.Date) {
			String format = getFormat(fld, withFormat);
			String date = DataTypeConstants.formatDate((java.util.Date) obj, format);
			return date;
		} else if (obj instanceof java.util.Calendar) {
			String format = getFormat(fld, withFormat);
			String date = CalendarFormatter.format(format, (java.util.Calendar) obj);
			return date;
		} else if (obj instanceof Double) {
			return Double.toString(((Double)obj).doubleValue());
		} else if (obj != null) {
			return obj.toString();
		} else {
			return "";
		}
	}

	/**
	 * When withFormat is false, or the field has no format, the type's canonical format is used.
	 * Otherwise the field's format is converted through getDesignerDateFormat.
	 */
	private static String getFormat(DataField fld, boolean withFormat) {
		String format = withFormat ? fld.getFormat() : null;
		format = StringUtils.isEmpty(format) ? fld.getType().getCanonicalFormat() : DataTypeConstants
				.getDesignerDateFormat(format);
		return format;
	}

	/**
	 * 
	 * @param val -
	 *            the number of indents that need to be returned
	 * @return string consisting of tabs depending on the level.
	 */
	public static String indentStr(int val) {
		// A depth greater than the length of fullindent is padded with further tabs.
		if (val <= fullindent.length()) {
			return fullindent.substring(0, val);
		}
		StringBuffer toRet = new StringBuffer(fullindent);
		while (toRet.length() < val) {
			toRet.append('\t');
		}
		return toRet.toString();
	}

	/**
	 * The root element is named from the FieldsFormat's root section; writeEOF closes the same
	 * name.
	 */
	private void writeBOF(FieldsFormat ff, PrintStream ps) {
		ps.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		XMLPlatformSpecificSectionInfo specificInfo = (XMLPlatformSpecificSectionInfo) ff.getRootSection()
				.getOrCreatePlatformSpecificInfo(XML_PLATFORM_NAME);
		ps.println("<" + specificInfo.getXMLName() + ">");
		ps.flush();
	}

	private void writeEOF(FieldsFormat ff, PrintStream ps) {
		XMLPlatformSpecificSectionInfo specificInfo = (XMLPlatformSpecificSectionInfo) ff.getRootSection()
				.getOrCreatePlatformSpecificInfo(XML_PLATFORM_NAME);
		ps.println("</" + specificInfo.getXMLName() + ">");
		ps.flush();
	}

	/**
	 * Reflects the spec flag after getDataGenSpec has run; true by default.
	 */
	public boolean isUseFieldNameAsValue() {
		return useFieldNameAsValue;
	}
	
	/**
	 * When true, non-choice formats pass forceOptional, so optional fields are generated unless
	 * the format is deeper than DEPTH_LEVEL.
	 */
	public boolean isGenerateAllFields() {
		return generateAllFields;
	}
}
