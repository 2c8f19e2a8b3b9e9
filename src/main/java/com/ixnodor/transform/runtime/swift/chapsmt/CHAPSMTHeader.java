/*
 * Holds the header values of one CHAPSMT message as twenty String slots, each tied to a fixed
 * index from 0 to 19. The same indexes are used by the named getters and setters (through
 * ensureNotNull and setNull), by the generic getField0 and setField0 switches, and by the order of
 * the entries in the static meta-info block, so all three must stay aligned. A single static
 * DataObjectMetaInfoImpl is shared by every instance and is created lazily the first time
 * getMetaInfoForClass is called, which happens during class initialisation. Each new instance
 * starts with its message format already set to "CHAPSMT".
 */
package com.ixnodor.transform.runtime.swift.chapsmt;

import com.ixnodor.transform.runtime.AbstractDataObject;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.DataObjectMetaInfoImpl;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.FieldMetaInfoImpl;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.util.xml.QName;

public class CHAPSMTHeader extends AbstractDataObject {

	/**
	 * Shared by every instance; getMetaInfo returns this same object rather than building one per
	 * instance.
	 */
	protected static DataObjectMetaInfoImpl metaInfo;
	private String _MessageFormat;

	private String _MessageVersion;

	private String _MessageType;

	private String _Application_Identifier;
	
	private String _Service_Identifier;
	
	private String _LT_Identifier;
	
	private String _Session_Number;
	
	private String _Sequence_Number;
	
	private String _Input_Output_Identifier;

	private String _Message_Type;

	private String _Message_Priority;

	private String _Receiver_s_Address;

	private String _Message_Input_Reference;

	private String _Message_User_Reference;

	private String _Validation_Flag; 

	private String _Service_Type_Identifier;
	
	private String _Unique_End_To_End_Transaction_Reference;
	
	private String _Banking_Priority;
	
	private String _Balance_Checkpoint_Date_And_Time;
	
	private String _Related_Reference;

    /**
     * Null, so the XML QName built in getMetaInfoForClass has a null namespace URI and only the
     * local part THIS_TYPE.
     */
    public static final String TARGET_NAMESPACE=null;
	public static final String THIS_TYPE = "CHAPSMTHeader";

	static {
		// The position of each entry in this array is the field index that the accessors and
		// switches use, so the 20 labels map to indexes 0 to 19 in this order. The labels are
		// display or XML names and differ in spelling from the Java field names.
		CHAPSMTHeader.getMetaInfoForClass().initFields(
				new FieldMetaInfo[] { 
					new FieldMetaInfoImpl("MessageFormat"), 
					new FieldMetaInfoImpl("MessageVersion"), 
					new FieldMetaInfoImpl("MessageType"),
					new FieldMetaInfoImpl("Application_Identifier"),
					new FieldMetaInfoImpl("Service Identifier"),
					new FieldMetaInfoImpl("LT Identifier"),
					new FieldMetaInfoImpl("Session Number"),
					new FieldMetaInfoImpl("Sequence Number"),
					new FieldMetaInfoImpl("Input/Output Identifier"),
					new FieldMetaInfoImpl("Message Type"), 
					new FieldMetaInfoImpl("Message Priority"), 
					new FieldMetaInfoImpl("Receiver's Address"), 
					new FieldMetaInfoImpl("Message Input Reference"),
					new FieldMetaInfoImpl("Message User Reference"), 
					new FieldMetaInfoImpl("Validation Flag"), 
					new FieldMetaInfoImpl("Service Type Identifier"), 
					new FieldMetaInfoImpl("Unique End-To-End Transaction Reference"), 
					new FieldMetaInfoImpl("Banking Priority"), 
					new FieldMetaInfoImpl("Balance Checkpoint Date And Time"), 
					new FieldMetaInfoImpl("Related Refernce"),
				});

	}

	/**
	 * Goes through the setter so that index 0 is also marked non-null, not only assigned.
	 */
	public CHAPSMTHeader() {
		setMessageFormat("CHAPSMT");
	}

	/**
	 * Every named accessor follows this pattern: the getter checks its index with ensureNotNull,
	 * and the setter records whether the value is null in the flag for that index before storing
	 * it.
	 */
	public final String getMessageFormat() {
		ensureNotNull(0);
		return _MessageFormat;
	}

	public final void setMessageFormat(String value) {
		setNull(0, value == null);
		_MessageFormat = value;
	}
	public final String getMessageVersion() {
		ensureNotNull(1);
		return _MessageVersion;
	}

