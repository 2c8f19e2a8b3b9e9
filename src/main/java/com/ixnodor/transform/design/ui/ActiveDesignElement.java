/*
 * Root element labelled "Project", which starts out read-write and has a validation that reports
 * nothing.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.DesignElement;
import com.ixnodor.transform.design.ReadWriteEnum;
import com.ixnodor.transform.design.ValidationMessageListener;

public class ActiveDesignElement extends DesignElement {
    public ActiveDesignElement() {
        super("Project");
        setReadWriteState(ReadWriteEnum.READ_WRITE);
    }

    @Override
    public void validate(ValidationMessageListener listener) {
    }

    @Override
    public boolean isRoot() {
        return true;
    }
}
