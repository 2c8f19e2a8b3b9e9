/*
 * Picks a charset name for a file, starting from the default encoding. Only when auto-detection is
 * requested is the file read, in 4096-byte blocks. If the first block starts with "<?", a
 * double-quoted encoding value found in the XML declaration is returned at once. Otherwise the
 * blocks are fed to a detector through handleData until isDone, then dataEnd, getDetectedCharset
 * and reset are called in that order. An IOException keeps the default.
 */
package com.ixnodor.transform.util.diff;

import com.ixnodor.transform.util.StringUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Looks only at the first part of the document for XML declaration and 
 * has no support for other charset detection methods at this time 
 */
public abstract class EncodingDetector {

    public abstract boolean isDone();
    
    public abstract void handleData(byte[] buffer, int offset, int length);

    /**
     * Call when the data ends.
     */
    public abstract void dataEnd();

    public abstract String getDetectedCharset();

    public abstract void reset();
    
    public static String detectEncoding(String fileName, String defaultEncoding, Boolean autoDetectEncoding) {
    	String encoding = StringUtils.fixEmpty(defaultEncoding);
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(fileName);
			if (autoDetectEncoding != null && autoDetectEncoding) {
				boolean first = true;
				
				EncodingDetector detector = new EncodingDetectorNoOp();
				byte[] buf = new byte[4096];
				int nread;
				while ((nread = fis.read(buf)) > 0) {
					if (first) {
						// Only the first block is checked for a declaration, and its first two
						// bytes decide whether to look.
						if (buf[0] == '<' && buf[1] == '?') {
							String xmlEncoding = findXMLEncoding(buf);
							if (xmlEncoding != null) {
								return xmlEncoding;
							}
						}
						first = false;
					}
					detector.handleData(buf, 0, nread);
					if (detector.isDone()) {
						break;
					}
				}
				
				// If there is no decision yet, the document will be treated as defaultEncoding
				detector.dataEnd();
				String detectedCharset = detector.getDetectedCharset();
				if (detectedCharset != null) {
					encoding = detectedCharset;
				}
				detector.reset();
			}
		} catch (IOException e) {
			// Use default encoding
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				// Ignore
			}
		}
		return encoding;
    }
    
    /**
     * Finds the first ?> in the buffer and decodes the bytes before it as ASCII. It then passes
     * the delimiters encoding=" and " to StringUtils.midStr. A missing encoding= text or a null
     * result gives null.
     */
    private static String findXMLEncoding(byte[] buf) {
		int endIndex = indexOf(buf, new byte[]{'?','>'}, 0);
		if (endIndex != -1) {
			// XML header found
			try {
				String ascii = new String(buf, 0, endIndex, "ascii");
				if (ascii.indexOf("encoding=") == -1) {
					return null;
				}
				String encoding = StringUtils.midStr(ascii, "encoding=\"", "\"");
				if (encoding == null) {
					return null;
				}
				return encoding;
				
			} catch (UnsupportedEncodingException e) {
				// ignore
			}
		}
		return null;

	}

    private static int indexOf(byte[] data, byte[] sequence, int startIndex) {
    	for (int i = startIndex; i < data.length; i++) { 
    		byte b = data[i];
    		
    		if (isSequenceMatch(data, i, sequence)) {
    			return i;
    		}
    	}
    	return -1;
    }


    /**
     * Compares sequence against data starting at index. If the buffer ends partway through, only
     * the bytes present are compared.
     */
    private static boolean isSequenceMatch(byte[] data, int index, byte[] sequence) {
    	for (int i = index;  i < data.length && i < index+sequence.length; i++) { 
    		int byteVal = data[i];
    		
    		if (byteVal == -1) {
    			return false;
    		}
    		if (byteVal != sequence[i - index]) {
    			return false;
    		}
    	}
    	return true;
    }

    public static void main(String[] args) {
    	String s = EncodingDetector.detectEncoding("F:\\Example\\Cartridges\\ExternalMessages\\XML\\XSD\\Encoding\\samples\\purchaseOrderutf16.xml", null, true);
    	System.out.println(s);
	}
}
