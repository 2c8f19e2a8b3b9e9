/*
 * Serializes a fields-format spec made of separate header, data and trailer sub-specs. writeNode
 * wraps everything in a fieldsformat-datagenSpec element and writes the shared settings. It then
 * writes each sub-spec's patterns through the parent under the prefixes header, data and trailer.
 * read finds the matching header-datagenSpec, data-datagenSpec and trailer-datagenSpec children
 * and fills the existing sub-spec objects in place.
 */
package com.ixnodor.transform.design.datagen.serial.xml;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.datagen.FieldsFormatDataGenSpec;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import org.w3c.dom.Element;

public class FieldsFormatDataGenSpecXML extends DataFormatDataGenSpecXML
{

    /**
     * Overloads the parent's three-argument writeNode; the sub-specs returned by the getters must
     * be DataFormatDataGenSpec instances, because the parent casts them.
     */
    public StringBuffer writeNode( IDesignElement elm, SerializationContext cxt )
    {
        FieldsFormatDataGenSpec fieldsFormatSpec = (FieldsFormatDataGenSpec)elm;

        StringBuffer toRet = new StringBuffer();
        toRet.append(startTag("fieldsformat-datagenSpec"));
        toRet.append(super.writeDataGenSpec(fieldsFormatSpec, cxt));
        toRet.append(super.writeNode(fieldsFormatSpec.getHeaderSpec(), "header", cxt));
        toRet.append(super.writeNode(fieldsFormatSpec.getDataSpec(), "data", cxt));
        toRet.append(super.writeNode(fieldsFormatSpec.getTrailerSpec(), "trailer", cxt));
        toRet.append(endTag("fieldsformat-datagenSpec"));
        return toRet;
    }


    @Override
    public void read(IDesignElement designElement, Element nd, SerializationContext cxt)throws SerialException
    {
        FieldsFormatDataGenSpec fieldsFormatSpec = (FieldsFormatDataGenSpec)designElement;
        super.readDataGenSpec(fieldsFormatSpec, nd, cxt);

        IDesignElement headerSpec = fieldsFormatSpec.getHeaderSpec();
        // The prefix strings here must match the ones writeNode passes, or the lookup finds no
        // element for that section.
        Element headerElm = getSingleChildElement(nd, getTagName("header"));
        // The parent read clears this sub-spec's patterns before refilling it, so each section is
        // replaced rather than merged.
        super.read(headerSpec, headerElm, cxt);

        IDesignElement dataSpec = fieldsFormatSpec.getDataSpec();
        Element dataElm = getSingleChildElement(nd, getTagName("data"));
        super.read(dataSpec, dataElm, cxt);

        IDesignElement trailerSpec = fieldsFormatSpec.getTrailerSpec();
        Element trailerElm = getSingleChildElement(nd, getTagName("trailer"));
        super.read(trailerSpec, trailerElm, cxt);
    }

}
