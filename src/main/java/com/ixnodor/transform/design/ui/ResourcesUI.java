/*
 * Shows a resource bundle as an editable table of resource fields, with one locale's value per
 * row, a toolbar for adding message resources, editing a field's per-locale values and customizing
 * the available locales, and a combo that picks the active locale. ResourcesUI holds the Resources
 * element and hands its ResourcesDataFormat to the inner ResourcesUIPanel. The panel's columns
 * read and write values for the shared currentLocale field. The locale combo and the locale dialog
 * both update currentLocale and push it to Resources as the active locale. setDesignElement must
 * assign resources before the panel is loaded, because the panel reads locales from it.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.MessageNormalizedFormat;
import com.ixnodor.transform.design.resource.LocaleValue;
import com.ixnodor.transform.design.resource.ResourceDataField;
import com.ixnodor.transform.design.resource.ResourceField;
import com.ixnodor.transform.design.resource.ResourceMessageField;
import com.ixnodor.transform.design.resource.ResourceValue;
import com.ixnodor.transform.design.resource.ResourceValueField;
import com.ixnodor.transform.design.resource.Resources;
import com.ixnodor.transform.design.resource.ResourcesDataFormat;
import com.ixnodor.transform.design.ui.find.FindProperties;
import com.ixnodor.transform.design.ui.table.IDataFormatTableView;
import com.ixnodor.transform.design.ui.table.TableHelper;
import com.ixnodor.transform.design.ui.table.TableViewDataField;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.JComboBoxExt;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.help.HelpManager;
import com.ixnodor.transform.swing.table.BrowseTextCellEditor;
import com.ixnodor.transform.swing.table.MultiLineTextCellRenderer;
import com.ixnodor.transform.util.ListUtil;
import com.ixnodor.transform.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ResourcesUI extends DesignElementUI {
	/**
	 * Owns the table and toolbar; the outer class only forwards focus, selection, find and update
	 * calls to it.
	 */
	ResourcesUIPanel resourcesUIPanel = new ResourcesUIPanel();
	Resources resources;
	/**
	 * Locale whose values the Value column shows and edits; kept in step with Resources' active
	 * locale by the combo listener, the locale dialog and populateLocales.
	 */
	Locale currentLocale = Resources.DEFAULT_LOCALE;
	public static final String RESOURCES_SEARCH_XML = "ResourcesSearch.xml";

	public ResourcesUI() {
		setLayout(new BorderLayout(10, 15));
		add(resourcesUIPanel, BorderLayout.CENTER);
		resourcesUIPanel.clearBorder();
		initHooks();
	}

	public void focusComponent() {
		resourcesUIPanel.focusComponent();
	}

	/**
	 * A String location is first resolved through resources; the panel is asked to select only
	 * when the result is a DataField, and false is returned in every case.
	 */
	public boolean selectLocation(Object location, String property) {
		if (location instanceof String) {
			location = resources.getLocationFromString((String) location);
		}
		if (location instanceof DataField) {
			resourcesUIPanel.selectLocation(location,property);
		}

		return false;
	}

	/**
	 * Non-resource rows, such as sections, report that they cannot be modified or moved, because
	 * both checks accept only ResourceField instances.
	 */
	void initHooks() {
		resourcesUIPanel.setFieldSelectionListener(new AbstractFieldSelectionListener() {
			public void fieldSelectionChanged(DataField fld, DataFormat fieldDataFormat) {
				ResourcesUI.this.setSelectedField(fld);
				ResourcesUI.this.fireLocationChanged(fld);
			}

			public void fieldTypeChanged(DataField fld, DataFormat fieldDataFormat) {
				ResourcesUI.this.setSelectedField(fld);
			}

			public void fieldAdded(DataField fld, DataFormat fieldDataFormat) {
				ResourcesUI.this.setSelectedField(fld);
			}

			public boolean canModify(DataField fld) {
				return (fld instanceof ResourceField);
			}

			public boolean canMove(DataField fld) {
				return (fld instanceof ResourceField);
			}
		});
	}

	class ResourcesUIPanel extends DataFormatUIPanel {
		JComboBoxExt localeCombo = new JComboBoxExt();
		/**
		 * The first entry of the available locales is the default locale. It is removed before the
		 * dialog opens, so the user edits only the other locales, and it is put back at index 0
		 * afterwards. For example, with [default, fr, de] active on de, removing de gives
		 * [default, fr] and the active locale falls back to default.
		 */
		ExtendedAction modifyAvailableLocalesAction = new ExtendedAction("Customize Locales", "/images/locale.gif") {
			{
				setHelpId("Customizing Locales");
			}

			public void actionPerformed(ActionEvent e) {
				stopEditing();
				ManageLocalesPanel manageLocalesPanel = new ManageLocalesPanel();
				ArrayList availableLocales = (ArrayList) resources.getAvailableLocales();
				ArrayList locales = new ArrayList(availableLocales);
				Locale defaultLocale = (Locale) locales.remove(0);
				manageLocalesPanel.setLocales(locales);

				if (readOnly) {
					SwingUtils.setEditable(manageLocalesPanel, readOnly);
				}

				// Nothing changes when the dialog is cancelled.
				if (manageLocalesPanel.showDialog(ResourcesUIPanel.this, "Available Locales")) {
					List newLocales = manageLocalesPanel.getLocales();
					newLocales.add(0, defaultLocale);
					// The active locale must be one of the available locales, so a removed active
					// locale is replaced by the default before the list is stored.
					if (!newLocales.contains(currentLocale)) {
						currentLocale = defaultLocale;
						resources.setActiveLocale(currentLocale);
					}

					resources.setAvailableLocales(newLocales);
					populateLocales();
					fireDesignElementModified();
				}
			}
		};
		/**
		 * Edits a clone of the selected field's ResourceValue, so cancelling the dialog leaves the
		 * field untouched; only on confirmation is the clone installed and the element marked
		 * modified.
		 */
		ExtendedAction modifyValuesAction = new ExtendedAction("Edit Value", "/images/editrow.gif") {
			{
				setHelpId("Entering Locale Specific Message Pattern");
			}

			public void actionPerformed(ActionEvent e) {
				stopEditing();
				DataField field = getSelectedField();
				if (field instanceof ResourceValueField) {
					ResourceValueField selectedField = (ResourceValueField) field;
					ResourceValue resourceValue = (ResourceValue) selectedField.getResourceValue().clone();
					LocaleValuePanel panel = new LocaleValuePanel(resourceValue, resources.getAvailableLocales());
					panel.setReadOnly(readOnly);
					SwingUtils.setReadOnly(panel, readOnly);
					if (panel.showDialog(ResourcesUI.this, "Edit Values - " + selectedField.getName())) {
						selectedField.setResourceValue(resourceValue);
						fireDesignElementModified();
					}
				}
			}
		};
		
		/**
		 * Column indexes are applied in order: List is moved to position 3 first, then Value to
		 * position 4 next to it, and the alias column is dropped.
		 */
		public ResourcesUIPanel() {
			super(false);
			IsListColumn isListColumn = new IsListColumn();
			addColumn(isListColumn);
			moveColumn(isListColumn, 3);
			
			ValueColumn valueColumn = new ValueColumn();
			addColumn(valueColumn);
			moveColumn(valueColumn, 4);
			
			removeColumn(aliasColumn);
			localeCombo.setToolTipText("Active Locale");
			HelpManager.setHelpIdString(localeCombo, "Locales");
			toolBar.addToolBarAction(new ExtendedAction("Add Message Resource", "/images/input.gif"){
				{
					setHelpId("Add Message Resource");
				}
				// Offers the internal messages of the enclosing Cartridge; a cancelled dialog
				// returns null and adds nothing.
				public void actionPerformed(ActionEvent e) {
					Cartridge cartridge = (Cartridge) resources.getAncestorElement(Cartridge.class);
					 List inputMessages = cartridge.getInternalMessages();
					 IMessage message = (IMessage) JOptionPane.showInputDialog(
						 ResourcesUI.this,
						 "Select Message",
						 "Select Message",
						 JOptionPane.QUESTION_MESSAGE,
						 null,
						 inputMessages.toArray(),
						 null);
				 	if(message!=null){
						ResourceMessageField toAdd = new ResourceMessageField("New Message Resource");
						MessageNormalizedFormat normalizedFormat = message.getMessageStructure().getNormalizedFormat();
						// The new resource is based on the chosen message's normalized format,
						// which the Value editor later uses for data entry.
						toAdd.setOriginalFormat(normalizedFormat, false);
						addFieldAtSelection(toAdd);
				 	}
				}
			}, addSectionAction);
			toolBar.addToolBarAction(null);
			toolBar.addToolBarAction(modifyValuesAction);

			toolBar.addToolBarAction(null);
			toolBar.addToolBarAction(modifyAvailableLocalesAction);

			toolBar.add(localeCombo);
			setFieldColumnName("Resource Name");
			setFieldNameWidth(60);
			setFieldTypeWidth(50);
			localeCombo.setMinimumWidth(150);
			localeCombo.setRenderer(new LocaleCellRenderer());
			// The resources null check skips events that arrive before a design element is loaded.
			localeCombo.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (resources != null) {
						Locale activeLocale = (Locale) localeCombo.getSelectedItem();
						currentLocale = activeLocale;
						resources.setActiveLocale(currentLocale);
						// make sure that the selected field is still selected.
						DataField selectedField = getSelectedField();
						refreshTable();
						selectField(selectedField);
					}
				}
			});
			addModificationListener(localeCombo);
		}

		/**
		 * A new plain field is always created with the designer string type; sections get the
		 * format's default section name.
		 */
		protected NewFieldInfo onAddItemImpl(int insertAfter,boolean section) {
			DataFormat dataFormat = getDataFormat();
			DataField field;
			if (section) {
				field = dataFormat.createSection(dataFormat.getDefaultSectionName());
			} else {
				field = getDataFormat().createField(dataFormat.getDefaultFieldName(), DataTypeConstants.DESIGNER_STRING_TYPE);
			}
			int row = getDataTableModel().addField(insertAfter,field);
			fireDataFormatChanged();
			return new NewFieldInfo(true, row);
		}

		/**
		 * The new field is inserted at the selected row and then reselected after the refresh, so
		 * it is visible and current.
		 */
		void addFieldAtSelection(DataField toAdd) {
			DataFormat fmt = getDataFormat();
			DataField fld = getSelectedField();
			int selectedRow = getSelectedRow();
			if (fld != null) {
				fmt = fld.getParentFormat();
				fmt.getFieldIndex(fld);
			}
			getDataTableModel().addField(selectedRow,toAdd);
			refreshTable();
			selectField(toAdd);
		}

		/**
		 * Both value and locale actions stay enabled after the base class applies read-only state;
		 * their dialogs receive readOnly themselves.
		 */
		public void setReadOnly(boolean readOnly) {
			super.setReadOnly(readOnly);
			modifyValuesAction.setEnabled(true);
			modifyAvailableLocalesAction.setEnabled(true);
		}
		protected IDataFormatTableView createTableView(DataFormat df) {
			ResourcesDataFormatTableView tableView = new ResourcesDataFormatTableView(df, "UIState", getUIStateManager());
			return tableView;
		}

		/**
		 * Boolean column that is empty (null) for rows that are not ResourceValueField, such as
		 * sections.
		 */
		protected class IsListColumn extends BasicDataFormatColumn {
			public IsListColumn() {
				super("List", Boolean.class);
				super.setPreferredWidth(43);

			}

			public Object getValue(TableViewDataField fld) {
				DataField dataField = fld.getDataField();
				if (dataField instanceof ResourceValueField) {
					ResourceValueField nfld = (ResourceValueField) dataField;
					return nfld.isList() ? Boolean.TRUE : Boolean.FALSE;
				}
				return null;

			}

			/**
			 * value is cast to Boolean, so the editor must supply a Boolean for value fields;
			 * other rows ignore the edit.
			 */
			public void setValue(TableViewDataField fld, Object value) {
				DataField dataField = fld.getDataField();
				if (dataField instanceof ResourceValueField) {
					ResourceValueField nfld = (ResourceValueField) dataField;
					nfld.setList(((Boolean) value).booleanValue());
				}
				if (dataField instanceof DataFieldSection) {
					// sections are not handled
					return;
				}

			}

			public boolean isEditable(TableViewDataField fld) {
				return true;
			}

		}

		/**
		 * Shows and edits each resource's value for currentLocale, so changing the locale combo
		 * changes what this column displays.
		 */
		private class ValueColumn extends AbstractDataFormatColumn {
			/**
			 * Field of the row being edited, recorded by the editor below so that onEditValue,
			 * which gets only the text, knows which resource it belongs to.
			 */
			DataField dataField;
			BrowseTextCellEditor multiLineEditor = new BrowseTextCellEditor() {
				public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
					DataField field = resourcesUIPanel.getDataField(row);
					dataField = field;
					return super.getTableCellEditorComponent(table,value,isSelected,row,column);
				}

				// Message resources open a data entry dialog built from the field's original
				// format. The dialog returns the new text and a CSV of indexes. Old indexes are
				// cleared, and each CSV entry is trimmed; blank entries are skipped. For example,
				// entries " a", " " and "b" give the indexes "a" and "b". Other fields use the
				// default browse edit.
				protected String onEditValue(String text) {
					if (dataField instanceof ResourceMessageField) {
						ResourceMessageField field = (ResourceMessageField) dataField;
						DataFormat normalizedFormat = field.getOriginalFormat();
						List indexes = field.getIndexes();
						String indexesStr = ListUtil.toCSV(indexes);
						String[] s = MessageResourceUI.handleDataEntry(ResourcesUI.this, normalizedFormat, field.isList(), text,
								indexesStr);
						field.clearIndexes();
						text = s[0];
						indexesStr = s[1];
						if (StringUtils.isNotEmpty(indexesStr)) {
							List indexList = ListUtil.fromCSV(indexesStr);
							for (int i = 0; i < indexList.size(); i++) {
								String indexEntry = (String) indexList.get(i);
								indexEntry = indexEntry.trim();
								if (StringUtils.isNotEmpty(indexEntry)) {
									field.addIndex(indexEntry);
								}
							}
							return text;
						}
						return text;
					} else {
						return super.onEditValue(text);
					}
				}

			};
			MultiLineTextCellRenderer multiLineRenderer = TableHelper.createMultiLineRenderer();

			ValueColumn() {
				super("Value");
				multiLineEditor.setLineWrap(false);
				multiLineRenderer.setLineWrap(false);
				super.setPreferredWidth(200);
			}

			public Object getValue(TableViewDataField fld) {
				DataField dataField = fld.getDataField();
				if (dataField instanceof ResourceValueField) {
					ResourceValueField resDataField = (ResourceValueField) dataField;
					return resDataField.getValue(currentLocale);
				}
				return null;
			}

			/**
			 * Only message and data resource rows can be edited, and then only as far as the base
			 * column allows; sections and other rows are always read-only here.
			 */
			public boolean isEditable(TableViewDataField fld) {
				DataField dataField = fld.getDataField();
				if (dataField instanceof ResourceMessageField) {
					return super.isEditable(fld);
				}
				if (dataField instanceof ResourceDataField) {
					return super.isEditable(fld);
				}
				return false;
			}

			/**
			 * Stores the text under currentLocale only; other locales' values are unchanged.
			 */
			public void setValue(TableViewDataField fld, Object value) {
				DataField dataField = fld.getDataField();
				if (dataField instanceof ResourceValueField) {
					ResourceValueField resDataField = (ResourceValueField) dataField;
					resDataField.setValue(currentLocale, (String) value);
					fireDesignElementModified();
				}
				if (dataField instanceof DataFieldSection) {
					return;
				}
			}


			public TableCellEditor getCellEditor() {
				return multiLineEditor;
			}
			public TableCellRenderer getCellRenderer() {
				return multiLineRenderer;
			}
		}

		protected boolean supportsChangeDetection() {
			return true;
		}
		
		/**
		 * Message fields are synchronized before locales are loaded. populateLocales reads from
		 * the outer resources field, so that field must already be set.
		 */
		protected void setDesignElement(IDesignElement designElement) {
			super.setDesignElement(designElement);
			ResourcesDataFormat df = (ResourcesDataFormat) designElement;
			synchronizeMessageFields(df);
			populateLocales();
		}

        private void synchronizeMessageFields(ResourcesDataFormat df) {
            df.synchronizeMessageFields();
        }

        /**
         * Replaces the combo model with the current available locales and selects the active one,
         * so that currentLocale matches Resources.
         */
        private void populateLocales() {
			currentLocale = resources.getActiveLocale();
			List locales = resources.getAvailableLocales();
			Object[] items = locales.toArray(new Object [locales.size()]);
			localeCombo.setModel(new DefaultComboBoxModel(items));
			localeCombo.setSelectedItem(currentLocale);
		}
		/**
		 * Relabels the section action for resource groups and removes the view toggle from the
		 * toolbar.
		 */
		protected void addRemoveActions() {
			addSectionAction.setDescription("Add New Resource Group");
			removeToolBarAction(toggleViewAction);
		}
	}
	public Insets getInsets() {
		return DEFAULT_INSETS;
	}
	private void setSelectedField(DataField fld) {
	}
	
	protected boolean supportsChangeDetection() {
		return true;
	}
	
	/**
	 * resources is assigned first because the panel's setDesignElement reads it through
	 * populateLocales.
	 */
	protected void setDesignElement(IDesignElement designElement) {
		resources = (Resources) designElement;
		setSelectedField(null);
		ResourcesDataFormat resourceFormat = resources.getResources();
		resourcesUIPanel.setDesignElement(resourceFormat,getContext());
		resourcesUIPanel.setReadOnly(isReadOnly());
	}

	public boolean updateDesignElement() {
		resourcesUIPanel.updateDesignElement();
		return true;
	}

	/**
	 * The search definition is loaded relative to this class's package.
	 */
	public InputStream getFindXML() {
		return ResourcesUI.class.getResourceAsStream(RESOURCES_SEARCH_XML);
	}

	/**
	 * Besides the default field matching, a ResourceValueField matches when any of its locale
	 * values, not only the current locale's, matches the search text. This check runs only if the
	 * Search.Value property is true; it defaults to false.
	 */
	public boolean find(FindProperties propertiesMap) {
		IDataFormatTableView.DataFieldMatcher matcher = new IDataFormatTableView.DefaultDataFieldMatcher(propertiesMap) {
			boolean	shouldSearchValue	= FindProperties.toBooleanValue(super.getProperty("Search.Value"),false);

			protected boolean isCustomizedMatch(DataField fld) {
				if (fld instanceof ResourceValueField) {
					ResourceValueField resFld = (ResourceValueField) fld;
					List localeValues = resFld.getResourceValue().getLocaleValues();
					for (int j = 0; j < localeValues.size(); j++) {
						LocaleValue localeValue = (LocaleValue) localeValues.get(j);
						String resourceValue = localeValue.getValue();
							if (shouldSearchValue && isMatch(resourceValue,getSearchText())) {
								return true;
						}
					}
					return false;
				}
				return false;
			}
			
		};
		return resourcesUIPanel.find(matcher);
	}
}
