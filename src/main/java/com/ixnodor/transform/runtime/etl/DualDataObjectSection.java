/*
 * Wraps a data object section and forwards almost every call to a delegate. The delegate starts as
 * an in-memory DataObjectSectionImpl and is swapped for a CachedSection once it holds enough
 * elements, or when the wrapper is serialized. The swap happens only in getDelegateForAdd, reached
 * from addElement and addAll(DataObjectSection), and in write and read. All other methods read the
 * delegate as it is. Because the field is replaced, a section obtained earlier from getDelegate
 * may be the old in-memory one.
 */
package com.ixnodor.transform.runtime.etl;

import com.ixnodor.transform.runtime.Cacheble;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.DataObjectSectionImpl;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.runtime.SectionConstraintException;
import com.ixnodor.transform.runtime.SectionMetaInfo;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.TransformRuntimeException;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class DualDataObjectSection implements DataObjectSection, Cacheble {

	/**
	 * The size is checked before each add. With 10, an add that finds 10 elements first moves them
	 * into a CachedSection, so the cached section then holds 11 or more.
	 */
	private static final int CAHCE_TRIGGER_SIZE = 10;
	
	/**
	 * Every constructor starts this as a DataObjectSectionImpl. It is only ever replaced by a
	 * CachedSection and never changed back.
	 */
	private DataObjectSection delegate;
	
	public DualDataObjectSection(){
		delegate = new DataObjectSectionImpl();
	}
	
	public DualDataObjectSection(DataObject[] objects){
		delegate = new DataObjectSectionImpl(objects);
	}
	
	public DualDataObjectSection(DataObject parent, SectionMetaInfo metaInfo){
		delegate = new DataObjectSectionImpl(parent, metaInfo);
	}
	
	public DualDataObjectSection(DataObject parent, String sectionName, int minOccurs, int maxOccurs){
		delegate = new DataObjectSectionImpl(parent, sectionName, minOccurs, maxOccurs);
	}
	
	public DataObjectSection getDelegate(){
		return delegate;
	}

	/**
	 * The add methods declare no checked exceptions, so an IOException from building the cache is
	 * rethrown unchecked.
	 */
	public DataObjectSection getDelegateForAdd(){
		try {
			if(delegate instanceof DataObjectSectionImpl && (delegate.size() >= CAHCE_TRIGGER_SIZE)) {
				toCachedDelegate();
			}
		} catch (IOException e) {
			throw new TransformRuntimeException(e.getMessage(), e);
		}

		return delegate;
	}
	

	/**
	 * Copies the parent, section name, occurrence bounds and meta info into a new CachedSection,
	 * then moves all elements with addAll. The field is reassigned only after the copy, so a
	 * failed copy leaves the old delegate in place. A delegate that is already cached is left
	 * alone.
	 */
	private void toCachedDelegate() throws IOException {
		if(delegate instanceof DataObjectSectionImpl) {
			CachedSection newDelegate = new CachedSection(delegate.getParent(),
					((DataObjectSectionImpl)delegate).getSectionName(),
					delegate.getMinOccurs(),
					delegate.getMaxOccurs(),
					delegate.getSectionMetaInfo());
			newDelegate.addAll(delegate);
			delegate = newDelegate;
		}
	}
	
	public Object clone() {
		try {
			DualDataObjectSection cloned = (DualDataObjectSection) super.clone();
			// Gives the copy its own clone of the delegate instead of the shared reference
			// inherited from super.clone.
			cloned.delegate = (DataObjectSection) delegate.clone();
			return cloned;
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}

	public DataObject getElement(int index) throws FieldNotFoundException {
		DataObject element = getDelegate().getElement(index);
		// Overwrites whatever parent section the delegate assigned, so the element points back to
		// this wrapper.
		element.setParentSection(this);
		return element;
	}

	public boolean removeElement(int index) throws FieldNotFoundException {
		return getDelegate().removeElement(index);
	}

	public boolean removeLastElement() throws FieldNotFoundException {
		return getDelegate().removeLastElement();
	}

	public DataObject createElement() {
		return getDelegate().createElement();
	}

	public void addAll(DataObjectSection collection) {
		getDelegateForAdd().addAll(collection);
	}

	public void addElement(DataObject elm) {
		getDelegateForAdd().addElement(elm);
		// Runs after the add, so it also covers an element that was just moved into a new cached
		// delegate.
		elm.setParentSection(this);
	}

	public int getElementIndex(DataObject elm) {
		return getDelegate().getElementIndex(elm);
	}

	public int getElementCount() {
		return getDelegate().getElementCount();
	}

	public String getName() {
		return getDelegate().getName();
	}

	public String getQualifiedName() {
		return getDelegate().getQualifiedName();
	}

	public DataObject getParent() {
		return getDelegate().getParent();
	}

	public void setParent(DataObject parent) {
		getDelegate().setParent(parent);
	}

	public SectionMetaInfo getSectionMetaInfo() {
		return getDelegate().getSectionMetaInfo();
	}

	public DataObject getRootDataObject() {
		return getDelegate().getRootDataObject();
	}

	public void assertConstraints() throws SectionConstraintException {
		getDelegate().assertConstraints();
	}

	public boolean isEmpty() {
		return getDelegate().isEmpty();
	}

	public String toXMLString(int indent) {
		return getDelegate().toXMLString(indent);
	}

	public String toXMLString() {
		return getDelegate().toXMLString();
	}

	public String toXMLString(TransformContext cxt) {
		return getDelegate().toXMLString(cxt);
	}

	public int getMinOccurs() {
		return getDelegate().getMinOccurs();
	}

	public int getMaxOccurs() {
		return getDelegate().getMaxOccurs();
	}

	public void reset() {
		getDelegate().reset();
	}

	public String getID() {
		return getDelegate().getID();
	}

	public void fromList(List list) throws TransformException {
		getDelegate().fromList(list);
	}

	public void clear() {
		getDelegate().clear();
	}

	/**
	 * The List-style add, set and Collection addAll methods go straight to the current delegate.
	 * They never trigger caching and do not set the element's parent section.
	 */
	public boolean add(DataObject obj) {
		return getDelegate().add(obj);
	}

	public boolean contains(Object obj) {
		return getDelegate().contains(obj);
	}

	public String toString() {
		return getDelegate().toString();
	}

	public int size() {
		return getDelegate().size();
	}

	public int hashCode() {
		return getDelegate().hashCode();
	}

	public Object[] toArray() {
		return getDelegate().toArray();
	}

	public DataObject get(int index) {
		return getDelegate().get(index);
	}

	public DataObject remove(int index) {
		return getDelegate().remove(index);
	}

	public void add(int index, DataObject element) {
		getDelegate().add(index, element);
	}

	public int indexOf(Object o) {
		return getDelegate().indexOf(o);
	}

	public int lastIndexOf(Object o) {
		return getDelegate().lastIndexOf(o);
	}

	public boolean equals(Object o) {
		return getDelegate().equals(o);
	}

	public boolean remove(Object o) {
		return getDelegate().remove(o);
	}

	public boolean addAll(int index, Collection c) {
		return getDelegate().addAll(index, c);
	}

	public boolean addAll(Collection c) {
		return getDelegate().addAll(c);
	}

	public boolean containsAll(Collection c) {
		return getDelegate().containsAll(c);
	}

	public boolean removeAll(Collection c) {
		return getDelegate().removeAll(c);
	}

	public boolean retainAll(Collection c) {
		return getDelegate().retainAll(c);
	}

	public Iterator iterator() {
		return getDelegate().iterator();
	}

	public List subList(int fromIndex, int toIndex) {
		return getDelegate().subList(fromIndex, toIndex);
	}

	public ListIterator listIterator() {
		return getDelegate().listIterator();
	}

	public ListIterator listIterator(int index) {
		return getDelegate().listIterator(index);
	}

	public DataObject set(int index, DataObject element) {
		return getDelegate().set(index, element);
	}

	public Object[] toArray(Object[] a) {
		return getDelegate().toArray(a);
	}

	@Override
	public void sort(Comparator comparator) {
		// The delegate is only ever one of these two types, so the cast in the else branch holds.
		// Collections.sort then sorts the in-memory section in place as a List.
		if (delegate instanceof CachedSection) {
			((CachedSection)delegate).sort(comparator);
		} else {
			DataObjectSectionImpl dataObjectSection = (DataObjectSectionImpl) delegate;
			Collections.sort(dataObjectSection, comparator);
		}
	}

	@Override
	public void write(DataOutput out) throws IOException {
		// Serialization forces caching regardless of size, so the wrapper stays cached afterwards.
		// The cast relies on toCachedDelegate having replaced any in-memory delegate.
		toCachedDelegate();
		CachedSection cachedSection = (CachedSection)delegate;
		cachedSection.write(out);
	}

	@Override
	public void read(DataInput in) throws IOException {
		// Reading also converts first, so the read goes into a CachedSection that already holds
		// the current elements.
		toCachedDelegate();
		CachedSection cachedSection = (CachedSection)delegate;
		cachedSection.read(in);
	}

}
