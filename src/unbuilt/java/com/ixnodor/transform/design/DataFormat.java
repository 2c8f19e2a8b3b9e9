package com.ixnodor.transform.design;

import com.ixnodor.transform.design.platform.XMLPlatformSpecificFieldInfo;
import com.ixnodor.transform.design.xml.XMLFieldType;
import com.ixnodor.transform.util.MultiHashMap;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.diff.AbstractElementComparator;
import com.ixnodor.transform.util.diff.ListMatcher;
import com.ixnodor.transform.util.diff.ObjectMatch;
import com.ixnodor.transform.util.xml.QName;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Contains all the information about the data format. It containts a list of <code>DataField</code>
 * instances. It also represents the <code>DESIGNER_DATAOBJECT_TYPE</code> type. <code>DataFormats</code> may
 * be inherited by other formats.
 */
public class DataFormat extends DesignElement implements Cloneable, DesignerType {
    private DataFieldSection rootSection;

    /**
     * Name-based defaults: "Header" and "Trailer" get their own types, and every other name,
     * including "Data" and "RecordData", becomes a record data format. A null name throws.
     */
    public DataFormat(String name) {
        super(name);

        if (name.equals("Header")) {
            formatType = HEADER_FORMAT_TYPE;
        } else if (name.equals("RecordData") || name.equals("Data")) {
            formatType = RECORD_DATA_FORMAT_TYPE;
        } else if (name.equals("Trailer")) {
            formatType = TRAILER_FORMAT_TYPE;
        } else {
            formatType = RECORD_DATA_FORMAT_TYPE;
        }

    }

    /**
     * Returns the first common format object (which is same or higher in position) tha two given formats
     * have.
     * 
     * @return the first common format or null if none exist.
     */
    public static DataFormat getCommonAncestor(DataFormat df1, DataFormat df2) {
        // Checks each ancestor of df1, nearest first, against every ancestor of df2, so the result
        // is the closest shared format. A format counts as its own ancestor, and formats in
        // separate trees give null.
        DataFormat currentDF1 = df1;
        while (currentDF1 != null) {
            DataFormat currentDF2 = df2;
            while (currentDF2 != null) {
                if (currentDF1 == currentDF2) {
                    return currentDF1;
                }
                currentDF2 = currentDF2.getParentFormat();
            }
            currentDF1 = currentDF1.getParentFormat();
        }
        return null;
    }

    public DataFieldSection getRootSection() {
        DataFieldSection parent = getParentSection();
        if (parent == null) {
            if (rootSection == null) {
                DataFormat root = new DataFormat("Root");
                // The root section is built once and cached. It wraps this format and is placed in
                // a throwaway "Root" format, so the section has a parent format of its own.
                rootSection = createSection(getName(), this);
                rootSection.setRepeating(false);
                rootSection.setOptional(false);
                root.addSection(rootSection);
                // It is a hack, we should be able to access 'this' format from inside rootSection.
                // As we won't be using the same format object being created in this function, we should be
                // ok.
                setParentSection(null);

            }
            return rootSection;
        } else {
            // A nested format shares the single root section of its top-level format.
            return getRootFormat().getRootSection();
        }
    }

    public DataFieldSection getParentSectionIncludeRoot() {
        DataFieldSection parentSection = getParentSection();
        if (parentSection == null) {
            parentSection = getRootSection();
        }
        return parentSection;
    }

    public void setSectionSupported(boolean supportsSection) {
        this.supportsSection = supportsSection;

    }

    public boolean isSectionSupported() {
        return supportsSection;
    }

    /**
     * Returns the depth of the format. The root section will be on depth 1, its immediate child sections
     * will be on depth 2 and so on.
     */
    public int getDepth() {
        if (parentSection == null) {
            return 1;
        } else {
            return parentSection.getSectionDepth() + 1;
        }
    }

    /**
     * Same as getFieldCount().
     */
    public int getFieldCountAvailable() {
        return dataFields.size();
    }

    /**
     * @return the number of fields, including the inherited fields, that are part of this format.
     */
    public int getFieldCount() {
        return dataFields.size();
    }

    /**
     * Returns an unmodifiable list of all the fields. Use this method to iterate through all the fields.
     */
    public List asList() {
        return Collections.unmodifiableList(dataFields);
    }

    public int getTotalFieldCount() {
        // Counts this level plus, recursively, the contents of every nested section. Example: 3
        // fields, one of them a section holding 2 fields, gives 5. Returning 0 for a reference
        // also keeps the count from following a reference back into itself.
        int totalFieldCount = dataFields.size();
        if (isReference()) {
            // reference formats are not counted.
            return 0;
        }
        for (int i = 0; i < getFieldCountAvailable(); ++i) {
            DataField fld = getField(i);
            if (fld instanceof DataFieldSection) {
                DataFieldSection sec = (DataFieldSection) fld;
                totalFieldCount += sec.getSectionFormat().getTotalFieldCount();
            }
        }
        return totalFieldCount;
    }

    public DesignerType[] getTypes() {
        return DataTypeConstants.getFieldDataTypes();
    }

    public DesignerType getDefaultFieldType() {
        return DataTypeConstants.DESIGNER_STRING_TYPE;
    }

    public String getDefaultFieldName() {
        return "New Field";
    }

    public String getDefaultSectionName() {
        return "New Section";
    }

    /**
     * Get number of fields, optionally excluding the disabled ones.
     */
    public int getFieldCount(boolean ignoreDisabled) {
        // Example: 5 fields with 2 disabled gives 3 when ignoreDisabled is true, and 5 otherwise.
        return dataFields.size() - (ignoreDisabled ? getDisabledCount() : 0);
    }

    /**
     * Get number of fields that are disabled.
     */
    private int getDisabledCount() {
        int count = 0;
        for (int i = 0; i < getFieldCountAvailable(); ++i) {
            DataField fld = (DataField) dataFields.get(i);
            if (!fld.isEnabled()) {
                ++count;
            }
        }
        return count;
    }

    /**
     * @return the number of fields in the format, excluding the inherited fields.
     */
    public int getFormatFieldCount() {
        int count = 0;
        for (int i = 0; i < getFieldCountAvailable(); ++i) {
            DataField fld = getField(i);
            if (!fld.isInherited()) {
                ++count;
            }
        }
        return count;
    }

