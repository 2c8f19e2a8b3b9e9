/*
 * Holds one BICPlusIBAN record as 38 string fields on top of AbstractNormalizedObject, and
 * describes them to the runtime through a single static DataObjectMetaInfoImpl built when the
 * class loads. Each field has a fixed number from 0 to 37. That number is its position in the
 * static initFields array, the index its setter passes to setNull, and its case in getField0 and
 * setField0. Generic code reads and writes fields by number, while typed code uses the getters and
 * setters. The typed setters keep the inherited null flag in step with the value, whereas the
 * numbered setField0 path writes only the field. Numbers outside 0 to 37 fall through to the
 * superclass.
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

/**
 * Instances share one metaInfo object, so the state held per instance here is just the 38 nullable
 * strings, plus whatever the superclass keeps behind setNull.
 */
@SuppressWarnings("all")
public class BICPlusIBAN extends AbstractNormalizedObject implements NormalizedObject {
	/**
	 * Shared by every instance and returned by getMetaInfo. It has no initializer, so it is still
	 * null when the static block calls getMetaInfoForClass, which then creates it.
	 */
	protected static DataObjectMetaInfoImpl metaInfo;
	/**
	 * Backing values for field numbers 0 to 37, in declaration order. Null means no value, and
	 * each field starts as null when an object is built.
	 */
	private String _INSTITUTION_NAME;
	private String _CITY_HEADING;
	private String _BRANCH_INFORMATION;
	private String _BIC_CODE;
	private String _BRANCH_CODE;
	private String _UNIQUE_BIC_CODE;
	private String _UNIQUE_BRANCH_CODE;
	private String _IBAN_BIC_CODE;
	private String _IBAN_BRANCH_CODE;
	private String _ROUTING_BIC_CODE;
	private String _ROUTING_BRANCH_CODE;
	private String _PARENT_BANK_CODE;
	private String _COUNTRY_CODE;
	private String _NATIONAL_ID;
	private String _UNIQUE_NATIONAL_ID;
	private String _IBAN_COUNTRY_CODE;
	private String _IBAN_NATIONAL_ID;
	private String _UNIQUE_IBAN_NATIONAL_ID;
	private String _OTHER_NATIONAL_ID_1;
	private String _OTHER_NATIONAL_ID_2;
	private String _CHIPS_UID;
	private String _SUBTYPE_INDICATOR;
	private String _SERVICE_CODES;
	private String _BRANCH_QUALIFIER;
	private String _SPECIAL_CODE;
	private String _PHYSICAL_ADDRESS_1;
	private String _PHYSICAL_ADDRESS_2;
	private String _PHYSICAL_ADDRESS_3;
	private String _PHYSICAL_ADDRESS_4;
	private String _ZIP_CODE;
	private String _LOCATION;
	private String _COUNTRY_NAME;
	private String _POB_NUMBER;
	private String _POB_ZIP_CODE;
	private String _POB_LOCATION;
	private String _POB_COUNTRY_NAME;
	private String _NATIONAL_ID_EXPIRY_DATE;
	private String _UPDATE_DATE;
	/**
	 * Blank final, so Java requires it to be assigned exactly once; the static block does this
	 * after the field list is registered.
	 */
	public static final String TARGET_NAMESPACE;
	/**
	 * A compile-time constant, so it can be used inside getMetaInfoForClass during static
	 * initialization. It names the metadata type and is the only string instanceOf accepts.
	 */
	public static final String THIS_TYPE = "BICPlusIBAN";

	
	static {
		// Calling getMetaInfoForClass here creates the metadata object at class load, before any
		// instance can ask for it. The array order defines the field numbers: entry 0 is
		// INSTITUTION NAME, entry 3 is BIC CODE and entry 37 is UPDATE DATE, matching the setter
		// indexes and switch cases below. Only the first two entries pass an explicit third
		// argument false; the rest use the two-argument constructor. Names here use spaces where
		// the Java members use underscores.
		BICPlusIBAN.getMetaInfoForClass().initFields(new FieldMetaInfo[] {
			new FieldMetaInfoImpl("INSTITUTION NAME", DesignerTypes.STRING_TYPE, false),
			new FieldMetaInfoImpl("CITY HEADING", DesignerTypes.STRING_TYPE, false),
			new FieldMetaInfoImpl("BRANCH INFORMATION", DesignerTypes.STRING_TYPE),
			new FieldMetaInfoImpl("BIC CODE", DesignerTypes.STRING_TYPE),
			new FieldMetaInfoImpl("BRANCH CODE", DesignerTypes.STRING_TYPE),
			new FieldMetaInfoImpl("UNIQUE BIC CODE", DesignerTypes.STRING_TYPE),
			new FieldMetaInfoImpl("UNIQUE BRANCH CODE", DesignerTypes.STRING_TYPE),
			new FieldMetaInfoImpl("IBAN BIC CODE", DesignerTypes.STRING_TYPE),
			new FieldMetaInfoImpl("IBAN BRANCH CODE", DesignerTypes.STRING_TYPE),
			new FieldMetaInfoImpl("ROUTING BIC CODE", DesignerTypes.STRING_TYPE),
			new FieldMetaInfoImpl("ROUTING BRANCH CODE", DesignerTypes.STRING_TYPE),
			new FieldMetaInfoImpl("PARENT BANK CODE", DesignerTypes.STRING_TYPE),
			new FieldMetaInfoImpl("COUNTRY CODE", DesignerTypes.STRING_TYPE),
			new FieldMetaInfoImpl("NATIONAL ID", DesignerTypes.STRING_TYPE),
			new FieldMetaInfoImpl("UNIQUE NATIONAL ID", DesignerTypes.STRING_TYPE),
			new FieldMetaInfoImpl("IBAN COUNTRY CODE", DesignerTypes.STRING_TYPE),
			new FieldMetaInfoImpl("IBAN NATIONAL ID", DesignerTypes.STRING_TYPE),
			new FieldMetaInfoImpl("UNIQUE IBAN NATIONAL ID", DesignerTypes.STRING_TYPE),
			new FieldMetaInfoImpl("OTHER NATIONAL ID 1", DesignerTypes.STRING_TYPE),
			new FieldMetaInfoImpl("OTHER NATIONAL ID 2", DesignerTypes.STRING_TYPE),
			new FieldMetaInfoImpl("CHIPS UID", DesignerTypes.STRING_TYPE),
			new FieldMetaInfoImpl("SUBTYPE INDICATOR", DesignerTypes.STRING_TYPE),
			new FieldMetaInfoImpl("SERVICE CODES", DesignerTypes.STRING_TYPE),
			new FieldMetaInfoImpl("BRANCH QUALIFIER", DesignerTypes.STRING_TYPE),
			new FieldMetaInfoImpl("SPECIAL CODE", DesignerTypes.STRING_TYPE),
			new FieldMetaInfoImpl("PHYSICAL ADDRESS 1", DesignerTypes.STRING_TYPE),
			new FieldMetaInfoImpl("PHYSICAL ADDRESS 2", DesignerTypes.STRING_TYPE),
			new FieldMetaInfoImpl("PHYSICAL ADDRESS 3", DesignerTypes.STRING_TYPE),
			new FieldMetaInfoImpl("PHYSICAL ADDRESS 4", DesignerTypes.STRING_TYPE),
			new FieldMetaInfoImpl("ZIP CODE", DesignerTypes.STRING_TYPE),
			new FieldMetaInfoImpl("LOCATION", DesignerTypes.STRING_TYPE),
			new FieldMetaInfoImpl("COUNTRY NAME", DesignerTypes.STRING_TYPE),
			new FieldMetaInfoImpl("POB NUMBER", DesignerTypes.STRING_TYPE),
			new FieldMetaInfoImpl("POB ZIP CODE", DesignerTypes.STRING_TYPE),
			new FieldMetaInfoImpl("POB LOCATION", DesignerTypes.STRING_TYPE),
			new FieldMetaInfoImpl("POB COUNTRY NAME", DesignerTypes.STRING_TYPE),
			new FieldMetaInfoImpl("NATIONAL ID EXPIRY DATE", DesignerTypes.STRING_TYPE),
			new FieldMetaInfoImpl("UPDATE DATE", DesignerTypes.STRING_TYPE)
		});
		// No namespace is set for this type, which matches the null namespace URI given to the
		// QName in getMetaInfoForClass.
		TARGET_NAMESPACE = null;
	}
	
