package com.ixnodor.transform.runtime.simple;

import com.ixnodor.transform.runtime.BatchContext;
import com.ixnodor.transform.runtime.BatchMessage;
import com.ixnodor.transform.runtime.BusinessTransaction;
import com.ixnodor.transform.runtime.ExternalMessage;
import com.ixnodor.transform.runtime.InputFormat;
import com.ixnodor.transform.runtime.InternalMessage;
import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.LookupContextFactory;
import com.ixnodor.transform.runtime.Message;
import com.ixnodor.transform.runtime.MessageFlow;
import com.ixnodor.transform.runtime.MessageMapping;
import com.ixnodor.transform.runtime.MessageValidation;
import com.ixnodor.transform.runtime.NormalizedObjectMappingFormat;
import com.ixnodor.transform.runtime.OutputContext;
import com.ixnodor.transform.runtime.OutputFormat;
import com.ixnodor.transform.runtime.OutputProtocol;
import com.ixnodor.transform.runtime.PersistenceManager;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.VolanteServer;
import com.ixnodor.transform.runtime.factory.CreateException;
import com.ixnodor.transform.runtime.factory.RuntimeElementFactory;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.util.ArrayUtils;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.sql.connection.ConnectionPool;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.naming.NamingException;

/**
 * A simple implementation of the LookupContext.
 * 
 * <p>
 * The objects are binded in a bindings.
 */
public class LookupContextSimpleImpl implements LookupContext {

	protected static Log log = LogFactory
			.getRuntimeLog("simplert");

	private static final String BATCH_CONTEXT_HOME = "batchcontext"; //NOI18N

	private static final String OUTPUT_CONTEXT_HOME = "outputcontext"; //NOI18N

	/**
	 * A flag indicating that the LookupContext uses pools for requests. If true
	 * (default value) the implementation uses pools to return object from
	 * lookup* methods.
	 */
	boolean pooled;

	private static final String TRANSACTION_MANAGER_LOCATION = "TransactionManager"; //NOI18N

	/**
	 * Creates new implementation.
	 */
	public LookupContextSimpleImpl() throws NamingException {
		// The no-argument constructor always pools.
		pooled = true; // use pooled
	}

	/**
	 * Creates the LookupContext.
	 * 
	 * @param pooled
	 *            A flag indicating that the LookupContext uses pools for
	 *            requests. If true (default value) the implementation uses
	 *            pools to return object from lookup* methods.
	 */
	public LookupContextSimpleImpl(boolean pooled) throws NamingException {
		this.pooled = pooled;
	}

	/**
	 * Creates the lookup context.
	 */
	public LookupContextSimpleImpl(Hashtable props) throws NamingException {
		pooled = true; // use pooled
	}

	/**
	 * A name bound to null cannot be told apart from an unbound one, and both throw.
	 */
	public Object lookup(String name) throws NamingException {
		Object result = getBindings().get(name);
		if (result == null) {
			throw SimpleResource.createNamingExceptionFormatted("SIM109", name); // NOI18N
		}
		return result;
	}

	/**
	 * Returns the object bounded to the <code>name</code>
	 * 
	 * @throws NamingException
	 *             if nothing is bound to the name.
	 */
	public Object lookup(String name, String typeName) throws NamingException {
		Object result = getBindings().get(name);
		if (result == null) {
			throw SimpleResource.createNamingExceptionFormatted("SIM109", new String[] { name, typeName }); // NOI18N
		}
		return result;
	}

	/**
	 * Every instance shares the bindings of the single SimpleServer. The instance itself holds
	 * only the pooled flag.
	 */
	private Bindings getBindings() {
		return SimpleServer.getInstance().getBindings();
	}

	/**
	 * Looks up the <code>name</code> and returns an object which is an
	 * instance of <code>type</code>.
	 * 
	 * This method is called by other lookup* methods.
	 */
	private Object lookupRuntimeElementFactoryObject(String name, Class type)
			throws NamingException {
		// The display form of the simple class name is used only in error messages.
		String typeName = StringUtils.lastRightStr(type.getName(), "."); //NOI18N
		typeName = StringUtils.toDisplayName(typeName);

		Object o = lookup(name, typeName);
		if (o instanceof RuntimeElementFactory) {
			RuntimeElementFactory factory = (RuntimeElementFactory) o;
			try {
				// Each lookup creates a new object from the bound factory, passing on this
				// context's pooled flag.
				Object remote = factory.create(pooled);
				// A created object of the wrong type falls through to SIM109A, just like a binding
				// that is not a factory. Remote and create failures keep only their message, and
				// any other exception becomes SIM110.
				if (type.isInstance(remote)) {
					return remote;
				}
			} catch (RemoteException e) {
				throw new NamingException(e.getMessage());
			} catch (CreateException e) {
				throw new NamingException(e.getMessage());
			} catch (Exception e) {
				throw SimpleResource.createNamingExceptionFormatted("SIM110", e.getMessage());
			}
			throw SimpleResource.createNamingExceptionFormatted("SIM109A", new String[] { name, typeName }); // NOI18N
		} else {
			throw SimpleResource.createNamingExceptionFormatted("SIM109A", new String[] { name, typeName }); // NOI18N			
		}

	}

