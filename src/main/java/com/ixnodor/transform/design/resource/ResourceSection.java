package com.ixnodor.transform.design.resource;

import com.ixnodor.transform.design.DataFieldSection;

/**
 * Represents a section in a resource file.
 */
public class ResourceSection extends DataFieldSection implements ResourceField {
	public ResourceSection(String name) {
		// Each section gets its own ResourcesDataFormat named after it, and is always required and
		// never repeating.
		super(name, new ResourcesDataFormat(name));
		setOptional(false);
		setRepeating(false);
	}
}
