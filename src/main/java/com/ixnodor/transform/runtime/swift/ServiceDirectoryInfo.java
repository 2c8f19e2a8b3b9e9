/*
 * Holds one record of 27 text columns, from a modification flag and record keys through
 * participant, date and attribute columns to two trailing fields, as a normalized data object
 * whose columns are also listed by name in class-wide metadata. Each column has a fixed index from
 * 0 to 26. That index links its place in the static metadata list, the null-flag slot its getter
 * and setter pass to the base class, and its case in getField0 and setField0. The static block
 * builds the metadata once. Typed setters keep the null flags in step, while index-based access
 * leaves them untouched.
 */
package com.ixnodor.transform.runtime.swift;

public class ServiceDirectoryInfo extends com.ixnodor.transform.runtime.AbstractNormalizedObject implements com.ixnodor.transform.runtime.NormalizedObject {

    /**
     * Shared by all instances and created lazily by getMetaInfoForClass. The static block below
     * forces that creation while the class is initialised, so instances find it already built.
     */
    protected static com.ixnodor.transform.runtime.DataObjectMetaInfoImpl metaInfo;

    /**
     * Backing values for the 27 columns, in index order 0 to 26. A null stored here is matched by
     * the base-class null flag for the same index only when it was written through a typed setter.
     */
    private java.lang.String _MODIFICATION_FLAG;
    private java.lang.String _RECORD_KEY;
    private java.lang.String _BDP_RECORD_KEY;
    private java.lang.String _INSTITUTION_NAME;
    private java.lang.String _CITY;
    private java.lang.String _ISO_COUNTRY_CODE;
    private java.lang.String _SERVICE_ID;
    private java.lang.String _SERVICE_CODE;
    private java.lang.String _SCHEME;
    private java.lang.String _CURRENCY;
    private java.lang.String _PARTICIPANT_ID;
    private java.lang.String _PARTICIPANT_NAME;
    private java.lang.String _PARTICIPANT_TYPE;
    private java.lang.String _DIRECT_INDIRECT;
    private java.lang.String _INTERMEDIARY_ID;
    private java.lang.String _ADDRESSABLE_ID;
    private java.lang.String _START_DATE;
    private java.lang.String _STOP_DATE;
    private java.lang.String _SOURCE_DATE;
    private java.lang.String _ATTRIBUTE_TYPE_1;
    private java.lang.String _ATTRIBUTE_VALUE_1;
    private java.lang.String _ATTRIBUTE_TYPE_2;
    private java.lang.String _ATTRIBUTE_VALUE_2;
    private java.lang.String _ATTRIBUTE_TYPE_3;
    private java.lang.String _ATTRIBUTE_VALUE_3;
    private java.lang.String _FIELD_A;
    private java.lang.String _FIELD_B;


