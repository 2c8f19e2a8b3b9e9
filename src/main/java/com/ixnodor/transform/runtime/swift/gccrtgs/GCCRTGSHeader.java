/*
 * Holds the header values of a GCC RTGS message as eleven string fields, addressed by index 0 to
 * 10. The order of names in the metadata list matches those indices. Each typed setter records
 * nullness in the base class through setNull and stores the value. Each getter first calls
 * ensureNotNull with the same index. getField0 and setField0 give generic, index-based access to
 * the same fields and pass any other index to the superclass. One metadata object is built when
 * the class loads and is shared by every instance.
 */
package com.ixnodor.transform.runtime.swift.gccrtgs;

import com.ixnodor.transform.runtime.AbstractDataObject;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.DataObjectMetaInfoImpl;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.FieldMetaInfoImpl;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.util.xml.QName;

public class GCCRTGSHeader extends AbstractDataObject
{
	/**
	 * Shared by all instances. It stays null until the static initializer below calls
	 * getMetaInfoForClass().
	 */
	protected static DataObjectMetaInfoImpl metaInfo=null;
	private String _MessageFormat;
	private String _Application_Identifier;
	private String _Service_Identifier ;
	private String _LT_Identifier ;
	private String _Input_Output_Identifier;
	private String _Message_Type ;
	private String _Message_Priority;
	private String _Receiver_s_Address ;
	private String _Message_User_Reference;
	private String _Unique_End_To_End_Transaction_Reference;
	private String _Banking_Priority;

	/**
	 * The position of each name in this array is the index that the accessors, getField0 and
	 * setField0 use, so reordering or inserting names would change which field each index reaches.
	 * Unlike the Java fields, the names keep spaces and punctuation.
	 */
	private static void getMetaInfoForClass(DataObjectMetaInfoImpl metaInfo){
		metaInfo.initFields(new FieldMetaInfo[]{
			new FieldMetaInfoImpl("MessageFormat"),
			new FieldMetaInfoImpl("Application_Identifier"),
			new FieldMetaInfoImpl("Service Identifier"),
			new FieldMetaInfoImpl("LT Identifier"),
			new FieldMetaInfoImpl("Input/Output Identifier"),
			new FieldMetaInfoImpl("Message Type"),
			new FieldMetaInfoImpl("Message Priority"),
			new FieldMetaInfoImpl("Receiver's Address"),
			new FieldMetaInfoImpl("Message User Reference"),
			new FieldMetaInfoImpl("Unique End-To-End Transaction Reference"),
			new FieldMetaInfoImpl("Banking Priority")
		}	);
	}

	/**
	 * Because this is null, the QName built for the metadata has no namespace.
	 */
	public static final String TARGET_NAMESPACE=null;
	/**
	 * Used both as the metadata type name and as the only name instanceOf accepts.
	 */
	public static final String THIS_TYPE = "GCCRTGSHeader";

	public GCCRTGSHeader() {
		// Going through the setter rather than the field also clears the null flag for index 0, so
		// getMessageFormat works on a new object.
		setMessageFormat("GCC RTGS");
	}

	/**
	 * @return  String
	 */
	public final String getMessageFormat() {
		// The index passed here must match this field's position in the metadata list (0 for
		// MessageFormat).
		super.ensureNotNull(0);
		return _MessageFormat;
	}

	/**
	 * @param value String
	 */
	public final void setMessageFormat(String value) {
		// A null value marks index 0 as null, and the field still receives the null.
		super.setNull (0, value == null);
		_MessageFormat = value;
	}

	/**
	 * @return  String
	 */
	public final String getApplication_Identifier() {
		super.ensureNotNull(1);
		return _Application_Identifier;
	}

	/**
	 * @param value String
	 */
	public final void setApplication_Identifier(String value) {
		super.setNull (1, value == null);
		_Application_Identifier = value;
	}
	/**
	 * @return  String
	 */
	public final String getService_Identifier() {
		super.ensureNotNull(2);
		return _Service_Identifier;
	}

	/**
	 * @param value String
	 */
	public final void setService_Identifier(String value) {
		super.setNull (2, value == null);
		_Service_Identifier = value;
	}
	/**
	 * @return  String
	 */
	public final String getLT_Identifier() {
		super.ensureNotNull(3);
		return _LT_Identifier;
	}

	/**
	 * @param value String
	 */
	public final void setLT_Identifier(String value) {
		super.setNull (3, value == null);
		_LT_Identifier = value;
	}
	/**
	 * @return  String
	 */
	public final String getInput_Output_Identifier() {
		super.ensureNotNull(4);
		return _Input_Output_Identifier;
	}

	/**
	 * @param value String
	 */
	public final void setInput_Output_Identifier(String value) {
		super.setNull (4, value == null);
		_Input_Output_Identifier = value;
	}
	/**
	 * @return  String
	 */
	public final String getMessage_Type() {
		super.ensureNotNull(5);
		return _Message_Type;
	}

	/**
	 * @param value String
	 */
	public final void setMessage_Type(String value) {
		super.setNull (5, value == null);
		_Message_Type = value;
	}
	/**
	 * @return  String
	 */
	public final String getMessage_Priority() {
		super.ensureNotNull(6);
		return _Message_Priority;
	}

