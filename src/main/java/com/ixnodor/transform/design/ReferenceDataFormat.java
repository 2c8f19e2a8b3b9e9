/*
 * A data format that stands in for another format, originalFormat, and takes its equality and hash
 * from it. Fields are copied lazily: the first getFieldCount call on an empty instance imports the
 * original's fields through NestedDataSection.MessageUpdater. Static helpers map a field of such a
 * format back to the same-named field of its original, so a field seen through a reference and the
 * field it mirrors can be treated as one.
 */
package com.ixnodor.transform.design;

public class ReferenceDataFormat extends DynamicDataFormat {
		
	public ReferenceDataFormat(String name) {
		this(name, null);
	}


	public ReferenceDataFormat(String name, DataFormat originalFormat) {
		super(name);
		this.originalFormat = originalFormat;
	}

	public DataFieldSection createSection(String name) {
		DataFieldSection nf = new DataFieldSection(name, new ReferenceDataFormat(name));
		return nf;
	}

	/**
	 * Delegates to the original, so a reference to a plain format does not count as a reference
	 * itself; with no original it returns false.
	 */
	public boolean isReference() {
		if (originalFormat != null) {
			return originalFormat.isReference();
		}
		return false;
	}
	
	/**
	 * Follows a chain: if the original is itself a reference, that reference's target is returned,
	 * otherwise the original itself; null when no original is set.
	 */
	public DataFormat getReferenceFormat() {
		if (originalFormat != null) {
			if (originalFormat.isReference()) {
				return originalFormat.getReferenceFormat();
			} else {
				return originalFormat;
			}
		}
		return null;
		
	}
	
	/**
	 * The import runs only while this format has no fields and the original has at least one.
	 * Later calls find fields and return the count without importing again.
	 */
	public int getFieldCount() {
		if (super.getFieldCount() == 0) {
			//There is no field information as of now
			//Populate the fields from the original structure
			if (originalFormat != null && originalFormat.getFieldCount() > 0) {
                originalFormat.getField(0);
				new NestedDataSection.MessageUpdater().importFrom(this, originalFormat);
			}
		}
		return super.getFieldCount();
	}

	/**
	 * Looks up the field with the given name in the original format
	 */
	public DataField getOriginalField(String name) {
		return originalFormat.getField(name);
	}
	
	/**
	 * Equal to itself, to its original, and to any format whose equals accepts the original. The
	 * last check is made on the other format, with originalFormat as its argument, which may be
	 * null.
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

	/**
	 * Uses the original's hash when one is set, so that a reference and its original, which are
	 * equal under equals, hash alike.
	 */
	public int hashCode() {
		if (originalFormat != null) {
			return originalFormat.hashCode();
		}
		return super.hashCode();
	}
	
	/**
	 * Same three steps as equals, using isIdentical.
	 */
	public boolean isIdentical(DataFormat otherDF) {
		if (otherDF == this) {
			return true;
		}
		if (otherDF == originalFormat) {
			return true;
		}
		return otherDF.isIdentical(originalFormat);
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
	
	public void diff(IDesignElement with, DiffMessageListener listener) {
		//Do nothing
	}

	/**
	 * Maps each field to its original and then compares by identity, so a field of a reference
	 * format and the corresponding field of its original count as the same.
	 */
	public static boolean isSameField(DataField source, DataField fld) {
		if (getOriginalField(source) == getOriginalField(fld)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the input as it was when it is null, when its parent format is not a
	 * ReferenceDataFormat, or when the original has no field of that name.
	 */
	public static DataField getOriginalField(DataField fld) {
		//get original field if it is ReferenceDataFormat
		if (fld != null) {
			if (fld.getParentFormat() instanceof ReferenceDataFormat) {
				ReferenceDataFormat referenceDataFormat = (ReferenceDataFormat)fld.getParentFormat();
				DataField originalField = referenceDataFormat.getOriginalField(fld.getName());
				if (originalField != null) {
					return originalField;
				}
			}
		}
		return fld;
	}
	
	DataFormat originalFormat;
}
