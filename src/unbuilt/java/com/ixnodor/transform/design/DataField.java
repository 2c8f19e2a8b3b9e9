/*
 * Models one field of a data format in a design model: its name, designer type, optionality,
 * default value, date or time format, alias, comment, hidden and enabled flags, and a map of
 * per-platform settings. Each field points to the format that holds it, and that format may sit
 * inside a section, which is itself a field. Most name and position methods climb this chain
 * (format, then section, then that section's format) until a format has no parent section.
 * Building on those paths, the class produces qualified, mangled, alias and preprocessed names and
 * index paths, and it also validates, searches and diffs fields. Platform settings are created on
 * demand and matched by platform name when two fields are compared.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.design.platform.DatabasePlatformSpecificFieldInfo;
import com.ixnodor.transform.design.platform.PlatformInfoProvider;
import com.ixnodor.transform.design.platform.PlatformSpecificInfo;
import com.ixnodor.transform.design.platform.XMLPlatformSpecificFieldInfo;
import com.ixnodor.transform.design.xml.XMLFieldType;
import com.ixnodor.transform.lang.IllegalValueException;
import com.ixnodor.transform.lang.Wrapper;
import com.ixnodor.transform.util.EscapedStringLiteral;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.diff.AbstractElementComparator;
import com.ixnodor.transform.util.diff.ListMatcher;
import com.ixnodor.transform.util.diff.ObjectMatch;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A field with no parent format is treated as top level by the naming and depth methods. Sections
 * are fields too, so the same methods produce the path segments of enclosing sections.
 */
