/*
 * Exposes a configured public instance method of a named class as a formula function whose first
 * argument is the object the method is called on. init reads the class name, the method name and
 * an optional fixed argument count from properties. getReturnType checks that count, then
 * getMethod maps each argument's formula type to a Java class to find the method, and the method's
 * Java return type is turned back into a formula type. generate resolves the method the same way
 * and emits source text of the form receiver.method(arg1, arg2). The loaded class is kept in cls
 * and reused by later calls.
 */
package com.ixnodor.transform.design.formula.functions;

import com.ixnodor.transform.design.formula.AbstractFormulaFunction;
import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaFunctionException;
import com.ixnodor.transform.design.formula.FormulaValidationContext;
import com.ixnodor.transform.design.formula.FunctionInvocationInfo;
import com.ixnodor.transform.design.formula.ast.ExpressionNode;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Properties;

/**
 * The <code>JavaInstanceMethodFunction</code> is used to represent a
 * formula function that is implemented by a Java instance method. The first
 * argument is the object on which the method is invoked.
 */

public class JavaInstanceMethodFunction extends AbstractFormulaFunction {
    /**
     * -1 means any argument count is accepted; only a parsed "args" property changes it. The count
     * includes the receiver, so args=3 means the receiver plus two method parameters.
     */
    int argCount = -1;
    String className;
    String methodName;
    Class cls;

    public void init(Properties props) throws FormulaException {
        this.className = props.getProperty("class");
        this.methodName = props.getProperty("method");
        String argstr = props.getProperty("args");
        if( argstr != null ) {
            try {
                this.argCount = Integer.parseInt(argstr);
            }
            catch( NumberFormatException e ) {
                throw new FormulaFunctionException("The argument propery must be an integer " + argstr);
            }
        }
    }

    /**
     * Loads the class on the first call and reuses it afterwards. A class that is not found
     * becomes a FormulaFunctionException, and because cls stays null the load is tried again on
     * the next call.
     */
    Class getFormulaClass() throws FormulaException {
        if( cls == null ) {
            try {
                cls = Class.forName(this.className);
            }
            catch( ClassNotFoundException e ) {
                throw new FormulaFunctionException("Class required by formula not found " + this.className);
            }
        }
        return cls;
    }

    private Method getMethod(FormulaValidationContext cxt, ExpressionNode[] args) throws FormulaException {
        Method meth;
        // Without at least one argument there is no receiver. The message then shows "()", because
        // prepareMethodString skips index 0.
        if( args.length < 1 ) {
            String methStr = prepareMethodString(cxt, args);
            throw new FormulaFunctionException("No method with name " + this.methodName +
                                               " and params " + methStr + " in class " + this.className);
        }
        Class cls = getFormulaClass();
        // The receiver's formula type, converted to a Java class, must be the configured class or
        // a subtype of it; otherwise the call is rejected before any method lookup.
        Class thisArgClass = cxt.toJavaLanguageType(cxt.getReturnType(args[0]));
        if( !cls.isAssignableFrom(thisArgClass) ) {
            throw new FormulaFunctionException("The first argument should be of type " +  this.className);
        }

        // The receiver is left out of the parameter list, hence params[i-1]. For example, three
        // arguments give two parameter classes, taken from args[1] and args[2].
        Class[] params = new Class[args.length-1];
        for( int i=1; i<args.length; i++ ) {
            Object type = cxt.getReturnType(args[i]);
            Class paramClass = cxt.toJavaLanguageType(type);
            params[i-1] = paramClass;
        }

        try {
            // Class.getMethod finds public methods, inherited ones included, by exact parameter
            // classes only. No widening or boxing is applied here, so an int argument will not
            // match a long parameter.
            meth = cls.getMethod(this.methodName, params);
            int modifier = meth.getModifiers();
            if( !Modifier.isPublic(modifier) ) {
                throw new FormulaFunctionException("The method '" + meth + "' should be public");
            }
        }
        catch( NoSuchMethodException e ) {
            String methStr = prepareMethodString(cxt, args);
            throw new FormulaFunctionException("No method with name " + this.methodName +
                                               " and params " + methStr + " in class " + this.className);
        }
        return meth;
    }

    /**
     * Builds text such as "(int, String)" from the toString of each argument's formula type. The
     * receiver is omitted, to match the parameter list used in getMethod.
     */
    String prepareMethodString(FormulaValidationContext cxt, ExpressionNode[] args) throws FormulaException {
        String methStr = "(";
        for( int i=1; i<args.length; i++ ) {
            Object type = cxt.getReturnType(args[i]);
            if( i != 1 ) {
                methStr += ", ";
            }
            methStr += type;
        }
        methStr += ")";
        return methStr;
    }

    public Object getReturnType(FormulaValidationContext cxt, ExpressionNode[] args) throws FormulaException {
        // The count is checked before the method is resolved; a count of -1 skips this check.
        if( this.argCount != -1 && this.argCount != args.length ) {
            throw new FormulaFunctionException("Argument count mismatch. Expected number of arguments is " + this.argCount + " found " + args.length);
        }
        Method method = this.getMethod(cxt, args);
        Class retType = method.getReturnType();
        return cxt.toFormulaType(retType);
    }

    /**
     * No count check is made here. The emitted name comes from the resolved Method, so with
     * receiver text x and one argument y the output is "x.foo(y)".
     */
    public String generate(FormulaContext cxt, ExpressionNode[] args, FunctionInvocationInfo functionInvocationInfo) throws FormulaException {
        Method method = this.getMethod(cxt, args);
        StringBuffer toRet = new StringBuffer();
        toRet.append(args[0].generate(cxt));
        toRet.append(".");
        toRet.append(method.getName());
        toRet.append("(");
        for( int i=1; i<args.length; i++ ) {
            if( i > 1 ) {
                toRet.append( ", ");
            }
            toRet.append(args[i].generate(cxt));
        }
        toRet.append(")");
        return toRet.toString();
    }
}
