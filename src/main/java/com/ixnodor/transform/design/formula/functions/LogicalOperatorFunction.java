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
import com.ixnodor.transform.design.formula.transform.FieldVariableInfo;

import java.util.Properties;

/**
 * A function implementation for logical operators.
 */
public class LogicalOperatorFunction extends AbstractFormulaFunction {

    /**
     * The operator symbol used.
     */
    String operator;

    /**
     * The type checking to be performed on this operator. The available types are
     * numeric - The operator works only on numeric arguments.
     * boolean - The operator works only on boolean values.
     * primitive - The operator works only on primitive values. The number of arguments must be exactly 2.
     * any - The operator can be applied on any data type.
     */
    String typecheck;

    /**
     * The number of parameters to the operator. In case of unary operators, this will be one. For binary
     * operator, this will be two. In cae of a dynamic argument size function, this will be -1 and the
     * application should verify the correctness of the argument size.
     */
    int nparams = 2;

    /**
     * This is equivalent of default constructor. It is the responsibility of the framework to initialize the
     * instance of this class with the properties defined in the config. This property typically have the
     * following properties.
     * operator - The operator symbol used.
     * args - This is an integer that represents the number of arguments that can be passed to this function.
     *        If the function can take arbitrary number of argument, this can be -1.
     * typecheck - The type of argument that can be passed into this function. The available types are given
     *             in the description of the typecheck field.
     * @param props  Properties passed to initialize the instance of the function.
     */
    public void init(Properties props) throws FormulaException {
        this.operator = props.getProperty("operator");
        if (operator == null) {
            throw new FormulaFunctionException("The property  operator required for LogicalOperatorFunction is missing in the config");
        }
        typecheck = props.getProperty("typecheck");
        if (typecheck == null) {
            throw new FormulaFunctionException("The property typecheck required for LogicalOperatorFunction is missing in the config");
        }

        // A non-integer args value is silently ignored and the count stays at the default of 2.
        String params = props.getProperty("args");
        if (params != null) {
            try {
                this.nparams = Integer.parseInt(params);
            } catch (NumberFormatException e) {}
        }

    }

    /**
     * Records the error on the invocation info instead of throwing. The return type is still set
     * to boolean, so the enclosing expression can keep type-checking.
     */
    public void getFunctionReturnType(FormulaValidationContext cxt, ExpressionNode[] args, FunctionInvocationInfo functionInvocationInfo) throws FormulaException {
        String error = this.verify(cxt, args);
        functionInvocationInfo.setError(error);
        functionInvocationInfo.setReturnType(BOOLEAN_TYPE);
    }

    /**
     * Get the return type for this function. A logical operator always returns a boolean.
     * @param cxt Information about the context in which the function is invoked. This information
     *            is used to validate the function parameters.
     * @param args Arguments with which the function is parsed.
     * @return The boolean type.
     * @throws FormulaException if validation fails.
     */
    public Object getReturnType(FormulaValidationContext cxt, ExpressionNode[] args) throws FormulaException {
        String error = verify(cxt, args);
        if (error != null) {
            throw new FormulaFunctionException(error);
        }
        return BOOLEAN_TYPE;
    }

    /**
     * Returns null when the arguments are valid. Types are checked only after the argument count
     * matches. A typecheck value not listed here, such as "any", skips type checking.
     */
    private String verify(FormulaValidationContext cxt, ExpressionNode[] args) throws FormulaException {
        String error = null;
        if (this.nparams != -1 && this.nparams != args.length) {
            error = "Incorrect number of arguments for logical operator '" + operator + "'" + ". Expected " + nparams + " found " + args.length;
        } else if (typecheck.equals("numeric")) {
            if (!TypeFunctions.checkPrimitiveNumericType(cxt, args)) {
                error = "Type incompatibility for logical operator '" + operator + "'" + ". Expected type is numeric";
            }
        } else if (typecheck.equals("primitive,numeric")) {
            // Passes when the arguments are all numeric, or when they are compatible primitive
            // types.
            if (!TypeFunctions.checkPrimitiveNumericType(cxt, args) && ! TypeFunctions.checkCompatiblePrimitiveType(cxt, args)) {
                error = "Type incompatibility for logical operator '" + operator + "'" + ". Types of both the expressions (lhs & rhs) must be same, found " + cxt.getReturnType(args[0]) + " and " + cxt.getReturnType(args[1]);
            }
        } else if (typecheck.equals("boolean")) {
            if (!TypeFunctions.checkBooleanType(cxt, args)) {
                error = "Type incompatibility for logical operator '" + operator + "'" + ". Expected type is boolean";
            }
        } else if (typecheck.equals("primitive")) {
            if (!TypeFunctions.checkCompatiblePrimitiveType(cxt, args)) {
                error = "Type incompatibility for logical operator '" + operator + "'" + ". Types of both the expressions (lhs & rhs) must be same, found " + cxt.getReturnType(args[0]) + " and " + cxt.getReturnType(args[1]);
            }
        } else if (typecheck.equals("numeric,char")) {
            // Passes when the arguments are numeric, otherwise when they are char.
            if (!TypeFunctions.checkPrimitiveNumericType(cxt, args)) {
                if (!TypeFunctions.checkCharType(cxt, args)) {
                    error = "Type incompatibility for logical operator '" + operator + "'" + ". Expected type is numeric";
                }
            }
        }
        return error;
    }

