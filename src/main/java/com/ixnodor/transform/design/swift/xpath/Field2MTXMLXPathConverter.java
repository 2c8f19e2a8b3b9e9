/*
 * Builds the dotted MTXML name of a SWIFT sequence, field, qualifier or subfield and turns it into
 * an XPath under /mt:Document. toMTXMLFieldName chooses the builder by the field's type. Each
 * builder starts from the element's own name, walks up through enclosing SwiftSequence sections
 * prepending each one, and then prepends the message's standard name taken from the root format's
 * parent SwiftFieldsFormat. Subfield names are cleaned and pass through two static rename tables,
 * and the tag-specific table wins over the general one. toXPath maps each dotted segment to an
 * mt:-prefixed step and, given a context field, makes the path relative to that field's path.
 */
package com.ixnodor.transform.design.swift.xpath;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.swift.SubFieldDef;
import com.ixnodor.transform.design.swift.SwiftField;
import com.ixnodor.transform.design.swift.SwiftFieldDef;
import com.ixnodor.transform.design.swift.SwiftFieldInstance;
import com.ixnodor.transform.design.swift.SwiftFieldOptionDef;
import com.ixnodor.transform.design.swift.SwiftFieldQualifierDef;
import com.ixnodor.transform.design.swift.SwiftFieldsFormat;
import com.ixnodor.transform.design.swift.SwiftQualifierField;
import com.ixnodor.transform.design.swift.SwiftSequence;
import com.ixnodor.transform.design.swift.SwiftSubField;
import com.ixnodor.transform.design.xml.NamespaceManager;
import com.ixnodor.transform.design.xml.XPathDataFormatHelper;
import com.ixnodor.transform.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Converts SWIFT MT fields to XPaths in the MTXML document.
 * Sequences are named 'Seq' + name, fields 'F' + tag + "a" (with "_" + index when a tag
 * occurs more than once), options 'F' + tag + option.
 */
public class Field2MTXMLXPathConverter implements Field2XPathConverter {

    /**
     * Types other than the SWIFT ones get no MTXML name and fall back to the generic helper. For a
     * name such as M.SeqA.F20a, each segment gets the mt: prefix and the steps are joined with
     * slashes, giving /mt:Document/mt:M/mt:SeqA/mt:F20a. With a context field, that field's
     * absolute path comes from this same method called with no context, and the result is made
     * relative to it. The namespace manager is only passed on and is not used for the mt prefix.
     */
    public String toXPath(DataField field, DataField defaultField, NamespaceManager namespaceManager) {
        String fieldName = toMTXMLFieldName( field );
        if( fieldName == null ) {
            return XPathDataFormatHelper.getXPath( field, defaultField, namespaceManager );
        }

        String mtName = fieldName;

        String[] strings = StringUtils.split( mtName, '.' );
        StringBuffer toRet = new StringBuffer();

        for( int i = 0; i < strings.length; i++ ) {
            String string = strings[i];
            if( toRet.length() > 0 )
                toRet.append( "/" );
            toRet.append( MT_PREFIX ).append( string );
        }
        // Inserted after the loop so that the Document step does not count when deciding whether a
        // slash is needed.
        toRet.insert( 0, "/mt:Document/" );

        String s = toRet.toString();

        if( defaultField != null )
            return XPathDataFormatHelper.toRelativeXPath( s, toXPath( defaultField, null, namespaceManager ) );
        else
            return s;
    }

    /**
     * The type checks are not exclusive, so an object matching several would be named by the last
     * matching branch. Any other type gives null.
     */
    public static String toMTXMLFieldName( DataField field ) {
        String qName = null;

        if( field instanceof SwiftSequence ) {
            qName = getMTXMLQualifiedName( ( SwiftSequence ) field );
        }

        if( field instanceof SwiftField ) {
            SwiftField swiftField = ( SwiftField ) field;
            qName = getMTXMLQualifiedName( swiftField );
        }

        if( field instanceof SwiftQualifierField ) {
            SwiftQualifierField qualifierField = ( SwiftQualifierField ) field;
            qName = getMTXMLQualifiedName( qualifierField );
        }

        if( field instanceof SwiftSubField ) {
            SwiftSubField swiftSubField = ( SwiftSubField ) field;
            SubFieldDef def = swiftSubField.getSubFieldDef();
            String option;
            // A subfield needs an option to be named. A subfield not tied to a format option uses
            // the first option of its definition. Otherwise it uses the first option of its parent
            // qualifier, or failing that the first enabled option of its parent field, which must
            // have at least one.
            if( !def.isFormatOptionField() ) {
                option = def.getOptionAsArray()[0];
            } else {
                SwiftQualifierField qualifier = swiftSubField.getParentQualifier();
                if( qualifier != null ) {
                    option = qualifier.getFirstOption().getOption();
                } else {
                    SwiftField swiftField = swiftSubField.getParentField();
                    option = (String) swiftField.getEnabledOptionNames().iterator().next();
                }
            }
            qName = getMTXMLQualifiedName( swiftSubField, option );
        }

        return qName;
    }

