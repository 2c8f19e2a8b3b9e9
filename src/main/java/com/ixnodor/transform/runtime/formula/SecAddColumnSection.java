/*
 * Presents an existing section as a read-only section whose elements each gain one extra column. A
 * DataObjectColumnProvider computes the value of that column from the original element. The
 * metadata is the wrapped section's field list, cloned, with the new column appended, and each
 * element is a DataObjectWithNewColumn pairing the original element, its column value and that
 * metadata. The constructor builds every wrapper at once, calling the provider once per element,
 * and getElement then serves them from a cache. Element count and emptiness are read from the
 * wrapped section on each call.
 */
package com.ixnodor.transform.runtime.formula;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectColumnProvider;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.DataObjectMetaInfoImpl;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.FieldMetaInfoImpl;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.TransformRuntimeException;

import java.util.Arrays;

public class SecAddColumnSection extends BaseSection
                                 implements DataObjectSection {

    private static final long serialVersionUID = -7301787487113306601L;

    /**
     * Cache of wrappers by element index, sized from the element count when first initialised.
     */
    private DataObjectWithNewColumn[] objects;
    
    
    DataObjectMetaInfo metaInfo;

    String columnName;
    String columnType;

    DataObjectColumnProvider provider;

    private DataObjectSection section;


    public SecAddColumnSection(DataObjectSection section, String columnName, String columnType, DataObjectColumnProvider provider) throws TransformException {
        super();

        this.section = section;
        this.columnName = columnName;
        this.columnType = columnType;
        this.provider = provider;
        
        loadAll();
    }
    
    /**
     * Must run after the constructor has set the fields, since initObjects and getElement0 use
     * section, columnName, columnType and provider.
     */
    void loadAll() throws TransformException {
        try {
            initObjects();
            
            int count = section.getElementCount();
            for (int i = 0; i < count; i++) {
                objects[i] = getElement0(i);
            }
        }
        catch (FieldNotFoundException e) {
            throw e;
        }
        catch (TransformException e) {
            throw e;
        }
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
        return section.getElementCount() == 0;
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

    public int getElementIndex(DataObject elm)
    {
        return Arrays.asList(objects).indexOf(elm);
    }

    public int getElementCount()
    {
        return section.getElementCount();
    }

    /**
     * Runs only while objects is null, so the array and metaInfo are built once. For a section
     * with 3 fields, the new metadata has 4, with the added column at index 3. Cloning keeps the
     * wrapped section's field metadata separate from this one.
     */
    private void initObjects() throws FieldNotFoundException
    {
        if (objects == null)
        {
            objects =
                new DataObjectWithNewColumn[getElementCount()];

            DataObjectMetaInfo info = SectionHelper.getMetaInfo(section);

            // copy the section's fields and append the new column
            int count = info.getFieldCount();
            FieldMetaInfo[] fields = new FieldMetaInfo[count + 1];
            for (int i = 0; i < count; i++) {
                fields[i] = (FieldMetaInfo) info.getFieldMetaInfo(i).clone();
            }
            fields[count] = new FieldMetaInfoImpl(columnName,
                                                  columnType,
                                                  true,
                                                  false);

            metaInfo = new DataObjectMetaInfoImpl(info.getName(), fields);
        }
    }

    private DataObjectWithNewColumn getElement0(int index) throws TransformException {
        DataObject sectionDataObject = section.getElement(index);

        // A TransformException from the provider propagates to the caller.
        return new DataObjectWithNewColumn(sectionDataObject, provider.getColumn(sectionDataObject), metaInfo);
    }

    public synchronized DataObject getElement(final int index)
        throws FieldNotFoundException
    {
        // Any index on an empty section gives SRT575.
        if (getElementCount() == 0)
            throw FieldNotFoundException.createFieldNotFoundExceptionFormatted("SRT575");

        initObjects();

        DataObjectWithNewColumn toRet =
            objects[index];

        // A slot that is still null is filled lazily; because the method is synchronized, two
        // threads cannot build the same slot at once.
        if (toRet == null)
        {
            try {
                toRet = getElement0(index);
    
                objects[index] = toRet;
            }
            catch (TransformException e)
            {
                // The provider's exception is replaced by SRT576 and is not attached to it.
                throw FieldNotFoundException
                    .createFieldNotFoundExceptionFormatted("SRT576");
            }
        }

        return toRet;
    }

    /**
     * Returns a clone of this section.
     */
    public Object clone()
    {
        // Only BaseSection's clone runs here; the wrapped section and the cache are not copied by
        // this method.
        return super.clone();
    }

    public DataObject get(int index)
    {
        return getElement(index);
    }

}
