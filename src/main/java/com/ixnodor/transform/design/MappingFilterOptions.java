/*
 * Holds the boolean switches that MappingFieldsFilter reads to decide which fields to show.
 * Filtering starts disabled; when it is enabled, mandatory fields, commented fields and fields
 * with source field mapping are shown by default, while siblings, whole sections with mapping and
 * hiding unused fields are off. clone gives an independent copy because every field is a primitive
 * boolean.
 */
package com.ixnodor.transform.design;

public class MappingFilterOptions implements Cloneable{

    public boolean isFilterEnabled() {
        return filterEnabled;
    }

    public void setFilterEnabled(boolean filterEnabled) {
        this.filterEnabled = filterEnabled;
    }

    public boolean isShowAllFieldsUnderSectionWithMapping() {
        return showAllFieldsUnderSectionWithMapping;
    }

    public void setShowAllFieldsUnderSectionWithMapping(boolean showAllFieldsUnderSectionWithMapping) {
        this.showAllFieldsUnderSectionWithMapping = showAllFieldsUnderSectionWithMapping;
    }

    public boolean isIncludeSiblingsOfFieldsWithMapping() {
        return includeSiblingsOfFieldsWithMapping;
    }

    public void setIncludeSiblingsOfFieldsWithMapping(boolean includeSiblingsOfFieldsWithMapping) {
        this.includeSiblingsOfFieldsWithMapping = includeSiblingsOfFieldsWithMapping;
    }

    public boolean isShowMandatoryFields() {
        return showMandatoryFields;
    }

    public void setShowMandatoryFields(boolean showMandatoryFields) {
        this.showMandatoryFields = showMandatoryFields;
    }

    public boolean isShowFieldsWithComment() {
        return showFieldsWithComment;
    }

    public void setShowFieldsWithComment(boolean showFieldsWithComment) {
        this.showFieldsWithComment = showFieldsWithComment;
    }

    public boolean isShowFieldsWithSourceFieldMapping() {
        return showFieldsWithSourceFieldMapping;
    }

    public void setShowFieldsWithSourceFieldMapping(boolean showFieldsWithSourceFieldMapping) {
        this.showFieldsWithSourceFieldMapping = showFieldsWithSourceFieldMapping;
    }

    public boolean isHideNotUsedFields() {
        return hideNotUsedFields;
    }

    public void setHideNotUsedFields(boolean hideNotUsedFields) {
        this.hideNotUsedFields = hideNotUsedFields;
    }
    /**
     * A shallow Object clone is enough because every field is a primitive; the class implements
     * Cloneable, so the catch branch cannot run.
     */
    public Object clone(){
        try {
            return super.clone();
        }
        catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }
    
    private boolean filterEnabled;
    private boolean showAllFieldsUnderSectionWithMapping;
    private boolean includeSiblingsOfFieldsWithMapping;
    /**
     * Also makes MappingFieldsFilter add the non-optional children of every section it shows, not
     * only those at the top of the destination formats.
     */
    private boolean showMandatoryFields = true;
    private boolean showFieldsWithComment = true;
    private boolean showFieldsWithSourceFieldMapping = true;
    private boolean hideNotUsedFields = false;

}
