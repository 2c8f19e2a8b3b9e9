/*
 * Declares how a design element's report is produced: as a fragment written into a page, as a
 * complete titled report, and by name.
 */
package com.ixnodor.transform.design.serial;

import com.ixnodor.transform.design.IDesignElement;
import com.volante.util.html.PageContext;

import java.io.IOException;

public interface DesignElementReport {
    void writeFragment(IDesignElement rs, PageContext pcg, SerializationContext cxt) throws SerialException, IOException;

    void writeComplete(IDesignElement rs, String title, SerializationContext cxt) throws SerialException;

    String getReportName(IDesignElement rs, SerializationContext cxt);
}
