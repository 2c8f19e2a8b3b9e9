/*
 * A detector that ignores all input, reports done at once and never names a charset.
 */
package com.ixnodor.transform.util.diff;

public class EncodingDetectorNoOp extends EncodingDetector
{

    /**
     * Being done at once makes detectEncoding stop after its first read.
     */
    public boolean isDone()
    {
        return true;
    }

    public void handleData(byte[] buf, int start, int length)
    {
        // do nothing
    }

    public void dataEnd()
    {
        // do nothing
    }

    public String getDetectedCharset()
    {
        return null;
    }

    public void reset()
    {
        // do nothing
    }

}
