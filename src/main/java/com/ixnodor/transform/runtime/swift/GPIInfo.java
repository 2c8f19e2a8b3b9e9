/*
 * Holds one record of 32 string fields, registering the field names once in a shared static
 * metadata object and exposing each field through a typed getter and setter as well as by index.
 * The static block builds that metadata through getMetaInfoForClass when the class is initialised,
 * and every instance returns the same object from getMetaInfo. Each field has a fixed index, the
 * position of its name in the initFields array, and the typed accessors, getField0 and setField0
 * all use that index. The typed setters record a per-index null flag in the base class, and the
 * getters consult the base class with the same index before returning.
 */
package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.runtime.AbstractNormalizedObject;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.DataObjectMetaInfoImpl;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.DataObjectSectionImpl;
import com.ixnodor.transform.runtime.DesignerTypes;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.FieldMetaInfoImpl;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.runtime.NormalizedObject;
import com.ixnodor.transform.util.xml.QName;

/**
 * Instances report the type name GPI both through instanceOf and through the metadata's XML name,
 * and createSectionElement handles no section index itself, leaving every section request to the
 * base class.
 */
public class GPIInfo extends AbstractNormalizedObject implements NormalizedObject {

	/**
	 * Shared by all instances and created lazily by getMetaInfoForClass; the static block below
	 * forces that creation during class initialisation, so by the time any instance exists
	 * getMetaInfo returns the populated object.
	 */
	protected static DataObjectMetaInfoImpl metaInfo;

    static {
		// The order of this array defines the field indices: MODIFICATION FLAG is 0, ATTRIBUTE 1
		// is 7, ATTRIBUTE 20 is 26 and GPI_PK is 31, matching the numbers passed in the accessors
		// and in both switch statements below. Inserting or moving an entry therefore means
		// renumbering every accessor and every switch case. Entries differ in the constructor
		// arguments they use, and GPI_PK is the only one given a fourth argument.
		getMetaInfoForClass().initFields(new FieldMetaInfo[] {
				new FieldMetaInfoImpl("MODIFICATION FLAG",DesignerTypes.STRING_TYPE,false),
				new FieldMetaInfoImpl("RECORD KEY",DesignerTypes.STRING_TYPE,false),
				new FieldMetaInfoImpl("BDP RECORD KEY"),
				new FieldMetaInfoImpl("PLATFORM",DesignerTypes.STRING_TYPE,false),
				new FieldMetaInfoImpl("SERVICE ID",DesignerTypes.STRING_TYPE,false),
				new FieldMetaInfoImpl("SERVICE NAME",DesignerTypes.STRING_TYPE,false),
				new FieldMetaInfoImpl("PARTICIPANT ID",DesignerTypes.STRING_TYPE,false),
				new FieldMetaInfoImpl("ATTRIBUTE 1",DesignerTypes.STRING_TYPE,false),
				new FieldMetaInfoImpl("ATTRIBUTE 2",DesignerTypes.STRING_TYPE,false),
				new FieldMetaInfoImpl("ATTRIBUTE 3",DesignerTypes.STRING_TYPE,false),
				new FieldMetaInfoImpl("ATTRIBUTE 4",DesignerTypes.STRING_TYPE,false),
				new FieldMetaInfoImpl("ATTRIBUTE 5",DesignerTypes.STRING_TYPE,false),
				new FieldMetaInfoImpl("ATTRIBUTE 6"),
				new FieldMetaInfoImpl("ATTRIBUTE 7"),
				new FieldMetaInfoImpl("ATTRIBUTE 8",DesignerTypes.STRING_TYPE,false),
				new FieldMetaInfoImpl("ATTRIBUTE 9"),
				new FieldMetaInfoImpl("ATTRIBUTE 10",DesignerTypes.STRING_TYPE,false),
				new FieldMetaInfoImpl("ATTRIBUTE 11",DesignerTypes.STRING_TYPE,false),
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
				new FieldMetaInfoImpl("GPI_PK",DesignerTypes.STRING_TYPE,true,true),
		});
	}

    /**
     * Backing values for the 32 metadata entries, declared in the same order; spaces in a metadata
     * name become underscores behind a leading underscore, so "BDP RECORD KEY" is held in
     * _BDP_RECORD_KEY.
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
    private String _GPI_PK;
    /**
     * A null constant, so the QName built in getMetaInfoForClass is given a null namespace.
     */
    public static final String TARGET_NAMESPACE = null;
    /**
     * Serves as the metadata name, as the QName local part, and as the only string instanceOf
     * accepts.
     */
    public static final String THIS_TYPE = "GPI";
	private static final long serialVersionUID = -3535277453015295053L;


/**
	 * Resets the field values in this object to a default value. Subclasses
	 * of this class should call super.reset() in the overriding reset() method
	 * implemented in the subclass.
	 */
	public void reset() {
		super.reset();
	}

