/*
 * Keeps data-generation patterns for the fields of a DataFormat, keyed by DataField in a lazily
 * created map, and checks them before data is generated. getDataPatternMerged combines a pattern
 * set on a field with one derived from the validation rules that the ValidationRules objects in
 * validationNodes apply to that field. validateDataPatterns walks the format's fields, descending
 * into sections, and checks section occurrence bounds and each entry of a field's pattern list
 * according to the field's designer type. Numeric, date and character entries that contain a
 * hyphen are read as ranges; other entries are read as literals or, failing that, handed to the
 * shared pattern parser. The format field is transient, so after deserialization setDataFormat
 * must be called before name lookups or validation.
 */
package com.ixnodor.transform.design.datagen;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.FieldValidationRule;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.ValidationRules;
import com.ixnodor.transform.design.ValidationType;
import com.ixnodor.transform.design.datagen.pattern.CachedPatternParser;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.csv.CSVException;
import com.ixnodor.transform.util.csv.CSVParser;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Errors are reported by throwing DataGenException with a message that names the field's qualified
 * name and the offending entry, so the first bad pattern stops validation.
 */
public class DataFormatDataGenSpec extends DataGenSpec {

	/**
	 * Shared by all instances and by the static validators; every entry that is not a literal or a
	 * range ends up in this parser, and any exception it throws is wrapped with the field name.
	 */
	private static final CachedPatternParser regExPatternParser = new CachedPatternParser(); 

	private static final long serialVersionUID = 4530259245266583866L;

	/**
	 * The name goes to DataGenSpec; the format is what getFieldFromName and validateDataPatterns
	 * read fields from.
	 */
	public DataFormatDataGenSpec(String name, DataFormat dataFormat) {
		super(name);
		this.dataFormat = dataFormat;
	}
	
	/**
	 * Does nothing here: no state is prepared when data generation starts.
	 */
	@Override
	public void onInitDataGeneration() {
	}
	
	public DataFormat getDataFormat() {
		return this.dataFormat;
	}
	
	public void setDataFormat(DataFormat dataFormat) {
		this.dataFormat = dataFormat;
	}
	
	/**
	 * Keeps the elements of validationRulesList whose getName equals any of the given names, in
	 * list order; the inner break adds each element at most once even if a name repeats, and an
	 * empty names array gives an empty list.
	 */
	public static List getValidationRulesByName(List validationRulesList, String[] names) {
		List toRet = new ArrayList();
		for (int i = 0; i < validationRulesList.size(); i++) {
			IDesignElement designElement = (IDesignElement)validationRulesList.get(i);
			for(int j = 0; j < names.length; j++) {
				String name = names[j];
				if (designElement.getName().equals(name)) {
					toRet.add(designElement);
					break;
				}
			}
		}
		return toRet;
	}

	/**
	 * Sends nothing to the listener; pattern checks are done by validateDataPatterns, which throws
	 * instead of reporting.
	 */
	public void validate(ValidationMessageListener listener) {
	}
	
    /**
     * Each element must be a ValidationRules, because getValidations casts every element; the list
     * order decides which rule getValidationDataPattern meets first.
     */
    List validationNodes = new ArrayList();

    /**
     * Transient, so it is not serialized and is null after deserialization until setDataFormat is
     * called; getFieldFromName and validateDataPatterns dereference it.
     */
    private transient DataFormat dataFormat;
    
	/**
	 * Values are DataFieldPattern for plain fields and DataSectionPattern for sections; other
	 * methods cast by that rule. Only toString reads the field directly, so it handles null
	 * itself.
	 */
	private Map patternMap;
    
	/**
	 * Creates the map on first use, so every other accessor can assume a non-null map.
	 */
	public Map getPatternMap() {
		if (this.patternMap == null) {
			this.patternMap = new HashMap();
		}
		return this.patternMap;
	}
	
	
	public void removeAllPatterns() {
		getPatternMap().clear();
	}
	
	/**
	 * Returns only the pattern set explicitly for the field, or null; rule-derived patterns are
	 * not included here.
	 */
	public DataPattern getDataPattern(DataField field) {
		DataPattern dataPattern = (DataPattern) getPatternMap().get(field);
		return dataPattern;
	}
	
	/**
	 * Both values are cast by the field kind, so a section must only ever hold a
	 * DataSectionPattern in the map; if neither a set pattern nor a rule-derived one exists, the
	 * result is null.
	 */
	public DataPattern  getDataPatternMerged(DataField field) {
		DataPattern dataPattern = (DataPattern) getPatternMap().get(field);
		DataPattern validationDataPattern = getValidationDataPattern(field);
        if (field.isSection()) {
            return merge((DataSectionPattern)dataPattern, (DataSectionPattern)validationDataPattern);
	    } else {
            return merge((DataFieldPattern)dataPattern, (DataFieldPattern)validationDataPattern);
        }
	}
	
