package com.ixnodor.transform.design.formula.functions;

import java.lang.reflect.Method;

/**
 * The method info contains the information about the method in addition to its return type.
 * This information is prmarily used during parsing the formula.
 */
public class MethodInfo {
    /**
     * The return type of the method.
     */
    final Object returnType;

    /**
     * The parameter types of this method.
     */
    private final Class[] paramTypes;

    /**
     * The name of the method.
     */
    final String methodName;

    /**
     * Written and read under the instance lock, in setRuntimeMethod and getFixedArguments.
     */
    private Method runtimeMethod;
    private boolean varArg;

    /**
     * Create a method info for the return type.
     * @param returnType
     * @param methodName
     */
    public MethodInfo(Object returnType, String methodName) {
        this.returnType = returnType;
        // Without parameter types, getMethodParamType returns null for every index.
        this.paramTypes = null;
        this.methodName = methodName;
    }

    public MethodInfo(Object returnType, Class[] paramTypes, String methodName) {
        this.returnType = returnType;
        this.paramTypes = paramTypes;
        this.methodName = methodName;
    }

    public Object getReturnType() {
        return returnType;
    }

    /**
     * Return the class of the method parameter at the given index. If the parameter type information
     * is not available, then this will return null.
     * @param index The index of the method parameter whose type is to be returned.
     * @return The parameter type or null.
     */
    public Class getMethodParamType(int index) {
        if( this.paramTypes == null ) {
            return null;
        }
        // An index past the end returns null. A negative index throws.
        if( this.paramTypes.length > index ) {
            return this.paramTypes[index];
        }
        else {
            return null;
        }
    }

    public String getMethodName() {
        return methodName;
    }

    /**
     * A trailing Object[] marks the method as varargs. A null method or a non-varargs one does not
     * clear a varArg flag set earlier.
     */
    public synchronized void setRuntimeMethod(Method runtimeMethod) {
        this.runtimeMethod = runtimeMethod;
        if( runtimeMethod != null ) {
            Class[] parameterTypes = runtimeMethod.getParameterTypes();
            if( parameterTypes.length > 0 ) {
                if ( parameterTypes[parameterTypes.length-1] == Object[].class ) {
                    this.setVarArg(true);
                }
            }
        }
    }

    public void setVarArg(boolean b) {
        this.varArg = b;
    }

    public Method getRuntimeMethod() {
        return runtimeMethod;
    }

    public boolean isVarArg() {
        return this.varArg;
    }

    /**
     * Return the number of arguments to the method after discounting any varargs. If the method
     * is not available for this method info, then the supplied length is returned.
     * @param length The length to be returned if the method is not available.
     * @return The fixed number of arguments to the method.
     */
    public synchronized int getFixedArguments(int length) {
        // Without a runtime method, assume that the supplied length is correct.
        if( runtimeMethod != null ) {
            Class[] classes = runtimeMethod.getParameterTypes();
            if( this.isVarArg()) {
                // m(String, Object[]) has 1 fixed argument.
                return classes.length - 1;
            }
            else {
                return classes.length;
            }
        }
        return length;
    }
}
