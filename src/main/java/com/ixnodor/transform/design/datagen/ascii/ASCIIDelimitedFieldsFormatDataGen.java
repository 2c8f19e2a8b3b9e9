/*
 * Renders header, data and trailer records as delimited ASCII text lines. writeData takes the
 * delimiter from the parent format, skips a header or trailer the format marks as absent, and
 * prints the result of toASCIIString followed by a newline. toASCIIString either joins a record's
 * field values with the delimiter or, when the record is a single section, renders each repeated
 * element through writeSectionValue, which calls back into toASCIIString.
 */
package com.ixnodor.transform.design.datagen.ascii;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.ascii.ASCIIDelimitedFieldsFormat;
import com.ixnodor.transform.design.datagen.DataGenException;
import com.ixnodor.transform.design.datagen.FieldsFormatDataGen;

import java.io.PrintStream;
import java.util.List;
import java.util.Map;

public class ASCIIDelimitedFieldsFormatDataGen extends FieldsFormatDataGen {
    public static final String LS = "\n";
    public static final String QUOTE_CHAR = "\"";
    
    public ASCIIDelimitedFieldsFormatDataGen() {
        super();
    }
    
    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.datagen.FieldsFormatDataGen#writeData(com.ixnodor.transform.design.DataFormat, java.util.Map, java.io.PrintStream)
     */
    public void writeData(DataFormat df, Map model, PrintStream outStream) throws DataGenException {
        ASCIIDelimitedFieldsFormat afFF = (ASCIIDelimitedFieldsFormat) df.getParent();
        String delimiter = afFF.getDelimiter();
        // The record kind is chosen by name, so only formats named exactly "Header" or "Trailer"
        // are checked against these flags; any other record is always written.
        if(df.getName().equals("Header") && !afFF.isContainsHeader()) {
            return;
        }
        if(df.getName().equals("Trailer") && !afFF.isContainsTrailer()) {
            return;
        }
        // LS is printed after the record, so every written record ends with one newline, including
        // a multi-line section.
        String s = toASCIIString(df, model, delimiter);
        outStream.print(s);
        outStream.print(LS);
    }

    public String toASCIIString(DataFormat df, Map model, String delimiter) {
        StringBuffer toRet = new StringBuffer();
        // Check if this is a section
        if(df.getFieldCount() == 1 && df.getField(0).isSection()) {
            DataFieldSection sec = (DataFieldSection) df.getField(0);
            // The model must hold a List of Maps under the section's name; each map holds one
            // element's field values.
            List elements = (List)model.get(sec.getName());
            writeSectionValue(sec, elements, delimiter, toRet);
        } else {
	        for (int i = 0; i < df.getFieldCount(); i++) {
	            DataField field = df.getField(i);
	            String fieldName = field.getName();
	            Object obj = model.get(fieldName);
                // The delimiter goes before every field but the first, even when a value is
                // absent, so positions stay aligned: fields a, b and c with b missing and "," give
                // "1,,3".
                if(i > 0) toRet.append(delimiter);
	            if (obj != null) {
	                String s = getValueString(field, obj, true);
	                // A value that contains the delimiter is wrapped in double quotes so it reads
	                // as one field: x,y is written as "x,y".
	                if(s.indexOf(delimiter) == -1) {
	                    toRet.append(s);
	                } else {
	                    toRet.append(QUOTE_CHAR);
	                    toRet.append(s);
	                    toRet.append(QUOTE_CHAR);
	                }
	            }
	        }
        }
        return toRet.toString();
    }
    
    private void writeSectionValue(DataFieldSection sec, List elements, String delimiter, StringBuffer toRet) {
        for(int i=0; i<elements.size(); i++) {
            Map secObj = (Map) elements.get(i);
            // Elements are separated by a newline rather than followed by one, so the last element
            // has none; writeData adds it.
            if(i > 0) {
                toRet.append(LS);
            }
            toRet.append(toASCIIString(sec.getSectionFormat(), secObj, delimiter));
        }
    }
}
