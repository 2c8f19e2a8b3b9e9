/*
 * Edits an XML fields format through a field tree panel and a properties panel that shows either
 * field rules or section rules for the selected node. Selecting a node calls setSelectedField,
 * which first saves the rules shown so far and then loads the new node with modifications switched
 * off. setDesignElement must run before the toolbar actions or find are used, because it sets
 * xmlFieldsFormat, which they dereference. Both toolbar actions flush pending edits with
 * updateDesignElement, open a dialog, and reload the panels from the model in their finally
 * blocks.
 */
package com.ixnodor.transform.design.xml.ui;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ui.AbstractFieldSelectionListener;
import com.ixnodor.transform.design.ui.DataFormatUIPanel;
import com.ixnodor.transform.design.ui.FieldsFormatUI;
import com.ixnodor.transform.design.ui.find.FindProperties;
import com.ixnodor.transform.design.ui.table.IDataFormatTableView;
import com.ixnodor.transform.design.ui.table.IndentCellRenderer;
import com.ixnodor.transform.design.xml.XMLDataField;
import com.ixnodor.transform.design.xml.XMLExternalMessage;
import com.ixnodor.transform.design.xml.XMLField;
import com.ixnodor.transform.design.xml.XMLFieldsFormat;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.JVTabbedDialog;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.InputStream;

import javax.swing.JPanel;

public class XMLFieldsFormatUI extends FieldsFormatUI {

	/**
	 * Set by setDesignElement and null until then.
	 */
	XMLFieldsFormat xmlFieldsFormat;
    XMLParserPanel parsingRulesPanel = new XMLParserPanel();	
	/**
	 * Set from isReadOnly() on each setDesignElement, and read when filling the rule panels and
	 * the option dialog.
	 */
	boolean readOnly = false;

	ExtendedAction formatConfigAction;
	private ExtendedAction reconfigureAction;
		
	public XMLFieldsFormatUI() {
		super(new XMLFieldsFormatPanel());
        setPropertiesPanel(parsingRulesPanel);	
		formatConfigAction = new ExtendedAction("Format Options", "/images/properties.gif") {
			public void actionPerformed(final ActionEvent e) {
				onFormatConfig();
			}
		};
		reconfigureAction = new ExtendedAction("Reconfigure Schema", "/images/reconfigure.gif") {
			public void actionPerformed(final ActionEvent e) {
				 onReconfigure();
			}
		};
		
		inputFieldsFormatPanel.addToolBarAction(reconfigureAction);		
		inputFieldsFormatPanel.addToolBarAction(formatConfigAction);		
		
		// Selection changes and type changes both reload the properties panel, so a type change
		// brings up the rules panel for the field's new kind.
		inputFieldsFormatPanel.setFieldSelectionListener(new AbstractFieldSelectionListener() {
			public void fieldSelectionChanged(DataField fld,
					DataFormat fieldDataFormat) {
				setSelectedField(fld);
			}
			public void fieldTypeChanged(DataField fld,
					DataFormat fieldDataFormat) {
				setSelectedField(fld);
			}
			
			public boolean canDelete(DataField fld) {
				boolean isXMLDataField= fld instanceof XMLDataField;
				return super.canDelete(fld);
			}
			
			// Only optional fields may be enabled or disabled, and a null field gives false.
			public boolean canEnableDisable(DataField fld) {
				boolean canEnableDisable = false;
				if(fld!=null) 
				 canEnableDisable = fld.isOptional();
				return canEnableDisable;
			}
			
		});
		// Starts with no selection, so the field rules panel shows empty until a node is picked.
		setSelectedField(null);
	}
	
    private void setSelectedField(DataField fld) {
        // Filling the panels from a field would otherwise count as user edits; the previous state
        // is restored in finally even if loading throws.
        boolean prevState = enableModifications(false);
        try {
            parsingRulesPanel.setSelectedField(fld);
        }
        finally {
            enableModifications(prevState);
        }
    }
	public IndentCellRenderer createNameCellRenderer(DataFormat df) {
		return new XMLIndentCellRenderer();
	}
	protected boolean supportsChangeDetection() {
		return true;
	}
	
