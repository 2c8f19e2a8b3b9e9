/*
 * Represents a referenced project file as a leaf element whose display name is the last segment of
 * its path, optionally linked to a loaded VolanteProject through setReferenceProject; find and
 * validate do nothing.
 */
package com.ixnodor.transform.design;

import java.io.File;

public class VolanteProjectDependencyElement extends FileDesignElement  {

	
	public VolanteProjectDependencyElement(String name) {
		super(name);
		displayName = new File(name).getName();
	}
	public void find(DesignElementFindProperties findProperties, FindMessageListener listener) {
		
	}
	public String getDisplayName() {
		return displayName;
	}
	public String getReferenceName() {
		return getName();
	}
	public void validate(ValidationMessageListener listener) {
		
	}
	
	public void setReferenceProject(VolanteProject referenceProject) {
		this.referenceProject = referenceProject;
	}
	public VolanteProject getReferenceProject() {
		return referenceProject;
	}
	private VolanteProject referenceProject;
	String displayName;
}
