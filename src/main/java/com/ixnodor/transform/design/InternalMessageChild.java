package com.ixnodor.transform.design;

/**
 * Implemented by the child elements of an internal message.
 */
public interface InternalMessageChild {
	/**
	 * Sets the parent internal message.
	 */
	public void setParent(IDesignElement parent);

	/**
	 * Returns the transform rule name of this format.
	 */
	public String getRuleName();
}
