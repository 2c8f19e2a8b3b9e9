/*
 * Serves LookupContext from JNDI through one InitialContext made when an instance is built.
 * Binding, rebinding, lookup and unbinding go straight to that context; getMessages joins the
 * external and internal message names. The transaction manager and server getters always throw a
 * NamingException. getContextBindings scans the root of the context and keeps the names whose
 * bound object is an instance of the asked-for type.
 */
package com.ixnodor.transform.runtime.bean;

import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.VolanteServer;
import com.ixnodor.transform.util.ArrayUtils;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.EJBException;
import javax.naming.InitialContext;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * Implements LookupContext for EJB execution environment. Reads/writes elements from a JNDI
 * directory.
 *
 */
public abstract class LookupContextEJBImpl implements LookupContext
{
	protected static final String BATCH_CONTEXT_HOME = "batchcontext";
	protected static final String OUTPUT_CONTEXT_HOME = "outputcontext";

	InitialContext cxt;

	/**
	 * A failing InitialContext turns into an EJBException built from the naming error's message,
	 * so no subclass instance exists without a working JNDI context.
	 */
	protected LookupContextEJBImpl() throws EJBException
	{
		try {
			cxt = new InitialContext();
		} catch (NamingException e) {
			throw BeanResource.createEJBExceptionFormatted("SRT717", e.getMessage());
		}
	}

    public String[] getMessages() throws NamingException
    {
    	// The cast to String[] relies on ArrayUtils.add returning a String array for these two
    	// inputs.
    	return (String[]) ArrayUtils.add(getExternalMessages(), getInternalMessages());
    }

    public void bind(String name, Object obj) throws NamingException
    {
    	cxt.bind(name, obj);
    }

    public void rebind(String name, Object obj) throws NamingException
    {
		cxt.rebind(name, obj);
    }

    public Object lookup(String name) throws NamingException
    {
    	return cxt.lookup(name);
    }

    public void unbind(String name) throws NamingException
    {
		cxt.unbind(name);
    }

    public Object getTransactionManager() throws NamingException
    {
    	// Always throws, so no caller can get a transaction manager from this context.
    	throw BeanResource.createNamingExceptionFormatted("SRT718");
    }

    /**
     * No runtime server runs in an EJB container, whose beans run in the container itself: always
     * throws.
     */
    public VolanteServer getVolanteServer() throws NamingException
    {
    	throw BeanResource.createNamingExceptionFormatted("SRT720");
    }

	String[] getContextBindings(Class type) throws NamingException
	{
		List list = new ArrayList();
		// The empty name lists the bindings directly under the context itself.
		NamingEnumeration enumeration = cxt.list("");
		while (enumeration.hasMore()) {
			NameClassPair p = (NameClassPair) enumeration.next();
			try {
			    String name = p.getName();
			    Object o = cxt.lookup(name);
			    // narrow is used only as a check: its result is dropped, and a ClassCastException
			    // it throws falls into the catch below.
			    PortableRemoteObject.narrow(o, type);
			    // The instance check runs on the object from lookup, not on any narrowed one.
			    if (type.isInstance(o)) {
			        list.add(name);
			    }
			} catch (Exception e) {}
		}
		// With no match, or when every entry throws, this returns an empty array rather than null.
		return (String[]) list.toArray(new String[list.size()]);
	}
}
