package com.ixnodor.transform.runtime;

import com.ixnodor.transform.util.sql.connection.ConnectionPool;

import java.rmi.RemoteException;

import javax.naming.NamingException;

/**
 * This interface provides a way to get access to runtime components.
 * A LookupContext is used to lookup components.
 */
public interface LookupContext {
	
	/**
	 * Lookup an engine component.  This method will locate an
	 * engine component and return it.
	 * 
	 * @param name The name of the component
	 * @return The specified engine component.
	 */
	public Object lookupComponent(String name) throws NamingException;
	
	/**
	 * Lookup a Message component
	 */
	public Message lookupMessage(String name) throws NamingException;
	
	/**
	 * Lookup an ExternalMessage component
	 */
	public ExternalMessage lookupExternalMessage(String name) throws NamingException;

	/**
	 * Lookup an BatchMessage component
	 */
	public BatchMessage lookupBatchMessage(String name) throws NamingException;

	/**
	 * Lookup an InternalMessage component
	 */
	public InternalMessage lookupInternalMessage(String name) throws NamingException;
	
	/**
	 * Lookup an NormalizedObjectMapping component
	 */
	public NormalizedObjectMappingFormat lookupNormalizedObjectMappingFormat(String name) throws NamingException;

	/**
	 * Lookup a Validation component
	 */
	public MessageValidation lookupValidation(String xslFileName) throws NamingException;
	
	/**
	 * Lookup a BusinessTransaction component
	 */
	public BusinessTransaction lookupBusinessTransaction( String name) throws NamingException;
	
	/**
	 * Lookup a MessageMapping component
	 */
	public MessageMapping lookupMessageMapping(String name) throws NamingException;
	
	/**
	 * 
	 * Lookup a MessageFlow component
	 */
	public MessageFlow lookupMessageFlow(String name) throws NamingException;
	
	/**
	 * Lookup an InputFormat component
	 */
	public InputFormat lookupInputFormat(String name) throws NamingException;
	
	/**
	 * Lookup a OutputFormat Component
	 */
	public OutputFormat lookupOutputFormat(String name) throws NamingException;

	/**
	 * Lookup a Protocol Component
	 */
	public OutputProtocol lookupOutputProtocol( String name) throws NamingException;
	
	
	/**
	 * Lookup output protocol, translating old names to new names
	 */
	public OutputProtocol lookupOutputProtocol2( String name ) throws NamingException;
	
	/**
	 * Creates an active BatchContext.
	 */
	public BatchContext createBatchContext() throws NamingException;
	
	/**
	 * Destroys an BatchContext.
	 */
	public void destroyBatchContext( BatchContext batchCxt ) throws TransformException, RemoteException, NamingException;
	
/**
	 * Creates an active OutputContext.
	 */
	public OutputContext createOutputContext() throws NamingException;
	
	/**
	 * Destroys an OutputContext.
	 */
	public void destroyOutputContext( OutputContext outputCxt ) throws TransformException, RemoteException, NamingException;
	
	/**
	 * Lookup a PersistenceManager component
	 */
	public PersistenceManager lookupPersistenceManager( String name) throws NamingException;
	
	/**
	 * Lookup a ConnectionPool component
	 */
	public ConnectionPool lookupDataSource( String name) throws RemoteException, NamingException;
	
	
	
	
	/**
	 * Get the array of message names.
	 */
	public String[] getMessages() throws NamingException;
	
	/**
	 * Get the array of batch message names.
	 */
	public String[] getBatchMessages() throws NamingException;

	/**
	 * Get the array of internal message names.
	 */
	public String[] getInternalMessages() throws NamingException;
	
	/**
	 * Get the array of external message names.
	 */
	public String[] getExternalMessages() throws NamingException;

	/**
	 * Get the array of message flow names.
	 */
	public String[] getMessageFlows() throws NamingException;

	/**
	 * Get the array of message mapping names.
	 */
	public String[] getMessageMappings() throws NamingException;

	/**
	 * Get the array of input format names.
	 */
	public String[] getInputFormats() throws NamingException;

	/**
	 * Get the array of output format names.
	 */
	public String[] getOutputFormats() throws NamingException;

	/**
	 * Get the array of normalized object mapping names.
	 */
	public String[] getNormalizedObjectMappings() throws NamingException;

	/**
	 * The name follows javax.naming.Context.bind, and failures are reported as NamingException.
	 * The second argument is the object stored under the name.
	 */
	public void bind(String name, Object key) throws NamingException;
	
	/**
	 * Like bind, but for a name that may already be bound.
	 */
	public void rebind(String name, Object key) throws NamingException;
	
	/**
	 * This is the untyped lookup. The typed lookup methods above cover the known component kinds.
	 */
	public Object lookup(String name) throws NamingException;
	
	public void unbind(String name) throws NamingException;

	/**
	 * Typed as Object so this interface names no transaction API. Callers must cast the result.
	 */
	public Object getTransactionManager() throws NamingException;
	
	/**
	 * @return the VolanteServer object
	 */
	public VolanteServer getVolanteServer() throws NamingException;

}
