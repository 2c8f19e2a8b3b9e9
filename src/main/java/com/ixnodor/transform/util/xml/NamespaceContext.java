package com.ixnodor.transform.util.xml;

import java.util.Iterator;

/**
 * A context class for namespace local name resolution.
 *
 */
public interface NamespaceContext {

    /**
     * Get the namespace declared for the specified prefix.
     * <p>
     * An empty string ("") should be returned for the default element namespace.
     *
     * @param prefix the prefix to look up
     * @return namespace URI that prefix maps too, or null if prefix is not mapped.
     */
    String getNamespaceURI(String prefix);

    /**
     * Get prefix bound to a namespace URI in the current scope.
     * <p>
     * To get all prefixes bound to a namespace URI in the current scope use
     * {@link #getPrefixes(String)}.
     *
     * @param namespaceURI URI of Namespace to lookup
     * @return prefix bound to a namespace URI in the current scope
     */
    String getPrefix(String namespaceURI);

    /**
     * Get a list of all prefixes bound to a namespace URI in the current scope.
     * <p>
     * To get prefix bound to the namespace in the current scope use
     * {@link #getPrefix(String)}.
     *
     * @param namespaceURI URI of Namespace to lookup
     * @return iterator over the prefixes bound to the namespace URI
     */
    Iterator getPrefixes(String namespaceURI);
    
}