	/**
	 * If the qualified name resolves to no field, setDataPattern receives null and leaves the map
	 * unchanged.
	 */
	public void setDataPattern(String elementName, DataPattern pattern) {
		DataField field = getFieldFromName(elementName);
		setDataPattern(field, pattern);
	}
	
	/**
	 * With one side null the other object itself is returned, not a new one. Otherwise the result
	 * keeps the first pattern's field and its pattern string, taking the second's only when the
	 * first's is null (an empty string still wins). The first's occurrence is kept unless the
	 * second is MANDATORY or NEVER, in which case that value replaces it.
	 */
	static DataFieldPattern merge(DataFieldPattern dataFieldPattern1, DataFieldPattern dataFieldPattern2) {
		if (dataFieldPattern1 == null) {
			return dataFieldPattern2;
		}
		if (dataFieldPattern2 == null) {
			return dataFieldPattern1;
		}
		
		DataFieldPattern dataFieldPattern = new DataFieldPattern(dataFieldPattern1.getField(), dataFieldPattern1.getPattern() != null ? dataFieldPattern1.getPattern() : dataFieldPattern2.getPattern() );
		FieldOccurrence fieldOccurrence = dataFieldPattern1.getFieldOccurrence();
	 	if (dataFieldPattern2.getFieldOccurrence() == FieldOccurrence.MANDATORY) {
	 		fieldOccurrence = FieldOccurrence.MANDATORY;
	 	}
	 	if (dataFieldPattern2.getFieldOccurrence() == FieldOccurrence.NEVER) {
	 		fieldOccurrence = FieldOccurrence.NEVER;
	 	}
     	dataFieldPattern.setFieldOccurrence(fieldOccurrence);
		return dataFieldPattern;
	}
	
	/**
	 * Keeps the tighter bounds of the two: the larger minimum and the smaller maximum, so (min 0,
	 * max 5) merged with (min 2, max 3) gives (2, 3) and (1, 4) with (3, 6) gives (3, 4).
	 */
	DataSectionPattern merge(DataSectionPattern dataFieldPattern1, DataSectionPattern dataFieldPattern2) {
		if (dataFieldPattern1 == null) {
			return dataFieldPattern2;
		}
		if (dataFieldPattern2 == null) {
			return dataFieldPattern1;
		}
		
		DataSectionPattern dataFieldPattern = new DataSectionPattern(dataFieldPattern1.getField(), Math.max(dataFieldPattern1.getMinOccurs(), dataFieldPattern2.getMinOccurs()), Math.min(dataFieldPattern1.getMaxOccurs(), dataFieldPattern2.getMaxOccurs()));
		
		return dataFieldPattern;
	}

	
	/**
	 * Builds a pattern from the field's rules, returning as soon as one rule produces it; null
	 * means no rule applied. For a section only Mandatory, NotAllowed, NotUsed, MinOccurs and
	 * MaxOccurs rules count and any other rule type is passed over; for a plain field the first
	 * rule always returns.
	 */
	protected DataPattern getValidationDataPattern(DataField fld) {
		DataPattern valPtrn = null;
		List rules = getValidations(fld);
		for(int i = 0; i < rules.size(); i++) {
			FieldValidationRule fieldValidationRule = (FieldValidationRule) rules.get(i);
            if (fld.isSection()) {
                if (fieldValidationRule.getRuleType() == ValidationType.Mandatory) {
                    // Mandatory raises the minimum to at least one: a section with bounds (0, 5)
                    // becomes (1, 5), while one with (3, 5) stays (3, 5).
                    DataSectionPattern dataFieldPattern = new DataSectionPattern(fld, Math.max(1, fld.getMinOccurs()), fld.getMaxOccurs());
                    return dataFieldPattern;
                }
                if (fieldValidationRule.getRuleType() == ValidationType.NotAllowed || fieldValidationRule.getRuleType() == ValidationType.NotUsed) {
                    // NotAllowed and NotUsed allow zero occurrences but keep the field's maximum.
                    DataSectionPattern dataFieldPattern = new DataSectionPattern(fld, 0, fld.getMaxOccurs());
                    return dataFieldPattern;
                }
                if (fieldValidationRule.getRuleType() == ValidationType.MinOccurs) {
                    // The rule text must be an integer; otherwise Integer.parseInt throws
                    // NumberFormatException out of this method.
                    DataSectionPattern dataFieldPattern = new DataSectionPattern(fld, Integer.parseInt(fieldValidationRule.getValidationRule()), fld.getMaxOccurs());
                    return dataFieldPattern;
                }
                if (fieldValidationRule.getRuleType() == ValidationType.MaxOccurs) {
                    DataSectionPattern dataFieldPattern = new DataSectionPattern(fld, fld.getMinOccurs(), Integer.parseInt(fieldValidationRule.getValidationRule()));
                    return dataFieldPattern;
                }
            } else {
                // only the first rule is considered for plain fields
                String patternString = null;
                // Enumeration text is used as the pattern unchanged, while Pattern text goes
                // through FieldGenerator.quotePattern first; any other rule type leaves the
                // pattern null.
                if (fieldValidationRule.getRuleType() == ValidationType.Enumeration) {
                    patternString = fieldValidationRule.getValidationRule();
                }
                if (fieldValidationRule.getRuleType() == ValidationType.Pattern) {
                    patternString = FieldGenerator.quotePattern(fieldValidationRule.getValidationRule());
                }

                // A Mandatory rule yields a null pattern string, so when merged with a set pattern
                // only its occurrence takes effect.
                if (fieldValidationRule.getRuleType() == ValidationType.Mandatory) {
                    DataFieldPattern dataFieldPattern = new DataFieldPattern(fld, patternString);
                    dataFieldPattern.setFieldOccurrence(FieldOccurrence.MANDATORY);
                    return dataFieldPattern;
                }
                if (fieldValidationRule.getRuleType() == ValidationType.NotAllowed || fieldValidationRule.getRuleType() == ValidationType.NotUsed) {
                    DataFieldPattern dataFieldPattern = new DataFieldPattern(fld, patternString);
                    dataFieldPattern.setFieldOccurrence(FieldOccurrence.NEVER);
                    return dataFieldPattern;
                }
                // Every remaining rule type, including Enumeration and Pattern, ends up here with
                // whatever occurrence the DataFieldPattern constructor sets.
                DataFieldPattern dataFieldPattern = new DataFieldPattern(fld, patternString);
                return dataFieldPattern;
            }
		}
		return valPtrn;
	}
	
	
	public List getValidationNodes() {
		return this.validationNodes;
	}

