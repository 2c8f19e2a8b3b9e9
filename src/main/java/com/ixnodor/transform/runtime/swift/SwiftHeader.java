package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.runtime.AbstractDataObject;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.DataObjectMetaInfoImpl;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.FieldMetaInfoImpl;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.util.xml.QName;

/**
 * Data object for the fields of a SWIFT message header. Each field has a fixed index from 0 to 16.
 * The same index is used by setNull and ensureNotNull, by getField0 and setField0, and by its
 * position in the static initFields list, so all of these must change together.
 */
public class SwiftHeader extends AbstractDataObject {
	//------ Field variables declarations
	private String _MessageFormat; private String _MessageVersion; private String _MessageType; private String _Application_Identifier; private String _Service_Identifier; private String _LT_Identifier; private String _Session_Number; private String _Sequence_Number; private String _Input_Output_Identifier; private String _Message_Type; private String _Message_Priority; private String _Receiver_s_Address; private String _Message_Input_Reference; private String _Message_User_Reference; private String _Validation_Flag; private String _Service_Type_Identifier; private String _Unique_End_To_End_Transaction_Reference;

	//------ Constructors
	public SwiftHeader() {
		// A new header starts with MessageFormat set, so index 0 is non-null from construction.
		setMessageFormat("SWIFT");
	}

