/*
 * Contract between the hex table and a byte source: a grid of string cells with editable
 * positions, change-listener registration, whole-content byte access and the text-view encoding.
 */
package com.ixnodor.transform.swing.binaryviewer;

public interface BinaryDataModel {
	
	// Static data
	public int getColumnCount();
	
	public int getRowCount();

	public String [] getRow(int i);
	
	public String getCell (int row, int col);
	
	// Modifiable data (Text )
	public void setCell (int row, int col, String val);

	public boolean canEdit (int row, int col);
	
	public void clear();
	
	// Listeners
	public void addTextDataChangeListener (TextDataChangeListener listen);

	public void removeTextDataChangeListener (TextDataChangeListener listen);
	
	public byte [] getBytes();

	public void setBytes(byte[] bytes);

	public String getEncoding();

	public void setEncoding(String encoding);
}
