/*
 * Defines a function from properties that calls an external class's run method through dynamic
 * loading. init takes the class and the design-time and validation class names from properties. It
 * requires an argument count and a return type, and loads the return type and one parameter class
 * per argument, failing on a missing class. generate validates the call through
 * getFunctionReturnType, then emits invokeCustomExternalClass with the class name as a string
 * literal and the arguments as an object list, converting the object result to the declared return
 * type.
 */
package com.ixnodor.transform.design.formula.functions;

import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FunctionInvocationInfo;
import com.ixnodor.transform.design.formula.ast.ExpressionNode;

import java.util.ArrayList;
import java.util.Properties;

/**
 * This provides a implementation for generating code for a 
 * static external method call function. The external class
 * is invoked through dynamic loading.
 */
public class GenericMethodFunction extends StaticMethodFunction {

    @Override
    public void init(Properties props) throws FormulaException {
        className = props.getProperty("class");
        methodName = "run"; // The invoked method always has the fixed name run()
        designClassName = props.getProperty("designclass");
        designMethodName = props.getProperty("designmethod");
        argValidationClassName = props.getProperty("validationclass");
        String argstr = props.getProperty("args");

        // Both the argument count and the return type are required; without either, init fails.
        if (argstr == null) {
            throw new FormulaException("Argument count not specified in function definition");
        }
        try {
            argCount = Integer.parseInt(argstr);
        } catch (NumberFormatException e) {
            throw new FormulaException("The argument property must be an integer " + argstr);
        }
        String retTypeClassName = props.getProperty("returns");
        if (retTypeClassName != null) {
            // Parameter types come from properties arg1..argN, one loaded class per declared
            // argument.
            methodParamTypes = new ArrayList();
            try {
                specifiedRetType = loadClass(retTypeClassName);
                for (int i = 0; i < argCount; i++) {
                    String arg = props.getProperty("arg" + (i + 1));
                    methodParamTypes.add(loadClass(arg));
                }
            } catch (ClassNotFoundException e) {
                throw new FormulaException("The specified class could not be loaded " + e);
            }
        } else {
            throw new FormulaException("Return type not specified in function definition");
        }
    }

    public String generate(FormulaContext cxt, ExpressionNode[] args, FunctionInvocationInfo functionInvocationInfo) throws FormulaException {
        // Validation runs again on the actual arguments before any code is emitted, so a bad call
        // fails here.
        getFunctionReturnType(cxt, args, new FunctionInvocationInfo(this));

        //Generate method call with dynamic loading
        StringBuffer toRet = new StringBuffer();
        String className = getImplClassName(cxt, this.className);
        toRet.append("invokeCustomExternalClass(");
        // The class name is passed as a quoted string literal, so the class is found by name when
        // the generated code runs.
        toRet.append(cxt.replaceConstantLiteral("\"" + className + "\""));
        toRet.append(", ");
        toRet.append(cxt.generateObjectList(args));
        toRet.append(")");
        String invocation = toRet.toString();
        // For the C++ target the call is wrapped to take the object out of ObjectVal, and a
        // USING_CLASS2 pre-statement is added with the class and the context's unique identifier.
        if (cxt.getLanguageName().equals("cpp")) {
            invocation = "ObjectVal(" + invocation + ").get()";
            cxt.addPreStatement("USING_CLASS2(" + className + ", "+cxt.getUniqueContextIdentifier()+")");
        }
        // The call yields an object, which is converted to the formula type of the declared return
        // class.
        return cxt.objectToPrimitive(invocation, cxt.toFormulaType(specifiedRetType));
    }
}
