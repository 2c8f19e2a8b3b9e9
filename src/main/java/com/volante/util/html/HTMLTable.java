/*
 * Collects settings, columns and a list; doEndTag then resolves decorators and value providers,
 * builds each cell's text and style, and streams the rows through the writer for the output type.
 * doStartTag must run before doEndTag, because it fixes the output type that escaping and
 * decoration depend on. Plain cell text is escaped before it reaches a writer, while decorator
 * output is written as returned. Each column decorator serves all rows of its column and is given
 * the row through setRow before each cell.
 */
package com.volante.util.html;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A table of a list of objects, written to a page: one row per object and one cell per column
 * (the default mode), or in "detail" mode one block per object with a line per column. It is
 * written as HTML, or, when export is on and the page's request asks for it, as CSV or XSL-FO.
 * <p>
 * Use: set the page, list and attributes, call doStartTag, add the columns and call doEndTag,
 * which writes the table.
 */
public class HTMLTable {
    /**
     * Compared as strings against the export request parameter in doStartTag, i.e. "0", "1" and
     * "4".
     */
    public static final int MEDIA_HTML = 0;
    public static final int MEDIA_CSV = 1;
    public static final int MEDIA_PDF = 4;

    /** The request parameter that names the export type: "1" for CSV, "4" for PDF. */
    public static final String EXPORT_TYPE_PARAMETER = "exportType";

    public static final String HEADER_PROPERTY = "basic.table.header";
    public static final String EXPORT_DECORATED_PROPERTY = "export.decorated";
    public static final String CSV_INCLUDE_HEADER_PROPERTY = "export.csv.include_header";
    public static final String PDF_INCLUDE_HEADER_PROPERTY = "export.pdf.include_header";

    /** Width of the body of an A4 page with the margins of the PDF pages, in inches. */
    public static final double DEFAULT_AVAILABLE_WIDTH = 7.47;

    private PageContext pageContext;
    /**
     * Never null: setList turns null into the empty list, so doEndTag then writes a table with no
     * rows.
     */
    private List list = Collections.EMPTY_LIST;
    private final List columns = new ArrayList();
    /**
     * Maps property names to string values; read through getProperty.
     */
    private final Map properties = new HashMap();
    private ClassLoader contextClassLoader;
    private String name;
    private String decorator;
    /**
     * Cache of the decorator made from the class name. setDecorator clears it, and
     * setDecoratorInstance sets it and clears the name, so only one of the two is in effect.
     */
    private TableDecorator tableDecorator;
    private String styleClass;
    private String align;
    private String border;
    private String width;
    private String cellspacing;
    private String cellpadding;
    private String bgcolor;
    private String mode;
    private String export;
    private double availableWidth = DEFAULT_AVAILABLE_WIDTH;
    /**
     * Set only by doStartTag; HTML until it runs.
     */
    private int media = MEDIA_HTML;

    public void setPageContext(PageContext pageContext) {
        this.pageContext = pageContext;
    }

    public PageContext getPageContext() {
        return pageContext;
    }

    public void setList(List list) {
        // The given list is kept, not copied, so later changes to it show in the next render.
        this.list = list == null ? Collections.EMPTY_LIST : list;
    }

    public List getList() {
        return list;
    }

