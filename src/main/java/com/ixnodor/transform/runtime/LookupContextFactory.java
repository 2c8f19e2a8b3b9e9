package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.runtime.vm.EntityInfo;
import com.ixnodor.transform.runtime.vm.OperationInfo;
import com.ixnodor.transform.runtime.vm.StackFrame;
import com.ixnodor.transform.runtime.vm.ThreadInfo;
import com.ixnodor.transform.runtime.vm.VolanteVM;
import com.ixnodor.transform.runtime.vm.VolanteVMImpl;
import com.ixnodor.transform.util.log.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.NamingException;

/**
 * This is the main factory for creating LookupContext objects.
 * Users should call the static LookupContextFactory.getLookupContext(...) methods
 * to get an instance of a LookupContext.
 *
 * The LookupContext factory internally uses a setting called
 * tplus.transform.lookup.factory which is the name of the
 * underlying LookupContext factory to use.  This property is defined by
 * loading the /transform.properties file from the class path using the
 * class loader of the relevant class (or the system class loader if that is null).
 * 
 * The factory can optionally load a /transformserver.properties in the same
 * ClassLoader as /transform.properties. These properties are merged with
 * /transform.properties by adding the properties in /transformserver.properties to
 * /transform.properties
 */
public abstract class LookupContextFactory {

    /** The name of the transform properties file to load which contains the
     * default transform properties.
     */
    public static final String TRANSFORM_PROPERTIES = "/transform.properties";
    
    /** The name of the transform server properties file to load. The properties
     * in this file are merged with the /transform.properties.
     */
    public static final String TRANSFORM_SERVER_PROPERTIES = "/transformserver.properties";
    /**
     * This is the name of the property holding the LookupContextFactory class name.
     */
    public static final String LOOKUP_FACTORY_PROPERTY = "tplus.transform.lookup.factory";

    private static LookupContextFactory defaultFactory;
	private static Hashtable defaultProperties;

    /**
     * This allows for overriding whatever the default is.  This should be used carefully
     */
    public static void setDefaultFactory(LookupContextFactory lookupContextFactory) {
        // alwaysUseDefault is never cleared afterwards, so from here on every
        // getLookupContext(ClassLoader) call ignores its loader. defaultProperties is reset to an
        // empty table, which is what this factory will be given.
        LookupContextFactory.defaultFactory = lookupContextFactory;
		defaultProperties = new Hashtable(); 
		alwaysUseDefault = true;
    }
    
    /** This is the preferred methods for looking up the LookupContext
     * objects based on the class loader.  If an entity is active on the current
     * Volante thread, the LookupContext for the entity's class is returned;
     * otherwise the default LookupContext is returned.
     */
	public static synchronized LookupContext getLookupContext() throws NamingException {
		// Uses the class of the entity whose operation is on top of the current Volante thread's
		// stack, so its own loader's properties apply.
		Class entityClass = getActiveEntityClass();
		if( entityClass != null ){
			return getLookupContext( entityClass );
		}
		
		return getDefaultLookupContext();
	}	

	private static Class getActiveEntityClass() throws NamingException {
		// Walks the chain VM, thread, current frame, operation. A missing VM, thread, frame or
		// operation means no entity is active.
		VolanteVM volanteVM = VolanteVMImpl.getInstance();
		if( volanteVM != null ){
			ThreadInfo threadInfo = volanteVM.getThreadInfo();
			if( threadInfo != null ){
				StackFrame frame = threadInfo.getStackFrame();
				if( frame != null ){ 
					OperationInfo operationInfo = frame.getOperationInfo();
					if( operationInfo != null ){
						EntityInfo entityInfo = operationInfo.getEntityInfo();
						return entityInfo.getEntityClass();
					}
				}
			}
		}
		return null;
	}

    /** This is one of the preferred methods for looking up the LookupContext
     * objects based on the class loader.  It returns the LookupContext for the given class.
     */
	public static synchronized LookupContext getLookupContext(Class cls) throws NamingException {
		ClassLoader loader = getClassLoader(cls);
		return getLookupContext(loader);		
	}

    /** This is one of the preferred methods for looking up the LookupContext
     * objects based on the class loader.  It simply returns the
     * LookupContext for the given class loader.
     */
	public static synchronized LookupContext getLookupContext(ClassLoader loader) throws NamingException {
		//For LookupContextFactory system-class, always use the default factory.
		if( loader == getClassLoader( LookupContextFactory.class ) || alwaysUseDefault ){
			// The default is used for the factory's own loader or after setDefaultFactory. Other
			// loaders are not cached: each call rereads both property files and creates a new
			// factory.
			return getDefaultLookupContext();
		}
		
		Properties props = loadTransformProperties( loader );
		LookupContextFactory factoryToUse = createLookupContextFactory(loader, props);
		return factoryToUse.createLookupContext( props );
	}
	
	/*
	 * Gaurantees to return an instance of the LookupContext based on the default LookupContextFactory.
	 */
	static LookupContext getDefaultLookupContext() throws NamingException {
		loadDefaultFactory();
		return defaultFactory.createLookupContext( defaultProperties );
	}
	