    /**
     * For base formats, the inherted fields comes before the self declared fields. This method returns the
     * last field index of the base format, which is equivalent to the index just before the index of the
     * first field not part of this format.
     */
    public int getBaseFormatEndIndex() {
        for (int i = 0; i < getFieldCountAvailable(); i++) {
            DataField fld = (DataField) dataFields.get(i);
            if (!fld.isInherited()) {
                return i - 1;
            }
        }
        return getFieldCountAvailable() - 1;
    }

    /**
     * This method removes the fields that are inherited.
     */
    public void removeInheritedFields() {
        // Removes index + 1 fields from the front, which is exactly the inherited prefix.
        int index = getBaseFormatEndIndex();
        if (index != -1) {
            ListIterator it = dataFields.listIterator();
            for (int i = 0; i <= index; i++) {
                it.next();
                it.remove();
            }
        }
    }

    public DataField getField(int index) {
        return (DataField) dataFields.get(index);
    }

    public int getFieldIndex(DataField toFind) {
        int count = getFieldCountAvailable();
        for (int i = 0; i < count; ++i) {
            DataField fld = this.getField(i);
            if (fld == toFind) {
                return i;
            }
        }
        return -1;
    }

    public DataField getField(String name) {
        return getField(name, 0);
    }

    public DataField getField(String name, int searchFrom) {
        int index = findField(name, searchFrom);
        if (index != -1) {
            return getField(index);
        }
        return null;
    }

    public DataFieldSection getSection(String name, int searchFrom) {
        DataField fld = getField(name, searchFrom);
        if (fld instanceof DataFieldSection) {
            return (DataFieldSection) fld;
        }
        return null;

    }

    public DataFieldSection getSection(String name) {
        return getSection(name, 0);

    }

    /**
     * Finds the first field with the given alias name. Optionally, all the child sections are also searched
     * recursively.
     */
    public DataField findFieldWithAliasName(String name, boolean recurse) {
        if (isReference()) {
            return null;
        }
        int count = getFieldCountAvailable();
        for (int i = 0; i < count; ++i) {
            DataField f = getField(i);
            String alias = f.getAliasName();
            if (alias != null && alias.equals(name)) {
                return f;
            }
            if (recurse && f instanceof DataFieldSection) {
                DataFieldSection sec = (DataFieldSection) f;
                DataField fld = sec.getSectionFormat().findFieldWithAliasName(name, true);
                if (fld != null) {
                    return fld;
                }
            }
        }
        return null;
    }

    /**
     * Finds the first field with the given alias name at the top level.
     */
    public DataField findFieldWithAliasName(String name) {
        int count = getFieldCount();
        for (int i = 0; i < count; i++) {
            DataField fld = getField(i);
            String alias = fld.getAliasName();
            if (alias != null && alias.equals(name)) {
                return fld;
            }
        }
        return null;
    }

    /**
     * Returns the filed that's possibly a nested field name.
     * 
     * @param name
     *            A string separated by '.' representing the nested field names. Ex. PARTY.ID.ACCOUNT
     */
    public DataField getQualifiedField(String name) {
        return getQualifiedField(name, false);
    }

    /**
     * Returns the filed that's possibly a nested field name.
     * 
     * @param name
     *            A string separated by '.' representing the nested field names. Ex. PARTY.ID.ACCOUNT
     * @param includeMangledName
     *            if true, the mangled name is used for identifying the field.
     */
    public DataField getQualifiedField(String name, boolean includeMangledName) {
        return getQualifiedField(name, includeMangledName, isRootFormat());
    }

    /**
     * @param useRootAlias
     *            if true, alias names are also searched for the first part of the name.
     */
    public DataField getQualifiedField(String name, boolean includeMangledName, boolean useRootAlias) {
        if (name == null) {
            return null;
        }

        // Split off the first part of the qualified name.
        String fldName = name;
        String rest = null;
        int dotIndex = name.indexOf('.');
        if (dotIndex != -1) {
            fldName = name.substring(0, dotIndex);
            rest = name.substring(dotIndex + 1);
        }
        DataField aliasFld = null;
        DataField fld = getField(fldName, includeMangledName);
        if (useRootAlias && fld == null) {// Try the alias name.
            aliasFld = findFieldWithAliasName(fldName, true);
        }
        logassert(fld == null || aliasFld == null, "Matched an alias name as well as a field name " + fldName);
        fld = aliasFld != null ? aliasFld : fld;

        if (fld != null) {
            if (rest == null) {
                return fld;
            } else {
                // A remaining path under a non-section field leads to null.
                if (fld instanceof DataFieldSection) {
                    DataFieldSection section = (DataFieldSection) fld;
                    // pass false to useRootAlias.
                    return section.getSectionFormat().getQualifiedField(rest, includeMangledName, false);
                }
            }
        }
        return null;
    }

    public DataField getField(String name, boolean includeMangledName) {
        int index = findField(name, includeMangledName);
        if (index != -1) {
            return getField(index);
        }
        return null;
    }

    public DataField createField(String name, String type) {
        return createField(name, getDesignerType(type));
    }

    /**
     * Creates a new DataField without adding it in the list of fields.
     */
    public DataField createField(String name, DesignerType type) {
        DataField nf = new DataField(name, type);
        return nf;
    }

    public DataFieldSection createSection(String name) {
        DataFieldSection nf = new DataFieldSection(name);
        return nf;
    }

    public DataFieldSection createSection(String name, DataFormat df) {
        DataFieldSection nf = new DataFieldSection(name, df);
        return nf;
    }

    /**
     * Add a field in between. Subsequent fields will be shifted by 1.
     */
    public DataField addField(String name, DesignerType type, int index) {
        DataField nf = createField(name, type);
        nf.setParentFormat(this);
        // Vector.add throws for an index outside 0..size; addField(DataField, int) appends
        // instead.
        dataFields.add(index, nf);
        return nf;
    }

    /**
     * Add a section in between. Subsequent fields will be shifted by 1.
     */
    public DataFieldSection addSection(String name, int index) {
        DataFieldSection sec = this.createSection(name);
        sec.setParentFormat(this);
        // An index at or beyond the size appends, but a negative index still throws.
        if (index < dataFields.size()) {
            dataFields.add(index, sec);
        } else {
            dataFields.add(sec);
        }
        return sec;
    }

    /**
     * Add a field in between. Subsequent fields will be shifted by 1.
     */
    public void addField(DataField fld, int index) {
        // TODO throw exception if fld is already added in this format or in
        // some other format?
        fld.setParentFormat(this);
        this.addFieldAt(fld, index);
    }

