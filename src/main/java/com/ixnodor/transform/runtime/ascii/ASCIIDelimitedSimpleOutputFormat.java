package com.ixnodor.transform.runtime.ascii;

import com.ixnodor.transform.runtime.AbstractSimpleOutputFormat;

/**
 * Base class of generated delimited output formats that write each message on its own; the
 * generated subclass sets the mapping rules, the validator and its ASCIIDelimitedSimpleOutputWriter.
 */
public abstract class ASCIIDelimitedSimpleOutputFormat extends AbstractSimpleOutputFormat {
}
