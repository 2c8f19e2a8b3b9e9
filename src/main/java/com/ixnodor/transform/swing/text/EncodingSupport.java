/*
 * Contract for a component whose content can be set as text or bytes along with a chosen encoding,
 * read back, and cleared.
 */
package com.ixnodor.transform.swing.text;

public interface EncodingSupport {
	public void setText(String text, String selectedEncoding, boolean warnEncodingMismatch);
	public byte[] getBytes();
	public Object getData();
	public void setBytes(byte[] fileContent, String selectedEncoding, boolean warnEncodingMismatch);
	public void clear();
	public String getEncoding();
	public boolean isBinary();

}
