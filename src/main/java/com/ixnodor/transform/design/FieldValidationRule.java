/*
 * Holds one validation rule for a data format: a kind of check (a formula, a custom class name or
 * a plain facet string) plus severity, error code, enabled and cascade flags, a comment and an
 * action message. Each constructor stores the rule type and its payload, then calls init, which
 * binds the rule to its root format and target field. The nested AppliesToInfo targets either one
 * resolved field or, when a name does not resolve, a tree of Constraint objects parsed from that
 * name and tested against candidate fields through matches. Summary methods build display text per
 * rule type, and clone links each copy back to its source rule.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.lang.IllegalValueException;
import com.ixnodor.transform.util.EscapedStringLiteral;
import com.ixnodor.transform.util.ListUtil;
import com.ixnodor.transform.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * clone replaces appliesTo, validationFormula and actionMessage with copies; every other field,
 * including rootFormat and comment, is shared between a rule and its clone.
 */
public class FieldValidationRule implements RuntimeLocation,Serializable, Cloneable {
    /**
     * Rule types are enum constants and are compared by identity, so these aliases and the
     * ValidationType constants used elsewhere are interchangeable.
     */
    public static final ValidationType FORMULA_RULE_TYPE = ValidationType.FORMULA;
    public static final ValidationType CUSTOM_CLASS_RULE_TYPE = ValidationType.CUSTOM_CLASS;
    /**
     * isUndefinedRule compares the rule name against this marker.
     */
    public static final String UNDEFINED_VALIDATION = "Undefined";

    private String name;

    /**
     * Created eagerly so that init can call setAppliesTo on it; as an inner-class instance it
     * reads this rule's rootFormat when a name is resolved or validated.
     */
    AppliesToInfo appliesTo =  new AppliesToInfo();
    DataFormat rootFormat;
    CommentInfo comment;
    /**
     * New rules start enabled, with ERROR severity and cascade on.
     */
    boolean enabled = true;
    ValidationSeverity severity = ValidationSeverity.ERROR;
    /**
     * init sets this equal to the name; isNameSameAsErrorCode reports whether the two still agree.
     */
    String errorCode;
    /**
     * Decides which payload field carries the rule: validationClass, validationFormula or
     * validationString.
     */
    ValidationType ruleType;
    Formula actionMessage;
    boolean cascade = true;
    /**
     * Stays -1 until setIndex is called.
     */
    int index = -1;
    /**
     * Set only by clone, to the rule the copy was made from; getOriginalValidationRule follows
     * this chain.
     */
    private FieldValidationRule originalValidationRule;

    /**
     * Used for FORMULA and XPATH rules; the two fields below are used for CUSTOM_CLASS and for
     * every other type respectively.
     */
    private Formula validationFormula;
    private String validationClass;
    private String validationString;
    private static final String MANDATORY = "mandatory";
    /**
     * Attribute name that createConstraint maps to a DesignerTypeAttributeConstraint instead of a
     * property constraint.
     */
    private static final String DESIGNER_TYPE = "designerType";
    private static final String NAME = "name";
    private static final ValidationType[] validationTypes;
    private static final long serialVersionUID = 217674087927362123L;
    static{
        // values() builds a new array on each call; caching it here means getValidationTypes
        // returns one and the same array instance to every caller.
        ValidationType[] types = ValidationType.values();
        validationTypes = types;
    }


    /**
     * Passes a null field, so init leaves appliesTo with an empty name string and no field or
     * constraint.
     */
    FieldValidationRule(DataFormat rootFormat,String name,Formula validationFormula){
        this(rootFormat,name,validationFormula,null);
    }
    /**
     * The payload and type are set before init, which then fills in rootFormat, name, errorCode
     * and the target field.
     */
    FieldValidationRule(DataFormat rootFormat,String name,Formula validationFormula,DataField fld){
        this.validationFormula = validationFormula;
        this.ruleType = FORMULA_RULE_TYPE;
        init(rootFormat,name,fld);
    }

    FieldValidationRule(DataFormat rootFormat,String name, String validationClass,DataField fld){
        this.validationClass = validationClass;
        this.ruleType = CUSTOM_CLASS_RULE_TYPE;
        init(rootFormat,name,fld);
    }

