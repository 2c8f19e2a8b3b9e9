/*
 * Starts a RefusingLicenseServer, points the connector at it through the
 * designer.local.license.url property, and checks that acquireLicense fails with a
 * LicenseException that passes on the refusal.
 */
package com.ixnodor.license.lg.rest.locallicense;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.ixnodor.license.LicenseException;

import licenseserver.RefusingLicenseServer;

public class LocalLicenseGeneratorConnectorTest {

    /**
     * The licence server's stand-in refuses every request, and the client passes that refusal on
     * as a LicenseException: no licence is acquired.
     */
    @Test
    public void refusedLicenseIsNotAcquired() throws Exception {
        RefusingLicenseServer server = new RefusingLicenseServer(0);
        server.start();
        // The earlier value is saved here so that finally can restore it, or clear the property if
        // it was unset, leaving other tests unaffected.
        String old = System.getProperty("designer.local.license.url");
        System.setProperty("designer.local.license.url", "http://localhost:" + server.getPort());
        try {
            LocalLicenseGeneratorConnector.getInstance().acquireLicense("Test", "KEY", "client", Boolean.TRUE);
            fail("a licence was acquired");
        } catch (LicenseException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("No licence is available"));
        } finally {
            if (old == null)
                System.clearProperty("designer.local.license.url");
            else
                System.setProperty("designer.local.license.url", old);
            server.stop();
        }
    }
}
