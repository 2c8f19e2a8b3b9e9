/*
 * Picks the character encoding for a file, starting from the given default. The file is read only
 * when auto-detection is requested. An XML declaration at the very start that names an encoding
 * wins outright. Otherwise bytes are fed in 4096-byte blocks to a detector until it reports done,
 * and its charset, if any, replaces the default. The abstract methods form that detector protocol:
 * handleData per block, isDone to stop early, then dataEnd, getDetectedCharset and reset.
 */
package com.ixnodor.transform.util.diff;

import com.ixnodor.transform.util.StringUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public abstract class EncodingDetector
{

    public abstract boolean isDone();

    public abstract void handleData(byte[] buf, int start, int length);

    public abstract void dataEnd();

    public abstract String getDetectedCharset();

    public abstract void reset();

    public static String detectEncoding(String fileName, String defaultEncoding, Boolean autoDetectEncoding)
    {
        String encoding = StringUtils.fixEmpty(defaultEncoding);
        FileInputStream fis = null;

        try
        {
            fis = new FileInputStream(fileName);
            // A null Boolean counts as false. The file is still opened first, so a missing file
            // also yields the default.
            if (autoDetectEncoding != null && autoDetectEncoding)
            {
                boolean first = true;

                EncodingDetector detector = new EncodingDetectorNoOp();
                byte[] buf = new byte[4096];
                int nread;
                while ((nread = fis.read(buf)) > 0)
                {
                    if (first)
                    {
                        // Only the first block is checked, so the declaration must begin at byte 0
                        // with nothing, such as a byte order mark, before it.
                        if (buf[0] == '<' && buf[1] == '?') // XML decl
                        {
                            String xmlEncoding = findXMLEncoding(buf);
                            if (xmlEncoding != null)
                                return xmlEncoding;
                        }
                        first = false;
                    }

                    detector.handleData(buf, 0, nread);

                    if (detector.isDone())
                        break;
                }
                detector.dataEnd();

                String detectedCharset = detector.getDetectedCharset();
                if (detectedCharset != null)
                {
                    encoding = detectedCharset;
                }
                detector.reset();
            }
            return encoding;
        }
        catch (IOException e)
        {
            // An unreadable file yields the default instead of an error.
            return encoding;
        }
        finally
        {
            try
            {
                if (fis != null)
                    fis.close();
            }
            catch (IOException e)
            {
            }
        }
    }

    /**
     * Searches the whole buffer for ?> and decodes the bytes before it as ASCII. It then asks
     * StringUtils.midStr for the value framed by encoding=" and a closing quote. It returns null
     * when there is no ?> or no encoding=.
     */
    private static String findXMLEncoding(byte[] buf)
    {
        final int endIndex = indexOf(buf, new byte []{'?','>'}, 0);
        if (endIndex != -1)
        {
            try
            {
                String ascii = new String(buf, 0, endIndex, "ascii");
                if (!ascii.contains("encoding="))
                    return null;
                String encoding = StringUtils.midStr(ascii, "encoding=\"", "\"");
                if(encoding==null)
                    return null;
                return encoding;

            }
            catch (UnsupportedEncodingException e)
            {
                return null;
            }
           
        }
        return null;
    }

    /**
     * Returns the first position at or after start_index where isSequenceMatch holds, or -1 if
     * there is none.
     */
    private static int indexOf(byte[] str1, byte[] sequence, int start_index)
    {

        for (int i = start_index; i < str1.length; i++)
        {
            int b = str1[i];
             if (isSequenceMatch(str1, i, sequence))
             {
             return i;
             }
        }
        return -1;
    }

    /**
     * Compares sequence byte by byte starting at index. A byte equal to -1 (0xFF as a signed byte)
     * never matches.
     */
    private static boolean isSequenceMatch(byte[] str1, int index, byte[] sequence)
    {
        for (int i = index; i < str1.length && (i < index + sequence.length); i++)
        {
            int byteVal = str1[i];
            if (byteVal == -1)
                return false;
            if (byteVal != sequence[i - index])
                return false;
        }
        return true;
    }

    public static void main(String args[])
    {
        String s = EncodingDetector
                .detectEncoding("F:\\Sample\\Cartridges\\ExternalMessages\\XML\\XSD\\Encoding\\samples\\purchaseOrderutf16.xml",
                        null, true);
        System.out.println(s);
    }

}
