/*
 * Binds a formula function to a public Java method named in the configuration, which init reads
 * together with the class name and an optional argument count. The class is loaded lazily and
 * cached. Each argument's formula type is mapped to a Java class, and the method is looked up by
 * reflection with those exact parameter types. getReturnType converts the method's Java return
 * type back to a formula type. generate emits code that creates a new instance of the class, adds
 * it to the collection named by the context property "DisposableObjects", casts the result of add
 * back to the class, and calls the method with the generated arguments.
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

public class JavaDisposableFunction extends AbstractFormulaFunction
{
    /**
     * The value -1 means no count was configured, so any number of arguments is accepted.
     */
    int argCount=-1;
    String className;
    String methodName;
    Class cls;
    
    public void init(Properties props) throws  FormulaException 
    {
        className = props.getProperty("class");
        methodName = props.getProperty("method");
        String argstr = props.getProperty("args");
        if ( argstr != null )
        {
            try
            {
                // For example, "2" makes getReturnType reject any call that does not pass exactly
                // two arguments.
                argCount = Integer.parseInt(argstr);
            }
            catch(NumberFormatException e)
            {
                throw new FormulaFunctionException("The argument propery must be an integer " + argstr);
            }
        }
    }    
    
    /**
     * The loaded class is stored in cls after the first success. A failed load stores nothing, so
     * the lookup is retried on the next call.
     */
    Class getFormulaClass() throws FormulaException
    {
        if ( cls == null )
        {
            try
            {
                cls = Class.forName(className);
            }
            catch(ClassNotFoundException e)
            {
                throw new FormulaFunctionException("Class required by formula not found " + className);
            }
        }
        return cls;
    }
    
    Method getMethod(FormulaValidationContext cxt, ExpressionNode[] args) throws FormulaException
    {
        Class cls = getFormulaClass();
        Class[] params = new Class[args.length];
        for(int i=0; i< args.length;i++)
        {
            Object type = cxt.getReturnType(args[i]);
            Class paramClass = cxt.toJavaLanguageType(type);
            params[i] = paramClass;
        }
        
        try
        {
            // Class.getMethod needs an exact match of parameter classes, so a Java method declared
            // with a wider parameter type is not found.
            Method meth = cls.getMethod(methodName,params);
            int modifier = meth.getModifiers();
            if (!Modifier.isPublic(modifier) )
            {
                throw new FormulaFunctionException("The Java method '" + meth + "' should be public and static");
            }
            return meth;
        }
        catch(NoSuchMethodException e)
        {
            // This builds the formula types of the arguments as a comma-separated list in
            // parentheses for the error message.
            String methStr = "(";
            for(int i=0; i< args.length;i++)
            {
                Object type = cxt.getReturnType(args[i]);
                if (i!= 0)
                {
                    methStr+=", ";
                }
                methStr+=type;
            }
            methStr+=")";
            
            throw new FormulaFunctionException("No method with name " + methodName + " and params " + methStr + " in class " + className) ;
        }
    }
    
    public Object getReturnType(FormulaValidationContext cxt, ExpressionNode[] args) throws FormulaException
    {
     
        // The configured count is checked before any reflection, so a wrong count fails without
        // loading the class.
        if (argCount != -1)
        {
            if ( argCount != args.length )
            {
                throw new FormulaFunctionException("Argument count mismatch. Expected number of arguments is " + argCount + " found " + args.length );
            }
        }
        Method method = getMethod(cxt,args);
        Class retType = method.getReturnType();
        Object formulaType = cxt.toFormulaType(retType);
        return formulaType;
    }
    
    public String generate(FormulaContext cxt, ExpressionNode[] args, FunctionInvocationInfo functionInvocationInfo) throws FormulaException
    {
        // The method is looked up again during generation, using the argument types from this
        // context.
        Method method = getMethod(cxt,args);
        Class retType = method.getReturnType();

        StringBuffer toRet = new StringBuffer();
        
        String disposableCacheName = cxt.getProperty("DisposableObjects");
        
        // For class C, collection name d, method m and arguments a and b, the output is
        // "((C)(d.add(new C()))).m(a, b)". The generated code therefore needs C to have a
        // no-argument constructor.
        toRet.append("((").append(className).append(")(");
        toRet.append(disposableCacheName).append(".add(new ").append(className).append("())))");
        toRet.append(".");
        
        toRet.append(method.getName());
        toRet.append("(");
        // Arguments are emitted in order with each node's own generated code, separated by ", ".
        for (int i = 0; i < args.length; i++)
        {
            if (i>0)
            {
                toRet.append(", ");
            }
            toRet.append(args[i].generate(cxt));
        }
        toRet.append(")");
        
        return toRet.toString();
    }
}
