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
 * Normalized record holding 39 String fields. Each field has a fixed index from 0 to 38, equal to
 * its position in the static meta info list. The typed accessors, getField0 and setField0 all use
 * those same indexes. All instances share one static meta info object named "BIC".
 */
public class BankDirectoryPlusInfo extends AbstractNormalizedObject implements NormalizedObject {

    protected static DataObjectMetaInfoImpl metaInfo;

    private String _MODIFICATION_FLAG;

    private String _RECORD_KEY;

    private String _OFFICE_TYPE;

    private String _PARENT_OFFICE_KEY;

    private String _HEAD_OFFICE_KEY;

    private String _LEGAL_TYPE;

    private String _LEGAL_PARENT_KEY;

    private String _GROUP_TYPE;

    private String _GROUP_PARENT_KEY;

    private String _INSTITUTION_STATUS;

    private String _COOPERATIVE_GROUP_KEY;

    private String _ISO_LEI_CODE;

    private String _BIC8;

    private String _BRANCH_BIC;

    private String _BIC_CODE;

    private String _CHIPS_UID;

    private String _NATIONAL_ID;

    private String _CONNECTED_BIC;

    private String _INSTITUTION_NAME;

    private String _BRANCH_INFORMATION;

    private String _POB_NUMBER;

    private String _STREET_ADDRESS_1;

    private String _STREET_ADDRESS_2;

    private String _STREET_ADDRESS_3;

    private String _STREET_ADDRESS_4;

    private String _CITY;

    private String _CPS;

    private String _ZIP_CODE;

    private String _COUNTRY_NAME;

    private String _ISO_COUNTRY_CODE;

    private String _TIMEZONE;

    private String _SUBTYPE_INDICATOR;

    private String _NETWORK_CONNECTIVITY;

    private String _BRANCH_QUALIFIERS;

    private String _SERVICE_CODES;

    private String _SSI_GROUP_KEY;

    private String _IBAN_KEY;

    private String _FIELD_A;

    private String _FIELD_B;

    static {
        // The order of this array defines the field indexes: entry 0 is "MODIFICATION FLAG" and
        // entry 38 is "FIELD B". Inserting, removing or reordering an entry shifts every later
        // index, so the numbers passed to ensureNotNull and setNull, and the cases in both switch
        // statements, must move with it. This call builds the meta info and its QName before
        // TARGET_NAMESPACE is assigned below, so the QName reads that field's default null.
        getMetaInfoForClass()
                    .initFields(
                            new FieldMetaInfo[] {
                                    new FieldMetaInfoImpl("MODIFICATION FLAG",
                                            DesignerTypes.STRING_TYPE, false),
                                    new FieldMetaInfoImpl("RECORD KEY",
                                            DesignerTypes.STRING_TYPE, false),
                                    new FieldMetaInfoImpl("OFFICE TYPE",
                                            DesignerTypes.STRING_TYPE, false),
                                    new FieldMetaInfoImpl("PARENT OFFICE KEY",
                                            DesignerTypes.STRING_TYPE, false),
                                    new FieldMetaInfoImpl("HEAD OFFICE KEY",
                                            DesignerTypes.STRING_TYPE, false),
                                    new FieldMetaInfoImpl("LEGAL TYPE",
                                            DesignerTypes.STRING_TYPE, false),
                                    new FieldMetaInfoImpl(
                                            "LEGAL PARENT KEY",
                                            DesignerTypes.STRING_TYPE, false),
                                    new FieldMetaInfoImpl("GROUP TYPE",
                                            DesignerTypes.STRING_TYPE, true),
                                    new FieldMetaInfoImpl("GROUP PARENT KEY",
                                            DesignerTypes.STRING_TYPE, true),
                                    new FieldMetaInfoImpl(
                                            "INSTITUTION STATUS",
                                            DesignerTypes.STRING_TYPE, false),
                                    new FieldMetaInfoImpl(
                                            "COOPERATIVE GROUP KEY",
                                            DesignerTypes.STRING_TYPE, true),
                                    new FieldMetaInfoImpl("ISO LEI CODE",
                                            DesignerTypes.STRING_TYPE, true),
                                    new FieldMetaInfoImpl("BIC8",
                                            DesignerTypes.STRING_TYPE, true),
                                    new FieldMetaInfoImpl("BRANCH BIC",
                                            DesignerTypes.STRING_TYPE, true),
                                    new FieldMetaInfoImpl("BIC",
                                            DesignerTypes.STRING_TYPE, true),
                                    new FieldMetaInfoImpl("CHIPS UID",
                                            DesignerTypes.STRING_TYPE, true),
                                    new FieldMetaInfoImpl("NATIONAL ID",
                                            DesignerTypes.STRING_TYPE, true),
                                    new FieldMetaInfoImpl("CONNECTED BIC",
                                            DesignerTypes.STRING_TYPE, true),
                                    new FieldMetaInfoImpl(
                                            "INSTITUTION NAME",
                                            DesignerTypes.STRING_TYPE, false),
                                    new FieldMetaInfoImpl("BRANCH INFORMATION",
                                            DesignerTypes.STRING_TYPE, true),
                                    new FieldMetaInfoImpl("POB NUMBER",
                                            DesignerTypes.STRING_TYPE, true),
                                    new FieldMetaInfoImpl("STREET ADDRESS 1",
                                            DesignerTypes.STRING_TYPE, true),
                                    new FieldMetaInfoImpl("STREET ADDRESS 2",
                                            DesignerTypes.STRING_TYPE, true),
                                    new FieldMetaInfoImpl("STREET ADDRESS 3",
                                            DesignerTypes.STRING_TYPE, true),
                                    new FieldMetaInfoImpl("STREET ADDRESS 4",
                                            DesignerTypes.STRING_TYPE, true),
                                    new FieldMetaInfoImpl("CITY",
                                            DesignerTypes.STRING_TYPE, true),
                                    new FieldMetaInfoImpl("CPS",
                                            DesignerTypes.STRING_TYPE, true),
                                    new FieldMetaInfoImpl("ZIP CODE",
                                            DesignerTypes.STRING_TYPE, true),
                                    new FieldMetaInfoImpl("COUNTRY NAME",
                                            DesignerTypes.STRING_TYPE, false),
                                    new FieldMetaInfoImpl("ISO COUNTRY CODE",
                                            DesignerTypes.STRING_TYPE, false),
                                    new FieldMetaInfoImpl(
                                            "TIMEZONE",
                                            DesignerTypes.STRING_TYPE, false),
                                    new FieldMetaInfoImpl("SUBTYPE INDICATOR",
                                            DesignerTypes.STRING_TYPE, true),
                                    new FieldMetaInfoImpl(
                                            "NETWORK CONNECTIVITY",
                                            DesignerTypes.STRING_TYPE, true),
                                    new FieldMetaInfoImpl("BRANCH QUALIFIERS",
                                            DesignerTypes.STRING_TYPE, true),
                                    new FieldMetaInfoImpl("SERVICE CODES",
                                            DesignerTypes.STRING_TYPE, true),
                                    new FieldMetaInfoImpl("SSI GROUP KEY",
                                            DesignerTypes.STRING_TYPE, true),
                                    new FieldMetaInfoImpl("IBAN KEY",
                                            DesignerTypes.STRING_TYPE, true),
                                    new FieldMetaInfoImpl("FIELD A",
                                            DesignerTypes.STRING_TYPE, true),
                                    new FieldMetaInfoImpl("FIELD B",
                                            DesignerTypes.STRING_TYPE, true), });

        // The QName above was built before this assignment runs. Changing this value alone
        // therefore does not change the namespace held by the meta info.
        TARGET_NAMESPACE = null;
    }

