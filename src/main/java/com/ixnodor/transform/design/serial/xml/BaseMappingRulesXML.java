/*
 * Converts BaseMappingRules to and from XML. writeNode emits the root, an optional mapping class,
 * and one mapping element per one-to-one or non-blank formula rule, walking every destination
 * format and nested section. It then writes orphaned maps, per-field added and removed source
 * lists, and field comments. read accepts the current tag set or an older one supplied by
 * subclasses, clears existing rules, then restores mappings, orphans, extra info and comments in
 * that order. Mappings that fail on read are kept as orphaned maps and reported to the context, so
 * they are saved again on the next write.
 */
package com.ixnodor.transform.design.serial.xml;

import com.ixnodor.transform.design.AdditionalMappingInfo;
import com.ixnodor.transform.design.BaseMappingRules;
import com.ixnodor.transform.design.CommentInfo;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.FormulaMappingRule;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.MappingRule;
import com.ixnodor.transform.design.OneToOneMappingRule;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Contains methods to serialize BaseMappingRules.
 */
public abstract class BaseMappingRulesXML extends DesignElementXML
{
    /**
     * Attribute names: name holds a destination field's qualified name on mapping-info and
     * field-info, and type holds one2one or formula on a mapping element.
     */
    public static final String NAME_ATTR                  = "name"             ;
    public static final String TYPE_ATTR                  = "type"             ;

    public static final String ONE_ONE_TYPE               = "one2one"          ;
    public static final String FORMULA_TYPE               = "formula"          ;

    public static final String MAPPING_CLASS_TAG          = "mappingclass"     ;
    public static final String FIELD_INFO_TAG             = "field-info"       ;
    public static final String FIELD_INFOS_TAG            = "field-infos"      ;
    public static final String MAPPING_INFOS_TAG          = "mapping-infos"    ;
    public static final String MAPPING_INFO_TAG           = "mapping-info"     ;
    public static final String ORPHANED_MAPS_TAG          = "orphaned-mappingd"       ;
    public static final String ADD_FIELD_TAG              = "add-field"        ;
    public static final String REMOVE_FIELD_TAG           = "remove-field"     ;

    /**
     * Current-format tags. Subclasses supply the older equivalents through the abstract Old
     * getters, and read picks a set by the root element's name.
     */
    public static final String MAPPING_RULES_TAG          = "mappingrules"     ;
    public static final String MAPPINGS_TAG               = "mappings"         ;
    public static final String MAPPING_TAG                = "mapping"          ;
    public static final String SOURCE_FIELD_TAG           = "source-field"     ;
    public static final String DESTINATION_FIELD_TAG      = "destination-field";

    
    public final String getRootTag()
    {
        return MAPPING_RULES_TAG;
    }
    
    final String getMappingsTag()
    {
        return MAPPINGS_TAG;
    }
    
    final String getMappingTag()
    {
        return MAPPING_TAG;
    }
    
    final String getSourceFieldTag()
    {
        return SOURCE_FIELD_TAG;
    }
    
    final String getDestinationFieldTag()
    {
        return DESTINATION_FIELD_TAG;
    }
    
    /** Tag used by the older format */
    protected abstract String getRootTagOld();

    /** Tag used by the older format */
    protected abstract String getMappingsTagOld();

    /** Tag used by the older format */
    protected abstract String getMappingTagOld();

    /** Tag used by the older format */
    protected abstract String getSourceFieldTagOld(); 
    
    /** Tag used by the older format */
    protected abstract String getDestinationFieldTagOld();
    
    
    /**
     * Orphaned maps are written first, whether or not any additional info exists. Entries whose
     * info is empty are skipped, but the mapping-infos wrapper is still written whenever the map
     * is non-empty, so it can end up with no children. Added and removed fields are written by
     * qualified name, and readAdditionalMappingInfo resolves them back as source fields.
     */
    protected void writeAdditionalMappingInfo( BaseMappingRules mappingRules, StringBuffer toRet )
    {
        writeOrphanedMaps( mappingRules, toRet );
        
        Map infos = mappingRules.getAdditionalMappingInfos();
        if( infos.size() <= 0 )
        {
            return;
        }
        
        toRet.append( startTag( MAPPING_INFOS_TAG ) );
              
        for( Iterator iterator = infos.entrySet().iterator ();iterator.hasNext ();)
        {
            Map.Entry entry = (Map.Entry) iterator.next();
            DataField fld = (DataField)entry.getKey();
            AdditionalMappingInfo info = (AdditionalMappingInfo)entry.getValue();
            
            if( info.isEmpty() )
            {
                continue;
            }
                    
            String fieldName = fld.getQualifiedName();
            toRet.append( startTagWithAttr( MAPPING_INFO_TAG, NAME_ATTR, fieldName ) );
            
            List addedFields = info.getAddedFields();
            // A null list writes no elements. On read, getSourceFields returns null for that case,
            // so null comes back as null rather than as an empty list.
            if( addedFields != null )
            {
                for( int i=0;  i<addedFields.size(); i++ )
                {
                    DataField dataField = (DataField)addedFields.get( i );
                    toRet.append( tagValue( ADD_FIELD_TAG, dataField.getQualifiedName() ));
                }
            }
            
            List removedFields = info.getRemovedFields();
            if( removedFields != null )
            {
                for( int i=0;  i<removedFields.size(); i++ )
                {
                    DataField dataField = (DataField)removedFields.get( i );
                    toRet.append( tagValue( REMOVE_FIELD_TAG, dataField.getQualifiedName() ));
                }
            }
            toRet.append( endTag ( MAPPING_INFO_TAG ) );
        }
        toRet.append( endTag( MAPPING_INFOS_TAG ) );
    }
    
