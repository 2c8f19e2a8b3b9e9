/*
 * Resolves runtime elements by name from two places. The Bindings of the running OSGIServerImpl
 * serve lookup, bind, rebind, unbind and the name listings, and the OSGi service registry serves
 * the typed lookups through lookupOSGI with a name filter. Bindings are fetched fresh on every
 * call, so each of those operations throws a NamingException when no server instance is set.
 * unbind stops an OSGi factory and parks it in the server's old bindings. A later bind or rebind
 * of the same name passes through applyOld, which reinitialises the parked factory from the new
 * one and binds that instance instead.
 */
package com.ixnodor.transform.runtime.osgi;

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
import com.ixnodor.transform.runtime.factory.CreateException;
import com.ixnodor.transform.runtime.factory.RuntimeElementFactory;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.runtime.osgi.factory.RuntimeElementFactoryOSGI;
import com.ixnodor.transform.util.ArrayUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.sql.connection.ConnectionPool;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.naming.NamingException;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

public class LookupContextOSGIImpl implements LookupContext
{
    protected static Log log = LogFactory.getRuntimeLog("simplert");
    private static final String BATCH_CONTEXT_HOME = "batchcontext";
    private static final String OUTPUT_CONTEXT_HOME = "outputcontext";
    /**
     * Passed to RuntimeElementFactory.create by lookupProxy; the no-argument constructor sets it
     * true, and the Hashtable constructor leaves it at its default of false.
     */
    boolean pooled;
    private static final String TRANSACTION_MANAGER_LOCATION = "TransactionManager";

    public LookupContextOSGIImpl() throws NamingException
    {
        pooled = true;
    }

    public LookupContextOSGIImpl(boolean pooled) throws NamingException
    {
        this.pooled = pooled;
    }

    public LookupContextOSGIImpl(Hashtable env) throws NamingException
    {

    }

    public boolean bindingExists(String name) throws NamingException
    {
        if (getBindings().get(name) != null)
        {
            return true;
        }
        return false;
    }

    public Object lookup(String name) throws NamingException
    {
        Object rteObj = getBindings().get(name);
        // A missing name becomes SIM109 rather than a null result, unlike bindingExists, which
        // reports it as false.
        if (rteObj == null)
        {
            throw SimpleResource.createNamingExceptionFormatted("SIM109", name);
        }
        return rteObj;
    }

    public Object lookupOSGI(Class klass, String name) throws NamingException
    {
        // The bundle is the one that loaded LookupContextFactoryOSGIImpl. Its context is null
        // unless that bundle is starting, active or stopping; in that case refs stays null and the
        // lookup fails with SIM109.
        Bundle osgiBundle = FrameworkUtil.getBundle(LookupContextFactoryOSGIImpl.class);
        try
        {
            BundleContext context = osgiBundle.getBundleContext();
            ServiceReference[] refs = null;
            if (context != null)
            {
                // The filter matches the service property name exactly; for example, name payIn
                // gives (name=payIn). A name containing filter syntax such as parentheses can make
                // the filter invalid, which ends in the SIM109 from the catch below.
                refs = context.getServiceReferences(klass.getName(),
                        "(name="
                        + name + ")");
            }
            if (refs != null && refs.length > 0)
            {
                // When several services match, only the first reference in the returned array is
                // used.
                return context.getService(refs[0]);
            }
            else
            {
                throw SimpleResource.createNamingExceptionFormatted(
                        "SIM109", name);
            }
        }
        catch (InvalidSyntaxException e)
        {
            throw SimpleResource.createNamingExceptionFormatted("SIM109",
                    name);
        }
    }

    private Bindings getBindings() throws NamingException
    {
        // Only OSGIServerImpl exposes the two binding maps, so the registered server must be of
        // that type.
        OSGIServerImpl osgi = (OSGIServerImpl) OSGIServerFactory.getInstance();
        if (osgi == null)
        {
            throw new NamingException("Volante OSGI Runtime not active");
        }
        return osgi.getBindings();
    }

    private Bindings getOldBindings() throws NamingException
    {
        OSGIServerImpl osgi = (OSGIServerImpl) OSGIServerFactory.getInstance();
        if (osgi == null)
        {
            throw new NamingException("Volante OSGI Runtime not active");
        }
        return osgi.getOldBindings();
    }

    /**
     * Factories are turned into instances through create with this context's pooled flag; any
     * other bound object, such as a ConnectionPool, is returned as is.
     */
    public Object lookupProxy(String jndiName) throws NamingException, CreateException, RemoteException
    {
        Object obj = lookup(jndiName);
        if (obj instanceof RuntimeElementFactory)
        {
            return ((RuntimeElementFactory) obj).create(pooled);
        }
        else
        {
            return obj;
        }
    }

    public InputFormat lookupInputFormat(String jndiName) throws NamingException
    {
        try
        {
            InputFormat inobj =  (InputFormat)lookupOSGI(InputFormat.class, jndiName);
            return inobj;
        }
        catch (Exception e)
        {
            // Any failure, including the SIM109 from lookupOSGI, is printed and rethrown as SIM110
            // carrying the original message.
            e.printStackTrace();
            throw SimpleResource.createNamingExceptionFormatted("SIM110", e.getMessage());
        }
    }

