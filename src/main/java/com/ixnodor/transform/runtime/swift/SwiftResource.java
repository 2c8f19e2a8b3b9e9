/*
 * Static factories that turn a message id and arguments into formatted SWIFT parse, write,
 * tokenize or base exceptions. Each overload packs its arguments into an Object array, boxing int
 * arguments as Integer. Every overload ends in StandardRuntimeResource.createFormatted with the
 * wanted exception class, and the result is cast to that class.
 */
package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.runtime.StandardRuntimeResource;

public class SwiftResource {

    // SwiftParseException creator methods    
    public static SwiftParseException createSwiftParseExceptionFormatted(String messageId, String arg1, int arg2) {
        // The int argument is boxed as Integer and placed after the string argument, in the order
        // the message arguments are given.
        return createSwiftParseExceptionFormatted(messageId, new Object[] { arg1, new Integer(arg2) });
    }

    public static SwiftParseException createSwiftParseExceptionFormatted(String messageId, String arg1, String arg2) {
        return createSwiftParseExceptionFormatted(messageId, new Object[] { arg1, arg2 });
    }
    
    public static SwiftParseException createSwiftParseExceptionFormatted(String messageId, Object arg1) {
        return createSwiftParseExceptionFormatted(messageId, new Object[] { arg1 });
    }

    public static SwiftParseException createSwiftParseExceptionFormatted(String messageId) {
        // Ids without arguments get an empty array, not null.
        return createSwiftParseExceptionFormatted(messageId, new Object[] {});
    }
    
    public static SwiftParseException createSwiftParseExceptionFormatted(String messageId, Object[] args) {
        // All parse overloads end here, passing the id and arguments on as they are.
        return (SwiftParseException)StandardRuntimeResource.createFormatted(SwiftParseException.class, messageId, args);
    }
    
    // SwiftWriteException creator methods
    public static SwiftWriteException createSwiftWriteExceptionFormatted(String messageId) {
        // Write exceptions without arguments also get an empty array.
        return createSwiftWriteExceptionFormatted(messageId, new Object[] {});
    }

    public static SwiftWriteException createSwiftWriteExceptionFormatted(String messageId, String arg1) {
        return createSwiftWriteExceptionFormatted(messageId, new Object[] { arg1 });
    }

    public static SwiftWriteException createSwiftWriteExceptionFormatted(String messageId, String arg1, String arg2) {
        return createSwiftWriteExceptionFormatted(messageId, new Object[] { arg1, arg2 });
    }

    public static SwiftWriteException createSwiftWriteExceptionFormatted(String messageId, Object[] args) {
        // All write overloads end here, as the parse ones do above.
        return (SwiftWriteException)StandardRuntimeResource.createFormatted(SwiftWriteException.class, messageId, args);
    }
    
    public static SwiftTokenizeException createSwiftTokenizeExceptionFormatted(String messageId) {
        return createSwiftTokenizeExceptionFormatted(messageId, new Object[] {});
    }

    public static SwiftTokenizeException createSwiftTokenizeExceptionFormatted(String messageId, String arg1,
            int arg2) {
        // Calls createFormatted directly rather than through the array overload, with the same
        // class, id and arguments.
        return (SwiftTokenizeException)StandardRuntimeResource.createFormatted(SwiftTokenizeException.class, messageId,
                new Object[] { arg1, new Integer(arg2) });
    }
    
    public static SwiftTokenizeException createSwiftTokenizeExceptionFormatted(String messageId, Object[] args) {
        return (SwiftTokenizeException)StandardRuntimeResource.createFormatted(SwiftTokenizeException.class, messageId, args);
    }
    
    /**
     * Only a no-argument form exists for the base SwiftException.
     */
    public static SwiftException createSwiftExceptionFormatted(String messageId) {
        return (SwiftException)StandardRuntimeResource.createFormatted(SwiftException.class, messageId, new Object[0]);
    }

}