    /**
     * Each orphan becomes a mapping element with source-field text, then destination-field text.
     * It has the same shape as a normal mapping but no type attribute.
     */
    private void writeOrphanedMaps( BaseMappingRules mappingRules, StringBuffer toRet )
    {
        BaseMappingRules.OrphanedMaps orphanedMaps = mappingRules.getOrphanedMaps();
        List orphans = orphanedMaps.getOrphans();
        if( orphans.size() <= 0 )
        {
            return;
        }
        
        toRet.append( startTag( ORPHANED_MAPS_TAG ) );
        
        for( int i=0; i<orphans.size(); i++ )
        {
            toRet.append( startTag( MAPPING_TAG ) );
            
            BaseMappingRules.OrphanedMaps.MappingOrphan mappingOrphan = 
                (BaseMappingRules.OrphanedMaps.MappingOrphan)orphans.get( i );
            
            String destination = mappingOrphan.getDestination();
            String source = mappingOrphan.getSource();
            
            toRet.append( tagValue( SOURCE_FIELD_TAG, source ));
            toRet.append( tagValue( DESTINATION_FIELD_TAG, destination ));
            
            toRet.append( endTag( MAPPING_TAG ) );
        }
        
        toRet.append( endTag( ORPHANED_MAPS_TAG ) );
    }
    
    /**
     * The mapping-info name attribute is looked up as a destination field, and each add-field or
     * remove-field text is looked up as a source field. The results are stored as one
     * AdditionalMappingInfo per destination.
     */
    protected void readAdditionalMappingInfo( BaseMappingRules mappingRules, Element nd, SerializationContext cxt )
    {
        // Orphans are restored first. readMappings may already have added orphans for mappings
        // that failed, and these are added alongside them.
        readOrphanedMaps( mappingRules, nd );
        
        Element fieldInfosElm = getSingleChildElement( nd, MAPPING_INFOS_TAG );
        if( fieldInfosElm == null ) return;
        
        NodeList fieldsList = getChildElementsByTagName( fieldInfosElm, MAPPING_INFO_TAG );
        for( int i = 0; i < fieldsList.getLength(); i ++ )
        {
            Element fieldElm = (Element)fieldsList.item( i );
            
            String name = fieldElm.getAttribute( NAME_ATTR );
            DataField nfield = mappingRules.getDestinationField( name );
            
            NodeList addfieldsList = getChildElementsByTagName( fieldElm, ADD_FIELD_TAG );
            List<DataField> addFields = getSourceFields( addfieldsList, mappingRules );
            
            NodeList removefieldsList = getChildElementsByTagName( fieldElm, REMOVE_FIELD_TAG );
            List<DataField> removeFields = getSourceFields( removefieldsList, mappingRules );
            
            AdditionalMappingInfo info = new AdditionalMappingInfo( addFields, removeFields );
            mappingRules.setAdditionalMappingInfo( nfield, info );
        }
    }
    
    private void readOrphanedMaps( BaseMappingRules mappingRules, Element nd )
    {
        Element orphanedMapsElm = getSingleChildElement( nd, ORPHANED_MAPS_TAG );
        if( orphanedMapsElm == null ) return;
        
        NodeList fieldsList = getChildElementsByTagName( orphanedMapsElm, MAPPING_TAG );
        for( int i = 0; i < fieldsList.getLength(); i ++ )
        {
            Element fieldElm = (Element)fieldsList.item( i );
            String destination = getSingleChildElementValue( fieldElm, DESTINATION_FIELD_TAG );
            String source = getSingleChildElementValue( fieldElm, SOURCE_FIELD_TAG );
            // Destination comes first, the same argument order readMappings uses for failed
            // mappings.
            mappingRules.addOrphanedMap( destination, source );
        }
    }

