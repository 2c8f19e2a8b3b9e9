package com.ixnodor.transform.design.xml;

import com.ixnodor.transform.design.input.xml.NameInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The TypeSubstitutions helps in managing the type substitutions in
 * the Xml Schema within the engine platform.
 */
public class TypeSubstitutions implements Cloneable {

  /**
   * This map contains the type substitution settings, keyed by type name.
   * Types without settings have no entry.
   */
  Map typeSubstitutions = new HashMap();

  /**
   * A global option about whether the type can be substituted.
   * The possible values are:
   * ALWAYS : the type and all its derived types can be substituted.
   * ABSTRACT_TYPES_ONLY : Only types that derive the specified base type can be substituted for the base type.
   * The base type itself cannot be substituted.
   * NEVER : Type substitution is not allowed.
   *
   * ABSTRACT_TYPE_ONLY will be valid only for complex types that have the 'abstract' property set to true.
   */
  TypeSubstitutionOption typeSubstitutionOption = TypeSubstitutionOption.ALWAYS;

  /**
   * Returns the global typeSubstitution option.
   */
  public TypeSubstitutionOption getTypeSubstitutionOption() {
    return typeSubstitutionOption;
  }

  /**
   * Sets the typeSubstitution option.
   */
  public void setTypeSubstitutionOption(TypeSubstitutionOption typeSubstitutionOption) {
    this.typeSubstitutionOption = typeSubstitutionOption;
  }

  /**
   * @return returns the blocked types.
   */
  public List getBlockedTypes(NameInfo type) {
    // The lookup relies on NameInfo equality. A type with no settings gets the shared immutable
    // empty list, which callers must not modify.
    TypeSubstitution typeSubstitution = (TypeSubstitution)typeSubstitutions.get(type);
    if (typeSubstitution == null) {
      return Collections.EMPTY_LIST;
    } else {
      // Null when the entry was made by setAllowedTypes, which stores no blocked list.
      return typeSubstitution.getBlockedTypes();
    }
  }

  public List getAllowedTypes(NameInfo type) {
    TypeSubstitution typeSubstitution = (TypeSubstitution)typeSubstitutions.get(type);
    if (typeSubstitution == null) {
      return Collections.EMPTY_LIST;
    } else {
      // Null when the entry was made by setBlockedTypes, which stores no allowed list.
      return typeSubstitution.getAllowedTypes();
    }
  }

  /**
   * Sets the blocked types.
   */
  public void setBlockedTypes(NameInfo type, List blockedTypes) {
    // Any earlier entry is dropped first, so setting blocked types discards allowed types for that
    // type. A null or empty list only clears the entry.
    typeSubstitutions.remove(type);
    if (blockedTypes != null && blockedTypes.size() > 0) {
      typeSubstitutions.put(type, new TypeSubstitution(type, blockedTypes));
    }
  }

  public void setAllowedTypes(NameInfo type, List allowedTypes) {
    typeSubstitutions.remove(type);
    // Replaces any earlier entry, so blocked types set before are discarded. A null or empty list
    // only clears the entry.
    if (allowedTypes != null && allowedTypes.size() > 0) {
      typeSubstitutions.put(type, new TypeSubstitution(type, null, allowedTypes));
    }
  }

  /**
   * Returns types that have blocked or allowed types set
   */
  public List getSubtitutableTypes() {
    // A snapshot copy of the keys, in HashMap order rather than insertion order.
    return new ArrayList(typeSubstitutions.keySet());
  }

  /**
   * Overrides the clone method of the super class.
   */
  protected Object clone() {
    Object o;
    try {
      TypeSubstitutions cloned = (TypeSubstitutions)super.clone();
      // Shallow copy. The TypeSubstitution entries and their lists are shared with the original,
      // and typeSubstitutionOption is copied by super.clone.
      cloned.typeSubstitutions = new HashMap(typeSubstitutions);
      o = cloned;
    } catch (CloneNotSupportedException e) {
      throw new InternalError();
    }

    return o;
  }

  /**
   * A non-static inner class, so each entry holds a reference to its enclosing TypeSubstitutions.
   * The lists are stored as given, not copied.
   */
  public class TypeSubstitution {
    final NameInfo type;
    final List blockedTypes;
    final List allowedTypes;

    public TypeSubstitution(NameInfo type, List blockedTypes) {
      this.type = type;
      this.blockedTypes = blockedTypes;
      this.allowedTypes = null;
    }
    public TypeSubstitution(NameInfo type, List blockedTypes, List allowedTypes) {
      this.type = type;
      this.blockedTypes = blockedTypes;
      this.allowedTypes = allowedTypes;
    }

    public NameInfo getType() {
      return type;
    }

    /**
     * Returns the list of types that should not be used for substitution
     */
    public List getBlockedTypes() {
      return blockedTypes;
    }

    /**
     * Returns the allowed list of types that can be substituted
     * @return null , if only blocked types were given
     */
    public List getAllowedTypes() {
      return allowedTypes;
    }

  }
}
