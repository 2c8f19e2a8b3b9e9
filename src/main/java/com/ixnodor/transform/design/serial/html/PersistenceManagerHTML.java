/*
 * Configures the report titled Persistence Designer. Its detail table shows each element's name
 * and the name of the internal message it is linked to.
 */
package com.ixnodor.transform.design.serial.html;

import com.volante.util.html.TableColumnCreator;

import java.util.List;

public class PersistenceManagerHTML extends DesignElementDetailHTML {
    @Override
    protected void getDetailColumns(List columns) {
        columns.add(TableColumnCreator.createColumn("<display:column property='name' title='Name'/>"));
        // The dotted property path reads the name from the element's internalMessage property.
        columns.add(TableColumnCreator.createColumn("<display:column property='internalMessage.name' title='Internal Message Name'/>"));
    }

    @Override
    public String getReportName() {
        return "Persistence Designer";
    }

}
