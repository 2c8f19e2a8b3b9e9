/*
 * Writes the project explorer as an HTML tree. writeElementPage wraps a full page around
 * writeFragment's output, linking the explorer stylesheet and tree script in the head.
 * writeHTMLFragment delegates to writeExplorer. writeExplorer flattens the element's node tree
 * into a list and renders it as a one-column table whose cells use
 * ProjectExplorerIndentCellDecorator.
 */
package com.ixnodor.transform.design.serial.html;

import com.ixnodor.transform.design.DesignElement;
import com.ixnodor.transform.design.DesignElementNode;
import com.ixnodor.transform.design.DesignElementNodeSimple;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.volante.util.html.HTMLTable;
import com.volante.util.html.PageContext;
import com.volante.util.html.TableColumnCreator;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;

public class ProjectExplorerHTML extends DesignElementHTML {
    protected static Log log = LogFactory.getLog("com.ixnodor.transform.design.serial.html");

    @Override
    protected void writeElementPage(IDesignElement designElement, PageContext pageCxt, SerializationContext cxt) throws SerialException, IOException {
        String title = getTitle(designElement);
        // The relative ./css paths expect explorer.css and tree.js in a css folder next to the
        // generated page.
        pageCxt.println("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">");
        pageCxt.println("<HTML>");
        insertGeneratorInfo(pageCxt);
        pageCxt.println("<HEAD>");
        pageCxt.println(MessageFormat.format("<TITLE>{0}</TITLE>", title));
        pageCxt.println("<link rel='stylesheet' type='text/css' href='./css/explorer.css'>");
        pageCxt.println("<SCRIPT LANGUAGE='JAVASCRIPT' type='text/javascript' SRC='./css/tree.js'></SCRIPT>");
        pageCxt.println("</HEAD>");
        pageCxt.println("<body style='margin:0px'>");
        writeFragment(designElement, pageCxt, cxt);
        pageCxt.println("</body>");
        pageCxt.println("</HTML>");
    }

    /**
     * The fragment holds only the explorer table, without the page wrapper that writeElementPage
     * adds around it.
     */
    @Override
    public void writeHTMLFragment(IDesignElement elm, PageContext pageCtx, SerializationContext cxt) throws SerialException, IOException {
        writeExplorer(elm, pageCtx, cxt);
    }
    public  void writeExplorer(IDesignElement elm, PageContext pageCtx, SerializationContext cxt) throws SerialException, IOException {
        HTMLTable table = new HTMLTable();
        // The decorators below are given as class-name strings, and the table gets this class's
        // class loader along with them.
        table.setContextClassLoader(this.getClass().getClassLoader());
        table.setPageContext(pageCtx);
        DesignElement element = (DesignElement) elm;
        // createTree builds the node tree rooted at elm, with null as its second argument.
        // getAllElements flattens that tree into the row list handed to the table.
        DesignElementNode nodeTree = DesignElementNodeSimple.createTree(elm, null);
        List allElements = DesignElementNodeSimple.getAllElements(nodeTree);
        table.setList(allElements);
        table.setDecorator("com.ixnodor.transform.design.serial.html.renderer.ExplorerTableDecorator");
        // The border, style class, padding, spacing, width, background and the single column are
        // all set between doStartTag and doEndTag.
        table.doStartTag();
        table.setBorder("0");
        table.setStyleClass("explorertable");
        table.setCellpadding("1");
        table.setCellspacing("0");
        table.setWidth("100%");
        table.setBgcolor("#CCCCCC");
        // The only column shows each node's name under the heading Explorer, left-aligned and not
        // wrapped, with the cell built by ProjectExplorerIndentCellDecorator.
        table.addColumn(TableColumnCreator.createColumn("<display:column property='name' title='Explorer' align='left' valign='center' nowrap='true' decorator='com.ixnodor.transform.design.serial.html.ProjectExplorerIndentCellDecorator'/>"));
        table.doEndTag();
    }


}
