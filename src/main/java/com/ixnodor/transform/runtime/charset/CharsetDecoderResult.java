package com.ixnodor.transform.runtime.charset;

   /**
	* This class encapsulates the CharsetDecoder Result.
	* It stores the decoded string and bytes consumed 
	*/
  public class CharsetDecoderResult {
	/**
	 * Counts input bytes actually decoded, which can differ from the decoded string's length in
	 * multi-byte charsets.
	 */
	private int bytesConsumed;
	private String decodedString;
	
	CharsetDecoderResult(String decodedString, int bytesConsumed) {
		this.bytesConsumed = bytesConsumed;
        this.decodedString = decodedString;
	}
	
	public int getBytesConsumed() {
		return bytesConsumed;
	}
	
	public String getDecodedString() {
		return decodedString;
	}
}
