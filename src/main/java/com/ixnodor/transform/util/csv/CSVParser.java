package com.ixnodor.transform.util.csv;

import com.ixnodor.transform.io.SafeFile;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * The main class that parses the complete CSV data.
 */
public class CSVParser
{
    // prohibit instantiation
	private CSVParser()
	{}

	/**
	 * @param fileName the name of the CSV file to be parsed.
	 */
	public static List parse(String fileName) throws IllegalArgumentException ,FileNotFoundException,CSVException
	{
		return parse(fileName, ",");
	}

	/**
	 * @param fileName The name of the CSV file to be parsed
	 * @param fieldDelimiter A one charachter long string used as delimitor
	 * @throws IllegalArgumentException
	 * @throws FileNotFoundException
	 * @throws CSVException
	 */
	public static List parse(String fileName, String fieldDelimiter) throws IllegalArgumentException,FileNotFoundException,CSVException
	{
	    // Both arguments are checked together first, so a call with both bad gets one combined
	    // message.
	    if((fileName==null)&((fieldDelimiter==null)||(fieldDelimiter.length()!=1)))
		{
			throw new IllegalArgumentException("All the arguments are illegal");
		}
		if(fileName==null)
		{
			throw new IllegalArgumentException("File is null");
		}
		if( (fieldDelimiter==null)||(fieldDelimiter.length() != 1) )
		{
			throw new IllegalArgumentException("Illegal field delimiter");
		}
		SafeFile.doFileCheck(fileName);
		FileInputStream fis = new FileInputStream(fileName);
		// The stream is closed through the BufferedReader once every line has been read.
		return parse(fis,fieldDelimiter);
	}

	/**
	 * @param in The input stram to read the data from
	 */
	public static List parse(InputStream in) throws IllegalArgumentException,CSVException
	{
		return parse(in, ",");
	}

	/**
	 * @param in The input stram to read the data from.
	 * @param fieldDelimiter A one charachter long string used as delimitor
	 */
	public static List parse(InputStream in, String fieldDelimiter)
	   							throws IllegalArgumentException,CSVException,CSVException
    {
		// An InputStreamReader without a charset decodes with the platform default encoding.
		return parse(new InputStreamReader(in), fieldDelimiter);
	}

	/**
	 * @param isr The input stram to read the data from.
	 * @param fieldDelimiter A one charachter long string used as delimitor
	 */
	public static List parse(Reader isr, String fieldDelimiter) throws IllegalArgumentException,
	        CSVException
    {
		//checking for illegal arguments
		if((isr==null)&((fieldDelimiter==null)||(fieldDelimiter.length()!=1)))
		{
			throw new IllegalArgumentException("All the arguments are illegal");
		}
		if(isr==null)
		{
			throw new IllegalArgumentException("InputStream is null");
		}
		if ((fieldDelimiter== null)||(fieldDelimiter.length() != 1))
		{
			throw new IllegalArgumentException("Illegal field Delimiter");
		}
		//creating an ArrayList of probable 10 elements to store all
        // the rows
		List csvElements = new ArrayList(10);
		String line = null;
		int lineNo = 0;
		BufferedReader br = new BufferedReader(isr);
		// Capacity hint. Each row's list starts at the previous row's token count, and at 10 for
		// the first row.
		int lastSize = 10;
        try
		{
            // Read the CSV data and append each row to the list.
            while((line = br.readLine())!=null)
			{
			    // Line numbers are 1-based and appear only in tokenizer error messages.
			    lineNo++;
				List csvLine = tokenizeLine(line, fieldDelimiter, lineNo, lastSize);
				// Rows are stored as String[], one per line. A blank line gives a zero-length
				// array, since the tokenizer trims it to nothing.
				csvElements.add(csvLine.toArray(new String[csvLine.size()]));
		        lastSize = csvLine.size();
			}
			br.close();
		}
		catch(IOException ioe)
		{
			throw new CSVException("Error in read line ",ioe);
		}
		return csvElements;
	}
    
    /**
     * Tokenizes the given line and returns the tokens in a list.
     * @param line the line to be tokenized
     * @param fieldDelimiter A one charachter long string used as delimitor
     * @throws CSVException
     */
    public static List tokenizeLine(String line, String fieldDelimiter) throws CSVException
    {
        // Errors from this overload always report Line No: 1.
        return tokenizeLine(line, fieldDelimiter, 1, 10);
    }
    
    private static List tokenizeLine(String line, String fieldDelimiter, int lineNo, int lastSize) throws CSVException
    {
        List csvLine = new ArrayList(lastSize);
        Tokenizer tokenizer = new Tokenizer();
        tokenizer.setString(line, fieldDelimiter);
        while(tokenizer.hasMoreTokens())
        {
        	String token = null;
        	try
        	{
        		token = tokenizer.nextToken();
        	}
        	catch(CSVException te)
        	{
        		// add the lineno to the message
        		String msg = te.getMessage()+" at Line No: "+lineNo;
        		// Only the message carries over, with " at Line No: n" appended. The original
        		// exception is not attached as the cause.
        		throw new CSVException(msg);
        	}
        	csvLine.add(token);
        }
        return csvLine;
    }
}
