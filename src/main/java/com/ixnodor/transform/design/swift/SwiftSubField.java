/*
 * Represents one subfield built from a SubFieldDef, placed either directly under a SwiftField or
 * under a SwiftQualifierField inside one. It finds its enclosing field and qualifier by walking up
 * the parent formats and sections. Its validations come from the enclosing SwiftField's
 * definition, keeping only the enabled entries for this subfield's name that apply to its
 * qualifier. Allowed values come either from a CODE validation or, for the format option subfield,
 * from the parent field's option names.
 */
package com.ixnodor.transform.design.swift;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.swift.validation.CodeValidationPattern;
import com.ixnodor.transform.design.swift.validation.SubFieldValidationType;
import com.ixnodor.transform.design.swift.validation.SwiftFieldValidation;
import com.ixnodor.transform.design.swift.validation.SwiftSubFieldValidation;
import com.ixnodor.transform.design.swift.validation.SwiftSubFieldValidations;
import com.ixnodor.transform.util.ListUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * SwiftSubField represents a sub field inside a SwiftField or a SwiftQualifierField
 */
public class SwiftSubField extends DataField {

    public SwiftSubField(SubFieldDef subField) {
        // Name and type go to the base constructor first, and setSubField then sets them again
        // along with nullability, description and the definition.
        super(subField.getFieldName(), subField.getType());
        setSubField(subField);
    }

    public SwiftField getParentField() {
        // The subfield may sit directly in a SwiftField. If not, the walk goes one more level up,
        // which covers a subfield inside a qualifier field inside a SwiftField. Any other nesting
        // returns null.
        DataFieldSection section = getParentFormat().getParentSection();
        if (section instanceof SwiftField) {
            return (SwiftField) section;
        } else {
            section = section.getParentFormat().getParentSection();
            if (section instanceof SwiftField) {
                return (SwiftField) section;
            } else {
                return null;
            }
        }
    }

    public SwiftQualifierField getParentQualifier() {
        // Only the direct parent section is checked, so a subfield placed directly under a
        // SwiftField gets null.
        DataFieldSection section = getParentFormat().getParentSection();
        if (section instanceof SwiftQualifierField) {
            return (SwiftQualifierField) section;
        } else {
            return null;
        }
    }

    public boolean hasValidations() {
        // True only when the enclosing field's definition has an entry for this subfield's name
        // and at least one validation survives the filter in getValidations, which repeats the
        // same lookup.
        SwiftField swiftField = getParentField();
        if (swiftField != null) {
            SwiftFieldDef swiftFieldDef = swiftField.getSwiftFieldInstance().getSwiftFieldDef();
            SwiftFieldValidation fldValidation = swiftFieldDef.getValidations();
            SwiftSubFieldValidations swiftSubFieldValidations = fldValidation.getSubFieldValidations(getName());
            return (swiftSubFieldValidations != null) && (getValidations().size() > 0);
        }
        return false;
    }

    /**
     * Returns the enabled validations of this sub field that apply to its qualifier
     * (all enabled ones when there is no qualifier).
     */
    public List getValidations() {
        // Every validation is kept only if it is enabled and applies to this subfield's qualifier.
        // With no qualifier, every enabled validation applies. For example, under qualifier X, a
        // validation applicable to [X, Y] is kept and one applicable to [Y] is dropped. When
        // nothing is found, the shared immutable Collections.EMPTY_LIST is returned, so callers
        // must not add to it.
        SwiftField swiftField = getParentField();
        if (swiftField != null) {
            SwiftFieldDef swiftFieldDef = swiftField.getSwiftFieldInstance().getSwiftFieldDef();
            SwiftFieldValidation fldValidation = swiftFieldDef.getValidations();
            SwiftSubFieldValidations swiftSubFieldValidations = fldValidation.getSubFieldValidations(getName());
            if (swiftSubFieldValidations != null) {
                List toRet = new ArrayList();
                List validationList = swiftSubFieldValidations.getValidations();
                for (int i = 0; i < validationList.size(); i++) {
                    SwiftSubFieldValidation swiftSubFieldValidation = (SwiftSubFieldValidation) validationList.get(i);
                    if (swiftSubFieldValidation.isEnabled()) {
                        List qualifiers = swiftSubFieldValidation.getApplicableQualifiers(swiftField);
                        String qualifier = getQualifier();
                        if (qualifier == null || qualifiers.contains(qualifier)) {
                            toRet.add(swiftSubFieldValidation);
                        }
                    }
                }
                return toRet;
            }
        }
        return Collections.EMPTY_LIST;
    }