	/**
	 * Builds an empty record in which all 38 fields are null by Java default; reset runs after
	 * super() so the inherited reset logic applies to the new object.
	 */
	public BICPlusIBAN() {
		super();
		reset();
	}
	
	/**
	 * This override adds nothing to the inherited reset and does not itself clear the 38 backing
	 * fields.
	 */
	public void reset() {
		super.reset();
	}
	
	/**
	 * Returns the stored value, or null if it was never set or was set to null; getField0(0)
	 * reaches the same value.
	 */
	public final String getINSTITUTION_NAME() {
		return _INSTITUTION_NAME;
	}
	
	/**
	 * Flags field 0 as null exactly when value is null, then stores it. An empty string counts as
	 * a value, not as null.
	 */
	public final void setINSTITUTION_NAME(String value) {
		// The flag is updated before the assignment, so if setNull throws, the stored value stays
		// as it was.
		super.setNull(0, value == null);
		_INSTITUTION_NAME = value;
	}
	
	public final String getCITY_HEADING() {
		return _CITY_HEADING;
	}
	
	public final void setCITY_HEADING(String value) {
		super.setNull(1, value == null);
		_CITY_HEADING = value;
	}
	
	public final String getBRANCH_INFORMATION() {
		return _BRANCH_INFORMATION;
	}
	
