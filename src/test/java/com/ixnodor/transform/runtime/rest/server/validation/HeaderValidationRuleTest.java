/*
 * Exercises the static HeaderValidationRule configuration. init reads servlet init parameters, and
 * response.encoder turns on canonicalisation of header values before they are matched against the
 * pattern. That state is shared across tests, so the @After step resets it to no encoder.
 */
package com.ixnodor.transform.runtime.rest.server.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixnodor.transform.runtime.ValidationException;
import com.ixnodor.transform.security.DefaultEncoder;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Map;

import javax.servlet.ServletConfig;

import org.junit.After;
import org.junit.Test;

/** Response header values the REST servlet validates, with and without a canonicalizing encoder. */
public class HeaderValidationRuleTest {

    private static ServletConfig config(Map<String, String> params) {
        return (ServletConfig) Proxy.newProxyInstance(ServletConfig.class.getClassLoader(), new Class[] { ServletConfig.class },
                (proxy, method, args) -> method.getName().equals("getInitParameter") ? params.get((String) args[0]) : null);
    }

    @After
    public void noEncoder() {
        HeaderValidationRule.init(config(Collections.emptyMap()));
    }

    @Test
    public void anEntityThatDecodesToAForbiddenCharacterIsRefusedOnlyWithTheEncoder() throws Exception {
        // Without an encoder the entity is checked as written and passes unchanged.
        assertEquals("a&lt;b", HeaderValidationRule.Rules.HEADERVALUE.getValidInput("a&lt;b"));

        HeaderValidationRule.init(config(Collections.singletonMap("response.encoder", DefaultEncoder.class.getName())));
        // With the encoder, nested entities are decoded repeatedly: a&amp;amp;b becomes a&b.
        assertEquals("a&b", HeaderValidationRule.Rules.HEADERVALUE.getValidInput("a&amp;amp;b"));
        try {
            HeaderValidationRule.Rules.HEADERVALUE.getValidInput("a&lt;b");
            fail();
        } catch (ValidationException e) {
            // Decoded, a&lt;b becomes a<b, which the pattern refuses. The message quotes the
            // decoded value.
            assertTrue(e.getMessage(), e.getMessage().startsWith("HeaderValue 'a<b' does not conforms to the whitelist pattern"));
        }
    }
}