	public void setValidationNodes(List validationNodes) {
		this.validationNodes = validationNodes;
	}


	/**
	 * Concatenates the rules every ValidationRules node applies to the field, in node order,
	 * keeping duplicates; an empty node list gives an empty list.
	 */
	public List getValidations(DataField fld) {
		List toRet = new ArrayList();
		for (int i = 0; i < this.validationNodes.size(); i++) {
			ValidationRules validationRules = (ValidationRules) this.validationNodes.get(i);
			List appliedFieldValidationRules = validationRules.getAppliedFieldValidationRules(fld);
			toRet.addAll(appliedFieldValidationRules);
		}
		return toRet;
	}	
	
	public DataField getFieldFromName(String elementName) {
		return this.dataFormat.getQualifiedField(elementName);
	}
	
	/**
	 * A null field is ignored and a null pattern removes any existing entry, so setting null
	 * clears the field's pattern.
	 */
	public void setDataPattern(DataField field, DataPattern pattern) {
		if (field == null) return;
		if (pattern == null) {
			getPatternMap().remove(field);
		} else {
			getPatternMap().put(field, pattern);
		}

	}
	
	
	
	/**
	 * Only patterns set explicitly are checked, since validate and validateField use
	 * getDataPattern rather than the merged result; the first failing field ends the walk with its
	 * exception.
	 */
	@Override
	public void validateDataPatterns() throws DataGenException {

		for (int i = 0; i < this.dataFormat.getFieldCount(); i++) {
			DataField field = dataFormat.getField(i);
			validate(field);
		}
	}
	
