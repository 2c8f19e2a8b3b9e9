/*
 * Links a cell value to its own page rather than to the row object's page; a null value renders as
 * empty.
 */
package com.volante.util.html;

/**
 * Links a cell to the page of the item that the cell's value is.
 */
public class ItemValueLinkDecorator extends ItemObjectLinkDecorator {

    public String decorate(Object columnValue) {
        if (columnValue == null) {
            return "";
        }
        return link(columnValue, columnValue.toString());
    }
}
