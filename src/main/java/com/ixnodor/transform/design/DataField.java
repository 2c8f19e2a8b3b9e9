/*
 * Models one field in a nested design format: each field sits in a DataFormat, and that format may
 * belong to a DataFieldSection, which is itself a field of an outer format. Most navigation
 * methods climb that chain (parentFormat, then getParentSection, then that section's
 * getParentFormat) to build qualified, mangled, alias and preprocessed names, index paths and
 * ordering checks. The same field data feeds validation through a ValidationMessageListener, text
 * search, pairwise diffing, and string-keyed get/set. Per-platform details live in a lazily
 * created map keyed by platform name. The static extendedPlatforms registry, shared by every
 * field, adds platforms whose info objects are built by reflection.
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
import com.ixnodor.transform.util.SequencedHashMap;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.diff.AbstractElementComparator;
import com.ixnodor.transform.util.diff.ListMatcher;
import com.ixnodor.transform.util.diff.ObjectMatch;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DataField
    implements DynaProps, Serializable, Cloneable, RuntimeLocation, PlatformInfoProvider {

    public static final String PLATFORM_SPECIFIC_INFO = "Platform Specific Info";
    /**
     * Shared zero-length result for getDefinedPlatforms when no platform info exists, so that case
     * allocates nothing.
     */
    private static final String[] EMPTY_STRING_ARRAY = new String[0];
    public static final String VALUE_FIELD_NAME = "Value";
    private static final String ATTRIBUTES = "Attributes";
    /**
     * When true, getOriginalMessageImpl reports messageName; otherwise it reports an empty string.
     */
    private boolean inherited;
    /**
     * Filled lazily by getDataFieldID. Being transient, it is null again after deserialization, so
     * a fresh random UUID is drawn on the next call; Object.clone copies the reference, so a clone
     * made after the ID exists shares it.
     */
    private transient UUID id;

    /**
     * One registry for all DataField instances, keyed by platform name; getAllPlatforms lists its
     * keys and createPlatformSpecificInfo looks up entries in it.
     */
    private static Map<String, IExtendedPlatform> extendedPlatforms = new SequencedHashMap();

    /**
     * Returns the live static map, so changes made through it affect every field.
     */
    public static Map<String, IExtendedPlatform> getExtendedPlatforms() {
        return extendedPlatforms;
    }

    protected static Log log = LogFactory.getLog("com.ixnodor.transform.design");
    /**
     * Line ending appended after each line of getDescriptiveInfo; it is public, static and
     * assignable, so a change applies to all fields.
     */
    public static String lineSeparator = IOUtil.LINE_SEPARATOR;

    /**
     * A failed condition is only logged as an error; execution continues normally.
     */
    protected static void logassert(boolean arg, String msg) {
        if (!arg) {
            log.error("Assertion failed. " + msg);
        }
    }

    /**
     * Incremented by getMangledName each time it computes a name instead of reusing the cached
     * one; the counter is shared across all instances.
     */
    static int mangCount = 0;

    /**
     * Sets only name and type: the field starts required (nullable false), with a null default
     * value, no parent format and an empty FieldAttributes.
     */
    public DataField(String name, DesignerType type) {
        this.name = name;
        this.designerType = type;
    }

    /**
     * Copies only name, type and description; parent, alias, default value, format, flags, comment
     * and platform infos keep their initial values, and a new empty FieldAttributes is used.
     */
    public DataField(DataField fld) {
        this.name = fld.name;
        this.designerType = fld.designerType;
        this.description = fld.description;
    }

    public void setParentFormat(DataFormat format) {
        this.parentFormat = format;
    }

    public DataFormat getParentFormat() {
        return parentFormat;
    }

    /**
     * Null when the field is unattached or its format is top-level, i.e. not owned by a section.
     */
    public DataFieldSection getParentSection() {
        if (parentFormat != null) {
            return parentFormat.getParentSection();
        }
        return null;
    }

    /**
     * An unattached field reports 1. getFieldLocation sizes its index array from this value and
     * fills one slot per ancestor format it walks, so the two counts must agree.
     */
    public int getDepth() {
        if (parentFormat == null) {
            return 1;
        } else {
            return parentFormat.getDepth();
        }
    }

    /**
     * Uses the plain, unmangled qualified name.
     */
    public String getLocationName() {
        return getQualifiedName(false);
    }

    /**
     * Created on first request and reused afterwards; final so subclasses cannot alter the lazy
     * scheme.
     */
    public final UUID getDataFieldID() {
        if (id == null) {
            id = UUID.randomUUID();
        }
        return id;
    }

    public String getUniqueIdentifierString() {
        return null;
    }

    public Object getParent() {
        return getParentSection();
    }

    /**
     * Examples: required field with base getMaxOccurs gives min 1 and max 1, so "1"; optional
     * gives "0...1"; a max of -1 (unbounded) with min 0 gives "0...".
     */
    public String getPresence() {
        int minoccurs = getMinOccurs();
        int maxoccurs = getMaxOccurs();
        if (minoccurs == maxoccurs) {
            return minoccurs + "";
        } else
        if (maxoccurs == -1) {
            return minoccurs + "...";
        } else {
            return minoccurs + "..." + maxoccurs;
        }
    }

    public boolean isSection() {
        return false;
    }

    /**
     * Returns the nested row index for the list fields.
     */
    public String getNestedRowIndex() {
        // Builds a 1-based dotted path: field index 2 inside a section whose own row index is "2"
        // yields "2.3"; the same field in a top-level format yields "3"; an unattached field
        // yields "".
        DataFormat fmt = getParentFormat();
        if (fmt != null) {
            int index = fmt.getFieldIndex(this) + 1;
            DataFieldSection sec = getParentSection();
            if (sec != null) {
                return sec.getNestedRowIndex() + "." + index;
            } else {
                return Integer.toString(index);
            }
        } else {
            return "";
        }
    }

    /**
     * Collects formats from the nearest one outward to the root, following section to format;
     * empty when the field has no parent format.
     */
    public List getAncestors() {
        List ancestors = new ArrayList();
        DataFormat f = parentFormat;
        while (true) {
            if (f == null) {
                break;
            }
            ancestors.add(f);
            DataFieldSection sec = f.getParentSection();
            if (sec == null) {
                break;
            }
            f = sec.getParentFormat();
        }
        return ancestors;
    }

    public DataFormat getRootFormat() {
        if (parentFormat != null) {
            return parentFormat.getRootFormat();
        }
        return null;
    }

    /**
     * Compares by identity while climbing the same chain as getAncestors; true only if df is one
     * of this field's enclosing formats.
     */
    public boolean isAncestor(DataFormat df) {
        DataFormat f = parentFormat;
        while (true) {
            if (f == null) {
                break;
            }
            if (f == df) {
                return true;
            }

            DataFieldSection sec = f.getParentSection();
            if (sec == null) {
                break;
            }
            f = sec.getParentFormat();
        }
        return false;
    }

    public String getName() {
        return name;
    }

    public String getXPathName() {
        // An absent XML info is built by getOrCreatePlatformSpecificInfo and not stored in the
        // platform map, so each call without a stored entry works on a fresh default.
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
        return info.getResolvedNamespace(this);
    }

    /**
     * Dot-separated path from the outermost section down, e.g. field "Id" in section "Order" gives
     * "Order.Id"; with no parent format only the bare name is returned.
     */
    public String getQualifiedName() {
        if (parentFormat != null) {
            StringBuffer toRet = new StringBuffer(64);
            getQualifiedName(toRet);
            return toRet.toString();
        } else {
            return name;
        }
    }

    /**
     * Recursive helper: ancestors append first into the shared buffer, so names come out
     * outermost-first; the separator is added only when an enclosing section exists.
     */
    void getQualifiedName(StringBuffer toRet) {
        DataFieldSection sec;
        if (parentFormat != null
            && (sec = parentFormat.getParentSection()) != null) {
            sec.getQualifiedName(toRet);
            toRet.append(FIELD_NAME_SEPARATOR).append(name);
        } else {
            toRet.append(name);
        }
    }

    /**
     * The base class has no length limit and reports -1; the matching setter ignores its argument.
     */
    public int getMaximumLength() {
        return -1;
    }

    public void setMaximumLength(int length) {
        // Do nothing.
    }

    /**
     * Same path as getQualifiedName but built by concatenation, using mangled names at every level
     * when asked; section "My Sec" with field "1st" gives "My_Sec.F1st".
     */
    public String getQualifiedName(boolean useMangledName) {
        if (parentFormat != null) {
            DataFieldSection sec = parentFormat.getParentSection();
            if (sec != null) {
                return sec.getQualifiedName(useMangledName) + "." + (useMangledName ? getMangledName() : name);
            }
        }
        return useMangledName ? getMangledName() : name;
    }

    /**
     * A non-null alias replaces the whole path: it is returned alone with no section prefix.
     * Otherwise the parent section's qualified alias name (which may itself stop at an alias) is
     * joined to this field's mangled name.
     */
    public String getQualifiedAliasName() {
        String aliasName = getAliasName();
        if (aliasName != null) {
            return aliasName;
        } else {
            if (parentFormat != null) {
                DataFieldSection sec = parentFormat.getParentSection();
                if (sec != null) {
                    return sec.getQualifiedAliasName() + "." + getMangledName();
                }
            }
            return getMangledName();
        }
    }

    /**
     * Used for preprocessed expression. Returns the proper qualified name path.
     *
     * @param accessedSections a list of sections. The sections are added to this list if the section is accessed i.e. the optional ones and
     *                         non-repeating master sections are added to this.
     * @return The preprocessed path.
     */
    public String getPreprocessedName(List accessedSections, boolean includeMandatory) {
        // Passes no stop-format, so only repeating or message sections end the upward walk.
        return getPreprocessedName(null, accessedSections, includeMandatory);
    }

    /**
     * Concatenates 0-based field indices from the root down with no separator: a section at index
     * 1 of the root format gives "1", and a field at index 2 inside it gives "12". Unattached
     * fields give "".
     */
    public String getUniqueId() {
        String toRet = "";
        DataFormat parentFormat = this.getParentFormat();
        if (parentFormat != null) {
            DataFieldSection sec = parentFormat.getParentSection();
            if (sec != null) {
                toRet = sec.getUniqueId();
            }
            int index = parentFormat.getFieldIndex(this);
            toRet = toRet + index;
        }
        return toRet;
    }

    /**
     * Used for preprocessed expression. Returns the proper qualified name path.
     *
     * @param accessedSections a list of sections. The sections are added to this list if the section is accessed i.e. the optional ones and
     *                         non-repeating master sections are added to this.
     * @return The preprocessed path.
     */
    public String getPreprocessedName(DataFormat parent, List accessedSections, boolean includeMandatory) {
        return getPreprocessedName(parent, accessedSections, includeMandatory, false);
    }

    /**
     * Starts from the mangled name and climbs section by section. A repeating section, the given
     * parent format, or a format for which parent.isAncestor holds adds the section's full mangled
     * qualified name and stops. A non-repeating message section adds its qualified name plus ". "
     * and stops. Any other section adds "name[0]." and the climb continues. Example: "Amt" in
     * plain section "Hdr" inside repeating top-level "Msg" gives "Hdr[0].Amt", then
     * "Msg.Hdr[0].Amt".
     */
    public String getPreprocessedName(DataFormat parent, List accessedSections, boolean includeMandatory, boolean includedNonRepeatingSections) {
        DataField fld = this;
        StringBuffer preprocessedName = new StringBuffer();
        preprocessedName.append(fld.getMangledName());

        while (fld != null) {
            DataFormat df = fld.getParentFormat();
            if (df == null) {
                break;
            }
            DataFieldSection sec = df.getParentSection();
            if (sec == null) {
                break;
            }
            if (sec.isRepeating() || df == parent
                || (parent != null && parent.isAncestor(df))) {
                preprocessedName.insert(0, sec.getQualifiedName(true) + ".");
                break;
            } else
            if (sec.isNonRepeatingMessage()) {
                fld = sec;
                // Message sections are recorded only when the caller opts in and the section is
                // optional.
                if (includedNonRepeatingSections && (accessedSections != null) && (sec.isOptional())) {
                    // Remove-then-add moves a section already present to the end, so each appears
                    // once (per the list's equals) and outer sections follow inner ones.
                    accessedSections.remove(sec);
                    accessedSections.add(sec);
                }
                preprocessedName.insert(0, sec.getQualifiedName(true) + "." + " ");
                break;
            } else {
                fld = sec;
                // Plain sections are recorded when optional, or for mandatory ones too when
                // includeMandatory is set.
                if (accessedSections != null
                    && (sec.isOptional() || includeMandatory)) {
                    accessedSections.remove(sec);
                    accessedSections.add(sec);
                }
                preprocessedName.insert(0, sec.getMangledName() + "[0]" + ".");
            }
        }
        return preprocessedName.toString();
    }

    public DesignerType getType() {
        return designerType;
    }

    public String getDisplayType() {
        return designerType.toString();
    }

    /**
     * The base class defines no platform-specific type.
     */
    public FormatType getPlatformType() {
        return null;
    }

    public String getDisplayName() {
        return getName();
    }

    /**
     * @return the detailedName
     */
    public String getDetailedName() {
        return detailedName;
    }

    /**
     * @param detailedName the detailedName to set
     */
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
        return comment;
    }

    protected String getCommentString() {
        return comment != null ? comment.toString() : null;
    }

    public void setComment(CommentInfo commentInfo) {
        comment = commentInfo;
    }

    public void setComment(String commentStr) {
        // Wraps the text through CommentInfo.createComment rather than storing the string.
        comment = CommentInfo.createComment(commentStr);
    }

    /**
     * A DataField should never have a null type.
     */
    public void setType(DesignerType type) {
        designerType = type;
    }

    public void setName(String name) {
        this.name = name;
        // Clears the cached mangled name so getMangledName recomputes it from the new name;
        // writing the name field directly would leave the cache stale.
        mangledName = null;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Runs every check in this order and reports through the listener; none stops the later ones.
     */
    public void validate(ValidationMessageListener listener) {
        validateFieldName(listener);
        validateFormat(listener);
        validateDefaultValue(listener);
        validatePlatformSpecificInfo(listener);
        checkMandatoryFieldInputWithDefaultValue(listener);
    }

    /**
     * If a field is non-optional and has a default value and if it is an
     * input field then emit an warning.
     *
     * @param listener
     */
    private void checkMandatoryFieldInputWithDefaultValue(ValidationMessageListener listener) {
        if (hasDefaultValue()) {
            if (!isOptional()) {
                if (isInputField(listener)
                    && !isAutoGenerated()) {
                    if (shouldCheckMandatoryFieldDefaultValue()) {
                        listener.validationMessage("", "If a field is mandatory then default value specified for it will be ignored. Field '" + getName() + "' is mandatory and default value has been specified.", this, DEFAULT_VALUE);
                    }
                }
            }
        }
    }

    protected boolean shouldCheckMandatoryFieldDefaultValue() {
        return false;
    }

    protected void validateFormat(ValidationMessageListener listener) {
        // Only date and time types pass their effective format (explicit or default); every other
        // type is checked with a null format. An invalid result and an IllegalArgumentException
        // both produce DF1005.
        final String parsingFormat = DataTypeConstants.isDateOrTimeType(designerType) ? getFormat() : null;
        try {

            if (!DataTypeConstants.isValidFormat(designerType, parsingFormat)) {
                listener.validationError("DF1005", "The format specified for the field" +
                    " '" + getName() + "' is not valid. Usage : Date Pattern = yy[yy] MM[M] dd;Time=HH:mm:ss.SSS", this, FORMAT);
            }
        } catch (IllegalArgumentException e) {
            listener.validationError("DF1005", e.getMessage() + " The format specified for the field" +
                " '" + getName() + "' is not valid. Usage : Date Pattern = yy[yy] MM[M] dd;Time=HH:mm:ss.SSS", this, FORMAT);
        }

    }

    protected void validateDefaultValue(ValidationMessageListener listener) {
        if (hasDefaultValue()) {
            String value;
            DesignerType type = getType();
            value = getDefaultValue();
            try {
                // The stored default is unescaped first, so checks see the real characters; an
                // unescape failure jumps to the DF1005 handler below.
                value = EscapedStringLiteral.toJavaString(value);
                String parsingFormat = DataTypeConstants.isDateOrTimeType(designerType) ? getFormat() : null;
                if (parsingFormat != null) {
                    try {
                        // get the java string from the parsing format.
                        parsingFormat = EscapedStringLiteral.toJavaString(parsingFormat);
                    } catch (IllegalValueException e) {
                        listener.validationError("DF1005", "The format for field" + " '" + getName() + "' is not valid " + type, this, DEFAULT_VALUE);
                    }
                }
                if (!isValidValue(value, parsingFormat)) {
                    // DF1005 reports a plain type mismatch; DF1006 is used when a date/time format
                    // was involved and names that format.
                    if (parsingFormat == null) {
                        listener.validationError("DF1005", "The default value for field" + " '" + getName()
                            + "' cannot be converted to type " + type, this, DEFAULT_VALUE);
                    } else {
                        listener.validationError("DF1006", "The default value for field" + " '" + getName()
                            + "' cannot be converted to type " + type + ". The value "
                            + "'" + value + "' is not in format" + " '" + parsingFormat + "'.", this, DEFAULT_VALUE);
                    }
                }
            } catch (IllegalValueException e) {
                listener.validationError("DF1005", "The default value for field" + " '" + getName() + "' is not valid. " + e.getMessage(), this, DEFAULT_VALUE);
            }
        }
    }

    /**
     * Delegates to DataTypeConstants using the field's current type, so a type change alters what
     * counts as valid.
     */
    public boolean isValidValue(String value, String format) {
        DesignerType type = getType();
        return DataTypeConstants.isValidValue(type, value, format);
    }

    /**
     * Decides from the listener's current element, not from this field: its class name must
     * contain "FieldsFormat", and its parent's class name must contain "ExternalMessage" or
     * "InputFormat". The listener's parent is preferred, with the element's own getParent as
     * fallback. A null element or parent gives false.
     */
    boolean isInputField(ValidationMessageListener listener) {
        final IDesignElement elm = listener.getCurrentElement();
        if (elm != null) {
            final String className = elm.getClass().getName();
            if(className.contains("FieldsFormat")) {
                IDesignElement parentElm = listener.getParentElement(elm);
                if (parentElm == null) {
                    parentElm = elm.getParent();
                }

                if (parentElm != null) {
                    final String name = parentElm.getClass().getName();
                    return name.contains("ExternalMessage") || name.contains("InputFormat");
                }
            }
        }
        return false;
    }

    protected void validateFieldName(ValidationMessageListener listener) {
        String name = getName();
        // Returns early on an empty name, because the first and last characters are read below.
        if (name.length() == 0) {
            listener.validationError("DF1006", "Field name cannot be empty.", this, "Name");
            return;
        }
        // A dot would collide with the separator used in qualified names; double quotes are
        // rejected by the same check, though the message mentions only the dot.
        if (name.indexOf('.') != -1 || name.indexOf('"') != -1) {
            listener.validationError("DF1006",
                "Invalid field name '" + getQualifiedName()
                    + "'. Field name cannot contain a '.' character.", this, "Name");
        }

        char first = name.charAt(0);
        char last = name.charAt(name.length() - 1);

        // Checked independently of the dot rule, so one name can get both errors.
        if (Character.isWhitespace(first) || Character.isWhitespace(last)) {
            listener.validationError("DF1006",
                "Invalid field name '" + getQualifiedName()
                    + "'. Field name cannot start or end with a whitespace character.", this, "Name");
        }

    }

    /**
     * Final so every subclass prints its qualified name, e.g. in string concatenation.
     */
    public final String toString() {
        return getQualifiedName();
    }

    /**
     * Required, optional and nullable are views of the single nullable flag.
     */
    public boolean isRequired() {
        return !isOptional();
    }

    public void setRequired(boolean required) {
        setOptional(!required);
    }

    public boolean isOptional() {
        return isNullable();
    }


    public boolean isRepeating() {
        return false;
    }
    public boolean isNullable(){
        return nullable;
    }

    public void setOptional(boolean optional) {
        setNullable(optional);
    }

    /**
     * 0 for optional and 1 for required; getMaxOccurs is fixed at 1 here.
     */
    public int getMinOccurs() {
        return isOptional()?0:1;
    }

    public int getMaxOccurs() {
        return 1;
    }

    /**
     * Besides storing the flag, replaces a null default with "", so after setOptional, setRequired
     * or setNullable getDefaultValue no longer returns null; hasDefaultValue still treats "" as no
     * default.
     */
    public void setNullable(boolean nullable){
        this.nullable = nullable;
        if(defaultValue == null) {
            defaultValue = "";
        }
    }

    public void setDefaultValue(String defaultValue){
        this.defaultValue = defaultValue;
    }

    public void setFormat(String format){
        this.format = format;
    }

    public String getDefaultValue(){
        return defaultValue;
    }

    public boolean isAutoGenerated() {
        return false;
    }

    /**
     * Falls back to the type's default date format for date/time types when none was set; the
     * stored format field itself stays null. Other types return null unless a format was set.
     */
    public String getFormat(){
        String fmt = (format);
        if (fmt == null
            && DataTypeConstants.isDateOrTimeType(designerType)) {
            fmt = DataTypeConstants.getDefaultDateFormat(designerType);
        }
        return fmt;
    }

    /**
     * Stored inverted as disabled, so a newly built field, with disabled false, is enabled.
     */
    public boolean isEnabled() {
        return !disabled;
    }

    public void setEnabled(boolean enabled) {
        this.disabled = !enabled;
    }

    /**
     * Only returns the flag set by setSynthesized; nothing in this class sets it otherwise.
     */
    public boolean isSynthesized() {
        return synthesized;
    }

    /**
     * Mark this field as 'dynamic'.
     * @param synthesized
     */
    public void setSynthesized(boolean synthesized) {
        this.synthesized = synthesized;
    }

    /**
     * Computed on first use and cached; the cache is transient, so it is rebuilt after
     * deserialization, and setName clears it.
     */
    public String getMangledName() {
        if (mangledName == null) {
            mangledName = computeMangledName(name);
            mangCount++;
        }
        return mangledName;
    }

    /**
     * Requires a parent format. getFieldCountAvailable bounds the lookup, so the last field
     * returns null.
     */
    public DataField getNextField() {
        DataFormat df = getParentFormat();
        int index = df.getFieldIndex(this);
        if (df.getFieldCountAvailable() > index + 1) {
            DataField nextField = df.getField(index + 1);
            return nextField;
        } else {
            return null;
        }
    }

    /**
     * Requires a parent format; the first field, index 0, returns null.
     */
    public DataField getPreviousField() {
        DataFormat df = getParentFormat();
        int index = df.getFieldIndex(this);
        if (index > 0) {
            DataField prevField = df.getField(index - 1);
            return prevField;
        } else {
            return null;
        }
    }

    /**
     * Names that ValidationHelper accepts as Java identifiers come back unchanged. Otherwise
     * stdFldPrefix "F" is prepended when the first character cannot start an identifier, and each
     * illegal character becomes '_': "1st" gives "F1st", and both "a b" and "a-b" give "a_b".
     */
    public static String computeMangledName(String fldName) {
        if (!ValidationHelper.isJavaIdentifier(fldName)) {
            StringBuffer out = new StringBuffer();
            if (fldName.length() > 0
                && !Character.isJavaIdentifierStart(fldName.charAt(0))) {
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
        } else {
            return fldName;
        }
    }

    public final String getAliasName() {
        return aliasName;
    }

    /**
     * A blank or whitespace-only alias is stored as null, so getQualifiedAliasName falls back to
     * the path; non-blank aliases are kept untrimmed.
     */
    public final void setAliasName(String aliasName) {
        if (aliasName != null && aliasName.trim().length() == 0) {
            aliasName = null;
        }
        this.aliasName = aliasName;
    }

    public Object clone() {
        try {
            // Object.clone copies every field shallowly, including parentFormat, the platform info
            // map reference, comment and cached mangled name; only fieldAttributes is then
            // replaced with its own copy.
            DataField fld = (DataField) super.clone();
            copyFieldAttributes(fld, this);
            return fld;
        } catch (CloneNotSupportedException ex) {
            // Unreachable in practice because the class implements Cloneable.
            throw new InternalError();
        }
    }

    public static void copyFieldAttributes(DataField destFld, DataField srcFld) {
        // Requires the source to have non-null attributes.
        destFld.fieldAttributes = (FieldAttributes) srcFld.fieldAttributes.clone();
    }

    public boolean isInherited() {
        return inherited;
    }

    public void setInherited(boolean inherited) {
        this.inherited = inherited;
    }

    /**
     * Returns true if the given field comes before this field.
     *
     * @param field the field which should be compared.
     */
    public boolean isPrecedingField2(DataField field) {
        DataFormat df = field.getParentFormat();
        DataFormat thisAncestor = getParentFormat();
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
     * Returns true if the given field comes before this field.
     *
     * @param field the field which should be compared.
     */
    public final boolean isPrecedingField(DataField field) {
        // Lexicographic comparison of root-down index paths. this [1,0] against [0,3] gives true
        // at the first slot. this [1,2] against [1] gives true, since the shorter path ends first.
        // Equal paths, or a shorter path for this, give false.
        int[] thisLocation = getFieldLocation();
        int[] fldLocation = field.getFieldLocation();
        for (int i = 0; i < thisLocation.length; i++) {
            if (i == fldLocation.length) {
                return true;
            }
            if (thisLocation[i] < fldLocation[i]) {
                return false;
            }
            if (thisLocation[i] > fldLocation[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills slots from the end back to the start while climbing, so slot 0 holds the top-level
     * index: a field at index 2 inside a section at index 1 of the root gives [1,2].
     */
    public int[] getFieldLocation() {
        int[] location = new int[getDepth()];
        DataFormat thisAncestor = getParentFormat();
        DataField childField = this;
        int dep = location.length;
        while (thisAncestor != null) {
            dep--;
            location[dep] = thisAncestor.getFieldIndex(childField);
            childField = thisAncestor.getParentSection();
            thisAncestor = (childField == null) ? null : childField.getParentFormat();
        }
        return location;
    }

    /**
     * Null and "" both count as no default, matching the "" that setNullable substitutes.
     */
    public boolean hasDefaultValue() {
        String defValue = getDefaultValue();
        return defValue != null && defValue.length() > 0;
    }

    public void find(DesignElementFindProperties findProperties, FindMessageListener listener) {
        // A new helper is built per call from the search settings; shouldIgnore skips this field
        // entirely.
        DesignElementFindHelper designElementFindHelper = new DesignElementFindHelper(findProperties);
        if (designElementFindHelper.shouldIgnore(this)) {
            return;
        }
        designElementFindHelper.matchName(getName(), this, listener);
        designElementFindHelper.matchDescription(getDescription(), this, listener);

        if (designElementFindHelper.isShouldSearchAliasName()) {
            if (designElementFindHelper.isMatch(getAliasName())) {
                listener.matchFound(getAliasName(), this, ALIAS_NAME);
            }
        }

        if(designElementFindHelper.isShouldSearchDetailName()) {
            if(designElementFindHelper.isMatch(getDetailedName())) {
                listener.matchFound(getDetailedName(), this, DETAIl_NAME);
            }
        }

        // Default value and format are not searched on sections. getFormat includes the date
        // default, so a date field can match its default pattern even without an explicit format.
        if (!(this instanceof DataFieldSection)
            && designElementFindHelper.isShouldSearchDefaultValue()) {
            if (designElementFindHelper.isMatch(getDefaultValue())) {
                listener.matchFound(getDefaultValue(), this, DEFAULT_VALUE);
            }
        }
        if (!(this instanceof DataFieldSection)
            && designElementFindHelper.isShouldSearchOthers()) {
            if (designElementFindHelper.isMatch(getFormat())) {
                listener.matchFound(getFormat(), this, FORMAT);
            }
        }
        if (designElementFindHelper.isShouldSearchOthers()) {
            // Each attribute value is searched separately and reported under the "Attribute" key;
            // the attributes object is assumed non-null.
            FieldAttributes fieldAttributes = getFieldAttributes();
            List attribs = fieldAttributes.getAttributes();
            if (attribs != null) {
                for (Iterator iterator = attribs.iterator(); iterator.hasNext(); ) {
                    FieldAttributes.FieldAttribute fieldAttribute = (FieldAttributes.FieldAttribute) iterator.next();
                    if (designElementFindHelper.isMatch(fieldAttribute.getValue())) {
                        listener.matchFound(fieldAttribute.getValue(), this, "Attribute");
                    }
                }
            }
        }
    }

    /**
     * Requires a parent format, which is read to locate the parent section. Alias and default
     * value lines appear only when non-empty.
     */
    public String getDescriptiveInfo() {
        StringBuffer toRet = new StringBuffer();
        if (!StringUtils.isEmpty(this.getDetailedName())) {
            toRet.append("Detail Name : ").append(this.getDetailedName()).append(lineSeparator);
        }
        if (this.getParentFormat().getParentSection() != null) {
            toRet.append("Parent       : ").append(this.getParentFormat().getParentSection().getQualifiedName()).append(lineSeparator);
        }
        toRet.append("Type         : ").append(this.getDisplayType()).append(lineSeparator);
        toRet.append("Presence : ");
        toRet.append(isOptional() ? "Optional" : "Mandatory");
        toRet.append(isRepeating() ? ", Repeatable" : "").append(lineSeparator);
        if (this.getAliasName() != null && this.getAliasName().length() > 0)
            toRet.append("Alias         : ").append(this.getAliasName()).append(lineSeparator);
        if (this.hasDefaultValue()) {
            toRet.append("Default Value : ").append(this.getDefaultValue()).append(lineSeparator);
        }
        return toRet.toString();
    }

    public void diff(DataField other, DiffMessageListener listener) {
        diffField(other, listener);
    }

    /**
     * Each property is compared pairwise through DiffHelper and reported to the listener. Sections
     * skip default value, format and required; format is compared only when both types are
     * date/time, after mapping through getDesignerDateFormat. Platform infos and attributes come
     * last.
     */
    public void diffField(DataField other, DiffMessageListener listener) {
        if (DiffHelper.diffString(getName(), other.getName(), this, other, "Name", listener, false)) {
        }
        DiffHelper.diffString(getDescription(), other.getDescription(), this, other, "Description", listener, false);
        DiffHelper.diffString(getDetailedName(), other.getDetailedName(), this, other, "Detail Name", listener, false);
        if (DiffHelper.diffString(getAliasName(), other.getAliasName(), this, other, "Alias Name", listener, false)) {
        }
        DiffHelper.diffObject(getCommentString(), other.getCommentString(), this, other, COMMENT, listener,
            false);
        DiffHelper.diffObject(getType(), other.getType(), this, other, "Type", listener, false);
        if (!isSection()) {
            diffDefaultValue(other, listener);
            if (DataTypeConstants.isDateOrTimeType(getType()) &&
                DataTypeConstants.isDateOrTimeType(other.getType())) {
                DiffHelper.diffString(DataTypeConstants.getDesignerDateFormat(getFormat()), DataTypeConstants.getDesignerDateFormat(other.getFormat()), this, other, FORMAT, listener, false);
            }
            DiffHelper.diffBoolean(isRequired(), other.isRequired(), this, other, REQUIRED, listener);
        }
        DiffHelper.diffBoolean(isHidden(), other.isHidden(), this, other, HIDDEN, listener);
        DiffHelper.diffBoolean(isEnabled(), other.isEnabled(), this, other, ENABLED, listener);
        diffPlatformSpecificInfos(other, listener);
        diffFieldAttributes(other, listener);
    }

    /**
     * Protected so subclasses can change how defaults are compared.
     */
    protected void diffDefaultValue(DataField other, DiffMessageListener listener) {
        DiffHelper.diffString(getDefaultValue(), other.getDefaultValue(), this, other, "Default Value", listener, false);
    }

    public void diffFieldAttributes(DataField other, DiffMessageListener listener) {
        // Null attribute lists become empty, and non-null ones are copied, so the matcher works on
        // lists of its own.
        List fieldAttrs = getAttributes().getAttributes();
        List othrFieldAttrs = other.getAttributes().getAttributes();

        fieldAttrs = (fieldAttrs != null) ? new ArrayList(fieldAttrs) : new ArrayList();
        othrFieldAttrs = (othrFieldAttrs != null) ? new ArrayList(othrFieldAttrs) : new ArrayList();
        new ListMatcher(new FieldAttributesComparator(listener, this, other)).match(fieldAttrs, othrFieldAttrs);
    }

    /**
     * Pairs attributes by name for ListMatcher and turns each pairing into NEW, DELETED or a
     * changed-value diff under the "Attributes" key.
     */
    protected class FieldAttributesComparator extends AbstractElementComparator {

        DiffMessageListener listener = null;
        DataField field1 = null;
        DataField field2 = null;

        public FieldAttributesComparator(DiffMessageListener listener, DataField field1, DataField field2) {
            this.listener = listener;
            this.field1 = field1;
            this.field2 = field2;
        }

        // Here obj1 and obj2 are FieldAttribute objects.
        public int getSimilarityIndex(Object obj1, Object obj2) {
            FieldAttributes.FieldAttribute fieldAttr1 = (FieldAttributes.FieldAttribute) obj1;
            FieldAttributes.FieldAttribute fieldAttr2 = (FieldAttributes.FieldAttribute) obj2;
            if (fieldAttr1 != null && fieldAttr2 != null) {
                if (fieldAttr1.getName().equals(fieldAttr2.getName())) {
                    return 0;
                } else {
                    return -1;
                }
            } else {
                return -1;
            }
        }

        public void applyMatch(ObjectMatch match) {
            FieldAttributes.FieldAttribute fieldAttr1 = (FieldAttributes.FieldAttribute) match.getElement1();
            FieldAttributes.FieldAttribute fieldAttr2 = (FieldAttributes.FieldAttribute) match.getElement2();
            // A one-sided match becomes NEW (only in the other field) or DELETED (only in this
            // one), with "name - value" as the text.
            if (fieldAttr1 == null && fieldAttr2 != null) {
                listener.diffFound(DiffType.NEW, null, fieldAttr2.getName() + " - "
                    + fieldAttr2.getValue(), field1, field2, ATTRIBUTES);
            } else if (fieldAttr1 != null && fieldAttr2 == null) {
                listener.diffFound(DiffType.DELETED, fieldAttr1.getName() + " - "
                    + fieldAttr1.getValue(), null, field1, field2, ATTRIBUTES);
            } else if (fieldAttr1 != null && fieldAttr1.getName().equals(fieldAttr2.getName())
                && !StringUtils.equals(fieldAttr1.getValue(), fieldAttr2.getValue())) {
                DiffHelper.diffString(fieldAttr1.getName() + " - " + fieldAttr1.getValue(),
                    fieldAttr2.getName() + " - " + fieldAttr2.getValue(), field1, field2, ATTRIBUTES, listener,
                    false);
            }
        }
    }

    /**
     * Gathers the values of both fields' maps (creating empty maps if absent) in map iteration
     * order and lets ListMatcher pair them by platform name.
     */
    public void diffPlatformSpecificInfos(DataField other, DiffMessageListener listener) {
        List thisPlatformSpecificInfos = new ArrayList();
        for (Iterator keySetItr = getPlatformSpecificInfos().keySet().iterator(); keySetItr.hasNext(); ) {
            thisPlatformSpecificInfos.add(getPlatformSpecificInfos().get(keySetItr.next()));
        }
        List otherPlatformSpecificInfos = new ArrayList();
        for (Iterator keySetItr = other.getPlatformSpecificInfos().keySet().iterator(); keySetItr.hasNext(); ) {
            otherPlatformSpecificInfos.add(other.getPlatformSpecificInfo((String) keySetItr.next()));
        }
        new ListMatcher(new PlatformInfoComparator(listener, this, other)).match(
            thisPlatformSpecificInfos, otherPlatformSpecificInfos);
    }

    /**
     * Pairs platform infos by platform name for ListMatcher.
     */
    protected class PlatformInfoComparator extends AbstractElementComparator {

        DiffMessageListener listener = null;
        DataField field1 = null;
        DataField field2 = null;

        public PlatformInfoComparator(DiffMessageListener listener, DataField field1, DataField field2) {
            this.listener = listener;
            this.field1 = field1;
            this.field2 = field2;
        }

        // Here obj1 and obj2 are PlatformSpecificInfo objects.
        public int getSimilarityIndex(Object obj1, Object obj2) {
            if (obj1 != null && obj2 != null) {
                PlatformSpecificInfo platformSpecificInfo1 = (PlatformSpecificInfo) obj1;
                PlatformSpecificInfo platformSpecificInfo2 = (PlatformSpecificInfo) obj2;
                if (platformSpecificInfo1.getPlatformName().equals(platformSpecificInfo2.getPlatformName())) {
                    return 0;
                } else {
                    return -1;
                }
            } else {
                return -1;
            }
        }

        public void applyMatch(ObjectMatch match) {
            PlatformSpecificInfo platformSpecificInfo1 = (PlatformSpecificInfo) match.getElement1();
            PlatformSpecificInfo platformSpecificInfo2 = (PlatformSpecificInfo) match.getElement2();
            // When one side lacks a platform, a default info is created for it, not stored, and
            // diffed, so differences show per property against defaults instead of as a whole
            // addition or removal.
            if (platformSpecificInfo1 == null && platformSpecificInfo2 != null) {
                field1.getOrCreatePlatformSpecificInfo(platformSpecificInfo2.getPlatformName()).diff(
                    platformSpecificInfo2, field1, field2, listener);
            } else if (platformSpecificInfo1 != null && platformSpecificInfo2 == null) {
                platformSpecificInfo1.diff(field2.getOrCreatePlatformSpecificInfo(platformSpecificInfo1.getPlatformName()),
                    field1, field2, listener);
            } else if (platformSpecificInfo1 != null
                && platformSpecificInfo1.getPlatformName().equals(platformSpecificInfo2.getPlatformName())) {
                platformSpecificInfo1.diff(platformSpecificInfo2, field1, field2, listener);
            }
        }
    }

    /**
     * A null key returns false; each known key sets its property and returns true; any other key
     * throws IllegalArgumentException. Values must already have the matching type, e.g. Boolean
     * for Required, Hidden and Enabled.
     */
    public boolean set(String property, Object value) {
        if (property == null) {
            return false;
        }
        switch (property) {
            // General
            case Name:
                setName((String) value);
                return true;
            case DESCRIPTION:
                setDescription((String) value);
                return true;
            case DETAIl_NAME:
                setDetailedName((String) value);
                return true;
            case ALIAS_NAME:
                setAliasName((String) value);
                return true;
            case COMMENT:
                // Comments accept a CommentInfo as is; any other value is converted through
                // toString.
                if (value instanceof CommentInfo) {
                    setComment((CommentInfo) value);
                } else {
                    setComment(value.toString());
                }
                return true;
            case TYPE:
                setType((DesignerType) value);
                return true;
            case DEFAULT_VALUE:
                setDefaultValue((String) value);
                return true;
            case FORMAT:
                setFormat((String) value);
                return true;
            case REQUIRED:
                setRequired(((Boolean) value).booleanValue());
                return true;
            case HIDDEN:
                setHidden(((Boolean) value).booleanValue());
                return true;
            case ENABLED:
                setEnabled(((Boolean) value).booleanValue());
                return true;
            default:
                break;
        }
        throw new IllegalArgumentException("Property " + property + " not supported");
    }

    /**
     * Uses the same keys as set, but Format returns the effective format including the date
     * default, and a null key makes the String switch throw NullPointerException, whereas set
     * returns false for it.
     */
    public Object get(String property) {
        switch (property) {
            case Name:
                return getName();
            case DESCRIPTION:
                return getDescription();
            case ALIAS_NAME:
                return getAliasName();
            case DETAIl_NAME:
                return getDetailedName();
            case COMMENT:
                return getComment();
            case TYPE:
                return getType();
            case DEFAULT_VALUE:
                return getDefaultValue();
            case FORMAT:
                return getFormat();
            case REQUIRED:
                return Wrapper.box(isRequired());
            case HIDDEN:
                return Wrapper.box(isHidden());
            case ENABLED:
                return Wrapper.box(isEnabled());
            default:
                throw new IllegalArgumentException("Property " + property + " not supported");
        }
    }

    /**
     * The base class has no tag.
     */
    public String getTag() {
        return null;
    }

    public String getGenericName() {
        return "Field";
    }

    /**
     * Checks whether the two fields have the same name, type, default value and optionality.
     */
    public boolean isIdentical(DataField fld) {
        if (fld.getName().equals(this.getName())) {
            if (fld.getType() == this.getType()) {
                if (StringUtils.valueEquals(fld.getDefaultValue(), this.getDefaultValue())
                    && fld.isOptional() == this.isOptional()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the static list shared by every DataField.
     */
    public PropertyInfos getPropertyInfos() {
        return props;
    }

    /**
     * The map is created only on first access, so fields without platform info carry a null map.
     */
    private void initPlatformSpecificInfos() {
        if (platformSpecificInfos == null) {
            platformSpecificInfos = new HashMap();
        }
    }

    /**
     * Returns the shared empty array when the map is null or empty; otherwise copies the keys in
     * map iteration order.
     */
    public String[] getDefinedPlatforms() {
        if (platformSpecificInfos == null
            || platformSpecificInfos.size() == 0) {
            return EMPTY_STRING_ARRAY;
        }
        initPlatformSpecificInfos();
        return (String[]) platformSpecificInfos.keySet().toArray(
            new String[platformSpecificInfos.size()]);
    }

    /**
     * Returns the live map, creating it if needed; changes through it alter this field directly.
     */
    public Map getPlatformSpecificInfos() {
        initPlatformSpecificInfos();
        return platformSpecificInfos;
    }

    /**
     * creates a new PlatformSpecificFieldInfo or returns existing platformSpecificFieldInfo
     */
    protected PlatformSpecificInfo getOrCreatePlatformSpecificInfo(DataField fld, String platformType) {
        PlatformSpecificInfo platformSpecificFieldInfo = fld.getPlatformSpecificInfo(platformType);
        if (platformSpecificFieldInfo == null) {
            platformSpecificFieldInfo = fld.createDefaultPlatformSpecificInfo(platformType);
        }
        return platformSpecificFieldInfo;
    }

    /**
     * Replaces the whole map; null is accepted and a new map is created on next access.
     */
    public void setPlatformSpecificInfos(Map infos) {
        platformSpecificInfos = infos;
    }

    public PlatformSpecificInfo getPlatformSpecificInfo(String platformName) {
        initPlatformSpecificInfos();
        return (PlatformSpecificInfo)
            platformSpecificInfos.get(platformName);
    }

    /**
     * A static call affecting all fields; an existing entry with the same name is replaced.
     */
    public static void addExtendedPlatform(final String platformName, final IExtendedPlatform extendedPlatform) {
        extendedPlatforms.put(platformName, extendedPlatform);
    }

    /**
     * "Database" and "XML" are always listed. Extended platforms are added only when the root
     * format is a NormalizedFormat, or this is a section whose format is a MessageNormalizedFormat
     * but not a NormalizedExternalFormat.
     */
    public String[] getAllPlatforms() {
        ArrayList<String> platforms = new ArrayList<>();
        platforms.add("Database");
        platforms.add("XML");
        if (getRootFormat() instanceof NormalizedFormat ||
            (this instanceof DataFieldSection &&
                ((DataFieldSection)this).getSectionFormat() instanceof MessageNormalizedFormat &&
                !(((DataFieldSection) this).getSectionFormat() instanceof NormalizedExternalFormat))) {
            for (Map.Entry<String, IExtendedPlatform> pair : extendedPlatforms.entrySet()) {
                platforms.add(pair.getKey());
            }
        }
        return platforms.toArray(new String[platforms.size()]);
    }

    /**
     * Built-in names get their own info classes. Extended names load the registered class by name
     * and call its public constructor taking a DataField, passing this field. Reflection failures
     * are logged and yield null, as do unknown names.
     */
    public PlatformSpecificInfo createPlatformSpecificInfo(String platformName) {
        if (platformName.equals("Database")) {
            return new DatabasePlatformSpecificFieldInfo();
        }
        if (platformName.equals("XML")) {
            return new XMLPlatformSpecificFieldInfo();
        }
        for (Map.Entry<String, IExtendedPlatform> pair : extendedPlatforms.entrySet()) {
            if (platformName.equals(pair.getKey())) {
                Object object = null;
                try {
                    IExtendedPlatform extendedPlatform = pair.getValue();
                    Class platformModelClass = Class.forName(extendedPlatform.getFieldModelClassName());
                    Constructor constructor = platformModelClass.getConstructor(DataField.class);
                    object = constructor.newInstance(this);
                } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
                    log.error(e);
                }
                return (PlatformSpecificInfo) object;
            }
        }
        return null;
    }

    public FieldAttributes getFieldAttributes() {
        return this.fieldAttributes;
    }

    /**
     * Fills the new info with defaults for this field but does not register it in the platform
     * map.
     */
    public PlatformSpecificInfo createDefaultPlatformSpecificInfo(String platformName) {
        PlatformSpecificInfo info = createPlatformSpecificInfo(platformName);
        if (info != null) {
            info.createDefault(this);
        }
        return info;
    }

    /**
     * Empty by default, so getOriginalMessageImpl returns "" until a name is set, even for
     * inherited fields.
     */
    protected String messageName = "";

    public String getOriginalMessageImpl() {
        return isInherited() ? getMessageName() : "";
    }

    public String getMessageName() {
        return messageName;
    }

    public void setMessageName(String messageName) {
        this.messageName = messageName;
    }

    /**
     * Keys the entry by the info's own platform name, so info must be non-null here.
     */
    public void setPlatformSpecificInfo(PlatformSpecificInfo info) {
        setPlatformSpecificInfo(info.getPlatformName(), info);
    }

    public void setPlatformSpecificInfo(String platformName, PlatformSpecificInfo info) {
        initPlatformSpecificInfos();
        // A null info removes the entry for that platform.
        if (info == null) {
            platformSpecificInfos.remove(platformName);
        } else {
            platformSpecificInfos.put(platformName, info);
        }
    }

    /**
     * False both when the map was never created and when it is empty.
     */
    public boolean hasPlatformInfo() {
        return (platformSpecificInfos != null) && (getDefinedPlatforms().length > 0);
    }

    /**
     * Prefers the stored info; otherwise returns a new default that is not stored, so later
     * changes to it are not kept in this field.
     */
    public PlatformSpecificInfo getOrCreatePlatformSpecificInfo(String platform) {
        PlatformSpecificInfo specificInfo = getPlatformSpecificInfo(platform);
        if (specificInfo == null) {
            specificInfo = createDefaultPlatformSpecificInfo(platform);
        }
        return specificInfo;
    }

    public void validatePlatformSpecificInfo(ValidationMessageListener listener) {
        // Skips validation when the map was never created; otherwise each stored info validates
        // itself against this field.
        if (platformSpecificInfos != null) {
            for (Iterator iterator = platformSpecificInfos.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String platform = (String) entry.getKey();
                PlatformSpecificInfo platformSpecificInfo = (PlatformSpecificInfo) entry.getValue();
                platformSpecificInfo.validate(this, listener);
            }
        }
    }

    public FieldAttributes getAttributes() {
        return fieldAttributes;
    }

    /**
     * The immutable shared empty list, so callers cannot add to it; the base class restricts no
     * values.
     */
    public List getAllowedValues() {
        return Collections.EMPTY_LIST;
    }

    /**
     * Platform name to PlatformSpecificInfo; null until the first access through
     * initPlatformSpecificInfos, or after setPlatformSpecificInfos(null).
     */
    Map platformSpecificInfos;
    /**
     * Created per instance; clone gives the copy its own instance through copyFieldAttributes.
     */
    FieldAttributes fieldAttributes = new FieldAttributes();

    private static final long serialVersionUID = -8011139532704668774L;

    /**
     * Property keys shared by set/get, find results, validation messages and diff reports; each
     * value is the display text, e.g. "Alias Name".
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
    /**
     * Prepended by computeMangledName when a name's first character cannot start a Java
     * identifier.
     */
    public static final String stdFldPrefix = "F";
    /**
     * Used by the buffer-based getQualifiedName; the other name builders append a literal "."
     * instead.
     */
    public static final String FIELD_NAME_SEPARATOR = ".";

    /**
     * Each PropertyInfo reads one property from an object it casts to DataField; setDescription's
     * result is what gets assigned, so it must return the PropertyInfo.
     */
    public static final PropertyInfo NAME_PROPERTY =
        new PropertyInfo("name", "Name", "General") {
            public Object getValue(Object obj) {
                return ((DataField) obj).getName();
            }

        }.setDescription("Name of the field");

    public static final PropertyInfo ALIAS_NAME_PROPERTY =
        new PropertyInfo("aliasName", "Alias Name", "General") {
            public Object getValue(Object obj) {
                return ((DataField) obj).getAliasName();
            }

        }.setDescription("Alias name of the field");

    public static final PropertyInfo DESCRIPTION_PROPERTY =
        new PropertyInfo("description", "Description", "General") {
            public Object getValue(Object obj) {
                return ((DataField) obj).getDescription();
            }

        }.setDescription("Description of the field");

    /**
     * Exposes the type as its string form; a null type would fail here.
     */
    public static final PropertyInfo TYPE_PROPERTY =
        new PropertyInfo("type", "Type", "General") {
            public Object getValue(Object obj) {
                return ((DataField) obj).getType().toString();
            }

        }.setDescription("Type of the field");

    public static final PropertyInfo DEFAULT_VALUE_PROPERTY =
        new PropertyInfo("defaultValue", "Default Value", "General") {
            public Object getValue(Object obj) {
                return ((DataField) obj).getDefaultValue();
            }

        }.setDescription("Default value for the field");

    /**
     * One static property list shared by all fields and returned by getPropertyInfos.
     */
    static PropertyInfos props = new PropertyInfos(new PropertyInfo[]{
        NAME_PROPERTY,
        ALIAS_NAME_PROPERTY,
        DESCRIPTION_PROPERTY,
        TYPE_PROPERTY,
        DEFAULT_VALUE_PROPERTY
    });

    protected String name;
    protected String detailedName;
    private DesignerType designerType;
    private String description;
    // Column/Field alias name.
    protected String aliasName;
    // User defined field hides this field.
    protected boolean hidden;
    // User defined field disables the data conversion from the Input field.
    protected boolean disabled;

    /**
     * Set by setParentFormat; null means unattached, and every upward walk in this class starts
     * here.
     */
    protected DataFormat parentFormat;

    /**
     * Holds the optional/required state that isOptional, isRequired and getMinOccurs read.
     */
    private boolean nullable;

    /**
     * Null until set; setNullable turns null into "".
     */
    private String defaultValue;

    /**
     * The explicitly set format only; getFormat adds the date/time default when this is null.
     */
    private String format;
    // Set to true, if this field is added dynamically at runtime.
    protected boolean synthesized;

    /**
     * Mangled name - Java identifier for this field's name.
     */
    protected transient String mangledName;

    /**
     * Stored as CommentInfo; diffField compares its string form through getCommentString.
     */
    protected CommentInfo comment;
}