    static String mtToMTXMLName( SwiftSequence swiftSequence ) {
        return "Seq" + swiftSequence.getName();
    }

    /**
     * Counts the SwiftField siblings in the parent format that share this tag, and records this
     * field's 1-based position among them by identity. With siblings tagged 20, 23, 20, the second
     * 20 gets 2 matches and index 2, so F20a_2. A tag that occurs once gives plain F20a, whatever
     * the option.
     */
    static String mtToMTXMLSwiftFieldName( SwiftField swiftField ) {
        SwiftFieldInstance instance = swiftField.getSwiftFieldInstance();
        SwiftFieldDef def = instance.getSwiftFieldDef();
        String tagName = def.getTag();
        DataFormat parentFormat = swiftField.getParentFormat();
        int matches = 0;
        int matchIndex = 0;
        for( int i = 0; i < parentFormat.getFieldCount(); i++ ) {
            DataField fld = parentFormat.getField( i );
            if( fld instanceof SwiftField ) {
                SwiftField field = ( SwiftField ) fld;
                if( tagName.equals( field.getSwiftFieldInstance().getSwiftFieldDef().getTag() ) ) {
                    matches++;
                }
                if( field == swiftField ) {
                    matchIndex = matches;
                }
            }

        }
        String fieldName =
                "F" + tagName
                        + "a"
        ;

        if( matches > 1 ) {
            fieldName += "_" + matchIndex;
        }

        return fieldName;
    }

    static String mtToMTMXLQualifierName( SwiftQualifierField swiftQualifierField ) {
        return swiftQualifierField.getName();
    }

    /**
     * Tag 20 with option C gives F20C.
     */
    static String mtToMTXMLOptionName( SwiftField swiftField, String option ) {
        String tag = swiftField.getSwiftFieldInstance().getSwiftFieldDef().getTag();
        String tagOption = tag + option;
        String mtXMLOptionName = "F" + tagOption;
        return mtXMLOptionName;
    }

    /**
     * Builds outward, so a sequence B nested in A yields SeqA.SeqB before the message name is put
     * in front. The root format's parent must be a SwiftFieldsFormat or the cast fails.
     */
    public static String getMTXMLQualifiedName( SwiftSequence sequence ) {
        String qName = "";

        DataFieldSection parentSection = sequence;
        while( ( parentSection != null ) && ( parentSection instanceof SwiftSequence ) ) {
            SwiftSequence swiftSequence = ( SwiftSequence ) parentSection;
            qName = mtToMTXMLName( swiftSequence ) + ( ( qName.length() > 0 ) ? ( "." + qName ) : "" );
            parentSection = parentSection.getParentSection();
        }

        SwiftFieldsFormat swiftFieldsFormat = ( SwiftFieldsFormat ) sequence.getRootFormat().getParent();
        String messageName = swiftFieldsFormat.getMessage().getStandardName();
        qName = messageName + "." + qName;

        return qName;
    }

    public static String getMTXMLQualifiedName( SwiftField swiftField ) {
        String qName = mtToMTXMLSwiftFieldName( swiftField );

        DataFieldSection parentSection = swiftField.getParentSection();
        while( ( parentSection != null ) && ( parentSection instanceof SwiftSequence ) ) {
            SwiftSequence swiftSequence = ( SwiftSequence ) parentSection;
            qName = mtToMTXMLName( swiftSequence ) + "." + qName;
            parentSection = parentSection.getParentSection();
        }

        SwiftFieldsFormat swiftFieldsFormat = ( SwiftFieldsFormat ) swiftField.getRootFormat().getParent();
        String messageName = swiftFieldsFormat.getMessage().getStandardName();
        qName = messageName + "." + qName;

        return qName;
    }

    /**
     * The parent section must be the SwiftField itself; its full name is followed by the
     * qualifier's own name.
     */
    public static String getMTXMLQualifiedName( SwiftQualifierField swiftQualifierField ) {
        String qName = mtToMTMXLQualifierName( swiftQualifierField );

        qName = getMTXMLQualifiedName( (SwiftField) swiftQualifierField.getParentSection() ) + "." + qName;
        return qName;
    }