    public static final String TARGET_NAMESPACE;

    /**
     * Type name checked by {@link #instanceOf(String)}.
     */
    public static final String THIS_TYPE = "BIC";

    /**
     * Starts from the base class's reset state. The other constructors do not call reset(); they
     * set their fields directly instead.
     */
    public BankDirectoryPlusInfo() {
        reset();
    }

    /**
     * Name, address and subtype are passed as null, so those three fields are marked null. The BIC
     * must still be non-null and at least 8 characters long.
     */
    public BankDirectoryPlusInfo(String _BIC) {
        this(_BIC, null, null, null);
    }

    /**
     * Sets only BIC8, BRANCH BIC, INSTITUTION NAME, STREET ADDRESS 1 and SUBTYPE INDICATOR. Any
     * argument may be null except _BIC, which setBIC splits.
     */
    public BankDirectoryPlusInfo(String _BIC, String _Name, String _Address,
            String _SubType) {
        // Runs first, so if the BIC is too short or null the exception leaves name, address and
        // subtype unset.
        setBIC(_BIC);
        setName(_Name);
        setAddress(_Address);
        setSubType(_SubType);
    }

    /**
     * This class clears none of its own fields here; any clearing happens in the base class.
     */
    public void reset() {
        super.reset();
    }

    /**
     * Returns the FIELD value of the MODIFICATION FLAG Field.
     * 
     * 
     * @return The value of MODIFICATION FLAG field
     */
    public final String getMODIFICATION_FLAG() {
        // 0 is this field's index in the meta info list and in getField0/setField0. Each accessor
        // pair below uses its own index the same way, up to 38.
        super.ensureNotNull(0);
        return _MODIFICATION_FLAG;
    }

    /**
     * Sets the FIELD body.
     * 
     * 
     * @param value
     *            The new value of MODIFICATION FLAG field
     */
    public final void setMODIFICATION_FLAG(String value) {
        // The null flag follows the argument, so passing null marks index 0 as null as well as
        // clearing the value.
        super.setNull(0, (value == null));
        _MODIFICATION_FLAG = value;
    }