	public final void setBRANCH_INFORMATION(String value) {
		// Index 2 is the first field registered with the two-argument FieldMetaInfoImpl
		// constructor; this index is what links the setter to that entry.
		super.setNull(2, value == null);
		_BRANCH_INFORMATION = value;
	}
	
	public final String getBIC_CODE() {
		return _BIC_CODE;
	}
	
	public final void setBIC_CODE(String value) {
		// For example, setBIC_CODE(null) calls setNull(3, true). setBIC_CODE("X") calls setNull(3,
		// false), after which getField0(3) returns "X".
		super.setNull(3, value == null);
		_BIC_CODE = value;
	}
	
	public final String getBRANCH_CODE() {
		return _BRANCH_CODE;
	}
	
	public final void setBRANCH_CODE(String value) {
		super.setNull(4, value == null);
		_BRANCH_CODE = value;
	}
	
	public final String getUNIQUE_BIC_CODE() {
		return _UNIQUE_BIC_CODE;
	}
	
	public final void setUNIQUE_BIC_CODE(String value) {
		super.setNull(5, value == null);
		_UNIQUE_BIC_CODE = value;
	}
	
	public final String getUNIQUE_BRANCH_CODE() {
		return _UNIQUE_BRANCH_CODE;
	}
	
	public final void setUNIQUE_BRANCH_CODE(String value) {
		super.setNull(6, value == null);
		_UNIQUE_BRANCH_CODE = value;
	}
	
	public final String getIBAN_BIC_CODE() {
		return _IBAN_BIC_CODE;
	}
	
	public final void setIBAN_BIC_CODE(String value) {
		super.setNull(7, value == null);
		_IBAN_BIC_CODE = value;
	}
	
	public final String getIBAN_BRANCH_CODE() {
		return _IBAN_BRANCH_CODE;
	}
	
	public final void setIBAN_BRANCH_CODE(String value) {
		super.setNull(8, value == null);
		_IBAN_BRANCH_CODE = value;
	}
	
	public final String getROUTING_BIC_CODE() {
		return _ROUTING_BIC_CODE;
	}
	
	public final void setROUTING_BIC_CODE(String value) {
		super.setNull(9, value == null);
		_ROUTING_BIC_CODE = value;
	}
	
	public final String getROUTING_BRANCH_CODE() {
		return _ROUTING_BRANCH_CODE;
	}
	
	public final void setROUTING_BRANCH_CODE(String value) {
		super.setNull(10, value == null);
		_ROUTING_BRANCH_CODE = value;
	}
	
	public final String getPARENT_BANK_CODE() {
		return _PARENT_BANK_CODE;
	}
	
