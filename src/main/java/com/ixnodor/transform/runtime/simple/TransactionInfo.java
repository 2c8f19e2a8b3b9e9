/*
 * Resolves a JTA TransactionManager from serializable settings. A configured class name takes
 * priority; only when it is empty is the server location looked up through JNDI. A named class may
 * be a TransactionManager itself or a TransactionManagerFactory that builds one from the stored
 * properties.
 */
package com.ixnodor.transform.runtime.simple;

import com.ixnodor.transform.util.StringUtils;
import com.volante.component.server.transaction.TransactionManagerFactory;

import java.io.Serializable;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.TransactionManager;

public class TransactionInfo implements Serializable {

    String className;

    String serverLocation;

    private Properties properties;

    public TransactionInfo(String className, String serverLocation, Properties properties) {
        this.className = className;
        this.serverLocation = serverLocation;
        this.properties = properties;
    }

    public String getClassName() {
        return className;
    }

    public String getServerLocation() {
        return serverLocation;
    }

    public TransactionManager getTransactionManager()
            throws NamingException, IllegalAccessException, InstantiationException, ClassNotFoundException {
        // A non-empty class name means serverLocation is never consulted.
        if (!StringUtils.isEmpty(className)) {
            Class cls = Class.forName(className);
            // Each call creates a fresh instance, so the class needs an accessible no-arg
            // constructor or this throws InstantiationException or IllegalAccessException.
            Object o = cls.newInstance();
            if (o instanceof TransactionManager) {
                TransactionManager tm = (TransactionManager)o;
                return tm;
            } else if (o instanceof TransactionManagerFactory) {
                TransactionManagerFactory tmf = (TransactionManagerFactory)o;
                return tmf.getTransactionManager(properties);
            } else {
                // Any other type is reported as a NamingException, the same exception type as the
                // JNDI path.
                throw new NamingException("The class " + className + " is not a transaction manager");
            }
        } else {
            InitialContext initialContext = new InitialContext();
            // A bound object that is not a TransactionManager fails here with ClassCastException.
            TransactionManager tm = (TransactionManager)initialContext.lookup(serverLocation);
            return tm;
        }
    }

}