    /**
     * Returns the FIELD value of the RECORD KEY Field.
     * 
     * 
     * @return The value of RECORD KEY field
     */
    public final String getRECORD_KEY() {
        super.ensureNotNull(1);
        return _RECORD_KEY;
    }

    /**
     * Sets the FIELD body.
     * 
     * 
     * @param value
     *            The new value of RECORD KEY field
     */
    public final void setRECORD_KEY(String value) {
        super.setNull(1, (value == null));
        _RECORD_KEY = value;
    }

    /**
     * Returns the FIELD value of the OFFICE TYPE Field.
     * 
     * 
     * @return The value of OFFICE TYPE field
     */
    public final String getOFFICE_TYPE() {
        super.ensureNotNull(2);
        return _OFFICE_TYPE;
    }

    /**
     * Sets the FIELD body.
     * 
     * 
     * @param value
     *            The new value of OFFICE TYPE field
     */
    public final void setOFFICE_TYPE(String value) {
        super.setNull(2, (value == null));
        _OFFICE_TYPE = value;
    }

    /**
     * Returns the FIELD value of the PARENT OFFICE KEY Field.
     * 
     * 
     * @return The value of PARENT OFFICE KEY field
     */
    public final String getPARENT_OFFICE_KEY() {
        super.ensureNotNull(3);
        return _PARENT_OFFICE_KEY;
    }

    /**
     * Sets the FIELD body.
     * 
     * 
     * @param value
     *            The new value of PARENT OFFICE KEY field
     */
    public final void setPARENT_OFFICE_KEY(String value) {
        super.setNull(3, (value == null));
        _PARENT_OFFICE_KEY = value;
    }

    /**
     * Returns the FIELD value of the HEAD OFFICE KEY Field.
     * 
     * 
     * @return The value of HEAD OFFICE KEY field
     */
    public final String getHEAD_OFFICE_KEY() {
        super.ensureNotNull(4);
        return _HEAD_OFFICE_KEY;
    }

    /**
     * Sets the FIELD body.
     * 
     * 
     * @param value
     *            The new value of HEAD OFFICE KEY field
     */
    public final void setHEAD_OFFICE_KEY(String value) {
        super.setNull(4, (value == null));
        _HEAD_OFFICE_KEY = value;
    }

    /**
     * Returns the FIELD value of the LEGAL TYPE Field.
     * 
     * 
     * @return The value of LEGAL TYPE field
     */
    public final String getLEGAL_TYPE() {
        super.ensureNotNull(5);
        return _LEGAL_TYPE;
    }

    /**
     * Sets the FIELD body.
     * 
     * 
     * @param value
     *            The new value of LEGAL TYPE field
     */
    public final void setLEGAL_TYPE(String value) {
        super.setNull(5, (value == null));
        _LEGAL_TYPE = value;
    }

    /**
     * Returns the FIELD value of the LEGAL PARENT KEY Field.
     * 
     * 
     * @return The value of LEGAL PARENT KEY field
     */
    public final String getLEGAL_PARENT_KEY() {
        super.ensureNotNull(6);
        return _LEGAL_PARENT_KEY;
    }

    /**
     * Sets the FIELD body.
     * 
     * 
     * @param value
     *            The new value of LEGAL PARENT KEY field
     */
    public final void setLEGAL_PARENT_KEY(String value) {
        super.setNull(6, (value == null));
        _LEGAL_PARENT_KEY = value;
    }

    /**
     * Returns the FIELD value of the GROUP TYPE Field.
     * 
     * 
     * @return The value of GROUP TYPE field
     */
    public final String getGROUP_TYPE() {
        super.ensureNotNull(7);
        return _GROUP_TYPE;
    }

    /**
     * Sets the FIELD body.
     * 
     * 
     * @param value
     *            The new value of GROUP TYPE field
     */
    public final void setGROUP_TYPE(String value) {
        super.setNull(7, (value == null));
        _GROUP_TYPE = value;
    }

    /**
     * Returns the FIELD value of the GROUP PARENT KEY Field.
     * 
     * 
     * @return The value of GROUP PARENT KEY field
     */
    public final String getGROUP_PARENT_KEY() {
        super.ensureNotNull(8);
        return _GROUP_PARENT_KEY;
    }

    /**
     * Sets the FIELD body.
     * 
     * 
     * @param value
     *            The new value of GROUP PARENT KEY field
     */
    public final void setGROUP_PARENT_KEY(String value) {
        super.setNull(8, (value == null));
        _GROUP_PARENT_KEY = value;
    }

    /**
     * Returns the FIELD value of the INSTITUTION STATUS Field.
     * 
     * 
     * @return The value of INSTITUTION STATUS field
     */
    public final String getINSTITUTION_STATUS() {
        super.ensureNotNull(9);
        return _INSTITUTION_STATUS;
    }

