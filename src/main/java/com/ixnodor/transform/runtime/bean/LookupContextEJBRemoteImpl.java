/*
 * Resolves named runtime components through the JNDI context cxt inherited from
 * LookupContextEJBImpl: formats, messages, flows, mappings, validations, persistence managers,
 * output protocols, and batch and output contexts. Most lookup methods follow the same steps. Each
 * loads its home interface by name once, caches it in a static field shared by every instance, and
 * passes it to the private lookup helper. The helper narrows and type-checks the bound object. The
 * method then calls create() and returns the new remote proxy, reporting RemoteException as SRT715
 * and CreateException as SRT712. The get... methods reuse the same cached classes with
 * getContextBindings to list bound names. lookupOutputProtocol2 tries a static table of local
 * protocol classes before falling back to JNDI.
 */
package com.ixnodor.transform.runtime.bean;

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
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.util.ArrayUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.sql.connection.ConnectionPool;
import com.ixnodor.transform.util.sql.connection.DataSourceConnectionPool;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.sql.DataSource;

/**
 * An implementation of LookupContext for EJB remotes.
 */
public class LookupContextEJBRemoteImpl extends LookupContextEJBImpl implements LookupContext {

    /**
     * Shared by all instances; in this class it is written to only by createBatchContext, which
     * logs the RemoteException before converting it.
     */
    protected static final Log log = LogFactory.getRuntimeLog("transformbeans");

    /**
     * Performs a lookup and casts the JNDI object to a EJB home of the given interface.
     */
    private Object lookup(String name, Class cls) throws NamingException {
        // A NamingException here, for example when the name is not bound, propagates to the caller
        // unchanged.
        Object obj = cxt.lookup(name);
        // narrow converts an RMI-IIOP stub to the requested interface type, where a plain Java
        // cast could fail; if the object cannot be narrowed, narrow itself throws
        // ClassCastException, which this method does not convert.
        obj = PortableRemoteObject.narrow(obj, cls);
        // Rejects a null binding or one that is not an instance of the requested home class; the
        // error text always carries the "Message Flow" label and "Cast exception", whichever type
        // was requested.
        if ((obj == null) || (!cls.isInstance(obj)))
            throw BeanResource.createNamingExceptionFormatted("SRT712", new Object[] {"Message Flow", name, "Cast exception"});
        // Callers cast this result to their specific home type; after the isInstance check above,
        // that cast matches the class they passed in.
        return obj;
    }
    /**
     * Looks up an InputFormatBeanand returns an InputFormat proxy.
     */
    public InputFormat lookupInputFormat(String name) throws NamingException {
        // The Class is loaded by name only on the first call and then kept in the static field, so
        // later calls skip Class.forName.
        Class cls = this.inputFormatHomeClass;
        if (cls == null) {
            try {
                cls = Class.forName("com.ixnodor.transform.runtime.bean.InputFormatHome");
            } catch (ClassNotFoundException cnfe) {
                // A missing home interface is raised as a linkage Error rather than a
                // NamingException, so callers that catch only NamingException will not handle it.
                throw new NoClassDefFoundError(cnfe.getMessage());
            }
            this.inputFormatHomeClass = cls;
        }

        InputFormatHome home = (InputFormatHome) lookup(name, cls);
        try {
            // create() asks the EJB home for a new bean reference, which is returned as the
            // InputFormat interface.
            return home.create();
        } catch (RemoteException re) {
            // Detail text for the formatted message is the component label, the requested name,
            // and the underlying exception message; SRT715 is used for remote failures and SRT712
            // for create failures.
            throw BeanResource.createNamingExceptionFormatted("SRT715", new Object[] {"Input Format", name, re.getMessage()});
        } catch (CreateException ce) {
            throw BeanResource.createNamingExceptionFormatted("SRT712", new Object[] {"Input Format", name, ce.getMessage()});
        }
    }
    /**
     * Looks up an OutputFormatBeanand returns an OutputFormat proxy.
     */
    public OutputFormat lookupOutputFormat(String name) throws NamingException {
        // Same lazy-load, lookup and create sequence as lookupInputFormat, using the
        // OutputFormatHome cache and the "Output Format" label.
        Class cls = this.outputFormatHomeClass;
        if (cls == null) {
            try {
                cls = Class.forName("com.ixnodor.transform.runtime.bean.OutputFormatHome");
            } catch (ClassNotFoundException cnfe) {
                throw new NoClassDefFoundError(cnfe.getMessage());
            }
            this.outputFormatHomeClass = cls;
        }

        OutputFormatHome home = (OutputFormatHome) lookup(name, cls);
        try {
            return home.create();
        } catch (RemoteException re) {
            throw BeanResource.createNamingExceptionFormatted("SRT715", new Object[] {"Output Format", name, re.getMessage()});
        } catch (CreateException ce) {
            throw BeanResource.createNamingExceptionFormatted("SRT712", new Object[] {"Output Format", name, ce.getMessage()});
        }
    }

