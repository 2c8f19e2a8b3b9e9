package com.ixnodor.transform.design.serial.csv;

/**
 * The CSVTokenizer does the tokenizing of a CSV string. The purpose of the CSVTokenizer is to parse the individual tokens
 * delimited by the specified field delimiter. The field delimiter is passed to the CSVTokenizer at the time of initialization.
 * The <code>CSVTokenizer</code> is initialized using the setString method. 
 *
 * <blockquote><pre>
 *      CSVTokenizer tokenizer=new CSVTokenizer();
 *      tokenizer.setString(line,",");
 * </pre></blockquote><p>
 */
public class CSVTokenizer {
  /**
   * Index of the next unread character; at or past line.length() means end of line.
   */
  private int linePtr;
  private String line;
  /**
   * Set when the last character consumed was a delimiter at the end of the line, so one more empty
   * token is still owed.
   */
  private boolean delimiterAtEnd;
  private char fieldDelimiter;

  //---------------------------------------------CONSTRUCTOR--------------------------------------

  /**
   * Creates an instance of the CSVTokenizer class.
   */
  public CSVTokenizer() {
  }

  //---------------------------------------------NON-PRIVATE METHODS--------------------------------------

  /**
   * Initializes the object with a string and the "," field delimiter. The input string is trimmed.
   *
   * @param s the string to process.
   * @exception IllegalArgumentException Illegal input.
   */
  public void setString(String s) throws IllegalArgumentException {
    setString(s,",");
  }

  /**
   * Initializes the object with a string and the a field delimiter. The input string is trimmed.
   *
   * @param s the string to process.
   * @param fieldDelimiter the field delimiter.
   * @exception IllegalArgumentException Illegal input.
   */
  public void setString(String s,String fieldDelimiter) throws IllegalArgumentException {
    if(s==null&&(fieldDelimiter==null||fieldDelimiter.length()!=1)) {
      throw new IllegalArgumentException("Both the arguments are illegal");
    }

    if(s==null) {
      throw new IllegalArgumentException("The string argument is null");
    }

    if(fieldDelimiter==null||fieldDelimiter.length()!=1) {
      throw new IllegalArgumentException("Illegal field delimiter");
    }

    // Trimming means an all-blank line yields no tokens at all.
    line=s.trim();
    linePtr=0;
    this.fieldDelimiter=fieldDelimiter.charAt(0);
    delimiterAtEnd=false;
  }

