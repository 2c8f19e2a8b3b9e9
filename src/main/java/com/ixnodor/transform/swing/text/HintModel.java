package com.ixnodor.transform.swing.text;

/**
 * Supplies a hint for each line. HintGutter merges adjacent lines whose hints are the same object.
 */
public interface HintModel {
	/**
	 * Return a hint for the line.
	 * @param line
	 * @return Null if nothing.
	 */
	public Object getLineHint(int line);
	
}
