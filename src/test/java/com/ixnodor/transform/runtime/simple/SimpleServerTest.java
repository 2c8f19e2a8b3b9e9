package com.ixnodor.transform.runtime.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixnodor.transform.runtime.LookupContextFactory;
import com.ixnodor.transform.runtime.RuntimeLicenseException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.naming.NamingException;

import org.junit.Test;

/**
 * The simple runtime server, started as the runtime starts it: by the first lookup through the
 * factory that transform.properties names. It reads the data source, mail source and
 * tplus-jar.xml files of the class path (the sample cartridge's elements among them), then checks
 * the runtime licence; without one it refuses and leaves nothing bound.
 */
public class SimpleServerTest {

    @Test
    public void theServerLoadsTheSampleCartridgeAndRefusesToRunWithoutALicence() throws Exception {
        try {
            LookupContextFactory.getLookupContext();
            fail("the server must not run without a runtime licence");
        } catch (RuntimeLicenseException e) {
            assertTrue(e.getMessage().contains("License"));
        }
        try {
            new LookupContextSimpleImpl().lookup("OrderFlowString");
            fail("a refused server keeps no binding");
        } catch (RuntimeLicenseException | NamingException e) {
            // Refused again, or nothing bound.
        }
    }

    @Test
    public void theServerInfoSurvivesSerialization() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(new SimpleServerInfo());
        SimpleServerInfo read = (SimpleServerInfo) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("com.volante.component.server.transaction.TransactionManagerImpl", read.getTransactionInfo().getClassName());
    }
}