    /**
     * Sets the FIELD body.
     * 
     * 
     * @param value
     *            The new value of INSTITUTION STATUS field
     */
    public final void setINSTITUTION_STATUS(String value) {
        super.setNull(9, (value == null));
        _INSTITUTION_STATUS = value;
    }

    /**
     * Returns the FIELD value of the COOPERATIVE GROUP KEY Field.
     * 
     * 
     * @return The value of COOPERATIVE GROUP KEY field
     */
    public final String getCOOPERATIVE_GROUP_KEY() {
        super.ensureNotNull(10);
        return _COOPERATIVE_GROUP_KEY;
    }

    /**
     * Sets the FIELD body.
     * 
     * 
     * @param value
     *            The new value of COOPERATIVE GROUP KEY field
     */
    public final void setCOOPERATIVE_GROUP_KEY(String value) {
        super.setNull(10, (value == null));
        _COOPERATIVE_GROUP_KEY = value;
    }

    /**
     * Returns the FIELD value of the ISO LEI CODE Field.
     * 
     * 
     * @return The value of ISO LEI CODE field
     */
    public final String getISO_LEI_CODE() {
        super.ensureNotNull(11);
        return _ISO_LEI_CODE;
    }

    /**
     * Sets the FIELD body.
     * 
     * 
     * @param value
     *            The new value of ISO LEI CODE field
     */
    public final void setISO_LEI_CODE(String value) {
        super.setNull(11, (value == null));
        _ISO_LEI_CODE = value;
    }

    /**
     * Returns the FIELD value of the BIC8 Field.
     * 
     * 
     * @return The value of BIC8 field
     */
    public final String getBIC8() {
        super.ensureNotNull(12);
        return _BIC8;
    }

    /**
     * Sets the FIELD body.
     * 
     * 
     * @param value
     *            The new value of BIC8 field
     */
    public final void setBIC8(String value) {
        super.setNull(12, (value == null));
        _BIC8 = value;
    }

    /**
     * Returns the FIELD value of the BRANCH BIC Field.
     * 
     * 
     * @return The value of BRANCH BIC field
     */
    public final String getBRANCH_BIC() {
        super.ensureNotNull(13);
        return _BRANCH_BIC;
    }

    /**
     * Sets the FIELD body.
     * 
     * 
     * @param value
     *            The new value of BRANCH BIC field
     */
    public final void setBRANCH_BIC(String value) {
        super.setNull(13, (value == null));
        _BRANCH_BIC = value;
    }

    /**
     * Returns the FIELD value of the BIC Field.
     * 
     * 
     * @return The value of BIC field
     */
    public final String getBIC_CODE() {
        // Index 14 is the meta field named "BIC". It is separate from getBIC(), which joins BIC8
        // and BRANCH BIC and never reads this field.
        super.ensureNotNull(14);
        return _BIC_CODE;
    }

    /**
     * Sets the FIELD body.
     * 
     * 
     * @param value
     *            The new value of BIC field
     */
    public final void setBIC_CODE(String value) {
        super.setNull(14, (value == null));
        _BIC_CODE = value;
    }

    /**
     * Returns the FIELD value of the CHIPS UID Field.
     * 
     * 
     * @return The value of CHIPS UID field
     */
    public final String getCHIPS_UID() {
        super.ensureNotNull(15);
        return _CHIPS_UID;
    }

    /**
     * Sets the FIELD body.
     * 
     * 
     * @param value
     *            The new value of CHIPS UID field
     */
    public final void setCHIPS_UID(String value) {
        super.setNull(15, (value == null));
        _CHIPS_UID = value;
    }

    /**
     * Returns the FIELD value of the NATIONAL ID Field.
     * 
     * 
     * @return The value of NATIONAL ID field
     */
    public final String getNATIONAL_ID() {
        super.ensureNotNull(16);
        return _NATIONAL_ID;
    }

    /**
     * Sets the FIELD body.
     * 
     * 
     * @param value
     *            The new value of NATIONAL ID field
     */
    public final void setNATIONAL_ID(String value) {
        super.setNull(16, (value == null));
        _NATIONAL_ID = value;
    }

    /**
     * Returns the FIELD value of the CONNECTED BIC Field.
     * 
     * 
     * @return The value of CONNECTED BIC field
     */
    public final String getCONNECTED_BIC() {
        super.ensureNotNull(17);
        return _CONNECTED_BIC;
    }

    /**
     * Sets the FIELD body.
     * 
     * 
     * @param value
     *            The new value of CONNECTED BIC field
     */
    public final void setCONNECTED_BIC(String value) {
        super.setNull(17, (value == null));
        _CONNECTED_BIC = value;
    }

    /**
     * Returns the FIELD value of the INSTITUTION NAME Field.
     * 
     * 
     * @return The value of INSTITUTION NAME field
     */
    public final String getINSTITUTION_NAME() {
        super.ensureNotNull(18);
        return _INSTITUTION_NAME;
    }