  /**
   * This method returns true if the end of the line has not been reached yet, or if the line ended with a field
   * delimiter whose trailing empty token has not been returned yet. Otherwise the method returns false.
   *
   * <br>
   * <b>Exceptions:</b><br>
   * There are no exceptions thrown by this method.
   * @return boolean Determines whether or not there are more tokens.
   */
  public boolean hasMoreTokens() {
    if(eol()) {
      if(delimiterAtEnd) {
        return true;
      }else {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns the next token in the line as a string. The token is delimited by the field delimiter. If the token is enclosed in "",
   * the "" are striped out. Two consecutive " within a quoted token are reduced to a single ".
   *
   * @return java.lang.String The token.
   * @exception TokenizeException A quoted token is malformed.
   */
  public String nextToken() throws TokenizeException {
    // Emits the trailing empty field, so "a," gives "a" and then "".
    if(delimiterAtEnd) {
      delimiterAtEnd=false;
      return "";
    }

    boolean success=positionAtNonSpace();
    if(success) {
      if(line.charAt(linePtr)==fieldDelimiter) {  // adjacent ","s indicate an empty token
        handleFieldDelimiter();
        return "";
      }else {
        String token="";
        // Only a double quote starts a quoted token. Single quotes are ordinary characters, so
        // "'2, two'" splits into "'2" and "two'".
        if(line.charAt(linePtr)=='\"') { // if quoted token
          linePtr++;
          token=extractQuotedToken();
        }else {
          // Leading spaces and tabs were already skipped, but trailing ones before the delimiter
          // stay in the token.
          token=extractUnquotedToken();
        }
        return token;
      }
    }
    return "";
  }

  //-----------------PRIVATE METHODS---------

  private void handleFieldDelimiter() {
    linePtr++;
    if(eol()) {
      delimiterAtEnd=true;
    }
  }

  private boolean positionAtNonSpace() {
    boolean nonSpaceFound=false;          // skips spaces and tabs
    while(!eol()) {
      if(line.charAt(linePtr)==' '||line.charAt(linePtr)=='\t') {
        linePtr++;
      }else {
        nonSpaceFound=true;
        break;
      }
    }
    return nonSpaceFound;
  }

  /**
   * Consumes the delimiter as well, so linePtr ends at the start of the next token.
   */
  private String extractUnquotedToken() {
    String token="";
    int delimiterIdx=line.indexOf(fieldDelimiter,linePtr);
    if(delimiterIdx==-1) {
      token=line.substring(linePtr);
      linePtr=line.length();                         // eol has been reached
    }else {
      token=line.substring(linePtr,delimiterIdx);
      linePtr=delimiterIdx;
      handleFieldDelimiter();
    }
    return token;
  }

  /**
   * Called just after the opening quote. For example, a, "b""c" , yields "a", then b"c, then ""
   * for the final delimiter. A closing quote at the very end of the line ends the token with no
   * trailing empty field.
   */
  private String extractQuotedToken() throws TokenizeException {
    String token="";
    while(!eol()) {
      int quoteIdx=line.indexOf('\"',linePtr); // find closing "
      if(quoteIdx==-1) {
        throw new TokenizeException("Closing quote not found");
      }
      if(quoteIdx==line.length()-1) {
        token+=line.substring(linePtr,quoteIdx);
        linePtr=quoteIdx+1;
        break;
      }
      // A lone quote closes the token, and only spaces or tabs may come before the delimiter.
      if(line.charAt(quoteIdx+1)!='\"') {
        token+=line.substring(linePtr,quoteIdx);
        linePtr=quoteIdx+1;
        positionAtNextToken();
        break;
      }else {
        // A doubled quote stands for one literal quote, and scanning resumes after the pair.
        token+=line.substring(linePtr,quoteIdx)+'\"';
        linePtr=quoteIdx+2;
        // A doubled quote that ends the line leaves the token unclosed.
        if(eol()) {
          throw new TokenizeException("EOL reached before closing quote found");
        }
      }
    }
    return token;
  }

  /**
   * Move the line pointer to the position where next token starts.
   * Throws a TokenizeException if anything other than spaces precedes the next field delimiter.
   */
  private void positionAtNextToken() throws TokenizeException {
    boolean success=positionAtNonSpace();
    if(success) {
      if(line.charAt(linePtr)!=fieldDelimiter) {
        throw new TokenizeException("Improper quoted token");
      }else {
        handleFieldDelimiter();
      }
    }
  }

  private boolean eol() {
    if(linePtr<line.length())
      return false;
    else
      return true;
  }

  //---------------------------------------------STATIC METHODS--------------------------------------

  /**
   * Decodes a token. If a token contains a comma, it should be enclosed within quotes. If it contains a quote,
   * the quote should be doubled and the token enclosed within quotes. This method makes sure that any token containing
   * a comma or a quote is modified according to the rules stated above. An example would be a+b,c received by this
   * method would be returned as "a+b,c".
   *
   * <br>
   * <b>Exceptions:</b><br>
   * There are no exceptions thrown by this method.
   * @param token the token to decode.
   * @return java.lang.String The decoded token.
   */
  public static String decodeToken(String token) {
    // This encodes for output. Every " is doubled and the token is wrapped in quotes; otherwise it
    // is quoted only if it contains a comma. For example, say "hi" becomes "say ""hi""". Only ','
    // is checked, not an instance's delimiter.
    String retVal="";
    int startIdx=0;
    boolean isQuoted=false;

    while(true) {
      int quoteIdx=token.indexOf("\"",startIdx);
      if(quoteIdx==-1) {
        if(isQuoted) {
          retVal="\""+retVal+token.substring(startIdx)+"\"";
          return retVal;
        }else {
          if(token.indexOf(',')==-1) {
            return token;
          }else {
            return "\""+token+"\"";
          }
        }
      }
      isQuoted=true;
      retVal+=token.substring(startIdx,quoteIdx)+"\"\"";
      startIdx=quoteIdx+1;
    }
  }

  //-----------------TESTING---------

  public static void cmtmain(String[] args) throws Exception {
    CSVTokenizer tokenizer=new CSVTokenizer();
    tokenizer.setString(",,,one,,'2, two',  three ,four,,, ");
    while(tokenizer.hasMoreTokens()) {
      String token=tokenizer.nextToken();
      System.out.println("token = "+token);
    }
  }

}