	public final void setPARENT_BANK_CODE(String value) {
		super.setNull(11, value == null);
		_PARENT_BANK_CODE = value;
	}
	
	public final String getCOUNTRY_CODE() {
		return _COUNTRY_CODE;
	}
	
	public final void setCOUNTRY_CODE(String value) {
		super.setNull(12, value == null);
		_COUNTRY_CODE = value;
	}
	
	public final String getNATIONAL_ID() {
		return _NATIONAL_ID;
	}
	
	public final void setNATIONAL_ID(String value) {
		super.setNull(13, value == null);
		_NATIONAL_ID = value;
	}
	
	public final String getUNIQUE_NATIONAL_ID() {
		return _UNIQUE_NATIONAL_ID;
	}
	
	public final void setUNIQUE_NATIONAL_ID(String value) {
		super.setNull(14, value == null);
		_UNIQUE_NATIONAL_ID = value;
	}
	
	public final String getIBAN_COUNTRY_CODE() {
		return _IBAN_COUNTRY_CODE;
	}
	
	public final void setIBAN_COUNTRY_CODE(String value) {
		super.setNull(15, value == null);
		_IBAN_COUNTRY_CODE = value;
	}
	
	public final String getIBAN_NATIONAL_ID() {
		return _IBAN_NATIONAL_ID;
	}
	
	public final void setIBAN_NATIONAL_ID(String value) {
		super.setNull(16, value == null);
		_IBAN_NATIONAL_ID = value;
	}
	
	public final String getUNIQUE_IBAN_NATIONAL_ID() {
		return _UNIQUE_IBAN_NATIONAL_ID;
	}
	
	public final void setUNIQUE_IBAN_NATIONAL_ID(String value) {
		super.setNull(17, value == null);
		_UNIQUE_IBAN_NATIONAL_ID = value;
	}
	
	public final String getOTHER_NATIONAL_ID_1() {
		return _OTHER_NATIONAL_ID_1;
	}
	
	public final void setOTHER_NATIONAL_ID_1(String value) {
		super.setNull(18, value == null);
		_OTHER_NATIONAL_ID_1 = value;
	}
	
	public final String getOTHER_NATIONAL_ID_2() {
		return _OTHER_NATIONAL_ID_2;
	}
	
	public final void setOTHER_NATIONAL_ID_2(String value) {
		super.setNull(19, value == null);
		_OTHER_NATIONAL_ID_2 = value;
	}
	
	public final String getCHIPS_UID() {
		return _CHIPS_UID;
	}
	
	public final void setCHIPS_UID(String value) {
		// Index 20. Changing any index here without moving the matching initFields entry and
		// switch cases would make numbered access reach a different field than the one this setter
		// flags.
		super.setNull(20, value == null);
		_CHIPS_UID = value;
	}
	
	public final String getSUBTYPE_INDICATOR() {
		return _SUBTYPE_INDICATOR;
	}
	
	public final void setSUBTYPE_INDICATOR(String value) {
		super.setNull(21, value == null);
		_SUBTYPE_INDICATOR = value;
	}
	
	public final String getSERVICE_CODES() {
		return _SERVICE_CODES;
	}
	
	public final void setSERVICE_CODES(String value) {
		super.setNull(22, value == null);
		_SERVICE_CODES = value;
	}
	
	public final String getBRANCH_QUALIFIER() {
		return _BRANCH_QUALIFIER;
	}
	
	public final void setBRANCH_QUALIFIER(String value) {
		super.setNull(23, value == null);
		_BRANCH_QUALIFIER = value;
	}
	
	public final String getSPECIAL_CODE() {
		return _SPECIAL_CODE;
	}
	
	public final void setSPECIAL_CODE(String value) {
		super.setNull(24, value == null);
		_SPECIAL_CODE = value;
	}
	
	public final String getPHYSICAL_ADDRESS_1() {
		return _PHYSICAL_ADDRESS_1;
	}
	
	public final void setPHYSICAL_ADDRESS_1(String value) {
		super.setNull(25, value == null);
		_PHYSICAL_ADDRESS_1 = value;
	}
	
	public final String getPHYSICAL_ADDRESS_2() {
		return _PHYSICAL_ADDRESS_2;
	}
	
