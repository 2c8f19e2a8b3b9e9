/*
 * Copies the submitted values for one form page back into the data model, walking the format's
 * fields and recursing into sections. A SectionState carries each level's context: the model
 * section and element index, the name prefix, the validation list, a running page number and two
 * result flags. Page breaks advance the page counter, and only fields on the requested page are
 * decoded by their renderer and stored. Failures and missing mandatory values become
 * ValidationInfo entries. A section's element count comes from a "$seccount" form value; the model
 * grows to fit it, and extra elements are trimmed.
 */
package com.ixnodor.transform.runtime.webforms;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.webforms.UIDataField;
import com.ixnodor.transform.design.webforms.UIDataFormat;
import com.ixnodor.transform.design.webforms.UIDataSection;
import com.ixnodor.transform.design.webforms.UIPageBreak;
import com.ixnodor.transform.runtime.webforms.renderer.FieldRenderer;

import java.util.ArrayList;
import java.util.List;

public class WebFormUpdater extends WebFormHandler {

    /**
     * Starts from a root state with no section, page 1 and an empty name prefix, walking the
     * handler's own format, so a design element must already be set.
     */
    public void populate(WebFormDataModel dataModel, WebFormFlatModel flatModel, int pageNumber, List validations, boolean isSubmit) {
        SectionState state = new SectionState(validations); 
        populate(uiDataFormat, dataModel, flatModel, state, pageNumber, isSubmit);
    }

