package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.collection.ValueList;

import java.io.Serializable;
import java.util.List;

/**
 * @see SectionMetaInfo
 */
public interface DataObjectSection extends Serializable, Cloneable, ValueList<DataObject> {
    /**
     * A section is an ordered list of DataObject elements with 0-based indexes. Java serialization
     * reads serialVersionUID only from the class itself, so this constant does not set the version
     * of implementing classes.
     */
    static final long serialVersionUID = 5053794282503561002L;
    /**
     * This is redeclared public because Object.clone is protected, which lets callers copy a
     * section without a cast.
     */
    public Object clone();
    /**
     * Returns element from the section.
     * @param recIndex
     * @return
     */
    public DataObject getElement(int recIndex) throws FieldNotFoundException;
    /**
     * Removes element from the section.
     * @param index The index of element to delete.
     */
    public boolean removeElement(int index) throws FieldNotFoundException;
     /**
     * Removes last element from the section.
     */
    public boolean removeLastElement() throws FieldNotFoundException;
    /**
     * Creates an element of this section.
     * @return
     */
    public DataObject createElement();
    /**
     * Adds all elements from another section to the end of this section.
     * @param section
     */
    public void addAll(DataObjectSection section);
    /**
     * Adds element to the end of section.
     * @param element Element that will be added to this section.
     */
    public void addElement(DataObject element);
    /**
     * Returns index number of element in a section.
     * If section has one element then this method returns 0.
     * If section has 2 elements and reference element is at 2nd position
     * then this method returns 1.
     * If section has 3 elements and reference element is at first position
     * then this method returns 0.
     * @param element The element of section of which array index is returned.
     * @return Element's array index.
     */
    public int getElementIndex(DataObject element);
    /**
     * Returns count of section elements.
     * @return Number of elements in a section.
     */
    public int getElementCount();
    /**
     * Returns name of section.
     * @return Name of section.
     */
    public String getName();
    /**
     * Returns fully qualified section name (with parents, grandparents and so on).
     * Example with central section "level4" that is at the end of section hierarchy.
     * Name is "level1.level2.level3.level4".
     * @return Qualified name of section.
     */
    public String getQualifiedName();
    /**
     * Returns parent of the section or null if section
     * is section at the top of data hierarchy.
     * @return
     */
    public DataObject getParent();

    /**
     * This is the counterpart of getParent; a section at the top of the hierarchy has a null
     * parent.
     */
    public void setParent(DataObject parent);

    /**
     * Returns meta info of section.
     * @return Section MetaInfo.
     */
    public SectionMetaInfo getSectionMetaInfo();
    /**
     * Returns root DataObject.
     * @return
     */
    public DataObject getRootDataObject();
    /**
     * Tests if minOccurs and maxOccurs section constraints are valid.
     * If conditions are violated throws SectionConstraintException.
     * @throws SectionConstraintException
     */
    public void assertConstraints() throws SectionConstraintException;

    /****
     * @return Returns true if this section don't contain any elements.
     */
    public boolean isEmpty();
    /**
     * Returns string representation of this object as it would be used in an XML serialization document.
     * @param indent Indent size.
     * @return String representation of this object as it would be used in an XML file or document.
     */
    public String toXMLString(int indent);
    /**
     * Returns string representation of this object as it would be used in an XML serialization document.
     * Default indentation is used.
     * @return String representation of this object as it would be used in an XML file or document.
     * @see #toXMLString(int) 
     */
    public String toXMLString();

    /**
     * This is the XML form produced with the settings of the given transform context.
     */
    public String toXMLString(TransformContext context);

    /**
     * Returns min occurs.
     * @return
     */
    public int getMinOccurs();
    /**
     * Returns max occurs.
     * @return
     */
    public int getMaxOccurs();

    void reset();
    String getID();
    void fromList(List list) throws TransformException;

    /**
     * DataObjectConverter calls this before refilling a section and relies on it to leave no
     * elements behind.
     */
    void clear();
}
