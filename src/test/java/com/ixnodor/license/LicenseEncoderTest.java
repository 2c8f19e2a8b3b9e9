/*
 * Checks that LicenseEncoder refuses licence text when its ResourceHook supplies no key.
 */
package com.ixnodor.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.InputStream;

import org.junit.Test;

public class LicenseEncoderTest {

    /**
     * Without the key that signs a licence, no licence text is accepted.
     */
    @Test
    public void aLicenceIsRefusedWithoutItsKey() {
        // The hook returns null for every name, so the "tplus.pub" key cannot be read.
        LicenseEncoder encoder = new LicenseEncoder("tplus.pub", "", new ResourceHook() {
            public InputStream getResourceStream(String name) {
                return null;
            }
        });
        try {
            // The text has the start and end markers of an encoded licence. The failure must carry
            // the key-corruption code rather than some other error.
            encoder.readLicenseString("<[StartEncoding]>\nQUJDREVGRw==\n<[EndEncoding]>");
            fail("licence accepted without a key");
        } catch (LicenseException e) {
            assertEquals(LicenseMessage.LICENSE_KEY_CORRUPTION, e.getErrorCode());
        }
    }
}
