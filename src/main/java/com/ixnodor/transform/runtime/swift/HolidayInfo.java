/*
 * Holds one holiday record of seven values (tag, modification flag, country code, country name,
 * date, holiday type and special info) as a normalized data object. A static block registers the
 * field metadata when the class is initialized. Each field's place in that metadata array is the
 * index used by the typed accessors, by getField0 and setField0, and by the base class's
 * per-position null bookkeeping. The typed setters record nullness through setNull, while the
 * generic setField0 path only writes the field.
 */
package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.runtime.AbstractNormalizedObject;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.DataObjectMetaInfoImpl;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.DesignerTypes;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.FieldMetaInfoImpl;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.runtime.NormalizedObject;
import com.ixnodor.transform.util.xml.QName;

import java.util.Date;

/* 
  This class represents holiday information for a country. */

public class HolidayInfo extends AbstractNormalizedObject implements NormalizedObject {

	/**
	 * Shared by all instances. The static block below calls getMetaInfoForClass, so this is
	 * created and filled when the class is initialized.
	 */
	protected static DataObjectMetaInfoImpl metaInfo;
	
	private String _TAG;
	private String _MODIFICATION_FLAG;
	private String _COUNTRY_CODE;
	private String _COUNTRY_NAME;
	private Date _DATE;
	private String _HOLYDAY_TYPE;
	private String _SPECIAL_HOLIDAY_INFO;
	
	/**
	 * Passed as the namespace of the QName built in getMetaInfoForClass. THIS_TYPE supplies both
	 * the metadata type name and the local name.
	 */
	public static final String TARGET_NAMESPACE = null;
	public static final String THIS_TYPE = "Holiday";

	// Initialize the Metainfo for this object. 
	static {
		// Array order fixes the positions: TAG is 0 and SPECIAL HOLIDAY INFO is 6, matching the
		// indexes in every accessor and in both switch statements. Inserting a field therefore
		// means renumbering all of them. Only the last entry passes true as the third argument,
		// and DATE is the one DATE_ONLY_TYPE field.
		getMetaInfoForClass().initFields(	new FieldMetaInfo[] {
			new FieldMetaInfoImpl("TAG", DesignerTypes.STRING_TYPE, false),
			new FieldMetaInfoImpl("MODIFICATION FLAG", DesignerTypes.STRING_TYPE, false),
			new FieldMetaInfoImpl("COUNTRY CODE", DesignerTypes.STRING_TYPE, false),
			new FieldMetaInfoImpl("COUNTRY NAME", DesignerTypes.STRING_TYPE, false),
			new FieldMetaInfoImpl("DATE", DesignerTypes.DATE_ONLY_TYPE, false),
			new FieldMetaInfoImpl("HOLYDAY TYPE", DesignerTypes.STRING_TYPE, false),
			new FieldMetaInfoImpl("SPECIAL HOLIDAY INFO", DesignerTypes.STRING_TYPE, true)
		});		
	}

	/**
	 * Creates a new instance of HolidayInfo
	 */
	public HolidayInfo() {
		// reset here only delegates to the base class, so construction runs the base class reset
		// and adds no state of its own.
		reset();
	}

	public void reset() {
	
		super.reset();

	}	// end reset()

	// Access methods (getters) for the fields
	
	public final String getTAG() {
		// Position 0 is checked through the base class before the raw field is returned. Each
		// getter follows this pattern with its own index.
		ensureNotNull(0);
		return _TAG;
	}

	// Access methods (setters) for the fields
	
	public final void setTAG(String value) {
		// Whether value is null is passed as the flag for position 0 before the field is stored,
		// so the base class bookkeeping and the field change together.
		setNull(0, value == null);
		_TAG = value;
	}

	public final String getMODIFICATION_FLAG() {
		ensureNotNull(1);
		return _MODIFICATION_FLAG;
	}

	// Access methods (setters) for the fields
	
	public final void setMODIFICATION_FLAG(String value) {
		setNull(1, value == null);
		_MODIFICATION_FLAG = value;
	}
	
