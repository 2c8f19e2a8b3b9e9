/*
 * A mutable bean for a referenced element, with a clone and a short text form. All fields are
 * strings or a boolean, so the inherited field-by-field clone already gives a fully separate copy.
 */
package com.ixnodor.transform.design;

/**
 * Where a referenced element (such as another cartridge) is found: its type, its path relative
 * to the referring cartridge and its absolute path, a hint for resolving it, and whether it is
 * opened read-only.
 */
public class ReferenceInfo implements Cloneable {
    private String referenceType;
    private String relativePath;
    private String absolutePath;
    private String referenceHint;
    private boolean readonly;

    /**
     * Leaves every field null and readonly false until the setters fill them.
     */
    public ReferenceInfo() {
    }

    /**
     * Sets the type and both paths; the hint stays null and readonly stays false.
     */
    public ReferenceInfo(String referenceType, String relativePath, String absolutePath) {
        this.referenceType = referenceType;
        this.relativePath = relativePath;
        this.absolutePath = absolutePath;
    }

    public String getReferenceType() {
        return referenceType;
    }

    public void setReferenceType(String referenceType) {
        this.referenceType = referenceType;
    }

    public String getRelativePath() {
        return relativePath;
    }

    public void setRelativePath(String relativePath) {
        this.relativePath = relativePath;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    public String getReferenceHint() {
        return referenceHint;
    }

    public void setReferenceHint(String referenceHint) {
        this.referenceHint = referenceHint;
    }

    public boolean isReadonly() {
        return readonly;
    }

    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen while the class implements Cloneable; InternalError keeps the clone
            // method free of a checked exception.
            throw new InternalError(e.toString());
        }
    }

    public String toString() {
        // Only the type and relative path: type cartridge with path lib/a.car gives
        // cartridge:lib/a.car, and a null part prints as null.
        return referenceType + ":" + relativePath;
    }
}
