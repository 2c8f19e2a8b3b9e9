/*
 * Builds the Swing design view for a web form: a table of form elements, a side properties area,
 * and a toolbar of insert and manager actions. setDesignElement loads the UIDataFormat and
 * WebFormOptions, passes the options to every properties panel, and hands the format to the inner
 * table panel. When a row is selected, typed or added, the listener calls setSelectedField, which
 * saves the previous panel's edits and swaps in the panel for the new element's type.
 * updateDesignElement flushes the table and the active panel. Manager dialogs write their results
 * back only on OK when not read-only, and preview renders HTML through a generator class loaded by
 * name.
 */
package com.ixnodor.transform.design.ui.webforms;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.html.HTMLImageManager;
import com.ixnodor.transform.design.html.HTMLStyleManager;
import com.ixnodor.transform.design.ui.AbstractFieldSelectionListener;
import com.ixnodor.transform.design.ui.DataFormatUIPanel;
import com.ixnodor.transform.design.ui.DesignElementUI;
import com.ixnodor.transform.design.ui.FieldsFormatUI;
import com.ixnodor.transform.design.ui.RulePanel;
import com.ixnodor.transform.design.ui.find.FindProperties;
import com.ixnodor.transform.design.ui.table.DataFormatTable;
import com.ixnodor.transform.design.ui.table.IDataFormatTableView;
import com.ixnodor.transform.design.webforms.ChoiceProperties;
import com.ixnodor.transform.design.webforms.CustomComponentManager;
import com.ixnodor.transform.design.webforms.CustomLookUpManager;
import com.ixnodor.transform.design.webforms.UICustom;
import com.ixnodor.transform.design.webforms.UIDataField;
import com.ixnodor.transform.design.webforms.UIDataFormat;
import com.ixnodor.transform.design.webforms.UIDataSection;
import com.ixnodor.transform.design.webforms.UIEmptySpace;
import com.ixnodor.transform.design.webforms.UIFieldGroup;
import com.ixnodor.transform.design.webforms.UIFieldGroupEnd;
import com.ixnodor.transform.design.webforms.UIHorizontalRule;
import com.ixnodor.transform.design.webforms.UIPageBreak;
import com.ixnodor.transform.design.webforms.WebFormOptions;
import com.ixnodor.transform.design.webforms.WebFormUIDesignElement;
import com.ixnodor.transform.design.webforms.WebFormUtil;
import com.ixnodor.transform.swing.DesktopUtil;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.JVDialog;
import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.IOUtil;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JPanel;

/**
 * The Design view for WebForms, where the UI components
 * of the WebForm are specified.
 */
public class WebFormsTableFormatUI extends DesignElementUI {
	/**
	 * Inner table panel that lists the form elements and owns the toolbar; its field selection
	 * listener, installed by initHooks, decides which properties panel is shown.
	 */
	WebFormsDataFormatUIPanel dataFormatUIPanel = new WebFormsDataFormatUIPanel();
	UIDataFormat uiDataFormat;
	/**
	 * Each properties panel gets this view so it can report edits; setCurrentPanel places the one
	 * matching the selected element into fieldPropertiesPanel.
	 */
	WebFormFieldRulesPanel fieldRulesPanel = new WebFormFieldRulesPanel(this);	
	WebFormSectionRulesPanel webFormSectionRulesPanel = new WebFormSectionRulesPanel(this);
	FieldGroupEndPanel fieldgroupEndPanel = new FieldGroupEndPanel(this);		
	WebFormPageBreakPanel webFormPageBreakPanel = new WebFormPageBreakPanel(this);
	WebFormCustomFieldPanel webFormCustomFieldPanel = new WebFormCustomFieldPanel(this);	
	/**
	 * Holds exactly one rule panel in its center at a time, starting with fieldRulesPanel;
	 * FieldsFormatUI shows it in setDesignElement and removes it in updateDesignElement.
	 */
	JPanel fieldPropertiesPanel = new JPanel();
	/**
	 * The panel whose edits saveFieldRules flushes; it stays null until the first selection, so
	 * nothing is saved before then.
	 */
	RulePanel currentPanel = null;
	/**
	 * These four are filled from the design element in setDesignElement; the toolbar dialogs read
	 * and write through them, so a design element must be set before any action runs.
	 */
	WebFormOptions webFormOptions;
	HTMLStyleManager htmlStyleManager;
	CustomLookUpManager customLookUpManager;
	private CustomComponentManager customComponentManager;
	WebFormUIDesignElement webFormUIDesignElement;
	/**
	 * Keys read from the find properties, each defaulting to false; they turn on matching against
	 * renderer names, labels, section headers and custom HTML text.
	 */
	public static final String SHOULD_SEARCH_RENDERER = "Search.Renderer"; //NOI18N
	public static final String SHOULD_SEARCH_LABEL 	= "Search.Label"; //NOI18N
	public static final String SHOULD_SEARCH_SECTION_HEADER = "Search.SectionHeader"; //NOI18N
	public static final String SHOULD_SEARCH_CUSTOM_TEXT = "Search.CustomText"; //NOI18N
	
