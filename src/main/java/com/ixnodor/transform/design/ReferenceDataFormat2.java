/*
 * A reduced form of ReferenceDataFormat: it keeps an original format and takes equality and
 * hashing from it, but imports no fields and does not resolve chains of references. Sections it
 * creates are of this same class, so nested formats behave the same way.
 */
package com.ixnodor.transform.design;

public class ReferenceDataFormat2 extends DynamicDataFormat {
		
	public ReferenceDataFormat2(String name) {
		this(name, null);
	}


	public ReferenceDataFormat2(String name, DataFormat originalFormat) {
		super(name);
		this.originalFormat = originalFormat;
	}

	public DataFieldSection createSection(String name) {
		DataFieldSection nf = new DataFieldSection(name, new ReferenceDataFormat2(name));
		return nf;
	}

	/**
	 * Looks up the field with the given name in the original format
	 */
	public DataField getOriginalField(String name) {
		return originalFormat.getField(name);
	}
	
	/**
	 * Equal to itself, to its original, or to any format whose equals accepts the original.
	 */
	public boolean equals(Object other) {
		if (other instanceof DataFormat) {
			DataFormat otherDF = (DataFormat)other;
			if (otherDF == this) {
				return true;
			}
			if (otherDF == originalFormat) {
				return true;
			}
			return otherDF.equals(originalFormat);
		}
		return false;
	}

	public int hashCode() {
		if (originalFormat != null) {
			return originalFormat.hashCode();
		}
		return super.hashCode();
	}
	
	public DataFormat getOriginalFormat() {
		return originalFormat;
	}

	/**
	 * @param originalFormat The originalFormat to set.
	 */
	public void setOriginalFormat(DataFormat originalFormat) {
		this.originalFormat = originalFormat;
	}
	
	DataFormat originalFormat;
}
