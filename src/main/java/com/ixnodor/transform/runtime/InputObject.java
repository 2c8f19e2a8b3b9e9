/*
 * Splits a parsed message into three DataObject records, each read separately.
 */
package com.ixnodor.transform.runtime;

/**
 * A parsed input message: its header, data and trailer records.
 */
public interface InputObject extends DataObject {

    DataObject getHeader();

    DataObject getData();

    DataObject getTrailer();
}