	/**
	 * Sections check their own bounds and then recurse into their fields; plain fields go to
	 * validateField.
	 */
	private void validate(DataField field) throws DataGenException {
		if (field instanceof DataFieldSection) {
			DataFieldSection section = (DataFieldSection) field;
			// A non-section pattern stored for a section makes this cast throw ClassCastException.
			DataSectionPattern secPattern = (DataSectionPattern) this.getDataPattern(section);
			if(secPattern != null) {
				int minOccurs = secPattern.getMinOccurs();
				int maxOccurs = secPattern.getMaxOccurs();
				// A positive maximum below the minimum fails, e.g. min 3 with max 2.
				if(maxOccurs > 0 && maxOccurs < minOccurs) {
					String message = "Maximum allowed occurrences for the section '" + section.getQualifiedName() + "' is less than minimum required occurences";
					throw new DataGenException(message);
				}
				// A zero maximum fails only when the minimum is positive, so (0, 0) passes while
				// (1, 0) fails; a negative maximum passes both checks.
				if(maxOccurs == 0 && maxOccurs < minOccurs) {
					String message = "Maximum allowed occurrences for the section '" + section.getQualifiedName() + "' cannot be zero";
					throw new DataGenException(message);
				}
			}
			DataFormat sectionFormat = section.getSectionFormat();
			// Nested formats are walked using getFieldCountAvailable, whereas the top level uses
			// getFieldCount.
			for (int j = 0; j < sectionFormat.getFieldCountAvailable(); j++) {
				DataField sectionField = sectionFormat.getField(j);
				validate(sectionField);
			}
		} else {
			validateField(field);
		}
	}


	/**
	 * Fields without a set pattern, or with an empty pattern list, are accepted without checks.
	 */
	private void validateField(DataField field) throws DataGenException {
		String fieldName = field.getQualifiedName();
		DataFieldPattern fieldPattern = (DataFieldPattern) this.getDataPattern(field);
		if(fieldPattern == null) {
			return;
		}
		DesignerType fieldType = field.getType();
		String patternList = fieldPattern.getPattern();
		if(StringUtils.isNotEmpty(patternList)) {
			// Dispatches on the designer type; boolean fields and any type not listed here get no
			// checks.
			if(fieldType.equals(DataTypeConstants.DESIGNER_STRING_TYPE)) {
				validateStringPatternList(patternList, fieldName);
			} else if(fieldType.equals(DataTypeConstants.DESIGNER_INT_TYPE)) {
				validateIntPatternList(patternList, fieldName);
			} else if(fieldType.equals(DataTypeConstants.DESIGNER_DOUBLE_TYPE)) {
				validateDoublePatternList(patternList, fieldName);
			} else if(fieldType.equals(DataTypeConstants.DESIGNER_FLOAT_TYPE)) {
				validateFloatPatternList(patternList, fieldName);
			} else if(fieldType.equals(DataTypeConstants.DESIGNER_CHAR_TYPE)) {
				validateCharPatternList(patternList, fieldName);
			} else if(fieldType.equals(DataTypeConstants.DESIGNER_LONG_TYPE)) {
				validateLongPatternList(patternList, fieldName);
			} else if(fieldType.equals(DataTypeConstants.DESIGNER_BOOLEAN_TYPE)) {
				//no validation required for boolean fields.
			} else if(DataTypeConstants.isDateOrTimeType(fieldType)) {
				validateDatePatternList(patternList, fieldName);
			}
		}
	}

	/**
	 * Each non-empty entry of the list must be accepted by the shared parser; empty entries are
	 * skipped.
	 */
	protected static void validateStringPatternList(String patternList,
			String elementName) throws DataGenException {
		String[] patternArr = DataGenUtils.asArray(patternList);
		for(int i = 0; i < patternArr.length; i++) {
			String pattern = patternArr[i];
			if(!pattern.equals("")) {
				try {
					regExPatternParser.parsePattern(pattern);
				} catch (Exception ex) {
					String message = "Invalid pattern for field '" + elementName + "'." + DataGenSpec.LINE_SEPARATOR;
					message += "Invalid string pattern : '" + pattern + "'." + DataGenSpec.LINE_SEPARATOR;
					throw new DataGenException(message, ex);
				}
			}
		}
	}

	/**
	 * An entry containing a hyphen is treated as a range such as "10-20", anything else as a
	 * literal or pattern; an entry starting with a minus sign therefore also takes the range path.
	 */
	protected static void validateIntPatternList(String patternList,
			String elementName) throws DataGenException {
		String[] patternArr = DataGenUtils.asArray(patternList);
		for(int i = 0; i < patternArr.length; i++) {
			String pattern = patternArr[i];
			if(!pattern.equals("")) {
				if(pattern.indexOf("-") == -1) { //pattern is an expression
					validateIntExpressionPattern(pattern, elementName);
				} else { //pattern is a range.
					validateIntRangePattern(pattern, elementName);
				}
			}
		}
	}


	/**
	 * A plain integer such as "42" is accepted; anything Integer.parseInt rejects is tried as a
	 * pattern instead.
	 */
	private static void validateIntExpressionPattern(String pattern, String elementName) throws DataGenException {
		try {
			Integer.parseInt(pattern);
		} catch (NumberFormatException numberFormatException) {
			validateIntRegExPattern(pattern, elementName);
		}
	}