    /**
     * @param contextClassLoader the loader of the decorator and provider classes named by class
     *        name
     */
    public void setContextClassLoader(ClassLoader contextClassLoader) {
        this.contextClassLoader = contextClassLoader;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param decorator the class name of the TableDecorator
     */
    public void setDecorator(String decorator) {
        this.decorator = decorator;
        this.tableDecorator = null;
    }

    public void setDecoratorInstance(TableDecorator tableDecorator) {
        this.tableDecorator = tableDecorator;
        this.decorator = null;
    }

    /**
     * @return the table decorator, loaded from its class name on first use; a plain
     *         TableDecorator when none was set
     */
    public TableDecorator getTableDecorator() {
        if (tableDecorator == null) {
            // Created once and reused on later renders; a class that can't be created throws
            // IllegalArgumentException from newInstance.
            tableDecorator = decorator == null ? new TableDecorator() : (TableDecorator) newInstance(decorator);
        }
        return tableDecorator;
    }

    public void setProperty(String name, String value) {
        properties.put(name, value);
    }

    public String getProperty(String name) {
        return (String) properties.get(name);
    }

    public void setStyleClass(String styleClass) {
        this.styleClass = styleClass;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public void setBorder(String border) {
        this.border = border;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public void setCellspacing(String cellspacing) {
        this.cellspacing = cellspacing;
    }

    public void setCellpadding(String cellpadding) {
        this.cellpadding = cellpadding;
    }

    public void setBgcolor(String bgcolor) {
        this.bgcolor = bgcolor;
    }

    /**
     * @param mode "detail" for a detail table, anything else for a list
     */
    public void setMode(String mode) {
        this.mode = mode;
    }

    public boolean isDetail() {
        // Any other mode, null included, gives a list table.
        return "detail".equals(mode);
    }

    /**
     * @param export non-null to let the page's request choose CSV or PDF output
     */
    public void setExport(String export) {
        this.export = export;
    }

    /**
     * @param availableWidth the width in inches that the columns share on a PDF page
     */
    public void setAvailableWidth(double availableWidth) {
        this.availableWidth = availableWidth;
    }

    public void addColumn(TableColumn column) {
        // Columns are written in the order they were added.
        columns.add(column);
    }

    /**
     * @return the columns, in order; the list itself, so they can be removed or reordered
     */
    public List getColumns() {
        return columns;
    }

    /**
     * @return the column of that display title, or null
     */
    public TableColumn getColumn(String title) {
        for (int i = 0; i < columns.size(); i++) {
            TableColumn column = (TableColumn) columns.get(i);
            // Every column must have a non-null display title; when titles repeat, the first such
            // column is returned.
            if (column.getDisplayTitle().equals(title)) {
                return column;
            }
        }
        return null;
    }

    /**
     * @return MEDIA_HTML, MEDIA_CSV or MEDIA_PDF
     */
    public int getMedia() {
        return media;
    }

    /**
     * Starts the table: takes the output type from the page's request when export is on. It may
     * be called again after the attributes change.
     */
    public void doStartTag() {
        // Reset first, so a repeated call after the settings or the page change works it out
        // again.
        media = MEDIA_HTML;
        // With export on, only the request parameter decides: "1" gives CSV, "4" gives PDF,
        // anything else HTML.
        if (export != null && pageContext != null) {
            String type = pageContext.getParameter(EXPORT_TYPE_PARAMETER);
            if (String.valueOf(MEDIA_CSV).equals(type)) {
                media = MEDIA_CSV;
            } else if (String.valueOf(MEDIA_PDF).equals(type)) {
                media = MEDIA_PDF;
            }
        } else if (pageContext != null) {
            // a table nested in the cell of an exported table is written like it
            String type = pageContext.getParameter(EXPORT_TYPE_PARAMETER);
            Object exportType = pageContext.getAttribute(EXPORT_TYPE_PARAMETER);
            // The request parameter and the page's export attribute must agree, e.g. parameter "4"
            // with attribute "pdf" gives PDF; a mismatch stays HTML.
            if (String.valueOf(MEDIA_PDF).equals(type) && "pdf".equals(exportType)) {
                media = MEDIA_PDF;
            } else if (String.valueOf(MEDIA_CSV).equals(type) && "csv".equals(exportType)) {
                media = MEDIA_CSV;
            }
        }
    }

    /**
     * Writes the table to the page.
     */
    public void doEndTag() throws IOException {
        // pageContext must be set. The output is flushed at the end but not closed.
        PrintWriter out = pageContext.getOut();
        List visibleColumns = new ArrayList();
        // Hidden columns take no further part: the i-th entry of each array below belongs to the
        // i-th visible column.
        for (int i = 0; i < columns.size(); i++) {
            TableColumn column = (TableColumn) columns.get(i);
            if (column.isVisible()) {
                visibleColumns.add(column);
            }
        }
        TableDecorator tableDec = getTableDecorator();
        // The table decorator is initialised before the column decorators, and again on every
        // render.
        tableDec.init(this, pageContext, list);
        ColumnDecorator[] colDecs = new ColumnDecorator[visibleColumns.size()];
        ValueProvider[] providers = new ValueProvider[visibleColumns.size()];
        for (int i = 0; i < colDecs.length; i++) {
            TableColumn column = (TableColumn) visibleColumns.get(i);
            // An instance set on the column wins over its class name; a named class is created
            // anew on each render.
            colDecs[i] = column.getDecoratorInstance();
            if (colDecs[i] == null && column.getDecorator() != null) {
                colDecs[i] = (ColumnDecorator) newInstance(column.getDecorator());
            }
            if (colDecs[i] != null) {
                colDecs[i].init(this, pageContext, list);
            }
            providers[i] = column.getValueProviderInstance();
            if (providers[i] == null && column.getValueProvider() != null) {
                providers[i] = (ValueProvider) newInstance(column.getValueProvider());
            }
        }
        // On export, "export.decorated" set to "false" drops every column decorator by swapping in
        // an array of nulls, so cells fall back to plain text; value providers stay in use.
        if (media != MEDIA_HTML && "false".equals(getProperty(EXPORT_DECORATED_PROPERTY))) {
            colDecs = new ColumnDecorator[colDecs.length];
        }
        // A new writer per render, so the FO writer's row flag starts fresh each time.
        Writer w = media == MEDIA_CSV ? new CSVWriter(out) : media == MEDIA_PDF ? new FOWriter(out) : new HTMLWriter(out);
        w.start(visibleColumns);
        for (int row = 0; row < list.size(); row++) {
            Object rowObject = list.get(row);
            // initRow may replace the id that getRowId proposed. row is passed as both view and
            // list index because rows are written in list order.
            String rowId = tableDec.getRowId(rowObject);
            rowId = tableDec.initRow(rowObject, row, row, rowId);
            // A cell left null means "no line" to the detail writers and an empty cell to the list
            // writers.
            String[] cells = new String[colDecs.length];
            String[] styles = new String[colDecs.length];
            for (int i = 0; i < cells.length; i++) {
                TableColumn column = (TableColumn) visibleColumns.get(i);
                Object value;
                try {
                    // A missing property stops the render unless the column ignores it; then the
                    // cell stays null.
                    value = getValue(column, providers[i], tableDec, rowObject);
                } catch (NoSuchMethodException e) {
                    if (!column.isIgnoreIfNoExist()) {
                        throw new IOException("Table " + name + ": " + e.getMessage(), e);
                    }
                    continue;
                }
                if (colDecs[i] != null) {
                    colDecs[i].setRow(rowObject, row, row, rowId);
                    cells[i] = colDecs[i].decorate(value);
                    styles[i] = colDecs[i].getStyle(value);
                    // A decorator's null becomes an empty cell, which detail mode may still drop
                    // below.
                    if (cells[i] == null) {
                        cells[i] = "";
                    }
                } else if (value != null) {
                    String text = value.toString();
                    // Plain text is escaped for HTML and XSL-FO but written raw for CSV.
                    cells[i] = media == MEDIA_CSV ? text : Decorator.escape(text);
                } else if (column.isNulls() || !isDetail()) {
                    cells[i] = "";
                }
                // In detail mode an empty cell is dropped too unless the column shows nulls, so ""
                // and null are treated alike there.
                if (cells[i] != null && cells[i].length() == 0 && isDetail() && !column.isNulls()) {
                    cells[i] = null;
                }
            }
            // Only detail rows have a header block; the writers emit the decorator's header text
            // as given, unescaped.
            String header = isDetail() ? tableDec.getRowDetailHeader() : null;
            w.row(rowObject, rowId, tableDec.getRowStyles(rowObject), header, visibleColumns, cells, styles);
        }
        w.end();
        // Flushed so the whole table has reached the page's output when the tag returns.
        out.flush();
    }

    /**
     * The value of a column for a row: from the column's value provider, else from the table
     * decorator's getter for the property, else from the row object's property.
     */
    private Object getValue(TableColumn column, ValueProvider provider, TableDecorator tableDec, Object rowObject)
            throws NoSuchMethodException, IOException {
        // A column without a property always has a null value, and neither provider nor getter is
        // asked.
        String property = column.getProperty();
        if (property == null) {
            return null;
        }
        try {
            if (provider != null) {
                return provider.getValue(rowObject, property);
            }
            // A getter for the property declared on a table decorator subclass takes precedence
            // over the row object. Getters declared by TableDecorator, Decorator or Object are
            // skipped, so base methods such as getObject never shadow row properties.
            Method getter = PropertyValueProvider.findGetter(tableDec.getClass(), property);
            if (getter != null && getter.getDeclaringClass() != TableDecorator.class
                    && getter.getDeclaringClass() != Decorator.class && getter.getDeclaringClass() != Object.class) {
                return getter.invoke(tableDec);
            }
            if (rowObject == null) {
                return null;
            }
            return DEFAULT_PROVIDER.getValue(rowObject, property);
        } catch (IllegalAccessException e) {
            throw new IOException("Cannot read '" + property + "' of " + rowObject, e);
        } catch (InvocationTargetException e) {
            throw new IOException("Cannot read '" + property + "' of " + rowObject, e.getTargetException());
        }
    }

    private static final ValueProvider DEFAULT_PROVIDER = new PropertyValueProvider();

    private Object newInstance(String className) {
        try {
            // A context loader, when set, lets decorator and provider classes come from a loader
            // other than this class's.
            ClassLoader loader = contextClassLoader != null ? contextClassLoader : HTMLTable.class.getClassLoader();
            // Needs a public no-argument constructor; any failure becomes IllegalArgumentException
            // naming the class.
            return Class.forName(className, true, loader).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot create " + className + ": " + e, e);
        }
    }

    private String header() {
        return getProperty(HEADER_PROPERTY);
    }

    private static void attr(StringBuilder sb, String name, String value) {
        if (value != null) {
            // A null value leaves the attribute out; others are written as given between single
            // quotes.
            sb.append(' ').append(name).append("='").append(value).append('\'');
        }
    }

    /** Writes the table in one output type. */
    private abstract class Writer {
        final PrintWriter out;

        Writer(PrintWriter out) {
            this.out = out;
        }

        abstract void start(List columns);

        /**
         * @param cells the text of each cell; null leaves the cell out of a detail table
         */
        abstract void row(Object rowObject, String rowId, String rowStyle, String header, List columns,
                String[] cells, String[] styles);

        abstract void end();
    }

    private class HTMLWriter extends Writer {
        HTMLWriter(PrintWriter out) {
            super(out);
        }

        void start(List columns) {
            StringBuilder sb = new StringBuilder("<table");
            attr(sb, "class", styleClass);
            attr(sb, "align", align);
            attr(sb, "width", width);
            attr(sb, "border", border);
            attr(sb, "cellspacing", cellspacing);
            attr(sb, "cellpadding", cellpadding);
            attr(sb, "bgcolor", bgcolor);
            out.println(sb.append('>'));
            // The header cell spans the two detail columns or all list columns, with at least 1 so
            // a table without columns still gets a colspan.
            int span = isDetail() ? 2 : Math.max(columns.size(), 1);
            if (header() != null) {
                out.println("<tr><td colspan='" + span + "' class='tableHeader'>" + Decorator.escape(header()) + "</td></tr>");
            }
            // The title row is left out in detail mode, where each line shows its title, and when
            // every title is empty.
            if (!isDetail() && hasTitles(columns)) {
                out.print("<tr>");
                for (int i = 0; i < columns.size(); i++) {
                    TableColumn column = (TableColumn) columns.get(i);
                    StringBuilder th = new StringBuilder("<th");
                    attr(th, "class", column.getStyleClass());
                    attr(th, "width", column.getWidth());
                    out.print(th.append('>').append(Decorator.escape(column.getDisplayTitle())).append("</th>"));
                }
                out.println("</tr>");
            }
        }

        void row(Object rowObject, String rowId, String rowStyle, String header, List columns, String[] cells,
                String[] styles) {
            // The row id sits on the header row only, so the anchor that DetailLinkDecorator links
            // to exists only when the table decorator gives a header.
            if (isDetail()) {
                if (header != null) {
                    StringBuilder tr = new StringBuilder("<tr");
                    attr(tr, "id", rowId);
                    attr(tr, "style", rowStyle);
                    out.println(tr.append("><td colspan='2' class='detailHeader'>").append(header).append("</td></tr>"));
                }
                for (int i = 0; i < cells.length; i++) {
                    if (cells[i] == null) {
                        continue;
                    }
                    TableColumn column = (TableColumn) columns.get(i);
                    StringBuilder td = new StringBuilder("<td class='tableDetailValue'");
                    attr(td, "style", styles[i]);
                    // Column titles are escaped here; cell text was already prepared when the cell
                    // was built.
                    out.println("<tr><td class='tableDetailName' width='25%'>" + Decorator.escape(column.getDisplayTitle())
                            + "</td>" + td + ">" + cells[i] + "</td></tr>");
                }
                return;
            }
            StringBuilder tr = new StringBuilder("<tr");
            attr(tr, "id", rowId);
            attr(tr, "style", rowStyle);
            out.print(tr.append('>'));
            for (int i = 0; i < cells.length; i++) {
                TableColumn column = (TableColumn) columns.get(i);
                StringBuilder td = new StringBuilder("<td");
                attr(td, "class", column.getStyleClass());
                attr(td, "align", column.getAlign());
                attr(td, "valign", column.getValign());
                attr(td, "width", column.getWidth());
                attr(td, "style", styles[i]);
                if (column.isNowrap()) {
                    td.append(" nowrap");
                }
                // Cell text is written as given, since escaping happened when the cell was built.
                out.print(td.append('>').append(cells[i] == null ? "" : cells[i]).append("</td>"));
            }
            out.println("</tr>");
        }

        void end() {
            out.println("</table>");
        }
    }

    private static boolean hasTitles(List columns) {
        for (int i = 0; i < columns.size(); i++) {
            // Every display title must be non-null here.
            if (((TableColumn) columns.get(i)).getDisplayTitle().length() > 0) {
                return true;
            }
        }
        return false;
    }

    private class CSVWriter extends Writer {
        CSVWriter(PrintWriter out) {
            super(out);
        }

        void start(List columns) {
            if (header() != null) {
                out.println(quote(header()));
            }
            // Column titles are written only when "export.csv.include_header" is "true", and never
            // in detail mode.
            if (!isDetail() && "true".equals(getProperty(CSV_INCLUDE_HEADER_PROPERTY))) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < columns.size(); i++) {
                    if (i > 0) {
                        sb.append(',');
                    }
                    sb.append(quote(((TableColumn) columns.get(i)).getDisplayTitle()));
                }
                out.println(sb);
            }
        }

        void row(Object rowObject, String rowId, String rowStyle, String header, List columns, String[] cells,
                String[] styles) {
            // In detail mode each kept cell becomes a two-field line "title,value", after the
            // header on a line of its own.
            if (isDetail()) {
                if (header != null) {
                    out.println(quote(header));
                }
                for (int i = 0; i < cells.length; i++) {
                    if (cells[i] != null) {
                        out.println(quote(((TableColumn) columns.get(i)).getDisplayTitle()) + "," + quote(cells[i]));
                    }
                }
                return;
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < cells.length; i++) {
                if (i > 0) {
                    sb.append(',');
                }
                sb.append(quote(cells[i] == null ? "" : cells[i]));
            }
            out.println(sb);
        }

        void end() {
            // Ends with an empty line, so tables written one after another stay apart.
            out.println();
        }

        /**
         * Only fields with a comma, quote or line break are quoted, and inner quotes are doubled;
         * e.g. a,b gives "a,b" and x"y gives "x""y".
         */
        private String quote(String value) {
            if (value.indexOf(',') == -1 && value.indexOf('"') == -1 && value.indexOf('\n') == -1
                    && value.indexOf('\r') == -1) {
                return value;
            }
            StringBuilder sb = new StringBuilder("\"");
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                if (c == '"') {
                    sb.append('"');
                }
                sb.append(c);
            }
            return sb.append('"').toString();
        }
    }