    public OutputFormat lookupOutputFormat(String jndiName) throws NamingException
    {
        return (OutputFormat)lookupOSGI(OutputFormat.class, jndiName);
    }

    public MessageFlow lookupMessageFlow(String jndiName) throws NamingException
    {
        return (MessageFlow) lookupOSGI(MessageFlow.class, jndiName);
    }

    public NormalizedObjectMappingFormat lookupNormalizedObjectMappingFormat(String jndiName) throws NamingException
    {
        return (NormalizedObjectMappingFormat)lookupOSGI(NormalizedObjectMappingFormat.class, jndiName);
    }

    public MessageValidation lookupValidation(String jndiName) throws NamingException
    {

        return (MessageValidation)lookupOSGI(MessageValidation.class, jndiName);
    }

    public Message lookupMessage(String jndiName) throws NamingException
    {
        // Tries the message kinds in the order external, business transaction, batch. Only the
        // batch attempt's exception reaches the caller, so a name found nowhere reports the batch
        // lookup's SIM109.
        try
        {
            return (Message)lookupOSGI(ExternalMessage.class, jndiName);
        }
        catch (NamingException ne)
        {
            try
            {
                return (Message)lookupOSGI(BusinessTransaction.class, jndiName);
            }
            catch (NamingException ne2)
            {
                return (Message)lookupOSGI(BatchMessage.class, jndiName);
            }

        }

    }

    public BusinessTransaction lookupBusinessTransaction(String jndiName) throws NamingException
    {
        return (BusinessTransaction)lookupOSGI(BusinessTransaction.class, jndiName);

    }

    public ExternalMessage lookupExternalMessage(String jndiName) throws NamingException
    {
        try
        {
            return (ExternalMessage)lookupOSGI(ExternalMessage.class, jndiName);
        }
        catch (NamingException ne)
        {
            // A name not registered as an ExternalMessage is retried as a BatchMessage, and that
            // second failure is the one the caller sees.
            return (ExternalMessage)lookupOSGI(BatchMessage.class, jndiName);
        }
    }

    public BatchMessage lookupBatchMessage(String jndiName) throws NamingException
    {
        return (BatchMessage)lookupOSGI(BatchMessage.class, jndiName);
    }

    public InternalMessage lookupInternalMessage(String jndiName) throws NamingException
    {
        // Internal messages are looked up only among BusinessTransaction services.
        return lookupBusinessTransaction(jndiName);
    }


    public MessageMapping lookupMessageMapping(String jndiName) throws NamingException
    {
        return (MessageMapping) lookupOSGI(MessageMapping.class, jndiName);
    }

    public PersistenceManager lookupPersistenceManager(String jndiName) throws NamingException
    {
        return (PersistenceManager) lookupOSGI(PersistenceManager.class, jndiName);
    }

    public Object lookupComponent(String jndiName) throws NamingException
    {
        return lookup(jndiName);
    }

    public OutputProtocol lookupOutputProtocol(String name) throws NamingException
    {
        // The name goes through LookupContextFactory.fixProtocolName first, so the service filter
        // matches on the normalised form, not on the name as passed.
        name = LookupContextFactory.fixProtocolName(name);
        return (OutputProtocol) lookupOSGI(OutputProtocol.class, name);
    }

    public OutputProtocol lookupOutputProtocol2(String jndiName) throws NamingException
    {
        return lookupOutputProtocol(jndiName);
    }

    public BatchContext createBatchContext() throws NamingException
    {
        return null;
    }

    public void destroyBatchContext(BatchContext context) throws TransformException, RemoteException, NamingException
    {
        context.endBatch();
    }

    public OutputContext createOutputContext() throws NamingException
    {
        return null;
    }

    public void destroyOutputContext(OutputContext context) throws TransformException, RemoteException, NamingException
    {
    }

    public synchronized void bind(String name, Object obj) throws NamingException
    {
        // The check and the put run under this instance's lock; unlike rebind, a name that is
        // already bound is never overwritten here.
        Bindings bindings = getBindings();
        if (bindings.get(name) != null)
        {
            // Object already exists
            throw SimpleResource.createNamingExceptionFormatted("SIM117", name);
        }
        obj = applyOld(name, obj);
        bindings.put(name, obj);
    }

    public void rebind(String name, Object obj) throws NamingException
    {
        // Replaces any current binding without checks; applyOld still runs, so a factory that
        // unbind parked under this name is reused.
        obj = applyOld(name, obj);
        getBindings().put(name, obj);
    }

    public void unbind(String name) throws NamingException
    {
        // Stop the factory and keep it so that a later bind of the same name can reuse it.
        Bindings bindings = getBindings();
        Object object = bindings.get(name);
        // Only RuntimeElementFactoryOSGI objects are stopped and parked. Any other object is
        // simply removed, and a name that is not bound reads back null, so the remove does
        // nothing.
        if (object instanceof RuntimeElementFactoryOSGI)
        {
            RuntimeElementFactoryOSGI rtObject = (RuntimeElementFactoryOSGI)object;
            // Stopping before parking means the parked factory stays stopped until applyOld
            // reinitialises it.
            rtObject.stop();
            getOldBindings().put(name, rtObject);
        }
        bindings.remove(name);
    }