	private static void validateIntRegExPattern(String pattern, String elementName) throws DataGenException {
		try {
			regExPatternParser.parsePattern(pattern);
		} catch (Exception ex) {
			String message = "Invalid pattern for field '" + elementName + "'." + DataGenSpec.LINE_SEPARATOR;
			message += "Invalid integer pattern : '" + pattern + "'." + DataGenSpec.LINE_SEPARATOR;
			throw new DataGenException(message, ex);
		}
	}

	/**
	 * Splits at the first hyphen and trims both sides, so "10 - 20" gives 10 and 20; "5--3" gives
	 * 5 and -3 and then fails the order check. The starting min and max are always replaced or the
	 * method throws.
	 */
	private static void validateIntRangePattern(String pattern, String elementName) throws DataGenException {
		int min = Integer.MIN_VALUE;
		int max = Integer.MAX_VALUE;
		try {
			int hyphenIndex = pattern.indexOf("-");
			min = Integer.parseInt(pattern.substring(0, hyphenIndex).trim());
			max = Integer.parseInt(pattern.substring(hyphenIndex+1).trim());
		} catch (Exception ex) {
			String message = "Invalid pattern for field '" + elementName + "'." + DataGenSpec.LINE_SEPARATOR;
			message += "Invalid integer pattern : '" + pattern + "'." + DataGenSpec.LINE_SEPARATOR;
			throw new DataGenException(message, ex);
		}
		// Equal ends are allowed, so "7-7" passes, while "20-10" fails.
		if(max < min) {
			String message = "Invalid pattern for field '" + elementName + "'." + DataGenSpec.LINE_SEPARATOR;
			message += "Invalid integer pattern (from > to) : '" + pattern + "'.";
			throw new DataGenException(message);
		}
	}

	/**
	 * Same rules as the integer list, using long values.
	 */
	protected static void validateLongPatternList(String patternList,
			String elementName) throws DataGenException {
		String[] patternArr = DataGenUtils.asArray(patternList);
		for(int i = 0; i < patternArr.length; i++) {
			String pattern = patternArr[i];
			if(!pattern.equals("")) {
				if(pattern.indexOf("-") == -1) { //pattern is an expression
					validateLongExpressionPattern(pattern, elementName);
				} else { //pattern is a range.
					validateLongRangePattern(pattern, elementName);
				}
			}
		}
	}


	private static void validateLongExpressionPattern(String pattern, String elementName) throws DataGenException {
		try {
			Long.parseLong(pattern);
		} catch (NumberFormatException numberFormatException) {
			validateLongRegExPattern(pattern, elementName);
		}
	}

	private static void validateLongRegExPattern(String pattern, String elementName) throws DataGenException {
		try {
			regExPatternParser.parsePattern(pattern);
		} catch (Exception ex) {
			String message = "Invalid pattern for field '" + elementName + "'." + DataGenSpec.LINE_SEPARATOR;
			message += "Invalid long pattern : '" + pattern + "'." + DataGenSpec.LINE_SEPARATOR;
			throw new DataGenException(message, ex);
		}
	}

	/**
	 * Same split and order rules as validateIntRangePattern, with Long.parseLong for both ends.
	 */
	private static void validateLongRangePattern(String pattern, String elementName) throws DataGenException {
		long min = Long.MIN_VALUE;
		long max = Long.MAX_VALUE;
		try {
			int hyphenIndex = pattern.indexOf("-");
			min = Long.parseLong(pattern.substring(0, hyphenIndex).trim());
			max = Long.parseLong(pattern.substring(hyphenIndex+1).trim());
		} catch (Exception ex) {
			String message = "Invalid pattern for field '" + elementName + "'." + DataGenSpec.LINE_SEPARATOR;
			message += "Invalid long pattern : '" + pattern + "'." + DataGenSpec.LINE_SEPARATOR;
			throw new DataGenException(message, ex);
		}
		if(max < min) {
			String message = "Invalid pattern for field '" + elementName + "'." + DataGenSpec.LINE_SEPARATOR;
			message += "Invalid long pattern (from > to) : '" + pattern + "'.";
			throw new DataGenException(message);
		}
	}

	/**
	 * A hyphen marks a range of two dates; any other entry is checked as a single date or a
	 * pattern.
	 */
	protected static void validateDatePatternList(String patternList,
			String elementName) throws DataGenException {
		String[] patternArr = DataGenUtils.asArray(patternList);
		for(int i = 0; i < patternArr.length; i++) {
			String pattern = patternArr[i];
			if(!pattern.equals("")) {
				if(pattern.indexOf("-") == -1) { //pattern is an expression
					validateDateExpressionPattern(pattern, elementName);
				} else { //pattern is a range.
					validateDateRangePattern(pattern, elementName);
				}
			}
		}
	}


