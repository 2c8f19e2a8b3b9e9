/*
 * Resolves prefixes to namespace URIs and back from two parallel lists that act as one stack,
 * where index i of each list forms one mapping. Every push and pop touches both lists, so they
 * always have the same length. Lookups scan from the end, so the newest mapping of a prefix wins.
 * A null prefix or URI is stored and compared as the empty string.
 */
package com.ixnodor.transform.util.xml;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The prefix mappings in scope while a document is read or written. Mappings are kept as a stack:
 * startPrefixMapping pushes one, endPrefixMapping pops it again, and a later mapping of a prefix
 * hides an earlier one. The "xml" prefix is always bound.
 */
public class NamespaceContextImpl implements NamespaceContext {

    private final List prefixes = new ArrayList();
    private final List uris = new ArrayList();

    public void startPrefixMapping(String prefix, String uri) {
        prefixes.add(fix(prefix));
        uris.add(fix(uri));
    }

    /**
     * Removes the innermost mapping of the prefix.
     */
    public void endPrefixMapping(String prefix) {
        // Only the innermost mapping is removed, so an outer binding of the same prefix becomes
        // visible again; an unknown prefix leaves the stack unchanged.
        int index = prefixes.lastIndexOf(fix(prefix));
        if (index != -1) {
            prefixes.remove(index);
            uris.remove(index);
        }
    }

    /**
     * Removes the count mappings pushed last.
     */
    public void endPrefixMapping(int count) {
        // The loop stops once the stack is empty, so a count larger than the stack removes
        // everything without failing.
        for (int i = 0; i < count && !prefixes.isEmpty(); i++) {
            prefixes.remove(prefixes.size() - 1);
            uris.remove(uris.size() - 1);
        }
    }

    public void clear() {
        prefixes.clear();
        uris.clear();
    }

    public String getNamespaceURI(String prefix) {
        prefix = fix(prefix);
        int index = prefixes.lastIndexOf(prefix);
        if (index != -1) {
            return (String) uris.get(index);
        }
        // A mapping of "xml" that the caller pushed is found first; the built-in binding is only
        // the fallback.
        if ("xml".equals(prefix)) {
            return XMLConstants.XML_NAMESPACE;
        }
        return null;
    }

    public String getPrefix(String namespaceURI) {
        Iterator it = getPrefixes(namespaceURI);
        return it.hasNext() ? (String) it.next() : null;
    }

    /**
     * The prefixes bound to the URI and not hidden by a later mapping, innermost first.
     */
    public Iterator getPrefixes(String namespaceURI) {
        namespaceURI = fix(namespaceURI);
        List toRet = new ArrayList();
        for (int i = uris.size() - 1; i >= 0; i--) {
            String prefix = (String) prefixes.get(i);
            // The lastIndexOf check drops a prefix whose newest mapping points elsewhere: with p→A
            // pushed and then p→B, getPrefixes(A) returns nothing.
            if (uris.get(i).equals(namespaceURI) && !toRet.contains(prefix)
                    && prefixes.lastIndexOf(prefix) == i) {
                toRet.add(prefix);
            }
        }
        if (toRet.isEmpty() && XMLConstants.XML_NAMESPACE.equals(namespaceURI)) {
            toRet.add("xml");
        }
        return toRet.iterator();
    }

    private static String fix(String str) {
        return str == null ? "" : str;
    }
}
