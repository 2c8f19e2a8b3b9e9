/*
 * Attaches declarative subfield validations to the field definitions of a format, using three
 * semicolon-separated tables that are loaded into static maps once, when the class is initialized.
 * For each field, descending into nested sequences, it first adds a BIC-type check to subfields
 * named BIC, BEI or BIC/BEI that have no validations yet. It then adds one validation for each
 * table row whose tag, enclosing sequence and options match the field. Each row that leads to a
 * validation is flagged as covered, and the status dump printed afterwards shows which rows
 * matched.
 */
package com.ixnodor.transform.design.swift.serial.xml;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.swift.SwiftField;
import com.ixnodor.transform.design.swift.SwiftFieldHelper;
import com.ixnodor.transform.design.swift.SwiftFieldsFormat;
import com.ixnodor.transform.design.swift.SwiftSequence;
import com.ixnodor.transform.design.swift.validation.BICValidationPattern;
import com.ixnodor.transform.design.swift.validation.DecimalValidationPattern;
import com.ixnodor.transform.design.swift.validation.SubFieldValidationType;
import com.ixnodor.transform.design.swift.validation.SwiftFieldValidation;
import com.ixnodor.transform.design.swift.validation.SwiftSubFieldValidation;
import com.ixnodor.transform.design.swift.validation.SwiftSubFieldValidations;
import com.ixnodor.transform.util.SequencedHashMap;
import com.ixnodor.transform.util.csv.CSVException;
import com.ixnodor.transform.util.csv.CSVParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Generates the declarative validation for the swift fields from the C05, C03 and T16 tables.
 *
 */
public class ValidationGenerator {

	/**
	 * BIC_FIELD_NAME and BIC_BEI_FIELD_NAME drive the fallback in addOtherValidations, where a row
	 * naming BIC is moved to a combined BIC/BEI subfield.
	 */
	private final static String BIC_FIELD_NAME = "BIC";
	private final static String BEI_FIELD_NAME = "BEI";
	private final static String BIC_BEI_FIELD_NAME = "BIC/BEI";
	/**
	 * These three texts become the comment of the BIC-type validation that addBICValidation
	 * creates for the subfield of the matching name.
	 */
	static final String bicError = 
	"The BIC must be a SWIFT registered address, " +
	"either connected or non-connected (Error code(s): T27, T28, T29, T45).";
	static final String beiError = 
	"The BEI, ie, a BIC with subtype BEID, MCCO, TRCO, SMDP, CORP " +
	"must be a SWIFT registered address, " +
	"either connected or non-connected (Error code(s): T27, T28, T29, T45, E57).";
	static final String bicbeiError = 
	"The Identifier Code must be a SWIFT registered address, " +
	"either connected or non-connected (Error code(s): T27, T28, T29, T45).";

	
	/**
	 * The first two characters of the name are dropped before the cache lookups, so "ab123" is
	 * looked up as "123". A name shorter than two characters throws
	 * StringIndexOutOfBoundsException.
	 */
	public static void addMiscValidations(SwiftFieldsFormat fmt, String formatName) {
		System.out.println("****** " + formatName + "*****************");
		formatName = formatName.substring(2);
		DataFormat dataFormat = fmt.getDataFormat();
		addMiscValidations(formatName, dataFormat);
		
		System.out.println(formatName + " ******* Status ***********");
		// Printed after the validations are added, so the Yes/No flags reflect this call. Flags
		// are never reset, so they also reflect any earlier calls.
		printValidations(formatName);
	}
	
	/**
	 * Dumps the rows of all three tables for one format; a table with no entry for the format is
	 * skipped.
	 */
	static void printValidations(String formatName) {
		printValidations((FormatValidationCache) C05cache.get(formatName));
		printValidations((FormatValidationCache) C03cache.get(formatName));
		printValidations((FormatValidationCache) T16cache.get(formatName));
	}
	
