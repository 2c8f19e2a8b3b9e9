package com.ixnodor.transform.runtime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This is the default implementation of {@link DataObjectSection}
 */
public class DataObjectSectionImpl extends AbstractDataObjectSection
{

   /**
    * While dataObject is non-null it is the only element, at index 0. Once a second element is
    * added it moves to elementData[0] and dataObject becomes null.
    */
   private transient DataObject dataObject;
   private transient DataObject[] elementData;
   /**
    * size is not transient. defaultWriteObject stores it, and readObject uses it to know how many
    * elements follow.
    */
   private int size;

   /**
    * Default constructor.
    */
   public DataObjectSectionImpl()
   {
      super(null, "Section", 0, -1);
   }

/**
    * Constructs a new section instance with the components of the specified DataObject array.
    * @param objects - array of com.ixnodor.transform.DataObject which is placed in the new section
    */
   public DataObjectSectionImpl(DataObject[] objects)
   {
      super(null, "Section", 0, -1);
      addAll(Arrays.asList(objects));
   }

   public DataObjectSectionImpl(DataObject parent, SectionMetaInfo metaInfo)
   {
      super(parent, metaInfo);
   }

   public DataObjectSectionImpl(DataObject parent, String sectionName, int minOccurs, int maxOccurs) {
      super(parent, sectionName, minOccurs, maxOccurs);
   }

   /**
    * Gets the element of this section.
    *
    * @param index
    * @return DataObject
    */
   public DataObject getElement(int index) throws FieldNotFoundException
   {
      // Indexes outside 0..size-1 raise FieldNotFoundException here, not
      // IndexOutOfBoundsException.
      if(index >= 0 && index < size){
         return getImpl(index);
      }
      return throwFieldNotFound(index);
   }


   /**
    * Looks for the element which has the Field with the given name and the given value. It
    * returns a DataObjectSection with all the elements with the given field value
    *
    * @param fieldName fieldName
    * @param value value
    */
   public DataObjectSection findElementsWithValue(String fieldName,Object value){
      // Uses an index built by createIndex for this field when one exists; otherwise every element
      // is scanned.
      SectionIndex secIndex = this.sectionIndex.getIndexFor(fieldName);

      if(secIndex != null) {
         return secIndex.findElementsWithValue(fieldName, value);
      }
      return findElementsWithValue0(this,fieldName,value);
   }

   public DataObject findElementWithValue(String fieldName, Object value){
      SectionIndex secIndex = this.sectionIndex.getIndexFor(fieldName);

      if(secIndex != null){
         return secIndex.findElementWithValue(fieldName,value);
      }
      return findElementWithValue0(this, fieldName, value);
   }

   public List getUniqueFieldValues(String fieldName){
      SectionIndex secIndex = this.sectionIndex.getIndexFor(fieldName);

      if(secIndex != null) {
         return secIndex.getUniqueValues(fieldName);
      }
      return getUniqueFieldValues0(this,fieldName);
   }

   /**
    * Collects the distinct values of the field into the list type of the field's designer type.
    * The field index and type come from the first element and are applied to every element.
    */
   private List getUniqueFieldValues0(DataObjectSectionImpl src, String fieldName)
   {
      int fldIndex = -1;
      DesignerType type = null;
      int size = src.size();

      if(size > 0) {
         fldIndex = src.getElement(0). getFieldIndex(fieldName);
         type = src.getElement(0).getFieldDesignerType(fieldName);
      }
      // The set drops duplicates, so the result order follows the set, not the section.
      Set toRet = new HashSet();
      DataObject element;
      Object fldVal;
      for (int i = 0; i < size; i++) {
         element = src.getElement(i);
         fldVal = element.getField(fldIndex);
         toRet.add(fldVal);
      }

      List list = type != null ? type.createValueList() : new ArrayList();
      list.addAll(toRet);
      return list;
   }

