package com.ixnodor.transform.runtime;

import java.io.Serializable;

/**
 * A locator gives the start and end line and column of one piece of data in its source.
 */
public interface Locator extends Serializable{
	/**
	 * Return an integer specifying the line number where the
	 * initial occurrence of the data exists.
	 */
	public int getLine();
	
	/**
	 * Return an integer specifying the column where
	 * the initial occurrence of the data exists.
	 */
	public int getColumn();
	
	/**
	 * Return an integer specifying the line number where the
	 * data ends.
	 */
	public int getEndLine();
	
	/**
	 * Return an integer specifying the column from where
	 * the data ends.
	 */
	public int getEndColumn();
	
	/**
	 * Return the value of a property.  The set of properties
	 * supported by a locator depends on its implementation.
	 */
	public String getProperty( String prop );
	
	public String toString();
	
	/**
	 * Declared here so callers can copy a locator through the interface, since Object.clone is
	 * protected.
	 */
	public Object clone();
}
