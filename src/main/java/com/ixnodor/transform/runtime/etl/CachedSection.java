/*
 * Keeps a section's elements out of the heap by serializing them into the shared cache from
 * CacheManager and holding only each element's long position in recordList. The most recently
 * added element is held in lastElement and written only when flush runs, which happens before any
 * further add, set or remove and before the section is written to a stream. getElementCount and
 * getElement therefore treat the pending element as one extra element after the stored ones. Each
 * element handed out gets its position stored under the element-index property, which
 * getElementIndex reads back. Elements read from the cache are new instances of the class recorded
 * from written elements, filled in by the cache. write and read save and restore the class name,
 * the cache reference and the position list, not the element data itself.
 */
package com.ixnodor.transform.runtime.etl;

import com.ixnodor.transform.lang.Wrapper;
import com.ixnodor.transform.runtime.AbstractDataObjectSection;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.runtime.SectionMetaInfo;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.TransformRuntimeException;
import com.ixnodor.transform.runtime.collection.LongList;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;

public class CachedSection extends AbstractDataObjectSection 
{
	public static final String ELEMENT_INDEX = "element-index";
	DataObjectCache dataObjectCache;
	/**
	 * Cache positions, one per flushed element, in element order; sort reorders these positions
	 * rather than the stored data.
	 */
	LongList recordList = new LongList(100);
	Class cls ;
	/**
	 * Element added last and not yet written; null when nothing is pending.
	 */
	DataObject lastElement;
	
	public CachedSection(DataObject parent, SectionMetaInfo metaInfo) throws IOException {
		super(parent, metaInfo);
	}

	protected CachedSection(DataObject parent, String sectionName, int minOccurs, int maxOccurs) throws IOException {
		super(parent, sectionName, minOccurs, maxOccurs);
	}

	protected CachedSection(DataObject parent, String sectionName, int minOccurs, int maxOccurs, SectionMetaInfo metaInfo) throws IOException {
		super(parent, sectionName, minOccurs, maxOccurs, metaInfo);
	}
	
	/**
	 * The cache is obtained on the first flush, so constructing a section opens no cache file.
	 */
	private void init() throws TransformRuntimeException{
		try {
			if(dataObjectCache == null){
				dataObjectCache = CacheManager.getInstance().getCache(this);
			}
		} catch (IOException e) {
			throw new TransformRuntimeException(e.getMessage(), e);
		}
	}
	
	public void addElement(DataObject elm) {
		flush();
		lastElement = elm;
		// The pending element's index is the count of stored elements. For example, after three
		// flushed elements it gets index 3, which is exactly where getElement finds it through
		// index == recordList.size().
		applyIndex(lastElement, recordList.size());
	}
	
	private void applyIndex(DataObject lastElement, int elementCount) {
		lastElement.setProperty(ELEMENT_INDEX, Wrapper.box(elementCount));
	}

	private void addElementImpl(DataObject elm) {
		try {
			long location = write(elm);
			recordList.add(location);
		} catch (TransformException e) {
			throw new TransformRuntimeException(e.getMessage(), e);
		}

	}

	protected void addElement(int index, DataObject element) {
		throw new IllegalStateException("Not supported");
	}

	protected void setElement(int index, DataObject elm) {
		try {
			// Flushing first stores any pending element before the slot at index is pointed at the
			// new record's position.
			flush();
			long location = write(elm);
			recordList.set(index, location);
			applyIndex(elm, index);

		} catch (TransformException e) {
			throw new TransformRuntimeException(e.getMessage(), e);
		}
	}

	public DataObject getElement(int index) throws FieldNotFoundException {
		if(index<recordList.size()){
			long location = recordList.getValue(index);
			DataObject dataObject = readRecordAt(location);
			applyIndex(dataObject, index);
			return dataObject;	
		}else if(index == recordList.size() && lastElement != null){
			return lastElement;
		}else{
			return throwFieldNotFound(index);
		}
	}

