/*
 * Holds one routing record of nineteen typed values. Callers can reach them through named getters
 * and setters or by position, index 0 to 18. Each named setter first tells the base class whether
 * its value is null at the field's index, then stores it. getField0 and setField0 map the same
 * indices straight onto the backing fields and pass any other index to the base class. A static
 * initializer registers field names and designer types in one class-wide metadata object, in the
 * same index order, and every instance returns that shared object from getMetaInfo.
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

public class SEPARoutingV3 extends AbstractNormalizedObject implements NormalizedObject
{
	/**
	 * Shared by all instances and created lazily by getMetaInfoForClass, which the static
	 * initializer calls, so it is set before any instance exists.
	 */
	protected static DataObjectMetaInfoImpl metaInfo;
	
	public SEPARoutingV3()
	{
		// reset here adds nothing beyond the base class, so the fields below start out null from
		// their declarations.
		reset();
	}

	public void reset()
	{
		super.reset();
	}
	
	/**
	 * Backing fields, one per position 0 to 18 in declaration order; their String and Date types
	 * must agree with the casts in setField0.
	 */
	private String _MODIFICATION_FLAG;
	private String _RECORD_KEY;
	
	private String _BIC;
	private String _INSTITUTION_NAME;
	private String _CITY;
	private String _ISO_COUNTRY_CODE;
	private String _SCHEME;
	private String _ADHERENCE_BIC;
	private Date _ADHERENCE_START_DATE;
	private Date _ADHERENCE_STOP_DATE;
	private String _PAYMENT_CHANNEL_ID;
	private String _PREFERRED_CHANNEL_FLAG;
	private String _REACHABILITY;
	private String _INTERMEDIARY_INSTITUTION_BIC;
	private Date _START_DATE;
	private Date _STOP_DATE;
	private String _AOS;
	private String _FIELD_A;
	private String _FIELD_B;
		
	public final String getMODIFICATION_FLAG() {
		return _MODIFICATION_FLAG;
	}
	
	/**
	 * Each setter follows this pattern: flag the field's index as null or not in the base class,
	 * then store the value; setMODIFICATION_FLAG(null) marks index 0 null and leaves the field
	 * null.
	 */
	public final void setMODIFICATION_FLAG(String value) {
		super.setNull(0, value == null);
		_MODIFICATION_FLAG = value;
	}
	
	public final String getRECORD_KEY() {
		return _RECORD_KEY;
	}
	
	public final void setRECORD_KEY(String value) {
		super.setNull(1, value == null);
		_RECORD_KEY = value;
	}
	
	public final String getBIC() {
		return _BIC;
	}
	
	public final void setBIC(String value) {
		super.setNull(2, value == null);
		_BIC = value;
	}
	
	public final String getINSTITUTION_NAME() {
		return _INSTITUTION_NAME;
	}
	
	public final void setINSTITUTION_NAME(String value) {
		super.setNull(3, value == null);
		_INSTITUTION_NAME = value;
	}
	
	public final String getCITY() {
		return _CITY;
	}
	
	public final void setCITY(String value) {
		super.setNull(4, value == null);
		_CITY = value;
	}
	
	public final String getISO_COUNTRY_CODE() {
		return _ISO_COUNTRY_CODE;
	}
	
	public final void setISO_COUNTRY_CODE(String value) {
		super.setNull(5, value == null);
		_ISO_COUNTRY_CODE = value;
	}
	
	public final String getSCHEME() {
		return _SCHEME;
	}
	
	public final void setSCHEME(String value) {
		super.setNull(6, value == null);
		_SCHEME = value;
	}
	
	public final String getADHERENCE_BIC() {
		return _ADHERENCE_BIC;
	}
	
	public final void setADHERENCE_BIC(String value) {
		super.setNull(7, value == null);
		_ADHERENCE_BIC = value;
	}
	
	public final Date getADHERENCE_START_DATE() {
		return _ADHERENCE_START_DATE;
	}
	
	/**
	 * The Date fields use indices 8, 9, 14 and 15 and are registered as date-only types in the
	 * metadata.
	 */
	public final void setADHERENCE_START_DATE(Date value) {
		super.setNull(8, value == null);
		_ADHERENCE_START_DATE = value;
	}
	
	public final Date getADHERENCE_STOP_DATE() {
		return _ADHERENCE_STOP_DATE;
	}
	
	public final void setADHERENCE_STOP_DATE(Date value) {
		super.setNull(9, value == null);
		_ADHERENCE_STOP_DATE = value;
	}
	
	public final String getPAYMENT_CHANNEL_ID() {
		return _PAYMENT_CHANNEL_ID;
	}
	
	public final void setPAYMENT_CHANNEL_ID(String value) {
		super.setNull(10, value == null);
		_PAYMENT_CHANNEL_ID = value;
	}
	
	public final String getPREFERRED_CHANNEL_FLAG() {
		return _PREFERRED_CHANNEL_FLAG;
	}
	
	public final void setPREFERRED_CHANNEL_FLAG(String value) {
		super.setNull(11, value == null);
		_PREFERRED_CHANNEL_FLAG = value;
	}
	
	public final String getREACHABILITY() {
		return _REACHABILITY;
	}
	
	public final void setREACHABILITY(String value) {
		super.setNull(12, value == null);
		_REACHABILITY = value;
	}
	
	public final String getINTERMEDIARY_INSTITUTION_BIC() {
		return _INTERMEDIARY_INSTITUTION_BIC;
	}
	
	public final void setINTERMEDIARY_INSTITUTION_BIC(String value) {
		super.setNull(13, value == null);
		_INTERMEDIARY_INSTITUTION_BIC = value;
	}
	
	public final Date getSTART_DATE() {
		return _START_DATE;
	}
	
	public final void setSTART_DATE(Date value) {
		super.setNull(14, value == null);
		_START_DATE = value;
	}
	
	public final Date getSTOP_DATE() {
		return _STOP_DATE;
	}
	
	public final void setSTOP_DATE(Date value) {
		super.setNull(15, value == null);
		_STOP_DATE = value;
	}
	
	public final String getAOS() {
		return _AOS;
	}
	
	public final void setAOS(String value) {
		super.setNull(16, value == null);
		_AOS = value;
	}
	
	public final String getFIELD_A() {
		return _FIELD_A;
	}
	
	public final void setFIELD_A(String value) {
		super.setNull(17, value == null);
		_FIELD_A = value;
	}
	

	public final String getFIELD_B() {
		return _FIELD_B;
	}
	
	/**
	 * Highest index, 18; a new field would take 19 here, in both switches and in the metadata
	 * array.
	 */
	public final void setFIELD_B(String value) {
		super.setNull(18, value == null);
		_FIELD_B = value;
	}

	/**
	 * Returns the backing field for a position, so index 2 gives the BIC value; the value comes
	 * back as Object and callers cast it.
	 */
	protected Object getField0(int index)
			throws FieldNotFoundException
	{
		switch (index)
		{
			case 0:
			{
				return _MODIFICATION_FLAG;
			}
			case 1:
			{
				return _RECORD_KEY;
			}
			case 2:
			{
				return _BIC;
			}
			case 3:
			{
				return _INSTITUTION_NAME;
			}
			case 4:
			{
				return _CITY;
			}
			case 5:
			{
				return _ISO_COUNTRY_CODE;
			}
			case 6:
			{
				return _SCHEME;
			}
			case 7:
			{
				return _ADHERENCE_BIC;
			}
			case 8:
			{
				return _ADHERENCE_START_DATE;
			}
			case 9:
			{
				return _ADHERENCE_STOP_DATE;
			}
			case 10:
			{
				return _PAYMENT_CHANNEL_ID;
			}
			case 11:
			{
				return _PREFERRED_CHANNEL_FLAG;
			}
			case 12:
			{
				return _REACHABILITY;
			}
			case 13:
			{
				return _INTERMEDIARY_INSTITUTION_BIC;
			}
			case 14:
			{
				return _START_DATE;
			}
			case 15:
			{
				return _STOP_DATE;
			}
			case 16:
			{
				return _AOS;
			}
			case 17:
			{
				return _FIELD_A;
			}
			case 18:
			{
				return _FIELD_B;
			}
			// Indices outside 0 to 18 go to the base class, which is declared to throw
			// FieldNotFoundException.
			default:{ return super.getField0(index); }
		}
	}
	
	/**
	 * Assigns the backing field for a position with a cast to its type, without calling setNull as
	 * the named setters do; a String passed for index 8 throws ClassCastException, while null is
	 * accepted for every index.
	 */
	protected void setField0(int index, Object value)
			throws FieldNotFoundException
	{
		switch (index)
		{
			case 0:
			{
				_MODIFICATION_FLAG = (java.lang.String)value;
				break;
			}
			case 1:
			{
				_RECORD_KEY = (java.lang.String)value;
				break;
			}
			case 2:
			{
				_BIC = (java.lang.String)value;
				break;
			}
			case 3:
			{
				_INSTITUTION_NAME = (java.lang.String)value;
				break;
			}
			case 4:
			{
				_CITY = (java.lang.String)value;
				break;
			}
			case 5:
			{
				_ISO_COUNTRY_CODE = (java.lang.String)value;
				break;
			}
			case 6:
			{
				_SCHEME = (java.lang.String)value;
				break;
			}
			case 7:
			{
				_ADHERENCE_BIC = (java.lang.String)value;
				break;
			}
			case 8:
			{
				_ADHERENCE_START_DATE = (java.util.Date)value;
				break;
			}
			case 9:
			{
				_ADHERENCE_STOP_DATE = (java.util.Date)value;
				break;
			}
			case 10:
			{
				_PAYMENT_CHANNEL_ID = (java.lang.String)value;
				break;
			}
			case 11:
			{
				_PREFERRED_CHANNEL_FLAG = (java.lang.String)value;
				break;
			}
			case 12:
			{
				_REACHABILITY = (java.lang.String)value;
				break;
			}
			case 13:
			{
				_INTERMEDIARY_INSTITUTION_BIC = (java.lang.String)value;
				break;
			}
			case 14:
			{
				_START_DATE = (java.util.Date)value;
				break;
			}
			case 15:
			{
				_STOP_DATE = (java.util.Date)value;
				break;
			}
			case 16:
			{
				_AOS = (java.lang.String)value;
				break;
			}
			case 17:
			{
				_FIELD_A = (java.lang.String)value;
				break;
			}
			case 18:
			{
				_FIELD_B = (java.lang.String)value;
				break;
			}
			default:{ super.setField0(index, value); break; }
		}
	}
	
	
	/**
	 * Type name used for the metadata, for the XML element name and for the instanceOf check.
	 */
	public static final String THIS_TYPE = "SEPARouting";
	public static final String TARGET_NAMESPACE = null;

	// Field metadata is registered when the class is loaded
	static
	{
		// Array position i describes field index i, so this order must match the setNull indices
		// and both switches; inserting a field here means shifting the indices there too.
		getMetaInfoForClass().initFields(new FieldMetaInfo[]{
				new FieldMetaInfoImpl("MODIFICATION FLAG", DesignerTypes.STRING_TYPE, false),
				new FieldMetaInfoImpl("RECORD KEY", DesignerTypes.STRING_TYPE, false),
				new FieldMetaInfoImpl("BIC", DesignerTypes.STRING_TYPE, false),
				new FieldMetaInfoImpl("INSTITUTION NAME", DesignerTypes.STRING_TYPE, false),
				new FieldMetaInfoImpl("CITY", DesignerTypes.STRING_TYPE, true),
				new FieldMetaInfoImpl("ISO COUNTRY CODE", DesignerTypes.STRING_TYPE, false),
				new FieldMetaInfoImpl("SCHEME", DesignerTypes.STRING_TYPE, false),
				new FieldMetaInfoImpl("ADHERENCE BIC", DesignerTypes.STRING_TYPE, true),
				new FieldMetaInfoImpl("ADHERENCE START DATE", DesignerTypes.DATE_ONLY_TYPE, true),
				new FieldMetaInfoImpl("ADHERENCE STOP DATE", DesignerTypes.DATE_ONLY_TYPE, true),
				new FieldMetaInfoImpl("PAYMENT CHANNEL ID", DesignerTypes.STRING_TYPE, false),
				new FieldMetaInfoImpl("PREFERRED CHANNEL FLAG", DesignerTypes.STRING_TYPE, true),
				new FieldMetaInfoImpl("REACHABILITY", DesignerTypes.STRING_TYPE, true),
				new FieldMetaInfoImpl("INTERMEDIARY INSTITUTION BIC", DesignerTypes.STRING_TYPE, true),
				new FieldMetaInfoImpl("START DATE", DesignerTypes.DATE_ONLY_TYPE, true),
				new FieldMetaInfoImpl("STOP DATE", DesignerTypes.DATE_ONLY_TYPE, true),
				new FieldMetaInfoImpl("AOS", DesignerTypes.STRING_TYPE, true),
				new FieldMetaInfoImpl("FIELD A", DesignerTypes.STRING_TYPE, true),
				new FieldMetaInfoImpl("FIELD B", DesignerTypes.STRING_TYPE, true)
				});
	}

	/**
	 * Delegates unchanged; this type adds no section handling of its own.
	 */
	public DataObject createSectionElement(
		int sectionIndex, DataObjectSection parentSection)
			throws FieldNotFoundException
	{
		return super.createSectionElement(sectionIndex, parentSection);
	}

	/**
	 * Returns the class-wide metadata, the same object for every instance.
	 */
	public DataObjectMetaInfo getMetaInfo()
	{
		return metaInfo;
	}

	/**
	 * Builds the metadata once, from the type name and a QName with no namespace and the same
	 * local name, then returns the cached object on later calls.
	 */
	public static DataObjectMetaInfoImpl getMetaInfoForClass()
	{
		if (metaInfo == null)
		{
			metaInfo = new DataObjectMetaInfoImpl(THIS_TYPE).setXMLQName(new QName(null, THIS_TYPE));
		}
		
		return metaInfo;
	}

	public boolean instanceOf(String type)
	{
		// Exact, case-sensitive match on the one type name; a null argument throws
		// NullPointerException, and base types are not checked.
		if(type.equals(THIS_TYPE))
		{
			return true;
		}
		return false;
	}	
}
