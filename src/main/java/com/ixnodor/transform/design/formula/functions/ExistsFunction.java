/*
 * Type-checks and generates code for Exists(field), which yields a boolean. getReturnType takes
 * exactly one field access and resolves it with access checks switched off. A local variable must
 * hold a data object or a section. A field must not be reached through a repeating section from an
 * explicit base expression; if it has no base, the repeating section is recorded as accessed, and
 * a section-typed field draws a warning. generateExists emits a null comparison for locals and
 * otherwise leaves the test to the context's generateVariableExists.
 */
package com.ixnodor.transform.design.formula.functions;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.formula.AbstractFormulaFunction;
import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaFunctionException;
import com.ixnodor.transform.design.formula.FormulaValidationContext;
import com.ixnodor.transform.design.formula.FormulaWarning;
import com.ixnodor.transform.design.formula.FunctionInvocationInfo;
import com.ixnodor.transform.design.formula.VariableInfo;
import com.ixnodor.transform.design.formula.ast.ExpressionNode;
import com.ixnodor.transform.design.formula.ast.FieldAccessNode;
import com.ixnodor.transform.design.formula.transform.FieldVariableInfo;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;

import java.util.Properties;

public class ExistsFunction extends AbstractFormulaFunction {

    public ExistsFunction() {
    }

    public void init(Properties props) throws FormulaException {
        // No init required
    }
    
    public Object getReturnType(FormulaValidationContext cxt, ExpressionNode[] args) throws FormulaException {
        if (args.length != 1) {
            throw new FormulaFunctionException("There should exactly one argument to function Exists().");
        }
        if (!(args[0] instanceof FieldAccessNode)) {
            throw new FormulaFunctionException("The argument to Exists should be a field.");
        }
        // The field is resolved with access checks off; finally turns them back on on every exit,
        // including the throws below.
        cxt.setAccessCheckEnabled(false);
        try {
            FieldAccessNode fieldAccessNode = (FieldAccessNode)args[0];
            Object retType = cxt.getReturnType(args[0]);
            
            VariableInfo info = fieldAccessNode.getVariableInfo();
            if (info.isLocal()) {
                // Exists works for a variable referring to a section or a record
                if (isSectionType(retType) || isMessageType(retType)) {
                    // Valid
                } else {
                    throw new FormulaFunctionException("Exists function can be used only for fields. In case local variables it can be used only for DataObjects and sections.");
                }
            } else {
                if (info instanceof FieldVariableInfo) {
                    FieldVariableInfo fieldVariableInfo = (FieldVariableInfo)info;
                    DataField dataField = fieldVariableInfo.getField();
                    ExpressionNode primary = fieldAccessNode.getPrimaryExpression();
                    // With no base expression, baseType and so the format the walk stops at are
                    // null.
                    Object baseType =(primary == null) ? null : cxt.getReturnType(primary);
                    DataFieldSection sec = getRepeatingSectionAccess(baseType, dataField);
                    // A field reached without a base expression may sit under a repeating section;
                    // that section is recorded as accessed. Reaching it from an explicit base
                    // expression is rejected for lacking indices.
                    if (sec != null) {
                        if (primary == null) {
                            // Ok
                        } else {
                            throw new FormulaFunctionException("Illegal access of " + sec.getQualifiedName() + " without indices");
                        }
                        cxt.addAccessedField(sec);
                    }
                }
                // Warns rather than fails, suggesting a $size comparison for sections.
                if (isSectionType(retType)) {
                    cxt.addWarning(new FormulaWarning(null, "Exists() function always returns false for a section. Use 'section.$size > 0' or 'section.$size == 0' instead"));
                }
            }
        } finally {
            cxt.setAccessCheckEnabled(true);
        }
        return BOOLEAN_TYPE;
    }
    
    /**
     * Walks up from the field through its parent format and then that format's parent section, and
     * returns the first repeating section passed before reaching the base format. Example: field
     * in format B, B's parent section S is repeating, base A: returns S. With base B the walk
     * stops at once and returns null. With no repeating section it returns null when a format has
     * no parent section.
     */
    private DataFieldSection getRepeatingSectionAccess(Object baseType, DataField dataField) {
        DataFormat baseFormat = null;
        if (baseType instanceof DataFormat) {
            baseFormat = (DataFormat)baseType;
        }
        if (baseType instanceof DataFieldSection) {
            baseFormat = ((DataFieldSection)baseType).getSectionFormat(); // Note: this is the liberal approach. It will not check for aliased sections beneath the basetype
        }
        for (DataField fld = dataField; fld != null; ) {
            DataFormat parentFormat = fld.getParentFormat();
            if (parentFormat == baseFormat) {
                return null;
            }
            DataFieldSection section = parentFormat.getParentSection();
            if (section != null) {
                if (section.isRepeating()) {
                    return section;
                }
            }
            fld = section;
        }
        return null;
    }

    /**
     * True for the DataObject class or any design-time DataFormat.
     */
    private boolean isMessageType(Object retType) {
        if (retType == DataObject.class || retType instanceof DataFormat) {
            return true;
        }
        return false;
    }

    /**
     * True for the DataObjectSection class or any design-time DataFieldSection.
     */
    private boolean isSectionType(Object retType) {
        if (retType == DataObjectSection.class || retType instanceof DataFieldSection) {
            return true;
        }
        return false;
    }

    public String generate(FormulaContext cxt, ExpressionNode[] args, FunctionInvocationInfo functionInvocationInfo) throws FormulaException {
        return generateExists(cxt, args);
    }
    
    /**
     * Output is always wrapped in parentheses. A local is compared against the target language's
     * null; other fields use generateVariableExists, passing the base expression when there is
     * one. Any argument other than a field access throws.
     */
    protected String generateExists(FormulaContext cxt, ExpressionNode[] args) throws FormulaException {
        StringBuffer toRet = new StringBuffer();
        toRet.append("(");
        if (args[0] instanceof FieldAccessNode) {
            FieldAccessNode fieldAccessNode = (FieldAccessNode)args[0];
            String fldName = fieldAccessNode.getName();
            ExpressionNode primaryNode = fieldAccessNode.getPrimaryExpression();
            
            VariableInfo info = fieldAccessNode.getVariableInfo();
            if (info != null && info.isLocal()) {
                toRet.append(fieldAccessNode.generate(cxt));
                toRet.append(" != ");
                toRet.append(cxt.getLanguageNull());
            } else {
	            String isNullCode;
	            if (primaryNode == null) {
	                isNullCode = cxt.generateVariableExists(fldName);
	            } else {
	                isNullCode = cxt.generateVariableExists(primaryNode, fldName);
	            }
	            toRet.append(isNullCode);
	        }
            toRet.append(")");
            return toRet.toString();
        }
        throw new FormulaFunctionException("The parameter to Exist should be field.");
    }
}