    /**
     * Returns the SwiftSubFieldValidation associated with name for this Field
     */
    public SwiftSubFieldValidation getValidation(String subFieldValidationTypeName) {
        try {
            // An unknown type name throws IllegalArgumentException, which is turned into a null
            // result.
            SubFieldValidationType validationType = SubFieldValidationType.valueOf(subFieldValidationTypeName);
            return getValidation(validationType);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Returns the SwiftSubFieldValidation associated with SubFieldValidationType for this Field
     */
    public SwiftSubFieldValidation getValidation(SubFieldValidationType subFieldValidationType) {

        // Searches only the filtered list, so a validation that is disabled or does not apply is
        // never returned. The first match in list order wins.
        List list = getValidations();
        for (int i = 0; i < list.size(); i++) {

            SwiftSubFieldValidation subFieldValidation = (SwiftSubFieldValidation) list.get(i);
            if (subFieldValidation.getType() == subFieldValidationType) {
                return subFieldValidation;
            }
        }

        return null;
    }

    /**
     * Returns the qualifier for this SubField. 
     * It gets the qualifier from the parent qualifier field if one exists.
     * Returns null if there is no parent qualifier field.
     */
    public String getQualifier() {
        // The qualifier is the parent qualifier field's name, which that field sets from its
        // definition's qualifier string.
        DataFieldSection section = getParentFormat().getParentSection();
        if (section instanceof SwiftQualifierField) {
            SwiftQualifierField swiftQualifierField = (SwiftQualifierField) section;
            return swiftQualifierField.getName();
        } else {
            return null;
        }
    }

    /**
     * Returns the names of the qualifier fields of a generic swiftField that are
     * selected in the validation; an empty list for a non-generic swiftField.
     */
    static List getQualifiers(SwiftField swiftField, SwiftSubFieldValidation swiftSubFieldValidation) {
        SwiftFieldInstance swiftFieldInstance = swiftField.getSwiftFieldInstance();

        // For a generic field, every field in its format is cast to SwiftQualifierField, so that
        // format must hold only qualifier fields. The selected names are returned in format order.
        // A non-generic field gets the shared immutable empty list.
        if (swiftFieldInstance.isGeneric()) {
            List qualifiers = new ArrayList();
            DataFormat swiftFieldFormat = swiftField.getSectionFormat();
            for (int u = 0; u < swiftFieldFormat.getFieldCount(); u++) {
                DataField fld = swiftFieldFormat.getField(u);
                SwiftQualifierField swiftQualifierField = (SwiftQualifierField) fld;

                if (swiftSubFieldValidation.isQualifierSelected(swiftQualifierField.getName())) {
                    qualifiers.add(swiftQualifierField.getName());
                }
            }
            return qualifiers;
        } else {
            return Collections.EMPTY_LIST;
        }
    }

    public boolean isFormatOptionField() {
        return subFieldDef.isFormatOptionField();
    }

    public boolean isQualifierField() {
        return subFieldDef.isQualifierField();
    }

    public int getMaximumLength() {
        return subFieldDef.getMaximumLength();
    }

    public boolean isAutoGenerated() {
        return subFieldDef.isAutoGenerated();
    }

    /**
     * The description is built from the options CSV, with a plural suffix for more than one
     * option. For example, CSV "A" with 1 option gives "A Format", and "A, B" with 2 gives "A, B
     * Formats". An empty CSV leaves the description empty. Nullability follows the definition's
     * optional flag, and a format option subfield is marked synthesized.
     */
    public void setSubField(SubFieldDef subFieldDef) {
        setName(subFieldDef.getFieldName());
        setType(subFieldDef.getType());
        setNullable(subFieldDef.isOptional());

        String optionDesc = subFieldDef.getOptionsDisplayCSV();
        if (optionDesc.length() > 0) {
            setDescription(optionDesc + " Format" + (subFieldDef.getOptionCount() > 1 ? "s" : ""));
        } else {
            setDescription("");
        }

        this.subFieldDef = subFieldDef;
        setSynthesized(subFieldDef.isFormatOptionField());
    }

    public String getSubFieldName() {
        return subFieldDef.getName();
    }

    public SubFieldDef getSubFieldDef() {
        return subFieldDef;
    }

    public boolean isHidden() {
        return isAutoGenerated();
    }

    public String getDescriptiveInfo() {
        StringBuffer toRet = new StringBuffer(super.getDescriptiveInfo());

        // A format option subfield gets only the base info and a trailing separator. Other
        // subfields also list their options and the option formats, joined by commas in option
        // order.
        if (!isFormatOptionField()) {
            toRet.append("Options     : ");

            toRet.append(ListUtil.toCSV(subFieldDef.getOptions())).append(lineSeparator);

            toRet.append("Format      : ");

            for (int i = 0; i < subFieldDef.getOptionCount(); i++) {
                SubFieldDef.OptionInfo optionInfo = subFieldDef.getOptionInfo(i);
                if (i != 0) {
                    toRet.append(",");
                }
                toRet.append(optionInfo.getFormat());
            }
        }

        toRet.append(lineSeparator);

        return toRet.toString();
    }

    public static String getOptionCharLiteral(String c) {
        // An empty option is shown as a quoted space, and any other value is wrapped in single
        // quotes, so "A" gives 'A'.
        return c.equals("") ? "' '" : "'" + c + "'";
    }

    public void diff(DataField that, DiffMessageListener listener) {
        // The cast requires the other field to be a SwiftSubField. Only name, alias, type and
        // comment are compared.
        SwiftSubField other = (SwiftSubField) that;

        DiffHelper.diffString(getName(), other.getName(), this, other, "Name", listener, false);
        DiffHelper.diffString(getAliasName(), other.getAliasName(), this, other, "Alias Name", listener, false);
        DiffHelper.diffObject(getType(), other.getType(), this, other, "Type", listener, false);
        DiffHelper.diffObject(getComment(), other.getComment(), this, other, "Comment", listener, false);
    }


    /**
     * Returns the codes of the CODE validation when it has no null field.
     * Otherwise, for the format option field, returns a List of HashMap, each
     * mapping the key "value" to the option and, for the empty option, the key
     * "detailed-name" to its detailed name. Returns null in all other cases.
     */
    public List getAllowedValues() {
        // A CODE validation gives its code list only when it has no null field. With a null field
        // set, the method falls through to the format option case. The pattern is cast to
        // CodeValidationPattern without a check.
        SwiftSubFieldValidation validation = getValidation("CODE");
        if (validation != null) {
            CodeValidationPattern validationPattern = (CodeValidationPattern) validation.getValidationPattern();
            List codes = validationPattern.getCodes();
            if (validation.getNullField() == null) {
                return codes;
            }
        }

        if (isFormatOptionField()) {
            // For the format option subfield, each of the parent definition's option names becomes
            // a map with the key "value". The empty option name is stored as a single space and
            // also gets the "detailed-name" "No option".
            List options = getParentField().getSwiftFieldInstance().getSwiftFieldDef().getOptionNames();
            List toRet = new ArrayList();
            for (int i = 0; i < options.size(); i++) {
                String option = (String) options.get(i);
                HashMap map = new HashMap();
                if (option.equals("")) {
                    option = " ";
                    map.put("detailed-name", "No option");
                }
                map.put("value", option);
                toRet.add(map);
            }
            return toRet;
        }

        return null;
    }


    private static final long serialVersionUID = 1680338420980442283L;
    /**
     * Package-private, so other classes in this package can read it directly.
     */
    SubFieldDef subFieldDef;

}
