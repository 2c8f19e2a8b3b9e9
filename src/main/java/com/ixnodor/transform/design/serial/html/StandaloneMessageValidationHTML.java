/*
 * Sets the detail columns for the report node labelled Message Validation: message name, name,
 * version and description.
 */
package com.ixnodor.transform.design.serial.html;

import com.volante.util.html.TableColumnCreator;

import java.util.List;

public class StandaloneMessageValidationHTML extends DesignElementDetailHTML {
    @Override
    protected void getDetailColumns(List columns) {
        // The messageName and name columns both carry the heading Name.
        columns.add(TableColumnCreator.createColumn("<display:column property='messageName' title='Name'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='name' title='Name'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='version' title='Version'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='description' title='Description' nulls='true'/>"));
    }
    @Override
    protected String getNodeName() {
        return "Message Validation";
    }


}
