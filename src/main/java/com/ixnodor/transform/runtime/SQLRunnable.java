/*
 * A callback whose run may throw TransformException or SQLException.
 */
package com.ixnodor.transform.runtime;

import java.sql.SQLException;

public interface SQLRunnable {
    public void run() throws TransformException, SQLException;
}