	public final void setMessageVersion(String value) {
		setNull(1, value == null);
		_MessageVersion = value;
	}

	public final String getMessageType() {
		ensureNotNull(2);
		return _MessageType;
	}

	public final void setMessageType(String value) {
		setNull(2, value == null);
		_MessageType = value;
	}

	public final String getApplication_Identifier() {
		ensureNotNull(3);
		return _Application_Identifier;
	}

	public final void setApplication_Identifier(String value) {
		setNull(3, value == null);
		_Application_Identifier = value;
	}

	public final String getService_Identifier() {
		ensureNotNull(4);
		return _Service_Identifier;
	}

	public final void setService_Identifier(String value) {
		setNull(4, value == null);
		_Service_Identifier = value;
	}

	public final String getLT_Identifier() {
		ensureNotNull(5);
		return _LT_Identifier;
	}

	public final void setLT_Identifier(String value) {
		setNull(5, value == null);
		_LT_Identifier = value;
	}

	public final String getSession_Number() {
		ensureNotNull(6);
		return _Session_Number;
	}

	public final void setSession_Number(String value) {
		setNull(6, value == null);
		_Session_Number = value;
	}

	public final String getSequence_Number() {
		ensureNotNull(7);
		return _Sequence_Number;
	}

	public final void setSequence_Number(String value) {
		setNull(7, value == null);
		_Sequence_Number = value;
	}

	public final String getInput_Output_Identifier() {
		ensureNotNull(8);
		return _Input_Output_Identifier;
	}

	public final void setInput_Output_Identifier(String value) {
		setNull(8, value == null);
		_Input_Output_Identifier = value;
	}

	public final String getMessage_Type() {
		ensureNotNull(9);
		return _Message_Type;
	}

	public final void setMessage_Type(String value) {
		// Writes the value a second time into MessageType (index 2), including its null flag. For
		// example, setMessage_Type("103") leaves both index 9 and index 2 holding "103".
		setNull(9, value == null);
		_Message_Type = value;
		setMessageType(value);
	}

	public final String getMessage_Priority() {
		ensureNotNull(10);
		return _Message_Priority;
	}

	public final void setMessage_Priority(String value) {
		setNull(10, value == null);
		_Message_Priority = value;
	}

	public final String getReceiver_s_Address() {
		ensureNotNull(11);
		return _Receiver_s_Address;
	}

	public final void setReceiver_s_Address(String value) {
		setNull(11, value == null);
		_Receiver_s_Address = value;
	}

	public final String getMessage_Input_Reference() {
		ensureNotNull(12);
		return _Message_Input_Reference;
	}

	public final void setMessage_Input_Reference(String value) {
		setNull(12, value == null);
		_Message_Input_Reference = value;
	}

	public final String getMessage_User_Reference() {
		ensureNotNull(13);
		return _Message_User_Reference;
	}

	public final void setMessage_User_Reference(String value) {
		setNull(13, value == null);
		_Message_User_Reference = value;
	}

	public final String getValidation_Flag() {
		ensureNotNull(14);
		return _Validation_Flag;
	}

	public final void setValidation_Flag(String value) {
		setNull(14, value == null);
		_Validation_Flag = value;
	}
	
	/**
	 * From index 15 onward the accessors are not final, unlike those for indexes 0 to 14, so
	 * subclasses can override them.
	 */
	public String getService_Type_Identifier(){
		ensureNotNull(15);
		return _Service_Type_Identifier;
	}
	
	public void setService_Type_Identifier(String value){
		setNull(15,value == null);
		_Service_Type_Identifier=value;
	}
	
	public String getUnique_End_To_End_Transaction_Reference(){
		ensureNotNull(16);
		return _Unique_End_To_End_Transaction_Reference;
	}
	
	public void setUnique_End_To_End_Transaction_Reference(String value){
		setNull(16,value == null);
		_Unique_End_To_End_Transaction_Reference=value;
	}
	
	public String get_Banking_Priority(){
		ensureNotNull(17);
		return _Banking_Priority;
	}
	
	public void set_Banking_Priority(String value){
		setNull(17,value == null);
		_Banking_Priority=value;
	}
	
	public String get_Balance_Checkpoint_Date_And_Time(){
		ensureNotNull(18);
		return _Balance_Checkpoint_Date_And_Time;
	}
	
