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
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Defines a format for a data record. A data format is defined using
 * DataField objects. A DataFormat can be nested within
 * another DataFormat through a DataFieldSection. A DataFormat
 * without a parent section is a root DataFormat.
 */
public class DataFormat extends DesignElement implements Cloneable, DesignerType, IFormatSpecs {
    public static final String UNDEFINED_MESSAGE_NAME = "Undefined";
    private static final String XPATH_NAME_SEPARATOR = "/";

    /**
     * Creates a new instance of DataFormat
     */
    public DataFormat(String name) {
    	super(name);
    	// The format type follows the name; any name other than these falls back to record data.
    	// This overrides the field initializer, which runs before the constructor body.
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
     * Returns the nearest common ancestor of two formats.
     */
    public static DataFormat getCommonAncestor(DataFormat df1, DataFormat df2) {
    	// Identity comparison along both parent chains, so either format itself can be the answer:
    	// if df1 encloses df2, df1 is returned. Null means the formats are in separate trees. Cost
    	// is the product of the two depths.
    	for (DataFormat d1 = df1; d1 != null; d1 = d1.getParentFormat()) {
    		for (DataFormat d2 = df2; d2 != null; d2 = d2.getParentFormat()) {
    			if (d1 == d2) {
    				return d1;
    			}
    		}
    	}
    	return null;
    }
    
    private  DataFieldSection rootSection;
    
    /**
     * Returns the section that wraps the root format, creating it on first use.
     * For a nested format, the root section of the root format is returned.
     */
    public DataFieldSection getRootSection() {
    	if (getParentSection() == null) {
			if (rootSection == null) {
				// The wrapper section sits in a throwaway "Root" format that is referenced only
				// through the section. It is created once and cached.
				DataFormat root = new DataFormat("Root");
				rootSection = createSection(getName(), this);
				rootSection.setRepeating(false);
				rootSection.setOptional(false);
				root.addSection(rootSection);
				// Must come after addSection. This format has to keep a null parent section so it
				// still counts as root for isRootFormat, getDepth and getQualifiedName; the
				// wrapper section is reachable only through rootSection.
				setParentSection(null);
			}
			return rootSection;
		}
		return getRootFormat().getRootSection();
	}
    
    public DataFieldSection getParentSectionIncludeRoot() {
    	DataFieldSection parentSection = getParentSection();
    	if (parentSection == null) {
    		// A root format reports its wrapper section, created on first use.
    		parentSection = getRootSection();
    	}
    	return parentSection;
    }
    
    /**
     * Sets the value to indicate whether this format requires support for sections.
     */
    public void setSectionSupported(boolean supportsSection) {
        this.supportsSection = supportsSection;
    }
    
    public boolean isSectionSupported() {
        return supportsSection;
    }
    
    /**
     * Returns 1 for toplevel data format. For a section format the depth is the depth of parent
     *     section format plus 1.
     */
    public int getDepth() {
        if (parentSection == null) {
            return 1;
        }
        return parentSection.getSectionDepth() + 1;
    }
    
    /**
     * Returns the number of data fields in this data format.
     */
    public int getFieldCount() {
        return dataFields.size();
    }

    public List asList() {
    	return Collections.unmodifiableList(dataFields);
    }
    /**
     * Returns the number of top-level DataField objects in this DataFormat object.
     */
    public int getFieldCountAvailable() {
        return dataFields.size();
    }
    
    public int getTotalFieldCount() {
    	// A reference format counts as 0 even when it holds fields. A section counts itself plus,
    	// recursively, the fields of its section format. Example: three fields, one a section with
    	// two fields, give 5.
    	int totalFieldCount = dataFields.size();
    	if (isReference()) {
    		return 0;
    	}
    	for (int i = 0; i < getFieldCountAvailable(); i++) {
    		DataField fld = getField(i);
    		if (fld instanceof DataFieldSection) {
    			DataFieldSection sec = (DataFieldSection) fld;
    			totalFieldCount += sec.getSectionFormat().getTotalFieldCount();
    		}
    	}
    	return totalFieldCount;
    }
    
    /**
     * Returns the types for the fields in this format.
     */
    public DesignerType[] getTypes() {
        return DataTypeConstants.getFieldDataTypes();
    }

    public DesignerType getDefaultFieldType() {
        return DataTypeConstants.DESIGNER_STRING_TYPE;
    }
    
    public String getDefaultFieldName() {
        return "New Field";
    }
    
    /**
     * @return A default new section name
     */
    public String getDefaultSectionName() {
        return "New Section";
    }
    
    public int getFieldCount(boolean ignoreDisabled) {
        // Example: five fields with two disabled give 3 when ignoreDisabled is true.
        return dataFields.size() - (ignoreDisabled ? getDisabledCount() : 0);
    }
    
    private int getDisabledCount() {
        int count = 0;
        for (int i=0; i < getFieldCountAvailable(); i++) {
            DataField fld = (DataField)dataFields.get(i);
            if (!fld.isEnabled()) {
                count++;
            }
        }
        return count;
    }

    public int getFormatFieldCount() {
        int count = 0;
        for (int i=0; i < getFieldCountAvailable(); i++) {
            DataField fld = getField(i);
            if (!fld.isInherited()) {
                count++;
            }
        }
        return count;
    }
    
    public int getBaseFormatEndIndex() {
        // Assumes inherited fields form a prefix of the list. Example: [inherited, inherited, own]
        // gives 2; all inherited gives the field count; empty gives 0.
        for (int i=0; i < getFieldCountAvailable(); i++) {
            DataField fld = (DataField)dataFields.get(i);
            if (!fld.isInherited()) {
                return i;
            }
        }
        return getFieldCountAvailable();
    }
    
    public void removeInheritedFields() {
        for (int i=0; i < dataFields.size(); i++) {
            DataField dataField = (DataField)dataFields.get(i);
            if (dataField.isInherited()) {
                dataFields.remove(i);
                // Steps back so the field shifted into slot i by the removal is also checked.
                i--;
            }
        }
    }
    
    public DataField getFieldAvailable(int index) {
        return (DataField)dataFields.get(index);
    }
    
    public DataField getField(int index) {
        return (DataField)dataFields.get(index);
    }
    
    public int getFieldIndex(DataField toFind) {
        int count = getFieldCountAvailable();
        for (int i=0; i<count; i++) {
            DataField fld = getField(i);
            if (fld == toFind) {
                return i;
            }
        }
        return -1;
    }
    
    public void synchronizeFields() {
    }
    /** Find a field with the specified name, and return it
     * @param name String name of desired field
     * @return DataField or null if not found
     */
    public DataField getField(String name) {
        return getField(name, 0);
    }
    
    /**
     * Find a field with the specified name starting from specified position, and return it.
     * @param name    String name of desired field
     * @param searchFrom starting position from which to search.
     * @return DataField or null if not found
     */
    public DataField getField(String name, int searchFrom) {
    	int index = findField(name, searchFrom);
        if (index != -1) {
            return getField(index);
        }
        return null;
    }
    
    /**
     * Find a section with the specified name starting from specified position, and return it.
     * @param name    String name of desired section
     * @param searchFrom starting position from which to search.
     * @return DataFieldSection or null if not found or the field is not a section
     */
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
    
    /** Find a field with the specified alias name, and return it
     * @param name String alias name of desired field
     * @return DataField or null if not found
     * 
     */
    public DataField findFieldWithAliasName(String name, boolean recurse) {
    	
    	// A reference format is not searched. The search is depth-first: a field's own alias is
    	// checked before the fields of its section.
    	if (isReference()) {
    		return null;
    	}
    	
    	int count = getFieldCountAvailable();
        for (int i=0; i<count; i++) {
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
    
    public DataField findFieldWithAliasName(String name) {
    	// Top-level fields only, without the reference check of the two-argument version.
    	int count = getFieldCount();
        for (int i=0; i<count; i++) {
            DataField fld = getField(i);
            String alias = fld.getAliasName();
            if (alias != null && alias.equals(name)) {
                return fld;
            }
        }
        return null;
    }

    
    /**
     * Return the field with specified qualified name in this format. Use
     * period as the separator to specify a name in a section.
     * @param name Name of a field in this DataFormat object.
     */
    public DataField getQualifiedField(String name) {
        return getQualifiedField(name, false);
    }
    
    /**
     * Return the field with specified qualified name in this format. Use
     * period as the separator to specify a name in a section.
     * @param name Name of a field in this DataFormat object.
     * @param includeMangledName Whether to include the checking of mangled name.
     */
    public DataField getQualifiedField(String name, boolean includeMangledName) {
        return getQualifiedField(name, includeMangledName, isRootFormat());
    }
    
    public DataField getQualifiedField(String name, boolean includeMangledName, boolean useRootAlias) {
    	if (name == null) {
    		return null;
    	}
        String fldName = name;
        String rest = null;
        // Only the segment before the first period is resolved here. The rest is resolved inside
        // the matched section with useRootAlias false, so aliases apply only to the first segment
        // of a path that starts at the root. Example: "Order.Line.Qty" finds Order, then looks up
        // "Line.Qty" in Order's section format.
        int dotIndex = name.indexOf('.');
        if (dotIndex != -1) {
            fldName = name.substring(0, dotIndex);
            rest = name.substring(dotIndex + 1);
        }
        DataField aliasFld = null;
        DataField fld = getField(fldName, includeMangledName);
        if (useRootAlias && fld == null) {
        	// The alias search runs through all nested sections, so a path whose first segment is
        	// the alias of a deep section continues from that section. A non-section match with
        	// path left over yields null.
        	aliasFld = findFieldWithAliasName(fldName, true);
        }
        logassert (fld == null || aliasFld == null, "Matched an alias name as well as a field name " + fldName);
        fld = aliasFld != null ? aliasFld : fld;
        if (fld != null) {
            if (rest == null) {
                return fld;
            }
            if (fld instanceof DataFieldSection) {
                DataFieldSection section = (DataFieldSection) fld;
                return section.getSectionFormat().getQualifiedField(rest, includeMangledName, false);
            }
        }
        return null;
    }
    
    /**
     * return a top-level field with the specified name.
     * This does not descend into sections
     *
     * @param name     name of a top-level field of this DataFormat object
     * @param includeMangledName Whether to include checking of mangled name.
     */
    public DataField getField(String name, boolean includeMangledName) {
        int index = findField(name, includeMangledName);
        if (index != -1) {
            return getField(index);
        }
        return null;
    }
    
    /**
     * Create a data field of a specified type. The type name is resolved to a designer type
     * and createField(String, DesignerType) is called.
     *
     * @param name name of data field to create
     * @param type name of data type of the data field to create
     */
    public DataField createField(String name, String type) {
        return createField(name, getDesignerType(type));
    }
    
    /**
     * Create a data field of a specified type.
     *
     * @param name name of data field to create
     * @param type designer type of data field to create
     */
    public DataField createField(String name, DesignerType type) {
        DataField nf = new DataField(name, type);
        return nf;
    }
    
    /**
     * Create a data field section with specified name.
     *
     * @param name name of data field section to create
     */
    public DataFieldSection createSection(String name) {
        DataFieldSection nf = new DataFieldSection(name);
        return nf;
    }

    /** Creates a data field section of section format specified.
     * @param name A String name used for a new section
     * @param df   The section format
     */
    public DataFieldSection createSection(String name, DataFormat df) {
        DataFieldSection nf = new DataFieldSection(name, df);
        return nf;
    }
    
    
    /** Adds a data field of a specified type to the format. Creates an instance through a call to
     * createField(String, DesignerType).
     *
     * @param name name of data field to create
     * @param type designer type of data field to add
     * @param index index at which to add new field. This is 0-based index.
     */
    public DataField addField(String name, DesignerType type, int index) {
        DataField nf = createField(name, type);
        nf.setParentFormat(this);
        // Unlike addSection(String, int) and addFieldAt, the index is not clamped; it must lie
        // between 0 and the field count.
        dataFields.add(index, nf);
        return nf;
    }
    
    /** Adds a data field section with the specified name to the format. Creates an instance
     * through a call to createSection(String).
     *
     * @param name name of data field to create
     * @param index index at which to add new field. This is 0-based index.
     */
    public DataFieldSection addSection(String name, int index) {
        DataFieldSection sec = createSection(name);
        sec.setParentFormat(this);
        // An index at or past the end appends; a negative index goes to Vector.add and throws.
        if (index < dataFields.size()) {
            dataFields.add(index, sec);
        } else {
            dataFields.add(sec);
        }
        return sec;
    }

    public void addField(DataField fld, int index) {
        fld.setParentFormat(this);
        addFieldAt(fld, index);
    }
    
    private void addFieldAt(DataField fld, int index) {
        // Out-of-range indexes, negative or past the end, append instead of throwing.
        if (index < dataFields.size() && index >= 0) {
            dataFields.add(index, fld);
        } else {
            dataFields.add(fld);
        }
    }
    
    public void addSection(DataFieldSection fld, int index) {
        fld.setParentFormat(this);
        addFieldAt(fld, index);
    }
    
    public void addField(DataField fld) {
        fld.setParentFormat(this);
        dataFields.add(fld);
    }
    
    /**
     * Adds a data field of a specified type to the format. Creates an instance through a call to
     * createField(String, DesignerType).
     *
     * @param name name of data field to create
     * @param type designer type of data field to add
     */
    public DataField addField(String name, DesignerType type) {
        DataField nf = createField(name, type);
        nf.setParentFormat(this);
        dataFields.add(nf);
        return nf;
    }
    
    /**
     * Adds a data field of a specified type to the format. Creates an instance through a call to
     * createField(String, String).
     *
     * @param name name of data field to create
     * @param type name of data type of data field to add
     */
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
    
    /** Adds a data field section to this format. Creates an instance through a call to createSection(String)
     *
     * @param name name of a section to create
     */
    public DataFieldSection addSection(String name) {
        DataFieldSection nf = createSection(name);
        nf.setParentFormat(this);
        dataFields.add(nf);
        return nf;
    }
    
    public boolean removeField(String name) {
        int index;
        // Only the first field with that name is removed; its parent format link is left as it
        // was.
        if ((index = findField(name)) != -1) {
            dataFields.remove(index);
            return true;
        }
        return false;
    }
    
    /** Swaps a data field at index <I>index</I> by the field at the index <I>newIndex</I>.
     */
    public boolean swapField(int index, int newIndex) {
        if (newIndex < 0 || index < 0)
            return false;
        
        // Both indexes must be in range; otherwise nothing changes and false is returned.
        if (newIndex < dataFields.size() && index < dataFields.size()) {
            
            Object obj = dataFields.get(newIndex);
            
            dataFields.set(newIndex, dataFields.get(index));
            dataFields.set(index, obj);
            return true;
        }
        return false;
    }
    
    /**
     * Move a data field from its current location to another location in the parent format. 
     */
    public static void moveField(DataField fld, int toAddIndex) {
        DataFormat parentFormat = fld.getParentFormat();
        int foundIndex = parentFormat.getFieldIndex(fld);
        // A field already in place is left alone; a rejected move is logged with a stack trace
        // rather than thrown.
        if (foundIndex != toAddIndex) {
            if (!parentFormat.moveField(foundIndex, toAddIndex)) {
                log.error("Cannot move field", new Exception());
            }
        }
    }
    
    public boolean moveField(int index, int newIndex) {
        if ( newIndex < 0 )
            return false;
        else if (newIndex >= dataFields.size())
            return false;
        
        // newIndex is the position after removal and must be below the size before removal; index
        // itself is not checked here. Example: [A, B, C] with moveField(0, 2) gives [B, C, A].
        Object obj = dataFields.remove(index);
        dataFields.add(newIndex,obj);
        return true;
    }
    
    protected void getFieldsWithAliasName(List toAdd) {
    	int count = getFieldCountAvailable();
        for (int i=0; i<count; i++) {
            DataField fld = (DataField)dataFields.get(i);
            String aliasName = fld.getAliasName();
            if (aliasName != null) {
            	toAdd.add(fld);
            }
            // Pre-order: a field is added before the aliased fields of its section.
            // validateAliasNames relies on this order to decide which occurrence counts as first.
            if (fld instanceof DataFieldSection) {
            	DataFieldSection sec = (DataFieldSection) fld;
            	sec.getSectionFormat().getFieldsWithAliasName(toAdd);
            }
        }
    }
    
    public Set getTopLevelFieldNames() {
    	Set names = new HashSet();
    	int count = getFieldCountAvailable();
        for (int i=0; i<count; i++) {
            DataField fld = (DataField)dataFields.get(i);
            names.add(fld.getName());
        }
        return names;
    }

    protected void validateAliasNames(ValidationMessageListener listener) {
    	List fields = new ArrayList();
        getFieldsWithAliasName(fields);
        
        Set allNames = new HashSet();
        Set fieldNames = getTopLevelFieldNames();
        for (Iterator iter = fields.iterator(); iter.hasNext();) {
			DataField fld = (DataField) iter.next();
			String aliasName = fld.getAliasName();
			if (aliasName != null) {
				if (fieldNames.contains(aliasName)) {
					// getField(aliasName) is non-null here because fieldNames holds the top-level
					// names of this same format. A clash between two inherited fields is tolerated
					// and only recorded.
					if (fld.isInherited() && getField(aliasName).isInherited()) {
						allNames.add(aliasName);
						continue;
					}
                    listener.validationError("", "The alias name used for the field '" + fld.getName() + "'" + (isRootFormat() ? "" : " in section '" + getQualifiedName() + "'") + " is same as the name of a top-level field.", fld, "Alias Name");
                }
                else if (allNames.contains(aliasName) && ! fld.isInherited()) {
                    listener.validationError("", "Duplicate alias name for field '" + fld.getName() + "'" + (isRootFormat() ? "" : " in section '" + getQualifiedName() + "'"), fld, "Alias Name");
                }
                else {
                	// Inherited aliases skip the identifier check.
                	if (! fld.isInherited()) {
                		ValidationHelper.checkJavaIdentifier(aliasName, listener, "Alias name for field " +fld.getQualifiedName(), fld, "Alias Name");
                	}
                }
				allNames.add(aliasName);
			}
		}
    }

    public void validate(ValidationMessageListener listener) {
        if (isRootFormat()) {
        	// Alias names are collected from the whole tree, so this check runs once, at the root.
        	validateAliasNames(listener);
        }
        checkDuplicateFields(listener);
        validateFields(listener);
    }
    
    public void validateFields(ValidationMessageListener listener) {
    	List definedFields = getDefinedFields();
    	for (Iterator iter = definedFields.iterator(); iter.hasNext();) {
			DataField fld = (DataField) iter.next();
			fld.validate(listener);
		}
    }
    
    public void checkDuplicateFields(ValidationMessageListener listener) {
        int count = getFieldCount();
        HashSet nameSet  = new HashSet();
        for ( int i=0; i<count; i++ ) {
            DataField fld = getField(i);
            // The first field with a name is kept; each later non-inherited field with the same
            // name is reported as DF1004.
            if (nameSet.contains(fld.getName()) && !fld.isInherited()) {
                listener.validationError("DF1004", "Duplicate field '" + fld.getName() + "'" + (isRootFormat() ? "" : " in section '" + getQualifiedName() + "'"), fld, null);
            }
            nameSet.add(fld.getName());
        }
    }
    
    
    public String getQualifiedName() {
        if (parentSection != null) {
            return parentSection.getQualifiedName();
        }
        return "";
    }
    
    /**
     * Remove a data field  at the specified index from this data format
     */
    public void removeField(int index) {
        dataFields.remove(index);
    }
    
    /**
     * Remove the specified data field from this data format
     */
    public boolean removeField(DataField fld) {
        return dataFields.remove(fld);
    }
    
    public void removeAllFields() {
        dataFields.clear();
    }
    
    public int findField( String name ) {
        return findField(name, 0);
    }
    
    public int findField(String name, int searchForm) {
    	// A null name finds nothing; every field's name must be non-null.
    	if (name == null) {
    		return -1;
    	}
    	for ( int i = searchForm; i<dataFields.size(); i++ ) {
            DataField nf = (DataField)dataFields.get(i);
            if ( nf.getName().equals(name))
                return i;
        }
        return -1;
    }

    public int findField(String name, boolean includeMangledName) {
    	if (name == null) {
    		return -1;
    	}
        int count = getFieldCount();
        for (int i=0; i<count; i++) {
            DataField nf = getField(i);
            // For each field the plain name is checked before the mangled name; the first field
            // matching either wins.
            if ( nf.getName().equals(name)) {
                return i;
            } else if (includeMangledName && nf.getMangledName().equals(name)) {
            	return i;
            }
        }
        return -1;
    }    
    
    public boolean contains(DataField fld) {
        return dataFields.contains(fld);
    }
    
    public boolean contains(DataField fld, boolean checkChildren) {
        // True when the field is in this format or in any format nested below it through sections.
        // Each step up requires the current field to be in its parent format's list, so a field
        // whose parent link points to a format that no longer holds it yields false.
        DataField currentField = fld;
        DataFormat parentFormat = currentField.getParentFormat();
        while (parentFormat != null) {
            if (parentFormat.contains(currentField)) {
                if (parentFormat == this) {
                    return true;
                }
                currentField = parentFormat.getParentSection();
                if (currentField == null)
                    return false;
                parentFormat = currentField.getParentFormat();
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Returns the section that contains this format. Returns null if this is a root-level
     * format that is not a part of a DataFieldSection object.
     */
    public DataFieldSection getParentSection() {
        return parentSection;
    }
    
    /**
     * Set the parent section for this DataFormat
     */
    public void setParentSection(DataFieldSection parentSection) {
        this.parentSection = parentSection;
    }
    
    /**
     * Return the parent format of this format. This is the format of the
     * parent section that contains this format. Returns null if this is a root-level
     * format that is not a part of a DataFieldSection object.
     */
    public DataFormat getParentFormat() {
        if (parentSection != null) {
            return parentSection.getParentFormat();
        }
        return null;
    }
    
    /**
     * Returns the root DataFormat object in the format hierarchy.  This might be this
     * object if this DataFormat object is the root-level format.
     */
    public DataFormat getRootFormat() {
        if (parentSection != null) {
            DataFormat dataFormat = parentSection.getRootFormat();
            // A parent section with no root format makes this format its own root.
            if (dataFormat == null) {
                return this;
            }
            return dataFormat;
        } else {
            return this;
        }
    }
    
    /**
     * Returns whether this format is an orphan, that is, whether some section in its
     * ancestry is not attached to a parent format. A root-level format is not an orphan.
     */
    public boolean isOrphanedFormat() {
        // A format is orphaned when some section in its ancestry has no parent format.
        if (parentSection != null) {
            DataFormat dataFormat = parentSection.getParentFormat();
            return (dataFormat == null) || dataFormat.isOrphanedFormat();
        }
        return false;
    }
    
    private void readObject(java.io.ObjectInputStream ois)
    throws java.io.IOException, ClassNotFoundException {
        // Default deserialization restores the field list; each field's parent format link is then
        // pointed at this instance.
        ois.defaultReadObject();
        for (Iterator iter = dataFields.iterator(); iter.hasNext();) {
            DataField nf = (DataField) iter.next();
            nf.setParentFormat(this);
        }
    }
    
    public boolean isAncestor(DataFormat df) {
        if (parentSection != null) {
            DataFormat parentFormat = parentSection.getParentFormat();
            if (parentFormat == df) {
                return true;
            }
            return (parentFormat != null) && parentFormat.isAncestor(df);
        } else {
            return false;
        }
    }
    
    public static boolean isFieldInHierarchy(DataField base, DataField accessed) {
        return isFieldInHierarchy(base == null? null : base.getParentFormat(), accessed);
    }
    
    public static boolean isFieldInHierarchy(DataFormat base, DataField accessed) {
        // True when the accessed field sits in base's section or in a section that encloses it,
        // that is, in the same or an outer scope. A null base stands for root level and matches
        // only root-level accessed fields.
        DataFieldSection accessedSection = accessed.getParentFormat().getParentSection();
        DataFieldSection baseSection = base == null? null : base.getParentSection();
        return baseSection == accessedSection || isParent(accessedSection, baseSection);
    }
    
    public static boolean isSiblings(DataField field1, DataField field2) {
        return field1.getParentFormat() == field2.getParentFormat();
    }
    
    public static boolean isParent(DataFieldSection parent, DataFieldSection child) {
        // A null child is never enclosed; a null parent stands for root level and encloses every
        // section. The walk starts at the child's enclosing section, so a section is not its own
        // parent, and every section on the chain must have a parent format.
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
    
    public Iterator fieldIterator() {
        return dataFields.iterator();
    }
    
    /**
     * Returns a depth-first iterator over the fields of this format, descending into sections.
     */
    public Iterator inOrderIterator() {
        return inOrderIterator(0);
    }
    
    public List getAllFields() { 
		return getAllFields(this);
	}
    
    static List getAllFields(DataFormat df) { 
    	Set references = new HashSet();
		List allFields = new ArrayList();
		// Starts from this format's depth, so the depth limit counts from the root and not from
		// this format.
		// The depth limit may be lowered during one expansion; it is restored afterwards.
		synchronized (DEPTH_LOCK) {
			try {
				getAllFields(df, references, allFields, df.getDepth());
			} finally {
				DEPTH_MAX = INITIAL_DEPTH_MAX;
			}
		}
		return allFields;
	}
    
    public static DataFormat getReferenceFormat(DataFormat src) {
    	DataFormat ref = src;
		// Follows a chain of references to the first non-reference format. If the chain ends in
		// null, the starting format is returned.
		while (ref != null && ref.isReference()) {
			ref = ref.getReferenceFormat();
		}
		return ref == null ? src : ref;
    }
    
    /**
     * Same cycle guard as below; a reference back into its own expansion is logged and skipped.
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
			fieldCount = df.getFieldCount();
			references.add(srcReference);
		}
		for (int i=0; i < fieldCount; i++) {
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

    private static final Object DEPTH_LOCK = new Object();
    private static final int INITIAL_DEPTH_MAX = 10;
    private static int DEPTH_MAX = INITIAL_DEPTH_MAX;
    private static final int ADJUSTED_DEPTH_MAX = 6;
    
    /**
     * Cycle guard: a referenced format stays in references only while its own fields are being
     * expanded and is removed afterwards. A format referenced from two sibling sections is
     * expanded both times; only a reference back into its own expansion is cut off.
     */
    private static void getAllFields(DataFormat df, Set references, List allFields, int depth) {
		int fieldCount = df.getFieldCountAvailable();
		DataFormat srcReference = null;
		if (depth >= DEPTH_MAX && fieldCount <= 0) {
			return;
		}
		if (df.isReference()) {
			srcReference = getReferenceFormat(df);
			if (references.contains(srcReference)) {
				DEPTH_MAX = ADJUSTED_DEPTH_MAX;
				return;
			}
			if (depth < DEPTH_MAX) {
				fieldCount = df.getFieldCount();
			}
			references.add(srcReference);
		}
		for (int i=0; i < fieldCount; i++) {
			DataField fld = df.getField(i);
			allFields.add(fld);
			if (fld instanceof DataFieldSection) {
				DataFieldSection sec = (DataFieldSection) fld;
				getAllFields(sec.getSectionFormat(), references, allFields, depth+1); 
			}
		}
		if (srcReference != null) {
			references.remove(srcReference);
		}
    }

	public List getAllFields(DataFieldFilter filter) { 
		List allFields = getAllFields();
		// getAllFields returns a fresh list, so removing non-matching fields does not change the
		// format.
		for (Iterator iterator = allFields.iterator(); iterator.hasNext();) {
			DataField dataField = (DataField) iterator.next();
			if (!filter.isMatch(dataField)) {
				iterator.remove();
			}
		}
		return allFields;
	}
    
	/**
	 * Returns a depth-first iterator over the fields of this format, descending into sections,
	 * starting at the specified top-level index.
     */
    public Iterator inOrderIterator(int startIndex) {
        return new InOrderIterator(this, startIndex);
    }
    
	public class InOrderIterator  implements Iterator {
		DataFormat   		   rootFormat;
		DataFormat   		   currentFormat;
		int 	     		   currentIndex;
		Object 	     		   nextElement;

		boolean descendSection = true;
		/**
		 * Creates InOrderIterator over specified format starting at specified index 
		 * @param rootFormat
		 * @param startIndex
		 */
		InOrderIterator(DataFormat rootFormat, int startIndex) {
			this.rootFormat = rootFormat;
			this.currentFormat = rootFormat;
			this.currentIndex = startIndex;
			nextElement = next0();
		}
		
		@Override
		public boolean hasNext() {
			return nextElement != null;
		}
		
		/**
		 * If set to false, sections are no longer descended into. If the pending element is a section
		 * that has already been entered, its fields are skipped.
		 * @param descend
		 */
		public void setDescendSection(boolean descend) {
			// The iterator looks one element ahead, so when the pending element is a section,
			// next0 has already stepped into its format. Moving currentIndex to that format's end
			// makes the next call climb back out and resume after the section, skipping its
			// fields.
			descendSection = descend;
			if (!descendSection) {
				if (nextElement instanceof DataFieldSection && currentFormat == ((DataFieldSection) nextElement).getSectionFormat()) {
					currentIndex = currentFormat.getFieldCountAvailable();
				}
			}
		}

		@Override
		public Object next() {
			// Returns the element computed one step earlier and computes the following one; the
			// constructor primes the first. A null lookahead ends the iteration, so fields are
			// expected to be non-null.
			Object toRet = nextElement;
			if (nextElement != null) {
			    nextElement = next0();
			}
			return toRet;
		}
		
		/**
		 * Pre-order walk: a section is returned before its fields. When a format runs out, the
		 * walk climbs to the enclosing format and continues with the field after the section,
		 * found by identity through getFieldIndex.
		 */
		public Object next0() {
			if (currentIndex < currentFormat.getFieldCountAvailable()) {
				DataField toRet = currentFormat.getField(currentIndex);
				currentIndex++;
				if (toRet instanceof DataFieldSection && descendSection) {
					currentFormat = ((DataFieldSection) toRet).getSectionFormat(); 
					currentIndex = 0;
				}
				return toRet;
			} else {
				// Continue with the field following the parent section
				DataFieldSection parentSection = currentFormat.getParentSection();
				if (parentSection != null){
				    currentFormat = parentSection.getParentFormat();
				    currentIndex = currentFormat.getFieldIndex(parentSection)+1;
				    return next0();
				} else {
				    return null;
				}
			}
		}
		/**
		 * Removal is not supported and is silently ignored.
		 */
		@Override
		public void remove() {
		}
	}

    /** Returns an unmodifiable view of the top-level fields of this format.
     */
    public List getFields() {
        // An unmodifiable view, so later changes to the format show through it.
        return Collections.unmodifiableList(dataFields);
    }

    public List getFieldNames() {
    	List toRet = new ArrayList();
    	for (Iterator iter = dataFields.iterator(); iter.hasNext();) {
    		DataField dataField = (DataField) iter.next();
			toRet.add(dataField.getName());
		}
    	return toRet;
    }

    public DesignerType getDesignerType(String type) {
    	DesignerType[] types = getTypes();
    	return getDesignerType(types, type);
    }
    
    public static DesignerType getDesignerType(DesignerType[] types, String type) {
    	// The name is normalized before matching. Section and data-object types are recognized
    	// even when absent from the list; any other unknown name throws IllegalArgumentException.
    	type = DataTypeConstants.fixDesignerType(type);
        for (int i = 0; i < types.length; i++) {
            DesignerType designerType = types[i];
            if (designerType.getName().equals(type)) {
                return designerType;
            }
        }
        if (DataTypeConstants.isSectionType(type)) {
            return DataTypeConstants.DESIGNER_SECTION_TYPE;
        } else if (DataTypeConstants.DESIGNER_DATAOBJECT_TYPE.toString().equals(type)) {
        	return DataTypeConstants.DESIGNER_DATAOBJECT_TYPE;
        }
        throw new IllegalArgumentException("Unrecognized designer type '" + type + "'");
    }

    public boolean isIdentical(DataFormat sectionFormat) {
        if (this == sectionFormat) {
            return true;
        }
        if (getFieldCount() != sectionFormat.getFieldCount()) {
            return false;
        }
        // Fields are compared by position, so the same fields in a different order are not
        // identical.
        for (int i=0; i < dataFields.size(); i++) {
            DataField nf1 = (DataField) dataFields.get(i);
            DataField nf2 = (DataField) sectionFormat.dataFields.get(i);
            if (! nf1.isIdentical(nf2)) {
            	return false;
            }
        }
        return true;
    }

	public boolean isReference() {
		return false;
	}

	/**
	 * Returns the reference DataFormat.
	 */
	public DataFormat getReferenceFormat() {
		return null;
	}

    public void replaceField(DataField fld1, DataField fld2) {
        // An unknown fld1 leaves the format unchanged; fld2 is attached to this format only when
        // it replaces something.
        int index = getFieldIndex(fld1);
        if (index != -1) {
        	fld2.setParentFormat(this);
            dataFields.set(index, fld2);
        }
    }
    
    public void resolveAllReferences() {
    }
    
    public boolean isDynamicFormat() {
        return false;
    }    
    
	@Override
    public boolean isSectionType() {
        return true;
    }
    
	@Override
    public boolean isMessageType() {
        return false;
    }
    
	@Override
	public boolean isListType() {
		return false;
	}

	@Override
	public String toString() {
        return getName();
    }

	@Override
	public boolean isValidValue(String value, String format) {
		return false;
	}

	@Override
	public boolean isValidFormat(String parsingFormat) throws IllegalArgumentException {
		return true;
	}

	@Override
	public String getDefaultFormat() {
        throw new IllegalArgumentException("Not a date type " + this);
	}
	
	@Override
	public String getCanonicalFormat() {
        return getDefaultFormat();
	}

	@Override
	public boolean isNumeric() {
		return false;
	}

    @Override
	public DesignerTypeCategory getTypeCategory() {
		return DesignerTypeCategory.MESSAGE;
	}
    
    public void write(ObjectOutputStream oos) throws IOException {
        // read must consume values in this same order: fields, parent section, section flag.
        // Synthesized fields, format type and the unrecognized-field option are not written.
        oos.writeObject(dataFields);
        oos.writeObject(parentSection);
        oos.writeBoolean(supportsSection);
    }
    
    public void read(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        dataFields = (Vector) ois.readObject();
        parentSection = (DataFieldSection) ois.readObject();
        supportsSection = ois.readBoolean();
    }
    
    public String getFormatType() {
    	// A null type defaults to record data, and the default is stored.
    	if (formatType == null) {
    		formatType = RECORD_DATA_FORMAT_TYPE;
    	}
		return formatType;
	}

	public void setFormatType(String type) {
		this.formatType = type;
	}
	
    public void setSynthesizedFields(List synthesizedFields) {
		this.synthesizedFields = synthesizedFields;
	}

	public List getSynthesizedFields() {
		if (synthesizedFields == null) {
			synthesizedFields = new ArrayList();
		}
		return synthesizedFields;
	}
    
    public void addSynthesizeFields() {
    	// Synthesized fields are appended after the existing ones; calling this twice adds them
    	// twice. removeSynthesizeFields takes each one out by equality.
    	if (synthesizedFields != null) {
			for (Iterator iter = synthesizedFields.iterator(); iter.hasNext();) {
				DataField fld = (DataField) iter.next();
				fld.setParentFormat(this);
				dataFields.add(fld);
			}
		}
	}

    public void removeSynthesizeFields() {
    	if (synthesizedFields != null) {
			for (Iterator iter = synthesizedFields.iterator(); iter.hasNext();) {
				DataField fld = (DataField) iter.next();
				dataFields.remove(fld);
			}
		}
	}
    
    public boolean hasChildSection() {
    	for (int i = 0; i < getFieldCountAvailable(); i++) {
			DataField fld = getField(i);
			if (fld instanceof DataFieldSection) {
				return true;
			}
		}
        return false;
    }
    
    private Vector dataFields = new Vector();
    List synthesizedFields;
    private DataFieldSection parentSection = null;

    private boolean supportsSection = false;
    
    private UnrecognizedFieldOption unrecognizedFieldOption =  UnrecognizedFieldOption.REPORT_ERROR;
    
    protected String formatType = DataFormat.class.getSimpleName();
    
    public static final String SHOW_DESCRIPTION_DURING_VALIDATION = "SHOW_DESCRIPTION_DURING_VALIDATION";
    public static final String SHOW_DESCRIPTION_DURING_MAPPING = "SHOW_DESCRIPTION_DURING_MAPPING";
    public static final String HEADER_FORMAT_TYPE = "HeaderFormat";
    public static final String TRAILER_FORMAT_TYPE = "TrailerFormat";
    public static final String RECORD_DATA_FORMAT_TYPE = "RecordDataFormat";
    private static final long serialVersionUID = -8087809532704668884L;
    
    public UnrecognizedFieldOption getUnrecognizedFieldOption() {
		return unrecognizedFieldOption;
	}
    public void setUnrecognizedFieldOption(UnrecognizedFieldOption unrecognizedFieldOption) {
		this.unrecognizedFieldOption = unrecognizedFieldOption;
	}
    
    /**
     * return a new DataFormat object that is a simple copy of this format. All top-level
     * field objects in this format are also cloned.
     */
    public Object clone() {
        try {
            // super.clone is shallow, so the field list is replaced and each field is cloned and
            // attached to the copy through addField. parentSection, rootSection and
            // synthesizedFields still refer to the same objects as in this format.
            DataFormat fmt = (DataFormat) super.clone();
            fmt.dataFields = new Vector();
            for (Iterator iter = dataFields.iterator(); iter.hasNext();) {
                DataField fld = (DataField) iter.next();
                fmt.addField((DataField) fld.clone());
            }
            return fmt;
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    public boolean isRootFormat() {
		return parentSection == null;
	}

    Map prepareAliasNameMap() {
    	Map map = new HashMap();
    	prepareAliasNameMap(map);
    	return map;
    }
    
    /**
     * All aliases at this level are entered before descending into sections. A later put replaces
     * an earlier one, so for a repeated alias the field visited last wins.
     */
    void prepareAliasNameMap(Map nameMap) {
		int count = getFieldCountAvailable();
        for (int i=0; i<count; i++) {
            DataField fld = (DataField)dataFields.get(i);
            String aliasName = fld.getAliasName();
            if (aliasName != null) {
            	nameMap.put(aliasName, fld);
            }
        }
        for (int i=0; i<count; i++) {
            DataField fld = (DataField)dataFields.get(i);
            if (fld instanceof DataFieldSection) {
            	DataFieldSection sec = (DataFieldSection) fld;
            	sec.getSectionFormat().prepareAliasNameMap(nameMap);
            }
        }
    }

    Map prepareNameMap() {
    	// A multi-valued map: getPreferredAliasName reads each entry as the list of all fields
    	// with that name.
    	Map map = new MultiHashMap();
    	prepareNameMap(map);
    	return map;
    }
    
    void prepareNameMap(Map nameMap) {
		int count = getFieldCount();
		for (int i=0; i<count; i++) {
			DataField fld = (DataField)dataFields.get(i);
			String name = fld.getName();
			if (name != null) {
				nameMap.put(name, fld);
			}
		}
		for (int i=0; i<count; i++) {
			DataField fld = (DataField)dataFields.get(i);
			if (fld instanceof DataFieldSection) {
				DataFieldSection sec = (DataFieldSection) fld;
				sec.getSectionFormat().prepareNameMap(nameMap);
			}
		}
    }
    
    /**
     * A field's name is proposed as its alias only if no other field anywhere in the tree has that
     * name and no other field already holds it as an alias; otherwise null. nameMap must contain
     * the name, as built by prepareNameMap.
     */
    String getPreferredAliasName(DataField fld, Map nameMap, Map aliasNameMap) {
    	String name = fld.getName();
    	List sameNameFields = (List) nameMap.get(name);

    	if (sameNameFields.size() == 1) {
    		DataField assignedField = (DataField) aliasNameMap.get(name);
    		if (! isAliasNameInUse(name, aliasNameMap, fld)) {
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
     * Returns where the final run of non-required fields starts. Example: required flags [R, O, R,
     * O, O] give 3. A format ending in a required field, or an empty one, gives -1.
     */
    public int findTrailingFieldIndex() {
    	int trailingFieldIndex = -1;
    	for (int i = 0; i < getFieldCount(); i++) {
			DataField fld = getField(i);
			if (fld.isRequired()) {
				trailingFieldIndex = -1;
			} else if (trailingFieldIndex == -1){
				trailingFieldIndex = i;
			}
		}
		return trailingFieldIndex;
	}

	@Override
    public void find(DesignElementFindProperties findProperties, FindMessageListener listener) {
    	List definedFields = getDefinedFields();
    	for (Iterator iter = definedFields.iterator(); iter.hasNext();) {
			DataField fld = (DataField) iter.next();
			fld.find(findProperties, listener);
		}
	}
    
	/**
	 * Compare with corresponding elements in other 'with' element. There are overriding classes which implement this
	 * method.
	 *  
	 */
	@Override
	public void diff(IDesignElement with, DiffMessageListener listener) {
		DataFormat other = (DataFormat) with;
		diffFormats(this, other, listener);
	}

	public static void diffFormats(DataFormat thisFormat, DataFormat other, DiffMessageListener listener) {
		// Resolve references of both formats before comparing
		if (thisFormat.getFieldCountAvailable() > 0 || other.getFieldCountAvailable() > 0) {
			resolveFormat(thisFormat);
			resolveFormat(other);
		}

		if (thisFormat.getParentFormat() == null) {
			thisFormat.synchronizeFields();
		}
		if (thisFormat.getParentFormat() == null) {
			thisFormat.synchronizeFields();
		}
		// Fields defined by the formats themselves are matched first, with differences reported.
		List thisDefinedFields = thisFormat.getDefinedFields();
		List fields1 = new ArrayList(thisDefinedFields);
		List otherDefinedFields = other.getDefinedFields();
		List fields2 = new ArrayList(otherDefinedFields);
		new ListMatcher(new DataFieldComparator(listener)).match(fields1, fields2);

		
		List thisFields = thisFormat.getFields();
		List otherFields = other.getFields();
		// If neither format has fields beyond its defined ones, there is nothing left to pair.
		if (thisFields.size() == thisDefinedFields.size() && otherFields.size() == otherDefinedFields.size()) {
			return;
		}
		
		ArrayList baseFields = new ArrayList(thisFields);
		baseFields.removeAll(thisDefinedFields);
		
		ArrayList otherBaseFields = new ArrayList(otherFields);
		otherBaseFields.removeAll(otherDefinedFields);
		
		// A second pass is useful only when both sides have extra fields.
		if (!(baseFields.size() > 0 && otherBaseFields.size() > 0)) {
			return;
		}

		
		// Fields that are not defined in the formats themselves are matched without reporting differences.
		DiffMessageListener ignoreDiffMessageListener = new IgnoreDiffMessageListener(listener);
		new ListMatcher(new DataFieldComparator(ignoreDiffMessageListener)).match(baseFields, otherBaseFields);
	}

	/**
	 * Drops every difference report but forwards element and location calls, so fields matched in
	 * the second pass still get paired locations without adding differences.
	 */
	static class IgnoreDiffMessageListener implements DiffMessageListener {
		DiffMessageListener delegate;

		public IgnoreDiffMessageListener(DiffMessageListener delegate) {
			this.delegate = delegate;
		}
		
		@Override
		public void diffFound(DiffType diffType, Object diffValue1, Object diffValue2, Object location1, Object location2, String property) {
		}

		@Override
		public void diffFound(DiffType diffType, Object diffValue1, Object diffValue2, Object location1, Object location2, String subLocation, String property) {
		}

		@Override
		public void setCurrentElement(IDesignElement elm1, IDesignElement elm2) {
			delegate.setCurrentElement(elm1, elm2);
		}

		@Override
		public void setCurrentElement(IDesignElement elm1, IDesignElement elm2, boolean addAsDiff) {
			delegate.setCurrentElement(elm1, elm2, addAsDiff);
		}

		@Override
		public void unsetCurrentElement(IDesignElement elm1, IDesignElement elm2) {
			delegate.unsetCurrentElement(elm1, elm2);
		}

		@Override
		public void matchLocations(Object elm1, Object elm2) {
			delegate.matchLocations(elm1, elm2);
		}

		@Override
		public Object getMatchingLocation(Object object) {
			return delegate.getMatchingLocation(object);
		}

		@Override
		public void matchElements(IDesignElement elm1, IDesignElement elm2) {
			delegate.matchElements(elm1, elm2);
		}

		@Override
		public DiffType getDiffType(Object diffValue1, Object diffValue2) {
			return delegate.getDiffType(diffValue1, diffValue2);
		}

		@Override
		public boolean isPhase2() {
			return delegate.isPhase2();
		}

		@Override
		public void diffLater(IDesignElement elm1, IDesignElement elm2) {
			delegate.diffLater(elm1, elm2);
		}

		@Override
		public void diffElements(IDesignElement elm1, IDesignElement elm2) {
			delegate.diffElements(elm1, elm2);
		}

		@Override
		public IDesignElement getRootElement() {
			return delegate.getRootElement();
		}

		@Override
		public IDesignElement getCurrentElement() {
			return delegate.getCurrentElement();
		}

		@Override
		public void setCurrentElement(IDesignElement elm) {
			delegate.setCurrentElement(elm);
		}

		@Override
		public void unsetCurrentElement(IDesignElement elm) {
			delegate.unsetCurrentElement(elm);
		}

		@Override
		public IDesignElement getAncestorElement(IDesignElement elm, Class cls) {
			return delegate.getAncestorElement(elm, cls);
		}
		@Override
		public IDesignElement getParentElement(IDesignElement elm) {
			return delegate.getParentElement(elm);
		}	
	}

	protected List getDefinedFields() {
		return getFields();
	}
	
	public static void resolveFormat(DataFormat df) {
    	// Accessing the first field resolves the reference
		int fieldCount = df.getFieldCount();
		if (fieldCount > 0) {
	    	df.getField(0);
		}
	}
	
	protected static class DataFieldComparator extends AbstractElementComparator {
		private DiffMessageListener listener;

		public DataFieldComparator(DiffMessageListener listener) {
			this.listener = listener;
		}

		public int getSimilarityIndex(Object obj1, Object obj2) {
			DataField fld1 = (DataField) obj1;
			DataField fld2 = (DataField) obj2;
			// Same name gives 0; anything else gives -1.
			if (fld1.getName().equals(fld2.getName())) {
				return 0;
			}
			if (fld1.getType().equals(fld2.getType())) {
			}
			return -1;
		}

		public void applyMatch(ObjectMatch match) {
			DataField fld1 = (DataField) match.getElement1();
			DataField fld2 = (DataField) match.getElement2();
			listener.matchLocations(fld1, fld2);
			// If both are not null, we match
			if (fld1 != null && fld2 != null) {
				fld1.diff(fld2, listener);
			} else if (fld1 == null) {
				listener.diffFound(DiffType.NEW, null, fld2.getName(), fld1, fld2, "Field");
			} else {
				listener.diffFound(DiffType.DELETED, fld1.getName(), null, fld1, fld2, "Field");
			}
		}
	}

	public static void moveFields(DataFormat srcFormat, DataFormat destFormat, int destStartIndex) {
		moveFields(srcFormat, 0, srcFormat.getFieldCountAvailable(), destFormat, destStartIndex);
	}
	
	/**
	 * Move fields starting with <code>srcStartIndex</code> to the <code>destStartIndex</code> in <code>destFormat</code> 
	 * @param srcFormat Source format
	 * @param srcStartIndex Source start index - inclusive
	 * @param srcEndIndex Source end index - exclusive
	 * @param destFormat Destination Format
	 * @param destStartIndex Destination start index
	 */
	public static void moveFields(DataFormat srcFormat, int srcStartIndex, int srcEndIndex, DataFormat destFormat, int destStartIndex) {
		// All three indexes are clamped to their lists. Fields are copied in order before the
		// source range is removed, and addField attaches each to destFormat. Example: source [a,
		// b, c] with moveFields(src, 1, 3, dest, 0) puts b and c at the front of dest and leaves
		// [a].
		srcStartIndex = Math.max(0, srcStartIndex);
		srcEndIndex = Math.min(srcFormat.getFieldCountAvailable(), srcEndIndex);
		destStartIndex = Math.min(destFormat.getFieldCountAvailable(), destStartIndex);
		for (int i = srcStartIndex, j =0; i < srcEndIndex; ++i, ++j) {
			DataField fld = srcFormat.getField(i);
			destFormat.addField(fld, destStartIndex + j);
		}
		srcFormat.removeFields(srcStartIndex, srcEndIndex);
	}

	/**
	 * Remove fields starting with <code>srcStartIndex</code> inclusive until <code>srcEndIndex</code> exclusive from this format.
	 * @param srcStartIndex Source start index - inclusive
	 * @param srcEndIndex Source end index - exclusive
	 */
	public void removeFields(int srcStartIndex, int srcEndIndex) {
		// Indexes are clamped to the list; a start still greater than the clamped end makes
		// subList throw IllegalArgumentException.
		srcStartIndex = Math.max(0, srcStartIndex);
		srcEndIndex = Math.min(getFieldCount(), srcEndIndex);
		dataFields.subList(srcStartIndex, srcEndIndex).clear();
	}
	
	public DataFormat getOriginalFormat() {
		return this;
	}
	
	public DataFormat getOriginalFieldFormat(DataField fld) {
		return this;
	}
	
	public static DataField getOriginalField(DataField fld) {
		if (fld != null) {
			DataFormat parentFormat = fld.getParentFormat();
			DataFormat originalFormat = parentFormat.getOriginalFormat();
			if (originalFormat != parentFormat) {
				// Looked up by name in the original format; null if no field there has that name.
				DataField originalField = originalFormat.getField(fld.getName());
				return originalField;
			}
		}
		return fld;
	}
	
	@Override
	public boolean equals(Object obj) {
		return super.equals(obj);
	}
	
	public boolean canAssignFrom(DataFormat other) {
		if (other == null) {
			return false;
		}
		DataFormat otherFmt = other.getOriginalFormat();
		DataFormat thisFmt = this.getOriginalFormat();
		// Both sides are compared through their original formats. A format named "Undefined" on
		// either side makes the assignment allowed in both directions.
		return thisFmt.equals(otherFmt)  || thisFmt.isUndefinedMessage() || otherFmt.isUndefinedMessage() || (otherFmt.isBaseFormat(thisFmt));
	}

	public boolean isBaseFormat(DataFormat other) {
		return false;
	}
	
	boolean isUndefinedMessage() {
		return getName().equals(UNDEFINED_MESSAGE_NAME);
	}

	@Override
	public boolean isAssignableFrom(DesignerType srcType) {
		if (srcType instanceof DataFormat) {
			return canAssignFrom((DataFormat) srcType);
		}
		return this.equals(srcType);
	}
	
	public Object getLocationFromString(String str) {
		DataField location = getQualifiedField(str, true);
		return location;
	}
	
	public String getStringFromLocation(Object location) {
		if (location instanceof DataField)  {
			return ((DataField) location).getQualifiedName();
		}
		return null;
	}
    
	public QName getMessageXPathName() {
		DataFormat root = this;
		String prefix = null;
    	// A normalized format takes its XML name from its own root section; a format owned by a
    	// FieldsFormat takes it from that owner's normalized format. Any other format has no
    	// message name.
    	if (root instanceof MessageNormalizedFormat) {
    		XMLPlatformSpecificFieldInfo platformSpecificInfo = (XMLPlatformSpecificFieldInfo) root.getRootSection().getOrCreatePlatformSpecificInfo("XML");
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
	
	public QName getMessageSubXPathName() {
		DataFormat root = this;
		String prefix = null;
    	if (root instanceof MessageNormalizedFormat) {
    		return null;
    	}
    	IDesignElement designElement = root.getParent();
    	// The sub name exists only for formats owned by a FieldsFormat and comes from their own
    	// root section.
    	if (designElement instanceof FieldsFormat) {
    		XMLPlatformSpecificFieldInfo platformSpecificInfo = (XMLPlatformSpecificFieldInfo) root.getRootSection().getOrCreatePlatformSpecificInfo("XML");
    		return new QName(platformSpecificInfo.getResolvedNamespace(this), platformSpecificInfo.getXMLName()); 
    	}
    	return null;
    } 

    public DataField getQualifiedXPathField(String xPathQName) {
    	// Segments are split on "/". A leading message name and then a leading sub name are
    	// skipped when their local parts match; each later segment is looked up in the section
    	// format of the previous match.
    	String[] strings = StringUtils.split(xPathQName, XPATH_NAME_SEPARATOR);
    	QName mesName = getMessageXPathName();
		int index = 0;
		if (mesName != null && isNameMatch(mesName, strings[index])) {
			index++;
		}
		QName mesSubName = getMessageSubXPathName();
		if (mesSubName != null && index < strings.length && isNameMatch(mesSubName, strings[index])) {
			index++;
		}
		DataField match = null;
		DataFormat current = this;
		for (int i = index; i < strings.length; i++) {
			if (match != null && match instanceof DataFieldSection) {
				DataFieldSection dataFieldSection = (DataFieldSection) match;
				current = dataFieldSection.getSectionFormat();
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
    
    public DataField findXPathChild(String xPathName, String xPathNamespace) {
    	for (int i = 0; i < getFieldCount(); i++) {
			DataField field = getField(i);
			XMLFieldType xmlNodeType = field.getXMLNodeType();
			// Group sections are transparent: their children are searched before the group's own
			// name is compared, so a matching child wins over a group with the same name.
			if (xmlNodeType == XMLFieldType.GROUP) {
				if (field instanceof DataFieldSection) {
					DataFieldSection dataFieldSection = (DataFieldSection) field;
					DataField child = dataFieldSection.getSectionFormat().findXPathChild(xPathName, xPathNamespace);
					if (child != null) {
						return child;
					}
				}
			}
			if (field.getXPathName().equals(xPathName)) {
				// A null namespace on either side matches any namespace.
				if (xPathNamespace == null || field.getXPathNamespace() == null || field.getXPathNamespace().equals(xPathNamespace)) {
					return field;
				}
			}
		}
		return null;
	}
    
    // Tree UI related methods
    public boolean canParent(DataField parent, DataField child) {
    	return parent instanceof DataFieldSection;
    }
    public boolean isTopLevelField(DataField fld) {
		return true;
	}
    /**
     * Returns whether the specified field can be modified in a UI.
     */
    public boolean canModify(DataField fld) {
        return true;
    }
    public boolean canDelete(DataField fld) {
        return canModify(fld);
    }    
    
}