    /**
     * When it returns, supersectionState.valueFound reports whether any field on the page decoded
     * to a non-null value, and allFieldsEmpty whether every one of them was empty. The caller uses
     * both flags to decide whether to omit a section.
     */
    public void populate(UIDataFormat format, WebFormDataModel dataModel, WebFormFlatModel flatModel, SectionState supersectionState, int pageNumber, boolean isSubmit) {
        // Iterate over the webform field in format.
        // Get the form value
        // Try to convert to type and add to the destination
        boolean valueFound = false;
        boolean allFieldsEmpty = true;
        int fieldCount = format.getFieldCount();
        for (int fieldIndex = 0; fieldIndex < fieldCount ; fieldIndex++) {
            DataField field = format.getField(fieldIndex);
            String fieldName = field.getMangledName();

            // The name is built before the type checks, so fields and sections share the same
            // naming.
            String formFieldName = FieldNameSynthesizer.getFormFieldName(fieldPrefix, supersectionState.prevName, field);
            // Page breaks are counted at every nesting level, so the fields after one belong to
            // the next page.
            if (field instanceof UIPageBreak) {
                supersectionState.currentPage++;
            }
            if (field instanceof UIDataField) {
                // Fields on other pages are skipped entirely, leaving their model values as they
                // were.
                if (supersectionState.currentPage != pageNumber) 
                    continue;
                UIDataField uiField = (UIDataField) field;
                String formVal =  flatModel.getFormFieldValue(formFieldName);
                FieldRenderer renderer = getFieldRenderer(uiField, true);
                // A null result means the form held nothing for the field, so it counts toward
                // neither valueFound nor allFieldsEmpty.
                String  displayVal = renderer.decode(uiField, formVal);
                if (displayVal != null) {
                    valueFound = true;
                    try {
                        if (displayVal.length() != 0) 
                            allFieldsEmpty = false;
                        
                        
                        // An empty, required, visible field on submit is recorded as "Mandatory
                        // field" and not written to the model. When not submitting, the empty
                        // value is stored as usual.
                        if (displayVal.length() == 0 && field.isRequired() && uiField.isVisible()) {
                            if (isSubmit) { 
                                supersectionState.validations.add(new ValidationInfo(fieldPrefix, formFieldName, "Mandatory field")); 
                                continue;
                            }
                        }
                        // Top-level fields are set by name; nested fields are set within the
                        // current section object at its element index.
                        if (supersectionState.currentSection == null)
                            dataModel.setValueAt(fieldName, displayVal, getFieldPattern(uiField));
                        else
                            dataModel.setValueAt(supersectionState.currentSection, supersectionState.secIndex, fieldName, displayVal, getFieldPattern(uiField));
                    } 
                    catch (DataValidationException e) {
                        // Conversion errors are reported against the form field name, and the walk
                        // goes on with the next field.
                        supersectionState.validations.add(new ValidationInfo(fieldPrefix, formFieldName, e.getMessage()));
                    }
                }
            }

            if (field instanceof UIDataSection) {
                UIDataSection uiSection = (UIDataSection)field;
                UIDataFormat sectionFormat = (UIDataFormat)uiSection.getSectionFormat();
                Object dmSection = null;
                if (supersectionState.currentSection == null)
                    dmSection = dataModel.getSectionAt(fieldName);
                else
                    dmSection = dataModel.getSectionAt(supersectionState.currentSection, supersectionState.secIndex, fieldName);

                // Reads the element count from "<name>$seccount". A missing or non-numeric value
                // means 1; for example, "3" gives three elements.
                String formVal = flatModel.getFormFieldValue(formFieldName+"$seccount");
                int count = 1;
                if (formVal == null) 
                    count = 1; 
                else  {
                    try {
                        count = Integer.parseInt(formVal);
                    } 
                    catch (IllegalArgumentException e) {
                        count = 1;
                    }
                }
                boolean sectionValuePresent = false;
                int lastPageNumber  = supersectionState.currentPage;
                for (int i=0; i < count; i++) {
                    String currentFormFieldName = FieldNameSynthesizer.getFormSectionElementName(fieldPrefix, formFieldName, i);
                    // Adds at most one element per pass, so element i exists before the recursion
                    // writes into it.
                    if (dataModel.getElementCount(dmSection) <= i) {
                        dataModel.addSectionElement(dmSection);
                    }
                    // Each element collects its errors in its own list, so they can be dropped if
                    // the element is omitted.
                    List validations = new ArrayList();
                    SectionState  sectionState = new SectionState(dmSection, i, currentFormFieldName, validations, supersectionState.currentPage);
                    // The nested walk starts from the parent's current page and advances its own
                    // copy of the counter.
                    populate(sectionFormat, dataModel, flatModel, sectionState, pageNumber, isSubmit);
                    lastPageNumber = sectionState.currentPage;
                    // Only a single-element optional section may be omitted. When its fields
                    // decoded but were all empty, the element is removed and its validations
                    // discarded.
                    boolean allowOmitSection = (count == 1) && uiSection.isOptional();
                    if (sectionState.allFieldsEmpty && sectionState.valueFound && allowOmitSection) {
                        // remove the section; its validations are dropped
                        dataModel.removeSectionElement(dmSection, i);
                        count--;
                    }
                    else
                        supersectionState.validations.addAll(validations);
                    // An element counts as present unless nothing decoded and all its fields were
                    // empty.
                    sectionValuePresent = sectionValuePresent | !(!sectionState.valueFound && sectionState.allFieldsEmpty);
                }
                if (sectionValuePresent)
                    allFieldsEmpty = false;
                
                // Page breaks inside the section carry forward to the fields that follow it.
                supersectionState.currentPage = lastPageNumber;
                
                // Trims only when the section had content or the form sent a count. For example,
                // with 5 model elements and count 3, the loop removes indices 4 and then 3.
                if (sectionValuePresent || formVal != null) { 
                    // Remove the extra sections
                    for (int i = dataModel.getElementCount(dmSection)-1; i >= count; i--) {
                        dataModel.removeSectionElement( dmSection, i);
                    }
                }
            }
        }
        // Publishes this level's result to its state for the caller to read.
        supersectionState.valueFound = valueFound;
        supersectionState.allFieldsEmpty = allFieldsEmpty;

    }

    private String getFieldPattern(UIDataField field){
        return WebFormDataAdapter.getFieldPattern(field);
    }

    class SectionState {
        /**
         * Null at the top level, where fields are set by name alone.
         */
        Object currentSection;
        int secIndex;
        /**
         * Prefix used to synthesize form field names at this level; empty at the root.
         */
        String  prevName;
        List validations ;
        
        SectionState( List validations) {
            this.validations = validations;
            this.prevName = "";
        }
        
        SectionState( Object section, int index, 
                String prevName, List validations, int currentPage) {
            this.currentSection = section;
            this.secIndex = index;
            this.validations = validations;
            this.prevName = prevName;
            this.currentPage = currentPage;
        }

        boolean valueFound = false;
        boolean allFieldsEmpty = true;
        /**
         * Starts at 1 for the root state; nested states are given their parent's current page
         * instead.
         */
        int currentPage = 1;
    }
}