	/**
	 * The reset call adds nothing beyond the base class, so a new object starts from whatever
	 * state AbstractNormalizedObject.reset establishes.
	 */
	public GPIInfo() {
		reset();
	}

	// Property Accessor methods for MODIFICATION_FLAG
	public final String getMODIFICATION_FLAG() {
    	// Consults the base class with index 0 before returning the stored value; every getter
    	// below follows this pattern with its own index from the metadata order.
    	super.ensureNotNull(0);
		return _MODIFICATION_FLAG;
	}

	public final void setMODIFICATION_FLAG(String value) {
        // The null flag for index 0 is updated from whether value is null before the value is
        // stored, so passing null both clears the value and marks the field null; every setter
        // below repeats this with its own index.
        super.setNull(0, (value == null));
		_MODIFICATION_FLAG = value;
	}

	// Property Accessor methods for RECORD_KEY
	public final String getRECORD_KEY() {
    	super.ensureNotNull(1);
		return _RECORD_KEY;
	}

	public final void setRECORD_KEY(String value) {
        super.setNull(1, (value == null));
		_RECORD_KEY = value;
	}

	// Property Accessor methods for BDP_RECORD_KEY
	public final String getBDP_RECORD_KEY() {
    	super.ensureNotNull(2);
		return _BDP_RECORD_KEY;
	}

	public final void setBDP_RECORD_KEY(String value) {
        super.setNull(2, (value == null));
		_BDP_RECORD_KEY = value;
	}

	// Property Accessor methods for PLATFORM
	public final String getPLATFORM() {
    	super.ensureNotNull(3);
		return _PLATFORM;
	}

	public final void setPLATFORM(String value) {
        super.setNull(3, (value == null));
		_PLATFORM = value;
	}

	// Property Accessor methods for SERVICE_ID
	public final String getSERVICE_ID() {
    	super.ensureNotNull(4);
		return _SERVICE_ID;
	}

	public final void setSERVICE_ID(String value) {
        super.setNull(4, (value == null));
		_SERVICE_ID = value;
	}

	// Property Accessor methods for SERVICE_NAME
	public final String getSERVICE_NAME() {
    	super.ensureNotNull(5);
		return _SERVICE_NAME;
	}

	public final void setSERVICE_NAME(String value) {
        super.setNull(5, (value == null));
		_SERVICE_NAME = value;
	}

	// Property Accessor methods for PARTICIPANT_ID
	public final String getPARTICIPANT_ID() {
    	super.ensureNotNull(6);
		return _PARTICIPANT_ID;
	}

	public final void setPARTICIPANT_ID(String value) {
        super.setNull(6, (value == null));
		_PARTICIPANT_ID = value;
	}

	// Property Accessor methods for ATTRIBUTE_1
	public final String getATTRIBUTE_1() {
    	// ATTRIBUTE_1 sits at index 7 because the seven key, platform, service and participant
    	// fields come first in the metadata array, so ATTRIBUTE_n uses index n + 6; for example
    	// ATTRIBUTE_12 uses 18.
    	super.ensureNotNull(7);
		return _ATTRIBUTE_1;
	}

	public final void setATTRIBUTE_1(String value) {
        super.setNull(7, (value == null));
		_ATTRIBUTE_1 = value;
	}

	// Property Accessor methods for ATTRIBUTE_2
	public final String getATTRIBUTE_2() {
    	super.ensureNotNull(8);
		return _ATTRIBUTE_2;
	}

	public final void setATTRIBUTE_2(String value) {
        super.setNull(8, (value == null));
		_ATTRIBUTE_2 = value;
	}

	// Property Accessor methods for ATTRIBUTE_3
	public final String getATTRIBUTE_3() {
    	super.ensureNotNull(9);
		return _ATTRIBUTE_3;
	}

	public final void setATTRIBUTE_3(String value) {
        super.setNull(9, (value == null));
		_ATTRIBUTE_3 = value;
	}

	// Property Accessor methods for ATTRIBUTE_4
	public final String getATTRIBUTE_4() {
    	super.ensureNotNull(10);
		return _ATTRIBUTE_4;
	}

	public final void setATTRIBUTE_4(String value) {
        super.setNull(10, (value == null));
		_ATTRIBUTE_4 = value;
	}

