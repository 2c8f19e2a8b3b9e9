/*
 * Implements Var(field), which reads a field in variant access mode. Both getReturnType and
 * generate check for a single field-access argument and then delegate to the two public static
 * helpers. getVariantReturnType makes the field's type nullable unless the field is a constant or
 * a FieldVariableInfo with no backing field. generateVariantAccess produces the accessor code and
 * computes that same type. When the type stays non-nullable, it casts the accessor's nullable
 * result back to that type, so the generated code and the validated type agree.
 */
package com.ixnodor.transform.design.formula.functions;

import com.ixnodor.transform.design.formula.AbstractFormulaFunction;
import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaFunctionException;
import com.ixnodor.transform.design.formula.FormulaType;
import com.ixnodor.transform.design.formula.FormulaValidationContext;
import com.ixnodor.transform.design.formula.FunctionInvocationInfo;
import com.ixnodor.transform.design.formula.VariableInfo;
import com.ixnodor.transform.design.formula.ast.ExpressionNode;
import com.ixnodor.transform.design.formula.ast.FieldAccessNode;
import com.ixnodor.transform.design.formula.transform.ConstFieldInfo;
import com.ixnodor.transform.design.formula.transform.FieldVariableInfo;

import java.util.Properties;

public class VariantFunction extends AbstractFormulaFunction {

    public void init(Properties props) throws FormulaException {
    }


    public Object getReturnType(FormulaValidationContext cxt, ExpressionNode[] args) throws FormulaException {
        if (args.length != 1){
            throw new FormulaFunctionException("There should exactly one parameter to function Var().");
        }
        if (! (args[0] instanceof FieldAccessNode)){
            throw new FormulaFunctionException("The parameter to Val should be a field.");
        }
        // The validated type comes from the shared static helper, so it matches what
        // generateVariantAccess uses when it decides on a cast.
        return getVariantReturnType((FieldAccessNode)args[0], cxt);
    }


    public String generate(FormulaContext cxt, ExpressionNode[] args, FunctionInvocationInfo functionInvocationInfo)
                           throws FormulaException {
        if (! (args[0] instanceof FieldAccessNode)){
            throw new FormulaFunctionException("The parameter to Val should be a field.");
        }
        // Only the argument kind is checked here; the argument count is enforced in getReturnType.
        return generateVariantAccess((FieldAccessNode)args[0], cxt);
    }


    public static Object getVariantReturnType(FieldAccessNode fldAccess, FormulaValidationContext cxt)
                                              throws FormulaException {
        Object retType = cxt.getReturnType(fldAccess);
        VariableInfo variableInfo = fldAccess.getVariableInfo();
        // A FieldVariableInfo with no backing field keeps its declared type instead of becoming
        // nullable.
        if (variableInfo instanceof FieldVariableInfo && (((FieldVariableInfo)variableInfo).getField() == null)){
            return retType;
        }
        // Constant fields also keep their declared type.
        if (variableInfo instanceof ConstFieldInfo){
            return retType;
        }
        // Every other variable is reported as the nullable form of its type.
        return FormulaType.toNullableType(retType);
    }



    public static String generateVariantAccess(FieldAccessNode fldAccess, FormulaContext cxt) throws FormulaException {
        String fldName = fldAccess.getName();
        String code;
        ExpressionNode primaryNode = fldAccess.getPrimaryExpression();
        if (primaryNode == null){
            code = cxt.generateVariableGet(fldName, FormulaContext.FIELD_ACCESS_VARIANT);
        } else {
            code = cxt.generateVariableGet(primaryNode, fldName, FormulaContext.FIELD_ACCESS_VARIANT);
        }
        // The FormulaContext is passed where a FormulaValidationContext is expected, so the type
        // is recomputed with the same rules that validation used.
        Object variantReturnType = getVariantReturnType(fldAccess, cxt);
        // In the non-nullable cases the accessor's nullable form is implicitly cast to the
        // declared type, so the generated expression's type matches the declared non-nullable type.
        if (!FormulaType.isNullableType(variantReturnType)){
            code = cxt.applyImplicitCast(FormulaType.toNullableType(variantReturnType), variantReturnType, code);
        }
        return code;
    }

}
