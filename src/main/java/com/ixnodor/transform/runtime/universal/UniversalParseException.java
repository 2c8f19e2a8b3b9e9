/*
 * A TransformException for universal parse failures that can carry an error code and a cause.
 */
package com.ixnodor.transform.runtime.universal;

import com.ixnodor.transform.runtime.TransformException;

public class UniversalParseException extends TransformException
{

    public UniversalParseException(String msg)
    {
        super(msg);
    }

    public UniversalParseException(String msg , String rootCode)
    {
        super(msg);
        // The code is set after construction because the superclass constructors used here take
        // only a message and a cause.
        super.setErrorCode(rootCode);
    }

    public UniversalParseException(String msg,String rootCode, Exception e)
    {
        super(msg,e);
        super.setErrorCode(rootCode);
    }


    public String getMessage()
    {
        String m ;
        m = super.getMessage();
        return m;
    }
}
