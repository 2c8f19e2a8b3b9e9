package com.ixnodor.transform.design;

/**
 * Design elements that correspond to some file in the file system should implement this interface
 */
public interface FileElement extends IDesignElement {

	/**
	 * Returns name of file associated with this design element
	 */
	public String getFileName();

	/**
	 * Sets name of file associated with this design element.
	 * 
	 * @param fileName
	 */
	public void setFileName(String fileName);
}