	public final String getCOUNTRY_CODE() {
		ensureNotNull(2);
		return _COUNTRY_CODE;
	}

	// Access methods (setters) for the fields
	
	public final void setCOUNTRY_CODE(String value) {
		setNull(2, value == null);
		_COUNTRY_CODE = value;
	}
	
	public final String getCOUNTRY_NAME() {
		ensureNotNull(3);
		return _COUNTRY_NAME;
	}

	// Access methods (setters) for the fields
	
	public final void setCOUNTRY_NAME(String value) {
		setNull(3, value == null);
		_COUNTRY_NAME = value;
	}
	
	/**
	 * DATE is position 4 here, matching its place in the metadata array. In HolidayServiceInfo the
	 * same field sits at 3.
	 */
	public final void setDATE(Date value) {
		setNull(4, value == null);
		_DATE = value;
	}

	public final Date getDATE() {
		ensureNotNull(4);
		return _DATE;
	}
	
	public final String getHOLYDAY_TYPE() {
		ensureNotNull(5);
		return _HOLYDAY_TYPE;
	}
	
	public final void setHOLYDAY_TYPE(String value) {
		setNull(5, value == null);
		_HOLYDAY_TYPE = value;
	}
	
	public final String getSPECIAL_HOLIDAY_INFO() {
		ensureNotNull(6);
		return _SPECIAL_HOLIDAY_INFO;
	}
	
	public final void setSPECIAL_HOLIDAY_INFO(String value) {
		setNull(6, value == null);
		_SPECIAL_HOLIDAY_INFO = value;
	}
	
	/**
	 * Generic read by position with no null check, so an unset field yields null. Any position
	 * outside 0 to 6 falls through to the superclass; for example, pos 7 goes to super.getField0.
	 */
	protected Object getField0(int pos) throws FieldNotFoundException {
		switch (pos) {
			case 0:	return _TAG;
			case 1: return _MODIFICATION_FLAG;
			case 2: return _COUNTRY_CODE;
			case 3: return _COUNTRY_NAME;
			case 4: return _DATE;
			case 5: return _HOLYDAY_TYPE;
			case 6: return _SPECIAL_HOLIDAY_INFO;
		}
		return super.getField0(pos);
	}

	/**
	 * Each case casts the value to the field's type, so a non-String at a string position or a
	 * non-Date at 4 throws ClassCastException, while null is stored as is. This path does not call
	 * setNull.
	 */
	protected void setField0(int pos, Object value) throws FieldNotFoundException {
		switch (pos) {
			case 0: _TAG = (String)value; return;
			case 1: _MODIFICATION_FLAG = (String)value; return;
			case 2: _COUNTRY_CODE = (String)value; return;
			case 3: _COUNTRY_NAME = (String)value; return;
			case 4: _DATE = (Date)value; return;
			case 5: _HOLYDAY_TYPE = (String)value; return;
			case 6: _SPECIAL_HOLIDAY_INFO = (String)value; return;
    }
    
		super.setField0(pos, value);
	}

	/**
	 * Delegates unchanged to the base class.
	 */
	public DataObject createSectionElement(int pos, DataObjectSection s) throws FieldNotFoundException {
		return super.createSectionElement(pos, s);    
	}

	public DataObjectMetaInfo getMetaInfo() {
		return metaInfo;
	}
  
	/**
	 * The first call creates the metadata, and later calls return the stored reference. metaInfo
	 * holds whatever setXMLQName returns.
	 */
	public static DataObjectMetaInfoImpl getMetaInfoForClass() {
		if (metaInfo == null)
			metaInfo = new DataObjectMetaInfoImpl(THIS_TYPE).setXMLQName(new QName(TARGET_NAMESPACE, THIS_TYPE));
		return metaInfo;
	}
	
	/**
	 * Matches only the exact, case-sensitive name "Holiday", so "HolidayService" returns false. A
	 * null className throws NullPointerException.
	 */
	public boolean instanceOf(String className) {
		if (className.equals(THIS_TYPE))
			return true;;

		return false;
	}
}
