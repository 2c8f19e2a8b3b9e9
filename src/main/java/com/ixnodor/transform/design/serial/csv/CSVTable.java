/*
 * Holds parsed CSV records in order in a Vector and exposes list operations on them. Each
 * index-based operation turns the Vector's out-of-range exception into a CSVParseException whose
 * message names the index and record. CSVTableBuilder fills a table by appending one record per
 * startRecord callback. Readers such as NormalizedFormatCSV then fetch and remove records by
 * position.
 */
package com.ixnodor.transform.design.serial.csv;

import java.util.Enumeration;
import java.util.Vector;

public class CSVTable {
    /**
     * Raw Vector whose elements are cast back to CSVRecord on every read; the add methods accept
     * only CSVRecord, which keeps those casts valid.
     */
    private Vector table;

    public CSVTable() {
        table=new Vector();
    }

    public void addRecord(CSVRecord csvRecord) {
        table.add(csvRecord);
    }

    /**
     * Vector.add(int, E) accepts any i from 0 to size, where i equal to size appends; a negative i
     * or one past size becomes a CSVParseException.
     */
    public void addRecord(int i,CSVRecord csvRecord) throws CSVParseException {
        try { table.add(i,csvRecord); } catch(ArrayIndexOutOfBoundsException aex) {
            throw new CSVParseException("Error in adding record "+csvRecord+" at index "+i,aex);
        }
    }

    public boolean contains(CSVRecord csvRecord) {
        return table.contains(csvRecord);
    }

    public CSVRecord getRecord(int i) throws CSVParseException {
        // elementAt rejects i < 0 and i >= size, so on an empty table every index fails.
        try { return (CSVRecord)table.elementAt(i); } catch(ArrayIndexOutOfBoundsException aex) {
            throw new CSVParseException("Error in retrieving record at index "+i,aex);
        }
    }

    /**
     * Two tables are equal when their Vectors hold equal records in the same order, compared
     * pairwise with CSVRecord.equals.
     */
    public boolean equals(Object obj) {
        if(obj instanceof CSVTable) {
            Vector objTable=((CSVTable)obj).table;
            return  table.equals(objTable);
        }
        return false;
    }

    public int indexOf(CSVRecord csvRecord) {
        return table.indexOf(csvRecord);
    }

    /**
     * Vector.indexOf(o, i) throws only for a negative i; an i at or beyond size simply returns -1.
     */
    public int indexOf(CSVRecord csvRecord,int i) throws CSVParseException {
        try { return table.indexOf(csvRecord,i); } 
        catch(IndexOutOfBoundsException iex) { 
            throw new CSVParseException("Error in finding the position of record "+csvRecord+" when searching from index "+i+" in the forward direction",iex); 
        }
    }

    public void insertRecord(CSVRecord csvRecord,int i) throws CSVParseException {
        try { table.insertElementAt(csvRecord,i); } catch(ArrayIndexOutOfBoundsException aex) {
            throw new CSVParseException("Error in inserting record "+csvRecord+" at index "+i,aex);
        }
    }

    public boolean isEmpty() {
        return table.isEmpty();
    }

    public int lastIndexOf(CSVRecord csvRecord) {
        return table.lastIndexOf(csvRecord);
    }

    /**
     * The rules are the reverse of indexOf: i >= size throws and becomes a CSVParseException,
     * while a negative i returns -1 without searching.
     */
    public int lastIndexOf(CSVRecord csvRecord,int i) throws CSVParseException {
        try { return table.lastIndexOf(csvRecord,i); } 
        catch(IndexOutOfBoundsException iex) { 
            throw new CSVParseException("Error in finding the position of record "+csvRecord+" when searching from index "+i+" in the backward direction",iex); 
        }
    }

    /**
     * Later records shift down by one, so a caller removing record 0 will find the next record at
     * index 0.
     */
    public CSVRecord removeRecord(int i) throws CSVParseException {
        try { return (CSVRecord)table.remove(i); } catch(ArrayIndexOutOfBoundsException aex) {
            throw new CSVParseException("Error in removing record at index "+i,aex);
        }
    }

    /**
     * Removes only the first record equal to csvRecord and returns false if none matches.
     */
    public boolean removeRecord(CSVRecord csvRecord) {
        return table.remove(csvRecord);
    }

    public CSVRecord setRecord(int i,CSVRecord csvRecord) throws CSVParseException {
        try { return (CSVRecord)table.set(i,csvRecord); } catch(ArrayIndexOutOfBoundsException aex) {
            throw new CSVParseException("Error in setting record "+csvRecord+" at index "+i,aex);
        }
    }

    /**
     * Each line is the 1-based position followed directly by the record text and CRLF, so records
     * a and b give "1a\r\n2b\r\n"; an empty table gives "".
     */
    public String toString() {
        StringBuffer retStr=new StringBuffer();
        int index=1;
        Enumeration records=records();
        while(records.hasMoreElements()) {
            retStr.append(index++);
            retStr.append(records.nextElement());
            retStr.append("\r\n");
        }
        return retStr.toString();
    }

    public Enumeration records() {
        return table.elements();
    }

    public int size() {
        return table.size();
    }

}