    /**
     * Looks up an MesasgeFlowand returns an MessageFlow proxy.
     */
    public MessageFlow lookupMessageFlow(String name) throws NamingException {
        Class cls = this.messageFlowHomeClass;
        if (cls == null) {
            try {
                cls = Class.forName("com.ixnodor.transform.runtime.bean.MessageFlowHome");
            } catch (ClassNotFoundException cnfe) {
                throw new NoClassDefFoundError(cnfe.getMessage());
            }
            this.messageFlowHomeClass = cls;
        }

        // The helper has already checked the object against MessageFlowHome; a ClassCastException
        // raised inside it is not covered by the catch blocks below.
        Object obj = lookup(name, cls);

        try {
            // A second type check before the cast; the else branch raises the same SRT712 code
            // with a flow-specific detail text.
            if (obj instanceof MessageFlowHome) {
                MessageFlowHome home = (MessageFlowHome) obj;
                return home.create();
            } else {
                throw BeanResource.createNamingExceptionFormatted("SRT712", new Object[] {"Message Flow", name, "Cannot cast to message flow"});
            }
        } catch (RemoteException re) {
            throw BeanResource.createNamingExceptionFormatted("SRT715", new Object[] {"Message Flow", name, re.getMessage()});
        } catch (CreateException ce) {
            throw BeanResource.createNamingExceptionFormatted("SRT712", new Object[] {"Message Flow", name, ce.getMessage()});
        } catch (ClassCastException e) {
            throw BeanResource.createNamingExceptionFormatted("SRT712", new Object[] {"Message Flow", name, e.getMessage()});
        }
    }

    /**
     * Looks up an NormalizedObjectMapping and returns an NormalizedObjectMapping proxy.
     */
    public NormalizedObjectMappingFormat lookupNormalizedObjectMappingFormat(String name) throws NamingException {
        // Same sequence, using the NormalizedObjectMappingFormatHome cache.
        Class cls = this.normalizedObjectMappingFormatHomeClass;
        if (cls == null) {
            try {
                cls = Class.forName("com.ixnodor.transform.runtime.bean.NormalizedObjectMappingFormatHome");
            } catch (ClassNotFoundException cnfe) {
                throw new NoClassDefFoundError(cnfe.getMessage());
            }
            this.normalizedObjectMappingFormatHomeClass = cls;
        }

        NormalizedObjectMappingFormatHome home = (NormalizedObjectMappingFormatHome) lookup(name, cls);
        try {
            return home.create();
        } catch (RemoteException re) {
            throw BeanResource.createNamingExceptionFormatted("SRT715", new Object[] {"Normalized Object Mapping Format", name, re.getMessage()});
        }  catch (CreateException ce) {
            throw BeanResource.createNamingExceptionFormatted("SRT712", new Object[] {"Normalized Object Mapping Format", name, ce.getMessage()});
        }
    }

    /**
     * Looks up an Validation and returns an Validation proxy.
     */
    public MessageValidation lookupValidation(String name) throws NamingException {
        // Same sequence, using the MessageValidationHome cache.
        Class cls = this.messageValidationHomeClass;
        if (cls == null) {
            try {
                cls = Class.forName("com.ixnodor.transform.runtime.bean.MessageValidationHome");
            } catch (ClassNotFoundException cnfe) {
                throw new NoClassDefFoundError(cnfe.getMessage());
            }
            this.messageValidationHomeClass = cls;
        }

        MessageValidationHome home = (MessageValidationHome) lookup(name, cls);
        try {
            return home.create();
        } catch (RemoteException re) {
            throw BeanResource.createNamingExceptionFormatted("SRT715", new Object[] {"Normalized Object Mapping Format", name, re.getMessage()});
        }  catch (CreateException ce) {
            throw BeanResource.createNamingExceptionFormatted("SRT712", new Object[] {"Normalized Object Mapping Format", name, ce.getMessage()});
        }
    }

