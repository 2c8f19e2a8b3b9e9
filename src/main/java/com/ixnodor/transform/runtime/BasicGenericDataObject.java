/*
 * Holds a data object's fields in index-addressed slots that subclasses provide through three
 * abstract accessors. Slots for section-typed fields start empty. getSection creates the section
 * on first use and stores it through setField, so later calls return the same object. Index checks
 * use getFieldCount, and the qualified names in error messages are built through the chain of
 * parent sections. reset, isNull and isEmpty all treat sections differently from plain fields.
 */
package com.ixnodor.transform.runtime;

public abstract class BasicGenericDataObject extends DataObjectBase {

	protected abstract Object getFieldAtIndex(int i);
	protected abstract void setFieldAtIndex(int i, Object val);
	protected abstract int getDataSize();

	@Override
	public void reset() {
		// Sections are reset in place and kept, so existing references to them stay attached. All
		// other slots are set to null.
		for (int i = 0; i < getDataSize(); i++) {
			Object o = getFieldAtIndex(i);
			if (o instanceof DataObjectSection) {
				((DataObjectSection)o).reset();
			} else {
				setFieldAtIndex(i, null);
			}
		}
	}
	
	/**
	 * The valid range comes from getFieldCount, not getDataSize. With 3 fields, index 3 or -1
	 * throws, and the message names the parent section or "Root".
	 */
	void checkFieldIndex(int index)
	throws FieldNotFoundException {
		if (index < 0 || index >= getFieldCount()) {
			throwOutOfRange(index);
		}
	}

	protected final void throwOutOfRange(int index) {
		DataObjectSection dataObjectSection = getParentSection();
		throw new FieldNotFoundException("No valid field at index " + index + " for " + (dataObjectSection==null? "Root" : dataObjectSection.getQualifiedName()));
	}
	
	@Override
	public Object getField(int index) throws FieldNotFoundException {
		Object obj = getField0(index);
		// A null slot whose metadata says section is filled by getSection, so a section field
		// never comes back as null here.
		if( obj == null && isDataFieldSection( index ) ) {
			obj = this.getSection(index);
		}
		return obj;
	}

	public Object getField0( int fieldIndex ) throws FieldNotFoundException {
		checkFieldIndex(fieldIndex);
		return getFieldAtIndex(fieldIndex);
	}

	protected boolean isDataFieldSection(int fieldIndex) {
		FieldMetaInfo fieldMetaInfo = getFieldMetaInfo(fieldIndex);
		return fieldMetaInfo.getDesignerType() == DesignerType.DESIGNER_SECTION_TYPE;
	}
	
	boolean isSection(int fieldIndex) throws FieldNotFoundException {
		return getMetaInfo().isSection(fieldIndex);
	}
	
    /**
     * Unlike getField, this does not create sections. A section slot that was never created throws
     * SRT600, just as a null plain field does.
     */
    @Override
	public Object getFieldCheckNull(int index)
    throws FieldNullException, FieldNotFoundException {
    	checkFieldIndex(index);

    	Object toRet = getFieldAtIndex(index);

    	if (toRet == null) {
    		FieldNullException fne = FieldNullException.createFieldNullExceptionFormatted("SRT600", getQualifiedName(index));
    		fne.setField(this, index, null);
    		throw fne;
    	}

    	return toRet;
    }

	/**
	 * A field whose metadata is not a SectionMetaInfo, or a store that setField rejects, is
	 * reported as SRT132 (field not found).
	 */
	@Override
	public DataObjectSection getSection(int index) throws FieldNotFoundException {
		DataObjectSection sec = (DataObjectSection) getField0( index );
		if( sec == null ) {
			FieldMetaInfo fieldMetaInfo = getFieldMetaInfo(index);
			if( !(fieldMetaInfo instanceof SectionMetaInfo) ) {
				throw FieldNotFoundException.createFieldNotFoundExceptionFormatted("SRT132",fieldMetaInfo.getName());
			}
			sec = new DataObjectSectionImpl( this, (SectionMetaInfo) fieldMetaInfo ); 
			try {
				setField(index,sec);
			} catch (FieldTypeMismatchException e) {
				throw FieldNotFoundException.createFieldNotFoundExceptionFormatted("SRT132",fieldMetaInfo.getName());
			}
		}
		return sec;
	}

	@Override
	public boolean isNull(int index) throws FieldNotFoundException {
		checkFieldIndex(index);
		// A section-typed field is never reported as null, even before its section has been
		// created.
		return getFieldAtIndex(index) == null && !isDataFieldSection(index);
	}

	@Override
	public void setNull(int index) throws FieldNotFoundException {
    	checkFieldIndex(index);
		setFieldAtIndex( index, null );
	}

	@Override
	public void setField(int index, Object value) 
	throws FieldNotFoundException, FieldTypeMismatchException {
    	checkFieldIndex(index);
		setFieldAtIndex( index, value );
	}
	
	@Override
	public DataObject getRootDataObject() {
		DataObjectSection parent = getParentSection();
		if (parent != null) {
			return parent.getRootDataObject();
		}
		return this;
	}
	
	@Override
	public String getQualifiedName(int index) throws FieldNotFoundException {
		// With a parent qualified as "Header" and a field named "id", this gives "Header.id". A
		// root object gives just "id".
		String name = getMetaInfo().getFieldName(index);
		DataObjectSection parentSection = getParentSection();
		if (parentSection != null) {
			name = parentSection.getQualifiedName() + "." + name;
		}
		return name;
	}
	
	/**
	 * The object counts as empty unless some slot holds a non-empty section or a non-null field
	 * that is not synthesized. Synthesized values alone leave it empty. A FieldNotFoundException
	 * skips that slot.
	 */
	@Override
	public boolean isEmpty() {
		int count = getFieldCount();
		for (int i=0; i<count; i++) {
			if (getFieldAtIndex(i) != null) {
				try {
					if ((getFieldAtIndex(i) instanceof DataObjectSection)) {
						if (!((DataObjectSection)getFieldAtIndex(i)).isEmpty()) {
							return false;
						}
					} else {
						if (!getMetaInfo().isSynthesized(i))
							return false;
					}
				} catch (FieldNotFoundException e) {
				}
			}
		}
		return true;
	}
}
