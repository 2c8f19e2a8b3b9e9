package com.ixnodor.transform.design.xml;

import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;

import java.io.Serializable;

/**
 * One prefix/namespace binding; specifyAtRoot says whether the declaration is written on the
 * root element.
 */
public class NamespaceInfo implements Serializable {

    public static final String PREFIX = "Prefix";
    public static final String SPECIFY_AT_ROOT = "Specify At Root";

    private String namespace;
    private String prefix;
    private boolean specifyAtRoot;

    public NamespaceInfo(String namespace, String prefix) {
        this(namespace, prefix, false);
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
     * Reports a changed prefix or root flag of two bindings of the same namespace.
     */
    public void diff(NamespaceInfo other, Object thisObject, Object otherObject, DiffMessageListener listener) {
        DiffHelper.diffString(prefix, other.getPrefix(), thisObject, otherObject, namespace, PREFIX, listener, false);
        DiffHelper.diffBoolean(specifyAtRoot, other.isSpecifyAtRoot(), thisObject, otherObject, namespace,
                SPECIFY_AT_ROOT, listener);
    }
}
