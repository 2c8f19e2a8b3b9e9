/*
 * Decides which data fields stay visible when mapping-based filtering is on, by building a set of
 * visible fields once and then answering membership queries from it. isMatch builds the set
 * through markMappingFields on first use after mappingChanged has cleared it, then only checks
 * membership. The set is filled from the mapping rules' destination keys, additional mapping
 * infos, comments and the destination formats' mandatory fields, each step gated by a
 * MappingFilterOptions flag. Adding a field can pull in its enclosing sections and, for sections,
 * their mandatory children; removing a section removes everything beneath it.
 */
package com.ixnodor.transform.design;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Filters fields by mapping: shows fields under a section with mapping, ancestors of fields with mapping,
 * siblings of fields with mapping, fields with source field mapping, fields with comment and mandatory fields.
 */
public class MappingFieldsFilter implements DataFieldFilter {
    public MappingFilterOptions getMappingFilterOptions() {
        return mappingFilterOptions;
    }

    /**
     * Replacing the options does not clear the cached set; the set is only rebuilt after
     * mappingChanged sets it to null.
     */
    public void setMappingFilterOptions(MappingFilterOptions mappingFilterOptions) {
        this.mappingFilterOptions = mappingFilterOptions;
    }

    /**
     * Drops the cached set so the next isMatch rebuilds it, and takes the options from the new
     * rules, discarding any set earlier through setMappingFilterOptions.
     */
    public void mappingChanged(BaseMappingRules mappingRules) {
        this.mappingRules = mappingRules;
        mappingFields = null;
        mappingFilterOptions = mappingRules.getMappingFilterOptions();
    }

    /**
     * Runs only when the cache is null and filtering is enabled, so before the first
     * mappingChanged the initial empty set is kept and every field fails isMatch. Order matters:
     * all additions come first and the removal pass runs last, so it sees every field added.
     */
    private void markMappingFields() {
        if (mappingFields == null && mappingFilterOptions.isFilterEnabled()) {
            mappingFields = new HashSet();
            // With no rules the set stays empty, so every field is filtered out until rules
            // arrive.
            if (mappingRules == null)
                return;
            Iterator it = mappingRules.getMappingRules().entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                DataField fld = (DataField) entry.getKey();

                // Adds the mapped field and walks up its enclosing sections, so a mapped leaf
                // never appears without its parents.
                addField(fld);

                if (mappingFilterOptions.isIncludeSiblingsOfFieldsWithMapping()) {
                    // Siblings share the mapped field's parent, which the previous call already
                    // added, so they are added without another ancestor walk.
                    addSiblings(fld);
                }

                // Each direct field of the section's format is added with ancestors; deeper fields
                // are reached only through the mandatory-children rule in addField0.
                if (fld instanceof DataFieldSection && mappingFilterOptions.isShowAllFieldsUnderSectionWithMapping()) {
                    DataFieldSection sec = (DataFieldSection) fld;
                    DataFormat sectionFormat = sec.getSectionFormat();
                    for (int i = 0; i < sectionFormat.getFieldCount(); i++) {
                        DataField secField = sectionFormat.getField(i);
                        addField(secField);
                    }
                }

            }

            // Keys of the additional-info map are destination fields that get shown just like
            // mapped fields, ancestors included.
            if (mappingFilterOptions.isShowFieldsWithSourceFieldMapping()) {
                Map additionalMappingInfos = mappingRules.getAdditionalMappingInfos();
                Iterator iterator = additionalMappingInfos.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    DataField destField = (DataField) entry.getKey();
                    addField(destField);
                }
            }

            if (mappingFilterOptions.isShowFieldsWithComment()) {
                Map comments = mappingRules.getComments();
                Iterator it1 = comments.entrySet().iterator();
                while (it1.hasNext()) {
                    Map.Entry entry = (Map.Entry) it1.next();
                    DataField commentField = (DataField) entry.getKey();
                    CommentInfo value = (CommentInfo) entry.getValue();
                    addField(commentField);
                }
            }

            // Covers the top level of each destination format; mandatory fields deeper down are
            // reached when addField0 adds their section.
            if (mappingFilterOptions.isShowMandatoryFields()) {
                DataFormat[] destinationFormats = mappingRules.getDestinationFormats();
                for (int i = 0; i < destinationFormats.length; i++) {
                    DataFormat destinationFormat = destinationFormats[i];
                    addMandatoryChildren(destinationFormat);
                }
            }