	private RuntimeElementFactory lookupRuntimeElementFactoryOrNull(String name)
			throws NamingException {
		Object o = getBindings().get(name);
		if (o instanceof RuntimeElementFactory) {
			return (RuntimeElementFactory) o;
		}
		return null;
	}

	public InputFormat lookupInputFormat(String name) throws NamingException {
		return (InputFormat) lookupRuntimeElementFactoryObject(name,
				InputFormat.class);
	}

	public OutputFormat lookupOutputFormat(String name) throws NamingException {
		return (OutputFormat) lookupRuntimeElementFactoryObject(name,
				OutputFormat.class);
	}

	public MessageFlow lookupMessageFlow(String name) throws NamingException {
		return (MessageFlow) lookupRuntimeElementFactoryObject(name,
				MessageFlow.class);
	}

	public Object lookupElement(String name, Class cls) throws NamingException {
		return lookupRuntimeElementFactoryObject(name, cls);
	}

	public NormalizedObjectMappingFormat lookupNormalizedObjectMappingFormat(
			String name) throws NamingException {
		return (NormalizedObjectMappingFormat) lookupRuntimeElementFactoryObject(
				name, NormalizedObjectMappingFormat.class);
	}

	public MessageValidation lookupValidation(String name)
			throws NamingException {
		return (MessageValidation) lookupRuntimeElementFactoryObject(name,
				MessageValidation.class);
	}

	public Message lookupMessage(String name) throws NamingException {
		return (Message) lookupRuntimeElementFactoryObject(name, Message.class);
	}

	public BusinessTransaction lookupBusinessTransaction(String name)
			throws NamingException {
		return (BusinessTransaction) lookupRuntimeElementFactoryObject(name,
				BusinessTransaction.class);
	}

	public ExternalMessage lookupExternalMessage(String name)
			throws NamingException {
		return (ExternalMessage) lookupRuntimeElementFactoryObject(name,
				ExternalMessage.class);
	}

	public BatchMessage lookupBatchMessage(String name) throws NamingException {
		return (BatchMessage) lookupRuntimeElementFactoryObject(name,
				BatchMessage.class);
	}

	/**
	 * Internal messages are looked up as business transactions, so the bound factory must produce
	 * a BusinessTransaction.
	 */
	public InternalMessage lookupInternalMessage(String name)
			throws NamingException {
		return lookupBusinessTransaction(name);
	}

	public MessageMapping lookupMessageMapping(String name)
			throws NamingException {
		return (MessageMapping) lookupRuntimeElementFactoryObject(name,
				MessageMapping.class);
	}

	public PersistenceManager lookupPersistenceManager(String name)
			throws NamingException {
		return (PersistenceManager) lookupRuntimeElementFactoryObject(name,
				PersistenceManager.class);
	}

	/**
	 * Looks up user component.
	 * 
	 * Returns the object associated with name.
	 */
	public Object lookupComponent(String name) throws NamingException {
		return lookup(name);
	}

	public OutputProtocol lookupOutputProtocol(String name)
			throws NamingException {
		// The name is normalized by fixProtocolName before lookup. lookupOutputProtocol2 behaves
		// the same way.
		String protocolName = LookupContextFactory.fixProtocolName(name);
		return (OutputProtocol) lookupRuntimeElementFactoryObject(protocolName,
				OutputProtocol.class);
	}

	public OutputProtocol lookupOutputProtocol2(String name)
			throws NamingException {
		return lookupOutputProtocol(name);
	}

	/**
	 * Batch and output contexts come from factories bound under the fixed names "batchcontext" and
	 * "outputcontext", and each call creates a new one.
	 */
	public BatchContext createBatchContext() throws NamingException {
		return (BatchContext) lookupRuntimeElementFactoryObject(
				BATCH_CONTEXT_HOME, BatchContext.class);
	}

	public void destroyBatchContext(BatchContext bc) throws TransformException,
			RemoteException, NamingException {
		// Destroying a batch context ends its batch. Output contexts need no teardown here.
		bc.endBatch();
	}

	public OutputContext createOutputContext() throws NamingException {
		return (OutputContext) lookupRuntimeElementFactoryObject(
				OUTPUT_CONTEXT_HOME, OutputContext.class);
	}

	/**
	 * Destroys created output context.
	 * 
	 * This implementation does nothing.
	 * 
	 * @param bc
	 *            an previously created output context
	 */
	public void destroyOutputContext(OutputContext bc)
			throws TransformException, RemoteException, NamingException {
	}

