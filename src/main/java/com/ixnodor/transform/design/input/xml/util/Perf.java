/*
 * A SAX handler that overrides none of DefaultHandler's callbacks, so it ignores every parse
 * event.
 */
package com.ixnodor.transform.design.input.xml.util;

import org.xml.sax.helpers.DefaultHandler;

public class Perf
        extends DefaultHandler
{
}
