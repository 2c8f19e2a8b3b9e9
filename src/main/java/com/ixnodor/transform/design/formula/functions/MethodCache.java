/*
 * Resolves and memoizes the public methods of one class by name and parameter classes. matchMethod
 * tries a primary parameter list and then an optional alternative. Each lookup goes through a
 * synchronized cache keyed by MethodDef, which holds the name, the exact parameter classes and
 * allowInstance. On a miss, getMethodImpl first tries an exact reflective match, then findMethod
 * scores every public method with that name, accepting subtype, widening primitive, boxing and
 * trailing Object[] matches. checkModifier rejects a non-public method, and also an instance
 * method unless allowInstance is set.
 */
package com.ixnodor.transform.design.formula.functions;

import com.ixnodor.transform.design.formula.FormulaFunctionException;
import com.ixnodor.transform.lang.Wrapper;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;

/**
 * Index the methods in a class.
 */
class MethodCache {
    /**
     * Each MethodDef is stored as both key and value, so a lookup key built from a request finds
     * the entry that holds the resolved Method.
     */
    Map methods;
    Class cls;

    MethodCache(Class cls) {
        this.methods = new Hashtable();
        this.cls = cls;
    }

    /**
     * param2 is tried only when param1 gives no method. Null is returned when neither list
     * matches, or when param1 misses and param2 is null.
     */
    Method matchMethod(String name, Class[] param1, Class[] param2, boolean allowInstance) throws FormulaFunctionException {
        Method method = getMethod(name, param1, allowInstance);
        if( method == null ) {
            if( param2 != null ) {
                method = getMethod(name, param2, allowInstance);
            }
        }
        return method;
    }

    /**
     * The result is cached even when it is null, so a miss is not scanned again. If getMethodImpl
     * throws, nothing is stored and the next call retries. Synchronizing makes the check and the
     * put one step for this cache.
     */
    private synchronized Method getMethod(String methodName, Class[] params, boolean allowInstance) throws FormulaFunctionException {
        MethodDef methodDef = new MethodDef(methodName, params, allowInstance);
        MethodDef cacheMethodDef = (MethodDef) methods.get(methodDef);
        if (cacheMethodDef == null) {
            cacheMethodDef = methodDef;
            cacheMethodDef.setMethod(this.getMethodImpl(this.cls, methodName, params, allowInstance));
            methods.put(cacheMethodDef, cacheMethodDef);
        }
        return cacheMethodDef.getMethod();
    }

    /**
     * Return the method with the identified parameters. This will check if the method is public
     * and static or instance and throw exception if not. If an exact match is not found, then it
     * will try do a match that considers imlicit from subclass to a superclass.
     * @param formulaClass
     * @param methodName
     * @param params
     * @param allowInstance
     * @return The method matching the parameters or null if the method does not exist.
     */
    private Method getMethodImpl(Class formulaClass, String methodName, Class[] params, boolean allowInstance) throws FormulaFunctionException {
        try {
            Method meth = formulaClass.getMethod(methodName, params);
            checkModifier(meth, allowInstance);
            return meth;
        }
        catch (NoSuchMethodException e) {
            // Falls back to scored matching; a null result means no public method with that name
            // fits the arguments.
            Method meth = findMethod(formulaClass, methodName, params);
            if( meth != null ) {
                checkModifier(meth, allowInstance);
            }
            return meth;
        }
    }

    /**
     * Keeps the highest score. Because the comparison is strict, ties keep the earlier method in
     * getMethods order, which the reflection API does not specify. NO_MATCH (-1) never beats the
     * starting bestMatch, while a method with no parameters scores 0 and is accepted.
     */
    Method findMethod(Class formulaClass, String methodName, Class[] args) {
        Method[] methods = formulaClass.getMethods();
        Method bestMethod = null;
        int bestMatch = -1;
        for( int i=0; i<methods.length; i++ ) {
            Method meth = methods[i];
            if( meth.getName().equals(methodName) ) {
                Class[] methParams = meth.getParameterTypes();
                if( methParams.length == args.length ) {
                    int paramMatch = isParamMatch(methParams, args, methParams.length);
                    if( paramMatch > bestMatch ) {
                        bestMethod = meth;
                        bestMatch = paramMatch;
                    }
                }
                // A trailing Object[] parameter absorbs any number of extra arguments, zero
                // included, and only the leading parameters are scored. For f(String, Object[])
                // with arguments (String, Integer, Integer), 3 >= 1, so only String is scored: 2.
                // A method with matching length is scored both ways and keeps the higher score.
                if (methParams.length > 0) {
                    if (args.length >= methParams.length-1) {
                        Class lastParam = methParams[methParams.length - 1];
                        if (lastParam == Object[].class) {
                            int paramMatch = isParamMatch(methParams, args, methParams.length - 1);
                            if (paramMatch > bestMatch) {
                                bestMethod = meth;
                                bestMatch = paramMatch;
                            }
                        }
                    }
                }
            }
        }
        return bestMethod;
    }