	public void set_Balance_Checkpoint_Date_And_Time(String value){
		setNull(18,value == null);
		_Balance_Checkpoint_Date_And_Time=value;
	}
	
	public String get_Related_Reference(){
		ensureNotNull(19);
		return _Related_Reference;
	}
	
	public void set_Related_Reference(String value){
		setNull(19,value == null);
		_Related_Reference=value;
	}
	
	/**
	 * Reads a slot by its index without calling ensureNotNull, so an unset slot comes back as
	 * null. Any index outside 0 to 19 is passed to the base class.
	 */
	protected Object getField0(int index) throws FieldNotFoundException {
		switch (index) {
		case 0:
			return _MessageFormat;
		case 1:
			return _MessageVersion;
		case 2:
			return _MessageType;
		case 3:
			return _Application_Identifier;
		case 4:
			return _Service_Identifier;
		case 5:
			return _LT_Identifier;
		case 6:
			return _Session_Number;
		case 7:
			return _Sequence_Number;
		case 8:
			return _Input_Output_Identifier;
		case 9:
			return _Message_Type;
		case 10:
			return _Message_Priority;
		case 11:
			return _Receiver_s_Address;
		case 12:
			return _Message_Input_Reference;
		case 13:
			return _Message_User_Reference;
		case 14:
			return _Validation_Flag;
		case 15:
			return _Service_Type_Identifier;
		case 16:
			return _Unique_End_To_End_Transaction_Reference;
		case 17:
			return _Banking_Priority;
		case 18:
			return _Balance_Checkpoint_Date_And_Time;
		 
		case 19:
			return _Related_Reference;
			
		default:
			return super.getField0(index);
		}
	}

	/**
	 * Assigns the slot directly, without calling setNull and without the extra update of
	 * MessageType that setMessage_Type performs. A value that is not a String raises
	 * ClassCastException.
	 */
	protected void setField0(int index, Object value) throws FieldNotFoundException {
		switch (index) {
		case 0:
			_MessageFormat = (String) value;
			break;
		case 1:
			_MessageVersion = (String) value;
			break;
		case 2:
			_MessageType = (String) value;
			break;
		case 3:
			_Application_Identifier = (String) value;
			break;
		case 4:
			_Service_Identifier = (String) value;
			break;
		case 5:
			_LT_Identifier = (String) value;
			break;
		case 6:
			_Session_Number = (String) value;
			break;
		case 7:
			_Sequence_Number = (String) value;
			break;
		case 8:
			_Input_Output_Identifier = (String) value;
			break;
		case 9:
			_Message_Type = (String) value;
			break;
		case 10:
			_Message_Priority = (String) value;
			break;
		case 11:
			_Receiver_s_Address = (String) value;
			break;
		case 12:
			_Message_Input_Reference = (String) value;
			break;
		case 13:
			_Message_User_Reference = (String) value;
			break;
		case 14:
			_Validation_Flag = (String) value;
			break;
		case 15:
			_Service_Type_Identifier = (String) value;
			break;
		case 16:
			_Unique_End_To_End_Transaction_Reference = (String) value;
			break;
		case 17:
			_Banking_Priority = (String) value;
			break;
		case 18:
			_Balance_Checkpoint_Date_And_Time = (String) value;
			break;
		case 19:
			_Related_Reference = (String) value;
			break;
		
			
		default:
			super.setField0(index, value);
			break;
		}
	}

	/**
	 * Adds nothing here; every section index is handled by the base class.
	 */
	public DataObject createSectionElement(int fieldIndex, DataObjectSection section) throws FieldNotFoundException {
		return super.createSectionElement(fieldIndex, section);
	}

	public DataObjectMetaInfo getMetaInfo() {
		return metaInfo;
	}

	/**
	 * Creates metaInfo the first time it is called and returns the same object on every later
	 * call; the static block relies on this to register the field list.
	 */
	public static DataObjectMetaInfoImpl getMetaInfoForClass() {
		if (metaInfo == null) {
			metaInfo = new DataObjectMetaInfoImpl(THIS_TYPE).setXMLQName(new QName(TARGET_NAMESPACE, THIS_TYPE));
		}
		return metaInfo;
	}

	/**
	 * Matches only the exact type name; other names, including those of base types, return false,
	 * and a null argument throws NullPointerException.
	 */
	public boolean instanceOf(String typeName_) {
		if (typeName_.equals(THIS_TYPE)) {
			return true;
		}
		return false;
	}
}