	protected void setDesignElement(IDesignElement designElement) {
		super.setDesignElement(designElement);
		// Throws ClassCastException for any element that is not an XMLFieldsFormat.
		xmlFieldsFormat = (XMLFieldsFormat)designElement;
		// The read-only flag is set before the panels load, because XMLParserPanel passes it on
		// when it fills the rule panels.
		setReadOnly(isReadOnly());		
		parsingRulesPanel.setDesignElement(designElement);
		inputFieldsFormatPanel.setDesignElement(designElement,getContext());
		formatConfigAction.setEnabled(true);
						
		enablePlatformActions();

	}
	/**
	 * Returns the parsing panel's result, which writes back both rule panels and returns true.
	 */
	public boolean updateDesignElement() {
		super.updateDesignElement();
		inputFieldsFormatPanel.updateDesignElement();
		return parsingRulesPanel.updateDesignElement();
	}
	private void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
		inputFieldsFormatPanel.setReadOnly(readOnly);
	}
    /**
     * Holds one rule panel at a time in the centre, starting with the field rules panel.
     */
    class XMLParserPanel extends JPanel {

		XMLFieldPropertiesPanel fieldRulesPanel = new XMLFieldPropertiesPanel(XMLFieldsFormatUI.this);
		XMLSectionRulesPanel sectionRulesPanel = new XMLSectionRulesPanel(XMLFieldsFormatUI.this);
		XMLFieldsFormat fieldFormat;
		
    	XMLParserPanel() {
			setOpaque(false);
			setLayout(new BorderLayout(5, 0));
			add(fieldRulesPanel, BorderLayout.CENTER);
		}
    	
    	void setDesignElement(IDesignElement designElement) {
    		fieldFormat = (XMLFieldsFormat)designElement;
    		setSelectedField(null);
    	}

    	void setSelectedField(DataField fld) {

    		// Writes the edits of the node shown until now back to its field before the panels
    		// switch to the new one.
    		saveRule();

    		// Sections get the section rules panel, and all other nodes, null included, get the
    		// field rules panel; the hidden panel is given null so it holds no field.
    		if(fld instanceof DataFieldSection) {
    			sectionRulesPanel.setDataField(fld, readOnly);
    			remove(fieldRulesPanel);
    			add(sectionRulesPanel, BorderLayout.CENTER);
    			fieldRulesPanel.setDataField(null, readOnly);
    			// validate and repaint are needed because components were swapped inside a
    			// displayed container.
    			validate();
				repaint();
    		} else {     			
    			remove(sectionRulesPanel);
    			sectionRulesPanel.setDataField(null, readOnly);
    			fieldRulesPanel.setDataField(fld, readOnly);
    			add(fieldRulesPanel, BorderLayout.CENTER);
    			fieldRulesPanel.enableFacetsButton();
    			validate();
    			repaint();
    		}
    	}
    	void saveRule() {
			fieldRulesPanel.updateDataField();
			sectionRulesPanel.updateDataField();
    	}   	

    	public boolean updateDesignElement() {
    		saveRule();
    		return true;
    	}
    	
		/**
		 * Clears both rule panels without saving them first, unlike setSelectedField.
		 */
		public void clearDesignElement() {
			fieldRulesPanel.setDataField(null, readOnly);
			sectionRulesPanel.setDataField(null, readOnly);
		}
    }
	/**
	 * Flushes pending edits first, so the dialog panels, which read xmlFieldsFormat directly, see
	 * them.
	 */
	public boolean onFormatConfig() {
		updateDesignElement();
		try {
			xmlFieldsFormat.getDTDOptions().fixRelativePath(
					getCartridgeDirectory());
			DTDInfoPanel dtdInfoPanel = new DTDInfoPanel(xmlFieldsFormat.getDTDOptions());
			dtdInfoPanel.setReadOnly(readOnly);
			NamespacePanel namespacePanel = new NamespacePanel(xmlFieldsFormat);
			namespacePanel.setReadOnly(readOnly);
			EntityReferencesPanel entityReferencesPanel = new EntityReferencesPanel(
					xmlFieldsFormat);
			entityReferencesPanel.setReadOnly(readOnly);

			XMLDeclPanel declPanel = new XMLDeclPanel(xmlFieldsFormat);
			declPanel.setReadOnly(readOnly);

			XMLValidationPanel xmlValidationPanel = new XMLValidationPanel(xmlFieldsFormat);
			xmlValidationPanel.setReadOnly(readOnly);

			JVTabbedDialog dlg = new JVTabbedDialog(getFrame(),
					"XML Format Option", true);
            dlg.setHelpId("Format Option");
			dtdInfoPanel.setHelpId("General");
			namespacePanel.setHelpId("Namespaces");
			declPanel.setHelpId("XML Declaration");
			xmlValidationPanel.setHelpId("XML Parser/Serializer Options");
			entityReferencesPanel.setHelpId("Entity References");
			
			dlg.addPanel(dtdInfoPanel);
			dlg.addPanel(namespacePanel);
			dlg.addPanel(declPanel);
			dlg.addPanel(xmlValidationPanel);
			dlg.addPanel(entityReferencesPanel);
			
			// When editable, the only button is the approve button labelled Close, since the
			// panels edit the format while open; when read-only, only the cancel button is shown,
			// labelled Close.
			if (!readOnly) {
				dlg.setApproveButtonText("Close");
				dlg.setCancelButtonVisible(false);
			} else {
				dlg.setCancelButtonText("Close");
				dlg.setOKButtonVisible(false);
			}
            dlg.pack();
			// fireDesignElementModified runs only when showDialog returns true.
			if (dlg.showDialog()) { // Check for OK or YES
				fireDesignElementModified();
			}
		} finally {
			// Reloads all panels so they show what the dialog changed; skipped when read-only,
			// since nothing could be changed.
			if (!readOnly) {
				setDesignElement(xmlFieldsFormat);
			}
		}
		return false;
	}

	public Insets getInsets() {
        return DEFAULT_INSETS;
	}

	/**
	 * Returns false when the external message UI declines reinitialisation and true otherwise.
	 */
	public boolean onReconfigure() {
		updateDesignElement();
		try {
			xmlFieldsFormat.getDTDOptions().fixRelativePath(
					getCartridgeDirectory());
			// The format's parent must be an XMLExternalMessage whose registered UI is an
			// XMLExternalMessageUI, or these casts throw.
			XMLExternalMessage xmlExternalMessage = (XMLExternalMessage) xmlFieldsFormat
					.getParent();
			XMLExternalMessageUI xmlExternalMessageUI = (XMLExternalMessageUI) getContext()
					.getDesigner()
					.getUIManager()
					.getDesignElementUI(xmlExternalMessage);
			if (xmlExternalMessageUI.initializeXMLMessageFormat(xmlFieldsFormat, getContext().getDesigner(),
                    getContext().getApplication(), getFrame(),
					getCartridgeDirectory(), true, xmlFieldsFormat.getFeatures()) == false)
				return false;

			fireDesignElementModified();
			xmlFieldsFormat.fixAbsolutePath(getCartridgeDirectory());
		} finally {
			// Uses the overload taking a context, and reloads the panels even when initialisation
			// returned false or threw.
			setDesignElement(xmlFieldsFormat, getContext());
		}
		return true;
	}

	/**
	 * Returns null when the format has no Cartridge ancestor, since instanceof is false for null.
	 */
	String getCartridgeDirectory() {
		Cartridge activeCartridge = getActiveCartridge();
		if (activeCartridge instanceof Cartridge) {
			return activeCartridge.getCartridgeDirectory();
		}
		return null;
	}

	/**
	 * Filled on the first call to getActiveCartridge and shared by all instances; if two threads
	 * race, the lookup only runs twice.
	 */
	static Class cartridgeClassCache;
	Cartridge getActiveCartridge() {
		XMLFieldsFormat xmlFieldsFormat= this.xmlFieldsFormat;
		Class cartridgeClass = cartridgeClassCache;
		if (cartridgeClass == null) {
			try {
				cartridgeClass = Class.forName("com.ixnodor.transform.design.Cartridge");
			} catch (ClassNotFoundException e) {
				// A missing class is rethrown as an Error instead of a checked exception.
				throw new NoClassDefFoundError(e.getMessage());
			}
			cartridgeClassCache = cartridgeClass;
		}
		// Asks the current format for its ancestor of the Cartridge class, so setDesignElement
		// must have run.
		IDesignElement cat = xmlFieldsFormat.getAncestorElement(cartridgeClass);
		return (Cartridge) cat;
	}

	public static final String SEARCH_XML="XmlSearch.xml";

	/**
	 * Loads XmlSearch.xml from this class's package with getResourceAsStream; the caller receives
	 * the open stream.
	 */
	public InputStream getFindXML() {
		Class uiClass = uiClassCache;
		if (uiClass == null) {
			try {
				uiClass = Class.forName("com.ixnodor.transform.design.xml.ui.XMLFieldsFormatUI") ;
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			uiClassCache= uiClass;
		}
		return uiClass.getResourceAsStream(SEARCH_XML);
	}

	static Class uiClassCache;
	
	
	/**
	 * Searches only the data format panel that is currently selected.
	 */
	public boolean find(FindProperties findProperties) {
			DataFormatUIPanel selectedPanel = inputFieldsFormatPanel.getSelectedDataFormatUIPanel();
			IDataFormatTableView.DataFieldMatcher matcher = new IDataFormatTableView.DefaultDataFieldMatcher(
					findProperties) {
				// The four flags are read once, when the matcher is built, and default to true
				// when the property does not say otherwise.
				boolean shouldSearchXMLName = FindProperties.toBooleanValue(
						super.getProperty("Search.XMLName"), true);
				boolean shouldSearchXMLType = FindProperties.toBooleanValue(
						super.getProperty("Search.XMLType"), true);
				boolean shouldSearchNamespace = FindProperties.toBooleanValue(
						super.getProperty("Search.Namespace"), true);
				boolean shouldSearchNodeType = FindProperties.toBooleanValue(
						super.getProperty("Search.NodeType"), true);

				// Checks name, namespace, XML type and node type in that order and stops at the
				// first hit; for example, with Search.XMLName set to false, a field can still
				// match through its namespace.
				protected boolean isCustomizedMatch(DataField fld) {
					String searchText = getSearchText();
					if (shouldSearchXMLName) {
						if (isMatch(getXMLName(fld), searchText))
							return true;
					}
					if (shouldSearchNamespace) {
						if (isMatch(getNamespace(fld), searchText))
							return true;
					}
					if (shouldSearchXMLType) {
						if (isMatch(getXMLType(fld), searchText))
							return true;
					}
					if (shouldSearchNodeType) {
						if (isMatch(getNodeType(fld), searchText))
							return true;
					}
					return false;
				}
			};
			return selectedPanel.find(matcher);
	}

	/**
	 * Each getter returns an empty string for fields without that XML property, so non-XML fields
	 * can still be passed to isMatch.
	 */
	String getXMLName(DataField fld) {
		if (fld instanceof XMLField) {
			return ((XMLField) fld).getXMLName();
		}
		return "";
	}
	String getNamespace(DataField fld) {
		if (fld instanceof XMLField) {
			return ((XMLField) fld).getNamespace();
		}
		return "";
	}
	/**
	 * Only an XMLDataField carries an XML type; all other fields give an empty string.
	 */
	String getXMLType(DataField fld) {
		if (fld instanceof XMLDataField) {
			return ((XMLDataField) fld).getXMLType().toString();
		}
		return "";
	}
	String getNodeType(DataField fld) {
		if (fld instanceof XMLField) {
			return ((XMLField) fld).getXMLFieldType().toString();
		}
		return "";
	}
}
