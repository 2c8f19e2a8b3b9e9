/*
 * Data record for a time zone entry holding eight values: tag, modification flag, country code,
 * country name, region code, start date, end date and hours difference. Each value is tied to a
 * fixed field index from 0 to 7. Typed setters record nullness through setNull before storing, and
 * typed getters call ensureNotNull with the same index. getField0 and setField0 give index-based
 * access for generic code, and the static initializer registers field metadata in the same index
 * order on a shared class-level meta info named TimeZone.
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

public class TimeZoneInfo extends AbstractNormalizedObject implements NormalizedObject {
    /**
     * Shared by all instances, and created on first use by getMetaInfoForClass, which the static
     * initializer calls.
     */
    protected static DataObjectMetaInfoImpl metaInfo;
        private String _TAG;
                private String _MODIFICATION_FLAG;
                private String _COUNTRY_CODE;
                private String _COUNTRY_NAME;
                private String _REGION_CODE;
                private java.util.Date _STARTING_DATE;
                private java.util.Date _ENDING_DATE;
                private String _HOURS_DIFFERENCE;
            /**
             * Blank final, assigned null in the static initializer.
             */
            public static final String TARGET_NAMESPACE;
   
    
    public static final String THIS_TYPE = "TimeZone";

    public TimeZoneInfo() {
        // Starts every instance from the superclass's reset state; reset itself adds nothing to
        // that state.
        reset();
    }

    public void reset() {
        super.reset();
    }

        public final String getTAG() {
        // Index 0 must be the same here, in setTAG, in getField0 and setField0, and in the
        // metadata array. The other accessors follow the same pattern with indices 1 to 7.
        super.ensureNotNull(0);
        return _TAG;
    }

    public final void setTAG(String value) {
        // The null flag is recorded before the value is stored, so passing null both marks field 0
        // as null and clears it.
        super.setNull(0, (value == null));
        _TAG = value;
    }
       
            public final String getMODIFICATION_FLAG() {
        super.ensureNotNull(1);
        return _MODIFICATION_FLAG;
    }

    public final void setMODIFICATION_FLAG(String value) {
        super.setNull(1, (value == null));
        _MODIFICATION_FLAG = value;
    }
       
            public final String getCOUNTRY_CODE() {
        super.ensureNotNull(2);
        return _COUNTRY_CODE;
    }

    public final void setCOUNTRY_CODE(String value) {
        super.setNull(2, (value == null));
        _COUNTRY_CODE = value;
    }
       
            public final String getCOUNTRY_NAME() {
        super.ensureNotNull(3);
        return _COUNTRY_NAME;
    }

    public final void setCOUNTRY_NAME(String value) {
        super.setNull(3, (value == null));
        _COUNTRY_NAME = value;
    }
       
            public final String getREGION_CODE() {
        super.ensureNotNull(4);
        return _REGION_CODE;
    }

    public final void setREGION_CODE(String value) {
        super.setNull(4, (value == null));
        _REGION_CODE = value;
    }
       
                  
    
            public final void setSTARTING_DATE(java.util.Date value) {
        // The dates use indices 5 and 6, matching the DATE_ONLY_TYPE entries in the metadata.
        super.setNull(5, (value == null));
        _STARTING_DATE = value;
    }

    public final java.util.Date getSTARTING_DATE() {
        super.ensureNotNull(5);
        return _STARTING_DATE;
    }
       
                  
    
            public final void setENDING_DATE(java.util.Date value) {
        super.setNull(6, (value == null));
        _ENDING_DATE = value;
    }

    public final java.util.Date getENDINGDATE() {
        super.ensureNotNull(6);
        return _ENDING_DATE;
    }
       
            public final String getHOURS_DIFFERENCE() {
        super.ensureNotNull(7);
        return _HOURS_DIFFERENCE;
    }

    public final void setHOURS_DIFFERENCE(String value) {
        super.setNull(7, (value == null));
        _HOURS_DIFFERENCE = value;
    }
       
    // DataObject...
    protected Object getField0(int id) throws FieldNotFoundException {
        // Ids 0 to 7 return the backing field directly, without the ensureNotNull check that the
        // typed getters make. Any other id falls through to the superclass.
        switch (id) {
                    case 0:
                    return _TAG;
                 
            case 1:
                    return _MODIFICATION_FLAG;
                 
            case 2:
                    return _COUNTRY_CODE;
                 
            case 3:
                    return _COUNTRY_NAME;
                 
            case 4:
                    return _REGION_CODE;
                 
                        case 5:
                    return _STARTING_DATE;
                 
                        case 6:
                    return _ENDING_DATE;
                 
            case 7:
                    return _HOURS_DIFFERENCE;
                 
        }
        return super.getField0(id);
    }

    protected void setField0(int id, Object value) throws FieldNotFoundException {
        // Values are cast to String or Date according to the id, so a value of the wrong type
        // throws ClassCastException. Unlike the typed setters, this path does not call setNull.
        switch (id) {
                    case 0:
                    _TAG = (String) value;
                        break;
            case 1:
                    _MODIFICATION_FLAG = (String) value;
                        break;
            case 2:
                    _COUNTRY_CODE = (String) value;
                        break;
            case 3:
                    _COUNTRY_NAME = (String) value;
                        break;
            case 4:
                    _REGION_CODE = (String) value;
                        break;
                        case 5:
                    _STARTING_DATE = (java.util.Date) value;
                        break;
                        case 6:
                    _ENDING_DATE = (java.util.Date) value;
                        break;
            case 7:
                    _HOURS_DIFFERENCE = (String) value;
                        break;
            default:
                    super.setField0(id, value);
                        break;
        }
    }


    
    public DataObject createSectionElement(int id, DataObjectSection section)
        throws FieldNotFoundException {
        
        // No section fields are declared here, so every id goes to the superclass.
        return super.createSectionElement(id, section);
    }



    
    static {
        
       // The order of entries in this array defines indices 0 to 7 used by the accessors, so
       // inserting or reordering entries shifts every index. The display names use spaces where
       // the Java fields use underscores.
       getMetaInfoForClass()
            .initFields(
                    
                    new FieldMetaInfo[] {
                                
                    new FieldMetaInfoImpl("TAG", DesignerTypes.STRING_TYPE, false),
                              
            new FieldMetaInfoImpl("MODIFICATION FLAG", DesignerTypes.STRING_TYPE, false),
                              
            new FieldMetaInfoImpl("COUNTRY CODE", DesignerTypes.STRING_TYPE, false),
                              
            new FieldMetaInfoImpl("COUNTRY NAME", DesignerTypes.STRING_TYPE, false),
                              
            new FieldMetaInfoImpl("REGION CODE", DesignerTypes.STRING_TYPE, false),
                              
            new FieldMetaInfoImpl("STARTING DATE", DesignerTypes.DATE_ONLY_TYPE, false),
                              
            new FieldMetaInfoImpl("ENDING DATE", DesignerTypes.DATE_ONLY_TYPE, false),
                              
            new FieldMetaInfoImpl("HOURS DIFFERENCE", DesignerTypes.STRING_TYPE, false),
                              
            }                
            ); 
                
        

       TARGET_NAMESPACE = null;
    
    }
    
    


    public DataObjectMetaInfo getMetaInfo() {
        // Returns the class-level instance, which every TimeZoneInfo object shares.
        return metaInfo;
    }


    






    public static DataObjectMetaInfoImpl getMetaInfoForClass() {
        // Creates the meta info once, with type TimeZone and an XML QName of TimeZone in a null
        // namespace.
        if (metaInfo == null) {
            metaInfo = new DataObjectMetaInfoImpl(THIS_TYPE)
                    .setXMLQName(new QName(null, THIS_TYPE));
        }
        return metaInfo;
    }

    public boolean instanceOf(String typeName) {
        // Only the exact type name TimeZone matches, with no supertypes checked, and a null name
        // throws NullPointerException.
        if (typeName.equals(THIS_TYPE)) {
            return true;
        }

        
        return false;
    }


    
}