   /**
    * Collects the elements of the given section whose Field with the specified name
    * has the specified value into a new section.
    *
    * @param src DataObjectSection
    * @param fieldName Field name
    * @param value Field value
    * @return section with all matching elements, possibly empty
    */
   public static DataObjectSection findElementsWithValue0(DataObjectSection src, String fieldName, Object value)
   {
      // The result shares this section's parent and meta info, and is empty when nothing matches.
      SectionMetaInfo metaInfo = src.getSectionMetaInfo();
      DataObjectSection toRet = new DataObjectSectionImpl(src.getParent(), metaInfo);
      int fldIndex = -1;

      int size = src.size();

      // The field index is resolved once from the first element and reused for all elements, so
      // elements are expected to share the same field layout.
      if(size > 0) {
         fldIndex = src.getElement(0).getFieldIndex(fieldName);
      }
      DataObject element;
      Object fldVal;
      for(int i = 0; i < size; i++){
         element = src.getElement(i);
         fldVal = element.getField(fldIndex);
         if(valueEquals(fldVal,value)){
            toRet.add(element);
         }
      }
      return toRet;
   }

   /**
    * Finds the first element of the given section whose Field with the specified name
    * has the specified value.
    * @param src DataObjectSection
    * @param fieldName Field name
    * @param value Field value
    * @return first matching element or null
    */
   public static DataObject findElementWithValue0(DataObjectSection src, String fieldName, Object value)
   {
      // Same single lookup of the field index as findElementsWithValue0; the first match in
      // section order is returned.
      int fldIndex = -1;
      int size = src.size();

      if(size > 0) {
         fldIndex = src.getElement(0).getFieldIndex(fieldName);
      }
      DataObject element;
      Object fldVal;
      for(int i = 0; i < size; i++){
         element = src.getElement(i);
         fldVal = element.getField(fldIndex);
         if(valueEquals(fldVal,value)){
            return element;
         }
      }

      return null;
   }

   /**
    * Two nulls match; a null field never matches a non-null value.
    */
   private static boolean valueEquals(Object fldVal, Object value)
   {
      if(fldVal == value) return true;
      return fldVal != null && fldVal.equals(value);

   }

   protected DataObject throwFieldNotFound(int index)
   {
      throw FieldNotFoundException.createFieldNotFoundExceptionFormatted("SRT162", new Object[]{getQualifiedName(), String.valueOf(getElementCount()), String.valueOf(index)});
   }

   /**
    * The first index replaces the no-op placeholder; later ones are chained onto it with
    * setNextIndex.
    */
   public void createIndex(String fieldName){
      SectionIndex newIndex  = new SectionIndexImpl(this,fieldName);

      if(this.sectionIndex instanceof SectionIndex.NoOpIndex){
         this.sectionIndex = newIndex;
      }else {
         this.sectionIndex.setNextIndex(newIndex);
      }
   }

   private boolean hasElements(){
      return sizeImpl() > 0;
   }

   /**
    * Matches by identity, not equals, so an equal copy of an element is not found.
    */
   public int getElementIndex(DataObject elm)
   {
      for(int i = 0, size = sizeImpl(); i < size; i++){
         if(elm == getImpl(i)){
            return i;
         }
      }
      return -1;
   }

   /**
    * Gets the number of elements in this section.
    * @return int
    */
   public int getElementCount()
   {
      return sizeImpl();
   }

   @Override
   public Object clone(){
      // Storage and index are reset before copying so the copy gets its own array. Indexes are not
      // carried over; the copy starts with the no-op index.
      DataObjectSectionImpl clonedObject = (DataObjectSectionImpl)super.clone();
      clonedObject.size = 0;
      clonedObject.dataObject = null;
      clonedObject.elementData = null;
      clonedObject.sectionIndex = SectionIndex.NO_OP;
      if(hasElements()){
         for(int i = 0, size= sizeImpl(); i < size; i++){
            DataObject elm = getImpl(i);
            // Each element is cloned and reparented to the copy before it is added.
            DataObject clonedElement = (DataObject)elm.clone();
            clonedElement.setParentSection(clonedObject);
            clonedObject.addElement(clonedElement);
         }
      }

      return clonedObject;
   }

   @Override
   public boolean equals(Object o)
   {
      if(this == o) return true;
      if(!(o instanceof DataObjectSectionImpl)) return false;

      if(!super.equals(o)) return false;

      DataObjectSectionImpl dataObjectSection = (DataObjectSectionImpl)o;
      int size = getElementCount();
      if(size != dataObjectSection.getElementCount()) return false;
      if(getElementCount() == 0) return true;
      // Elements are compared in order, so the same elements in another order are not equal.
      for(int i = 0; i < size; i++){
         if(!getImpl(i).equals(dataObjectSection.getImpl(i))){
            return false;
         }
      }
      return true;
   }

