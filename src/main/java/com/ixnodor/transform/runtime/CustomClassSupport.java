/*
 * Loads a class by name through a given class loader, checks that it is a subtype of an expected
 * type, and can create an instance with its no-argument constructor. Failures become
 * TransformExceptions through handleException. An instance only holds a class loader for callers
 * to fetch.
 */
package com.ixnodor.transform.runtime;

public class CustomClassSupport {
    ClassLoader classLoader; 

    public CustomClassSupport(ClassLoader loader){
        this.classLoader = loader;
    }

    public CustomClassSupport(Class cls){
        this.classLoader = cls.getClassLoader();
    }
    public ClassLoader getClassLoader(){
        return this.classLoader;
    }
    
    /**
     * Class.forName with initialize set to true runs the class's static initializers. The
     * type-mismatch exception thrown inside the try is caught and rethrown unchanged by
     * handleException; if handleException returns instead, the expected type itself is returned.
     */
    static Class loadClass(String className, ClassLoader loader, Class type) throws TransformException{
        try{
            Class cls = Class.forName(className, true, loader);
            if (!type.isAssignableFrom(cls)) {
            	throw TransformException.createFormatted("SRT185",  new Object[] {className, type.getName()});
            }
            return cls;
        }catch(Exception e){
            handleException(e, className);
        }
        return type;
    }
    
    public static Object createInstance(String className, ClassLoader loader, Class type) throws TransformException{
        Class cls = loadClass(className, loader, type);
        try{
            return cls.newInstance();
        }catch(Exception e){
            return handleException(e, className);
        }
    }
    
    
    
    /**
     * Class-not-found, instantiation and illegal-access errors become TransformExceptions with
     * formatted codes that carry the original as detail, and a TransformException is rethrown as
     * it is. Any other exception yields null, so createInstance then returns null.
     */
    static Object handleException(Exception e, String className) throws TransformException{
        if(e instanceof ClassNotFoundException){
            TransformException te = TransformException.createFormatted("SRT186", className);
            te.setDetail(e);
            throw te;
        }
        if(e instanceof InstantiationException){
            TransformException te = TransformException.createFormatted("SRT187", className);
            te.setDetail(e);
            throw te;
        }
        if(e instanceof IllegalAccessException){
            TransformException te = TransformException.createFormatted("SRT187", className);
            te.setDetail(e);
            throw te;
        }
        if(e instanceof TransformException){
            throw (TransformException) e;
        }
        return null;
        
    }
    
    
}
