/*
 * Static factories for the XML runtime's exceptions. Each one resolves a message id and its
 * arguments through StandardRuntimeResource.createFormatted and casts the result to the requested
 * type. The convenience overloads only pack their arguments into an Object array before reaching
 * the array-taking version: an int is boxed as an Integer, and the id-only form passes an empty
 * array. createExceptionDataObject asks for an ExceptionDataObject, with XMLWriteException as the
 * first class argument, and returns it as an ExceptionObject.
 */
package com.ixnodor.transform.runtime.xmlrt;

import com.ixnodor.transform.runtime.ExceptionDataObject;
import com.ixnodor.transform.runtime.ExceptionObject;
import com.ixnodor.transform.runtime.StandardRuntimeResource;

public class XMLResource {

    public static XMLParseException createXMLParseExceptionFormatted(String messageId, String arg1, int arg2) {
        return createXMLParseExceptionFormatted(messageId, new Object[]{arg1, new Integer(arg2)});
    }

    public static XMLParseException createXMLParseExceptionFormatted(String messageId, String arg1, String arg2) {
        return createXMLParseExceptionFormatted(messageId, new Object[]{arg1, arg2});
    }

    public static XMLParseException createXMLParseExceptionFormatted(String messageId, Object arg) {
        return createXMLParseExceptionFormatted(messageId, new Object[]{arg});
    }

    public static XMLParseException createXMLParseExceptionFormatted(String messageId) {
        return createXMLParseExceptionFormatted(messageId, new Object[0]);
    }

    public static XMLParseException createXMLParseExceptionFormatted(String messageId, Object[] args) {
        // XMLInputParser builds every one of its parse errors through this overload.
        return (XMLParseException)StandardRuntimeResource.createFormatted(XMLParseException.class, messageId, args);
    }

    public static XMLWriteException createXMLWriteExceptionFormatted(String messageId, Object arg) {
        return createXMLWriteExceptionFormatted(messageId, new Object[]{arg});
    }

    public static XMLWriteException createXMLWriteExceptionFormatted(String messageId, Object[] args) {
        return (XMLWriteException)StandardRuntimeResource.createFormatted(XMLWriteException.class, messageId, args);
    }


    public static ExceptionObject createExceptionDataObject(String messageId, Object[] args) {
        return (ExceptionObject) StandardRuntimeResource.createFormatted(XMLWriteException.class, ExceptionDataObject.class, messageId, args);
    }
}