	/** Returns the value contained in MessageFormat
	 * @return the value
	 */
	public final String getMessageFormat() {
		// The null flag for this index is checked before the value is returned. Each getter passes
		// the index of its own field.
		super.ensureNotNull(0);
		return _MessageFormat;
	}
	/** Sets a value into MessageFormat
	 * @param the value to set
	 */
	public final void setMessageFormat(String value) {
		// The null flag is recorded before the value is stored. Passing null marks the field as
		// null rather than clearing it some other way.
		super.setNull(0,value==null);
		_MessageFormat=value;
	}
	/** Returns the value contained in MessageVersion
	 * @return the value
	 */
	public final String getMessageVersion() {
		super.ensureNotNull(1);
		return _MessageVersion;
	}
	/** Sets a value into MessageVersion
	 * @param the value to set
	 */
	public final void setMessageVersion(String value) {
		super.setNull(1,value==null);
		_MessageVersion=value;
	}
	/** Returns the value contained in MessageType
	 * @return the value
	 */
	public final String getMessageType() {
		super.ensureNotNull(2);
		return _MessageType;
	}
	/** Sets a value into MessageType
	 * @param the value to set
	 */
	public final void setMessageType(String value) {
		super.setNull(2,value==null);
		_MessageType=value;
	}
	/** Returns the value contained in Application_Identifier
	 * @return the value
	 */
	public final String getApplication_Identifier() {
		super.ensureNotNull(3);
		return _Application_Identifier;
	}
	/** Sets a value into Application_Identifier
	 * @param the value to set
	 */
	public final void setApplication_Identifier(String value) {
		super.setNull(3,value==null);
		_Application_Identifier=value;
	}
	/** Returns the value contained in Service_Identifier
	 * @return the value
	 */
	public final String getService_Identifier() {
		super.ensureNotNull(4);
		return _Service_Identifier;
	}
	/** Sets a value into Service_Identifier
	 * @param the value to set
	 */
	public final void setService_Identifier(String value) {
		super.setNull(4,value==null);
		_Service_Identifier=value;
	}
	/** Returns the value contained in LT_Identifier
	 * @return the value
	 */
	public final String getLT_Identifier() {
		super.ensureNotNull(5);
		return _LT_Identifier;
	}
	/** Sets a value into LT_Identifier
	 * @param the value to set
	 */
	public final void setLT_Identifier(String value) {
		super.setNull(5,value==null);
		_LT_Identifier=value;
	}
	/** Returns the value contained in Session_Number
	 * @return the value
	 */
	public final String getSession_Number() {
		super.ensureNotNull(6);
		return _Session_Number;
	}
	/** Sets a value into Session_Number
	 * @param the value to set
	 */
	public final void setSession_Number(String value) {
		super.setNull(6,value==null);
		_Session_Number=value;
	}
	/** Returns the value contained in Sequence_Number
	 * @return the value
	 */
	public final String getSequence_Number() {
		super.ensureNotNull(7);
		return _Sequence_Number;
	}
	/** Sets a value into Sequence_Number
	 * @param the value to set
	 */
	public final void setSequence_Number(String value) {
		super.setNull(7,value==null);
		_Sequence_Number=value;
	}
	/** Returns the value contained in Input_Output_Identifier
	 * @return the value
	 */
	public final String getInput_Output_Identifier() {
		super.ensureNotNull(8);
		return _Input_Output_Identifier;
	}
	/** Sets a value into Input_Output_Identifier
	 * @param the value to set
	 */
	public final void setInput_Output_Identifier(String value) {
		super.setNull(8,value==null);
		_Input_Output_Identifier=value;
	}
	/** Returns the value contained in Message_Type
	 * @return the value
	 */
	public final String getMessage_Type() {
		super.ensureNotNull(9);
		return _Message_Type;
	}
	/** Sets a value into Message_Type
	 * @param the value to set
	 */
	public final void setMessage_Type(String value) {
		super.setNull(9,value==null);
		_Message_Type=value;
		// Setting Message_Type also copies the same value into MessageType (index 2), so both stay
		// equal. Calling setMessageType alone does not update Message_Type.
		setMessageType(value);
	}
	/** Returns the value contained in Message_Priority
	 * @return the value
	 */
	public final String getMessage_Priority() {
		super.ensureNotNull(10);
		return _Message_Priority;
	}
	/** Sets a value into Message_Priority
	 * @param the value to set
	 */
	public final void setMessage_Priority(String value) {
		super.setNull(10,value==null);
		_Message_Priority=value;
	}
	/** Returns the value contained in Receiver_s_Address
	 * @return the value
	 */
	public final String getReceiver_s_Address() {
		super.ensureNotNull(11);
		return _Receiver_s_Address;
	}
	/** Sets a value into Receiver_s_Address
	 * @param the value to set
	 */
	public final void setReceiver_s_Address(String value) {
		super.setNull(11,value==null);
		_Receiver_s_Address=value;
	}
	/** Returns the value contained in Message_Input_Reference
	 * @return the value
	 */
	public final String getMessage_Input_Reference() {
		super.ensureNotNull(12);
		return _Message_Input_Reference;
	}
	/** Sets a value into Message_Input_Reference
	 * @param the value to set
	 */
	public final void setMessage_Input_Reference(String value) {
		super.setNull(12,value==null);
		_Message_Input_Reference=value;
	}
	/** Returns the value contained in Message_User_Reference
	 * @return the value
	 */
	public final String getMessage_User_Reference() {
		super.ensureNotNull(13);
		return _Message_User_Reference;
	}
	/** Sets a value into Message_User_Reference
	 * @param the value to set
	 */
	public final void setMessage_User_Reference(String value) {
		super.setNull(13,value==null);
		_Message_User_Reference=value;
	}
	/** Returns the value contained in Validation_Flag
	 * @return the value
	 */
	public final String getValidation_Flag() {
		super.ensureNotNull(14);
		return _Validation_Flag;
	}
	/** Sets a value into Validation_Flag
	 * @param the value to set
	 */
	public final void setValidation_Flag(String value) {
		super.setNull(14,value==null);
		_Validation_Flag=value;
	}
	/** Returns the value contained in Service_Type_Identifier
	 * @return the value
	 */
	public String getService_Type_Identifier() {
		// Unlike the earlier accessors, this getter and setter and the pair below are not final,
		// so subclasses may override them.
		super.ensureNotNull(15);
		return _Service_Type_Identifier;
	}
	/** Sets a value into Service_Type_Identifier
	 * @param the value to set
	 */
	public void setService_Type_Identifier(String value) {
		super.setNull(15,value==null);
		_Service_Type_Identifier=value;
	}
	/** Returns the value contained in Unique_End_To_End_Transaction_Reference
	 * @return the value
	 */
	public String getUnique_End_To_End_Transaction_Reference() {
		super.ensureNotNull(16);
		return _Unique_End_To_End_Transaction_Reference;
	}
	/** Sets a value into Unique_End_To_End_Transaction_Reference
	 * @param the value to set
	 */
	public void setUnique_End_To_End_Transaction_Reference(String value) {
		super.setNull(16,value==null);
		_Unique_End_To_End_Transaction_Reference=value;
	}
	//------ DataObject implementation
	protected Object getField0(int fieldIndex) throws FieldNotFoundException {
		// Returns the raw field without the ensureNotNull check. Indexes above 16 are passed to
		// the superclass.
		switch (fieldIndex) {
			case 0 : return _MessageFormat;
			case 1 : return _MessageVersion;
			case 2 : return _MessageType;
			case 3 : return _Application_Identifier;
			case 4 : return _Service_Identifier;
			case 5 : return _LT_Identifier;
			case 6 : return _Session_Number;
			case 7 : return _Sequence_Number;
			case 8 : return _Input_Output_Identifier;
			case 9 : return _Message_Type;
			case 10 : return _Message_Priority;
			case 11 : return _Receiver_s_Address;
			case 12 : return _Message_Input_Reference;
			case 13 : return _Message_User_Reference;
			case 14 : return _Validation_Flag;
			case 15 : return _Service_Type_Identifier;
			case 16 : return _Unique_End_To_End_Transaction_Reference;
			default : return super.getField0(fieldIndex);
		}
	}
	/**
	 * Assigns the field directly. It does not call setNull, and index 9 does not copy into
	 * MessageType the way setMessage_Type does. A value that is not a String fails the cast with
	 * ClassCastException.
	 */
	protected void setField0(int fieldIndex, Object value) throws FieldNotFoundException {
		switch (fieldIndex) {
			case 0 : _MessageFormat = (java.lang.String )value;break;
			case 1 : _MessageVersion = (java.lang.String )value;break;
			case 2 : _MessageType = (java.lang.String )value;break;
			case 3 : _Application_Identifier = (java.lang.String )value;break;
			case 4 : _Service_Identifier = (java.lang.String )value;break;
			case 5 : _LT_Identifier = (java.lang.String )value;break;
			case 6 : _Session_Number = (java.lang.String )value;break;
			case 7 : _Sequence_Number = (java.lang.String )value;break;
			case 8 : _Input_Output_Identifier = (java.lang.String )value;break;
			case 9 : _Message_Type = (java.lang.String )value;break;
			case 10 : _Message_Priority = (java.lang.String )value;break;
			case 11 : _Receiver_s_Address = (java.lang.String )value;break;
			case 12 : _Message_Input_Reference = (java.lang.String )value;break;
			case 13 : _Message_User_Reference = (java.lang.String )value;break;
			case 14 : _Validation_Flag = (java.lang.String )value;break;
			case 15 : _Service_Type_Identifier = (java.lang.String )value;break;
			case 16 : _Unique_End_To_End_Transaction_Reference = (java.lang.String )value;break;
			default : super.setField0(fieldIndex,value);	
		}
	}

