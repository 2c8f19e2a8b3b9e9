/*
 * Supplies the detail-table columns for this element's HTML report. The table has two columns: the
 * element's name and its description.
 */
package com.ixnodor.transform.design.serial.html;

import com.volante.util.html.TableColumnCreator;

import java.util.List;

public class NormalizedObjectMappingFormatHTML extends DesignElementDetailHTML{
    @Override
    protected void getDetailColumns(List columns) {
        columns.add(TableColumnCreator.createColumn("<display:column property='name' title='Name'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='description' title='Description' nulls='true'/>"));
    }
}
