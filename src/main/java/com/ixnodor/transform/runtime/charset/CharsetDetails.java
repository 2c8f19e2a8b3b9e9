/*
 * Holds per-charset data for decoding: the Charset looked up by name, a decoder built on first use
 * and reused, the encoder's average bytes per char truncated to int, and whether the charset is
 * fixed multi-byte. An unknown or illegal name makes Charset.forName throw from the constructor.
 */
package com.ixnodor.transform.runtime.charset;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;

public class CharsetDetails { 
		
	   private Charset charset;
       private CharsetDecoder charsetDecoder;
       private int avgBytesPerChar;
       private boolean isFixedMultiByte;
       private boolean checkForOverFlow = false;
        	
       CharsetDetails(String charsetName) {
    	   charset = Charset.forName(charsetName);
    	   CharsetEncoder encoder = charset.newEncoder();
    	   // The cast truncates, so an average of 1.1 becomes 1.
    	   avgBytesPerChar = (int) encoder.averageBytesPerChar();
    	   float maxBytesPerChar  = encoder.maxBytesPerChar();
    	   // The truncated int is compared with the float maximum. An average of 2 with a maximum
    	   // of 2 gives true, while 1 against 3 gives false.
    	   isFixedMultiByte = maxBytesPerChar > 1 && avgBytesPerChar == maxBytesPerChar;
       }
       
       public Charset getCharset() {
    	  return charset;  
       }
                
       /**
        * Malformed input and unmappable characters are handled
        * by the REPLACE action instead of failing.
        * The decoder is created once and reset on later calls.
        */
       CharsetDecoder getCharsetDecoder() {
    	   if(charsetDecoder == null) {
        	   charsetDecoder = charset.newDecoder()
        	                           .onMalformedInput(CodingErrorAction.REPLACE)
		    		                   .onUnmappableCharacter(CodingErrorAction.REPLACE);
    	   }
    	   else {
    		   // Reset clears state left by the previous decode. The same instance is returned
    		   // each time, so it cannot serve two decodes at once.
    		   charsetDecoder.reset();
    	   }
    	   return charsetDecoder;
       }

   	   int getAvgBytesPerChar() {
		return avgBytesPerChar;
	   }

   	   boolean isFixedMultiByte() {
		return isFixedMultiByte;
	   }

	   boolean shouldCheckForOverFlow(){
		// Nothing in this class assigns checkForOverFlow, so this returns false.
		return checkForOverFlow;
	   }
}