    /**
     * Assembled from the inside out: option element and subfield, then the qualifier if any, then
     * the field, the enclosing sequences and the message name. Tag 20 with option C and subfield
     * Reference yields F20a.F20C.Reference below its sequences. It yields just F20a.F20C when
     * there is only one option and that option has one subfield. The option must exist in the
     * field definition.
     */
    public static String getMTXMLQualifiedName( SwiftSubField subField, String option ) {
        SwiftField swiftField = subField.getParentField();
        SwiftQualifierField swiftQualifierField = subField.getParentQualifier();
        String subFieldName = subField.getSubFieldName();

        SwiftFieldDef def = swiftField.getSwiftFieldInstance().getSwiftFieldDef();
        SwiftFieldOptionDef swiftFieldOptionDef = def.getOption( option );
        SubFieldDef[] subFieldDefs = swiftFieldOptionDef.getSubFieldList();
        int optionCount = getOptionCount( swiftField, swiftQualifierField );

        String qName;

        // With a single option holding a single subfield, the option element itself is the subfield
        boolean singleOption = optionCount == 1;
        boolean ignoreOption = singleOption && subFieldDefs.length == 1;

        if( ignoreOption ) {
            qName = mtToMTXMLOptionName( swiftField, option );
        } else {
            qName = mtToMTXMLSubFieldName( getTag( subField, option ), subFieldName );
            qName = mtToMTXMLOptionName( swiftField, option ) + "." + qName;
        }

        if( swiftQualifierField != null ) {
            qName = mtToMTMXLQualifierName( swiftQualifierField ) + "." + qName;
        }

        qName = mtToMTXMLSwiftFieldName( swiftField ) + "." + qName;
        DataFieldSection parentSection = swiftField.getParentSection();
        while( ( parentSection != null ) && ( parentSection instanceof SwiftSequence ) ) {
            SwiftSequence swiftSequence = ( SwiftSequence ) parentSection;
            qName = mtToMTXMLName( swiftSequence ) + "." + qName;
            parentSection = parentSection.getParentSection();
        }

        SwiftFieldsFormat swiftFieldsFormat = ( SwiftFieldsFormat ) swiftField.getRootFormat().getParent();
        String messageName = swiftFieldsFormat.getMessage().getStandardName();
        qName = messageName + "." + qName;

        return qName;
    }

    /**
     * Uses the qualifier's options when there is a qualifier, and otherwise the field instance's
     * non-generic options. The single-option shortcut above depends on this count.
     */
    static int getOptionCount( SwiftField swiftField, SwiftQualifierField swiftQualifierField ) {
        int optionCount;
        if( swiftQualifierField == null ) {
            SwiftFieldQualifierDef swiftFieldQualifierDef = swiftField.getSwiftFieldInstance().getNonGenericFieldOptions();
            optionCount = swiftFieldQualifierDef.getOptionCount();
        } else {
            optionCount = swiftQualifierField.getSwiftFieldQualifier().getOptionCount();
        }
        return optionCount;
    }

    /**
     * Tag plus option, for example 94 with C gives 94C, the key of the tag-specific rename table.
     */
    static String getTag( SwiftSubField subField, String option ) {
        SwiftField swiftField = subField.getParentField();
        String tag = swiftField.getSwiftFieldInstance().getSwiftFieldDef().getTag() + option;
        return tag;
    }

    // Strips separators from the subfield name, then applies tag specific or general renames
    static String mtToMTXMLSubFieldName( String tag, String subFieldName ) {
        // Spaces, underscores, slashes and apostrophes are dropped and ampersands become And. For
        // example, "Type of ID" becomes TypeofID, which the general table then renames to
        // TypeOfID. Both tables are therefore keyed by these cleaned names.
        subFieldName = StringUtils.replace( subFieldName, " ", "" );
        subFieldName = StringUtils.replace( subFieldName, "_", "" );
        subFieldName = StringUtils.replace( subFieldName, "/", "" );
        subFieldName = StringUtils.replace( subFieldName, "'", "" );
        subFieldName = StringUtils.replace( subFieldName, "&", "And" );

        Map tagMap = (Map) tagNameReplacements.get( tag );
        boolean replaced = false;
        if( tagMap != null ) {
            String replacement = (String) tagMap.get( subFieldName );
            if( replacement != null ) {
                subFieldName = replacement;
                replaced = true;
            }
        }
        // The general table is consulted only when the tag table gives nothing, so under 94C
        // Country becomes CountryCode while other 94C subfields still get the general renames.
        if( !replaced ) {
            String replacement = (String) nameReplacements.get( subFieldName );
            if( replacement != null ) {
                subFieldName = replacement;
            }
        }
        return subFieldName;
    }

    static Map nameReplacements = new HashMap();

    /**
     * Maps a tag-plus-option key to its own map of cleaned subfield names.
     */
    static Map tagNameReplacements = new HashMap();

    static {
        nameReplacements.put( "TypeofID", "TypeOfID" );
        nameReplacements.put( "InstrumentCodeorDescription", "InstrumentCodeOrDescription" );
        nameReplacements.put( "Subfunction", "SubFunction" );
        nameReplacements.put( "Timeindication", "TimeIndication" );
        nameReplacements.put( "Timeoffset", "TimeOffset" );

        Map F94CMap = new HashMap();
        tagNameReplacements.put( "94C", F94CMap );
        F94CMap.put( "Country", "CountryCode" );
    }

    private static final String MT_PREFIX = "mt:";
}