   @Override
   public int hashCode()
   {
      int result = super.hashCode();
      // An empty section contributes 0, so its hash depends only on super.hashCode.
      result = 29 * result + (hasElements() ? listHashCode() : 0);
      return result;
   }

   ///////////////////////////////////////////////////////////////
   /////////// operations same as java.util.List /////////////////
   ///////////////////////////////////////////////////////////////

   /**
    * Gets the element of this section.
    *
    * @param index
    * @return DataObject
    */
   public DataObject get(int index)
   {
      return getElement(index);
   }


   /**
    * Gets the number of elements in this section.
    * @return int
    */
   public int size()
   {
      return getElementCount();
   }

   /**
    * Adds a data object to this section.
    * @param elm com.ixnodor.transform.runtime.DataObject - the element to be added to this section.
    */
   public void addElement(DataObject elm)
   {
      addElement(elm, true);
   }

   protected void addElement(DataObject elm, boolean checkParent)
   {
      addImpl(elm);
      this.sectionIndex.add(elm);
   }

   /**
    * Removes an element
    * @param index
    * @return true if the element is removed
    * @throws FieldNotFoundException if index is out of range
    */
   public boolean removeElement(int index) throws FieldNotFoundException
   {
      if(index < 0 || index >= size){
         throw FieldNotFoundException.createFieldNotFoundExceptionFormatted("SRT160", String.valueOf(index));
      }

      DataObject elm = removeImpl(index);
      this.sectionIndex.remove(elm);
      return elm != null ? true : false;

   }

   /**
    * Adds elements in the passed section to  this section
    * @param collection com.ixnodor.transform.runtime.DataObjectSection
    */
   public void addAll(DataObjectSection collection)
   {
      try {
         // Unlike addElement, each element is reparented to this section and null entries are
         // skipped. The index is updated once for the whole collection.
         for (int i = 0; i < collection.getElementCount(); i++) {
            DataObject obj = collection.getElement(i);
            if (obj != null) {
               obj.setParentSection(this);
               addImpl(obj);
            }
         }
         this.sectionIndex.addAll(collection);
      } catch (FieldNotFoundException fnfe) {
         // this is not possible as the for loop checks for the size.
      }
   }

   /**
    * Removes all the elements of the section.
    */
   public void clear()
   {
      clearImpl();
      this.sectionIndex.clear();
   }

   protected void addElement(int index, DataObject element)
   {
      addImpl(index, element);
      this.sectionIndex.add(element);
   }

   protected void setElement(int index, DataObject element){
       // The replaced element leaves the index before the new one goes in, so lookups no longer
       // find the old value.
       DataObject old = setImpl(index, element);
       if(old != null){
           // index needs to be updated.
           this.sectionIndex.remove(old);
       }
       this.sectionIndex.add(element);
   }


   // According to java.io.Serializable , when both a superclass and a 
   // subclass implement
   // Serializable, and a user wants to serialize the subclass, then
   // the superclass must be Serializable, either by extending 
   // java.io.Serializable or by
   // extending a superclass that implements java.io.Serializable; otherwise, the superclass 
   // will not be serialized and will therefore not be restored.

   /**
    * Serialization method that is called by Java.
    *
    */
   private void writeObject (java.io.ObjectOutputStream s)
         throws java.io.IOException
   {
      // The storage fields are transient, so elements are written one at a time after the default
      // fields. readObject reads them back in this order.
      s.defaultWriteObject();
      for(int i = 0, size = sizeImpl(); i < size; i++){
         s.writeObject(getImpl(i));
      }
      // The index is transient as well, so it is written explicitly, after the elements.
      s.writeObject(this.sectionIndex);
   }

   /**
    * Deserialization method that is called by Java.
    *
    */
   private void readObject (java.io.ObjectInputStream s)
         throws java.io.IOException, ClassNotFoundException
   {
      s.defaultReadObject();

      // size was restored by defaultReadObject and is the count of elements that follow.
      int size = sizeImpl();

      // Transient field initializers do not run on deserialization, so sectionIndex would be null
      // here. Setting it to the no-op index and size to 0 lets addElement rebuild storage without
      // touching an index.
      this.size = 0;
      this.sectionIndex = SectionIndex.NO_OP;

      for(int i = 0; i < size; i++){
         this.addElement((DataObject) s.readObject());
      }

      // The stored index replaces the placeholder only after all elements are back.
      this.sectionIndex = (SectionIndex) s.readObject();
   }

