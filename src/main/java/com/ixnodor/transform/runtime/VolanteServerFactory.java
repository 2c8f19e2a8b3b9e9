/*
 * Returns the VolanteServer held by a lookup context, which is created on the first call and kept
 * in a static field for later calls. Naming failures are turned into an unchecked
 * RuntimeException, so callers need not declare them.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.util.log.Log;

import javax.naming.NamingException;

public class VolanteServerFactory
{
  protected static Log log = LogFactory.getRuntimeLog();
  private static LookupContext lookupContext;
  private VolanteServerFactory()
  {
  }

  /**
   * Each call asks the context again, so whether the same server comes back every time depends on
   * the lookup context.
   */
  public static VolanteServer getInstance()
  {
    try
    {
      if(lookupContext == null)
      {
        lookupContext = LookupContextFactory.getLookupContext();
      }
      return lookupContext.getVolanteServer();
    }
    catch(NamingException ex)
    {
      throw new RuntimeException("Error initializing Volante Server", ex);
    }
  }
}
