/*
 * SwiftField keeps its section format in step with a SwiftFieldInstance. For a generic instance,
 * the format holds one SwiftQualifierField per qualifier, in qualifier order. For a non-generic
 * instance, the format is merged with the instance's non-generic options through
 * QualifierOptionManager. The constructor and readObject both go through setSwiftFieldInstance,
 * which rebuilds the format and pushes the parent's SwiftTypeOptions into the definition's option
 * defs. Option enablement is read from each qualifier section for generic fields and from a lazily
 * created QualifierOptionManager for non-generic ones. Validation, descriptive text and diff all
 * build on that state.
 */
package com.ixnodor.transform.design.swift;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.swift.fieldformat.FieldFormat;
import com.ixnodor.transform.design.swift.validation.SwiftFieldValidation;
import com.ixnodor.transform.design.swift.validation.SwiftSubFieldValidation;
import com.ixnodor.transform.design.swift.validation.SwiftSubFieldValidations;
import com.ixnodor.transform.util.ListUtil;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SwiftField extends DataFieldSection {

  protected static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui.swift");
  private static final String SWIFT_FIELD_TYPE = "Swift Field";

  /**
   * Failures are only logged at error level and execution continues, so callers such as
   * getDisabledOptions still run their body after a failed check.
   */
  protected static void logassert(boolean condition, String message) {
    if (!condition) {
      log.error("Assertion failed. " + message);
    }
  }

  private static final String SWIFT_FIELD_INFO_TYPE = "Swift Field Info Type";
  /**
   * Created on demand by getOptionManager and may stay null; setSwiftFieldInstance refreshes it
   * only if it already exists.
   */
  private QualifierOptionManager qualifierOptionManager;
  private SwiftFieldInstance swiftFieldInstance;

  /**
   * 
   * @param tag
   * @param swiftFieldInstance
   * @param swiftTypeOptions
   *          Applied to every option definition of the field's definition.
   */
  public SwiftField(String tag, SwiftFieldInstance swiftFieldInstance, SwiftTypeOptions swiftTypeOptions) {
    super(tag);
    // The supplied options are applied explicitly first, because the single-argument updateOptions
    // inside setSwiftFieldInstance does nothing while getRootFormat returns null.
    updateOptions(swiftFieldInstance, swiftTypeOptions);
    setSwiftFieldInstance(swiftFieldInstance);
  }

  public String getDetailedName() {
    return swiftFieldInstance.getDescription();
  }

  public String getDisplayType() {
    return SWIFT_FIELD_TYPE;
  }

  public SwiftFieldInstance getSwiftFieldInstance() {
    return swiftFieldInstance;
  }

  public SwiftSubField getSwiftSubField(String name) {
    return getSwiftSubField(name, false);
  }

  public SwiftSubField getSwiftSubField(String name, boolean ignoreCase) {
    return QualifierOptionManager.getSwiftSubField(getSectionFormat(), name, ignoreCase);
  }

  /**
   * Matches by reference (==), not by qualifier name, so only the exact def object held by a
   * qualifier section is found; returns null otherwise, and validateQualifier passes that result
   * on as the message element.
   */
  public SwiftQualifierField getSwiftQualifierField(SwiftFieldQualifierDef qualifierDef) {
    DataFormat dataFormat = getSectionFormat();
    for (int i = 0; i < dataFormat.getFieldCount(); i++) {
      DataField fld = dataFormat.getField(i);
      if (fld instanceof SwiftQualifierField) {
        SwiftQualifierField qualifierField = (SwiftQualifierField) fld;
        if (qualifierField.getSwiftFieldQualifier() == qualifierDef) {
          return qualifierField;
        }
      }
    }
    return null;
  }

  public boolean isGeneric() {
    return swiftFieldInstance.isGeneric();
  }

  /**
   * Depending on whether the new field instance is generic or non-generic, the
   * underlying data format as well as the fields in it are changed.
   * 
   * For generic fields, qualifier sections that are not part of the new
   * definition are removed, missing ones are added and the remaining ones are
   * reordered to follow the qualifiers of the instance.
   * 
   * For non-generic fields, the DataFormat is merged with the options of the
   * field and the QualifierOptionManager (updateOptionsAvailable method), if
   * present, is updated with them.
   * 
   * @param swiftFieldInstance
   */
  public void setSwiftFieldInstance(SwiftFieldInstance swiftFieldInstance) {
    // The body uses the parameter, which shadows the field; this.swiftFieldInstance is assigned
    // only after the format has been rebuilt, so during construction it is still null here.
    updateOptions(swiftFieldInstance);
    DataFormat dataFormat = getSectionFormat();
    if (swiftFieldInstance.isGeneric()) {
      SwiftFieldQualifierDef[] qualifierDefs = swiftFieldInstance.getQualifiers();

      // First get rid of oldFields which are not part of the new definition
      for (int i = 0; i < dataFormat.getFieldCount();) {
        DataField fld = dataFormat.getField(i);
        if (fld instanceof SwiftQualifierField) {
          SwiftQualifierField oldSwiftSubField = (SwiftQualifierField) fld;
          SwiftFieldQualifierDef newQualifierDef = findField(oldSwiftSubField.getName(), qualifierDefs);
          if (newQualifierDef == null) {
            dataFormat.removeField(i);
            continue;
          }
        } else {
          dataFormat.removeField(i);
          continue;
        }
        i++;
      }

      // Reorder the subfields if required and add new fields as required.
      for (int i = 0; i < qualifierDefs.length; i++) {
        SwiftFieldQualifierDef qualifierDef = qualifierDefs[i];
        int index = dataFormat.findField(qualifierDef.getQualifier());
        if (index == -1) {
          dataFormat.addField(new SwiftQualifierField(qualifierDef), i);
        } else {
          SwiftQualifierField fld = (SwiftQualifierField) dataFormat.getField(index);
          // Kept sections receive the new def object, which is what getSwiftQualifierField's
          // reference comparison relies on.
          fld.setSwiftFieldQualifier(qualifierDef);
          if (i != index) {
            dataFormat.swapField(index, i);
          }
        }
      }
    } else {
      SwiftFieldQualifierDef newNonGenericQualifier = swiftFieldInstance.getNonGenericFieldOptions();
      // Merges the section format with the non-generic qualifier's options; the manager is told
      // about the new options only if one has already been created.
      QualifierOptionManager.updateDataFormat(dataFormat, newNonGenericQualifier, false);
      // Reset options enabled.
      if (qualifierOptionManager != null) {
        qualifierOptionManager.updateOptionsAvailable(newNonGenericQualifier);
      }

    }

    this.swiftFieldInstance = swiftFieldInstance;
    String name = swiftFieldInstance.getFieldName();

      setName(name);
      setDescription(swiftFieldInstance.getDescription());
  }

  private void updateOptions(SwiftFieldInstance swiftFordInstance) {
    // Type options come from the parent of the root format, which must be a SwiftFieldsFormat for
    // the cast to succeed; a field with no root format is left unchanged.
    DataFormat rootFormat = getRootFormat();
    if (rootFormat != null) {
      IDesignElement parent = rootFormat.getParent();
      SwiftTypeOptions swiftTypeOptions = ((SwiftFieldsFormat) parent).getSwiftTypeOptions();
      updateOptions(swiftFordInstance, swiftTypeOptions);
    }
  }

  /**
   * Mutates every option def of the instance's definition in place, so the definition's options
   * all carry the given SwiftTypeOptions afterwards.
   */
  private void updateOptions(SwiftFieldInstance swiftFordInstance, SwiftTypeOptions swiftTypeOptions) {
    //Update the options with the SwiftTypeOptions
    SwiftFieldDef swiftFieldDef = swiftFordInstance.getSwiftFieldDef();
    List options = swiftFieldDef.getOptions();
    for (int i = 0; i < options.size(); i++) {
      SwiftFieldOptionDef swiftFieldOptionDef = (SwiftFieldOptionDef) options.get(i);
      swiftFieldOptionDef.setSwiftTypeOptions(swiftTypeOptions);
    }
  }

  @Override
  public boolean isRepeating() {
    if (swiftFieldInstance.isGeneric()) {
      // Generic fields are always reported as non-repeating.
      return false;
    } else {
      return swiftFieldInstance.isRepeating();
    }
  }

  @Override
  public void setRepeating(boolean repeating) {
    // Can't change the repeating for the section/field. Ignore.
  }

  @Override
  public boolean isOptional() {
    return swiftFieldInstance.isOptional();
  }

  @Override
  public void setOptional(boolean optional) {
    // Can't change optional of the section/field. Ignore.
  }

  @Override
  public int getMinOccurs() {
    return isOptional() ? 0 : 1;
  }

  @Override
  public int getMaxOccurs() {
    // Returns -1 for repeating fields and 1 otherwise; getMinOccurs likewise maps optional to 0
    // and required to 1.
    return isRepeating() ? -1 : 1;
  }

  public SwiftFieldOptionDef getFirstOption() {
    // Takes the definition's first option regardless of whether it is enabled or selected.
    return swiftFieldInstance.getSwiftFieldDef().getOption(0);
  }

  public boolean isOptionEnabled(String option) {
    return getOptionManager().isOptionEnabled(option);
  }

  public void addOptionEnabled(String option, boolean enable) {
    getOptionManager().addOptionEnabled(getSectionFormat(), option, enable);
  }

  private QualifierOptionManager getOptionManager() {
    if (qualifierOptionManager == null) {
      // Created on first use, so enablement queries on a fresh non-generic field start from a new
      // manager.
      qualifierOptionManager = new QualifierOptionManager(false);
    }
    return qualifierOptionManager;
  }

  /**
   * Only generic fields can answer true. Example: for sections [A, B, C], asking about A checks
   * whether B has OR presence; C sits at index count-1, so it returns false, as does a field that
   * is not in the format.
   */
  boolean isNextFieldOR(SwiftQualifierField qualifierFld) {
    if (isGeneric()) {
      DataFormat swiftFieldDataFormat = getSectionFormat();
      int fldIndex = swiftFieldDataFormat.getFieldIndex(qualifierFld);
      if (fldIndex == -1 || fldIndex >= swiftFieldDataFormat.getFieldCount() - 1) {
        return false;
      }
      SwiftQualifierField nextFld = (SwiftQualifierField) swiftFieldDataFormat.getField(fldIndex + 1);
      if (nextFld.isOrPresence()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Case-sensitive match of the section name against each def's qualifier; the first match wins
   * and null means the section is dropped.
   */
  private static SwiftFieldQualifierDef findField(String name, SwiftFieldQualifierDef[] qualifierDefs) {
    for (int i = 0; i < qualifierDefs.length; i++) {
      SwiftFieldQualifierDef def = qualifierDefs[i];
      if (name.equals(def.getQualifier())) {
        return def;
      }
    }
    return null;
  }

  private void readObject(ObjectInputStream s) throws ClassNotFoundException, IOException {
    // After default field restoration, the format is rebuilt from the deserialized instance. Any
    // exception is logged rather than rethrown, so deserialization still completes.
    s.defaultReadObject();
    try {
      setSwiftFieldInstance(swiftFieldInstance);
    } catch (Exception e) {
      log.error("Unexpected deserialization error for field " + getName(), e);
    }
  }

  /**
   * Implementation validates the definition and then the data/control
   * elements in the format.
   */
  @Override
  public void validate(ValidationMessageListener listener) {
    // Definition checks run before the superclass validates the data and control elements of the
    // format.
    validateFieldInstance(listener);
    super.validate(listener);
  }

  /**
   * Format and specification are trimmed, so whitespace-only counts as empty. The first four
   * checks return false on the first failure. Parsing-format problems are reported but still
   * return true. validateFieldInstance ignores the return value.
   */
  boolean validateOption(SwiftFieldOptionDef optionDef, ValidationMessageListener listener) {
    String format = optionDef.getFormat().trim();
    String specification = optionDef.getSpecification().trim();
    if (format.equals("")) {
      listener.validationError(
          "DS2011",
          "Format for option " + optionDef.getOption() + " is empty, field = '" + getName() + "'",
          this,
          "Format - Option '" + optionDef.getOption() + "'");
      return false;
    }

    if (isGeneric() && !optionDef.isGenericQualifierFormat()) {
      listener.validationErrorFormatted("SWT107", optionDef.getOption(), getName(), this, "Format - Option '" + optionDef.getOption() + "'");
      return false;
    }

    if (specification.equals("")) {
      listener.validationErrorFormatted("SWT108", optionDef.getOption(), getName(), this, "Specification - Option '" + optionDef.getOption() + "'");
      return false;
    }

    if (isGeneric() && !optionDef.isGenericOption()) {
      listener.validationErrorFormatted("SWT106", optionDef.getOption(), getName(), this, "Specification - Option '" + optionDef.getOption() + "'");
      return false;
    }

    // Every parsing format is checked, and the loop continues after an error: a missing
    // FieldFormat raises SWT109, and a format count differing from getFieldCount raises SWT110.
    List swiftParsingFormatList = optionDef.getSwiftParsingFormatList();
    for (int i = 0; i < swiftParsingFormatList.size(); i++) {
      SwiftParsingFormat swiftParsingFormat = (SwiftParsingFormat) swiftParsingFormatList.get(i);
      FieldFormat fieldFormats = swiftParsingFormat.getFieldFormats();
      if (fieldFormats == null) {
        listener.validationErrorFormatted("SWT109", optionDef.getOption(), getName(), this, "Format - Option '" + optionDef.getOption() + "'");
      } else {
        List formats = fieldFormats.getFormats();
        if (formats.size() != swiftParsingFormat.getFieldCount()) {
          listener.validationErrorFormatted("SWT110", optionDef.getOption(), getName(), this, null);
        }
      }
    }
    return true;
  }

  /**
   * For each sub-field named in the definition's validations, only enabled validation patterns are
   * run, each with this field and the sub-field name.
   */
  void validateSubFieldValidations(ValidationMessageListener listener) {
    SwiftFieldDef fieldDef = swiftFieldInstance.getSwiftFieldDef();
    SwiftFieldValidation swiftFieldValidation = fieldDef.getValidations();
    String[] subFields = swiftFieldValidation.getSubFieldsWithValidation();
    for (int i = 0; i < subFields.length; i++) {
      String subFieldName = subFields[i];
      SwiftSubFieldValidations swiftSubFieldValidations = swiftFieldValidation.getSubFieldValidations(subFieldName);
      List validationList = swiftSubFieldValidations.getValidations();
      for (int j = 0; j < validationList.size(); j++) {
        SwiftSubFieldValidation swiftSubFieldValidation = (SwiftSubFieldValidation) validationList.get(j);
        if (swiftSubFieldValidation.isEnabled()) {
          swiftSubFieldValidation.getValidationPattern().validate(listener, this, subFieldName);
        }
      }
    }

  }

  void validateFieldInstance(ValidationMessageListener listener) {
    SwiftFieldDef fieldDef = swiftFieldInstance.getSwiftFieldDef();
    // Without a definition, none of the later checks can run, so only DS2001 is reported.
    if (fieldDef == null) {
      listener.validationError(
          "DS2001",
          "Field definition is missing for field '" + getName() + "'",
          this,
          null);
      // SwiftField specific validations are not performed.
      return;
    }
    // Qualifiers are refreshed before the counts below are read.
    swiftFieldInstance.updateQualifiers();
    if (swiftFieldInstance.isGeneric()) {
      // SWT101 is checked only when qualifiers exist but getFieldCount(true) on the format is 0.
      if (swiftFieldInstance.getQualifierCount() == 0) {
        listener.validationErrorFormatted("SWT100", getName(), this, null);
      } else if (getSectionFormat().getFieldCount(true) == 0) {
        listener.validationErrorFormatted("SWT101", getName(), this, null);
      }
      for (int i = 0; i < swiftFieldInstance.getQualifierCount(); i++) {
        SwiftFieldQualifierDef qualifierDef = swiftFieldInstance.getQualifier(i);
        validateQualifier(qualifierDef, listener);
      }
    } else {
      SwiftFieldQualifierDef qualifierDef = swiftFieldInstance.getNonGenericFieldOptions();
      if (qualifierDef.getOptionCount() == 0) {
        listener.validationErrorFormatted("SWT102", getName(), this, null);
      }
      for (int j = 0; j < qualifierDef.getOptionCount(); j++) {
        SwiftFieldOptionDef option = qualifierDef.getOption(j);
        if (option != null) {
          option.isGenericOption();
        }
      }
      int optionCount = qualifierDef.getOptionCount();
      // Example: 3 options with all 3 disabled in the manager gives SWT104; a field with 0 options
      // gets only SWT102, never SWT104. Calling getOptionManager here creates the manager if it is
      // still missing.
      if (optionCount != 0 && optionCount == getOptionManager().getDisabledOptionsCount()) {
        listener.validationErrorFormatted("SWT104", getName(), this, null);
      }
    }

    // Validate every option of the definition that is selected in the instance.
    Set selectedOptions = swiftFieldInstance.getSelectedOptionNames();
    // Options of the definition that are not selected in the instance are skipped entirely.
    for (int i = 0; i < fieldDef.getOptionCount(); i++) {
      SwiftFieldOptionDef optionDef = fieldDef.getOption(i);
      if (selectedOptions.contains(optionDef.getOption())) {
        validateOption(optionDef, listener);
      }
    }

    validateSubFieldValidations(listener);
  }

  /**
   * SWT105 targets the qualifier section found by reference, which may be null. Each non-null
   * option is then checked independently for an empty name (DS2008), a generic first sub-field
   * (DS2009) and a generic qualifier format (DS2010).
   */
  void validateQualifier(SwiftFieldQualifierDef qualifierDef, ValidationMessageListener listener) {
    if (qualifierDef.getOptionCount() == 0) {
      listener.validationErrorFormatted("SWT105", qualifierDef.getQualifier(), getName(), getSwiftQualifierField(qualifierDef), null);
    }
    for (int j = 0; j < qualifierDef.getOptionCount(); j++) {
      SwiftFieldOptionDef option = qualifierDef.getOption(j);
      if (option != null) {
        if (option.getOption().equals("")) {
          listener.validationError(
              "DS2008",
              "The qualifier '" + qualifierDef.getQualifier() + "' has 'No Name Option' selected. " +
                  "Generic fields cannot have no name option, field = '" + getName() + "'",
              getSwiftQualifierField(qualifierDef),
              null);
        }

        if (!option.isGenericOption()) {
          listener.validationError(
              "DS2009",
              "The first field of the option '" + option.getOption() + "' should be 'Qualifier'.\n" +
                  " All generic fields must contain Qualifier as the first subfield, field = '" + getName() + "'",
              this,
              null);
        }

        if (!option.isGenericQualifierFormat()) {
          listener.validationError(
              "DS2010",
              "The format for 'Qualifier' in option " + option.getOption() + " should be ':4!c', field = '" + getName() + "'",
              this,
              null);
        }
      }
    }
  }

  public SwiftSubField getFormatOptionSubField(boolean ignoreDisabled) {
    return QualifierOptionManager.getFormatOptionSubField(getSectionFormat(), ignoreDisabled);
  }

  /**
   * Maps the enabled option names back to option defs through the instance.
   */
  public SwiftFieldOptionDef[] getEnabledOptions() {
    return swiftFieldInstance.getOptions(getEnabledOptionNames());
  }

  /**
   * Generic fields collect the union of the options enabled in each qualifier section; every field
   * is cast to SwiftQualifierField, which relies on the layout kept by setSwiftFieldInstance.
   * Non-generic fields ask this field's manager. The HashSet removes duplicates across qualifiers
   * and has no defined order.
   */
  public Set getEnabledOptionNames() {
    Set optionSet = new HashSet();
    if (isGeneric()) {
      DataFormat swiftFieldDataFormat = getSectionFormat();
      for (int i = 0; i < swiftFieldDataFormat.getFieldCount(); i++) {
        SwiftQualifierField qualifierField = (SwiftQualifierField) swiftFieldDataFormat.getField(i);
        qualifierField.isEnabled();
        SwiftFieldQualifierDef qualifierDef = qualifierField.getSwiftFieldQualifier();
        String[] qualifierOptions = qualifierDef.getOptions();
        for (int p = 0; p < qualifierOptions.length; p++) {
          if (qualifierField.isOptionEnabled(qualifierOptions[p])) {
            optionSet.add(qualifierOptions[p]);
          }
        }
      }
    } else {
      SwiftFieldQualifierDef qualifierDef = swiftFieldInstance.getNonGenericFieldOptions();
      String[] qualifierOptions = qualifierDef.getOptions();
      for (int p = 0; p < qualifierOptions.length; p++) {
        if (isOptionEnabled(qualifierOptions[p])) {
          optionSet.add(qualifierOptions[p]);
        }
      }
    }

    return optionSet;
  }

  /**
   * This should only be called for non-generic fields.
   */
  public String[] getDisabledOptions() {
    // On a generic field the failed check is only logged, and the manager's list is still
    // returned.
    logassert(!isGeneric(), "Attempt to get disabled options for generic field");
    return getOptionManager().getDisabledOptions();
  }

  /**
   * This should only be called for non-generic fields.
   * @param disabledOptions
   */
  public void setDisabledOptions(String[] disabledOptions) {
    getOptionManager().setDisabledOptions(getSectionFormat(), disabledOptions);
  }

  @Override
  public String getDescriptiveInfo() {
    // Starts from the superclass text and adds the enabled options as CSV, plus the qualifier
    // names for generic fields, each ending with the inherited lineSeparator.
    StringBuffer toRet = new StringBuffer(super.getDescriptiveInfo());
    getSwiftFieldInstance().getSwiftFieldDef();

    toRet.append("Options     : ");
    toRet.append(ListUtil.toCSV(new ArrayList(getEnabledOptionNames()))).append(lineSeparator);

    if (isGeneric()) {
      toRet.append("Qualifiers   : ");
      toRet.append(ListUtil.toCSV(getSwiftFieldInstance().getQualifierNames())).append(lineSeparator);
    }
    return toRet.toString();
  }

  private String getTypeText() {
    return isGeneric() ? "Generic" : "Non-Generic";
  }

  @Override
  public void diff(DataField that, DiffMessageListener listener) {
    // The argument must be a SwiftField. Instance details are diffed only when both fields have
    // the same generic or non-generic type; otherwise only the type text is reported. The section
    // formats are always diffed.
    SwiftField other = (SwiftField) that;
    DiffHelper.diffString(getName(), other.getName(), this, other, "Name", listener, false);
    DiffHelper.diffString(getAliasName(), other.getAliasName(), this, other, "Alias Name", listener, false);
    DiffHelper.diffObject(getComment(), other.getComment(), this, other, "Comment", listener, false);
    DiffHelper.diffBoolean(isEnabled(), other.isEnabled(), this, other, "Enabled", listener);
    String swiftFieldInstanceType = getTypeText();
    String otherSwiftFieldInstanceType = other.getTypeText();
    if (swiftFieldInstanceType.equals(otherSwiftFieldInstanceType)) {
      getSwiftFieldInstance().diff(other.getSwiftFieldInstance(), this, other, listener);
      if (!isGeneric()) {
        diffDisabledOptions(other, listener);
      }
    } else {
      DiffHelper.diffString(swiftFieldInstanceType, otherSwiftFieldInstanceType, this, other, SWIFT_FIELD_INFO_TYPE, listener, false);
    }
    getSectionFormat().diff(other.getSectionFormat(), listener);
  }

  /**
   * Reports the symmetric difference of the disabled sets. Example: this {A, B}, other {B, C}: A
   * is reported as enabled false versus true, and C as true versus false.
   */
  private void diffDisabledOptions(SwiftField other, DiffMessageListener listener) {
    List disabledOptions = new ArrayList(Arrays.asList(getDisabledOptions()));
    List otherDisabledOptions = new ArrayList(Arrays.asList(other.getDisabledOptions()));
    disabledOptions.removeAll(otherDisabledOptions);
    // A fresh list from getDisabledOptions is removed here, because disabledOptions has already
    // lost the shared entries at this point.
    otherDisabledOptions.removeAll(Arrays.asList(getDisabledOptions()));
    for (int i = 0; i < disabledOptions.size(); i++) {
      DiffHelper.diffBoolean(false, true, this, other,
          "Enabled - Option '" + 
          disabledOptions.get(i) + "'", listener);

    }

    for (int i = 0; i < otherDisabledOptions.size(); i++) {
      DiffHelper.diffBoolean(true, false, this, other, 
          "Enabled - Option '" + 
          otherDisabledOptions.get(i) + "'", listener);
    }
  }

  // Additional data attached to the field, created on first use.
  Map additionalData;
  public Object getAdditionalData(String key){
    return getAdditionalDataMap().get(key);
  }
  public void setAdditionalData(String key, Object value){
    getAdditionalDataMap().put(key, value);
  }
  /**
   * The map is created on first access, so getAdditionalData on an untouched field returns null
   * instead of failing.
   */
  private Map getAdditionalDataMap(){
    if(additionalData == null){
      additionalData = new HashMap();
    }
    return additionalData;
  }
  
  public void normalize() {
    swiftFieldInstance.normalize();
  }
  private static final long serialVersionUID = -928262190773943685L;
}
