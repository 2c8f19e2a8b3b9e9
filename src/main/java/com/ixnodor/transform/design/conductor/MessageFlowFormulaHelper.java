/*
 * Static checks of formula text against the data-format context supplied by a
 * ProcessMessageFlowModel. Each variant rejects null or empty text, asks the context for a type or
 * a validation check, and then, except in the NoCheckAccess variant, inspects every field the
 * formula touched. A touched field may be reached only through non-repeating sections on the way
 * up to its enclosing message-flow variable. Otherwise a FormulaException asks for array access.
 * Failures are reported only as FormulaException.
 */
package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaType;
import com.ixnodor.transform.design.formula.transform.DataFormatContext;

public class MessageFlowFormulaHelper {
    
    /**
     * Null or empty conditions are rejected before the context is obtained.
     */
    public static void checkFormulaValidationType(String condition, ProcessMessageFlowModel model) throws FormulaException {
        if(condition == null || condition.length() == 0){
            throw new FormulaException("Formula condition not specified");
        }        
        DataFormatContext cxt = model.getDataFormatContext();
        cxt.checkFormulaValidationType(condition);
        DataField[] accessedFields = cxt.getAccessedFields();
        checkAccessedFields(accessedFields);
    }
    
    /**
     * Delegates to getFormulaType, so empty text fails with Formula not specified; any type other
     * than VOID_TYPE is rejected.
     */
    public static void checkFormulaVoidType(String formula, ProcessMessageFlowModel model) throws FormulaException {
        Object type = getFormulaType(formula, model);
        if(!FormulaType.VOID_TYPE.equals(type)){
            throw new FormulaException("Formula should not be a value returning expression. Only statements are allowed in this context");
        }
    }

    /**
     * Variables and types are parallel arrays; types must be at least as long as variables,
     * otherwise the loop throws ArrayIndexOutOfBoundsException.
     */
    public static Object getFormulaType(String formula, String[] variables, Object[] types, ProcessMessageFlowModel model) throws FormulaException{
        if(formula == null || formula.length() == 0){
            throw new FormulaException("Formula not specified");
        }
        DataFormatContext cxt = model.getDataFormatContext();
        for(int i = 0; i<variables.length;i++){
            cxt.addTemporaryVariable(variables[i], types[i]);
        }
        Object retType = cxt.getFormulaType(formula);
        DataField[] accessedFields = cxt.getAccessedFields();
        checkAccessedFields(accessedFields);
        return retType;
    }    
    
    public static Object getFormulaType(String formula, ProcessMessageFlowModel model) throws FormulaException{
        if(formula == null || formula.length() == 0){
            throw new FormulaException("Formula not specified");
        }
        DataFormatContext cxt = model.getDataFormatContext();
        Object retType = cxt.getFormulaType(formula);
        DataField[] accessedFields = cxt.getAccessedFields();
        checkAccessedFields(accessedFields);
        return retType;
    }
    
    /**
     * Skips the accessed-field check, so fields inside repeating sections are accepted here.
     */
    public static Object getFormulaTypeNoCheckAccess(String formula, ProcessMessageFlowModel model) throws FormulaException{
        if(formula == null || formula.length() == 0){
            throw new FormulaException("Formula not specified");
        }
        DataFormatContext cxt = model.getDataFormatContext();
        Object retType = cxt.getFormulaType(formula);
        return retType;
    }
    
    static void checkAccessedFields(DataField[] accessedFields) throws FormulaException{
        for(int i = 0; i< accessedFields.length; i++){
            DataField accessedField = accessedFields[i]; 
           
            checkAccessedField(accessedField);
        }
    }
    
    /**
     * Walks upward from the field through the parent section of each parent format until it
     * reaches null or a MessageFlowField. For example, a field under a repeating section named
     * lines throws, citing the qualified name of lines, even when lines is itself a message-flow
     * variable, because each parent section is checked before the loop condition is tested again.
     * A field that is itself a MessageFlowField is never checked.
     */
    private static void checkAccessedField(DataField accessedField) throws FormulaException{
        while((accessedField != null) && !(accessedField instanceof MessageFlowField)){
            DataFormat parentFormat = accessedField.getParentFormat();
            DataFieldSection parentSection = parentFormat.getParentSection();
            boolean parentIsMessageFlowField = (parentSection instanceof MessageFlowField);
            if(parentSection != null && !parentSection.isNonRepeatingMessage()){
                throw new FormulaException("Cannot access fields under section '"+ parentSection.getQualifiedName()+"' directly. Use array access instead");
            }
            accessedField = parentSection;
        }         
    }
}
