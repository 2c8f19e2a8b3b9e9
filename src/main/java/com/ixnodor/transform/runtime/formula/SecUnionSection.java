/*
 * Presents two sections as one read-only section, the elements of the first followed by those of
 * the second, without copying them. Counts and lookups go to the underlying sections on each call,
 * so changes to those sections show through. clone copies both sections.
 */
package com.ixnodor.transform.runtime.formula;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.runtime.TransformRuntimeException;

public class SecUnionSection extends BaseSection
                                 implements DataObjectSection {

    private static final long serialVersionUID = -7301787487423306601L;

    DataObjectMetaInfo metaInfo;

    private DataObjectSection firstSection;
    private DataObjectSection secondSection;


    public SecUnionSection(DataObjectSection firstSection, DataObjectSection secondSection, DataObjectMetaInfo metaInfo) {
        super();

        this.firstSection = firstSection;
        this.secondSection = secondSection;
        this.metaInfo = metaInfo;
    }

    /**
     * Returns the number of elements in the section. 
     */
    public int size()
    {
        return getElementCount();
    }

    /**
     * Returns true if there are no elements in the section. 
     */
    public boolean isEmpty()
    {
        return getElementCount() == 0;
    }

    public boolean removeElement(int index)
        throws FieldNotFoundException
    {
        throw TransformRuntimeException.createFormatted("SRT573");
    }

    public void addElement(DataObject elm)
    {
        throw TransformRuntimeException.createFormatted("SRT574");
    }

    /**
     * Always -1; the underlying sections are not searched.
     */
    public int getElementIndex(DataObject elm)
    {
        return -1;
    }

    public int getElementCount()
    {
        // Recomputed on each call from both sections.
        return firstSection.getElementCount() + secondSection.getElementCount();
    }

    public synchronized DataObject getElement(final int index)
        throws FieldNotFoundException
    {
        // Any index on an empty union gives SRT575.
        if (getElementCount() == 0)
            throw FieldNotFoundException.createFieldNotFoundExceptionFormatted("SRT575");

        // Indices below the first section's count go to that section; the rest are shifted down by
        // that count, so with counts 3 and 2, index 4 maps to element 1 of the second section.
        if (index < firstSection.getElementCount()) {
            return firstSection.getElement(index);
        }
        
        return secondSection.getElement(index - firstSection.getElementCount());
    }

    /**
     * Makes a deep clone of this object.
     */
    public Object clone()
    {
        SecUnionSection clonedObject = (SecUnionSection) super.clone();
        
        // Both sections are cloned so the copy shares neither of them with this union.
        clonedObject.firstSection = (DataObjectSection) this.firstSection.clone();
        clonedObject.secondSection = (DataObjectSection) this.secondSection.clone();
        
        return clonedObject;
    }

    public DataObject get(int index)
    {
        return getElement(index);
    }

}
