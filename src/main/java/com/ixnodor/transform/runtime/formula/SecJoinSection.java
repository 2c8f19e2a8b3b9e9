/*
 * Presents the cross product of two sections as one read-only section. Element i pairs element i /
 * n2 of the first section with element i % n2 of the second, where n2 is the second section's
 * element count. Pairs are built lazily and cached on first access, and all of them share one
 * metadata object. That metadata lists the cloned field metadata of each section's first element,
 * with the first section's fields first. Adding or removing elements always throws, and cloning
 * copies both sections and drops the cache.
 */
package com.ixnodor.transform.runtime.formula;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectCollectionImpl;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.DataObjectMetaInfoImpl;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.runtime.TransformRuntimeException;

import java.util.Arrays;

public class SecJoinSection extends DataObjectCollectionImpl implements DataObjectSection
{
    private static final long serialVersionUID = -7301787487423306601L;
    /**
     * Cache of built pairs, indexed like getElement; stays null until the first getElement call.
     */
    private JoinDataObject[] objects;

    /**
     * Shared by every cached pair; initObjects builds it together with the cache.
     */
    DataObjectMetaInfo metaInfo;
    private DataObjectSection firstSection;
    private DataObjectSection secondSection;

    public SecJoinSection(DataObjectSection firstSection, DataObjectSection secondSection)
    {
        this.firstSection = firstSection;
        this.secondSection = secondSection;
    }

    public boolean isEmpty()
    {
        return getElementCount() == 0;
    }

    public boolean removeElement(int index) throws FieldNotFoundException
    {
        throw TransformRuntimeException.createFormatted("SRT573"); // NOI18N
    }

    public void addElement(DataObject elm)
    {
        throw TransformRuntimeException.createFormatted("SRT574"); // NOI18N  
    }

    public int getElementIndex(DataObject elm)
    {
        if(objects == null){
            return -1;
        }
        // indexOf compares with equals, and slots that were never built are null, so only pairs
        // already returned by getElement can be found.
        return Arrays.asList(objects).indexOf(elm);
    }

    public int getElementCount()
    {
        // For example, 3 and 4 elements give 12; if either section is empty, the count is 0.
        return firstSection.getElementCount() * secondSection.getElementCount();
    }

    private void initObjects() throws FieldNotFoundException
    {
        if(objects == null){
            // The cache length is fixed at the count seen on the first call.
            objects = new JoinDataObject[getElementCount()];
            FieldMetaInfo[] fieldInfos = getFieldMetaInfos();
            metaInfo = new DataObjectMetaInfoImpl("", fieldInfos);
        }
    }

    public synchronized DataObject getElement(int index) throws FieldNotFoundException
    {
        // Rules out an empty product before initObjects reads element 0 of each section and before
        // the division by the second section's count.
        if(getElementCount() == 0)
        {
            throw FieldNotFoundException.createFieldNotFoundExceptionFormatted("SRT575"); // NOI18N
        }
        // Runs under this method's lock, so concurrent callers build one cache and metadata, not
        // several.
        initObjects();
    
        JoinDataObject toRet = objects[index];
        if(toRet == null){
            // With 4 elements in the second section, index 9 maps to first element 9 / 4 = 2 and
            // second element 9 % 4 = 1.
            int firstSectionElementIndex = index /  secondSection.getElementCount();
            int secondSectionElementIndex = index % secondSection.getElementCount();
    
            DataObject firstSectionDataObject =  firstSection.getElement(firstSectionElementIndex);
            DataObject secondSectionDataObject =  secondSection.getElement(secondSectionElementIndex);
            toRet =  new JoinDataObject(firstSectionDataObject, secondSectionDataObject, metaInfo);
            objects[index] = toRet;
        }
        return toRet;
    }

    private FieldMetaInfo[] getFieldMetaInfos() throws FieldNotFoundException
    {
        DataObject firstSectionElement = firstSection.getElement(0);
        DataObject secondSectionElement = secondSection.getElement(0);
        int firstSectionElementFieldCount = firstSectionElement.getFieldCount();
        int secondSectionElementFieldCount = secondSectionElement.getFieldCount();
        // With 2 and 3 fields, the first section fills indices 0 to 1 and the second fills 2 to 4.
        FieldMetaInfo fieldInfos[] = new FieldMetaInfo[firstSectionElementFieldCount + secondSectionElementFieldCount];
        DataObjectMetaInfo meta1 = firstSectionElement.getMetaInfo();
        DataObjectMetaInfo meta2 = secondSectionElement.getMetaInfo();
        for(int i = 0; i < firstSectionElementFieldCount; i++)
        {
            fieldInfos[i] = (FieldMetaInfo)meta1.getFieldMetaInfo(i).clone();
        }
        for(int j = 0; j < secondSectionElementFieldCount; j++)
        {
            fieldInfos[firstSectionElementFieldCount + j] = (FieldMetaInfo)meta2.getFieldMetaInfo(j).clone();
        }
        return fieldInfos;
    }

    public Object clone()
    {
        try{
            SecJoinSection clonedObject = (SecJoinSection)super.clone();
            clonedObject.firstSection = (DataObjectSection) this.firstSection.clone();
            clonedObject.secondSection = (DataObjectSection) this.secondSection.clone();
            // Clearing the cache makes the clone rebuild its pairs and metadata from its own
            // copied sections, not from this instance's.
            clonedObject.objects = null;
            return clonedObject;
        }catch(Exception e){
            // Any failure while cloning surfaces as an InternalError.
            throw new InternalError();
        }
    }
}
