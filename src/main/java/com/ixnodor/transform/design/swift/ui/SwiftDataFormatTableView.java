/*
 * Table view rules for SWIFT data formats: which fields may nest under which, which fields stand
 * alone, shortcuts to collapse one SWIFT field kind, and the format and XML serializer used when
 * the view creates data. The constructors only pass their arguments through to the base view.
 */
package com.ixnodor.transform.design.swift.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.serial.xml.DataFormatXML;
import com.ixnodor.transform.design.swift.SwiftCopyOfFields;
import com.ixnodor.transform.design.swift.SwiftField;
import com.ixnodor.transform.design.swift.SwiftQualifierField;
import com.ixnodor.transform.design.swift.SwiftSequence;
import com.ixnodor.transform.design.swift.serial.xml.SwiftFieldsFormatXML;
import com.ixnodor.transform.design.ui.UIStateManager;
import com.ixnodor.transform.design.ui.table.IDataFormatTableView;

public class SwiftDataFormatTableView extends IDataFormatTableView {

    public SwiftDataFormatTableView(DataFormat df, String viewFor,
            UIStateManager uiStateManager) {
        super(df, viewFor, uiStateManager);
    }

    public SwiftDataFormatTableView(DataFormat df, UIStateManager uiStateManager) {
        super(df, true, uiStateManager);
    }

    public SwiftDataFormatTableView(DataFormat df, boolean showHidden,
            boolean showDisabled, String viewFor, UIStateManager uiStateManager) {
        super(df, showHidden, showDisabled, viewFor, uiStateManager);
    }

    /**
     * A SWIFT sequence may contain any field, and a SWIFT field may contain only qualifier fields.
     * Every other combination is refused.
     */
    protected boolean canParent(DataField parent, DataField child) {
        if (parent instanceof SwiftSequence) {
            return true;
        } else if (parent instanceof SwiftField &&
                child instanceof SwiftQualifierField) {
            return true;
        }
        return false;
    }

    /**
     * Sequences, SWIFT fields and copy-of-fields entries count as stand-alone, and every other
     * field does not.
     */
    protected boolean isStandAloneField(DataField fld) {
        if ( fld instanceof SwiftSequence || 
             fld instanceof SwiftField || fld instanceof SwiftCopyOfFields) {
            return true;
        }
        return false;
    }
    /**
     * This helper and the two below call collapse with a fixed field class.
     */
    public void collapseSequences(DataFieldSection sec, boolean collapse) {
        collapse(sec, SwiftSequence.class, collapse);
    }
    
    public void collapseQualifiers(DataFieldSection sec, boolean collapse) {
        collapse(sec, SwiftQualifierField.class, collapse);
    }
    
    public void collapseSwiftFields(DataFieldSection sec, boolean collapse) {
        collapse(sec, SwiftField.class, collapse);
    }
    
    /**
     * A given format is returned unchanged. When null, a new format named "Data" is created and
     * attached to the parent of the current format's root, so it sits beside the existing tree.
     */
    protected DataFormat createDataFormat(DataFormat df) {
        if (df == null) {
            df = new DataFormat("Data");
            df.setParent(this.df.getRootFormat().getParent());
        }
        return df;
    }
    
    protected DataFormatXML createDataFormatXML() {
        return new SwiftFieldsFormatXML();
    }
}
