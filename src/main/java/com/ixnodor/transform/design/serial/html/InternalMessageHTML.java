/*
 * Describes an internal message in the detail report. It gives the message's name and version, its
 * standard details and its description, and the node label "Internal Message".
 */
package com.ixnodor.transform.design.serial.html;

import com.volante.util.html.TableColumnCreator;

import java.util.List;

public class InternalMessageHTML extends DesignElementDetailHTML
{
    protected void getDetailColumns(List columns)
    {
        // Columns appear in the order they are added. Only Description is marked nulls='true'.
        columns.add(TableColumnCreator.createColumn("<display:column property='name' title='Name'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='version' title='Version'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='standardName' title='Standard Name'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='standardVersion' title='Standard Version'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='standardDetailedName' title='Standard Detailed Name'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='standardCategory' title='Standard Category'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='description' title='Description' nulls='true'/>"));
    }

    protected String getNodeName()
    {
        return "Internal Message";
    }
}
