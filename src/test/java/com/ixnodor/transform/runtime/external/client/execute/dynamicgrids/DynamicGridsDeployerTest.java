package com.ixnodor.transform.runtime.external.client.execute.dynamicgrids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixnodor.transform.runtime.external.client.execute.dynamicforms.DynamicFormsDeployerTest;

import org.junit.Test;

/**
 * Execute -dynamicgrids:port deploys the grids servlet, whose list of the cartridge's messages goes
 * through the runtime server too, and is refused without a runtime licence.
 */
public class DynamicGridsDeployerTest {

    @Test
    public void theGridsServletAnswersTheRuntimesLicenceRefusal() throws Exception {
        String[] answer = DynamicFormsDeployerTest.deployAndGet("-dynamicgrids", "/dynamicgridshelper/");
        assertEquals(answer[1], "403", answer[0]);
        assertTrue(answer[1], answer[1].contains("License file is either invalid, or not available"));
        assertTrue(answer[2], answer[2].contains("Server stopped"));
    }
}
