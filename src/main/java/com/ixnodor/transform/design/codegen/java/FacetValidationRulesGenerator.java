/*
 * Turns the facets on a data format's fields into formula validation rules, registered on a
 * ValidationRules object created for the format under the name "Data". generateFieldValidations
 * walks the fields, descending into sections, and hands each field's facets to generateValidation.
 * That method adds one rule per recognised range or pattern facet, then calls
 * addEnumerationValidation, which joins all enumeration facets of the field into a single In(...)
 * rule. generateFormulaLiteral turns a facet's text value into a literal of the field's type in
 * the formula language, so that comparisons and In(...) calls get typed operands.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.FacetSupport;
import com.ixnodor.transform.design.FieldValidationRule;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.ValidationRules;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.validation.Facet;
import com.ixnodor.transform.design.validation.Facets;
import com.ixnodor.transform.util.EscapedStringLiteral;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.ixnodor.transform.util.regex.RegexTranslator;

import java.util.ArrayList;
import java.util.List;

public class FacetValidationRulesGenerator {
	protected static Log log = LogFactory.getLog(FacetValidationRulesGenerator.class);
	
	public static final DesignerType DESIGNER_STRING_TYPE = DataTypeConstants.DESIGNER_STRING_TYPE;
	/**
	 * Of these message templates, this class reads only invalidPatternFormat and
	 * invalidCodeFormat, passing each as the first argument of a generated format(...) action
	 * where {0} gets the field name.
	 */
	public static final String mandatoryFormat = "Field ''{0}'' is mandatory.";
	public static final String mandatoryCode = "SRT129";
	public static final String notallowedFormat = "Field ''{0}'' is not allowed.";
	public static final String notallowedCode = "SRT139";
	public static final String invalidPatternFormat = "The field ''{0}'' must match the pattern ''{1}'' Invalid value ''{2}''.";
	public static final String invalidPatternCode = "SRT136";
	public static final String invalidCodeFormat = "The field ''{0}'' must contain one of the following values: {1}. Invalid value ''{2}''";
	public static final String invalidCodeCode = "SRT137";
	public static final String minLengthFormat = "The minimum length of the field ''{0}'' is ''{1}''";
	public static final String maxLengthFormat = "The maximum length of the field ''{0}'' is ''{1}''";
	public static final String lengthFormat = "The allowed length of the field ''{0}'' is ''{1}''";
	public static final String minOccursFormat = "The number of elements in the section ''{0}'' should not be less than ''{1}''";
	public static final String maxOccursFormat = "The number of elements in the section ''{0}'' should not be more than ''{1}''";

	/**
	 * Builds a fresh rule set for df; the list of collected rules is local and is not returned, so
	 * callers see only what was added to the returned ValidationRules.
	 */
	public static ValidationRules generateFieldValidations(FieldsFormat fieldsFormat, DataFormat df, DesignSpace ds) {
		ValidationRules valRules = new ValidationRules("Data", df);
		List validations = new ArrayList();
		generateFieldValidations(valRules, df, validations, ds);
		return valRules;
	}

	/**
	 * Fields that are neither sections nor FacetSupport, and FacetSupport fields whose facets are
	 * null, add no rules; nested sections add their rules to the same valRules and validations.
	 */
	static void generateFieldValidations(ValidationRules valRules, DataFormat df, List validations, DesignSpace ds) {
		for(int p=0; p<df.getFieldCountAvailable(); p++) {
			DataField fld = df.getField(p);
			if(fld instanceof DataFieldSection) {
				generateFieldValidations(valRules, ((DataFieldSection)fld).getSectionFormat(), validations, ds);
			} else if(fld instanceof FacetSupport) {
				Facets facets = ((FacetSupport)fld).getFacets();
				if(facets != null) {
					generateValidation(valRules, facets, fld, validations, ds);
				}
			}
		}
	}
	
	/**
	 * Rules are named "<field>_<facet>", for example "amount_minInclusive"; each rule built in the
	 * loop is both added to valRules and appended to validations.
	 */
	private static void generateValidation(ValidationRules valRules, Facets fac, DataField fld, List validations, DesignSpace ds) {
		List facets = fac.getFacets();
		for(int i=0; i < facets.size(); i++) {
			FieldValidationRule validation = null;
			Facet facet = (Facet)facets.get(i);
			String valName = getValidationName(fld, facet);
			if(facet != null) {
				if(facet.getName().equals("length")) {
					Facet.Length length = (Facet.Length)facet;
				} else if(facet.getName().equals("minLength")) {
					Facet.MinLength length = (Facet.MinLength)facet;
				} else if(facet.getName().equals("maxLength")) {
					Facet.MaxLength length = (Facet.MaxLength)facet;
				} else if(facet.getName().equals("pattern")) {
					Facet.Pattern patternFacet = (Facet.Pattern)facet;
					String value = patternFacet.getValue();
					try {
						// On a RegexSyntaxException the error is logged and no rule is created for
						// this facet, so the remaining facets of the field are still processed.
						String regexValue = RegexTranslator.translate(value, false);
						String ruleStr = "MatchesExact(" + getQuotedString(regexValue) + ", toText($value))";
						validation = valRules.createValidationRule(fld.getRootFormat(), valName, ruleStr, FieldValidationRule.FORMULA_RULE_TYPE, fld);
						// The message keeps the untranslated pattern text as {1} and the runtime
						// $value as {2}, so the user sees the pattern as written in the facet
						// rather than the translated regex.
						String action = "format(" + getQuotedString(invalidPatternFormat) + ", " + getQuotedString(fld.getName()) + ", " +
								getQuotedString(value) + ", $value" + ")";
						valRules.setActionMessage(validation, action);
						valRules.addValidationRule(validation);
					} catch (RegexTranslator.RegexSyntaxException e) {
						log.error("Error in regex pattern " + value + " for field " + fld.getQualifiedName(), e);
					}
				} else {
					// Enumeration facets also land in this branch; their literal is built but no
					// condition matches, and they are handled afterwards by
					// addEnumerationValidation.
					String valueLiteral = generateFormulaLiteral(fld.getType(), facet.getValue());
					// For an int field with minInclusive "5" the rule is "$value >= 5"; for a long
					// field it becomes "$value >= 5l".
					if(facet.getName().equals("minInclusive")) {
						validation = valRules.createValidationRule(fld.getRootFormat(), valName, 
								"$value >= " + valueLiteral, FieldValidationRule.FORMULA_RULE_TYPE, fld);
						valRules.addValidationRule(validation);
					} else if(facet.getName().equals("maxInclusive")) {
						validation = valRules.createValidationRule(fld.getRootFormat(), valName, 
								"$value <= " + valueLiteral, FieldValidationRule.FORMULA_RULE_TYPE, fld);
						valRules.addValidationRule(validation);
					} else if(facet.getName().equals("minExclusive")) {
						validation = valRules.createValidationRule(fld.getRootFormat(), valName, 
								"$value > " + valueLiteral, FieldValidationRule.FORMULA_RULE_TYPE, fld);
						valRules.addValidationRule(validation);
					} else if(facet.getName().equals("maxExclusive")) {
						validation = valRules.createValidationRule(fld.getRootFormat(), valName, 
								"$value < " + valueLiteral, FieldValidationRule.FORMULA_RULE_TYPE, fld);
						valRules.addValidationRule(validation);
					} else if(facet.getName().equals("fractionDigits")) {
						Facet.FractionDigits digits = (Facet.FractionDigits)facet;
					} else if(facet.getName().equals("totalDigits")) {
						Facet.TotalDigits digits = (Facet.TotalDigits)facet;
					}
				}
			}
			if(validation != null) {
				validations.add(validation);
			}
		}
		// Enumeration facets are gathered once per field after the loop, so their order among the
		// other facets does not matter.
		if(facets.size() > 0) {
			addEnumerationValidation(fac, fld, valRules, validations);
		}
	}
	/**
	 * Types are compared by reference with ==, so only the exact DataTypeConstants instances
	 * select a branch. Numeric types append a suffix, e.g. "2.5" on a big-decimal field gives
	 * "2.5m" and "7" on a float field gives "7f". Date and time values are wrapped in ParseDate or
	 * ParseISODate calls with a fixed layout.
	 */
	public static String generateFormulaLiteral(DesignerType type, String value) {
		if(type == DataTypeConstants.DESIGNER_INT_TYPE) {
			return value;
		} else if(type == DataTypeConstants.DESIGNER_LONG_TYPE) {
			return value + "l";
		} else if(type == DataTypeConstants.DESIGNER_BIG_DECIMAL_TYPE) {
			return value + "m";
		} else if(type == DataTypeConstants.DESIGNER_SCALED_DECIMAL_TYPE) {
			return "toScaledDecimal(" + value + ")";
		} else if(type == DataTypeConstants.DESIGNER_BIG_INT_TYPE) {
			return value + "n";
		} else if(type == DataTypeConstants.DESIGNER_DOUBLE_TYPE) {
			return value;
		} else if(type == DataTypeConstants.DESIGNER_FLOAT_TYPE) {
			return value + "f";
		} else if(type == DataTypeConstants.DESIGNER_STRING_TYPE) {
			return getQuotedString(value);
		} else if(type == DataTypeConstants.DESIGNER_DATE_ONLY_TYPE) {
			return "ParseDate("+getQuotedString(value)+", " + "\"%Y-%M-%D\")";
		} else if(type == DataTypeConstants.DESIGNER_ISO_DATE_TYPE) {
			return "ParseISODate("+getQuotedString(value)+", " + "\"%Y-%M-%D\")";
		} else if(type == DataTypeConstants.DESIGNER_TIME_ONLY_TYPE) {
			return "ParseDate("+getQuotedString(value)+", " + "\"%h:%m:%s%z\")";
		} else if(type == DataTypeConstants.DESIGNER_ISO_TIME_TYPE) {
			return "ParseISODate("+getQuotedString(value)+", " + "\"%h:%m:%s%z\")";
		} else if(type == DataTypeConstants.DESIGNER_DATE_TIME_TYPE) {
			return "ParseDate("+getQuotedString(value)+", " + "\"%Y-%M-%DT%h:%m:%s%z\")";
		} else if(type == DataTypeConstants.DESIGNER_ISO_DATE_TIME_TYPE) {
			return "ParseISODate("+getQuotedString(value)+", " + "\"%Y-%M-%DT%h:%m:%s%z\")";
		} else if(type == DataTypeConstants.DESIGNER_BOOLEAN_TYPE) {
			return value;
		} else if(type == DataTypeConstants.DESIGNER_CHAR_TYPE) {
			// Char values are escaped and wrapped in single quotes, unlike strings, which get
			// double quotes through getQuotedString.
			return "'" + EscapedStringLiteral.toStringLiteral(value, true) + "'";
		} else if(value == null) {
			return "null";
		}
		return value;
	}
	private static String getValidationName(DataField fld, Facet facet) {
		return fld.getName() + "_" + facet.getName();
	}
	/**
	 * Escapes str and wraps it in double quotes, producing a string literal for the generated
	 * formula.
	 */
	private static String getQuotedString(String str) {
		return "\"" + EscapedStringLiteral.javaStringtoStringLiteral(str, true) + "\"";		
	}
	/**
	 * The rule name comes from the last enumeration facet found, giving "<field>_enumeration".
	 * This rule is added to valRules but not to the validations list.
	 */
	static void addEnumerationValidation(Facets fac, DataField fld, ValidationRules valRules, List validations) {
		List facets = fac.getFacets();
		List enumValues = new ArrayList();
		Facet sampleFacet = null; 
		for(int i=0; i < facets.size(); i++) {
			Facet facet = (Facet)facets.get(i);
			// Unlike generateValidation, this loop does not check for null facets before calling
			// getName.
			if(facet.getName().equals("enumeration")) {
				sampleFacet = facet;
				enumValues.add(facet.getValue());
			}
		}
		if(enumValues.size() > 0) {
			String valName = getValidationName(fld, sampleFacet);
			StringBuffer codeBuffer = new StringBuffer();
			StringBuffer codes = new StringBuffer();
			codeBuffer.append("In($value, ");
			// codes becomes a single double-quoted string listing the raw values, e.g. values A
			// and B give "A, B", while codeBuffer gives In($value, "A", "B") for a string field.
			codes.append("\"");
			for(int c=0; c<enumValues.size(); c++) {
				String enumValue = (String)enumValues.get(c);
				if(c>0) {
					codeBuffer.append(", ");
					codes.append(", ");
				}
				// Each value is converted with the field's type, so an int field with values 1 and
				// 2 yields In($value, 1, 2).
				codeBuffer.append(generateFormulaLiteral(fld.getType(), enumValue));
				codes.append(enumValue);
			}
			codeBuffer.append(")");
			codes.append("\"");
			FieldValidationRule validation = valRules.createValidationRule(fld.getRootFormat(), valName, codeBuffer.toString(), 
					FieldValidationRule.FORMULA_RULE_TYPE, fld);
			// The template and the field name are quoted as strings regardless of the field's
			// type; codes is inserted as already quoted.
			String action = "format(" + generateFormulaLiteral(DESIGNER_STRING_TYPE, invalidCodeFormat) + ", " + 
				generateFormulaLiteral(DESIGNER_STRING_TYPE, fld.getName()) + ", " + codes.toString() + ", $value" + ")";
			valRules.setActionMessage(validation, action);
			valRules.addValidationRule(validation);
		}
	}
}
