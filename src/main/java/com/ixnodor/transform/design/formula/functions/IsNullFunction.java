/*
 * Implements the IsNull function and the null-check generation shared with IsNotNullFunction.
 * Validation reports problems through FunctionInvocationInfo instead of throwing. It requires a
 * single field argument, limits local variables to section or data-object types, and warns on
 * non-local sections. generateNullCheck takes a flag for the null or not-null form. For non-local
 * variables it delegates to the context's variable null-check methods, with or without the primary
 * expression. For local variables, or fields with no variable info, it compares the field's code
 * to the language's null literal.
 */
package com.ixnodor.transform.design.formula.functions;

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
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;

import java.util.Properties;

public class IsNullFunction extends AbstractFormulaFunction
{
    
    @Override
    public void init(Properties props) throws FormulaException
    {
        
    }
    
    @Override
    public Object getReturnType(FormulaValidationContext cxt, ExpressionNode[] args) throws FormulaException
    {
        // Validation is routed through the inherited helper, and this class does its checking in
        // getFunctionReturnType.
        return super.getReturnTypeHelper(cxt,args);
    }


    @Override
    public void getFunctionReturnType(FormulaValidationContext cxt, ExpressionNode[] args, FunctionInvocationInfo functionInvocationInfo) throws FormulaException
    {
        // Count and node-kind errors return right away, so no return type is set for them.
        if ( args.length != 1 )
        {
            functionInvocationInfo.setError("There should exactly one argument to function IsNull().");
            return;
        }

        if ( !(args[0] instanceof FieldAccessNode) ) 
        {
            functionInvocationInfo.setError("The argument to IsNull should be a field.");
            return;
        }
        
        Object retType = cxt.getReturnType(args[0]);
        FieldAccessNode fieldAccessNode = (FieldAccessNode)args[0];
        VariableInfo info = fieldAccessNode.getVariableInfo();
        if ( info.isLocal() )
        {
            // For example, a local int variable gets this error, while a local DataObject or
            // section passes.
            if ( !(isSectionType(retType) || isMessageType(retType)))
            {
                functionInvocationInfo.setError("IsNull function can be used only for fields. In case local variables it can be used only for DataObjects and sections.");
            }
        }
        else
        {
            if ( isSectionType(retType) )
            {
                // This is only a warning, so validation continues and the boolean return type is
                // still set.
                cxt.addWarning(new FormulaWarning(null,"isNull() function always returns false for a section. Use 'section.$size > 0' or 'section.$size == 0' instead") );
            }
        }


        // This line is also reached after the local-variable error above, because that branch does
        // not return.
        functionInvocationInfo.setReturnType(BOOLEAN_TYPE);
    }


    /**
     * A message type may appear either as the DataObject class itself or as a DataFormat instance.
     */
    private boolean isMessageType(Object retType)
    {
        if ( (retType == DataObject.class) || (retType instanceof DataFormat) )
        {
            return true;
        }
        return false;
    }

    /**
     * A section type may appear either as the DataObjectSection class itself or as a
     * DataFieldSection instance.
     */
    private boolean isSectionType(Object retType)
    {
        if ( (retType == DataObjectSection.class) || (retType instanceof DataFieldSection) )
        {
            return true;
        }
        return false;
    }

    @Override
    public String generate(FormulaContext cxt, ExpressionNode[] args, FunctionInvocationInfo functionInvocationInfo) throws FormulaException
    {
        return generateNullCheck(cxt,args,true);
    }

    /**
     * When isNull is true, the method emits the null form of the check; when false, the not-null
     * form. In both cases the result is wrapped in parentheses.
     */
    protected String generateNullCheck(FormulaContext cxt, ExpressionNode[] args, boolean isNull) throws FormulaException
    {
        StringBuffer toRet = new StringBuffer();
        toRet.append("(");
        if ( args[0] instanceof FieldAccessNode )
        {
            FieldAccessNode fieldAccessNode = (FieldAccessNode)args[0];

            String fldName = fieldAccessNode.getName();
            ExpressionNode primaryNode = fieldAccessNode.getPrimaryExpression();
            VariableInfo info = fieldAccessNode.getVariableInfo();
            // Missing variable info falls through to the plain comparison branch below, just as a
            // local variable does.
            if ( info != null && !info.isLocal() )
            {
                String isNullCode;
                // With no primary expression the field is named alone. Otherwise the primary node
                // is passed along so the context can build the check on that object.
                if ( primaryNode == null ) 
                {
                    if ( isNull )
                    {
                        isNullCode = cxt.generateVariableIsNull(fldName);
                    }
                    else
                    {
                        isNullCode = cxt.generateVariableIsNotNull(fldName);
                    }
                }
                else
                {
                    if ( isNull )
                    {
                        isNullCode = cxt.generateVariableIsNull(primaryNode,fldName);
                    }
                    else
                    {
                        isNullCode = cxt.generateVariableIsNotNull(primaryNode,fldName);
                    }
                }
                toRet.append(isNullCode);
            }
            else
            {
                // For a field x with isNull true, this produces "(x == " followed by the context's
                // null literal and ")".
                toRet.append(fieldAccessNode.generate(cxt));
                toRet.append(isNull?" == " : " != ");
                toRet.append(cxt.getLanguageNull());
            }
            toRet.append(")");
            
            return toRet.toString();
        }
        else
        {
            // Validation already reports non-field arguments, so this is reached only if
            // generation runs without that check.
            throw new FormulaFunctionException("The parameter to IsNull should be field.");
        }
        
    }
    
}
