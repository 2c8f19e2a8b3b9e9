/*
 * Edits a database table design element in Swing: a field table with an SQL type column, plus a
 * side properties panel that swaps between field rules and section rules to match the selected
 * row. setDesignElement loads the element's DatabaseTableFormat into the inner panel and shows the
 * properties panel. updateDesignElement writes pending edits back and removes that panel. Toolbar
 * actions import a field structure from a database schema or DTD, or change the persistence
 * manager settings of the enclosing InternalMessage, and both reload the element afterwards.
 * Selection events go from the inner panel through the listener set in initHooks to
 * setSelectedField, which saves pending rule edits before switching panels.
 */
package com.ixnodor.transform.design.ui.persistence;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.persistence.DatabaseField;
import com.ixnodor.transform.design.persistence.DatabaseSection;
import com.ixnodor.transform.design.persistence.DatabaseTableDesignElement;
import com.ixnodor.transform.design.persistence.DatabaseTableFormat;
import com.ixnodor.transform.design.persistence.PersistenceManager;
import com.ixnodor.transform.design.persistence.SQLTypes;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.database.Schema2DataFormat;
import com.ixnodor.transform.design.serial.dtd.NormalizedFormatDTD;
import com.ixnodor.transform.design.ui.AbstractFieldSelectionListener;
import com.ixnodor.transform.design.ui.DataFormatUIPanel;
import com.ixnodor.transform.design.ui.DesignElementUI;
import com.ixnodor.transform.design.ui.FieldsFormatUI;
import com.ixnodor.transform.design.ui.NormalizedFormatUI;
import com.ixnodor.transform.design.ui.PersistenceManagerCreateOptionsPanel;
import com.ixnodor.transform.design.ui.find.FindProperties;
import com.ixnodor.transform.design.ui.table.IDataFormatTableView;
import com.ixnodor.transform.design.ui.table.TableViewDataField;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.JVDialog;
import com.ixnodor.transform.util.sql.SQLType;
import com.ixnodor.transform.util.sql.schema.Column;
import com.ixnodor.transform.util.sql.schema.Table;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.InputStream;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.table.TableCellEditor;

public class DatabaseTableFormatUI extends DesignElementUI {

	/**
	 * Field table panel that replaces the generic type column with an SQL type column and adds the
	 * import and persistence settings toolbar actions.
	 */
	class DatabaseDataFormatUIPanel extends DataFormatUIPanel {
		/**
		 * Shows the SQL type of a DatabaseField, the text "Table" for a DatabaseSection and an
		 * empty string otherwise; only DatabaseField rows can be edited, through a combo box.
		 */
		protected class SQLDataTypeColumn extends BasicDataFormatColumn {
			protected JComboBox sqlTypeCombo;
			DefaultCellEditor typeCellEditor;

			public SQLDataTypeColumn() {
				super("SQL Type");
				// The combo offers SQLTypes.SQL_TYPES and starts on its first entry, so the shared
				// editor always has a selection.
				sqlTypeCombo = new JComboBox(SQLTypes.SQL_TYPES);
				typeCellEditor = new DefaultCellEditor(sqlTypeCombo);
				super.setPreferredWidth(70);
				sqlTypeCombo.setSelectedIndex(0);
			}

			public Object getValue(TableViewDataField fld) {
				DataField nfld = fld.getDataField();
				if (nfld instanceof DatabaseField) {
					DatabaseField dbField = (DatabaseField) nfld;
					return dbField.getSQLType();
				}
				if (nfld instanceof DatabaseSection) {
					DatabaseSection section = (DatabaseSection) nfld;
					return "Table";
				}
				return "";
			}
			public void setValue(TableViewDataField fld, Object value) {
				DataField nfld = fld.getDataField();
				if (nfld instanceof DatabaseField) {
					DatabaseField dbField = (DatabaseField) nfld;
					// The value comes from the combo editor and is cast to SQLType; typeChanged
					// then notifies the panel so listeners such as fieldTypeChanged can react.
					dbField.setSQLType((SQLType) value);
					typeChanged(nfld);
				}
			}
			public boolean isEditable(TableViewDataField fld) {
				DataField nfld = fld.getDataField();
				if (nfld instanceof DatabaseField) {
					return true;
				}
				return false;
			}
			public TableCellEditor getCellEditor() {
				return typeCellEditor;
			}

