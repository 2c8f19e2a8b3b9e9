/*
 * Renders a cell as a link to the page of the current row's object, and falls back to escaped text
 * when the output is not HTML or no link exists.
 */
package com.volante.util.html;

/**
 * Links a cell to the page of the row's object, as the page's link generator gives it.
 */
public class ItemObjectLinkDecorator extends ColumnDecorator {

    public String decorate(Object columnValue) {
        return link(getObject(), columnValue == null ? "" : columnValue.toString());
    }

    /**
     * @return the text linked to the page of the item, or the text alone when there is no link
     */
    protected String link(Object item, String text) {
        if (getTable().getMedia() != HTMLTable.MEDIA_HTML) {
            return decorateDefault(text);
        }
        LinkGenerator linkGenerator = getLinkGenerator();
        // The element stored under CURRENT_ELEMENT is the page the link starts from; a missing
        // generator or a null item gives no link.
        String link = linkGenerator == null || item == null ? null
                : linkGenerator.getLink(getPageContext().getAttribute(CURRENT_ELEMENT), item);
        if (link == null) {
            return escape(text);
        }
        return "<a href='" + link + "'>" + escape(text) + "</a>";
    }
}
