/*
 * An internal message format that supports sections and single inheritance from a base format. The
 * base is found through a parent InternalMessage that is loaded and called by reflection, so
 * without that class no base is ever found. Inherited fields fill the front of the field list up
 * to getBaseFormatEndIndex, and this format's own additions are forced after that block.
 * synchronizeFields refreshes the inherited block from the base, or clears it when there is no
 * base or a cycle, and validate runs it first. The edit checks stop inherited fields from being
 * modified and stop them from taking non-inherited children.
 */
package com.ixnodor.transform.design;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Represents internal message format.
 */
public class NormalizedFormat extends DataFormat {

    public static final String PLATFORM_SPECIFIC_INFO = "Platform Specific Info";

    private String baseMessageName;
    private static final long serialVersionUID = -8087809532704668764L;
    /**
     * A static cache shared by every instance and filled by getDataTypes.
     */
    static DesignerType[] normalizedTypes;

    public NormalizedFormat() {
        this("");
    }

    public NormalizedFormat(String name) {
        super(name);
        setSectionSupported(true);
    }

    public String getBaseMessageName() {
        return baseMessageName;
    }

    public void setBaseMessageName(String baseMessageName) {
        this.baseMessageName = baseMessageName;
    }

    public String getDisplayName() {
        return "Internal Format";
    }

    public DesignerType[] getTypes() {
        return getDataTypes();
    }

    public static DesignerType[] getDataTypes() {
        // The first call builds the array and stores it. Later calls return that same array
        // instance.
        if (normalizedTypes == null) {
            synchronized (NormalizedFormat.class) {
                List paramTypeList = new ArrayList(Arrays.asList(DataTypeConstants.getFieldDataTypes()));
                // The raw message type is available only in normalized formats, on top of the
                // common field types.
                paramTypeList.add(DataTypeConstants.DESIGNER_RAW_MESSAGE_TYPE);
                DesignerType dataTypes[] = (DesignerType[])
                        paramTypeList.toArray(new DesignerType[paramTypeList.size()]);
                normalizedTypes = dataTypes;
            }
        }
        return normalizedTypes;
    }

    private void readObject(ObjectInputStream oos) throws IOException, ClassNotFoundException {
        // Deserialization does not run this class's constructor, so section support is turned on
        // again here.
        oos.defaultReadObject();
        setSectionSupported(true);
    }

    /**
     * validation.
     *
     * @param msgListener listener for any error generated if validation fails.
     */
    public void validate(ValidationMessageListener msgListener) {
        // Inherited fields are refreshed before validation, so super.validate sees the base's
        // current fields.
        synchronizeFields();
        super.validate(msgListener);
        NormalizedFormat base = getBaseNormalizeFormat();
        // A base whose message has synthesized fields cannot be inherited, and this is reported as
        // an error on the derived format.
        if (base != null && base.hasSynthesizedFields()) {
            msgListener.validationError("", "Message '" + base.getName() + "' containing synthesized fields cannot be inherited. " +
                    "Check whether the base message contains Persistence Designer and " +
                    "whether the primary key field is synthesized automatically.", null, "");
        }

    }

    public void addField(DataField fld, int index) {
        // The index is checked against the inherited block only for fields that are not inherited.
        super.addField(fld, fixAddIndex(fld.isInherited(), index));
    }

    public void addSection(DataFieldSection sec, int index) {
        super.addSection(sec, fixAddIndex(sec.isInherited(), index));
    }

    public com.ixnodor.transform.design.DataFieldSection addSection(String secName, int index) {
        return super.addSection(secName, fixAddIndex(false, index));
    }

    public DataField addField(String fldName, DesignerType type, int index) {
        return super.addField(fldName, type, fixAddIndex(false, index));
    }

    private int fixAddIndex(boolean isInheritedField, int index) {
        // Inherited fields keep their requested position, because they are the ones that fill the
        // inherited block.
        if (isInheritedField)
            return index;
        int baseIndex = getBaseFormatEndIndex();
        // Example: with 3 inherited fields, a request for index 1 becomes 3 and a request for
        // index 5 stays 5.
        return Math.max(baseIndex, index);
    }

    /**
     * return the frame work on which the given field is originally defined on.
     */
    public DataFormat getOriginalFieldFormat(DataField fld) {
        // Follows the base chain by qualified name until it reaches a format where the field is
        // not marked inherited. If no base has the field, this format is returned.
        NormalizedFormat baseFormat = getBaseNormalizeFormat();
        if (baseFormat != null) {
            DataField baseField = baseFormat.getQualifiedField(fld.getQualifiedName(), true);
            if (baseField != null) {
                if (!baseField.isInherited())
                    return baseFormat;
                else
                    return baseFormat.getOriginalFieldFormat(baseField);
            }
        }
        return this;
    }

    public static void copyFieldsToDerivedFormat(DataFormat src, DataFormat destination) {
        try {
            // The updater is looked up by name and given true as its third argument. Any
            // exception, including the class being absent, is caught and ignored, so no fields are
            // copied.
            Method method = Class.forName("com.ixnodor.transform.design.NormalizedFormatUpdater")
                    .getMethod("copyFieldsToDerivedFormat", DataFormat.class, DataFormat.class, boolean.class);
            method.invoke(null, src, destination, Boolean.TRUE);
        } catch (Exception ex) {
            //do nothing.
        }
    }

    private void updateBaseFields() {
        // With a cycle, the inherited block is cleared instead of synchronizing the base, which
        // would recurse back into this format without end.
        if (isInheritanceCycle()) {
            removeInheritedFields();
        } else {
            NormalizedFormat base = getBaseNormalizeFormat();
            if (base != null) {
                // The base is synchronized first so that its own inherited fields are in place
                // before they are copied, which carries fields down a chain of several levels.
                base.synchronizeFields();
                NormalizedFormat.copyFieldsToDerivedFormat(base, this);
            } else {
                removeInheritedFields();
            }
        }
    }

