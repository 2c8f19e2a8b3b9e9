/*
 * Checks that the runtime licence singleton reports no valid licence when none can be found.
 */
package com.ixnodor.license;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class RuntimeLicenseVerifierSingletonTest {

    /**
     * With no licence file on the class path, in the runtime home or from a licence server, the
     * runtime licence is not valid.
     */
    @Test
    public void noLicenceIsNotValid() {
        assertFalse(RuntimeLicenseVerifierSingleton.getInstance().isRuntimeLicenseValid());
    }
}