    /**
     * Returns null, not an empty list, when the node list is empty. Otherwise it returns the
     * source fields found by name and drops unknown names. For example, three add-field elements
     * where one name is not a source field give a list of two, and three unknown names give an
     * empty list.
     */
    private List<DataField> getSourceFields( NodeList addfieldsList, BaseMappingRules mappingRules )
    {
        if( addfieldsList.getLength() > 0 )
        {
            List<DataField> addFields = new ArrayList<DataField>();
            for( int j = 0; j < addfieldsList.getLength(); j ++ )
            {
                Element addfieldElm = (Element)addfieldsList.item( j );
                String addFieldName   = getElementText( addfieldElm );
                DataField addfield = mappingRules.getSourceField( addFieldName );
                if( addfield != null ) addFields.add( addfield );
            }
            return addFields;
        }
        return null;
    }
    
    /**
     * The comments map is keyed by destination field. A null key is written with an empty name
     * attribute, and readComments maps that back to a null key.
     */
    protected void writeComments( BaseMappingRules mappingRules, StringBuffer toRet )
    {
        Map comments = mappingRules.getComments();
        if( comments.size() <= 0 )
        {
            return;
        }
        
        toRet.append( startTag( FIELD_INFOS_TAG ) );
              
        for( Iterator iterator = comments.entrySet().iterator ();iterator.hasNext ();)
        {
            Map.Entry entry = (Map.Entry) iterator.next();
            DataField fld = (DataField)entry.getKey();
            String fieldName = "";
            if( fld != null )
            {
                fieldName = fld.getQualifiedName();
            }
            CommentInfo comment = (CommentInfo)entry.getValue();
            
            toRet.append( startTagWithAttr( FIELD_INFO_TAG, NAME_ATTR, fieldName ) );
            CommentXML.writeComment( this, comment, toRet );
            toRet.append( endTag ( FIELD_INFO_TAG ) );
        }
        
        toRet.append( endTag( FIELD_INFOS_TAG ) );
    }
    
    protected void readComments( BaseMappingRules mappingRules, Element nd, SerializationContext cxt )
    {
        Element fieldInfosElm = getSingleChildElement( nd, FIELD_INFOS_TAG );
        if( fieldInfosElm == null ) return;
        
        NodeList fieldsList = getChildElementsByTagName( fieldInfosElm, FIELD_INFO_TAG );
        for( int i = 0; i < fieldsList.getLength(); i ++ )
        {
            Element fieldElm = (Element)fieldsList.item( i );
            
            String name = fieldElm.getAttribute( NAME_ATTR );
            CommentInfo comment = CommentXML.readComment( this, fieldElm );
            
            // An empty name means the comment was stored under a null field. A non-empty name that
            // matches no destination field is dropped.
            if( ! name.equals( "" ) )
            {
                DataField nfield = mappingRules.getDestinationField( name );
                if( nfield != null ) mappingRules.setComment( nfield, comment );
            }
            else
            {
                mappingRules.setComment( null, comment );
            }
        }
    }
    
    /**
     * fixMappingRules and cleanupMappingRules are called on the element before anything is
     * written, so the XML reflects their result.
     */
    public StringBuffer writeNode( IDesignElement elm, SerializationContext cxt )
    {
        StringBuffer toRet = new StringBuffer();
        
        BaseMappingRules mappingRules = (BaseMappingRules)elm;
        mappingRules.fixMappingRules();
        mappingRules.cleanupMappingRules();
        
        String rootTag = getRootTag();
        String mappingsTag = getMappingsTag();
        
        toRet.append( startTag( rootTag ) );
        
        String mappingClass = mappingRules.getMappingClass();
        // A null or empty mapping class writes no mappingclass element.
        if( mappingClass != null && !mappingClass.equals("") )
        {
            toRet.append( tagValue( MAPPING_CLASS_TAG, mappingClass ) );
        }
        
        toRet.append( startTag( mappingsTag ) );

        DataFormat[] formats = mappingRules.getDestinationFormats();
        
        // Destination formats are walked in array order, and the order of mapping elements in the
        // output follows it.
        for( int i=0; i < formats.length; i++ )
        {
            DataFormat format = formats[i];
            writeDataFormatMappingToBuffer( format, toRet,  mappingRules );
        }

        toRet.append( endTag( mappingsTag ) );

        // Sets the layout inside the root: mappings first, then orphaned maps and mapping-infos,
        // then field-infos.
        writeAdditionalMappingInfo( mappingRules, toRet );
        writeComments( mappingRules, toRet );
        toRet.append( endTag(  rootTag ) );
        
        return toRet;
    }
    
