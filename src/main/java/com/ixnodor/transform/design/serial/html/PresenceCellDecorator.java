/*
 * Decorates presence cells in an HTML table. The cell text is the value's string form. The inline
 * style picks a background color from that value and, for values starting with R, from whether the
 * DataField object is required.
 */
package com.ixnodor.transform.design.serial.html;

import com.ixnodor.transform.design.DataField;
import com.volante.util.html.ColumnDecorator;

public class PresenceCellDecorator extends ColumnDecorator {

    public String decorate(Object columnValue) {
        if (columnValue != null)
            return decorateDefault(columnValue.toString());
        return null;
    }
    
    public String getStyle(Object columnValue) {
        String back = null;
        if (columnValue != null) {
            if (columnValue.toString().startsWith("R")) {
                // The object from getObject() is cast to DataField. The pale highlight is set only
                // when that object exists and is not required.
                DataField dataField = (DataField) getObject();
                if (dataField != null && !dataField.isRequired() ) {
                    back = "#FFFFCC";
                }
            }
            // Exact NU and NA get fixed grey shades. Any other value, or a null one, leaves back
            // null, so no style is returned.
            if("NU".equals(columnValue)) {
                back = "#E0E0E0";
            }
            if("NA".equals(columnValue)) {
                back = "#B0B0B0";
            }
        }
        if (back != null) {
            return "background:" + back;
        }
        return null;
    }
    
}
