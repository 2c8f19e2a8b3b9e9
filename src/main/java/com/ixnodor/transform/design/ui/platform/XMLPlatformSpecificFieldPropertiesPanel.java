/*
 * Edits the XML name, node type and namespace that one field uses on the XML platform. The
 * constructor lays out the controls, loads them from the info object, and only then adds a
 * listener, so loading the initial type does not clear a stored namespace. save() writes the three
 * values back. Subclasses narrow the node types by overriding getAllowedXMLTypes.
 */
package com.ixnodor.transform.design.ui.platform;

import com.ixnodor.transform.design.platform.XMLPlatformSpecificFieldInfo;
import com.ixnodor.transform.design.xml.XMLFieldType;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.JComboBoxExt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.layout.PlatformDefaults;
import net.miginfocom.layout.UnitValue;
import net.miginfocom.swing.MigLayout;

public class XMLPlatformSpecificFieldPropertiesPanel extends DialogPanel  {
	private XMLPlatformSpecificFieldInfo xmlPlatformSpecificFieldInfo;
	private JTextField nameTextField= new JTextField(20);
	private JComboBoxExt namespaceTextField= new JComboBoxExt();
	JComboBoxExt nodeTypesComboBox;

	public XMLPlatformSpecificFieldPropertiesPanel(XMLPlatformSpecificFieldInfo xmlPlatformSpecificFieldInfo) {
		this.xmlPlatformSpecificFieldInfo = xmlPlatformSpecificFieldInfo;
		
		// getAllowedXMLTypes runs here, during construction, so an override must not depend on
		// subclass fields, which are not yet set.
		DefaultComboBoxModel nodeTypesComboBoxModel = new DefaultComboBoxModel(getAllowedXMLTypes());
		nodeTypesComboBox = new JComboBoxExt(nodeTypesComboBoxModel);
		nodeTypesComboBox.setMinimumWidth(125);
    	
    	init();
//Setup data.
    	namespaceTextField.setModel(new DefaultComboBoxModel(new Object[]{"targetnamespace"}));
    	namespaceTextField.setEditable(true);
    	namespaceTextField.setMinimumWidth(140);
    	nameTextField.setText(xmlPlatformSpecificFieldInfo.getXMLName());
    	namespaceTextField.setSelectedItem(xmlPlatformSpecificFieldInfo.getNamespace());
    	nodeTypesComboBox.setSelectedItem(xmlPlatformSpecificFieldInfo.getXmlFieldType());
    	
    	nodeTypesComboBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// Picking an attribute or a value clears the namespace; only elements keep one.
				if (nodeTypesComboBox.getSelectedItem() == XMLFieldType.ATTRIBUTE || nodeTypesComboBox.getSelectedItem() == XMLFieldType.VALUE)
					namespaceTextField.setSelectedItem("");
			}    		
    	});
	}

	protected XMLFieldType[] getAllowedXMLTypes() {
		return new XMLFieldType[]{XMLFieldType.ELEMENT, XMLFieldType.ATTRIBUTE, XMLFieldType.VALUE};
	}
    
	private void init() {
		// Sets MigLayout's process-wide default cell gaps (horizontal, then vertical) before this
		// panel's layout is created; the setting affects later layouts too.
		PlatformDefaults.setGridCellGap(new UnitValue(4F, 1, null), new UnitValue(8F, 1, null));
		setLayout(new MigLayout());
		
		// Row 1
		add(new JLabel("XML Name"));
		add(nameTextField, "wrap");
		// Row 2
		add(new JLabel("Node Type"),"");		
		add(nodeTypesComboBox, "wrap");
		// Row 3
		add(new JLabel("Namespace"),"");
		add(namespaceTextField, "wrap");
	}

	public boolean save() {
		xmlPlatformSpecificFieldInfo.setXMLName(nameTextField.getText());
		xmlPlatformSpecificFieldInfo.setNamespace(namespaceTextField.getSelectedText());
		xmlPlatformSpecificFieldInfo.setXmlFieldType((XMLFieldType)nodeTypesComboBox.getSelectedItem());
		return true;
	}

	public String getDisplayName() {
		// The platform name is the tab title, which PlatformPropertiesUI remembers so it can
		// reopen this tab.
		return xmlPlatformSpecificFieldInfo.getPlatformName();
	}

	public boolean checkValid() throws IllegalStateException {
		return true;
	}
	
}