	/**
	 * Visits fields in order and recurses through each sequence's section format, so fields at any
	 * depth are processed under the same format name. Fields that are neither SwiftField nor
	 * SwiftSequence are ignored.
	 */
	private static void addMiscValidations(String formatName, DataFormat dataFormat) {
		int fieldsCount = dataFormat.getFieldCount();
		for (int i = 0; i < fieldsCount; i++) {
			DataField fld = dataFormat.getField(i);
			if (fld instanceof SwiftField) {
				addMiscValidations(formatName, (SwiftField) fld);
			} else if (fld instanceof SwiftSequence) {
				addMiscValidations(formatName, ((SwiftSequence) fld).getSectionFormat());
			}
		}
	}
	
	/**
	 * Drops the last four characters of the file name, so "ab123.xml" yields "ab123". A name
	 * shorter than four characters throws, and a missing property makes the File constructor throw
	 * NullPointerException.
	 */
	static String getFormatName(SerializationContext cxt) {
		String filePath = cxt.getProperty("cartridge.filename");
		File file = new File(filePath);
		String fileName = file.getName();
		String format = fileName.substring(0, fileName.length() - 4);
		return format;
	}
	
	/**
	 * The BIC check runs first because it only adds to subfields with no validations. If the table
	 * steps ran first, any subfield they had touched would lose the BIC check.
	 */
	public static void addMiscValidations(String formatName, SwiftField swiftField) {
		addBICValidation(swiftField);
		addCO5Validations(formatName, swiftField);
		addCO3Validations(formatName, swiftField);
		addT16Validations(formatName, swiftField);
	}

	private static void addBICValidation(SwiftField swiftField) {
		addBICValidation(swiftField, "BIC", bicError);
		addBICValidation(swiftField, "BEI", beiError);
		addBICValidation(swiftField, "BIC/BEI", bicbeiError);
	}

	/**
	 * Does nothing when the field has no subfield of this name. An existing validations object is
	 * left untouched, so repeated calls do not add duplicate BIC checks. The cast assumes that
	 * adding a BIC-type validation yields a BICValidationPattern.
	 */
	private static void addBICValidation(SwiftField swiftField, String subFieldName, String error) {
		List/*<String>*/ bicFields = SwiftFieldHelper.getSubFields(swiftField, subFieldName);
		if (bicFields.size() > 0) {
			SwiftFieldValidation swiftFieldValidation = swiftField.getSwiftFieldInstance().getSwiftFieldDef().getValidations();
			SwiftSubFieldValidations swiftSubFieldValidations = swiftFieldValidation.getSubFieldValidations(subFieldName);
			if (swiftSubFieldValidations == null) {
				System.out.println("[Validation][" + SubFieldValidationType.BIC + "][" +
				swiftField.getQualifiedName() + "." + subFieldName + "]");
				swiftSubFieldValidations = new SwiftSubFieldValidations(subFieldName);					
				SwiftSubFieldValidation bicValidation = swiftSubFieldValidations.addValidation(SubFieldValidationType.BIC);
				
				String[] options = SwiftFieldHelper.getFieldOptions(swiftField, subFieldName);
				bicValidation.setOptions(options);
				
				String[] qualifiers = SwiftFieldHelper.getQualifiers(swiftField, subFieldName);
				bicValidation.setQualifiers(qualifiers);
				
				BICValidationPattern bicValidationPattern = (BICValidationPattern) bicValidation.getValidationPattern();

				bicValidation.setComment(error);
				bicValidation.setErrorCode(bicValidationPattern.getDefaultErrorCode());
				
				// The new container is registered only after its single validation is fully set
				// up.
				swiftFieldValidation.setSubFieldValidations(subFieldName, swiftSubFieldValidations);
			}
		}
	}

	/**
	 * Formats that have no entry in C05cache receive nothing from this step, and the same holds
	 * for the two methods below.
	 */
	private static void addCO5Validations(String format, SwiftField swiftField) {
		FormatValidationCache formatValidationCache = (FormatValidationCache) C05cache.get(format);
		if (formatValidationCache != null) {
			String comment = "The BIC must not be a BEI, i.e. it must not be of subtype BEID, MCCO, TRCO, SMDP, CORP ";
			addOtherValidations(formatValidationCache, swiftField, SubFieldValidationType.BIC_NO_BEI, comment, "C05");
		}
	}

