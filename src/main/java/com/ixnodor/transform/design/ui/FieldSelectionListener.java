/*
 * Callbacks a field view reports to: four events (double-click, selection change, type change,
 * field added), each passing the field and its data format, plus eight yes/no queries on what the
 * user may do with a field.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;

public interface FieldSelectionListener {

    public void fieldDoubleClicked(DataField fld, DataFormat fieldDataFormat);

    public void fieldSelectionChanged(DataField fld, DataFormat fieldDataFormat);

    public void fieldTypeChanged(DataField fld, DataFormat fieldDataFormat);
    
    public void fieldAdded(DataField fld, DataFormat fieldDataFormat);
    
    /**
     * The queries take only the field, not its format.
     */
    public boolean canEdit(DataField fld);
    public boolean canEditType(DataField fld);
    public boolean canDelete(DataField fld);
    public boolean canMoveUp(DataField fld);
    public boolean canMoveDown(DataField fld);
    public boolean canMoveLeft(DataField fld);
    public boolean canMoveRight(DataField fld);
    public boolean canEnableDisable(DataField fld);

}