	// Property Accessor methods for ATTRIBUTE_5
	public final String getATTRIBUTE_5() {
    	super.ensureNotNull(11);
		return _ATTRIBUTE_5;
	}

	public final void setATTRIBUTE_5(String value) {
        super.setNull(11, (value == null));
		_ATTRIBUTE_5 = value;
	}

	// Property Accessor methods for ATTRIBUTE_6
	public final String getATTRIBUTE_6() {
    	super.ensureNotNull(12);
		return _ATTRIBUTE_6;
	}

	public final void setATTRIBUTE_6(String value) {
        super.setNull(12, (value == null));
		_ATTRIBUTE_6 = value;
	}

	// Property Accessor methods for ATTRIBUTE_7
	public final String getATTRIBUTE_7() {
    	super.ensureNotNull(13);
		return _ATTRIBUTE_7;
	}

	public final void setATTRIBUTE_7(String value) {
        super.setNull(13, (value == null));
		_ATTRIBUTE_7 = value;
	}

	// Property Accessor methods for ATTRIBUTE_8
	public final String getATTRIBUTE_8() {
    	super.ensureNotNull(14);
		return _ATTRIBUTE_8;
	}

	public final void setATTRIBUTE_8(String value) {
        super.setNull(14, (value == null));
		_ATTRIBUTE_8 = value;
	}

	// Property Accessor methods for ATTRIBUTE_9
	public final String getATTRIBUTE_9() {
    	super.ensureNotNull(15);
		return _ATTRIBUTE_9;
	}

	public final void setATTRIBUTE_9(String value) {
        super.setNull(15, (value == null));
		_ATTRIBUTE_9 = value;
	}

	// Property Accessor methods for ATTRIBUTE_10
	public final String getATTRIBUTE_10() {
    	super.ensureNotNull(16);
		return _ATTRIBUTE_10;
	}

	public final void setATTRIBUTE_10(String value) {
        super.setNull(16, (value == null));
		_ATTRIBUTE_10 = value;
	}

	// Property Accessor methods for ATTRIBUTE_11
	public final String getATTRIBUTE_11() {
    	super.ensureNotNull(17);
		return _ATTRIBUTE_11;
	}

	public final void setATTRIBUTE_11(String value) {
        super.setNull(17, (value == null));
		_ATTRIBUTE_11 = value;
	}

	// Property Accessor methods for ATTRIBUTE_12
	public final String getATTRIBUTE_12() {
    	super.ensureNotNull(18);
		return _ATTRIBUTE_12;
	}

	public final void setATTRIBUTE_12(String value) {
        super.setNull(18, (value == null));
		_ATTRIBUTE_12 = value;
	}

	// Property Accessor methods for ATTRIBUTE_13
	public final String getATTRIBUTE_13() {
    	super.ensureNotNull(19);
		return _ATTRIBUTE_13;
	}

	public final void setATTRIBUTE_13(String value) {
        super.setNull(19, (value == null));
		_ATTRIBUTE_13 = value;
	}

	// Property Accessor methods for ATTRIBUTE_14
	public final String getATTRIBUTE_14() {
    	super.ensureNotNull(20);
		return _ATTRIBUTE_14;
	}

	public final void setATTRIBUTE_14(String value) {
        super.setNull(20, (value == null));
		_ATTRIBUTE_14 = value;
	}

	// Property Accessor methods for ATTRIBUTE_15
	public final String getATTRIBUTE_15() {
    	super.ensureNotNull(21);
		return _ATTRIBUTE_15;
	}

	public final void setATTRIBUTE_15(String value) {
        super.setNull(21, (value == null));
		_ATTRIBUTE_15 = value;
	}

	// Property Accessor methods for ATTRIBUTE_16
	public final String getATTRIBUTE_16() {
    	super.ensureNotNull(22);
		return _ATTRIBUTE_16;
	}

	public final void setATTRIBUTE_16(String value) {
        super.setNull(22, (value == null));
		_ATTRIBUTE_16 = value;
	}

	// Property Accessor methods for ATTRIBUTE_17
	public final String getATTRIBUTE_17() {
    	super.ensureNotNull(23);
		return _ATTRIBUTE_17;
	}

	public final void setATTRIBUTE_17(String value) {
        super.setNull(23, (value == null));
		_ATTRIBUTE_17 = value;
	}

	// Property Accessor methods for ATTRIBUTE_18
	public final String getATTRIBUTE_18() {
    	super.ensureNotNull(24);
		return _ATTRIBUTE_18;
	}

	public final void setATTRIBUTE_18(String value) {
        super.setNull(24, (value == null));
		_ATTRIBUTE_18 = value;
	}

