/*
 * Identifies a design element by its root file name, its path from the root, its class and its
 * unique identifier string, so a reference can be compared with a live element or with another
 * reference. The element-based constructor fills all four from the element. equals compares all
 * four, while hashCode leaves out the class. The attached element object is carried along but
 * takes no part in equality.
 */
package com.ixnodor.transform.design;

public class DesignerElementReference {

    private String rootName;
    private String relativePath; //relative path
    private String uniqueIdentifierStr;
    private Class elementClass; //the class of the designer element
    private Object elementObject;

    /**
     * Leaves class and identifier null, so this reference equals only references whose class and
     * identifier are also null.
     */
    public DesignerElementReference(String rootName, String relativePath) {
        this.rootName = rootName;
        this.relativePath = relativePath;
    }

    /**
     * A null element leaves every field null.
     */
    public DesignerElementReference(IDesignElement elm) {
        if(elm != null){
            this.relativePath = DesignElement.getPathFromRoot(elm);
            this.rootName = prepareRootName(elm);
            elementClass = elm.getClass();
            uniqueIdentifierStr = elm.getUniqueIdentifierString();
        }
    }

    /**
     * Any root that is not a FileElement gives an empty name, so all such references share one
     * root name.
     */
    public String prepareRootName(IDesignElement elm){
        IDesignElement rootElm = elm.getRootAncestor();
        if(rootElm instanceof FileElement){
            return ((FileElement)rootElm).getFileName();
        } else {
            return "";
        }
    }

    public void setRootName(String rootName) {
        this.rootName = rootName;
    }

    public String getRootName() {
        return rootName;
    }

    public String getRelativePath() {
        return relativePath;
    }

    public Class getElementClass() {
        return elementClass;
    }

    public Object getElementObject() {
        return elementObject;
    }

    public void setElementClass(Class elementClass) {
        this.elementClass = elementClass;
    }

    public void setElementObject(Object elementObject) {
        this.elementObject = elementObject;
    }

    public String getUniqueIdentifierStr() {
        return uniqueIdentifierStr;
    }

    /**
     * Chosen only when the argument's static type is IDesignElement. An element passed as Object
     * goes to equals(Object) and fails the class check.
     */
    public boolean equals(IDesignElement elm){
        return equals(new DesignerElementReference(elm));
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DesignerElementReference that = (DesignerElementReference) o;

        if (relativePath != null ? !relativePath.equals(that.relativePath) : that.relativePath != null)
            return false;
        if (rootName != null ? !rootName.equals(that.rootName) : that.rootName != null) return false;
        if (elementClass != null ? !elementClass.equals(that.elementClass) : that.elementClass != null)
            return false;
        if (uniqueIdentifierStr != null ? !uniqueIdentifierStr.equals(that.uniqueIdentifierStr) : that.uniqueIdentifierStr != null)
            return false;

        return true;
    }

    /**
     * Omitting the class still keeps equal references at equal hashes, since equals demands
     * everything hashed here.
     */
    public int hashCode() {
        int result;
        result = (rootName != null ? rootName.hashCode() : 0);
        result = 31 * result + (relativePath != null ? relativePath.hashCode() : 0);
        result = 31 * result + (uniqueIdentifierStr != null ? uniqueIdentifierStr.hashCode() : 0);
        return result;
    }

    /**
     * Returns the last segment of the relative path, or the default string when there is no path.
     */
    public String toString(){
        // With no separator in the path, lastIndexOf gives -1, so the index is 0 and the whole
        // path is returned.
        return relativePath != null ? relativePath.substring(relativePath.lastIndexOf(DesignElement.PATH_SEPARATOR)+1) : super.toString();
    }

}