    /**
     * rootFormat is assigned before the branches because toFormula reads it; init assigns the same
     * value again afterwards.
     */
    FieldValidationRule(DataFormat rootFormat,String name,ValidationType validationType,String validationStr,DataField fld){
        this.rootFormat = rootFormat;
        this.ruleType = validationType;

        // CUSTOM_CLASS keeps the string as a class name, FORMULA and XPATH parse it into a
        // Formula, and every other type keeps the raw string.
        if(this.ruleType == ValidationType.CUSTOM_CLASS){
            this.validationClass = validationStr;
        }
        else if(this.ruleType != ValidationType.FORMULA && this.ruleType!= ValidationType.XPATH){
            this.validationString = validationStr;
        }
        else{
            this.validationFormula = toFormula(validationStr);
        }

        init(rootFormat,name,fld);
    }


    /**
     * The first group prefers the comment text, then the action message with its surrounding
     * quotes removed, then the raw rule text. Facet types give "DisplayName=rule", for example a
     * MaxLength rule holding "10" yields its display name followed by "=10". Presence types give
     * only the display name, and anything else gives the raw rule text.
     */
    public Object getRuleSummary(){
        // BD is caught by this first test, so it always gets the comment-based text rather than
        // the presence text further down.
        if(ruleType == ValidationType.FORMULA || ruleType == ValidationType.CUSTOM_CLASS || ruleType == ValidationType.BD || ruleType == ValidationType.Guideline){
            // This local shadows the field but holds the same object, since getComment returns the
            // field.
            CommentInfo comment = getComment();
            if(comment != null )
                return comment.toString();
            else if(StringUtils.isNotEmpty(getActionMessage()))
                return stripQuote(getActionMessage());
            else
                return getValidationRule();
        }
        
        else if(ruleType == ValidationType.CUSTOM_CLASS){
            if(this.comment != null)
                return this.comment.toString();
            else
                return getValidationRule();
        }
        else if(ruleType == ValidationType.MaxOccurs || ruleType==ValidationType.MinOccurs
                || ruleType==ValidationType.MaxExclusive  || ruleType==ValidationType.MaxInclusive
                || ruleType==ValidationType.MinExclusive  || ruleType==ValidationType.MinInclusive
                || ruleType==ValidationType.Length || ruleType == ValidationType.MaxLength || ruleType==ValidationType.MinLength
                || ruleType==ValidationType.Pattern)
            return  ruleType.getDisplayName()+"="+getValidationRule();
        else if(ruleType == ValidationType.Enumeration)
            return getValidationRule();
        else if(ruleType==ValidationType.Mandatory || ruleType ==ValidationType.NotAllowed
             || ruleType ==ValidationType.BD || ruleType ==ValidationType.NotUsed )
            return ruleType.getDisplayName();
        return getValidationRule();
    }
    /**
     * Uses the same comment, then action message, then rule text order as getRuleSummary for the
     * free-form kinds, and returns null for every other type, so only those kinds have a condition
     * summary.
     */
    public String getRuleConditionSummary(){
        if(ruleType == ValidationType.FORMULA || ruleType == ValidationType.CUSTOM_CLASS || ruleType == ValidationType.Guideline || ruleType == ValidationType.BD){
            CommentInfo comment = getComment();
            if(comment != null )
                return comment.toString();
            else if(StringUtils.isNotEmpty(getActionMessage()))
                return stripQuote(getActionMessage());
            else
                return getValidationRule();
        }
        else if(ruleType == ValidationType.CUSTOM_CLASS){
            if(this.comment != null)
                return this.comment.toString();
            else
                return getValidationRule();
        }
        return null;
    }

    /**
     * Covers only presence-style rules; the text comes from ValidationType.getPresenceString, and
     * null signals that the rule is not a presence rule.
     */
    public Object getRequiredSummary() {
        if(ruleType==ValidationType.Mandatory || ruleType ==ValidationType.NotAllowed
               || ruleType ==ValidationType.BD || ruleType== ValidationType.NotUsed )
           return ValidationType.getPresenceString(ruleType);
        else
            return null;
    }
    /**
     * Facet rules produce the same "Name=value" text as getRuleSummary; null means the rule is
     * neither a facet nor an enumeration.
     */
    public Object getOtherFacetSummary() {
        if(ruleType == ValidationType.MaxOccurs || ruleType==ValidationType.MinOccurs
                || ruleType==ValidationType.MaxExclusive  || ruleType==ValidationType.MaxInclusive
                || ruleType==ValidationType.MinExclusive  || ruleType==ValidationType.MinInclusive
                || ruleType==ValidationType.Length || ruleType == ValidationType.MaxLength || ruleType==ValidationType.MinLength
                || ruleType==ValidationType.Pattern )
            return  ruleType.getDisplayName()+"="+getValidationRule();
        else if(ruleType== ValidationType.Enumeration){
            String validationRule = getValidationRule();
            // Parsing the list and writing it back puts the enumeration values in ListUtil's CSV
            // form before they are wrapped in brackets.
            validationRule = ListUtil.toCSV(ListUtil.fromCSV(validationRule));
            return "["+validationRule+"]";
        }
        return null;
    }

