/*
 * Keeps an ordered list of prefix and namespace URI entries, seeded with three default bindings
 * when constructed, and compares two such lists for design diffs. Prefix lookups scan the list in
 * insertion order, so the first entry whose URI matches wins. diff pairs this manager's entries
 * with another manager's through a list matcher keyed on URI only, then reports either the pair's
 * own differences or a new or deleted namespace to the listener.
 */
package com.ixnodor.transform.design.xml;

import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.DiffType;
import com.ixnodor.transform.util.diff.AbstractElementComparator;
import com.ixnodor.transform.util.diff.ListMatcher;
import com.ixnodor.transform.util.diff.ObjectMatch;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NamespaceManager implements Serializable {

    /**
     * Holds NamespaceInfo entries; duplicates are allowed, and their order decides which prefix
     * getPrefix returns.
     */
    private List namespaces = new ArrayList();
    public static final String TARGET_NAMESPACE = "Target Namespace";
    public static final String NAMESPACE = "Namespace";

    public NamespaceManager() {
        // The defaults go in through addNamespace, so they sit at the front of the list; clear()
        // removes them as well.
        addDefaultNamespaces();
    }

    private void addDefaultNamespaces() {
        addNamespace("fn", "http://www.w3.org/2005/xpath-functions");
        addNamespace("xs", "http://www.w3.org/2001/XMLSchema");
        addNamespace("swift", "java:com.ixnodor.transform.runtime.swift.SwiftXPathFunctions");
    }

    public void clear() {
        namespaces.clear();
    }

    public void addNamespace(String prefix, String namespace) {
        // Any entry with the prefix "swift" is bound to the fixed java: function class URI,
        // whatever namespace was passed. A null prefix throws NullPointerException here.
        if (prefix.equals("swift")) {
            namespace = "java:com.ixnodor.transform.runtime.swift.SwiftXPathFunctions";
        }
        namespaces.add(new NamespaceInfo(namespace, prefix));
    }

    public void addNamespace(NamespaceInfo namespaceInfo) {
        // This overload adds the entry as given, without the "swift" override.
        namespaces.add(namespaceInfo);
    }

    public java.util.List getNamespaces() {
        // Returns the live list, so changes made by callers change this manager.
        return this.namespaces;
    } // getNamespaces

    public void setNamespaces(List namespaces) {
        this.namespaces = namespaces;
    } // setNamespaces

    public String getPrefix(String namespace) {

        for (Iterator ite = namespaces.iterator(); ite.hasNext();) {
            NamespaceInfo namespaceInfo = (NamespaceInfo) ite.next();
            // Example: on a new manager, passing the XML Schema URI returns "xs". An entry with a
            // null namespace throws here, and null is returned when nothing matches.
            if (namespaceInfo.getNamespace().equals(namespace)) {
                return namespaceInfo.getPrefix();
            }
        }

        return null;
    } // getPrefix

    public void diff(NamespaceManager namespaceManager, Object thisObject, Object otherObject, DiffMessageListener listener) {
        // This manager's list is passed first, so element1 in applyMatch comes from this manager
        // and element2 from the argument.
        new ListMatcher(new NamespaceComparator(listener, thisObject, otherObject)).match(
                getNamespaces(), namespaceManager.getNamespaces());
    }

    protected class NamespaceComparator extends AbstractElementComparator {

        private DiffMessageListener listener;
        private Object _this;
        private Object other;

        NamespaceComparator(DiffMessageListener listener, Object _this,
                Object other) {
            this.listener = listener;
            this._this = _this;
            this.other = other;
        }

        @Override
        public int getSimilarityIndex(Object el1, Object el2) {

            NamespaceInfo nsInfo1 = (NamespaceInfo) el1;
            NamespaceInfo nsInfo2 = (NamespaceInfo) el2;

            // Only the URI decides a match; prefixes are not compared here.
            if (nsInfo1.getNamespace().equals(nsInfo2.getNamespace())) {
                return 0;
            }
            return -1;
        } // getSimilarityIndex

        @Override
        public void applyMatch(ObjectMatch objectMatch) {

            NamespaceInfo nsInfo1 = (NamespaceInfo) objectMatch.getElement1();
            NamespaceInfo nsInfo2 = (NamespaceInfo) objectMatch.getElement2();

            // A matched pair is compared by NamespaceInfo.diff. An entry found only in the other
            // manager is reported as NEW, and one found only here as DELETED, both under the
            // NAMESPACE label.
            if ((nsInfo1 != null) && (nsInfo2 != null)) {
                nsInfo1.diff(nsInfo2, _this, other, listener);
            } else if ((nsInfo1 == null) && (nsInfo2 != null)) {
                listener.diffFound(DiffType.NEW, null, nsInfo2.getNamespace(),
                        _this, other, NAMESPACE);
            } else if (nsInfo1 != null) {
                listener.diffFound(DiffType.DELETED, nsInfo1.getNamespace(),
                        null, _this, other, NAMESPACE);
            }
        } // applyMatch
    } // NamespaceComparator
}
