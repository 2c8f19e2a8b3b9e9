/*
 * A section that holds at most one element in a single field, with no array or field index.
 * addElement stores a value only while that field is empty, so later additions, including those
 * made through addAll, are ignored. Removal, clear and the index-0 forms of setElement and
 * addElement write the field directly. The element count is derived from whether the field is
 * null.
 */
package com.ixnodor.transform.runtime;

/**
 * Implementation of a DataObjectSection containing only one element.
 */
public class DataObjectSingleElementSectionImpl extends AbstractDataObjectSection
{

    DataObject element;
    static final long serialVersionUID = 5053794282503561006L;

    public DataObjectSingleElementSectionImpl(DataObject parent, SectionMetaInfo metaInfo)
    {
        super(parent, metaInfo);
    }

    public DataObject getElement(int index) throws FieldNotFoundException
    {
        // Index 0 returns the field even when it is empty, so callers may get null here instead of
        // an exception; every other index throws.
        if (index == 0) return element;
        throw FieldNotFoundException.createFieldNotFoundExceptionFormatted("SRT160");
    }

    public int getElementIndex(DataObject elm)
    {

        if (element == null) return -1;
        if (elm == element) return 0;
        return -1;
    }

    /**
     * Only index 0 clears the field; any other index returns false without throwing, unlike
     * getElement.
     */
    public boolean removeElement(int index) throws FieldNotFoundException
    {
        if (index == 0) {
            element = null;
            return true;
        }
        return false;
    }

    public void addAll(DataObjectSection collection)
    {
        for (int i = 0; i < collection.getElementCount(); i++) {
            DataObject obj = collection.getElement(i);
            obj.setParentSection(this);
            this.addElement(obj);
        }
    }

    public void addElement(DataObject elm)
    {
        // When the field is already filled, the new element is dropped without replacing the old
        // one or raising an error.
        if (element == null) {
            element = elm;
        }

    }

    public int getElementCount()
    {
        return element != null ? 1 : 0;
    }

    public void clear()
    {
        element = null;
    }

    @Override
    public Object clone(){
       DataObjectSingleElementSectionImpl clonedObject = (DataObjectSingleElementSectionImpl)super.clone();
       if(element != null) {
          // super.clone leaves the copy sharing this element, so it is replaced with a deep copy
          // whose parent section is the clone.
          clonedObject.element = (DataObject) element.clone();
          clonedObject.element.setParentSection(clonedObject);
       }
       return clonedObject;
    }

    protected void addElement(int index, DataObject element)
    {
       if(index == 0){
          this.element = element;
       }
    }

   protected void setElement(int index, DataObject element)
   {
      if(index == 0){
         this.element = element;
      }
   }


   @Override
   public boolean equals(Object o)
   {
      if(this == o) return true;
      if(!(o instanceof DataObjectSingleElementSectionImpl)) return false;
      if(!super.equals(o)) return false;
      DataObjectSingleElementSectionImpl dataObjectSingleElementSection = (DataObjectSingleElementSectionImpl) o;
      if(element != null ? !element.equals(dataObjectSingleElementSection.element) : dataObjectSingleElementSection.element != null) return false;
      return true;
   }

   @Override
   public int hashCode()
   {
      int result = super.hashCode();
      result = 29 * result + (element != null ? element.hashCode() : 0);
      return result;
   }
}
