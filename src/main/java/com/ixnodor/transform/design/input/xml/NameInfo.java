/*
 * Holds a local name with an optional namespace, treating an empty namespace as none so it is
 * stored as null. Equality, hashing and ordering use only the name and namespace, so two instances
 * differing only in the optional flag compare equal. valueOf parses text into an instance, and
 * toQName renders it back in "name {namespace}" form. The static helpers return null when given a
 * null instance.
 */
package com.ixnodor.transform.design.input.xml;

import com.ixnodor.transform.util.StringUtils;

public class NameInfo implements Comparable {

  final String name;
  final String namespace;
  final boolean optional;

  public NameInfo(String name, String namespace, boolean optional) {
    super();
    this.name = name;
    // Normalizing here means "" and null namespaces give equal objects and the same hash.
    if (namespace != null && namespace.length() == 0) {
      namespace = null;
    }
    this.namespace = namespace;
    this.optional = optional;
  }

  /**
   * The shorter constructors default optional to true.
   */
  public NameInfo(String name) {
    this(name, null, true);
  }

  public NameInfo(String name, String namespace) {
      this(name, namespace, true);
    }

  public String getName() {
    return name;
  }

  public String getNamespace() {
    return namespace;
  }
  
  public String toString() {
    return toQName();
  }
  
  public String toQName() {
    if (namespace == null) {
      return name;
    }
    // For example name "item" with namespace "urn:a" gives "item {urn:a}", a form valueOf accepts.
    return new StringBuffer(String.valueOf(name)).append(" {").append(namespace).append("}").toString();
  }  

  public boolean equals(Object obj) {
    if (obj instanceof NameInfo) {
      NameInfo other = (NameInfo)obj;
      if (objectEquals(name, other.name) && objectEquals(namespace, other.namespace)) {
        return true;
      }
    }
    return false;    
  }

  public boolean equals(String name, String namespace) {
    // Applies the constructor's empty-to-null rule so ("a", "") matches an instance built with no
    // namespace.
    if (namespace != null && namespace.length() == 0) {
      namespace = null;
    }
    if (objectEquals(this.name, name) && objectEquals(this.namespace, namespace)) {
      return true;
    }
    return false;    
  }
  public int hashCode() {
    // A null namespace adds 13 * 1, keeping the hash consistent with equals.
    return name.hashCode() + (13 * (namespace == null ? 1 : namespace.hashCode()));
  }
  
  /**
   * Two nulls are equal; a null never equals a non-null string.
   */
  boolean objectEquals(String x, String y) {
    if (x == null && y == null) {
      return true;
    }
    if (x == null) {
      return false;
    }
    return x.equals(y);
  }
  
  public static String getName(NameInfo nameInfo) {
    if (nameInfo != null) {
      return nameInfo.getName();
    }
    return null;
  }
  
  public static String getNamespace(NameInfo nameInfo) {
    if (nameInfo != null) {
      return nameInfo.getNamespace();
    }
    return null;
  }
  
  public static String toString(NameInfo nameInfo) {
    if (nameInfo != null) {
      return nameInfo.toString();
    }
    return null;
  }

  public int compareTo(Object o) {
    NameInfo that = (NameInfo)o;
    int toRet = this.name.compareTo(that.name);
    // On a name tie, an entry with a namespace sorts before one without, so "a {x}" against "a"
    // yields -1.
    if (toRet == 0 && this.namespace != null) {
      if (that.namespace != null) {
        toRet = this.namespace.compareTo(that.namespace);
      }
      else {
        toRet = -1;
      }
    }
    else if (toRet == 0 && that.namespace != null) {
      toRet = 1;
    }
    return toRet;
  }
  
  public static NameInfo valueOf(String name) {
    // Accepts "name {namespace}" or "{namespace}name".
    String namespace = null;
    String nameString = name;
    nameString = nameString.trim();
    int nsIndex = nameString.indexOf('{');
    if (nsIndex != -1) {
      namespace = StringUtils.rightStr(nameString, "{");
      namespace = StringUtils.leftStr(namespace, "}").trim();
      // A '{' after the first character means the name precedes the namespace; at the start, the
      // name follows '}'.
      if (nsIndex != 0) {
        name = StringUtils.leftStr(nameString, "{").trim();
      }
      else {
        name = StringUtils.rightStr(nameString, "}").trim();
      }
    }
    return new NameInfo(name, namespace);    
  }
  
}
