/*
 * Edits one XML section of the field tree: its XML name, namespace, minimum and maximum occurs,
 * node type and the compositor of its section format. setDataField0 copies the section into the
 * controls, and updateFieldRule copies them back. The XML name is written back separately, by a
 * focus listener, when its text field loses focus. Every control is registered with the owning
 * XMLFieldsFormatUI so that edits are reported to it.
 */
package com.ixnodor.transform.design.xml.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.ui.RulePanel;
import com.ixnodor.transform.design.xml.Compositor;
import com.ixnodor.transform.design.xml.XMLDataFieldSection;
import com.ixnodor.transform.design.xml.XMLDataFormat;
import com.ixnodor.transform.design.xml.XMLFieldType;
import com.ixnodor.transform.swing.JComboBoxExt;
import com.ixnodor.transform.swing.TableLayout;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class XMLSectionRulesPanel extends RulePanel {

	/**
	 * Both occurs combos are made editable in initUI, so the listed values are suggestions and any
	 * text can be typed.
	 */
	JComboBox minOccursTextField = new JComboBox(new String[] { "0", "1" });
	JComboBox maxOccursTextField = new JComboBox(new String[] { "1",	"Unbounded" });
	XMLDataFieldSection fld;
	JTextField namespaceField;
	JTextField xmlNameTextField;
	DefaultComboBoxModel compositorComboBoxModel = new DefaultComboBoxModel(
			new Compositor[] { Compositor.SEQUENCE, Compositor.CHOICE,
					Compositor.OPTIONAL_CHOICE, Compositor.ALL });
	JComboBox compositorComboBox = new JComboBox(compositorComboBoxModel);
	DefaultComboBoxModel nodeTypesComboBoxModel = new DefaultComboBoxModel(
			new XMLFieldType[] { XMLFieldType.ELEMENT, XMLFieldType.GROUP,
					XMLFieldType.ANY, XMLFieldType.ANYATTRIBUTE });
	JComboBox nodeTypesComboBox = new JComboBox(nodeTypesComboBoxModel);

	private XMLFieldsFormatUI xmlFieldsFormatUI;
	public XMLSectionRulesPanel(XMLFieldsFormatUI xmlFieldsFormatUI) {
		setOpaque(false);
		this.xmlFieldsFormatUI = xmlFieldsFormatUI;
		try {
			// The prototype sizes the compositor combo from a ten-character string instead of from
			// its longest item.
			compositorComboBox.setPrototypeDisplayValue("AAAAAAAAAA");
			initUI();
		} catch (Exception ex) {
			// An exception while building the controls is only logged at debug level and not
			// rethrown, which can leave the panel partly built.
			log.debug(
					new StringBuffer("Stack Trace : ").append(ex.getMessage())
							.toString(), ex);
		}
	}

	protected void initUI() throws Exception {
		minOccursTextField.setEditable(true);
		maxOccursTextField.setEditable(true);
		namespaceField = new JTextField(20);
		xmlNameTextField = new JTextField(20);
		setTableLayout();
		add(new JLabel("XML Name"), "1, 1");
		add(xmlNameTextField, "3, 1, l, c");
		add(new JLabel("Min Occurs"), "5, 1");
		add(minOccursTextField, "7, 1, l, c");
		add(new JLabel("Namespace"), "1, 3");
		add(namespaceField, "3, 3, l, c");
		add(new JLabel("Max Occurs"), "5, 3");
		add(maxOccursTextField, "7, 3, l, c");
		add(new JLabel("Node Type"), "1, 5");
		add(nodeTypesComboBox, "3, 5, l, c");
		add(new JLabel("Compositor"), "5, 5");
		add(compositorComboBox, "7, 5, l, c");
		nodeTypesComboBox.setRenderer(new XMLFieldPropertiesPanel.NodeTypesRenderer());
		bindOnFocusChange();
		
		xmlFieldsFormatUI.addModificationListener(xmlNameTextField);
		xmlFieldsFormatUI.addModificationListener(minOccursTextField);
		xmlFieldsFormatUI.addModificationListener(namespaceField);
		xmlFieldsFormatUI.addModificationListener(maxOccursTextField);
		xmlFieldsFormatUI.addModificationListener(nodeTypesComboBox);
		xmlFieldsFormatUI.addModificationListener(compositorComboBox);
		
	}

	protected void setTableLayout() {
		double spacing = 10;
		double til_spacing = 4;
		double edge_spacing = 12;
		double preferred = TableLayout.PREFERRED;
		// Nine columns and seven rows: the preferred cells at odd indexes hold labels in columns 1
		// and 5 and inputs in columns 3 and 7, across rows 1, 3 and 5, with a gap of 40 (spacing *
		// 4) between the two pairs and 12 at the edges.
		double cols[] = { edge_spacing, preferred, spacing,
				preferred, spacing * 4, preferred,
				spacing, preferred, edge_spacing };
		double rows[] = { til_spacing, preferred, spacing,
				preferred, spacing, preferred,
				til_spacing };
		TableLayout rulesPanelLayout = new TableLayout(new double[][] { cols, rows });
		setLayout(rulesPanelLayout);
	}

	public void setDataField0(DataField fldset) {
		fld = (XMLDataFieldSection) fldset;

		// A null section disables and clears only the occurs combos; name, namespace, node type
		// and compositor keep their last values.
		if (fld == null) {
			minOccursTextField.setEnabled(false);
			maxOccursTextField.setEnabled(false);
			minOccursTextField.setSelectedItem("");
			maxOccursTextField.setSelectedItem("");
			return;
		} else {
			minOccursTextField.setEnabled(true);
			maxOccursTextField.setEnabled(true);
		}

		if (fld != null) {
			// getOccursText turns the stored counts into the text shown in the combos.
			minOccursTextField.setSelectedItem(DataFieldSection
					.getOccursText(fld.getMinOccurs()));
			maxOccursTextField.setSelectedItem(DataFieldSection
					.getOccursText(fld.getMaxOccurs()));
			namespaceField.setText(fld.getNamespace());
			xmlNameTextField.setText(fld.getXMLName());
			namespaceField.setCaretPosition(0);
			xmlNameTextField.setCaretPosition(0);
			// The compositor lives on the section's format, so that format must be an
			// XMLDataFormat or the cast throws.
			XMLDataFormat sectionFormat = (XMLDataFormat) fld.getSectionFormat();
			compositorComboBox.setSelectedItem(sectionFormat.getCompositor());
			nodeTypesComboBox.setSelectedItem(fld.getXMLFieldType());
		}
	}

	public DataField updateDataField0() {
			updateFieldRule();
			return fld;
	}

	/**
	 * Does nothing when no section is loaded; the XML name is not written here but by the focus
	 * listener.
	 */
	public void updateFieldRule() {
		if (fld == null)
			return;

		// Typed occurs text is parsed with getOccursInt, passing 0 for the minimum and -1 for the
		// maximum as its second argument.
		fld.setMinOccurs(DataFieldSection.getOccursInt(
				getComboText(minOccursTextField), 0));
		fld.setMaxOccurs(DataFieldSection.getOccursInt(
				getComboText(maxOccursTextField), -1));
		fld.setNamespace(namespaceField.getText());
		XMLDataFormat sectionFormat = (XMLDataFormat) fld.getSectionFormat();
		sectionFormat.setCompositor((Compositor)compositorComboBox.getSelectedItem());			
		fld.setXMLFieldType((XMLFieldType)nodeTypesComboBox.getSelectedItem());
	}

	public String getComboText(JComboBox combo) {
		return JComboBoxExt.getSelectedText(combo);
	}
	
	/**
	 * Keeps the name field tied to the section: when focus is gained, the field reloads the stored
	 * name if its text differs, and when focus is lost, the typed text is written straight to the
	 * section.
	 */
	void bindOnFocusChange() {
		xmlNameTextField.addFocusListener(new FocusListener() {
			
			public void focusGained(FocusEvent e) {				
				if(fld!=null) {
					String currentName =fld.getXMLName();
					String dispName= xmlNameTextField.getText();
					if(!currentName.equals(dispName))
						xmlNameTextField.setText(currentName);
				}
			}
			
			public void focusLost(FocusEvent e) {
				if(fld!=null) 
					fld.setXMLName(xmlNameTextField.getText());			
			}
		});
	}
}
