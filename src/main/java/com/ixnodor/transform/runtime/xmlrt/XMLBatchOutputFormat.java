package com.ixnodor.transform.runtime.xmlrt;

import com.ixnodor.transform.runtime.AbstractBatchOutputFormat;

/**
 * Superclass for XML batching format.  This class should be used
 * as the base class for all XML batching format.
 */
public abstract class XMLBatchOutputFormat extends AbstractBatchOutputFormat {
        /**
         * File suffix for batch output, given without a leading dot.
         */
        protected String getFormatSuffix(){
        return "xml";
    }
}
