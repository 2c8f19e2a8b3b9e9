package com.ixnodor.transform.util.csv;

/**
 * Breaks the input string into tokens using a one character field delimiter.
 * This class handles the delimiter and quote '"' characters inside
 * the string too.
 */
class Tokenizer
{
    /**
     * Index into the trimmed line; tokens are read from here onward.
     */
    private int linePtr;
    private String line;
    /**
     * Set when a delimiter was the last char, so one empty trailing field is still owed. For
     * example, a, gives "a" then "".
     */
    private boolean delimiterAtEnd;
    private char fieldDelimiter;

	public Tokenizer()
	{
		super();
	}

	/**
	 * Sets the string to be tokenized. Uses comma as field delimitor.
	 */
	public void setString(String string) throws IllegalArgumentException
	{
	    setString(string, ",");
	}

	/**
	 * Sets the string to be tokenized and the one character field delimitor.
	 */
	public void setString(String string, String fieldDelimiter)
			throws IllegalArgumentException
	{
		if((string==null)&&((fieldDelimiter==null)||(fieldDelimiter.length()!=1)))
		{
			throw new IllegalArgumentException("Both the arguments are illegal");
		}
		if(string==null)
		{
			throw new IllegalArgumentException("The string argument is null");
		}
		if ((fieldDelimiter== null)||(fieldDelimiter.length() != 1))
		{
			throw new IllegalArgumentException("Illegal field delimiter");
		}
		// Leading and trailing whitespace is dropped, except tabs when tab is the delimiter, so a
		// blank line yields no tokens at all.
		this.line = (fieldDelimiter.charAt(0) == '\t') ? trimKeepingTabs(string) : string.trim();
		this.linePtr = 0;
		this.fieldDelimiter = fieldDelimiter.charAt(0);
		delimiterAtEnd = false;
	}
    
    public boolean hasMoreTokens()
    {
        if(eol())
        {
            // At the end of the line, only the pending trailing empty field can remain.
            if(delimiterAtEnd)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return true;
        }
    }
	/**
	 * Returns the next token, or an empty string if only spaces remain.
	 */
	public String nextToken() throws CSVException
	{
		// handle the case of string at the last ends with a delimitor
		if(delimiterAtEnd)
		{
			delimiterAtEnd = false;
			return "";
		}

		boolean success = positionAtNonSpace();
		if(success == false)
		{
			//Empty data/space is found at last
			return "";
		}
		// now we will either get a quote, a valid char or the delimiter at the linePtr

		if(line.charAt(linePtr)==fieldDelimiter)
		{
		    // you reached a position that has the delimiter char
		    handleFieldDelimiter();
			// Two adjacent delimiters give an empty field, so a,,b yields "a", "", "b".
			return "";
		}
		String token = "";
		if(line.charAt(linePtr)=='"')
		{
			linePtr++;
			token = extractQuotedToken();
		}
		else
		{
		    // Leading spaces were skipped but trailing ones are kept, so "  three ," gives "three
		    // ".
		    token = extractUnquotedToken(); 
		}
		return token;
	}
    
    private static String trimKeepingTabs(String s)
    {
        int start = 0;
        int end = s.length();
        while ((start < end) && (s.charAt(start) <= ' ') && (s.charAt(start) != '\t'))
        {
            start++;
        }
        while ((end > start) && (s.charAt(end - 1) <= ' ') && (s.charAt(end - 1) != '\t'))
        {
            end--;
        }
        return s.substring(start, end);
    }

    private void handleFieldDelimiter()
    {
        linePtr++;
        if(eol())
        {
            // CASE: line ends with a delimiter
            delimiterAtEnd = true;
        }
    }
	
    /**
     * positionAtNonSpace
     * @return true if a non space was found, false otherwise
     */
    private boolean positionAtNonSpace()
    {
        boolean nonSpaceFound = false;
        while(eol() == false)
        {
            // A tab counts as a space only when it is not the delimiter, so empty tab-separated
            // fields are not skipped.
            if((line.charAt(linePtr)==' ') ||
            (fieldDelimiter=='\t' ? false : (line.charAt(linePtr)=='\t')))
            {
                linePtr++; // get the next char
            }
            else 
            {
                nonSpaceFound = true;
                break; // found a non space
            }
        }
        return nonSpaceFound;    
    }
	private String extractUnquotedToken()
	{
		int delimiterIdx;
		// not started with a quote, so the token runs up to the next delimiter
		String token = "";
		delimiterIdx = line.indexOf(fieldDelimiter, linePtr);
		if(delimiterIdx==-1)
		{
		    // the remaining content of the line is the last token
		    token = line.substring(linePtr);
		    linePtr = line.length();
		}
		else
		{
		    token = line.substring(linePtr, delimiterIdx);
		    linePtr = delimiterIdx; // linePtr must be set to delimiterIdx now
			handleFieldDelimiter();
		}
		return token;
	}
	
