/*
 * Starts the management agents for a SimpleServer in order: a JDMK agent, a Log4j agent, then a
 * SimpleServerAgent bound to the given server. Each step has its own try block, so a failure is
 * only logged and the later agents still start.
 */
package com.ixnodor.transform.runtime.simple.management;

import com.ixnodor.transform.lang.management.JdmkAgent;
import com.ixnodor.transform.lang.management.Log4jAgent;
import com.ixnodor.transform.lang.management.ManagementException;
import com.ixnodor.transform.runtime.simple.SimpleServer;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.Properties;

public class Management {

    protected static Log log = LogFactory.getLog(Management.class);

    public static void init(SimpleServer instance) {
        JdmkAgent jdmkAgent = new JdmkAgent();
        try {
            // No settings are passed, so the agent receives an empty Properties.
            jdmkAgent.init(new Properties());
        } catch (ManagementException e) {
            log.error(e.getMessage(), e);
        }

        try {
            Log4jAgent log4jAgent = new Log4jAgent();
            log4jAgent.initialize();
        } catch (ManagementException e) {
            log.error(e.getMessage(), e);
        }

        try {
            SimpleServerAgent simpleServerAgent = new SimpleServerAgent();
            simpleServerAgent.setServer(instance);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

}