    /**
     * Visits fields 0 up to getFieldCountAvailable. One-to-one rules are written as source and
     * destination qualified names. Formula rules put the formula, as CDATA, inside the
     * source-field tag. Blank formulas and any other rule type write nothing. A section field's
     * own rule is written before recursing into its section format, which gives depth-first
     * pre-order.
     */
    private void writeDataFormatMappingToBuffer( DataFormat data, StringBuffer toRet, BaseMappingRules mappingRules )
    {
        String sourceFieldTag = getSourceFieldTag();
        String destinationFieldTag = getDestinationFieldTag();
        String mappingTag = getMappingTag();
        
        for( int i=0; i < data.getFieldCountAvailable(); i++ )
        {
            DataField outputField = data.getField( i );
            String outputFieldName = outputField.getQualifiedName();
            MappingRule rule = mappingRules.getMappingRule( outputField );
            if( rule != null )
            {
                if( rule instanceof OneToOneMappingRule )
                {
                    toRet.append( startTagWithAttr( mappingTag, TYPE_ATTR, ONE_ONE_TYPE ) );
                    OneToOneMappingRule oneRule = (OneToOneMappingRule) rule;
                    DataField normalizedField = oneRule.getSourceField();
                    
                    toRet.append( tagValue( sourceFieldTag, normalizedField.getQualifiedName() ) );
                    toRet.append( tagValue( destinationFieldTag, outputFieldName ) );
                    toRet.append( endTag( mappingTag ) );
                }
                else if( rule instanceof FormulaMappingRule )
                {
                    FormulaMappingRule frule = (FormulaMappingRule) rule;
                    String formula = frule.getFormula();
                    if( formula != null && formula.trim().length() > 0 )
                    {
                        toRet.append( startTagWithAttr( mappingTag, TYPE_ATTR, FORMULA_TYPE ) );
                        // CDATA keeps formula characters such as < and & from being read as
                        // markup.
                        toRet.append( tagCDATAValue( sourceFieldTag, formula ) );
                        toRet.append( tagValue( destinationFieldTag, outputFieldName ) );
                        toRet.append( endTag( mappingTag ) );
                    }
                }
            }
            
            if( outputField instanceof DataFieldSection )
            {
                DataFormat sectionFmt = ((DataFieldSection)outputField).getSectionFormat();
                writeDataFormatMappingToBuffer( sectionFmt, toRet,  mappingRules );
            }
        }
    }

    /** Reads both the current and the older format. */
    public void read( IDesignElement designElement, Element nd, SerializationContext cxt )
        throws SerialException
    {
        // checkRootTag receives both root names. The branch below uses the old tag set for any
        // root whose name is not the current one.
        checkRootTag( nd, getRootTag(), getRootTagOld(), cxt );
        
        BaseMappingRules mappingRules = (BaseMappingRules)designElement;
        // Clearing first makes reading replace the element's mappings rather than merge into them.
        mappingRules.removeAllRules();
        
        String mappingClass = getNormalizedSingleChildElementValue( nd, MAPPING_CLASS_TAG );
        mappingRules.setMappingClass( mappingClass );
        
        if( nd.getNodeName().equals( getRootTag() ) )
        {
            readMappings( mappingRules, nd, getMappingsTag(), getMappingTag(), getSourceFieldTag(), getDestinationFieldTag(), cxt );
        } 
        else
        {
            readMappings( mappingRules, nd, getMappingsTagOld(), getMappingTagOld(), getSourceFieldTagOld(), getDestinationFieldTagOld(), cxt );
        }
        
        // These sections use only the current-format tag names, whichever root was read.
        readAdditionalMappingInfo( mappingRules, nd, cxt );
        readComments( mappingRules, nd, cxt );
    }

    /**
     * Both values are passed to checkExistence before mapping. The source text is a qualified
     * field name for one2one or formula text for formula mappings, as
     * writeDataFormatMappingToBuffer writes them. The type attribute is not read here.
     */
    private void readMappings( BaseMappingRules mappingRules, Element nd,  String mappingsTag, String mappingTag,
                               String sourceFieldTag, String destinationFieldTag, SerializationContext cxt )
        throws SerialException
    {
        Element mappings = getSingleChildElement( nd, mappingsTag );
        NodeList mappingList = getChildElementsByTagName( mappings, mappingTag );
        for( int i=0; i<mappingList.getLength(); i++ )
        {
            Element mappingElm = (Element)mappingList.item( i );
            String mappingStr      = getNormalizedSingleChildElementValue( mappingElm, sourceFieldTag );
            checkExistence( mappingStr, sourceFieldTag );
            String outputField = getNormalizedSingleChildElementValue( mappingElm, destinationFieldTag );
            checkExistence( outputField, destinationFieldTag );

            // A false result does not stop the loop. The pair is kept as an orphaned map, which
            // writeOrphanedMaps saves on the next write, and the error is sent to the context.
            boolean success = mappingRules.mapFields( outputField, mappingStr );
            
            if (success == false)
            {
                mappingRules.addOrphanedMap( outputField, mappingStr );
                                
                cxt.onError("Error mapping fields " + mappingStr + " -> " + outputField);
            }

        }
    }

}
