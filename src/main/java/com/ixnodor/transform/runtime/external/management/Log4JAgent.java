/*
 * Runs the base logging agent's initialize during init and turns a ManagementException into an
 * InitializationException coded CLNT182 with the cause attached. Neither the properties nor the
 * context is used.
 */
package com.ixnodor.transform.runtime.external.management;

import com.ixnodor.transform.lang.management.Log4jAgent;
import com.ixnodor.transform.lang.management.ManagementException;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.Agent;
import com.ixnodor.transform.runtime.external.CommandProcessorContext;
import com.ixnodor.transform.runtime.external.InitializationException;

import java.util.Properties;

public class Log4JAgent extends Log4jAgent
        implements Agent {

    public Log4JAgent() {
    }

    public void init(Properties p, CommandProcessorContext im)
            throws InitializationException {
        try {
            super.initialize();
        }

        catch (ManagementException e) {
            InitializationException ie = InitializationException.createInitializationExceptionFormatted("CLNT182");
            ie.setDetail(e);
            throw ie;
        }
    }

    /**
     * Nothing to start or stop; all setup happens in init.
     */
    public void start() throws TransformException {

    }

    public void stop() throws TransformException {

    }

}
