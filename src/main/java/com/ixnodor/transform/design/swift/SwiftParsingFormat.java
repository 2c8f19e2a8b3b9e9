/*
 * Holds a SWIFT format string together with a specification that names its subfields, and turns
 * the pair into SubFieldDef entries. Setting the specification parses the field names through
 * ParsingHelper. Setting a new format parses it with FormatParser into a cached FieldFormat and
 * rewrites the stored format to its mapped form. getSubFieldList matches each field name with the
 * spec at the same position to get its type, optionality, format text and auto-generation flag.
 */
package com.ixnodor.transform.design.swift;

import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.swift.fieldformat.CompoundFormatSpec;
import com.ixnodor.transform.design.swift.fieldformat.FieldFormat;
import com.ixnodor.transform.design.swift.fieldformat.FormatParser;
import com.ixnodor.transform.design.swift.fieldformat.FormatSpec;
import com.ixnodor.transform.design.swift.fieldformat.SeparatorFormatSpec;
import com.ixnodor.transform.design.swift.fieldformat.SimpleFormatSpec;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SwiftParsingFormat{

    static Log log = LogFactory.getLog("com.ixnodor.transform.design.swift");

    SwiftParsingFormat(String format, String specification){
        setFormatSpecification(format, specification);
    }
    void setFormatSpecification(String format, String specification){
        // The specification must come first, because parsing the format takes the number of field
        // names as its preferred field count.
        setSpecification(specification);
        setFormat(format);
    }

    String getDisplayFormat(){
        return format;
    }

    
    /**
     * gets the Field names associated with this format
     */
    public List getFieldNames(){
        // The specification is null only before setSpecification has run. Otherwise the stored
        // list itself is returned, not a copy.
        if(specification != null){
            return fieldNameList;
        }
        return new ArrayList();
    }
    //-----------------------------
    // setter and getters
    //===========================
    
    //-------------------------------
    // Setting Format and specification
    //--------------------------------------------------------

    /**
     * method to set the swift format
     * @param swiftFormat
     */
    public void setFormat(String swiftFormat){
        // Parsing runs only when the text changes, so setting the same string again keeps the
        // cached FieldFormat. A successful parse replaces the format with its mapped form, which
        // later calls are compared against.
        if((this.format == null) ||  (!this.format.equals(swiftFormat))){
            this.format = swiftFormat;
            updateFieldsFormat();
        }
    }

    private void setSpecification(String swiftSpecification){
        // A null specification is stored as empty text before its names are parsed.
        this.specification = swiftSpecification==null?"":swiftSpecification;
        this.fieldNameList = ParsingHelper.parseFieldNames(this.specification);
    }

    public String getFormat(){
        return format;
    }
    
    public String getSpecification(){
        return specification;
    }
    
    public FieldFormat getFieldFormats(){
        return getFieldFormats(this.fieldNameList.size());
    }
    
    //--------------------------------------------------
    // Helper methods to parse the swift format entries
    //--------------------------------------------------
    public void updateFieldsFormat(){
        // The cache is cleared so the new format gets parsed. If parsing fails, the raw format
        // text stays and the cache stays null, so each later call tries to parse again.
        fieldFormat = null;
        FieldFormat formats = getFieldFormats();
        if(formats != null){
            format = formats.getMappedFormatString();
        }
    }

    private FieldFormat getFieldFormats(int preferredFields){
        // preferredFields takes effect only on the call that builds the cache, and later calls get
        // the cached value whatever count they pass.
        if(fieldFormat == null){
            fieldFormat = getFieldFormats0(preferredFields);
        }
        return fieldFormat;
    }

    private FieldFormat getFieldFormats0(int preferredFields){
        // Returns null when no format is set or when FormatParser cannot parse it.
        if(format != null){
           FormatSpec spec = FormatParser.parseFormat(format);
           if(spec != null){
                FieldFormat fieldFormat = new FieldFormat(spec);
                fieldFormat.setPreferredFields(preferredFields);
                return fieldFormat;
            }
        }
        return null;
    }
    
    //----------------------------------------------
    // get no of field names in the specification
    //----------------------------------------------

    public int getFieldCount(){
        return fieldNameList.size();
    }

    //------------------------------------------------------
    // Gets the SubFieldDef's that represent the subFields
    // in a Qualifier. Even if totalCount > formatCount 
    // it will return totalCount SubFieldDefs
    //------------------------------------------------------
    public SubFieldDef[] getSubFieldList(String option,SwiftTypeOptions swiftTypeOptions) {
        FieldFormat fieldFormat = getFieldFormats(this.fieldNameList.size());
        List formatList = null;
        if(fieldFormat != null){
            formatList = fieldFormat.getFormats();
        }else{
            formatList = new Vector();
            // A parse failure is only logged; with an empty list, every field falls back to the
            // defaults below.
            log.warn("Error parsing format " + this.format + " for option " + option);
        }

        SubFieldDef[] subFldArray = new SubFieldDef[this.fieldNameList.size()];
        for (int i=0; i<this.fieldNameList.size(); i++) {
            DesignerType type = DataTypeConstants.DESIGNER_STRING_TYPE;
            boolean optional=false;
            String  format = "";
            boolean autoGeneratable = false;
            if (formatList.size() > i) {
                FormatSpec spec = (FormatSpec)formatList.get(i);
                autoGeneratable = isAutoGeneratableSpec(spec);
                type = ParsingHelper.getFormatType(spec,swiftTypeOptions);
                // fieldFormat is non-null here, because formatList has entries only when parsing
                // succeeded.
                optional = fieldFormat.getCompoundFormatSpec().isOptionalSpec(spec);
                format = spec.toString();
            }                 
            subFldArray[i] = new SubFieldDef(option,   //qualifier
                                             format,   //format
                                             (String)fieldNameList.get(i), //name
                                             type,        //type
                                             optional,
                                             autoGeneratable
                                             );

        }
        return subFldArray;
    }
    /**
     * True for a simple spec of type 'l' or 'e', for any separator spec, or for a compound spec
     * whose sub-specs are all auto-generatable, checked recursively. A compound spec with no
     * sub-specs counts as true, since the loop finds nothing to reject.
     */
    public static boolean isAutoGeneratableSpec(FormatSpec spec){
        if(spec instanceof SimpleFormatSpec){
            SimpleFormatSpec simpleFormatSpec = (SimpleFormatSpec)spec;
            if(simpleFormatSpec.getType() == 'l'){
                return true;
            }else if(simpleFormatSpec.getType() == 'e'){
                // The end of sequence 16R, 16S etc.
                return true;
            }
        }
        //-------------------------------------------
        // Separator and partner are automatically generated
        //-------------------------------------------
        if(spec instanceof SeparatorFormatSpec){
            return true;
        }
        if(spec instanceof CompoundFormatSpec){
            CompoundFormatSpec cfs = (CompoundFormatSpec)spec;
            int count = cfs.getFormatSpecCount();
            for(int i=0; i<count; i++){
                FormatSpec subSpec = cfs.getFormatSpec(i);
                if(!isAutoGeneratableSpec(subSpec)){
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * The parsed form of format; it is null until first built and reset on each format change.
     */
    private FieldFormat fieldFormat = null;
    private List fieldNameList = new ArrayList();
    private String specification;
    private String format;

    public boolean isGenericOption(){
        if(this.fieldNameList.size() > 0){
            String firstField = (String)this.fieldNameList.get(0);
            // The match is exact and case-sensitive, and only the first field name is checked.
            if(firstField.equals("Qualifier")){
                // Indicate that this option actually points to another qualifier
                return true;
            }
        }
        return false;
    }
    public boolean isGenericQualifierFormat(){
        // Checks the stored text, which after a successful parse is the mapped form and not
        // necessarily the string that was passed in.
        if((this.format != null) && (this.format.startsWith(":4!c"))){
            return true;
        }
        return false;
    }
    
    public Object getAdditionalData(){
    	return additionalData;
    }
    public void setAdditionalData(Object data){
    	additionalData = data;
    }
    
    
    /**
     * Kept for callers only; nothing in this class reads it.
     */
    private Object additionalData;
	

}
