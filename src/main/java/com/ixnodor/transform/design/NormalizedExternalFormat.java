/*
 * Message normalized format subtype that adds nothing beyond passing its name up to the
 * superclass.
 */
package com.ixnodor.transform.design;

public class NormalizedExternalFormat extends MessageNormalizedFormat
{
	public NormalizedExternalFormat(String name)
	{
		super( name );
	}
}
