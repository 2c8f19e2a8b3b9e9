/*
 * Renders a cell value that is a list of display/actual value pairs as an HTML sub-table with a
 * bold Choice/Value header row; a null or empty list gives an empty string.
 */
package com.ixnodor.transform.design.serial.html.renderer;

import com.ixnodor.transform.design.webforms.DisplayToActualValueMap;
import com.volante.util.html.ColumnDecorator;

import java.util.List;

public class ChoiceValuesColumnDecorator extends ColumnDecorator {
    public String decorate(Object columnValue) {
        if (columnValue != null) {
            // The value must be a List whose elements are DisplayToActualValueMap, or the casts
            // here and in the loop throw ClassCastException.
            List columnValues = (List) columnValue;
            int size = columnValues.size();
            if ( size > 0 ) {
                String toDisplay = "<table  class='subTable' border=\"1\">";
                toDisplay += "<tr><td><b>" + "Choice" + "</b></td><td>" + "<b>" + "Value" + "</b></td></tr>";
                for ( int i = 0; i < size; i++ ) {
                    DisplayToActualValueMap displayToActualValueMap = (DisplayToActualValueMap)columnValues.get(i);
                    toDisplay += "<tr><td class=\"tableDetailValue\">" +  displayToActualValueMap.getDisplayValue() + "</td>" +
                            "<td class=\"tableDetailValue\">" + displayToActualValueMap.getActualValue() + "</td></tr>";
                }
                toDisplay += "</table>";
                return  toDisplay;
            }
        }
        return "";
    }
}