   static final long serialVersionUID = 33L;   
   
   private DataObject getImpl(int index){
      RangeCheck(index);

      // A non-null dataObject is always the element at index 0.
      if(index == 0 && dataObject != null) return dataObject;
       if(elementData == null){
           return dataObject;
       }
      return elementData[index];
   }

   // mark all the element as null for gc
   private void clearImpl(){
      // Single-element mode drops dataObject. Array mode nulls each used slot and keeps the array
      // for reuse.
      if(size > 0) {
         if (dataObject != null) {
            dataObject = null;
         } else {
            for (int i = 0; i < size; i++) {
              elementData[i] = null;
            }
         }
         size = 0;
      }
   }

   void addImpl(DataObject obj) {

      // The first element goes to dataObject even if an array remains from earlier use.
      if(size == 0){
              // do not convert to array until there are two elements.
         dataObject = obj;
         size++;
      }else {
         promoteToArray();
         ensureCapacity(size + 1);
         elementData[size++] = obj;
      }
   }

   /**
    * Moves a lone dataObject into slot 0 so all elements live in the array. A new array starts
    * with 10 slots.
    */
   private void promoteToArray(){
       if(elementData == null){
           elementData = new DataObject[10];
       }
       if(dataObject != null){
           elementData[0] = dataObject;
           dataObject = null;
       }
   }

   private void addImpl(int index, DataObject element) {
      // index == size is allowed and appends.
      if (index > size || index < 0)
         throwIndexOutOfBounds(index);

      promoteToArray();
      ensureCapacity(size+1);
      // For example, with size 3 and index 1, slots 1..2 move to 2..3.
      System.arraycopy(elementData, index, elementData, index + 1,
            size - index);
      elementData[index] = element;
      size++;
   }

   private DataObject setImpl(int index, DataObject element)
   {
      // Promotes first so that an element held in dataObject is replaced inside the array.
      promoteToArray();
      DataObject oldValue = elementData[index];
      elementData[index] = element;
      return oldValue;
   }

   private DataObject removeImpl(int index)
   {
      RangeCheck(index);

      DataObject oldValue;
      if(dataObject != null && index == 0){
         oldValue = dataObject;
         dataObject = null;
         size--;
      }else {
         oldValue = elementData[index];

         // For example, with size 5 and index 1, three slots shift left and slot 4 is cleared.
         int numMoved = size - index - 1;
         if (numMoved > 0)
            System.arraycopy(elementData, index + 1, elementData, index, numMoved);
         elementData[--size] = null; // Let gc do its work
      }

      return oldValue;
   }

   /**
    * Same formula as java.util.List.hashCode. For elements a, b the result is 31*(31*1+h(a))+h(b),
    * with null counting as 0.
    */
   private int listHashCode(){
      int hashCode = 1;
      for(int i = 0; i < size; i++){
         Object obj = getImpl(i);
         hashCode = 31 * hashCode + (obj == null ? 0 : obj.hashCode());
      }
      return hashCode;
   }

   private int sizeImpl()
   {
      return size;
   }

   /**
    * Increases the capacity of this vector, if necessary, to ensure
    * that it can hold at least the number of components specified by
    * the minimum capacity argument.
    *
    * @param   minCapacity   the desired minimum capacity.
    */
   private void ensureCapacity(int minCapacity) {
      int oldCapacity = elementData.length;
      if (minCapacity > oldCapacity) {
         Object[] oldData = elementData;
         // Grows by 1.5x plus one (10, 16, 25), or straight to minCapacity if that is larger.
         int newCapacity = (oldCapacity * 3)/2 + 1;
         if (newCapacity < minCapacity)
            newCapacity = minCapacity;
         elementData = new DataObject[newCapacity];
         // Only the first size slots hold elements, so only those are copied.
         System.arraycopy(oldData, 0, elementData, 0, size);
      }
   }

   /**
    * Check if the given index is within the range.  This is called by
    * methods getImpl, removeImpl.
    *
    * @param index the index
    */
   private void RangeCheck(int index) {
      if (index >= size)
         throwIndexOutOfBounds(index);
   }

   private void throwIndexOutOfBounds(int index){
      throw new IndexOutOfBoundsException("Index: "+index+", Size: "+size);
   }

   private transient SectionIndex sectionIndex = SectionIndex.NO_OP;
}