    /**
     * Removes at most one leading and one trailing double quote, each checked on its own. For
     * example, "\"Too big\"" becomes Too big, and a lone "\"" becomes empty after the first step.
     * A null argument throws a NullPointerException from startsWith.
     */
    public static String stripQuote(String actionMessage) {
        if(actionMessage.startsWith("\"")){
            actionMessage = actionMessage.substring(1);
        }
        if(actionMessage.endsWith("\"")){
            actionMessage = actionMessage.substring(0, actionMessage.length()-1);
        }
        return actionMessage;
    }
    /**
     * Parses against the formats reachable from rootFormat, so rootFormat must already be set when
     * this runs.
     */
    private Formula toFormula(String ruleStr){
        Formula formula = new Formula(ruleStr, new AccessibleDataFormats(rootFormat));
        return formula;
    }
    /**
     * Using the name as the default error code keeps isNameSameAsErrorCode true until setErrorCode
     * changes it; setAppliesTo also clears any constraint and prototype data.
     */
    private void init(DataFormat rootFormat,String name,DataField fld){
        this.rootFormat = rootFormat;
        this.name = name;
        this.errorCode = name;

        setAppliesTo(fld);
    }
    /**
     * XPATH rules also hold a Formula, but only the FORMULA type makes this true.
     */
    public boolean isFormulaValidation(){
        if(ruleType == FORMULA_RULE_TYPE)
            return true;
        return false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isCascade() {
        return cascade;
    }

    public void setCascade(boolean cascade) {
        this.cascade = cascade;
    }
    public ValidationSeverity getSeverity() {
        return severity;
    }
    public void setSeverity(ValidationSeverity severity) {
        this.severity = severity;
    }
    public Formula getActionMessageFormula() {
       return actionMessage;
    }
    /**
     * Returns null when no action message formula is set.
     */
    public String getActionMessage() {
       if(actionMessage!=null)
           return actionMessage.getAsString();
       else return null;
    }

    void setActionMessage(Formula actionMessage) {
        this.actionMessage = actionMessage;
    }

    /**
     * An explicit action message takes priority; otherwise non-formula types get a new Formula
     * built from their display name on every call, and formula rules without a message get null.
     */
    public Formula getResolvedActionMessageFormula(){
        if(actionMessage !=null)
            return actionMessage;
        else if(ruleType !=ValidationType.FORMULA)
            return new Formula(ruleType.getDisplayName());
        else
          return null;
    }

    /**
     * A null name gives false, since equals is called on the constant.
     */
    public boolean isUndefinedRule(){
        return UNDEFINED_VALIDATION.equals(name);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getErrorCode() {
        return errorCode;
    }
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
    /**
     * True when errorCode is null or equals the name; for example, name "R1" with errorCode "E7"
     * gives false.
     */
    public boolean isNameSameAsErrorCode() {
        if(errorCode!=null && !errorCode.equals(name))
            return false;
        else
            return true;
    }

    /**
     * Returns the same CommentInfo object as getComment.
     */
    public CommentInfo getCommentString() {
        return comment;
    }
    public CommentInfo getComment() {
        return comment;
    }
    public void setComment(CommentInfo comment) {
        this.comment = comment;
    }
    /**
     * Builds the CommentInfo from the plain string through CommentInfo.createComment.
     */
    public void setComment(String commentStr) {
        this.comment = CommentInfo.createComment(commentStr);
    }

    /**
     * Does not re-resolve the target; AppliesToInfo reads rootFormat only when a name is set or a
     * NameConstraint is validated.
     */
    void setRootFormat(DataFormat rootFormat){
        this.rootFormat = rootFormat;
    }
    public DataFormat getRootFormat() {
        return rootFormat;
    }


    /**
     * After setAppliesTo this is the field's qualified name, or an empty string when the field was
     * null.
     */
    public String getAppliesToFieldName() {
        return appliesTo.getAppliesToFieldName();
    }
    public void setAppliesToFieldName(String appliesToStr) {
        appliesTo.setAppliesToFieldName(appliesToStr);
    }
    public void setAppliesTo(DataField appliesTo) {
        this.appliesTo.setAppliesTo(appliesTo);
    }
    public DataField getAppliesTo() {
        return appliesTo.getAppliesTo();
    }

    /**
     * Returns the live object, so changes made through it change this rule's target.
     */
    public AppliesToInfo getAppliesToInfo() {
        return appliesTo;
    }
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setOriginalValidationRule(FieldValidationRule originalValidationRule) {
        this.originalValidationRule = originalValidationRule;
    }

    /**
     * Walks the chain recursively to its start; a rule that was never cloned returns itself. If A
     * is cloned to B and B is cloned to C, then C returns A through B.
     */
    public FieldValidationRule getOriginalValidationRule() {
        return originalValidationRule == null ? this
                                         : originalValidationRule.getOriginalValidationRule();
    }

    /**
     * Only a constraint can report problems; a directly resolved field or an empty target reports
     * nothing.
     */
    void validateAppliesTo(ValidationMessageListener validationMessageListener) {
        appliesTo.validate(validationMessageListener);
    }

    /**
     * The setters leave at most one of appliesTo and constraint set, and setAppliesToFieldName
     * keeps the original text in appliesToStr.
     */
    public class AppliesToInfo  implements Cloneable{
        private String appliesToStr;
        private DataField appliesTo;
        Constraint constraint;
        /**
         * Becomes true only through setProtoTypeAppliesTo; both setters and clone reset it to
         * false.
         */
        boolean protoTypeAvailable;
        DataField protoTypeAppliesTo;
        
        AppliesToInfo() {
        }
        /**
         * Shares the target field and the constraint tree with the copy and leaves out the
         * prototype, so protoTypeAvailable keeps its default of false.
         */
        AppliesToInfo(AppliesToInfo copy) {
            this.appliesTo = copy.appliesTo;
            this.appliesToStr = copy.appliesToStr;
            this.constraint = copy.constraint;
            this.protoTypeAppliesTo= null;
        }

        void validate(ValidationMessageListener validationListener){
            if(constraint != null)
                constraint.validate(validationListener);
        }
        /**
         * A resolved field is compared by identity and decides the result alone; otherwise the
         * constraint decides. With neither set, appliesTo is null, so only a null fld matches.
         */
        public boolean matches(DataField fld,String qualifiedName){
            if(appliesTo != null){
                if(appliesTo == fld)
                    return true;
                else
                    return false;
            }
            if(constraint != null) {
                return constraint.matches(fld,qualifiedName);
            }
            else{
                if(fld == appliesTo)
                    return true;
                else
                    return false;
            }
        }

        /**
         * rootFormat must be non-null here. A constraint is parsed only when the name resolves to
         * no field and is not empty, so a plain existing path gives a direct match and no
         * constraint.
         */
        public void setAppliesToFieldName(String appliesToStr){
            this.appliesToStr = appliesToStr;
            this.appliesTo = rootFormat.getQualifiedField(appliesToStr,true);
            this.constraint = null;
            if(appliesTo == null && !StringUtils.isEmpty(appliesToStr)){
                this.constraint = prepareConstraint(appliesToStr);
            }
            this.protoTypeAppliesTo= null;
            this.protoTypeAvailable = false;
        }
        /**
         * Stores the field's qualified name as the text form, or an empty string for null, and
         * drops any earlier constraint or prototype.
         */
        public void setAppliesTo(DataField appliesTo){
            this.appliesToStr =appliesTo == null? "" : appliesTo.getQualifiedName(true);
            this.appliesTo = appliesTo;
            this.constraint = null;
            this.protoTypeAppliesTo= null;
            this.protoTypeAvailable = false;
        }
        
        /**
         * A dotted name yields two alternatives joined by DualConstraint: a path check with one
         * part constraint per dot segment, and the whole string matched against qualified names.
         * For example, "Header.Amount" becomes part constraints for Header and Amount plus a
         * NameConstraint on "Header.Amount".
         */
        private Constraint prepareConstraint(String appliesToStr){
            if(appliesToStr.indexOf('.') != -1) {
                //combination of path based constraint and non-path based constraint.
                FieldOperatorConstraint fieldOperatorConstraint = new FieldOperatorConstraint();
                String[] split = StringUtils.split(appliesToStr,".");
                for(int i = 0; i < split.length; i++) {
                    String s = split[i];
                    Constraint constraint = prepareConstraintSingle(s,true);
                    fieldOperatorConstraint.addConstraint(constraint);
                }
                Constraint compatConstraint = prepareConstraintSingle(appliesToStr,false);
                return new DualConstraint(fieldOperatorConstraint,compatConstraint);
            }
            return prepareConstraintSingle(appliesToStr,false);
        }
        /**
         * Splits at the first ',', '&' or '|' and parses the rest recursively, so operators group
         * to the right with no precedence. For example, "A|B,C" becomes Or(A, And(B, C)).
         */
        private Constraint prepareConstraintSingle(String appliesToStr,boolean part){
            for(int i = 0; i < appliesToStr.length(); i++){
                char c = appliesToStr.charAt(i);
                if(c ==',' || c== '&' || c=='|' ){
                    // The left operand keeps the caller's part flag, but the right side is always
                    // parsed as a part, so in "A,B" without dots A is a NameConstraint and B a
                    // PartNameConstraint.
                    Constraint leftConstraint = createConstraint(appliesToStr.substring(0,i),part);
                    Constraint rightConstraint = prepareConstraintSingle(appliesToStr.substring(i+1),true);
                    if(c == ',' || c== '&')
                        return new AndConstraint(leftConstraint,rightConstraint);
                    else if(c == '|')
                        return new OrConstraint(leftConstraint,rightConstraint);
                    //TODO handle other operators.
                }
                //TODO handle parenthesis, negation operators...
            }
            return createConstraint(appliesToStr,part);
        }

        /**
         * "name=value" builds an attribute constraint and anything else builds a name constraint,
         * matched on the simple field name when part is true and on the qualified name otherwise.
         */
        private Constraint createConstraint(String constraintStr,boolean part) {
            constraintStr = constraintStr.trim();
            int eqIndex = constraintStr.indexOf('=');
            Constraint newConstraint;
            if(eqIndex != -1){
                String attribName = constraintStr.substring(0,eqIndex).trim();
                String value = constraintStr.substring(eqIndex+1).trim();
                try {
                    // If the value is not a valid escaped literal, the exception is ignored and
                    // the trimmed text is kept as written.
                    value = EscapedStringLiteral.toJavaString(value);
                }
                catch (IllegalValueException e) {
                }
                // The comparison is case-sensitive, so only the exact attribute name designerType
                // selects the field-type check.
                if(attribName.equals(DESIGNER_TYPE)){
                    newConstraint = new DesignerTypeAttributeConstraint(attribName,value);
                }
                else{
                    newConstraint = new PropertyAttributeConstraint(attribName.trim(),value.trim());
                }
            }
            else{
                if(part) {
                    newConstraint = new PartNameConstraint(constraintStr.trim());
                }
                else {
                    newConstraint = new NameConstraint(constraintStr.trim());
                }
            }
            return newConstraint;
        }
        public DataField getAppliesTo() {
            return appliesTo;
        }
        public String getAppliesToFieldName() {
            return appliesToStr;
        }
        public DataField getProtoTypeAppliesTo() {
            return protoTypeAppliesTo;
        }
        public void setProtoTypeAppliesTo(DataField protoTypeAppliesTo) {
            this.protoTypeAppliesTo = protoTypeAppliesTo;
            this.protoTypeAvailable = true;
        }
        public boolean isProtoTypeAvailable() {
            return protoTypeAvailable;
        }
        /**
         * A shallow copy that shares the target field and constraint tree with the source, but
         * without prototype data. Because the class implements Cloneable, the checked exception
         * cannot occur and is rethrown as InternalError.
         */
        public Object clone(){
            try {
                AppliesToInfo o = (AppliesToInfo) super.clone();
                o.protoTypeAppliesTo = null;//dont copy this.
                o.protoTypeAvailable = false;
                return o;
            }
            catch (CloneNotSupportedException e) {
                throw new InternalError();
            }
        }
    }
    /**
     * matches receives a candidate field and its qualified name; validate reports design-time
     * problems to the listener.
     */
    interface Constraint {
        boolean matches(DataField fld,String qualifiedName);
        void validate(ValidationMessageListener validationListener);
    }
    /**
     * Ignores the field object and wildcard-matches the qualified name, using '.' as the separator
     * argument; a null qualified name never matches.
     */
    class NameConstraint implements Constraint{
        final String wildcardName;
        NameConstraint(String wildcardName){
            this.wildcardName = wildcardName;
        }
        public boolean matches(DataField fld,String qualifiedName){
            if(qualifiedName == null)
                return false;
            return StringUtils.wildcardMatch(qualifiedName,wildcardName,'.');
        }
        public void validate(ValidationMessageListener validationListener){
            // Only a literal pattern, free of &, |, =, * and ?, is checked against rootFormat; the
            // DV1009 error is reported when that name resolves to no field.
            if(StringUtils.indexOneOf(wildcardName, "&|=*?" )== -1){
                DataField qualifiedField = rootFormat.getQualifiedField(wildcardName, true);
                if(qualifiedField == null){
                    validationListener.validationError("DV1009","The 'Applies To' field"+" in the validation '"+getName()+"' ("+wildcardName+") is not found.", FieldValidationRule.this, null);
                }
            }
        }
    }
    /**
     * Used for single dot segments; it matches the field's simple name, so a null fld throws.
     */
    class PartNameConstraint implements Constraint{
        final String wildcardName;
        PartNameConstraint(String wildcardName){
            this.wildcardName = wildcardName;
        }
        public boolean matches(DataField fld,String qualifiedName){
            String name = fld.getName();
            return StringUtils.wildcardMatch(name,wildcardName,'.');
        }
        public void validate(ValidationMessageListener validationListener) {
            
        }
    }
    class AttributeConstraint implements Constraint{
        final String attributeName;
        final String attributeValue;

        AttributeConstraint(String attributeName,String attributeValue){
           this.attributeName = attributeName;
           this.attributeValue = attributeValue;
        }

        public void validate(ValidationMessageListener validationListener) {
            
        }
        /**
         * True when any field attribute with this exact name has a value that wildcard-matches; a
         * null field or a null attribute list gives false.
         */
        public boolean matches(DataField fld,String qualifiedName){
            if(fld != null){
                FieldAttributes fieldAttributes = fld.getFieldAttributes();
                List attribs = fieldAttributes.getAttributes();
                if(attribs != null){
                    for(int i = 0; i < attribs.size(); i++){
                        FieldAttributes.FieldAttribute fieldAttribute = (FieldAttributes.FieldAttribute) attribs.get(i);
                        if(fieldAttribute.getName().equals(attributeName) && StringUtils.wildcardMatch(fieldAttribute.getValue(),attributeValue,'.'))
                            return true;
                    }
                    return false;
                }
            }
            return false;
        }
    }
    /**
     * Overrides the inherited matches, so getValue's null is never consulted; the property value
     * is tested first, then field attributes of the same name.
     */
    static class PropertyAttributeConstraint extends SpecialAttributeConstraint{
        public PropertyAttributeConstraint(String attributeName, String attributeValue) {
            super(attributeName, attributeValue);
        }
        public String getValue(DataField fld,String qualifiedName) {
            return null;
        }
        public final boolean matches(DataField fld,String qualifiedName){
            if(fld != null){
                PropertyInfo propertyInfo = fld.getPropertyInfos().getProperty(attributeName);
                if(propertyInfo != null){
                    // The value is converted with toString and passed through fixNull before
                    // matching.
                    Object value = propertyInfo.getValue(fld);
                    String valueStr = null;
                    if(value != null)
                        valueStr = value.toString();
                    valueStr = StringUtils.fixNull(valueStr);
                    if(StringUtils.wildcardMatch(valueStr,attributeValue,'.')){
                        return true;
                    }
                }
                // Reached when the property is absent or its value did not match; the first
                // attribute with this name whose value matches gives true.
                FieldAttributes fieldAttributes = fld.getFieldAttributes();
                List attribs = fieldAttributes.getAttributes();
                if(attribs != null){
                    for(int i = 0; i < attribs.size(); i++){
                        FieldAttributes.FieldAttribute fieldAttribute = (FieldAttributes.FieldAttribute) attribs.get(i);
                        if(fieldAttribute.getName().equals(attributeName)){
                            String value =fieldAttribute.getValue();
                            value = StringUtils.fixNull(value);
                            if(StringUtils.wildcardMatch(value, attributeValue, '.'))
                                return true;
                        }
                    }
                    return false;
                }
            }
            return false;
        }
    }
    /**
     * Uses the inherited matches with the field type's name as the value, so the pattern after
     * designerType= is tested against that type name.
     */
    static class DesignerTypeAttributeConstraint extends SpecialAttributeConstraint{
        public DesignerTypeAttributeConstraint(String attributeName, String attributeValue) {
            super(attributeName, attributeValue);
        }
        public String getValue(DataField fld,String qualifiedName) {
            return fld.getType().getName();
        }
    }
    abstract static class SpecialAttributeConstraint implements Constraint{
        final String attributeName;
        final String attributeValue;

         SpecialAttributeConstraint(String attributeName,String attributeValue){
            this.attributeName = attributeName;
            this.attributeValue = attributeValue;
         }

        protected abstract String getValue(DataField fld, String qualifiedName);
        
         public void validate(ValidationMessageListener validationListener) {
             
         }
         /**
          * A null field never matches; otherwise the subclass value goes through fixNull before
          * the wildcard test.
          */
         public boolean matches(DataField fld,String qualifiedName){
             if(fld != null){
                 String value = getValue(fld,qualifiedName);
                 value = StringUtils.fixNull(value);
                 if(StringUtils.wildcardMatch(value,attributeValue,'.')){
                     return true;
                 }
             }
             return false;
         }
    }
    static class AndConstraint implements Constraint{
        Constraint left,right;
        AndConstraint(Constraint left,Constraint right){
           this.left = left;
           this.right = right;
        }

        /**
         * && skips the right operand once the left fails.
         */
        public boolean matches(DataField fld,String qualifiedName){
            if(left.matches(fld,qualifiedName) && right.matches(fld,qualifiedName))
                return true;
            return false;
        }
        /**
         * Both sides are validated so that each literal name reports its own error.
         */
        public void validate(ValidationMessageListener validationListener) {
            left.validate(validationListener);
            right.validate(validationListener);
        }
    }
    /**
     * Holds one constraint per path segment, outermost first, as prepareConstraint adds them.
     */
    static class FieldOperatorConstraint implements Constraint{
        List constraints = new ArrayList();

        void addConstraint(Constraint cons) {
            this.constraints.add(cons);
        }
        public boolean matches(DataField fld,String qualifiedName){
            DataField curFld = fld;
            String curQualifiedName = qualifiedName;
            // Starts with the last segment on the field itself and then moves up one parent
            // section per earlier segment. For "Header.Amount", Amount is tested on fld, then
            // Header on fld's parent.
            for(int i = constraints.size()-1; i >= 0; i--) {
                Constraint constraint = (Constraint) constraints.get(i);
                if(!constraint.matches(curFld,curQualifiedName))
                    return false;
                if(i > 0) {
                    curFld = curFld.getParentSection();
                    // If the parent chain ends before every segment has been tested, the leading
                    // segments are skipped and the field counts as a match.
                    if(curFld == null)
                        return true;
                    // The parent's qualified name is taken with the no-argument getQualifiedName,
                    // unlike the boolean form used elsewhere.
                    curQualifiedName = curFld.getQualifiedName();
                }
            }
            return true;
        }
        public void validate(ValidationMessageListener validationListener) {
            for(int i=0;i<constraints.size();i++){
                Constraint constraint = (Constraint) constraints.get(i);
                constraint.validate(validationListener);
            }
        }
    }
    static class OrConstraint implements Constraint{
        Constraint left,right;
        OrConstraint(Constraint left,Constraint right){
            this.left = left;
            this.right = right;
        }
        /**
         * || skips the right operand once the left matches.
         */
        public boolean matches(DataField fld,String qualifiedName){
            if(left.matches(fld,qualifiedName) || right.matches(fld,qualifiedName))
                return true;
            return false;
        }
        public void validate(ValidationMessageListener validationListener) {
            left.validate(validationListener);
            right.validate(validationListener);
        }
    }
    class DualConstraint implements Constraint{
        Constraint c1,c2;

        DualConstraint(Constraint c1,Constraint c2) {
            this.c1 = c1;
            this.c2 = c2;
        }
        /**
         * Matching either the path-based check or the whole-name check is enough.
         */
        public boolean matches(DataField fld,String qualifiedName){
           if(c1.matches(fld,qualifiedName) || c2.matches(fld,qualifiedName))
               return true;
            return false;
        }
        public void validate(ValidationMessageListener validationListener) {
            c1.validate(validationListener);
            c2.validate(validationListener);
        }
    }

    /**
     * Returns the rule name, which can be null.
     */
    public String toString(){
        return name;
    }
    public String getRuleTypeString() {
        return ruleType.getName(); 
    }
    public ValidationType getRuleType() {
        return ruleType;
    }

    void setRuleType(ValidationType ruleType) {
        this.ruleType = ruleType;
    }
    void setValidationFormula(Formula validationFormula) {
        this.validationFormula = validationFormula;
    }
    void setValidationClass(String validationClass) {
        this.validationClass = validationClass;
    }
    void setValidationString(String validationString) {
        this.validationString = validationString;
    }
    public Formula getValidationFormula() {
        return this.validationFormula;
    }

    /**
     * For FORMULA and XPATH with no formula set this returns an empty string; for other types it
     * returns whichever string payload was stored, possibly null.
     */
    public String getValidationRule() {
        if(ruleType == CUSTOM_CLASS_RULE_TYPE)
            return this.validationClass;
        else if(ruleType == ValidationType.FORMULA || ruleType ==ValidationType.XPATH){
            if(validationFormula != null){
                return validationFormula.getAsString();
            }
            return "";
        }
        else
            return validationString;
    }
    /**
     * Same selection as getValidationRule, but formula types return the Formula object itself, so
     * callers receive either a String or a Formula.
     */
    public Object getValidationAsFormula() {
        if(ruleType == CUSTOM_CLASS_RULE_TYPE)
            return this.validationClass;
        else if(ruleType == ValidationType.FORMULA || ruleType ==ValidationType.XPATH){
            if(validationFormula != null){
                return validationFormula;
            }
            return "";
        }
        else
            return validationString;
    }
    public static ValidationType[] getValidationTypes(){
        return validationTypes;
    }

    /**
     * Uses the rule name as the location name.
     */
    public String getLocationName() {
        return getName();
    }

    /**
     * The rule's field name and rule name, e.g. "Header.Amount:AmountRange".
     */
    public String getUniqueIdentifierString() {
        return getAppliesToFieldName() + ":" + getName();
    }

    /**
     * The format that holds the rule.
     */
    public Object getParent() {
        return getRootFormat();
    }

    /**
     * A null property returns false, and an unknown name throws IllegalArgumentException. The
     * value is cast without checks, so a wrong type throws ClassCastException and a null value for
     * "enabled" throws NullPointerException.
     */
    public boolean set(String property, Object value) {
        if (property == null) {
            return false;
        }
        switch (property) {
            case NAME:
                setName((String) value);
                return true;
            case "errorCode":
                setErrorCode((String) value);
                return true;
            case "enabled":
                setEnabled(((Boolean) value).booleanValue());
                return true;
            case "severity":
                setSeverity((ValidationSeverity) value);
                return true;
            default:
                throw new IllegalArgumentException("Property " + property + " not supported");
        }
    }

    /**
     * Unlike set, a null property throws NullPointerException here, because a switch on a null
     * String does so.
     */
    public Object get(String property) {
        switch (property) {
            case NAME:
                return getName();
            case "errorCode":
                return getErrorCode();
            case "enabled":
                return Boolean.valueOf(isEnabled());
            case "severity":
                return getSeverity();
            default:
                throw new IllegalArgumentException("Property " + property + " not supported");
        }
    }
    /**
     * The copy gets its own appliesTo, formula and action message, then records this rule as its
     * origin, so getOriginalValidationRule on the copy reaches this rule's origin.
     */
    protected Object clone(){
        try {
            FieldValidationRule fieldsValidationRule = (FieldValidationRule) super.clone();
            fieldsValidationRule.appliesTo = (AppliesToInfo) appliesTo.clone();
            if(validationFormula != null)
                fieldsValidationRule.validationFormula = (Formula) validationFormula.clone();
            
            if(actionMessage != null)
                fieldsValidationRule.actionMessage = (Formula) actionMessage.clone();
            fieldsValidationRule.setOriginalValidationRule(this);
            return fieldsValidationRule;
        }
        catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }
}