    /**
     * Tries the three message kinds in a fixed order (external, internal, batch) and returns the
     * first that succeeds. For example, a name bound to an InternalMessageHome fails the external
     * type check, then resolves on the internal attempt. Any Exception, including unchecked ones,
     * moves on to the next kind.
     */
    public Message lookupMessage(String name) throws NamingException {
        try {
            return lookupExternalMessage(name);
        } catch (Exception e) {
            try {
                return lookupInternalMessage(name);
            } catch (Exception ee) {
                try {
                    return lookupBatchMessage(name);
                } catch (Exception eb) {
                    // When all three attempts fail, the detail text comes from the external
                    // attempt's exception e; the internal and batch errors are dropped.
                    throw BeanResource.createNamingExceptionFormatted("SRT715", new Object[] {"Message", name, e.getMessage()});
                }
            }
        }
    }

    public BusinessTransaction lookupBusinessTransaction(String name) throws NamingException {
        // Shares the internalMessageHomeClass cache with getInternalMessages, so either method may
        // be the one that fills it.
        Class cls = this.internalMessageHomeClass;
        if (cls == null) {
            try {
                cls = Class.forName("com.ixnodor.transform.runtime.bean.InternalMessageHome");
            } catch (ClassNotFoundException cnfe) {
                throw new NoClassDefFoundError(cnfe.getMessage());
            }
            this.internalMessageHomeClass = cls;
        }
        InternalMessageHome home = (InternalMessageHome) lookup(name, cls);
        try {
            return home.create();
        } catch (RemoteException re) {
            throw BeanResource.createNamingExceptionFormatted("SRT715", new Object[] {"Internal Message", name, re.getMessage()});
        }  catch (CreateException ce) {
            throw BeanResource.createNamingExceptionFormatted("SRT712", new Object[] {"Internal Message",  name, ce.getMessage()});
        }
    }

    /**
     * Same sequence, using the ExternalMessageHome cache; lookupMessage calls this first.
     */
    public ExternalMessage lookupExternalMessage(String name) throws NamingException {
        Class cls = this.externalMessageHomeClass;
        if (cls == null) {
            try {
                cls = Class.forName("com.ixnodor.transform.runtime.bean.ExternalMessageHome");
            } catch (ClassNotFoundException cnfe) {
                throw new NoClassDefFoundError(cnfe.getMessage());
            }
            this.externalMessageHomeClass = cls;
        }

        ExternalMessageHome home = (ExternalMessageHome) lookup(name, cls);
        try {
            return home.create();
        } catch (RemoteException re) {
            throw BeanResource.createNamingExceptionFormatted("SRT715", new Object[] {"External Message", name, re.getMessage()});
        }  catch (CreateException ce) {
            throw BeanResource.createNamingExceptionFormatted("SRT712", new Object[] {"External Message", name, ce.getMessage()});
        }
    }

    /**
     * Same sequence, using the BatchMessageHome cache; lookupMessage falls back to this last.
     */
    public BatchMessage lookupBatchMessage(String name) throws NamingException {
        Class cls = this.batchMessageHomeClass;
        if (cls == null) {
            try {
                cls = Class.forName("com.ixnodor.transform.runtime.bean.BatchMessageHome");
            } catch (ClassNotFoundException cnfe) {
                throw new NoClassDefFoundError(cnfe.getMessage());
            }
            this.batchMessageHomeClass = cls;
        }

        BatchMessageHome home = (BatchMessageHome) lookup(name, cls);
        try {
            return home.create();
        } catch (RemoteException re) {
            throw BeanResource.createNamingExceptionFormatted("SRT715", new Object[] {"Batch Message", name, re.getMessage()});
        }  catch (CreateException ce) {
            throw BeanResource.createNamingExceptionFormatted("SRT712", new Object[] {"Batch Message", name, ce.getMessage()});
        }
    }

