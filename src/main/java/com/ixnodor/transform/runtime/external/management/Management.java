/*
 * Brings up three agents in order during init: JMXAgent, JdmkAgent and a logging agent. Only a
 * JMXAgent failure aborts init; the other two print their ManagementException and init carries on.
 * start and stop act on jdmkAgent alone.
 */
package com.ixnodor.transform.runtime.external.management;

import com.ixnodor.transform.lang.management.Log4jAgent;
import com.ixnodor.transform.lang.management.ManagementException;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.Agent;
import com.ixnodor.transform.runtime.external.CommandProcessorContext;
import com.ixnodor.transform.runtime.external.InitializationException;

import java.util.Properties;

public class Management implements Agent {

    //JMX Agent.
    JMXAgent jmxAgent;
    //JDMK Agent.
    JdmkAgent jdmkAgent;

    public Management() {
    }

    public void init(Properties p, CommandProcessorContext im)
            throws InitializationException {
        jmxAgent = new JMXAgent();
        jmxAgent.init(p, im);

        jdmkAgent = new JdmkAgent();
        try{
	        // Calls the inherited init(Properties) directly rather than the Agent init, so
	        // failures arrive as ManagementException and are only printed.
	        jdmkAgent.init(p);
        } catch (ManagementException me) {
        	me.printStackTrace();
        }
        try {
        	// A plain Log4jAgent is created here rather than Log4JAgent, and it is not kept, so
        	// start and stop never reach it.
        	Log4jAgent log4j = new Log4jAgent();
        	log4j.initialize();
        } catch (ManagementException me) {
        	me.printStackTrace();
        }
    }

    /**
     * Starts the JDMK service.
     */
    public void start() throws TransformException {
        // Requires init to have created jdmkAgent; if the JMXAgent step threw, this field is still
        // null.
        jdmkAgent.start();
    }

    /**
     * Stops the JDMK service.
     */
    public void stop() throws TransformException {
        jdmkAgent.stop();
    }

}