	/**
	 * Copied from isReadOnly on each setDesignElement; it is passed to the rule panels and
	 * dialogs, and it stops dialog results from being stored.
	 */
	boolean readOnly = false;
		
/**
 		 * Creates a new instance of WebFormsTableFormatUI.
 		 */
	public WebFormsTableFormatUI() {
		// Horizontal gap of 10 and vertical gap of 5 between the table and any neighbouring
		// region.
		setLayout(new BorderLayout(10,5));
		add(dataFormatUIPanel, BorderLayout.CENTER);
		dataFormatUIPanel.clearBorder();		
		// Every alternative panel takes the field rules panel's preferred size, so swapping panels
		// in setCurrentPanel keeps the properties area the same size.
		webFormSectionRulesPanel.setPreferredSize(fieldRulesPanel.getPreferredSize());
		fieldgroupEndPanel.setPreferredSize(fieldRulesPanel.getPreferredSize());		
		webFormCustomFieldPanel.setPreferredSize(fieldRulesPanel.getPreferredSize());
		webFormPageBreakPanel.setPreferredSize(fieldRulesPanel.getPreferredSize());
		fieldPropertiesPanel.setLayout(new BorderLayout(0,0));
		fieldPropertiesPanel.setOpaque(false);
		fieldPropertiesPanel.add(fieldRulesPanel, BorderLayout.CENTER);
		initHooks();
	}
	
	/**
	 * {@inheritDoc}
	 */
		protected boolean supportsChangeDetection(){
		return true;
	}

/**
 		 * Focus to this component.
 		 */
	public void focusComponent() {
		dataFormatUIPanel.requestFocus();
	}
	
/**
 		 * Sets the WebForms design element to be shown in this component.
 		 */
	protected void setDesignElement(IDesignElement designElement) {
		// Only WebFormUIDesignElement is accepted; any other element type fails this cast with
		// ClassCastException.
		webFormUIDesignElement = (WebFormUIDesignElement)designElement;
		readOnly = isReadOnly();		
		uiDataFormat = webFormUIDesignElement.getUIDataFormat();
		webFormOptions = webFormUIDesignElement.getWebFormOptions();

		// The options reach every rule panel before any of them is shown, so each panel and dialog
		// works against the same options object.
		fieldRulesPanel.setWebFormOptions(webFormOptions);
		webFormSectionRulesPanel.setWebFormOptions(webFormOptions);
		fieldgroupEndPanel.setWebFormOptions(webFormOptions);		
		webFormCustomFieldPanel.setWebFormOptions(webFormOptions);
		webFormPageBreakPanel.setWebFormOptions(webFormOptions);
		
		htmlStyleManager = webFormOptions.getHTMLStyleManager();
		customLookUpManager = webFormOptions.getCustomLookUpManager();
		customComponentManager = webFormOptions.getCustomComponentManager();

		dataFormatUIPanel.setDesignElement(uiDataFormat, getContext());		

		dataFormatUIPanel.setReadOnly(readOnly);
		// After read-only is applied to the table, enableActions turns the preview, options, style
		// and lookup actions back on; their dialogs get the read-only flag and their results are
		// discarded.
		if(readOnly) {
			dataFormatUIPanel.enableActions();
		}
		FieldsFormatUI.showPropertiesComponent(this, fieldPropertiesPanel);
	}
	
