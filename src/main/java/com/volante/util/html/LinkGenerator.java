package com.volante.util.html;

/**
 * Makes the links of generated pages: the page that shows an item, and the anchor an item has
 * within its page.
 */
public interface LinkGenerator {
    /**
     * @param from the item whose page holds the link, may be null
     * @param to the item linked to
     * @return the URL of the page that shows the item, or null when there is none
     */
    public String getLink(Object from, Object to);

    /**
     * @return the anchor name of the item within its page, or null when it has none
     */
    public String getTarget(Object obj);
}
