/*
 * Defines this report's detail table as a single Name column read from each element's name
 * property.
 */
package com.ixnodor.transform.design.serial.html;

import com.volante.util.html.TableColumnCreator;

import java.util.List;

public class ReferencesHTML extends DesignElementDetailHTML {
    @Override
    protected void getDetailColumns(List columns) {
        columns.add(TableColumnCreator.createColumn("<display:column property='name' title='Name'/>"));
    }
}
