package com.ixnodor.transform.runtime.ascii;

import com.ixnodor.transform.runtime.AbstractBatchOutputFormat;

/**
 * Base class of generated delimited output formats in batch mode (multi-record without a record
 * group): the records of a batch go one after another to one device, through the generated
 * ASCIIDelimitedBatchOutputWriter.
 */
public abstract class ASCIIDelimitedBatchedOutputFormat extends AbstractBatchOutputFormat {
}