	/**
	 * An entry that parses as a long must be exactly 8 characters and parse with the yyyyMMdd
	 * format. The length failure throws DataGenException directly, which these catch clauses do
	 * not catch; a non-numeric entry or a date that fails to parse is retried as a pattern.
	 */
	private static void validateDateExpressionPattern(String pattern, String elementName) throws DataGenException {
		try {
			Long.parseLong(pattern);
			if(pattern.length() != 8) {
				String message = "Invalid pattern for field '" + elementName + "'." + DataGenSpec.LINE_SEPARATOR;
				message += "Invalid date pattern : '" + pattern + "'." + DataGenSpec.LINE_SEPARATOR;
				throw new DataGenException(message);
			}
			DataTypeConstants.parseDate(pattern, "yyyyMMdd");
		} catch (NumberFormatException numberFormatException) {
			validateDateRegExPattern(pattern, elementName);
		} catch (ParseException parseException) {
			validateDateRegExPattern(pattern, elementName);
		}
	}

	private static void validateDateRegExPattern(String pattern, String elementName) throws DataGenException {
		try {
			regExPatternParser.parsePattern(pattern);
		} catch (Exception ex) {
			String message = "Invalid pattern for field '" + elementName + "'." + DataGenSpec.LINE_SEPARATOR;
			message += "Invalid date pattern : '" + pattern + "'." + DataGenSpec.LINE_SEPARATOR;
			throw new DataGenException(message, ex);
		}
	}

	/**
	 * Both ends are parsed with the yyyyMMdd format after trimming; any failure, including a
	 * missing side, is wrapped in one message. The starting dates are always replaced or the
	 * method throws.
	 */
	private static void validateDateRangePattern(String pattern, String elementName) throws DataGenException {
		Date min = new Date();
		Date max = new Date();
		try {
			int hyphenIndex = pattern.indexOf("-");
			min = DataTypeConstants.parseDate(pattern.substring(0, hyphenIndex).trim(), "yyyyMMdd");
			max = DataTypeConstants.parseDate((pattern.substring(hyphenIndex+1).trim()), "yyyyMMdd");
		} catch (Exception ex) {
			String message = "Invalid pattern for field '" + elementName + "'." + DataGenSpec.LINE_SEPARATOR;
			message += "Invalid date pattern : '" + pattern + "'." + DataGenSpec.LINE_SEPARATOR;
			throw new DataGenException(message, ex);
		}
		// Equal dates pass, since only a 'to' date strictly before the 'from' date fails.
		if(max.before(min)) {
			String message = "Invalid pattern for field '" + elementName + "'." + DataGenSpec.LINE_SEPARATOR;
			message += "Invalid date pattern (from > to) : '" + pattern + "'.";
			throw new DataGenException(message);
		}
	}

	/**
	 * A hyphen selects the range path, which also catches exponent forms such as "1e-3" and
	 * negative numbers.
	 */
	protected static void validateDoublePatternList(String patternList,
			String elementName) throws DataGenException {
		String[] patternArr = DataGenUtils.asArray(patternList);
		for(int i = 0; i < patternArr.length; i++) {
			String pattern = patternArr[i];
			if(!pattern.equals("")) {
				if(pattern.indexOf("-") == -1) { //pattern is an expression
					validateDoubleExpressionPattern(pattern, elementName);
				} else { //pattern is a range.
					validateDoubleRangePattern(pattern, elementName);
				}
			}
		}
	}

	/**
	 * A literal accepted by Double.parseDouble passes; anything else is tried as a pattern.
	 */
	private static void validateDoubleExpressionPattern(String pattern, String elementName) throws DataGenException {
		try {
			Double.parseDouble(pattern);
		} catch (NumberFormatException numberFormatException) {
			validateDoubleRegExPattern(pattern, elementName);
		}
	}

	private static void validateDoubleRegExPattern(String pattern, String elementName) throws DataGenException {
		try {
			regExPatternParser.parsePattern(pattern);
		} catch (Exception ex) {
			String message = "Invalid pattern for field '" + elementName + "'." + DataGenSpec.LINE_SEPARATOR;
			message += "Invalid double pattern : '" + pattern + "'." + DataGenSpec.LINE_SEPARATOR;
			throw new DataGenException(message, ex);
		}
	}