    /** Writes XSL-FO, for the PDF pages. */
    private class FOWriter extends Writer {
        /**
         * Every cell gets the same thin grey border and padding.
         */
        private static final String CELL = "<fo:table-cell border='0.5pt solid #808080' padding='2pt'>";
        /**
         * Becomes true once a row with cells has been written; end uses it to decide on a filler
         * row.
         */
        private boolean anyRow;

        FOWriter(PrintWriter out) {
            super(out);
        }

        void start(List columns) {
            if (header() != null) {
                out.println("<fo:block font-weight='bold' space-before='8pt' space-after='4pt'>"
                        + Decorator.escape(header()) + "</fo:block>");
            }
            out.println("<fo:table table-layout='fixed' width='100%' border-collapse='collapse' font-size='9pt'>");
            if (isDetail()) {
                // Detail mode gives names a quarter of the width and values the rest; e.g. 7.47
                // gives 1.87in and 5.6in.
                out.println("<fo:table-column column-width='" + inches(availableWidth * 0.25) + "'/>");
                out.println("<fo:table-column column-width='" + inches(availableWidth * 0.75) + "'/>");
            } else {
                // List mode shares the width by preferred length, each counted as at least 1.
                // Example: lengths 10, 0 and 5 with 7.47in give 10/16, 1/16 and 5/16, i.e. 4.67in,
                // 0.47in and 2.33in.
                int total = 0;
                for (int i = 0; i < columns.size(); i++) {
                    total += Math.max(((TableColumn) columns.get(i)).getPreferredLength(), 1);
                }
                for (int i = 0; i < columns.size(); i++) {
                    int length = Math.max(((TableColumn) columns.get(i)).getPreferredLength(), 1);
                    out.println("<fo:table-column column-width='" + inches(availableWidth * length / total) + "'/>");
                }
                // The titles go in a table-header, which XSL-FO repeats at the top of each page
                // the table spans.
                if (columns.size() > 0 && "true".equals(getProperty(PDF_INCLUDE_HEADER_PROPERTY))) {
                    out.print("<fo:table-header><fo:table-row>");
                    for (int i = 0; i < columns.size(); i++) {
                        out.print(CELL + "<fo:block font-weight='bold'>"
                                + Decorator.escape(((TableColumn) columns.get(i)).getDisplayTitle())
                                + "</fo:block></fo:table-cell>");
                    }
                    out.println("</fo:table-row></fo:table-header>");
                }
            }
            out.println("<fo:table-body>");
        }

