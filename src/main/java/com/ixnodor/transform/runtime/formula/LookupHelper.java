/*
 * Loads the runtime's lookup and transform context implementations by class name and returns a new
 * instance on every call. getInstance and getTransformContextObject each try the class loader that
 * loaded this class first and the thread context class loader second. Either way, any failure
 * becomes a NamingException that keeps the cause. getLookupContext takes its context from a fresh
 * getInstance result, and getConnectionPool builds on that, reporting its own failures as a
 * TransformException.
 */
package com.ixnodor.transform.runtime.formula;

import com.ixnodor.transform.runtime.Lookup;
import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.util.sql.connection.ConnectionPool;

import javax.naming.NamingException;

/**
 * Utility methods to access transform lookup APIs.
 */
public class LookupHelper {

    public static final String LOOKUP_IMPL = "com.ixnodor.transform.runtime.impl.LookupImpl";
    public static final String TRANSFORM_CONTEXT_IMPL = "com.ixnodor.transform.runtime.TransformContextImpl";

    /**
     * Returns a LookupContext.
     *
     * @return a LookupContext instance.
     */
    public static LookupContext getLookupContext() throws NamingException {
        return getInstance().getLookupContext();
    }

    /**
     * Gets the connection pool with the specified name.
     */
    public static ConnectionPool getConnectionPool(String dataSource) throws TransformException {
        try {
            return getLookupContext().lookupDataSource(dataSource);
        } catch (Exception e) {
            // Any failure, whether creating the lookup or resolving the name, is reported under
            // code SRT565 with the data source name as its argument, and the original exception is
            // kept as detail.
            TransformException te = TransformException.createFormatted("SRT565", dataSource);
            te.setDetail(e);
            throw te;
        }
    }

    /**
     * Gets an instance of the transform lookup implementation.
     * @return an instance of Lookup implementation
     * @throws javax.naming.NamingException
     */
    public static Lookup getInstance() throws NamingException {
        Class lookupHelperImplClass;
        try {
            ClassLoader cl = LookupHelper.class.getClassLoader();
            lookupHelperImplClass = null;
            if (cl != null) {
                try {
                    // Passing true runs the class's static initializers at this point; a not-found
                    // error is swallowed so that the context loader still gets a try.
                    lookupHelperImplClass = Class.forName(LOOKUP_IMPL, true, cl);
                } catch (ClassNotFoundException e) {
                }
            }
            // Reached when this class has a null loader (the bootstrap loader) or that loader
            // could not find the class; a miss on this second try is caught below and rethrown as
            // a NamingException.
            if (lookupHelperImplClass == null) {
                cl = Thread.currentThread().getContextClassLoader();
                lookupHelperImplClass = Class.forName(LOOKUP_IMPL, true, cl);
            }
            // Needs an accessible no-argument constructor; a missing one, or a class that does not
            // implement Lookup, also ends in the catch below.
            return (Lookup) lookupHelperImplClass.newInstance();
        } catch (Exception e) {
            NamingException namingException = new NamingException("Error creating lookup context." + e.getMessage());
            namingException.initCause(e);
            throw namingException;
        }
    }
    
    /**
     * Gets an instance of the transform context implementation.
     * @return an instance of TransformContext implementation
     * @throws javax.naming.NamingException
     */
    public static TransformContext getTransformContextObject() throws NamingException {
        // Same two-loader search and error wrapping as getInstance, applied to the transform
        // context class.
        Class transformContextHelperImplClass;
        try {
            ClassLoader cl = LookupHelper.class.getClassLoader();            
            transformContextHelperImplClass = null;
            if (cl != null) {
                try {
                	transformContextHelperImplClass = Class.forName(TRANSFORM_CONTEXT_IMPL, true, cl);
                } catch (ClassNotFoundException e) {
                }
            }
            if (transformContextHelperImplClass == null) {
                cl = Thread.currentThread().getContextClassLoader();
                transformContextHelperImplClass = Class.forName(TRANSFORM_CONTEXT_IMPL, true, cl);
            }
            return (TransformContext) transformContextHelperImplClass.newInstance();
        } catch (Exception e) {
            NamingException namingException = new NamingException("Error creating transform context." + e.getMessage());
            namingException.initCause(e);
            throw namingException;
        }
    }
}