	/**
	 * Selection change, type change and addition all go to setSelectedField, so the properties
	 * panel follows the row the user last touched.
	 */
	void initHooks() {
		dataFormatUIPanel.setFieldSelectionListener(
			new AbstractFieldSelectionListener() {
				public void fieldSelectionChanged(DataField fld, DataFormat fieldDataFormat) {
					setSelectedField(fld);
				}
				
				public void fieldTypeChanged(DataField fld, DataFormat fieldDataFormat) {
					setSelectedField(fld);					
				}
				
				public void fieldAdded(DataField fld, DataFormat fieldDataFormat) {
					setSelectedField(fld);
				}
				
				// Element names cannot be edited in the table.
				public boolean canEdit(DataField fld) {
					return false;
				}
				
				// Layout-only elements (page break, horizontal rule, empty space, custom HTML)
				// keep a fixed type; every other element defers to the base listener.
				public boolean canEditType(DataField fld) {
					if(fld instanceof UIPageBreak) {
						return false;
					}
					if(fld instanceof UIHorizontalRule) {
						return false;
					}
					if(fld instanceof UIEmptySpace) {
						return false;
					}					
					if(fld instanceof UICustom) {
						return false;
					}
					return super.canEditType(fld);
				}
				
				// Both branches return true, so every element type can be deleted.
				public boolean canDelete(DataField fld) {
					if(fld instanceof UIPageBreak || fld instanceof UICustom
							|| fld instanceof UIFieldGroup
							|| fld instanceof UIFieldGroupEnd) {
						return true;
					}
					return true;
				}		
			}
		);
	}
	
	/**
	 * {@inheritDoc}
	 */
		public Insets getInsets() {
		return DEFAULT_INSETS;
	}

/**
 		 * Updates the design element using values entered by the user. 
 		 *
 		 * @return true, as the updates are always applied.
 		 */
	public boolean updateDesignElement() {
		// The table is flushed first, then the active rule panel through saveFieldRules, and only
		// then is the properties area taken down. Always returns true.
		dataFormatUIPanel.updateDesignElement();
		saveFieldRules();
		FieldsFormatUI.removePropertiesPanel(this, fieldPropertiesPanel);
		return true;
	}
	
	/**
	 * Removes all five candidates, because the caller does not track which one is attached;
	 * Swing's Container.remove does nothing for a component that is not a child.
	 */
	void removeAllPanels() {
		fieldPropertiesPanel.remove(fieldRulesPanel);
		fieldPropertiesPanel.remove(webFormPageBreakPanel);
		fieldPropertiesPanel.remove(webFormSectionRulesPanel);
		fieldPropertiesPanel.remove(fieldgroupEndPanel);		
		fieldPropertiesPanel.remove(webFormCustomFieldPanel);		
	}
	
	/**
	 * validate and repaint are needed after changing children in Swing so the new panel is laid
	 * out and drawn.
	 */
	void setCurrentPanel(RulePanel currentPanel) {
		removeAllPanels();
		this.currentPanel = currentPanel;
		fieldPropertiesPanel.add(currentPanel, BorderLayout.CENTER);
		fieldPropertiesPanel.validate();
		fieldPropertiesPanel.repaint();
	}
	
	
	/**
	 * Properties panel for field-group-end markers, which have nothing to edit: update returns
	 * null, and setting a field or options does nothing.
	 */
	static class FieldGroupEndPanel extends RulePanel {
		private WebFormsTableFormatUI webFormsTableFormatUI;

		public FieldGroupEndPanel(WebFormsTableFormatUI webFormsTableFormatUI) {
			setOpaque(false);
			this.webFormsTableFormatUI = webFormsTableFormatUI;
			super.setDesignElementUI(webFormsTableFormatUI);
		}

		protected DataField updateDataField0() {
			return null;
		}
		
		protected void setDataField0(DataField fldset) {
			;
		}

		public void setWebFormOptions(WebFormOptions webFormOptions) {
			;
		}
	}
		

	void setSelectedField(DataField fld) {
		// Change reporting is switched off while a field loads into its panel, so filling the
		// panel is not reported as a user edit; finally restores the earlier state even if a panel
		// throws.
		boolean prevState = enableModifications(false);
		try {
			// The outgoing panel must save first, because panels are reused and loading the new
			// field would overwrite its unsaved edits.
			saveFieldRules();
			if(fld instanceof UIDataSection) {
				webFormSectionRulesPanel.setDataField((UIDataSection)fld, readOnly);
				setCurrentPanel(webFormSectionRulesPanel);		
			} else if (fld instanceof UIFieldGroup) {
				// Field groups reuse the section panel, cast to UIFieldGroup rather than
				// UIDataSection.
				webFormSectionRulesPanel.setDataField((UIFieldGroup)fld, readOnly);
				setCurrentPanel(webFormSectionRulesPanel);		 				
			} else if(fld instanceof UIFieldGroupEnd) {
				fieldgroupEndPanel.setDataField(fld, readOnly);
				setCurrentPanel(fieldgroupEndPanel);		
			} else if(fld instanceof UIPageBreak) {
				webFormPageBreakPanel.setDataField((UIPageBreak)fld, readOnly);
				setCurrentPanel(webFormPageBreakPanel);
			} else if(fld instanceof UICustom) {
				webFormCustomFieldPanel.setDataField((UICustom)fld, readOnly);
				setCurrentPanel(webFormCustomFieldPanel);					
			} else {
				fieldRulesPanel.setDataField(fld, readOnly);			
				fieldRulesPanel.setRendererReadOnly();
				setCurrentPanel(fieldRulesPanel);	
			}
		} finally {
			enableModifications(prevState);
		}
		validate();
		repaint();
	}
	
