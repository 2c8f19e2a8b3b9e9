/*
 * Edits the XML-specific properties of one field: XML name, namespace, node type, default value,
 * the fixed, required and nillable flags, and facets. setDataField0 copies the field's values into
 * the widgets. updateFieldRule, also reached through updateDataField0, writes the flags, namespace
 * and default value back. The XML name is written back on focus loss and the node type on combo
 * selection. Each editor widget is registered with the owning XMLFieldsFormatUI, and the Facets
 * button opens a dialog whose accepted changes mark the design modified and recolor the button.
 */
package com.ixnodor.transform.design.xml.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.ui.FieldsFormatUI;
import com.ixnodor.transform.design.ui.RulePanel;
import com.ixnodor.transform.design.ui.validation.FacetDialog;
import com.ixnodor.transform.design.xml.XMLDataField;
import com.ixnodor.transform.design.xml.XMLFieldType;
import com.ixnodor.transform.design.xml.validation.FacetForXMLType;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TableLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class XMLFieldPropertiesPanel extends RulePanel {

	static final Color VALIDATIONS_HIGHLIGHT_COLOR = Color.red;
	/**
	 * Not final because the constructor replaces it with the Facets button's look-and-feel
	 * foreground; being static, the last panel built sets it for all panels.
	 */
	static Color VALIDATIONS_NORMAL_COLOR = Color.black;

	JCheckBox requiredCheckBox;
	JCheckBox fixedCheckBox;
	JCheckBox nillableCheckBox;
	JTextField namespaceField;
	JTextField xmlNameTextField;
	JTextField defaultValueTextField;

	DefaultComboBoxModel nodeTypesComboBoxModel;
	JComboBox nodeTypesComboBox;
	JButton facetsButton;
	/**
	 * Field being edited, null until setDataField0 supplies one; updateFieldRule, showFacetsDialog
	 * and the focus handlers do nothing while it is null.
	 */
	private XMLDataField fld;
	private XMLFieldsFormatUI xmlFieldsFormatUI;

	XMLFieldPropertiesPanel(XMLFieldsFormatUI xmlFieldsFormatUI) {
		nodeTypesComboBoxModel = new DefaultComboBoxModel(new XMLFieldType[] { XMLFieldType.ELEMENT, XMLFieldType.ATTRIBUTE, XMLFieldType.VALUE });
		nodeTypesComboBox = new JComboBox(nodeTypesComboBoxModel);

		facetsButton = new JButton("Facets");

		setOpaque(false);
		this.xmlFieldsFormatUI = xmlFieldsFormatUI;
		try {
			// The default foreground is captured before any field is loaded, so
			// updateFacetButtonColor can later restore it after a highlight.
			VALIDATIONS_NORMAL_COLOR = facetsButton.getForeground();
			initUI();
			initHooks();
		} catch (Exception ex) {
			// Any exception during setup is only logged, and the constructor still returns
			// normally.
			log.debug(new StringBuffer().append("Stack Trace : ").append(ex.getMessage()).toString(), ex);
		}
	}

	protected void initUI() throws Exception {
		// The layout must be installed before the add calls, because their constraints are
		// TableLayout cell strings of the form "column, row[, horizontal, vertical]".
		setTableLayout();

		requiredCheckBox = new JCheckBox();
		fixedCheckBox = new JCheckBox("Fixed");
		nillableCheckBox = new JCheckBox();
		namespaceField = new JTextField(20);
		xmlNameTextField = new JTextField(20);
		defaultValueTextField = new JTextField(15);

		// let the panel background show through the check boxes
		requiredCheckBox.setOpaque(false);
		fixedCheckBox.setOpaque(false);
		nillableCheckBox.setOpaque(false);

		// Components go in odd columns and rows; even indices are the gaps defined in
		// setTableLayout.
		add(new JLabel("XML Name"), "1, 1");
		add(xmlNameTextField, "3, 1, l, c");

		add(new JLabel("Namespace"), "1, 3");
		add(namespaceField, "3, 3, l, c");

		add(new JLabel("Node Type"), "1, 5");
		add(nodeTypesComboBox, "3, 5, l, c");

		add(new JLabel("Default Value"), "5, 1");
		add(defaultValueTextField, "7, 1, l, c");
		// A zero-gap left-aligned FlowLayout keeps the check box at its preferred size at the left
		// of the filling column 9.
		JPanel fixedPanel = new JPanel();
		fixedPanel.setOpaque(false);
		fixedPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		fixedPanel.add(fixedCheckBox);
		add(fixedPanel, "9, 1");

		add(new JLabel("Required"), "5, 3");
		add(requiredCheckBox, "7, 3");

		add(new JLabel("Nillable"), "5, 5");
		add(nillableCheckBox, "7, 5");

		nodeTypesComboBox.setRenderer(new NodeTypesRenderer());

		add(SwingUtils.createAlignedComponent(facetsButton, SwingConstants.RIGHT), "9, 5");

		// The XML name is committed on focus changes, not by updateFieldRule.
		bindOnFocusChange();

		// The Facets button is not registered; its changes are reported through
		// fireDesignElementModified in showFacetsDialog.
		this.xmlFieldsFormatUI.addModificationListener(xmlNameTextField);
		this.xmlFieldsFormatUI.addModificationListener(namespaceField);
		this.xmlFieldsFormatUI.addModificationListener(nodeTypesComboBox);
		this.xmlFieldsFormatUI.addModificationListener(defaultValueTextField);
		this.xmlFieldsFormatUI.addModificationListener(fixedCheckBox);
		this.xmlFieldsFormatUI.addModificationListener(requiredCheckBox);
		this.xmlFieldsFormatUI.addModificationListener(nillableCheckBox);
	}

	protected void setTableLayout() {
		// Columns 1, 3, 5 and 7 take preferred width and column 9 takes the rest, with 12-pixel
		// outer margins. The 30-pixel gap at index 4 separates the two label-editor groups. Rows
		// 1, 3 and 5 hold components, separated by 10-pixel gaps with 4-pixel top and bottom
		// margins.
		double tableLayoutInfo[][] = { { 12, TableLayout.PREFERRED, // 0, 1
									10, TableLayout.PREFERRED, // 2, 3
									30, TableLayout.PREFERRED, // 4, 5,
									10, TableLayout.PREFERRED, // 6, 7
									10, TableLayout.FILL, // 8, 9
									12 }, // 10
					{ 4, TableLayout.PREFERRED, // 0, 1
									10, TableLayout.PREFERRED, // 2, 3
									10, TableLayout.PREFERRED, // 4, 5
									4 }, }; // 6
		setLayout(new TableLayout(tableLayoutInfo));
	}

	public void setDataField0(DataField fldset) {
		// Any DataField that is not an XMLDataField throws ClassCastException here; null is
		// accepted and leaves the widgets showing the previous field.
		fld = (XMLDataField) fldset;
		if (fld != null) {
			requiredCheckBox.setSelected(fld.isRequired());
			fixedCheckBox.setSelected(fld.isFixedValue());
			nillableCheckBox.setSelected(fld.isNillable());
			namespaceField.setText(fld.getNamespace());
			xmlNameTextField.setText(fld.getXMLName());
			defaultValueTextField.setText(fld.getDefaultValue());
			// When this changes the selection, the item listener runs updateFieldType, writing the
			// same type back to the field.
			nodeTypesComboBox.setSelectedItem(fld.getXMLFieldType());
			// Moving the caret to 0 after setText makes long values show from their start.
			namespaceField.setCaretPosition(0);
			xmlNameTextField.setCaretPosition(0);
			defaultValueTextField.setCaretPosition(0);

			updateFacetButtonColor();
		}
	}

	private void updateFacetButtonColor() {
		// Red when the field has any facets, otherwise the captured normal color.
		Color facetButtonColor = (fld.getFacets().hasFacets()) ? VALIDATIONS_HIGHLIGHT_COLOR : VALIDATIONS_NORMAL_COLOR;
		facetsButton.setForeground(facetButtonColor);
	}

	/**
	 * The XML name and node type are not written here, because their listeners store them as they
	 * change.
	 */
	public void updateFieldRule() {
		if (fld != null) {
			fld.setRequired(requiredCheckBox.isSelected());
			fld.setFixedValue(fixedCheckBox.isSelected());
			fld.setNillable(nillableCheckBox.isSelected());

			fld.setNamespace(namespaceField.getText());

			fld.setDefaultValue(defaultValueTextField.getText());
		}
	}

	/**
	 * Flushes the widgets, then returns the same field instance, which may be null.
	 */
	public DataField updateDataField0() {
		updateFieldRule();
		return fld;
	}

	public void enableFacetsButton() {
		facetsButton.setEnabled(true);
	}

	/**
	 * Renders each node type with its toString text and an icon. ELEMENT and ANY share the element
	 * icon, while ATTRIBUTE, ANYATTRIBUTE and any type not listed get the attribute icon.
	 */
	public static class NodeTypesRenderer extends DefaultListCellRenderer {
		private Icon attributeFieldIcon;
		private Icon pcDataFieldIcon;
		private Icon xmlElementFieldIcon;
		private Icon groupFieldIcon;

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			Icon nodeIcon;
			String nodeText;
			XMLFieldType nodeType = (XMLFieldType) value;

			Component component;
			// DefaultListCellRenderer returns itself, a JLabel, already colored for selection, so
			// the JLabel casts below succeed.
			component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

			// The attribute icon is the fallback for any type not matched below.
			nodeIcon = attributeFieldIcon;
			nodeText = nodeType.toString();
			if (nodeType.equals(XMLFieldType.VALUE)) {
				nodeIcon = pcDataFieldIcon;
			} else if (nodeType.equals(XMLFieldType.ELEMENT)) {
				nodeIcon = xmlElementFieldIcon;
			} else if (nodeType.equals(XMLFieldType.GROUP)) {
				nodeIcon = groupFieldIcon;
			} else if (nodeType.equals(XMLFieldType.ANY)) {
				nodeIcon = xmlElementFieldIcon;
			} else if (nodeType.equals(XMLFieldType.ANYATTRIBUTE)) {
				nodeIcon = attributeFieldIcon;
			}
			((JLabel) component).setText(nodeText);
			((JLabel) component).setIcon(nodeIcon);

			return component;
		}

		/**
		 * The icons are loaded once per renderer from the classpath, relative to
		 * XMLFieldsFormatUI.
		 */
		public NodeTypesRenderer() {
			attributeFieldIcon = getImage("/images/attribute.gif");
			pcDataFieldIcon = getImage("/images/pcdata.gif");
			xmlElementFieldIcon = getImage("/images/xmlelement.gif");
			groupFieldIcon = getImage("/images/group.gif");
		}

		public ImageIcon getImage(String name) {
			return ImageUtils.getImage(name, XMLFieldsFormatUI.class);
		}
	}

	private void initHooks() {
		// JComboBox fires a DESELECTED event and a SELECTED event for each change, so
		// updateFieldType runs twice per change and reads the current selection each time.
		nodeTypesComboBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent ie) {
				updateFieldType();
			}
		});

		facetsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				showFacetsDialog();
			}
		});
	}

	private void showFacetsDialog() {
		if (fld == null) {
			return;
		}
		// The dialog edits the facets allowed for the field's XML type and honors the panel's
		// read-only state.
		FacetDialog dialog = new FacetDialog(this, "Facets - " + fld.getName(), fld.getFacets(), new FacetForXMLType(), fld.getXMLType(), isReadOnly());
		boolean okPressed = dialog.showDialog();
		// Facets are copied back only on OK; cancelling leaves them unchanged, but the button
		// color is refreshed either way.
		if (okPressed) {
			dialog.updateFacets(fld.getFacets());
			xmlFieldsFormatUI.fireDesignElementModified();
		}
		updateFacetButtonColor();
	}

	private void updateFieldType() {
		fld.setXMLFieldType((XMLFieldType) nodeTypesComboBox.getSelectedItem());
		// Finds the enclosing XMLFieldsFormatUI in the component tree rather than using the
		// constructor argument, so nothing is fired until the panel has been added to one.
		FieldsFormatUI fieldsFormatUI = (FieldsFormatUI) SwingUtilities.getAncestorOfClass(XMLFieldsFormatUI.class, this);
		if (fieldsFormatUI != null) {
			fieldsFormatUI.fireFieldUpdated(fld);
		}
	}

	void bindOnFocusChange() {
		// On focus gain, text differing from the field's stored XML name is replaced by that name;
		// on focus loss, the typed text becomes the field's XML name.
		xmlNameTextField.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				if (fld != null) {
					String currentName = fld.getXMLName();
					String dispName = xmlNameTextField.getText();
					if (!currentName.equals(dispName)) {
						// Show the field's current XML name
						xmlNameTextField.setText(currentName);
					}
				}
			}

			public void focusLost(FocusEvent e) {
				if (fld != null) {
					// Store the edited XML name in the field
					fld.setXMLName(xmlNameTextField.getText());
				}
			}

		});
	}

}