    private void addFieldAt(DataField fld, int index) {
        // Any index outside 0..size-1, including a negative one, appends to the end.
        if (index < dataFields.size() && (index >= 0)) {
            dataFields.add(index, fld);
        } else {
            dataFields.add(fld);
        }
    }

    public void addSection(DataFieldSection fld, int index) {
        fld.setParentFormat(this);
        this.addFieldAt(fld, index);
    }

    public void addField(DataField fld) {
        fld.setParentFormat(this);
        dataFields.add(fld);
    }

    public DataField addField(String name, DesignerType type) {
        DataField nf = createField(name, type);
        nf.setParentFormat(this);
        dataFields.add(nf);
        return nf;
    }

    public DataField addField(String name, String type) {
        DataField nf = createField(name, type);
        nf.setParentFormat(this);
        dataFields.add(nf);
        return nf;
    }

    public void addSection(DataFieldSection fld) {
        fld.setParentFormat(this);
        dataFields.add(fld);
    }

    public DataFieldSection addSection(String name) {
        DataFieldSection nf = createSection(name);
        nf.setParentFormat(this);
        dataFields.add(nf);
        return nf;
    }

    /**
     * @return true if field removed, false otherwise.
     */
    public boolean removeField(String name) {
        // Removes only the first field with that name and leaves its parent link in place.
        int index = findField(name);
        if (index != -1) {
            dataFields.remove(index);
            return true;
        }
        return false;
    }

    public boolean swapField(int index, int newIndex) {
        // Both indices must be within 0..size-1; otherwise nothing changes and false is returned.
        if (newIndex < 0 || index < 0) {
            return false;
        }
        if (newIndex >= dataFields.size() || index >= dataFields.size()) {
            return false;
        }
        Object obj = dataFields.get(newIndex);
        dataFields.set(newIndex, dataFields.get(index));
        dataFields.set(index, obj);
        return true;

    }

    public static void moveField(DataField fld, int toAddIndex) {
        DataFormat parentFormat = fld.getParentFormat();
        int foundIndex = parentFormat.getFieldIndex(fld);
        if (foundIndex == toAddIndex) {
            return;
        }
        // A failed move is logged with a stack trace rather than thrown.
        if (!(parentFormat.moveField(foundIndex, toAddIndex))) {
            log.error("Cannot move field", new Exception());
        }
    }

    /**
     * Assumes a valid source index.
     */
    public boolean moveField(int index, int newIndex) {
        if (newIndex < 0) {
            return false;
        }
        if (newIndex >= dataFields.size()) {
            return false;
        }
        Object obj = dataFields.remove(index);
        dataFields.add(newIndex, obj);
        return true;

    }

    /**
     * @param toAdd
     *            is filled with fields that have non-null alias names.
     */
    protected void getFieldsWithAliasName(List toAdd) {
        int count = getFieldCountAvailable();
        for (int i = 0; i < count; ++i) {
            DataField fld = (DataField) dataFields.get(i);
            String aliasName = fld.getAliasName();
            if (aliasName != null) {
                toAdd.add(fld);
            }
            if (fld instanceof DataFieldSection) {
                DataFieldSection sec = (DataFieldSection) fld;
                sec.getSectionFormat().getFieldsWithAliasName(toAdd);
            }
        }
    }

    /**
     * Gets the names of the top level fields in this format.
     * <p>
     * The returned Set is modifiable, i.e. a new set is return every time.
     */
    public Set getTopLevelFieldNames() {
        Set names = new HashSet();
        int count = getFieldCountAvailable();
        for (int i = 0; i < count; i++) {
            DataField fld = (DataField) dataFields.get(i);
            names.add(fld.getName());
        }
        return names;
    }

    /**
     * Aliases are collected from every nested section, so this runs only for the root format. For
     * each alias the checks go in this order: clash with a top-level field name, duplicate of an
     * earlier alias, then Java identifier rules. Only the second and later copies of a duplicate
     * are reported.
     */
    protected void validateAliasNames(final ValidationMessageListener listener) {
        List fields = new ArrayList();
        getFieldsWithAliasName(fields);
        Set allNames = new HashSet();
        Set fieldNames = getTopLevelFieldNames();
        for (int i = 0; i < fields.size(); ++i) {
            DataField fld = (DataField) fields.get(i);
            String aliasName = fld.getAliasName();
            if (aliasName != null) {
                if (fieldNames.contains(aliasName)) {
                    // ideally we must check the child fields of the parent sections also till they are declared
                    // in this format. For now let us not do this, as its a rare case.
                    String withInSection = isRootFormat() ? "" : " in section '" + getQualifiedName() + "'";
                    listener.validationError("", "The alias name used for for the field '" + fld.getName() + "'"
                        + withInSection + " is same as the name of a top-level field.", fld, "Alias Name");
                } else if (allNames.contains(aliasName)) {
                    String withInSection = isRootFormat() ? "" : " in section '" + getQualifiedName() + "'";
                    listener.validationError("", "Duplicate alias name for field '" + fld.getName() + "'"
                        + withInSection, fld, "Alias Name");
                } else {
                    ValidationHelper.checkJavaIdentifier(aliasName, listener, "Alias name for field "
                        + fld.getQualifiedName(), fld,
                            "Alias Name");

                }
                // Recorded even after an error, so a third copy of the same alias is reported as
                // well.
                allNames.add(aliasName);
            }

        }
    }

    /**
     * Force validate the format.
     */
    public void validate(final ValidationMessageListener listener) {
        // Validate the alias names.
        if (isRootFormat()) {
            validateAliasNames(listener);
        }

        // Check if there are any duplicate fields.
        checkDuplicateFields(listener);

        // check each fields.
        int count = getFieldCountAvailable();
        for (int i = 0; i < count; ++i) {
            DataField fld = (DataField) dataFields.get(i);
            fld.validate(listener);

        }
    }

    /**
     * Only the top level is checked; nested sections check themselves through DataField.validate.
     * Three fields named X produce two errors.
     */
    public void checkDuplicateFields(final ValidationMessageListener listener) {
        // Check for duplicate fields
        int count = getFieldCount();
        HashSet nameSet = new HashSet();
        for (int i = 0; i < count; ++i) {
            DataField fld = getField(i);
            if (nameSet.contains(fld.getName())) {
                listener.validationError("DF1004", "Duplicate field '" + fld.getName() + "'"
                    + (isRootFormat() ? "" : " in section '" + getQualifiedName() + "'"), fld, null);
            }
            nameSet.add(fld.getName());
        }
    }

