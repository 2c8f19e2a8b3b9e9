/*
 * Keeps the ordered list of validation rules attached to one named subfield. Rules are created and
 * appended by addValidation, moved by swapValidations and dropped by index. normalize first puts
 * each rule in canonical form, then sorts the list by type name and display string, so two sets
 * holding the same rules end up in the same order whatever order they were added in.
 */
package com.ixnodor.transform.design.swift.validation;

import com.ixnodor.transform.util.ListUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SwiftSubFieldValidations implements Serializable {

	public SwiftSubFieldValidations(String subFieldName) {
		this.subFieldName = subFieldName;
	}
	
	public String getSubFieldName() {
		return subFieldName;
	}
	public void setSubFieldName(String subFieldName) {
		this.subFieldName = subFieldName;
	}
    /**
     * Index is a position in the current list order, which normalize or swapValidations may have
     * changed; an out-of-range index makes the ArrayList throw IndexOutOfBoundsException.
     */
    public void removeValidation(int index) {
		validations.remove(index);
	}
    
    /**
     * The new rule is appended at the end and returned, so the caller can fill in its qualifiers,
     * options and codes after it is already in the list.
     */
    public SwiftSubFieldValidation addValidation(SubFieldValidationType type) {
    	SwiftSubFieldValidation validation = new SwiftSubFieldValidation(type);
    	validations.add(validation);
    	return validation;
    }
    
    /**
     * Returns the live list, not a copy, so callers that change it change this object.
     */
    public List getValidations() {
		return validations;
	}
    public boolean swapValidations(int index, int newIndex) {
    	return ListUtil.swapItems(validations, index, newIndex);
	}

    /**
     * Each rule must be normalized before sorting, because normalizing sorts its qualifiers and
     * options, and the display string used as the tie-breaker is built from them.
     */
    public void normalize() {
    	for (int i=0; i<validations.size(); i++) {
    		SwiftSubFieldValidation validation = (SwiftSubFieldValidation) validations.get(i);
    		validation.normalize();
    	}
    	Collections.sort(validations, new Comparator() {
        		public int compare(Object o1, Object o2) {
        			SwiftSubFieldValidation sub1 = (SwiftSubFieldValidation)o1;
        			SwiftSubFieldValidation sub2 = (SwiftSubFieldValidation)o2;
        			// Ties on type name fall back to the display string. For example, a rule
        			// without qualifiers shows "Options(...)" and one with qualifiers shows
        			// "Qualifiers(...) Options(...)", and since 'O' sorts before 'Q', the rule
        			// without qualifiers comes first.
        			int toRet = sub1.getType().getName().compareTo(sub2.getType().getName());
        			if (toRet == 0) {
        				toRet = sub1.getDisplayString().compareTo(sub2.getDisplayString());
        			}
        			return toRet;
        		}
    		});
    }

	private String subFieldName;
    /**
     * Raw list whose elements are all SwiftSubFieldValidation, which is why normalize casts each
     * one.
     */
    private List validations = new ArrayList();
    
	private static final long serialVersionUID = 1L;

}
