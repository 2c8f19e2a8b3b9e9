/*
 * Mutable prefix binding for one namespace URI, with a flag that defaults to true in both
 * constructors. diff reports through DiffHelper how two such bindings differ, clone copies one,
 * and toString gives a short label.
 */
package com.ixnodor.transform.design.xml;

import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;

import java.io.Serializable;

/**
 * One namespace URI bound to a prefix. specifyAtRoot says whether the binding is declared on the
 * root element of an output message (the default) or only offered as a preferred prefix.
 */
public class NamespaceInfo implements Serializable, Cloneable {

    private String namespace;
    private String prefix;
    private boolean specifyAtRoot = true;

    public NamespaceInfo(String namespace, String prefix) {
        this(namespace, prefix, true);
    }

    public NamespaceInfo(String namespace, String prefix, boolean specifyAtRoot) {
        this.namespace = namespace;
        this.prefix = prefix;
        this.specifyAtRoot = specifyAtRoot;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public boolean isSpecifyAtRoot() {
        return specifyAtRoot;
    }

    public void setSpecifyAtRoot(boolean specifyAtRoot) {
        this.specifyAtRoot = specifyAtRoot;
    }

    /**
     * Reports the prefix and root-declaration differences of two entries paired by their URI.
     */
    public void diff(NamespaceInfo other, Object location1, Object location2, DiffMessageListener listener) {
        // The URIs are not compared here; the caller pairs entries that share one. Each label
        // names that URI, so reports for several namespaces can be told apart.
        DiffHelper.diffString(getPrefix(), other.getPrefix(), location1, location2,
                "Prefix - Namespace '" + getNamespace() + "'", listener, false);
        // The flags go through the same diffString call under their own label.
        DiffHelper.diffString(isSpecifyAtRoot(), other.isSpecifyAtRoot(), location1, location2,
                "Specify At Root - Namespace '" + getNamespace() + "'", listener, false);
    }

    @Override
    public Object clone() {
        try {
            // A shallow copy is complete, as the fields are two Strings and a boolean; the catch
            // cannot run because the class implements Cloneable.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    @Override
    public String toString() {
        // A null or empty prefix shows the URI alone; prefix a with URI u shows a=u.
        return prefix == null || prefix.length() == 0 ? namespace : prefix + "=" + namespace;
    }
}
