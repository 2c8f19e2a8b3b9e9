/*
 * Memoizes runtime components by name so repeated lookups skip the LookupContext. Every typed
 * lookup and createServiceObject share one HashMap keyed only by name. Each typed method first
 * tests the cached value with instanceof and on a miss asks the LookupContext, then stores the
 * result under the name. createServiceObject instead loads a class through the service element's
 * class loader and builds an instance with its no-argument constructor. Because the map is shared,
 * two kinds of component stored under the same name replace each other.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.naming.NamingException;

public class LookupCache {
	public LookupCache( ServiceElement serviceElement, LookupContext lcxt ){
		this.serviceElement = serviceElement;
		this.lcxt = lcxt; 
	}
	
	private ServiceElement serviceElement;
	LookupContext lcxt;
	/**
	 * Holds components of every kind, keyed by name alone, with no separate space per component
	 * type.
	 */
	Map lookupCache = new HashMap( 5 );
	
	protected static Log log = LogFactory.getLog(LookupCache.class);
	
	public LookupContext getLookupContext(){
		return lcxt;
	}

	public Object lookupGeneric(String name) throws NamingException {
		Object obj = lookupCache.get( name );
		// A cached null fails this test, so a name whose lookup returned null is looked up again
		// on every call.
		if( obj != null ){
			return obj;
		} else {
			Object toRet = getLookupContext().lookupComponent(name);
			lookupCache.put( name, toRet );
			return toRet;
		}
	}
	
	public Object createServiceObject(String name, String className) throws NamingException, RemoteException {
		Object obj;
		try{  
			obj = lookupCache.get( name );
		
			// The class is loaded without running its static initializers and is resolved from the
			// service element's class loader. isInstance is false for a null entry, so a name not
			// yet cached gets a new instance.
			Class reportClass = Class.forName(className, false, serviceElement.getClass().getClassLoader());
		    if(reportClass.isInstance(obj)){
		    	return obj;
		    }else{
		    	obj = reportClass.newInstance();
		    	lookupCache.put( name, obj );
		    	return obj;
		    } 
		}    
		catch (Exception e) {     
			log.error("Error creating '"+name+"'", e);
			throw new NamingException("Error creating '"+name+"'");
		}
		
	}
	
	public Message lookupMessage(String name) throws NamingException {
		Object obj = lookupCache.get( name );
		// If "X" was cached as a MessageFlow, this test fails, and the Message looked up now
		// replaces that entry under "X".
		if( obj instanceof Message ){
			return (Message) obj;			
		} else {
			Message toRet = getLookupContext().lookupMessage(name);
			lookupCache.put( name, toRet );
			return toRet;
		}
	}

	public ExternalMessage lookupExternalMessage(String name) throws NamingException {
		Object obj = lookupCache.get( name );
		if( obj instanceof ExternalMessage ){
			return (ExternalMessage) obj;			
		} else {
			ExternalMessage toRet = getLookupContext().lookupExternalMessage(name);
			lookupCache.put( name, toRet );
			return toRet;
		}
	}

	public BatchMessage lookupBatchMessage(String name) throws NamingException {
		Object obj = lookupCache.get( name );
		if( obj instanceof BatchMessage ){
			return (BatchMessage) obj;			
		} else {
			BatchMessage toRet = getLookupContext().lookupBatchMessage(name);
			lookupCache.put( name, toRet );
			return toRet;
		}
	}

	public InternalMessage lookupInternalMessage(String name) throws NamingException {
		Object obj = lookupCache.get( name );
		if( obj instanceof InternalMessage ){
			return (InternalMessage) obj;			
		} else {
			InternalMessage toRet = getLookupContext().lookupInternalMessage(name);
			lookupCache.put( name, toRet );
			return toRet;
		}
	}

	public MessageMapping lookupMessageMapping(String name) throws NamingException {
		Object obj = lookupCache.get( name );
		if( obj instanceof MessageMapping ){
			return (MessageMapping) obj;			
		} else {
			MessageMapping toRet = getLookupContext().lookupMessageMapping(name);
			lookupCache.put( name, toRet );
			return toRet;
		}
	}

	public MessageFlow lookupMessageFlow(String name) throws NamingException {
		Object obj = lookupCache.get( name );
		if( obj instanceof MessageFlow ){
			return (MessageFlow) obj;			
		} else {
			MessageFlow toRet = getLookupContext().lookupMessageFlow(name);
			lookupCache.put( name, toRet );
			return toRet;
		}
	}

	public PersistenceManager lookupPersistenceManager(String name) throws NamingException {
		Object obj = lookupCache.get( name );
		if( obj instanceof PersistenceManager ){
			return (PersistenceManager) obj;			
		} else {
			PersistenceManager toRet = getLookupContext().lookupPersistenceManager(name);
			lookupCache.put( name, toRet );
			return toRet;
		}
	}
	
	public OutputProtocol lookupOutputProtocol(String name) throws NamingException {
		Object obj = lookupCache.get( name );
		if( obj instanceof OutputProtocol ){
			return (OutputProtocol) obj;			
		} else {
			// Uses lookupOutputProtocol2, which per the LookupContext contract translates old
			// protocol names before looking them up.
			OutputProtocol toRet = getLookupContext().lookupOutputProtocol2(name);
			lookupCache.put( name, toRet );
			return toRet;
		}
	}

	public void cleanup(){
		for (Iterator iter = lookupCache.entrySet().iterator(); iter
				.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			Object key = entry.getKey();
			Object value = entry.getValue();
		
		}
	}
	
}