    /**
     * Both failures use the same message. Static methods always pass the first test, and instance
     * methods pass only when allowInstance is true.
     */
    private void checkModifier(Method meth, boolean allowInstance) throws FormulaFunctionException {
        int modifier = meth.getModifiers();
        if( (!Modifier.isStatic(modifier)) && allowInstance == false ) {
            throw new FormulaFunctionException("The method '" + meth + "' should be public and static");
        }
        if( ! Modifier.isPublic(modifier)) {
            throw new FormulaFunctionException("The method '" + meth + "' should be public and static");
        }
    }

    /**
     * Per-parameter weights: an identical class scores more than a widening, subtype or boxing
     * match.
     */
    static int EQUAL = 2;
    static int COMPATIBLE = 1;
    static int NO_MATCH = -1;

    /**
     * Sums the weights over the first length parameters and stops at the first mismatch. For
     * example, method (long, String) with arguments (int, String) scores 1 + 2 = 3, and method
     * (int, Object) also scores 2 + 1 = 3.
     */
    static int isParamMatch(Class[] methParams, Class[] args, int length) {
        int sum=0;
        for( int j=0; j<length; j++ ) {
            Class param = methParams[j];
            Class arg = args[j];
            if( param == arg ) {
                sum += EQUAL;
            }
            else {
                if( param.isAssignableFrom(arg) || wideningPrimitiveConversion(param, arg) ) {
                    sum += COMPATIBLE;
                }
                else if( boxingConversion(param, arg) ) {
                    sum += COMPATIBLE;
                }
                else {
                    return NO_MATCH;
                }
            }
        }
        return sum;
    }

    /**
     * Accepts a primitive argument whose wrapper, if Wrapper yields one, fits the parameter. For
     * example, an int argument matches an Integer, Number or Object parameter.
     */
    private static boolean boxingConversion(Class param, Class arg) {
        if( arg.isPrimitive() ) {
            Class wrapperClass = Wrapper.getWrapperClass(arg);
            if( wrapperClass != null && param.isAssignableFrom(wrapperClass)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Covers only int to long/float/double, long to float/double and float to double. byte, short
     * and char arguments never widen here, and neither do non-primitive arguments.
     */
    private static boolean wideningPrimitiveConversion(Class param, Class arg) {
        if( param.isPrimitive() ) {
            if( arg.isPrimitive() ) {
                if( arg == Integer.TYPE ) {
                    if( param == Long.TYPE || param == Float.TYPE || param == Double.TYPE ) {
                        return true;
                    }
                    else {
                        return false;
                    }
                }
                else if( arg == Long.TYPE ) {
                    if( param == Float.TYPE || param == Double.TYPE ) {
                        return true;
                    }
                    else {
                        return false;
                    }
                }
                else if( arg == Float.TYPE ) {
                    if( param == Double.TYPE ) {
                        return true;
                    }
                    else {
                        return false;
                    }
                }
                else {
                    return false;
                }
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }
    /**
     * Cache key for one lookup request. method holds the result, which may be null.
     */
    static class MethodDef {
        String methodName;
        Class[] params;
        boolean allowInstance;
        Method method;

        MethodDef(String methodName, Class[] params, boolean allowInstance) {
            this.methodName = methodName;
            this.params = params;
            this.allowInstance = allowInstance;
        }

        /**
         * Parameter classes are compared by identity, which agrees with hashCode, since
         * Arrays.hashCode uses each Class's identity-based hash.
         */
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            MethodDef methodDef = (MethodDef) o;

            if (!methodName.equals(methodDef.methodName)) return false;

            if( allowInstance != methodDef.allowInstance ) return false;

            if( params.length != methodDef.params.length ) return false;

            for (int i = 0; i < params.length; i++) {
                if( params[i] != methodDef.params[i] ) return false;
            }

            return true;
        }

        public int hashCode() {
            int result = methodName.hashCode();
            result = 31 * result + Arrays.hashCode(params);
            result = 31 * result + (allowInstance ? 1 : 0);
            return result;
        }

        Method getMethod() {
            return method;
        }

        void setMethod(Method method) {
            this.method = method;
        }
    }
}
