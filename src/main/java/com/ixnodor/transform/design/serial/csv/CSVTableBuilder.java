package com.ixnodor.transform.design.serial.csv;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.Reader;

/**
 * The CSVTableBuilder builds a <code>CSVTable</code> from an input CSV source. The CSVTableBuilder 
 * handles the callbacks from the CSVParser.
 */
public class CSVTableBuilder implements ContentHandler {

  /**
   * Replaced by startDocument on every parse, so getTable returns the latest table, or null before
   * any parse.
   */
  private CSVTable table;
  /**
   * The row that handleField appends to; startRecord sets it.
   */
  private CSVRecord currentRecord;

  //---------------------------------------------CONSTRUCTOR--------------------------------------

  /**
   * Creates an instance of the CSVTableBuilder class.
   */
  public CSVTableBuilder() {
  }

  //---------------------------------------------NON-PRIVATE METHODS--------------------------------------

  /**
   * Builds a <code>CSVTable</code> from the specified input source using the "," field delimiter.
   *
   * @param csvfile the <code>File</code> to parse.
   * @exception IllegalArgumentException Illegal input.
   * @exception TokenizeException Error occurred during tokenizing.
   * @exception CSVParseException Error occurred during parsing.
   * @exception FileNotFoundException The csvfile is not found.
   */
  public void buildTable(File csvfile) throws IllegalArgumentException,FileNotFoundException,TokenizeException,CSVParseException {
    buildTable(csvfile, ",");
  }

  /**
   * Builds a <code>CSVTable</code> from the specified input source.
   *
   * @param csvfile the <code>File</code> to parse.
   * @param fieldDelimiter the field delimiter
   * @exception IllegalArgumentException Illegal input.
   * @exception TokenizeException Error occurred during tokenizing.
   * @exception CSVParseException Error occurred during parsing.
   * @exception FileNotFoundException The csvfile is not found.
   */
  public void buildTable(File csvfile,String fieldDelimiter) throws IllegalArgumentException,FileNotFoundException,TokenizeException,CSVParseException {
    // The combined check runs first so a single message reports both a null source and a bad
    // delimiter.
    if(csvfile==null&(fieldDelimiter==null||fieldDelimiter.length()!=1)) {
      throw new IllegalArgumentException("Both the arguments are illegal");
    }
    if(csvfile==null) {
      throw new IllegalArgumentException("File is null");
    }
    // The parser accepts only a delimiter of exactly one character.
    if(fieldDelimiter==null||fieldDelimiter.length()!=1) {
      throw new IllegalArgumentException("Illegal field delimiter");
    }
    FileInputStream fis;
    // The stream opened here is passed on to the InputStream overload and is not closed in this
    // method.
    fis=new FileInputStream(csvfile);
    buildTable(fis,fieldDelimiter);
  }

  /**
   * Builds a <code>CSVTable</code> from the specified input source using the "," field delimiter.
   *
   * @param csvIn the <code>Inputstream</code> to parse.
   * @exception IllegalArgumentException Illegal input.
   * @exception TokenizeException Error occurred during tokenizing.
   * @exception CSVParseException Error occurred during parsing.
   */
  public void buildTable(InputStream csvIn) throws IllegalArgumentException,TokenizeException,CSVParseException {
    buildTable(csvIn,",");
  }

  /**
   * Builds a <code>CSVTable</code> from the specified input source.
   *
   * @param csvIn the <code>Inputstream</code> to parse.
   * @param fieldDelimiter the field delimiter
   * @exception IllegalArgumentException Illegal input.
   * @exception TokenizeException Error occurred during tokenizing.
   * @exception CSVParseException Error occurred during parsing.
   */
  public void buildTable(InputStream csvIn,String fieldDelimiter) throws IllegalArgumentException,TokenizeException,CSVParseException {


    if(csvIn==null&(fieldDelimiter==null||fieldDelimiter.length()!=1)) {
      throw new IllegalArgumentException("Both the arguments are illegal");
    }
    if(csvIn==null) {
      throw new IllegalArgumentException("InputStream is null");
    }
    if(fieldDelimiter==null||fieldDelimiter.length()!=1) {
      throw new IllegalArgumentException("Illegal field delimiter");
    }
    // A fresh parser is used for each call, with this builder receiving the callbacks that fill
    // the table.
    CSVParser parser=new CSVParser();
    parser.parse(csvIn,this,fieldDelimiter);
  }

  /**
   * Builds a <code>CSVTable</code> from the specified input source.
   *
   * @param csvIn the <code>Reader</code> to parse.
   * @param fieldDelimiter the field delimiter
   * @exception IllegalArgumentException Illegal input.
   * @exception TokenizeException Error occurred during tokenizing.
   * @exception CSVParseException Error occurred during parsing.
   */
  public void buildTable(Reader csvIn,String fieldDelimiter) throws IllegalArgumentException,TokenizeException,CSVParseException {


    if(csvIn==null&(fieldDelimiter==null||fieldDelimiter.length()!=1)) {
      throw new IllegalArgumentException("Both the arguments are illegal");
    }
    if(csvIn==null) {
      throw new IllegalArgumentException("InputStream is null");
    }
    if(fieldDelimiter==null||fieldDelimiter.length()!=1) {
      throw new IllegalArgumentException("Illegal field delimiter");
    }
    CSVParser parser=new CSVParser();
    parser.parse(csvIn,this,fieldDelimiter);
  }

  //-----------------CALLBACKS---------

  /**
   * This method implements the <code>startDocument</code> callback.
   */
  public void startDocument() throws CSVException {
    table=new CSVTable();
  }

  /**
   * This method implements the <code>startRecord</code> callback.
   */
  public void startRecord(String recNum) throws CSVException {
    // The record is added before its fields arrive, and handleField fills this same object in
    // place. The record number is not used.
    currentRecord=new CSVRecord();
    table.addRecord(currentRecord);
  }

  /**
   * This method implements the <code>endRecord</code> callback.
   */
  public void endRecord() throws CSVException {
  }

  /**
   * This method implements the <code>handleField</code> callback.
   */
  public void handleField(String field) throws CSVException {
    // Every field string is trimmed before it is stored, whatever its quoting. This requires
    // startRecord to have run first.
    currentRecord.addField(field.trim());
  }

  /**
   * This method implements the <code>endDocument</code> callback.
   */
  public void endDocument() throws CSVException {
  }

  /**
   * Returns the <code>CSVTable</code> build by this instance.
   *
   * @return the csvTable.
   */
  public CSVTable getTable() {
    return table;
  }

  //-----------------TESTING---------

  public static void cmtmain(String[] args) throws Exception {
    if(args.length!=1) {
      System.out.println("Usage: java CSVTableBuilder filename.ext");
      System.exit(1);
    }

    CSVTableBuilder csvTableBuilder=new CSVTableBuilder();
    csvTableBuilder.buildTable(new FileInputStream(args[0]),",");
    CSVTable csvTable=csvTableBuilder.getTable();
    System.out.println("CSV Table = "+csvTable.toString());
  }
}