    /**
     * Sets the FIELD body.
     * 
     * 
     * @param value
     *            The new value of INSTITUTION NAME field
     */
    public final void setINSTITUTION_NAME(String value) {
        super.setNull(18, (value == null));
        _INSTITUTION_NAME = value;
    }

    /**
     * Returns the FIELD value of the BRANCH INFORMATION Field.
     * 
     * 
     * @return The value of BRANCH INFORMATION field
     */
    public final String getBRANCH_INFORMATION() {
        super.ensureNotNull(19);
        return _BRANCH_INFORMATION;
    }

    /**
     * Sets the FIELD body.
     * 
     * 
     * @param value
     *            The new value of BRANCH INFORMATION field
     */
    public final void setBRANCH_INFORMATION(String value) {
        super.setNull(19, (value == null));
        _BRANCH_INFORMATION = value;
    }

    /**
     * Returns the FIELD value of the POB NUMBER Field.
     * 
     * 
     * @return The value of POB NUMBER field
     */
    public final String getPOB_NUMBER() {
        super.ensureNotNull(20);
        return _POB_NUMBER;
    }

    /**
     * Sets the FIELD body.
     * 
     * 
     * @param value
     *            The new value of POB NUMBER field
     */
    public final void setPOB_NUMBER(String value) {
        super.setNull(20, (value == null));
        _POB_NUMBER = value;
    }

    /**
     * Returns the FIELD value of the STREET ADDRESS 1 Field.
     * 
     * 
     * @return The value of STREET ADDRESS 1 field
     */
    public final String getSTREET_ADDRESS_1() {
        super.ensureNotNull(21);
        return _STREET_ADDRESS_1;
    }

    /**
     * Sets the FIELD body.
     * 
     * 
     * @param value
     *            The new value of STREET ADDRESS 1 field
     */
    public final void setSTREET_ADDRESS_1(String value) {
        super.setNull(21, (value == null));
        _STREET_ADDRESS_1 = value;
    }

    /**
     * Returns the FIELD value of the STREET ADDRESS 2 Field.
     * 
     * 
     * @return The value of STREET ADDRESS 2 field
     */
    public final String getSTREET_ADDRESS_2() {
        super.ensureNotNull(22);
        return _STREET_ADDRESS_2;
    }

    /**
     * Sets the FIELD body.
     * 
     * 
     * @param value
     *            The new value of STREET ADDRESS 2 field
     */
    public final void setSTREET_ADDRESS_2(String value) {
        super.setNull(22, (value == null));
        _STREET_ADDRESS_2 = value;
    }

    /**
     * Returns the FIELD value of the STREET ADDRESS 3 Field.
     * 
     * 
     * @return The value of STREET ADDRESS 3 field
     */
    public final String getSTREET_ADDRESS_3() {
        super.ensureNotNull(23);
        return _STREET_ADDRESS_3;
    }

    /**
     * Sets the FIELD body.
     * 
     * 
     * @param value
     *            The new value of STREET ADDRESS 3 field
     */
    public final void setSTREET_ADDRESS_3(String value) {
        super.setNull(23, (value == null));
        _STREET_ADDRESS_3 = value;
    }

    /**
     * Returns the FIELD value of the STREET ADDRESS 4 Field.
     * 
     * 
     * @return The value of STREET ADDRESS 4 field
     */
    public final String getSTREET_ADDRESS_4() {
        super.ensureNotNull(24);
        return _STREET_ADDRESS_4;
    }

    /**
     * Sets the FIELD body.
     * 
     * 
     * @param value
     *            The new value of STREET ADDRESS 4 field
     */
    public final void setSTREET_ADDRESS_4(String value) {
        super.setNull(24, (value == null));
        _STREET_ADDRESS_4 = value;
    }

    /**
     * Returns the FIELD value of the CITY Field.
     * 
     * 
     * @return The value of CITY field
     */
    public final String getCITY() {
        super.ensureNotNull(25);
        return _CITY;
    }

    /**
     * Sets the FIELD body.
     * 
     * 
     * @param value
     *            The new value of CITY field
     */
    public final void setCITY(String value) {
        super.setNull(25, (value == null));
        _CITY = value;
    }

    /**
     * Returns the FIELD value of the CPS Field.
     * 
     * 
     * @return The value of CPS field
     */
    public final String getCPS() {
        super.ensureNotNull(26);
        return _CPS;
    }

    /**
     * Sets the FIELD body.
     * 
     * 
     * @param value
     *            The new value of CPS field
     */
    public final void setCPS(String value) {
        super.setNull(26, (value == null));
        _CPS = value;
    }

    /**
     * Returns the FIELD value of the ZIP CODE Field.
     * 
     * 
     * @return The value of ZIP CODE field
     */
    public final String getZIP_CODE() {
        super.ensureNotNull(27);
        return _ZIP_CODE;
    }

    /**
     * Sets the FIELD body.
     * 
     * 
     * @param value
     *            The new value of ZIP CODE field
     */
    public final void setZIP_CODE(String value) {
        super.setNull(27, (value == null));
        _ZIP_CODE = value;
    }

