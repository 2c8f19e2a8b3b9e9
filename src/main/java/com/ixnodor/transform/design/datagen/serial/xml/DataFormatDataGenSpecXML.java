/*
 * Converts a DataFormatDataGenSpec's map of field patterns to and from XML. writeNode emits a
 * wrapper element named from a prefix plus datagenSpec, holding one fieldspec element per map
 * entry; each carries the field's qualified name and a type of field or section. read does the
 * reverse on a given element: it first clears the spec's patterns, then rebuilds one pattern per
 * fieldspec child. The subclasses in this package wrap these calls with the shared settings from
 * DataGenSpecXML and choose the prefix.
 */
package com.ixnodor.transform.design.datagen.serial.xml;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.datagen.DataFieldPattern;
import com.ixnodor.transform.design.datagen.DataFormatDataGenSpec;
import com.ixnodor.transform.design.datagen.DataPattern;
import com.ixnodor.transform.design.datagen.DataSectionPattern;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DataFormatDataGenSpecXML extends DataGenSpecXML
{
    private static final String FIELD_SPEC_TAG = "fieldspec";
    private static final String NAME_ATTR = "name";
    private static final String TYPE_ATTR = "type";
    private static final String PATTERN_TAG = "pattern";
    private static final String MIN_OCCURS_TAG = "minOccurs";
    private static final String MAX_OCCURS_TAG = "maxOccurs";
	protected static final String DATA_GEN_SPEC = "datagenSpec";

    /**
     * The prefix picks the wrapper name through getTagName, so a reader must pass the same prefix
     * to getTagName to find this element again.
     */
    protected StringBuffer writeNode( IDesignElement elm, String prefix, SerializationContext cxt )
	{
        StringBuffer toRet = new StringBuffer();
        DataFormatDataGenSpec spec = (DataFormatDataGenSpec)elm;

        toRet.append(startTag(getTagName(prefix)));

        Map patterns = spec.getPatternMap();
        Iterator iterator = patterns.entrySet().iterator();
        while (iterator.hasNext())
        {
            Map.Entry entry = (Map.Entry)iterator.next();
            DataField field = (DataField)entry.getKey();
            String fieldName = field.getQualifiedName();
            DataPattern dataPattern = (DataPattern)entry.getValue();
            // Any pattern that is not a DataFieldPattern is written with type section, and read
            // turns every type other than field into a DataSectionPattern.
            boolean isField = dataPattern instanceof DataFieldPattern;
            String type = isField ? "field" : "section";
            toRet.append(startTagWithAttr(FIELD_SPEC_TAG,
                    NAME_ATTR, fieldName,
                    TYPE_ATTR, type ));
            if( isField ){
                DataFieldPattern dataFieldPattern = (DataFieldPattern)dataPattern;
                toRet.append(tagValue( PATTERN_TAG, dataFieldPattern.getPattern() ));
            }
            // Occurrence bounds are written only for a DataSectionPattern; on reading, a missing
            // minOccurs or maxOccurs child becomes -1.
            if(dataPattern instanceof DataSectionPattern)
            {
                DataSectionPattern dataSectionPattern = (DataSectionPattern)dataPattern;
                toRet.append(tagValue( MIN_OCCURS_TAG, dataSectionPattern.getMinOccurs() ));
                toRet.append(tagValue( MAX_OCCURS_TAG, dataSectionPattern.getMaxOccurs() ));
            }
            toRet.append(endTag(FIELD_SPEC_TAG));
        }

        toRet.append(endTag(getTagName(prefix)));

        return toRet;
    }


    /**
     * Joins the prefix and the root tag, so the prefix header gives header-datagenSpec; the
     * subclasses look up child elements by this same name.
     */
    protected String getTagName( String prefix )
	{
		return prefix + "-" + DATA_GEN_SPEC;
	}

    

    public void read(IDesignElement designElement, Element nd, SerializationContext cxt)throws SerialException
    {
        DataFormatDataGenSpec spec = (DataFormatDataGenSpec)designElement;

        // Clearing first makes read a full replacement: patterns held before the call but absent
        // from nd do not survive, and an element with no fieldspec children leaves the spec with
        // no patterns.
        spec.removeAllPatterns();

        NodeList specElements = getChildElementsByTagName(nd, FIELD_SPEC_TAG);
        for (int i = 0; i < specElements.getLength(); i++)
        {
            Element specElement = (Element)specElements.item(i);
            String name = specElement.getAttribute(NAME_ATTR);
            String type = specElement.getAttribute(TYPE_ATTR);
            // Resolves the written qualified name back to a DataField through the spec, since the
            // XML stores only the name.
            DataField field = spec.getFieldFromName(name);
            if(type.equals("field"))
            {
                String pattern = getSingleChildElementValue(specElement, PATTERN_TAG);
                DataFieldPattern dataFieldPattern = new DataFieldPattern(field, pattern);
                // Field patterns are registered by name here, while section patterns below are
                // registered by the resolved DataField.
                spec.setDataPattern(name, dataFieldPattern);
            }
            else
            {
                int minOccurs = getSingleChildElementIntValue(specElement, MIN_OCCURS_TAG, -1);
                int maxOccurs = getSingleChildElementIntValue(specElement, MAX_OCCURS_TAG, -1);
                DataSectionPattern dataSectionPattern = new DataSectionPattern(field, minOccurs, maxOccurs);
                spec.setDataPattern(field, dataSectionPattern);
            }                        
        }
    }

    
    /**
     * Returns the bare tag with no prefix; getTagName builds the prefixed names from it.
     */
    public String getRootTag()
	{
		return DATA_GEN_SPEC;
	}
}
