/*
 * Keeps, for each destination field, the rule that fills it from the source formats, along with
 * per-field comments, additional mapping infos, orphaned maps and an optional custom mapping
 * class. createMappingRule turns rule text into a one-to-one rule when the text names a source
 * field, and into a formula rule otherwise. preprocessFormulaMapping and resolveFormulaMapping
 * walk each destination format depth first, passing a chain of LocalVariables scopes so that a
 * section's mapping variable is visible below it. checkDeepestMapping records in
 * deepestSectionMapping which source section each destination section or format is implicitly
 * mapped to. setMappingRule drops the cached dependency map, and getMappingDependency rebuilds it
 * lazily from the rules and those recorded deepest mappings.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaType;
import com.ixnodor.transform.design.formula.FormulaWarning;
import com.ixnodor.transform.design.formula.transform.DataFormatContext;
import com.ixnodor.transform.design.formula.transform.LocalVariableInfo;
import com.ixnodor.transform.design.formula.transform.LocalVariables;
import com.ixnodor.transform.lang.SystemUtil;
import com.ixnodor.transform.util.SequencedHashMap;
import com.ixnodor.transform.util.StringHolder;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.diff.AbstractElementComparator;
import com.ixnodor.transform.util.diff.ListMatcher;
import com.ixnodor.transform.util.diff.ObjectMatch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply the source and destination message structures and formats through the four
 * abstract getters, and every lookup, walk and formula context here is built over those arrays.
 */
public abstract class BaseMappingRules extends DesignElement implements Referencing {
  
  static final long serialVersionUID = 5053794282503566307L;
  /**
   * When false, isWeakMapping is true, which makes preprocessing include mandatory checks and add
   * isNotNull conditions for source fields below the root format.
   */
  boolean assumeInputWellFormed = false;
  /**
   * Kept only as a settable property here; no logic in this class reads its contents.
   */
  private MappingFilterOptions mappingFilterOptions = new MappingFilterOptions(); 
  /**
   * Holds rules whose destination no longer exists, as plain strings; cleanupMappingRules and
   * copyTo fill it, and checkMappingOrphans reports on it.
   */
  OrphanedMaps orphanedMaps = new OrphanedMaps();
  
  
  /**
   * Starts as true and is read only through shouldGenerateGuard; nothing in this class changes it.
   */
  private boolean generateGuard = true;

  public boolean isAssumeInputWellFormed() {
    return assumeInputWellFormed;
  }

  public boolean shouldGenerateGuard() {
    return generateGuard;
  }
  
  /**
   * When non-null, the missing-mapping warnings say the field may be handled in custom code;
   * copyTo copies it, and getPlatformReferences returns it when it is not blank.
   */
  private String customMappingClass;       
  /**
   * Keyed by destination field; diff reads the entry stored under the null key as the comment for
   * the custom mapping.
   */
  private final Map commentMap = new SequencedHashMap();
  /**
   * Maps a destination field to an AdditionalMappingInfo that adjusts its default dependency list;
   * fixAdditionalMappingInfos replaces this map as a whole, which is why it is not final.
   */
  private Map additionalMappingInfos = new SequencedHashMap();
  
  /**
   * A null value means stale; setMappingRule resets it and getMappingDependency rebuilds it on the
   * next read.
   */
  private Map<DataField, List<DataField>> mappingDependencyCache;
  
  /**
   * map from destination to source mapping
   */
  private transient Map<Object, DataFieldSection> deepestSectionMapping;

  /**
   * Map from destination field to mapping rule
   */
  protected Map<DataField, MappingRule> mappingRules =  
    new HashMap<DataField, MappingRule>();
  
  /**
   * These strings are passed to listeners as the kind of location a message or match refers to.
   */
  public static final String MAPPING = "Mapping";
  public static final String MAPPING_CLASS = "Mapping Class";
  public static final String COMMENT = "Comment";

  protected BaseMappingRules(String name) {
    super(name);
  }
  
  /**
   * Uses the default mapper, which finds the target field in destRules by the qualified name it
   * has here.
   */
  public void copyTo(BaseMappingRules dest) {
    copyTo(dest, new DestinationFieldMapper());
  }

  /**
   * Copy mapping rules to the destination.
   * @param destRules The destination.
   * @param destinationFieldMapper Map the destination field. When pasting mapping rules from another 
   * design element, the destination field may have to be different from the original destination.
   * For instance, it could be a destination field under the same position in a different format.
   * 
   */ 
  public void copyTo(BaseMappingRules destRules, DestinationFieldMapper destinationFieldMapper) {
    // Validation messages from the copy name this object as their element and are written to the
    // SystemUtil out and err streams.
    ValidationMessageListenerImpl listener = new ValidationMessageListenerImpl
    (this, 
        SystemUtil.out, 
        SystemUtil.err);
    copyTo(destRules, destinationFieldMapper, listener);
  }

  public void copyTo(BaseMappingRules destRules, 
                     DestinationFieldMapper destinationFieldMapper,
                     ValidationMessageListener listener) {
    copyTo(this, destRules, destinationFieldMapper, listener);
  }
  
  /**
   * Each source rule is rebuilt in destRules from its text, so references resolve against
   * destRules' own formats rather than reusing the source objects. Rules already in destRules stay
   * unless a copied rule replaces them for the same field. A destination that cannot be found
   * turns the rule into an orphan and raises a validation error with an empty code. Comments and
   * additional infos are copied in the same way, and the source orphans and custom class are
   * copied last.
   */
  public static void copyTo(BaseMappingRules srcRules, 
                            BaseMappingRules destRules, 
                            DestinationFieldMapper destinationFieldMapper,
                            ValidationMessageListener listener) {
    OrphanedMaps srcOrphanedMaps = srcRules.getOrphanedMaps();
    OrphanedMaps destOrphanedMaps = destRules.getOrphanedMaps();
    destOrphanedMaps.clear();
    // A null mapper falls back to matching by qualified name.
    if ( destinationFieldMapper == null ) {
      destinationFieldMapper = new DestinationFieldMapper();
    }
    Map<DataField, MappingRule> mappingRules = srcRules.getMappingRules();
    for ( Iterator<Map.Entry<DataField, MappingRule>> it = mappingRules.entrySet().iterator(); it.hasNext();) {
      Map.Entry<DataField, MappingRule> entry = it.next();
      DataField destField = entry.getKey();
      MappingRule rule = entry.getValue();
      destField.getQualifiedName();
      DataField newDestinationField = 
        destinationFieldMapper.getDestinationField(destRules, destField);
      if ( newDestinationField != null ) {
        // createMappingRule returns null for empty text, and in that case nothing is set for this
        // destination.
        MappingRule newRule = destRules.createMappingRule(newDestinationField, 
        destinationFieldMapper.getSourceMappingString(rule));
        if ( newRule != null ) {
          destRules.setMappingRule(newDestinationField, newRule);
        }
      }
      else {
        // The orphan keeps the old qualified name and the rule text, because no field object
        // exists in destRules to hold it.
        destRules.addOrphanedMap(destField.getQualifiedName(), 
            destinationFieldMapper.getSourceMappingString(rule));
        //report missing destination
        listener.validationError("", "Missing destination field " + destField.getQualifiedName(),
                                  null, null);
      }
    }
    
    //add the comments
    Map comments = srcRules.getComments();
    for ( Iterator it = comments.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry)it.next();
      DataField commentField = (DataField)entry.getKey();
      CommentInfo comment = (CommentInfo)entry.getValue();
      // Comments whose field cannot be found are reported but not kept, unlike rules, which become
      // orphans.
      DataField newDestinationField = destinationFieldMapper.getDestinationField(destRules, commentField);
      if ( newDestinationField != null ) {
        destRules.setComment(newDestinationField, comment);
      }
      else {
        //report missing destination
        listener.validationError("", "Missing destination field " + commentField.getQualifiedName(),
                                  null, null);
      }
    }
    
