/*
 * A field table view for resource data formats: only a ResourceField may be placed under a
 * ResourceSection, an absent format gets a new one named "Resources", and XML goes through
 * ResourcesXML.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.resource.ResourceField;
import com.ixnodor.transform.design.resource.ResourceSection;
import com.ixnodor.transform.design.resource.ResourcesDataFormat;
import com.ixnodor.transform.design.serial.xml.DataFormatXML;
import com.ixnodor.transform.design.serial.xml.ResourcesXML;
import com.ixnodor.transform.design.ui.table.IDataFormatTableView;

public class ResourcesDataFormatTableView extends IDataFormatTableView {

	public ResourcesDataFormatTableView(DataFormat df, String uiFieldsFormatState, UIStateManager uiStateManager) {
		super(df, uiFieldsFormatState, uiStateManager);
	}

	/**
	 * Any other pairing, including a section under a section, is refused.
	 */
	protected boolean canParent(DataField parent, DataField child) {
		if (parent instanceof ResourceSection && child instanceof ResourceField) return true;
		return false;
	}
	
	public DataField [] pasteAfterGeneric(int row) {
		return pasteAfterGenericImpl(row);
	}
	
	/**
	 * A given format is returned unchanged. Only a null one is replaced with a fresh format named
	 * "Resources".
	 */
	protected DataFormat createDataFormat(DataFormat df) {
		if(df == null) {
			df = new ResourcesDataFormat("Resources");
		}
		return df;
	}
	
	protected DataFormatXML createDataFormatXML(){
		return new ResourcesXML();
	}
}
