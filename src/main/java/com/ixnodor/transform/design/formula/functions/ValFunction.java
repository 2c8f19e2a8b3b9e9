/*
 * Implements Val(field). Validation accepts exactly one argument, which must be a field access,
 * and reports that field's own type unchanged. Generation asks the formula context for code that
 * reads the field in FIELD_ACCESS_WITH_NULL mode, either as a bare name or relative to the
 * expression that qualifies it.
 */
package com.ixnodor.transform.design.formula.functions;

import com.ixnodor.transform.design.formula.AbstractFormulaFunction;
import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaFunctionException;
import com.ixnodor.transform.design.formula.FormulaValidationContext;
import com.ixnodor.transform.design.formula.FunctionInvocationInfo;
import com.ixnodor.transform.design.formula.ast.ExpressionNode;
import com.ixnodor.transform.design.formula.ast.FieldAccessNode;

import java.util.Properties;

public class ValFunction extends AbstractFormulaFunction {

    /**
     * Val takes no configuration, so the properties are ignored.
     */
    public void init(Properties props) throws FormulaException {
    }

    public Object getReturnType(FormulaValidationContext cxt, ExpressionNode[] args) throws FormulaException {
        if (args.length != 1){
            throw new FormulaFunctionException("There should exactly one parameter to function Val().");
        }
        if (! (args[0] instanceof FieldAccessNode)){
            throw new FormulaFunctionException("The parameter to Val should be a field.");
        }
        // Unlike Var, the type is passed through without being made nullable.
        Object retType = cxt.getReturnType(args[0]);
        return retType;
    }


    public String generate(FormulaContext cxt, ExpressionNode[] args, FunctionInvocationInfo functionInvocationInfo) throws FormulaException {
        // The kind check is repeated here because args[0] is cast to FieldAccessNode on the next
        // lines; the argument count is not checked again.
        if (! (args[0] instanceof FieldAccessNode)){
            throw new FormulaFunctionException("The parameter to Val should be a field.");
        }
        FieldAccessNode fldAccess = (FieldAccessNode)args[0];
        String fldName = fldAccess.getName();
        ExpressionNode primaryNode = fldAccess.getPrimaryExpression();
        // A null primary expression means an unqualified field name, so the name-only accessor is
        // used.
        if (primaryNode == null){
            return cxt.generateVariableGet(fldName, FormulaContext.FIELD_ACCESS_WITH_NULL);
        }
        return cxt.generateVariableGet(primaryNode, fldName, FormulaContext.FIELD_ACCESS_WITH_NULL);
    }
}
