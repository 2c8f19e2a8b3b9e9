/*
 * Renders a design element's tree as an explorer page. writeElementPage writes the HTML shell with
 * the explorer stylesheet and tree script, and writeHTMLFragment writes a one-column HTMLTable
 * with one row per node of the element's tree. ExplorerTableDecorator supplies row ids, folder
 * collapse state and row styles, and ExplorerIndentCellDecorator draws each cell's indented,
 * linked markup.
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

public class ExplorerHTML extends DesignElementHTML
{
    static protected Log log = LogFactory.getLog("com.ixnodor.transform.design.serial.html");
    
    protected void writeElementPage(IDesignElement designElement,
        PageContext pageCxt, SerializationContext cxt)
        throws SerialException, IOException
    {
        String title = getTitle(designElement);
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


    public void writeHTMLFragment(IDesignElement elm, PageContext pageCtx, SerializationContext cxt)
    throws SerialException, IOException
    {
        writeExplorer(elm, pageCtx, cxt);
    }

    public void writeExplorer(IDesignElement elm, PageContext pageCtx, SerializationContext cxt)
    throws SerialException, IOException
    {
        HTMLTable table = new HTMLTable();
        // The table gets the class loader of the element's own class, and the decorators below are
        // named only by class name.
        table.setContextClassLoader(elm.getClass().getClassLoader());
        table.setPageContext(pageCtx);

		DesignElement element = (DesignElement) elm;
		
        // Wraps the element in a node tree with no parent and flattens it into the row list. Both
        // decorators cast each row to DesignElementNode and get depth, ids and collapse state by
        // walking getParentNode, so the rows must be these nodes and not bare design elements. The
        // first row becomes their root.
        DesignElementNode nodeTree = DesignElementNodeSimple.createTree(elm, null);
        List allElements = DesignElementNodeSimple.getAllElements(nodeTree);
		
		table.setList(allElements);
		
        table.setDecorator("com.ixnodor.transform.design.serial.html.renderer.ExplorerTableDecorator");

        // Border, padding, width and colour are set after doStartTag. The single Explorer column
        // is added before doEndTag, and ExplorerIndentCellDecorator renders its cells from the
        // row's node rather than from the name property alone.
        table.doStartTag();

        table.setBorder("0");
        table.setStyleClass("explorertable");
        table.setCellpadding("1");
        table.setCellspacing("0");
        table.setWidth("100%");
        table.setBgcolor("#CCCCCC");

        table.addColumn(TableColumnCreator.createColumn("<display:column " + 
            "property='name' " +
            "title='Explorer' " +  
            "align='left' " +
            "valign='center' " +  
            "nowrap='true' " +  
            "decorator='com.ixnodor.transform.design.serial.html.renderer.ExplorerIndentCellDecorator'" +
            "/>"));

        table.doEndTag();
    }
    

}
