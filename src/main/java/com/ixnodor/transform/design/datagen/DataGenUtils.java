/*
 * Splits a comma-separated string into values. A string with no comma comes back unchanged as a
 * one-element array, so "abc" gives ["abc"]. Otherwise the CSV parser splits it, and parser errors
 * become DataGenException.
 */
package com.ixnodor.transform.design.datagen;

import com.ixnodor.transform.util.csv.CSVException;
import com.ixnodor.transform.util.csv.CSVParser;

import java.util.List;

public class DataGenUtils {
    public static String[] asArray(String list) throws DataGenException {
        try {
            if(list.indexOf(',') == -1) {
                return new String[] {list};
            }
            List records = CSVParser.tokenizeLine(list, ",");
            return (String[])records.toArray(new String[records.size()]);
        } catch (CSVException e) {
            throw new DataGenException(e.getMessage(), e);
        }
    }
}
