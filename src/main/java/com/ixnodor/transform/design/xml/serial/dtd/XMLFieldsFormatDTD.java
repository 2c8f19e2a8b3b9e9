/*
 * Reads a DTD into an XML fields design and writes such a design back out as DTD text. read looks
 * up the header, record and trailer elements by name in a DTDParser and copies each one's children
 * into the matching data format. Nested elements become sections and other fields become leaf
 * fields. It then records the DTD and its referenced files as entity references, and simplifies
 * and renames each format. write prints a root ELEMENT declaration (and a body declaration in
 * batch mode) that orders header, records and trailer, then passes each format to writeDataFormat
 * with one shared set of element names.
 */
package com.ixnodor.transform.design.xml.serial.dtd;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.input.xml.NameInfo;
import com.ixnodor.transform.design.input.xml.dtd.DTDParser;
import com.ixnodor.transform.design.input.xml.dtd.Element;
import com.ixnodor.transform.design.input.xml.dtd.Field;
import com.ixnodor.transform.design.input.xml.dtd.FieldType;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.dtd.DataFormatDTD;
import com.ixnodor.transform.design.validation.Facets;
import com.ixnodor.transform.design.xml.Compositor;
import com.ixnodor.transform.design.xml.DTDOptions;
import com.ixnodor.transform.design.xml.EntityInfo;
import com.ixnodor.transform.design.xml.XMLDataField;
import com.ixnodor.transform.design.xml.XMLDataFieldSection;
import com.ixnodor.transform.design.xml.XMLDataFormat;
import com.ixnodor.transform.design.xml.XMLElementDuplicatesRemover;
import com.ixnodor.transform.design.xml.XMLField;
import com.ixnodor.transform.design.xml.XMLFieldType;
import com.ixnodor.transform.design.xml.XMLFieldsFormat;
import com.ixnodor.transform.design.xml.XMLModelSimplifier;
import com.ixnodor.transform.design.xml.XMLNameFixer;
import com.ixnodor.transform.util.ListUtil;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class XMLFieldsFormatDTD extends DataFormatDTD {
    /**
     * Assigned by read to the design being filled; write and the predicate methods work from their
     * own parameters instead.
     */
    XMLFieldsFormat fieldsFormat;
    
    /**
     * Casts without checking, so any element that is not an XMLFieldsFormat raises
     * ClassCastException.
     */
    protected boolean isBatchMode(IDesignElement designElement)
    {
        XMLFieldsFormat fieldsFormat = (XMLFieldsFormat) designElement;
        return fieldsFormat.isBatchMode();
    }
    
    public void read(IDesignElement designElement, DTDParser parser, SerializationContext cxt) throws SerialException
    {
        try {
            XMLFieldsFormat fieldsFormat = ( XMLFieldsFormat ) designElement;
            this.fieldsFormat = fieldsFormat ;
            DTDOptions options = fieldsFormat.getDTDOptions();
            // The format's DTD options are copied onto the parser before any element is looked up
            // by name.
            parser.setIgnoreFixedAttributes( options.isIgnoreFixedAttributes());
            parser.setIgnoreFixedElements( options.isIgnoreFixedElements());
            
            NameInfo rootElement = options.getRootElement();
            parser.setRootElementName( rootElement );
            
            // If any of these lookups yields null, addToFormat empties the matching format instead
            // of filling it.
            Element header = parser.getElementByName( NameInfo.getName(options.getHeaderElement() ));
            Element record = parser.getElementByName( NameInfo.getName(options.getRecordElement() ));
            Element trailer = parser.getElementByName( NameInfo.getName(options.getTrailerElement() ));
            
        
            DataFormat hdrFormat =  fieldsFormat.getHeaderFormat();
            DataFormat recdataFormat =  fieldsFormat.getDataFormat();                
            DataFormat tlrFormat =  fieldsFormat.getTrailerFormat();
        
            // The three top-level elements are skipped wherever they appear nested, so that, for
            // example, a record element inside the header is not copied again as a header section.
            // The list is a mutable copy and may hold nulls.
            List toSkip = new ArrayList( Arrays.asList(new Element[]{  header,record, trailer}));
            updateFormat(hdrFormat,header,toSkip);
            updateFormat(recdataFormat,record,toSkip);
            updateFormat(tlrFormat,trailer,toSkip);
            
        
            //add reference to this and sub DTDs
            fieldsFormat.addEntityReference( new EntityInfo(options.getDTDName()) );
            // Each file the parser reports as referenced is added as a further entity reference
            // after the main DTD's own.
            List refs = parser.getReferencedFiles();
            for( int i = 0 ; i < refs.size() ; i++){
                String fileName = (String)refs.get(i);
                EntityInfo info = new EntityInfo( fileName);
                fieldsFormat.addEntityReference( info );
            }
        
            // Runs only after all three formats are filled and the entity references are recorded.
            postFixFormat(fieldsFormat, hdrFormat);
            postFixFormat(fieldsFormat, recdataFormat);
            postFixFormat(fieldsFormat, tlrFormat);
        } catch ( Exception e ){
            if ( e.getMessage() == null){
                throw new SerialException( e.getClass().getName() + ": Error in 'XMLFieldsFormatDTD'.", e);
            } else {
                throw new SerialException( e.getClass().getName() +":" + e.getMessage(), e);
            }
        }
        
    }

    /**
     * Three steps in a fixed order: redundant model groups are collapsed using the DTD options'
     * model reduction settings, then names are fixed, then duplicate names are renamed.
     */
    private void postFixFormat(XMLFieldsFormat fieldsFormat, DataFormat format) {
        XMLModelSimplifier xmlModelSimplifier = new XMLModelSimplifier( fieldsFormat.getDTDOptions().getModelReductionOptions());
        
        xmlModelSimplifier.removeRedundantModelGroups(format);
        XMLNameFixer.fixNames( format) ;
        
        XMLElementDuplicatesRemover.renameDuplicates(format , true);
    }
    /**
     * Delegates with an empty skip list; only contains is ever called on it, so the immutable
     * empty list is enough.
     */
    protected void updateFormat(DataFormat dataFmt, Element fieldsElm)  throws Exception {
        updateFormat(  dataFmt,  fieldsElm, Collections.EMPTY_LIST);
    }
    protected void updateFormat(DataFormat dataFmt, Element fieldsElm, List skipElms)  throws Exception {
        addToFormat( dataFmt,  fieldsElm,skipElms);
    }
    
    /**
     * Walks the element's fields in order. Child elements not in the skip list become sections,
     * and the method recurses into each section's own format. Every other field becomes a leaf
     * field. A null element clears the format, and a filled format has its field names fixed once
     * all children are added.
     */
    protected void addToFormat(DataFormat dataFmt, Element fieldsElm, List skipElms)  throws Exception {
        if ( fieldsElm  != null) {
            List fields = fieldsElm.getFields();
            for( int i=0 ; i < fields.size() ; i++){
                Field field = (Field)fields.get(i);
                if ( field instanceof  Element){ //if group elements then add to sub field format
                    Element elm = (Element)field;

                    if ( ! skipElms.contains( elm)){  
                        DataFieldSection matchSection = createSection( dataFmt, elm );
                        
    
                        // A section that createSection tied to an earlier element's format shares
                        // that format, so its content is not copied a second time; only
                        // unreferenced sections are filled recursively.
                        if ( ((XMLDataFieldSection)matchSection).getReferenceFormat() == null){
                            DataFormat subFmt = matchSection.getSectionFormat();
                            updateFormat(subFmt,  elm, skipElms);
                        }
                    }
                } else { //add field to this format
                    createField( dataFmt, field);
                }
            }
            
            //fix the field names of this format
            XMLDataFormat xmlDataFormat = ( XMLDataFormat)dataFmt;
            xmlDataFormat.fixFieldNames();
        } else { //remove all sub fields
            dataFmt.removeAllFields();
        }
    }
    /**
     * Add all the allowed values to the facets
     * @param xmlField
     * @param allowedValues
     */
    private void updateAllowedValues(XMLDataField xmlField, String[] allowedValues)
    {
        // Null and empty arrays add nothing; otherwise each value yields one enumeration facet
        // through createFacet.
        if (allowedValues != null && allowedValues.length > 0) {
            for (int i = 0; i < allowedValues.length; i++) {
                String allowedValue = allowedValues[i];
                xmlField.getFacets().createFacet("enumeration", allowedValue);
            }
        }
    }
    /**
     * Builds a section named after the element and copies its occurrence bounds. The compositor is
     * CHOICE for choice elements and SEQUENCE otherwise. The XML type is ANY, GROUP, or ELEMENT
     * for every other element type. The section is added to the format before its description and
     * reference are set.
     */
    protected DataFieldSection createSection(DataFormat dataFormat, Element elm) {
        XMLDataFieldSection sec = (XMLDataFieldSection)dataFormat.createSection( elm.getName());
        
        sec.setMinOccurs( elm.getMinOccurs());
        sec.setMaxOccurs( elm.getMaxOccurs());
        
        sec.setCompositor(elm.isChoice() ? Compositor.CHOICE : Compositor.SEQUENCE);
        
        if ( elm.getFieldType() == FieldType.ANY){
            sec.setXMLFieldType(    XMLFieldType.ANY);
        } else {
            sec.setXMLFieldType(elm.getFieldType() == FieldType.GROUP ?   XMLFieldType.GROUP :  XMLFieldType.ELEMENT );
        }
        dataFormat.addField( sec );
        setFieldDescription(elm, sec);
        
        // Stored so that a later element referring to this one can find its section. A reference
        // can only resolve when the referenced element was processed earlier.
        elm.setUserObject( sec); //for elements referring to this one
        //for reference fields
        Element reference = elm.getElementReference();
        if ( reference != null){
            XMLDataFieldSection refSection = (XMLDataFieldSection)reference.getUserObject();
            if ( refSection == null){
                // When the referenced element has no section yet, the error is logged and the
                // section keeps no reference format, so addToFormat fills it from the element's
                // own children.
                log.error("Unable to locate reference " + sec.getQualifiedName() +
                	" element = " + reference.getName());
            } else {
                sec.setReferenceFormat( refSection.getSectionFormat() );
            }
        }
        
        return sec;
    }

    protected DataField createField(DataFormat dataFormat, Field field){
        // A repeating field becomes a repeating section whose minOccurs is 1 if the field is
        // required and 0 otherwise. Its enumeration facets go on the inner value field, not on the
        // section.
        if (field.isRepeating()) { //repeating field with no sub fields
            XMLDataFieldSection dataField  = XMLDataFieldSection.createRepeatingField(field.getName());
            dataField.setMinOccurs(field.isRequired() ? 1 : 0);
            dataFormat.addField(dataField);
            
            XMLDataField repeatingValueField = dataField.getRepeatingField();
            setFieldAttributes(field, repeatingValueField);
            return dataField;
        } else {
            // Non-repeating fields are always created with the designer string type; nullability
            // is the inverse of required.
            XMLDataField dataField = ( XMLDataField)dataFormat.createField(field.getName(),
                DataTypeConstants.DESIGNER_STRING_TYPE);
            dataField.setNullable(! field.isRequired());
            
            dataField.setXMLFieldType(getXMLFieldType(field.getFieldType() ));
            dataField.setDefaultValue(field.getDefaultValue());
            dataField.setFixedValue(field.isFixedValue());
            updateAllowedValues(dataField, field.getAllowedValues());
            setFieldAttributes(field, dataField);
            dataFormat.addField( dataField );
            return dataField;
        }
    }
    
    /**
     * Adds one enumeration facet per allowed value, registering each facet with addFacet; a null
     * array adds nothing.
     */
    private void setFieldAttributes(Field field,  XMLDataField dataField) {
        String[] allowedValues = field.getAllowedValues();
        if (allowedValues != null) {
            Facets facets = dataField.getFacets(); 
            for( int i = 0 ; i < allowedValues.length ; i++){
                String allowedValue = allowedValues[i];
                facets.addFacet( facets.createFacet( "enumeration", allowedValue));
            }
        }
    }
    /**
     * Builds the description from the allowed values, then one "name : default" line per
     * fixed-type field, with newlines only between entries. For example, fixed fields version=1.0
     * and lang=en with no allowed values give "version : 1.0\nlang : en". An empty result leaves
     * the description unset.
     */
    private void setFieldDescription(Field field, DataField dataField) {
        StringBuffer desc = new StringBuffer();
        String[] allowedValues = field.getAllowedValues();
        if (allowedValues != null) {
            desc.append("Values : " + ListUtil.toCSV(Arrays.asList(allowedValues)));
        }
        List fixedTypeFields  = field.getFixedTypeFields();
        for( int i = 0 ; i < fixedTypeFields.size() ; i++){
            if ( desc.length() > 0){
                desc.append("\n");
            }
            Field fixedField = (Field)fixedTypeFields.get(i);
            desc.append( fixedField.getName()).append(" : ").append(fixedField.getDefaultValue());
        }
        if ( desc.length() > 0){
            dataField.setDescription( desc.toString());
        }
    }
    public void write( IDesignElement designElement, Writer writer, SerializationContext cxt) throws SerialException 
    {
        try {
            XMLFieldsFormat fieldsFormat = (XMLFieldsFormat) designElement;
            
            DataFormat hdrFormat =  fieldsFormat.getHeaderFormat();
            DataFormat recdataFormat =  fieldsFormat.getDataFormat();                
            DataFormat tlrFormat =  fieldsFormat.getTrailerFormat();
        
            //get name info
            String rootName = NameInfo.getName( fieldsFormat.getRootTag());
            String headerName = NameInfo.getName( fieldsFormat.getHeaderTag());
            String bodyName = NameInfo.getName( fieldsFormat.getBodyTag());
            String recordName = NameInfo.getName( fieldsFormat.getRecordTag());
            String trailerName = NameInfo.getName( fieldsFormat.getTrailerTag());
        
            PrintWriter pw = new PrintWriter(writer);
            // The XML declaration is printed before any element declaration.
            pw.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            // The same set is passed to every writeDataFormat call, so header, record and trailer
            // share one record of element names.
            Set elementNameSet = new HashSet();
        
            if ( fieldsFormat.isBatchMode()){
                // The batch root content model joins header, body-or-records and trailer with
                // commas and skips absent parts. With header H, no body, record R and trailer T it
                // is "H,R*,T"; with body B it is "H,B,T". With only a record it is "R*".
                String rootNodeDef = headerName == null ? "" : headerName;
            
                if ( bodyName != null){ //if BODY defined
                    rootNodeDef += rootNodeDef.length() > 0 ? ("," + bodyName) : bodyName;
                } else {
                    rootNodeDef += rootNodeDef.length() > 0 ? ("," + recordName) : recordName;
                    rootNodeDef += "*"; //records repeat zero or more times
                }
            
                rootNodeDef += trailerName == null ? 
                    "" : (rootNodeDef.length() > 0 ? ("," + trailerName) : trailerName );
            
                pw.println( "<!ELEMENT " + rootName + " (" + rootNodeDef + ")>");
            
                // Header and trailer declarations are written only when their tags are named.
                if ( headerName != null ){
                    StringBuffer headerBuffer = new StringBuffer();
                    writeDataFormat(hdrFormat,headerBuffer,headerName,
                    elementNameSet  ) ;
                    pw.println( headerBuffer );
                }
            
            
                if ( bodyName != null){
                    // When a body is named, it holds the repeating records, so the root lists the
                    // body once and the records repeat inside it.
                    pw.println( "<!ELEMENT " + bodyName + " (" + recordName + "*)>");
                }
            
            
                StringBuffer record = new StringBuffer();
                writeDataFormat(recdataFormat,record,recordName, elementNameSet) ;
                pw.println( record );
            
            
                if ( trailerName != null ){     
                    StringBuffer trailerBuffer = new StringBuffer();
                    writeDataFormat(tlrFormat,trailerBuffer,trailerName,  elementNameSet);
                    pw.println( trailerBuffer );
                }
            } else { //non-batch mode
            
                StringBuffer record = new StringBuffer();
                new ArrayList();
                String dataFormatTag;
                // In non-batch mode, a record tag equal to the root tag makes the record format
                // the root element's own declaration, with no wrapper.
                if ( rootName.equals(recordName)){
                    dataFormatTag = rootName;
                } else { //record name differs from root so generate intermediate format    
                    // Otherwise the root lists header, a single record and trailer in sequence,
                    // with no repetition; for example root Doc, header H and record R give
                    // "<!ELEMENT Doc (H,R)>". Header and trailer declarations go into the same
                    // buffer ahead of the record's.
                    String rootNodeDef = headerName == null ? "" : headerName;
                    rootNodeDef += rootNodeDef.length() > 0 ? ("," + recordName) : recordName;

                    rootNodeDef += trailerName == null ? 
                        "" : ( rootNodeDef.length() > 0 ? ("," + trailerName) : trailerName);

                    pw.println( "<!ELEMENT " + rootName + " (" + rootNodeDef + ")>");
                                    
                    if ( headerName != null ){
                        writeDataFormat(hdrFormat,record,headerName, elementNameSet  ) ;
                    }
                                
                    if ( trailerName != null ){                
                            writeDataFormat(tlrFormat,record,trailerName,  elementNameSet);
                    }
                    dataFormatTag = recordName;
                }
            
                writeDataFormat(recdataFormat,record,dataFormatTag, elementNameSet) ;
                pw.println( record );
            }
        
            // Closing the PrintWriter also closes the Writer passed in, so callers cannot write to
            // it afterwards.
            pw.close();
        } catch ( Exception e ){
            // Failures are rethrown as SerialException with the class name and message, in the
            // same form as read.
            if ( e.getMessage() == null){
                throw new SerialException( e.getClass().getName() + " : Error in 'XMLFieldsFormatDTD'.");
            } else {
                throw new SerialException( e.getClass().getName() + " : " + e.getMessage());
            }
        }
    }

    /**
     * Returns true for every compositor except choice.
     */
    protected boolean isSequenceType(DataFormat format)
    {
        XMLDataFormat xmlDataFormat = (XMLDataFormat) format;
        return ! xmlDataFormat.getCompositor().isChoice();
    }

    /**
     * Only GROUP sections count as groups; ELEMENT and ANY sections return false.
     */
    protected boolean isGroup(DataFieldSection sec)
    {
        XMLDataFieldSection xmlDataFieldSection = (XMLDataFieldSection) sec;
        if (xmlDataFieldSection.getXMLFieldType() == XMLFieldType.GROUP )
            return true;
        else
            return false;
    }

    /**
     * Fields that are not XMLDataField instances are never treated as attributes.
     */
    protected boolean isAttribute(DataField fld) {
        if (fld instanceof XMLDataField) {
            return ((XMLDataField)fld).isAttribute(); 
        } else {
            return false;
        }
    }

    /**
     * Likewise, only XMLDataField instances can be value fields.
     */
    protected boolean isValueField(DataField fld) {
        if (fld instanceof XMLDataField) {
            return ((XMLDataField)fld).isValue();
        } else {
            return false;
        }
    }
    
    /**
     * Maps parser field types one-to-one; any other type, including ANY or null, falls back to
     * ELEMENT.
     */
    XMLFieldType getXMLFieldType(FieldType fieldType){
        if ( fieldType == FieldType.ELEMENT ){
            return XMLFieldType.ELEMENT ;
        } 
        if ( fieldType == FieldType.ATTRIBUTE ){
            return XMLFieldType.ATTRIBUTE ;
        }
        if ( fieldType == FieldType.VALUE ){
            return XMLFieldType.VALUE ;
        }
        if ( fieldType == FieldType.GROUP ){
            return XMLFieldType.GROUP ;
        }
        
        return XMLFieldType.ELEMENT;
    }

    /**
     * Casts without checking; a field that is not an XMLField raises ClassCastException.
     */
    protected String getXMLName( DataField fld) {
        XMLField xmlField = (XMLField)fld;
        return xmlField.getXMLName();
    }

    /**
     * Sections are cast to XMLField in the same way and fail the same way for other types.
     */
    protected String getXMLName( DataFieldSection sec) {
        XMLField xmlField = (XMLField)sec;
        return xmlField.getXMLName();
    }
}
