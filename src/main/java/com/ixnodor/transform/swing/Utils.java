/*
 * Loads an ImageIcon from a class-relative resource, returning null when the resource cannot be
 * found.
 */
package com.ixnodor.transform.swing;

import java.net.URL;

import javax.swing.ImageIcon;

public class Utils {
    
	public static final ImageIcon getImage(String name,Object obj) {
		// Uses the runtime class of obj, so relative names resolve against that class's package.
		return getImage(name,obj.getClass());
	}
	public static final ImageIcon getImage(String name,Class cls) {
		URL imgUrl = cls.getResource(name);
		if (imgUrl != null) {
			ImageIcon icon = new ImageIcon(imgUrl);
			return icon;
		}
		return null;
	}
}
