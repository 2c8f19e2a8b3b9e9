/*
 * Shows a nested data format as the source or target side of a mapping editor, adding mapping
 * columns, table models and toolbar actions on top of DataFormatUIPanel. The panel constructor
 * puts its arguments in static fields before calling super, because the overridden createTable and
 * createModel run inside the superclass constructor and must already know which side they build;
 * the fields are cleared again at the end of the constructor. Source panels get a hidden Target
 * Fields column. Target panels get hidden Format Type and Source Fields columns and an editable
 * Mapping column, all read from the outer UI's current BaseMappingRules, with edits handed to
 * setMappingColumn and setSourceFieldsColumn on the enclosing class. Only nested fields can be
 * renamed, retyped or moved up and down, and editing a section makes the mapping rules fix
 * themselves before the table is refreshed.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.BaseMappingRules;
import com.ixnodor.transform.design.CommentInfo;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerMessage;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.MappingRule;
import com.ixnodor.transform.design.NestedDataField;
import com.ixnodor.transform.design.NestedDataFormat;
import com.ixnodor.transform.design.NestedDataSection;
import com.ixnodor.transform.design.NestedField;
import com.ixnodor.transform.design.serial.xml.DataFormatXML;
import com.ixnodor.transform.design.serial.xml.NestedDataFormatXML;
import com.ixnodor.transform.design.ui.table.DataFormatTable;
import com.ixnodor.transform.design.ui.table.IDataFormatTableView;
import com.ixnodor.transform.design.ui.table.TableFormulaHelper;
import com.ixnodor.transform.design.ui.table.TableViewDataField;
import com.ixnodor.transform.swing.ActionToolBar;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.icon.ToolTipIcon;
import com.ixnodor.transform.swing.table.TableAnnotationModel;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * @exclude
 * Base class for part of the UI involved in viewing/editing a data 
 * format.  This methods and classes are utilities intended to help
 * share code for the various mapping rules views.
 * 
 */

