package com.ixnodor.transform.design;

import com.ixnodor.transform.lang.ClassUtil;

/**
 *  Need this class so that two <code>Class</code> instances for
 * formula types can be differentiated from DesignerTypeFactory builtin types.
 */
public class FormulaTypeWrapper implements DesignerType {

    /**
     * Equality uses identity of this object, so two wrappers of the same Class instance are equal.
     */
    Object formulaType; // either builtin type or class of a formula type

    public FormulaTypeWrapper(Object formulaType) {
        this.formulaType = formulaType;
    }

    /**
     * @return either builtin type instance or class instance of a formula type.
     */
    public Object getFormulaType() {
        return formulaType;
    }

    /**
     * A Class is shown by its simple name; anything else by its own toString.
     */
    public String toString() {
        if (formulaType instanceof Class)
            return ClassUtil.getSimpleName((Class)formulaType);
        return formulaType.toString();
    }

    /**
     * Only another FormulaTypeWrapper can be equal, and only when it wraps the very same object.
     */
    public boolean equals(Object obj) {
        if (obj instanceof FormulaTypeWrapper) {
             if (getFormulaType() == ((FormulaTypeWrapper)obj).getFormulaType())
                 return true;
            else
                return false;
        } else {
            return false;
        }
    }

    public int hashCode() {
        return System.identityHashCode(formulaType);
    }


    /**
     * All capability queries below answer false, null or "unknown", with category ANY. No value,
     * format or source type is accepted and no lookup by name matches.
     */
    public boolean isSectionType() {
        return false;
    }

    public boolean isListType() {
        return false;
    }

    public boolean isMessageType() {
        return false;
    }

    /**
     * An unique internal name of the type. The name is used to find the
     * type by name.
     */
    public String getName() {
        return "unknown";
    }

    /**
     * Returns true if the value is acceptable for this type.
     */
    public boolean isValidValue(String value, String format) {
        return false;
    }

    public boolean isAssignableFrom(DesignerType srcType) {
        return false;
    }

    public boolean isValidFormat(String parsingFormat) throws IllegalArgumentException {
        return false;
    }

    public String getDefaultFormat() {
        return null;
    }

    /**
     * Numeric data type representing a decimal number e.g. int, double, float, BigDecimal.
     */
    public boolean isNumeric() {
        return false;
    }

    public DesignerTypeCategory getTypeCategory() {
        return DesignerTypeCategory.ANY;
    }

    public String getCanonicalFormat() {
        return null;
    }
}
