/*
 * Simple output format for XML; it reports its format suffix as xml.
 */
package com.ixnodor.transform.runtime.xmlrt;

import com.ixnodor.transform.runtime.AbstractSimpleOutputFormat;

public abstract class XMLSimpleOutputFormat extends AbstractSimpleOutputFormat {

    protected String getFormatSuffix() {
        return "xml";
    }
}
