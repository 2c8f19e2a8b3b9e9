/*
 * Holds the render state every decorator reads. init gives the page and table once per render, and
 * setRow, which is package-private so only the table calls it, gives each row before a cell is
 * asked for. The static helpers read the page's export attribute, escape markup, build nested
 * tables and compute detail anchors, so column and table decorators produce matching output in
 * every medium.
 */
package com.volante.util.html;

import java.io.Writer;

/**
 * Base of the table and column decorators. While a table is rendered it tells its decorators
 * the page, the table and the row being written.
 */
public class Decorator {
    /**
     * Page attribute names; the link generator and the export type are looked up under these keys.
     */
    public static final String LINKGENERATOR = "linkgenerator";
    public static final String CURRENT_ELEMENT = "currentElement";
    public static final String EXPORT_TYPE = "exportType";

    private PageContext pageContext;
    private HTMLTable table;
    private Object object;
    /**
     * The indexes stay -1 and the row fields null until the first setRow.
     */
    private int listIndex = -1;
    private int viewIndex = -1;
    private String rowId;

    /**
     * Called once before the rows of the table are written.
     */
    public void init(HTMLTable table, PageContext pageContext, Object list) {
        this.pageContext = pageContext;
        this.table = table;
    }

    /**
     * HTMLTable calls this before each cell it decorates; the values hold until the next row.
     */
    void setRow(Object object, int viewIndex, int listIndex, String rowId) {
        this.object = object;
        this.viewIndex = viewIndex;
        this.listIndex = listIndex;
        this.rowId = rowId;
    }

    public PageContext getPageContext() {
        return pageContext;
    }

    public HTMLTable getTable() {
        return table;
    }

    /**
     * @return the object of the row being written
     */
    public Object getObject() {
        return object;
    }

    /**
     * @return the 0-based position of the row in the table's list
     */
    public int getListIndex() {
        return listIndex;
    }

    /**
     * @return the 0-based position of the row as shown
     */
    public int getViewIndex() {
        return viewIndex;
    }

    /**
     * @return the id of the row being written, or null when the table decorator gives none
     */
    public String getRowId() {
        return rowId;
    }

    /**
     * @return true when the page is exported as CSV or PDF, as its "exportType" attribute says
     */
    public static boolean isNonHTML(PageContext pageContext) {
        Object exportType = pageContext.getAttribute(EXPORT_TYPE);
        return "csv".equals(exportType) || "pdf".equals(exportType);
    }

    public static boolean isPDF(PageContext pageContext) {
        return "pdf".equals(pageContext.getAttribute(EXPORT_TYPE));
    }

    public LinkGenerator getLinkGenerator() {
        return pageContext == null ? null : (LinkGenerator) pageContext.getAttribute(LINKGENERATOR);
    }

    /**
     * The anchor that the detail row of an object has: the link generator's target for it, else
     * one made from its position in the list. Summary and detail tables of one list agree on it.
     */
    public String getDetailTarget(Object rowObject, int listIndex) {
        LinkGenerator linkGenerator = getLinkGenerator();
        String target = linkGenerator != null ? linkGenerator.getTarget(rowObject) : null;
        if (target == null) {
            // Example: listIndex 0 gives "detail1", so the default anchors count from 1.
            target = "detail" + (listIndex + 1);
        }
        return target;
    }

    /**
     * A table written into the writer, on a page that shares the attributes and export type of
     * the given page; used to show a list inside a cell.
     */
    public static HTMLTable prepareCustomTable(Writer writer, PageContext pageContext) {
        HTMLTable table = new HTMLTable();
        table.setPageContext(new StandAlonePageContext(writer, pageContext));
        table.setStyleClass("subTable");
        table.setBorder("1");
        table.setCellspacing("0");
        table.setCellpadding("2");
        // doStartTag fixes the output type from the page; the caller then adds columns and a list
        // and calls doEndTag to write.
        table.doStartTag();
        return table;
    }

    /**
     * Escapes the characters that are markup in HTML and XSL-FO.
     */
    public static String escape(String text) {
        if (text == null) {
            return null;
        }
        // The builder is made only at the first character that needs replacing, so text with none
        // comes back as the same instance. Example: "a<b" copies "a", then appends "&lt;" and "b".
        StringBuilder toRet = null;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String rep = null;
            switch (c) {
            case '<': rep = "&lt;"; break;
            case '>': rep = "&gt;"; break;
            case '&': rep = "&amp;"; break;
            case '"': rep = "&quot;"; break;
            case '\'': rep = "&#39;"; break;
            default:
            }
            if (rep != null && toRet == null) {
                toRet = new StringBuilder(text.length() + 16).append(text, 0, i);
            }
            if (toRet != null) {
                if (rep != null) {
                    toRet.append(rep);
                } else {
                    toRet.append(c);
                }
            }
        }
        return toRet == null ? text : toRet.toString();
    }
}
