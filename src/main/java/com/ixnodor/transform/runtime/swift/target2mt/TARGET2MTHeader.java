/*
 * Holds the decoded header fields of a TARGET2 MT message, one string per field, each tied to a
 * fixed index from 0 to 22. The static block registers the field descriptions in that index order
 * on one metadata object shared by all instances. Typed setters record each index's null state
 * through the inherited setNull before storing, and typed getters check it with ensureNotNull.
 * getField0 and setField0 give generic runtime code the same fields by index. A new instance
 * starts with only the message format filled in.
 */
package com.ixnodor.transform.runtime.swift.target2mt;

import com.ixnodor.transform.runtime.AbstractDataObject;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.DataObjectMetaInfoImpl;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.FieldMetaInfoImpl;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.util.xml.QName;

public class TARGET2MTHeader extends AbstractDataObject
{
	//MetaInfo constants and methods
	protected static DataObjectMetaInfoImpl metaInfo ;
	/**
	 * Index 0. The field order here matches the FieldMetaInfoImpl array and the switch cases in
	 * getField0 and setField0. Adding or reordering a field means changing all of them, together
	 * with the index passed in that field's getter and setter.
	 */
	private String _MessageFormat;
	private String _Application_Identifier;
	private String _Service_Identifier;
	private String _LT_Address;
	private String _Session_Number;
	private String _Sequence_Number;
	private String _Input_Output_Identifier;
	private String _Message_Type;
	private String _Destination_Address;
	private String _Message_Priority;
	private String _Delivery_Monitoring;
	private String _Obsolescence_Period;
	private String _Service_Code;
	private String _Banking_Priority;
	private String _Message_User_Reference;
	private String _Validation_Flag;
	private String _Service_Type_Identifier;
	private String _Unique_End_To_End_Transaction_Reference;
	private String _Input_Time;
	private String _Message_Input_Reference;
	private String _Date;
	private String _Time;
	private String _Addressee_Information;
	
	/**
	 * The array position of each FieldMetaInfoImpl is the index the accessors use, so Application
	 * Identifier is index 1 and Addressee Information is index 22.
	 */
	static
	{
		getMetaInfoForClass().initFields(new FieldMetaInfo[] {
			// FIELDS 
			new FieldMetaInfoImpl("MessageFormat"), 
			new FieldMetaInfoImpl("Application Identifier"), 
			new FieldMetaInfoImpl("Service Identifier"), 
			new FieldMetaInfoImpl("LT Address"), 
			new FieldMetaInfoImpl("Session Number"), 
			new FieldMetaInfoImpl("Sequence Number"), 
			new FieldMetaInfoImpl("Input/Output Identifier"), 
			new FieldMetaInfoImpl("Message Type"), 
			new FieldMetaInfoImpl("Destination Address"), 
			new FieldMetaInfoImpl("Message Priority"), 
			new FieldMetaInfoImpl("Delivery Monitoring"), 
			new FieldMetaInfoImpl("Obsolescence Period"), 
			new FieldMetaInfoImpl("Service Code"), 
			new FieldMetaInfoImpl("Banking Priority"), 
			new FieldMetaInfoImpl("Message User Reference"), 
			new FieldMetaInfoImpl("Validation Flag"), 
			new FieldMetaInfoImpl("Service Type Identifier"), 
			new FieldMetaInfoImpl("Unique End-To-End Transaction Reference"), 
			new FieldMetaInfoImpl("Input Time"), 
			new FieldMetaInfoImpl("Message Input Reference"), 
			new FieldMetaInfoImpl("Date"), 
			new FieldMetaInfoImpl("Time"), 
			new FieldMetaInfoImpl("Addressee Information"), 
			}); 
	}
	
	/**
	 * Only index 0 gets a value here, which clears its null flag at construction; every other
	 * field keeps whatever null state AbstractDataObject starts it with.
	 */
	public TARGET2MTHeader() 
    {  
		//initialize fields (if required)
		setMessageFormat("TARGET2 MT");
		
    } 
	
	
	/**
	 * Each getter checks its index's null flag through ensureNotNull before returning the backing
	 * field; what happens for an unset field is decided in AbstractDataObject.
	 */
	public final String getMessageFormat()
	{
		super.ensureNotNull(0);
		return _MessageFormat;
	}
	
	/**
	 * Passing null both stores null and marks index 0 as null. The flag is updated before the
	 * field, and every setter below follows this pattern with its own index.
	 */
	public final void setMessageFormat(String value)
	{
		super.setNull(0, (value==null)); 
		this._MessageFormat = value;
	}
	
	public final String getApplication_Identifier()
	{
		super.ensureNotNull(1);
		return _Application_Identifier;
	}
	
	public final void setApplication_Identifier(String value)
	{
		super.setNull(1, (value==null)); 
		this._Application_Identifier = value;
	}
	
	public final String getService_Identifier()
	{
		super.ensureNotNull(2);
		return _Service_Identifier;
	}
	
	public final void setService_Identifier(String value)
	{
		super.setNull(2, (value==null)); 
		this._Service_Identifier = value;
	}
	
