/*
 * Resolves transformation runtime components by name, first as local EJB homes under the component
 * environment and, when that naming lookup fails, through the remote lookups of the superclass.
 * Every typed lookup builds a local JNDI name with getLookupName, resolves it through lookupLocal,
 * calls create on the home and wraps the new local bean in a matching proxy. A NamingException
 * anywhere in that try block hands the same name to the superclass method, while a CreateException
 * is turned into a formatted NamingException from BeanResource. The two destroy methods end and
 * remove local context beans themselves and pass every other kind of context to the superclass.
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

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;

/**
 * Looks up components through their local EJB homes, falling back to the
 * remote lookup when no local reference is bound.
 */
public class LookupContextEJBLocalImpl extends LookupContextEJBRemoteImpl
        implements LookupContext {

    /**
     * Segment placed between the environment root and the component name in each local lookup
     * name.
     */
    public static final String localRefPrefix = "ejb/";
    private static final boolean dumpInfo = false;

    /**
     * Joins the environment root, the prefix and the name, then appends "local"; for example
     * "orders" becomes "java:comp/env/ejb/orderslocal". The name is appended as given, so it must
     * already be in the form the deployment binds.
     */
    protected String getLookupName(String p_name) {
        StringBuffer sb = new StringBuffer("java:comp/env/");
        sb.append(localRefPrefix);
        sb.append(p_name);
        sb.append("local");
        return sb.toString();
    }

    /**
     * Logs the name to standard output and resolves it in the inherited naming context cxt; a
     * failed lookup is rethrown unchanged so that the callers' catch blocks can switch to the
     * remote path.
     */
    private Object lookupLocal(String p_name) throws NamingException {
        try {
            System.out.println("Local look up " + p_name);
            return cxt.lookup(p_name);
        } catch (NamingException ne) {
            throw ne;
        }
    }

    /**
     * Accepts either kind of message home under one name and picks the proxy by the runtime type
     * of the bound object, so the caller gets a Message without knowing which kind is deployed.
     */
    public Message lookupMessage(String p_name) throws NamingException {
        Message msg = null;
        try {
            Object obj = lookupLocal(getLookupName(p_name));
            if (obj instanceof InternalMessageLocalHome) {
                InternalMessageLocalHome imh = (InternalMessageLocalHome)obj;
                // On the local path each call creates a bean through the home and wraps it in a
                // new proxy object, so two lookups of one name never return the same proxy
                // instance.
                InternalMessageLocal im = imh.create();
                msg = new InternalMessageProxy(im);
            } else if (obj instanceof ExternalMessageLocalHome) {
                ExternalMessageLocalHome emlh = (ExternalMessageLocalHome)obj;
                ExternalMessageLocal eml = emlh.create();
                msg = new ExternalMessageProxy(eml);
            } else {
                // Being raised inside the try, this exception, if it is a NamingException, is
                // caught below and sends the name to the remote lookup instead of reaching the
                // caller.
                throw BeanResource.createNamingExceptionFormatted("SRT714",
                p_name);
            }
        } catch (NamingException ne) {
            // Any naming failure, including a missing local binding, retries the same unmodified
            // name through the superclass.
            Message msgRemote = super.lookupMessage(p_name);
            return msgRemote;
        } catch (CreateException ce) {
            // The argument array fills the message with a component label, the requested name and
            // the create failure's text.
            throw BeanResource.createNamingExceptionFormatted("SRT712",
            new Object[]{"Message", p_name, ce.getMessage()});
        }
        return msg;
    }

    /**
     * Unlike lookupMessage this casts without checking, so a bound object of another type raises a
     * ClassCastException, which no catch here handles and which therefore reaches the caller
     * instead of triggering the remote fallback.
     */
    public ExternalMessage lookupExternalMessage(String p_name) throws NamingException {
        ExternalMessageProxy ret = null;
        try {
            Object obj = lookupLocal(getLookupName(p_name));
            ExternalMessageLocalHome emlh =  (ExternalMessageLocalHome)obj;
            ExternalMessageLocal eml = emlh.create();
            ret = new ExternalMessageProxy(eml);
        } catch (NamingException ne) {
            ExternalMessage embRemote = super.lookupExternalMessage(p_name);
            return embRemote;
        } catch (CreateException ce) {
            throw BeanResource.createNamingExceptionFormatted("SRT712",
            new Object[]{"External Message", p_name, ce.getMessage()});
        }
        return ret;
    }

    /**
     * Follows the same local, create, wrap sequence with a remote fallback as
     * lookupExternalMessage.
     */
    public BatchMessage lookupBatchMessage(String p_name) throws NamingException {
        BatchMessageProxy ret = null;
        try {
            Object obj = lookupLocal(getLookupName(p_name));
            BatchMessageLocalHome bmlh =  (BatchMessageLocalHome)obj;
            BatchMessageLocal bml = bmlh.create();
            ret = new BatchMessageProxy(bml);
        } catch (NamingException ne) {
            BatchMessage bmRemote = super.lookupBatchMessage(p_name);
            return bmRemote;
        } catch (CreateException ce) {
            throw BeanResource.createNamingExceptionFormatted("SRT712",
            new Object[]{"External Message", p_name, ce.getMessage()});
        }
        return ret;
    }

    /**
     * Delegates to lookupBusinessTransaction, so an internal message follows the same
     * local-then-remote path; the returned BusinessTransaction is assignable to InternalMessage.
     */
    public InternalMessage lookupInternalMessage(String p_name) throws NamingException {
        return lookupBusinessTransaction(p_name);
    }

    /**
     * Resolves a message mapping home and wraps the created bean; like the other typed lookups,
     * only naming failures fall back to the remote path.
     */
    public MessageMapping lookupMessageMapping(String p_name) throws NamingException {
        MessageMappingProxy ret = null;
        try {
            Object obj = lookupLocal(getLookupName(p_name));
            MessageMappingLocalHome mmlh =  (MessageMappingLocalHome)obj;
            MessageMappingLocal mml = mmlh.create();
            ret = new MessageMappingProxy(mml);
        } catch (NamingException ne) {
            MessageMapping mmRemote = super.lookupMessageMapping(p_name);
            return mmRemote;
        } catch (CreateException ce) {
            throw BeanResource.createNamingExceptionFormatted("SRT712",
                    new Object[]{"Message Mapping" , p_name, ce.getMessage()});
        }
        return ret;
    }

    public MessageValidation lookupValidation(String p_name) throws NamingException {
        MessageValidationProxy ret = null;
        try {
            Object obj = lookupLocal(getLookupName(p_name));
            MessageValidationLocalHome mmlh =  (MessageValidationLocalHome)obj;
            MessageValidationLocal mml = mmlh.create();
            ret = new MessageValidationProxy(mml);
        } catch (NamingException ne) {
            MessageValidation mvRemote = super.lookupValidation(p_name);
            return mvRemote;
        } catch (CreateException ce) {
            throw BeanResource.createNamingExceptionFormatted("SRT712",
            new Object[]{"Message Validation" , p_name, ce.getMessage()});
        }
         return ret;
    }

    /**
     * Resolves an internal message home under the name and returns its proxy as the
     * BusinessTransaction.
     */
    public BusinessTransaction lookupBusinessTransaction(String p_name) throws NamingException {
        InternalMessageProxy ret = null;
        try {
            Object obj = lookupLocal(getLookupName(p_name));
            InternalMessageLocalHome mmlh =  (InternalMessageLocalHome)obj;
            InternalMessageLocal mml = mmlh.create();
            ret = new InternalMessageProxy(mml);
        } catch (NamingException ne) {
            BusinessTransaction imRemote = super.
                    lookupBusinessTransaction(p_name);
            return imRemote;
        } catch (CreateException ce) {
            throw BeanResource.createNamingExceptionFormatted("SRT712",
                    new Object[]{"Internal Message" , p_name, ce.getMessage()});
        }
        return ret;
    }

    public PersistenceManager lookupPersistenceManager(String p_name) throws NamingException {

        PersistenceManagerProxy ret = null;
        try {
            Object obj = lookupLocal(getLookupName(p_name));
            PersistenceManagerLocalHome pmlh =
                    (PersistenceManagerLocalHome)obj;
            PersistenceManagerLocal pml = pmlh.create();
            ret = new PersistenceManagerProxy(pml);
        } catch (NamingException ne) {
            PersistenceManager pmRemote = super.lookupPersistenceManager(p_name);
            return pmRemote;
        } catch (CreateException ce) {
            throw BeanResource.createNamingExceptionFormatted("SRT712",
                    new Object[]{"Persistence Manager", p_name, ce.getMessage()});
        }
        return ret;
    }

    public MessageFlow lookupMessageFlow(String p_name) throws NamingException {
        MessageFlowProxy ret = null;
        try {
            Object obj = lookupLocal(getLookupName(p_name));
            MessageFlowLocalHome mflh =  (MessageFlowLocalHome)obj;
            MessageFlowLocal mfl = mflh.create();
            ret = new MessageFlowProxy(mfl);
        } catch (NamingException ne) {
            MessageFlow mfRemote = super.lookupMessageFlow(p_name);
            return mfRemote;
        } catch (CreateException ce) {
            throw BeanResource.createNamingExceptionFormatted("SRT712",
                    new Object[]{"Message Flow", p_name, ce.getMessage()});
        }
        return ret;
    }
    public InputFormat lookupInputFormat(String p_name) throws NamingException {
        InputFormatProxy ret = null;
        try {
            Object obj = lookupLocal(getLookupName(p_name));
            InputFormatLocalHome iflh =  (InputFormatLocalHome)obj;
            InputFormatLocal ifl = iflh.create();
            ret = new InputFormatProxy(ifl);
        } catch (NamingException ne) {
            InputFormat ifRemote = super.lookupInputFormat(p_name);
            return ifRemote;
        } catch (CreateException ce) {
            throw BeanResource.createNamingExceptionFormatted("SRT712",
                    new Object[]{"Input Format", p_name, ce.getMessage()});
        }
        return ret;
    }

    public OutputFormat lookupOutputFormat(String p_name) throws NamingException {
        OutputFormatProxy ret = null;
        try {
            Object obj = lookupLocal(getLookupName(p_name));
            OutputFormatLocalHome oflh =  (OutputFormatLocalHome)obj;
            OutputFormatLocal ofl = oflh.create();
            ret = new OutputFormatProxy(ofl);
        } catch (NamingException ne) {
            OutputFormat ofRemote = super.lookupOutputFormat(p_name);
            return ofRemote;
        } catch (CreateException ce) {
            throw BeanResource.createNamingExceptionFormatted("SRT712",
                    new Object[]{"Output Format", p_name, ce.getMessage()});
        }
        return ret;
    }

    /**
     * The label in the create failure message names the requested component type, here the
     * normalized object mapping format.
     */
    public NormalizedObjectMappingFormat lookupNormalizedObjectMappingFormat(String p_name)
            throws NamingException {
        NormalizedObjectMappingFormatProxy ret = null;
        try {
            Object obj = lookupLocal(getLookupName(p_name));
            NormalizedObjectMappingFormatLocalHome nomflh =
                    (NormalizedObjectMappingFormatLocalHome)obj;
            NormalizedObjectMappingFormatLocal nomfl = nomflh.create();
            ret = new NormalizedObjectMappingFormatProxy(nomfl);
        } catch (NamingException ne) {
            NormalizedObjectMappingFormat nomfRemote =
                    super.lookupNormalizedObjectMappingFormat(p_name);
            return nomfRemote;
        } catch (CreateException ce) {
            throw BeanResource.createNamingExceptionFormatted("SRT712",
                    new Object[]{"Normalized Object Mapping Format", p_name, ce.getMessage()});
        }
        return ret;
    }

    /**
     * Resolves the name exactly as given, with no environment prefix, no create call, no proxy and
     * no remote fallback, so a NamingException goes straight to the caller.
     */
    public Object lookupComponent(String p_name) throws NamingException {
        return cxt.lookup(p_name);
    }

    /**
     * The protocol name is normalized by LookupContextFactory.fixProtocolName before the local
     * name is built.
     */
    public OutputProtocol lookupOutputProtocol(String p_name) throws NamingException {
        OutputProtocolProxy ret = null;
        try {
            Object obj = lookupLocal(getLookupName(
                    LookupContextFactory.fixProtocolName(p_name))
            );
            OutputProtocolLocalHome oflh =  (OutputProtocolLocalHome)obj;
            OutputProtocolLocal ofl = oflh.create();
            ret = new OutputProtocolProxy(ofl);
        } catch (NamingException ne) {
            // The remote fallback receives the original p_name, not the normalized one.
            OutputProtocol opRemote = super.lookupOutputProtocol(p_name);
            return opRemote;
        } catch (CreateException ce) {
            // The create failure's text is not included; the third message argument is an empty
            // string.
            throw BeanResource.createNamingExceptionFormatted("SRT712",
                    new Object[]{"OutputProtocol bean", p_name, ""});
            }
        return ret;
    }

    /**
     * Takes no name: the local home is always looked up as "batchcontext", which getLookupName
     * turns into "java:comp/env/ejb/batchcontextlocal".
     */
    public BatchContext createBatchContext() throws NamingException {

        BatchContext  bc = null;
        try {
            Object obj = lookupLocal(getLookupName("batchcontext"));
            BatchContextLocalHome bch =  (BatchContextLocalHome)obj;
            BatchContextLocal bcl = bch.create();
            bc = new BatchContextProxy(bcl);
        } catch (NamingException ne) {
            // On a naming failure the superclass creates the context remotely.
            bc = super.createBatchContext();
            return bc;
        } catch (CreateException ce) {
            // A create failure here uses code SRT713 with a fixed description rather than the
            // name-based SRT712 message.
            throw BeanResource.createNamingExceptionFormatted("SRT713",
                    "batch context bean");
        }
        return bc;
    }

    /**
     * Same scheme as createBatchContext with the fixed name "outputcontext", giving
     * "java:comp/env/ejb/outputcontextlocal".
     */
    public OutputContext createOutputContext() throws NamingException {

        OutputContext  oc = null;
        try {
            Object obj = lookupLocal(getLookupName("outputcontext"));
            OutputContextLocalHome och =  (OutputContextLocalHome)obj;
            OutputContextLocal ol = och.create();
            oc = new OutputContextProxy(ol);
        } catch (NamingException ne) {
            oc = super.createOutputContext();
            return oc;
        } catch (CreateException ce) {
            throw BeanResource.createNamingExceptionFormatted("SRT713",
                    "output context");
        }
        return oc;
    }


    /**
     * Only an object that is itself a BatchContextLocal is handled here; any other context goes to
     * the superclass.
     */
    public void destroyBatchContext(BatchContext p_bctx)
        throws TransformException, RemoteException, NamingException {

        try {
            if (p_bctx instanceof BatchContextLocal) {
                BatchContextLocal bcl = (BatchContextLocal)p_bctx;
                // The batch is ended before the bean is removed, because once removed the bean can
                // no longer be called.
                bcl.endBatch();
                bcl.remove();
            } else {
                super.destroyBatchContext(p_bctx);
            }
        } catch (RemoveException re) {
            // A removal failure is reported as a RemoteException with code SRT716, matching the
            // remote checked exception this method already declares.
            throw BeanResource.createRemoteExceptionFormatted("SRT716",
                "batch context");
        }
    }

    /**
     * Removes a local output context directly, without an end step like the batch context's; other
     * contexts go to the superclass.
     */
    public void destroyOutputContext(OutputContext p_otctx)
        throws TransformException, RemoteException, NamingException {
        try {
            if (p_otctx instanceof OutputContextLocal) {
                OutputContextLocal oll = (OutputContextLocal)p_otctx;
                oll.remove();
            } else {
                super.destroyOutputContext(p_otctx);
            }
        } catch (RemoveException re) {
            throw BeanResource.createRemoteExceptionFormatted("SRT716",
                "output context");
        }
    }
}
