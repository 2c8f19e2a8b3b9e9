package com.ixnodor.transform.design.serial.csv;

/**
 * CSVParseException is a generic exception class for CSV.
 */

public class CSVParseException extends CSVException {
   /**
    * The cause is kept here and returned by getException. The single-argument constructor leaves
    * it null.
    */
   private Exception ex;
   
   /**
    * Creates a new instance, throwing a message as String that describes
    * the exception    
    * 
    * @param excepMsg The information regarding the problem that raised
    *                 this exception     
    */
    public CSVParseException(String excepMsg) {
        super(excepMsg);
        
    }
    /**
     * Creates a new instance, throwing a message as String that describes
     * the exception and also has a reference to the original exception.
     * 
     * @param excepMsg The information bout what is going wrong.
     * @param ex The original exception that caused this exception.
     */
    public CSVParseException(String excepMsg, Exception ex) {
        // Only the message goes to the superclass; the cause is held in ex.
        super(excepMsg);
        this.ex=ex;
    }
    /**
     * Returns the original exception that caused this CSVParseException
     * 
     * @return null in case this exception do not have a reference to the 
     *         original exception object, or else the original exception is returned         
     */
    public Exception getException() {
        return ex;
    } 

}