	private static void addCO3Validations(String format, SwiftField swiftField) {
		FormatValidationCache formatValidationCache = (FormatValidationCache) C03cache.get(format);
		if (formatValidationCache != null) {
			String comment = "The number of digits following the comma must not exceed the maximum number allowed for the specified currency.";
			addOtherValidations(formatValidationCache, swiftField, SubFieldValidationType.DECIMAL, comment, "C03");
		}
	}

	private static void addT16Validations(String format, SwiftField swiftField) {
		FormatValidationCache formatValidationCache = (FormatValidationCache) T16cache.get(format);
		if (formatValidationCache != null) {
			String comment = 
			"Time offset is expressed as HHMM, where " +
			"the hour component, ie, 'HH', must be in the range of 00 through 13," +
			"and the minute component, ie, 'MM' must be in the range of 00 through 59. " +
			"Any 'HH' or 'MM' component outside " +
			"of these range checks will be disallowed."; 
			addOtherValidations(formatValidationCache, swiftField, SubFieldValidationType.TIME_OFFSET, comment, "T16");
		}
	}

	
	/**
	 * Handles each row that matches the field's tag and sequence. It picks the target subfield,
	 * compares the row's options with the field's options, and appends a validation of the given
	 * type when they overlap.
	 */
	private static void addOtherValidations(
			FormatValidationCache formatValidationCache, SwiftField swiftField, 
			SubFieldValidationType type, String comment, String errorCode) {		
		List/*<FieldValInfo>*/ validations = formatValidationCache.getValidations(swiftField);
		for (int i = 0; i < validations.size(); i++) {
			FieldValInfo fieldValInfo = (FieldValInfo) validations.get(i);
			String subFieldName = (fieldValInfo.getSubField());
			SwiftFieldValidation swiftFieldValidation = swiftField.getSwiftFieldInstance().getSwiftFieldDef().getValidations();			
			String[] options = SwiftFieldHelper.getFieldOptions(swiftField, subFieldName);
			
			// When the field has no options for a BIC subfield, the row is retried against
			// BIC/BEI, so rows that say BIC can attach to a combined subfield.
			if (options.length == 0 && subFieldName.equals(BIC_FIELD_NAME)) {
				subFieldName = BIC_BEI_FIELD_NAME;
				options = SwiftFieldHelper.getFieldOptions(swiftField, subFieldName);
			}
			
			// A row without option letters yields {""}, so it can only match a field whose options
			// include the empty string. Both arrays are sorted in place because
			// dumpOptionsMismatch compares them position by position.
			String[] optionsSpecified = fieldValInfo.getOptionArray();
			Arrays.sort(optionsSpecified);
			Arrays.sort(options);
			dumpOptionsMismatch(swiftField, type, optionsSpecified, options);

			// One shared option is enough. Row [A, D] against field [A, B, D] matches and logs a
			// mismatch, while row [C] against [A, B] is skipped and logged as "Ignored:".
			boolean intersect = intersect(optionsSpecified, options);
			if (intersect) {
				if (options.length == 0) {
					System.out.println("[ERR][Validation][" + type + "][" +
							swiftField.getQualifiedName() + "." + subFieldName + "]" + "No such subfield");
				}
				else {
					// The container is created on demand and registered before use. Any
					// validations already on the subfield are kept, and the new one is appended.
					SwiftSubFieldValidations swiftSubFieldValidations = swiftFieldValidation.getSubFieldValidations(subFieldName);
					if (swiftSubFieldValidations == null) {
						swiftSubFieldValidations = new SwiftSubFieldValidations(subFieldName);					
						swiftFieldValidation.setSubFieldValidations(subFieldName, swiftSubFieldValidations);
					}
					
					System.out.println("[Validation][" + type + "][" +
							swiftField.getQualifiedName() + "." + subFieldName + "]");
					
					
					SwiftSubFieldValidation newValidation = swiftSubFieldValidations.addValidation(type);
					// The validation is restricted to the row's options, not to every option of
					// the field.
					newValidation.setOptions(optionsSpecified);
					String[] qualifiers = SwiftFieldHelper.getQualifiers(swiftField, subFieldName);
					// Qualifiers listed in the row override those of the field. An empty qualifier
					// column falls back to the field's qualifiers.
					List specifiedQualifiers = fieldValInfo.getQualifiers();
					if (specifiedQualifiers.size() > 0) {
						newValidation.setQualifiers(
								(String[]) specifiedQualifiers.toArray(new String[specifiedQualifiers.size()]));
					}
					else {
						newValidation.setQualifiers(qualifiers);
					}
					
					// Decimal checks need the name of the currency subfield, and "Currency" wins
					// over "Currency_Code". If neither exists, only a message is printed and the
					// validation keeps no currency field.
					if (type == SubFieldValidationType.DECIMAL) {
						List/*<String>*/ sfs = SwiftFieldHelper.getSubFieldList(swiftField);
						DecimalValidationPattern decimalValidationPattern = (DecimalValidationPattern) newValidation.getValidationPattern();
						if (sfs.contains("Currency")) {
							decimalValidationPattern.setCurrencyField("Currency");							
						}
						else if (sfs.contains("Currency_Code")) {
							decimalValidationPattern.setCurrencyField("Currency_Code");
						}
						else {
							System.out.println("Unable to set currency fields - sub field list for field "
									+ swiftField.getQualifiedName() + " is " + sfs);
						}
					}
					newValidation.setComment(comment);
					// The error code is the table name passed in, such as "C03".
					newValidation.setErrorCode(errorCode);
					// Marks the row so that the status dump shows it as [Yes].
					fieldValInfo.setCovered(true);
				}
			}
		}
	}