	// Property Accessor methods for ATTRIBUTE_19
	public final String getATTRIBUTE_19() {
    	super.ensureNotNull(25);
		return _ATTRIBUTE_19;
	}

	public final void setATTRIBUTE_19(String value) {
        super.setNull(25, (value == null));
		_ATTRIBUTE_19 = value;
	}

	// Property Accessor methods for ATTRIBUTE_20
	public final String getATTRIBUTE_20() {
    	super.ensureNotNull(26);
		return _ATTRIBUTE_20;
	}

	public final void setATTRIBUTE_20(String value) {
        super.setNull(26, (value == null));
		_ATTRIBUTE_20 = value;
	}

	// Property Accessor methods for ACTIVATION_DATE
	public final String getACTIVATION_DATE() {
    	// ACTIVATION_DATE directly follows ATTRIBUTE_20 at index 26 and so uses 27; FIELD_A to
    	// FIELD_C then take 28 to 30.
    	super.ensureNotNull(27);
		return _ACTIVATION_DATE;
	}

	public final void setACTIVATION_DATE(String value) {
        super.setNull(27, (value == null));
		_ACTIVATION_DATE = value;
	}

	// Property Accessor methods for FIELD_A
	public final String getFIELD_A() {
    	super.ensureNotNull(28);
		return _FIELD_A;
	}

	public final void setFIELD_A(String value) {
        super.setNull(28, (value == null));
		_FIELD_A = value;
	}

	// Property Accessor methods for FIELD_B
	public final String getFIELD_B() {
    	super.ensureNotNull(29);
		return _FIELD_B;
	}

	public final void setFIELD_B(String value) {
        super.setNull(29, (value == null));
		_FIELD_B = value;
	}

	// Property Accessor methods for FIELD_C
	public final String getFIELD_C() {
    	super.ensureNotNull(30);
		return _FIELD_C;
	}

	public final void setFIELD_C(String value) {
        super.setNull(30, (value == null));
		_FIELD_C = value;
	}

	// Property Accessor methods for GPI_PK
	public final String getGPI_PK() {
    	// GPI_PK is the last metadata entry, index 31, and the one declared with the extra
    	// constructor argument.
    	super.ensureNotNull(31);
		return _GPI_PK;
	}

	public final void setGPI_PK(String value) {
        super.setNull(31, (value == null));
		_GPI_PK = value;
	}



    /**
     * Returns the stored value for an index without consulting the null flags, so a field that was
     * never set comes back as null. The case numbers must stay aligned with the metadata order and
     * with the typed accessors, or index-based reads return the wrong field.
     */
    protected Object getField0(int fieldIndex)
            throws FieldNotFoundException {
        switch(fieldIndex) {
			case 0:
				return _MODIFICATION_FLAG;
			case 1:
				return _RECORD_KEY;
			case 2:
				return _BDP_RECORD_KEY;
			case 3:
				return _PLATFORM;
			case 4:
				return _SERVICE_ID;
			case 5:
				return _SERVICE_NAME;
			case 6:
				return _PARTICIPANT_ID;
			case 7:
				return _ATTRIBUTE_1;
			case 8:
				return _ATTRIBUTE_2;
			case 9:
				return _ATTRIBUTE_3;
			case 10:
				return _ATTRIBUTE_4;
			case 11:
				return _ATTRIBUTE_5;
			case 12:
				return _ATTRIBUTE_6;
			case 13:
				return _ATTRIBUTE_7;
			case 14:
				return _ATTRIBUTE_8;
			case 15:
				return _ATTRIBUTE_9;
			case 16:
				return _ATTRIBUTE_10;
			case 17:
				return _ATTRIBUTE_11;
			case 18:
				return _ATTRIBUTE_12;
			case 19:
				return _ATTRIBUTE_13;
			case 20:
				return _ATTRIBUTE_14;
			case 21:
				return _ATTRIBUTE_15;
			case 22:
				return _ATTRIBUTE_16;
			case 23:
				return _ATTRIBUTE_17;
			case 24:
				return _ATTRIBUTE_18;
			case 25:
				return _ATTRIBUTE_19;
			case 26:
				return _ATTRIBUTE_20;
			case 27:
				return _ACTIVATION_DATE;
			case 28:
				return _FIELD_A;
			case 29:
				return _FIELD_B;
			case 30:
				return _FIELD_C;
			case 31:
				return _GPI_PK;
            // Negative indices and indices above 31 are passed unchanged to the base class, which
            // decides how they are handled, for example through the declared
            // FieldNotFoundException.
            default:
                return super.getField0(fieldIndex);
        }
     }

