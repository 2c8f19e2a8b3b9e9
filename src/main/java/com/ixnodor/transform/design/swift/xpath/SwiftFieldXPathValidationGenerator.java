/*
 * Builds XPath validation rules for a SWIFT field layout and collects them in a ValidationRules
 * object. It makes two depth-first passes over the fields and nested sequences. The first pass
 * adds qualifier-occurrence rules (error code T89) for generic fields straight into valRules. The
 * second pass turns each enabled subfield validation into one formula per target subfield and
 * option; fixAndAddValidation then renames each formula to its MT XML name, switches it to XPath
 * and appends it to a shared list. Most formulas put an optional sibling-presence guard before the
 * real check, joined with "or", so the guard alone can satisfy the rule.
 */
package com.ixnodor.transform.design.swift.xpath;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.FieldValidationRule;
import com.ixnodor.transform.design.ValidationRules;
import com.ixnodor.transform.design.ValidationType;
import com.ixnodor.transform.design.swift.SwiftField;
import com.ixnodor.transform.design.swift.SwiftFieldDef;
import com.ixnodor.transform.design.swift.SwiftFieldInstance;
import com.ixnodor.transform.design.swift.SwiftFieldQualifierDef;
import com.ixnodor.transform.design.swift.SwiftFieldsFormat;
import com.ixnodor.transform.design.swift.SwiftQualifierField;
import com.ixnodor.transform.design.swift.SwiftSequence;
import com.ixnodor.transform.design.swift.SwiftSubField;
import com.ixnodor.transform.design.swift.validation.CodeValidationPattern;
import com.ixnodor.transform.design.swift.validation.DateValidationPattern;
import com.ixnodor.transform.design.swift.validation.DecimalValidationPattern;
import com.ixnodor.transform.design.swift.validation.PartyIdentificationValidationPattern;
import com.ixnodor.transform.design.swift.validation.SubFieldValidationType;
import com.ixnodor.transform.design.swift.validation.SwiftFieldValidation;
import com.ixnodor.transform.design.swift.validation.SwiftSubFieldValidation;
import com.ixnodor.transform.design.swift.validation.SwiftSubFieldValidations;
import com.ixnodor.transform.design.swift.validation.T14ValidationPattern;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.ArrayList;
import java.util.List;

public class SwiftFieldXPathValidationGenerator {
    public static Log log = LogFactory.getLog("com.ixnodor.transform.design.swift");
    
    /**
     * Message texts used as rule actions. Each is wrapped in quote characters where it is used, so
     * the action becomes a string-literal expression rather than raw text.
     */
    static String invalidCodeFormat = "This field must contain one of the allowed set of codes";
    static String invalidPartyIdentificationFormat = "With option J, the following codes must be used and their values should conform to their respective formats.";
    static String invalidBICPartyIdentificationFormat = "Invalid BIC in Party Identification subfield.";
    static String invalidBICNotBEIPartyIdentificationFormat = "The Identifier Code(BIC) must not be a BEI. Invalid BEI in Party Identification subfield.";
    static String invalidT26Format = "This field must not start or end with a slash '/' and must not contain two consecutive slashes '//'";
    static String invalidBICFormat = "The Identifier Code(BIC/BEI) must be a SWIFT registered address, either connected or non-connected.";
    static String invalidBICNOBEIFormat = "The Identifier Code(BIC) must not be a BEI, i.e. it must not be of subtype BEID, MCCO, TRCO, SMDP, CORP etc.";
    static String invalidTimeOffsetFormat = "Time offset is expressed as HHMM', where the hour component, ie, 'HH', must be in the range of 00 through 13, and the minute component, ie, 'MM' must be in the range of 00 through 59. Any 'HH' or 'MM' component outside of these range checks will be disallowed.";
    static String invalidUTCOffsetFormat = "It must be a valid time expressed as HH[MM].";
    static String invalidUTCSignFormat = "Sign must not be used when UTC Indicator is equal to all zeroes.";
    static String invalidCountryCodeFormat = "Country Code must be a valid ISO country code.";
    static String invalidCurrencyCodeFormat = "Currency Code must be a valid ISO 4217 currency code.";
    static String invalidDateFormat = "Invalid date";
    static String invalidTimeFormat = "Invalid time";
    static String invalidT14Format = "Sign must not be present when it is '0'.";
    static String invalidDecimalFormat = "Number of digits following the comma, exceeds the maximum number allowed for the specified currency"; 
    
    /**
     * The XPath context item. Each field rule is evaluated against the subfield element it applies
     * to, so "." is that subfield's value.
     */
    private static final String CONTEXT_FIELD = ".";

    private static final String XSTRING_PATTERN = "[0-9a-zA-Z/\\-\\?:\\(\\)\\.,'\\+ ]{1,16}";

    /**
     * Public entry point. It always returns a ValidationRules named "Data" for df, which is empty
     * when the format has validation disabled. Qualifier rules are generated before subfield
     * rules, and both passes share the same validations list.
     */
    public static ValidationRules generateFieldValidations(SwiftFieldsFormat swiftFieldsFormat, DataFormat df) {
        ValidationRules valRules = new ValidationRules("Data", df);
        if (swiftFieldsFormat.isValidationEnabled()) {
            // Raw list that fixAndAddValidation fills with every subfield rule. The qualifier pass
            // receives it but adds its rules only to valRules.
            List validations = new ArrayList();
            generateQualifierValidations(swiftFieldsFormat, valRules, validations);
            generateFieldValidations(swiftFieldsFormat, valRules, df, validations);
        }
        return valRules;
    }
    
    /**
     * Visits df's fields in order. SwiftField entries get per-field rules, SwiftSequence entries
     * are walked recursively through their section format, and any other DataField type is passed
     * over.
     */
    static void generateFieldValidations(SwiftFieldsFormat swiftFieldsFormat, ValidationRules valRules, DataFormat df, List validations) {
        for (int p = 0; p < df.getFieldCount(); p++) {
            DataField fld = df.getField(p);
            
            if (fld instanceof SwiftField) {
                SwiftField swiftField = (SwiftField) fld;
                generateFieldValidations(swiftFieldsFormat, valRules, swiftField, validations);
            }
            else if (fld instanceof SwiftSequence) {
                SwiftSequence seq = (SwiftSequence) fld;
                generateFieldValidations(swiftFieldsFormat, valRules, seq.getSectionFormat(), validations);
            }
        }
    }