    public InternalMessage lookupInternalMessage(String name) throws NamingException {
        // Internal messages and business transactions resolve through the same InternalMessageHome
        // path. Because BusinessTransaction is a subtype of InternalMessage, the result is
        // returned as is.
        return lookupBusinessTransaction(name);
    }

    /**
     * Same sequence, using the MessageMappingHome cache.
     */
    public MessageMapping lookupMessageMapping(String name) throws NamingException {
        Class cls = this.messageMappingHomeClass;
        if (cls == null) {
            try {
                cls = Class.forName("com.ixnodor.transform.runtime.bean.MessageMappingHome");
            } catch (ClassNotFoundException cnfe) {
                throw new NoClassDefFoundError(cnfe.getMessage());
            }
            this.messageMappingHomeClass = cls;
        }

        MessageMappingHome home = (MessageMappingHome) lookup(name, cls);
        try {
            return home.create();
        } catch (RemoteException re) {
            throw BeanResource.createNamingExceptionFormatted("SRT715", new Object[] {"Message Mapping", name, re.getMessage()});
        }  catch (CreateException ce) {
            throw BeanResource.createNamingExceptionFormatted("SRT712", new Object[] {"Message Mapping",  name, ce.getMessage()});
        }
    }

    public PersistenceManager lookupPersistenceManager(String name) throws NamingException {

        // The bound name always ends in "PM"; both the lookup and any error message use this
        // adjusted name, not the caller's original.
        String newName = fixPMName(name);

        Class cls = this.persistenceManagerHomeClass;
        if (cls == null) {
            try {
                cls = Class.forName("com.ixnodor.transform.runtime.bean.PersistenceManagerHome");
            } catch (ClassNotFoundException cnfe) {
                throw new NoClassDefFoundError(cnfe.getMessage());
            }
            this.persistenceManagerHomeClass = cls;
        }

        PersistenceManagerHome home = (PersistenceManagerHome) lookup(newName, cls);
        try {
            return home.create();
        } catch (RemoteException re) {
            throw BeanResource.createNamingExceptionFormatted("SRT715", new Object[] {"Persistence Manager", newName, re.getMessage()});
        }  catch (CreateException ce) {
            throw BeanResource.createNamingExceptionFormatted("SRT712", new Object[] {"Persistence Manager",  newName, ce.getMessage()});
        }
    }

    /**
     * Appends "PM" unless the name already ends with it, for example "orders" becomes "ordersPM"
     * while "ordersPM" is unchanged. The check is case-sensitive, so "ordersPm" becomes
     * "ordersPmPM". The name must be non-null, since endsWith is called on it directly.
     */
    private String fixPMName(String name) {
        if (!name.endsWith("PM")) {
            StringBuffer sb = new StringBuffer(name);
            sb.append("PM");
            name = sb.toString();
        }
        return name;
    }

    public Object lookupComponent(String name) throws NamingException {
        // Returns the raw bound object, with no narrowing, type check or create() call, so the
        // caller must handle the stub type.
        return cxt.lookup(name);
    }

    public OutputProtocol lookupOutputProtocol(String name) throws NamingException {
        try {
            // The name is normalized by LookupContextFactory.fixProtocolName before the lookup;
            // error messages still report the caller's original name, with empty detail text.
            String newName = LookupContextFactory.fixProtocolName(name);
            Class cls = this.outputProtocolHomeClass;
            if (cls == null) {
                try {
                    cls = Class.forName("com.ixnodor.transform.runtime.bean.OutputProtocolHome");
                } catch (ClassNotFoundException cnfe) {
                    throw new NoClassDefFoundError(cnfe.getMessage());
                }
                this.outputProtocolHomeClass = cls;
            }

            Object obj = lookup(newName, cls);
            // Safe after the helper's isInstance check against OutputProtocolHome.
            OutputProtocolHome home = (OutputProtocolHome) obj;
            return home.create();
        } catch (RemoteException re) {
            throw BeanResource.createNamingExceptionFormatted("SRT715", new Object[] {"OutputProtocol bean", name, ""});
        } catch (CreateException ce) {
            throw BeanResource.createNamingExceptionFormatted("SRT712", new Object[] {"OutputProtocol bean", name, ""});
        }
    }

    /**
     * Caches for the four local protocol classes; the static initializer below fills them.
     */
    private static Class rmiProtocolClass;
    private static Class queueProtocolClass;
    private static Class topicProtocolClass;
    private static Class mailProtocolClass;