	/**
	 * This type declares no sections of its own, so every index goes to the superclass.
	 */
	public DataObject createSectionElement(int sectionIndex, DataObjectSection section) throws FieldNotFoundException {
		return super.createSectionElement(sectionIndex,section);
	}

	public DataObjectMetaInfo getMetaInfo() {
		return metaInfo;
	}	

	/**
	 * The meta info is created once, on the first call. The static block below makes that first
	 * call during class initialisation.
	 */
	public static DataObjectMetaInfoImpl getMetaInfoForClass() {
		if(metaInfo == null) {
			// The XML name has a null namespace, matching TARGET_NAMESPACE. The type name must
			// equal THIS_TYPE.
			metaInfo = new DataObjectMetaInfoImpl("SwiftHeader").setXMLQName(new QName(null, "SwiftHeader"));
		}
		return metaInfo;
	}

	static {
	// The display names are listed in index order 0 to 16. They contain spaces and punctuation, so
	// they differ from the Java member names.
	getMetaInfoForClass().initFields(new FieldMetaInfo[]{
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
	new FieldMetaInfoImpl("Unique End-To-End Transaction Reference")
	});
	};
	
	
	public boolean instanceOf(String typeName) {
			// Only the exact name "SwiftHeader" matches, and no supertype name does. A null
			// typeName throws NullPointerException.
			if (typeName.equals(THIS_TYPE)) return true;
			else return false;	}

	//-------Member Constants
	public static final String TARGET_NAMESPACE = null;
	public static final String THIS_TYPE = "SwiftHeader";
	/**
	 * There is no initialiser here on purpose. Static initialisers run in textual order, so "=
	 * null" would run after the static block and discard the meta info it built.
	 */
	protected static DataObjectMetaInfoImpl metaInfo;
}