    /**
     * Returns the FIELD value of the COUNTRY NAME Field.
     * 
     * 
     * @return The value of COUNTRY NAME field
     */
    public final String getCOUNTRY_NAME() {
        super.ensureNotNull(28);
        return _COUNTRY_NAME;
    }

    /**
     * Sets the FIELD body.
     * 
     * 
     * @param value
     *            The new value of COUNTRY NAME field
     */
    public final void setCOUNTRY_NAME(String value) {
        super.setNull(28, (value == null));
        _COUNTRY_NAME = value;
    }

    /**
     * Returns the FIELD value of the ISO COUNTRY CODE Field.
     * 
     * 
     * @return The value of ISO COUNTRY CODE field
     */
    public final String getISO_COUNTRY_CODE() {
        super.ensureNotNull(29);
        return _ISO_COUNTRY_CODE;
    }

    /**
     * Sets the FIELD body.
     * 
     * 
     * @param value
     *            The new value of ISO COUNTRY CODE field
     */
    public final void setISO_COUNTRY_CODE(String value) {
        super.setNull(29, (value == null));
        _ISO_COUNTRY_CODE = value;
    }

    /**
     * Returns the FIELD value of the TIMEZONE Field.
     * 
     * 
     * @return The value of TIMEZONE field
     */
    public final String getTIMEZONE() {
        super.ensureNotNull(30);
        return _TIMEZONE;
    }

    /**
     * Sets the FIELD body.
     * 
     * 
     * @param value
     *            The new value of TIMEZONE field
     */
    public final void setTIMEZONE(String value) {
        super.setNull(30, (value == null));
        _TIMEZONE = value;
    }

    /**
     * Returns the FIELD value of the SUBTYPE INDICATOR Field.
     * 
     * 
     * @return The value of SUBTYPE INDICATOR field
     */
    public final String getSUBTYPE_INDICATOR() {
        super.ensureNotNull(31);
        return _SUBTYPE_INDICATOR;
    }

    /**
     * Sets the FIELD body.
     * 
     * 
     * @param value
     *            The new value of SUBTYPE INDICATOR field
     */
    public final void setSUBTYPE_INDICATOR(String value) {
        super.setNull(31, (value == null));
        _SUBTYPE_INDICATOR = value;
    }

    /**
     * Returns the FIELD value of the NETWORK CONNECTIVITY Field.
     * 
     * 
     * @return The value of NETWORK CONNECTIVITY field
     */
    public final String getNETWORK_CONNECTIVITY() {
        super.ensureNotNull(32);
        return _NETWORK_CONNECTIVITY;
    }

    /**
     * Sets the FIELD body.
     * 
     * 
     * @param value
     *            The new value of NETWORK CONNECTIVITY field
     */
    public final void setNETWORK_CONNECTIVITY(String value) {
        super.setNull(32, (value == null));
        _NETWORK_CONNECTIVITY = value;
    }

    /**
     * Returns the FIELD value of the BRANCH QUALIFIERS Field.
     * 
     * 
     * @return The value of BRANCH QUALIFIERS field
     */
    public final String getBRANCH_QUALIFIERS() {
        super.ensureNotNull(33);
        return _BRANCH_QUALIFIERS;
    }

    /**
     * Sets the FIELD body.
     * 
     * 
     * @param value
     *            The new value of BRANCH QUALIFIERS field
     */
    public final void setBRANCH_QUALIFIERS(String value) {
        super.setNull(33, (value == null));
        _BRANCH_QUALIFIERS = value;
    }

    /**
     * Returns the FIELD value of the SERVICE CODES Field.
     * 
     * 
     * @return The value of SERVICE CODES field
     */
    public final String getSERVICE_CODES() {
        super.ensureNotNull(34);
        return _SERVICE_CODES;
    }

    /**
     * Sets the FIELD body.
     * 
     * 
     * @param value
     *            The new value of SERVICE CODES field
     */
    public final void setSERVICE_CODES(String value) {
        super.setNull(34, (value == null));
        _SERVICE_CODES = value;
    }

    /**
     * Returns the FIELD value of the SSI GROUP KEY Field.
     * 
     * 
     * @return The value of SSI GROUP KEY field
     */
    public final String getSSI_GROUP_KEY() {
        super.ensureNotNull(35);
        return _SSI_GROUP_KEY;
    }

    /**
     * Sets the FIELD body.
     * 
     * 
     * @param value
     *            The new value of SSI GROUP KEY field
     */
    public final void setSSI_GROUP_KEY(String value) {
        super.setNull(35, (value == null));
        _SSI_GROUP_KEY = value;
    }

    /**
     * Returns the FIELD value of the IBAN KEY Field.
     * 
     * 
     * @return The value of IBAN KEY field
     */
    public final String getIBAN_KEY() {
        super.ensureNotNull(36);
        return _IBAN_KEY;
    }