    /**
     * Returns the qualified name.
     */
    public String getQualifiedName() {
        // The root format has an empty qualified name; a nested format takes the name of its
        // parent section.
        if (parentSection != null) {
            return parentSection.getQualifiedName();
        }
        return ""; // blank for root format.
    }

    public void removeField(int index) {
        dataFields.remove(index);
    }

    public boolean removeField(DataField fld) {
        return dataFields.remove(fld);
    }

    public void removeAllFields() {
        dataFields.clear();
    }

    public int findField(String name) {
        return findField(name, 0);
    }

    public int findField(String name, int searchForm) {
        if (name == null) {
            return -1;
        }
        for (int i = searchForm; i < dataFields.size(); ++i) {
            DataField nf = (DataField) dataFields.get(i);
            if (nf.getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    public int findField(String name, boolean includeMangledName) {
        if (name == null) {
            return -1;
        }
        int count = getFieldCount();
        for (int i = 0; i < count; ++i) {
            DataField nf = getField(i);
            if (nf.getName().equals(name)) {
                return i;
            }
            if (includeMangledName && nf.getMangledName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    public boolean contains(DataField fld) {
        return dataFields.contains(fld);
    }

    /**
     * Returns true if the field is contained in this format or in one of its nested sections, following
     * the parent links of the field.
     */
    public boolean contains(DataField fld, boolean checkChildren) {
        DataField currentField = fld;
        DataFormat parentFormat = currentField.getParentFormat();
        while (parentFormat != null) {
            if (parentFormat.contains(currentField)) {
                if (parentFormat == this) {
                    return true;
                }
                currentField = parentFormat.getParentSection();
                if (currentField == null) {
                    return false; // reached the top
                }
                parentFormat = currentField.getParentFormat();
            } else {
                return false;
            }
        }
        return false;
    }

    public DataFieldSection getParentSection() {
        return parentSection;
    }

    /**
     * This should usually called from DataField.setParentFormat().
     */
    public void setParentSection(DataFieldSection parentSection) {
        this.parentSection = parentSection;
    }

    public DataFormat getParentFormat() {
        if (parentSection != null) {
            return parentSection.getParentFormat();
        }
        return null;
    }

    /**
     * Returns this format if this is the root format.
     */

    public DataFormat getRootFormat() {
        // Falls back to this format when the parent section reports no root format.
        if (parentSection != null) {
            DataFormat dataFormate = parentSection.getRootFormat();
            return dataFormate == null ? this : dataFormate;
        }
        return this;
    }

    /**
     * Returns true if there is any parent format is missing. This is usually caused because the format was
     * reinitialized and all sections were rebuild.
     */
    public boolean isOrphanedFormat() {
        // True when any section on the way up has lost its parent format.
        if (parentSection != null) {
            DataFormat dataFormate = parentSection.getParentFormat();
            return dataFormate == null ? true : dataFormate.isOrphanedFormat();
        }
        return false;
    }

    /**
     * Fields come back with their parent links restored to this instance after deserialization.
     */
    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        ois.defaultReadObject();

        for (int i = 0; i < dataFields.size(); ++i) {
            DataField nf = (DataField) dataFields.get(i);
            nf.setParentFormat(this);
        }
    }

    /**
     * Returns true if the given formatis an grand parent of this format via parent section.
     */
    public boolean isAncestor(DataFormat df) {
        if (parentSection != null) {
            DataFormat parentFormat = parentSection.getParentFormat();
            if (parentFormat == df) {
                return true;
            }
            if (parentFormat != null) { // TODO shouln't we avoid recursion?
                return parentFormat.isAncestor(df);
            }
        }
        return false;
    }

    /**
     * In this method, we consider an inner section or formats as child of parent section or formats. It
     * iterates till the top of <code>accessed</code>'s format hierarchy looking for the section specified by
     * <code>base</code> field. A null base is ancestor of any field.
     * 
     * @return true, if access to <code>accessed</code> field is legal from <code>base</code> field.
     */
    public static boolean isFieldInHierarchy(DataField base, DataField accessed) {
        return isFieldInHierarchy(base == null ? null : base.getParentFormat(), accessed);
    }

    /**
     * Access goes from inner to outer. The call is true when the accessed field's format encloses
     * the base's format, or when both share one format. A null base, or an accessed field at root
     * level, always yields true, because null stands for the root, which encloses everything.
     */
    public static boolean isFieldInHierarchy(DataFormat base, DataField accessed) {
        // go to the section for which accessed is to be checked.
        DataFieldSection accessedSection = accessed.getParentFormat().getParentSection();
        DataFieldSection baseSection = base == null ? null : base.getParentSection();
        // check if it is in the same format, ok.
        if (baseSection == accessedSection) {
            return true;
        }
        // see if base is parent.
        return isParent(accessedSection, baseSection);

    }

    /**
     * Returns true if both the fields belong to the same format.
     */
    public static boolean isSiblings(DataField field1, DataField field2) {
        if (field1.getParentFormat() == field2.getParentFormat()) {
            return true;

        }
        return false;
    }

    /**
     * Returns true if "parent" is parent of the "child" section.
     */
    public static boolean isParent(DataFieldSection parent, DataFieldSection child) {
        if (child == null) {
            return false;
        }
        if (parent == null) {
            return true;
        }
        DataFieldSection temp = child.getParentFormat().getParentSection();
        while (temp != null) {
            if (temp == parent) {
                return true;
            }
            temp = temp.getParentFormat().getParentSection();
        }
        return false;
    }

    /**
     * Returns an iterator to extract field instances .
     */
    public Iterator fieldIterator() {
        return dataFields.iterator();

    }

    public Iterator inOrderIterator() {
        return inOrderIterator(0);
    }

    public List getAllFields() {
        return getAllFields(this);
    }

    static List getAllFields(DataFormat df) {
        Set references = new HashSet();
        List allFields = new ArrayList();
        getAllFields(df, references, allFields, df.getDepth());
        return allFields;

    }

    /**
     * Follows the reference chain to its end. If the chain ends in null, src itself is returned.
     */
    public static DataFormat getReferenceFormat(DataFormat src) {
        DataFormat ref = src;
        while (ref != null && ref.isReference()) {
            ref = ref.getReferenceFormat();
        }
        return ref == null ? src : ref;
    }

    /**
     * Depth-first listing: each field is added before the contents of its section. The references
     * set holds only the resolved targets on the current path and is emptied on the way back, so
     * the same reference in two sibling branches is expanded both times. Only a reference nested
     * inside itself is cut off.
     */
    static void getAllFields(DataFormat df, Set references, List allFields) {
        int fieldCount = df.getFieldCountAvailable();
        DataFormat srcReference = null;
        if (df.isReference()) {
            srcReference = getReferenceFormat(df);
            if (references.contains(srcReference)) {
                log.warn("Ignoring recursive field " + srcReference.getQualifiedName());
                return;
            }
            // Reference formats are counted through getFieldCount() rather than
            // getFieldCountAvailable().
            fieldCount = df.getFieldCount();
            references.add(srcReference);
        }
        for (int i = 0; i < fieldCount; ++i) {
            DataField fld = df.getField(i);
            allFields.add(fld);
            if (fld instanceof DataFieldSection) {
                DataFieldSection sec = (DataFieldSection) fld;
                getAllFields(sec.getSectionFormat(), references, allFields);
            }
        }
        if (srcReference != null) {
            references.remove(srcReference);
        }
    }

    private static int DEPTH_MAX = 10;
    private static final int ADJUSTED_DEPTH_MAX = 6;

    /**
     * Walks the tree depth-first, like the three-argument overload, but caps how deep reference
     * formats are expanded. Below DEPTH_MAX a reference uses getFieldCount(); at or beyond it only
     * getFieldCountAvailable() is used, and a format with no available fields ends the walk.
     */
    private static void getAllFields(DataFormat df, Set references, List allFields, int depth) {
        int fieldCount = df.getFieldCountAvailable();
        DataFormat srcReference = null;
        if (depth >= DEPTH_MAX && fieldCount <= 0) {
            return;
        }
        if (df.isReference()) {
            srcReference = getReferenceFormat(df);
            if (references.contains(srcReference)) { // recursive XSDs
                // DEPTH_MAX is static, so once any traversal meets a reference to itself, the cap
                // drops from 10 to 6 for every later call in the same JVM, not just this one.
                DEPTH_MAX = ADJUSTED_DEPTH_MAX;
                return;
            }
            if (depth < DEPTH_MAX) {
                fieldCount = df.getFieldCount();
            }
            references.add(srcReference);
        }
        for (int i = 0; i < fieldCount; ++i) {
            DataField fld = df.getField(i);
            allFields.add(fld);
            if (fld instanceof DataFieldSection) {
                DataFieldSection sec = (DataFieldSection) fld;
                getAllFields(sec.getSectionFormat(), references, allFields, depth + 1);
            }
        }
        if (srcReference != null) {
            references.remove(srcReference);
        }
    }

    /**
     * Filters a fresh list, so the format itself is never changed.
     */
    public List getAllFields(DataFieldFilter filter) {
        List allFields = getAllFields();
        Iterator iterator = allFields.iterator();
        while (iterator.hasNext()) {
            DataField dataField = (DataField) iterator.next();
            if (!filter.isMatch(dataField)) {
                iterator.remove();
            }
        }
        return allFields;
    }

    public Iterator inOrderIterator(int startIndex) {
        return new InOrderIterator(this, startIndex);
    }

    public List getFields() {
        return Collections.unmodifiableList(dataFields);
    }

    public List getFieldNames() {
        List toRet = new ArrayList();
        for (int i = 0; i < dataFields.size(); ++i) {
            DataField dataField = (DataField) dataFields.get(i);
            toRet.add(dataField.getName());
        }
        return toRet;
    }

    public DesignerType getDesignerType(String type) {
        DesignerType[] types = getTypes();
        return getDesignerType(types, type);
    }

    /**
     * The name is normalized first. Field types are tried before section and data-object types,
     * and an unknown name throws IllegalArgumentException.
     */
    public static DesignerType getDesignerType(DesignerType[] types, String type) {
        type = DataTypeConstants.fixDesignerType(type);
        for (int i = 0; i < types.length; ++i) {
            DesignerType designerType = types[i];
            if (designerType.getName().equals(type)) {
                return designerType;
            }
        }
        if (DataTypeConstants.isSectionType(type)) {
            return DataTypeConstants.DESIGNER_SECTION_TYPE;
        }
        // Added for DataObject
        if (DataTypeConstants.DESIGNER_DATAOBJECT_TYPE.toString().equals(type)) {
            return DataTypeConstants.DESIGNER_DATAOBJECT_TYPE;
        }
        throw new IllegalArgumentException("Unrecognized designer type '" + type + "'");
    }

    /**
     * Order matters: fields are compared position by position.
     */
    public boolean isIdentical(DataFormat sectionFormat) {
        if (this == sectionFormat) {
            return true;
        }
        if (getFieldCount() != sectionFormat.getFieldCount()) {
            return false;
        }
        for (int i = 0; i < dataFields.size(); ++i) {
            DataField nf1 = (DataField) dataFields.get(i);
            DataField nf2 = (DataField) sectionFormat.dataFields.get(i);
            if (!nf1.isIdentical(nf2)) {
                return false;
            }
        }
        return true;
    }

    public boolean isReference() {
        return false;
    }

    public DataFormat getReferenceFormat() {
        return null;
    }

    /**
     * Does nothing if fld1 is not in this format. fld1 keeps its parent link.
     */
    public void replaceField(DataField fld1, DataField fld2) {
        int index = getFieldIndex(fld1);
        if (index != -1) {
            fld2.setParentFormat(this); // link backwards.
            dataFields.set(index, fld2);
        }
    }

    /**
     * Resolve all references to contained sections.
     */
    public void resolveAllReferences() {
        // no implementation
    }

    /**
     * Is this a dynamic format, i.e is it used for dynamic section mapping?
     */
    public boolean isDynamicFormat() {
        return false;
    }

    private Vector dataFields = new Vector();
    List synthesizedFields;

    public class InOrderIterator implements Iterator {
        InOrderIterator(DataFormat rootFormat, int startIndex) {
            this.rootFormat = rootFormat;
            currentFormat = rootFormat;
            currentIndex = startIndex;

            // The iterator looks one element ahead. nextElement is always the value the next call
            // to next() returns, and it is null once iteration is over.
            nextElement = next0(); // init
        }

        public boolean hasNext() {
            if (nextElement != null) {
                return true;
            }
            return false;
        }

        public void setDescendSection(boolean descend) {
            this.descendSection = descend;
            // Skipping a section only works because next0() has already stepped into the pending
            // section's format. Moving currentIndex to the end makes the next next0() climb
            // straight back out. The flag stays set, so later sections are not entered either.
            if (!descendSection) {
                if ((nextElement instanceof DataFieldSection)
                    && (currentFormat == ((DataFieldSection) nextElement).getSectionFormat())) {
                    currentIndex = currentFormat.getFieldCountAvailable();
                }
            }
        }

        public Object next() {
            Object toRet = this.nextElement;
            if (nextElement != null) {
                nextElement = next0();
            }
            return toRet;

        }

        public Object next0() {
            if (currentIndex < currentFormat.getFieldCountAvailable()) {
                DataField toRet = currentFormat.getField(currentIndex);
                ++currentIndex;
                if (toRet instanceof DataFieldSection) {
                    if (descendSection) {
                        DataFieldSection childSection = (DataFieldSection) toRet;
                        currentFormat = childSection.getSectionFormat();
                        currentIndex = 0;
                    }

                }
                return toRet;
            }

            // After the last field of a format, iteration continues with the field after its
            // parent section. It climbs as far as the top format, even above the format the
            // iteration started in.
            DataFieldSection parentSection = currentFormat.getParentSection();
            if (parentSection != null) {
                currentFormat = parentSection.getParentFormat();
                // The parent section is found by identity. Its index plus one is the next sibling
                // to visit.
                currentIndex = currentFormat.getFieldIndex(parentSection);
                ++currentIndex;
                return next0();
            }
            return null;
        }

        public void remove() {
        }

        DataFormat rootFormat;
        DataFormat currentFormat;
        int currentIndex;
        Object nextElement;
        boolean descendSection = true; // keep true unless people say no.
    }

    public boolean isSectionType() {
        return true;
    }

    public boolean isMessageType() {
        return false;
    }

    public boolean isListType() {
        return false;
    }

    public String toString() {
        return getName();
    }

    public boolean isValidValue(String value, String format) {
        return false;
    }

    public boolean isValidFormat(String parsingFormat) throws IllegalArgumentException {
        return true; // DataFormat always has a valid format.
    }

    public String getDefaultFormat() {
        throw new IllegalArgumentException("Not a date type " + this);
    }

    public String getCanonicalFormat() {
        return getDefaultFormat();
    }

    public boolean isNumeric() {
        return false;
    }

    public DesignerTypeCategory getTypeCategory() {
        return DesignerTypeCategory.MESSAGE;
    }

    public void write(ObjectOutputStream oos) throws IOException {
        oos.writeObject(dataFields);
        oos.writeObject(parentSection);
        oos.writeBoolean(supportsSection);
    }

    public void read(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        dataFields = (Vector) ois.readObject();
        parentSection = (DataFieldSection) ois.readObject();
        supportsSection = ois.readBoolean();

    }

    private static final long serialVersionUID = -8087809532704668884L;
    private DataFieldSection parentSection = null;
    private boolean supportsSection = false;
    protected String formatType = "DataFormat";

    public String getFormatType() {
        // A null type, for example one not yet set after deserialization, is treated as record
        // data.
        if (formatType == null) {
            formatType = RECORD_DATA_FORMAT_TYPE;
        }
        return formatType;
    }

    public void setFormatType(String type) {
        this.formatType = type;
    }

    public static final String UNDEFINED_MESSAGE_NAME = "Undefined";

    public void setSynthesizedFields(List synthesizedFields) {
        this.synthesizedFields = synthesizedFields;
    }

    public List getSynthesizedFields() {
        if (synthesizedFields == null) {
            synthesizedFields = new ArrayList();
        }
        return synthesizedFields;
    }

    /**
     * Synthesized fields go at the end. Calling this twice adds them twice, because the Vector
     * allows duplicates.
     */
    public void addSynthesizeFields() {
        if (synthesizedFields != null) {
            for (int i = 0; i < synthesizedFields.size(); ++i) {
                DataField fld = (DataField) synthesizedFields.get(i);
                fld.setParentFormat(this);
                dataFields.add(fld);
            }
        }
    }

    /**
     * Each call removes one occurrence per synthesized field, so calls should pair with
     * addSynthesizeFields.
     */
    public void removeSynthesizeFields() {
        if (synthesizedFields != null) {
            for (int i = 0; i < synthesizedFields.size(); ++i) {
                DataField fld = (DataField) synthesizedFields.get(i);
                // The parent format is not reset here as that may affect other fields.
                dataFields.remove(fld);
            }
        }
    }

    public static final String SHOW_DESCRIPTION_DURING_VALIDATION = "SHOW_DESCRIPTION_DURING_VALIDATION";
    public static final String SHOW_DESCRIPTION_DURING_MAPPING = "SHOW_DESCRIPTION_DURING_MAPPING";

    public static final String HEADER_FORMAT_TYPE = "HeaderFormat";

    public static final String TRAILER_FORMAT_TYPE = "TrailerFormat";

    public static final String RECORD_DATA_FORMAT_TYPE = "RecordDataFormat";

    public boolean hasChildSection() {
        for (int i = 0; i < getFieldCountAvailable(); i++) {
            DataField fld = getField(i);
            if (fld instanceof DataFieldSection) {
                return true;
            }
        }
        return false;
    }

    /**
     * super.clone() is shallow, so parentSection and synthesizedFields are shared with the
     * original. The field list is rebuilt from field clones, so the copy owns its fields and they
     * point back to it.
     */
    public Object clone() {
        try {
            DataFormat fmt = (DataFormat) super.clone();
            fmt.dataFields = new Vector();
            for (int i = 0; i < dataFields.size(); ++i) {
                DataField fld = (DataField) dataFields.get(i);
                fmt.addField((DataField) fld.clone());
            }
            return fmt;
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    public boolean isRootFormat() {
        if (parentSection == null) {
            return true;
        }
        return false;
    }

    /**
     * Returns a Map like {aliasName -> field} Map, e.g. if Employee for example has an alias name "Emp",
     * then this map will contain an entry ("Emp" -> Employee).
     */
    Map prepareAliasNameMap() {
        Map map = new HashMap();
        prepareAliasNameMap(map);
        return map;
    }

    /**
     * This level is filled before the child sections, so a duplicate alias in a nested section
     * overwrites the one found higher up.
     */
    void prepareAliasNameMap(Map nameMap) {
        // first add alias names of this level
        int count = getFieldCountAvailable();
        for (int i = 0; i < count; ++i) {
            DataField fld = (DataField) dataFields.get(i);
            String aliasName = fld.getAliasName();
            if (aliasName != null) {
                nameMap.put(aliasName, fld);
            }

        }
        // now go to the child sections.
        for (int i = 0; i < count; ++i) {
            DataField fld = (DataField) dataFields.get(i);
            if (fld instanceof DataFieldSection) {
                DataFieldSection sec = (DataFieldSection) fld;
                sec.getSectionFormat().prepareAliasNameMap(nameMap);
            }

        }
    }

    /**
     * Prepares a map: name -> fields, including the fields of all child sections.
     */
    Map prepareNameMap() {
        Map map = new MultiHashMap();
        prepareNameMap(map);
        return map;
    }

    /**
     * Values are read back as lists of same-named fields in getPreferredAliasName.
     */
    void prepareNameMap(Map nameMap) {
        // first add names of this level
        int count = getFieldCount();
        for (int i = 0; i < count; ++i) {
            DataField fld = (DataField) dataFields.get(i);
            String name = fld.getName();
            if (name != null) {
                nameMap.put(name, fld);
            }

        }
        // now go to the child sections.
        for (int i = 0; i < count; ++i) {
            DataField fld = (DataField) dataFields.get(i);
            if (fld instanceof DataFieldSection) {
                DataFieldSection sec = (DataFieldSection) fld;
                sec.getSectionFormat().prepareNameMap(nameMap);
            }

        }
    }

    /**
     * A name is offered as an alias only if exactly one field in the whole tree has that name and
     * no other field already uses it as an alias. The field's name must be present in nameMap, or
     * the size() call fails.
     */
    String getPreferredAliasName(DataField fld, Map nameMap, Map aliasNameMap) {
        String name = fld.getName();
        List sameNameFields = (List) nameMap.get(name);
        if (sameNameFields.size() == 1) {
            DataField field = (DataField) aliasNameMap.get(name);
            // check if this name is already assigned to some other field.
            // TODO check for duplicate name here?
            if (!isAliasNameInUse(name, aliasNameMap, fld)) {
                return name;
            }
        }
        return null;
    }

    boolean isAliasNameInUse(String name, Map aliasNameMap, DataField fld) {
        DataField assignedField = (DataField) aliasNameMap.get(name);
        if (assignedField != null && assignedField != fld) {
            return true;
        }
        return false;
    }

    /**
     * Returns the first trailing field index.
     * 
     * @return -1 if the trailing fields don't exist.
     */
    public int findTrailingFieldIndex() {
        // Finds where the run of non-required fields at the end begins. Example: [req, opt, req,
        // opt, opt] gives 3. An empty list, or one ending in a required field, gives -1.
        int trailingFieldIndex = -1;
        for (int i = 0; i < getFieldCount(); ++i) {
            DataField fld = getField(i);
            if (fld.isRequired()) {
                trailingFieldIndex = -1;
            } else {
                if (trailingFieldIndex == -1) {
                    trailingFieldIndex = i;
                }
            }

        }
        return trailingFieldIndex;
    }

    public void find(final DesignElementFindProperties findProperties, final FindMessageListener listener) {
        int count = getFieldCountAvailable();
        for (int i = 0; i < count; ++i) {
            DataField fld = (DataField) dataFields.get(i);
            fld.find(findProperties, listener);
        }
    }

    public void diff(final IDesignElement with, final DiffMessageListener listener) {
        // Both lists are copied so the matcher works on snapshots rather than the live field
        // lists.
        DataFormat other = (DataFormat) with;
        if (getFieldCountAvailable() > 0 || other.getFieldCountAvailable() > 0) { // avoid resolving a format
                                                                                  // when it's empty.
            resolveFormat(this);
            resolveFormat(other);
        }

        List fields1 = new ArrayList(this.getFields());
        List fields2 = new ArrayList(other.getFields());
        new ListMatcher(new DataFieldComparator(listener)).match(fields1, fields2);

    }

    /**
     * Accesses the first field, if any, of the given format.
     */
    public static void resolveFormat(DataFormat df) {
        int fieldCount = df.getFieldCount();
        if (fieldCount > 0) {
            df.getField(0);
        }
    }

    protected class DataFieldComparator extends AbstractElementComparator {
        private DiffMessageListener listener;

        public DataFieldComparator(DiffMessageListener listener) {
            this.listener = listener;
        }

        /**
         * Fields pair up by name only; every pair with different names scores -1.
         */
        public int getSimilarityIndex(Object obj1, Object obj2) {
            DataField fld1 = (DataField) obj1;
            DataField fld2 = (DataField) obj2;
            if (fld1.getName().equals(fld2.getName())) {
                return 0;
            } else if (fld1.getType().equals(fld2.getType())) {
                return -1;
            }
            return -1;
        }

        public void applyMatch(ObjectMatch match) {
            DataField fld1 = (DataField) match.getElement1();
            DataField fld2 = (DataField) match.getElement2();

            listener.matchLocations(fld1, fld2);
            if (fld1 != null && fld2 != null) {
                fld1.diff(fld2, listener);
            } else {
                // A field present on only one side is reported as NEW (missing on the left) or
                // DELETED (missing on the right).
                if (fld1 == null) {
                    listener.diffFound(DiffType.NEW, null, null, fld1, fld2, null);
                } else {
                    listener.diffFound(DiffType.DELETED, null, null, fld1, fld2, null);
                }
            }

        }
    }

    /**
     * Moves all fields in the <code>srcFormat</code> to the <code>destFormat</code>. The fields are added
     * starting at <code>destStartIndex</code>. The fields are then removed from the <code>srcFormat</code>.
     */
    public static void moveFields(DataFormat srcFormat, DataFormat destFormat, int destStartIndex) {
        moveFields(srcFormat, 0, srcFormat.getFieldCountAvailable(), destFormat, destStartIndex);
    }

    /**
     * Moves the fields in the <code>srcFormat</code> to the <code>destFormat</code>. The fields are added
     * starting at <code>destStartIndex</code>. The fields are then removed from the <code>srcFormat</code>.
     * 
     * @param srcStartIndex
     *            the start index, inclusive, in the <code>srcFormat</code>
     * @param srcEndIndex
     *            the end index, exclusive, in the <code>srcFormat</code>
     */
    public static void moveFields(DataFormat srcFormat, int srcStartIndex, int srcEndIndex, DataFormat destFormat,
        int destStartIndex) {
        srcStartIndex = Math.max(0, srcStartIndex);
        srcEndIndex = Math.min(srcFormat.getFieldCountAvailable(), srcEndIndex);
        destStartIndex = Math.min(destFormat.getFieldCountAvailable(), destStartIndex);

        for (int i = srcStartIndex, j = 0; i < srcEndIndex; ++i, ++j) {
            DataField fld = srcFormat.getField(i);
            // addField re-parents each field to destFormat before the source list drops it.
            destFormat.addField(fld, destStartIndex + j);
        }
        srcFormat.removeFields(srcStartIndex, srcEndIndex);
    }

    public void removeFields(int srcStartIndex, int srcEndIndex) {
        srcStartIndex = Math.max(0, srcStartIndex);
        srcEndIndex = Math.min(getFieldCount(), srcEndIndex);

        // After clamping, a start greater than the end still throws from subList.
        dataFields.subList(srcStartIndex, srcEndIndex).clear();

    }

    public DataFormat getOriginalFormat() {
        return this;
    }

    /**
     * For a field of a cloned format, returns the original format's first field with the same
     * name. The result is null if no field has that name.
     */
    public static DataField getOriginalField(DataField fld) {
        if (fld != null) {
            DataFormat parentFormat = fld.getParentFormat();
            DataFormat originalFormat = parentFormat.getOriginalFormat();
            if (originalFormat != parentFormat) { // a clone.
                DataField originalField = originalFormat.getField(fld.getName());
                return originalField;
            }
        }
        return fld;
    }

    /**
     * Identity base equality, checking is enough here. Also it is overriden so that its instance can be
     * stored in a list.
     */
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    /**
     * A format named "Undefined" accepts any format and can be assigned to any format, in both
     * directions.
     */
    public boolean canAssignFrom(DataFormat other) {
        if (other == null) {
            return false;
        }

        DataFormat otherFmt = other.getOriginalFormat();
        DataFormat thisFmt = this.getOriginalFormat();

        // check equality or one of the formats is Undefined.
        if (thisFmt.equals(otherFmt) || thisFmt.isUndefinedMessage() || otherFmt.isUndefinedMessage()) {
            return true;
        }

        return false;
    }

    boolean isUndefinedMessage() {
        return getName().equals(UNDEFINED_MESSAGE_NAME);
    }

    public boolean isAssignableFrom(DesignerType srcType) {
        if (srcType instanceof DataFormat) {
            return canAssignFrom((DataFormat) srcType);
        }
        return equals(srcType);
    }

    public Object getLocationFromString(String text) {
        DataField location = getQualifiedField(text, true);
        return location;
    }

    public String getStringFromLocation(Object location) {
        if (location instanceof DataField) {
            return ((DataField) location).getQualifiedName();
        }
        return null;
    }

    /**
     * A normalized format takes its XML name from its own root section. A format owned by a
     * FieldsFormat uses that owner's normalized format. Any other format has no message name.
     */
    public QName getMessageXPathName() {
        DataFormat root = this;

        if (root instanceof MessageNormalizedFormat) {
            XMLPlatformSpecificFieldInfo platformSpecificInfo = (XMLPlatformSpecificFieldInfo) (root.getRootSection().getOrCreatePlatformSpecificInfo("XML"));
            return new QName(platformSpecificInfo.getResolvedNamespace(this), platformSpecificInfo.getXMLName());
        }

        IDesignElement designElement = root.getParent();
        if (designElement instanceof FieldsFormat) {
            FieldsFormat fieldsFormat = (FieldsFormat) designElement;
            MessageNormalizedFormat normalizedFormat = fieldsFormat.getNormalizedFormat();
            XMLPlatformSpecificFieldInfo platformSpecificInfo = (XMLPlatformSpecificFieldInfo) normalizedFormat.getRootSection().getOrCreatePlatformSpecificInfo("XML");
            return new QName(platformSpecificInfo.getResolvedNamespace(this), platformSpecificInfo.getXMLName());
        }

        return null;
    }

    /**
     * A normalized format has no sub-name. For a format owned by a FieldsFormat, the sub-name is
     * the XML name of its own root section.
     */
    public QName getMessageSubXPathName() {
        DataFormat root = this;

        if (root instanceof MessageNormalizedFormat) {
            return null;
        }

        IDesignElement designElement = root.getParent();
        if (designElement instanceof FieldsFormat) {
            XMLPlatformSpecificFieldInfo platformSpecificInfo = (XMLPlatformSpecificFieldInfo) (root.getRootSection().getOrCreatePlatformSpecificInfo("XML"));
            return new QName(platformSpecificInfo.getResolvedNamespace(this), platformSpecificInfo.getXMLName());
        }

        return null;
    }

    /**
     * @param xPathQName
     *            The full xpath location (absolute)
     */
    public DataField getQualifiedXPathField(String xPathQName) {
        String[] strings = StringUtils.split(xPathQName, "/");
        // order is very important in next two lines.
        int index = 0;
        QName mesName = getMessageXPathName();
        if (mesName != null && isNameMatch(mesName, strings[index])) {
            ++index;
        }

        QName mesSubName = getMessageSubXPathName();
        if (mesSubName != null && (isNameMatch(mesSubName, strings[index]))) {
            ++index;
        }

        DataField match = null;
        DataFormat current = this;
        for (int i = index; i < strings.length; ++i) {
            if (match != null) {
                if ((match instanceof DataFieldSection)) {
                    DataFieldSection dataFieldSection = (DataFieldSection) match;
                    current = dataFieldSection.getSectionFormat();
                }
            }

            String string = strings[i];
            match = current.findXPathChild(string, null);
            if (match == null) {
                System.out.println("MIS:" + string + " in " + current.getName());
                break;
            }

        }
        return match;
    }

    private boolean isNameMatch(QName mesName, String string) {
        return mesName.getLocalPart().equals(string);
    }

    /**
     * @param xPathName
     *            Current xml name to be matched.
     * @param xPathNamespace
     *            Current xml namespace located at.
     * @return DataField that match the xpathname and xpathnamespace
     */
    public DataField findXPathChild(String xPathName, String xPathNamespace) {
        for (int i = 0; i < this.getFieldCount(); ++i) {
            DataField field = this.getField(i);

            XMLFieldType xmlNodeType = field.getXMLNodeType();
            if (xmlNodeType == XMLFieldType.GROUP && field instanceof DataFieldSection) {
                DataFieldSection dataFieldSection = (DataFieldSection) field;
                DataField child = dataFieldSection.getSectionFormat().findXPathChild(xPathName, xPathNamespace);
                if (child != null) {
                    return child;
                }
            }
            if (field.getXPathName().equals(xPathName)) {
                if (xPathNamespace == null || field.getXPathNamespace() == null
                        || field.getXPathNamespace().equals(xPathNamespace)) {
                    return field;
                }
            }

        }
        return null;
    }
}