public abstract class AbstractManyMappingRulesUI extends BaseMappingRulesUI
implements FormulaDesignContextProvider {

    /**
     * Read by the panel's field-selection listener: when false, nested fields can be neither
     * modified nor have their type edited.
     */
    protected boolean allowFieldNameEdit = true;

    // hand the constructor arguments to createTable/createModel, which run during the super constructor
    private static BaseMappingRulesUI currentBaseMappingRulesUI;
    /**
     * Read together with currentBaseMappingRulesUI; finishInitParent resets only the UI reference,
     * so this flag keeps its last value until the next initParent.
     */
    private static boolean currentSource;

    /**
     * Returns false only so that it can be called inside the super(...) argument, the one place
     * code can run before the superclass constructor; that false is the value passed on to
     * DataFormatUIPanel's constructor.
     */
    private static boolean initParent(BaseMappingRulesUI baseMappingRulesUI, boolean source) {
	currentBaseMappingRulesUI = baseMappingRulesUI;
	currentSource = source;
	return false;
    }

    /**
     * Drops the static reference once construction is done, so the last panel's UI is not held by
     * the class; the return value is unused.
     */
    private static boolean finishInitParent() {
	currentBaseMappingRulesUI = null;
	return false;
    }

    public boolean isAllowFieldNameEdit() {
	return allowFieldNameEdit;
    }

    public void setAllowFieldNameEdit(boolean allowNameEdit) {
	this.allowFieldNameEdit = allowNameEdit;
    }


    /** 
     * This class handles the display of source and target data formats.
     */

    public class MappingDataFormatUIPanel extends DataFormatUIPanel {


	/**
	 * initParent must run inside the super call so createTable and createModel find the arguments;
	 * the instance fields are assigned again once the superclass constructor returns.
	 */
	public MappingDataFormatUIPanel(BaseMappingRulesUI baseMappingRulesUI, boolean source) {
	    super(initParent(baseMappingRulesUI, source));

	    DataFormatTable formatTable = getDataFormatTable();
	    // createTable returns one of these two kinds; their menus are set up here, after the
	    // superclass constructor has finished.
	    if (formatTable instanceof SourceTable)
		((SourceTable) formatTable).initMenus();
	    else if (formatTable instanceof DestinationTable)
		((DestinationTable) formatTable).initMenus();

            setDefaultNameRenderer(new MesageVariablesIndentCellRenderer());

	    this.baseMappingRulesUI = baseMappingRulesUI;
	    this.source = source;
	    addSectionAction.setName("Add New Message/Type");

	    clearBorder();

	    // The description column is hidden on both sides, and the target side also removes it.
	    hideColumn(descriptionColumn);

	    if (source) {
		TargetFieldColumn targetFieldColumn = new TargetFieldColumn(baseMappingRulesUI, source);
		addColumn(targetFieldColumn);
		hideColumn(targetFieldColumn);
	    } else {
                removeColumn(descriptionColumn);                

                // add platform data type
                class PlatformDataTypeColumn extends BasicDataFormatColumn {
                    public PlatformDataTypeColumn(){
                        super("Format Type");
                        super.setPreferredWidth(70);
                    }

                    @Override
                    public Object getValue(TableViewDataField fld) {
                        DataField nfld = fld.getDataField();
                        return nfld.getPlatformType();
                    }

                    @Override
                    public boolean isEditable(TableViewDataField fld) {
                        return false;
                    }
                }
                PlatformDataTypeColumn platformDataTypeColumn = new PlatformDataTypeColumn();
                addColumn(platformDataTypeColumn);
                hideColumn(platformDataTypeColumn);

		// Each row shows the MappingRule the current mapping rules hold for the field, or null
		// while no rules are loaded; an edit is cast to String and passed to setMappingColumn on
		// the enclosing UI.
		addColumn(
		    new AbstractDataFormatColumn("Mapping") {
			TableCellEditor cellEditor;
                        TableCellRenderer formulaCellRenderer;
			{
                            cellEditor = TableFormulaHelper.createFormulaCellEditor(AbstractManyMappingRulesUI.this);
                            formulaCellRenderer = TableFormulaHelper.createFormulaCellRenderer(AbstractManyMappingRulesUI.this);
			}

                        @Override
			public Object getValue(TableViewDataField fld) {
                            BaseMappingRules mappingRules = baseMappingRulesUI.getMappingRules();
                            if (mappingRules != null) {
                                MappingRule rule = mappingRules.getMappingRule(fld.getDataField());
                                return rule;
                            }
                            return null;
			}

                        @Override
			public boolean isEditable(TableViewDataField fld) {
			    return true;
			}

                        @Override
			public void setValue (TableViewDataField fld, Object aValue) {
                            BaseMappingRules mappingRules = baseMappingRulesUI.getMappingRules();
                            DataField nfield = fld.getDataField();
                            AbstractManyMappingRulesUI.this.setMappingColumn(nfield, (String)aValue);
			}

                        @Override
			public TableCellEditor getCellEditor() {
			    return cellEditor;
			}

                        @Override
                        public TableCellRenderer getCellRenderer() {
                            return formulaCellRenderer;
                        }
		    }
		);
		SourceFieldsColumn sourceFieldsColumn = new SourceFieldsColumn(baseMappingRulesUI, source);
		addColumn( sourceFieldsColumn);
		hideColumn(sourceFieldsColumn);
	    }

	    // Added on both sides and moved to view position 3; setShowRequiredColumn adds or removes
	    // it later.
	    requiredColumn = new RequiredColumn();
	    requiredColumn.setMaximumWidth(70);
	    requiredColumn.setPreferredWidth(60);
	    addColumn(requiredColumn);
	    moveColumn(requiredColumn,3);

            getDataFormatTable().addMouseListener( new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent me) {
                        if (me.getClickCount() == 2){
                            DataField selectedField = getSelectedField();
                            boolean isSection = selectedField instanceof NestedDataSection;
                        }
                    }
		}
            );

            // Use our own listener since canModify depends on the field type and not
            // on whether the data format is read only
            setFieldSelectionListener(new AbstractFieldSelectionListener()
                {

                    // Nested fields are editable only while allowFieldNameEdit is true; any other
                    // field is never editable, whatever the format's read-only state.
                    @Override
                    public boolean canModify(DataField fld) {
                        if (fld instanceof NestedField) {
                            return allowFieldNameEdit;
                        }
                        return false;
                    }

                    @Override
                    public boolean canEditType(DataField fld) {
                        // Type editing follows exactly the same rule as canModify.
                        return canModify(fld);
                    }

                    // Left and right moves are always refused, matching canParent in the table
                    // view, so a field's nesting level never changes here.
                    @Override
                    public boolean canMoveLeft(DataField fld) {
                        return false;
                    }

                    @Override
                    public boolean canMoveRight(DataField fld) {
                        return false;
                    }

                    // Only nested fields can be reordered up or down.
                    @Override
                    public boolean canMoveUp(DataField fld) {
                        if (fld instanceof NestedField)
                            return true;
                        return false;
                    }

                    @Override
                    public boolean canMoveDown(DataField fld) {
                        if (fld instanceof NestedField)
                            return true;
                        return false;
                    }

                    public void fieldSelectionChanged(DataField fld, DataFormat fieldDataFormat) {
                        // ensure the action buttons are updated
                        MappingDataFormatUIPanel.this.revalidate();
                        MappingDataFormatUIPanel.this.repaint();
                        // The toolbar refresh is skipped when the selection is cleared and fld is
                        // null.
                        if (fld != null) {
                            updateToolbarState();
                        }
                    }
                }
           );

            // Releases the static UI reference now that createTable and createModel have taken
            // what they needed.
            finishInitParent();
        }

	RequiredColumn requiredColumn;

        /**
         * Looks up requiredColumn's index in the panel's column list and asks the table to add or
         * remove that column.
         */
        public void setShowRequiredColumn(boolean showEnabledColumn) {
            DataFormatTable dataFormatTable = getDataFormatTable();
            if (showEnabledColumn) {
                dataFormatTable.addColumn(getDataFormatColumnIndex(requiredColumn));
            } else {
                dataFormatTable.removeColumn(getDataFormatColumnIndex(requiredColumn));
            }
        }

	private BaseMappingRulesUI baseMappingRulesUI;
	private boolean source;

        /**
         * Selection is neither saved nor restored for this panel.
         */
        @Override
	public void saveSelection() {
	}

        @Override
	public void restoreSelection() {
	}

        private ExtendedAction modifyFieldAction;

        /**
         * Edit Field is enabled only when a section is selected and the panel is not read only;
         * until addRemoveActions creates the action this does nothing.
         */
        private void updateToolbarState() {
            if (modifyFieldAction != null) {
                modifyFieldAction.setEnabled(getSelectedField() instanceof NestedDataSection && !isReadOnly());
            }
        }

        protected boolean supportsChangeDetection() {
            return true;
        }

        @Override
        protected void setDesignElement(IDesignElement designElement) {
            super.setDesignElement(designElement);
            // Reapplies the read-only state after the design element changes, so the controls
            // match the new element.
            setReadOnly(isReadOnly());
        }

        /**
         * Drops the left, right and toggle-view actions and adds an Edit Field action that opens
         * the selected section.
         */
        protected void addRemoveActions() {
            removeToolBarAction(leftAction);
            removeToolBarAction(rightAction);
            removeToolBarAction(toggleViewAction);
            modifyFieldAction = new ExtendedAction(
                    "Edit Field",
                    "/images/modifyfield.gif",
                    "/images/modifyfielddisabled.gif",
                    "/images/modifyfield.gif") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    onEdit();
                }
            };
            addToolBarAction(modifyFieldAction, addSectionAction);
        }

        private void onEdit(){
            DataField selectedField = getSelectedField();
            if (selectedField instanceof NestedDataSection)
                editField(selectedField);
        }

        /**
         * Only when the section dialog returns true are the mapping rules fixed against the
         * section's changed sub fields, listeners told of the format change and the table redrawn.
         */
        private void editField(DataField selectedField){
            NestedDataSection section = (NestedDataSection)selectedField;
            if (SelectMessageVariablePanel.onEditSection(this, section, false)){
                // need to update mapping rule sub fields
                BaseMappingRules mappingRules = baseMappingRulesUI.getMappingRules();
                mappingRules.fixMappingRules();
                fireDataFormatChanged();
                refreshTable();
                repaint();
            }
        }


        @Override
	protected IDataFormatTableView createTableView(DataFormat df) {
	    // Every table view uses the "UIState" key with this panel's UI state manager.
	    return new NestedDataFormatTableView(df, "UIState", getUIStateManager());
	}

	public class NestedDataFormatTableView extends IDataFormatTableView {
	    public NestedDataFormatTableView(DataFormat df, String uiFieldsFormatState, UIStateManager uiStateManager) {
		super(df, false, false, uiFieldsFormatState, uiStateManager);
	    }

            @Override
	    protected boolean canParent(DataField parent, DataField child) {
		// Refuses every parent and child pairing, so this view never reparents a field.
		return false;
	    }

            @Override
	    protected DataFormat createDataFormat(DataFormat df) {
		// A null format is replaced by an empty NestedDataFormat named "Data".
		if (df == null)
		    df = new NestedDataFormat("Data");
		return df;
	    }

            @Override
	    protected boolean isStandAloneField(DataField fld) {
		// Nested data fields and nested sections are stand-alone; every other field type is not.
		if ((fld instanceof NestedDataField) || (fld instanceof NestedDataSection)) {
		    return true;
		} else {
		    return false;
		}
	    }
            @Override
	    protected DataFormatXML createDataFormatXML() {
		return new NestedDataFormatXML();
	    }
	}

        @Override
        protected boolean canAddNewItems(){
            // Returns false for this panel.
            return false;
        }

        @Override
	protected NewFieldInfo onAddItemImpl(int insertAfter, boolean section) {
	    // Sections are chosen through the selection dialog; otherwise a string-typed
	    // NestedDataField named "New Variable" is inserted after the row insertAfter.
	    if (section) {
		return SelectMessageVariablePanel.onAddSection(this, false, insertAfter);
            }
            NestedDataField fld = new NestedDataField("New Variable", DataTypeConstants.DESIGNER_STRING_TYPE);
	    return new NewFieldInfo(true, getDataTableModel().addField(insertAfter, fld) );
        }

        @Override
	protected DataFormatTable createTable() {
	    // Runs from the superclass constructor before this class has set its fields, so it falls
	    // back to the static handoff values; the source side gets SourceTable(1), the target side
	    // DestinationTable, both created as inner classes of the mapping UI.
	    if (baseMappingRulesUI == null) {
		baseMappingRulesUI = currentBaseMappingRulesUI;
		source = currentSource;
            }
	    if (source) {
		SourceTable sourceTable = baseMappingRulesUI.new SourceTable(1);
		return sourceTable;
	    } else {
		DestinationTable destinationTable  = baseMappingRulesUI.new DestinationTable();
		return destinationTable;
	    }
        }

        @Override
	protected DataTableModel createModel() {
	    // Uses the same fallback as createTable; the source side gets the source model, the other
	    // side the destination model.
	    if (baseMappingRulesUI == null) {
		baseMappingRulesUI = currentBaseMappingRulesUI;
		source = currentSource;
	    }
	    if (source) {
		return new NestedDataFormatSourceTableModel();
	    } else {
		return new NestedDataFormatDestinationTableModel();
	    }
        }

        ActionToolBar getToolbar() {
            return toolBar;
        }

	/**
	 * Keeps the mapping rules given along with the data format and exposes them as the table
	 * object.
	 */
	class NestedDataFormatSourceTableModel extends DataTableModel implements SourceMappingModel {
	    private BaseMappingRules destMappingRules;
            @Override
	    public final void setDataFormat(DataFormat nf, BaseMappingRules destMappingRules ) {
		this.destMappingRules = destMappingRules;
		super.setDataFormat(createTableView(nf));
	    }

	    NestedDataFormatSourceTableModel() {
	    }

            @Override
	    public Object getTableObject() {
		return destMappingRules;
	    }

            @Override
	    public boolean isEnterpriseElement() {
		return true;
	    }

	}


	/**
	 * Destination model that puts a task or comment marker in column 0 and supports per-row
	 * comments stored in the mapping rules.
	 */
	class NestedDataFormatDestinationTableModel extends DataTableModel implements DestinationMappingModel, TableAnnotationModel {
	    private BaseMappingRules destMappingRules;
            @Override
	    public final void setDataFormat(DataFormat nf, BaseMappingRules destMappingRules ) {
		this.destMappingRules = destMappingRules;
		super.setDataFormat(createTableView(nf));
	    }

	    NestedDataFormatDestinationTableModel() {
	    }
            @Override
	    public Object getValueAt(int rowIndex, int columnIndex) {
		if (columnIndex == 0) {
		    TableViewDataField tableField = getDataFormatTableView().getField(rowIndex);
		    DataField nfld = tableField.getDataField();
		    DesignerMessage task = getTaskAtLocation(nfld);
		    if (task != null) {
			task.getSubLocation();
			return new ToolTipIcon(getTaskIcon(task), task.getMessage());
		    } else {
			return (destMappingRules != null && getCommentAt(rowIndex) != null) ? DataFormatTable.commentIcon : null;
		    }
		} else {
		    return super.getValueAt(rowIndex, columnIndex);
		}
	    }

            @Override
	    public Object getTableObject() {
		return destMappingRules;
	    }

            @Override
	    public boolean isEnterpriseElement() {
		return true;
	    }

	    /**
	     * Returns null while no mapping rules are set; otherwise the comment the rules hold for
	     * that row's field.
	     */
	    public Object getCommentAt(int rowIndex) {
		if (destMappingRules != null) {
		    DataField nfield = getDataField(rowIndex);
		    return (destMappingRules.getComment(nfield));
		}
		return null;
	    }

	    /**
	     * Wraps the value with CommentInfo.createComment, stores it in the rules, tells
	     * mappingFieldsFilter the mapping changed, repaints only that row and marks the element
	     * modified; destMappingRules must already be set.
	     */
	    public void setCommentAt(Object comment, int rowIndex) {
		DataField nfield = getDataField(rowIndex);
		destMappingRules.setComment(nfield, CommentInfo.createComment(comment));
		mappingFieldsFilter.mappingChanged(destMappingRules);
		fireTableRowsUpdated( rowIndex, rowIndex ) ;
                fireDesignElementModified();
	    }

	}

	/**
	 * With source set it shows the destination fields mapped from the field as a CSV string;
	 * otherwise an unmodifiable DataFieldList of the field's mappings; null while no rules are
	 * loaded. Edits go to setSourceFieldsColumn with the current rules.
	 */
	private class SourceFieldsColumn extends AbstractDataFormatColumn {
	    private final boolean source;
	    private final BaseMappingRulesUI baseMappingRulesUI;
	    public SourceFieldsColumn(BaseMappingRulesUI baseMappingRulesUI, boolean source) {
		super("Source Fields");
		this.baseMappingRulesUI = baseMappingRulesUI;
		this.source = source;
	    }
            @Override
	    public Object getValue(TableViewDataField fld) {
		BaseMappingRules mappingRules = baseMappingRulesUI.getMappingRules();
		if (mappingRules != null) {
		    DataField nfld = fld.getDataField();
		    if (source) {
			return toCSVString(getMappedDestinationFields(mappingRules, nfld));
		    } else {
			return new DataFieldList(Collections.unmodifiableList(mappingRules.getFieldMappings(nfld)));
		    }
		} else
		    return null;
	    }
            @Override
	    public TableCellEditor getCellEditor() {
		// A new editor instance is created on each call.
		return AbstractManyMappingRulesUI.this.new SourceFieldEditableTableCellEditor();
	    }

            @Override
	    public boolean isEditable(TableViewDataField fld) {
		return true;
	    }

            @Override
	    public void setValue(TableViewDataField fld, Object value) {
                AbstractManyMappingRulesUI.this.setSourceFieldsColumn(fld.getDataField(), value, baseMappingRulesUI.getMappingRules());
	    }

	}

	/**
	 * Read-only column: on the source side it lists mapped destination fields as a CSV string, on
	 * the target side it is empty, and it is null while no rules are loaded.
	 */
	private class TargetFieldColumn extends AbstractDataFormatColumn {
	    private final boolean source;
	    private final BaseMappingRulesUI baseMappingRulesUI;
	    public TargetFieldColumn(BaseMappingRulesUI baseMappingRulesUI, boolean source) {
		super("Target Fields");
		this.baseMappingRulesUI = baseMappingRulesUI;
		this.source = source;
	    }

            @Override
	    public boolean isEditable(TableViewDataField fld) {
		return false;
	    }

            @Override
	    public Object getValue(TableViewDataField fld) {
		BaseMappingRules mappingRules = baseMappingRulesUI.getMappingRules();
		if (mappingRules != null) {
		    if (source) {
			return toCSVString(getMappedDestinationFields(mappingRules, fld.getDataField()));
		    } else {
			return "";
		    }
		}
		return null;
	    }

            @Override
	    public void setValue(TableViewDataField fld, Object value){
	    }
	}


    }

}