    //add the additional field mappings
    Map additionalMappingInfos = srcRules.getAdditionalMappingInfos();
    for ( Iterator it = additionalMappingInfos.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry)it.next();
      DataField destField = (DataField)entry.getKey();
      DataField newDestinationField = 
        destinationFieldMapper.getDestinationField(destRules, destField);
      if ( newDestinationField != null ) {
        AdditionalMappingInfo additionalMappingInfo =
          (AdditionalMappingInfo)entry.getValue();
        // Copies the lists so that fixFields, which is given destRules, works on new lists and not
        // on the source info's own lists.
        List<DataField> addedFields = new ArrayList<DataField>(additionalMappingInfo.getAddedFields());
        List<DataField> removedFields = new ArrayList<DataField>(additionalMappingInfo.getRemovedFields());
        AdditionalMappingInfo.fixFields(destRules, addedFields);
        AdditionalMappingInfo.fixFields(destRules, removedFields);
        destRules.setAdditionalMappingInfo(newDestinationField, new AdditionalMappingInfo(addedFields,
            removedFields ));
      }
      else {
        //report missing destination
        listener.validationError("", "Missing destination field " + destField.getQualifiedName(),
                                  null, null);
      }
    }
    
    // The source orphans go in after any orphans this copy created, so both sets end up in
    // destRules.
    srcOrphanedMaps.copyTo(destOrphanedMaps);
    
    //copy over custom mapping class
    destRules.customMappingClass = srcRules.customMappingClass;
  }
  
  /**
   * Maps a field from the source rules to related field in the dest rules.
   *
   */
  public static class DestinationFieldMapper {
    /**
     * 
     * @param dest
     * @param destField
     * @return null if the destination field is not available in the destRules.
     */
    public DataField getDestinationField(BaseMappingRules dest, 
                                         DataField destField) {
      // The lookup does not use aliases, and it returns null when destRules has no field with this
      // exact qualified name.
      DataField newDestinationField = 
        dest.getDestinationField(destField.getQualifiedName());
      return newDestinationField;
    }
    
    /**
     * Gets the mapping string for the srcRules.
     * @param rule
     * @return
     */
    public String getSourceMappingString(MappingRule rule) {
      // The rule's text form is what createMappingRule parses again on the destination side.
      return rule.toString();
    }
  }
  
  /**
   * Rebuilds every rule from its text after formats may have changed. Each destination is looked
   * up again by its qualified name with aliases allowed. When no match is found, the old field
   * object is kept and only a debug line is logged. Rules whose text no longer yields a rule are
   * dropped. The map is then cleared and refilled through setMappingRule, which also clears the
   * dependency cache.
   */
  public void fixMappingRules() {
    //is conversion required?
    //is destination field different here?
    Map<DataField, MappingRule> mappingRules = getMappingRules();
    // New rules are collected first so that the map is not changed while its entries are being
    // iterated.
    List<MappingRule> newRules = 
      new ArrayList<MappingRule>();
    for (  Iterator<Map.Entry<DataField, MappingRule>> it = mappingRules.entrySet().iterator(); it.hasNext();) {
      Map.Entry<DataField, MappingRule> entry = it.next();
      DataField destField = entry.getKey();
      DataField newDestField = destField;
      // Looks the field up by name, with aliases enabled, so that a field object replaced in the
      // format still matches its old rule.
      DataField matchedDestField = 
        getDestinationField(destField.getQualifiedName(true), true);
      if ( matchedDestField != null ) {
        newDestField = matchedDestField;
      }
      else {
        //dest has been deleted
        log.debug("Dest field " + destField.getQualifiedName() + " has been deleted");
      }
      MappingRule rule = entry.getValue();
      String mappingStr = rule.toString();
      MappingRule newRule = createMappingRule(newDestField, mappingStr);
      if ( newRule != null ) {
        newRules.add(newRule);
      }
    }
    // Entries whose text produced no rule are not refilled below, so this clear removes them for
    // good.
    mappingRules.clear();
    for ( int i = 0; i < newRules.size(); ++i ) {
      MappingRule mappingRule = newRules.get(i);
      setMappingRule(mappingRule.getDestinationField(), mappingRule);
    }
    
    // Additional infos are re-keyed after the rules so that they point at the same new field
    // objects.
    fixAdditionalMappingInfos();
  }
  
  private void fixAdditionalMappingInfos() {
    // Initial capacity is twice the old size. Keys are re-checked one by one, and entries whose
    // field cannot be found are dropped.
    Map newMappingInfo = new SequencedHashMap(2 * additionalMappingInfos.size());
    for ( Iterator it = additionalMappingInfos.entrySet().iterator(); it.hasNext(); ) {
      Map.Entry entry = (Map.Entry)it.next();
      DataField destField = (DataField)entry.getKey();
      DataField matchedDestField = destField;
      // Keys that are still fields of a destination format are kept as they are; others are looked
      // up again by qualified name with aliases.
      if ( !isDestinationField(destField) ) {
        matchedDestField = getDestinationField(destField.getQualifiedName(true), true);
      }
      AdditionalMappingInfo additionalMappingInfo = (AdditionalMappingInfo)entry.getValue();
      // The stored info is fixed in place against this object, and that same info object is then
      // placed in the new map.
      additionalMappingInfo.fixFields(this);
      if ( matchedDestField != null ) {
        newMappingInfo.put(matchedDestField, additionalMappingInfo);
      }
    }
    additionalMappingInfos = newMappingInfo;
  }
  
  public void setAssumeInputWellFormed(boolean assumeInputWellFormed) {
    this.assumeInputWellFormed = assumeInputWellFormed;
  }
  
  /**
   * Weak means input is not assumed well formed, so generated checks must cover missing fields.
   */
  public boolean isWeakMapping() {
    return !isAssumeInputWellFormed();
  }
  
  /**
   * Returns the name of the mapping class.
   */
  public String getContentName() {
    // Only a parent that is an InternalMessageChild gives a name, made of its rule name plus
    // "Mapping"; for a rule name "Order" that is "OrderMapping". Any other parent gives null.
    IDesignElement formatElm = getParent();
    if (formatElm instanceof InternalMessageChild) {
      return ((InternalMessageChild) formatElm).getRuleName() + "Mapping";
    }
    return null;
  }

  /**
   * Only one-to-one rules are considered, so a source used only inside formulas gives null. With
   * several matching rules, the first one in the map's iteration order is returned.
   */
  public DataField getDestinationForSource(DataField source) {
    Iterator<Map.Entry<DataField, MappingRule>> it = getMappingRules().entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry<DataField, MappingRule> entry = it.next();
      MappingRule rule = entry.getValue();
      if (rule instanceof OneToOneMappingRule) {
        if (rule.refersInputField(source)) {
          DataField destFld = rule.getDestinationField();
          return destFld;
        }
      }
    }
    return null;
  }

  /**
   * For each destination field available in dataFormat nf, checks for the existence
   * of a mapping. For each section, we check if any descendent of the section has
   * a mapping.
   * If the field is not optional, and if no mapping exists, report warning.
   * When a custom mapping class is set, the warning notes that the field may
   * have been handled in the custom mapping.
   * @param nf
   */
  public void validateMappingExistence(DataFormat nf,   
                                       DataFieldSection currentMappedSection,
                                       ValidationMessageListener listener) {
    // Walks the available, enabled fields of nf recursively and warns with DF2001 about mandatory
    // fields and sections that have no mapping. currentMappedSection carries the deepest source
    // section mapped by an ancestor.
    int fldCount = nf.getFieldCountAvailable();
    for (int i = 0; i < fldCount; i++) {
      DataField fld = nf.getField(i);
      if ( !fld.isEnabled() ) {
        continue;
      }
      if (fld instanceof DataFieldSection) {
        DataFieldSection section = (DataFieldSection)fld;
        DataFormat sectionFormat = section.getSectionFormat();
        MappingRule mappingRule = getMappingRule(section);
        // A section mapped one-to-one must take its value from a source section; a plain source
        // field raises a type-mismatch warning and the checks below still run.
        if ( mappingRule instanceof OneToOneMappingRule ) {
          OneToOneMappingRule sectionMappingRule = (OneToOneMappingRule)mappingRule;
          DataField sourceField = sectionMappingRule.getSourceField();
          if ( sourceField instanceof DataFieldSection ) {
            DataFieldSection section1 = (DataFieldSection)sourceField;
          }
          else {
            listener.validationWarning("DF2001"
                                       , "Mapping type mismatch for section '" + fld.getQualifiedName() + "'"
                                       , fld, MAPPING);
          }
        }
        
        //deepest common mapping of its descendents
        DataFieldSection mappedSection = getDeepestMapping(section);
        // isParent is true when currentMappedSection is null or an ancestor of mappedSection, so
        // the deeper of the two is kept. For example, with current S and mapped S/T, the result is
        // S/T. A null mappedSection keeps the current one.
        DataFieldSection deeperSection = isParent(currentMappedSection, mappedSection) ? mappedSection : currentMappedSection;
        // A section counts as unmapped only when no deepest mapping was recorded and no field
        // anywhere under it has a rule.
        boolean noMapping = mappedSection == null && !
          childHasMapping(section) ;
        // Optional sections are never reported, and a custom mapping class only softens the
        // wording of the warning.
        if (noMapping && (mappingRule==null)) {
          if ( !section.isOptional() ) {
            if ( getMappingClass() == null ) {
              listener.validationWarning("DF2001", 
                                          "Mandatory section '" + fld.getQualifiedName() + "' has no mapping."
                                          , fld, MAPPING);
            }
            else {
              listener.validationWarning("DF2001", 
                  "Mandatory section '" + fld.getQualifiedName() + "' has no mapping (ignore if you have handled it in custom mapping)"
                  , fld, MAPPING);
            }
          }
        }
        else if (mappingRule instanceof FormulaMappingRule) {
          FormulaMappingRule rule = (FormulaMappingRule) mappingRule;
          //TODO:validate formula mapping
          //TODO:validate for Void
        }
        else {
          // The recursion passes deeperSection so that nested sections know the source section
          // already in scope.
          validateMappingExistence(section.getSectionFormat(), deeperSection, listener);
        }
      }
      else {
        String defValue = fld.getDefaultValue();
        MappingRule rule = getMappingRule(fld);
        if (  rule == null
              && !fld.isOptional()
              && (defValue == null || defValue.length() == 0)
              && (!fld.isAutoGenerated())
        ) {
          // Lets subclasses exclude fields that are filled in other ways before the warning is
          // raised.
          if (!hasOtherMappings(fld)) {
            if ( getMappingClass() == null ) {
              listener.validationWarning("DF2001", 
                                          "Mandatory field '" + fld.getQualifiedName() + "' has no mapping."
                                          , fld, MAPPING);
            }
            else {
              listener.validationWarning("DF2001", 
                  "Mandatory field '" + fld.getQualifiedName() + "' has no mapping (ignore if you have handled it in custom mapping)"
                  , fld, MAPPING);
            }
          }
        }
      }
    }

  }

  /**
   * Hook for subclasses; here it reports no other mappings, so every field that passes the checks
   * above is reported.
   */
  protected boolean hasOtherMappings(DataField fld) {
    return false;
  }

  public boolean getSourceMessageDependencies(DataField fld, 
                                              List dependencies) {
    return getSourceMessageDependencies(fld, dependencies, this);
  }
  
  /**
   * gets list of mapping declarations using the fld as input
   * @param fld
   * @return
   */
  public boolean getSourceMessageDependencies(DataField fld, 
                                              List dependencies,
                                              IDesignElement currentElement) {
    // Adds one FindMessage per rule whose input includes fld, each located at that rule's
    // destination field, and returns whether any was found.
    List srcMappingRules = getMappingRulesFromSource(fld);
    for ( int i = 0; i < srcMappingRules.size(); ++i ) {
      MappingRule mappingRule = (MappingRule)srcMappingRules.get(i);
      dependencies.add(new FindMessage(currentElement, 
                                       mappingRule.toString(),
                                       null,
                                       mappingRule.getDestinationField(),
                                       MAPPING));
    }
    if ( srcMappingRules.size() > 0 ) {
      return true;
    }
    return false;
  }   
  
  public boolean getDestinationMessageDependencies(DataField fld, 
                                                   List dependencies) {
    return getDestinationMessageDependencies(fld, dependencies, this);
  }
  
  /**
   * gets list of mapping declarations that maps to this field
   * @param fld
   * @return
   */
  public boolean getDestinationMessageDependencies(DataField fld, 
                                                   List dependencies,
                                                   IDesignElement currentElement ) {
    // The direct lookup uses map key equality, and that match is returned with this object as its
    // element.
    MappingRule destMapping = getMappingRule(fld);
    if ( destMapping != null ) {
      dependencies.add(new FindMessage(this, destMapping.toString(),
          null,
          destMapping.getDestinationField(), MAPPING));
      return true;
    }
    //A section may have a mapping. But we may have a field under it mapped to
    //an output field. So we search the entire mapping space.
    Iterator<Map.Entry<DataField, MappingRule>> it = getMappingRules().entrySet().iterator();
    while ( it.hasNext() ) {
      Map.Entry<DataField, MappingRule> entry = it.next();
      MappingRule rule = entry.getValue();
      DataField destinationField = rule.getDestinationField();
      if ( ReferenceDataFormat.isSameField(destinationField, fld) ) {
        dependencies.add(new FindMessage(currentElement, rule.toString(),
            null, rule.getDestinationField(), MAPPING));
        return true;
      }
    }
    return false;
  }

  /**
   * Three independent searches, each switched on by the find properties: formula text of formula
   * rules (skipping ignored destinations), the custom mapping class name, and the comment texts.
   */
  public void find(DesignElementFindProperties findProperties, FindMessageListener listener) {
    DesignElementFindHelper designElementFindHelper = 
      new DesignElementFindHelper(findProperties);
    Map<DataField, MappingRule> mappingRules = getMappingRules();
    if( designElementFindHelper.isShouldSearchFormula() ) {
      for (Iterator<Map.Entry<DataField, MappingRule>> it = mappingRules.entrySet().iterator(); it.hasNext(); ) {
        Map.Entry<DataField, MappingRule> entry = it.next();
        MappingRule rule = entry.getValue();
        if ( rule instanceof FormulaMappingRule ) {
          FormulaMappingRule frule = (FormulaMappingRule)rule;
          String formula = frule.getFormula();
          DataField destinationField = frule.getDestinationField();
          if ( designElementFindHelper.shouldIgnore(destinationField) ) {
            continue;
          }
          if ( designElementFindHelper.isMatch(formula) ) {
            listener.matchFound(formula, destinationField, MAPPING);
          }
        }
      }
    }
    if ( designElementFindHelper.isShouldSearchOthers() ) {
      if ( designElementFindHelper.isMatch(getMappingClass()) ) {
        listener.matchFound(getMappingClass(), null, MAPPING_CLASS);
      }
    }
    if ( designElementFindHelper.isShouldSearchComment() ) {
      Map comments = getComments();
      for ( Iterator it = comments.entrySet().iterator(); it.hasNext();) {
        Map.Entry entry = (Map.Entry)it.next();
        DataField commentField = (DataField)entry.getKey();
        CommentInfo comment = (CommentInfo)entry.getValue();
        if ( designElementFindHelper.isMatch(comment) ) {
          listener.matchFound(comment.toString(), commentField, COMMENT);
        }
      }
    }
  }

  public void diff(IDesignElement with, DiffMessageListener listener) {
    // The diff runs in two phases, and rules are compared only in the second, once the listener
    // knows which fields on each side match.
    if ( !listener.isPhase2() ) {
      //deferred to the second phase, once objects on both sides have been matched.
      listener.diffLater(this, with);
      return;
    }
    BaseMappingRules other = (BaseMappingRules)with;

    // Destination formats are paired by index, so other must have at least as many formats as this
    // object.
    DataFormat[] destFormats1 = getDestinationFormats();
    DataFormat[] destFormats2 = other.getDestinationFormats();
    for ( int i = 0; i < destFormats1.length; ++i ) {
      diffMapping(destFormats1[i], destFormats2[i], this, other, listener);
    }
    
    DiffHelper.diffObject(getMappingClass(), other.getMappingClass(), 
        null, 
        null, MAPPING_CLASS, listener, false);
    
    // The null key holds the comment for the custom mapping, which is not tied to any field.
    DiffHelper.diffObject(getComment(null), other.getComment(null), 
        null, 
        null, "Comment - Custom Mapping", listener, false);
  }

  /**
   * 
   * @param sourceField
   * @return List of DataField
   */
  public synchronized List<DataField> getDestinationFieldMappings(DataField sourceField) {
    // Collects the destination of every rule, one-to-one or formula, whose input includes
    // sourceField; the list is empty when none does.
    List<DataField> fields = new ArrayList<DataField>();
    Iterator<MappingRule> it = getMappingRules().values().iterator();
    while ( it.hasNext() ) {
      MappingRule rule = it.next();
      if ( rule.refersInputField(sourceField) ) {
        fields.add(rule.getDestinationField());
      }
    }
    return fields;
  }

  public List<DataField> getFieldMappings(DataField destField) {
    // The default list comes from the cached dependency map, and any additional info for the field
    // then adjusts it.
    List<DataField> defaultMappings = getDefaultMappingList(destField);
    AdditionalMappingInfo additionalMappingInfo = 
      getAdditionalMappingInfo(destField);
    if ( additionalMappingInfo != null ) {
      return additionalMappingInfo.getMappedFields(defaultMappings);
    }
    else {
      return defaultMappings;
    }
  }
  
  public List<DataField> getDefaultMappingList(DataField destField) {
    // The cached list is wrapped as unmodifiable so that callers cannot change the cache; fields
    // with no entry get the shared empty list.
    List<DataField> defaultMappings = getMappingDependency().get(destField);
    defaultMappings = (defaultMappings == null) ? Collections.EMPTY_LIST 
                                               : Collections.unmodifiableList(defaultMappings);
    return defaultMappings;
  }
  
  public void setFieldMappings(DataField nfld, List fieldMappings) {
    // Stores the requested list relative to the defaults. When the resulting info is empty, the
    // field's entry is removed instead of keeping an empty one; a null list is treated as empty.
    List defaultMappings = getDefaultMappingList(nfld);
    AdditionalMappingInfo additionalMappingInfo = new AdditionalMappingInfo();
    fieldMappings = (fieldMappings == null)?Collections.EMPTY_LIST:fieldMappings;
    additionalMappingInfo.setMappedFields(fieldMappings, defaultMappings);
    if ( additionalMappingInfo.isEmpty() ) {
      additionalMappingInfos.remove(nfld);
    }
    else {
      additionalMappingInfos.put(nfld, additionalMappingInfo);
    }
  }
  
  public AdditionalMappingInfo getAdditionalMappingInfo(DataField nfld) {
    return (AdditionalMappingInfo)additionalMappingInfos.get(nfld);
  }
  
  public void setAdditionalMappingInfo(DataField nfld, AdditionalMappingInfo additionalMappingInfo) {
    additionalMappingInfos.put(nfld, additionalMappingInfo);
  }
  
  public Map getAdditionalMappingInfos() {
    return additionalMappingInfos;
  }
  
  public MappingFilterOptions getMappingFilterOptions() {
    return mappingFilterOptions;
  }

  public void setMappingFilterOptions(MappingFilterOptions mappingFilterOptions) {
    this.mappingFilterOptions = mappingFilterOptions;
  }

  /**
   * Inner class that ListMatcher uses to pair the destination fields of two mappings and to diff
   * the rules and comments of each matched pair.
   */
  public class MappingComparator extends AbstractElementComparator {

    private BaseMappingRules mapping1;
    private BaseMappingRules mapping2;
    
    DiffMessageListener listener;
    public MappingComparator(DiffMessageListener listener, 
        BaseMappingRules mapping1,
        BaseMappingRules mapping2) {
      this.listener = listener;
      this.mapping1 = mapping1;
      this.mapping2 = mapping2;
    }
    /**
     * Both fields are first reduced to their original fields. The score is 0 only when the
     * listener already matched fld1 to fld2, and -1 otherwise, so no partial similarity exists.
     */
    public int getSimilarityIndex(Object obj1, Object obj2) {
      DataField fld1 = (DataField) obj1;
      DataField fld2 = (DataField) obj2;
      fld1 = DataFormat.getOriginalField(fld1);
      fld2 = DataFormat.getOriginalField(fld2);
      return (listener.getMatchingLocation(fld1) == fld2) ? 0 : -1;
    }
    /**
     * Pairs where neither side has a rule skip the rule and comment diff, but sections still
     * recurse so that mapped fields deeper down are compared.
     */
    public void applyMatch(ObjectMatch match) {
      DataField fld1 = (DataField)match.getElement1();
      DataField fld2 = (DataField)match.getElement2();
      
      MappingRule rule1 = mapping1.getMappingRule(fld1);
      MappingRule rule2 = mapping2.getMappingRule(fld2);
      if ((rule1 != null) || (rule2 != null)) {
        // The rules are registered as matching locations before their texts are compared.
        listener.matchLocations(rule1, rule2);
        //The type attribute is irrelevant.
        //if any mapping has changed, we would report the change as long as the value differs.

        DiffHelper.diffObject(rule1, rule2, fld1, fld2, MAPPING, listener, true);
        
        DiffHelper.diffObject(mapping1.getComment(fld1), mapping2.getComment(fld2), fld1, fld2, COMMENT, listener, false);
      }
      
      //match child fields in sections also
      //recurse
      if ( fld1 instanceof DataFieldSection && fld2 instanceof DataFieldSection ) {
        // Both must be sections to recurse; a field matched with a section is compared only at
        // this level.
        DataFieldSection sec1 = (DataFieldSection)fld1;
        DataFieldSection sec2 = (DataFieldSection)fld2;
        diffMapping(sec1.getSectionFormat(), 
                    sec2.getSectionFormat(),
                    mapping1,
                    mapping2,
                    listener);
      }
    }
  }

  private void diffMapping(DataFormat destFormat1, 
                           DataFormat destFormat2, 
                           BaseMappingRules mapping1,
                           BaseMappingRules mapping2, 
                           DiffMessageListener listener) {
    // Copies are made so that the matcher never works on the formats' own field lists.
    List fields1 = new ArrayList(destFormat1.getFields());
    List fields2 = new ArrayList(destFormat2.getFields());
    //we do not match by name because even if the field is substantially different,
    //we may wish (for instance) to draw conclusions of the following sort:
    //deletion of a cobol field with mapping being replaced with mapping of another cobol field of the same name.
    new ListMatcher(createMappingComparator(mapping1, mapping2, listener)).match(fields1, fields2);
  }

  /**
   * Subclasses can return their own comparator to change how fields are paired or compared.
   */
  protected MappingComparator createMappingComparator(
      BaseMappingRules mapping1, BaseMappingRules mapping2,
      DiffMessageListener listener) {
    return new MappingComparator(listener, mapping1, mapping2);
  }
  
  /**
   * Returns the live map; a change made through it directly does not clear the dependency cache,
   * while setMappingRule does.
   */
  public Map<DataField, MappingRule> getMappingRules() {
    return mappingRules;
  }
  
  public DataField getSourceField(String name) {
    return getSourceField(name, false);
  }
  
  public DataField getDestinationField(String name) {
    return getDestinationField(name, false);
  }
  
  /**
   * Note that this may result in creation of mapping for 
   * sections that do not have a mapping entry.
   * @param destFieldName
   * @param mappingStr
   */
  public boolean mapFields(String destFieldName, String mappingStr) {
    // Returns false when the name, looked up without aliases, matches no destination field.
    DataField destField = getDestinationField(destFieldName);
    if ( destField == null ) {
      return false;
    }
    return mapFields(destField, mappingStr);
  }
  
  
  /**
   * Creates the mapping for a dest field.
   * @param destField
   * @param mappingStr if empty, no mapping is created.
   * @return true if a mapping was set
   */
  public boolean mapFields(DataField destField,
                           String mappingStr) {
    // Empty text yields no rule, so an existing rule for destField stays in place and false is
    // returned.
    MappingRule rule = createMappingRule(destField, mappingStr);
    if ( rule != null ) {
      setMappingRule(destField, rule);
      return true;
    }
    return false;
  }
  
  /**
   * Creates the mapping for a dest field.
   * @param destField
   * @param srcField
   */
  public boolean mapFields(DataField destField, DataField srcField) {
    MappingRule rule = createMappingRule(destField, srcField);
    if ( rule != null ) {
      setMappingRule(destField, rule);
      return true;
    }
    return false;
  }
  
  /**
   * As MappingRules do not have a self reference for the DesignElement, we provide this method.
   * @param destField
   * @param sourceField
   * @return
   */
  public MappingRule createMappingRule(DataField destField,
                                              DataField sourceField) {
    // Always builds a one-to-one rule, without checking which format sourceField belongs to.
    OneToOneMappingRule rule = new OneToOneMappingRule(destField, sourceField);
    return rule;
  }
  
  public MappingRule createMappingRule(DataField destField, 
                                       String mappingStr) {
    // When StringUtils.isEmpty reports the text as empty, no rule is created and null is returned.
    if (StringUtils.isEmpty(mappingStr)) {
      return null;
    }
    // The text is first tried as a qualified source field name with aliases; only text that names
    // no source field becomes a formula. A formula is not checked here and is parsed later.
    DataField sourceField = getSourceField(mappingStr, true);
    if (sourceField != null) {
      OneToOneMappingRule rule = new OneToOneMappingRule(destField, sourceField);
      return rule;
    }
    else {
      //formula
      return createFormulaMappingRule(destField, mappingStr);
    }
  }

  private MappingRule createFormulaMappingRule(DataField destField,
      String mappingStr) {
    // The formula can reach both destination and source formats.
    Formula formula = 
      new Formula(mappingStr, 
                  new AccessibleDataFormats(getDestinationFormats(),
                                            getSourceFormats()));
    FormulaMappingRule frule = new FormulaMappingRule(destField, formula);
    return frule;
  }
  
  /**
   * adds $messageName and formulaNameAlias associated with the type
   * of formulaAlias as VariableDef to the context cxt.
   * If langName is specified, generate code should reference the variable by the langName.
   * Else if would be generated as $<messageName>
   * @param cxt
   * @param messageStructure
   * @param formulaNameAlias
   * @param langName
   */
  public static void addVariableToContext(DataFormatContext cxt, 
                                           MessageStructure messageStructure,
                                           String formulaNameAlias,
                                           String langName) {
    // The variable name is "$" plus the message name, so a message "Order" gives "$Order". The
    // same name is also used as the language name unless langName is given.
    String sourceName = "$" + messageStructure.getMessageName();
    NormalizedFormat sourceFormat = 
      messageStructure.getNormalizedFormat();
    if (langName == null) {
      langName = sourceName;
    }
    cxt.addTemporaryVariable(sourceName, sourceFormat, langName);
    if (formulaNameAlias != null) {
      //the alias shares the language name of the message variable, so that
      //there are no two variables for the same type and class.
      cxt.addTemporaryVariable(formulaNameAlias, sourceFormat, langName);
    }
  }
  
  /**
   * Only updates the formula for the exsiting rule. 
   * Does not fix the mapping.
   * @param formulaMappingRule
   * @param newFormula
   */
  public void updateFormulaMappingRule(FormulaMappingRule formulaMappingRule, 
                                       String newFormula) {
    // Only the formula object is replaced; the rule is neither preprocessed nor resolved, and the
    // dependency cache is kept.
    Formula formula = 
      new Formula(newFormula, 
                  new AccessibleDataFormats(getDestinationFormats(), 
                                            getSourceFormats()));
    formulaMappingRule.setFormula(formula);
  }
  
  
  /**
   * Creates a mapping rule for destField.
   * If throwErrors is set, throws a MappingException when a field is mapped
   * to a section or a section to a field.
   * @param destField
   * @param mappingStr
   * @throws MappingException 
   */
  public MappingRule createMappingRule(DataField destField, 
                                       String mappingStr,
                                       boolean throwErrors) throws MappingException {
    // The section check applies only to one-to-one rules and fails when exactly one side is a
    // section. A field mapped to a field, or a section to a section, passes.
    MappingRule rule = createMappingRule(destField, mappingStr);
    if ( throwErrors ) {
      if ( rule instanceof OneToOneMappingRule ) {
        OneToOneMappingRule mrule = (OneToOneMappingRule)rule;
        if ( (   mrule.getSourceField() instanceof DataFieldSection)  
              !=   (mrule.getDestinationField() instanceof DataFieldSection)  ) {
          throw new MappingException("Cannot map a field to a section.", destField);
        }
      }
    }
    return rule;
  }
  
  /**
   * Every field lookup, preprocessing context and formula built here depends on these four
   * methods.
   */
  public abstract MessageStructure getSourceElement();
  public abstract MessageStructure getDestinationElement();
  public abstract DataFormat[] getSourceFormats();
  public abstract DataFormat[] getDestinationFormats();

  public MappingRule getMappingRule(DataField destination) {
    return getMappingRules().get(destination);
  }
  public String getMapping(DataField destination) {
    // Returns the rule's text form, or null when the destination has no rule.
    MappingRule rule = getMappingRules().get(destination);
    if (rule != null) {
      return rule.toString();
    }
    return null;
  }
  
  public String getMapping(String qName) {
    // Looks the name up without aliases; an unknown name gives null, the same as an unmapped
    // field.
    DataField destinationField = getDestinationField(qName);
    if (destinationField != null) {
      return getMapping(destinationField);
    }
    return null;
  }
  

  public List getMappingRulesFromSource(DataField sourceField) {
    // Tests every rule, whether one-to-one or formula, with refersInputField.
    ArrayList referringRules = new ArrayList();
    Iterator<Map.Entry<DataField, MappingRule>> it = getMappingRules().entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry<DataField, MappingRule> entry = it.next();
      MappingRule rule = entry.getValue();
      if (rule.refersInputField(sourceField)) {
        referringRules.add(rule);
      }
    }
    return referringRules;
  }

  public void setMappingRule(DataField destination, MappingRule rule) {
    // A null rule removes the entry, and the dependency cache is cleared in both cases.
    if (rule == null) {
      getMappingRules().remove(destination);
    }
    else {
      getMappingRules().put(destination, rule);
    }
    clearDependencyCache();
  }

  private void clearDependencyCache() {
    mappingDependencyCache = null;
  }
  
  /**
   * Source fields that influence each mapped destination field.
   * @return Map whose key is the destination field and whose value is a list of
   * DataFields that are mapped to it.
   * If you created a copy of the list, you could manipulate it to suit
   * your purpose.
   */
  public Map<DataField, List<DataField>> getMappingDependency() {
    // The map is built once and reused until setMappingRule clears it. Entries for sections
    // without a rule come from getDeepestMapping, so the cache reflects whatever deepest mappings
    // were recorded when it was built; clearDeepestMapping does not clear it.
    if ( mappingDependencyCache == null ) {
      mappingDependencyCache = new SequencedHashMap();
      DataFormat[] destinationFormats = getDestinationFormats();
      for (int i = 0; i < destinationFormats.length; i++) {
        DataFormat destFormat = destinationFormats[i];
        prepareFieldDependencies(destFormat, 
                                 mappingDependencyCache);
      }
    }
    return mappingDependencyCache;
  }
  
  public void removeAllRules() {
    // Clears the map directly, without going through setMappingRule.
    getMappingRules().clear();
  }

  /**
   * Mapping for the parent section of the destination field.
   * If no mapping exists, continue traversing tree till it is found.
   * Else return null.
   * @param destField
   * @return
   */
  DataFieldSection getParentSectionMapping(DataField destField) {
    // Walks up from the field's parent section and returns the source section of the first
    // ancestor mapped one-to-one to a section. For example, with a destination field A/B/c, B
    // unmapped and A mapped to source section S, the result is S. Formula rules are skipped, and
    // reaching the root gives null.
    DataFieldSection destinationParentSection = destField.getParentFormat().getParentSection();
    if (destinationParentSection == null ) {
      return null;
    }
    DataFieldSection destinationParentSectionMapping = null;
    MappingRule parentSectionMappingRule = getMappingRule(destinationParentSection);
    if ( parentSectionMappingRule instanceof OneToOneMappingRule ) {
      OneToOneMappingRule one2OneRule = (OneToOneMappingRule)parentSectionMappingRule;
      DataField sourceField = one2OneRule.getSourceField();
      if ( sourceField instanceof DataFieldSection ) {
        destinationParentSectionMapping = (DataFieldSection)sourceField;
        logassert(destinationParentSectionMapping != null, " null section mapping");
        return destinationParentSectionMapping;
      }
    }
    return getParentSectionMapping(destinationParentSection);
  }
  
  DataFormat getParentFormatMapping(DataField destField) {
    DataFieldSection destinationParentSectionMapping = 
      getParentSectionMapping(destField);
    // A null section gives a null format, and callers then build names relative to the root of the
    // source.
    DataFormat destinationParentFormat = (destinationParentSectionMapping == null) 
                                          ? null
                                            : destinationParentSectionMapping.getSectionFormat();
    return destinationParentFormat;
  }
  
  /**
   * Preprocesses the formula mappings of the fields of df.
   * @param df
   * @param cxt
   * @param listener
   */
  protected void preprocessFormulaMapping(DataFormat df, 
                                          DataFormatContext cxt, 
                                          ValidationMessageListener listener) {
    long start = System.currentTimeMillis();
    // Weak mappings ask the context to include mandatory checks for the whole pass.
    cxt.setIncludeMandatoryChecks(isWeakMapping());
    // Root scope for variables; each section below gets a child scope whose parent is this one.
    LocalVariables instanceVariables = new LocalVariables();
    preprocessFormulaMapping(df, cxt, listener, instanceVariables);
    long end = System.currentTimeMillis();
    timingInfo("Preprocess", (end - start));
  }
  
  private void timingInfo(String name, long time) {
  }
  
  public void validate(MappingRule mappingRule,
                                          ValidationMessageListener validationMessageListener) {
    // Checks a single rule outside the full walk. The context is built over the source formats and
    // the root of the destination field's format.
    MappingRule rule = mappingRule;
    DataFormatContext cxt = DataFormatContext.getDataFormatContext(this, 
        getSourceFormats(),
        mappingRule.getDestinationField().getRootFormat());
    LocalVariables variables = new LocalVariables();
    preprocess(mappingRule, cxt, variables, validationMessageListener);
    // toFormulaMappingRule may give null, and in that case the rule is resolved only if it is
    // already a formula rule.
    FormulaMappingRule preProcRule = rule.toFormulaMappingRule();
    if ( preProcRule != null ) {
      rule = preProcRule;
    }
    if ( rule instanceof FormulaMappingRule ) {
      FormulaMappingRule formulaMappingRule = (FormulaMappingRule) rule;
      resolveFormulaMapping(formulaMappingRule,
                            cxt,
                            validationMessageListener,
                            variables, true);
    }
    
    
  }


  protected void preprocessFormulaMapping(DataFormat df, 
                                          DataFormatContext cxt, 
                                          ValidationMessageListener listener,
                                          LocalVariables instanceVariables) {
    // Same depth-first walk as resolveFormulaMapping, but it fills in preprocessed text and
    // conditions instead of types. An error on a section's formula is reported as DM1100, and the
    // walk still goes on into that section.
    for (int i = 0; i < df.getFieldCountAvailable(); i++) {
      DataField destinationField = df.getField(i);
      MappingRule rule = getMappingRule(destinationField);
      // Sections without a rule, or with a one-to-one rule, only get a new scope and recursion
      // here.
      if (destinationField instanceof DataFieldSection) {
        DataFieldSection section = (DataFieldSection) destinationField;
        DataFormat secFmt = section.getSectionFormat();

        LocalVariables sectionVariables = new LocalVariables();
        sectionVariables.setParent(instanceVariables);
        
        SectionFormulaMappingRule sectionRule = null; 
        if (rule instanceof FormulaMappingRule) {
          FormulaMappingRule frule = (FormulaMappingRule) rule;
          try {
            // The section formula is split into its section part and mapping variable name, then
            // preprocessed in the enclosing scope.
            sectionRule = getSectionFormulaMappingRule(section, frule);
            preprocess(sectionRule, cxt, instanceVariables, listener);
            //copy information into frule
            frule.setFormulaCondition(sectionRule.getFormulaCondition());
            frule.setPreprocessedRule(sectionRule.getPreprocessedRule());
          }
          catch (MappingException e) {
            listener.validationError("DM1100",
                                     "Error in section mapping for '" + rule.getDestinationField().getQualifiedName() + "' :" +
                                      frule.getFormula() + 
                                      ":" + e.getMessage(), 
                                      rule.getDestinationField(), MAPPING);
          }
        }
        if ( sectionRule != null ) {
          String sectionMapName = sectionRule.getSecMapName();
          // A section whose formula has no type or a void type adds no variable, so fields below
          // it cannot refer to the section mapping name.
          if (sectionRule.getFormulaType() != null 
              && !DataTypeConstants.isVoidFormulaType(sectionRule.getFormulaType())) {
            LocalVariableInfo sectionMappingVariable = 
              sectionVariables.addVariable(sectionMapName, 
                                                sectionRule.getFormulaType());
            // The variable's language name is used as its looping info, so code generated below
            // can iterate the mapped section through it.
            sectionMappingVariable.setSectionLoopingInfo(new LocalVariableInfo.SectionLoopingInfo
                                                              (sectionMappingVariable.getLanguageName()));
          }
        }
        
        //recurse even if the section mapping failed
        preprocessFormulaMapping(secFmt, cxt, listener, sectionVariables);
      }
      else {
        if ( rule != null ) {
          // Leaf rules run in the current scope, which includes every section variable declared by
          // their ancestors.
          preprocess(rule, cxt, instanceVariables, listener);
        }
      }
    }
  }

  /**
   * Reports an error for every field under df that has a mapping, as the
   * parent section has a custom mapping.
   * @param df
   * @param parentSection
   * @param messageListener
   */
  private void checkFormatHasNoMappings(DataFormat df, 
                                        DataFieldSection parentSection,
                                        ValidationMessageListener messageListener) {
    // Every rule found at any depth is reported, with the section that has the custom mapping
    // named in each message.
    for (int i = 0; i < df.getFieldCountAvailable(); i++) {
      DataField destinationField = df.getField(i);
      MappingRule rule = getMappingRule(destinationField);
      if ( rule != null ) {
        messageListener.validationError("", "A parent section '" + parentSection.getQualifiedName() + "' has custom mapping. Fields under this section cannot have a mapping.",
            destinationField, MAPPING);
      }
      if (destinationField instanceof DataFieldSection) {
        DataFieldSection subSec = (DataFieldSection) destinationField;
        checkFormatHasNoMappings( subSec.getSectionFormat(), parentSection, messageListener);
      }
    }  
  }
  
  /**
   * Valid rules should have been resolved before.
   * @param rule
   */

  void preprocess(MappingRule rule,
                           DataFormatContext cxt,
                           LocalVariables instanceVariables,
                           ValidationMessageListener listener) {
    // Only one-to-one and formula rules are preprocessed; any other rule type is left unchanged.
    if ( rule instanceof OneToOneMappingRule ) {
      preprocessIncludeNullCheck((OneToOneMappingRule)rule, instanceVariables);
    }
    if ( rule instanceof FormulaMappingRule ) {
      preprocess((FormulaMappingRule)rule, cxt, instanceVariables, listener);
    }
  }
  
  private void preprocessIncludeNullCheck(OneToOneMappingRule rule,
                                          LocalVariables instanceVariables) {
    // Builds the source field's name relative to the source section mapped by the destination's
    // nearest mapped ancestor, and collects the sections it passes through.
    boolean includeMandatory = isWeakMapping(); 
    DataField fld = rule.getSourceField();
    //mapping is not null
    DataFormat sourceParentFormat = getParentFormatMapping(rule.getDestinationField());
    List accessedSections = new ArrayList();
    String preProc = fld.getPreprocessedName(sourceParentFormat, accessedSections, includeMandatory, true);
    String condition = null;
    // When no section is crossed and the name equals the plain qualified name, the rule needs
    // neither preprocessed text nor a condition.
    if (accessedSections.size() <= 0
          && preProc.equals(fld.getQualifiedName(true)) ) {
      preProc = null;
      condition = null;
    }
    else {
      // The condition guards every section crossed, and those sections are recorded under the
      // source field's parent format.
      condition = getPreprocessedSectionCondition(accessedSections, sourceParentFormat);
      addAccessedSections(fld.getParentFormat(), accessedSections);
    }
    //the current mapping scheme does not use instanceVariables here
    if ((fld.isOptional() || isWeakMapping()) && !fld.getParentFormat().isRootFormat()) {
      String toAppend = getPreprocessedNullCheckCondition(fld); 
      if (condition == null) {
        condition = toAppend;
      }
      else {
        condition += " && " + toAppend;
      }
    }
    if ( preProc != null ) {
      // One trailing semicolon is removed so the text can be used as an expression.
      if (preProc.endsWith(";")) {
        preProc = preProc.substring(0, preProc.length()-1);
      }
    }
    rule.setPreprocessedRule(preProc);
    rule.setFormulaCondition(condition);
  }

  /**
   * 
   * @param frule
   * @param cxt
   * @param instanceVariables
   * @param listener
   */
  void preprocess(FormulaMappingRule frule, 
                           DataFormatContext cxt,
                           LocalVariables instanceVariables,
                           ValidationMessageListener listener) {
    String preProc = null;
    String condition = null;
    String formula = frule.getFormula();
    if (formula != null && formula.length() > 0) {
      try {
        // Each formula starts from a fresh context with $this and $that bound, the current
        // variable scope and the destination as default field.
        resetContext(cxt);
        if ( instanceVariables != null ) {
          cxt.setInstanceVariables(instanceVariables);
        }
        DataField destField = frule.getDestinationField();
        cxt.setDefaultField(destField);
        DataFormat destinationParentFormat = getParentFormatMapping(destField);
        preProc = cxt.getPreprocessedFormula(formula);
        // When preprocessing with the scope gives null, it is tried once more after a fresh reset
        // that does not set the scope.
        if ( preProc == null ) {
          resetContext(cxt);
          cxt.setDefaultField(destField);
          preProc = cxt.getPreprocessedFormula(formula);
        }
        // Optional-field access problems become warnings and do not stop preprocessing.
        validateOptionalFieldAccess(cxt, listener, frule);
        List accessedSections = cxt.getPreprocessedSections();
        // A condition is built when sections were crossed or when the text changed; an unchanged
        // formula with no sections keeps a null condition.
        if (accessedSections.size() > 0
            || (preProc != null && !preProc.equals(formula)) ) {
          addAccessedSections(destField.getParentFormat(), accessedSections);
          condition = getPreprocessedSectionCondition
                            (accessedSections, destinationParentFormat);
        }
      }
      catch (FormulaException e) {
        //swallowed
        log.debug("Formula error during preprocessing ", e);
      }
    }
    frule.setPreprocessedRule(preProc);
    frule.setFormulaCondition(condition);
  }
  
  String getPreprocessedNullCheckCondition(DataField fld) {
    boolean includeMandatory = isWeakMapping();
    // The name is built with no parent format, so it is relative to the root of the source.
    String secAccess = fld.getPreprocessedName(null, new ArrayList(), includeMandatory);
    return "isNotNull( " + secAccess + ")"; 
  }

  
  /**
   * Sections are visited from the end of the list backwards and joined with " && ". A
   * non-repeating section is tested with isNotNull and a repeating one with "$size > 0";
   * destination sections get a "self." prefix. For example, [R, N] with R repeating and N
   * non-repeating gives "(N.isNotNull()) && (R.$size > 0)". An empty list gives null.
   */
  String getPreprocessedSectionCondition(List accessedSections, DataFormat sourceParentFormat) {
    boolean includeMandatory = isWeakMapping();
    String condition = null;
    for (int i = accessedSections.size()-1; i >= 0; --i) {
      DataFieldSection sec = (DataFieldSection)accessedSections.get(i);
      String secAccess = "(";
      if (isDestinationField(sec)) {
        secAccess += "self.";
      }
            
      secAccess += sec.getPreprocessedName(sourceParentFormat, null, includeMandatory);
      if (sec.isNonRepeatingMessage()) {
        secAccess += ".isNotNull())";
      }
      else {
        secAccess += ".$size > 0)";
      }
      
      if (condition == null) {
        condition = secAccess;
      }
      else {
        condition += " && " + secAccess;
      }
    }
    return condition;
  }




 

  protected boolean resolveFormulaMapping(DataFormat df, 
                                          DataFormatContext cxt, 
                                          ValidationMessageListener listener) {
    long start = System.currentTimeMillis();
    // Fresh root scope, as in preprocessFormulaMapping.
    LocalVariables instanceVariables = new LocalVariables();
    boolean resolved = resolveFormulaMapping(df, cxt, listener, instanceVariables);
    long end = System.currentTimeMillis();
    timingInfo("resolve ", (end - start));
    return resolved;
  }
  
  /**
   * 
   * @param df
   * @param cxt
   * @param listener
   * @return true if there are no errors
   */
  private boolean resolveFormulaMapping(DataFormat df, 
                                          DataFormatContext cxt, 
                                          ValidationMessageListener listener,
                                          LocalVariables instanceVariables) {
    // Returns false when any formula anywhere under df failed to resolve, but it still visits
    // every field so that all errors are reported.
    boolean success = true;
    int count = df.getFieldCountAvailable();
    for (int i = 0; i < count; i++) {
      DataField destFld = df.getField(i);
      
      MappingRule rule = getMappingRule(destFld);
      MappingRule originalRule = rule;

      if ( rule != null ) {
        // One-to-one rules are resolved through their formula form when toFormulaMappingRule
        // provides one.
        FormulaMappingRule preProcRule = rule.toFormulaMappingRule();
        if ( preProcRule != null ) {
          rule = preProcRule;
        }
      }
      
      if (destFld instanceof DataFieldSection) {
        DataFieldSection destSec = (DataFieldSection) destFld;
        DataFormat secFmt = destSec.getSectionFormat();
        
        LocalVariables sectionVariables = new LocalVariables();
        sectionVariables.setParent(instanceVariables);
        
        SectionFormulaMappingRule sectionRule = null; 
        if (rule instanceof FormulaMappingRule) {
          FormulaMappingRule frule = (FormulaMappingRule) rule;
          try {
            // Unlike the preprocess pass, the section formula here is resolved in the section's
            // own child scope.
            sectionRule = getSectionFormulaMappingRule(destSec, frule);
            if ( !resolveFormulaMapping(sectionRule, cxt, listener, sectionVariables, false)) {
              success = false;
            }
            // The section's resolved fields and type are copied onto the stored rule for later
            // readers.
            frule.setAccessedFields(sectionRule.getAccessedFields());
            frule.setNestedAccessedFields(sectionRule.getNestedAccessedFields());
            Object formulaType = sectionRule.getFormulaType();
            frule.setFormulaType(formulaType);
            // A void section formula means the section is filled as a whole, so any rule below it
            // is an error and the walk does not go into it.
            if ( DataTypeConstants.isVoidFormulaType(sectionRule.getFormulaType()) ) {
              checkFormatHasNoMappings(secFmt, destSec, listener);
              continue;
            }
          }
          catch (MappingException e) {
            listener.validationError("DM1100",
                                     "Error in section mapping for '" + rule.getDestinationField().getQualifiedName() + "' :" +
                                      frule.getFormula() + 
                                      ":" + e.getMessage(), 
                                      rule.getDestinationField(), MAPPING);
          }
        }
        if ( sectionRule != null ) {
          String sectionMapName = sectionRule.getSecMapName();
          // Unlike the preprocess pass, a void type is already handled above, so any non-null type
          // adds the variable.
          if (sectionRule.getFormulaType() != null) {
            LocalVariableInfo sectionMappingVariable = 
              sectionVariables.addVariable(sectionMapName, 
                                                sectionRule.getFormulaType());
            sectionMappingVariable.setSectionLoopingInfo(new LocalVariableInfo.SectionLoopingInfo
                                                              (sectionMappingVariable.getLanguageName()));
          }
        }
        
        boolean secSuc = resolveFormulaMapping(secFmt, cxt, listener, sectionVariables);
        if ( !secSuc ) {
          success = false;
        }
      }
      else {
        if ( rule != null ) {
          FormulaMappingRule preProcRule = rule.toFormulaMappingRule();
          if ( preProcRule != null ) {
            rule = preProcRule;
          }
          
          if ( rule instanceof FormulaMappingRule ) {
            FormulaMappingRule frule = (FormulaMappingRule) rule;
            // The last argument says whether the stored rule was a formula rule and not a
            // converted one-to-one rule.
            if ( !resolveFormulaMapping(frule, cxt, listener, instanceVariables, 
                                        originalRule instanceof FormulaMappingRule) ) {
              success = false;
            }
          }
        }
      }
    }
    return success;
  }
  
  protected boolean resolveFormulaMapping(FormulaMappingRule frule,  
                                          DataFormatContext cxt, 
                                          ValidationMessageListener listener,
                                          LocalVariables variables,
                                          boolean validateAccess) {
    // The rule is reset first so that no type or accessed fields from an earlier run remain, even
    // when the formula is empty and true is returned.
    frule.reset();
    String formula = frule.getFormula();
    if (formula != null && formula.length() > 0) {
      try {
        resetContext(cxt);
        if ( variables != null ) {
          cxt.setInstanceVariables(variables);
        }
        cxt.setDefaultField(frule.getDestinationField());
        // The formula's type is computed in the prepared context, and warnings gathered while
        // typing are reported against the destination.
        frule.setFormulaType(cxt.getFormulaType(formula));
        reportFormulaWarnings(cxt.getWarnings(), listener, 
                              frule.getDestinationField());
        logassert(frule.getFormulaType()  != null, 
            "The return type for the formula " + formula + " is null");
        frule.setAccessedFields(cxt.getAccessedFields());
        frule.setNestedAccessedFields(cxt.getNestedAccessedFields());
      }
      catch (FormulaException e) {
        // Resolution errors are reported as DM1101, and the formula text is included when it is
        // short.
        listener.validationError("DM1101", e.getMessage() + " Formula error for field mapping '"
                                  + frule.getDestinationField().getQualifiedName() + "'"
                                  + getSmallFormulaString(formula),
                                  frule.getDestinationField(), MAPPING);
        return false;
      }
    }
    return true;
  }

  private String getSmallFormulaString(String formula) {
    // Formulas under 100 characters are appended as " :" plus the text; a 150-character formula
    // adds nothing.
    if (formula.length() < 100) {
      return " :" + formula;
    }
    return "";
  }

  private void resetContext(DataFormatContext cxt) {
    // Every use of the context starts from this state: the source element as $this and the
    // destination element as $that, registered through ValidationRules.addVariableToContext.
    cxt.reset();
    ValidationRules.addVariableToContext(cxt, getSourceElement(), "$this", null);
    ValidationRules.addVariableToContext(cxt, getDestinationElement(), "$that", null);
  }
  
  private void reportFormulaWarnings(List warnings, 
      ValidationMessageListener listener,
      Object location) {
    // Each warning goes to the listener with a null code, located at the destination field.
    for (int i = 0; i < warnings.size(); i++) {
      FormulaWarning formulaWarning = (FormulaWarning)warnings.get(i);
      //REVISIT: Refer to location
      listener.validationWarning(null, formulaWarning.getMessage(), 
          location, MAPPING);
    }
  }
  
  private void validateOptionalFieldAccess(DataFormatContext cxt, ValidationMessageListener listener,
                                           FormulaMappingRule frule) throws FormulaException {
    // Visits the parsed formula in the context and turns each collected problem into a DF2000
    // warning, not an error.
    OptionFieldAccessChecker accessChecker = new OptionFieldAccessChecker(cxt);
    cxt.visit(accessChecker);
    List exceptions = accessChecker.getExceptions();
    for (int i=0; i<exceptions.size(); i++) {
      FormulaException ex = (FormulaException) exceptions.get(i);
      //REVISIT: Refer to location
      listener.validationWarning("DF2000", ex.getMessage(), 
          frule.getDestinationField(), MAPPING);
    }
  }

  public static SectionFormulaMappingRule getSectionFormulaMappingRule(DataFieldSection dest,
                                                                     FormulaMappingRule rule) throws MappingException {
    String formula = rule.getFormula();
    try {
      StringHolder secMapNameHolder = new StringHolder();
      // The holder receives the section mapping name when the formula gives one.
      String newFormula = SectionFormulaMappingRule.splitFormulaMappingForSection(formula, secMapNameHolder);
      if (secMapNameHolder.getString() == null) {
        //default the section mapping name to the mangled section name
        secMapNameHolder.setString("$" + dest.getMangledName());
      }
      SectionFormulaMappingRule newRule = new SectionFormulaMappingRule(rule.getDestinationField(),
                                                                          newFormula,
                                                                          secMapNameHolder.getString());
       return newRule;
    }
    catch (MappingException e) {
      // MappingException passes through unchanged, so callers get the splitter's own message and
      // location.
      throw e;
    }
  }
  
  /**
   * Deepest common mapped parent is undefined(null) if there are no mappings.
   * if a field under sec has a direct mapping, the parent which contains the field
   * under, is the deepest common mapped parent.
   * if some fields under a multi-level section have a mapping to source fields we have 2 cases.
   * 1. A section mapping exists.
   *   if the mapped section is a parent of the source field, we support it with a warning 
   *     about the inconsistency.
   * 2. A section mapping does not exist.
   *    we generate implicit mappings for
   *    the intervening sections between the source and destination field.
   * Now for the deepest common mapped parent.
   * If there is a mapping for the section, this is the deepest common mapped parent.
   * if there is no mapping for the section but it has a child with a mapping,
   * the deepest common mapped parent is the mapped section of the child.
   * @param cxt
   * @param sec
   * @param rootSourceFormat
   * @return Returns null if there is no mapping
   * @throws MappingException 
   */
  protected DataFieldSection findDeepestMapping(DataFormatContext cxt, 
                                             DataFieldSection sec, 
                                             DataFormat rootSourceFormat) throws MappingException {
    // Delegates to the walk over the section's own format.
    DataFieldSection deepestMapping = findDeepestMapping(sec.getSectionFormat(), rootSourceFormat);
    return deepestMapping;
  }
  
  /**
   * Merges the parent sections of all source fields used by rules in secFormat, keeping the
   * deepest. Source fields outside rootSourceFormat, or directly at a root, add nothing. For
   * example, leaves mapped from S/x and S/T/y give S and T, and T wins. Unrelated repeating
   * sections raise MappingException, located at secFormat's parent section.
   */
  private DataFieldSection findDeepestMapping(DataFormat secFormat, 
                                              DataFormat rootSourceFormat) throws MappingException {
    DataFieldSection deepestSection = null;
    DataFieldSection checkingFor = secFormat.getParentSection();
    for (int i=0; i<secFormat.getFieldCountAvailable(); i++) {
      DataField fld = secFormat.getField(i);
      MappingRule rule = getMappingRule(fld);
      if (rule != null) {
        FormulaMappingRule preProcRule = rule.toFormulaMappingRule();
        if ( preProcRule != null ) {
          rule = preProcRule;
        }
        // For sub-sections only formula rules count; one-to-one section rules are ignored here and
        // handled by checkDeepestMapping.
        if (fld instanceof DataFieldSection) {
          if (rule instanceof FormulaMappingRule) {
            FormulaMappingRule frule = (FormulaMappingRule) rule;
            DataField[] fields = frule.getAccessedFields();
            if (fields != null) {
              for (int f=0; f<fields.length; f++) {
                DataField source = fields[f];
                if (rootSourceFormat.contains(source, true)) {
                  DataFieldSection parentSection = source.getParentSection();
                  //duplicate code coming up
                  if (parentSection != null) {
                    if (deepestSection == null) {
                      deepestSection = parentSection;
                    }
                    else {
                      deepestSection = getDeepestSection(deepestSection, parentSection, checkingFor);
                    }
                  }
                }
              }
            }
          }
          continue;
        }
        else if (rule instanceof OneToOneMappingRule) {
          OneToOneMappingRule one2OneRule = (OneToOneMappingRule)rule;
          DataField source = one2OneRule.getSourceField();
          if (rootSourceFormat.contains(source, true)) {
            DataFieldSection parentSection = source.getParentSection();
            if (parentSection != null) {
              if (deepestSection == null) {
                deepestSection = parentSection;
              }
              else {
                deepestSection = getDeepestSection(deepestSection, parentSection, checkingFor);
              }
            }
          }
        }
        else if (rule instanceof FormulaMappingRule) {
          FormulaMappingRule frule = (FormulaMappingRule) rule;
          DataField[] fields = frule.getAccessedFields();
          if (fields != null) {
            for (int f=0; f<fields.length; f++) {
              DataField source = fields[f];
              if (rootSourceFormat.contains(source, true)) {
                DataFieldSection parentSection = source.getParentSection();
                //duplicate code coming up
                if (parentSection != null) {
                  if (deepestSection == null) {
                    deepestSection = parentSection;
                  }
                  else {
                    deepestSection = getDeepestSection(deepestSection, parentSection, checkingFor);
                  }
                }
              }
            }
          }
        }
      }
    }
    // A non-repeating result is lifted one level to its parent section before it is recorded and
    // returned.
    deepestSection = fixSection(deepestSection);
    deepestSection = adjustForNonRepeatingMessage(deepestSection);
    DataFieldSection pSec = secFormat.getParentSection(); 
    pSec = fixSection(pSec);
    if (pSec != null) {
      // Recorded only when secFormat belongs to a section; a root format is not recorded here.
      putDeepestMapping(pSec, deepestSection);
    }
    return deepestSection;
  }

  private static DataFieldSection adjustForNonRepeatingMessage(DataFieldSection deepestSection) {
    // Only one level is lifted; a parent that is also non-repeating is left as it is.
    if (deepestSection != null && deepestSection.isNonRepeatingMessage()) {
      deepestSection = deepestSection.getParentSection();
    }
    return deepestSection;
  }
  
  /**
   * Finds the deepest common mapped section for the descendants of dest,
   * skipping non-repeating sections.
   * @param dest
   * @param rootSourceFormat
   * @return deepest common mapped section of descendants
   */
  protected final DataFieldSection checkDeepestMappingIgnoreNonRepeating(DataFormat dest,
                                                                   DataFormat rootSourceFormat) throws MappingException {
    // Starts with no ancestor mapping and then lifts a non-repeating result until it reaches a
    // repeating section or null. No source is passed, so lifting past the top gives null instead
    // of an error.
    DataFieldSection toRet = checkDeepestMapping(dest, rootSourceFormat, null);
    toRet = fixNonRepeatingSection(toRet, null);
    return toRet;
  }
  
  /**
   * Checks the mapping of dest's parent section against the mappings its fields imply, records the
   * result and recurses into sub-sections with the deepest section seen so far. Sections are keyed
   * by themselves, and a root format by the format.
   */
  private DataFieldSection checkDeepestMapping(DataFormat dest,
      DataFormat rootSourceFormat,
      DataFieldSection deepestSoFar
      ) throws MappingException {
    DataFieldSection mappedSection = findDeepestMapping(dest, rootSourceFormat);
    DataFieldSection deepestIncludingThis = deepestSoFar;
    DataFieldSection pSec = dest.getParentSection(); 
    if ( pSec != null ) {
      MappingRule rule = getMappingRule(pSec);
      if ( rule != null ) {
        if ( rule instanceof OneToOneMappingRule ) {
          OneToOneMappingRule one2OneRule = (OneToOneMappingRule)rule;
          DataField mappedFld = one2OneRule.getSourceField();
          if ( mappedFld instanceof DataFieldSection ) {
            DataFieldSection userMappedSection = (DataFieldSection)mappedFld;
            // A one-to-one section mapping must be the same as, or lie under, the section the
            // fields imply; it then replaces the computed one.
            if (mappedSection != null && mappedSection != userMappedSection) {
              if (!isParent(mappedSection, userMappedSection)) {
                throw new MappingException("The mapping for the section " 
                    + pSec.getQualifiedName() 
                    + " is inconsistent with mapping for its fields"
                    , pSec);
              }
            }
            mappedSection = userMappedSection;
          }
        }
        else if ( rule instanceof FormulaMappingRule ) {
          FormulaMappingRule formulaRule = (FormulaMappingRule)rule;
          // With a formula section mapping, fields may only reach the ancestor's mapped section or
          // sections above it; reaching deeper, or having no ancestor mapping, is an error.
          if (mappedSection != null) {
            if ( deepestSoFar == null || ( deepestSoFar != mappedSection && 
                                           !isParent(mappedSection, deepestSoFar)) ) {
              //the explicit section mapping is the ancestor section
              //definitely abnormal
              throw new MappingException("Mapping error for section '" + pSec.getQualifiedName() 
                                         + "'. Mapping for one the fields of section (mapped to field in '"
                                         + mappedSection.getQualifiedName()
                                         + "'), conflicts with this section's mapping formula.", pSec);
            }
          }
        }
      }
      // A mapping below deepestSoFar becomes the new deepest; one above deepestSoFar keeps
      // deepestSoFar; one on another branch is an error.
      if ( deepestSoFar == null ) {
        deepestIncludingThis = mappedSection;
      }
      else if ( mappedSection != null && deepestSoFar != mappedSection ) {
        if ( isParent(deepestSoFar, mappedSection) ) {
          deepestIncludingThis = mappedSection;
        }
        else if ( !isParent(mappedSection, deepestSoFar) && !isParent(mappedSection, deepestSoFar) ) {
          throw new MappingException("Mapping error for section '" + pSec.getQualifiedName() 
              + "'. This section's mapping '" + mappedSection.getQualifiedName()
              + "', is not a child of its ancestor section's mapping '" + deepestSoFar.getQualifiedName() + "'."
              , pSec);
        }
      }
      
      putDeepestMapping(pSec, mappedSection);
    }
    else {
      putDeepestMapping(dest, mappedSection);
    }
    // Sub-sections are checked with the deepest mapping including this level, so conflicts are
    // detected down the whole tree.
    for (int i = 0; i < dest.getFieldCountAvailable(); i++) {
      DataField destinationField = dest.getField(i);
      if (destinationField instanceof DataFieldSection) {
        DataFieldSection subSection = (DataFieldSection) destinationField;
        checkDeepestMapping(subSection.getSectionFormat(), rootSourceFormat, deepestIncludingThis);
      }
    }
    mappedSection = fixSection(mappedSection);
    return mappedSection;
  }

  public boolean hasMapping(DataField destination) {
    if (getMappingRules().get(destination) != null) {
      return true;
    }
    return false;
  }
  
  /**
   * A source field is said to have a mapping if a mapping rule exists
   * that uses it as input.
   * @param fld
   * @return
   */
  boolean sourceFieldHasMapping(DataField fld) {
    // Tests every rule, whether one-to-one or formula, and stops at the first that uses fld.
    Iterator<Map.Entry<DataField, MappingRule>> it = getMappingRules().entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry<DataField, MappingRule> entry = it.next();
      MappingRule rule = entry.getValue();
      if ( rule.refersInputField(fld) ) {
        //TODO: optimize for multiple fields
        return true;
      }
    }
    return false;
  }
  
  /**
   * 
   * @param sec1
   * @param sec2
   * @param associateErrorWith
   * @return whichever is deepest of sec1 or sec2.
   * @throws MappingException 
   */
  private static DataFieldSection getDeepestSection(DataFieldSection sec1, DataFieldSection sec2,
                                                DataField associateErrorWith) throws MappingException {
    // Both are lifted off a non-repeating level first. Since isParent treats null as every
    // section's ancestor, a side lifted to null gives the other side. For example, S and S/T give
    // S/T.
    sec1 = adjustForNonRepeatingMessage(sec1); 
    sec2 = adjustForNonRepeatingMessage(sec2);
    if (sec1 == sec2) {
      return sec1;
    }
    if (isParent(sec1, sec2)) {
      return sec2;
    }
    if (isParent(sec2, sec1)) {
      return sec1;
    }
    // When the sections are still unrelated, any non-repeating side is lifted again and the
    // comparison retried; only two unrelated repeating sections raise the exception.
    if (sec1.isNonRepeatingMessage() || sec2.isNonRepeatingMessage()) {
      //a non-repeating section is resolved against its parent section
      if (sec1.isNonRepeatingMessage()) {
        sec1 = sec1.getParentSection();
      }
      if (sec2.isNonRepeatingMessage()) {
        sec2 = sec2.getParentSection();
      }
      return getDeepestSection(sec1, sec2, associateErrorWith);
    }
    throw new MappingException(sec1.getName() + " and " 
        + sec2.getName() + " are unrelated sections (not in a parent-child hierarchy). "
        + "Cannot directly access fields of unrelated repeating sections", 
        associateErrorWith);
  }

  /**
   * @param parent
   * @param child
   * @return true if parent is null or an ancestor section of child
   */
  public static boolean isParent(DataFieldSection parent, DataFieldSection child) {
    // Strict ancestry: a section is not its own parent. A null child gives false, and a null
    // parent with a non-null child gives true.
    if ( child == null ) {
      return false;
    }
    if ( parent == null ) {
      return true;
    }
    
    // Climbs through each parent format's owning section until a root format, which has no parent
    // section.
    for (DataFieldSection temp = child.getParentFormat().
          getParentSection(); 
            temp!= null ; temp = temp.getParentFormat().
                                getParentSection() ) {
      if ( temp == parent ) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns true if the given section sec has 1 or more fields in any level
   * of its sub-tree with a mapping.
   * The section is expected to be in (or be one of) the destination files.
   * @param sec
   * @return
   */
  public boolean childHasMapping(DataFieldSection sec) {
    return childHasMapping(sec.getSectionFormat());
  }
   
  public boolean childHasMapping(DataFormat secFormat) {
    // Depth first over available fields; returns at the first rule found at any level.
    for (int i=0; i<secFormat.getFieldCountAvailable(); i++) {
      DataField fld = secFormat.getField(i);
      MappingRule rule = getMappingRule(fld);
      if (rule != null) {
        return true;
      }
      if (fld instanceof DataFieldSection) {
        if (childHasMapping(((DataFieldSection) fld).getSectionFormat())) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Rules here are discarded without becoming orphans; the iterator's remove is used so the loop
   * can keep going.
   */
  protected void cleanupMappingRules(DataFormat df) {
    Iterator<Map.Entry<DataField, MappingRule>> it = getMappingRules().entrySet().iterator();
    while ( it.hasNext() ) {
      Map.Entry<DataField, MappingRule> entry = it.next();
      DataField mappingField = entry.getKey();
      if ( !df.contains(mappingField, true) 
           || mappingField.isHidden() || !mappingField.isEnabled()  ) {
        it.remove(); 
      }
    }
  }

  /**
   * Removes all mapping rules to hidden, disabled or non-available fields of
   * the destination format, keeping them as orphaned maps.
   */
  public void cleanupMappingRules() {
    // A rule is orphaned when its field is not in a destination format, or is hidden or disabled.
    Iterator<Map.Entry<DataField, MappingRule>> it = getMappingRules().entrySet().iterator();
    while ( it.hasNext() ) {
      Map.Entry<DataField, MappingRule> entry = it.next();
      DataField mappingField = entry.getKey();
      if ( !isDestinationField(mappingField) 
           || mappingField.isHidden() || !mappingField.isEnabled()  ) {
        MappingRule mappingRule =  entry.getValue();
        addOrphanedMap(mappingField, mappingRule);
        it.remove(); 
      }
    }
  }

  /**
   * Alerts the user if there are orphaned maps.
   * @param listener
   */
  public void checkMappingOrphans(ValidationMessageListener listener) {
    // A single MAP100 error, located at this object, is raised however many orphans exist.
    if ( orphanedMaps.hasOrphans() ) {
      listener.validationError("MAP100", 
          "Some of the destination fields have been changed or deleted. Mappings for these fields are no longer applied." +
          " To proceed, verify these orphaned maps and clear them (last item in toolbar)", 
          this, "Map");  
    }
  }

  /**
   * When the source section repeats, a non-repeating destination is lifted to its nearest
   * repeating ancestor before it is stored. A non-repeating destination with no repeating section
   * above it raises MappingException instead.
   */
  public void putDeepestMapping(DataFieldSection dest, DataFieldSection src) throws MappingException {
    initDeepestSectionMapping();
    src = fixSection(src); 
    if ( src != null && src.isRepeating() ) {
      dest = fixNonRepeatingSection(dest, src);
    }
    deepestSectionMapping.put(dest, src);
  }
  
  public void putDeepestMapping(DataFormat dest, DataFieldSection src) {
    initDeepestSectionMapping();
    src = fixSection(src);
    // Format keys are stored as given, with no repeating check.
    deepestSectionMapping.put(dest, src);
  }

  /**
   * Climbs while the section is non-repeating and returns the first section that is not, or null
   * above the top. Reaching the top with a non-null src raises the exception.
   */
  private DataFieldSection fixNonRepeatingSection(DataFieldSection origDestSec,
      DataFieldSection src) throws MappingException {
    DataFieldSection section = origDestSec;
    while (section != null && section.isNonRepeatingMessage()) {
      //a non-repeating section directly under the root cannot be mapped to a repeating section
      if (section.getParentSection() == null) {
        if ( src != null ) {
          throw new MappingException("The non-repeating section " + origDestSec.getQualifiedName() 
              + " is implicitly mapped to a repeating section "
              + src.getQualifiedName(), origDestSec);
        }
      }
      section = section.getParentSection();
    }
    return section;
  }

  private DataFieldSection fixSection(DataFieldSection src) {
    
    return src;
  }


  public DataFieldSection getDeepestMapping(DataFieldSection dest) {
    initDeepestSectionMapping();
    // One map holds both section keys and format keys; a missing entry and an entry holding null
    // both give null.
    return deepestSectionMapping.get(dest);
  }

  private void initDeepestSectionMapping() {
    if (deepestSectionMapping == null) {
      deepestSectionMapping = new HashMap<Object, DataFieldSection>();
    }
  }

  public DataFieldSection getDeepestMapping(DataFormat df) {
    initDeepestSectionMapping();
    //deepest mapping can be null. but the entry is present.
    return deepestSectionMapping.get(df);
  }

  /**
   * Accessed sections are cleared too, since both are rebuilt by the same passes; the dependency
   * cache is kept.
   */
  public void clearDeepestMapping() {
    if ( deepestSectionMapping != null ) {
      deepestSectionMapping.clear();
    }
    clearAccessedSections();
  }

  /**
   * Sections crossed by preprocessed names, grouped by the format in which they were accessed;
   * filled during preprocessing.
   */
  Map<DataFormat, List<DataField>> accessedSectionsMap = new HashMap<DataFormat, List<DataField>>();

  protected void clearAccessedSections() {
    accessedSectionsMap.clear();
  }

  /**
   * Returns accessed fields (as in preprocessed names) for the dataformat
   * @param parentFormat
   * @return
   */
  public List<DataField> getAccessedSections(DataFormat parentFormat) {
    // Null when nothing was recorded for that format.
    return accessedSectionsMap.get(parentFormat);
  }

  protected void addAccessedSections(DataFormat parentFormat, List accessedSections) {
    // Creates the list on first use and adds only sections not already present, so the first-seen
    // order is kept.
    List<DataField> sections = accessedSectionsMap.get(parentFormat);
    if (sections == null) {
      sections = new ArrayList<DataField>();
      accessedSectionsMap.put(parentFormat, sections);
    }
    for (int i=0; i<accessedSections.size(); i++) {
      DataField dataField = (DataField) accessedSections.get(i);
      if (!sections.contains(dataField)) {
        sections.add(dataField);
      }
    }
  }

  protected static void checkAndReportMappingTypeProblem(DataField mappingField,
      FormulaMappingRule frule, ValidationMessageListener listener) {
    // Checks a resolved formula's type against its destination. Sections accept section or void
    // types (DM1102), and fields accept void or any type assignable to their own (DM1103). A
    // nullable type is first reduced to its primary type, and a failed conversion is reported as
    // DM1102. An unresolved, null type is not checked.
    FormulaMappingRule preProcRule = frule.toFormulaMappingRule();
    if ( preProcRule != null ) {
      frule = preProcRule;
    }
    frule.getFormula();
    DesignerType designerType;
    Object formulaType = frule.getFormulaType();
    if (formulaType != null) {
      try {
        if (mappingField instanceof DataFieldSection) {
          if (!DataTypeConstants.isSectionFormulaType(formulaType) &&
              !DataTypeConstants.isVoidFormulaType(formulaType)) {
            listener.validationError("DM1102", "Type mismatch in formula mapping for section '"
                + mappingField.getQualifiedName() + "'", 
                mappingField, MAPPING);
          }
        }
        else {
          if (!DataTypeConstants.isVoidFormulaType(formulaType)) {
            if (FormulaType.isNullableType(formulaType)) {
              formulaType = FormulaType.toPrimaryType(formulaType);
            }
            designerType = DataTypeConstants.toDesignerType(formulaType);
            if (!DataTypeConstants.isAssignableType(mappingField.getType(), designerType)) {
              listener.validationError("DM1103", "Type mismatch in formula mapping for field '"
                  + mappingField.getQualifiedName() + "'", 
                  mappingField, MAPPING);
            }
          }
        }
      }
      catch (DataTypeException e) {
        listener.validationError("DM1102", 
            "Type mismatch in formula mapping for field '"
            + mappingField.getQualifiedName() + "':" + e.getMessage(), 
            mappingField, MAPPING);
      }
    }
  }

  /**
   * @param fld associate the comment with this field
   * @param comment
   */
  public void setComment(DataField fld, CommentInfo comment) {
    // A null comment removes the entry instead of storing null.
    if ( comment == null ) {
      getComments().remove(fld);
    }
    else {
      getComments().put(fld, comment);
    }
  }
  
  /**
   * @param fld 
   * @return CommentInfo if a comment is associated with the field.
   */
  public CommentInfo getComment(DataField fld) {
    return (CommentInfo)getComments().get(fld);
  }
  
  public Map getComments() {
    return commentMap;
  }
  
  public void removeAllComments() {
    getComments().clear();
  }
  
  /**
   * Returns the fields referenced by the rule that belong to the source formats.
   * @param rule
   * @return
   */
  public List<DataField> getReferencedSourceFields(MappingRule rule) {
    // Keeps only referenced fields from the source formats, logging any destination reference at
    // debug level. A rule with no referenced fields gives an empty list.
    List<DataField> toRet = new ArrayList<DataField>();
    DataField[] refFields = rule.getReferencedFields(this);
    if (refFields != null) {
      for (int i=0; i<refFields.length; i++) {
        DataField refField = refFields[i];
        if (isSourceField(refField)) {
          toRet.add(refField);
        }
        else {
          log.debug("Mapping for " + rule.getDestinationField().getQualifiedName() +
              " refers to a destination field " + refField.getQualifiedName());
        }
      }
      return toRet;
    }
    return toRet;
  }
  
  public DataField getSourceField(String name, boolean useAlias) {
    DataFormat[] formats = getSourceFormats();
    return getFieldInFormats(formats, name, useAlias);
  }

  public DataField getDestinationField(String name, boolean useAlias) {
    DataFormat[] formats = getDestinationFormats();
    return getFieldInFormats(formats, name, useAlias);
  }

  public static DataField getFieldInFormats(DataFormat[] formats, String name, boolean useAlias) {
    // Formats are searched in array order and the first match is returned, so a name present in
    // several formats resolves to the earliest one.
    for (int i=0; i<formats.length; i++) {
      DataField iField = formats[i].getQualifiedField(name, useAlias);
      if (iField != null) {
        return iField;
      }
    }
    return null;
  }

  public boolean isSourceField(DataField fld) {
    DataFormat[] sourceFormats = getSourceFormats();
    return isFieldInFormats(fld, sourceFormats);
  }
  
  public boolean isDestinationField(DataField fld) {
    DataFormat[] destinationFormats = getDestinationFormats();
    return isFieldInFormats(fld, destinationFormats);
  }

  private boolean isFieldInFormats(DataField fld, DataFormat[] destinationFormats) {
    // The field must have one of the formats as its root and also be contained in it; comparing
    // roots first avoids searching unrelated formats.
    DataFormat root = fld.getRootFormat();
    for (int j = 0; j < destinationFormats.length; j++) {
      DataFormat destinationFormat = destinationFormats[j];
      if (root == destinationFormat) {
        return root.contains(fld, true);
      }
    }
    return false;
  }
  
  /**
   * Unlike getMappingDependency, each list includes the field's additional-info adjustments, and
   * fields whose list is empty are left out.
   */
  public Map getFieldDependencies() {
    Map dependencies = new SequencedHashMap();
    DataFormat[] destFormats = getDestinationFormats();
    for (int i = 0; i < destFormats.length; i++) {
      DataFormat destFormat = destFormats[i];
      getFieldDependencies(destFormat, dependencies);
    }
    return dependencies;
  }

  private void getFieldDependencies(DataFormat destFormat, Map dependencies) {
    for (int l = 0; l < destFormat.getFieldCountAvailable(); l++) {
      DataField fld = destFormat.getField(l);
      // getFieldMappings reads the dependency cache, so this builds that cache if it is stale.
      List mappings = getFieldMappings(fld);
      if (mappings.size() > 0) {
        dependencies.put(fld, mappings);
      }
      if (fld instanceof DataFieldSection) {
        DataFieldSection sec = (DataFieldSection) fld;
        getFieldDependencies(sec.getSectionFormat(), dependencies);
      }
    }
  }

  /**
   * Builds a new, uncached map for one format.
   */
  public Map prepareFieldDependencies(DataFormat destFormat) {
    Map fieldDependencies = new SequencedHashMap();
    prepareFieldDependencies(destFormat, fieldDependencies);
    return fieldDependencies;
  }

  private void prepareFieldDependencies(DataFormat destFormat, Map<DataField, List<DataField>> fieldDependencies) {
    for (int i = 0; i < destFormat.getFieldCountAvailable(); i++) {
      DataField fld = destFormat.getField(i);
      MappingRule rule = getMappingRule(fld);
      // A field with a rule maps to its referenced source fields, even when that list is empty. A
      // section without a rule maps to its recorded deepest source section, if any.
      if (rule != null) {
        List<DataField> refFields = getReferencedSourceFields(rule);
        fieldDependencies.put(fld, refFields);
      }
      else {
        if ( fld instanceof DataFieldSection) {
          DataFieldSection section = (DataFieldSection)fld;
          DataFieldSection mappedSection = getDeepestMapping(section);
          if ( mappedSection != null ) {
            List<DataField> refFields = new ArrayList<DataField>();
            refFields.add(mappedSection);
            fieldDependencies.put(fld, refFields);
          }
        }
      }
      
      // Sub-sections are walked even when they have their own rule, so nested rules get entries
      // too.
      if (fld instanceof DataFieldSection) {
        DataFieldSection sec = (DataFieldSection) fld;
        prepareFieldDependencies(sec.getSectionFormat(), fieldDependencies);
      }
    }
  }

  public final String getMappingClass() {
    return customMappingClass;
  }

  public final void setMappingClass(String customMappingClass) {
    this.customMappingClass = customMappingClass;
  }
  

  public final String[] getPlatformReferences() {
    // A null or all-whitespace class name gives an empty array.
    if ( customMappingClass != null && customMappingClass.trim().length() != 0 ) { 
      return new String[]{customMappingClass};
    }
    return new String[0];
  }
  
  public String getStringFromLocation(Object location) {
    if ( location instanceof DataField ) {
      // Fields are written as their qualified name with aliases, which getLocationFromString reads
      // back.
      return ((DataField)location).getQualifiedName(true);
    }
    return super.getStringFromLocation(location);
  }

  public Object getLocationFromString(String text) {
    // Destination fields are tried first, so a name found in both gives the destination field.
    DataField destinationField = getDestinationField(text, true);
    if ( destinationField == null ) {
      destinationField = getSourceField(text, true);
    }
    return destinationField;
  }

  public ElementContent getLocationContent(Object location) {
    if ( location instanceof String ) {
      location = getLocationFromString((String)location);
    }
    if ( location instanceof DataField ) {
      DataField dataField = (DataField)location;
      // The content is the mapping text, or null when the field has no rule.
      String content = getMapping(dataField); 
      return new ElementContent(content);
    }
    return super.getLocationContent(location);
  }
  
  public void addOrphanedMap(DataField mappingField, MappingRule mappingRule) {
    orphanedMaps.addOrphanedMap(mappingField, mappingRule);
  }
  
  public void addOrphanedMap(String mappingField, String mappingRule) {
    orphanedMaps.addOrphanedMap(mappingField, mappingRule);
  }
  
  public void clearOrphanedMaps() {
    orphanedMaps.clear();
  }
  
  public OrphanedMaps getOrphanedMaps() {
    return orphanedMaps;
  }
  
  /**
   * Class to provide orphan map support.
   * If a mapping rule exists for a field, and the dest field is renamed/deleted,
   * the mapping rule does not correspond to any field in the destination.
   * By "orphaning" the map, we remove it from the associated the mapping set
   * and hold on to it as destination and source strings.
   *
   */
  public static class OrphanedMaps {
    /**
     * Returned live by getOrphans, so callers change this list directly.
     */
    List<MappingOrphan> orphans = new ArrayList<MappingOrphan>();
    
    /**
     * Modify list at your own risk.
     * @return
     */
    public List<MappingOrphan> getOrphans() {
      return orphans;
    }
    
    public void clear() {
      orphans.clear();
    }
    
    public boolean hasOrphans() {
      if ( orphans.size() > 0 ) {
        return true;
      }
      return false;
    }
    
    /**
     * Appends to the target without clearing it, and each orphan is added as a new object.
     */
    public void copyTo(OrphanedMaps destOrphanedMaps) {
      for ( int i = 0; i < orphans.size(); ++i ) {
        MappingOrphan mappingOrphan = orphans.get(i);
        destOrphanedMaps.addOrphanedMap(mappingOrphan.getDestination(), 
                                        mappingOrphan.getSource());
      }
    }

    /**
     * Holds an orphaned rule as its destination's qualified name and the rule text, with no link
     * to any field.
     */
    public static class MappingOrphan {
      String destination, source;

      MappingOrphan(String destination, String source) {
        this.destination = destination;
        this.source = source;
      }
      
      public String getDestination() {
        return destination;
      }

      public String getSource() {
        return source;
      }
      
      public void setDestination(String destination) {
        this.destination = destination;
      }

      public void setSource(String source) {
        this.source = source;
      }
    }

    
    void addOrphanedMap(DataField mappingField, MappingRule mappingRule) {
      // Stored as text, so the orphan survives the deletion of its destination field.
      orphans.add(new MappingOrphan(mappingField.getQualifiedName(), 
                                    mappingRule.toString()));
    }
    
    void addOrphanedMap(String mappingField, String mappingRule) {
      orphans.add(new MappingOrphan(mappingField, 
                                    mappingRule));
    }
  }
}