	public final void setPHYSICAL_ADDRESS_2(String value) {
		super.setNull(26, value == null);
		_PHYSICAL_ADDRESS_2 = value;
	}
	
	public final String getPHYSICAL_ADDRESS_3() {
		return _PHYSICAL_ADDRESS_3;
	}
	
	public final void setPHYSICAL_ADDRESS_3(String value) {
		super.setNull(27, value == null);
		_PHYSICAL_ADDRESS_3 = value;
	}
	
	public final String getPHYSICAL_ADDRESS_4() {
		return _PHYSICAL_ADDRESS_4;
	}
	
	public final void setPHYSICAL_ADDRESS_4(String value) {
		super.setNull(28, value == null);
		_PHYSICAL_ADDRESS_4 = value;
	}
	
	public final String getZIP_CODE() {
		return _ZIP_CODE;
	}
	
	public final void setZIP_CODE(String value) {
		super.setNull(29, value == null);
		_ZIP_CODE = value;
	}
	
	public final String getLOCATION() {
		return _LOCATION;
	}
	
	public final void setLOCATION(String value) {
		super.setNull(30, value == null);
		_LOCATION = value;
	}
	
	public final String getCOUNTRY_NAME() {
		return _COUNTRY_NAME;
	}
	
	public final void setCOUNTRY_NAME(String value) {
		super.setNull(31, value == null);
		_COUNTRY_NAME = value;
	}
	
	public final String getPOB_NUMBER() {
		return _POB_NUMBER;
	}
	
	public final void setPOB_NUMBER(String value) {
		super.setNull(32, value == null);
		_POB_NUMBER = value;
	}
	
	public final String getPOB_ZIP_CODE() {
		return _POB_ZIP_CODE;
	}
	
	public final void setPOB_ZIP_CODE(String value) {
		super.setNull(33, value == null);
		_POB_ZIP_CODE = value;
	}
	
	public final String getPOB_LOCATION() {
		return _POB_LOCATION;
	}
	
	public final void setPOB_LOCATION(String value) {
		super.setNull(34, value == null);
		_POB_LOCATION = value;
	}
	
	public final String getPOB_COUNTRY_NAME() {
		return _POB_COUNTRY_NAME;
	}
	
	public final void setPOB_COUNTRY_NAME(String value) {
		super.setNull(35, value == null);
		_POB_COUNTRY_NAME = value;
	}
	
	public final String getNATIONAL_ID_EXPIRY_DATE() {
		return _NATIONAL_ID_EXPIRY_DATE;
	}
	
	public final void setNATIONAL_ID_EXPIRY_DATE(String value) {
		super.setNull(36, value == null);
		_NATIONAL_ID_EXPIRY_DATE = value;
	}
	
	public final String getUPDATE_DATE() {
		return _UPDATE_DATE;
	}
	
	public final void setUPDATE_DATE(String value) {
		// 37 is the highest number this class handles; 38 and above go to the superclass in both
		// switch methods.
		super.setNull(37, value == null);
		_UPDATE_DATE = value;
	}
	
