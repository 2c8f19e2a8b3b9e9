package com.ixnodor.transform.util.xml;

import java.io.Serializable;

/**
 * An XML qualified name: a namespace URI and a local part, with the prefix it was read or is to be
 * written with. A null and an empty namespace both mean "no namespace" and compare equal; the prefix
 * takes no part in equality. The object can be reset with set, so that a parser can reuse one
 * instance for its look-ups.
 */
public class QName implements Serializable {

    private static final long serialVersionUID = 1L;

    private String namespaceURI;

    private String localPart;

    private String prefix;

    public QName(String namespaceURI, String localPart) {
        set(namespaceURI, localPart);
    }

    public QName(String localPart) {
        this(null, localPart);
    }

    public void set(String namespaceURI, String localPart) {
        this.namespaceURI = namespaceURI;
        this.localPart = localPart;
        this.prefix = null;
    }

    public String getNamespaceURI() {
        return namespaceURI;
    }

    public String getLocalPart() {
        return localPart;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    /**
     * True when the name is in a namespace.
     */
    public boolean hasNamespace() {
        return !isNullNamespace(namespaceURI);
    }

    /**
     * True for no namespace: null or empty.
     */
    public static boolean isNullNamespace(String namespaceURI) {
        return namespaceURI == null || namespaceURI.length() == 0;
    }

    /**
     * True for the prefix of the default namespace: null or empty.
     */
    public static boolean isDefaultPrefix(String prefix) {
        return prefix == null || prefix.length() == 0;
    }

    /**
     * Reads the form written by toString: "{namespace}local", or just "local" for no namespace.
     */
    public static QName valueOf(String s) {
        if (s == null) {
            throw new IllegalArgumentException("QName text is null");
        }
        if (s.length() > 0 && s.charAt(0) == '{') {
            int end = s.indexOf('}');
            if (end == -1) {
                throw new IllegalArgumentException("QName text has no closing '}': " + s);
            }
            return new QName(s.substring(1, end), s.substring(end + 1));
        }
        return new QName(null, s);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof QName)) {
            return false;
        }
        QName other = (QName) obj;
        return same(localPart, other.localPart) && same(ns(namespaceURI), ns(other.namespaceURI));
    }

    public int hashCode() {
        return ns(namespaceURI).hashCode() * 31 + (localPart == null ? 0 : localPart.hashCode());
    }

    public String toString() {
        return isNullNamespace(namespaceURI) ? String.valueOf(localPart) : "{" + namespaceURI + "}" + localPart;
    }

    private static String ns(String namespaceURI) {
        return namespaceURI == null ? "" : namespaceURI;
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
