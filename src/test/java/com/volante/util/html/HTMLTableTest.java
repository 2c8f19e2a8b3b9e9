/*
 * Renders HTMLTable outside a servlet container through StandAlonePageContext and checks two
 * renderings of the same two-row list. One is a detail view with one anchored block per object,
 * and the other is a CSV export. The render helper calls the tag in this order: page context, list
 * and mode, then export settings, then doStartTag, then decorator, table name and columns, and
 * finally doEndTag. All output goes to a StringWriter.
 */
package com.volante.util.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixnodor.transform.design.serial.html.renderer.MaxOccursValueProvider;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

import org.junit.Test;

public class HTMLTableTest {

    /**
     * Row offers the three properties that the columns name, and getMaxOccurs boxes the int into
     * an Integer.
     */
    public static class Row {
        private final String name;
        private final String description;
        private final int maxOccurs;

        Row(String name, String description, int maxOccurs) {
            this.name = name;
            this.description = description;
            this.maxOccurs = maxOccurs;
        }

        public String getName() { return name; }
        public String getDescription() { return description; }
        public Integer getMaxOccurs() { return Integer.valueOf(maxOccurs); }
    }

    private static String render(String exportType, String mode) throws Exception {
        StringWriter out = new StringWriter();
        StandAlonePageContext page = new StandAlonePageContext(new PrintWriter(out),
                new StandAlonePageContext.DefaultRequest(""), new StandAlonePageContext.DefaultResponse());
        HTMLTable table = new HTMLTable();
        table.setPageContext(page);
        // The first row has a name that needs escaping, no description and maxOccurs -1. The
        // second has a description containing a comma, which CSV must quote, and maxOccurs 2.
        table.setList(Arrays.asList(new Row("a<b", null, -1), new Row("c", "d, e", 2)));
        table.setMode(mode);
        // A null exportType gives the HTML rendering. Otherwise export is switched on by both a
        // page attribute and a request parameter, with the CSV header included.
        if (exportType != null) {
            page.setAttribute("exportType", exportType);
            ((StandAlonePageContext.DefaultRequest) page.getRequest()).setParameter("exportType", "1");
            table.setExport("");
            table.setProperty("export.csv.include_header", "true");
        }
        table.doStartTag();
        table.setDecorator("com.volante.util.html.IndexedDetailTableDecorator");
        table.setProperty("tablename", "Row");
        table.addColumn(TableColumnCreator.createColumn("<display:column property='name' decorator='com.volante.util.html.DetailLinkDecorator'/>"));
        table.addColumn(TableColumnCreator.createColumn("<display:column property='description'/>"));
        // As the expected output shows, this provider prints -1 as Unbounded and leaves 2
        // unchanged.
        table.addColumn(TableColumnCreator.createColumn("<display:column property='maxOccurs' title='Max' valueProvider='"
                + MaxOccursValueProvider.class.getName() + "'/>"));
        // Row has no missing property. With ignoreIfNoExist, the detail view leaves it out, while
        // the CSV keeps its header Missing and writes an empty field.
        table.addColumn(TableColumnCreator.createColumn("<display:column property='missing' ignoreIfNoExist='true'/>"));
        table.doEndTag();
        return out.toString();
    }

    @Test
    public void detailTableShowsEachObjectUnderItsAnchor() throws Exception {
        String html = render(null, "detail");
        // Rows are numbered from 1, so tablename Row and the index give the anchor detail1 and the
        // heading Row 1.
        assertTrue(html, html.contains("<a name='detail1'></a>Row 1"));
        // The title Name comes from the property name. DetailLinkDecorator links the value to the
        // row's own anchor, and the < in it is escaped.
        assertTrue(html, html.contains(">Name</td><td class='tableDetailValue'><a href='#detail1'>a&lt;b</a></td>"));
        assertTrue(html, html.contains(">Max</td><td class='tableDetailValue'>Unbounded</td>"));
        // an empty description and a property the row lacks are left out
        assertEquals(html, 1, html.split(">Description<", -1).length - 1);
        assertTrue(html, !html.contains("Missing"));
    }

    @Test
    public void exportedListIsCSV() throws Exception {
        String csv = render("csv", null);
        // In CSV the value a<b stays unescaped and the field with a comma is quoted. Carriage
        // returns are removed before comparing, so the line-end style does not matter.
        assertEquals("Name,Description,Max,Missing\na<b,,Unbounded,\nc,\"d, e\",2,\n\n", csv.replace("\r", ""));
    }
}
