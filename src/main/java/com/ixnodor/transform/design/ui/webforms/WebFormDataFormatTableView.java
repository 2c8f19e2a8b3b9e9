/*
 * Table view for web-form data formats. It lets every field stand alone, refuses children under
 * field groups, starts from an empty UI format named "Data" when none is given, and serializes
 * through the web-form XML writer.
 */
package com.ixnodor.transform.design.ui.webforms;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.serial.xml.DataFormatXML;
import com.ixnodor.transform.design.serial.xml.WebFormUIFormatXML;
import com.ixnodor.transform.design.ui.UIStateManager;
import com.ixnodor.transform.design.ui.table.IDataFormatTableView;
import com.ixnodor.transform.design.webforms.UIDataFormat;
import com.ixnodor.transform.design.webforms.UIFieldGroup;

public class WebFormDataFormatTableView extends IDataFormatTableView {


    public WebFormDataFormatTableView(DataFormat df, String viewFor, UIStateManager uiStateManager) {
        super(df, viewFor, uiStateManager);
    }

    /**
     * A UIFieldGroup parent is always refused; any other pair falls back to the base class rule.
     */
    protected boolean canParent(DataField parent, DataField child) {
        if (parent instanceof UIFieldGroup) {
            return false;
        }
        return super.canParent(parent, child);
    }

    protected boolean isStandAloneField(DataField fld) {
        return true;
    }

    protected DataFormat createDataFormat(DataFormat df) {
        // Only a null format is replaced; a given one is returned as is.
        if (df == null) {
            df = new UIDataFormat("Data");
        }
        return df;
    }

    protected DataFormatXML createDataFormatXML() {
        return new WebFormUIFormatXML();
    }


}
