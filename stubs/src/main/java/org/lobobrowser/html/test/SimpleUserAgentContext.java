package org.lobobrowser.html.test;

import org.lobobrowser.html.UserAgentContext;

/*
 * Stand-in for the Cobra HTML renderer (not served by any registry here; a renderer is not
 * rebuilt): the default user agent context.
 */
public class SimpleUserAgentContext implements UserAgentContext {
}
