/*
 * Stores a list of mapped fields as a difference from a default list: fields added to it and
 * fields removed from it, each list null when there are none. setMappedFields derives the two
 * lists from a full list, and getMappedFields rebuilds the full list from whatever default it is
 * given. fixFields replaces stored fields with the matching source fields of a BaseMappingRules
 * and drops those with no match.
 */
package com.ixnodor.transform.design;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

/**
 * Information about <i> added</i> and <i> removed</i> fields relative to a default list of mapped fields.
 */
public class AdditionalMappingInfo {
    List<DataField> addFields;
    List<DataField> removeFields;
    
    public AdditionalMappingInfo(List<DataField> addFields, List<DataField> removeFields) {
        this.addFields = addFields;
        this.removeFields = removeFields;
    }
    
    public AdditionalMappingInfo() {
    }
    
    /**
     * Get source fields that are <b> actually used</b>
     */
    public List<DataField> getMappedFields(List<DataField> defaultMappedFields) {
        // With no additions and no removals, the default list itself is returned rather than a
        // copy.
        if (this.addFields == null && this.removeFields == null) 
            return defaultMappedFields;
        
        // Working on a copy leaves the caller's default list unchanged. Added fields go after the
        // defaults, and ones already present are skipped. Example: default [a,b], added [b,c] and
        // removed [a] gives [b,c].
        List<DataField> toRet = new ArrayList<DataField>(defaultMappedFields);
        if (this.addFields != null) {
            for (int i=0; i<this.addFields.size(); i++) {
                DataField dataField = this.addFields.get(i);
                if (!toRet.contains(dataField)) {
                    toRet.add(dataField);
                }
            }
        }
        if (this.removeFields != null) {
            for (int i=0; i<this.removeFields.size(); i++) {
                DataField dataField = this.removeFields.get(i);
                // List.remove drops only the first equal element, so a duplicate left in the list
                // would survive.
                toRet.remove(dataField);
            }
            return toRet;
        } else {
            return toRet;
        }
    }    
    
    
    public void setMappedFields(List<DataField> mappedFields, List<DataField> defaultMappedFields) {
        // Example: mapped [a,c] with default [a,b] gives added [c] and removed [b]. Equal lists
        // leave both fields null, so isEmpty returns true.
        if (defaultMappedFields.containsAll(mappedFields)) {
            this.addFields = null;
        } else {
            this.addFields = new ArrayList<DataField>(mappedFields);
            this.addFields.removeAll(defaultMappedFields);
        }    
        if (mappedFields.containsAll(defaultMappedFields)) {
            this.removeFields = null;
        } else {
            this.removeFields = new ArrayList<DataField>(defaultMappedFields);
            this.removeFields.removeAll(mappedFields);
        }    
    }

    /**
     * Returns {@link Collections#EMPTY_LIST} if none.
     */
    public List getAddedFields() {
        return addFields == null ? Collections.EMPTY_LIST : addFields;
    }

    /**
     * Returns {@link Collections#EMPTY_LIST} if none.
     */
    public List getRemovedFields() {
        return removeFields == null ? Collections.EMPTY_LIST : removeFields;
    }
    
    public boolean isEmpty() {
        if (addFields == null && removeFields == null)        
            return true;
        return false;
    }    
    
    public void addAddedField(DataField fld) {
        if (addFields == null) {
            addFields = new ArrayList<DataField>();
        }
        addFields.add(fld);
    }
    
    public void addRemovedField(DataField fld) {
        if (removeFields == null) {
            removeFields = new ArrayList<DataField>();
        }
        removeFields.add(fld);
    }
    
    /**
     * modify the fields so they match the fields corresponding to the 
     * passed MappingRules.
     */
    public void fixFields(BaseMappingRules baseMappingRules) {
        fixFields(baseMappingRules, addFields);
        fixFields(baseMappingRules, removeFields);
    } 
    
    public static void fixFields(BaseMappingRules baseMappingRules, List fields) {
        if (fields == null) return ;

        ListIterator iterator = fields.listIterator();
        while (iterator.hasNext()) {
            DataField dataField = (DataField) iterator.next();
            // Fields that already belong to the rules' source formats are kept as they are. Others
            // are looked up by their alias-qualified name and replaced in place, or removed when
            // nothing matches.
            if (!baseMappingRules.isSourceField(dataField)) {
                DataField matchedSrcField = baseMappingRules.getSourceField(
                        dataField.getQualifiedName(true), true);
                if (matchedSrcField != null) {
                    iterator.set(matchedSrcField);
                } else {
                    iterator.remove();
                }
            }
        }
    }

}
