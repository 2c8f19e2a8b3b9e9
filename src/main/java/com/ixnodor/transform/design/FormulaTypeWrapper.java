/*
 * Wraps any object so it can be used where a DesignerType is expected. Two wrappers are equal only
 * when they hold the very same object, and hashCode uses the identity hash to match. Every
 * DesignerType query gets a fixed answer: not a section, list, message or numeric type, no
 * formats, name "unknown", category ANY.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.lang.ClassUtil;

public class FormulaTypeWrapper implements DesignerType {
    /**
     * The wrapped object; it may be a Class, which toString treats specially.
     */
    Object formulaType;

    public FormulaTypeWrapper(Object formulaType) {
        this.formulaType = formulaType;
    }

    public Object getFormulaType() {
        return formulaType;
    }

    public String toString() {
        // A Class is shown through ClassUtil.getSimpleName, any other object through its own
        // toString. A null formulaType makes this throw NullPointerException.
        if (formulaType instanceof Class) {
            return ClassUtil.getSimpleName((Class) formulaType);

        }
        return formulaType.toString();
    }

    public boolean equals(Object obj) {
        // Reference comparison: wrappers around two distinct but equal strings are not equal.
        return obj instanceof FormulaTypeWrapper
                && getFormulaType() == ((FormulaTypeWrapper) obj)
                        .getFormulaType();
    }

    public int hashCode() {
        // Identity hash, consistent with the reference check in equals; a null formulaType hashes
        // to 0.
        return System.identityHashCode(formulaType);
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.DesignerType#isSectionType()
     */
    public boolean isSectionType() {
        return false;
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.DesignerType#isListType()
     */
    public boolean isListType() {
        return false;
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.DesignerType#isMessageType()
     */
    public boolean isMessageType() {
        return false;
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.DesignerType#getName()
     */
    public String getName() {
        // Every wrapper reports the same name, so name-based lookups cannot tell two wrappers
        // apart.
        return "unknown";
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.DesignerType#isValidValue(java.lang.String, java.lang.String)
     */
    public boolean isValidValue(String value, String format) {
        // No value or format is ever accepted for this type.
        return false;
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.DesignerType#isAssignableFrom(com.ixnodor.transform.design.DesignerType)
     */
    public boolean isAssignableFrom(DesignerType srcType) {
        return false;
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.DesignerType#isValidFormat(java.lang.String)
     */
    public boolean isValidFormat(String parsingFormat)
            throws IllegalArgumentException {
        return false;
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.DesignerType#getDefaultFormat()
     */
    public String getDefaultFormat() {
        return null;
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.DesignerType#isNumeric()
     */
    public boolean isNumeric() {
        return false;
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.DesignerType#getTypeCategory()
     */
    public DesignerTypeCategory getTypeCategory() {
        // The only query answered with a category rather than false or null.
        return DesignerTypeCategory.ANY;
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.DesignerType#getCanonicalFormat()
     */
    public String getCanonicalFormat() {
        return null;
    }
}