    static {
        // Registers the column names in the same order as the field indices, so position n here
        // describes the field that getField0(n) and setField0(n) reach. For example, position 4 is
        // "CITY" and position 26 is "FIELD B". The names use spaces where the Java members use
        // underscores. Adding, removing or reordering an entry without the same change to the
        // switches and to the index passed by each getter and setter would pair names with the
        // wrong values.
        getMetaInfoForClass().initFields(new com.ixnodor.transform.runtime.FieldMetaInfo[] {
            new com.ixnodor.transform.runtime.FieldMetaInfoImpl("MODIFICATION FLAG"),
            new com.ixnodor.transform.runtime.FieldMetaInfoImpl("RECORD KEY"),
            new com.ixnodor.transform.runtime.FieldMetaInfoImpl("BDP RECORD KEY"),
            new com.ixnodor.transform.runtime.FieldMetaInfoImpl("INSTITUTION NAME"),
            new com.ixnodor.transform.runtime.FieldMetaInfoImpl("CITY"),
            new com.ixnodor.transform.runtime.FieldMetaInfoImpl("ISO COUNTRY CODE"),
            new com.ixnodor.transform.runtime.FieldMetaInfoImpl("SERVICE ID"),
            new com.ixnodor.transform.runtime.FieldMetaInfoImpl("SERVICE CODE"),
            new com.ixnodor.transform.runtime.FieldMetaInfoImpl("SCHEME"),
            new com.ixnodor.transform.runtime.FieldMetaInfoImpl("CURRENCY"),
            new com.ixnodor.transform.runtime.FieldMetaInfoImpl("PARTICIPANT ID"),
            new com.ixnodor.transform.runtime.FieldMetaInfoImpl("PARTICIPANT NAME"),
            new com.ixnodor.transform.runtime.FieldMetaInfoImpl("PARTICIPANT TYPE"),
            new com.ixnodor.transform.runtime.FieldMetaInfoImpl("DIRECT INDIRECT"),
            new com.ixnodor.transform.runtime.FieldMetaInfoImpl("INTERMEDIARY ID"),
            new com.ixnodor.transform.runtime.FieldMetaInfoImpl("ADDRESSABLE ID"),
            new com.ixnodor.transform.runtime.FieldMetaInfoImpl("START DATE"),
            new com.ixnodor.transform.runtime.FieldMetaInfoImpl("STOP DATE"),
            new com.ixnodor.transform.runtime.FieldMetaInfoImpl("SOURCE DATE"),
            new com.ixnodor.transform.runtime.FieldMetaInfoImpl("ATTRIBUTE TYPE 1"),
            new com.ixnodor.transform.runtime.FieldMetaInfoImpl("ATTRIBUTE VALUE 1"),
            new com.ixnodor.transform.runtime.FieldMetaInfoImpl("ATTRIBUTE TYPE 2"),
            new com.ixnodor.transform.runtime.FieldMetaInfoImpl("ATTRIBUTE VALUE 2"),
            new com.ixnodor.transform.runtime.FieldMetaInfoImpl("ATTRIBUTE TYPE 3"),
            new com.ixnodor.transform.runtime.FieldMetaInfoImpl("ATTRIBUTE VALUE 3"),
            new com.ixnodor.transform.runtime.FieldMetaInfoImpl("FIELD A"),
            new com.ixnodor.transform.runtime.FieldMetaInfoImpl("FIELD B")
        });
    }


    public static final String TARGET_NAMESPACE = null;
    /**
     * Used both as the metadata type name and as the local part of the XML qualified name, and it
     * is the only string instanceOf accepts. Because it is a compile-time constant, the static
     * block above can use it even though it is declared later in the file.
     */
    public static final String THIS_TYPE = "ServiceDirectory";

    /**
     * Runs reset so that a newly built instance starts in the same state as one that has been
     * reset.
     */
    public ServiceDirectoryInfo() {
        reset();
    }

    /**
     * Only delegates to the base class; none of the column fields declared in this class are
     * assigned here.
     */
    public void reset() {
        super.reset();
    }