    /**
     * Maps normalized protocol names to local implementation classes for lookupOutputProtocol2;
     * Hashtable makes individual get and put calls synchronized.
     */
    private static Map protocolMap;

    static {
        // These static fields are still null when this block runs, so every branch loads its
        // class. If any of the four classes is missing, the NoClassDefFoundError stops this class
        // from initializing, and no instance of it can then be created.
        protocolMap = new Hashtable();
        Class cls = rmiProtocolClass;
        if (cls == null) {
            try {
                cls = Class.forName("com.ixnodor.transform.runtime.bean.EJBRMIOutputProtocol");
            } catch (ClassNotFoundException cnfe) {
                throw new NoClassDefFoundError(cnfe.getMessage());
            }
            rmiProtocolClass = cls;
        }
        // Keys are matched against the output of fixProtocolName in lookupOutputProtocol2, so they
        // must be in the same form that method produces.
        protocolMap.put("rmiprotocol", cls);
        cls = queueProtocolClass;
        if (cls == null) {
            try {
                cls = Class.forName("com.ixnodor.transform.runtime.bean.EJBQueueOutputProtocol");
            } catch (ClassNotFoundException cnfe) {
                throw new NoClassDefFoundError(cnfe.getMessage());
            }
            queueProtocolClass = cls;
        }
        protocolMap.put("queueprotocol", cls);
        cls = topicProtocolClass;
        if (cls == null) {
            try {
                cls = Class.forName("com.ixnodor.transform.runtime.bean.EJBTopicOutputProtocol");
            } catch (ClassNotFoundException cnfe) {
                throw new NoClassDefFoundError(cnfe.getMessage());
            }
            topicProtocolClass = cls;
        }
        protocolMap.put("topicprotocol", cls);
        cls = mailProtocolClass;
        if (cls == null) {
            try {
                cls = Class.forName("com.ixnodor.transform.runtime.bean.EJBMailOutputProtocol");
            } catch (ClassNotFoundException cnfe) {
                throw new NoClassDefFoundError(cnfe.getMessage());
            }
            mailProtocolClass = cls;
        }
        protocolMap.put("mailprotocol", cls);
    }

    /**
     * If the normalized name is a key in protocolMap, a new local instance is created through the
     * class's no-argument constructor, with no JNDI lookup. For example, a name that normalizes to
     * "queueprotocol" yields a fresh EJBQueueOutputProtocol on each call. Names not in the map go
     * through JNDI.
     */
    public OutputProtocol lookupOutputProtocol2(String name) throws NamingException {
        String newName = LookupContextFactory.fixProtocolName(name);
        Class cls = (Class) protocolMap.get(newName);
        if (cls != null) {
            try {
                return (OutputProtocol) cls.newInstance();
            } catch (InstantiationException e) {
                throw BeanResource.createNamingExceptionFormatted("SRT712", new Object[] {"OutputProtocol bean", name, ""});
            } catch (IllegalAccessException e) {
                throw BeanResource.createNamingExceptionFormatted("SRT712", new Object[] {"OutputProtocol bean", name, ""});
            } catch (Exception e) {
                throw BeanResource.createNamingExceptionFormatted("SRT712", new Object[] {"OutputProtocol bean", name, ""});
            }
        } else {
            // The original name is passed on, and lookupOutputProtocol normalizes it again before
            // its JNDI lookup.
            return lookupOutputProtocol(name);
        }
    }

    public BatchContext createBatchContext() throws NamingException {
        try {
            Class cls = this.batchContextHomeClass;
            if (cls == null) {
                try {
                    cls = Class.forName("com.ixnodor.transform.runtime.bean.BatchContextHome");
                } catch (ClassNotFoundException cnfe) {
                    throw new NoClassDefFoundError(cnfe.getMessage());
                }
                this.batchContextHomeClass = cls;
            }

            // The batch context home is always bound under the fixed name "batchcontext"; a
            // NamingException from this lookup propagates unconverted.
            BatchContextHome home = (BatchContextHome) lookup("batchcontext", cls);
            return home.create();
        } catch (RemoteException re) {
            // Only this failure path logs the cause before rethrowing; SRT719 and SRT713 carry
            // just the "batch context bean" label, not the underlying message.
            log.error("Error creating batch context", re);
            throw BeanResource.createNamingExceptionFormatted("SRT719", "batch context bean");
        } catch (CreateException ce) {
                throw BeanResource.createNamingExceptionFormatted("SRT713", "batch context bean");
        }
    }