			public void setDataFormat(DataFormat df) {
				super.setDataFormat(df);
			}

		}

		/**
		 * Instance initializers run after super(false) returns, so sqlColumn already exists when
		 * the constructor body adds it.
		 */
		SQLDataTypeColumn sqlColumn = new SQLDataTypeColumn();
		public DatabaseDataFormatUIPanel() {
			super(false);
			// The removal comes first so that moveColumn afterwards places the SQL column at index
			// 3 of the resulting layout.
			getDataFormatTable().removeColumn(2); //no default Type as in XML;
			addColumn(sqlColumn);
			moveColumn(sqlColumn, 3);
		}
		protected boolean supportsChangeDetection() {
			return true;
		}
		/**
		 * Only DataField locations can be selected; any other location object yields false.
		 */
		public boolean selectLocation(Object location, String property) {
			if (location instanceof DataField) {
				return selectField((DataField) location);
			}
			return false;
		}
		protected IDataFormatTableView createTableView(DataFormat df) {
			return new IDataFormatTableView(df, true, true, true, "UIState", getUIStateManager());
		}

		protected void addRemoveActions() {
			ExtendedAction insertTableAction = new ExtendedAction("Import Field Structure", getImageIcon("/images/importdb.gif"), null, getImageIcon("/images/importdb.gif")) {
				public void actionPerformed(ActionEvent e) {
					onAddTable();
				}
			};
			addToolBarAction(insertTableAction);

			ExtendedAction persistOptionsAction =
			new ExtendedAction(
				"Persistence Designer Settings",
				getImageIcon("/images/pm-settings.gif"),
				null,
				getImageIcon("/images/pm-settings.gif")) {
				public void actionPerformed(ActionEvent e) {
					showPersistenceManagerSettings();
				}
			};
			addToolBarAction(persistOptionsAction);

		}
		/**
		 * The settings belong to the element three parents up; if that element is not an
		 * InternalMessage, nothing is shown.
		 */
		private void showPersistenceManagerSettings() {
			IDesignElement iDesignElement = getDesignElement().getParent().getParent().getParent();
			if (iDesignElement instanceof InternalMessage) {
				InternalMessage internalMessage = (InternalMessage) iDesignElement;
				PersistenceManager persistenceManager = internalMessage.getPersistenceManager();
				PersistenceManagerCreateOptionsPanel createOptionsPanel = new PersistenceManagerCreateOptionsPanel();
				// The original values are kept so they can be compared with the dialog's choices
				// once it closes.
				boolean persistAsXML = persistenceManager.isPersistAsXML();
				boolean includeShreddedFields = persistenceManager.isIncludeShreddedFields();
				createOptionsPanel.setPersistAsXML(persistAsXML);
				createOptionsPanel.setIncludeShreddedFields(includeShreddedFields);

				JVDialog dlg = new JVDialog(getContext().getApplication().getMainWindow().getFrameWindow(), "Persistence Designer Settings", createOptionsPanel);

				dlg.setSize(450, 300);
				dlg.setOKButtonText("Update");
				if (dlg.showDialog()) {
					// Switching between XML and non-XML persistence rebuilds the whole mapping
					// through initializeMapping, after the user confirms. The outer databaseDesign
					// is then reloaded so the table shows the new fields.
					if (persistAsXML != createOptionsPanel.isPersistASXML()) {
						if (JOptionPane.showConfirmDialog(this, "Do you want to change the Persistence Designer type?\nThis will delete and recreate the Persistence Designer with the specified options.", "Persistence Designer", JOptionPane.YES_NO_OPTION)
							!= JOptionPane.YES_OPTION) {
							return;
						}
						persistenceManager.setPersistTypeChanged(true);
						persistenceManager.setPersistAsXML(createOptionsPanel.isPersistASXML());
						persistenceManager.setIncludeShreddedFields(createOptionsPanel.isIncludeShreddedFields());
						persistenceManager.initializeMapping();
						DatabaseTableFormatUI.this.setDesignElement(databaseDesign);
					} else {
						if (JOptionPane.showConfirmDialog(this, "Do you want to update the Persistence Designer?\n", "Persistence Designer", JOptionPane.YES_NO_OPTION)
							!= JOptionPane.YES_OPTION) {
							return;
						}
						// A change to the shredded-fields option counts as a type change only
						// while persisting as XML; in every other case only updateMapping runs.
						if (persistAsXML && includeShreddedFields != createOptionsPanel.isIncludeShreddedFields()) {
							persistenceManager.setPersistTypeChanged(true);
							persistenceManager.setIncludeShreddedFields(createOptionsPanel.isIncludeShreddedFields());
						}
						persistenceManager.updateMapping();
						DatabaseTableFormatUI.this.setDesignElement(databaseDesign);
					}
					// Both branches reach this point only when their confirmation was accepted;
					// declining returns before it.
					fireDataFormatChanged();
				}
			}

		}
		/**
		 * Imports fields chosen in the add-tables dialog, which starts in the cartridge directory.
		 * They are either inserted into the current table or used to replace the whole field
		 * structure. Any exception is shown in an error dialog.
		 */
		void onAddTable() {
			try {
				Schema2DataFormat schema2DataFormat = new Schema2DataFormat( getContext(), new Table2SectionConverter() );
				DataField[] toAddFields = schema2DataFormat.showAddTablesDialog( getCartridgeDirectory() );
				if (toAddFields != null) {
					boolean insert = schema2DataFormat.shouldInsertFields();
					if (insert) {
						for (int i = 0; i < toAddFields.length; i++) {
							// The insert row is recomputed for each field, so the position of
							// later fields depends on what getInsertAfterRow returns after the
							// previous insertion.
							DataTableModel model = super.getModel();
							int row = super.getInsertAfterRow(true);
							model.addField(row, toAddFields[i]);
						}
						fireDesignElementModified();
						return;
					}

					// In replace mode only the first returned field is used, so the user is warned
					// when more than one came back.
					if (toAddFields.length > 1)
						DetailMessagePane.showMessageDialog( getFrame(), "<html>More than one table selected with no dependency on other tables.<br> Only one of them will replace the existing database field structure.</html>" );

					// The element is captured before updateDesignElement, which saves pending
					// edits and removes the properties panel; setDesignElement below reloads the
					// element and shows that panel again.
					DatabaseTableDesignElement databaseDesign = DatabaseTableFormatUI.this.databaseDesign;
					DatabaseTableFormatUI.this.updateDesignElement();

					// Only a DatabaseSection carries a table name and schema. A plain
					// DataFieldSection, such as one from importFromDTD, is not copied here, and the
					// existing fields are then kept.
					if (toAddFields[0] instanceof DatabaseSection) {
						DatabaseSection section = (DatabaseSection) toAddFields[0];
						DatabaseTableFormat toImport = (DatabaseTableFormat) section.getSectionFormat();

						// Replaces the fields wholesale, then copies the table name and schema
						// from the imported section's format.
						DatabaseTableFormatUI.this.databaseFormat.removeAllFields();
						for (int i = 0; i < toImport.getFieldCount(); i++)
							DatabaseTableFormatUI.this.databaseFormat.addField(toImport.getField(i));
						DatabaseTableFormatUI.this.databaseFormat.setTableName(toImport.getTableName());
						DatabaseTableFormatUI.this.databaseFormat.setSchema(toImport.getSchema());
					}

					fireDesignElementModified();
					DatabaseTableFormatUI.this.setDesignElement(databaseDesign);
				}

			} catch (Exception e) {
				DetailMessagePane.showDetailErrorMessage( getFrame(), "Error importing", e );
			}
		}

