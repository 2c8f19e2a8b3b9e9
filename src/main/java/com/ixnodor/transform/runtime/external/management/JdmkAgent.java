/*
 * Adapts the base management agent to the Agent lifecycle. init passes only the properties to the
 * base init and ignores the context, while start and stop call the base service methods. Each
 * ManagementException is wrapped with the original attached as detail.
 */
package com.ixnodor.transform.runtime.external.management;

import com.ixnodor.transform.lang.management.ManagementException;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.Agent;
import com.ixnodor.transform.runtime.external.ClientResource;
import com.ixnodor.transform.runtime.external.CommandProcessorContext;
import com.ixnodor.transform.runtime.external.InitializationException;

import java.util.Properties;

public class JdmkAgent extends com.ixnodor.transform.lang.management.JdmkAgent
        implements Agent {

    public JdmkAgent() {
    }

    public void init(Properties p, CommandProcessorContext im)
            throws InitializationException {
        try {
            super.init(p);
        }

        catch (ManagementException e) {
            // Init failures use code CLNT182, the same code Log4JAgent uses.
            InitializationException ie = InitializationException.createInitializationExceptionFormatted("CLNT182");
            ie.setDetail(e);
            throw ie;
        }
    }

    public void start() throws TransformException {
        try {
            super.startService();
        }

        catch (ManagementException e) {
            TransformException te = ClientResource.createFormatted(TransformException.class, "CLNT183");
            te.setDetail(e);
            throw te;
        }
    }

    public void stop() throws TransformException {
        try {
            super.stopService();
        }

        catch (ManagementException e) {
            // Stop failures reuse CLNT183, the start code, so the message alone does not tell
            // start from stop; the attached detail does.
            TransformException te = ClientResource.createFormatted(TransformException.class, "CLNT183");
            te.setDetail(e);
            throw te;
        }
    }

}