	/**
	 * Splits at the first hyphen and trims; the starting values are always replaced or the method
	 * throws, so their choice does not affect the result.
	 */
	private static void validateDoubleRangePattern(String pattern, String elementName) throws DataGenException {
		double min = Double.MIN_VALUE;
		double max = Double.MAX_VALUE;
		try {
			int hyphenIndex = pattern.indexOf("-");
			min = Double.parseDouble(pattern.substring(0, hyphenIndex).trim());
			max = Double.parseDouble(pattern.substring(hyphenIndex+1).trim());
		} catch (Exception ex) {
			String message = "Invalid pattern for field '" + elementName + "'." + DataGenSpec.LINE_SEPARATOR;
			message += "Invalid double pattern : '" + pattern + "'." + DataGenSpec.LINE_SEPARATOR;
			throw new DataGenException(message, ex);
		}
		if(max < min) {
			String message = "Invalid pattern for field '" + elementName + "'." + DataGenSpec.LINE_SEPARATOR;
			message += "Invalid double pattern (from > to) : '" + pattern + "'.";
			throw new DataGenException(message);
		}
	}

	/**
	 * Same rules as the double list, using float values.
	 */
	protected static void validateFloatPatternList(String patternList,
			String elementName) throws DataGenException {
		String[] patternArr = DataGenUtils.asArray(patternList);
		for(int i = 0; i < patternArr.length; i++) {
			String pattern = patternArr[i];
			if(!pattern.equals("")) {
				if(pattern.indexOf("-") == -1) { //pattern is an expression
					validateFloatExpressionPattern(pattern, elementName);
				} else { //pattern is a range.
					validateFloatRangePattern(pattern, elementName);
				}
			}
		}
	}

	private static void validateFloatExpressionPattern(String pattern, String elementName) throws DataGenException {
		try {
			Float.parseFloat(pattern);
		} catch (NumberFormatException numberFormatException) {
			validateFloatRegExPattern(pattern, elementName);
		}
	}

	private static void validateFloatRegExPattern(String pattern, String elementName) throws DataGenException {
		try {
			regExPatternParser.parsePattern(pattern);
		} catch (Exception ex) {
			String message = "Invalid pattern for field '" + elementName + "'." + DataGenSpec.LINE_SEPARATOR;
			message += "Invalid float pattern : '" + pattern + "'." + DataGenSpec.LINE_SEPARATOR;
			throw new DataGenException(message, ex);
		}
	}

	/**
	 * Same split and order rules as validateDoubleRangePattern, with Float.parseFloat for both
	 * ends.
	 */
	private static void validateFloatRangePattern(String pattern, String elementName) throws DataGenException {
		float min = Float.MIN_VALUE;
		float max = Float.MAX_VALUE;
		try {
			int hyphenIndex = pattern.indexOf("-");
			min = Float.parseFloat(pattern.substring(0, hyphenIndex).trim());
			max = Float.parseFloat(pattern.substring(hyphenIndex+1).trim());
		} catch (Exception ex) {
			String message = "Invalid pattern for field '" + elementName + "'." + DataGenSpec.LINE_SEPARATOR;
			message += "Invalid float pattern : '" + pattern + "'." + DataGenSpec.LINE_SEPARATOR;
			throw new DataGenException(message, ex);
		}
		if(max < min) {
			String message = "Invalid pattern for field '" + elementName + "'." + DataGenSpec.LINE_SEPARATOR;
			message += "Invalid float pattern (from > to) : '" + pattern + "'.";
			throw new DataGenException(message);
		}
	}

	/**
	 * A hyphen selects the range path, so an entry of just "-" is read as a range with two empty
	 * ends.
	 */
	protected static void validateCharPatternList(String patternList,
			String elementName) throws DataGenException {
		String[] patternArr = DataGenUtils.asArray(patternList);
		for(int i = 0; i < patternArr.length; i++) {
			String pattern = patternArr[i];
			if(!pattern.equals("")) {
				if(pattern.indexOf("-") == -1) { //pattern is an expression
					validateCharExpressionPattern(pattern, elementName);
				} else { //pattern is a range.
					validateCharRangePattern(pattern, elementName);
				}
			}
		}	
	}

	/**
	 * A single character passes unchecked; only longer entries are handed to the pattern parser.
	 */
	private static void validateCharExpressionPattern(String pattern, String elementName) throws DataGenException {
		if(pattern.length() > 1) {
			validateCharRegExPattern(pattern, elementName);
		}
	}

	private static void validateCharRegExPattern(String pattern, String elementName) throws DataGenException {
		try {
			regExPatternParser.parsePattern(pattern);
		} catch (Exception ex) {
			String message = "Invalid pattern for field '" + elementName + "'." + DataGenSpec.LINE_SEPARATOR;
			message += "Invalid character pattern : '" + pattern + "'." + DataGenSpec.LINE_SEPARATOR;
			throw new DataGenException(message, ex);
		}
	}

