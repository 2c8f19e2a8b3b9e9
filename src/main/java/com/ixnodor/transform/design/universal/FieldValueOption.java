/*
 * Holds two optional formula strings for a field, one used as the parsed value and one as the
 * serialized value. validate type-checks each non-empty formula with its own FormulaAccessHelper,
 * which reports problems to the listener. diff reports changes to either formula, and clone copies
 * both.
 */
package com.ixnodor.transform.design.universal;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.formula.FormulaType;
import com.ixnodor.transform.design.formula.FormulaTypeConstants;
import com.ixnodor.transform.util.StringUtils;

import java.io.Serializable;

  /**
   * This can hold formulas for expressing the field values
   * in terms of other fields.
   **/
public class FieldValueOption implements Cloneable, Serializable {

/**
 * Registered as a string variable only for the parsed-value formula; a serialized-value formula
 * cannot refer to it.
 */
public static final String TEXT_VAR_NAME = "$text";


  public String getParsedValue() { return parsedValue;}

  public void setParsedValue(String parsedValue)  { this.parsedValue = parsedValue;}


  public String getSerializedValue() { return serializedValue;}

  public void setSerializedValue(String serializedValue)  { this.serializedValue = serializedValue;}


  public void validate(UniversalDataField field, ValidationMessageListener listener) {
    // A null or empty formula is skipped, so an unset parsed value produces no message.
    if ( StringUtils.isNotEmpty(parsedValue) ) {
      // Parse the parsed value formula

      String errorStart = "Invalid 'Parsed Value' for field '" + field.getQualifiedName() + "'";
      FormulaAccessHelper formulaAccessHelper = new FormulaAccessHelper(field, "Parsed value", errorStart, listener);
      formulaAccessHelper.addTemporaryVariable(FormulaAccessHelper.PARSER_WRITER_NAME, Object.class);
      formulaAccessHelper.addTemporaryVariable(TEXT_VAR_NAME, FormulaTypeConstants.STRING_TYPE);
      formulaAccessHelper.setDefaultField(field);
      // The parsed-value formula may yield either the field's own formula type or a string, so an
      // int field accepts an int or a string result.
      FormulaType fieldFormulaType = (FormulaType) DataTypeConstants.toFormulaType(field.getType());
      // The accessed-field checks run only when the formula type-checks; passing true also
      // requires every referenced field to come before this field.
      if (formulaAccessHelper.checkFormula(parsedValue, new FormulaType[] { fieldFormulaType, FormulaTypeConstants .STRING_TYPE})) {
        formulaAccessHelper.checkAccessedFieldsPreceding(true);
      }
    }
    if ( StringUtils.isNotEmpty(serializedValue) ) {
      // Parse the serialized value formula
      
      String errorStart = "Invalid 'Serialized Value' for field '" + field.getQualifiedName() + "'";
      FormulaAccessHelper formulaAccessHelper = new FormulaAccessHelper(field, "Serialized value", errorStart, listener);
      formulaAccessHelper.addTemporaryVariable(FormulaAccessHelper.PARSER_WRITER_NAME, Object.class);
      formulaAccessHelper.setDefaultField(field);
      // A serialized-value formula must yield a string, whatever the field's type.
      if (formulaAccessHelper.checkFormula(serializedValue, FormulaTypeConstants.STRING_TYPE)) {
        // Passing false drops the "must precede" rule, but every accessed field must still be in
        // the field's hierarchy.
        formulaAccessHelper.checkAccessedFieldsPreceding(false);
      }
    }
  }
  
  /**
   * Both formulas are compared as plain strings, with the two fields as the locations of the
   * reported differences.
   */
  public void diff(FieldValueOption otherFieldValueOption, UniversalDataField universalDataField, DataField other, DiffMessageListener listener) {
    //parsed value diff
    DiffHelper.diffString(getParsedValue(), otherFieldValueOption.getParsedValue(), universalDataField, other, "Parse Value", listener, false);
    //serialized value diff
    DiffHelper.diffString(getSerializedValue(), otherFieldValueOption.getSerializedValue(), universalDataField, other, "Serialized Value", listener, false);
  }

  /**
   * A shallow copy is enough because both instance fields are immutable Strings.
   */
  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new InternalError();
    }
  }

  //Instance variables.
  String parsedValue;
  String serializedValue;
}