    /**
     * Stores a value by index; these cases do not call setNull, so the null flag is left as it
     * was. Each case casts to String, so a non-String value raises ClassCastException, while null
     * is stored as null.
     */
    protected void setField0(int fieldIndex, Object value)
            throws FieldNotFoundException {
        switch(fieldIndex) {
			case 0:
				_MODIFICATION_FLAG = ((String)value);
				break;
			case 1:
				_RECORD_KEY = ((String)value);
				break;
			case 2:
				_BDP_RECORD_KEY = ((String)value);
				break;
			case 3:
				_PLATFORM = ((String)value);
				break;
			case 4:
				_SERVICE_ID = ((String)value);
				break;
			case 5:
				_SERVICE_NAME = ((String)value);
				break;
			case 6:
				_PARTICIPANT_ID = ((String)value);
				break;
			case 7:
				_ATTRIBUTE_1 = ((String)value);
				break;
			case 8:
				_ATTRIBUTE_2 = ((String)value);
				break;
			case 9:
				_ATTRIBUTE_3 = ((String)value);
				break;
			case 10:
				_ATTRIBUTE_4 = ((String)value);
				break;
			case 11:
				_ATTRIBUTE_5 = ((String)value);
				break;
			case 12:
				_ATTRIBUTE_6 = ((String)value);
				break;
			case 13:
				_ATTRIBUTE_7 = ((String)value);
				break;
			case 14:
				_ATTRIBUTE_8 = ((String)value);
				break;
			case 15:
				_ATTRIBUTE_9 = ((String)value);
				break;
			case 16:
				_ATTRIBUTE_10 = ((String)value);
				break;
			case 17:
				_ATTRIBUTE_11 = ((String)value);
				break;
			case 18:
				_ATTRIBUTE_12 = ((String)value);
				break;
			case 19:
				_ATTRIBUTE_13 = ((String)value);
				break;
			case 20:
				_ATTRIBUTE_14 = ((String)value);
				break;
			case 21:
				_ATTRIBUTE_15 = ((String)value);
				break;
			case 22:
				_ATTRIBUTE_16 = ((String)value);
				break;
			case 23:
				_ATTRIBUTE_17 = ((String)value);
				break;
			case 24:
				_ATTRIBUTE_18 = ((String)value);
				break;
			case 25:
				_ATTRIBUTE_19 = ((String)value);
				break;
			case 26:
				_ATTRIBUTE_20 = ((String)value);
				break;
			case 27:
				_ACTIVATION_DATE = ((String)value);
				break;
			case 28:
				_FIELD_A = ((String)value);
				break;
			case 29:
				_FIELD_B = ((String)value);
				break;
			case 30:
				_FIELD_C = ((String)value);
				break;
			case 31:
				_GPI_PK = ((String)value);
				break;
            default:
                super.setField0(fieldIndex, value);
        }
    }

    /**
     * No section index is matched here, so every call goes straight to the base class
     * implementation.
     */
    public DataObject createSectionElement(int sectionIndex, DataObjectSection section)
        throws FieldNotFoundException {
        switch(sectionIndex) {
            default:
                return super.createSectionElement(sectionIndex, section);
        }
    }

    /**
     * Returns the shared static metadata, the same object for every instance.
     */
    public DataObjectMetaInfo getMetaInfo() {
        return metaInfo;
    }


	/**
	 * Marks the section's index as not null in the base class before building the section, then
	 * looks up that index's section metadata from the class-wide metadata object.
	 */
	public DataObjectSectionImpl createSectionImpl(int sectionIndex) {
		super.setNotNull(sectionIndex);
		return new DataObjectSectionImpl(
			this, getMetaInfoForClass().getSectionMetaInfo(sectionIndex));
	}
    /**
     * Creates the metadata on the first call, named THIS_TYPE with a QName of null namespace and
     * local part GPI, and returns that same object on every later call. The first call comes from
     * the static block, so the field registration lands on this object.
     */
    public static DataObjectMetaInfoImpl getMetaInfoForClass() {
		if (metaInfo == null) {
			metaInfo = new DataObjectMetaInfoImpl(THIS_TYPE).setXMLQName(new QName(TARGET_NAMESPACE, THIS_TYPE));
		}
		return metaInfo;
    }
	/**
	 * Compares the exact string only, so "GPI" is accepted while "gpi" or any other name is
	 * rejected, and a null argument throws NullPointerException from the equals call.
	 */
	public boolean instanceOf(String type) {
		if(type.equals(THIS_TYPE))
			return true;
        return false;
    }
}