    /**
     * Four nested loops build the rules: subfields that carry validations, each enabled validation
     * on them, each target subfield returned by getAppliesToFields, and each option allowed for
     * that target. A validation that hits one subfield with two allowed options therefore yields
     * two rules, because the MT XML tag, and so the element names in the formula, depend on the
     * option.
     */
    private static void generateFieldValidations(SwiftFieldsFormat swiftFieldsFormat, ValidationRules valRules,
            SwiftField swiftField, List validations) {
        
        SwiftFieldDef swiftFieldDef = swiftField.getSwiftFieldInstance().getSwiftFieldDef();
        SwiftFieldValidation fldValidation = swiftFieldDef.getValidations();

        String subFields[] = fldValidation.getSubFieldsWithValidation();

        for (int s = 0; s < subFields.length; s++) {
            String subField = subFields[s];
            SwiftSubFieldValidations swiftSubFieldValidations = fldValidation.getSubFieldValidations(subField);
            List validationList = swiftSubFieldValidations.getValidations();
            for (int i = 0; i < validationList.size(); i++) {
                SwiftSubFieldValidation swiftSubFieldValidation = (SwiftSubFieldValidation) validationList.get(i);
                if (swiftSubFieldValidation.isEnabled()) {
                    SubFieldValidationType validationType = swiftSubFieldValidation.getType();
                    // Name of a sibling subfield, or null. getNotNullFormula turns it into an
                    // fn:exists guard; the T14 branch turns it into an fn:not(fn:exists) guard
                    // instead.
                    String notNullFieldStr = swiftSubFieldValidation.getNullField();

                    // Filled by getAppliesToFields in step with appliesToFields. Entry j here is
                    // the List of option strings for subfield j there, and the loop below depends
                    // on that alignment.
                    List fieldOptionsList = new ArrayList();
                    List appliesToFields = getAppliesToFields(swiftField, swiftSubFieldValidations.getSubFieldName(), swiftSubFieldValidation,
                            fieldOptionsList);
                    // With no targets the loops below do nothing, so this validation produces no
                    // rule and only leaves a debug log line.
                    if (appliesToFields.size() == 0) {
                        log.debug("appliesToFields is empty for " + swiftField.getName());
                    }

                    for (int j = 0; j < appliesToFields.size(); j++) {
                        SwiftSubField appliesToSubField = (SwiftSubField) appliesToFields.get(j);
                        List fieldOptions = (List) fieldOptionsList.get(j);
                        // Holds the most recent rule built for this option. The shared tail at the
                        // end of the option loop adds it when it is non-null, which is why the
                        // party-identification branch clears it after adding its own rules.
                        FieldValidationRule validation = null;

                        for (int k = 0; k < fieldOptions.size(); k++) {
                            String option = (String) fieldOptions.get(k);

                            // Stays null throughout this loop, so OrConditions leaves the
                            // format-option term out of every rule string.
                            String formatOptionCheck = null;
                            
                            // Computed per option because the guard's element name is mapped
                            // through the option-specific tag.
                            String notNullCheck = getNotNullFormula(notNullFieldStr, appliesToSubField, option);
                            if (validationType == SubFieldValidationType.CODE) {
                                CodeValidationPattern codePattern = (CodeValidationPattern) swiftSubFieldValidation.getValidationPattern();
                                // For codes A and B this gives ".= ('A', 'B')". XPath general
                                // comparison makes that true when the value equals any listed
                                // code, and the guard before it is ORed in.
                                String codeFormula = getCodeFormula(appliesToSubField, codePattern);
                                String ruleStr = OrConditions(notNullCheck, formatOptionCheck, codeFormula);

                                // Created as a FORMULA rule. fixAndAddValidation, called in the
                                // tail below, later resets its type to XPATH and its applies-to
                                // name to the MT XML name.
                                validation = valRules.createValidationRule(swiftField.getRootFormat(), swiftSubFieldValidation.getErrorCode(), ruleStr, FieldValidationRule.FORMULA_RULE_TYPE, appliesToSubField);

                                StringBuffer codes = new StringBuffer();
                                for (int c = 0; c < codePattern.getCodeCount(); c++) {
                                    String codeValue = codePattern.getCode(c).getCode();
                                    if (c > 0)
                                        codes.append(", ");
                                    codes.append(codeValue);
                                }
                                // Double quotes make the message a string literal in the action
                                // expression. The same pattern is used in most branches below.
                                String action = "\"" + invalidCodeFormat + "\"";
                                valRules.setActionMessage(validation, action);
                                validation.setName("Codes");
                                valRules.addValidationRule(validation);
                            } 
                            else if (validationType == SubFieldValidationType.T26) {
                                // T26 checks call swift:isSwiftXString on the subfield value. The
                                // paired message states the slash rules that the check enforces.
                                String codeFormula = "swift:isSwiftXString(" + CONTEXT_FIELD + ")";
                                String ruleStr = OrConditions(notNullCheck, formatOptionCheck, codeFormula);

                                validation = valRules.createValidationRule(swiftField.getRootFormat(), swiftSubFieldValidation.getErrorCode(), ruleStr, FieldValidationRule.FORMULA_RULE_TYPE, appliesToSubField);

                                String action = "\"" + invalidT26Format + "\"";
                                valRules.setActionMessage(validation, action);
                                validation.setName("Reference");
                                valRules.addValidationRule(validation);
                            } else if (validationType == SubFieldValidationType.TIME_OFFSET) {
                                String codeFormula = "swift:isTimeOffset(" + CONTEXT_FIELD + ")";
                                String ruleStr = OrConditions(notNullCheck, formatOptionCheck, codeFormula);

                                validation = valRules.createValidationRule(swiftField.getRootFormat(), swiftSubFieldValidation.getErrorCode(), ruleStr, FieldValidationRule.FORMULA_RULE_TYPE, appliesToSubField);

                                String action = "\"" + invalidTimeOffsetFormat + "\"";
                                valRules.setActionMessage(validation, action);
                                validation.setName("Time Offset");
                                valRules.addValidationRule(validation);
                            } else if (validationType == SubFieldValidationType.UTC_OFFSET) {
                                String codeFormula = "swift:isValidUTCIndicatorTime(" + CONTEXT_FIELD + ")";
                                String ruleStr = OrConditions(notNullCheck, formatOptionCheck, codeFormula);

                                validation = valRules.createValidationRule(swiftField.getRootFormat(), swiftSubFieldValidation.getErrorCode(), ruleStr, FieldValidationRule.FORMULA_RULE_TYPE, appliesToSubField);

                                // Single quotes are used here instead of double quotes. Both
                                // delimit a string literal in XPath, which is the type the rule
                                // ends up with.
                                String action = "'" + invalidUTCOffsetFormat + "'";
                                valRules.setActionMessage(validation, action);
                                validation.setName("UTC Offset");
                                valRules.addValidationRule(validation);
                            } else if (validationType == SubFieldValidationType.UTC_SIGN) {
                                String codeFormula = "swift:isValidUTCIndicatorSign(" + CONTEXT_FIELD + ")";
                                String ruleStr = OrConditions(notNullCheck, formatOptionCheck, codeFormula);

                                validation = valRules.createValidationRule(swiftField.getRootFormat(), swiftSubFieldValidation.getErrorCode(), ruleStr, FieldValidationRule.FORMULA_RULE_TYPE, appliesToSubField);

                                // The action is a format(...) call that receives the message, the
                                // field's $value and the subfield name as its three arguments.
                                String action = "format(\"" + invalidUTCSignFormat + "\", $value, \"" + subField + "\"" + ")";
                                valRules.setActionMessage(validation, action);
                                validation.setName("UTC Sign");
                                valRules.addValidationRule(validation);
                            } else if (validationType == SubFieldValidationType.BIC) {
                                String codeFormula = "swift:isValidBIC(" + CONTEXT_FIELD + ")";
                                String ruleStr = OrConditions(notNullCheck, formatOptionCheck, codeFormula);

                                validation = valRules.createValidationRule(swiftField.getRootFormat(), swiftSubFieldValidation.getErrorCode(), ruleStr, FieldValidationRule.FORMULA_RULE_TYPE, appliesToSubField);

                                String action = "\"" + invalidBICFormat + "\"";
                                valRules.setActionMessage(validation, action);
                                validation.setName("BIC");
                                valRules.addValidationRule(validation);
                            } else if (validationType == SubFieldValidationType.BIC_NO_BEI) {
                                String codeFormula = "swift:isBICNotBEI(" + CONTEXT_FIELD + ")";
                                String ruleStr = OrConditions(notNullCheck, formatOptionCheck, codeFormula);

                                validation = valRules.createValidationRule(swiftField.getRootFormat(), swiftSubFieldValidation.getErrorCode(), ruleStr, FieldValidationRule.FORMULA_RULE_TYPE, appliesToSubField);

                                String action = "\"" + invalidBICNOBEIFormat + "\"";
                                valRules.setActionMessage(validation, action);
                                validation.setName("BIC not BEI");
                                valRules.addValidationRule(validation);
                            } else if (validationType == SubFieldValidationType.T14) {
                                // T14 sign rule. The amount uses a decimal comma, so it is
                                // rewritten to a period before fn:number. For an amount "0," with
                                // a sign present, "0." gives 0, the "!= 0" test is false and the
                                // absence guard is false, so the rule fails with invalidT14Format.
                                T14ValidationPattern t14ValidationPattern = (T14ValidationPattern) swiftSubFieldValidation.getValidationPattern();

                                String codeFormula = "fn:number(fn:replace(" + CONTEXT_FIELD + ", ',', '.')) != 0 ";
                                String signField = t14ValidationPattern.getSignField();
                                // When the pattern names no sign field, the validation's
                                // null-field name is used instead. If both are null,
                                // getNullFormula returns null and the rule reduces to the non-zero
                                // amount test.
                                if (signField == null) {
                                    signField = notNullFieldStr;
                                }
                                // This branch uses getNullFormula (field absent) rather than the
                                // notNullCheck computed above. The rule therefore passes when the
                                // sign element is missing or the amount is non-zero.
                                String ruleStr = OrConditions(getNullFormula(signField, appliesToSubField, option), formatOptionCheck, codeFormula);

                                validation = valRules.createValidationRule(swiftField.getRootFormat(), swiftSubFieldValidation.getErrorCode(), ruleStr, FieldValidationRule.FORMULA_RULE_TYPE, appliesToSubField);

                                String action = "\"" + invalidT14Format + "\"";
                                valRules.setActionMessage(validation, action);
                                validation.setName("Sign");
                                valRules.addValidationRule(validation);
                            } else if (validationType == SubFieldValidationType.CURRENCY_CODE) {
                                String codeFormula = "swift:isISOCurrencyCode(" + CONTEXT_FIELD + ")";
                                String ruleStr = OrConditions(notNullCheck, formatOptionCheck, codeFormula);

                                validation = valRules.createValidationRule(swiftField.getRootFormat(), swiftSubFieldValidation.getErrorCode(), ruleStr, FieldValidationRule.FORMULA_RULE_TYPE, appliesToSubField);

                                String action = "\"" + invalidCurrencyCodeFormat + "\"";
                                valRules.setActionMessage(validation, action);
                                validation.setName("Currency Code");
                                
                                valRules.addValidationRule(validation);
                            } else if (validationType == SubFieldValidationType.COUNTRY_CODE) {
                                String codeFormula = "swift:isISOCountryCode(" + CONTEXT_FIELD + ")";
                                String ruleStr = OrConditions(notNullCheck, formatOptionCheck, codeFormula);

                                validation = valRules.createValidationRule(swiftField.getRootFormat(), swiftSubFieldValidation.getErrorCode(), ruleStr, FieldValidationRule.FORMULA_RULE_TYPE, appliesToSubField);

                                String action = "\"" + invalidCountryCodeFormat + "\"";
                                valRules.setActionMessage(validation, action);
                                validation.setName("Country Code");
                                
                                valRules.addValidationRule(validation);
                            } else if (validationType == SubFieldValidationType.DATE) {
                                DateValidationPattern datePattern = (DateValidationPattern) swiftSubFieldValidation.getValidationPattern();
                                // The pattern's format string goes into swift:isSwiftDate as a
                                // single-quoted literal second argument.
                                String format = datePattern.getFormat();
                                String codeFormula = "";

                                if (format.equals(DateValidationPattern.DATE_FORMATS[1])) {
                                	codeFormula = "swift:isSwiftDate(" + CONTEXT_FIELD + ", '" + format + "')";
                                } else {
                                    codeFormula = "swift:isSwiftDate(" + CONTEXT_FIELD + ", '" + format + "')";
                                }
                                String ruleStr = OrConditions(notNullCheck, formatOptionCheck, codeFormula);

                                validation = valRules.createValidationRule(swiftField.getRootFormat(), swiftSubFieldValidation.getErrorCode(), ruleStr, FieldValidationRule.FORMULA_RULE_TYPE, appliesToSubField);

                                // The upper-cased first letter decides the name and message. A
                                // format such as "HHMM" starts with H and is labelled Time; any
                                // other format is labelled Date.
                                String upperFormat = format.toUpperCase();
                                String action;
                                if (upperFormat.startsWith("H"))
                                    action = "\"" + invalidTimeFormat + "\"";
                                else
                                    action = "\"" + invalidDateFormat + "\"";
                                valRules.setActionMessage(validation, action);
                                if (upperFormat.startsWith("H")) {
                                    validation.setName("Time");
                                }
                                else {
                                    validation.setName("Date");
                                }
                                
                                valRules.addValidationRule(validation);
                            } else if (validationType == SubFieldValidationType.DECIMAL) {
                                DecimalValidationPattern decimalValidationPattern = (DecimalValidationPattern) swiftSubFieldValidation.getValidationPattern();
                                // Name of the sibling subfield holding the currency. Its MT XML
                                // name is resolved below with the same option-specific tag as the
                                // amount.
                                String currencyFieldName = decimalValidationPattern.getCurrencyField();
                                appliesToSubField.getParentFormat().getField(currencyFieldName);

                                String tag = Field2MTXMLXPathConverter.getTag(appliesToSubField, option);
                                String currencyXMLName = Field2MTXMLXPathConverter.mtToMTXMLSubFieldName(tag, currencyFieldName);
                                currencyXMLName = "mt:" + currencyXMLName;

                                // Passes the sibling currency element, addressed from the parent
                                // as ../mt:<name>, together with the amount in the context item,
                                // so the allowed decimal count is judged per currency.
                                String codeFormula = "swift:isValidAmountDecimals(../" + currencyXMLName + ", " + CONTEXT_FIELD + ")";
                                String ruleStr = OrConditions(notNullCheck, formatOptionCheck, codeFormula);

                                validation = valRules.createValidationRule(swiftField.getRootFormat(), swiftSubFieldValidation.getErrorCode(), ruleStr, FieldValidationRule.FORMULA_RULE_TYPE, appliesToSubField);

                                valRules.setActionMessage(validation, "\"" + invalidDecimalFormat + "\"");
                                validation.setName("Amount Decimals");
                                
                                valRules.addValidationRule(validation);
                            } else if (validationType == SubFieldValidationType.PARTY_IDENTIFICATION) {
                                StringBuffer metaStrBuffer = new StringBuffer();
                                StringBuffer msgMetaStrBuffer = new StringBuffer();

                                PartyIdentificationValidationPattern partyIdentificationValidationPattern = (PartyIdentificationValidationPattern) swiftSubFieldValidation.getValidationPattern();
                                // Builds the code metadata that is passed into
                                // isValidPartyIdentification. Codes are joined with "," within a
                                // group and ";" where a code starts a new group, and a "*" suffix
                                // marks a mandatory code. Codes X (mandatory) and Y, then Z
                                // starting a new group, give "X*,Y;Z".
                                for (int index = 0; index < partyIdentificationValidationPattern.getCodeCount(); index++) {
                                    PartyIdentificationValidationPattern.PartyIdentificationCodeDetail partyIdentificationCodeDetail = partyIdentificationValidationPattern.getCode(index);

                                    if (index > 0) {
                                        if (partyIdentificationCodeDetail.isNewGroup()) {
                                            metaStrBuffer.append(";");
                                            msgMetaStrBuffer.append(" or ");
                                        }
                                        else {
                                            metaStrBuffer.append(",");
                                            msgMetaStrBuffer.append(", ");
                                        }
                                    }
                                    
                                    metaStrBuffer.append(partyIdentificationCodeDetail.getCode());
                                    msgMetaStrBuffer.append(partyIdentificationCodeDetail.getCode());
                                    if (partyIdentificationCodeDetail.isMandatory()) {
                                        metaStrBuffer.append("*");
                                        msgMetaStrBuffer.append("*");
                                    }
                                }

                                // Rebuilds the multi-line subfield text by joining the string
                                // values of all child elements with CR LF (codepoints 13 and 10).
                                // The party-identification functions then see the lines as they
                                // appear in the MT text.
                                String fieldAsString = "fn:string-join(./*, fn:codepoints-to-string((13,10)))";
                                String codeFormula = "swift:isValidPartyIdentification(" + fieldAsString + ", '" + metaStrBuffer + "')";
                                String ruleStr = OrConditions(notNullCheck, formatOptionCheck, codeFormula);

                                // The party-identification branch creates rules directly as XPATH.
                                // It emits up to three rules, each added to valRules and then
                                // passed to fixAndAddValidation on the spot.
                                validation = valRules.createValidationRule(swiftField.getRootFormat(), swiftSubFieldValidation.getErrorCode(), ruleStr, ValidationType.XPATH, appliesToSubField);
                                String action = "\"" + invalidPartyIdentificationFormat + "\"";
                                valRules.setActionMessage(validation, action);
                                valRules.addValidationRule(validation);
                                validation.setName("Party Identification");
                                fixAndAddValidation(appliesToSubField, validation, option, valRules, validations);

                                String fieldAsString1 = "fn:string-join(./*, fn:codepoints-to-string((13,10)))";
                                String codeFormula1 = "swift:isValidBICInPartyIdentification(" + fieldAsString1 + ")";
                                String ruleStr1 = OrConditions(notNullCheck, formatOptionCheck, codeFormula1);

                                // Second rule, created for every party-identification validation.
                                // It carries the fixed error code T27 and checks the BIC inside
                                // the joined text.
                                validation = valRules.createValidationRule(swiftField.getRootFormat(), "T27", ruleStr1, ValidationType.XPATH, appliesToSubField);
                                String action1 = "\"" + invalidBICPartyIdentificationFormat + "\"";
                                valRules.setActionMessage(validation, action1);
                                valRules.addValidationRule(validation);
                                validation.setName("Party Identification");
                                fixAndAddValidation(appliesToSubField, validation, option, valRules, validations);

                                // Cleared so that the shared tail at the end of the option loop
                                // does not add the last party-identification rule a second time.
                                validation = null;
                                String swiftFieldName = swiftField.getName();
                                // Third rule, only for fields whose names start with 53, 56, 57,
                                // 84 or 86. It carries the fixed error code C05 and checks that
                                // the BIC in the party identification is not a BEI.
                                if (swiftFieldName.startsWith("53") || swiftFieldName.startsWith("56") || swiftFieldName.startsWith("57")
                                        || swiftFieldName.startsWith("84") || swiftFieldName.startsWith("86")) {
                                    String fieldAsString2 = "fn:string-join(./*, fn:codepoints-to-string((13,10)))";
                                    String codeFormula2 = "swift:isBICNotBEIInPartyIdentification(" + fieldAsString2 + ")";
                                    String ruleStr2 = OrConditions(notNullCheck, formatOptionCheck, codeFormula2);

                                    validation = valRules.createValidationRule(swiftField.getRootFormat(), "C05", ruleStr2, ValidationType.XPATH, appliesToSubField);
                                    String action2 = "\"" + invalidBICNotBEIPartyIdentificationFormat + "\"";
                                    valRules.setActionMessage(validation, action2);
                                    valRules.addValidationRule(validation);
                                    validation.setName("Party Identification");
                                    fixAndAddValidation(appliesToSubField, validation, option, valRules, validations);
                                    validation = null;
                                }
                            } else {
                                // For an unrecognised type, continue skips the shared tail, so
                                // this option gets no rule, only an error log line.
                                log.error("Unknown validation type " + validationType);
                                continue;
                            }

                            // Shared tail for every single-rule branch. Each of them leaves its
                            // rule here for renaming and collection.
                            if (validation != null) {
                                fixAndAddValidation(appliesToSubField, validation, option, valRules, validations);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Must run after the rule's formula is set. It replaces the applies-to name with the
     * subfield's MT XML qualified name for this option, forces the XPATH type and appends the rule
     * to the shared list.
     */
    private static void fixAndAddValidation(SwiftSubField appliesToSubField, FieldValidationRule validation, String option, ValidationRules valRules, List validations) {
        String name = toMTXMLFieldName(appliesToSubField, option);
        validation.setAppliesToFieldName(name);
        valRules.setRuleType(validation, ValidationType.XPATH);
        validations.add(validation);
    }
    
    /**
     * Thin wrapper, so option-specific naming goes through Field2MTXMLXPathConverter in a single
     * place.
     */
    private static String toMTXMLFieldName(SwiftSubField appliesToSubField, String option) {
        String name = Field2MTXMLXPathConverter.getMTXMLQualifiedName(appliesToSubField, option);
        return name;
    }

    /**
     * Variant with no presence guard. It delegates with a null guard, so only the format-option
     * term (if any) is ORed before the check.
     */
    private static String OrConditions(String formatOptionCheck, String codeFormula) {
        return OrConditions(null, formatOptionCheck, codeFormula);
    }
    
    /**
     * Joins the non-null terms with " or " and always puts the actual check last. A guard
     * "fn:exists(../mt:A)", a null format check and "swift:isValidBIC(.)" give "fn:exists(../mt:A)
     * or swift:isValidBIC(.)".
     */
    private static String OrConditions(String notNullCheck, String formatOptionCheck, String codeFormula) {
        String ruleStr = "";
        if (notNullCheck != null) {
            ruleStr += notNullCheck + " or ";
        }
        
        if (formatOptionCheck != null) {
            ruleStr += formatOptionCheck + " or ";
        }
        ruleStr += codeFormula;

        return ruleStr;
    }
    
    /**
     * Joins two conditions with " && " rather than the " or " used in OrConditions. When c1 is
     * null the result is just c2; when both are set it is "c1 && c2".
     */
    private static String andConditions(String c1, String c2) {
        String ruleStr = "";
        if (c1 != null) {
            ruleStr += c1;
        }
        
        if (ruleStr.length() > 0 ) {
            ruleStr += " && ";
        }

        if (c2 != null) {
            ruleStr += c2;
        }
        
        return ruleStr;
    }
    
    /**
     * Builds the membership test used by CODE rules. Each code is wrapped in single quotes and
     * separated by ", " inside a parenthesised sequence compared to ".".
     */
    private static String getCodeFormula(SwiftSubField appliesToSubField, CodeValidationPattern codePattern) {
        StringBuffer codeFormula = new StringBuffer();
        codeFormula.append(CONTEXT_FIELD);
        codeFormula.append("= (");
        
        for (int c = 0; c < codePattern.getCodeCount(); c++) {
            CodeValidationPattern.CodeDetail code = codePattern.getCode(c);
            
            if (c > 0)
                codeFormula.append(", ");
            
            codeFormula.append("'").append(code.getCode()).append("'");
        }
        codeFormula.append(")");

        return codeFormula.toString();
    }
    
    /**
     * Returns null when the parent format has no field named FormatOption or no options were
     * given. Otherwise it returns a conjunction saying the FormatOption field differs from every
     * allowed option, which is meant to be ORed before a check.
     */
    private static String getFormatCheckFormula(SwiftSubField appliesToSubField, List allowedFormatOptions) {
        String formatCheck = null;
        
        DataField formatOptionField = appliesToSubField.getParentFormat().getField("FormatOption");
        if (formatOptionField != null && allowedFormatOptions.size() > 0) {
            formatCheck = "";

            // Build up the expression:
            // FormatOption != 'A' && FormatOption != 'B'
            for (int i = 0; i < allowedFormatOptions.size(); i++) {
                String option = (String) allowedFormatOptions.get(i);
                
                if (i > 0)
                    formatCheck += " && ";

                // The option's literal form comes from SwiftSubField.getOptionCharLiteral, and the
                // field is referenced by its qualified name from getQualifiedName(true).
                String optionStr = SwiftSubField.getOptionCharLiteral(option);
                formatCheck += formatOptionField.getQualifiedName(true) + " != " + optionStr;
            }
            
            // Parentheses are added only when there are two or more terms. A single term such as
            // "X != 'A'" is left bare, while two terms become "(X != 'A' && X != 'B')".
            if (allowedFormatOptions.size() > 1)
                formatCheck = "(" + formatCheck + ")";
        }
        
        return formatCheck;
    }

    /**
     * Returns null when no name is given or the parent format has no field of that name. Otherwise
     * it returns "fn:exists(../mt:<name>)", with the name mapped through the option's tag.
     * Existence is checked in the design here, but the formula tests the element in the data.
     */
    private static String getNotNullFormula(String notNullFieldStr, SwiftSubField appliesToSubField, String option) {
        String notNullCheck = null;
        if (notNullFieldStr != null) {
            DataField notNullField = appliesToSubField.getParentFormat().getField(notNullFieldStr);
            if (notNullField != null) {
                String tag = Field2MTXMLXPathConverter.getTag(appliesToSubField, option);
                String notNullFieldName = Field2MTXMLXPathConverter.mtToMTXMLSubFieldName(tag, notNullFieldStr);
                notNullCheck = "fn:exists(../mt:" + notNullFieldName + ")";
            }
        }
        return notNullCheck;
    }

    /**
     * Mirror of getNotNullFormula with the same null rules. It wraps the existence test in fn:not,
     * so the guard holds when the named sibling element is missing; only the T14 sign rule uses
     * it.
     */
    private static String getNullFormula(String notNullFieldStr, SwiftSubField appliesToSubField, String option) {
        String notNullCheck = null;
        if (notNullFieldStr != null) {
            DataField notNullField = appliesToSubField.getParentFormat().getField(notNullFieldStr);
            if (notNullField != null) {
                String tag = Field2MTXMLXPathConverter.getTag(appliesToSubField, option);
                String notNullFieldName = Field2MTXMLXPathConverter.mtToMTXMLSubFieldName(tag, notNullFieldStr);
                notNullCheck = "fn:not(fn:exists(../mt:" + notNullFieldName + "))";
            }
        }
        return notNullCheck;
    }

    /**
     * Fills the returned list and subFieldOptions together, adding one entry to each per accepted
     * subfield, so their indices line up. A subfield is accepted only when intersectingOptions
     * returns a non-empty list for its defined options.
     */
    private static List getAppliesToFields(SwiftField swiftField, String subFieldName,
            SwiftSubFieldValidation swiftSubFieldValidation, List subFieldOptions) {
        List fields = new ArrayList();

        SwiftFieldInstance swiftFieldInstance = swiftField.getSwiftFieldInstance();
        // A generic field holds one SwiftQualifierField per qualifier in its section format. Every
        // field there is cast to that type, and only the qualifiers the validation selects are
        // considered.
        if (swiftFieldInstance.isGeneric()) {
            DataFormat swiftFieldFormat = swiftField.getSectionFormat();

            for (int u = 0; u < swiftFieldFormat.getFieldCount(); u++) {
                DataField fld = swiftFieldFormat.getField(u);
                SwiftQualifierField swiftQualifierField = (SwiftQualifierField) fld;
                if (swiftSubFieldValidation.isQualifierSelected(swiftQualifierField.getName())) {
                    // get the specific subfield
                    SwiftSubField subField = swiftQualifierField.getSwiftSubField(subFieldName);
                    // An unknown subfield name is logged and skipped, so one misconfigured
                    // qualifier does not stop the others.
                    if (subField == null) {
                        log.error("Unrecognized subfield " + subFieldName + " in field " + swiftField.getQualifiedName());
                    } else {
                        String[] options = subField.getSubFieldDef().getOptionAsArray();
                        List interSectingOptions = swiftSubFieldValidation.intersectingOptions(options);
                        if (interSectingOptions.size() > 0) {
                            fields.add(subField);
                            if (interSectingOptions.size() < options.length)
                                subFieldOptions.add(interSectingOptions);
                            else
                                subFieldOptions.add(interSectingOptions);
                        }
                    }
                }
            }
        } else {
            // A non-generic field yields at most one target, looked up directly by subfield name.
            SwiftSubField subField = swiftField.getSwiftSubField(subFieldName);
            if (subField == null) {
                log.error("Unrecognized subfield '" + subFieldName + "' in field " + swiftField.getQualifiedName() + " in validation "
                        + swiftSubFieldValidation.getType());
            } else {
                String[] options = subField.getSubFieldDef().getOptionAsArray();
                List interSectingOptions = swiftSubFieldValidation.intersectingOptions(options);
                if (interSectingOptions.size() > 0) {
                    fields.add(subField);
                    if (interSectingOptions.size() < options.length)
                        subFieldOptions.add(interSectingOptions);
                    else
                        subFieldOptions.add(interSectingOptions);
                }
            }
        }
        return fields;
    }
    

    /**
     * Unwraps the layout's data format and starts the same depth-first walk that the field pass
     * uses.
     */
    private static void generateQualifierValidations(SwiftFieldsFormat swiftFieldsFormat, ValidationRules valRules, List validations) {
        DataFormat dataFormat = swiftFieldsFormat.getDataFormat();
        generateQualifierValidations(dataFormat, valRules, validations);
    }
    
    /**
     * Same traversal shape as the field walk: fields are visited in order and sequences are walked
     * recursively. Only SwiftField entries produce qualifier rules.
     */
    private static void generateQualifierValidations(DataFormat df, ValidationRules valRules, List validations) {
        for (int p = 0; p < df.getFieldCount(); p++) {
            DataField fld = df.getField(p);

            if (fld instanceof SwiftField) {
                SwiftField swiftField = (SwiftField) fld;
                generateQualifierValidations(swiftField, valRules, validations);
            }
            else if (fld instanceof SwiftSequence) {
                SwiftSequence seq = (SwiftSequence) fld;
                generateQualifierValidations(seq.getSectionFormat(), valRules, validations);
            }
        }
    }

    /**
     * Qualifier rules apply only to generic fields. The qualifiers are split into groups, each
     * made of a head qualifier and the following OR-presence qualifiers up to the index from
     * getNextNonOrQualifier. A group of several gets a count rule over all its members; a lone
     * enabled qualifier gets a count rule based on its own mandatory and repeating flags.
     */
    private static void generateQualifierValidations(SwiftField swiftField, ValidationRules valRules, List validations) {
        if (swiftField.isGeneric()) {
            DataFormat swiftFieldFormat = swiftField.getSectionFormat();
            int fieldCount = swiftFieldFormat.getFieldCount();

            // With zero or one qualifier there is nothing to group, so no rules are produced.
            if (fieldCount <= 1) {
                return;
            }

            int u = 0;
            while (u < fieldCount) {
                DataField topFld = swiftFieldFormat.getField(u);
                SwiftQualifierField topSwiftQualifierField = (SwiftQualifierField) topFld;
                SwiftFieldQualifierDef topQualifierDef = topSwiftQualifierField.getSwiftFieldQualifier();

                // Exclusive end of the current group. Entries u up to nextNonOrIndex - 1 form the
                // group.
                int nextNonOrIndex = getNextNonOrQualifier(u, swiftField);

                // The group's M/O and R/N behaviour comes from the head qualifier's definition.
                // The repeating flags of the other members are read separately below.
                boolean mandatory = topQualifierDef.isMandatory();
                boolean repeating = topQualifierDef.isRepeating();

                if (u == 0 && nextNonOrIndex == fieldCount && !repeating) {
                    // A single OR group spanning all qualifiers with a non-repeating head needs no rule.
                    return;
                }

                StringBuffer qRepeatingBuffer = new StringBuffer();

                String fieldXPathName = Field2MTXMLXPathConverter.mtToMTXMLSwiftFieldName(swiftField);

                // Created with an empty formula. It is added only if one of the branches below
                // sets a formula, which the check after the group loop tests.
                FieldValidationRule validation = valRules.createValidationRule(swiftField.getRootFormat(), "T89", "", ValidationType.XPATH, swiftField);
                validation.setErrorCode("T89");
                validation.setName("Qualifier");
                
                // Tab-separated table stored as the rule's comment: one row per qualifier with M/O
                // (or OR), the qualifier name, and R or N for repeating.
                String comment = "Field : " + fieldXPathName + "\n";
                comment += "M/O\tQualifier\tR/N\n";
                fieldXPathName = "mt:" + fieldXPathName;

                if (nextNonOrIndex > u + 1) {

                    String qualifiersOr = "";
                    String qualifiersCSV = "";

                    List qualifiers = new ArrayList();
                    boolean hasRepeating = false;
                    for (int i = u; i < nextNonOrIndex; i++) {
                        DataField fld = swiftFieldFormat.getField(i);
                        SwiftQualifierField swiftQualifierField = (SwiftQualifierField) fld;
                        
                        qualifiers.add(swiftQualifierField.getName());

                        String qName =
                                "mt:" + Field2MTXMLXPathConverter.mtToMTMXLQualifierName(swiftQualifierField);

                        qualifiersOr += (i == u ? "" : " or ") + qName;
                        qualifiersCSV += (i == u ? "" : ", ") + "'" + swiftQualifierField.getName() + "'";
                        // The first row shows M or O from the head's mandatory flag; later rows
                        // show "OR".
                        comment += (i == u ? (mandatory ? "M" : "O") : "OR") + "\t";
                        comment += swiftQualifierField.getName() + "\t";
                        comment += (swiftQualifierField.isRepeating() ? "R" : "N") + "\t";
                        comment += "\n";

                        if (swiftQualifierField.isRepeating()) {
                            hasRepeating = true;
                        }
                    }
                    // When any member repeats, a repeating qualifier counts as at most 1
                    // (fn:number of a boolean gives 1 or 0) and a non-repeating one counts every
                    // occurrence. For Q1 non-repeating and Q2 repeating, a message with Q1 once
                    // and Q2 three times sums to 1 + 1 = 2 and fails "= 1"; Q2 three times alone
                    // sums to 1 and passes.
                    if (hasRepeating) {
                        for (int i = u; i < nextNonOrIndex; i++) {
                            DataField fld = swiftFieldFormat.getField(i);
                            SwiftQualifierField swiftQualifierField = (SwiftQualifierField) fld;
                            String qName = "mt:" + Field2MTXMLXPathConverter.mtToMTMXLQualifierName(swiftQualifierField);
                            if (i > u)
                                qRepeatingBuffer.append(" + ");
                            if (swiftQualifierField.isRepeating())
                                qRepeatingBuffer.append("fn:number(fn:exists(" + fieldXPathName + "[" + qName
                                        + "]))");
                            else
                                qRepeatingBuffer.append("fn:count(" + fieldXPathName + "[" + qName + "])");
                        }
                    }
                    if (mandatory) {
                        if (hasRepeating) {
                            validation.setName("Qualifier Group");
                            valRules.setValidationRule(validation, qRepeatingBuffer + "= 1");
                            valRules.setActionMessage(validation, "\"One and only one of the following qualifiers can be used: " + qualifiersCSV + "\"");
                        } else {
                            // With no repeating members, exactly one field occurrence may carry
                            // any qualifier of the group.
                            valRules.setValidationRule(validation, "fn:count(" + fieldXPathName + "[" + qualifiersOr + "]) = 1");
                            validation.setName("Non-repeating Qualifier Group");
                            valRules.setActionMessage(validation, "\"One and only one of the following qualifiers can be used and may not be repeated: " + qualifiersCSV + "\"");
                        }
                    } else {
                        if (hasRepeating) {
                            validation.setName("Qualifier Group");
                            // The optional form allows a sum of 0, so the group may be absent but
                            // not mixed.
                            valRules.setValidationRule(validation, qRepeatingBuffer + "<= 1");
                            valRules.setActionMessage(validation, "\"Only one of the following qualifiers can be used: " + qualifiersCSV + "\"");
                            validation.setErrorCode("T89");
                        } else {
                            validation.setName("Non-repeating Qualifier Group");
                            valRules.setValidationRule(validation, "fn:count(" + fieldXPathName + "[" + qualifiersOr + "]) <= 1");                            
                            valRules.setActionMessage(validation, "\"Only one of the following qualifiers can be used and may not be repeated: " + qualifiersCSV + "\"");
                            validation.setErrorCode("T89");
                        }
                    }
                } else if (topSwiftQualifierField.isEnabled()) {
                    comment += (mandatory ? "M" : "O") + "\t";
                    comment += topSwiftQualifierField.getName() + "\t";
                    comment += (topSwiftQualifierField.isRepeating() ? "R" : "N") + "\t";
                    comment += "\n";

                    String qualifiersOr =
                            "mt:" + Field2MTXMLXPathConverter.mtToMTMXLQualifierName(topSwiftQualifierField);
                    String qualifiersCSV = "'" + topSwiftQualifierField.getName() + "'";

                    topSwiftQualifierField.getParentFormat().getFieldIndex(topSwiftQualifierField);

                    validation.setName("Qualifier");

                    if (mandatory) {
                        if (repeating) {
                            // Mandatory and repeating means at least one occurrence, with no upper
                            // bound.
                            valRules.setValidationRule(validation, "fn:count(" + fieldXPathName + "[" + qualifiersOr + "]) >= 1");
                            valRules.setActionMessage(validation, "\"One and only one of the following qualifiers can be used: " + qualifiersCSV + "\"");
                        } else {
                            valRules.setValidationRule(validation, "fn:count(" + fieldXPathName + "[" + qualifiersOr + "]) = 1");
                            valRules.setActionMessage(validation, "\"One and only one of the following qualifiers can be used and may not be repeated: " + qualifiersCSV + "\"");
                        }
                    } else {
                        if (repeating) {
                            // An optional repeating qualifier needs no rule.
                        } else {
                            valRules.setValidationRule(validation, "fn:count(" + fieldXPathName + "[" + qualifiersOr + "]) <= 1");
                            valRules.setActionMessage(validation, "\"Only one of the following qualifiers can be used and may not be repeated: " + qualifiersCSV + "\"");
                        }
                    }

                }
                // Advances to the next group. getNextNonOrQualifier returns at least u + 1, so the
                // loop always progresses and ends once u reaches fieldCount.
                u = nextNonOrIndex;
                
                // Only rules that received a formula are kept. They apply to the enclosing
                // sequence's MT XML name, or to a null name when the field sits at the top level.
                if (StringUtils.isNotEmpty(validation.getValidationRule())) {
                    DataFieldSection parentSection = swiftField.getParentSection();
                    String name;
                    if (parentSection != null) {
                        // Assumes the parent section is a SwiftSequence; any other section type
                        // would fail this cast.
                        name = Field2MTXMLXPathConverter.getMTXMLQualifiedName((SwiftSequence) parentSection);
                    }
                    else {
                        name = null;
                    }
                    
                    validation.setAppliesToFieldName(name);
                    validation.setComment(comment);
                    valRules.setRuleType(validation, ValidationType.XPATH);
                    valRules.addValidationRule(validation);
                }
            }
        }
    }

    /**
     * Get the next qualifier that can appear alone in the field.
     * 
     * @param start start should not be an Or Presence qualifier.
     */
    static int getNextNonOrQualifier(int start, SwiftField swiftField) {
        // Scans forward and stops at the first qualifier whose definition is not OR-presence. For
        // qualifiers [A, B(or), C(or), D] and start 0, the scan passes B and C and stops at 3, so
        // the group is A, B, C. A start of 3 gives 4, the field count.
        int t = start + 1; // starts from non-OR qualifier

        boolean next = false;
        DataFormat swiftFieldDataFormat = swiftField.getSectionFormat();
        for (; t < swiftFieldDataFormat.getFieldCount(); t++) {
            SwiftQualifierField swiftQualifierField = (SwiftQualifierField) swiftFieldDataFormat.getField(t);
            SwiftFieldQualifierDef swiftQualifierDef = swiftQualifierField.getSwiftFieldQualifier();
            if (!swiftQualifierDef.isOrPresence()) {
                next = true;
            }
            if (!swiftQualifierDef.isOrPresence() || next) {
                break;
            }
        }

        // Returns either the index of the next head qualifier or the field count when every later
        // qualifier is OR-presence. In both cases the value is greater than start.
        return t;
    }
}