	/**
	 * Returns true on the first element of optionsSpecified found in options, and false if either
	 * array is empty.
	 */
	private static boolean intersect(String[] optionsSpecified, String[] options) {
		List optionsList = Arrays.asList(options);
		for (int i = 0; i < optionsSpecified.length; i++) {
			String s = optionsSpecified[i];
			if (optionsList.contains(s))
				return true;
		}
		return false;
	}
	
	/**
	 * Reports only when the two sorted arrays differ. Arrays of equal length are compared element
	 * by element, which relies on the sorting done by the caller.
	 */
	private static void dumpOptionsMismatch(SwiftField swiftField, SubFieldValidationType subFieldValidationType,
			String[] optionsSpecified, String[] options) {
		if (optionsSpecified.length == options.length) {
			boolean same = true;
			for (int i = 0; i < optionsSpecified.length; i++) {
				String s1 = optionsSpecified[i];
				String s2 = options[i];
				if (!s1.equals(s2)) {
					same = false;
					break;
				}
			}
			// nothing to report when both sorted option lists are identical
			if (same)
				return;
		}
		
		// The "Ignored:" prefix marks mismatches with no overlap, for which the caller adds no
		// validation.
		boolean intersect = intersect(optionsSpecified, options);
		System.out.println(
			(intersect ? "" : "Ignored:") + 
		  "[" + swiftField.getQualifiedName() + "]" +
		  "[" + subFieldValidationType + "]" + 
		  "Options Mismatch; specified = " + Arrays.asList(optionsSpecified) + 
		  ", available = " + Arrays.asList(options));
	}
	

	/**
	 * Holds the table rows for one format in the order they were parsed, each row already split
	 * per sequence.
	 */
	static class FormatValidationCache {
		public void add(FieldValInfo fieldValInfo) {
			validations.add(fieldValInfo);
		}
		/**
		 * Keeps rows whose tag equals the field definition's tag and whose sequence equals the
		 * name of the enclosing sequence. A top-level field has a null parent section, so it
		 * matches only rows with an empty sequence column.
		 */
		public List getValidations(SwiftField swiftField) {
			List/*<FieldValInfo>*/ valInfos = new ArrayList/*<FieldValInfo>*/();
			
			String fieldTag = swiftField.getSwiftFieldInstance().getSwiftFieldDef().getTag();			
			for (int i = 0; i < validations.size(); i++) {
				FieldValInfo fieldValInfo = (FieldValInfo) validations.get(i);
				if (fieldValInfo.getFieldTag().equals(fieldTag)) {
					String seqName = null;
					SwiftSequence seq = (SwiftSequence) swiftField.getParentFormat().getParentSection();
					if (seq != null)
						seqName = seq.getName();
					if (objectEquals(fieldValInfo.getSequence(), seqName)) {
						valInfos.add(fieldValInfo);
					}
				}
			}
			return valInfos;
		}
		
