/*
 * Holds a qualified name whose namespace URI and local part are never null, because set turns null
 * into the empty string. The prefix is kept as given and may be null. valueOf parses the brace
 * form that toString writes, so the two round-trip apart from the prefix, which neither of them
 * carries.
 */
package com.ixnodor.transform.util.xml;

import java.io.Serializable;

/**
 * A qualified XML name: a namespace URI and a local part, with an optional prefix. Unlike
 * javax.xml.namespace.QName it can be changed with set, so a parser can reuse one instance as a
 * lookup key. Equality and hash code use the namespace URI and the local part only; a null
 * namespace equals the empty one.
 */
public class QName implements Serializable {

    private static final long serialVersionUID = 1L;

    private String namespaceURI;
    private String localPart;
    private String prefix;

    public QName(String localPart) {
        this(null, localPart);
    }

    public QName(String namespaceURI, String localPart) {
        this(namespaceURI, localPart, null);
    }

    public QName(String namespaceURI, String localPart, String prefix) {
        set(namespaceURI, localPart);
        this.prefix = prefix;
    }

    public void set(String namespaceURI, String localPart) {
        // Every constructor goes through this method, so equals and hashCode can compare both
        // fields without null checks.
        this.namespaceURI = namespaceURI == null ? "" : namespaceURI;
        this.localPart = localPart == null ? "" : localPart;
    }

    public String getNamespaceURI() {
        return namespaceURI;
    }

    public String getLocalPart() {
        return localPart;
    }

    public boolean hasNamespace() {
        return !isNullNamespace(namespaceURI);
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public static boolean isNullNamespace(String namespaceURI) {
        return namespaceURI == null || namespaceURI.length() == 0;
    }

    public static boolean isDefaultPrefix(String prefix) {
        return prefix == null || prefix.length() == 0;
    }

    /**
     * Reads the form written by toString: "{namespaceURI}localPart", or a plain local part.
     */
    public static QName valueOf(String qNameAsString) {
        if (qNameAsString == null) {
            throw new IllegalArgumentException("cannot create QName from null");
        }
        // A string that does not start with '{' is taken whole as the local part: "a}b" gives
        // local part "a}b" and no namespace.
        if (qNameAsString.length() == 0 || qNameAsString.charAt(0) != '{') {
            return new QName(null, qNameAsString);
        }
        int end = qNameAsString.indexOf('}');
        if (end == -1) {
            throw new IllegalArgumentException("missing closing '}' in QName: " + qNameAsString);
        }
        // Everything after the first '}' becomes the local part: "{urn:x}item" gives namespace
        // "urn:x" and local part "item", and "{}item" gives the empty namespace.
        return new QName(qNameAsString.substring(1, end), qNameAsString.substring(end + 1));
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof QName)) {
            return false;
        }
        QName other = (QName) obj;
        return localPart.equals(other.localPart) && namespaceURI.equals(other.namespaceURI);
    }

    public int hashCode() {
        // Calling set on a QName that is already a key in a hash map changes this value, so that
        // entry can no longer be found.
        return namespaceURI.hashCode() * 31 + localPart.hashCode();
    }

    public String toString() {
        // An empty namespace prints as the bare local part, which valueOf reads back as a name
        // without a namespace.
        if (isNullNamespace(namespaceURI)) {
            return localPart;
        }
        return "{" + namespaceURI + "}" + localPart;
    }
}
