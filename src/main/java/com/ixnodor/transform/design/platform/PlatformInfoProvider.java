/*
 * Contract through which a serializer reaches a design element's settings per platform, keyed by
 * platform name, and its free field attributes.
 */
package com.ixnodor.transform.design.platform;

import com.ixnodor.transform.design.FieldAttributes;

/**
 * A design element that carries settings per target platform (database, XML, ...) and free field
 * attributes, as its serializer reads and writes them.
 */
public interface PlatformInfoProvider {
	/**
	 * The platforms for which settings are held.
	 */
	public String[] getDefinedPlatforms();

	/**
	 * Looks up the settings held under that platform name.
	 */
	public PlatformSpecificInfo getPlatformSpecificInfo(String platformName);

	/**
	 * A new, empty settings object of the named platform; null for an unknown platform.
	 */
	public PlatformSpecificInfo createPlatformSpecificInfo(String platformName);

	/**
	 * Holds the settings under their own platform name.
	 */
	public void setPlatformSpecificInfo(PlatformSpecificInfo info);

	/**
	 * The element's free field attributes.
	 */
	public FieldAttributes getFieldAttributes();
}