	/**
	 * @param value String
	 */
	public final void setMessage_Priority(String value) {
		super.setNull (6, value == null);
		_Message_Priority = value;
	}
	/**
	 * @return  String
	 */
	public final String getReceiver_s_Address() {
		super.ensureNotNull(7);
		return _Receiver_s_Address;
	}

	/**
	 * @param value String
	 */
	public final void setReceiver_s_Address(String value) {
		super.setNull (7, value == null);
		_Receiver_s_Address = value;
	}
	/**
	 * @return  String
	 */
	public final String getMessage_User_Reference() {
		super.ensureNotNull(8);
		return _Message_User_Reference;
	}

	/**
	 * @param value String
	 */
	public final void setMessage_User_Reference(String value) {
		super.setNull (8, value == null);
		_Message_User_Reference = value;
	}
	/**
	 * @return  String
	 */
	public String getUnique_End_To_End_Transaction_Reference() {
		// This getter and setter, and the two for Banking_Priority, are not final, unlike the
		// eight pairs above, so a subclass may override them.
		super.ensureNotNull(9);
		return _Unique_End_To_End_Transaction_Reference;
	}

	/**
	 * @param value String
	 */
	public void setUnique_End_To_End_Transaction_Reference(String value) {
		super.setNull (9, value == null);
		_Unique_End_To_End_Transaction_Reference = value;
	}
	/**
	 * @return  String
	 */
	public String getBanking_Priority() {
		super.ensureNotNull(10);
		return _Banking_Priority;
	}

	/**
	 * @param value String
	 */
	public void setBanking_Priority(String value) {
		super.setNull (10, value == null);
		_Banking_Priority = value;
	}

	/**
	 * Returns the raw field for indices 0 to 10 without the ensureNotNull check the typed getters
	 * make. For example, index 11 falls through to the superclass.
	 */
	protected Object getField0(int fieldInternalIndex) throws FieldNotFoundException{
		switch(fieldInternalIndex)
		{
			case 0:
				return _MessageFormat;
			case 1:
				return _Application_Identifier;
			case 2:
				return _Service_Identifier;
			case 3:
				return _LT_Identifier;
			case 4:
				return _Input_Output_Identifier;
			case 5:
				return _Message_Type;
			case 6:
				return _Message_Priority;
			case 7:
				return _Receiver_s_Address;
			case 8:
				return _Message_User_Reference;
			case 9:
				return _Unique_End_To_End_Transaction_Reference;
			case 10:
				return _Banking_Priority;

		}//end switch
     return super.getField0(fieldInternalIndex);
	}// end getField0

	/**
	 * Casts the value to String, so any other type throws ClassCastException. Unlike the typed
	 * setters, it stores the value without calling setNull.
	 */
	protected void setField0(int fieldInternalIndex, Object value) throws FieldNotFoundException
	{

		switch(fieldInternalIndex)
		{

			case 0:
				_MessageFormat = (String) value;
				break;
			case 1:
				_Application_Identifier = (String) value;
				break;
			case 2:
				_Service_Identifier = (String) value;
				break;
			case 3:
				_LT_Identifier = (String) value;
				break;
			case 4:
				_Input_Output_Identifier = (String) value;
				break;
			case 5:
				_Message_Type = (String) value;
				break;
			case 6:
				_Message_Priority = (String) value;
				break;
			case 7:
				_Receiver_s_Address = (String) value;
				break;
			case 8:
				_Message_User_Reference = (String) value;
				break;
			case 9:
				_Unique_End_To_End_Transaction_Reference = (String) value;
				break;
			case 10:
				_Banking_Priority = (String) value;
				break;
			default:
				super.setField0(fieldInternalIndex,value);
				break;
		}//end switch
	}//end setField0

	/**
	 * Adds nothing to the superclass behaviour and returns its element unchanged.
	 */
	public DataObject createSectionElement(int sectionIndex, DataObjectSection section) throws FieldNotFoundException{
		DataObject dob = super.createSectionElement(sectionIndex, section);
		return dob;
	}

	/**
	 * Returns the shared static instance, not a per-object copy.
	 */
	public DataObjectMetaInfo getMetaInfo() { return metaInfo;	}

	  public static DataObjectMetaInfoImpl getMetaInfoForClass() {
		// Builds the metadata only once. Because the static block calls this method at class load,
		// later calls just return the existing object.
		if (metaInfo == null){
		  // The type name is THIS_TYPE, and the XML name has a null namespace and the local name
		  // "GCCRTGSHeader".
		  metaInfo = new DataObjectMetaInfoImpl(THIS_TYPE).setXMLQName(new QName(TARGET_NAMESPACE, "GCCRTGSHeader"));
		  getMetaInfoForClass(metaInfo);
		}
		return metaInfo;
	  }

	public boolean instanceOf(String typeName) {
		// Only an exact, case-sensitive match with THIS_TYPE succeeds, and a null typeName throws
		// NullPointerException.
		if(typeName.equals(THIS_TYPE)) return true;
		return false;
	}

	static {
		// Runs at class load, so metaInfo is set before any instance can call getMetaInfo().
		getMetaInfoForClass();
	}
} //end GCCRTGSHeader
