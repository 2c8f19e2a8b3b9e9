/*
 * Control surface for a server that can be started and stopped, and whose data sources are added
 * or updated from a ConnectionInfo, or removed by name.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.util.sql.connection.ConnectionInfo;

public interface VolanteServer
{
  public void start();

  public void stop();

  public void addDataSource(ConnectionInfo connInfo) throws VolanteServerException;

  public void removeDataSource(String dsName) throws VolanteServerException;

  public void updateDataSource(ConnectionInfo connInfo) throws VolanteServerException;
}
