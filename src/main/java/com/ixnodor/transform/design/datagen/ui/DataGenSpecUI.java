/*
 * Contract shared by the data generation editors: bind a spec, save the visible edits, save and
 * clear, and validate, reporting success as a boolean.
 */
package com.ixnodor.transform.design.datagen.ui;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ui.DesignElementUI;

public abstract class DataGenSpecUI extends DesignElementUI {

    public abstract void setDesignElement(IDesignElement designElement);
    public abstract void saveElementPattern();
    public abstract void saveElementPatternAndReset();
    public abstract boolean validateDataPatterns();
}
