/*
 * Resolves namespace prefixes and URIs from two maps kept in step, one from prefix to URI and one
 * from URI to prefix. The reverse map is built from the initial mappings plus a fixed fn entry,
 * and startMapping adds to both maps.
 */
package com.ixnodor.transform.runtime.xml.dom;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.NamespaceContext;

public class MapNamespaceContext implements NamespaceContext {

    Map prefixMapping, nsMapping;

    public MapNamespaceContext(Map prefixMappingInit) {
        prefixMapping = new HashMap();
        // The caller's entries are copied, so later changes to the caller's map are not seen here.
        prefixMapping.putAll(prefixMappingInit);
        prefixMapping.put("fn", "http://www.w3.org/2005/xpath-functions");
        nsMapping = new HashMap();
        for (Iterator it = prefixMapping.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            Object p = e.getKey();
            Object u = e.getValue();
            // If two prefixes share one URI, the one the iteration reaches last wins in the
            // reverse map.
            nsMapping.put(u, p);
        }
    }

    @SuppressWarnings("unchecked")
    public void startMapping(String prefix, String uri) {
        prefixMapping.put(prefix, uri);
        nsMapping.put(uri, prefix);
    }

    public String getNamespaceURI(String prefix) {
        String uri = (String) prefixMapping.get(prefix);
        if (uri == null) {
            // Only when the exact key misses are null and the empty string tried in place of each
            // other. A default namespace stored under either key is then found.
            if (prefix == null) {
                // null and empty prefixes are treated alike
                uri = (String) prefixMapping.get("");
            } else if (prefix.length() == 0) {
                uri = (String) prefixMapping.get(null);
            }
        }
        return uri;
    }

    public String getPrefix(String ns) {
        return (String) nsMapping.get(ns);
    }

    public Iterator getPrefixes(String ns) {
        // Only one prefix per URI is kept, so the iterator yields one entry or none.
        String prefix = (String) nsMapping.get(ns);
        if (prefix != null) {
            return Collections.singletonList(prefix).iterator();
        } else {
            return Collections.EMPTY_LIST.iterator();
        }
    }

}
