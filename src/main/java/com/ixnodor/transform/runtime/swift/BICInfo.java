/*
 * Holds one BIC directory record as a normalized data object with 19 string fields, each addressed
 * both by a typed getter and setter and by a numeric index from 0 to 18. The index order is fixed
 * by the field metadata array registered in the static block, and getField0 and setField0 must use
 * the same order. Each typed setter reports whether its value is null to the base class under that
 * index before storing it, and each typed getter calls ensureNotNull with the same index. The BIC,
 * name, address and subtype accessors map onto the BIC CODE plus BRANCH CODE, INSTITUTION NAME,
 * PHYSICAL ADDRESS 1 and SUBTYPE INDICATION fields.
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

public  class BICInfo
extends AbstractNormalizedObject
implements NormalizedObject
{
	/**
	 * Shared by every instance; it is created by the first call to getMetaInfoForClass, which the
	 * static block makes when the class loads. It has no initializer, so the instance the static
	 * block fills is kept.
	 */
	protected static DataObjectMetaInfoImpl metaInfo;
	private String _TAG;
	private String _MODIFICATION_FLAG;
	private String _BIC_CODE;
	private String _BRANCH_CODE;
	private String _INSTITUTION_NAME;
	private String _BRANCH_INFORMATION;
	private String _CITY_HEADING;
	private String _SUBTYPE_INDICATION;
	private String _VALUE_ADDED_SERVICES;
	private String _EXTRA_INFO;
	private String _PHYSICAL_ADDRESS_1;
	private String _PHYSICAL_ADDRESS_2;
	private String _PHYSICAL_ADDRESS_3;
	private String _PHYSICAL_ADDRESS_4;
	private String _LOCATION;
	private String _COUNTRY_NAME;
	private String _POB_NUMBER;
	private String _POB_LOCATION;
	private String _POB_COUNTRY_NAME;
	static {
		// The array order defines the field indices: TAG is 0, INSTITUTION NAME is 4, SUBTYPE
		// INDICATION is 7, PHYSICAL ADDRESS 1 is 10 and POB COUNTRY NAME is 18. Adding or moving
		// an entry means updating every hard-coded index in the accessors and in both switch
		// statements.
		getMetaInfoForClass().initFields(new FieldMetaInfo[]{
			new FieldMetaInfoImpl("TAG", DesignerTypes.STRING_TYPE, false)
			,new FieldMetaInfoImpl("MODIFICATION FLAG", DesignerTypes.STRING_TYPE, false)
			,new FieldMetaInfoImpl("BIC CODE", DesignerTypes.STRING_TYPE, false)
			,new FieldMetaInfoImpl("BRANCH CODE", DesignerTypes.STRING_TYPE, false)
			,new FieldMetaInfoImpl("INSTITUTION NAME", DesignerTypes.STRING_TYPE, false)
			,new FieldMetaInfoImpl("BRANCH INFORMATION", DesignerTypes.STRING_TYPE, true)
			,new FieldMetaInfoImpl("CITY HEADING", DesignerTypes.STRING_TYPE, false)
			,new FieldMetaInfoImpl("SUBTYPE INDICATION", DesignerTypes.STRING_TYPE, false)
			,new FieldMetaInfoImpl("VALUE ADDED SERVICES", DesignerTypes.STRING_TYPE, true)
			,new FieldMetaInfoImpl("EXTRA INFO", DesignerTypes.STRING_TYPE, true)
			,new FieldMetaInfoImpl("PHYSICAL ADDRESS 1", DesignerTypes.STRING_TYPE, true)
			,new FieldMetaInfoImpl("PHYSICAL ADDRESS 2", DesignerTypes.STRING_TYPE, true)
			,new FieldMetaInfoImpl("PHYSICAL ADDRESS 3", DesignerTypes.STRING_TYPE, true)
			,new FieldMetaInfoImpl("PHYSICAL ADDRESS 4", DesignerTypes.STRING_TYPE, true)
			,new FieldMetaInfoImpl("LOCATION", DesignerTypes.STRING_TYPE, true)
			,new FieldMetaInfoImpl("COUNTRY NAME", DesignerTypes.STRING_TYPE, true)
			,new FieldMetaInfoImpl("POB NUMBER", DesignerTypes.STRING_TYPE, true)
			,new FieldMetaInfoImpl("POB LOCATION", DesignerTypes.STRING_TYPE, true)
			,new FieldMetaInfoImpl("POB COUNTRY NAME", DesignerTypes.STRING_TYPE, true)
		});
	}
	/**
	 * Used as the namespace of the XML QName built in getMetaInfoForClass, so the BIC element has
	 * a null namespace.
	 */
	public static final String TARGET_NAMESPACE = null;
	/**
	 * The only type name instanceOf accepts.
	 */
	public static final String THIS_TYPE = "BIC";
	/**
	 * Leaves every field unset and lets the base class reset its per-instance state.
	 */
	public BICInfo(){
		super();
		reset();
	}
	/**
	 * The name, address and subtype are set to null, so their null flags are set as well.
	 */
	public BICInfo(String _BIC) {
		this(_BIC, null, null, null);
	}
	/**
	 * The BIC must be non-null and at least 8 characters long, or setBIC throws. The other three
	 * values may be null; each setter records that.
	 */
	public BICInfo(String _BIC, String _Name, String _Address, String _SubType) {
		super();
		setBIC(_BIC);
		setName(_Name);
		setAddress(_Address);
		setSubType(_SubType);
	}
	public void reset() {
		super.reset();
	}
    /**
     * Each getter checks its own index with ensureNotNull before returning the stored value; the
     * matching setter's value==null flag decides what that check sees.
     */
    public final String getTAG(){
        super.ensureNotNull(0);
        return _TAG;
    }
    /**
     * The null flag is updated before the value is stored, so the flag and the field agree after
     * each setter returns.
     */
    public final void setTAG(String value){
        super.setNull(0, value==null);
        _TAG =value;
    }
    public final String getMODIFICATION_FLAG(){
        super.ensureNotNull(1);
        return _MODIFICATION_FLAG;
    }
    public final void setMODIFICATION_FLAG(String value){
        super.setNull(1, value==null);
        _MODIFICATION_FLAG =value;
    }
    public final String getBIC_CODE(){
        super.ensureNotNull(2);
        return _BIC_CODE;
    }
    public final void setBIC_CODE(String value){
        super.setNull(2, value==null);
        _BIC_CODE =value;
    }
    public final String getBRANCH_CODE(){
        super.ensureNotNull(3);
        return _BRANCH_CODE;
    }
    public final void setBRANCH_CODE(String value){
        super.setNull(3, value==null);
        _BRANCH_CODE =value;
    }
    public final String getINSTITUTION_NAME(){
        super.ensureNotNull(4);
        return _INSTITUTION_NAME;
    }
    public final void setINSTITUTION_NAME(String value){
        super.setNull(4, value==null);
        _INSTITUTION_NAME =value;
    }
    public final String getBRANCH_INFORMATION(){
        super.ensureNotNull(5);
        return _BRANCH_INFORMATION;
    }
    public final void setBRANCH_INFORMATION(String value){
        super.setNull(5, value==null);
        _BRANCH_INFORMATION =value;
    }
    public final String getCITY_HEADING(){
        super.ensureNotNull(6);
        return _CITY_HEADING;
    }
    public final void setCITY_HEADING(String value){
        super.setNull(6, value==null);
        _CITY_HEADING =value;
    }
    public final String getSUBTYPE_INDICATION(){
        super.ensureNotNull(7);
        return _SUBTYPE_INDICATION;
    }
    public final void setSUBTYPE_INDICATION(String value){
        super.setNull(7, value==null);
        _SUBTYPE_INDICATION =value;
    }
    public final String getVALUE_ADDED_SERVICES(){
        super.ensureNotNull(8);
        return _VALUE_ADDED_SERVICES;
    }
    public final void setVALUE_ADDED_SERVICES(String value){
        super.setNull(8, value==null);
        _VALUE_ADDED_SERVICES =value;
    }
    public final String getEXTRA_INFO(){
        super.ensureNotNull(9);
        return _EXTRA_INFO;
    }
    public final void setEXTRA_INFO(String value){
        super.setNull(9, value==null);
        _EXTRA_INFO =value;
    }
    public final String getPHYSICAL_ADDRESS_1(){
        super.ensureNotNull(10);
        return _PHYSICAL_ADDRESS_1;
    }
    public final void setPHYSICAL_ADDRESS_1(String value){
        super.setNull(10, value==null);
        _PHYSICAL_ADDRESS_1 =value;
    }
    public final String getPHYSICAL_ADDRESS_2(){
        super.ensureNotNull(11);
        return _PHYSICAL_ADDRESS_2;
    }
    public final void setPHYSICAL_ADDRESS_2(String value){
        super.setNull(11, value==null);
        _PHYSICAL_ADDRESS_2 =value;
    }
    public final String getPHYSICAL_ADDRESS_3(){
        super.ensureNotNull(12);
        return _PHYSICAL_ADDRESS_3;
    }
    public final void setPHYSICAL_ADDRESS_3(String value){
        super.setNull(12, value==null);
        _PHYSICAL_ADDRESS_3 =value;
    }
    public final String getPHYSICAL_ADDRESS_4(){
        super.ensureNotNull(13);
        return _PHYSICAL_ADDRESS_4;
    }
    public final void setPHYSICAL_ADDRESS_4(String value){
        super.setNull(13, value==null);
        _PHYSICAL_ADDRESS_4 =value;
    }
    public final String getLOCATION(){
        super.ensureNotNull(14);
        return _LOCATION;
    }
    public final void setLOCATION(String value){
        super.setNull(14, value==null);
        _LOCATION =value;
    }
    public final String getCOUNTRY_NAME(){
        super.ensureNotNull(15);
        return _COUNTRY_NAME;
    }
    public final void setCOUNTRY_NAME(String value){
        super.setNull(15, value==null);
        _COUNTRY_NAME =value;
    }
    public final String getPOB_NUMBER(){
        super.ensureNotNull(16);
        return _POB_NUMBER;
    }
    public final void setPOB_NUMBER(String value){
        super.setNull(16, value==null);
        _POB_NUMBER =value;
    }
    public final String getPOB_LOCATION(){
        super.ensureNotNull(17);
        return _POB_LOCATION;
    }
    public final void setPOB_LOCATION(String value){
        super.setNull(17, value==null);
        _POB_LOCATION =value;
    }
    public final String getPOB_COUNTRY_NAME(){
        super.ensureNotNull(18);
        return _POB_COUNTRY_NAME;
    }
    public final void setPOB_COUNTRY_NAME(String value){
        super.setNull(18, value==null);
        _POB_COUNTRY_NAME =value;
    }
    /**
     * Both parts go through ensureNotNull, so the result depends on the null flags at indices 2
     * and 3. Example: BIC CODE ABCDEFGH and BRANCH CODE XXX give ABCDEFGHXXX.
     */
    public final String getBIC() {
        return getBIC_CODE() + getBRANCH_CODE();
    }
    /**
     * The first 8 characters become BIC CODE and the rest, of any length, becomes BRANCH CODE.
     * ABCDEFGHXXX gives ABCDEFGH and XXX, and an 8-character value gives an empty branch code. A
     * value shorter than 8 characters throws StringIndexOutOfBoundsException.
     */
    private void setBIC(String value) {
        String bicCode = value.substring(0,8);
        String branchCode = value.substring(8);
        setBIC_CODE(bicCode);
        setBRANCH_CODE(branchCode);
    }
	/**
	 * Reads index 4, so it shares that field's null check.
	 */
	public final String getName() {
	    return getINSTITUTION_NAME();
    }
	private void setName(String value) {
	    setINSTITUTION_NAME(value);
	}
	/**
	 * Reads index 10, the first of the four physical address lines.
	 */
	public final String getAddress() {
	    return getPHYSICAL_ADDRESS_1();
	}
	private void setAddress(String value) {
	    setPHYSICAL_ADDRESS_1(value);
	}
	/**
	 * Reads index 7; unlike the private name and address setters, setSubType below is
	 * package-visible.
	 */
	public final String getSubType() {
	    return getSUBTYPE_INDICATION();
	}
	void setSubType(String value) {
	    setSUBTYPE_INDICATION(value);
	}
	/**
	 * Index-based read used through the base class; it returns the raw field without the
	 * ensureNotNull check the typed getters make. Indices outside 0 to 18 go to the superclass.
	 */
	protected Object getField0(int index)
			throws FieldNotFoundException{
		switch(index){
			case 0:	return this._TAG;
			case 1:	return this._MODIFICATION_FLAG;
			case 2:	return this._BIC_CODE;
			case 3:	return this._BRANCH_CODE;
			case 4:	return this._INSTITUTION_NAME;
			case 5:	return this._BRANCH_INFORMATION;
			case 6:	return this._CITY_HEADING;
			case 7:	return this._SUBTYPE_INDICATION;
			case 8:	return this._VALUE_ADDED_SERVICES;
			case 9:	return this._EXTRA_INFO;
			case 10:	return this._PHYSICAL_ADDRESS_1;
			case 11:	return this._PHYSICAL_ADDRESS_2;
			case 12:	return this._PHYSICAL_ADDRESS_3;
			case 13:	return this._PHYSICAL_ADDRESS_4;
			case 14:	return this._LOCATION;
			case 15:	return this._COUNTRY_NAME;
			case 16:	return this._POB_NUMBER;
			case 17:	return this._POB_LOCATION;
			case 18:	return this._POB_COUNTRY_NAME;
			default: return super.getField0(index);
		}
	}
	/**
	 * Casts the value to String, so a non-String value throws ClassCastException. Unlike the typed
	 * setters it does not call setNull itself.
	 */
	protected void setField0(int index, Object value)
			throws FieldNotFoundException{
		switch(index){
			case 0:  this._TAG=(String)value; break;
			case 1:  this._MODIFICATION_FLAG=(String)value; break;
			case 2:  this._BIC_CODE=(String)value; break;
			case 3:  this._BRANCH_CODE=(String)value; break;
			case 4:  this._INSTITUTION_NAME=(String)value; break;
			case 5:  this._BRANCH_INFORMATION=(String)value; break;
			case 6:  this._CITY_HEADING=(String)value; break;
			case 7:  this._SUBTYPE_INDICATION=(String)value; break;
			case 8:  this._VALUE_ADDED_SERVICES=(String)value; break;
			case 9:  this._EXTRA_INFO=(String)value; break;
			case 10:  this._PHYSICAL_ADDRESS_1=(String)value; break;
			case 11:  this._PHYSICAL_ADDRESS_2=(String)value; break;
			case 12:  this._PHYSICAL_ADDRESS_3=(String)value; break;
			case 13:  this._PHYSICAL_ADDRESS_4=(String)value; break;
			case 14:  this._LOCATION=(String)value; break;
			case 15:  this._COUNTRY_NAME=(String)value; break;
			case 16:  this._POB_NUMBER=(String)value; break;
			case 17:  this._POB_LOCATION=(String)value; break;
			case 18:  this._POB_COUNTRY_NAME=(String)value; break;
			default: super.setField0(index, value); break;
		}
	}
  	/**
  	 * BICInfo declares no sections, so every index is passed to the superclass.
  	 */
  	public DataObject createSectionElement( int sectionIndex, DataObjectSection parentSection )
			throws FieldNotFoundException{
    	switch(sectionIndex){
			default: return super.createSectionElement(sectionIndex, parentSection);
		}
  	}
	/**
	 * Returns the shared static metadata, the same object for every instance.
	 */
	public DataObjectMetaInfo getMetaInfo() {
		return metaInfo;
	}
	/**
	 * Lazily creates the metadata named BIC with an XML name of BIC in TARGET_NAMESPACE. The null
	 * check makes later calls return the same object, including the call from the static block.
	 */
	public static DataObjectMetaInfoImpl getMetaInfoForClass( ) {
		if (metaInfo == null) {
			metaInfo = new DataObjectMetaInfoImpl("BIC").setXMLQName(new QName(TARGET_NAMESPACE, "BIC"));
		}
		return metaInfo;
	}
	/**
	 * Only an exact, case-sensitive match of BIC returns true; no supertypes are checked, and a
	 * null type throws NullPointerException.
	 */
	public boolean instanceOf(String type){
		if(type.equals(THIS_TYPE)) return true;
		return false;
	}
}