    /**
     * Generate the string representation of the formula for a formula pipeline.
     * @param cxt Context used to store all the information that is required to generate the formula and any
     *            required statements.
     * @param args Arguments passed to this function.
     * @return the code generated from this function.
     * @throws FormulaException if function generation fails.
     */
    public String generate(FormulaContext cxt, ExpressionNode[] args, FunctionInvocationInfo functionInvocationInfo) throws FormulaException {
        StringBuffer toRet = new StringBuffer();
        boolean useVariant = false;
        // The null-aware form is used only for == and !=, only in languages with null, and only
        // when an argument may be null. All other cases use plain infix.
        if ( StaticMethodFunction.langSupportsNull(cxt) ) {
            if (operator.equals(EQUALS) || operator.equals(NOT_EQUALS)) {
                useVariant = isNullableFieldAccess(args, cxt) ;
            }
        }

        toRet.append("(");
        if( useVariant ) {
            if (operator.equals(EQUALS)) {
                // Output looks like "(Parsing.equal(a, b))" or "(!Parsing.equal(a, b))".
                toRet.append("Parsing.equal(");
            } else if (operator.equals(NOT_EQUALS)) {
                toRet.append("!Parsing.equal(");
            }
            for (int i = 0; i < args.length; i++) {
                Object returnType = cxt.getReturnType(args[i]);
                // Each argument is cast to the nullable form of its type, so both sides are
                // compared as nullable values.
                String argStr = cxt.applyImplicitCast(FormulaType.toNullableType(returnType), args[i]);
                if( i  > 0 ) {
                    toRet.append(", ");
                }
                toRet.append(argStr);
            }
            toRet.append(")");
        }
        else {
            // Arguments a, b, c with "&&" give "(a && b && c)". Nullable arguments are cast to
            // their primary type first.
            for( int i=0; i<args.length; i++ ) {
                if( i != 0 ) {
                    toRet.append(" ").append(this.operator).append(" ");
                }
                Object argType = cxt.getReturnType(args[i]);
                String argStr;
                argStr = args[i].generate(cxt);
                if( FormulaType.isNullableType(argType)) {
                    argStr = cxt.applyImplicitCast(argType, FormulaType.toPrimaryType(argType), argStr);
                }
                toRet.append(argStr);
            }
        }
        toRet.append(")");

        return toRet.toString();
    }

    /**
     * True as soon as any argument is a nullable field access or has a nullable return type.
     */
    private boolean isNullableFieldAccess(ExpressionNode[] args, FormulaContext cxt) throws FormulaException {
        boolean useVariant = false;
        for (int i = 0; i < args.length; i++) {
            if( args[i] instanceof FieldAccessNode) {
                useVariant = isNullableFieldAccess((FieldAccessNode)args[i]);
                if( useVariant ) {
                    return useVariant;
                }
            }
            Object argType = cxt.getReturnType(args[i]);
            if( FormulaType.isNullableType(argType)) {
                useVariant = true;
                break;
            }
        }
        return useVariant;
    }

    /**
     * A local variable counts only if its own type is nullable. A non-local FieldVariableInfo with
     * a field set always counts. A null variableInfo gives false.
     */
    private boolean isNullableFieldAccess(FieldAccessNode fieldAccessNode) {
        boolean useVariant = false;
        VariableInfo variableInfo = fieldAccessNode.getVariableInfo();
        if( variableInfo != null && variableInfo.isLocal()) {
            // it could be a valid situation that the variable info is null. One case is using the element
            // order function with input document.
            if( FormulaType.isNullableType(variableInfo.getFormulaType())) {
                useVariant = true;
            }
        }
        else {
            if( variableInfo instanceof FieldVariableInfo && ((FieldVariableInfo)variableInfo).getField() != null ) {
                useVariant = true;
            }
        }
        return useVariant;
    }

    /**
     * The configured operator string is compared against these constants to select the null-aware
     * form.
     */
    public static final String EQUALS = "==";
    public static final String NOT_EQUALS = "!=";

}
