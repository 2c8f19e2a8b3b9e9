/*
 * Read-only view of a top-level design entity: generation info, version, name, file name and
 * directory.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.util.Version;

public interface TopLevelEntity extends IDesignElement {	
	public GenerationInfo getEntityInfo();

	public Version getVersion();
	public String getName();
	public String getFileName();	
	public String getDirectory();	
}
