package com.ixnodor.transform.runtime;

/**
 * Names of the context properties that parsers set on a TransformException; generated parsers
 * refer to them by these constants.
 */
public interface ExceptionConstants {

    /** The index of the record at which parsing failed. */
    String INDEX = "Index";
}
