/*
 * Contract the manager uses for each kind of data source: getType keys its entries, isValid
 * selects the provider for a dbType, and the add, remove, update and clear calls start, stop or
 * change sources in a LookupContext.
 */
package com.ixnodor.transform.runtime.database;

import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.VolanteServerException;
import com.ixnodor.transform.util.sql.connection.ConnectionInfo;

public interface DataSourceProvider
{
    String getType();

    boolean isValid(String dbType);

    boolean addDataSource(ConnectionInfo connectionInfo, LookupContext cxt) throws VolanteServerException;

    void removeDataSource(ConnectionInfo connectionInfo, LookupContext cxt) throws VolanteServerException;

    void updateDataSource(ConnectionInfo connectionInfo, LookupContext cxt) throws VolanteServerException;

    void clear(LookupContext cxt);
}