		/**
		 * Builds field sections for the import dialog from a database table, from a DTD file, or,
		 * in the XSD case, not at all.
		 */
		private class Table2SectionConverter implements Schema2DataFormat.Table2SectionConverter {

			/**
			 * Each table column becomes a DatabaseField in column order, carrying length,
			 * decimals, key flags and foreign key target. A nullable column becomes an optional
			 * field.
			 */
			public DataFieldSection dbTable2Section(Table table) {
				DatabaseSection section = new DatabaseSection(table.getName());
				DataFormat df = section.getSectionFormat();
				List cols = table.getColumns();
				for (int i = 0; i < cols.size(); i++) {
					Column col = (Column) cols.get(i);
					// The column's type is mapped through NormalizedFormatUI.getSupportedSQLType
					// rather than being used directly.
					SQLType sqlType = NormalizedFormatUI.getSupportedSQLType( col );
					DatabaseField fld = new DatabaseField( col.getName(), sqlType );
					fld.setMaximumLength( col.getSqlColumnLength() );
					fld.setDecimalLength( col.getSqlDecimalLength() );
					fld.setPrimaryKey( col.isPrimaryKey() );
					fld.setForeignKey( col.isForeignKey() );
					fld.setForeignKeyColumn( col.getForeignKeyColumn() );
					fld.setForeignKeyTable( col.getForeignKeyTable() );
					fld.setOptional( col.isNullable() );
					df.addField(fld);
				}
				return section;
			}