	public final String getLT_Address()
	{
		super.ensureNotNull(3);
		return _LT_Address;
	}
	
	public final void setLT_Address(String value)
	{
		super.setNull(3, (value==null)); 
		this._LT_Address = value;
	}
	
	public final String getSession_Number()
	{
		super.ensureNotNull(4);
		return _Session_Number;
	}
	
	public final void setSession_Number(String value)
	{
		super.setNull(4, (value==null)); 
		this._Session_Number = value;
	}
	
	public final String getSequence_Number()
	{
		super.ensureNotNull(5);
		return _Sequence_Number;
	}
	
	public final void setSequence_Number(String value)
	{
		super.setNull(5, (value==null)); 
		this._Sequence_Number = value;
	}
	
	public final String getInput_Output_Identifier()
	{
		super.ensureNotNull(6);
		return _Input_Output_Identifier;
	}
	
	public final void setInput_Output_Identifier(String value)
	{
		super.setNull(6, (value==null)); 
		this._Input_Output_Identifier = value;
	}
	
	public final String getMessage_Type()
	{
		super.ensureNotNull(7);
		return _Message_Type;
	}
	
	public final void setMessage_Type(String value)
	{
		super.setNull(7, (value==null)); 
		this._Message_Type = value;
	}
	
	public final String getDestination_Address()
	{
		super.ensureNotNull(8);
		return _Destination_Address;
	}
	
	public final void setDestination_Address(String value)
	{
		super.setNull(8, (value==null)); 
		this._Destination_Address = value;
	}
	
	/**
	 * From here on the accessors are not final, unlike those for indexes 0 to 8, so subclasses can
	 * override them.
	 */
	public String getMessage_Priority()
	{
		super.ensureNotNull(9);
		return _Message_Priority;
	}
	
	public void setMessage_Priority(String value)
	{
		super.setNull(9, (value==null)); 
		this._Message_Priority = value;
	}
	
	public String getDelivery_Monitoring()
	{
		super.ensureNotNull(10);
		return _Delivery_Monitoring;
	}
	
	public void setDelivery_Monitoring(String value)
	{
		super.setNull(10, (value==null)); 
		this._Delivery_Monitoring = value;
	}
	
	public String getObsolescence_Period()
	{
		super.ensureNotNull(11);
		return _Obsolescence_Period;
	}
	
	public void setObsolescence_Period(String value)
	{
		super.setNull(11, (value==null)); 
		this._Obsolescence_Period = value;
	}
	
	public String getService_Code()
	{
		super.ensureNotNull(12);
		return _Service_Code;
	}
	
	public void setService_Code(String value)
	{
		super.setNull(12, (value==null)); 
		this._Service_Code = value;
	}
	
	public String getBanking_Priority()
	{
		super.ensureNotNull(13);
		return _Banking_Priority;
	}
	
	public void setBanking_Priority(String value)
	{
		super.setNull(13, (value==null)); 
		this._Banking_Priority = value;
	}
	
	public String getMessage_User_Reference()
	{
		super.ensureNotNull(14);
		return _Message_User_Reference;
	}
	
	public void setMessage_User_Reference(String value)
	{
		super.setNull(14, (value==null)); 
		this._Message_User_Reference = value;
	}
	
	public String getValidation_Flag()
	{
		super.ensureNotNull(15);
		return _Validation_Flag;
	}
	
	public void setValidation_Flag(String value)
	{
		super.setNull(15, (value==null)); 
		this._Validation_Flag = value;
	}
	
	public String getService_Type_Identifier()
	{
		super.ensureNotNull(16);
		return _Service_Type_Identifier;
	}
	
	public void setService_Type_Identifier(String value)
	{
		super.setNull(16, (value==null)); 
		this._Service_Type_Identifier = value;
	}
	
	public String getUnique_End_To_End_Transaction_Reference()
	{
		super.ensureNotNull(17);
		return _Unique_End_To_End_Transaction_Reference;
	}
	
	public void setUnique_End_To_End_Transaction_Reference(String value)
	{
		super.setNull(17, (value==null)); 
		this._Unique_End_To_End_Transaction_Reference = value;
	}
	
	public String getInput_Time()
	{
		super.ensureNotNull(18);
		return _Input_Time;
	}
	
	public void setInput_Time(String value)
	{
		super.setNull(18, (value==null)); 
		this._Input_Time = value;
	}
	
	public String getMessage_Input_Reference()
	{
		super.ensureNotNull(19);
		return _Message_Input_Reference;
	}
	
	public void setMessage_Input_Reference(String value)
	{
		super.setNull(19, (value==null)); 
		this._Message_Input_Reference = value;
	}
	
	public String getDate()
	{
		super.ensureNotNull(20);
		return _Date;
	}
	
	public void setDate(String value)
	{
		super.setNull(20, (value==null)); 
		this._Date = value;
	}
	
	public String getTime()
	{
		super.ensureNotNull(21);
		return _Time;
	}
	
	public void setTime(String value)
	{
		super.setNull(21, (value==null)); 
		this._Time = value;
	}
	
	public String getAddressee_Information()
	{
		super.ensureNotNull(22);
		return _Addressee_Information;
	}
	
