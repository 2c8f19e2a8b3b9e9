/*
 * Represents a car-extension file in a project folder as a leaf element that, during a search,
 * opens the referenced content through the application's Project perspective and searches it. find
 * acts only when the listener also supplies an application and the search has not been stopped; an
 * opened element is searched fully, then reported to findProperties as a completed part.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.ui.VolanteProjectPerspective;

import java.io.File;

public class VolanteProjectReferenceElement extends FileDesignElement {

	
	public VolanteProjectReferenceElement(String name) {
		super(name);
		displayName = new File(name).getName();
	}
	public void find(DesignElementFindProperties findProperties, FindMessageListener listener) {
		if(listener instanceof ApplicationProvider) {
			if(findProperties.isStop()) {
				return;
			}
			ApplicationProvider applicationProvider = (ApplicationProvider)listener;
			IApplication application = applicationProvider.getApplication();
			if(application != null) {
				IDesignElement elm = reload(application);
				if(elm != null) {
					elm.findAll(findProperties, listener);
					findProperties.onPartComplete(elm);
				}	
			}
		}
	}
	/**
	 * Finds the enclosing project and asks the perspective registered as "Project" to open this
	 * element; a null result makes find skip the search.
	 */
	IDesignElement reload(IApplication application) {
		VolanteProject project = (VolanteProject)getAncestorElement(VolanteProject.class);
		VolanteProjectPerspective projectPerspective = 
			(VolanteProjectPerspective)application.getPerspective("Project");
		return projectPerspective.openReferenceElementByName(project, this, false, false);
	}
	public String getDisplayName() {
		return displayName;
	}
	public String getReferenceName() {
		return getName();
	}
	public void validate(ValidationMessageListener listener) {
		
	}
	String displayName;
}
