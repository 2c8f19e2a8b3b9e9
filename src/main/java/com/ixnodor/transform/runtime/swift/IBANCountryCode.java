/*
 * Holds one IBAN country entry: ISO country code, country name, IBAN code and an integer length,
 * as a normalized data object. Metadata is built eagerly by a static field initializer, and its
 * field order gives the positions used by the accessors and by getField0 and setField0. String
 * setters record nullness through setNull, and the int length is always marked not null.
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

public class IBANCountryCode extends AbstractNormalizedObject implements NormalizedObject {
    
    /**
     * No setter runs, so fields keep their Java defaults and null state is whatever the base class
     * starts with.
     */
    public IBANCountryCode() {
    }

    /**
     * Sets positions 0 to 2 through the typed setters, so their null state is recorded. Length at
     * position 3 is left unset.
     */
    public IBANCountryCode(String ISOCountryCode, String CountryName, String IBANCode) {
        this.setISOCountryCode(ISOCountryCode);
        this.setCountryName(CountryName);
        this.setIBANCode(IBANCode);
    }
    
	public final String getISOCountryCode() {
		ensureNotNull(0);
		return _ISOCountryCode;
	}
	
	public final void setISOCountryCode(String value) {
		setNull(0, value == null);
		_ISOCountryCode = value;
	}
	
	public final String getCountryName() {
		ensureNotNull(1);
		return _CountryName;
	}
	
	public final void setCountryName(String value) {
		setNull(1, value == null);
		_CountryName = value;
	}
	
	public final String getIBANCode() {
		ensureNotNull(2);
		return _IBANCode;
	}
	
	public final void setIBANCode(String value) {
		setNull(2, value == null);
		_IBANCode = value;
	}
	
	/**
	 * The base class checks position 3, then the primitive is returned.
	 */
	public final int getLength() {
		ensureNotNull(3);
		return _Length;
	}
	
	/**
	 * An int cannot be null, so position 3 is marked with setNotNull instead of setNull.
	 */
	public final void setLength(int value) {
		setNotNull(3);
		_Length = value;
	}
	
	protected Object getField0(int pos) throws FieldNotFoundException {
		switch (pos) {
			case 0:	return _ISOCountryCode;
			case 1:	return _CountryName;
			case 2:	return _IBANCode;
			// Boxes the primitive for the generic Object interface; for example, a length of 34
			// becomes an Integer 34.
			case 3:	return new Integer(_Length);
		}		
		return super.getField0(pos);
	}
	
	protected void setField0(int pos, Object value) throws FieldNotFoundException {
		switch (pos) {
			case 0:  _ISOCountryCode = (String)value; return;
			case 1:  _CountryName = (String)value; return;
			case 2:  _IBANCode = (String)value; return;
			// Accepts any Number and narrows it with intValue, so a Long 34 stores 34 and a Double
			// 22.9 stores 22. Null or a non-Number throws.
			case 3:  _Length = ((Number)value).intValue(); return;
		}
		super.setField0(pos, value);
	}
	
 	public DataObject createSectionElement(int pos, DataObjectSection s) throws FieldNotFoundException {
		return super.createSectionElement(pos, s);
	}
  
	public DataObjectMetaInfo getMetaInfo() {
		return metaInfo; 
	}
	
	/**
	 * Unlike the holiday classes, no lazy creation happens here; the initializer below has already
	 * built the metadata.
	 */
	public static DataObjectMetaInfo getMetaInfoForClass() {
		return metaInfo;
	}
	
	/**
	 * Positions are ISOCountryCode 0, CountryName 1, IBANCode 2 and Length 3. Types are given as
	 * plain names, and only Length passes true as the third argument.
	 */
	protected static DataObjectMetaInfo metaInfo = new DataObjectMetaInfoImpl("IBANCountryCode", new FieldMetaInfo[] {
                                            new FieldMetaInfoImpl("ISOCountryCode", "String", false),
                                            new FieldMetaInfoImpl("CountryName", "String", false),
                                            new FieldMetaInfoImpl("IBANCode", "String", false),
                                            new FieldMetaInfoImpl("Length", "Integer", true)
                                        } ); 
	private String _ISOCountryCode;
	private String _CountryName;
	private String _IBANCode;
	private int _Length;
	
	public static final String THIS_TYPE = "IBANCountryCode";

	/**
	 * Returns a fixed root tag with the same text as THIS_TYPE.
	 */
	public String getRootXMLTag() {
		return "IBANCountryCode";
	}

	/**
	 * Exact, case-sensitive match on "IBANCountryCode". A null className throws
	 * NullPointerException.
	 */
	public boolean instanceOf(String className) {
		if (className.equals(THIS_TYPE))
			return true;;

		return false;
	}	
}
