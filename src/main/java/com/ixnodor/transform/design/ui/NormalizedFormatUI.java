/*
 * Provides the Swing editor for a message normalized format. It pairs a field table panel with a
 * properties panel that shows either field rules or section rules. It adds toolbar actions for
 * platform properties, for setting properties on many fields at once, and for importing a field
 * structure from database tables, DTD or XSD files. setDesignElement binds the format to the
 * table. The selection listener routes each selection through setSelectedField, which saves
 * pending rule edits before showing the new field, and updateDesignElement flushes both panels. On
 * import, table columns become NormalizedFields carrying database info, which are either inserted
 * after the current row or replace all existing fields.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.MessageNormalizedFormat;
import com.ixnodor.transform.design.NormalizedField;
import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.formula.ui.PrefixesPanel;
import com.ixnodor.transform.design.persistence.SQLTypes;
import com.ixnodor.transform.design.platform.DatabasePlatformSpecificFieldInfo;
import com.ixnodor.transform.design.platform.DatabasePlatformSpecificTableInfo;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.database.Schema2DataFormat;
import com.ixnodor.transform.design.serial.dtd.NormalizedFormatDTD;
import com.ixnodor.transform.design.serial.xml.DataFormatXML;
import com.ixnodor.transform.design.serial.xml.NormalizedFormatXML;
import com.ixnodor.transform.design.serial.xsd.NormalizedFormatXSD;
import com.ixnodor.transform.design.ui.find.FindProperties;
import com.ixnodor.transform.design.ui.platform.PlatformPropertiesUI;
import com.ixnodor.transform.design.ui.platform.XMLRootPropertiesPane;
import com.ixnodor.transform.design.ui.table.IDataFormatTableView;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.icon.EmptyIcon;
import com.ixnodor.transform.util.sql.SQLType;
import com.ixnodor.transform.util.sql.schema.Column;
import com.ixnodor.transform.util.sql.schema.Table;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.InputStream;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class NormalizedFormatUI extends DesignElementUI 
{
	public static final String PROPERTIES_NAME = "Properties";
	
	/**
	 * Table panel for the format's fields; initHooks attaches the listener that keeps the
	 * properties panel in step with its selection.
	 */
	DataFormatUIPanel normalizedFormatUI = new NormalizedFormatUIPanel();
	/**
	 * Properties panel placed beside the table; it holds either the field rules panel or the
	 * section rules panel, never both.
	 */
	FieldPropertiesPanel fieldPropertiesPanel = new FieldPropertiesPanel();
	/**
	 * Element under edit, assigned only in setDesignElement, so actions that read it must run
	 * after binding.
	 */
	MessageNormalizedFormat normalizedFormat;
	/**
	 * Mirrored into the table panel by setReadOnly and read by FieldPropertiesPanel and
	 * NormalizedFormatUIPanel when enabling editors and actions.
	 */
	boolean readOnly = false;
	private ExtendedAction togglePropertiesAction;
    protected ExtendedAction  platformPropertiesAction;
    private ExtendedAction  platformFormatPropertiesAction;
    private ExtendedAction  namespacePrefixesPropertiesAction;

	
	/**
	 * Construction order matters: setPropertiesPanel builds togglePropertiesAction, which
	 * setDesignElement later uses, and initHooks must run before any selection event can reach the
	 * properties panel.
	 */
	public NormalizedFormatUI()
	{
		setLayout( new GridLayout( 1, 1 ) );
		this.add( normalizedFormatUI );
		SwingUtils.setViewPanelProperties( this );
		setPropertiesPanel(fieldPropertiesPanel);
		normalizedFormatUI.clearBorder();
		initHooks();
		
		// Navigates from the selected field to its validation rule; with no selected field it does
		// nothing.
		Action validationAction = new ExtendedAction("Validation","/images/validation.gif") {
			{setHelpId("Moving from a Field to its Validation Rule");}
			public void actionPerformed( ActionEvent event ) {
				DataField fld = normalizedFormatUI.getSelectedField();
				if (fld!=null) {
					goToFieldValidation(fld);
				}
			}
		}; 					
	
		
		normalizedFormatUI.addContextMenuAction(null);
		List findActions = new ArrayList();
 		DataFormatView table = normalizedFormatUI.getDataFormatPanel();

		findActions.add(new GoToHelper.FindUsagesAction(this, table));
		findActions.add(validationAction);
 		findActions.add(new GoToHelper.FindDestinationMappingsAction(this, table));
		findActions.add(new GoToHelper.FindSourceMappingsAction(this, table));

		// Groups the four navigation actions under one Find submenu in the table's context menu.
		table.addContextPopupMenuActions("Find", EmptyIcon.DEFAULT, findActions, "Navigation Features");	
		
	}
	
	/**
	 * Caps the panel's minimum height at 170 while keeping its preferred width, e.g. preferred
	 * 400x250 gives minimum 400x170, and preferred 400x120 keeps minimum 400x120; it then adds the
	 * properties toggle and the platform actions to the toolbar.
	 */
	protected void setPropertiesPanel(JPanel propertiesPanel)
	{
        Dimension preferredSize = propertiesPanel.getPreferredSize();
        preferredSize.height = Math.min( preferredSize.height, 170 );
        propertiesPanel.setMinimumSize( preferredSize );
		togglePropertiesAction = FieldsFormatUI.getPropertiesAction( this );
		normalizedFormatUI.addToolBarAction( null );
		normalizedFormatUI.addToolBarAction( togglePropertiesAction );
        platformPropertiesAction = new ExtendedAction("platformprops") {
            public void actionPerformed(ActionEvent e) {
                showPlatformProperties();
            }
        };
		
        platformFormatPropertiesAction = new ExtendedAction("platformformatprops") {
            public void actionPerformed(ActionEvent e) {
                showFormatPlatformProperties();
            }
        };
        
        namespacePrefixesPropertiesAction = new ExtendedAction("namespaceprefixes") {
            public void actionPerformed(ActionEvent e) {
                showNamespacePrefixes();
            }
        };

        // The combined toolbar entry runs field platform properties on a direct click, while
        // setActions offers all three platform actions as choices.
        List plaformActions = Arrays.asList(new Action[] {platformPropertiesAction, platformFormatPropertiesAction, namespacePrefixesPropertiesAction});
        ExtendedAction plaformAction = new ExtendedAction("platformprops") {
            public void actionPerformed( ActionEvent event ) {
                platformPropertiesAction.actionPerformed(event);
            }
        };
        
        plaformAction.setActions(plaformActions);
        normalizedFormatUI.addToolBarAction( plaformAction );
	}
	
	/**
	 * Marks the element modified only when the prefix dialog reports a change.
	 */
	private void showNamespacePrefixes() {
	    if (PrefixesPanel.onNamespacePrefix(normalizedFormat.getXpathNamespaceManager(), this, isReadOnly())) {
	        fireDesignElementModified();
	    }
    }

    /**
     * Edits platform info of the currently selected field and marks the element modified only when
     * the dialog reports a change.
     */
    void showPlatformProperties() {
        DataField field = normalizedFormatUI.getSelectedField();
        if (PlatformPropertiesUI.showProperties(field, this, isReadOnly())) {
            fireDesignElementModified();
        }
    }

    /**
     * Edits the format-level XML root attributes; a cancelled dialog leaves the element
     * unmodified.
     */
    void showFormatPlatformProperties() {
        XMLRootPropertiesPane xmlRootPropertiesPane= new XMLRootPropertiesPane(normalizedFormat);
        if (xmlRootPropertiesPane.showDialog(this, "Platform Specific Attributes")) {
            fireDesignElementModified();
        }
    }

    /**
     * Assumes the validation element is the second child (index 1) of the current element's
     * parent; returns whether the main window opened it with the field selected.
     */
    boolean goToFieldValidation(DataField fld) {
		DesignUIContext cxt = getContext();
		IDesignElement elm = cxt.getCurrentElement().getParent().getChild(1);
		boolean success = cxt.getApplication().getMainWindow().openDesignElement(elm, fld, null);
		return success;
	}

	/**
	 * Protected so a subclass can install a different selection listener.
	 */
	protected void initHooks()
	{
		normalizedFormatUI.setFieldSelectionListener(new NormalizedFieldSelectionListener());
	}
	
	public boolean selectLocation(Object location, String property) {
		 return normalizedFormatUI.selectLocation(location, property);
	}
	
	
	protected boolean isEditing()
	{
		return normalizedFormatUI.isEditing();
	}
	
	/**
	 * Selection changes save the previous field's rules, show the new field and report the new
	 * location; type changes and additions only refresh the properties panel.
	 */
	class NormalizedFieldSelectionListener extends AbstractFieldSelectionListener 
	{
		public void fieldSelectionChanged( DataField fld, DataFormat dataFormat ) {
			setSelectedField(fld);
			fireLocationChanged(fld);
		}
		public void fieldDoubleClicked( DataField fld, DataFormat dataFormat ) {
			FieldsFormatUI.showProperties(NormalizedFormatUI.this);
		}
		
		
		public void fieldTypeChanged( DataField fld, DataFormat dataFormat ) {
			setSelectedField(fld);
		}

		public void fieldAdded( DataField fld, DataFormat dataFormat ) {
			setSelectedField(fld);
		}
		
	}
	
	/**
	 * A null result means the dialog was cancelled and nothing changes. Before applying values,
	 * pending rule edits are saved and the panel is cleared, so the final setSelectedField reloads
	 * the previously selected field with the bulk-applied values. A key missing from the map
	 * leaves that property untouched.
	 */
	void onMultiSelectOptions()
	{
		DataField fields[] = normalizedFormatUI.getSelectedFields();
		Map props = MultiSelectionOptionsPanel.showDialog(getFrame(), normalizedFormat.getTypes(), true);
		if (props !=null)
		{
			fireDesignElementModified();
			saveNormalizedFieldRules();
        	DataField selFld = normalizedFormatUI.getSelectedField();
			setSelectedField(null);
			DesignerType typeValue = (DesignerType)props.get("Type");
			Boolean nullable = (Boolean)props.get("Nullable");
			Boolean hidden = (Boolean)props.get( "Hidden" );
			String defValue = (String)props.get("Default Value");
			String lengthValue = (String)props.get("Length");
			// Non-numeric length text, e.g. "abc", throws NumberFormatException (an
			// IllegalArgumentException), so length stays 0 while lengthValue is still non-null.
			int length = 0;
			if (lengthValue != null)
			{
				try	{
					length = Integer.parseInt(lengthValue);
				} catch (IllegalArgumentException ex)	{}
			}
			Integer minOccurs = (Integer)props.get( "minOccurs" );
			Integer maxOccurs = (Integer)props.get( "maxOccurs" );
			for (int i=0; i<fields.length; i++)
			{
				DataField fld = fields[i];

				// Sections take only minOccurs and maxOccurs; type, length, default, nullable and
				// hidden apply to plain fields alone.
				if ( fld instanceof DataFieldSection )
				{
					DataFieldSection sec = (DataFieldSection)fld;
					if ( minOccurs != null )
					{
						sec.setMinOccurs( minOccurs );
					}
					if ( maxOccurs != null )
					{
						sec.setMaxOccurs( maxOccurs );
					}
					// Continue with next field
					continue;
				}
				// Every selected field that is not a section must be a NormalizedField, or this
				// cast throws ClassCastException.
				NormalizedField nf = (NormalizedField)fld;
				
				if (typeValue != null)
				{
					fld.setType(typeValue);
				}
				
				// Runs after the type change above, so a field switched to string in the same
				// dialog also receives the length.
				if (lengthValue != null)
				{
					if ( fld.getType().equals(DataTypeConstants.DESIGNER_STRING_TYPE) )
					{
						nf.setMaximumLength(length);
					}
				}
					
				if (defValue != null)
				{
					fld.setDefaultValue(defValue);
				}
				if (nullable != null)
				{
					fld.setNullable(nullable);
				}
				if ( hidden != null )
				{
					fld.setHidden( hidden );
				}
			}
			setSelectedField(selFld);
		}
	}

	
	/**
	 * Flushes pending edits before importing and rebinds the element afterwards so the table shows
	 * the imported fields; the element is marked modified even when the import is cancelled or
	 * fails.
	 */
	void onAddTable()
	{
		updateDesignElement();
		onAddTable(normalizedFormat, normalizedFormatUI, getContext());
		setDesignElement(normalizedFormat);
        fireDesignElementModified();
	}
	
	/**
	 * Returns the sections chosen in the import dialog, or null on cancel, on any exception, or
	 * when no root table was found. In insert mode with a panel, all sections are added after the
	 * current row. Otherwise the format's fields are replaced by those of the first section only.
	 */
	static DataField[] onAddTable(NormalizedFormat normalizedFormat, DataFormatUIPanel dataFormatUIPanel, DesignUIContext context)
	{
		Frame frame = context.getApplication().getMainWindow().getFrameWindow(); 
		try
		{
			Schema2DataFormat schema2DataFormat = new Schema2DataFormat(context, new Table2SectionConverter(normalizedFormat,context));
			
			DataField toAddFields[] = schema2DataFormat.showAddTablesDialog(getCartridgeDirectory(normalizedFormat));
			if (toAddFields ==null)
			{
				return toAddFields;
			}
			boolean insert = schema2DataFormat.shouldInsertFields();
			if (insert && (dataFormatUIPanel!=null))
			{
				insertFields(toAddFields, dataFormatUIPanel);
			}
			else
			{		
				// With two or more independent root tables the user is warned, and only
				// toAddFields[0] is used below.
				if (toAddFields.length > 1 )
				{
					 DetailMessagePane.showMessageDialog( frame, 
								 "<html>More than one table selected with no dependency on other tables.<br>" +
								 " Only one of them will replace the existing database field structure.</html>", 
								 "Import warning", DetailMessagePane.WARNING_MESSAGE);
				}
				// An empty array means no root table was found, so nothing is replaced and null is
				// returned.
				if (toAddFields.length == 0 )
				{
					 JOptionPane.showMessageDialog( frame, 
								 "<html>Unable to locate root table to import. Check whether you have cycli referenes.</html>", 
								 "Import warning", JOptionPane.WARNING_MESSAGE);
					return null;
				}
	
				// Replace mode: the existing fields are dropped and the first section's fields are
				// moved up to the format's top level.
				normalizedFormat.removeAllFields();
				DataFieldSection section = ( DataFieldSection )toAddFields[0];
				NormalizedFormat toImport = (NormalizedFormat)section.getSectionFormat();
				for (int i=0; i<toImport.getFieldCount(); i++)
				{
					normalizedFormat.addField(toImport.getField(i));
				}
				
				DataFieldSection parentSection = normalizedFormat.getParentSectionIncludeRoot();
				// Table info is copied to the root section only when the imported section carries
				// database info, as sections built by dbTable2Section do.
				DatabasePlatformSpecificTableInfo dbInfo = (DatabasePlatformSpecificTableInfo)section.getPlatformSpecificInfo( "Database" );
				if (dbInfo != null) {
					parentSection.setPlatformSpecificInfo( dbInfo );
				}
			}
			return toAddFields;
		}
		catch(Exception e)
		{
			DetailMessagePane.showDetailErrorMessage( frame, "Import Error. " + e.getMessage(), "Import Error", e );
			return null;
		}
	}
	
	/**
	 * The insert row is asked for again before each field, so each section is placed relative to
	 * the panel's current insert position.
	 */
	private static void insertFields(DataField[] toAddFields, DataFormatUIPanel dataFormatUIPanel) 
	{
		for (int i=0; i<toAddFields.length; i++) {
			DataFormatUIPanel.DataTableModel model = dataFormatUIPanel.getModel();
			int row = dataFormatUIPanel.getInsertAfterRow(true);
			model.addField(row, toAddFields[i]);
		}
	}
	
	
	/**
	 * Converts the import sources (database tables, DTD files and XSD files) into sections whose
	 * format is a NormalizedFormat.
	 */
	private static class Table2SectionConverter implements Schema2DataFormat.Table2SectionConverter
	{
		private NormalizedFormat normalizedFormat;
		private DesignUIContext context;
		
		Table2SectionConverter(NormalizedFormat normalizedFormat, DesignUIContext context)
		{
			this.normalizedFormat = normalizedFormat;
			this.context = context;
		}
		

		/**
		 * Builds a section named after the table whose table info records the table and schema
		 * names. Each column becomes a NormalizedField with the designer type of its supported SQL
		 * type, the column length as its maximum length, and optional set from nullability. Its
		 * database field info keeps the column name, type, lengths, key flags and nullability. An
		 * unsupported column type throws and aborts the whole conversion.
		 */
		public DataFieldSection dbTable2Section(Table table) 
		{
			DataFieldSection section = new DataFieldSection(table.getName(), new NormalizedFormat(table.getName()));
			DatabasePlatformSpecificTableInfo dbTableInfo = new DatabasePlatformSpecificTableInfo();
			
			dbTableInfo.setTableName( table.getName() );
			dbTableInfo.setSchemaName( table.getSchema() );
			
			NormalizedFormat sectionFormat = (NormalizedFormat)section.getSectionFormat();
			section.setPlatformSpecificInfo(dbTableInfo);
			
			DataFormat df = section.getSectionFormat();
			List cols = table.getColumns();
			for (int i=0; i<cols.size(); i++)
			{
				Column col = (Column)cols.get(i);
				SQLType sqlType = getSupportedSQLType(col);
				NormalizedField fld = new NormalizedField(col.getName(), SQLTypes.sqlToDesignerType(sqlType) );
				fld.setMaximumLength(col.getSqlColumnLength());
				fld.setOptional(col.isNullable());
				
				DatabasePlatformSpecificFieldInfo dbInfo = new DatabasePlatformSpecificFieldInfo();
				dbInfo.setPlatformSpecificName(col.getName());
				dbInfo.setSQLType(sqlType);
				dbInfo.setMaximumLength(col.getSqlColumnLength());
				dbInfo.setDecimalLength(col.getSqlDecimalLength());
				dbInfo.setPrimaryKey(col.isPrimaryKey());
				dbInfo.setForeignKey(col.isForeignKey());
				dbInfo.setForeignKeyColumn(col.getForeignKeyColumn());
				dbInfo.setForeignKeyTable(col.getForeignKeyTable());
				dbInfo.setNullable(col.isNullable());
				
				fld.setPlatformSpecificInfo(dbInfo);
				df.addField(fld);
			}
			
				
			return section;
		}

		/**
		 * Reads the DTD into a fresh format using a serialization context built from the format
		 * under edit; the section takes the format's name after reading.
		 */
		public DataFieldSection importFromDTD(String fileName) throws SerialException 
		{
			try {
				NormalizedFormat nf = new NormalizedFormat("NO");
				NormalizedFormatDTD dtdReader = new NormalizedFormatDTD();
				dtdReader.read(nf, fileName, context.getDesigner().createSerializationContext(normalizedFormat));
				return new DataFieldSection(nf.getName(), nf);
			} catch (SerialException e)
			{
				throw e;
			}
		}


		/**
		 * Same as importFromDTD but reads an XSD schema.
		 */
		public DataFieldSection importFromXSD(String fileName) throws SerialException 
		{
			try {
				NormalizedFormat nf = new NormalizedFormat("NO");
				NormalizedFormatXSD dtdReader = new NormalizedFormatXSD();
				dtdReader.read(nf, fileName, context.getDesigner().createSerializationContext(normalizedFormat));
				return new DataFieldSection(nf.getName(), nf);
			} catch (SerialException e)
			{
				throw e;
			}
		}
	
	}


	/**
	 * Table panel that adds import and multi-select actions and creates a table view producing
	 * normalized formats.
	 */
	class NormalizedFormatUIPanel extends DataFormatUIPanel
	{
        ExtendedAction insertTableAction;
		ExtendedAction multiSelectOption;
		
		public NormalizedFormatUIPanel()
		{
			super(true);
			hideColumn(hiddenColumn);
		}
		
		protected IDataFormatTableView createTableView(DataFormat df)
		{
			return new IDataFormatTableView(df, "UIState", getUIStateManager())
			{
				public DataField[] pasteAfterGeneric(int row)
				{
					return super.pasteAfterGenericImpl(row);
				}
				
				
				// Substitutes an empty NormalizedFormat named "Data" when no format is given.
				protected DataFormat createDataFormat(DataFormat df)
				{
					if (df == null)
					{
						df = new NormalizedFormat("Data");
					}
					return df;
				}
				protected DataFormatXML createDataFormatXML()
				{
					return new NormalizedFormatXML();
				}
			};
		}
		/**
		 * Both actions are placed on the toolbar relative to removeAction.
		 */
		protected void addRemoveActions()
		{
			insertTableAction = new ExtendedAction("Import Field Structure", getImageIcon("/images/importdb.gif"),
					                               null, getImageIcon("/images/importdb.gif"))
			{
			 {setHelpId("Importing Internal Message Field Structure from External Sources");}
             public void actionPerformed(ActionEvent e) 
             {
            	NormalizedFormatUI.this.onAddTable();
             }
			};

			multiSelectOption = new ExtendedAction("Set properties for selected fields", getImageIcon("/images/multiselectoptions.gif"),
                    					null, getImageIcon("/images/multiselectoptions.gif"))
			{
              {setHelpId("Specifying Properties for Multiple Fields/Sections");}
			  public void actionPerformed(ActionEvent e) 
			  {
				  NormalizedFormatUI.this.onMultiSelectOptions();
			  }
			};

			addToolBarAction(insertTableAction, removeAction);
			addToolBarAction(multiSelectOption, removeAction);
		}
		
		protected boolean supportsChangeDetection()
		{
			return true;
		}

		/**
		 * Enablement follows readOnly, which the outer setDesignElement sets before calling down
		 * to this panel, so the flag is already current.
		 */
		protected void setDesignElement( IDesignElement designElement )
		{
			super.setDesignElement(designElement);
			insertTableAction.setEnabled(!readOnly);
			multiSelectOption.setEnabled(!readOnly);
		}
		
	}
	
	String getCartridgeDirectory()
	{
		return this.getAncestorElementDirectory(Cartridge.class);
	}

	
	/**
	 * Directory of the nearest Cartridge ancestor; if none is found the lookup yields null and
	 * getDirectory throws NullPointerException.
	 */
	static String getCartridgeDirectory(NormalizedFormat normalizedFormat)
	{
        Cartridge cart = (Cartridge)normalizedFormat.getAncestorElement( Cartridge.class );
        return cart.getDirectory();
	}

	/**
	 * Modifications are disabled so that loading the panel does not mark the element modified, and
	 * the finally block restores the earlier state even on failure. The previous field's rules are
	 * saved before the new field replaces it; null shows an empty field rules panel.
	 */
	void setSelectedField(DataField fld)
	{
		boolean prevState = enableModifications( false );
		try {
			saveNormalizedFieldRules();
			fieldPropertiesPanel.setSelectedField( fld );
		} finally {
			enableModifications( prevState );
		}
	}
	void saveNormalizedFieldRules()
	{
		fieldPropertiesPanel.saveNormalizedFieldRules();
	}

	public Insets getInsets()
	{
		return DEFAULT_INSETS;
	}
	
	protected boolean supportsChangeDetection()
	{
		return true;
	}

	/**
	 * Order matters: the element and read-only state are set before binding the table, so the
	 * panel and its actions see the current flag; the properties panel is shown last.
	 */
	protected void setDesignElement( IDesignElement designElement )
	{
		normalizedFormat = (MessageNormalizedFormat)designElement;
		setReadOnly(isReadOnly());
		normalizedFormatUI.setDesignElement( designElement, getContext() );
		togglePropertiesAction.isChecked();
		FieldsFormatUI.showPropertiesComponent( this, fieldPropertiesPanel );
	}
	private void setReadOnly(boolean readOnly)
	{
		this.readOnly = readOnly;
		normalizedFormatUI.setReadOnly(readOnly);
	}


	/**
	 * Flushes table edits and then rule edits, clears the selection and detaches the properties
	 * panel; it always returns true.
	 */
	public boolean updateDesignElement() {
		normalizedFormatUI.updateDesignElement();
		saveNormalizedFieldRules();
		setSelectedField( null );
		FieldsFormatUI.removePropertiesPanel( this, fieldPropertiesPanel );
		return true;
	}
	
	
	public static final String NORMALIZED_FORMAT_SEARCH_XML = "NormalizedSearch.xml";
	/**
	 * Resolved relative to this class's package; null if the resource is absent.
	 */
	public InputStream getFindXML() {
		return NormalizedFormatUI.class.getResourceAsStream(NORMALIZED_FORMAT_SEARCH_XML);
	}
	
	/**
	 * Last find criteria, kept so filter reuses them; before any find it is an empty
	 * FindProperties.
	 */
	private FindProperties propertiesMap = new FindProperties();
	
	public boolean find(FindProperties propertiesMap) {
		this.propertiesMap = propertiesMap;

 	    return normalizedFormatUI.find(propertiesMap);
	}
	
	public void filter() {
		normalizedFormatUI.filter(propertiesMap);
	}
	

	/**
	 * Holds one rules panel at a time, swapped by setSelectedField according to whether the
	 * selection is a section.
	 */
	class FieldPropertiesPanel extends JPanel
	{
		NormalizedFieldRulesPanel fieldRulesPanel;
		NormalizedSectionRulesPanel sectionRulesPanel;
		
		public FieldPropertiesPanel()
		{
			fieldRulesPanel = new NormalizedFieldRulesPanel(NormalizedFormatUI.this);
			sectionRulesPanel = new NormalizedSectionRulesPanel(NormalizedFormatUI.this);
			setLayout(new GridLayout(1,1));
			setOpaque(false);
			sectionRulesPanel.setBorder( SwingUtils.EMPTY_TITLE_BORDER );
			fieldRulesPanel.setBorder( SwingUtils.EMPTY_TITLE_BORDER );
			add( fieldRulesPanel );
		}
		
		/**
		 * Sections show the section panel and clear the field panel; any other value, including
		 * null, shows the field panel and clears the section panel. Validate and repaint make the
		 * swapped child appear at once.
		 */
		void setSelectedField(DataField fld)
		{
			if (fld instanceof DataFieldSection)
			{
				sectionRulesPanel.setDataField((DataFieldSection)fld, readOnly);
				fieldPropertiesPanel.remove(fieldRulesPanel);
				fieldPropertiesPanel.add(sectionRulesPanel);
				fieldRulesPanel.setNormalizedField(null);
				this.validate();
				this.repaint();
			}
			else
			{
				fieldPropertiesPanel.remove(sectionRulesPanel);
				sectionRulesPanel.setDataField(null, readOnly);
				fieldRulesPanel.setDataField(fld,readOnly);
				add(fieldRulesPanel);
				this.validate();
				this.repaint();
			}
		}

		
		/**
		 * Both panels are flushed because either may hold unsaved edits; the field panel saves
		 * through getNormalizedField and the section panel through updateDataField.
		 */
		void saveNormalizedFieldRules()
		{
			fieldRulesPanel.getNormalizedField();
			sectionRulesPanel.updateDataField();
		}
	}


	/**
	 * Maps a column's SQL type to one the designer supports. NUMERIC or DECIMAL with a decimal
	 * length above 0 gives DOUBLE, e.g. (8,2); otherwise a length above 10 gives BIGINT, e.g.
	 * (12,0); any other length, including 0, gives INTEGER, e.g. (5,0). CLOB and BLOB are kept,
	 * the listed structured types throw IllegalArgumentException, and every other type is returned
	 * unchanged.
	 */
	public static SQLType getSupportedSQLType(Column col)
		throws IllegalArgumentException
	{
		SQLType sqlType = col.getSQLType();
		int type = sqlType.getSQLType();
		
		String msg;
		switch (type)
		{
			case Types.NUMERIC:
			case Types.DECIMAL:
				if (col.getSqlDecimalLength()>0)
				{
					return SQLType.DOUBLE;
				}
				else if (col.getSqlColumnLength()>10)
				{
					return SQLType.BIGINT;
				}
				else if (col.getSqlColumnLength()>0)
				{
					return SQLType.INTEGER;
				} else {
					return SQLType.INTEGER;
				}
			case Types.CLOB: //2005: 
				return SQLType.CLOB;
			case Types.BLOB: //2004: 
				return SQLType.BLOB;
			// These codes are the java.sql.Types values for DISTINCT, STRUCT, ARRAY, REF and
			// OTHER, which the designer cannot represent.
			case 2001: //"distinct";
			case 2002: //"struct";
			case 2003: //"array";
			case 2006://"ref";
			case 1111: //"other";
				msg = "The sql type " + SQLTypes.getSQLTypeName(type) +" is not supported";
			    throw new IllegalArgumentException(msg);
		}
		
		return sqlType;
	}
}