	/**
	 * Maps a field number to its getter, so the value comes from the same backing field the typed
	 * setters write. For example, getField0(12) returns getCOUNTRY_CODE(). Any number outside 0 to
	 * 37, including negatives, is passed to super.getField0, which may raise
	 * FieldNotFoundException as declared.
	 */
	protected Object getField0(int fieldNumber) throws FieldNotFoundException {
		Object value;
		switch (fieldNumber) {
			// Case numbers must equal the initFields positions; case 0 pairs with INSTITUTION
			// NAME, the first entry.
			case 0 : {
				value = getINSTITUTION_NAME();
				break;
			}
			case 1 : {
				value = getCITY_HEADING();
				break;
			}
			case 2 : {
				value = getBRANCH_INFORMATION();
				break;
			}
			case 3 : {
				value = getBIC_CODE();
				break;
			}
			case 4 : {
				value = getBRANCH_CODE();
				break;
			}
			case 5 : {
				value = getUNIQUE_BIC_CODE();
				break;
			}
			case 6 : {
				value = getUNIQUE_BRANCH_CODE();
				break;
			}
			case 7 : {
				value = getIBAN_BIC_CODE();
				break;
			}
			case 8 : {
				value = getIBAN_BRANCH_CODE();
				break;
			}
			case 9 : {
				value = getROUTING_BIC_CODE();
				break;
			}
			case 10 : {
				value = getROUTING_BRANCH_CODE();
				break;
			}
			case 11 : {
				value = getPARENT_BANK_CODE();
				break;
			}
			case 12 : {
				value = getCOUNTRY_CODE();
				break;
			}
			case 13 : {
				value = getNATIONAL_ID();
				break;
			}
			case 14 : {
				value = getUNIQUE_NATIONAL_ID();
				break;
			}
			case 15 : {
				value = getIBAN_COUNTRY_CODE();
				break;
			}
			case 16 : {
				value = getIBAN_NATIONAL_ID();
				break;
			}
			case 17 : {
				value = getUNIQUE_IBAN_NATIONAL_ID();
				break;
			}
			case 18 : {
				value = getOTHER_NATIONAL_ID_1();
				break;
			}
			case 19 : {
				value = getOTHER_NATIONAL_ID_2();
				break;
			}
			case 20 : {
				value = getCHIPS_UID();
				break;
			}
			case 21 : {
				value = getSUBTYPE_INDICATOR();
				break;
			}
			case 22 : {
				value = getSERVICE_CODES();
				break;
			}
			case 23 : {
				value = getBRANCH_QUALIFIER();
				break;
			}
			case 24 : {
				value = getSPECIAL_CODE();
				break;
			}
			case 25 : {
				value = getPHYSICAL_ADDRESS_1();
				break;
			}
			case 26 : {
				value = getPHYSICAL_ADDRESS_2();
				break;
			}
			case 27 : {
				value = getPHYSICAL_ADDRESS_3();
				break;
			}
			case 28 : {
				value = getPHYSICAL_ADDRESS_4();
				break;
			}
			case 29 : {
				value = getZIP_CODE();
				break;
			}
			case 30 : {
				value = getLOCATION();
				break;
			}
			case 31 : {
				value = getCOUNTRY_NAME();
				break;
			}
			case 32 : {
				value = getPOB_NUMBER();
				break;
			}
			case 33 : {
				value = getPOB_ZIP_CODE();
				break;
			}
			case 34 : {
				value = getPOB_LOCATION();
				break;
			}
			case 35 : {
				value = getPOB_COUNTRY_NAME();
				break;
			}
			case 36 : {
				value = getNATIONAL_ID_EXPIRY_DATE();
				break;
			}
			// Last case, paired with the final initFields entry, UPDATE DATE.
			case 37 : {
				value = getUPDATE_DATE();
				break;
			}
			// Returning here keeps value definitely assigned on every path that reaches the shared
			// return below.
			default : return super.getField0(fieldNumber);
		}
		return value;
	}
	