    /**
     * Each getter first has the base class check the null flag at its own index (0 here) and only
     * then returns the stored value, so whatever ensureNotNull does for a column set to null
     * happens before any value is handed back.
     */
    public final java.lang.String getMODIFICATION_FLAG() {
        super.ensureNotNull(0);
        return _MODIFICATION_FLAG;
    }
    /**
     * Each setter records the null flag before storing the value, using the same index as its
     * getter. For example, setCITY(null) calls setNull(4, true) and leaves _CITY null, while
     * setCITY with a city name calls setNull(4, false).
     */
    public final void setMODIFICATION_FLAG(java.lang.String value) {
        super.setNull(0, value == null);
        _MODIFICATION_FLAG = value;
    }
    public final java.lang.String getRECORD_KEY() {
        super.ensureNotNull(1);
        return _RECORD_KEY;
    }
    public final void setRECORD_KEY(java.lang.String value) {
        super.setNull(1, value == null);
        _RECORD_KEY = value;
    }
    public final java.lang.String getBDP_RECORD_KEY() {
        super.ensureNotNull(2);
        return _BDP_RECORD_KEY;
    }
    public final void setBDP_RECORD_KEY(java.lang.String value) {
        super.setNull(2, value == null);
        _BDP_RECORD_KEY = value;
    }
    public final java.lang.String getINSTITUTION_NAME() {
        super.ensureNotNull(3);
        return _INSTITUTION_NAME;
    }
    public final void setINSTITUTION_NAME(java.lang.String value) {
        super.setNull(3, value == null);
        _INSTITUTION_NAME = value;
    }
    public final java.lang.String getCITY() {
        super.ensureNotNull(4);
        return _CITY;
    }
    public final void setCITY(java.lang.String value) {
        super.setNull(4, value == null);
        _CITY = value;
    }
    public final java.lang.String getISO_COUNTRY_CODE() {
        super.ensureNotNull(5);
        return _ISO_COUNTRY_CODE;
    }
    public final void setISO_COUNTRY_CODE(java.lang.String value) {
        super.setNull(5, value == null);
        _ISO_COUNTRY_CODE = value;
    }
    public final java.lang.String getSERVICE_ID() {
        super.ensureNotNull(6);
        return _SERVICE_ID;
    }
    public final void setSERVICE_ID(java.lang.String value) {
        super.setNull(6, value == null);
        _SERVICE_ID = value;
    }
    /**
     * Index 7. Like every column here, it is a plain String with no length or format check in this
     * class.
     */
    public final java.lang.String getSERVICE_CODE() {
        super.ensureNotNull(7);
        return _SERVICE_CODE;
    }
    public final void setSERVICE_CODE(java.lang.String value) {
        super.setNull(7, value == null);
        _SERVICE_CODE = value;
    }
    public final java.lang.String getSCHEME() {
        super.ensureNotNull(8);
        return _SCHEME;
    }
    public final void setSCHEME(java.lang.String value) {
        super.setNull(8, value == null);
        _SCHEME = value;
    }
    public final java.lang.String getCURRENCY() {
        super.ensureNotNull(9);
        return _CURRENCY;
    }
    public final void setCURRENCY(java.lang.String value) {
        super.setNull(9, value == null);
        _CURRENCY = value;
    }
    public final java.lang.String getPARTICIPANT_ID() {
        super.ensureNotNull(10);
        return _PARTICIPANT_ID;
    }
    public final void setPARTICIPANT_ID(java.lang.String value) {
        super.setNull(10, value == null);
        _PARTICIPANT_ID = value;
    }
    public final java.lang.String getPARTICIPANT_NAME() {
        super.ensureNotNull(11);
        return _PARTICIPANT_NAME;
    }
    public final void setPARTICIPANT_NAME(java.lang.String value) {
        super.setNull(11, value == null);
        _PARTICIPANT_NAME = value;
    }
    public final java.lang.String getPARTICIPANT_TYPE() {
        super.ensureNotNull(12);
        return _PARTICIPANT_TYPE;
    }
    public final void setPARTICIPANT_TYPE(java.lang.String value) {
        super.setNull(12, value == null);
        _PARTICIPANT_TYPE = value;
    }
    public final java.lang.String getDIRECT_INDIRECT() {
        super.ensureNotNull(13);
        return _DIRECT_INDIRECT;
    }
    public final void setDIRECT_INDIRECT(java.lang.String value) {
        super.setNull(13, value == null);
        _DIRECT_INDIRECT = value;
    }
    public final java.lang.String getINTERMEDIARY_ID() {
        super.ensureNotNull(14);
        return _INTERMEDIARY_ID;
    }
    public final void setINTERMEDIARY_ID(java.lang.String value) {
        super.setNull(14, value == null);
        _INTERMEDIARY_ID = value;
    }
    public final java.lang.String getADDRESSABLE_ID() {
        super.ensureNotNull(15);
        return _ADDRESSABLE_ID;
    }
    public final void setADDRESSABLE_ID(java.lang.String value) {
        super.setNull(15, value == null);
        _ADDRESSABLE_ID = value;
    }
    /**
     * Dates are held as text and this class neither parses nor compares them, so any string is
     * stored exactly as given.
     */
    public final java.lang.String getSTART_DATE() {
        super.ensureNotNull(16);
        return _START_DATE;
    }
    public final void setSTART_DATE(java.lang.String value) {
        super.setNull(16, value == null);
        _START_DATE = value;
    }
    public final java.lang.String getSTOP_DATE() {
        super.ensureNotNull(17);
        return _STOP_DATE;
    }
    public final void setSTOP_DATE(java.lang.String value) {
        super.setNull(17, value == null);
        _STOP_DATE = value;
    }
    public final java.lang.String getSOURCE_DATE() {
        super.ensureNotNull(18);
        return _SOURCE_DATE;
    }
    public final void setSOURCE_DATE(java.lang.String value) {
        super.setNull(18, value == null);
        _SOURCE_DATE = value;
    }
    /**
     * Indices 19 to 24 alternate type and value, so attribute pair k (1 to 3) uses index 17 + 2k
     * for its type and 18 + 2k for its value. Pair 2, for instance, uses 21 and 22.
     */
    public final java.lang.String getATTRIBUTE_TYPE_1() {
        super.ensureNotNull(19);
        return _ATTRIBUTE_TYPE_1;
    }
    public final void setATTRIBUTE_TYPE_1(java.lang.String value) {
        super.setNull(19, value == null);
        _ATTRIBUTE_TYPE_1 = value;
    }
    public final java.lang.String getATTRIBUTE_VALUE_1() {
        super.ensureNotNull(20);
        return _ATTRIBUTE_VALUE_1;
    }
    public final void setATTRIBUTE_VALUE_1(java.lang.String value) {
        super.setNull(20, value == null);
        _ATTRIBUTE_VALUE_1 = value;
    }
    public final java.lang.String getATTRIBUTE_TYPE_2() {
        super.ensureNotNull(21);
        return _ATTRIBUTE_TYPE_2;
    }
    public final void setATTRIBUTE_TYPE_2(java.lang.String value) {
        super.setNull(21, value == null);
        _ATTRIBUTE_TYPE_2 = value;
    }
    public final java.lang.String getATTRIBUTE_VALUE_2() {
        super.ensureNotNull(22);
        return _ATTRIBUTE_VALUE_2;
    }
    public final void setATTRIBUTE_VALUE_2(java.lang.String value) {
        super.setNull(22, value == null);
        _ATTRIBUTE_VALUE_2 = value;
    }
    public final java.lang.String getATTRIBUTE_TYPE_3() {
        super.ensureNotNull(23);
        return _ATTRIBUTE_TYPE_3;
    }
    public final void setATTRIBUTE_TYPE_3(java.lang.String value) {
        super.setNull(23, value == null);
        _ATTRIBUTE_TYPE_3 = value;
    }
    public final java.lang.String getATTRIBUTE_VALUE_3() {
        super.ensureNotNull(24);
        return _ATTRIBUTE_VALUE_3;
    }
    public final void setATTRIBUTE_VALUE_3(java.lang.String value) {
        super.setNull(24, value == null);
        _ATTRIBUTE_VALUE_3 = value;
    }
    /**
     * Indices 25 and 26 are the last columns. A new column would take index 27 in every
     * index-based place: the metadata array, both switches, and its own getter and setter.
     */
    public final java.lang.String getFIELD_A() {
        super.ensureNotNull(25);
        return _FIELD_A;
    }
    public final void setFIELD_A(java.lang.String value) {
        super.setNull(25, value == null);
        _FIELD_A = value;
    }
    public final java.lang.String getFIELD_B() {
        super.ensureNotNull(26);
        return _FIELD_B;
    }
    public final void setFIELD_B(java.lang.String value) {
        super.setNull(26, value == null);
        _FIELD_B = value;
    }
    /**
     * Returns the raw stored value for an index without consulting the null flags, so a column set
     * to null yields null here instead of going through the getter's ensureNotNull check. Indices
     * outside 0 to 26 go to the base class, and this method may throw FieldNotFoundException.
     */
    protected Object getField0(int index) throws com.ixnodor.transform.runtime.FieldNotFoundException {
        switch (index) {
        // Each case returns the field registered at the same position in the static block.
        case 0:
            return _MODIFICATION_FLAG;
        case 1:
            return _RECORD_KEY;
        case 2:
            return _BDP_RECORD_KEY;
        case 3:
            return _INSTITUTION_NAME;
        case 4:
            return _CITY;
        case 5:
            return _ISO_COUNTRY_CODE;
        case 6:
            return _SERVICE_ID;
        case 7:
            return _SERVICE_CODE;
        case 8:
            return _SCHEME;
        case 9:
            return _CURRENCY;
        case 10:
            return _PARTICIPANT_ID;
        case 11:
            return _PARTICIPANT_NAME;
        case 12:
            return _PARTICIPANT_TYPE;
        case 13:
            return _DIRECT_INDIRECT;
        case 14:
            return _INTERMEDIARY_ID;
        case 15:
            return _ADDRESSABLE_ID;
        case 16:
            return _START_DATE;
        case 17:
            return _STOP_DATE;
        case 18:
            return _SOURCE_DATE;
        case 19:
            return _ATTRIBUTE_TYPE_1;
        case 20:
            return _ATTRIBUTE_VALUE_1;
        case 21:
            return _ATTRIBUTE_TYPE_2;
        case 22:
            return _ATTRIBUTE_VALUE_2;
        case 23:
            return _ATTRIBUTE_TYPE_3;
        case 24:
            return _ATTRIBUTE_VALUE_3;
        case 25:
            return _FIELD_A;
        case 26:
            return _FIELD_B;
        // Any other index, including a negative one, is passed up to the base-class
        // implementation.
        default:
            return super.getField0(index);
        }
    }
    /**
     * Writes a column by index, casting the value to String, so a value of another type throws
     * ClassCastException. Unlike the typed setters, it does not call setNull, so the null flag for
     * that index is left as it was.
     */
    protected void setField0(int index,Object value) throws com.ixnodor.transform.runtime.FieldNotFoundException {
        switch (index) {
        case 0:
            // A null value is stored as is, because casting null to String succeeds.
            _MODIFICATION_FLAG = (java.lang.String) value;
            break;
        case 1:
            _RECORD_KEY = (java.lang.String) value;
            break;
        case 2:
            _BDP_RECORD_KEY = (java.lang.String) value;
            break;
        case 3:
            _INSTITUTION_NAME = (java.lang.String) value;
            break;
        case 4:
            _CITY = (java.lang.String) value;
            break;
        case 5:
            _ISO_COUNTRY_CODE = (java.lang.String) value;
            break;
        case 6:
            _SERVICE_ID = (java.lang.String) value;
            break;
        case 7:
            _SERVICE_CODE = (java.lang.String) value;
            break;
        case 8:
            _SCHEME = (java.lang.String) value;
            break;
        case 9:
            _CURRENCY = (java.lang.String) value;
            break;
        case 10:
            _PARTICIPANT_ID = (java.lang.String) value;
            break;
        case 11:
            _PARTICIPANT_NAME = (java.lang.String) value;
            break;
        case 12:
            _PARTICIPANT_TYPE = (java.lang.String) value;
            break;
        case 13:
            _DIRECT_INDIRECT = (java.lang.String) value;
            break;
        case 14:
            _INTERMEDIARY_ID = (java.lang.String) value;
            break;
        case 15:
            _ADDRESSABLE_ID = (java.lang.String) value;
            break;
        case 16:
            _START_DATE = (java.lang.String) value;
            break;
        case 17:
            _STOP_DATE = (java.lang.String) value;
            break;
        case 18:
            _SOURCE_DATE = (java.lang.String) value;
            break;
        case 19:
            _ATTRIBUTE_TYPE_1 = (java.lang.String) value;
            break;
        case 20:
            _ATTRIBUTE_VALUE_1 = (java.lang.String) value;
            break;
        case 21:
            _ATTRIBUTE_TYPE_2 = (java.lang.String) value;
            break;
        case 22:
            _ATTRIBUTE_VALUE_2 = (java.lang.String) value;
            break;
        case 23:
            _ATTRIBUTE_TYPE_3 = (java.lang.String) value;
            break;
        case 24:
            _ATTRIBUTE_VALUE_3 = (java.lang.String) value;
            break;
        case 25:
            _FIELD_A = (java.lang.String) value;
            break;
        case 26:
            _FIELD_B = (java.lang.String) value;
            break;
        // Indices past 26 fall through to the base class, mirroring getField0.
        default:
            super.setField0(index, value);
            break;
        }
    }
    /**
     * Declares no sections of its own and passes every section index straight to the base class.
     */
    public com.ixnodor.transform.runtime.DataObject createSectionElement(
        int sectionIndex, com.ixnodor.transform.runtime.DataObjectSection parentSection)
        throws com.ixnodor.transform.runtime.FieldNotFoundException {
        return super.createSectionElement(sectionIndex, parentSection);
    }
    /**
     * Returns the class-wide metadata, the same object for every instance.
     */
    public com.ixnodor.transform.runtime.DataObjectMetaInfo getMetaInfo() {
        return metaInfo;
    }

    /**
     * Creates the metadata on the first call, naming it THIS_TYPE with an XML name of that local
     * part and a null namespace, and returns the same object on later calls. The static block is
     * the first caller, so in normal use the metadata is created during class initialisation,
     * before any instance exists.
     */
    public static com.ixnodor.transform.runtime.DataObjectMetaInfoImpl getMetaInfoForClass() {
        if (metaInfo == null) {
            metaInfo = new com.ixnodor.transform.runtime.DataObjectMetaInfoImpl(
                ServiceDirectoryInfo.THIS_TYPE).setXMLQName(
                new com.ixnodor.transform.util.xml.QName(null, ServiceDirectoryInfo.THIS_TYPE));
        }
        return metaInfo;
    }
    /**
     * Matches only the exact, case-sensitive string "ServiceDirectory"; any other name returns
     * false. A null argument throws NullPointerException, because equals is called on it.
     */
    public boolean instanceOf(String type) {
        if (type.equals(THIS_TYPE)) {
            return true;
        }
        return false;
    }

    private final static long serialVersionUID = 9031163435264307262L;
}
