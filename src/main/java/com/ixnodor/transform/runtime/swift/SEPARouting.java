/*
 * Holds one SEPA routing record as 19 fields, 15 strings and 4 dates, each addressed by an index
 * from 0 to 18. That index is shared by the typed accessors, getField0, setField0 and the metadata
 * array built in the static initializer. Typed setters pass the index and a null flag to setNull
 * before storing, while typed getters return the field directly. Generic code reads and writes by
 * index, and indexes beyond 18 are passed to the superclass. The metadata also tags each field
 * with a designer type, string or date-only, matching the field's Java type.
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

public class SEPARouting 	extends AbstractNormalizedObject 
		implements NormalizedObject 	{

	/**
	 * Shared by every instance and filled by the static block's call to getMetaInfoForClass during
	 * class initialization, before any instance can exist.
	 */
	protected static DataObjectMetaInfoImpl metaInfo; 
	
	
		/**
		 * Declaration order gives the index: _TAG is 0, _OPERATIONAL_READINESS_DATE is 11 and
		 * _UPDATE_DATE is 18.
		 */
		private String _TAG;
		private String _MODIFICATION_FLAG;
		private String _RECORD_KEY;
		private String _BIC_CODE;
		private String _BRANCH_CODE;
		private String _INSTITUTION_NAME;
		private String _CITY_HEADING;
		private String _COUNTRY_CODE;
		private String _SERVICE_LEVEL;
		private String _SCHEME_INSTRUMENT;
		private String _ADHERENT_INSTITUTION_FLAG;
		/**
		 * Date-typed slot: setField0 casts index 11 to Date, and the metadata marks it
		 * DATE_ONLY_TYPE.
		 */
		private Date _OPERATIONAL_READINESS_DATE;
		private String _PAYMENT_CHANNEL_ID;
		private String _PREFERRED_CHANNEL_FLAG;
		private String _REACHABILITY_TYPE;
		private String _INTERMEDIARY_INSTITUTION_BIC;
		private Date _VALID_FROM;
		private Date _VALID_TO;
		private Date _UPDATE_DATE;
	

	public static final String TARGET_NAMESPACE = null;
	/**
	 * Exact name matched by instanceOf and used as the metadata and XML local name.
	 */
	public static final String THIS_TYPE = "SEPARouting";


	/**
	 * Constructor.
	 */
	public SEPARouting() {
		// Runs reset so construction and a later reset take the same path.
		reset();
	}

	public void reset() {
		super.reset();
	}

	/**
	 * Returns the field directly with no ensureNotNull call, so a tag that was never set comes
	 * back as null.
	 */
	public final String getTAG() {
		
		
		return _TAG;
	}
	/**
	 * Passes the null flag for index 0 before storing, so both clearing with null and setting a
	 * value keep setNull in step with the field.
	 */
	public final void setTAG(String value) {
		setNull(0, value == null);
		
		
		_TAG = value;
	}
	public final String getMODIFICATION_FLAG() {
		
		
		return _MODIFICATION_FLAG;
	}
	public final void setMODIFICATION_FLAG(String value) {
		setNull(1, value == null);
		
		
		_MODIFICATION_FLAG = value;
	}
	public final String getRECORD_KEY() {
		
		
		return _RECORD_KEY;
	}
	public final void setRECORD_KEY(String value) {
		setNull(2, value == null);
		
		
		_RECORD_KEY = value;
	}
	public final String getBIC_CODE() {
		
		
		return _BIC_CODE;
	}
	public final void setBIC_CODE(String value) {
		setNull(3, value == null);
		
		
		_BIC_CODE = value;
	}
	public final String getBRANCH_CODE() {
		
		
		return _BRANCH_CODE;
	}
	public final void setBRANCH_CODE(String value) {
		setNull(4, value == null);
		
		
		_BRANCH_CODE = value;
	}
	public final String getINSTITUTION_NAME() {
		
		
		return _INSTITUTION_NAME;
	}
	public final void setINSTITUTION_NAME(String value) {
		setNull(5, value == null);
		
		
		_INSTITUTION_NAME = value;
	}
	public final String getCITY_HEADING() {
		
		
		return _CITY_HEADING;
	}
	public final void setCITY_HEADING(String value) {
		setNull(6, value == null);
		
		
		_CITY_HEADING = value;
	}
	public final String getCOUNTRY_CODE() {
		
		
		return _COUNTRY_CODE;
	}
	public final void setCOUNTRY_CODE(String value) {
		setNull(7, value == null);
		
		
		_COUNTRY_CODE = value;
	}
	public final String getSERVICE_LEVEL() {
		
		
		return _SERVICE_LEVEL;
	}
	public final void setSERVICE_LEVEL(String value) {
		setNull(8, value == null);
		
		
		_SERVICE_LEVEL = value;
	}
	public final String getSCHEME_INSTRUMENT() {
		
		
		return _SCHEME_INSTRUMENT;
	}
	public final void setSCHEME_INSTRUMENT(String value) {
		setNull(9, value == null);
		
		
		_SCHEME_INSTRUMENT = value;
	}
	public final String getADHERENT_INSTITUTION_FLAG() {
		
		
		return _ADHERENT_INSTITUTION_FLAG;
	}
	public final void setADHERENT_INSTITUTION_FLAG(String value) {
		setNull(10, value == null);
		
		
		_ADHERENT_INSTITUTION_FLAG = value;
	}
	/**
	 * Returns the stored Date reference itself, so a caller that mutates it changes this record.
	 */
	public final Date getOPERATIONAL_READINESS_DATE() {
		
		
		return _OPERATIONAL_READINESS_DATE;
	}
	/**
	 * Keeps the caller's Date reference as is; index 11 matches the DATE_ONLY_TYPE entry in the
	 * metadata.
	 */
	public final void setOPERATIONAL_READINESS_DATE(Date value) {
		setNull(11, value == null);
		
		
		_OPERATIONAL_READINESS_DATE = value;
	}
	public final String getPAYMENT_CHANNEL_ID() {
		
		
		return _PAYMENT_CHANNEL_ID;
	}
	public final void setPAYMENT_CHANNEL_ID(String value) {
		setNull(12, value == null);
		
		
		_PAYMENT_CHANNEL_ID = value;
	}
	public final String getPREFERRED_CHANNEL_FLAG() {
		
		
		return _PREFERRED_CHANNEL_FLAG;
	}
	public final void setPREFERRED_CHANNEL_FLAG(String value) {
		setNull(13, value == null);
		
		
		_PREFERRED_CHANNEL_FLAG = value;
	}
	public final String getREACHABILITY_TYPE() {
		
		
		return _REACHABILITY_TYPE;
	}
	public final void setREACHABILITY_TYPE(String value) {
		setNull(14, value == null);
		
		
		_REACHABILITY_TYPE = value;
	}
	public final String getINTERMEDIARY_INSTITUTION_BIC() {
		
		
		return _INTERMEDIARY_INSTITUTION_BIC;
	}
	public final void setINTERMEDIARY_INSTITUTION_BIC(String value) {
		setNull(15, value == null);
		
		
		_INTERMEDIARY_INSTITUTION_BIC = value;
	}
	/**
	 * VALID_FROM and VALID_TO are stored independently at indexes 16 and 17, and nothing here
	 * relates one to the other.
	 */
	public final Date getVALID_FROM() {
		
		
		return _VALID_FROM;
	}
	public final void setVALID_FROM(Date value) {
		setNull(16, value == null);
		
		
		_VALID_FROM = value;
	}
	public final Date getVALID_TO() {
		
		
		return _VALID_TO;
	}
	public final void setVALID_TO(Date value) {
		setNull(17, value == null);
		
		
		_VALID_TO = value;
	}
	public final Date getUPDATE_DATE() {
		
		
		return _UPDATE_DATE;
	}
	public final void setUPDATE_DATE(Date value) {
		setNull(18, value == null);
		
		
		_UPDATE_DATE = value;
	}
	

	/**
	 * Maps an index to its field, returning a String or a Date depending on the slot. Any index
	 * outside 0 to 18, e.g. 19, falls through to the superclass.
	 */
	protected Object getField0(int index) throws FieldNotFoundException {
		switch (index) {
			
			case 0: return _TAG;
			
			
			case 1: return _MODIFICATION_FLAG;
			
			
			case 2: return _RECORD_KEY;
			
			
			case 3: return _BIC_CODE;
			
			
			case 4: return _BRANCH_CODE;
			
			
			case 5: return _INSTITUTION_NAME;
			
			
			case 6: return _CITY_HEADING;
			
			
			case 7: return _COUNTRY_CODE;
			
			
			case 8: return _SERVICE_LEVEL;
			
			
			case 9: return _SCHEME_INSTRUMENT;
			
			
			case 10: return _ADHERENT_INSTITUTION_FLAG;
			
			
			case 11: return _OPERATIONAL_READINESS_DATE;
			
			
			case 12: return _PAYMENT_CHANNEL_ID;
			
			
			case 13: return _PREFERRED_CHANNEL_FLAG;
			
			
			case 14: return _REACHABILITY_TYPE;
			
			
			case 15: return _INTERMEDIARY_INSTITUTION_BIC;
			
			
			case 16: return _VALID_FROM;
			
			
			case 17: return _VALID_TO;
			
			
			case 18: return _UPDATE_DATE;
			
			
		}
		return super.getField0(index);
	}

	/**
	 * Casts to String or Date according to the slot, so passing a String for index 16, for
	 * example, throws ClassCastException; null passes the cast for any slot. Unlike the typed
	 * setters, this path makes no setNull call.
	 */
	protected void setField0(int index, Object value) throws FieldNotFoundException {
		switch (index) {
			
			case 0: _TAG =  (String) value;
				break;
			
			
			case 1: _MODIFICATION_FLAG =  (String) value;
				break;
			
			
			case 2: _RECORD_KEY =  (String) value;
				break;
			
			
			case 3: _BIC_CODE =  (String) value;
				break;
			
			
			case 4: _BRANCH_CODE =  (String) value;
				break;
			
			
			case 5: _INSTITUTION_NAME =  (String) value;
				break;
			
			
			case 6: _CITY_HEADING =  (String) value;
				break;
			
			
			case 7: _COUNTRY_CODE =  (String) value;
				break;
			
			
			case 8: _SERVICE_LEVEL =  (String) value;
				break;
			
			
			case 9: _SCHEME_INSTRUMENT =  (String) value;
				break;
			
			
			case 10: _ADHERENT_INSTITUTION_FLAG =  (String) value;
				break;
			
			
			case 11: _OPERATIONAL_READINESS_DATE =  (Date) value;
				break;
			
			
			case 12: _PAYMENT_CHANNEL_ID =  (String) value;
				break;
			
			
			case 13: _PREFERRED_CHANNEL_FLAG =  (String) value;
				break;
			
			
			case 14: _REACHABILITY_TYPE =  (String) value;
				break;
			
			
			case 15: _INTERMEDIARY_INSTITUTION_BIC =  (String) value;
				break;
			
			
			case 16: _VALID_FROM =  (Date) value;
				break;
			
			
			case 17: _VALID_TO =  (Date) value;
				break;
			
			
			case 18: _UPDATE_DATE =  (Date) value;
				break;
			
			
			// Indexes outside 0 to 18 are handed to the superclass, as in getField0.
			default:
				super.setField0(index, value);
		}
	}


	/**
	 * Declares no sections of its own and passes every section index to the superclass.
	 */
	public DataObject createSectionElement(int sectionIndex, DataObjectSection parentSection) throws FieldNotFoundException {
		return super.createSectionElement(sectionIndex, parentSection);
	}

	public DataObjectMetaInfo getMetaInfo() {
		return metaInfo;
	}

	/**
	 * The null check means only the first call builds the metadata, with a QName whose first
	 * argument is null and second is THIS_TYPE. Every later call returns that same object.
	 */
	public static DataObjectMetaInfoImpl getMetaInfoForClass() {
		if (metaInfo == null) {
			metaInfo = new DataObjectMetaInfoImpl(THIS_TYPE)
							.setXMLQName(new QName(null, THIS_TYPE));
			
		}
		return metaInfo;
	}

	public boolean instanceOf(String type) {

		// Compares case-sensitively: "SEPARouting" gives true and "separouting" gives false, while
		// a null type throws NullPointerException.
		if (type.equals(THIS_TYPE)){ 
			return true;
		}
		return false;
	}

	static {
		// Each entry gives the field name, its designer type and false as third argument, and
		// entry order must match the index switch. For example, the 12th entry, OPERATIONAL
		// READINESS DATE, is index 11, and its DATE_ONLY_TYPE agrees with the Date cast in
		// setField0.
		getMetaInfoForClass().initFields(new FieldMetaInfo[]{
				new FieldMetaInfoImpl("TAG", DesignerTypes.STRING_TYPE, false),
				new FieldMetaInfoImpl("MODIFICATION FLAG", DesignerTypes.STRING_TYPE, false),
				new FieldMetaInfoImpl("RECORD KEY", DesignerTypes.STRING_TYPE, false),
				new FieldMetaInfoImpl("BIC CODE", DesignerTypes.STRING_TYPE, false),
				new FieldMetaInfoImpl("BRANCH CODE", DesignerTypes.STRING_TYPE, false),
				new FieldMetaInfoImpl("INSTITUTION NAME", DesignerTypes.STRING_TYPE, false),
				new FieldMetaInfoImpl("CITY HEADING", DesignerTypes.STRING_TYPE, false),
				new FieldMetaInfoImpl("COUNTRY CODE", DesignerTypes.STRING_TYPE, false),
				new FieldMetaInfoImpl("SERVICE LEVEL", DesignerTypes.STRING_TYPE, false),
				new FieldMetaInfoImpl("SCHEME INSTRUMENT", DesignerTypes.STRING_TYPE, false),
				new FieldMetaInfoImpl("ADHERENT INSTITUTION FLAG", DesignerTypes.STRING_TYPE, false),
				new FieldMetaInfoImpl("OPERATIONAL READINESS DATE", DesignerTypes.DATE_ONLY_TYPE, false),
				new FieldMetaInfoImpl("PAYMENT CHANNEL ID", DesignerTypes.STRING_TYPE, false),
				new FieldMetaInfoImpl("PREFERRED CHANNEL FLAG", DesignerTypes.STRING_TYPE, false),
				new FieldMetaInfoImpl("REACHABILITY TYPE", DesignerTypes.STRING_TYPE, false),
				new FieldMetaInfoImpl("INTERMEDIARY INSTITUTION BIC", DesignerTypes.STRING_TYPE, false),
				new FieldMetaInfoImpl("VALID FROM", DesignerTypes.DATE_ONLY_TYPE, false),
				new FieldMetaInfoImpl("VALID TO", DesignerTypes.DATE_ONLY_TYPE, false),
				new FieldMetaInfoImpl("UPDATE DATE", DesignerTypes.DATE_ONLY_TYPE, false),
		});
	}

}
