/*
 * Table view for editing an ASCII fixed data format: it keeps every section expanded, passes
 * pasting to the base view, and supplies a default format and its XML serializer.
 */
package com.ixnodor.transform.design.asciifixed.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.asciifixed.ASCIIFixedDataFormat;
import com.ixnodor.transform.design.asciifixed.serial.xml.ASCIIFixedFieldsFormatXML;
import com.ixnodor.transform.design.serial.xml.DataFormatXML;
import com.ixnodor.transform.design.ui.UIStateManager;
import com.ixnodor.transform.design.ui.table.IDataFormatTableView;

public class ASCIIFixedDataFormatTableView extends IDataFormatTableView {
    public ASCIIFixedDataFormatTableView(DataFormat df, String viewFor, UIStateManager uiStateManager) {
        super(df, viewFor, uiStateManager);
    }

    //sections are always shown expanded; a stored collapsed state is cleared
    public boolean isCollapsedState(DataFieldSection sec) {
        if (super.isCollapsedState(sec)) {
            setCollapsedState(sec, false);
        }
        return false;
    }

    public DataField[] pasteAfterGeneric(int row) {
        return super.pasteAfterGenericImpl(row);
    }

    /**
     * A null format is replaced by a new ASCII fixed format named Data, and a non-null format is
     * returned unchanged.
     */
    protected DataFormat createDataFormat(DataFormat df) {
        if (df == null) {
            df = new ASCIIFixedDataFormat("Data");
        }
        return df;
    }

    /**
     * The same fields-format serializer class also backs the ASCII fixed input and output format
     * serializers.
     */
    protected DataFormatXML createDataFormatXML() {
        return new ASCIIFixedFieldsFormatXML();
    }
}
