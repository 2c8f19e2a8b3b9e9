/*
 * Keeps one method-matching helper per class, so repeated lookups against the same class reuse the
 * helper built the first time.
 */
package com.ixnodor.transform.design.formula.functions;

import com.ixnodor.transform.design.formula.FormulaFunctionException;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Map;

class ClassCache
{

    /**
     * Entries are created on the first lookup for a class and are never removed.
     */
    Map classes = new Hashtable();
    
    Method matchMethod(Class cls, String name, Class params[], Class fieldTypes[], boolean allowInstance) 
            throws FormulaFunctionException
    {
        MethodCache methodCache;
        methodCache = (MethodCache)classes.get(cls);
        if(methodCache == null)
        {
            methodCache = new MethodCache(cls);
            classes.put(cls, methodCache);
        }
        // All matching, including the allowInstance choice, is delegated to the cached helper.
        return methodCache.matchMethod(name, params, fieldTypes, allowInstance);
    }
}