	private String extractQuotedToken() throws CSVException
	{
		// quote exists in this token
		int quoteIdx;
		String token = "";
		// A doubled quote inside quotes stands for one quote, so "a""b" yields a"b. If the opening
		// quote is the last char, the loop never runs and "" is returned.
		while(eol()==false)
		{	
		    quoteIdx = line.indexOf('"', linePtr);
		    if(quoteIdx==-1)
		    {
		        throw new CSVException("Closing quote not found");
		    }
		    // The closing quote is the last char of the line, so nothing follows this token.
		    if(quoteIdx==line.length()-1)
		    {
		        token += line.substring(linePtr, quoteIdx); 
		        // the last token in the line. end loop.
		        linePtr = quoteIdx + 1;
		        break;
		    }
		    // A single quote closes the token. Only spaces may come before the next delimiter, so
		    // "ab" x, is rejected as an improper quoted token.
		    if (line.charAt(quoteIdx+1)!='"')
		    {
		        token += line.substring(linePtr, quoteIdx); 
		        linePtr = quoteIdx + 1;
		        // no more quoted/escaped char in the rest.
		        // after the quoted token there may be empty spaces,
		        // then the delimiter.
			    positionAtNextToken();
			    // done
		        break;
		    }
		    else
		    {
		        // quote found and the next char is a quote too
		        token += line.substring(linePtr, quoteIdx); 
		        // append the remaining of the last segment by escaping the quote.
		        token += '"';
		        // Skips both quotes of the escape. A line that ends right after it, as in "a"",
		        // has no closing quote and fails.
		        linePtr = quoteIdx + 2;
		        // additionally, the line should not end at this point
		        if(eol())
		        {
		            // EOL reached before closing quote found
		            throw new CSVException("EOL reached before closing quote found");
		        }
		    }
		}
		return token;
		
	}
	private void positionAtNextToken() throws CSVException
	{
	    boolean success = positionAtNonSpace();
	    if(success)
	    {
		    // the first non space char must be the fieldDelimiter
		    if(line.charAt(linePtr) != fieldDelimiter)
		    {
		        // Improper quoted token
		        throw new CSVException("Improper quoted token");
		    }
		    handleFieldDelimiter();
	    }
	    // else: the remaining part of the line is spaces, so it is skipped.
	    // the ptr remains at end of line, so that eol() works normally.
	}
	
    private boolean eol()
    {
        if(linePtr<line.length())
        {
            //not end of line
            return false;
        }
        else
        {
            return true;
        }
    }
    
    /**
     * This method converts the token to proper format to store it in a comma seperated file.
     * This method escapes the quote(") which is present in the string and add's quotes as escape character at the
     * begining and the end of the string.
     * @param token token to be converted to proper format before storing
     * @return converted token
     */
    public static String decodeToken(String token)
    {
    	// Example: say "hi" becomes "say ""hi"""; a,b becomes "a,b"; plain text is returned
    	// unchanged. For a token without quotes, only a comma forces quoting, whatever delimiter
    	// was used.
    	String retVal = "";
    	int startIdx = 0;
    	boolean isQuoted = false;
    	while(true)
    	{
    		int quoteIdx = token.indexOf("\"", startIdx);
	    	if(quoteIdx == -1)
	    	{
	    		if(isQuoted)
	    		{
	    			// there is atleast one quote char in the token, so we must escape all of the quotes and then add 
	    			// additional quotes at the begining and end.
	    			retVal += token.substring(startIdx);
	    			retVal = "\"" + retVal + "\"";
	    		}
	    		else
	    		{
	    			if(token.indexOf(',')==-1)
	    			{
	    				retVal = token;
	    			}
	    			else
	    			{
	    				retVal = "\"" + token + "\"";
	    			}
	    		}
    			break;
	    	}	
	    	isQuoted = true;
	    	// copy the text to the destination string upto, and not including, the quote char
	    	retVal += token.substring(startIdx, quoteIdx);
			// add one more quotes to escape the quote
			retVal += "\"\"";
			startIdx = quoteIdx + 1;
    	}
    	return retVal;
    }
    
    /**
     * Test method
     * @param args
     */
    public static void cmtmain(String[] args) throws Exception 
    {
        Tokenizer tokenizer = new Tokenizer();
		tokenizer.setString(",,,one,,'2, two',  three ,four,,, ");
		while(tokenizer.hasMoreTokens())
		{
			String token = tokenizer.nextToken();
            System.out.println("token = "+token);
		}
    }
}
