/*
 * Turns a summary cell into an in-page link to the anchor that getDetailTarget gives for the
 * current row.
 */
package com.volante.util.html;

/**
 * Links a summary cell to the detail row of the same object on the page.
 */
public class DetailLinkDecorator extends ColumnDecorator {

    public String decorate(Object columnValue) {
        String text = columnValue == null ? "" : columnValue.toString();
        // CSV and PDF get plain text, since the link only works in HTML.
        if (getTable().getMedia() != HTMLTable.MEDIA_HTML) {
            return decorateDefault(text);
        }
        String target = getDetailTarget(getObject(), getListIndex());
        return "<a href='#" + escape(target) + "'>" + escape(text) + "</a>";
    }
}