            // Runs last so it can remove fields that earlier steps added; removing a section also
            // removes all of its descendants.
            if (mappingFilterOptions.isHideNotUsedFields()) {
                DataFormat[] destinationFormats = mappingRules.getDestinationFormats();
                for (int i = 0; i < destinationFormats.length; i++) {
                    DataFormat destinationFormat = destinationFormats[i];
                    removeNotUsedFields(destinationFormat);
                }
            }
        }
    }

    /**
     * Fields with no parent format contribute no siblings.
     */
    private void addSiblings(DataField fld) {
        DataFormat df = fld.getParentFormat();
        if (df != null) {
            for (int i = 0; i < df.getFieldCountAvailable(); i++) {
                DataField field = df.getField(i);
                addField(field, false);
            }
        }
    }

    /**
     * A section without a format has no children to add.
     */
    private void addMandatoryChildren(DataFieldSection sec) {
        DataFormat df = sec.getSectionFormat();
        if (df != null) {
            addMandatoryChildren(df);
        }
    }

    /**
     * Only direct non-optional fields are added here; a mandatory child that is itself a section
     * recurses through addField0.
     */
    private void addMandatoryChildren(DataFormat df) {
        for (int i = 0; i < df.getFieldCountAvailable(); i++) {
            DataField field = df.getField(i);
            if (!field.isOptional()) {
                addField(field, false);
            }
        }
    }

    /**
     * Recurses into a section only when the section itself is kept; a removed section takes its
     * whole subtree with it in removeField0.
     */
    private void removeNotUsedFields(DataFormat df) {
        for (int i = 0; i < df.getFieldCountAvailable(); i++) {
            DataField field = df.getField(i);
            if (isNotUsed(field)) {
                removeField(field);
            }
            else if (field instanceof DataFieldSection) {
                removeNotUsedFields(((DataFieldSection) field).getSectionFormat());
            }
        }
    }

    private boolean isNotUsed(DataField field) {
        return false;
    }

    private void removeField(DataField fld) {
        if (fld == null)
            return;

        removeField0(fld);
    }

    private void addField(DataField fld) {
        addField(fld, true);
    }

    /**
     * The membership check stops recursion: once a field is in the set, neither it nor its
     * ancestors are walked again. Example: a mapped field F in section S at top level adds F, then
     * S, then stops because the top-level format has no parent section.
     */
    private void addField(DataField fld, boolean addAnscestors) {
        if (fld == null || isFieldAdded(fld))
            return;
        addField0(fld);
        if (addAnscestors) {
            DataFormat parentFormat = fld.getParentFormat();
            if (parentFormat != null) {
                DataFieldSection parentSection = parentFormat.getParentSection();
                if (parentSection != null) {
                    addField(parentSection, addAnscestors);
                }
            }
        }
    }

    private boolean isFieldAdded(DataField fld) {
        boolean contains = mappingFields.contains(fld);
        return contains;
    }

    private void addField0(DataField fld) {
        mappingFields.add(fld);
        // Showing a section with the mandatory option on also shows its non-optional children,
        // recursively through nested sections.
        if (mappingFilterOptions.isShowMandatoryFields() && fld instanceof DataFieldSection) {
            addMandatoryChildren((DataFieldSection) fld);
        }
    }

    /**
     * Removing a section clears its entire section format, depth first, through removeAllFields
     * and removeField.
     */
    private void removeField0(DataField fld) {
        mappingFields.remove(fld);
        if (fld instanceof DataFieldSection) {
            removeAllFields(((DataFieldSection) fld).getSectionFormat());
        }
    }

    private void removeAllFields(DataFormat df) {
        for (int i = 0; i < df.getFieldCountAvailable(); i++) {
            DataField field = df.getField(i);
            removeField(field);
        }
    }

    /**
     * With filtering disabled every field matches and no set is built.
     */
    public boolean isMatch(DataField fld) {
        if (!mappingFilterOptions.isFilterEnabled())
            return true;
        markMappingFields();
        return isFieldAdded(fld);
    }

    /**
     * Cache of visible fields; null means it must be rebuilt on the next isMatch.
     */
    Set mappingFields = new HashSet();

    MappingFilterOptions mappingFilterOptions = new MappingFilterOptions();

    private BaseMappingRules mappingRules;
}
