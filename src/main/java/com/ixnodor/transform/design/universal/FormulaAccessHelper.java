/*
 * Type-checks formula strings on behalf of one field and reports failures to a
 * ValidationMessageListener, tagged with an error prefix and a property name. A DataFormatContext
 * over the field's root format is built once in the constructor, with "$record" already defined.
 * Callers may add more temporary variables or a default field, then call checkFormula. After a
 * successful checkFormula, checkAccessedFieldsPreceding reads the fields that the context recorded
 * as accessed, so it must come after checkFormula on the same helper.
 */
package com.ixnodor.transform.design.universal;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaType;
import com.ixnodor.transform.design.formula.transform.DataFormatContext;

import java.util.Arrays;

public class FormulaAccessHelper {

  DataFormatContext cxt;
  ValidationMessageListener listener;
  String errorPrefix;
  DataField field;
  /**
   * Stays null when the three-argument constructor is used, and is passed to the listener as the
   * property name.
   */
  String property;

  // Temporary variables used widely across formulas.
  public static final String RECORD_NAME = "$record";
  /**
   * Callers register this name with type Object before checking parsed- and serialized-value
   * formulas.
   */
  public static final String PARSER_WRITER_NAME = "$entity";

  FormulaAccessHelper(DataField field, String property,
                      String errorPrefix,
                      ValidationMessageListener listener) {
    this(field, errorPrefix, listener);
    this.property = property;
  }

  FormulaAccessHelper( DataField field,
                     String errorPrefix, ValidationMessageListener listener) {
    this.field = field;
    this.listener = listener;
    this.errorPrefix = errorPrefix;

    // One context per helper, so temporary variables and the default field set later apply to
    // every check made through it.
    cxt = createContext(field);
  }

  /**
   * Returns false if the string has error otherwise true.
   */
  public boolean checkFormula(String formula, FormulaType expectedReturnType) {
    boolean toRet = true;
    try {
      // getFormulaType throws FormulaException for a formula it cannot resolve, and that is
      // reported as UNV191.
      Object retType = cxt.getFormulaType(formula);
      // The result type must equal the single expected type; any other type is reported as UNV190
      // with both types.
      if(!expectedReturnType.equals(retType)) {
        //should be of <expectedReturnType> type only. For a detailed message use array checkFormula
        listener.validationErrorFormatted("UNV190",
            new Object[] {errorPrefix, formula, expectedReturnType, retType}, field, property);
        toRet = false;
      } else {
        toRet = true;
      }
    } catch(FormulaException e) {
      listener.validationErrorFormatted("UNV191",
            new Object[] {errorPrefix, e.getMessage(), formula}, field, property);
      toRet = false;
    }
    return toRet;
  }

  /**
   * Succeeds on the first expected type equal to the result type; with an empty array no type
   * matches, so UNV190 is reported with an empty list.
   */
  public boolean checkFormula(String formula, FormulaType[] expectedReturnTypes) {
    boolean toRet = false;
    try {
      Object retType = cxt.getFormulaType(formula);
      for ( int i=0; i < expectedReturnTypes.length; i++) {
        FormulaType expectedReturnType = expectedReturnTypes[i];
        if (expectedReturnType.equals(retType)) {
          toRet = true;
          break;
        } else {
          toRet = false;
        }
      }

      if(!toRet) {
        //should be of one of the <expectedReturnTypes>
        listener.validationErrorFormatted("UNV190",
            new Object[] {errorPrefix, formula, Arrays.asList(expectedReturnTypes), retType}, field, property);
      }

    } catch(FormulaException e) {
      listener.validationErrorFormatted("UNV191",
            new Object[] {errorPrefix, e.getMessage(), formula}, field, property);
      toRet = false;
    }
    return toRet;
  }

  boolean checkAccessedFieldsPreceding(boolean checkPreceding) {
    //Fields accessed should preceed this field only.
    // <field> is a data field in <format>
  
    boolean toRet = true;

    DataField[] fields = cxt.getAccessedFields();
    for(int j=0; j<fields.length;j++) {
      DataField accessedField = fields[j];
  
      if ( checkPreceding ) {
        // With checkPreceding true, an accessed field that does not precede this field is reported
        // as UNV192.
        if (!field.isPrecedingField(accessedField)) {
          listener.validationErrorFormatted("UNV192",
             new String[] {errorPrefix, accessedField.getQualifiedName()},
             field, property);
             // Returning here skips the hierarchy check for this field and all later ones, so at
             // most one UNV192 is reported per call.
             return toRet;
        }
      }
  
      // Runs whether or not preceding is checked: each accessed field must lie in the field's
      // hierarchy, otherwise UNV193 is reported.
      if(!DataFormat.isFieldInHierarchy(field, accessedField)) {
        listener.validationErrorFormatted("UNV193", errorPrefix, accessedField.getQualifiedName(), field, property);
      }
    }
  
    return toRet;
  }

  public static DataFormatContext createContext(DataField field) {  
    // The field's root format is given as both arguments, so formulas resolve field names against
    // the whole record.
    DataFormatContext cxt = DataFormatContext.getDataFormatContext(field
        .getRootFormat(), field.getRootFormat());

    //Add record as a special variable.
    cxt.addTemporaryVariable(RECORD_NAME,
          Object.class, //Super class of all record types.
          "record");

    return cxt;
  }

  public void addTemporaryVariable(String formulaName, Object formulaType) {
    // Delegates to the shared context, so the variable is visible to later checkFormula calls on
    // this helper.
    cxt.addTemporaryVariable(formulaName, formulaType);
  }

  public void setDefaultField(UniversalDataField field) {
    // Sets the default field in the shared context.
    cxt.setDefaultField ( field );
  }


}
