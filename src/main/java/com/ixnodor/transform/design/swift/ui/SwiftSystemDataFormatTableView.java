/*
 * Adapts the generic data-format table view to SWIFT system message formats. It decides which
 * field kinds may nest and which count as stand-alone, and it supplies the SWIFT XML serializer.
 */
package com.ixnodor.transform.design.swift.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.serial.xml.DataFormatXML;
import com.ixnodor.transform.design.swift.SwiftSubField;
import com.ixnodor.transform.design.swift.SwiftSystemGroup;
import com.ixnodor.transform.design.swift.SystemMessageField;
import com.ixnodor.transform.design.swift.SystemMessageTaggedSection;
import com.ixnodor.transform.design.swift.serial.xml.SwiftFieldsFormatXML;
import com.ixnodor.transform.design.ui.UIStateManager;
import com.ixnodor.transform.design.ui.table.IDataFormatTableView;

public class SwiftSystemDataFormatTableView extends IDataFormatTableView {
    public SwiftSystemDataFormatTableView(DataFormat df, String uiFieldsFormatState, UIStateManager uiStateManager) {
        super(df, uiFieldsFormatState, uiStateManager);
    }

    /**
     * A group may contain any field except a sub-field, and a tagged section may contain only
     * sub-fields. No other field type can be a parent.
     */
    protected boolean canParent(DataField parent, DataField child) {
        if (parent instanceof SwiftSystemGroup && !(child instanceof SwiftSubField)) {
            return true;
        } else if (parent instanceof SystemMessageTaggedSection && (child instanceof SwiftSubField)) {
            return true;
        }
        return false;
    }

    protected boolean isStandAloneField(DataField fld) {
        return isIndependentField(fld);
    }

    /**
     * Only system message fields and groups count as independent, so sub-fields do not.
     * SwiftSystemMessageDataFormatUIPanel also calls this static check to gate the delete, modify
     * and toolbar actions.
     */
    public static boolean isIndependentField(DataField fld) {
        if ((fld instanceof SystemMessageField) || (fld instanceof SwiftSystemGroup))
            return true;
        else
            return false;
    }

    /**
     * A missing format is replaced by an empty one named Data.
     */
    protected DataFormat createDataFormat(DataFormat df) {
        if (df == null) {
            df = new DataFormat("Data");
        }
        return df;
    }

    protected DataFormatXML createDataFormatXML() {
        return new SwiftFieldsFormatXML();
    }
}
