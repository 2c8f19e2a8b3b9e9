/*
 * Holds one holiday record keyed by a service code, with six values: tag, modification flag,
 * service code, date, holiday type and special info. A static block registers field metadata at
 * class initialization. Each field's array position is the index shared by the typed accessors,
 * getField0, setField0 and the base class's null bookkeeping. The typed setters record nullness
 * through setNull, and setField0 only assigns the field.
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

public class HolidayServiceInfo extends AbstractNormalizedObject implements NormalizedObject {

	/**
	 * Shared by all instances and filled at class initialization, because the static block calls
	 * getMetaInfoForClass.
	 */
	protected static DataObjectMetaInfoImpl metaInfo;
	
	private String _TAG;
	private String _MODIFICATION_FLAG;
	private String _SERVICE_CODE;
	private Date _DATE;
	private String _HOLYDAY_TYPE;
	private String _SPECIAL_HOLIDAY_INFO;
	
	/**
	 * Used as the namespace of the QName in getMetaInfoForClass, with THIS_TYPE as the local name.
	 */
	public static final String TARGET_NAMESPACE = null;
	public static final String THIS_TYPE = "HolidayService";

	// Initialize the Metainfo for this object. 
	static {
		// Positions run from TAG at 0 to SPECIAL HOLIDAY INFO at 5. With no country name, DATE and
		// the later fields sit one lower than in HolidayInfo, so index code cannot be copied
		// between the two classes. Only the last entry passes true.
		getMetaInfoForClass().initFields(	new FieldMetaInfo[] {
			new FieldMetaInfoImpl("TAG", DesignerTypes.STRING_TYPE, false),
			new FieldMetaInfoImpl("MODIFICATION FLAG", DesignerTypes.STRING_TYPE, false),
			new FieldMetaInfoImpl("SERVICE CODE", DesignerTypes.STRING_TYPE, false),
			new FieldMetaInfoImpl("DATE", DesignerTypes.DATE_ONLY_TYPE, false),
			new FieldMetaInfoImpl("HOLYDAY TYPE", DesignerTypes.STRING_TYPE, false),
			new FieldMetaInfoImpl("SPECIAL HOLIDAY INFO", DesignerTypes.STRING_TYPE, true)
		});		
	}

	public HolidayServiceInfo() {
		// Runs the base class reset, which is all this class's reset does.
		reset();
	}

	public void reset() {
	
		super.reset();

	}	// end reset()

	// Access methods (getters) for the fields
	
	public final String getTAG() {
		// The base class checks position 0 before the raw field is returned.
		ensureNotNull(0);
		return _TAG;
	}

	// Access methods (setters) for the fields
	
	public final void setTAG(String value) {
		// Records whether value is null for position 0, then stores it.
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
	
	public final String getSERVICE_CODE() {
		ensureNotNull(2);
		return _SERVICE_CODE;
	}

	// Access methods (setters) for the fields
	
	public final void setSERVICE_CODE(String value) {
		setNull(2, value == null);
		_SERVICE_CODE = value;
	}
	
	/**
	 * DATE is position 3 in this class.
	 */
	public final void setDATE(Date value) {
		setNull(3, value == null);
		_DATE = value;
	}

	public final Date getDATE() {
		ensureNotNull(3);
		return _DATE;
	}
	
	public final String getHOLYDAY_TYPE() {
		ensureNotNull(4);
		return _HOLYDAY_TYPE;
	}
	
	public final void setHOLYDAY_TYPE(String value) {
		setNull(4, value == null);
		_HOLYDAY_TYPE = value;
	}
	
	public final String getSPECIAL_HOLIDAY_INFO() {
		ensureNotNull(5);
		return _SPECIAL_HOLIDAY_INFO;
	}
	
	public final void setSPECIAL_HOLIDAY_INFO(String value) {
		setNull(5, value == null);
		_SPECIAL_HOLIDAY_INFO = value;
	}
	
	/**
	 * Returns raw fields for positions 0 to 5 without checking null. Other positions go to the
	 * superclass, so pos 6 is not SPECIAL HOLIDAY INFO here.
	 */
	protected Object getField0(int pos) throws FieldNotFoundException {
		switch (pos) {
			case 0:	return _TAG;
			case 1: return _MODIFICATION_FLAG;
			case 2: return _SERVICE_CODE;
			case 3: return _DATE;
			case 4: return _HOLYDAY_TYPE;
			case 5: return _SPECIAL_HOLIDAY_INFO;
		}
		return super.getField0(pos);
	}

	/**
	 * Casts by position, so a wrong type throws ClassCastException and null passes. The null flag
	 * is left untouched.
	 */
	protected void setField0(int pos, Object value) throws FieldNotFoundException {
		switch (pos) {
			case 0: _TAG = (String)value; return;
			case 1: _MODIFICATION_FLAG = (String)value; return;
			case 2: _SERVICE_CODE = (String)value; return;
			case 3: _DATE = (Date)value; return;
			case 4: _HOLYDAY_TYPE = (String)value; return;
			case 5: _SPECIAL_HOLIDAY_INFO = (String)value; return;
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
	 * Creates the metadata on the first call and afterwards returns the stored reference.
	 */
	public static DataObjectMetaInfoImpl getMetaInfoForClass() {
		if (metaInfo == null)
			metaInfo = new DataObjectMetaInfoImpl(THIS_TYPE).setXMLQName(new QName(TARGET_NAMESPACE, THIS_TYPE));
		return metaInfo;
	}
	
	/**
	 * True only for the exact string "HolidayService", so "Holiday" is false. A null className
	 * throws NullPointerException.
	 */
	public boolean instanceOf(String className) {
		if (className.equals(THIS_TYPE))
			return true;;

		return false;
	}
}