	public static LookupContext getLookupContext( Hashtable props ) throws NamingException {
		return getLookupContext( LookupContextFactory.class, props );
	}		
	
	public static LookupContext getLookupContext( Class cls, Hashtable props) throws NamingException{
		String lookupFactoryClassName = (String) props.get( LOOKUP_FACTORY_PROPERTY );

		LookupContextFactory factoryToUse;
		// When the caller names a factory class, the caller's properties are used as given, with
		// no defaults merged in.
		if( lookupFactoryClassName != null ){
			//The user has requested an alternate property file.
			factoryToUse = createLookupContextFactory( getClassLoader( cls ), props);
		} else {
			loadDefaultFactory();		
			//Default back to the default values.
			Hashtable allProps = new Hashtable( props );
			// Defaults are copied over the caller's table, so defaults win on shared keys. For
			// example, caller {a=1} with default {a=2} gives a=2. Keys found only in the caller's
			// table are kept.
			allProps.putAll( defaultProperties );
			props = allProps;
			factoryToUse = defaultFactory;
		}
		
		return factoryToUse.createLookupContext( props );
	}
	
	private static synchronized void loadDefaultFactory() throws NamingException{
		// Initialised once, under the class lock. If creating the factory fails, defaultFactory
		// stays null and the next call tries again.
		if( defaultFactory == null ){
			ClassLoader classLoader = getClassLoader( LookupContextFactory.class );
			defaultProperties = loadTransformProperties( classLoader );
			defaultFactory = createLookupContextFactory(classLoader, defaultProperties);
		}			
	}

	private static ClassLoader getClassLoader( Class cls ){
		ClassLoader loader = cls.getClassLoader();
		// Bootstrap classes report a null loader, so the system loader is used instead.
		if( loader == null ){
			loader = ClassLoader.getSystemClassLoader();
		}
		return loader;		
	}

	private static Properties loadTransformProperties( ClassLoader classLoader ) throws NamingException{
		Properties props = loadProperties( classLoader, TRANSFORM_PROPERTIES );
		try{
			// transform.properties is required and gives SRT475 if missing. The server file is
			// optional: if it is missing or unreadable it is ignored, and where it is read its
			// values override on duplicate keys.
			Properties serverProps = loadProperties( classLoader, TRANSFORM_SERVER_PROPERTIES );
			props.putAll( serverProps );
		} catch( NamingException e ){
			//Catching this exception incase the transformserver.properties file is not available
		}
		return props;
	}
	
	private static Properties loadProperties( ClassLoader classLoader, String resourceName) throws NamingException{
		// ClassLoader resource names take no leading slash, so "/transform.properties" becomes
		// "transform.properties".
		resourceName = resourceName.substring( 1 );
		InputStream is = classLoader.getResourceAsStream(resourceName);
		try {
			if( is == null ){
				throw StandardRuntimeResource.createNamingExceptionFormatted("SRT475", new Object[]{ resourceName});
			}
			Properties props = new Properties();
			props.load( is );
			return props;
		} catch( IOException e ){
			throw StandardRuntimeResource.createNamingExceptionFormatted("SRT476", new Object[]{ resourceName, e.getMessage()});			
		} finally {
			// Close failures are ignored so they cannot replace the returned properties or an
			// earlier exception.
			try {
				if( is != null ){
					is.close();
				}
			} catch( IOException e ){
				//Ignore.  Nothing can be done.
			}
		}
	}

	private static LookupContextFactory createLookupContextFactory( ClassLoader classLoader, Hashtable props) throws NamingException{
		String lookupFactoryClassName = (String) props.get( LOOKUP_FACTORY_PROPERTY );
		
		if( lookupFactoryClassName == null ){
			throw StandardRuntimeResource.createNamingExceptionFormatted("SRT477", new Object[]{ LOOKUP_FACTORY_PROPERTY });
		}		

		try {
			// Static initializers run here, and the class needs an accessible no-arg constructor.
			// A load failure, an instantiation failure or a class that is not a
			// LookupContextFactory all become SRT478.
			Class cls = Class.forName( lookupFactoryClassName, true, classLoader);
			return (LookupContextFactory) cls.newInstance();
		} catch( Exception e ){
			throw StandardRuntimeResource.createNamingExceptionFormatted("SRT478", new Object[]{ lookupFactoryClassName, e.getMessage()});
		}
	}

	
	/**
	 * Creates a LookupContext based on the given properties.  It is generally recommended
	 * to use the LookupContextFactory methods instead since they will handle a lot of
	 * the boiler plate needed to create a LookupContext.
	 * */
	public abstract LookupContext createLookupContext( Hashtable props) throws NamingException;
	
    public static final String POOLED = "pooled";
    
	protected static Log log = LogFactory.getRuntimeLog();
	/**
	 * Set only by setDefaultFactory and never reset.
	 */
	private static boolean alwaysUseDefault;
    
	/**
	 * Change the name of the protocol to that used by the registry
	 */
	public static String fixProtocolName(String name)
	{
		//only rmi and queue protocols have changed
		if (name.equals("rmi") || name.equals("queue"))
			return name + "protocol";
		else
			return name;
	}
}
