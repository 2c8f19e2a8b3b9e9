package com.ixnodor.transform.design.universal.encoding;

import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.ValidationMessageListener;

/**
 * Holds one encoding's default options per designer type. A subclass may return the same shared
 * instance on every call, so callers should clone before changing it.
 */
@SuppressWarnings("serial")
public abstract class EncodingSettings {

	/**
	 * This method will be helpful to derived classes to initialize the encoding settings object.
	 */
	public abstract void initializeSettings ();
	/**
	 * Return the default encoding option for the type passed in.
	 * @param type  The type for which the encoding option will be returned
	 * @return      The default encoding option
	 */
	public abstract EncodingOption getDefaultEncodingOption (DesignerType type);

	/**
	 * This method will be called by diff operation. It compares these settings with
	 * the passed in settings.
	 * @param with      The with object which encoding object to be diff'ed
	 * @param listener  The listener to receive the diff messages
	 */
	public abstract void diff (EncodingSettings with, DiffMessageListener listener);
	/**
	 * Validates the encoding settings.
	 * @param listener  The listener to send the warning message if the object is in error.
	 */
	public abstract void validate (ValidationMessageListener listener);
    
}
