/*
 * Reaches LookupContextFactory only by reflection, loading it by name and calling its static
 * getLookupContext anew on every request. getConnectionPool builds on that context, reflectively
 * calling its lookupDataSource with the data source name and casting the result to ConnectionPool;
 * any failure there becomes an SRT565 TransformException naming the source.
 */
package com.ixnodor.transform.runtime.impl;

import com.ixnodor.transform.runtime.Lookup;
import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.TransformRuntimeException;
import com.ixnodor.transform.runtime.formula.LookupHelper;
import com.ixnodor.transform.util.sql.connection.ConnectionPool;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.naming.NamingException;

/**
 * Lookup implementation that hides the lookup factory choice from the clients
 */
public class LookupReflectionImpl implements Lookup {

	private static final String LOOKUP_CONTEXT_FACTORY_CLASS_NAME = "com.ixnodor.transform.runtime.LookupContextFactory";

	/**
	 * Returns the connection pool associated with a datasource
	 * @return the connection pool associated with a datasource
	 * @param dataSource the datasource name
	 */
    public synchronized ConnectionPool getConnectionPool(String dataSource) throws TransformException {
        ConnectionPool pool = null;
		try {
            Object cxt = getLookupContext();
			// getMethod searches the public methods of the context's runtime class, so
			// lookupDataSource must be public and take one String, or NoSuchMethodException falls
			// into the generic catch below.
			Method lookupDataSourceMeth = cxt.getClass().getMethod("lookupDataSource", new Class[] {String.class});
			Object obj = lookupDataSourceMeth.invoke(cxt, new Object[] {dataSource});
			pool = (ConnectionPool)obj;
        } catch (InvocationTargetException e){
			TransformException te = TransformException.createFormatted("SRT565", dataSource);
			te.setDetail(e.getTargetException());
			throw te;
		} catch (Exception e){
			TransformException te = TransformException.createFormatted("SRT565", dataSource);
			te.setDetail(e);
			throw te;
        }
        return pool;
    }

	public LookupContext getLookupContext() throws NamingException {
		Object cxt = null;
		try {
			Class lookupCxtFactory = loadContextFactoryClass();
			Method meth = lookupCxtFactory.getMethod("getLookupContext", new Class[] {});
			cxt = meth.invoke(null, new Object[] {});
		} catch (InvocationTargetException e){
			Throwable throwable = e.getTargetException();
			// A NamingException from the factory is rethrown unchanged so callers see the declared
			// checked type.
			if (throwable instanceof NamingException)
				throw (NamingException)throwable;
			else
				throw new TransformRuntimeException(e.getMessage(), throwable);
        } catch (ClassNotFoundException | IllegalAccessException | NoSuchMethodException e){
			throw new TransformRuntimeException(e.getMessage(), e);
		}
		return (LookupContext)cxt;
	}


	static Class loadContextFactoryClass() throws ClassNotFoundException {
		//Try with the LookupHelper classloader.
		ClassLoader cl = LookupHelper.class.getClassLoader();
		// The loader is null when LookupHelper was loaded by the bootstrap loader, so that attempt
		// is skipped.
		if (cl != null){
			try{
				// A miss here is ignored and the thread context loader gets the second try; only
				// that failure propagates.
				return Class.forName(LOOKUP_CONTEXT_FACTORY_CLASS_NAME, true, cl);
			}catch (ClassNotFoundException e){
			}
		}
		//Try with the thread context classloader.
		cl = Thread.currentThread().getContextClassLoader();
		return Class.forName(LOOKUP_CONTEXT_FACTORY_CLASS_NAME, true, cl);
	}

}
