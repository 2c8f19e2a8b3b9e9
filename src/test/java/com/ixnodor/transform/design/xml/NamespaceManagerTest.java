package com.ixnodor.transform.design.xml;

import static org.junit.Assert.assertEquals;

import com.ixnodor.transform.design.DiffMessage;
import com.ixnodor.transform.design.DiffMessageListenerImpl;
import com.ixnodor.transform.design.DiffType;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import org.junit.Test;

public class NamespaceManagerTest {

    @Test
    public void diffPairsBindingsByNamespaceAndReportsPrefixChangeAndNewBinding() {
        NamespaceManager first = new NamespaceManager();
        first.addNamespace("p", "urn:a");
        NamespaceManager second = new NamespaceManager();
        second.addNamespace("q", "urn:a");
        second.addNamespace("r", "urn:b");
        assertEquals("p", first.getPrefix("urn:a"));

        PrintWriter out = new PrintWriter(new StringWriter());
        DiffMessageListenerImpl listener = new DiffMessageListenerImpl(null, out, out);
        first.diff(second, first, second, listener);

        List diffs = listener.getDiffs();
        assertEquals(2, diffs.size());
        DiffMessage prefixChange = (DiffMessage) diffs.get(0);
        assertEquals(DiffType.MODIFIED, prefixChange.getDiffType());
        assertEquals("q", prefixChange.getDiffValue2());
        DiffMessage added = (DiffMessage) diffs.get(1);
        assertEquals(DiffType.NEW, added.getDiffType());
        assertEquals("urn:b", added.getDiffValue2());
    }
}