		/**
		 * Null-safe equality in which two nulls are equal, so rows without a sequence match
		 * top-level fields.
		 */
		static boolean objectEquals(Object obj1, Object obj2) {
			if (obj1 == obj2)
				return true;
			if (obj1 == null || obj2 == null)
				return false;
			return obj1.equals(obj2);
		}

		/**
		 * Returns the backing list itself, so the print methods see the covered flags set later.
		 */
		public List getValidations() {
			return validations;
		}
		List/*<FieldValInfo>*/ validations = new ArrayList/*<FieldValInfo>*/();
		
		/**
		 * Column 0 holds formats, 1 the tag followed by option letters, 2 the subfield, 3 the
		 * sequences and 4 the qualifiers. Lists are split on commas and spaces. A parse failure is
		 * only printed and leaves the cache filled up to that point.
		 */
		static void prepareCache(Map/*<String, FormatValidationCache>*/ cache, String resource) {
			try {
				List/*<String[]>*/ items = CSVParser.parse(SwiftFieldValidationXML.class.getResourceAsStream(resource), ";");
				String lastFormatCSV = "";
				for (int i = 0; i < items.size(); i++) {
					String strings[] = (String[]) items.get(i);

					String formatCSV = strings[/*msgType*/0];
					// A blank format column repeats the previous row's formats, so grouped rows
					// need the format only on their first line.
					if (formatCSV == null || formatCSV.trim().equals("")) 
						formatCSV = lastFormatCSV;
					lastFormatCSV = formatCSV;					

					StringTokenizer formatTok = new StringTokenizer(formatCSV, ", ");
					while(formatTok.hasMoreTokens()) {
						String format = formatTok.nextToken();
						
						FormatValidationCache formatCache = (FormatValidationCache) cache.get(format);
						if (formatCache == null) {
							formatCache = new FormatValidationCache();
							cache.put(format, formatCache);
						}
						
						String field = strings[/*field*/1];
						// The first two characters are the tag and the rest are option letters, so
						// "57ABD" gives tag "57" with options "ABD". Each row needs at least five
						// columns and a field value of at least two characters.
						String fieldName = field.substring(0, 2);
						String optionStr = field.substring(2);
	
						String sequenceCSV = strings[/*sequence*/3];
						List/*<String>*/ sequences = new ArrayList/*<String>*/();
						StringTokenizer seqTok = new StringTokenizer(sequenceCSV, ", ");
						while(seqTok.hasMoreTokens()) {
							String seq = seqTok.nextToken();
							sequences.add(seq);
						}
						// Each format and sequence pair gets its own row object with its own
						// covered flag. Formats "101, 102" with sequences "A,B" produce four
						// objects.
						if (sequences.size() > 0) {
							for (int j = 0; j < sequences.size(); j++) {
								String seq = (String) sequences.get(j);
								formatCache.add(new FieldValInfo(fieldName, optionStr, strings[/*subField*/2], seq, strings[/*qualifier*/4]));
							}
						}
						else {
							formatCache.add(new FieldValInfo(fieldName, optionStr, strings[/*subField*/2], null, strings[/*qualifier*/4]));
						}
					}
				}				
			}
			catch(CSVException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * One table row for a single format and sequence, plus a flag telling whether it produced a
	 * validation.
	 */
	static class FieldValInfo {
		String fieldTag, subField;
		List/*<String>*/ options = new ArrayList/*<String>*/();
		List/*<String>*/ qualifiers = new ArrayList/*<String>*/();

		FieldValInfo(String fieldTag, String optionsStr, String subField, 
				String sequence, String qualifierCSV) {			
			this.fieldTag = fieldTag;
			this.subField = subField;
			this.sequence = sequence;
			// Only characters A to Z are kept as options, so "A,D" becomes [A, D] and lowercase
			// letters or separators are dropped.
			for (int i = 0; i < optionsStr.length(); i++) {
				char c = optionsStr.charAt(i);
				if (c >= 'A' && c <= 'Z') {
					options.add("" + optionsStr.charAt(i));
				}
			}
			StringTokenizer qTok = new StringTokenizer(qualifierCSV, ", ");
			while(qTok.hasMoreTokens()) {
				String qual = qTok.nextToken();
				qualifiers.add(qual);
			}			
		}
		
		public String getFieldTag() {
			return fieldTag;
		}
		
		public String getSubField() {
			return subField;
		}
		
		public List getOptions() {
			return options;
		}
		
		/**
		 * Returns {""} instead of an empty array, so a row without options can never match a field
		 * that has options.
		 */
		public String[] getOptionArray() {
			if (options.size() == 0) {
				return new String[] { "" };
			}
			return (String[]) options.toArray(new String[options.size()]);
		}
		
		public String getSequence() {
			return sequence;
		}
		
		public List getQualifiers() {
			return qualifiers;
		}
		
		public boolean isCovered() {
			return covered;
		}

		public void setCovered(boolean covered) {
			this.covered = covered;
		}
		
		/**
		 * Tab-separated status line that begins with [Yes] or [No ], as used by the print methods.
		 */
		@Override
		public String toString() {
			return "[" + (covered ? "Yes" : "No ") + "]" + 
				fieldTag + "\t" + 
				options + "\t" + 
				subField + "\t" + 
				sequence + "\t" +
				qualifiers;
		}
		
		private String sequence;
		/**
		 * Starts as false and is set only by addOtherValidations.
		 */
		boolean covered;
	}
	/**
	 * Each map is keyed by format name and filled by prepareCache during static initialization
	 * below.
	 */
	static Map/*<String, FormatValidationCache>*/ C05cache = new SequencedHashMap();
	static Map/*<String, FormatValidationCache>*/ C03cache = new SequencedHashMap();
	static Map/*<String, FormatValidationCache>*/ T16cache = new SequencedHashMap();
	
	static {
		// Runs once when the class is initialized, before any method can use the caches.
		FormatValidationCache.prepareCache(C05cache, "/C05.csv");
		FormatValidationCache.prepareCache(C03cache, "/C03.csv");
		FormatValidationCache.prepareCache(T16cache, "/T16.csv");
	}

	/**
	 * Prints every format and row of the T16 table.
	 */
	public static void cmtmain(String[] args) {
		printAll(T16cache);
	}

	/**
	 * Prints a header for each format, followed by that format's rows.
	 */
	private static void printAll(Map/*<String, FormatValidationCache>*/ cache) {
		Iterator formatItr = cache.keySet().iterator();
		while(formatItr.hasNext()) {
			String format = (String) formatItr.next();
			System.out.println(format + "-----------------");

			FormatValidationCache formatValidationCache = (FormatValidationCache) cache.get(format);
			List/*<FieldValInfo>*/ vals = formatValidationCache.getValidations();
			for (int i = 0; i < vals.size(); i++) {
				FieldValInfo fieldValInfo = (FieldValInfo) vals.get(i);
				System.out.println(fieldValInfo);
			}
		}		
	}
	
	/**
	 * Prints nothing when the format has no entry in the table.
	 */
	static void printValidations(FormatValidationCache formatValidationCache) {
		if (formatValidationCache != null) {
			List/*<FieldValInfo>*/ vals = formatValidationCache.getValidations();
			for (int i = 0; i < vals.size(); i++) {
				FieldValInfo fieldValInfo = (FieldValInfo) vals.get(i);
				System.out.println(fieldValInfo);
			}
		}
	}
	
}
