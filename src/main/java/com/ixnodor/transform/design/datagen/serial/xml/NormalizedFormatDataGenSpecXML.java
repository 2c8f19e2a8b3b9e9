/*
 * Serializes a single-section spec under a normalized-format element. The shared settings come
 * first, then the spec's patterns inside a data-datagenSpec child, which the parent writes with
 * the prefix data.
 */
package com.ixnodor.transform.design.datagen.serial.xml;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.datagen.DataFormatDataGenSpec;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import org.w3c.dom.Element;

public class NormalizedFormatDataGenSpecXML extends DataFormatDataGenSpecXML
{
    public static final String NORMALIZED_FORMAT = "normalized-format";
    public static final String DATA = "data";

    @Override
    public void read(IDesignElement designElement, Element nd, SerializationContext cxt)throws SerialException
    {
        DataFormatDataGenSpec spec = (DataFormatDataGenSpec)designElement;
        super.readDataGenSpec(spec, nd, cxt);
        // When a data-datagenSpec child is present, the patterns are read from it; otherwise
        // fieldspec elements are looked for directly under nd, so both layouts load into the same
        // spec.
        Element dataElm = getSingleChildElement(nd, getTagName(DATA));
        if(dataElm != null)
        {
            super.read(designElement, dataElm, cxt);
        }
        else
        {
            super.read(designElement, nd, cxt);
        }
    }

    public StringBuffer writeNode( IDesignElement elm, SerializationContext cxt )
    {
        DataFormatDataGenSpec spec = (DataFormatDataGenSpec)elm;

        StringBuffer toRet = new StringBuffer();
        toRet.append(startTag(NORMALIZED_FORMAT));
        toRet.append(super.writeDataGenSpec(spec, cxt));
        // The same spec object supplies both the settings and the patterns, unlike the fields
        // format, which splits the patterns across three sub-specs.
        toRet.append(super.writeNode(elm, DATA, cxt));
        toRet.append(endTag(NORMALIZED_FORMAT));
        return toRet;
    }
}