	/**
	 * Binds the name and object.
	 * 
	 * @throws NamingException
	 *             if the name is already bound.
	 */
	public void bind(String name, Object obj) throws NamingException {
		// A name currently bound to null counts as free and can be bound again.
		Bindings cxt = getBindings();
		Object previousBinding = cxt.get(name);
		if (previousBinding != null) {
			throw SimpleResource.createNamingExceptionFormatted("SIM117", name); //NOI18N
		}
		cxt.put(name, obj);
	}

	/**
	 * Force to rebind the name and object.
	 */
	public void rebind(String name, Object obj) throws NamingException {
		Bindings cxt = getBindings();
		// Replaces any existing binding without checking.
		cxt.put(name, obj);
	}

	/**
	 * Unbinds the object referenced by <code>name<code> from the context,
	 * removing it from the namespace.
	 */
	public void unbind(String name) throws NamingException {
		Bindings cxt = getBindings();
		// Unbinding a name that is not bound raises no error.
		cxt.remove(name);
	}

	/**
	 * Gets the transaction manager.
	 * 
	 * Returns null if there is no transaction manager.
	 */
	public Object getTransactionManager() throws NamingException {
		Bindings cxt = getBindings();
		// Returns null when nothing is bound, unlike lookup, which throws.
		Object transactionManager = cxt.get(TRANSACTION_MANAGER_LOCATION);
		return transactionManager;

	}

	/**
	 * Lookup UserTransaction.
	 * 
	 * @return the object bound as the transaction manager, or null if there is
	 *         none.
	 */
	public Object lookupUserTransaction() throws NamingException {
		Bindings cxt = getBindings();
		// Reads the same binding as getTransactionManager.
		Object transactionManager = cxt.get(TRANSACTION_MANAGER_LOCATION);
		return transactionManager;
	}

	public ConnectionPool lookupDataSource(String name) throws RemoteException,
			NamingException {
		// Throws NamingException if the name is unbound, and ClassCastException if the bound
		// object is not a ConnectionPool.
		return (ConnectionPool) lookup(name);
	}

	/**
	 * Returns the array of names of all binded internal messages.
	 */
	public String[] getInternalMessages() throws NamingException {
		return getContextBindings(InternalMessage.class);
	}

	/**
	 * Returns the array of names of all binded external messages.
	 */

	public String[] getExternalMessages() throws NamingException {
		return getContextBindings(ExternalMessage.class);
	}

	/**
	 * Returns the array of names of all binded messages.
	 */

	public String[] getMessages() throws NamingException {
		// External message names come first, then internal ones.
		return (String[]) ArrayUtils.add(getExternalMessages(),
				getInternalMessages());
	}

	/**
	 * Returns the array of names of all binded batch messages.
	 */
	public String[] getBatchMessages() throws NamingException {
		return getContextBindings(BatchMessage.class);
	}

	/**
	 * Returns the array of names of all binded input formats.
	 */
	public String[] getInputFormats() throws NamingException {
		return getContextBindings(InputFormat.class);
	}

	/**
	 * Returns the array of names of all binded output formats.
	 */
	public String[] getOutputFormats() throws NamingException {
		return getContextBindings(OutputFormat.class);
	}

	/**
	 * Returns the array of names of all bound NOM formats.
	 */
	public String[] getNormalizedObjectMappings() throws NamingException {
		return getContextBindings(NormalizedObjectMappingFormat.class);
	}

	/**
	 * Returns the array of names of all binded message flows.
	 */
	public String[] getMessageFlows() throws NamingException {
		return getContextBindings(MessageFlow.class);
	}

	/**
	 * Returns the array of names of all binded messages mappings.
	 */
	public String[] getMessageMappings() throws NamingException {
		return getContextBindings(MessageMapping.class);
	}

	/**
	 * Returns the reference to the server.
	 */
	public VolanteServer getVolanteServer() {
		return SimpleServer.getInstance();
	}

	/**
	 * Iterates a snapshot of the names and re-reads each value, so a name unbound in the meantime
	 * yields null and is skipped. A factory matches when its interface class is assignable to cls,
	 * so subinterfaces count. Factories whose getInterfaceClass throws RemoteException are left
	 * out, and a null cls yields an empty array.
	 */
	String[] getContextBindings(Class cls) throws NamingException {
		Bindings cxt = getBindings();
		List boundNames = new ArrayList();
		Set set = cxt.names();
		Iterator iterator = set.iterator();

		while (iterator.hasNext()) {
			String lookupName = (String) iterator.next();
			Object value = cxt.get(lookupName);
			if (value instanceof RuntimeElementFactory) {
				RuntimeElementFactory factory = (RuntimeElementFactory) value;
				try {
					if (cls != null
							&& cls.isAssignableFrom(factory.getInterfaceClass())) {
						boundNames.add(lookupName);
					}
				} catch (RemoteException e) {
					// ignore
				}
			}
		}
		// Names come out in set iteration order, unsorted.
		return (String[]) boundNames.toArray(new String[boundNames
				.size()]);
	}

}
