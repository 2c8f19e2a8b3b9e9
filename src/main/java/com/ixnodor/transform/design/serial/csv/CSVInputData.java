package com.ixnodor.transform.design.serial.csv;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * CSVInputData is responsible to segregate the CSV records into CSVHeader, CSVData, and CSVTrailer.
 */

public class CSVInputData {

    /**
     * All three stay null until a segregateCSV call succeeds. A failed call leaves the values from
     * any earlier call unchanged.
     */
    private CSVTable csvData;
    private CSVRecord csvHeader;
    private CSVRecord csvTrailer;

    /**
     * Performs segregation of CSV file into CSVHeader, CSVData, and CSVTrailer.
     * <p/>
     * <p/>
     * This method accepts a File object as an argument and parses the input file with the default field delimiter
     * ",". This method is a wrapper for segregateCSV.
     *
     * @param csvFile The File on which the segregation is to be done.
     * @throws IllegalArgumentException If the file argument is null
     * @throws FileNotFoundException    If the file argument does not point to an actual file
     * @throws TokenizeException        If there is an error occured while tokenizing the data
     * @throws CSVParseException        If there is any error occured while segregating the data.
     */
    public void segregateCSV(File csvFile)
            throws IllegalArgumentException, FileNotFoundException, TokenizeException, CSVParseException {
        // Same as the two-argument form with a comma delimiter.
        this.segregateCSV(csvFile, ",");
    }

    /**
     * Performs segregation of CSV file into CSVHeader, CSVData, and CSVTrailer.
     * <p/>
     * <p/>
     * This method accepts a File object as an argument and parses the input file with the given field delimiter. This
     * method is a wrapper for segregateCSV.
     *
     * @param csvFile        The File on which the segregation is to be done.
     * @param fieldDelimiter The FieldDelimiter to be used while parsing the file
     * @throws IllegalArgumentException If the file or fieldDelimiter argument are null
     * @throws FileNotFoundException    If the file argument does not point to an actual file
     * @throws TokenizeException        If there is an error occured while tokenizing the data
     * @throws CSVParseException        If there is any error occured while segregating the data.
     */
    public void segregateCSV(File csvFile, String fieldDelimiter)
            throws IllegalArgumentException, FileNotFoundException, TokenizeException, CSVParseException {
        // The delimiter must be exactly one character. When both the file and the delimiter are
        // bad, one combined message is thrown before the individual checks run.
        if ((csvFile == null) & (fieldDelimiter == null || fieldDelimiter.length() != 1))
            throw new IllegalArgumentException("Both the arguments are illegal");
        if (csvFile == null)
            throw new IllegalArgumentException("File is null");
        if (fieldDelimiter == null || fieldDelimiter.length() != 1)
            throw new IllegalArgumentException("Illegal field delimiter");
        FileInputStream fis = new FileInputStream(csvFile);
        segregateCSV(fis, fieldDelimiter);
    }

    /**
     * Performs segregation of CSV file into CSVHeader, CSVData, and CSVTrailer.
     * <p/>
     * <p/>
     * This method accepts a InputStream object as an argument and parses the input stream with the default field
     * delimiter ",". This method is a wrapper for segregateCSV.
     *
     * @param csvIn The InputStream on which the segregation is to be done.
     * @throws IllegalArgumentException If the InputStream argument is null
     * @throws TokenizeException        If there is an error occured while tokenizing the data
     * @throws CSVParseException        If there is any error occured while segregating the data.
     */
    public void segregateCSV(InputStream csvIn)
            throws IllegalArgumentException, TokenizeException, CSVParseException {
        // Same as the two-argument form with a comma delimiter.
        this.segregateCSV(csvIn, ",");
    }

    /**
     * Performs segregation of CSV file into CSVHeader, CSVData, and CSVTrailer.
     * <p/>
     * <p/>
     * This method accepts a InputStream object as an argument and parses the input stream with the given field
     * delimiter. The first record becomes the header and the last record the trailer.
     *
     * @param csvIn          The InputStream on which the segregation is to be done.
     * @param fieldDelimiter The FieldDelimiter to be used while parsing the contents of the stream
     * @throws IllegalArgumentException If the csvIn or fieldDelimiter argument are null
     * @throws TokenizeException        If there is an error occured while tokenizing the data
     * @throws CSVParseException        If there is any error occured while segregating the data.
     */
    public void segregateCSV(InputStream csvIn, String fieldDelimiter)
            throws IllegalArgumentException, TokenizeException, CSVParseException {
        // Same argument rules as the File variant. When both arguments are bad, the combined
        // message is reported first.
        if ((csvIn == null) & (fieldDelimiter == null || fieldDelimiter.length() != 1))
            throw new IllegalArgumentException("Both the arguments are illegal");
        if (csvIn == null)
            throw new IllegalArgumentException("InputStream is null");
        if (fieldDelimiter == null || fieldDelimiter.length() != 1)
            throw new IllegalArgumentException("Illegal field delimiter");
        CSVTableBuilder csvTableBuilder = new CSVTableBuilder();
        csvTableBuilder.buildTable(csvIn, fieldDelimiter);
        CSVTable csvTable = csvTableBuilder.getTable();
        // A header and a trailer are both required, so a one-record input is rejected. Exactly two
        // records give an empty data table.
        if (csvTable.size() < 2)
            throw new CSVParseException("Minimum two records are required in a CSV file");
        // The header is removed first, so the trailer index is taken on the shrunk table. With 5
        // records, the trailer is original record 4 (then at index 3), and the data keeps records
        // 1 to 3.
        csvHeader = csvTable.removeRecord(0);
        csvTrailer = csvTable.removeRecord(csvTable.size() - 1);
        // The builder's table itself, minus header and trailer, becomes the data.
        csvData = csvTable;
    }

    /**
     * Returns the parsed data in CSVTable format
     *
     * @return <code>CSVTable</code> that represents the data part of the CSVFile
     * @see com.ixnodor.transform.design.serial.csv.CSVTable
     */
    public CSVTable getData() {
        return csvData;
    }

    /**
     * Returns the header of the whole CSVData
     *
     * @return <code>CSVRecord</code> object that represents the Header part of the CSVFile
     * @see com.ixnodor.transform.design.serial.csv.CSVRecord
     */
    public CSVRecord getHeader() {
        return csvHeader;
    }

    /**
     * Returns the trailer of the whole CSVData
     *
     * @return <code>CSVRecord</code> object that represents the Trailer part of the CSVFile
     * @see com.ixnodor.transform.design.serial.csv.CSVRecord
     */
    public CSVRecord getTrailer() {
        return csvTrailer;
    }

    /**
     * Utility function just to dump the return objects data
     *
     * @param args String array of commandline parameters
     */
    public static void cmtmain(String[] args) {

        // Exits with status 1 unless exactly one argument is given. The file is parsed with the
        // comma delimiter.
        if (args.length != 1) {
            System.out.println("Usage: java CSVInputData filename.ext");
            System.exit(1);
        }
        try {
            CSVInputData in = new CSVInputData();
            in.segregateCSV(new FileInputStream(args[0]));
            CSVRecord csvHeader = in.getHeader();
            CSVTable csvData = in.getData();
            CSVRecord csvTrailer = in.getTrailer();
            System.out.println("HEADER :");
            System.out.println(csvHeader);
            System.out.println("DATA :");
            System.out.println(csvData);
            System.out.println("TRAILER :");
            System.out.println(csvTrailer);
        } catch (CSVParseException cpe) {
            System.out.println(cpe.getMessage());
            Exception e = cpe.getException();
            if (e != null) {
                System.out.println("Nested Exception is ");
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