	public boolean removeElement(int index) throws FieldNotFoundException {
		flush();
		if (index < recordList.size()) {
			// Only the position is dropped from the list; the record's bytes in the cache are not
			// touched.
			recordList.remove(index);
			return true;
		}
			
		return false;
	}

	public void addAll(DataObjectSection collection) {
		for(DataObject dataObject: collection){
			addElement(dataObject);
		}
	}

	public int getElementIndex(DataObject elm) {
		Object property = elm.getProperty(ELEMENT_INDEX);
		if(property!=null){
			return ((Integer)property).intValue();
		}
		// Elements that never passed through addElement, setElement or getElement carry no index
		// property and are rejected.
		throw new IllegalStateException("Not supported");
	}

	public int getElementCount() {
		return recordList.size() + (lastElement != null ?  1 : 0);
	}

    public void dispose() throws IOException {
    }

    
	public void clear() {
		recordList.clear();
		lastElement = null;
	}

    protected void finalize() throws Throwable {
        dispose();
    }
    
    // Writes the pending last element to the cache
    private void flush() throws TransformRuntimeException {
	    	init();
    		if (lastElement != null) {
    			addElementImpl(lastElement);
    			lastElement = null;
    		}
    	
	}
    
   private DataObject readRecordAt(long location){
    	
    	try {
			return read(location);
		} catch (TransformException e) {
			throw new TransformRuntimeException(e.getMessage(), e);
		}
    }
    
    private long write(DataObject elm) throws TransformException{
    	// Records the class of the first element written, and lets a later element's class replace
    	// a recorded plain DataObject class.
    	if (cls == null || cls == DataObject.class) {
    		cls = elm.getClass();
    	}
    	
    	return dataObjectCache.write(elm);
    }

    private DataObject read(long location) throws TransformException {
    	try {
			// The recorded class needs an accessible no-argument constructor; if it has none, the
			// failure becomes a TransformException.
			DataObject elm = (DataObject) cls.newInstance();
			dataObjectCache.read(location, elm);
			return elm;
		} catch (InstantiationException e) {
			throw new TransformException(e.getMessage(), e);
		} catch (IllegalAccessException e) {
			throw new TransformException(e.getMessage(), e);
		}
    }

	public void sort(final Comparator comparator) {
		// Each comparison reads and deserializes both records from the cache. The pending
		// lastElement is not flushed here, so it takes no part in the sort.
		Collections.sort(recordList, new Comparator() {

			public int compare(Object o1, Object o2) {
				Long index1 = (Long) o1;
				Long index2 = (Long) o2;
				DataObject element1 = readRecordAt(index1);
				DataObject element2 = readRecordAt(index2);
				return comparator.compare(element1, element2);
			}
			
		});
	}

	public void write(DataOutput dataOutput) throws IOException {
		flush();
		
		String name = dataObjectCache.getReference();
		int size = recordList.size();
		// When nothing has been written yet, the DataObject class name is written instead, so read
		// always receives a class name.
		dataOutput.writeUTF(cls != null ? cls.getName() : DataObject.class.getName());
		
		dataOutput.writeUTF(name);
		dataOutput.writeInt(size);
		for(int i=0; i<size; i++){
			long value = recordList.getValue(i);
			dataOutput.writeLong(value);
		}
		
	}

	public void read(DataInput dataInput) throws IOException {
		flush();
		// Read class name
		String clsName = dataInput.readUTF();
		try {
			Class readCls = Class.forName(clsName);
			// An already known class is kept when the stream names only DataObject, matching the
			// rule in write.
			if (cls == null || readCls != DataObject.class) {
				cls = readCls;
			}
		} catch (ClassNotFoundException e) {
			throw new IOException(e.getMessage());
		}
		String reference = dataInput.readUTF();
		int size = dataInput.readInt();
		
        dataObjectCache = CacheManager.getInstance().getCacheFromReference(this,
                reference);
        
        // Positions read from the stream are appended after any already held in recordList.
        for(int i=0; i<size; i++){
        		long value = dataInput.readLong();
        		recordList.add(value);
        }
	}
}
