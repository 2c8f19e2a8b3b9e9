package com.ixnodor.transform.runtime;

import com.ixnodor.transform.util.sql.connection.ConnectionPool;

import java.rmi.RemoteException;

import javax.naming.NamingException;

/**
 * This is a context for the trigger process.
 */
public class TriggerContextImpl extends AbstractTriggerContext
{
    /**
     * May be null. The first lookup then resolves it from the business transaction's class and
     * keeps it for all later calls.
     */
    LookupContext cxt = null;

    /**
     * Creates a trigger context.
     */
    public TriggerContextImpl(LookupContext cxt, BusinessTransaction businessTransaction)
    {
        super(businessTransaction);
        this.cxt = cxt;
    }

    /**
     * Resolves the lookup context lazily. A null context needs a non-null businessTransaction, or
     * getClass throws NullPointerException. The check is not synchronized, so two threads arriving
     * first may each resolve one, and the last assignment is kept.
     */
    private LookupContext getLookupContext() throws NamingException
    {
        if (cxt == null)
            cxt = LookupContextFactory.getLookupContext(businessTransaction.getClass());
        return cxt;
    }

    /**
     * Looks up a registered normalized object mapping format.
     */
    public NormalizedObjectMappingFormat lookupNormalizedObjectMappingFormat(String name) throws NamingException
    {
         // This and every method below resolve the lookup context first, so each can throw
         // NamingException from that step before the named lookup itself runs.
         return getLookupContext().lookupNormalizedObjectMappingFormat(name);
    }


    /**
     * Looks up a registered message validation.
     */
    public MessageValidation lookupValidation(String name) throws NamingException
    {
        return getLookupContext().lookupValidation(name);
    }


    /**
     * Looks up a registered message object.
     */
    public Message lookupMessage(String name) throws NamingException
    {
        return getLookupContext().lookupMessage(name);
    }

    /**
     * Looks up a registered output format.
     */
    public OutputFormat lookupOutputFormat(String name) throws NamingException
    {
        return getLookupContext().lookupOutputFormat(name);
    }

    /**
     * Looks up a registered message flow.
     */
    public MessageFlow lookupMessageFlow(String name) throws NamingException
    {
        return getLookupContext().lookupMessageFlow(name);
    }

    /**
     * Looks up a registered input format.
     */
    public InputFormat lookupInputFormat(String name) throws NamingException
    {
        return getLookupContext().lookupInputFormat(name);
    }

    /**
     * Looks up a registered bean.
     */
    public Object lookupComponent(String name) throws NamingException
    {
        return getLookupContext().lookupComponent(name);
    }

    /**
     * Looks up a registered business transaction.
     */
    public BusinessTransaction lookupBusinessTransaction(String name) throws NamingException
    {
        return getLookupContext().lookupBusinessTransaction(name);
    }

    /**
     * Looks up a registered external message.
     */
    public ExternalMessage lookupExternalMessage(String name) throws NamingException
    {
        return getLookupContext().lookupExternalMessage(name);
    }

    /**
     * Looks up a registered batch message.
     */
    public BatchMessage lookupBatchMessage(String name) throws NamingException
    {
        return getLookupContext().lookupBatchMessage(name);
    }

    /**
     * Looks up a registered internal message.
     */
    public InternalMessage lookupInternalMessage(String name)
            throws NamingException
    {
        return getLookupContext().lookupInternalMessage(name);
    }

    /**
     * Looks up a registered message mapping.
     */
    public MessageMapping lookupMessageMapping(String name)
            throws NamingException
    {
        return getLookupContext().lookupMessageMapping(name);
    }

    /**
     * Looks up an output protocol.
     */
    public OutputProtocol lookupOutputProtocol(String name)
            throws NamingException
    {
        return getLookupContext().lookupOutputProtocol(name);
    }

