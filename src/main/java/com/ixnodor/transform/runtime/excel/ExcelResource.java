/*
 * Builds exceptions from message ids through StandardRuntimeResource.createFormatted, passing the
 * arguments to be formatted into the message. Every createExcelExceptionFormatted overload yields
 * an ExcelParsingException, including the one thrown by ExcelOutputWriter's column check. Only
 * createExcelWriterExceptionFormatted yields an ExcelWriteException.
 */
package com.ixnodor.transform.runtime.excel;

import com.ixnodor.transform.runtime.StandardRuntimeResource;

/**
 * Facade class for creating exception instances.
 */
public class ExcelResource 
{
    /**
     * The overloads taking a Throwable format the message with no arguments or with one argument,
     * then attach the throwable with setDetail.
     */
    public static ExcelException createExcelExceptionFormatted(String messageId, Throwable e)
    {
        ExcelParsingException parsingException = createExcelParsingExceptionFormatted(messageId, new Object[0]);
        parsingException.setDetail(e);
        return parsingException;
    }
    
    public static ExcelException createExcelExceptionFormatted(String messageId)
    {
        ExcelParsingException parsingException = createExcelParsingExceptionFormatted(messageId, new Object[0]);
        return parsingException;
    }

    public static ExcelException createExcelExceptionFormatted(String messageId, String arg, Throwable e)
    {
        ExcelParsingException parsingException = createExcelParsingExceptionFormatted(messageId, new Object[] {arg});
        parsingException.setDetail(e);
        return parsingException;
    }

    public static ExcelException createExcelExceptionFormatted(String messageId, String arg)
    {
        return createExcelParsingExceptionFormatted(messageId, new Object[] {arg});
    }

    public static ExcelException createExcelExceptionFormatted(String messageId, Object[] args)
    {
        return createExcelParsingExceptionFormatted(messageId, args);
    }
    
    public static ExcelParsingException createExcelParsingExceptionFormatted(String messageId, Object[] args)
    {
        // The cast relies on createFormatted returning an instance of the class it is given.
        return (ExcelParsingException) StandardRuntimeResource.createFormatted(ExcelParsingException.class, messageId, args);
    }

    public static ExcelWriteException createExcelWriterExceptionFormatted(String messageId, Object[] args)
    {
        return (ExcelWriteException) StandardRuntimeResource.createFormatted(ExcelWriteException.class, messageId, args);
    }

}