    public OutputContext createOutputContext() throws NamingException {
        try {
            Class cls = this.outputContextHomeClass;
            if (cls == null) {
                try {
                    cls = Class.forName("com.ixnodor.transform.runtime.bean.OutputContextHome");
                } catch (ClassNotFoundException cnfe) {
                    throw new NoClassDefFoundError(cnfe.getMessage());
                }
                this.outputContextHomeClass = cls;
            }

            // The output context home is always bound under the fixed name "outputcontext";
            // neither failure path logs its cause.
            OutputContextHome home = (OutputContextHome) lookup("outputcontext", cls);
            return home.create();
        } catch (RemoteException re) {
            throw BeanResource.createNamingExceptionFormatted("SRT719", "output context");
        } catch (CreateException ce) {
            throw BeanResource.createNamingExceptionFormatted("SRT713", "output context");
        }
    }


    public void destroyBatchContext(BatchContext ec) throws TransformException, RemoteException, NamingException {
        try {
            // The context must be a BatchContextRemote, as produced by createBatchContext; any
            // other implementation fails this cast with ClassCastException.
            BatchContextRemote ecr = (BatchContextRemote) ec;
            // The batch is ended while the bean still exists, before remove() discards it. If
            // endBatch throws, remove() is not called and the bean stays alive.
            ecr.endBatch();
            ecr.remove();
        } catch (RemoveException e) {
            // A RemoveException is converted to a RemoteException with code SRT716, keeping the
            // original exception as the cause argument.
            throw BeanResource.createRemoteExceptionFormatted("SRT716", e, "batch context");
        }
    }

    public void destroyOutputContext(OutputContext ec) throws TransformException, RemoteException, NamingException {
        try {
            // Same cast requirement as destroyBatchContext, but with no end step before removal.
            OutputContextRemote ecr = (OutputContextRemote) ec;
            ecr.remove();
        } catch (RemoveException e) {
            throw BeanResource.createRemoteExceptionFormatted("SRT716", e, "output context");
        }
    }

    public ConnectionPool lookupDataSource(String name) throws RemoteException, NamingException {
    	// The name is taken relative to the component environment, for example "jdbc/orders" is
    	// looked up as "java:comp/env/jdbc/orders". A bound object that is not a DataSource fails
    	// the cast with ClassCastException.
    	DataSource ds = (DataSource)cxt.lookup("java:comp/env/" + name);
       // A new pool wrapper is created on each call, around whichever DataSource the lookup
       // returned.
       return new DataSourceConnectionPool(ds);
    }


    /**
     * Lazily filled caches for the home interfaces, shared across all instances. The methods reach
     * them through this., but because the fields are static, they are not per-instance. Writes are
     * unsynchronized; every write stores the class that Class.forName returns for that same fixed
     * name.
     */
    private static Class inputFormatHomeClass;
    private static Class outputFormatHomeClass;
    private static Class messageFlowHomeClass;
    private static Class normalizedObjectMappingFormatHomeClass;
    private static Class messageValidationHomeClass;
    private static Class internalMessageHomeClass;
    private static Class externalMessageHomeClass;
    private static Class batchMessageHomeClass;
    private static Class messageMappingHomeClass;
    private static Class persistenceManagerHomeClass;
    private static Class outputProtocolHomeClass;

    private static Class batchContextHomeClass;
    private static Class outputContextHomeClass;


    /**
     * These two cache the runtime interfaces BatchMessage and MessageMapping rather than home
     * interfaces; getBatchMessages and getMessageMappings use them as the type passed to
     * getContextBindings.
     */
    private static Class batchMessageClass;
    private static Class messageMappingClass;

    public String[] getInternalMessages() throws NamingException {
        Class cls = this.internalMessageHomeClass;
        if (cls == null) {
            try {
                cls = Class.forName("com.ixnodor.transform.runtime.bean.InternalMessageHome");
            } catch (ClassNotFoundException cnfe) {
                throw new NoClassDefFoundError(cnfe.getMessage());
            }
            this.internalMessageHomeClass = cls;
        }
        // The inherited getContextBindings produces the listed names from the home class passed to
        // it.
        return getContextBindings(cls);
    }

