/*
 * An input handler whose start and stop only log its display string, while init defers entirely to
 * InputHandler. Because of this, the handler opens no listener or thread of its own.
 */
package com.ixnodor.transform.runtime.external.handler.http.servlet;

import com.ixnodor.transform.runtime.external.CommandProcessorContext;
import com.ixnodor.transform.runtime.external.InitializationException;
import com.ixnodor.transform.runtime.external.handler.InputHandler;

import java.util.Properties;

public class HTTPServletInputHandler extends InputHandler {
  public void init(Properties props, CommandProcessorContext cxt) throws InitializationException {
    super.init(props, cxt);
  }

  public void start() {
    log.info(getDisplayString() + " started");
  }

  public void stop() {
    log.info(getDisplayString() + " stopped");
  }
}
