/*
 * Checked exception thrown by VolanteServer data source operations, optionally carrying a message
 * and a cause.
 */
package com.ixnodor.transform.runtime;

public class VolanteServerException extends Exception
{
  public VolanteServerException()
  {
    super();
  }

  public VolanteServerException(String msg)
  {
    super(msg);
  }

  public VolanteServerException(String msg, Throwable cause)
  {
    super(msg, cause);
  }
}