    public void checkAndFixInheritanceCycle() {
        if (isInheritanceCycle()) {
            // Clears the base message name when the base chain contains a cycle.
            setBaseMessageName("");
        }
    }

    public boolean isInheritanceCycle() {
        NormalizedFormat base = getBaseNormalizeFormat();
        while (base != null) {
            // Example: with A based on B and B based on A, the walk from A goes to B and then back
            // to A, so it returns true.
            if (base == this) {
                return true;
            }
            // A format that is its own base also counts as a cycle.
            if (base == base.getBaseNormalizeFormat()) {
                return true;
            }
            base = base.getBaseNormalizeFormat();
        }
        return false;
    }

    public void synchronizeFields() {
        updateBaseFields();
    }

    public com.ixnodor.transform.design.NormalizedFormat getBaseNormalizeFormat() {
        IDesignElement parent = getParent();

        try {
            // InternalMessage is looked up by name and called reflectively
            Class imClass = getClass().getClassLoader().loadClass("com.ixnodor.transform.design.InternalMessage");
            // Only an InternalMessage parent can supply a base, so other parents mean no
            // inheritance.
            if (!imClass.isInstance(parent)) {
                return null;
            }
            Method method = imClass.getMethod("getBaseNormalizeFormat");

            // The result must be a MessageNormalizedFormat. Any other type, or any reflective
            // failure, ends in the catch and gives null.
            com.ixnodor.transform.design.MessageNormalizedFormat base =
                    (com.ixnodor.transform.design.MessageNormalizedFormat) method.invoke(parent);
            return base;
        } catch (Exception ex) {
            return null;
        }
    }

    private boolean hasSynthesizedFields() {
        try {
            IDesignElement parent = getParent();

            // InternalMessage is looked up by name and called reflectively
            Class imClass = getClass().getClassLoader().loadClass("com.ixnodor.transform.design.InternalMessage");
            // Returns false for parents that are not an InternalMessage.
            if (!imClass.isInstance(parent)) {
                return false;
            }
            Method method = imClass.getMethod("hasSynthesizedFields");

            boolean success = ((Boolean) method.invoke(parent)).booleanValue();
            return success;
        } catch (Exception ex) {
            // On failure the error is logged and the format is treated as having no synthesized
            // fields.
            log.error("Error when checking for synthesized fields", ex);
            return false;
        }
    }

    public boolean isBaseFormat(DataFormat fw) {
        NormalizedFormat base = getBaseNormalizeFormat();
        if (base != null) {
            // Returns true when fw appears anywhere in the base chain. The superclass check is
            // used only when there is no base.
            if (fw == base) {
                return true;
            }
            return base.isBaseFormat(fw);
        }
        return super.isBaseFormat(fw);
    }

    public DataField createField(String name, DesignerType ft) {
        NormalizedField newfld = new NormalizedField(name, ft);
        // Each new field records the root format's name, so fields created in nested sections
        // still point to the top-level message.
        newfld.setMessageName(this.getRootFormat().getName());
        return newfld;
    }

    public com.ixnodor.transform.design.DataFieldSection createSection(String name) {
        // Each new section gets its own nested NormalizedFormat with the same name.
        DataFieldSection nf = new DataFieldSection(name, new NormalizedFormat(name));
        nf.setMessageName(this.getRootFormat().getName());
        return nf;
    }

    protected List getDefinedFields() {
        List toRet = new ArrayList();
        // Returns only this format's own fields. Example: with 2 inherited fields and 5 available,
        // it returns the fields at indexes 2 to 4.
        for (int i = getBaseFormatEndIndex(); i < getFieldCountAvailable(); ++i) {
            DataField fld = getField(i);
            toRet.add(fld);
        }
        return toRet;
    }

    public void find(DesignElementFindProperties findProps, FindMessageListener findhandler) {
        super.find(findProps, findhandler);
    }

    public void diff(IDesignElement with, DiffMessageListener listener) {
        super.diff(with, listener);
        NormalizedFormat nf = (NormalizedFormat) with;
        // Root-section platform info and field attributes are compared only between two top-level
        // formats, not between nested section formats.
        if (getParentFormat() == null && nf.getParentFormat() == null) {
            DataFieldSection rs1 = getRootSection();
            DataFieldSection rs2 = nf.getRootSection();
            rs1.diffPlatformSpecificInfos(rs2, listener);
            rs1.diffFieldAttributes(rs2, listener);

        }
    }

    private boolean isInheritedField(DataField fld) {
        // A field counts as inherited if it, or any section enclosing it, is inherited. The check
        // recurses up to a null parent section.
        return fld != null && (fld.isInherited() || isInheritedField(fld.getParentSection()));
    }

    public boolean canParent(DataField fld, DataField possibleChild) {
        if (super.canParent(fld, possibleChild)) {
            // An inherited parent may only take inherited children, while a parent that is not
            // inherited may take any child the superclass allows.
            return !isInheritedField(fld) || isInheritedField(possibleChild);
        }
        return false;
    }

    public boolean isTopLevelField(DataField fld) {
        return super.isTopLevelField(fld);
    }

    public boolean canModify(DataField fld) {
        // Inherited fields, and fields inside inherited sections, can only be changed in the base
        // format.
        return !isInheritedField(fld) && super.canModify(fld);
    }

    public boolean canDelete(DataField fld) {
        return super.canDelete(fld);
    }


}