	// Assigns the backing field directly; the null flags are left untouched.
	protected void setField0(int fieldNumber, Object value) throws FieldNotFoundException {
		// The cast means a non-String argument raises ClassCastException before anything is
		// stored, while a null value is accepted and clears the field. After setField0(3, null),
		// getField0(3) returns null, but the null flag for 3 still holds whatever the last
		// setBIC_CODE call set.
		switch (fieldNumber) {
			case 0 : {
				_INSTITUTION_NAME = (String)value;
				break;
			}
			case 1 : {
				_CITY_HEADING = (String)value;
				break;
			}
			case 2 : {
				_BRANCH_INFORMATION = (String)value;
				break;
			}
			case 3 : {
				_BIC_CODE = (String)value;
				break;
			}
			case 4 : {
				_BRANCH_CODE = (String)value;
				break;
			}
			case 5 : {
				_UNIQUE_BIC_CODE = (String)value;
				break;
			}
			case 6 : {
				_UNIQUE_BRANCH_CODE = (String)value;
				break;
			}
			case 7 : {
				_IBAN_BIC_CODE = (String)value;
				break;
			}
			case 8 : {
				_IBAN_BRANCH_CODE = (String)value;
				break;
			}
			case 9 : {
				_ROUTING_BIC_CODE = (String)value;
				break;
			}
			case 10 : {
				_ROUTING_BRANCH_CODE = (String)value;
				break;
			}
			case 11 : {
				_PARENT_BANK_CODE = (String)value;
				break;
			}
			case 12 : {
				_COUNTRY_CODE = (String)value;
				break;
			}
			case 13 : {
				_NATIONAL_ID = (String)value;
				break;
			}
			case 14 : {
				_UNIQUE_NATIONAL_ID = (String)value;
				break;
			}
			case 15 : {
				_IBAN_COUNTRY_CODE = (String)value;
				break;
			}
			case 16 : {
				_IBAN_NATIONAL_ID = (String)value;
				break;
			}
			case 17 : {
				_UNIQUE_IBAN_NATIONAL_ID = (String)value;
				break;
			}
			case 18 : {
				_OTHER_NATIONAL_ID_1 = (String)value;
				break;
			}
			case 19 : {
				_OTHER_NATIONAL_ID_2 = (String)value;
				break;
			}
			case 20 : {
				_CHIPS_UID = (String)value;
				break;
			}
			case 21 : {
				_SUBTYPE_INDICATOR = (String)value;
				break;
			}
			case 22 : {
				_SERVICE_CODES = (String)value;
				break;
			}
			case 23 : {
				_BRANCH_QUALIFIER = (String)value;
				break;
			}
			case 24 : {
				_SPECIAL_CODE = (String)value;
				break;
			}
			case 25 : {
				_PHYSICAL_ADDRESS_1 = (String)value;
				break;
			}
			case 26 : {
				_PHYSICAL_ADDRESS_2 = (String)value;
				break;
			}
			case 27 : {
				_PHYSICAL_ADDRESS_3 = (String)value;
				break;
			}
			case 28 : {
				_PHYSICAL_ADDRESS_4 = (String)value;
				break;
			}
			case 29 : {
				_ZIP_CODE = (String)value;
				break;
			}
			case 30 : {
				_LOCATION = (String)value;
				break;
			}
			case 31 : {
				_COUNTRY_NAME = (String)value;
				break;
			}
			case 32 : {
				_POB_NUMBER = (String)value;
				break;
			}
			case 33 : {
				_POB_ZIP_CODE = (String)value;
				break;
			}
			case 34 : {
				_POB_LOCATION = (String)value;
				break;
			}
			case 35 : {
				_POB_COUNTRY_NAME = (String)value;
				break;
			}
			case 36 : {
				_NATIONAL_ID_EXPIRY_DATE = (String)value;
				break;
			}
			case 37 : {
				_UPDATE_DATE = (String)value;
				break;
			}
			// Unknown numbers are forwarded unchanged, so the superclass decides whether they
			// exist.
			default : super.setField0(fieldNumber, value);
		}
	}
	
	/**
	 * Adds no sections of its own; every call is handled by the inherited implementation.
	 */
	public DataObject createSectionElement(int sectionIndex, DataObjectSection section) throws FieldNotFoundException {
		return super.createSectionElement(sectionIndex, section);
	}
	
	/**
	 * Returns the class-wide metadata, the same object for every instance; it is non-null once the
	 * static block has run.
	 */
	public DataObjectMetaInfo getMetaInfo() {
		return metaInfo;
	}
	
	/**
	 * On the first call, creates the metadata with type name BICPlusIBAN and an XML name with a
	 * null namespace and local part BICPlusIBAN. The result of the chained setXMLQName call is
	 * what gets stored, and later calls return that stored object without rebuilding it. The field
	 * list is not set here; the static block adds it.
	 */
	public static DataObjectMetaInfoImpl getMetaInfoForClass() {
		if (metaInfo == null) {
			metaInfo = new DataObjectMetaInfoImpl(THIS_TYPE)
				.setXMLQName(new QName(null, "BICPlusIBAN"));
		}
		return metaInfo;
	}
	
	/**
	 * Matches only the exact, case-sensitive type name BICPlusIBAN and accepts no supertype names.
	 * A null type throws NullPointerException from equals.
	 */
	public boolean instanceOf(String type) {
		if (type.equals(THIS_TYPE)) {
			return true;
		} else {
			return false;
		}
	}
}
