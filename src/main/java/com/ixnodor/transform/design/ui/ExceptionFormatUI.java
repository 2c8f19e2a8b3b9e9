/*
 * Adapts NormalizedFormatUI to exception formats by installing a field selection listener:
 * inherited fields cannot be modified or moved, and a field directly after an inherited one cannot
 * be moved either.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;

public class ExceptionFormatUI extends NormalizedFormatUI {
    
    protected void initHooks() {
        normalizedFormatUI.setFieldSelectionListener(new ExceptionFieldSelectionListener());
    }


    class ExceptionFieldSelectionListener extends NormalizedFieldSelectionListener {
        public boolean canModify(DataField fld) {
            if (fld.isInherited()) {
                return false;
            }
            return true;
        }

        public boolean canMove(DataField fld) {
            if (fld.isInherited() || isFirstNonInheritedField(fld)) {
                return false;
            }
            return true;
        }
        
        /**
         * True only when the field's predecessor in its parent format is inherited; a field at
         * index 0 or with no parent format gives false. With inherited fields at 0 and 1, the
         * field at 2 cannot be moved.
         */
        boolean isFirstNonInheritedField(DataField fld) {
            DataFormat df = fld.getParentFormat();
            if (df != null) {
                int prevIndex = df.getFieldIndex(fld) - 1;
                if (prevIndex < 0) {
                    return false;
                }
                DataField prevFld = df.getField(prevIndex);
                return prevFld.isInherited();
            }
            return false;
        }
    }
}