    public Object getTransactionManager() throws NamingException
    {
        // Returns null rather than throwing when nothing is bound under
        // TRANSACTION_MANAGER_LOCATION; lookupUserTransaction returns the same object.
        return getBindings().get(LookupContextOSGIImpl.TRANSACTION_MANAGER_LOCATION);
    }

    public Object lookupUserTransaction() throws NamingException
    {
        return getBindings().get(LookupContextOSGIImpl.TRANSACTION_MANAGER_LOCATION);
    }

    /**
     * The OSGi runtime is managed through OSGIServer, which is no VolanteServer.
     */
    public com.ixnodor.transform.runtime.VolanteServer getVolanteServer() throws NamingException
    {
        throw new NamingException("The OSGi runtime has no VolanteServer; use OSGIServerFactory");
    }

    public ConnectionPool lookupDataSource(String jndiName) throws RemoteException, NamingException
    {
        // An unbound name fails with SIM109 from lookup; a bound object that is not a
        // ConnectionPool fails the cast with a ClassCastException.
        return (ConnectionPool) lookup(jndiName);
    }

    public String[] getInternalMessages() throws NamingException
    {
        return getContextBindings(InternalMessage.class);
    }

    public String[] getExternalMessages() throws NamingException
    {
        return getContextBindings(ExternalMessage.class);
    }

    public String[] getMessages() throws NamingException
    {
        // Passes the external names first and the internal names second to ArrayUtils.add, then
        // casts its result back to String[].
        return (String[]) ArrayUtils.add(getExternalMessages(), getInternalMessages());
    }

    public String[] getBatchMessages() throws NamingException
    {
        return getContextBindings(BatchMessage.class);
    }

    public String[] getInputFormats() throws NamingException
    {
        return getContextBindings(InputFormat.class);
    }

    public String[] getOutputFormats() throws NamingException
    {
        return getContextBindings(OutputFormat.class);
    }

    public String[] getNormalizedObjectMappings() throws NamingException
    {
        return getContextBindings(NormalizedObjectMappingFormat.class);
    }

    public String[] getMessageFlows() throws NamingException
    {
        return getContextBindings(MessageFlow.class);
    }


    public String[] getMessageMappings() throws NamingException
    {
        return getContextBindings(MessageMapping.class);
    }

    /**
     * Lists the names whose bound object is a RuntimeElementFactory with an interface class equal
     * to interfaceClass or a subtype of it. For example, with interfaceClass MessageFlow, a
     * factory whose getInterfaceClass returns MessageFlow is listed, while a ConnectionPool
     * binding is skipped. A null interfaceClass yields an empty array. The order follows the
     * HashSet of names, so it is unspecified.
     */
    String[] getContextBindings(Class interfaceClass) throws NamingException
    {
        Bindings bindings = getBindings();
        List collection = new ArrayList();
        // Looping over a copy of the names lets binds and unbinds go on meanwhile; a name unbound
        // after the copy reads back null and fails the instanceof test.
        Set names = bindings.names();
        for (Iterator it = names.iterator(); it.hasNext();)
        {
            String name = (String) it.next();
            Object obj = bindings.get(name);
            if ((obj instanceof RuntimeElementFactory))
            {
                RuntimeElementFactory rtFtactory = (RuntimeElementFactory) obj;
                try
                {
                    // A factory whose getInterfaceClass throws RemoteException is left out of the
                    // result without an error.
                    if (interfaceClass != null && interfaceClass.isAssignableFrom(rtFtactory.getInterfaceClass()))
                    {
                        collection.add(name);
                    }
                }
                catch (RemoteException e)
                {
                }
            }
        }
        return (String[]) collection.toArray(new String[collection.size()]);
    }

    /**
     * Only a new RuntimeElementFactoryOSGI can reuse a parked factory; any other object, or a name
     * with nothing parked, is bound as given.
     */
    private Object applyOld(String name, Object obj) throws NamingException
    {
        if (obj instanceof RuntimeElementFactoryOSGI)
        {
            RuntimeElementFactoryOSGI element = (RuntimeElementFactoryOSGI) obj;
            // unbind puts only RuntimeElementFactoryOSGI objects into the old bindings, which is
            // the type this cast expects.
            RuntimeElementFactoryOSGI old = (RuntimeElementFactoryOSGI) getOldBinding(name);
            if (old != null)
            {
                // The parked instance is reinitialised from the new factory, leaves the old
                // bindings and is returned in place of the new one. The object bound under the
                // name is therefore the one that unbind stopped earlier.
                old.reinit(element);
                removeOldBinding(name);
                obj = old;
            }
        }
        return obj;
    }

    private RuntimeElementFactory getOldBinding(String name) throws NamingException
    {
        return (RuntimeElementFactory) getOldBindings().get(name);
    }

    private void removeOldBinding(String name) throws NamingException
    {
        getOldBindings().remove(name);
    }

}
