/*
 * Identifies a design element by value, as a root name plus a slash path from that root, so
 * references built from different element objects at the same place compare equal. equals and
 * hashCode use only those two fields; the element class and element object are extra data carried
 * alongside.
 */
package com.ixnodor.transform.design;

/**
 * An instance of this class is used to refer a DesignElement/Node in <code>DesignerMessage</code>
 * and other similar classes by the name of its root and its path relative to the root.
 */
public class DesignerElementReference {

    String rootName;
    String relativePath;
    Class elementClass;
    // it may be an array or collection.
    Object elementObject;

    public DesignerElementReference(String rootName, String relativePath) {
        this.rootName = rootName;
        this.relativePath = relativePath;
    }

    /**
     * The root name is the file name when the root ancestor is a FileElement and an empty string
     * otherwise. A null element leaves every field null, which equals another null-built reference
     * but not one with an empty root name.
     */
    public DesignerElementReference(IDesignElement elm) {
        // elm may be null
        if (elm != null) {
            relativePath = DesignElement.getPathFromRoot(elm);
            IDesignElement rootAncestor = elm.getRootAncestor();
            if (rootAncestor instanceof FileElement) {
                rootName = ( (FileElement) rootAncestor).getFileName();
            }
            else {
                rootName = "";
            }
            elementClass = elm.getClass();
        }
    }


    public String getRootName() {
        return rootName;
    }

    public String getRelativePath() {
        return relativePath;
    }

    public Class getElementClass(){
        return elementClass;
    }

    public Object getElementObject(){
        return elementObject;
    }

    public void setElementClass(Class elementClass) {
        this.elementClass = elementClass;
    }

    public void setElementObject(Object elementObject) {
        this.elementObject = elementObject;
    }


    /**
     * This is an overload, chosen at compile time only when the argument's static type is
     * IDesignElement; an element passed as an Object reaches equals(Object) and gives false
     * because the classes differ.
     */
    public boolean equals(IDesignElement elm) {
        return equals(new DesignerElementReference(elm));
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        DesignerElementReference that = (DesignerElementReference) o;

        if (relativePath != null ? !relativePath.equals(that.relativePath) :
            that.relativePath != null) {
            return false;
        }
        if (rootName != null ? !rootName.equals(that.rootName) :
            that.rootName != null) {
            return false;
        }

        return true;
    }

    /**
     * Combines the same two fields as equals with the usual 31 multiplier, so equal references
     * share a hash code and work as map keys.
     */
    public int hashCode() {
        int result;
        result = (rootName != null ? rootName.hashCode() : 0);
        result = 31 * result + (relativePath != null ? relativePath.hashCode() : 0);
        return result;
    }
}
