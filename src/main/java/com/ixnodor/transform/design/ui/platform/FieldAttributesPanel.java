/*
 * Edits a field's name/value attributes as a properties table, shown as the "Attributes" tab. The
 * constructor copies each attribute into a Pair for the editor, and save() rebuilds the whole
 * attribute list from the edited pairs.
 */
package com.ixnodor.transform.design.ui.platform;

import com.ixnodor.transform.design.FieldAttributes;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.PropertiesEditor;
import com.ixnodor.transform.util.Pair;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

public class FieldAttributesPanel extends DialogPanel {
	private FieldAttributes fieldAttributes;
	PropertiesEditor propertiesEditor = new PropertiesEditor();
	public FieldAttributesPanel(FieldAttributes fieldAttributes) {
		setHelpId("Platform Specific Attributes");
		this.fieldAttributes = fieldAttributes;
		setLayout(new BorderLayout());
		add(propertiesEditor);
		// Stays empty when the attribute list is null, so the editor then opens with no rows.
		List pairList = new ArrayList();
		List attribs = fieldAttributes.getAttributes();
		if (attribs != null) {
			for (int i=0; i<attribs.size(); i++) { 
				FieldAttributes.FieldAttribute fieldAttribute = (FieldAttributes.FieldAttribute)attribs.get(i);
				Pair pair = new Pair(fieldAttribute.getName(), fieldAttribute.getValue());
				pairList.add(pair);
			}
		}
		propertiesEditor.setProperties(pairList);		
	}
	
	public boolean save(){
		propertiesEditor.updateProperties();
		List pairList = propertiesEditor.getPropertyList();
		// Clearing first makes the edited rows the complete result, so rows deleted in the editor
		// are dropped.
		fieldAttributes.removeAll();
		for (int i=0; i<pairList.size(); i++) {			
			Pair pair = (Pair)pairList.get(i);
			fieldAttributes.addAttribute((String)pair.getFirst(), (String)pair.getSecond());
		}
		return true;
	}
	public String getDisplayName(){
		return "Attributes";
	}
	
	public boolean checkValid() throws IllegalStateException{
		return true;
	}

}
