/*
 * Supplies explorer icons and detail-table columns for web form designer elements in HTML output;
 * the static block pairs each element class with its image once, at class initialization.
 */
package com.ixnodor.transform.design.serial.html;

import com.ixnodor.transform.design.serial.html.renderer.ExplorerIndentCellDecorator;
import com.ixnodor.transform.design.webforms.WebFormDesigner;
import com.ixnodor.transform.design.webforms.WebFormUIDesignElement;
import com.volante.util.html.TableColumnCreator;

import java.util.List;

public class WebFormDesignerHTML extends DesignElementDetailHTML
{
    static
    {
        ExplorerIndentCellDecorator.addImage(WebFormDesigner.class, "images/webformdesigner.gif");
        ExplorerIndentCellDecorator.addImage(WebFormUIDesignElement.class, "images/webforms.gif");
    }

    /**
     * Appends name then description after any columns already in the caller's list, rather than
     * replacing them.
     */
    protected void getDetailColumns(List columns)
    {
        columns.add(TableColumnCreator.createColumn("<display:column property='name' title='Name'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='description' title='Description'/>"));
    }
}
