/*
 * Generates RAML from a single service definition and checks that the header takes its title, base
 * URI and protocol from the definition's application, not from the host and path given to the RAML
 * constructor.
 */
package com.ixnodor.transform.runtime.rest.server.serial.apidocs.raml;

import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.ixnodor.transform.runtime.rest.server.RestServerServiceDefs;

public class RAMLTest {

    private static RestServerServiceDefs orders() {
        RestServerServiceDefs defs = new RestServerServiceDefs();
        defs.getRestApplication().setName("Orders");
        defs.getRestApplication().setVersion("2.1");
        defs.getRestApplication().setHost("https://orders.example.test:8443");
        defs.getRestApplication().setBasePath("/api");
        return defs;
    }

    @Test
    public void theHeaderNamesTheServedApplication() throws Exception {
        List<RestServerServiceDefs> defs = Collections.singletonList(orders());
        String doc = new RAML(RAML.DEFAULT_HOST_NAME, "/ignored").generate(defs, new RAMLLookupScopeImpl());
        assertTrue(doc, doc.startsWith("#%RAML 1.0"));
        assertTrue(doc, doc.contains("title: Orders"));
        // The value is accepted quoted or bare. Either way it is the host followed by the base
        // path.
        assertTrue(doc, doc.contains("baseUri: 'https://orders.example.test:8443/api'") || doc.contains("baseUri: https://orders.example.test:8443/api"));
        // The protocol follows the https scheme of the host.
        assertTrue(doc, doc.contains("HTTPS"));
    }
}
