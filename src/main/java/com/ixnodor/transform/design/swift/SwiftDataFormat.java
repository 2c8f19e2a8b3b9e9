/*
 * Finds sub fields in a nested data format by walking its fields depth first and testing each sub
 * field with a predicate. The public getMatchingFields goes through the top level. Sequences
 * recurse into their own SwiftDataFormat, and fields hand their section format to the private
 * overload, which also descends into qualifier sections. The date, currency, country and BIC
 * getters each supply a predicate. The first three of these ask the lookup methods whether a sub
 * field carries a validation of the wanted type. Results come back in traversal order in a new raw
 * list.
 */
package com.ixnodor.transform.design.swift;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.swift.validation.CountryCodeValidationPattern;
import com.ixnodor.transform.design.swift.validation.CurrecyCodeValidationPattern;
import com.ixnodor.transform.design.swift.validation.DateValidationPattern;
import com.ixnodor.transform.design.swift.validation.SubFieldValidationType;
import com.ixnodor.transform.design.swift.validation.SwiftSubFieldValidation;

import java.util.ArrayList;
import java.util.List;

public class SwiftDataFormat extends DataFormat {

    /**
     * Compared with equals, so only a sub field whose name is exactly "BIC", in that case,
     * matches.
     */
    private final static String BIC_FIELD_NAME = "BIC";

    public SwiftDataFormat(String name) {
        super(name);
    }

    /**
     * Returns each sub field with at least one DATE validation, or an empty list when none has
     * one.
     */
    public List getDateTimeFields() {
        List toRet = new ArrayList();
        getMatchingFields(toRet, new SubFieldPattern() {
            public boolean matches(SwiftSubField subField) {
                DateValidationPattern dateValidationPattern = getDateValidation(subField);
                if (dateValidationPattern != null)
                    return true;
                return false;
            }
        });
        return toRet;
    }

    public List getCurrencyFields() {
        List toRet = new ArrayList();
        getMatchingFields(toRet, new SubFieldPattern() {
            public boolean matches(SwiftSubField subField) {
                CurrecyCodeValidationPattern validationPattern = getCurrencyValidation(subField);
                if (validationPattern != null)
                    return true;
                return false;
            }
        });
        return toRet;
    }

    public List getCountryFields() {
        List toRet = new ArrayList();
        getMatchingFields(toRet, new SubFieldPattern() {
            public boolean matches(SwiftSubField subField) {
                CountryCodeValidationPattern validationPattern = getCountryValidation(subField);
                if (validationPattern != null)
                    return true;
                return false;
            }
        });
        return toRet;
    }

    /**
     * Matches by name alone; the sub field's validations are not looked at.
     */
    public List getBICFields() {
        List toRet = new ArrayList();
        getMatchingFields(toRet, new SubFieldPattern() {
            public boolean matches(SwiftSubField subField) {
                if (subField.getName().equals(BIC_FIELD_NAME))
                    return true;
                return false;
            }
        });
        return toRet;
    }

    // Collects matching sub fields of a field, descending into qualifier fields.
    private void getMatchingFields(SwiftField swiftField, DataFormat fldFormat,
                                   List toRet, SubFieldPattern fieldPattern) {
        // A qualifier's section is searched before the qualifier itself is tested, so any matches
        // inside it come ahead of it in toRet.
        for (int i = 0; i < fldFormat.getFieldCount(); i++) {
            DataField dataField = fldFormat.getField(i);
            if (dataField instanceof SwiftQualifierField) {
                SwiftQualifierField swiftQualifierField = (SwiftQualifierField) dataField;
                getMatchingFields(swiftField,
                        swiftQualifierField.getSectionFormat(), toRet, fieldPattern);
            }

            // This check is not an else branch, so a field can be both descended into and added if
            // it is a qualifier and also a matching SwiftSubField.
            if (dataField instanceof SwiftSubField && fieldPattern.matches((SwiftSubField) dataField)) {
                toRet.add(dataField);
            }

        }
    }

    ;

    /**
     * Appends to the caller's toRet without clearing it, so repeated calls accumulate, and a sub
     * field reached twice is added twice. Fields that are neither sequences nor SwiftField are
     * skipped.
     */
    public void getMatchingFields(List toRet, SubFieldPattern fieldPattern) {
        for (int i = 0; i < getFieldCount(); i++) {
            DataField field = getField(i);
            if (field instanceof SwiftSequence) {
                SwiftSequence swiftSequence = (SwiftSequence) field;

                // A sequence's section format must be a SwiftDataFormat, or this cast throws
                // ClassCastException.
                SwiftDataFormat swiftDataFormat = (SwiftDataFormat)
                        swiftSequence.getSectionFormat();

                swiftDataFormat.getMatchingFields(toRet, fieldPattern);
            } else if (field instanceof SwiftField) {
                SwiftField swiftField = (SwiftField) field;
                getMatchingFields(swiftField,
                        swiftField.getSectionFormat(), toRet, fieldPattern);
            }
        }
    }

    /**
     * Returns the pattern of the first DATE validation in list order, or null when there is none
     * or the list is empty. For example, validations [CURRENCY_CODE, DATE, DATE] yield the pattern
     * of the second entry.
     */
    public DateValidationPattern getDateValidation(SwiftSubField subField) {
        List validationList = subField.getValidations();
        DateValidationPattern toRet = null;
        for (int i = 0; i < validationList.size(); i++) {
            SwiftSubFieldValidation swiftSubFieldValidation = (SwiftSubFieldValidation)
                    validationList.get(i);
            if (swiftSubFieldValidation.getType() == SubFieldValidationType.DATE) {
                // Relies on a DATE validation carrying a DateValidationPattern; any other pattern
                // type makes this cast throw.
                toRet = (DateValidationPattern) swiftSubFieldValidation
                        .getValidationPattern();
                return toRet;
            }
        }
        return toRet;
    }

    /**
     * Same first-match search as getDateValidation, for CURRENCY_CODE; null makes
     * getCurrencyFields skip the sub field.
     */
    public CurrecyCodeValidationPattern getCurrencyValidation(SwiftSubField subField) {
        List validationList = subField.getValidations();
        CurrecyCodeValidationPattern toRet = null;
        for (int i = 0; i < validationList.size(); i++) {
            SwiftSubFieldValidation swiftSubFieldValidation = (SwiftSubFieldValidation)
                    validationList.get(i);
            if (swiftSubFieldValidation.getType() == SubFieldValidationType.
                    CURRENCY_CODE) {
                toRet = (CurrecyCodeValidationPattern) swiftSubFieldValidation
                        .getValidationPattern();
                return toRet;
            }
        }
        return toRet;
    }

    /**
     * Same first-match search for COUNTRY_CODE; null makes getCountryFields skip the sub field.
     */
    public CountryCodeValidationPattern getCountryValidation(SwiftSubField subField) {
        List validationList = subField.getValidations();
        CountryCodeValidationPattern toRet = null;
        for (int i = 0; i < validationList.size(); i++) {
            SwiftSubFieldValidation swiftSubFieldValidation = (SwiftSubFieldValidation)
                    validationList.get(i);
            if (swiftSubFieldValidation.getType() == SubFieldValidationType.
                    COUNTRY_CODE) {
                toRet = (CountryCodeValidationPattern) swiftSubFieldValidation
                        .getValidationPattern();
                return toRet;
            }
        }
        return toRet;
    }
}
