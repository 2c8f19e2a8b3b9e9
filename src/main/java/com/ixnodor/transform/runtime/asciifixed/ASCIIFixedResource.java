/*
 * Static factories for the package's parse and write exceptions. Each overload packs its arguments
 * into an Object array, turning ints into decimal strings. The array form passes the exception
 * class, message id and arguments to StandardRuntimeResource.createFormatted and casts the result
 * to the requested exception type.
 */
package com.ixnodor.transform.runtime.asciifixed;

import com.ixnodor.transform.runtime.StandardRuntimeResource;

public class ASCIIFixedResource {

    public static ASCIIFixedParseException createASCIIFixedParseExceptionFormatted(String messageId, String arg) {
		return createASCIIFixedParseExceptionFormatted(messageId, new Object[] { arg });
	}
    /**
     * Two ints become two string arguments; for example, (8, 3) is passed on as {"8", "3"}.
     */
    public static ASCIIFixedParseException createASCIIFixedParseExceptionFormatted(String messageId, int arg1, int arg2) {
		return createASCIIFixedParseExceptionFormatted(messageId, new Object[] { String.valueOf(arg1), String.valueOf(arg2) });
	}
    /**
     * With no arguments, an empty array rather than null is passed on.
     */
    public static ASCIIFixedParseException createASCIIFixedParseExceptionFormatted(String messageId) {
		return createASCIIFixedParseExceptionFormatted(messageId, new Object[0]);
	}
	public static ASCIIFixedParseException createASCIIFixedParseExceptionFormatted(String messageId, Object[] args){
		return (ASCIIFixedParseException)StandardRuntimeResource.createFormatted(ASCIIFixedParseException.class,messageId,args);
	}
    
    public static ASCIIFixedWriteException createASCIIFixedWriteExceptionFormatted(String messageId) {
		return createASCIIFixedWriteExceptionFormatted(messageId, new Object[0]);
	}
    public static ASCIIFixedWriteException createASCIIFixedWriteExceptionFormatted(String messageId, String arg) {
		return createASCIIFixedWriteExceptionFormatted(messageId, new Object[] { arg });
	}
    public static ASCIIFixedWriteException createASCIIFixedWriteExceptionFormatted(String messageId, int arg1, int arg2) {
		return createASCIIFixedWriteExceptionFormatted(messageId, new Object[] { String.valueOf(arg1), String.valueOf(arg2) });
	}
    /**
     * Mixed form: the string goes first and the int is converted, so ("F1", 5) becomes {"F1",
     * "5"}.
     */
    public static ASCIIFixedWriteException createASCIIFixedWriteExceptionFormatted(String messageId, String arg1, int arg2) {
		return createASCIIFixedWriteExceptionFormatted(messageId, new Object[] { arg1, String.valueOf(arg2) });
	}
    public static ASCIIFixedWriteException createASCIIFixedWriteExceptionFormatted(String messageId, Object[] args){
		return (ASCIIFixedWriteException)StandardRuntimeResource.createFormatted(ASCIIFixedWriteException.class,messageId,args);
	}

       
}