			public DataFieldSection importFromDTD(String fileName) throws SerialException {
				try {
					// The DTD is read into a NormalizedFormat using a serialization context for
					// the current design, and the result is wrapped in a plain DataFieldSection.
					NormalizedFormat nf = new NormalizedFormat("NO");
					NormalizedFormatDTD dtdReader = new NormalizedFormatDTD();
					dtdReader.read(nf, fileName, getContext().getDesigner().createSerializationContext(databaseDesign));
					DataFieldSection section = new DataFieldSection(nf.getName(), nf);
					return section;
				} catch (SerialException e1) {
					throw e1;
				}
			}

			public DataFieldSection importFromXSD(String fileName) throws SerialException {
				// XSD import is refused every time with a SerialException.
				throw new SerialException("Not supported");
			}

		}
	}

	
	DatabaseDataFormatUIPanel panel = new DatabaseDataFormatUIPanel();
	/**
	 * Both rule panels receive this UI; only one of them sits in fieldPropertiesPanel at any time.
	 */
	DatabaseFieldRulesPanel fieldRulesPanel = new DatabaseFieldRulesPanel(this);
	DatabaseSectionRulesPanel sectionRulesPanel = new DatabaseSectionRulesPanel(this);
	JPanel fieldPropertiesPanel = new JPanel();
	DatabaseTableFormat databaseFormat;
	/**
	 * Both are null until setDesignElement runs, and are replaced on each reload.
	 */
	DatabaseTableDesignElement databaseDesign;

	/**
	 * Captured from isReadOnly on each setDesignElement and passed to every rules panel it fills.
	 */
	boolean readOnly = false;
	/*
	 * Constructor for DatabaseTableFormatUI.
	 */
	public DatabaseTableFormatUI() {
		setLayout(new BorderLayout(10, 15));

		add(panel, BorderLayout.CENTER);

		// The section panel is given the field panel's preferred size, so swapping them does not
		// change the layout size.
		sectionRulesPanel.setPreferredSize(fieldRulesPanel.getPreferredSize());

		fieldPropertiesPanel.setLayout(new BorderLayout(0, 0));
		fieldPropertiesPanel.setOpaque(false);
		// The field rules panel is shown first; setSelectedField swaps it out when a section is
		// selected.
		fieldPropertiesPanel.add(fieldRulesPanel);

		initHooks();
		panel.clearBorder();
	}

	/*
	 * @see DesignElementUI#focusComponent()
	 */
	public void focusComponent() {
		panel.focusComponent();
	}

	/*
	 * @see DesignElementUI#selectLocation(Object, String)
	 */
	public boolean selectLocation(Object location, String property) {
		return panel.selectLocation(location, property);
	}