    /**
     * Sets the FIELD body.
     * 
     * 
     * @param value
     *            The new value of IBAN KEY field
     */
    public final void setIBAN_KEY(String value) {
        super.setNull(36, (value == null));
        _IBAN_KEY = value;
    }

    /**
     * Returns the FIELD value of the FIELD A Field.
     * 
     * 
     * @return The value of FIELD A field
     */
    public final String getFIELD_A() {
        super.ensureNotNull(37);
        return _FIELD_A;
    }

    /**
     * Sets the FIELD body.
     * 
     * 
     * @param value
     *            The new value of FIELD A field
     */
    public final void setFIELD_A(String value) {
        super.setNull(37, (value == null));
        _FIELD_A = value;
    }

    /**
     * Returns the FIELD value of the FIELD B Field.
     * 
     * 
     * @return The value of FIELD B field
     */
    public final String getFIELD_B() {
        super.ensureNotNull(38);
        return _FIELD_B;
    }

    /**
     * Sets the FIELD body.
     * 
     * 
     * @param value
     *            The new value of FIELD B field
     */
    public final void setFIELD_B(String value) {
        super.setNull(38, (value == null));
        _FIELD_B = value;
    }

    /**
     * Joins the two parts stored by setBIC. For example, BIC8 "ABCDEFGH" and BRANCH BIC "XYZ" give
     * "ABCDEFGHXYZ". Both getters run ensureNotNull, for indexes 12 and 13.
     */
    public final String getBIC() {
        return getBIC8() + getBRANCH_BIC();
    }

    // Splits the BIC into its first 8 characters and the branch suffix.
    private void setBIC(String value) {
        // A null value throws NullPointerException, and a value shorter than 8 characters makes
        // substring(0, 8) throw StringIndexOutOfBoundsException. An 8-character value gives an
        // empty branch code, which is stored as non-null. Field 14 is not set here.
        String bicCode = value.substring(0, 8);
        String branchCode = value.substring(8);
        setBIC8(bicCode);
        setBRANCH_BIC(branchCode);
    }

    /**
     * Alias for INSTITUTION NAME, index 18, with the same null check.
     */
    public final String getName() {
        return getINSTITUTION_NAME();
    }

    private void setName(String value) {
        setINSTITUTION_NAME(value);
    }

    /**
     * Returns only STREET ADDRESS 1; street address fields 2 to 4 are not included.
     */
    public final String getAddress() {
        return getSTREET_ADDRESS_1();
    }

    private void setAddress(String value) {
        setSTREET_ADDRESS_1(value);
    }

    /**
     * Alias for SUBTYPE INDICATOR, index 31.
     */
    public final String getSubType() {
        return getSUBTYPE_INDICATOR();
    }

    /**
     * Package-private, unlike setName and setAddress, so other classes in this package can change
     * the subtype after construction.
     */
    void setSubType(String value) {
        setSUBTYPE_INDICATOR(value);
    }

    /**
     * Raw positional read with no ensureNotNull check, so a field that was never set comes back as
     * null. Indexes outside 0 to 38 fall through to the base class.
     */
    protected Object getField0(int index) throws FieldNotFoundException {
        switch (index) {

            case 0:
                return _MODIFICATION_FLAG;

            case 1:
                return _RECORD_KEY;

            case 2:
                return _OFFICE_TYPE;

            case 3:
                return _PARENT_OFFICE_KEY;

            case 4:
                return _HEAD_OFFICE_KEY;

            case 5:
                return _LEGAL_TYPE;

            case 6:
                return _LEGAL_PARENT_KEY;

            case 7:
                return _GROUP_TYPE;

            case 8:
                return _GROUP_PARENT_KEY;

            case 9:
                return _INSTITUTION_STATUS;

            case 10:
                return _COOPERATIVE_GROUP_KEY;

            case 11:
                return _ISO_LEI_CODE;

            case 12:
                return _BIC8;

            case 13:
                return _BRANCH_BIC;

            case 14:
                return _BIC_CODE;

            case 15:
                return _CHIPS_UID;

            case 16:
                return _NATIONAL_ID;

            case 17:
                return _CONNECTED_BIC;

            case 18:
                return _INSTITUTION_NAME;

            case 19:
                return _BRANCH_INFORMATION;

            case 20:
                return _POB_NUMBER;

            case 21:
                return _STREET_ADDRESS_1;

            case 22:
                return _STREET_ADDRESS_2;

            case 23:
                return _STREET_ADDRESS_3;

            case 24:
                return _STREET_ADDRESS_4;

            case 25:
                return _CITY;

            case 26:
                return _CPS;

            case 27:
                return _ZIP_CODE;

            case 28:
                return _COUNTRY_NAME;

            case 29:
                return _ISO_COUNTRY_CODE;

            case 30:
                return _TIMEZONE;

            case 31:
                return _SUBTYPE_INDICATOR;

            case 32:
                return _NETWORK_CONNECTIVITY;

            case 33:
                return _BRANCH_QUALIFIERS;

            case 34:
                return _SERVICE_CODES;

            case 35:
                return _SSI_GROUP_KEY;

            case 36:
                return _IBAN_KEY;

            case 37:
                return _FIELD_A;

            case 38:
                return _FIELD_B;

        }

        return super.getField0(index);
    }

