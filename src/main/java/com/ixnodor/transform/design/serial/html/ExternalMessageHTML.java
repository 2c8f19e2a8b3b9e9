/*
 * Describes an external message as a single details table through DesignElementDetailHTML. This
 * class supplies eight columns and "External Message" as the table's label.
 */
package com.ixnodor.transform.design.serial.html;

import com.volante.util.html.TableColumnCreator;

import java.util.List;

public class ExternalMessageHTML extends DesignElementDetailHTML {
  @Override
  protected void getDetailColumns(List columns) {
    // The Name column reads ruleName, not name.
    columns
        .add(TableColumnCreator
            .createColumn("<display:column property='ruleName' title='Name'/>"));
    // Description is the only column here that sets nulls='true'.
    columns
        .add(TableColumnCreator
            .createColumn("<display:column property='description' title='Description' nulls='true'/>"));
    columns
        .add(TableColumnCreator
            .createColumn("<display:column property='standard' title='Standard'/>"));
    columns
        .add(TableColumnCreator
            .createColumn("<display:column property='version' title='Version'/>"));
    columns
        .add(TableColumnCreator
            .createColumn("<display:column property='standardName' title='Standard Name'/>"));
    columns
        .add(TableColumnCreator
            .createColumn("<display:column property='standardVersion' title='Standard Version'/>"));
    columns
        .add(TableColumnCreator
            .createColumn("<display:column property='standardDetailedName' title='Standard Detailed Name'/>"));
    columns
        .add(TableColumnCreator
            .createColumn("<display:column property='standardCategory' title='Standard Category'/>"));

  }

  @Override
  protected String getNodeName() {
    // Becomes the tablename label of the details table that DesignElementDetailHTML builds.
    return "External Message";
  }

}
