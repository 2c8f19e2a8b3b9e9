package com.ixnodor.transform.runtime.external;

import static org.junit.Assert.assertEquals;

import com.ixnodor.transform.runtime.TransformContextImpl;

import org.junit.Test;

public class TransformContextPropertiesTest {

    /**
     * A route's own value wins over the router's on a shared name, both through getProperty and on
     * the context; names set only in the router still reach the context.
     */
    @Test
    public void ownValueWinsOverParentOnContext() {
        TransformContextProperties router = new TransformContextProperties();
        router.setProperty("input.format", "B");
        router.setProperty("message.flow", "F");
        TransformContextProperties route = new TransformContextProperties(router);
        route.setProperty("input.format", "A");

        TransformContextImpl tcxt = new TransformContextImpl();
        route.setContextProperties(tcxt);

        assertEquals("A", route.getProperty("input.format"));
        assertEquals("A", tcxt.getProperty("input.format"));
        assertEquals("F", tcxt.getProperty("message.flow"));
    }
}
