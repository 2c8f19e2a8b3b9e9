/*
 * Callback receiving each command string together with its ResultTable.
 */
package com.ixnodor.transform.util.sql.ui;

import com.ixnodor.transform.util.sql.connection.ResultTable;

public interface ResultListener {
    public void onResult(String command, ResultTable result);
}