        void row(Object rowObject, String rowId, String rowStyle, String header, List columns, String[] cells,
                String[] styles) {
            if (isDetail()) {
                if (header != null) {
                    // The header row spans both columns, and its text is written unescaped, as in
                    // HTML.
                    out.println("<fo:table-row>" + "<fo:table-cell number-columns-spanned='2' padding='2pt' background-color='#E0E0E0'>"
                            + "<fo:block font-weight='bold'>" + header + "</fo:block></fo:table-cell></fo:table-row>");
                    anyRow = true;
                }
                for (int i = 0; i < cells.length; i++) {
                    if (cells[i] != null) {
                        out.println("<fo:table-row>" + CELL + "<fo:block>"
                                + Decorator.escape(((TableColumn) columns.get(i)).getDisplayTitle())
                                + "</fo:block></fo:table-cell>" + CELL + "<fo:block>" + cells[i]
                                + "</fo:block></fo:table-cell></fo:table-row>");
                        anyRow = true;
                    }
                }
                return;
            }
            out.print("<fo:table-row>");
            for (int i = 0; i < cells.length; i++) {
                out.print(CELL + "<fo:block>" + (cells[i] == null ? "" : cells[i]) + "</fo:block></fo:table-cell>");
            }
            out.println("</fo:table-row>");
            // A list row counts only when it has cells.
            anyRow = cells.length > 0 || anyRow;
        }

        void end() {
            if (!anyRow) {
                // a table body must hold a row
                out.println("<fo:table-row><fo:table-cell><fo:block/></fo:table-cell></fo:table-row>");
            }
            out.println("</fo:table-body>");
            out.println("</fo:table>");
        }

        private String inches(double value) {
            // Rounds to two decimals, e.g. 1.8675 gives "1.87in".
            return Math.round(value * 100) / 100.0 + "in";
        }
    }
}
