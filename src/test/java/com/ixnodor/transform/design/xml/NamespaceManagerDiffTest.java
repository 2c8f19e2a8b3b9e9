/*
 * Checks that NamespaceManager.diff pairs namespaces by URI: a changed prefix for the same URI is
 * reported as MODIFIED with the old and new prefix, and a URI found only in the second manager is
 * reported as NEW with a null old value. A dynamic proxy stands in for the listener and records
 * only diffFound calls.
 */
package com.ixnodor.transform.design.xml;

import static org.junit.Assert.assertEquals;

import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.DiffType;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class NamespaceManagerDiffTest {

    @Test
    public void diffPairsByUriAndReportsPrefixChangesAndNewUris() {
        NamespaceManager first = new NamespaceManager();
        NamespaceManager second = new NamespaceManager();
        first.addNamespace(new NamespaceInfo("urn:a", "a"));
        second.addNamespace(new NamespaceInfo("urn:a", "b"));
        second.addNamespace(new NamespaceInfo("urn:c", "c", false));

        List<String> found = new ArrayList<>();
        DiffMessageListener listener = (DiffMessageListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[] {DiffMessageListener.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("diffFound")) {
                        // Each report is recorded as type:old>new from the first three arguments.
                        found.add(args[0] + ":" + args[1] + ">" + args[2]);
                    }
                    return null;
                });
        first.diff(second, "one", "two", listener);

        assertEquals(2, found.size());
        assertEquals(DiffType.MODIFIED + ":a>b", found.get(0));
        assertEquals(DiffType.NEW + ":null>urn:c", found.get(1));
    }
}
