/*
 * Holds the two string fields of one IBAN structure record and exposes them two ways: through
 * typed getters and setters, and through the positional getField0/setField0 access of the
 * runtime's data object base class. Position 0 is the country code and position 1 the total
 * length, which matches the order of the static field metadata; every positional read and write
 * relies on that order. The typed setters record nullness in the base class, and the typed getters
 * check it before returning.
 */
package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.runtime.AbstractNormalizedObject;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.DataObjectMetaInfoImpl;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.FieldMetaInfoImpl;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.runtime.NormalizedObject;

/**
 * One record of the IBAN structure directory (IBANStructure.txt): the IBAN country code of a
 * country and the total length of its IBANs, both kept as read from the file.
 */
public class IBANStructure extends AbstractNormalizedObject implements NormalizedObject {

	/**
	 * Shared by every instance. The array order fixes the positions used in the switch statements
	 * below, so adding or reordering a field means changing both.
	 */
	protected static DataObjectMetaInfo metaInfo = new DataObjectMetaInfoImpl("IBANStructure", new FieldMetaInfo[] {
			new FieldMetaInfoImpl("IBAN COUNTRY CODE"),
			new FieldMetaInfoImpl("IBAN TOTAL LENGTH")
	});

	public static final String THIS_TYPE = "IBANStructure";

	private String _IBAN_COUNTRY_CODE;
	private String _IBAN_TOTAL_LENGTH;

	public IBANStructure() {
	}

	public final String getIBAN_COUNTRY_CODE() {
		// The base class's check on position 0 runs before the value is returned.
		ensureNotNull(0);
		return _IBAN_COUNTRY_CODE;
	}

	public final void setIBAN_COUNTRY_CODE(String value) {
		// The null flag is kept in step with the stored value, so the typed getter and the flag
		// agree.
		setNull(0, value == null);
		_IBAN_COUNTRY_CODE = value;
	}

	public final String getIBAN_TOTAL_LENGTH() {
		ensureNotNull(1);
		return _IBAN_TOTAL_LENGTH;
	}

	public final void setIBAN_TOTAL_LENGTH(String value) {
		setNull(1, value == null);
		_IBAN_TOTAL_LENGTH = value;
	}

	protected Object getField0(int pos) throws FieldNotFoundException {
		switch (pos) {
			case 0: return _IBAN_COUNTRY_CODE;
			case 1: return _IBAN_TOTAL_LENGTH;
		}
		// Positions other than 0 and 1 go to the base class, which decides whether they exist.
		return super.getField0(pos);
	}

	protected void setField0(int pos, Object value) throws FieldNotFoundException {
		switch (pos) {
			// Casts to String, so a value of another type fails here with ClassCastException; this
			// path stores the value without touching the null flag.
			case 0: _IBAN_COUNTRY_CODE = (String) value; return;
			case 1: _IBAN_TOTAL_LENGTH = (String) value; return;
		}
		super.setField0(pos, value);
	}

	public DataObject createSectionElement(int pos, DataObjectSection s) throws FieldNotFoundException {
		return super.createSectionElement(pos, s);
	}

	public DataObjectMetaInfo getMetaInfo() {
		return metaInfo;
	}

	public static DataObjectMetaInfo getMetaInfoForClass() {
		return metaInfo;
	}

	public String getRootXMLTag() {
		return THIS_TYPE;
	}

	public boolean instanceOf(String className) {
		// Matches only the exact type name, case-sensitively; a null name throws
		// NullPointerException.
		return className.equals(THIS_TYPE);
	}
}