	/**
	 * Each trimmed end must be at most one character; an empty end makes charAt throw. Any
	 * exception in this block, including one raised by validateLength, is replaced by the general
	 * message without a cause.
	 */
	private static void validateCharRangePattern(String pattern, String elementName) throws DataGenException {
		char min = ' ';
		char max = ' ';
		try {
			int hyphenIndex = pattern.indexOf("-");
			String from = pattern.substring(0, hyphenIndex).trim();
			String to = pattern.substring(hyphenIndex+1).trim();
			validateLength(from, pattern, elementName);
			validateLength(to, pattern, elementName);
			min = from.charAt(0);
			max = to.charAt(0);
		} catch (Exception e) {
			String message = "Invalid pattern for field '" + elementName + "'." + DataGenSpec.LINE_SEPARATOR;
			message += "Invalid character pattern : '" + pattern + "'.";
			throw new DataGenException(message);
		}
		// The group check runs before the order check, so "a-Z" fails on groups, while "z-a"
		// passes the group check and fails on order; "a-z" and "1-9" pass both.
		validateGroup(min, max, pattern, elementName);
		if(max < min) {
			String message = "Invalid pattern for field '" + elementName + "'." + DataGenSpec.LINE_SEPARATOR;
			message += "Invalid character pattern (from > to) : '" + pattern + "'.";
			throw new DataGenException(message);
		}
	}

	/**
	 * Only length above one is rejected here; an empty value is left for the charAt call in the
	 * caller to fail.
	 */
	private static void validateLength(String charValue, String pattern, String elementName) throws DataGenException {
		if(charValue.length() > 1) {
			String message = "Invalid pattern for field '" + elementName + "'." + DataGenSpec.LINE_SEPARATOR;
			message += "Invalid character pattern : '" + pattern + "'." + DataGenSpec.LINE_SEPARATOR;
			message += "Invalid character value (value contains more than one character) : \"" + charValue + "\"";
			throw new DataGenException(message);
		}
	}

	/**
	 * Both ends must be lower case, both upper case, or both digits by the Character class tests,
	 * which also accept non-ASCII letters and digits.
	 */
	private static void validateGroup(char min, char max, String pattern, String elementName) throws DataGenException {
		boolean sameGroup = false;
		sameGroup = sameGroup || (Character.isLowerCase(min) && Character.isLowerCase(max));
		sameGroup = sameGroup || (Character.isUpperCase(min) && Character.isUpperCase(max));
		sameGroup = sameGroup || (Character.isDigit(min) && Character.isDigit(max));
		if(!sameGroup) {
			String message = "Invalid pattern for field '" + elementName + "'." + DataGenSpec.LINE_SEPARATOR;
			message += "Invalid character pattern : '" + pattern + "'." + DataGenSpec.LINE_SEPARATOR;
			message += "The 'from' and 'to' values of the range belong to differnt groups." + DataGenSpec.LINE_SEPARATOR;
			message += "Supported groups are upper case letters, lower case letters and digits.";
			throw new DataGenException(message);
		}
	}


	/**
	 * Tokenizes one fixed sample line with CSVParser.tokenizeLine using a comma separator and
	 * prints the resulting list; nothing in this class calls it.
	 */
	public static void cmtmain(String[] args) throws CSVException {
		String str = "\"[\\:n]{4}\",1";
		List records = CSVParser.tokenizeLine(str, ",");
		System.out.println(records);
	}
	
	
	
	/**
	 * Writes one line per pattern: "qualifiedName : pattern" for plain fields and the pattern's
	 * own toString for sections. Entries follow HashMap iteration order, so their order is not
	 * fixed.
	 */
	@Override
	public String toString() {
		StringBuffer retVal = new StringBuffer();
		// Reads the field directly instead of through getPatternMap, so printing never creates the
		// map.
		if (this.patternMap == null) {
			return "patternMap is null";
		}
		Collection values = this.patternMap.values();
		Iterator iter = values.iterator();
		while(iter.hasNext()) {
			DataPattern value = (DataPattern) iter.next();
			if (value instanceof DataFieldPattern) {
				DataFieldPattern fieldPattern = (DataFieldPattern)value;
				DataField fld = fieldPattern.getField();
				String pattern = fieldPattern.getPattern();
				retVal.append(fld.getQualifiedName()).append(" : ").append(pattern).append(LINE_SEPARATOR);
			}
			if (value instanceof DataSectionPattern) {
				retVal.append(value.toString()).append(LINE_SEPARATOR);
			}
		}
		return retVal.toString();
	}
}