	public void setAddressee_Information(String value)
	{
		super.setNull(22, (value==null)); 
		this._Addressee_Information = value;
	}
	
	/**
	 * Generic read by index for callers that do not know the field at compile time; for example, i
	 * = 17 returns the Unique End-To-End Transaction Reference. Indexes outside 0 to 22 go to the
	 * superclass implementation.
	 */
	protected Object getField0(int i) throws FieldNotFoundException
	{
		switch(i)
		{
			case(0):
				return _MessageFormat;
			case(1):
				return _Application_Identifier;
			case(2):
				return _Service_Identifier;
			case(3):
				return _LT_Address;
			case(4):
				return _Session_Number;
			case(5):
				return _Sequence_Number;
			case(6):
				return _Input_Output_Identifier;
			case(7):
				return _Message_Type;
			case(8):
				return _Destination_Address;
			case(9):
				return _Message_Priority;
			case(10):
				return _Delivery_Monitoring;
			case(11):
				return _Obsolescence_Period;
			case(12):
				return _Service_Code;
			case(13):
				return _Banking_Priority;
			case(14):
				return _Message_User_Reference;
			case(15):
				return _Validation_Flag;
			case(16):
				return _Service_Type_Identifier;
			case(17):
				return _Unique_End_To_End_Transaction_Reference;
			case(18):
				return _Input_Time;
			case(19):
				return _Message_Input_Reference;
			case(20):
				return _Date;
			case(21):
				return _Time;
			case(22):
				return _Addressee_Information;
			default:
				return super.getField0(i);
		}
	}
	
	/**
	 * Generic write by index. obj is cast to String, so a value of another type raises
	 * ClassCastException. Unlike the typed setters, this path does not itself call setNull.
	 */
	protected void setField0(int i, Object obj) throws FieldNotFoundException
	{
		switch(i)
		{
			case(0):
				_MessageFormat = (String)obj;
				break;
			case(1):
				_Application_Identifier = (String)obj;
				break;
			case(2):
				_Service_Identifier = (String)obj;
				break;
			case(3):
				_LT_Address = (String)obj;
				break;
			case(4):
				_Session_Number = (String)obj;
				break;
			case(5):
				_Sequence_Number = (String)obj;
				break;
			case(6):
				_Input_Output_Identifier = (String)obj;
				break;
			case(7):
				_Message_Type = (String)obj;
				break;
			case(8):
				_Destination_Address = (String)obj;
				break;
			case(9):
				_Message_Priority = (String)obj;
				break;
			case(10):
				_Delivery_Monitoring = (String)obj;
				break;
			case(11):
				_Obsolescence_Period = (String)obj;
				break;
			case(12):
				_Service_Code = (String)obj;
				break;
			case(13):
				_Banking_Priority = (String)obj;
				break;
			case(14):
				_Message_User_Reference = (String)obj;
				break;
			case(15):
				_Validation_Flag = (String)obj;
				break;
			case(16):
				_Service_Type_Identifier = (String)obj;
				break;
			case(17):
				_Unique_End_To_End_Transaction_Reference = (String)obj;
				break;
			case(18):
				_Input_Time = (String)obj;
				break;
			case(19):
				_Message_Input_Reference = (String)obj;
				break;
			case(20):
				_Date = (String)obj;
				break;
			case(21):
				_Time = (String)obj;
				break;
			case(22):
				_Addressee_Information = (String)obj;
				break;
			default:
				super.setField0(i, obj);
		}
	}
	
	/**
	 * Adds no section handling of its own; every index goes to the superclass.
	 */
	public DataObject createSectionElement(int i, DataObjectSection sec) throws FieldNotFoundException
	{
		return super.createSectionElement(i, sec);
	}
	/**
	 * Returns the class-wide metadata, so all instances share the same object.
	 */
	public DataObjectMetaInfo getMetaInfo()
	{
		return metaInfo;
	}
	/**
	 * On the first call this creates the metadata, named TARGET2MTHeader with an XML QName in
	 * TARGET_NAMESPACE; later calls return the same object. TARGET_NAMESPACE is read here while
	 * the static block runs, before its own initializer. Because null is not a compile-time
	 * constant, the field holds its default value at that point, so a non-constant value assigned
	 * to it would not reach this QName.
	 */
	public static DataObjectMetaInfoImpl getMetaInfoForClass()
	{
		if( metaInfo == null )
		{
			metaInfo = new DataObjectMetaInfoImpl("TARGET2MTHeader").setXMLQName(new QName(TARGET_NAMESPACE, "TARGET2MTHeader"));
		}
		return metaInfo;
	}

	//utility methods
	public boolean instanceOf(String dataObjectType)
	{
		// Matches only the exact type name, and other names return false. A null argument throws
		// NullPointerException because equals is called on it.
		if( dataObjectType.equals(THIS_TYPE) )
			return true;
                                return false;
	}
	//constants
	public static final String TARGET_NAMESPACE = null;
	/**
	 * The name instanceOf compares against; it equals the name given to DataObjectMetaInfoImpl in
	 * getMetaInfoForClass.
	 */
	public static final String THIS_TYPE = "TARGET2MTHeader"; 

}
