/*
 * A design element titled "No active element" that is read-write, reports itself as a root and
 * adds no messages when validated.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.DesignElement;
import com.ixnodor.transform.design.ReadWriteEnum;
import com.ixnodor.transform.design.ValidationMessageListener;

public class NoActiveDesignElement
    extends DesignElement{
    
    public NoActiveDesignElement() {
        super("No active element");
        setReadWriteState(ReadWriteEnum.READ_WRITE);
    }

    public void validate(ValidationMessageListener listener) {
    }

    public boolean isRoot() {
        return true;
    }

}
