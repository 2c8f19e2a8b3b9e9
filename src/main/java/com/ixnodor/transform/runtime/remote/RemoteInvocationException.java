/*
 * Exception type for remote invocation failures. The constructors pass straight through to
 * TransformException, and the static helpers build a formatted message from a class and an error
 * code through createFormatted.
 */
package com.ixnodor.transform.runtime.remote;

import com.ixnodor.transform.runtime.TransformException;

public class RemoteInvocationException extends TransformException
{
    public RemoteInvocationException(Throwable e)
    {
        // Takes the cause's message as its own message, so e must not be null.
        super(e.getMessage(),e);
    }
    
    public RemoteInvocationException(String message)
    {
        super(message);
    }
    
    public RemoteInvocationException(String message, String code)
    {
        super(message, code);
    }
    
    public RemoteInvocationException(String message, Throwable ex)
    {
        super(message,ex);
    }

    public static RemoteInvocationException restExceptionFormatted(Class cls, String errorCode)
    {
        TransformException formatted = createFormatted(cls, errorCode);
        // The cast succeeds only if createFormatted returned a RemoteInvocationException. Any
        // other TransformException subtype causes a ClassCastException here, and the same holds
        // for both overloads below.
        return (RemoteInvocationException) formatted;
    }

    public static RemoteInvocationException restExceptionFormatted(Class cls, String errorCode, String arg)
    {
        TransformException formatted = createFormatted(cls, errorCode, arg);
        return (RemoteInvocationException) formatted;
    }

    public static RemoteInvocationException restExceptionFormatted(Class cls, String errorCode, String[] args)
    {   
        return (RemoteInvocationException) createFormatted(cls, errorCode, args);
    }

}
