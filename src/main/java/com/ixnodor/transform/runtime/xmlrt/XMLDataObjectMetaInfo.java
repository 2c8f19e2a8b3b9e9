package com.ixnodor.transform.runtime.xmlrt;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.util.xml.QName;

/**
 * Interface representing XML specific metadata information for an DataObject
 */
public interface XMLDataObjectMetaInfo extends DataObjectMetaInfo {
    /**
     * Returns if this element is a type substitute for another element
     */
    public boolean isTypeSubsitutable();

    /**
     * Perform validations on sections specific content
     * @param obj
     * @param index
     * @param doValidate
     * @param errorHandler
     * @throws TransformException
     */
    public void validateElementConstraints(DataObject obj, int index, boolean doValidate, ErrorHandler errorHandler) throws TransformException;

    /**
     * Performs validation of elements content based on schema rules
     * @param obj
     * @param doValidate
     * @param errorHandler
     * @throws TransformException
     */
    public void validateElementConstraints(DataObject obj, boolean doValidate, ErrorHandler errorHandler) throws TransformException;

    /**
     * True if this type represents mixed content (can contain CharacterData or Element nodes)
     */
    public boolean isMixedContent();

    /**
     * Returns true if this object contains data which can be interpreted as a text field
     *
     * @return true if this object contains data which can be interpreted as a text field
     */
    public boolean hasValueField();

    /**
     * True if this object has element-based elements
     */
    public boolean hasElements();

    /**
     * True if this object has attributes
     */
    public boolean hasAttributes();

    /**
     * Returns the compositor of this object
     */
    public Compositor getCompositor();

    /**
     * Returns conent value field meta information for any field which represents the actual xml
     * element text value content for the object
     *
     * @return A FieldMetaInfo instance containing metadata information representing the value
     *         field
     */
    public XMLFieldMetaInfo getValueFieldMetaInfo();

    /**
     * Executes validation of any constraints for attributes
     */
    public void validateAttributeConstraints(DataObject object, ErrorHandler errorHandler) throws TransformException;

    /**
     * Returns the XMLAttributeMetaInfo field for the named qname in the parameter
     * or null if the named qname is not found.
     *
     * @return The FieldMetaInfo instance for the idnexed field or null
     */
    public XMLFieldMetaInfo getAttributeFieldInfo(QName qName);

    /**
     * True if any chracter data is expected
     */
    public boolean isValueExpected();

    public XMLNodeMetaInfo getElementFieldInfo(QName qName);

    public XMLSectionMetaInfo getAnyAttribute(QName qName);

    /**
     * Perform validations on any element which is not current but provides default values
     * @param dataObject
     * @param errorHandler
     */
    public void applyDefaultValues(DataObject dataObject, ErrorHandler errorHandler) throws TransformException;

}