	void initHooks() {
		panel.setFieldSelectionListener(new AbstractFieldSelectionListener() {
			public void fieldSelectionChanged(DataField fld, DataFormat fieldDataFormat) {
				setSelectedField(fld);
				fireLocationChanged(fld);
			}
			public void fieldDoubleClicked(DataField fld, DataFormat fieldDataFormat) {
				FieldsFormatUI.showProperties(DatabaseTableFormatUI.this);
			}
			public void fieldTypeChanged(DataField fld, DataFormat fieldDataFormat) {
				setSelectedField(fld);
			}
			// Fields flagged as XML fields can never be deleted; every other field defers to the
			// default rule.
			public boolean canDelete(DataField fld) {
				if (fld instanceof DatabaseField) {
					DatabaseField dbField = (DatabaseField) fld;
					if (dbField.isXMLField())
						return false;
				}
				return super.canDelete(fld);
			}
			public void fieldAdded(DataField fld, DataFormat fieldDataFormat) {
				setSelectedField(fld);
			}
		});
	}
	void setSelectedField(DataField fld) {
		// Modifications are switched off while the panels are refilled so loading them is not
		// taken as an edit; the previous state is restored in finally, even if an exception
		// occurs.
		boolean prevState = enableModifications(false);
		try {
			// Pending edits are written to the previously shown field before the panels are given
			// a new one.
			saveFieldRules();
			if (fld instanceof DatabaseSection) {
				sectionRulesPanel.setDataField(fld, readOnly);
				fieldPropertiesPanel.remove(fieldRulesPanel);
				fieldPropertiesPanel.add(sectionRulesPanel);
				// The hidden panel is set to null, so only the visible panel is bound to a field.
				fieldRulesPanel.setDataField(null, readOnly);
				fieldPropertiesPanel.validate();
				fieldPropertiesPanel.repaint();
			} else {
				fieldPropertiesPanel.remove(sectionRulesPanel);
				sectionRulesPanel.setDataField(null, readOnly);
				fieldRulesPanel.setDataField(fld, readOnly);
				fieldPropertiesPanel.add(fieldRulesPanel);
				fieldPropertiesPanel.validate();
				fieldPropertiesPanel.repaint();
			}
		} finally {
			enableModifications(prevState);
		}
	}
	void saveFieldRules() {
		fieldRulesPanel.updateDataField();
		sectionRulesPanel.updateDataField();
	}

	/*
	 * @see DesignElementUI#getInsets()
	 */
	public Insets getInsets() {
		return DEFAULT_INSETS;
	}

	/*
	 * @see DesignElementUI#supportsChangeDetection()
	 */
	protected boolean supportsChangeDetection() {
		return true;
	}

	/*
	 * @see DesignElementUI#setDesignElement(IDesignElement)
	 */
	protected void setDesignElement(IDesignElement designElement) {
		// Read-only state is taken before loading so the table and rules panels all use the same
		// value. setSelectedField(null) saves and clears the rules panels before the new format
		// arrives.
		readOnly = isReadOnly();
		databaseDesign = (DatabaseTableDesignElement) designElement;
		databaseFormat = databaseDesign.getDatabaseFormat();
		setSelectedField(null);
		panel.setDesignElement( databaseFormat, getContext() );
		panel.setReadOnly( readOnly );
		FieldsFormatUI.showPropertiesComponent( this, fieldPropertiesPanel );
	}

	/*
	 * @see DesignElementUI#updateDesignElement()
	 */
	public boolean updateDesignElement() {
		// Table edits are committed first, then the rules panels, and only then is the properties
		// panel removed.
		panel.updateDesignElement();
		saveFieldRules();
		FieldsFormatUI.removePropertiesPanel( this, fieldPropertiesPanel );
		return true;
	}

	/**
	 * Returns the XML describing the UI components used for the 'Find'
	 * user interface.
	 */
	public InputStream getFindXML() {
		// The name is resolved relative to this class's package.
		return DatabaseTableFormatUI.class.getResourceAsStream(NORMALIZED_FORMAT_SEARCH_XML);
	}

	public boolean find(FindProperties propertiesMap) {
		return panel.find( propertiesMap );
	}

	/**
	 * Directory of the nearest Cartridge ancestor; onAddTable opens the add-tables dialog there.
	 */
	String getCartridgeDirectory() {
		return getAncestorElementDirectory(Cartridge.class);
	}

	public static final String NORMALIZED_FORMAT_SEARCH_XML = "DatabaseTableDesignSearch.xml";

}