    /**
     * Looks up an output protocol through the alternate lookup.
     */
    public OutputProtocol lookupOutputProtocol2(String name)
            throws NamingException
    {
        return getLookupContext().lookupOutputProtocol2(name);
    }

    /**
     * Creates a batch context.
     */
    public BatchContext createBatchContext() throws NamingException
    {
        return getLookupContext().createBatchContext();
    }

    /**
     * Destroys a batch context.
     */
    public void destroyBatchContext(BatchContext bc)
            throws TransformException, RemoteException, NamingException
    {
        // Hands the context back to the same lookup context that createBatchContext draws from,
        // not to any other.
        getLookupContext().destroyBatchContext(bc);
    }

    /**
     * Creates an output context.
     */
    public OutputContext createOutputContext() throws NamingException
    {
        return getLookupContext().createOutputContext();
    }

    /**
     * Destroys an output context.
     */
    public void destroyOutputContext(OutputContext bc)
            throws TransformException, RemoteException, NamingException
    {
        // Pairs with createOutputContext above and goes through the same lookup context.
        getLookupContext().destroyOutputContext(bc);
    }

    /**
     * Looks up a registered data source.
     */
    public ConnectionPool lookupDataSource(String name)
            throws RemoteException, NamingException
    {
        return getLookupContext().lookupDataSource(name);
    }

    /**
     * Looks up a registered persistence manager by name.
     */
    public PersistenceManager lookupPersistenceManager(String name) throws NamingException
    {
        return getLookupContext().lookupPersistenceManager(name);
    }

    /**
     * These name listings come straight from the lookup context; nothing here copies, filters or
     * sorts them.
     */
    public String[] getInternalMessages() throws NamingException
    {
        return getLookupContext().getInternalMessages();
    }

    public String[] getExternalMessages() throws NamingException
    {
        return getLookupContext().getExternalMessages();
    }

    public String[] getMessages() throws NamingException
    {
        return getLookupContext().getMessages();
    }

    public String[] getBatchMessages() throws NamingException
    {
        return getLookupContext().getBatchMessages();
    }

    public String[] getInputFormats() throws NamingException
    {
        return getLookupContext().getInputFormats();
    }

    public String[] getOutputFormats() throws NamingException
    {
        return getLookupContext().getOutputFormats();
    }

    public String[] getNormalizedObjectMappings() throws NamingException
    {
        return getLookupContext().getNormalizedObjectMappings();
    }

    public String[] getMessageFlows() throws NamingException
    {
        return getLookupContext().getMessageFlows();
    }

    public String[] getMessageMappings() throws NamingException
    {
        return getLookupContext().getMessageMappings();
    }

    /**
     * Binds a name to an object.
     */
    public void bind(java.lang.String name, java.lang.Object obj)
            throws NamingException {
        // bind, rebind, lookup and unbind act on the resolved lookup context's name space. Trigger
        // contexts built by one factory with a non-null lookup context therefore see each other's
        // bindings.
        getLookupContext().bind(name, obj);
    }

    /**
     * Rebinds a name to an object.
     */
    public void rebind(java.lang.String name, java.lang.Object obj)
            throws NamingException {
        getLookupContext().rebind(name, obj);
    }

    /**
     * Looks a variable name in the bound name space.
     */
    public java.lang.Object lookup(java.lang.String name)
            throws NamingException {
        return getLookupContext().lookup(name);
    }

    /**
     * Unbinds a variable name from the bound name space.
     */
    public void unbind(java.lang.String name) throws NamingException {
        getLookupContext().unbind(name);
    }

    /**
     * Returns a transaction manager.
     */
    public Object getTransactionManager() throws NamingException {
        // Typed as Object; callers cast to whatever the lookup context supplies.
        return getLookupContext().getTransactionManager();
    }

    /**
     * Returns a volante server.
     */
    public VolanteServer getVolanteServer() throws NamingException {
        return getLookupContext().getVolanteServer();
    }
}
