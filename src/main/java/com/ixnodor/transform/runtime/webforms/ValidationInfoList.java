/*
 * Keeps two parallel lists, the errors and the page found for each, which addValidations always
 * grows together, so index i of one belongs to index i of the other. Queries filter these pairs by
 * form field name, by the absence of a field, by page, or by a name prefix for sections. Errors of
 * the whole message are stored with page -1, so getErrorPages, which keeps only positive pages,
 * never lists them.
 */
package com.ixnodor.transform.runtime.webforms;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.webforms.UIFieldGroupBase;
import com.ixnodor.transform.runtime.FieldId;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The validation errors a web form shows, each with the page of its field: errors of the whole
 * message have no field and no page.
 */
public class ValidationInfoList {
    List validations = new ArrayList();
    /**
     * Holds the page of the error at the same index in validations, or -1 for an error with no
     * field name.
     */
    List pages = new ArrayList();

    /**
     * Adds the ValidationInfo entries, finding each field's page through the generator; element
     * indexes are left out of the name looked up there.
     */
    public void addValidations(List toAdd, WebFormGenerator generator) {
        for (int i = 0; i < toAdd.size(); i++) {
            ValidationInfo vi = (ValidationInfo) toAdd.get(i);
            // Stays -1 when the error names no field; otherwise the generator's page for that
            // field is used.
            int page = -1;
            if (vi.getFormFieldName() != null && vi.getFormFieldName().length() > 0) {
                page = generator.getPageOfField(new FieldId(vi.getQualifiedFieldId()).getQualifiedFieldName());
            }
            validations.add(vi);
            pages.add(Integer.valueOf(page));
        }
    }

    public int size() {
        return validations.size();
    }

    public List getAllValidations() {
        // Returns a copy, so callers may change the returned list without affecting this one.
        return new ArrayList(validations);
    }

    /**
     * The errors of the given form field.
     */
    public List getValidations(String formFieldName, DataField field) {
        // Matches the exact form field name, so an error of "p_Lines[1].Amount" is not returned
        // for "p_Lines[1]"; a null name matches nothing.
        List toRet = new ArrayList();
        for (int i = 0; i < validations.size(); i++) {
            ValidationInfo vi = (ValidationInfo) validations.get(i);
            if (formFieldName != null && formFieldName.equals(vi.getFormFieldName())) {
                toRet.add(vi);
            }
        }
        return toRet;
    }

    /**
     * The errors that name no field.
     */
    public List getMessageValidations() {
        List toRet = new ArrayList();
        for (int i = 0; i < validations.size(); i++) {
            ValidationInfo vi = (ValidationInfo) validations.get(i);
            // Null and empty names both count as message errors, the same test addValidations uses
            // to skip the page lookup.
            if (vi.getFormFieldName() == null || vi.getFormFieldName().length() == 0) {
                toRet.add(vi);
            }
        }
        return toRet;
    }

    /**
     * The errors of the fields on the given page.
     */
    public List getPageValidations(int page) {
        List toRet = new ArrayList();
        for (int i = 0; i < validations.size(); i++) {
            // Compares the stored page exactly, so asking for page -1 returns the errors stored
            // without a page.
            if (((Integer) pages.get(i)).intValue() == page) {
                toRet.add(validations.get(i));
            }
        }
        return toRet;
    }

    public boolean hasErrors(int page) {
        return getPageValidations(page).size() > 0;
    }

    /**
     * The pages that have errors, in increasing order.
     */
    public int[] getErrorPages() {
        // The TreeSet both drops duplicate pages and sorts them: pages [-1, 2, 1, 2] give [1, 2],
        // with -1 and any page 0 left out.
        Set set = new TreeSet();
        for (int i = 0; i < pages.size(); i++) {
            int page = ((Integer) pages.get(i)).intValue();
            if (page > 0) {
                set.add(Integer.valueOf(page));
            }
        }
        int[] toRet = new int[set.size()];
        int n = 0;
        for (Object page : set) {
            toRet[n++] = ((Integer) page).intValue();
        }
        return toRet;
    }

    /**
     * Whether a field inside the section, on the given page, has an error: its form field name
     * starts with the section's.
     */
    public boolean childHasValidations(UIFieldGroupBase section, String formFieldName, Object sectionObject, int page) {
        if (formFieldName == null) {
            return false;
        }
        for (int i = 0; i < validations.size(); i++) {
            ValidationInfo vi = (ValidationInfo) validations.get(i);
            String name = vi.getFormFieldName();
            // The name test is a plain prefix, so section "p_Lines" matches "p_Lines[0].Qty". The
            // error must also be on the page asked for.
            if (name != null && name.startsWith(formFieldName) && ((Integer) pages.get(i)).intValue() == page) {
                return true;
            }
        }
        return false;
    }
}
