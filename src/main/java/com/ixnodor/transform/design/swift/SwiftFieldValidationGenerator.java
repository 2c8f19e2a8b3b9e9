/*
 * Builds a set of formula-based validation rules for a data format made of SWIFT fields and
 * returns it as a ValidationRules object. The public entry point walks the format's fields in
 * order, descends into sequences and system groups, and handles each field by its kind. System
 * tagged fields and sections copy formulas and error codes from their definitions. A SwiftField
 * turns each enabled subfield validation into a formula whose pass condition is ORed with guards,
 * so the rule also holds when a controlling field is present or the field's format option is not
 * one the validation targets. Each rule gets an action message built from one of the templates
 * below, is registered on the shared ValidationRules, and most are also appended to a list passed
 * down the calls.
 */
package com.ixnodor.transform.design.swift;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.FieldValidationRule;
import com.ixnodor.transform.design.ValidationRules;
import com.ixnodor.transform.design.swift.validation.CodeValidationPattern;
import com.ixnodor.transform.design.swift.validation.DateValidationPattern;
import com.ixnodor.transform.design.swift.validation.DecimalValidationPattern;
import com.ixnodor.transform.design.swift.validation.PartyIdentificationValidationPattern;
import com.ixnodor.transform.design.swift.validation.SubFieldValidationType;
import com.ixnodor.transform.design.swift.validation.SwiftFieldValidation;
import com.ixnodor.transform.design.swift.validation.SwiftSubFieldValidation;
import com.ixnodor.transform.design.swift.validation.SwiftSubFieldValidations;
import com.ixnodor.transform.design.swift.validation.T14ValidationPattern;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SwiftFieldValidationGenerator
{

   /**
    * Shared logger for the generator; debug for subfields with no matching target, error for
    * unknown subfield names or validation types.
    */
   public static Log log = LogFactory.getLog("com.ixnodor.transform.design.swift");

   /**
    * Message templates spliced between double quotes into a generated format(...) call, so none
    * may contain a double quote. {0} receives $value, {1} the subfield name from the definition,
    * and {2}, where used, a list of codes built at generation time.
    */
   static String invalidCodeFormat = "Invalid value ''{0}'' for subfield ''{1}''. It must contain one of the following codes: {2}.";
   static String invalidPartyIdentificationFormat = "Invalid value ''{0}'' for subfield ''{1}''. With option J, the following codes must be used and their values should conform to their respective formats: {2}.";
   /**
    * Used with $value only, by the fixed-code rule that checks the BIC inside a party
    * identification.
    */
   static String invalidBICPartyIdentificationFormat = "Invalid BIC in Party Identification subfield with value ''{0}''.";
   static String invalidBICNotBEIPartyIdentificationFormat = "The Identifier Code(BIC) must not be a BEI. Invalid BEI in Party Identification subfield with value ''{0}''.";
   /**
    * Used by the T26 branch, whose pass condition is IsSwiftXString.
    */
   static String invalidT26Format = "Invalid value ''{0}'' for subfield ''{1}''. It must not start or end with a slash ''/'' and not contain two consecutive slashes ''//''. If the subfield has multiple lines, each line must not begin with a ''/'', nor end with a ''/'', nor contain ''//''.";
   static String invalidBICFormat = "Invalid value ''{0}'' for subfield ''{1}''. The Identifier Code(BIC/BEI) must be a SWIFT registered address, either connected or non-connected.";
   static String invalidBICNOBEIFormat = "The Identifier Code(BIC) must not be a BEI, i.e. it must not be of subtype BEID, MCCO, TRCO, SMDP, CORP etc.";
   /**
    * Used by the TIME_OFFSET branch with IsTimeOffset as the pass condition.
    */
   static String invalidTimeOffsetFormat = "Invalid value ''{0}'' for subfield ''{1}''. Time offset is expressed as HHMM', where the hour component, ie, 'HH', must be in the range of 00 through 13, and the minute component, ie, 'MM' must be in the range of 00 through 59. Any 'HH' or 'MM' component outside of these range checks will be disallowed.";
   static String invalidUTCOffsetFormat = "Invalid value ''{0}'' for subfield ''{1}''. It must be a valid time expressed as HH[MM].";
   /**
    * Pairs with isValidUTCIndicatorSign in the UTC_SIGN branch.
    */
   static String invalidUTCSignFormat = "Invalid value ''{0}'' for subfield ''{1}''. Sign must not be used when UTC Indicator is equal to all zeroes.";
   static String invalidCountryCodeFormat = "Invalid value ''{0}'' for subfield ''{1}''. Country Code must be a valid ISO country code.";
   static String invalidCurrencyCodeFormat = "Invalid value ''{0}'' for subfield ''{1}''. Currency Code must be a valid ISO 4217 currency code.";
   /**
    * The date and time templates take the upper-cased format pattern as {2}; the DATE branch picks
    * one of the two by the pattern's first letter.
    */
   static String invalidDateFormat = "Invalid value ''{0}'' for subfield ''{1}''. It must be valid date expressed as {2}.";
   static String invalidTimeFormat = "Invalid value ''{0}'' for subfield ''{1}''. It must be valid time expressed as {2}.";
   /**
    * Used by the T14 branch, whose rule fails only when the value is zero while a sign is present.
    */
   static String invalidT14Format = "Invalid value ''{0}'' for subfield ''{1}''. Sign must not be present when it is '0'.";
   /**
    * Month-day patterns that, like DATE_FORMATS[1], are checked with IsSwiftDate instead of
    * IsDate.
    */
   static final String MMDD = "MMdd";
   static final String DDMM = "ddMM";

   /**
    * Entry point: always returns a rule set bound to df, and adds rules to it only when validation
    * is enabled on swiftFieldsFormat.
    */
   public static ValidationRules generateFieldValidations(SwiftFieldsFormat swiftFieldsFormat, DataFormat df)
   {
      // The rule set is created before the enabled check, so callers get an empty set rather than
      // null when validation is off.
      ValidationRules valRules = new ValidationRules("Data", df);

      if (swiftFieldsFormat.isValidationEnabled())
      {
         // Collects the generated rules alongside valRules as the recursive calls add them.
         List validations = new ArrayList();
         generateFieldValidations(valRules, df, validations);
      }
      return valRules;
   }

   /**
    * Visits the fields of df by index. Sequences and system groups recurse into their section
    * format, and the three leaf kinds go to their overloads. A field of any other type produces no
    * rule.
    */
   static void generateFieldValidations(ValidationRules valRules, DataFormat df, List validations)
   {
      for (int fieldIndex = 0; fieldIndex < df.getFieldCount(); ++fieldIndex)
      {
         DataField fld = df.getField(fieldIndex);
         if (fld instanceof SwiftField)
         {
            SwiftField swiftField = (SwiftField) fld;
            generateFieldValidations(valRules, swiftField, validations);
         }
         else
            if (fld instanceof SwiftSequence)
            {
               SwiftSequence seq = (SwiftSequence) fld;
               // Recursing into the section format lets fields nested at any depth of sequences
               // receive rules.
               generateFieldValidations(valRules, seq.getSectionFormat(), validations);
            }
            else
               if (fld instanceof SystemMessageTaggedField)
               {
                  SystemMessageTaggedField swiftField = (SystemMessageTaggedField) fld;
                  generateFieldValidations(valRules, swiftField, validations);
               }
               else
                  if (fld instanceof SystemMessageTaggedSection)
                  {
                     SystemMessageTaggedSection swiftField = (SystemMessageTaggedSection) fld;
                     generateFieldValidations(valRules, swiftField, validations);
                  }
                  else
                     if (fld instanceof SwiftSystemGroup)
                     {
                        SwiftSystemGroup seq = (SwiftSystemGroup) fld;
                        generateFieldValidations(valRules, seq.getSectionFormat(), validations);
                     }
      }
   }

   /**
    * Each Validation in the field's system definition becomes one formula rule attached to the
    * field itself, using the definition's error code, formula and action message verbatim.
    */
   private static void generateFieldValidations(ValidationRules valRules, SystemMessageTaggedField swiftField, List validations)
   {
      SystemFieldDef systemFieldDef = swiftField.getSystemFieldDef();
      List fieldValidations = systemFieldDef.getValidations();
      for (int i = 0; i < fieldValidations.size(); i++)
      {
         SystemFieldDef.Validation systemValidation = (SystemFieldDef.Validation) fieldValidations.get(i);

         // The rule is bound to the root format so its formula is evaluated against the whole
         // message, not only this field.
         FieldValidationRule validation = valRules.createValidationRule(swiftField.getRootFormat(), systemValidation.getErrorCode(),
               systemValidation.getFormula(), FieldValidationRule.FORMULA_RULE_TYPE, swiftField);
         valRules.setActionMessage(validation, systemValidation.getActionMessage());
         valRules.addValidationRule(validation);
         validations.add(validation);
      }
   }

   /**
    * Same as the tagged-field overload, except that each rule attaches to the field that
    * getAppliesToField resolves from the validation's subfield name within this section.
    */
   private static void generateFieldValidations(ValidationRules valRules, SystemMessageTaggedSection swiftField, List validations)
   {
      SystemFieldDef systemFieldDef = swiftField.getSystemFieldDef();
      List fieldValidations = systemFieldDef.getValidations();
      for (int i = 0; i < fieldValidations.size(); i++)
      {
         SystemFieldDef.Validation systemValidation = (SystemFieldDef.Validation) fieldValidations.get(i);

         DataField appliesTo = SystemMessageTaggedField.getAppliesToField(swiftField, systemValidation.getSubFieldName());
         FieldValidationRule validation = valRules.createValidationRule(swiftField.getRootFormat(), systemValidation.getErrorCode(),
               systemValidation.getFormula(), FieldValidationRule.FORMULA_RULE_TYPE, appliesTo);
         valRules.setActionMessage(validation, systemValidation.getActionMessage());
         valRules.addValidationRule(validation);
         validations.add(validation);
      }
   }

   /**
    * Generates rules for a SwiftField. For every subfield that has validations and every enabled
    * validation on it, this finds the target subfields and builds one formula per target: guards
    * ORed with a type-specific pass condition. PARTY_IDENTIFICATION can produce two or three rules
    * per target. DECIMAL produces none.
    */
   private static void generateFieldValidations(ValidationRules valRules, SwiftField swiftField, List validations)
   {
      SwiftFieldDef swiftFieldDef = swiftField.getSwiftFieldInstance().getSwiftFieldDef();
      SwiftFieldValidation fldValidation = swiftFieldDef.getValidations();
      // Only subfields that the field definition reports as carrying validations are visited.
      String[] subFields = fldValidation.getSubFieldsWithValidation();
      for (int s = 0; s < subFields.length; s++)
      {
         String subField = subFields[s];
         SwiftSubFieldValidations swiftSubFieldValidations = fldValidation.getSubFieldValidations(subField);
         List validationList = swiftSubFieldValidations.getValidations();
         for (int i = 0; i < validationList.size(); i++)
         {
            SwiftSubFieldValidation swiftSubFieldValidation = (SwiftSubFieldValidation) validationList.get(i);
            // A disabled validation produces no rule and no log entry.
            if (swiftSubFieldValidation.isEnabled())
            {
               SubFieldValidationType validationType = swiftSubFieldValidation.getType();
               // Name of a sibling field that, when not null, makes the rule pass. It may be null,
               // in which case no such guard is added.
               String notNullFieldStr = swiftSubFieldValidation.getNullField();

               // Applies to field with formats to which validation is applicable.
               List fieldOptionsList = new ArrayList(); // if all options allowed, an empty list.
               // getAppliesToFields fills fieldOptionsList in step with its result, so entry j of
               // both lists refers to the same target subfield.
               List appliesToFields = getAppliesToFields(swiftField, swiftSubFieldValidations.getSubFieldName(),
                     swiftSubFieldValidation, fieldOptionsList);
               // An empty result means the loop below runs zero times and no rule is made for this
               // validation.
               if (appliesToFields.size() == 0)
                  log.debug("appliesToFields is empty for " + swiftField.getName());

               for (int j = 0; j < appliesToFields.size(); j++)
               {
                  FieldValidationRule validation = null;
                  SwiftSubField appliesToSubField = (SwiftSubField) appliesToFields.get(j);
                  // An empty option list means the validation covers all of this subfield's
                  // options, and getFormatCheckFormula then returns null.
                  List fieldOptions = (List) fieldOptionsList.get(j);

                  // Rules are skipped when the format option is not one of the applicable ones
                  // or when the controlling field is present.
                  String formatOptionCheck = getFormatCheckFormula(appliesToSubField, fieldOptions);
                  // Null when no controlling field is named or it is not found beside the target
                  // subfield. OrConditions then leaves it out.
                  String notNullCheck = getNotNullFormula(notNullFieldStr, appliesToSubField);

                  // Each branch builds a pass condition on the target's qualified alias name,
                  // joins it with the guards, and sets an action message from the matching
                  // template.
                  if (validationType == SubFieldValidationType.CODE)
                  {
                     CodeValidationPattern codePattern = (CodeValidationPattern) swiftSubFieldValidation.getValidationPattern();
                     // For codes CRED and DEBT on alias S this gives In(S, "CRED", "DEBT").
                     String codeFormula = getCodeFormula(appliesToSubField, codePattern);

                     // With both guards present the rule reads IsNotNull(P) || F != o || In(...),
                     // so a failed code check is reported only when P is null and the format
                     // option is an applicable one.
                     String ruleStr = OrConditions(notNullCheck, formatOptionCheck, codeFormula);
                     validation = valRules.createValidationRule(swiftField.getRootFormat(),
                           swiftSubFieldValidation.getErrorCode(), ruleStr,
                           FieldValidationRule.FORMULA_RULE_TYPE, appliesToSubField);
                     // Comma-separated list of the allowed codes for the message, for example
                     // "CRED, DEBT". The codes come in the same order as in the In formula.
                     StringBuffer codes = new StringBuffer();
                     {
                        for (int c = 0; c < codePattern.getCodeCount(); c++)
                        {
                           String codeValue = codePattern.getCode(c).getCode();
                           if (c > 0)
                              codes.append(", ");
                           codes.append(codeValue);
                        }
                     }
                     // Produces format("<template>", $value, "<subfield>", "<codes>"). The
                     // subfield here is the definition's name, not the qualified alias used in the
                     // formula.
                     String action = "format(\"" + invalidCodeFormat + "\", $value, \"" + subField + "\"" + ", \"" + codes + "\")";
                     valRules.setActionMessage(validation, action);
                     valRules.addValidationRule(validation);
                  }
                  else
                     if (validationType == SubFieldValidationType.T26)
                     {
                        // T26 text check on the target subfield.
                        String codeFormula = "IsSwiftXString(" + appliesToSubField.getQualifiedAliasName() + ")";

                        String ruleStr = OrConditions(notNullCheck, formatOptionCheck, codeFormula);
                        validation = valRules.createValidationRule(swiftField.getRootFormat(),
                              swiftSubFieldValidation.getErrorCode(), ruleStr,
                              FieldValidationRule.FORMULA_RULE_TYPE, appliesToSubField);
                        // This template takes two arguments, so no third argument is appended.
                        String action = "format(\"" + invalidT26Format + "\", $value, \"" + subField + "\"" + ")";

                        valRules.setActionMessage(validation, action);
                        valRules.addValidationRule(validation);
                     }
                     else
                        if (validationType == SubFieldValidationType.TIME_OFFSET)
                        {
                           // Time offset check on the target subfield.
                           String codeFormula = "IsTimeOffset(" + appliesToSubField.getQualifiedAliasName() + ")";

                           String ruleStr = OrConditions(notNullCheck, formatOptionCheck, codeFormula);
                           validation = valRules.createValidationRule(swiftField.getRootFormat(),
                                 swiftSubFieldValidation.getErrorCode(), ruleStr,
                                 FieldValidationRule.FORMULA_RULE_TYPE, appliesToSubField);
                           String action = "format(\"" + invalidTimeOffsetFormat + "\", $value, \"" + subField + "\"" + ")";

                           valRules.setActionMessage(validation, action);
                           valRules.addValidationRule(validation);
                        }
                        else
                           if (validationType == SubFieldValidationType.UTC_OFFSET)
                           {
                              // UTC indicator time check on the target subfield.
                              String codeFormula = "isValidUTCIndicatorTime(" + appliesToSubField.getQualifiedAliasName() + ")";

                              String ruleStr = OrConditions(notNullCheck, formatOptionCheck, codeFormula);
                              validation = valRules.createValidationRule(swiftField.getRootFormat(),
                                    swiftSubFieldValidation.getErrorCode(), ruleStr,
                                    FieldValidationRule.FORMULA_RULE_TYPE, appliesToSubField);
                              String action = "format(\"" + invalidUTCOffsetFormat + "\", $value, \"" + subField + "\"" + ")";

                              valRules.setActionMessage(validation, action);
                              valRules.addValidationRule(validation);
                           }
                           else
                              if (validationType == SubFieldValidationType.UTC_SIGN)
                              {
                                 // UTC indicator sign check on the target subfield.
                                 String codeFormula = "isValidUTCIndicatorSign(" + appliesToSubField.getQualifiedAliasName() + ")";

                                 String ruleStr = OrConditions(notNullCheck, formatOptionCheck, codeFormula);
                                 validation = valRules.createValidationRule(swiftField.getRootFormat(),
                                       swiftSubFieldValidation.getErrorCode(), ruleStr,
                                       FieldValidationRule.FORMULA_RULE_TYPE, appliesToSubField);
                                 String action = "format(\"" + invalidUTCSignFormat + "\", $value, \"" + subField + "\"" + ")";

                                 valRules.setActionMessage(validation, action);
                                 valRules.addValidationRule(validation);
                              }
                              else
                                 if (validationType == SubFieldValidationType.BIC)
                                 {
                                    // BIC check on the target subfield.
                                    String codeFormula = "IsValidBIC(" + appliesToSubField.getQualifiedAliasName() + ")";

                                    String ruleStr = OrConditions(notNullCheck, formatOptionCheck, codeFormula);
                                    validation = valRules.createValidationRule(swiftField.getRootFormat(),
                                          swiftSubFieldValidation.getErrorCode(), ruleStr,
                                          FieldValidationRule.FORMULA_RULE_TYPE, appliesToSubField);
                                    String action = "format(\"" + invalidBICFormat + "\", $value, \"" + subField + "\"" + ")";

                                    valRules.setActionMessage(validation, action);
                                    valRules.addValidationRule(validation);
                                 }
                                 else
                                    if (validationType == SubFieldValidationType.BIC_NO_BEI)
                                    {
                                       // BIC check that also rejects a BEI.
                                       String codeFormula = "IsBICNotBEI(" + appliesToSubField.getQualifiedAliasName() + ")";

                                       String ruleStr = OrConditions(notNullCheck, formatOptionCheck, codeFormula);
                                       validation = valRules.createValidationRule(swiftField.getRootFormat(),
                                             swiftSubFieldValidation.getErrorCode(), ruleStr,
                                             FieldValidationRule.FORMULA_RULE_TYPE, appliesToSubField);
                                       // The no-BEI template has no placeholders, so the passed
                                       // arguments do not appear in the text.
                                       String action = "format(\"" + invalidBICNOBEIFormat + "\", $value, \"" + subField + "\"" + ")";

                                       valRules.setActionMessage(validation, action);
                                       valRules.addValidationRule(validation);
                                    }
                                    else
                                       if (validationType == SubFieldValidationType.T14)
                                       {
                                          // The T14 pattern may name the sign field explicitly.
                                          T14ValidationPattern t14ValidationPattern = (T14ValidationPattern) swiftSubFieldValidation.getValidationPattern();

                                          // The pass condition is a nonzero value.
                                          String codeFormula = appliesToSubField.getQualifiedAliasName() + " != 0 ";
                                          // If the value is '0', the sign must not be present.

                                          String signField = t14ValidationPattern.getSignField();
                                          // Without an explicit sign field, the controlling-field
                                          // name is used as the sign field.
                                          if (signField == null)
                                             signField = notNullFieldStr;

                                          // Uses IsNull on the sign field instead of the usual
                                          // IsNotNull guard. IsNull(G) || F != o || S != 0 fails
                                          // only when G holds a sign, the option applies and S is
                                          // 0. If the sign field is null or not found, the guard
                                          // is dropped and every applicable value must be nonzero.
                                          String ruleStr = OrConditions(getNullFormula(signField, appliesToSubField), formatOptionCheck, codeFormula);
                                          validation = valRules.createValidationRule(swiftField.getRootFormat(),
                                                swiftSubFieldValidation.getErrorCode(), ruleStr,
                                                FieldValidationRule.FORMULA_RULE_TYPE, appliesToSubField);
                                          String action = "format(\"" + invalidT14Format + "\", $value, \"" + subField + "\"" + ")";

                                          valRules.setActionMessage(validation, action);
                                          valRules.addValidationRule(validation);
                                       }
                                       else
                                          if (validationType == SubFieldValidationType.CURRENCY_CODE)
                                          {
                                             // ISO currency code check on the target subfield.
                                             String codeFormula = "isISOCurrencyCode(" + appliesToSubField.getQualifiedAliasName() + ")";

                                             String ruleStr = OrConditions(notNullCheck, formatOptionCheck, codeFormula);
                                             validation = valRules.createValidationRule(swiftField.getRootFormat(),
                                                   swiftSubFieldValidation.getErrorCode(), ruleStr,
                                                   FieldValidationRule.FORMULA_RULE_TYPE, appliesToSubField);
                                             String action = "format(\"" + invalidCurrencyCodeFormat + "\", $value, \"" + subField + "\"" + ")";

                                             valRules.setActionMessage(validation, action);
                                             valRules.addValidationRule(validation);
                                          }
                                          else
                                             if (validationType == SubFieldValidationType.COUNTRY_CODE)
                                             {
                                                // ISO country code check on the target subfield.
                                                String codeFormula = "isISOCountryCode(" + appliesToSubField.getQualifiedAliasName() + ")";

                                                String ruleStr = OrConditions(notNullCheck, formatOptionCheck, codeFormula);
                                                validation = valRules.createValidationRule(swiftField.getRootFormat(),
                                                      swiftSubFieldValidation.getErrorCode(), ruleStr,
                                                      FieldValidationRule.FORMULA_RULE_TYPE, appliesToSubField);
                                                String action = "format(\"" + invalidCountryCodeFormat + "\", $value, \"" + subField + "\"" + ")";

                                                valRules.setActionMessage(validation, action);
                                                valRules.addValidationRule(validation);
                                             }
                                             else
                                                if (validationType == SubFieldValidationType.DATE)
                                                {
                                                   // The pattern's format string decides both the
                                                   // formula function and the message template.
                                                   DateValidationPattern datePattern = (DateValidationPattern) swiftSubFieldValidation.getValidationPattern();
                                                   String format = datePattern.getFormat();
                                                   String codeFormula = "";
                                                   boolean valueDate = datePattern.isValueDate();
                                                   // DATE_FORMATS[1], MMdd and ddMM go to IsSwiftDate,
                                                   // which receives a trailing true argument when the
                                                   // pattern marks a value date. Every other pattern
                                                   // goes to IsDate(alias, "pattern").
                                                   if (format.equals(DateValidationPattern.DATE_FORMATS[1]) ||
                                                         format.equals(MMDD) || format.equals(DDMM))
                                                   {
                                                      String valueDateStr = valueDate ? ", true" : "";
                                                      codeFormula = "IsSwiftDate(" + appliesToSubField.getQualifiedAliasName() + ", " + "\"" + format + "\""
                                                            + valueDateStr + ")";
                                                   }
                                                   else
                                                   {
                                                      codeFormula = "IsDate(" + appliesToSubField.getQualifiedAliasName() + ", " + "\"" + format + "\")";
                                                   }

                                                   String ruleStr = OrConditions(notNullCheck, formatOptionCheck, codeFormula);
                                                   validation = valRules.createValidationRule(swiftField.getRootFormat(),
                                                         swiftSubFieldValidation.getErrorCode(), ruleStr,
                                                         FieldValidationRule.FORMULA_RULE_TYPE, appliesToSubField);
                                                   String action;
                                                   // The upper-cased pattern picks the template and
                                                   // fills {2}. HHmm becomes HHMM, starts with H, and
                                                   // takes the time message. yyMMdd becomes YYMMDD and
                                                   // takes the date message.
                                                   String upperFormat = format.toUpperCase();
                                                   if (upperFormat.startsWith("H"))
                                                   {
                                                      action = "format(\"" + invalidTimeFormat + "\", $value, \"" + subField + "\", \"" + upperFormat + "\")";
                                                   }
                                                   else
                                                   {
                                                      action = "format(\"" + invalidDateFormat + "\", $value, \"" + subField + "\", \"" + upperFormat + "\")";
                                                   }
                                                   valRules.setActionMessage(validation, action);
                                                   valRules.addValidationRule(validation);

                                                }
                                                else
                                                   if (validationType == SubFieldValidationType.DECIMAL)
                                                   {
                                                      // No rule is generated for decimal validations.
                                                      DecimalValidationPattern validationPattern = (DecimalValidationPattern) swiftSubFieldValidation.getValidationPattern();
                                                      // DECIMAL jumps to the next target before a rule
                                                      // exists, so nothing is registered or appended.
                                                      continue;
                                                   }
                                                   else
                                                      if (validationType == SubFieldValidationType.PARTY_IDENTIFICATION)
                                                      {
                                                         // metaStrBuffer holds the code spec passed to
                                                         // IsValidPartyIdentification. msgMetaStrBuffer holds
                                                         // the readable version for the message.
                                                         StringBuffer metaStrBuffer = new StringBuffer();
                                                         StringBuffer msgMetaStrBuffer = new StringBuffer();
                                                         PartyIdentificationValidationPattern partyIdentificationValidationPattern = (PartyIdentificationValidationPattern) swiftSubFieldValidation.getValidationPattern();
                                                         for (int index = 0; index < partyIdentificationValidationPattern.getCodeCount(); index++)
                                                         {
                                                            PartyIdentificationValidationPattern.PartyIdentificationCodeDetail partyIdentificationCodeDetail = partyIdentificationValidationPattern.getCode(index);
                                                            // Separators come before every code except the
                                                            // first, so the first code's new-group flag has no
                                                            // effect.
                                                            if (index > 0)
                                                            {
                                                               // A new group is separated by ";" in the spec and "
                                                               // or " in the text. Codes in the same group use ","
                                                               // and ", ".
                                                               if (partyIdentificationCodeDetail.isNewGroup())
                                                               {
                                                                  metaStrBuffer.append(";");
                                                                  msgMetaStrBuffer.append(" or ");
                                                               }
                                                               else
                                                               {
                                                                  metaStrBuffer.append(",");
                                                                  msgMetaStrBuffer.append(", ");
                                                               }
                                                            }
                                                            metaStrBuffer.append(partyIdentificationCodeDetail.getCode());
                                                            // Mandatory codes get a trailing * in the spec and
                                                            // appear bare in the text. Optional codes appear in
                                                            // brackets in the text only. Mandatory A, optional
                                                            // B, and mandatory C starting a new group give spec
                                                            // "A*,B;C*" and text "A, [B] or C".
                                                            if (partyIdentificationCodeDetail.isMandatory())
                                                            {
                                                               metaStrBuffer.append("*");
                                                               msgMetaStrBuffer.append(partyIdentificationCodeDetail.getCode());
                                                            }
                                                            else
                                                            {
                                                               msgMetaStrBuffer.append("[");
                                                               msgMetaStrBuffer.append(partyIdentificationCodeDetail.getCode());
                                                               msgMetaStrBuffer.append("]");
                                                            }
                                                         }

                                                         // The first party identification rule checks the
                                                         // value against the spec built above, with the
                                                         // validation's own error code.
                                                         String codeFormula = "IsValidPartyIdentification(" + appliesToSubField.getQualifiedAliasName()
                                                               + ", \"" + metaStrBuffer + "\");";
                                                         String ruleStr = OrConditions(notNullCheck, formatOptionCheck, codeFormula);
                                                         validation = valRules.createValidationRule(swiftField.getRootFormat(),
                                                               swiftSubFieldValidation.getErrorCode(), ruleStr,
                                                               FieldValidationRule.FORMULA_RULE_TYPE, appliesToSubField);
                                                         String action = "format(\"" + invalidPartyIdentificationFormat + "\", $value, \"" + subField + "\""
                                                               + ", \"" + msgMetaStrBuffer + "\")";

                                                         valRules.setActionMessage(validation, action);
                                                         valRules.addValidationRule(validation);

                                                         // The second rule reuses the same guards but always
                                                         // uses error code T27 and checks the BIC inside the
                                                         // party identification.
                                                         codeFormula = "IsValidBICInPartyIdentification(" +
                                                               appliesToSubField.getQualifiedAliasName() + ");";
                                                         ruleStr = OrConditions(notNullCheck, formatOptionCheck, codeFormula);
                                                         validation = valRules.createValidationRule(swiftField.getRootFormat(),
                                                               "T27", ruleStr,
                                                               FieldValidationRule.FORMULA_RULE_TYPE, appliesToSubField);
                                                         // This message takes only $value.
                                                         action = "format(\"" + invalidBICPartyIdentificationFormat + "\", $value)";

                                                         valRules.setActionMessage(validation, action);
                                                         valRules.addValidationRule(validation);

                                                         String swiftFieldName = swiftField.getName();

                                                         // A third rule, with error code C05, rejecting a BEI
                                                         // is added only for fields whose names start with
                                                         // 53, 56, 57, 84 or 86.
                                                         if (swiftFieldName.startsWith("53") ||
                                                               swiftFieldName.startsWith("56") ||
                                                               swiftFieldName.startsWith("57") ||
                                                               swiftFieldName.startsWith("84") ||
                                                               swiftFieldName.startsWith("86"))
                                                         {
                                                            codeFormula = "IsBICNotBEIInPartyIdentification(" +
                                                                  appliesToSubField.getQualifiedAliasName() + ");";
                                                            ruleStr = OrConditions(notNullCheck, formatOptionCheck, codeFormula);
                                                            validation = valRules.createValidationRule(swiftField.getRootFormat(),
                                                                  "C05", ruleStr,
                                                                  FieldValidationRule.FORMULA_RULE_TYPE, appliesToSubField);
                                                            action = "format(\"" + invalidBICNotBEIPartyIdentificationFormat + "\", $value)";

                                                            valRules.setActionMessage(validation, action);
                                                            valRules.addValidationRule(validation);

                                                         }
                                                         // Skipping to the next target means these two or
                                                         // three rules are registered on valRules but are not
                                                         // appended to validations.
                                                         continue;
                                                      }
                                                      else
                                                      {
                                                         // An unrecognised type is logged and no rule is made
                                                         // for it.
                                                         log.error("Unknown validation type " + validationType);
                                                         continue;
                                                      }
                  // Reached only by branches that built exactly one rule. DECIMAL,
                  // PARTY_IDENTIFICATION and unknown types skip it.
                  validations.add(validation);
               }
            }
         }
      }
   }

   /**
    * Two-argument form with no not-null guard; same as passing null as the first condition.
    */
   private static String OrConditions(String formatOptionCheck, String codeFormula)
   {
      return OrConditions(null, formatOptionCheck, codeFormula);
   }

   /**
    * Joins the non-null guards with " || " and always puts codeFormula last. (null, "F != o", "C")
    * gives "F != o || C", and two null guards give codeFormula alone.
    */
   private static String OrConditions(String notNullCheck, String formatOptionCheck, String codeFormula)
   {
      String ruleStr = "";
      if (notNullCheck != null)
         ruleStr += notNullCheck + " || ";
      if (formatOptionCheck != null)
         ruleStr += formatOptionCheck + " || ";
      ruleStr += codeFormula;
      return ruleStr;
   }

   /**
    * Joins c1 and c2 with " && " when c1 is non-empty. A null c1 with a non-null c2 gives c2
    * alone, and both null give an empty string.
    */
   private static String andConditions(String c1, String c2)
   {
      String ruleStr = "";
      if (c1 != null)
         ruleStr += c1;
      if (ruleStr.length() > 0)
         ruleStr += " && ";
      if (c2 != null)
         ruleStr += c2;
      return ruleStr;
   }

   private static String getCodeFormula(SwiftSubField appliesToSubField, CodeValidationPattern codePattern)
   {

      // Builds In(alias, "c1", "c2", ...) with each code quoted. With zero codes the result is
      // In(alias).
      StringBuffer codeFormula = new StringBuffer("In(");
      codeFormula.append(appliesToSubField.getQualifiedAliasName());
      for (int c = 0; c < codePattern.getCodeCount(); c++)
      {
         CodeValidationPattern.CodeDetail code = codePattern.getCode(c);
         codeFormula.append(", ");
         codeFormula.append("\"").append(code.getCode()).append("\"");
      }
      codeFormula.append(")");
      return codeFormula.toString();
   }

   /**
    * Returns a guard that is true when the sibling FormatOption field holds none of the allowed
    * options. Options A and D give (FO != a && FO != d) using the literals from
    * getOptionCharLiteral. Returns null when there is no FormatOption field or the list is empty.
    */
   private static String getFormatCheckFormula(SwiftSubField appliesToSubField, List allowedFormatOptions)
   {
      String formatCheck = null;
      {
         // The option field is looked up by the fixed name FormatOption in the target subfield's
         // own parent format.
         DataField formatOptionField = appliesToSubField.getParentFormat().getField("FormatOption");
         if (formatOptionField != null && allowedFormatOptions.size() > 0)
         {
            formatCheck = "";
            for (int i = 0; i < allowedFormatOptions.size(); i++)
            {
               String option = (String) allowedFormatOptions.get(i);
               if (i > 0)
               {
                  formatCheck += " && ";
               }
               String optionStr = SwiftSubField.getOptionCharLiteral(option);
               formatCheck += formatOptionField.getQualifiedName(true) + " != " + optionStr;
            }
            // With two or more options the conjunction is wrapped in parentheses, so it stays one
            // term of the OR chain it is placed in.
            if (allowedFormatOptions.size() > 1)
               formatCheck = "(" + formatCheck + ")";
            return formatCheck;
         }
      }
      return formatCheck;
   }

   /**
    * Returns IsNotNull(<qualified name>) for the named sibling of the target subfield. Returns
    * null when the name is null or no such sibling exists.
    */
   private static String getNotNullFormula(String notNullFieldStr, SwiftSubField appliesToSubField)
   {
      String notNullCheck = null;
      if (notNullFieldStr != null)
      {
         DataField notNullField = appliesToSubField.getParentFormat().getField(notNullFieldStr);
         if (notNullField != null)
         {
            notNullCheck = "IsNotNull(" + notNullField.getQualifiedName(true) + ")";
         }
      }
      return notNullCheck;
   }

   /**
    * Inverse of getNotNullFormula, returning IsNull(...) under the same null rules. Only the T14
    * branch uses it.
    */
   private static String getNullFormula(String notNullFieldStr, SwiftSubField appliesToSubField)
   {
      String notNullCheck = null;
      if (notNullFieldStr != null)
      {
         DataField notNullField = appliesToSubField.getParentFormat().getField(notNullFieldStr);
         if (notNullField != null)
         {
            notNullCheck = "IsNull(" + notNullField.getQualifiedName(true) + ")";
         }
      }
      return notNullCheck;
   }

   /**
    * Returns the subfields a validation targets and appends one entry to subFieldOptions for each.
    * The entry is the options the validation shares with that subfield, or an empty list when it
    * shares all of them. Subfields with no shared option are left out of both lists.
    */
   private static List getAppliesToFields(SwiftField swiftField, String subFieldName, SwiftSubFieldValidation swiftSubFieldValidation, List subFieldOptions)
   {
      List fields = new ArrayList();
      SwiftFieldInstance swiftFieldInstance = swiftField.getSwiftFieldInstance();
      // A generic field holds qualifier fields in its section format, and the validation applies
      // only to the qualifiers it selects.
      if (swiftFieldInstance.isGeneric())
      {
         DataFormat swiftFieldFormat = swiftField.getSectionFormat();
         for (int fieldPos = 0; fieldPos < swiftFieldFormat.getFieldCount(); ++fieldPos)
         {
            DataField fld = swiftFieldFormat.getField(fieldPos);
            // Every child of a generic field's section is expected to be a SwiftQualifierField;
            // the cast throws ClassCastException otherwise.
            SwiftQualifierField swiftQualifierField = (SwiftQualifierField) fld;
            if (swiftSubFieldValidation.isQualifierSelected(swiftQualifierField.getName()))
            {
               SwiftSubField subField = swiftQualifierField.getSwiftSubField(subFieldName);
               if (subField == null)
               {
                  // A selected qualifier lacking the named subfield is logged and skipped, and the
                  // rest are still processed.
                  log.error("Unrecognized subfield " + subFieldName + " in field " + swiftField.getQualifiedName());
               }
               else
               {
                  String[] options = subField.getSubFieldDef().getOptionAsArray();
                  List interSectingOptions = swiftSubFieldValidation.intersectingOptions(options);
                  if (interSectingOptions.size() > 0)
                  {
                     fields.add(subField);
                     // If a subfield has options A and D and the validation shares only A, the
                     // entry is [A]. Sharing both gives the empty list, meaning no format guard.
                     if (interSectingOptions.size() < options.length)
                        subFieldOptions.add(interSectingOptions);
                     else
                        subFieldOptions.add(Collections.EMPTY_LIST);
                  }
               }
            }
         }
         // Generic fields return here, so the single-subfield lookup below is only for non-generic
         // fields.
         return fields;
      }


      // A non-generic field has at most one target: the subfield with this name.
      SwiftSubField subField = swiftField.getSwiftSubField(subFieldName);
      if (subField == null)
      {
         log.error("Unrecognized subfield '" + subFieldName + "' in field " + swiftField.getQualifiedName()
               + " in validation " + swiftSubFieldValidation.getType());
      }
      else
      {
         String[] options = subField.getSubFieldDef().getOptionAsArray();
         List interSectingOptions = swiftSubFieldValidation.intersectingOptions(options);
         if (interSectingOptions.size() > 0)
         {
            fields.add(subField);
            // Same option rule as for generic fields: a partial intersection is kept, and a full
            // one becomes the empty list.
            if (interSectingOptions.size() < options.length)
               subFieldOptions.add(interSectingOptions);
            else
               subFieldOptions.add(Collections.EMPTY_LIST);
         }
      }
      return fields;
   }


}