public class DataField implements DynaProps, Serializable, Cloneable,
       RuntimeLocation, PlatformInfoProvider {

    /**
     * This field is public, static and not final, so assigning it changes the line ending that
     * getDescriptiveInfo uses for every field.
     */
    public static String lineSeparator = IOUtil.LINE_SEPARATOR;
    protected static Log log = LogFactory.getLog("com.ixnodor.transform.design");
    
    /**
     * A failed check only writes an error to the shared design log and never throws, so the caller
     * keeps running.
     */
    protected static void logassert(boolean yes, String msg) {
        if (!yes) log.error("Assertion failed. " + msg);
    }

    public static final String PLATFORM_SPECIFIC_INFO = "Platform Specific Info";
    
    /**
     * getDefinedPlatforms returns this one shared instance whenever a field has no platform
     * settings, rather than allocating a new array each time.
     */
    private final static String[] EMPTY_STRING_ARRAY = new String[0];

    public static final String VALUE_FIELD_NAME = "Value";

    
    protected String name;
    protected String detailedName;
    private DesignerType designerType;
    private String description;
    protected String aliasName;
    
    protected boolean hidden;
    protected boolean disabled;
    /**
     * This is the only storage for optionality: isOptional, setOptional, isRequired, setRequired
     * and getMinOccurs all read or write this flag.
     */
    private boolean nullable;
    /**
     * Both null and the empty string mean "no default" to hasDefaultValue. setNullable turns a
     * null default into "".
     */
    private String defaultValue;
    /**
     * Holds only a format that was set explicitly. getFormat supplies the type's default date
     * format when this is null and the type is a date or time type.
     */
    private String format;
    protected boolean synthesized; // indicates that the field was added during design
    
    /**
     * This is a cached identifier-safe form of name. Because it is transient, it is recomputed
     * lazily after deserialization. setName clears it so the next getMangledName call reflects the
     * new name.
     */
    protected transient String mangledName;
    protected CommentInfo comment;
    /**
     * A null value means the field is detached or top level. Most navigation methods handle that
     * case, but getNextField, getPreviousField and getDescriptiveInfo call methods on the parent
     * directly.
     */
    protected DataFormat parentFormat;
    
    /**
     * Maps each platform name to its PlatformSpecificInfo. The map is created on first use by
     * initPlatformSpecificInfos. clone does not copy it, so a clone shares this map with the
     * original.
     */
    Map platformSpecificInfos;
    /**
     * Every instance starts with its own attributes object. clone replaces the copied reference
     * with a cloned one through copyFieldAttributes.
     */
    FieldAttributes fieldAttributes = new FieldAttributes();
    /**
     * Convenience constructor.
     */
    public DataField(String name, DesignerType type) {
        this.name = name;
        this.designerType = type;
    }

    /**
     * Copies only the name, the type and the description. Every other property, including
     * optionality, default value, alias and platform settings, starts at its initial value.
     */
    public DataField(DataField fld) {
        this.name = fld.name;
        this.designerType = fld.designerType;
        this.description = fld.description;
    }

    public void setParentFormat(DataFormat parentFormat) {
        this.parentFormat = parentFormat;
    }

    public DataFormat getParentFormat() {
        return parentFormat;
    }
    
    /**
     * Returns DataFieldSection in which this data field is defined.
     */
    public DataFieldSection getParentSection() {
        // A field whose format has no parent section is top level, so this returns null for it.
        if (parentFormat != null) return parentFormat.getParentSection();
        else return null;
    }
    
    public int getDepth() {
        // A field with no parent format counts as depth 1. Otherwise the field takes its format's
        // depth, and getFieldLocation sizes its result from that number.
        if (parentFormat == null) return 1;
        else return parentFormat.getDepth();
    }

    public String getLocationName() {
        return getQualifiedName(false);
    }
    
    /**
     * Returns a string of the form "minoccurs...maxoccurs" that describes
     * the presence of this field.
     */
    public String getPresence() {
        // A mandatory field gives min 1 and max 1, so the result is "1". An optional field gives
        // "0...1". A max of -1 means unbounded, so min 0 yields "0...".
        int minoccurs = getMinOccurs();
        int maxoccurs = getMaxOccurs();

        if (minoccurs == maxoccurs) return minoccurs + "";
        if (maxoccurs == -1) return minoccurs + "...";
        return minoccurs + "..." + maxoccurs;
    }
    
    public boolean isSection() {
        return false;
    }
    
    /**
     * Returns the row index as string that describes the top-level index
     * and within each subsequent level of nested sections.
     * Example: 2.1.2. The row index at each level starts with 1.
     * @return
     */
    public String getNestedRowIndex() {
        DataFormat parentFormat = getParentFormat();
        if (parentFormat != null) {
            // getFieldIndex is 0-based, so 1 is added. For example, the second field of a format
            // whose parent section has nested index "2.1" yields "2.1.2", and a top-level field at
            // index 0 yields "1".
            int index = parentFormat.getFieldIndex(this) + 1;
            DataFieldSection parentSection = getParentSection();
            if (parentSection != null) {
                return parentSection.getNestedRowIndex() + "." + index;
            }
            return Integer.toString(index);
        }
        return "";
    }
    
    /**
     * Returns the ancestor formats of this data field. For example, if field F1
     * is in format D1, and D1 is nested in section S1, which is in format D2,
     * then calling F1.getAncestors() will return the list {D1, D2}. If the field
     * has no parent format, this will return an empty list.
     * @return
     */
    public List getAncestors() {
        // Ancestors are added from the nearest format outward. The walk stops at the first format
        // that has no parent section, and that format is the last entry.
        List ancestors = new ArrayList();
        DataFormat root = parentFormat;
        while (root != null) {
            ancestors.add(root);
            DataFieldSection sec = root.getParentSection();
            if (sec == null) break;
            root = sec.getParentFormat();
        }
        return ancestors;
    }

    /**
     * Returns the top-level parent of this field.
     */
    public DataFormat getRootFormat() {
        if (parentFormat != null) return parentFormat.getRootFormat();
        return null;
    }
    
    /**
     * Returns true if the given format is one of the parent format of this data field.
     */
    public boolean isAncestor(DataFormat df) {
        // Formats are compared by identity, not equality, at each level of the climb.
        DataFormat root = parentFormat;
        while (root != null) {
            if (root == df) return true;
            DataFieldSection sec = root.getParentSection();
            if (sec == null) break;
            root = sec.getParentFormat();
        }
        return false;
    }
    
    public String getName() {
        return this.name;
    }

    public String getXPathName() {
        // When no XML info is stored, getOrCreatePlatformSpecificInfo builds a default one each
        // call without saving it into the map. The cast relies on "XML" always producing an
        // XMLPlatformSpecificFieldInfo.
        XMLPlatformSpecificFieldInfo info = (XMLPlatformSpecificFieldInfo) getOrCreatePlatformSpecificInfo("XML");
        String pName = info.getXMLName();
        return pName;
    }
    
    public XMLFieldType getXMLNodeType() {
        XMLPlatformSpecificFieldInfo info = (XMLPlatformSpecificFieldInfo) getOrCreatePlatformSpecificInfo("XML");
        return info.getXmlFieldType();
    }

    public String getXPathNamespace() {
        XMLPlatformSpecificFieldInfo info = (XMLPlatformSpecificFieldInfo) getOrCreatePlatformSpecificInfo("XML");
        // The namespace is resolved by the XML info, which receives this field so it can look at
        // the field's surroundings.
        return info.getResolvedNamespace(this);
    }
    
    public String getQualifiedName()  {
        if (parentFormat != null) {
            // A single buffer with 64 characters of initial capacity is passed down the recursion,
            // so each level appends to it instead of building intermediate strings.
            StringBuffer toRet = new StringBuffer(64);
            getQualifiedName(toRet);
            return toRet.toString();
        } else {
            return this.name;
        }
    }
    
    /*
     * Appends the qualified name of the DataField to the String buffer toRet
     * @param toRet
     */
    void getQualifiedName(StringBuffer toRet) {
            // The enclosing section first appends its own full path, and then ".name" is added. A
            // field directly in a top-level format contributes only its bare name.
            if (parentFormat != null) {
                DataFieldSection sec = parentFormat.getParentSection();
                if (sec != null) {
                    sec.getQualifiedName(toRet);
                    toRet.append(".").append(this.name);
                    return;
                }
            }
        toRet.append(this.name);
    }



    public int getMaximumLength() {
        // The base field reports -1 and setMaximumLength ignores its argument; only an overriding
        // class gives them meaning.
        return -1;
    }
    
    public void setMaximumLength(int length) {          
    }
    
    public String getQualifiedName(boolean useMangledName) {
        // Each level contributes either its raw or its mangled name, depending on the flag. For
        // example, field "state" in section "address" of section "Person" gives
        // "Person.address.state".
        if (parentFormat != null) {
            DataFieldSection sec = parentFormat.getParentSection();
            if (sec != null) {
                return sec.getQualifiedName(useMangledName) + "." + (useMangledName ? getMangledName() : this.name);
            }
        }
        return useMangledName ? getMangledName() : this.name;
    }
    
    /**
     *
     * Returns the full alias name if available, otherwise returns the qualified name of the
     * DataField
     * @return String
     */
    public String getQualifiedAliasName() {
        String aliasName = getAliasName();
        // An alias is returned as a complete path, with no parent prefix. Without an alias, the
        // section's qualified alias is joined with this field's mangled name. For example, section
        // alias "Cust" and field "zip code" give "Cust.zip_code", assuming ValidationHelper
        // rejects "zip code" as an identifier.
        if (aliasName != null) return aliasName;
        
        if (parentFormat != null) {
            DataFieldSection sec = parentFormat.getParentSection();
            if (sec != null) {
                return sec.getQualifiedAliasName() + "." + getMangledName();
            }
        }
        
        return getMangledName();
    }

    /**
     * Returns the preprocessed name of this field, which can be used in mapping language to 
     * reference this field. 
     * @param accessedSections If this list is non-null, any nested section that
     * are accessed in the preprocessed name will be added to this list.
     * @return
     */
    public String getPreprocessedName(List accessedSections, boolean includeMandatory) {
        return getPreprocessedName(null, accessedSections, includeMandatory);
    }
    
    /**
     * Returns an id built from the field indexes of this field and its enclosing sections.
     * @return
     */
    public String getUniqueId(){
        // Joins the 0-based field indexes of the enclosing sections and of this field with no
        // separator. For example, section id "3" followed by field index 12 gives "312". A field
        // without a parent format gets "".
        String str = "";
        DataFormat format = this.getParentFormat();
        if(format!=null){ 
            DataFieldSection parentSec = format.getParentSection();
            if(parentSec!=null){
                str = parentSec.getUniqueId();
            }
            int index = format.getFieldIndex(this);
            str = str+ Integer.toString(index);
        }
        return str;
    }
    /**
     * Returns the preprocessed name of this field, which can be used in mapping language to 
     * reference this field. If the parent of this field is the passed <b>parent</b>, the 
     * array index is not added.
     * @param accessedSections If this list is non-null, any nested section that
     * are accessed in the preprocessed name will be added to this list.
     * @return
     */
    public String getPreprocessedName(DataFormat parent, List accessedSections, boolean includeMandatory) {
        return getPreprocessedName(parent, accessedSections, includeMandatory, false);
    }
    
    public String getPreprocessedName(DataFormat parent, List accessedSections, boolean includeMandatory, boolean includedNonRepeatingSections) {
        DataField fld = this;
        StringBuffer preprocessedName = new StringBuffer();
        // The path is built from the inside out: it starts with this field's mangled name, and
        // each loop pass inserts one enclosing level in front.
        preprocessedName.append(fld.getMangledName());

        while (fld != null) {
            DataFormat df = fld.getParentFormat();
            // The loop ends when there is no parent format or no parent section, which means the
            // current field is already at the top level.
            if (df == null) break;
            DataFieldSection sec = df.getParentSection();
            if (sec == null) break;
            //repeating sections and sections within the given parent are referenced by their qualified name
            if (sec.isRepeating() || df == parent || (parent != null && parent.isAncestor(df))) {
                preprocessedName.insert(0, sec.getQualifiedName(true) + ".");
                break;
            } 
            //if the section is non-repeating then no index is added
            if(sec.isNonRepeatingMessage()) { 
                fld = sec;
            	if(includedNonRepeatingSections && accessedSections != null){
            		if(sec.isOptional()){
            			accessedSections.remove(sec);
            			accessedSections.add(sec);
            		}
            	}
                preprocessedName.insert(0, (sec.getQualifiedName(true)+ ".")+" ");
                break;
            }
            //mandatory sections are only recorded if includeMandatory is set
            if (accessedSections != null && (sec.isOptional() || includeMandatory)) {
                accessedSections.remove(sec);
                accessedSections.add(sec);//to the last
            }
            fld = sec;
            //reference the first occurrence of the section
            preprocessedName.insert(0, (sec.getMangledName()+ "[0]")+ ".");
        }
        return preprocessedName.toString();
    }

    public DesignerType getType() {
        return designerType;
    }

    public String getDisplayType() {
        // Calls toString on the designer type, so a type must be set.
        return designerType.toString();
    }
    
    public FormatType getPlatformType() {
        return null;
    }

    public String getDisplayName() {
        return getName();
    }
    
    public String getDetailedName() {
        return this.detailedName;
    }
    
    public void setDetailedName(String detailedName) {
        this.detailedName = detailedName;
    }

    public String getDescription() {
        return description;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }

    public CommentInfo getComment() {
        return this.comment;
    }

    public void setComment(CommentInfo comment) {
        this.comment = comment;
    }

    public void setComment(String commentStr) {
        // The text is wrapped by CommentInfo.createComment; the object overload stores the given
        // CommentInfo as is.
        this.comment = CommentInfo.createComment(commentStr);
    }

    public void setType(DesignerType type) {
        this.designerType = type;
    }

    public void setName(String name) {
        // The mangled name is derived from the name, so the cache is cleared here and recomputed
        // on the next getMangledName call.
        this.name = name;
        this.mangledName = null;
    }

    public boolean isHidden() {
        return hidden;
    }
    
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
    
    public void validate(ValidationMessageListener listener) {
        // Runs the checks in this order: name, format, default value, platform settings, then the
        // mandatory-with-default notice. Each check reports to the listener itself and none of
        // them stops the later ones.
        validateFieldName(listener);
        validateFormat(listener);
        validateDefaultValue(listener);
        validatePlatformSpecificInfo(listener);
        checkMandatoryFieldInputWithDefaultValue(listener);
    }
    
    private void checkMandatoryFieldInputWithDefaultValue(ValidationMessageListener listener) {
        if(hasDefaultValue() && !isOptional() && isInputField(listener) && !isAutoGenerated()){
           if(shouldCheckMandatoryFieldDefaultValue()){
               listener.validationMessage("", "If a field is mandatory then default value specified for it will be ignored. " +
                "Field '"+ getName() +"' is mandatory and default value has been specified.", this, "Default Value");
           }
        }
    }
    
    protected boolean shouldCheckMandatoryFieldDefaultValue() {
        // The base class returns false, so the mandatory-with-default notice appears only for
        // classes that override this to return true.
        return false;
    }

    protected void validateFormat(ValidationMessageListener listener) {
        // Only date and time types have their format checked. Other types pass a null format to
        // isValidFormat.
        String parsingFormat = DataTypeConstants.isDateOrTimeType(this.designerType) ? this.getFormat() : null;
        try {
            if ( !DataTypeConstants.isValidFormat(this.designerType, parsingFormat) ) {
                listener.validationError("DF1005", 
                                         "The format specified for the field '" + getName()
                                         + "' is not valid. Usage : Date Pattern = yy[yy] MM[M] dd;Time=HH:mm:ss.SSS", this, "Format");
            }            
        } catch(IllegalArgumentException e) {
            // An IllegalArgumentException from the format check becomes the same DF1005 error,
            // with the exception text placed in front of it.
            listener.validationError("DF1005", e.getMessage() + " The format specified for the field '" + getName()
                                     + "' is not valid. Usage : Date Pattern = yy[yy] MM[M] dd;Time=HH:mm:ss.SSS", this, "Format");
        }
    }

    protected void validateDefaultValue(ValidationMessageListener listener) {
        // The default value is unescaped before it is checked. For date and time types, the format
        // is unescaped too, and then the pair is tested with isValidValue.
        if (hasDefaultValue()) {
            DesignerType type = getType();
            String defaultValue = getDefaultValue();
            try {
                defaultValue = EscapedStringLiteral.toJavaString(defaultValue);
                String parsingFormat = DataTypeConstants.isDateOrTimeType(this.designerType) ? this.getFormat() : null;
                if(parsingFormat != null){
                    try{
                        parsingFormat = EscapedStringLiteral.toJavaString(parsingFormat);
                    } catch(IllegalValueException e){                
                        // When the format cannot be unescaped, an error is reported and
                        // parsingFormat keeps its escaped text. The value check below still runs
                        // with that text.
                        listener.validationError("DF1005", "The format for field '" + getName() + "' is not valid " + type , this, "Default Value");    
                    }
                }
                if (!isValidValue(defaultValue, parsingFormat)) {
                    // Without a format, a failed conversion is reported as DF1005. With a format,
                    // the report is DF1006, and the message shows both the unescaped value and the
                    // format.
                    if(parsingFormat == null)   
                        listener.validationError("DF1005", "The default value for field '" + getName() + "' cannot be converted to type " + type , this, "Default Value");                         
                    else
                        listener.validationError("DF1006", 
                                        "The default value for field '" + getName() + "' cannot be converted to type " + type 
                                        + ". The value '" + defaultValue + "' is not in format '" + parsingFormat + "'.", this, "Default Value");                         
                }
            } catch (IllegalValueException e) {
                listener.validationError("DF1005", "The default value for field '" + getName() + "' is not valid. " + e.getMessage() , this, "Default Value");    
            }
        }
    }

    public boolean isValidValue(String value, String format) {
        DesignerType type = getType();
        // Validity depends only on this field's designer type, the value and the format. The check
        // is delegated to DataTypeConstants.
        return DataTypeConstants.isValidValue(type, value, format);
    }

    /*
     * Checks if this field is an input or not
     */
    boolean isInputField(ValidationMessageListener listener) {
        IDesignElement element = listener.getCurrentElement();  
        // Counts as input only when the listener's current element has a class name containing
        // "FieldsFormat" and its parent element has a class name containing "ExternalMessage" or
        // "InputFormat".
        if((element != null && element.getClass().getName().indexOf("FieldsFormat")!= -1)){
            IDesignElement  parentElement = listener.getParentElement(element);
            if (parentElement == null) {
                // When the listener cannot give a parent element, the element's own getParent is
                // used instead.
                parentElement = element.getParent();
            }
            if(parentElement != null){
                String parentName = parentElement.getClass().getName();
                if(parentName.indexOf("ExternalMessage")!= -1 || parentName.indexOf("InputFormat")!= -1)
                    return true;
            }
        }
        return false;
    }
    
    protected void validateFieldName(ValidationMessageListener listener) {
        String name = getName();
        if (name.length() == 0) {
            listener.validationError("DF1006", "Field name cannot be empty.", this, "Name");
            // The check returns at once on an empty name, because the charAt calls below would
            // throw on a string of length zero.
            return;
        }
        // A double quote triggers the same error text as a dot. The checks do not return between
        // them, so one name can produce more than one error.
        if (name.indexOf('.') != -1 || name.indexOf('\"') != -1)
            listener.validationError("DF1006", 
                    "Invalid field name '" + getQualifiedName() + "'. Field name cannot contain a '.' character.", this, "Name");
   
        char first = name.charAt(0);
        char last = name.charAt(name.length() - 1); // we get character even for a string of length 1.
        if (Character.isWhitespace(first) || Character.isWhitespace(last)) {
            listener.validationError("DF1006", 
                   "Invalid field name '" + getQualifiedName() + "'. Field name cannot start or end with a whitespace character.", this, "Name");            
        }
    }

    /**
     * Returns qualified name
     */
    public final String toString() {
        // This is final, so every subclass prints as its qualified name; string concatenation and
        // logging use this.
        return getQualifiedName();
    }

    public boolean isRequired() {
        return !isOptional();
    }
    
    public void setRequired(boolean required) {
        setOptional(!required);
    }
    
    public boolean isOptional() {
        // Optional and nullable are the same flag in this class.
        return isNullable();
    }

    public boolean isRepeating() {
        return false;
    }

    public boolean isNullable() {
        return nullable;
    }

    public void setOptional(boolean optional) {
        setNullable(optional);
    }

    public int getMinOccurs() {
        // Optional fields may be absent (0 occurrences); mandatory fields need exactly 1, since
        // getMaxOccurs returns 1.
        return isOptional() ? 0 : 1;
    }

    public int getMaxOccurs() {
        return 1;
    }

    public void setNullable(boolean nullable) {
        this.nullable = nullable;
        // Marking any optionality also turns a null default into "". hasDefaultValue treats "" as
        // no default, so its answer does not change.
        if(defaultValue == null) defaultValue = "";
    }
    
    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setFormat(String format) {
        this.format = format;
    }
       
    public String getDefaultValue() {
        return defaultValue;
    }
    
    /**
     * Returns <b>true</b> if the value of this field is automatically
     * expected to be generated by the execution engine. Subclasses may
     * override this method. By default, false is returned.
     * @return
     */
    public boolean isAutoGenerated() {
        return false;
    }
    
    /**
     * Returns the format applicable for date and time fields.
     * For example, "yyyy/MM/dd" for a date field.
     * @return
     */
    public String getFormat() {
        String format = this.format;
        // An explicitly set format always wins. For date and time types with no format, the type's
        // default date format is returned. For other types, the stored value, which may be null,
        // is returned.
        if (format == null && DataTypeConstants.isDateOrTimeType(this.designerType)) {
            format = DataTypeConstants.getDefaultDateFormat(this.designerType);
        }
        return format;
    }
    
    public boolean hasDefaultValue() {
        String defValue = getDefaultValue();
        // Returns false for both null and "", so a default of "" cannot be told apart from having
        // no default.
        if (defValue != null && defValue.length() > 0) return true;
        else return false;
    }

    public boolean isEnabled() {
        return !disabled;
    }

    public void setEnabled(boolean enabled) {
        // The stored flag is the inverse, so a new field, where disabled is false, starts enabled.
        this.disabled = !enabled;
    }

    /**
     * Returns true if this field was synthesized during design.
     * @return
     */
    public boolean isSynthesized() {
        return synthesized;
    }
    
    public void setSynthesized(boolean synthesized) {
        this.synthesized = synthesized;
    }
    
    public String getMangledName() {
        // The mangled name is computed once and then reused until setName clears it. mangCount is
        // incremented on each computation, across all fields.
        if (mangledName == null) {
            mangledName = computeMangledName(name);
            ++mangCount;
        }

        return mangledName;
    }

    public DataField getNextField(){
        DataFormat df = getParentFormat();
        // Expects a parent format. getFieldCountAvailable bounds the lookup, so the last field
        // gets null.
        int index = df.getFieldIndex(this);
        if(df.getFieldCountAvailable() >index+1){
            DataField nextField = df.getField(index+1);
            return nextField;
        }
        return null;
    }
    
    public DataField getPreviousField() {
        DataFormat df = getParentFormat();
        int index = df.getFieldIndex(this);
        // The first field, at index 0, has no previous field and gets null. A parent format is
        // expected here as well.
        if(index>0){
            DataField prevField = df.getField(index-1);
            return prevField;
        }
        return null;
    }
    
    /**
     * Static and package-visible. It is increased by one each time getMangledName computes a name
     * rather than using the cache.
     */
    static int mangCount;

    public static String computeMangledName(String fldName) {
        // Names that ValidationHelper accepts as Java identifiers are returned unchanged.
        // Otherwise, stdFldPrefix is placed in front when the first character cannot start an
        // identifier, and every non-identifier character becomes '_'. For example, "1st name"
        // becomes "F1st_name". An empty name gets no prefix.
        if(!ValidationHelper.isJavaIdentifier(fldName)){
            StringBuffer out = new StringBuffer();
            if (fldName.length() > 0 && !Character.isJavaIdentifierStart(fldName.charAt(0))) {
                out.append(stdFldPrefix);
            }
            for (int i = 0; i < fldName.length(); i++) {
                char c = fldName.charAt(i);
                if (!Character.isJavaIdentifierPart(c)) {
                    c = '_';
                }
                out.append(c);
            }
            return out.toString();            
        }
        return fldName;
    }

    public final String getAliasName() {
        return aliasName;
    }
    
    public final void setAliasName(String aliasName) {
        // An alias that is empty or only whitespace is stored as null, so getQualifiedAliasName
        // falls back to the mangled path.
        if (aliasName != null && aliasName.trim().length() == 0)
            aliasName = null;
        this.aliasName = aliasName;
    }
    
    public Object clone() {
        try {
            // Object.clone copies fields shallowly, so the parent format, the comment and the
            // platform settings map are shared with the original. Only the attributes object is
            // replaced, with its own clone.
            DataField fld = (DataField) super.clone();
            copyFieldAttributes(fld,this);
            return fld;
        }
        catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so super.clone cannot throw here. The catch exists
            // only because the exception is checked.
            throw new InternalError();
        }
    }
    
    public static void copyFieldAttributes(DataField destFld,DataField srcFld){
        // Overwrites the destination's attributes reference with a clone of the source's. This
        // assumes the source's attributes are not null.
        destFld.fieldAttributes = (FieldAttributes)srcFld.fieldAttributes.clone();
    }
    
    /**
     * Returns true if this field was inherited from a base data definition (or section).
     * @return
     */
    public boolean isInherited() {
        return false;
    }
    
    /**
     * Returns true if the given field occurs before this field. This makes sense only for fields in a "flat" collection.
     * All fields in a flat collection should have the same depth.
     * @param field
     * @return
     */
    public boolean isPrecedingField2(DataField field) {
        // Climbs from this field until it reaches the format holding the given field. At that
        // level, it compares this field's ancestor index with the given field's index, and returns
        // true when the given field comes first. It returns false when this field does not sit in
        // that format at all.
        DataFormat df = field.getParentFormat();
        DataFormat thisAncestor = this.getParentFormat();
        DataField childField = this;

        while (thisAncestor != null) {

            if (thisAncestor == df) {
                int fieldIndex = df.getFieldIndex(field);
                int thisFieldIndex = thisAncestor.getFieldIndex(childField);
                if (thisFieldIndex > fieldIndex) {
                    return true;
                }
                return false;
            } else {

                childField = thisAncestor.getParentSection();
                thisAncestor = (childField == null) ? null : childField.getParentFormat();
            }
        }

        return false;
    }
    /**
     * Returns true if the given field appears before this field in the same format or a nested format.
     * @param field
     * @return
     */
    final public boolean isPrecedingField(DataField field) {
        // Compares the two location arrays level by level. For example, [1,1] against [0,3] is
        // true because 1 > 0. [1,1] against [1] is true because this field is nested deeper. Equal
        // arrays, or a shorter array that matches the start of the longer one, give false.
        int[] thisLocation = this.getFieldLocation();
        int[] fldLocation = field.getFieldLocation();
        for (int i = 0; i < thisLocation.length; i++) {
            if (i == fldLocation.length) return true; //  this field is nested deeper
            
            if (thisLocation[i] < fldLocation[i]) return false;
            if (thisLocation[i] > fldLocation[i]) return true;
        }
        return false;
    }

    /**
     * getFieldLocation returns the field location for each parent. The result is returned in an int array. 
     * The last entry is the index of this field in its parent format; each earlier entry is the index
     * of the enclosing section in its own parent format.
     * example:
     * Person
     *   .name
     *   .address
     *     .streetname
     *     .state
     *     .zipcode
     *     .address location history (repeating section)
     *        .year
     *        .state
     * In the above example, location for field "state" (in the parent section "address") will be [1, 1]
     * @return
     */
    public int[] getFieldLocation() {
        // The array is filled from its last entry backward, one entry per format climbed. Its size
        // comes from getDepth, so that depth must match the number of formats in the chain. A
        // field with no parent format gets [0].
        int[] location = new int[this.getDepth()];
        DataFormat thisAncestor = this.getParentFormat();
        DataField childField = this;
        int dep = location.length;
        while (thisAncestor != null) {
            dep--;
            location[dep] = thisAncestor.getFieldIndex(childField);
            childField = thisAncestor.getParentSection();
            thisAncestor = (childField == null)? null: childField.getParentFormat();
        }
        return location;
    }
    
    /**
     * Used for finding an element. This method should check the necessary attributes of the field against the findProperties
     * specified in the parameter. For each match that is found, listener.matchFound should be called.
     * @param findProperties
     */
    public void find(DesignElementFindProperties findProperties, FindMessageListener listener) {
        // When the helper says to ignore this field, nothing is reported. Otherwise the name and
        // description are always checked, and the other properties are checked only when the find
        // properties ask for them.
        DesignElementFindHelper designElementFindHelper = new DesignElementFindHelper(findProperties);
        
        if (designElementFindHelper.shouldIgnore(this)) return;
        
        designElementFindHelper.matchName(getName(), this, listener);
        designElementFindHelper.matchDescription(getDescription(), this, listener);
         // Check If Alias Name is available
        if (designElementFindHelper.isShouldSearchAliasName()) {
            if (designElementFindHelper.isMatch(getAliasName())) {
                listener.matchFound(getAliasName(), this, "Alias Name");
            }
        }
        
        // Check if DetailName is available
        if (designElementFindHelper.isShouldSearchDetailName()) {
            if (designElementFindHelper.isMatch(getDetailedName())) {
                listener.matchFound(getDetailedName(), this, "Detail Name");
            }
        }
        // Sections skip the default value and format checks. Their attributes are still searched
        // below.
        if (!(this instanceof DataFieldSection)) {
            // Check If Default Value is available
            if (designElementFindHelper.isShouldSearchDefaultValue()) {
                if (designElementFindHelper.isMatch(getDefaultValue())) {
                    listener.matchFound(getDefaultValue(), this, "Default Value");
                }
            }

            // Check if format is available
            if (designElementFindHelper.isShouldSearchOthers()) {
                if (designElementFindHelper.isMatch(getFormat())) {
                    listener.matchFound(getFormat(), this, "Format");
                }
            }
        }
        if(designElementFindHelper.isShouldSearchOthers()){
            FieldAttributes fieldAttributes = getFieldAttributes();
            
            // Each attribute value that matches is reported separately, so one field can produce
            // several "Attribute" matches.
            List attribs = fieldAttributes.getAttributes(); 
            if (attribs != null) {
                for (int i = 0; i < attribs.size(); i++) {
                    FieldAttributes.FieldAttribute fieldAttribute = (FieldAttributes.FieldAttribute) attribs.get(i);
                    if (designElementFindHelper.isMatch(fieldAttribute.getValue())) {
                        listener.matchFound(fieldAttribute.getValue(), this, "Attribute");
                    }
                }
            }
        }
    }

    public String getDescriptiveInfo() {
        StringBuffer toRet = new StringBuffer();
        
        // Builds labelled lines, each ending with lineSeparator. Detail name, parent, alias and
        // default value appear only when they are present. A parent format must be set, because it
        // is read without a null check.
        if (!StringUtils.isEmpty(getDetailedName())) {
            toRet.append("Detail Name : ").append(getDetailedName()).append(lineSeparator);
        }
        if (getParentFormat().getParentSection() != null) {
            toRet.append("Parent       : ").append(getParentFormat().getParentSection().getQualifiedName()).append(lineSeparator);
        }
        toRet.append("Type         : ").append(getDisplayType()).append(lineSeparator);
        toRet.append("Presence : ");
        toRet.append(isOptional() ? "Optional" : "Mandatory");
        toRet.append(isRepeating() ? ", Repeatable" : "").append(lineSeparator);
        if (getAliasName() != null && getAliasName().length() > 0) {
            toRet.append("Alias         : ").append(getAliasName()).append(lineSeparator);
        }
        if (hasDefaultValue()) {
            toRet.append("Default Value : ").append(getDefaultValue()).append(lineSeparator);
        }
        return toRet.toString();
    }
    
    public void diff(DataField other, DiffMessageListener listener) {
        diffField(other, listener);
    }
    
    public void diffField(DataField other, DiffMessageListener listener) {
        // Each property is compared with DiffHelper, which reports any difference to the listener.
        // The last argument, false, is passed the same way for every string and object comparison.
        DiffHelper.diffString(getName(), other.getName(), this, other, "Name", listener, false);
        DiffHelper.diffString(getDescription(), other.getDescription(), this, other, "Description", listener, false);
        DiffHelper.diffString(getDetailedName(), other.getDetailedName(), this, other, "Description", listener, false);
        DiffHelper.diffString(getAliasName(), other.getAliasName(), this, other, "Alias Name", listener, false);
        DiffHelper.diffObject(getComment(), other.getComment(), this, other, "Comment", listener, false);
        DiffHelper.diffObject(getType(), other.getType(), this, other, "Type", listener, false);
        if (!this.isSection()) {
            // Sections skip the default value, format and required comparisons. Only fields that
            // are not sections compare them.
            DiffHelper.diffString(getDefaultValue(), other.getDefaultValue(), this, other, "Default Value", listener, false);
            
            // The format is compared only when both fields are date or time types. Both formats
            // are first converted with getDesignerDateFormat.
            if (DataTypeConstants.isDateOrTimeType(getType()) && DataTypeConstants.isDateOrTimeType(other.getType()) ) {
                DiffHelper.diffString(DataTypeConstants.getDesignerDateFormat(getFormat()), DataTypeConstants.getDesignerDateFormat(other.getFormat()), 
                        this, other, "Format", listener, false);         
            }
            DiffHelper.diffBoolean(isRequired(), other.isRequired(), this, other, "Required", listener);
        }
        DiffHelper.diffBoolean(isHidden(), other.isHidden(), this, other, "Hidden", listener);
        DiffHelper.diffBoolean(isEnabled(), other.isEnabled(), this, other, "Enabled", listener);
        
        // getPlatformSpecificInfos creates the map if it is missing, so both lists can be built
        // even when a field has no platform settings.
        List thisPlatformSpecificInfos = new ArrayList();
        Iterator keySetItr = getPlatformSpecificInfos().keySet().iterator();
        while (keySetItr.hasNext()) {
            thisPlatformSpecificInfos.add(getPlatformSpecificInfos().get(keySetItr.next()));
        }

        List otherPlatformSpecificInfos = new ArrayList();
        keySetItr = other.getPlatformSpecificInfos().keySet().iterator();
        while (keySetItr.hasNext()) {
            otherPlatformSpecificInfos.add(other.getPlatformSpecificInfo((String)keySetItr.next()));
        }
        
        new ListMatcher(new PlatformInfoComparator(listener, this, other)).match(thisPlatformSpecificInfos, otherPlatformSpecificInfos);
        List fieldAttrs = getAttributes().getAttributes();
        List othrFieldAttrs = other.getAttributes().getAttributes();
        // The matcher gets copies of the attribute lists. A null list becomes an empty one, so a
        // field without attributes compares as having none.
        fieldAttrs = (fieldAttrs != null)? new ArrayList(fieldAttrs):new ArrayList();
        othrFieldAttrs = (othrFieldAttrs != null)? new ArrayList(othrFieldAttrs):new ArrayList();
        new ListMatcher(new FieldAttributesComparator(listener, this, other)).match(fieldAttrs, othrFieldAttrs);
     }

    public String getTag() {
        return null;
    }
    
    /**
     * Pairs the platform settings of two fields by platform name and diffs each pair. When one
     * side is missing, that side is given a default built for the same platform.
     */
    protected class PlatformInfoComparator extends AbstractElementComparator { 
        DiffMessageListener listener = null;
        DataField field1 = null;
        DataField field2 = null;
        
        public PlatformInfoComparator(DiffMessageListener listener, DataField field1, DataField field2 ){
            this.listener = listener;
            this.field1 = field1;
            this.field2 = field2;
        }
        
        public int getSimilarityIndex(Object obj1, Object obj2) {
            if (obj1 != null && obj2 != null) {
                PlatformSpecificInfo platformSpecificInfo1 = (PlatformSpecificInfo) obj1;
                PlatformSpecificInfo platformSpecificInfo2 = (PlatformSpecificInfo) obj2;
                // Returns 0 only when both entries exist and name the same platform; any other
                // case, including a null entry, returns -1.
                if (platformSpecificInfo1.getPlatformName().equals(platformSpecificInfo2.getPlatformName())) return 0;
            } 
            return -1;
        }
       
        public void applyMatch(ObjectMatch match) { 
            PlatformSpecificInfo platformSpecificInfo1 = (PlatformSpecificInfo) match.getElement1();
            PlatformSpecificInfo platformSpecificInfo2 = (PlatformSpecificInfo) match.getElement2();     
            listener.matchLocations(platformSpecificInfo1, platformSpecificInfo2);   
            // For an unmatched entry, the missing side is built by
            // getOrCreatePlatformSpecificInfo. That default is never stored, so diffing does not
            // add settings to either field.
            if(platformSpecificInfo1 == null && platformSpecificInfo2 != null ) { 
                // new platform info has been added 
                field1.getOrCreatePlatformSpecificInfo(platformSpecificInfo2.getPlatformName()).diff(platformSpecificInfo2, field1, field2, listener);
            } else if(platformSpecificInfo1 != null && platformSpecificInfo2 == null) {
                // platform info has been removed
                platformSpecificInfo1.diff(field2.getOrCreatePlatformSpecificInfo(platformSpecificInfo1.getPlatformName()), field1, field2, listener);   
            } else if (platformSpecificInfo1 != null && platformSpecificInfo2!= null && platformSpecificInfo1.getPlatformName().equals(platformSpecificInfo2.getPlatformName())) {
                platformSpecificInfo1.diff(platformSpecificInfo2, field1, field2, listener);
            }
            return; 
        }       
    }
    
    /**
     * Pairs attributes of two fields by attribute name. An attribute on only one side is reported
     * as NEW or DELETED with its "name - value" text.
     */
    protected class FieldAttributesComparator extends AbstractElementComparator { 
        DiffMessageListener listener = null;
        DataField field1 = null;
        DataField field2 = null;
        
        public FieldAttributesComparator(DiffMessageListener listener, DataField field1, DataField field2 ){
            this.listener = listener;
            this.field1 = field1;
            this.field2 = field2;
        }
        
        public int getSimilarityIndex(Object obj1, Object obj2) {
            FieldAttributes.FieldAttribute fieldAttr1 = (FieldAttributes.FieldAttribute) obj1;
            FieldAttributes.FieldAttribute fieldAttr2 = (FieldAttributes.FieldAttribute) obj2;
            if (fieldAttr1 != null && fieldAttr2 != null) {
                if (fieldAttr1.getName().equals(fieldAttr2.getName())) return 0;
            } 
            return -1;
        }
       
        public void applyMatch(ObjectMatch match) { 
            FieldAttributes.FieldAttribute fieldAttr1 = (FieldAttributes.FieldAttribute) match.getElement1();
            FieldAttributes.FieldAttribute fieldAttr2 = (FieldAttributes.FieldAttribute) match.getElement2();     
            listener.matchLocations(fieldAttr1, fieldAttr2);   
            if(fieldAttr1 == null && fieldAttr2 != null ) { 
                // New field attribute added
                listener.diffFound(DiffType.NEW, null, fieldAttr2.getName() + " - " + fieldAttr2.getValue(), field1, field2, "Atributes");
            } else if(fieldAttr1 != null && fieldAttr2 == null) {
                // Deleted field attribute 
                listener.diffFound(DiffType.DELETED, fieldAttr1.getName() + " - " + fieldAttr1.getValue(), null, field1, field2, "Atributes");
            } else if (fieldAttr1 != null && fieldAttr2!= null && fieldAttr1.getName().equals(fieldAttr2.getName())) {
                // A changed value is reported through DiffHelper as a difference between the two
                // "name - value" strings. Values equal under StringUtils.equals produce no report.
                if (!StringUtils.equals(fieldAttr1.getValue(), fieldAttr2.getValue())) {
                    DiffHelper.diffString(fieldAttr1.getName() + " - " + fieldAttr1.getValue(), fieldAttr2.getName() + " - " + fieldAttr2.getValue(), field1, field2, "Attributes", listener, false);
                }
            }
            return; 
        }       
    }
    

    public void set(String name, Object value) {
        // Sets a property by its display key, using the constants declared below. Boolean
        // properties expect a Boolean value, and an unknown key throws IllegalArgumentException.
        if (name.equals(Name))            setName((String)value);
        else if (name.equals(DESCRIPTION)) setDescription((String)value);
        else if (name.equals(ALIAS_NAME)) setAliasName((String)value);
        else if (name.equals(COMMENT)) setComment((CommentInfo)value);
        else if (name.equals(TYPE)) setType((DesignerType)value);
        else if (name.equals(DEFAULT_VALUE)) setDefaultValue((String)value);
        else if (name.equals(FORMAT)) setFormat((String)value);
        else if (name.equals(REQUIRED)) setRequired(((Boolean)value).booleanValue());
        else if (name.equals(HIDDEN)) setHidden(((Boolean)value).booleanValue());
        else if (name.equals(ENABLED)) setEnabled(((Boolean)value).booleanValue());
        else throw new IllegalArgumentException("Property " + name + " not supported");
    }

    public Object get(String name) {
        // Reads a property by the same keys that set accepts. Boolean properties are boxed with
        // Wrapper.box, and an unknown key throws IllegalArgumentException.
        if (name.equals(Name)) return getName();
        else if (name.equals(DESCRIPTION)) return getDescription();
        else if (name.equals(ALIAS_NAME)) return getAliasName();
        else if (name.equals(COMMENT)) return getComment();
        else if (name.equals(TYPE)) return getType();
        else if (name.equals(DEFAULT_VALUE)) return getDefaultValue();
        else if (name.equals(FORMAT)) return getFormat();
        else if (name.equals(REQUIRED)) return Wrapper.box(isRequired());
        else if (name.equals(HIDDEN)) return Wrapper.box(isHidden());
        else if (name.equals(ENABLED)) return Wrapper.box(isEnabled());
        else throw new IllegalArgumentException("Property " + name + " not supported");
    }

    /**
     * <p>This getter method retrieves the generic name for a Field</p>
     * 
     * @return the generic name of the object
     */
    public String getGenericName() {
        return "Field";
    }

    /**
     * Returns true if the given field has the same name, type, default value
     * and optionality as this field.
     */
    public boolean isIdentical(DataField fld) {
        // The name is compared with equals, but the type is compared by identity. Default values
        // are compared with StringUtils.valueEquals, and optionality is compared directly.
        if (!fld.getName().equals(getName())) return false;
        if (fld.getType() != getType()) return false;
        if (!StringUtils.valueEquals(fld.getDefaultValue(), getDefaultValue())) return false;
        if (fld.isOptional() != isOptional()) return false;
        return true;
    }

    /**
     * These keys are the property names used by set, get and the PropertyInfo constants.
     * stdFldPrefix is the prefix that computeMangledName adds.
     */
    public static final String Name = "Name";
    public static final String DESCRIPTION = "Description";
    public static final String ALIAS_NAME = "Alias Name";
    public static final String DETAIl_NAME = "Detail Name";
    public static final String COMMENT = "Comment";
    public static final String TYPE = "Type";
    public static final String DEFAULT_VALUE = "Default Value";
    public static final String HIDDEN = "Hidden";
    public static final String ENABLED = "Enabled";
    public static final String FORMAT = "Format";
    public static final String REQUIRED = "Required";
    public static final String stdFldPrefix = "F";
    public static final String FIELD_NAME_SEPARATOR = ".";

    /**
     * Each PropertyInfo is an anonymous subclass that reads one property from a DataField passed
     * as Object. setDescription is chained, and its result is what gets stored in the constant.
     */
    public static final PropertyInfo NAME_PROPERTY = new PropertyInfo("name", Name, "General") {
        public Object getValue(Object obj) { return ((DataField) obj).getName(); }
    }.setDescription("Name of the field");

    public static final PropertyInfo ALIAS_NAME_PROPERTY = new PropertyInfo("aliasName", ALIAS_NAME, "General") {
        public Object getValue(Object obj) { return ((DataField) obj).getAliasName(); }
    }.setDescription("Alias name of the field");

    public static final PropertyInfo DESCRIPTION_PROPERTY = new PropertyInfo("description", DESCRIPTION, "General") {
        public Object getValue(Object obj) { return ((DataField) obj).getDescription(); }
    }.setDescription("Description of the field");

    public static final PropertyInfo TYPE_PROPERTY = new PropertyInfo("type", TYPE, "General") {
        public Object getValue(Object obj) { return ((DataField) obj).getType().toString(); }
    }.setDescription("Type of the field");

    public static final PropertyInfo DEFAULT_VALUE_PROPERTY = new PropertyInfo("defaultValue", DEFAULT_VALUE, "General") {
        public Object getValue(Object obj) { return ((DataField) obj).getDefaultValue(); }
    }.setDescription("Default value for the field");

    /**
     * One static list of these five properties is shared by every field and returned by
     * getPropertyInfos.
     */
    static PropertyInfos props = new PropertyInfos(new PropertyInfo[] {
        NAME_PROPERTY,
        ALIAS_NAME_PROPERTY,
        DESCRIPTION_PROPERTY,
        TYPE_PROPERTY,
        DEFAULT_VALUE_PROPERTY,
    });
    
    /**
     * This is a getter method for PropertyInfos object associated with this Data Field Object.
     * @return
     */
    public PropertyInfos getPropertyInfos() {
        return props;
    }

    private void initPlatformSpecificInfos() {
        // Creates an empty HashMap only when none exists, so a map given to
        // setPlatformSpecificInfos is kept.
        if (platformSpecificInfos == null) platformSpecificInfos = new HashMap();
    }
    
    public String[] getDefinedPlatforms() {
        // A field without settings gets the shared empty array. Otherwise the keys of the map are
        // copied into a new array.
        if (platformSpecificInfos == null || platformSpecificInfos.size() == 0) return EMPTY_STRING_ARRAY;
        initPlatformSpecificInfos();      
        return (String[])platformSpecificInfos.keySet().toArray(new String[platformSpecificInfos.size()]);
    }
    
    public Map getPlatformSpecificInfos() {
        initPlatformSpecificInfos();
        return platformSpecificInfos;
    }
    
    protected PlatformSpecificInfo getOrCreatePlatformSpecificInfo(DataField fld, String platformType) {
        // Looks up and creates settings for the given field, not for this one. A newly created
        // default is returned but not stored.
        PlatformSpecificInfo platformSpecificFieldInfo = fld.getPlatformSpecificInfo(platformType);
        if (platformSpecificFieldInfo == null) {
            platformSpecificFieldInfo = fld.createDefaultPlatformSpecificInfo(platformType);
        }
        return platformSpecificFieldInfo;
    }
    
    public void setPlatformSpecificInfos(Map infos) {
        // Stores the given map reference directly, so later changes through this field also change
        // that map. Passing null makes the next lookup create a fresh map.
        this.platformSpecificInfos = infos;
    }

    
    public PlatformSpecificInfo getPlatformSpecificInfo(String platformName) {
        initPlatformSpecificInfos();      
        return (PlatformSpecificInfo) platformSpecificInfos.get(platformName);
    }

    public String[] getAllPlatforms() {
        // Lists the two platforms that createPlatformSpecificInfo can build.
        return new String [] { "Database", "XML" };
    }

    public PlatformSpecificInfo createPlatformSpecificInfo(String platformName) {
        // Platform names are matched exactly. Any name other than "Database" or "XML" yields null,
        // and the default-creation methods then return null too.
        if (platformName.equals("Database")) {
            return new DatabasePlatformSpecificFieldInfo();
        } else if (platformName.equals("XML")) {
            return new XMLPlatformSpecificFieldInfo();
        }
        return null;
    }
    
    public FieldAttributes getFieldAttributes(){
        return fieldAttributes;
    }

    public PlatformSpecificInfo createDefaultPlatformSpecificInfo(String platformName) { 
        PlatformSpecificInfo info = createPlatformSpecificInfo(platformName);
        if (info != null) {
            // The new info is filled in from this field through createDefault, but it is not added
            // to the map.
            info.createDefault(this);
        }
        return info;
    }

    public void setPlatformSpecificInfo(PlatformSpecificInfo info) {      
        setPlatformSpecificInfo(info.getPlatformName(), info);
    }

    public void setPlatformSpecificInfo(String platformName, PlatformSpecificInfo info) {
        initPlatformSpecificInfos();
        // Passing null removes that platform's entry; any other value replaces it.
        if (info == null) {
            platformSpecificInfos.remove(platformName);
        } else {
            platformSpecificInfos.put(platformName, info);
        }
    }

    public boolean hasPlatformInfo() {
        // Returns true only when a map exists and it has at least one entry.
        if (platformSpecificInfos != null && this.getDefinedPlatforms().length > 0 ) 
         return true;
        
        return false;
    }
    
    public PlatformSpecificInfo getOrCreatePlatformSpecificInfo(String platform) {
        // A stored entry is returned when one exists. Otherwise a default is built on every call
        // and is not saved, so changes made to it are not kept on this field.
        PlatformSpecificInfo specificInfo = getPlatformSpecificInfo(platform);
        if (specificInfo == null) {
            specificInfo = createDefaultPlatformSpecificInfo(platform);
        }
        return specificInfo;
    }

    
    public void validatePlatformSpecificInfo(ValidationMessageListener listener) {
        // Only settings actually stored in the map are validated. A field with no map reports
        // nothing here.
        if (platformSpecificInfos != null) {
            Iterator iterator = platformSpecificInfos.entrySet().iterator();
            while(iterator.hasNext()){
                Map.Entry entry = (Map.Entry) iterator.next();
                String key = (String)entry.getKey();
                 PlatformSpecificInfo platformSpecificInfo = (PlatformSpecificInfo)entry.getValue(); 
                platformSpecificInfo.validate(this,listener);
            }
        }
    }

    public FieldAttributes getAttributes() {
        return fieldAttributes;
    }
 
    public List getAllowedValues() {
        // The base field allows any value and returns the shared immutable empty list.
        return Collections.EMPTY_LIST;
    }
    
    /**
     * This fixed version number keeps serialized fields readable while the class keeps compatible
     * fields.
     */
    private static final long serialVersionUID = -8011139532704668774L;
}
