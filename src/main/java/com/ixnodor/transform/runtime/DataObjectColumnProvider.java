/*
 * Lets a section compute an added column for each row; getColumn by default just forwards to
 * getDataFormatColumn.
 */
package com.ixnodor.transform.runtime;

/**
 * Computes the value of a column added to each row of a section. The generated providers
 * implement getDataFormatColumn; the section asks for getColumn.
 */
public interface DataObjectColumnProvider {

    Object getDataFormatColumn(DataObject row) throws TransformException;

    default Object getColumn(DataObject row) throws TransformException {
        return getDataFormatColumn(row);
    }
}
