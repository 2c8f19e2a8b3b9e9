/*
 * Describes one SWIFT system field: a display name and a tag, added to the format and
 * specification kept by SwiftFieldOptionDef, plus an optional additional format and an ordered
 * list of Validation rules. Each rule names a sub-field, a formula, an error code and an action
 * message. SwiftSystemFieldManager keys these definitions by tag, and the tagged field and section
 * classes read sub-fields and rules from them.
 */
package com.ixnodor.transform.design.swift;

import java.util.ArrayList;
import java.util.List;

/**
 * Definition of a SWIFT system field, identified by its tag.
 */
public class SystemFieldDef extends SwiftFieldOptionDef {

  String name;
  String tag;

  public SystemFieldDef(String name, String tag, String format, String specification) {
    // The parent's first argument is always empty here; the name and tag are held in this class.
    super("", format, specification);
    this.name = name;
    this.tag = tag;
  }

  public String getName() {
    return name;
  }

  public String getTag() {
    return tag;
  }

  public void setTag(String tag) {
    // A definition already stored in a manager stays under its old map key after its tag changes.
    this.tag = tag;
  }
  
  public String getTagName() {
    // For example, tag "20" with name "Ref" gives "20 (Ref)", and getNameTag gives "Ref (20)".
    return tag + " (" + name +")";
  }
  
  public String getNameTag() {
    return name + " (" + tag +")";
  }

  public String toString() {
    return name;
  }

  String additionalFormat;

  public String getAdditionalFormat() {
    return additionalFormat;
  }

  public void setAdditionalFormat(String additionalFormat) {
    this.additionalFormat = additionalFormat;
  }

  public boolean hasSubFields() {
    // True only with two or more sub-fields, so a single sub-field counts as having none.
    return getSubFieldList().length > 1;
  }

  /**
   * Rules run in insertion order during validation; getValidations returns this list itself, so
   * callers can change it in place.
   */
  List validations = new ArrayList();

  private static final long serialVersionUID = 4504295977356796024L;

  public List getValidations() {
    return validations;
  }

  public void addValidation(Validation validation) {
    validations.add(validation);
  }

  public static class Validation {
    /**
     * When null, the rule targets a section's only inner field, or the section itself if it has
     * zero or several inner fields.
     */
    String subFieldName;
    String errorCode;
    String actionMessage;
    String formula;

    public Validation(String subFileName) {
      this.subFieldName = subFileName;
    }

    public String getSubFieldName() {
      return subFieldName;
    }

    public void setSubFieldName(String subFieldName) {
      this.subFieldName = subFieldName;
    }

    public String getFormula() {
      return formula;
    }

    public void setFormula(String formula) {
      this.formula = formula;
    }

    public String getActionMessage() {
      return actionMessage;
    }

    public void setActionMessage(String actionMessage) {
      this.actionMessage = actionMessage;
    }

    public String getErrorCode() {
      return errorCode;
    }

    public void setErrorCode(String errorCode) {
      this.errorCode = errorCode;
    }
  }
}
