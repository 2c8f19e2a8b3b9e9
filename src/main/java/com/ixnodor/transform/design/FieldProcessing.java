/*
 * Holds the processing settings of one field: a formula, a custom class name and a comment. It can
 * report whether any of these is set, and compare itself with another instance for a diff
 * listener. The owning field and the formula type are transient, so after deserialization toString
 * returns "" and diff fails until setField is called again.
 */
package com.ixnodor.transform.design;

import java.io.Serializable;

public class FieldProcessing implements Serializable {

    public static final String ELEMENT_NAME = "Element Name";

    protected CommentInfo comment;
    protected Formula formula;
    protected String customClass;

    private transient Object formulaType;
    private transient DataField fld;

    FieldProcessing(Formula formula, String customClass) {
        this.formula = formula;
        this.customClass = customClass;
    }

    /**
     * Replaces the formula and the class name together and leaves the comment as it is.
     */
    void update(Formula formula, String customClass) {
        this.formula = formula;
        this.customClass = customClass;
    }

    public Formula getFormulaObject() {
        return formula;
    }

    /**
     * Returns the formula's text form, or null when no formula is set.
     */
    public String getFormula() {
        if (formula != null) {
            return formula.getAsString();
        }
        return null;
    }

    public CommentInfo getComment() {
        return comment;
    }

    public void setComment(CommentInfo comment) {
        this.comment = comment;
    }

    public void setComment(String commentStr) {
        this.comment = CommentInfo.createComment(commentStr);
    }

    public void setFormula(Formula formula) {
        this.formula = formula;
    }

    public String getCustomProcessingClass() {
        return customClass;
    }

    public void setCustomProcessingClass(String customClass) {
        this.customClass = customClass;
    }

    public Object getFormulaType() {
        return formulaType;
    }

    public void setFormulaType(Object formulaType) {
        this.formulaType = formulaType;
    }

    /**
     * Returns false only when formula, custom class and comment are each null or equal to the
     * empty string; any one of them being present makes the processing valid.
     */
    public boolean isValid() {
        if ((formula == null || formula.equals("")) &&
                (customClass == null || customClass.equals("")) &&
                (comment == null || comment.equals(""))
                ) {
            return false;
        } else {
            return true;
        }
    }

    public String toString() {
        if (fld == null) {
            return "";
        } else {
            return fld.getQualifiedName();
        }
    }

    public void setField(DataField fld) {
        this.fld = fld;
    }

    public DataField getField() {
        return fld;
    }

    /**
     * Both objects must have a field set, because the first comparison reads each field's name.
     * The formula, class and comment are compared under fixed labels, with the comment compared as
     * an object.
     */
    public void diff(FieldProcessing other, DiffMessageListener listener) {
        DiffHelper.diffString(getField().getName(), other.getField().getName(), this, other, ELEMENT_NAME, listener, false);
        DiffHelper.diffString(getFormula(), other.getFormula(), this, other, "Processing Rule Formula", listener, false);
        DiffHelper.diffString(getCustomProcessingClass(), other.getCustomProcessingClass(), this, other, "Processing Rule Class", listener, false);
        DiffHelper.diffObject(getComment(), other.getComment(), this, other, "Processing Rule Comment", listener, false);
    }
}