    /**
     * Raw positional write. Unlike the typed setters it does not call setNull, so the null flag
     * for the index is left as it was. A non-null value that is not a String throws
     * ClassCastException, while null passes the cast.
     */
    protected void setField0(int index, Object value)
    throws FieldNotFoundException {
        switch (index) {

            case 0:
                _MODIFICATION_FLAG = (String) value;
                break;

            case 1:
                _RECORD_KEY = (String) value;
                break;

            case 2:
                _OFFICE_TYPE = (String) value;
                break;

            case 3:
                _PARENT_OFFICE_KEY = (String) value;
                break;

            case 4:
                _HEAD_OFFICE_KEY = (String) value;
                break;

            case 5:
                _LEGAL_TYPE = (String) value;
                break;

            case 6:
                _LEGAL_PARENT_KEY = (String) value;
                break;

            case 7:
                _GROUP_TYPE = (String) value;
                break;

            case 8:
                _GROUP_PARENT_KEY = (String) value;
                break;

            case 9:
                _INSTITUTION_STATUS = (String) value;
                break;

            case 10:
                _COOPERATIVE_GROUP_KEY = (String) value;
                break;

            case 11:
                _ISO_LEI_CODE = (String) value;
                break;

            case 12:
                _BIC8 = (String) value;
                break;

            case 13:
                _BRANCH_BIC = (String) value;
                break;

            case 14:
                _BIC_CODE = (String) value;
                break;

            case 15:
                _CHIPS_UID = (String) value;
                break;

            case 16:
                _NATIONAL_ID = (String) value;
                break;

            case 17:
                _CONNECTED_BIC = (String) value;
                break;

            case 18:
                _INSTITUTION_NAME = (String) value;
                break;

            case 19:
                _BRANCH_INFORMATION = (String) value;
                break;

            case 20:
                _POB_NUMBER = (String) value;
                break;

            case 21:
                _STREET_ADDRESS_1 = (String) value;
                break;

            case 22:
                _STREET_ADDRESS_2 = (String) value;
                break;

            case 23:
                _STREET_ADDRESS_3 = (String) value;
                break;

            case 24:
                _STREET_ADDRESS_4 = (String) value;
                break;

            case 25:
                _CITY = (String) value;
                break;

            case 26:
                _CPS = (String) value;
                break;

            case 27:
                _ZIP_CODE = (String) value;
                break;

            case 28:
                _COUNTRY_NAME = (String) value;
                break;

            case 29:
                _ISO_COUNTRY_CODE = (String) value;
                break;

            case 30:
                _TIMEZONE = (String) value;
                break;

            case 31:
                _SUBTYPE_INDICATOR = (String) value;
                break;

            case 32:
                _NETWORK_CONNECTIVITY = (String) value;
                break;

            case 33:
                _BRANCH_QUALIFIERS = (String) value;
                break;

            case 34:
                _SERVICE_CODES = (String) value;
                break;

            case 35:
                _SSI_GROUP_KEY = (String) value;
                break;

            case 36:
                _IBAN_KEY = (String) value;
                break;

            case 37:
                _FIELD_A = (String) value;
                break;

            case 38:
                _FIELD_B = (String) value;
                break;

            // Indexes outside 0 to 38 are handed to the base class.
            default:
                super.setField0(index, value);
                break;

        }

    }

    /**
     * Delegates unchanged; none of the fields declared here is a section.
     */
    public DataObject createSectionElement(int sectionIndex,
            DataObjectSection parentSection) throws FieldNotFoundException {
        return super.createSectionElement(sectionIndex, parentSection);
    }

    /**
     * Returns the shared static instance, so any change made through it affects every object of
     * this class.
     */
    public DataObjectMetaInfo getMetaInfo() {
        return metaInfo;
    }

    /**
     * The static initializer makes the first call, and class initialization completes before other
     * code can call this. Under normal use the null branch therefore runs only during that first
     * call. The name "BIC" matches THIS_TYPE.
     */
    public static DataObjectMetaInfoImpl getMetaInfoForClass() {
        if (metaInfo == null) {
            metaInfo = new DataObjectMetaInfoImpl("BIC")
            .setXMLQName(new QName(TARGET_NAMESPACE, "BIC"));
        }
        return metaInfo;
    }

    public boolean instanceOf(String type) {
        // Exact, case-sensitive match against "BIC" only. A null type throws NullPointerException,
        // and no base-class type names are accepted.
        if (type.equals(THIS_TYPE)) {
            return true;
        } else {
            return false;
        }
    }

}