    public String[] getExternalMessages() throws NamingException {
        Class cls = this.externalMessageHomeClass;
        if (cls == null) {
            try {
                cls = Class.forName("com.ixnodor.transform.runtime.bean.ExternalMessageHome");
            } catch (ClassNotFoundException cnfe) {
                throw new NoClassDefFoundError(cnfe.getMessage());
            }
            this.externalMessageHomeClass = cls;
        }
        return getContextBindings(cls);
    }

    public String[] getMessages() throws NamingException {
        // Combines the external and internal name arrays through ArrayUtils.add and casts the
        // result back to String[]; batch message names are not included.
        return (String[])ArrayUtils.add(getExternalMessages(), getInternalMessages());
    }

    public String[] getBatchMessages() throws NamingException {
        Class cls = this.batchMessageClass;
        if (cls == null) {
            try {
                // Listing uses the BatchMessage interface, while lookupBatchMessage checks
                // bindings against BatchMessageHome.
                cls = Class.forName("com.ixnodor.transform.runtime.BatchMessage");
            } catch (ClassNotFoundException cnfe) {
                throw new NoClassDefFoundError(cnfe.getMessage());
            }
            this.batchMessageClass = cls;
        }
        return getContextBindings(cls);
    }

    /**
     * Shares the inputFormatHomeClass cache with lookupInputFormat.
     */
    public String[] getInputFormats() throws NamingException {
        Class cls = this.inputFormatHomeClass;
        if (cls == null) {
            try {
                cls = Class.forName("com.ixnodor.transform.runtime.bean.InputFormatHome");
            } catch (ClassNotFoundException cnfe) {
                throw new NoClassDefFoundError(cnfe.getMessage());
            }
            this.inputFormatHomeClass = cls;
        }
        return getContextBindings(cls);
    }

    /**
     * Shares the outputFormatHomeClass cache with lookupOutputFormat.
     */
    public String[] getOutputFormats() throws NamingException {
        Class cls = this.outputFormatHomeClass;
        if (cls == null) {
            try {
                cls = Class.forName("com.ixnodor.transform.runtime.bean.OutputFormatHome");
            } catch (ClassNotFoundException cnfe) {
                throw new NoClassDefFoundError(cnfe.getMessage());
            }
            this.outputFormatHomeClass = cls;
        }
        return getContextBindings(cls);
    }

    /**
     * Shares the normalizedObjectMappingFormatHomeClass cache with
     * lookupNormalizedObjectMappingFormat.
     */
    public String[] getNormalizedObjectMappings() throws NamingException {
        Class cls = this.normalizedObjectMappingFormatHomeClass;
        if (cls == null) {
            try {
                cls = Class.forName("com.ixnodor.transform.runtime.bean.NormalizedObjectMappingFormatHome");
            } catch (ClassNotFoundException cnfe) {
                throw new NoClassDefFoundError(cnfe.getMessage());
            }
            this.normalizedObjectMappingFormatHomeClass = cls;
        }
        return getContextBindings(cls);
    }

    /**
     * Shares the messageFlowHomeClass cache with lookupMessageFlow.
     */
    public String[] getMessageFlows() throws NamingException {
        Class cls = this.messageFlowHomeClass;
        if (cls == null) {
            try {
                cls = Class.forName("com.ixnodor.transform.runtime.bean.MessageFlowHome");
            } catch (ClassNotFoundException cnfe) {
                throw new NoClassDefFoundError(cnfe.getMessage());
            }
            this.messageFlowHomeClass = cls;
        }
        return getContextBindings(cls);
    }

    public String[] getMessageMappings() throws NamingException {
        Class cls = messageMappingClass;
        if (cls == null) {
            try {
                // Listing uses the MessageMapping interface, while lookupMessageMapping checks
                // bindings against MessageMappingHome.
                cls = Class.forName("com.ixnodor.transform.runtime.MessageMapping");
            } catch (ClassNotFoundException cnfe) {
                throw new NoClassDefFoundError(cnfe.getMessage());
            }
            messageMappingClass = cls;
        }
        return getContextBindings(cls);
    }

}
