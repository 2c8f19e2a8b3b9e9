/*
 * Describes a folder element for the detail report. It supplies the folder's name and description
 * columns and the node label "Folder".
 */
package com.ixnodor.transform.design.serial.html;

import com.volante.util.html.TableColumnCreator;

import java.util.List;

public class FolderElementHTML extends DesignElementDetailHTML
{
    protected void getDetailColumns(List columns)
    {
        // Columns are shown in the order they are added, so Name comes before Description.
        columns.add(TableColumnCreator.createColumn("<display:column property='folderName' title='Name'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='description' title='Description' nulls='true'/>"));
    }

    protected String getNodeName()
    {
        return "Folder";
    }
}
