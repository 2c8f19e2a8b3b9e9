/*
 * Renders a fields format as three data-format tables, one each for its header, data and trailer
 * formats. The tables appear in that order, titled "Header", "Data" and "Trailer".
 */
package com.ixnodor.transform.design.serial.html;

import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.volante.util.html.PageContext;

import java.io.IOException;

public class FieldsFormatHTML extends DataFormatHTML
{
    public void writeHTMLFragment(IDesignElement elm, PageContext pw, SerializationContext cxt)
        throws SerialException, IOException
    {
        FieldsFormat fieldsFormat = (FieldsFormat)elm;
        DataFormat hf = fieldsFormat.getHeaderFormat();
        // The table is written even when the section has no fields, because none of the three
        // calls checks for an empty format first.
        writeDataFormatTableDetails(hf, pw, "Header", cxt);
        DataFormat df = fieldsFormat.getDataFormat();
        writeDataFormatTableDetails(df, pw, "Data", cxt);
        DataFormat tf = fieldsFormat.getTrailerFormat();
        writeDataFormatTableDetails(tf, pw, "Trailer", cxt);
    }
}
