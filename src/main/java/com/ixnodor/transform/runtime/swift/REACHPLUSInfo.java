/*
 * Holds one REACHPLUS record as 31 string fields, each addressed by an index from 0 to 30. Generic
 * runtime code reads and writes them by index through getField0 and setField0, while a few typed
 * accessors wrap the same slots. The static initializer builds the shared class metadata once,
 * listing field names in the same order as the switch cases, so the name at array position i
 * describes the field at index i. Typed setters pass each slot's index and a null flag to setNull
 * before storing. Typed getters pass the index to ensureNotNull before returning.
 */
package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.runtime.AbstractNormalizedObject;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.DataObjectMetaInfoImpl;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.FieldMetaInfoImpl;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.runtime.NormalizedObject;
import com.ixnodor.transform.util.xml.QName;

public class REACHPLUSInfo 	extends AbstractNormalizedObject 
		implements NormalizedObject 	{

	/**
	 * Shared by every instance and created on the first call to getMetaInfoForClass. The static
	 * block makes that call during class initialization, so getMetaInfo already sees it filled by
	 * the time any instance exists.
	 */
	protected static DataObjectMetaInfoImpl metaInfo; 
	
	
		/**
		 * Declaration order matches the index used in getField0, setField0 and the metadata array;
		 * for example _PLATFORM is index 3 and _FIELD_C is index 30.
		 */
		private String _MODIFICATION_FLAG;
		private String _RECORD_KEY;
		private String _BDP_RECORD_KEY;
		private String _PLATFORM;
		private String _SERVICE_ID;
		private String _SERVICE_NAME;
		private String _PARTICIPANT_ID;
		private String _ATTRIBUTE_1;
		private String _ATTRIBUTE_2;
		private String _ATTRIBUTE_3;
		private String _ATTRIBUTE_4;
		private String _ATTRIBUTE_5;
		private String _ATTRIBUTE_6;
		private String _ATTRIBUTE_7;
		private String _ATTRIBUTE_8;
		private String _ATTRIBUTE_9;
		private String _ATTRIBUTE_10;
		private String _ATTRIBUTE_11;
		private String _ATTRIBUTE_12;
		private String _ATTRIBUTE_13;
		private String _ATTRIBUTE_14;
		private String _ATTRIBUTE_15;
		private String _ATTRIBUTE_16;
		private String _ATTRIBUTE_17;
		private String _ATTRIBUTE_18;
		private String _ATTRIBUTE_19;
		private String _ATTRIBUTE_20;
		private String _ACTIVATION_DATE;
		private String _FIELD_A;
		private String _FIELD_B;
		private String _FIELD_C;
	

	/**
	 * Null namespace, matching the null first argument of the QName built in getMetaInfoForClass.
	 */
	public static final String TARGET_NAMESPACE = null;
	/**
	 * Type name used both as the metadata name and for the exact, case-sensitive match in
	 * instanceOf.
	 */
	public static final String THIS_TYPE = "REACHPLUS";
	private static final long serialVersionUID = 9031163435264307262L;


	/**
	 * Constructor.
	 */
	public REACHPLUSInfo() {
		// Delegates to reset, so a new instance and a reset one go through the same path.
		reset();
	}

	public void reset() {
		super.reset();
	}

	/**
	 * Index 0 must match case 0 in getField0 and setField0 and the first metadata entry;
	 * ensureNotNull gets that index before the value is returned.
	 */
	public final String getMODIFICATION_FLAG() {
		ensureNotNull(0);
		
		
		return _MODIFICATION_FLAG;
	}
	/**
	 * The null flag for slot 0 is passed before the field is stored, so setNull sees true for null
	 * and false for any string, including an empty one.
	 */
	public final void setMODIFICATION_FLAG(String value) {
		setNull(0, value == null);
		
		
		_MODIFICATION_FLAG = value;
	}
	public final String getRECORD_KEY() {
		ensureNotNull(1);
		
		
		return _RECORD_KEY;
	}
	public final void setRECORD_KEY(String value) {
		setNull(1, value == null);
		
		
		_RECORD_KEY = value;
	}
	public final String getBDP_RECORD_KEY() {
		ensureNotNull(2);
		
		
		return _BDP_RECORD_KEY;
	}
	public final void setBDP_RECORD_KEY(String value) {
		setNull(2, value == null);
		
		
		_BDP_RECORD_KEY = value;
	}
	
	
	/**
	 * FIELD_A is index 28, the 29th metadata entry, after the twenty attributes at 7 to 26 and
	 * ACTIVATION DATE at 27. Fields 3 to 27 and 30 have no typed accessor here and are reached
	 * only by index.
	 */
	public final String getFIELD_A() {
		ensureNotNull(28);
		
		
		return _FIELD_A;
	}
	public final void setFIELD_A(String value) {
		setNull(28, value == null);
		
		
		_FIELD_A = value;
	}
	public final String getFIELD_B() {
		ensureNotNull(29);
		
		
		return _FIELD_B;
	}
	public final void setFIELD_B(String value) {
		setNull(29, value == null);
		
		
		_FIELD_B = value;
	}
	

	/**
	 * Maps a slot index to its field. Any index outside 0 to 30, such as 31 or -1, falls past the
	 * switch to the superclass.
	 */
	protected Object getField0(int index) throws FieldNotFoundException {
		switch (index) {
			
			case 0: return _MODIFICATION_FLAG;
			
			
			case 1: return _RECORD_KEY;
			
			
			case 2: return _BDP_RECORD_KEY;
			
			
			case 3: return _PLATFORM;
			
			
			case 4: return _SERVICE_ID;
			
			
			case 5: return _SERVICE_NAME;
			
			
			case 6: return _PARTICIPANT_ID;
			
			
			case 7: return _ATTRIBUTE_1;
			
			
			case 8: return _ATTRIBUTE_2;
			
			
			case 9: return _ATTRIBUTE_3;
			
			
			case 10: return _ATTRIBUTE_4;
			
			
			case 11: return _ATTRIBUTE_5;
			
			
			case 12: return _ATTRIBUTE_6;
			
			
			case 13: return _ATTRIBUTE_7;
			
			
			case 14: return _ATTRIBUTE_8;
			
			
			case 15: return _ATTRIBUTE_9;
			
			
			case 16: return _ATTRIBUTE_10;
			
			
			case 17: return _ATTRIBUTE_11;
			
			
			case 18: return _ATTRIBUTE_12;
			
			
			case 19: return _ATTRIBUTE_13;
			
			
			case 20: return _ATTRIBUTE_14;
			
			
			case 21: return _ATTRIBUTE_15;
			
			
			case 22: return _ATTRIBUTE_16;
			
			
			case 23: return _ATTRIBUTE_17;
			
			
			case 24: return _ATTRIBUTE_18;
			
			
			case 25: return _ATTRIBUTE_19;
			
			
			case 26: return _ATTRIBUTE_20;
			
			
			case 27: return _ACTIVATION_DATE;
			
			
			case 28: return _FIELD_A;
			
			
			case 29: return _FIELD_B;
			
			
			case 30: return _FIELD_C;
			
			
		}
		return super.getField0(index);
	}

	/**
	 * Stores by index with a cast to String, so a non-String value throws ClassCastException while
	 * null is accepted. Unlike the typed setters, it makes no setNull call itself.
	 */
	protected void setField0(int index, Object value) throws FieldNotFoundException {
		switch (index) {
			
			case 0: _MODIFICATION_FLAG =  (String) value;
				break;
			
			
			case 1: _RECORD_KEY =  (String) value;
				break;
			
			
			case 2: _BDP_RECORD_KEY =  (String) value;
				break;
			
			
			case 3: _PLATFORM =  (String) value;
				break;
			
			
			case 4: _SERVICE_ID =  (String) value;
				break;
			
			
			case 5: _SERVICE_NAME =  (String) value;
				break;
			
			
			case 6: _PARTICIPANT_ID =  (String) value;
				break;
			
			
			case 7: _ATTRIBUTE_1 =  (String) value;
				break;
			
			
			case 8: _ATTRIBUTE_2 =  (String) value;
				break;
			
			
			case 9: _ATTRIBUTE_3 =  (String) value;
				break;
			
			
			case 10: _ATTRIBUTE_4 =  (String) value;
				break;
			
			
			case 11: _ATTRIBUTE_5 =  (String) value;
				break;
			
			
			case 12: _ATTRIBUTE_6 =  (String) value;
				break;
			
			
			case 13: _ATTRIBUTE_7 =  (String) value;
				break;
			
			
			case 14: _ATTRIBUTE_8 =  (String) value;
				break;
			
			
			case 15: _ATTRIBUTE_9 =  (String) value;
				break;
			
			
			case 16: _ATTRIBUTE_10 =  (String) value;
				break;
			
			
			case 17: _ATTRIBUTE_11 =  (String) value;
				break;
			
			
			case 18: _ATTRIBUTE_12 =  (String) value;
				break;
			
			
			case 19: _ATTRIBUTE_13 =  (String) value;
				break;
			
			
			case 20: _ATTRIBUTE_14 =  (String) value;
				break;
			
			
			case 21: _ATTRIBUTE_15 =  (String) value;
				break;
			
			
			case 22: _ATTRIBUTE_16 =  (String) value;
				break;
			
			
			case 23: _ATTRIBUTE_17 =  (String) value;
				break;
			
			
			case 24: _ATTRIBUTE_18 =  (String) value;
				break;
			
			
			case 25: _ATTRIBUTE_19 =  (String) value;
				break;
			
			
			case 26: _ATTRIBUTE_20 =  (String) value;
				break;
			
			
			case 27: _ACTIVATION_DATE =  (String) value;
				break;
			
			
			case 28: _FIELD_A =  (String) value;
				break;
			
			
			case 29: _FIELD_B =  (String) value;
				break;
			
			
			case 30: _FIELD_C =  (String) value;
				break;
			
			
			// Indexes outside 0 to 30 go to the superclass, as in getField0.
			default:
				super.setField0(index, value);
		}
	}


	/**
	 * Declares no sections of its own and hands every section index to the superclass.
	 */
	public DataObject createSectionElement(int sectionIndex, DataObjectSection parentSection) throws FieldNotFoundException {
		return super.createSectionElement(sectionIndex, parentSection);
	}

	public DataObjectMetaInfo getMetaInfo() {
		return metaInfo;
	}

	/**
	 * Creates the metadata only while the static field is still null, so the static block and
	 * every later caller share one instance. The XML name is a QName with a null first argument
	 * and THIS_TYPE as its second.
	 */
	public static DataObjectMetaInfoImpl getMetaInfoForClass() {
		if (metaInfo == null) {
			metaInfo = new DataObjectMetaInfoImpl(THIS_TYPE)
							.setXMLQName(new QName(null, THIS_TYPE));
			
		}
		return metaInfo;
	}

	public boolean instanceOf(String type) {

		// Compares exactly, so "REACHPLUS" gives true and "reachplus" gives false; a null type
		// throws NullPointerException.
		if (type.equals(THIS_TYPE)){ 
			return true;
		}
		return false;
	}

	static {
		// The array order defines indexes 0 to 30, and names use spaces where the fields use
		// underscores, e.g. "RECORD KEY" for _RECORD_KEY. Inserting or reordering an entry without
		// matching the switch cases and accessor indexes would attach names to the wrong fields.
		getMetaInfoForClass().initFields(new FieldMetaInfo[]{
				new FieldMetaInfoImpl("MODIFICATION FLAG"),
				new FieldMetaInfoImpl("RECORD KEY"),
				new FieldMetaInfoImpl("BDP RECORD KEY"),
				new FieldMetaInfoImpl("PLATFORM"),
				new FieldMetaInfoImpl("SERVICE ID"),
				new FieldMetaInfoImpl("SERVICE NAME"),
				new FieldMetaInfoImpl("PARTICIPANT ID"),
				new FieldMetaInfoImpl("ATTRIBUTE 1"),
				new FieldMetaInfoImpl("ATTRIBUTE 2"),
				new FieldMetaInfoImpl("ATTRIBUTE 3"),
				new FieldMetaInfoImpl("ATTRIBUTE 4"),
				new FieldMetaInfoImpl("ATTRIBUTE 5"),
				new FieldMetaInfoImpl("ATTRIBUTE 6"),
				new FieldMetaInfoImpl("ATTRIBUTE 7"),
				new FieldMetaInfoImpl("ATTRIBUTE 8"),
				new FieldMetaInfoImpl("ATTRIBUTE 9"),
				new FieldMetaInfoImpl("ATTRIBUTE 10"),
				new FieldMetaInfoImpl("ATTRIBUTE 11"),
				new FieldMetaInfoImpl("ATTRIBUTE 12"),
				new FieldMetaInfoImpl("ATTRIBUTE 13"),
				new FieldMetaInfoImpl("ATTRIBUTE 14"),
				new FieldMetaInfoImpl("ATTRIBUTE 15"),
				new FieldMetaInfoImpl("ATTRIBUTE 16"),
				new FieldMetaInfoImpl("ATTRIBUTE 17"),
				new FieldMetaInfoImpl("ATTRIBUTE 18"),
				new FieldMetaInfoImpl("ATTRIBUTE 19"),
				new FieldMetaInfoImpl("ATTRIBUTE 20"),
				new FieldMetaInfoImpl("ACTIVATION DATE"),
				new FieldMetaInfoImpl("FIELD A"),
				new FieldMetaInfoImpl("FIELD B"),
				new FieldMetaInfoImpl("FIELD C"),
		});
	}

}