	void saveFieldRules() {
		if (currentPanel != null) {
			currentPanel.updateDataField();
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
		public boolean selectLocation(Object location, String property) {
		return dataFormatUIPanel.selectLocation(location, property);
	}	

	/**
	 * Resolved by Class.getResourceAsStream relative to this class's package; the stream is null
	 * when the resource is absent.
	 */
	public static final String SEARCH_XML = "WebFormsSearch.xml";

	public InputStream getFindXML() {
		return WebFormsTableFormatUI.class.getResourceAsStream(SEARCH_XML);
	}	

	public boolean find(FindProperties findProperties) {
		// The flags are instance initializers of the anonymous matcher, so the search options are
		// read once for each find call.
		IDataFormatTableView.DataFieldMatcher matcher = new IDataFormatTableView.DefaultDataFieldMatcher(findProperties) {
			boolean shouldSearchRenderer = FindProperties.toBooleanValue(super.getProperty(SHOULD_SEARCH_RENDERER), false);
			boolean shouldSearchLabel = FindProperties.toBooleanValue(super.getProperty(SHOULD_SEARCH_LABEL), false);
			boolean shouldSearchSectionHeader = FindProperties.toBooleanValue(super.getProperty(SHOULD_SEARCH_SECTION_HEADER), false);
			boolean shouldSearchCustomText = FindProperties.toBooleanValue(super.getProperty(SHOULD_SEARCH_CUSTOM_TEXT), false);

			// Checks each enabled extra property in turn and returns at the first hit; a field of
			// the wrong type skips that check. With only Search.Label set, a UIDataField whose
			// label matches returns true, and a UICustom never matches here.
			protected boolean isCustomizedMatch(DataField fld) {
				String searchText = getSearchText();
				if(shouldSearchRenderer && fld instanceof UIDataField) {
					if(super.isMatch(((UIDataField)fld).getRenderer(), searchText)) {
						return true;
					}
				}
				if(shouldSearchLabel && fld instanceof UIDataField) {
					if(super.isMatch(((UIDataField)fld).getLabel(), searchText)) {
						return true;
					}
				}
				if(shouldSearchSectionHeader && fld instanceof UIDataSection) {
					if(super.isMatch(((UIDataSection)fld).getSectionHeaderLabel(), searchText)) {
						return true;
					}
				}
				if(shouldSearchCustomText && fld instanceof UICustom) {
					if(super.isMatch(((UICustom)fld).getCustomText(), searchText)) {
						return true;
					}
				}
				return false;
			}
		};
		return dataFormatUIPanel.find(matcher);
	}

	/**
	 * Table panel specialised for web forms: generic adding is off, the toolbar has insert and
	 * manager actions, and the model supplies an icon for each element type.
	 */
	class WebFormsDataFormatUIPanel extends DataFormatUIPanel {
		ExtendedAction styleManagerAction;
		ExtendedAction customLookUpsAction;
		private ExtendedAction imageManagerAction;
		ExtendedAction webFormOptionsAction;				
		ExtendedAction previewAction;
		private ExtendedAction customComponentsAction;
		
		class WebDataTypeColumn extends DataTypeColumn {
		}
		
	/**
		 * Constructor.
		 */
		public WebFormsDataFormatUIPanel() {
			super(false);
			setDefaultNameRenderer(new WebFormsIndentCellRenderer());
			removeDescriptionColumn();

			DataFormatTable table = getDataFormatTable();
			// Rows are 3 pixels taller than the table's default height.
			table.setRowHeight(table.getRowHeight() + 3);
			removeColumn(2);
		}

	protected IDataFormatTableView createTableView(DataFormat df) {
			// The table view is built with the "UIState" key and this panel's UI state manager.
			return new WebFormDataFormatTableView(df, "UIState", getUIStateManager()); //NOI18N
		}

		/**
		 * Generic field adding is off; new elements come only from the insert actions, which call
		 * insertField.
		 */
		protected boolean canAddNewItems() {
			return false;
		}

		/**
		 * Creates the insert actions (layout elements) and the manager actions (dialogs and
		 * preview), each with a help topic, then rearranges the inherited toolbar.
		 */
		protected void addRemoveActions() {
			ExtendedAction hrAction = new ExtendedAction("Insert Horizontal Rule", getImageIcon("/images/hr.gif"), null, getImageIcon("/images/hr.gif")) { 
				{
					setHelpId("Adding Horizontal Line");
				}
				public void actionPerformed(ActionEvent e) {
					onHR();
				}
			};
			ExtendedAction emptySpaceAction = new ExtendedAction("Insert Empty Space", getImageIcon("/images/space.gif"), null, getImageIcon("/images/space.gif")) { 
				{
					setHelpId("Adding Empty Space");
				}
				public void actionPerformed(ActionEvent e) {
					onEmptySpace();
				}
			};
			ExtendedAction customAction = new ExtendedAction("Insert Custom Field", getImageIcon("/images/customicon.gif"), null, getImageIcon("/images/customicon.gif")) { 
				{
					setHelpId("Adding Custom HTML Text");
				}
				public void actionPerformed(ActionEvent e) {
					onCustomField();
				}
			};
			ExtendedAction pageBreakAction = new ExtendedAction("Insert Page Break", getImageIcon("/images/pagebreak.gif"), null, getImageIcon("/images/pagebreak.gif")) {
				{
					setHelpId("Adding Page Break");
				}
					public void actionPerformed(ActionEvent e) {
					onAddPageBreak();
				}
			};
			ExtendedAction fieldGroupAction = new ExtendedAction("Insert Field Group", getImageIcon("/images/fieldgroupstart.gif"), (char)0) {
				{
					setHelpId("Adding Field Group");
				}
					public void actionPerformed(ActionEvent e) {
					onAddFieldGroup();
				}
			};					
			ExtendedAction fieldGroupEndAction = new ExtendedAction("Insert Field Group End", getImageIcon("/images/fieldgroupend.gif"), (char)0) {
				{
					setHelpId("Adding Field GroupEnd");
				}
					public void actionPerformed(ActionEvent e) {
					onAddFieldGroupEnd();
				}
			};					
			webFormOptionsAction = new ExtendedAction("Web Form Options", getImageIcon("/images/webformoptions.gif"), null, getImageIcon("/images/webformoptions.gif")) { //NOI18N
				{
					setHelpId("Specifying WebForm Options");
				}
				public void actionPerformed(ActionEvent e) {
					showWebFormOptionsDialog();
				}
			};
			styleManagerAction = new ExtendedAction("Style Options", getImageIcon("/images/styleoptions.gif"), null, getImageIcon("/images/styleoptions.gif")) { //NOI18N
				{
					setHelpId("Defining a new Style");
				}
				public void actionPerformed(ActionEvent e) {
					showStyleManagerDialog();
				}
			};
			imageManagerAction = new ExtendedAction("Image Options", getImageIcon("/images/imageoptions.gif"), null, getImageIcon("/images/imageoptions.gif")) { //NOI18N
				{
					setHelpId("Defining a new Image");
				}
				public void actionPerformed(ActionEvent e) {
					showImageManagerDialog();
				}
			};
			customLookUpsAction = new ExtendedAction("Custom Lookups", getImageIcon("/images/customlookup.gif"), null, getImageIcon("/images/customlookup.gif")) { //NOI18N
				{
					setHelpId("Defining a Custom Lookup");
				}
				public void actionPerformed(ActionEvent e) {
					onCustomLookUpsButtonClicked();
				}
			};
			customComponentsAction = new ExtendedAction("Custom Components", getImageIcon("/images/customcomponent.gif"), null, getImageIcon("/images/customcomponent.gif")) { //NOI18N
				{
					setHelpId("Defining a Custom Component");
				}
				public void actionPerformed(ActionEvent e) {
					onCustomComponentsButtonClicked();
				}
			};
			previewAction = new ExtendedAction("Preview in browser", getImageIcon("/images/preview.gif"), null, getImageIcon("/images/preview.gif")) { //NOI18N
				{
					setHelpId("Previewing the WebForm");
				}
				public void actionPerformed(ActionEvent e) {
					onPreviewButtonClicked();
				}
			};
			// The preview and manager actions are added with removeAction as the reference entry.
			addToolBarAction(previewAction, removeAction);
			addToolBarAction(null, removeAction);
			addToolBarAction(webFormOptionsAction, removeAction);
			addToolBarAction(styleManagerAction, removeAction);
			addToolBarAction(imageManagerAction, removeAction);			
			addToolBarAction(customLookUpsAction, removeAction);
			addToolBarAction(customComponentsAction, removeAction);
			addToolBarAction(null, removeAction);
			// The inherited add, add-section, left, right and toggle-view actions are taken off
			// the toolbar; add is also disabled.
			addAction.setEnabled(false);
			removeToolBarAction(addAction);
			removeToolBarAction(addSectionAction);
			removeToolBarAction(leftAction);
			removeToolBarAction(rightAction);
			removeToolBarAction(toggleViewAction);
			// The insert actions are each added at position 0, so if that inserts in front, they
			// end up in reverse of this order, with page break first and horizontal rule last.
			addToolBarAction(hrAction, 0);
			addToolBarAction(emptySpaceAction, 0);
			addToolBarAction(customAction, 0);					
			addToolBarAction(null, 0);			
			addToolBarAction(fieldGroupEndAction, 0);					
			addToolBarAction(fieldGroupAction, 0);					
			addToolBarAction(null, 0);						
			addToolBarAction(pageBreakAction, 0);					
		}

		protected DataTableModel createModel() {
			return new WebFormDataTableModel();
		}

		/**
		 * initLookups runs before the list is read. The dialog edits the list, and only OK in an
		 * editable view copies it back and marks the design element modified.
		 */
		void onCustomLookUpsButtonClicked() {
			customLookUpManager.initLookups();
			CustomLookUpManagerPanel customLookUpManagerPanel = new CustomLookUpManagerPanel(customLookUpManager.getCustomLookUps(), WebFormsTableFormatUI.this.webFormOptions);
			customLookUpManagerPanel.setHelpId("Defining a Custom Lookup");
			customLookUpManagerPanel.setReadOnly(WebFormsTableFormatUI.this.readOnly);
			
			JVDialog dialog = new JVDialog(this, "Custom Lookup Manager", true, customLookUpManagerPanel); //NOI18N
			dialog.setSize(325, 300);
			if (dialog.showDialog() && !WebFormsTableFormatUI.this.readOnly) {
				customLookUpManager.setCustomLookUps(customLookUpManagerPanel.getUpdatedCustomLookUpsList());
				fireDesignElementModified();
			}
		}

		/**
		 * Same flow as the lookup dialog, with the design element also given to the panel; OK in
		 * an editable view replaces the component list.
		 */
		void onCustomComponentsButtonClicked() {
			CustomComponentManagerPanel customLookUpManagerPanel = new CustomComponentManagerPanel(customComponentManager.getCustomComponents(), WebFormsTableFormatUI.this.webFormOptions, webFormUIDesignElement);
			customLookUpManagerPanel.setHelpId("Defining a Custom Component");
			customLookUpManagerPanel.setReadOnly(WebFormsTableFormatUI.this.readOnly);
			
			JVDialog dialog = new JVDialog(this, "Custom Component Manager", true, customLookUpManagerPanel); //NOI18N
			dialog.setSize(325, 300);
			if (dialog.showDialog() && !WebFormsTableFormatUI.this.readOnly) {
				customComponentManager.setCustomComponents(customLookUpManagerPanel.getUpdatedCustomComponentsList());
				fireDesignElementModified();
			}
		}
		
		/**
		 * Edits the style list in a modal 325 by 300 dialog; OK in an editable view stores the
		 * updated list and marks the element modified.
		 */
		void showStyleManagerDialog() {
			HTMLStyleManagerPanel htmlStyleManagerPanel = new HTMLStyleManagerPanel(htmlStyleManager.getStyles());
			htmlStyleManagerPanel.setHelpId("Defining a new Style");
			htmlStyleManagerPanel.setReadOnly(WebFormsTableFormatUI.this.readOnly);
			
			JVDialog dialog = new JVDialog(WebFormsTableFormatUI.this, "Style Manager", true, htmlStyleManagerPanel); //NOI18N
			dialog.setSize(325, 300);
			if (dialog.showDialog() && !WebFormsTableFormatUI.this.readOnly) {
				List updatedStylesList = htmlStyleManagerPanel.getUpdatedStylesList();
				htmlStyleManager.setStyles(updatedStylesList);
				fireDesignElementModified();
			}
		}
		
		/**
		 * The image panel gets no read-only flag, but its result is still dropped when the view is
		 * read-only.
		 */
		void showImageManagerDialog() {
			HTMLImageManager htmlImageManager = WebFormsTableFormatUI.this.webFormOptions.getHTMLImageManager();
			HTMLImageManagerPanel htmlImageManagerPanel = new HTMLImageManagerPanel(htmlImageManager.getImages());
			htmlImageManagerPanel.setHelpId("Defining a new Image");
			
			JVDialog dialog = new JVDialog(WebFormsTableFormatUI.this, "Image Manager", true, htmlImageManagerPanel); //NOI18N
			dialog.setSize(325, 300);
			if (dialog.showDialog() && !WebFormsTableFormatUI.this.readOnly) {
				List updatedStylesList = htmlImageManagerPanel.getUpdatedImages();
				htmlImageManager.setImages(updatedStylesList);
				fireDesignElementModified();
			}
		}		
		
		/**
		 * pack sizes the dialog to its content rather than a fixed size; on OK in an editable view
		 * the options field is replaced by the panel's updated object.
		 */
		void showWebFormOptionsDialog() {
			WebFormOptionsPanel webFormOptionsPanel = new WebFormOptionsPanel(WebFormsTableFormatUI.this.webFormOptions);
			webFormOptionsPanel.setHelpId("Specifying WebForm Options");
			webFormOptionsPanel.setReadOnly(WebFormsTableFormatUI.this.readOnly);
			
			JVDialog dialog = new JVDialog(WebFormsTableFormatUI.this, "Web Form Options", true, webFormOptionsPanel); //NOI18N
			dialog.pack(); 
			if (dialog.showDialog() && !WebFormsTableFormatUI.this.readOnly) {
				WebFormsTableFormatUI.this.webFormOptions = webFormOptionsPanel.getUpdatedWebDesignerOptions();
				fireDesignElementModified();
			}
		}
		
		/**
		 * The preview needs the active panel's edits first. It makes a temporary directory, copies
		 * the designer config's webform/res files and component scripts into it, writes the HTML
		 * file and opens it, and schedules the directory for deletion on exit. Any Throwable is
		 * shown in an error dialog and logged.
		 */
		void onPreviewButtonClicked() {
			try {
				WebFormsTableFormatUI.this.saveFieldRules();
				File previewFileDirectory;
				HomeUtils.getHome("designer");
				String designerConfig = HomeUtils.getConfig("designer");
				String fileSep = File.separator;
				previewFileDirectory = IOUtil.createTempDir("WebForm");
				// mkdirs runs only if createTempDir left the directory missing.
				if (!previewFileDirectory.exists()) {
					previewFileDirectory.mkdirs();
				}
				
				File srcDir = new File(designerConfig, "webform" + fileSep + "res");
				IOUtil.copyFiles(srcDir, previewFileDirectory, true);
				
				WebFormUtil.copyComponentScriptFiles(webFormUIDesignElement, previewFileDirectory.getAbsolutePath());
				
				File tempFile = File.createTempFile("WebForm", ".html", previewFileDirectory);
				// The writer is closed in finally, so the file is complete before the desktop
				// opens it, even if generation throws.
				PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(tempFile)));
				try {
					showPreview(webFormUIDesignElement, writer);
				} finally {
					writer.close();
				}
				
				DesktopUtil.openDocument(tempFile.getPath());
				IOUtil.deleteOnExit(previewFileDirectory);
			} catch (Throwable e) {
				DetailMessagePane.showDetailErrorMessage(this,
					"Unable to preview Error Message " + e.getMessage(),
					"Error Previewing File",
					e);
				log.debug("Preview error", e);
			}
		}
		
		/**
		 * Finds WebFormGenerator.showPreview by name and invokes it statically with a null target.
		 * An InvocationTargetException is unwrapped, so the caller's error dialog shows the
		 * generator's own exception.
		 */
		void showPreview(WebFormUIDesignElement webFormUIDesignElement, PrintWriter writer) throws Throwable {
			Class webFormGenClass = Class.forName("com.ixnodor.transform.runtime.webforms.WebFormGenerator"); //NOI18N
			Method previewMethod = webFormGenClass.getMethod("showPreview", new Class[]{WebFormUIDesignElement.class, PrintWriter.class}); //NOI18N
			try {
				previewMethod.invoke(null, new Object[]{webFormUIDesignElement, writer});
			} catch (InvocationTargetException e) {
				throw e.getTargetException();
			}
		}
		
		/**
		 * Copies src to dest in 2048-byte chunks until read returns -1. Both streams are closed in
		 * finally, output first; it returns true on success, or prints the stack trace and returns
		 * false on IOException.
		 */
		public boolean copyFile(String src, String dest) {
			try {
				FileInputStream inFile = new FileInputStream(src);
				try {
					FileOutputStream outFile = new FileOutputStream(dest);
					byte[] buffer = new byte[2048];
					try {
						while (true) {
							int read = inFile.read(buffer);
							if (read == -1) {
								break;
							}
						
							outFile.write(buffer, 0, read);
						}
					} finally {
						outFile.close();
					}
				} finally {
					inFile.close();
				}
				
				return true;
			} 
			catch(IOException e) {
				e.printStackTrace();
			}
			return false;
		}
		
		void onHR() {
			UIHorizontalRule uiHorizontalRule = new UIHorizontalRule();
			insertField(uiHorizontalRule);
		}

		void onEmptySpace() {
			UIEmptySpace uiEmptySpace = new UIEmptySpace();
			insertField(uiEmptySpace);
		}
		
		void onAddPageBreak() {
			insertField(new UIPageBreak("PageBreak")); //NOI18N
		}
		
		void onAddFieldGroup() {
			insertField(new UIFieldGroup("FieldGroup")); //NOI18N
		}
		
		void onAddFieldGroupEnd() {
			insertField(new UIFieldGroupEnd("FieldGroupEnd")); //NOI18N
		}
		
		void onCustomField() {
			insertField(new UICustom("Custom Field")); //NOI18N
		}
		
		/**
		 * Adds the element after the row from getInsertAfterRow(true) and selects it: if that row
		 * is 4, the element lands at 5 and row 5 is refreshed and selected.
		 */
		void insertField(DataField fld) {
			DataTableModel model = super.getModel();
			int row = super.getInsertAfterRow(true);
			model.addField(row, fld);
			model.fireTableDataChanged();
			model.fireTableRowsUpdated(row + 1, row + 1);
			selectRow(row + 1); 
		}		

		/* enable the preview, web form options, style and custom lookup actions */
		void enableActions() {
			previewAction.setEnabled(true);
			webFormOptionsAction.setEnabled(true);
			styleManagerAction.setEnabled(true);			
			customLookUpsAction.setEnabled(true);
		}
	
	/**
	 * Table model that loads every element icon once per model instance; getItemIcon chooses among
	 * them.
	 */
	public class WebFormDataTableModel extends DataTableModel {
		Icon pageBreakIcon = ImageUtils.getImage("/images/pagebreakindicator.gif", this);
		Icon customIcon = ImageUtils.getImage("/images/customicon.gif", this);
		Icon hrIcon = ImageUtils.getImage("/images/hr.gif", this);
		Icon spaceIcon = ImageUtils.getImage("/images/space.gif", this);
		Icon radioIcon = ImageUtils.getImage("/images/radiobutton.gif", this);
		Icon comboIcon = ImageUtils.getImage("/images/combobox.gif", this);
		Icon listIcon = ImageUtils.getImage("/images/listicon.gif", this);
		Icon textFieldIcon = ImageUtils.getImage("/images/textfield.gif", this);
		Icon textAreaIcon = ImageUtils.getImage("/images/textarea.gif", this);
		Icon labelIcon = ImageUtils.getImage("/images/label.gif", this);
		Icon checkboxIcon = ImageUtils.getImage("/images/checkbox.gif", this);				
		
		public WebFormDataTableModel() {
			super();
		}

		/**
		 * Column 0 always yields null; every other column comes from the base model.
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
				if(columnIndex == 0) {
					getDataField(rowIndex);
					return null;
				} else {
					return super.getValueAt(rowIndex, columnIndex);
				}
		}
		
		/**
		 * Layout elements are checked first, then a UIDataField's renderer name. For "Choice", the
		 * properties are cast to ChoiceProperties and the choice renderer picks the icon, so
		 * "ComboChoiceRenderer" gives comboIcon. A null or unlisted renderer gives null, meaning
		 * no icon.
		 */
		Icon getItemIcon(DataField fld) {
			if(fld instanceof UIHorizontalRule) {
				return hrIcon;
			} 				
			if(fld instanceof UIEmptySpace) {
				return spaceIcon;
			} 				
			if(fld instanceof UICustom) {
				return customIcon;
			} 
			if (fld instanceof UIDataField) {
				UIDataField uiDataField = (UIDataField)fld;
				String renderer = uiDataField.getRenderer();
				if (renderer != null) {
					if (renderer.equals("TextField")) {
						return textFieldIcon;
					} else if (renderer.equals("TextArea")) {
						return textAreaIcon;
					} else if (renderer.equals("Label")) {
						return labelIcon;
					} else if (renderer.equals("Choice")) {
						ChoiceProperties props = (ChoiceProperties)uiDataField.getFieldRendererProperties();
						String choiceType = props.getChoiceRenderer();
						if (choiceType.equals("RadioChoiceRenderer")) {
							return radioIcon;
						} else if (choiceType.equals("ListChoiceRenderer")){
							return listIcon;
						} else if (choiceType.equals("ComboChoiceRenderer")) {
							return comboIcon;
						} else if (choiceType.equals("CheckBoxChoiceRenderer")) {
							return checkboxIcon;
						} 
					}
				}
				
			}
			return null;
		}

	}
	}

}
