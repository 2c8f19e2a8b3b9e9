/*
 * Provides the editing table for SWIFT system message formats, built on DataFormatUIPanel with
 * SwiftSystemDataFormatTableView as its view. New groups are inserted directly, while new fields
 * come from a SystemFieldPanel dialog and become either a tagged field or a tagged section.
 * setDesignElement reads two format properties that decide whether the Enabled column is shown and
 * whether structure edits are allowed. The modifiable flag then feeds into canDelete and into
 * every toolbar action that updateToolbarState recomputes on each selection change.
 */
package com.ixnodor.transform.design.swift.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.swift.SwiftSubField;
import com.ixnodor.transform.design.swift.SwiftSystemGroup;
import com.ixnodor.transform.design.swift.SystemFieldDef;
import com.ixnodor.transform.design.swift.SystemMessageField;
import com.ixnodor.transform.design.swift.SystemMessageTaggedField;
import com.ixnodor.transform.design.swift.SystemMessageTaggedSection;
import com.ixnodor.transform.design.ui.AbstractDataFormatColumn;
import com.ixnodor.transform.design.ui.DataFormatUIPanel;
import com.ixnodor.transform.design.ui.table.IDataFormatTableView;
import com.ixnodor.transform.design.ui.table.TableViewDataField;

public class SwiftSystemMessageDataFormatUIPanel extends DataFormatUIPanel {
    /**
     * Starts true, so structure editing is allowed until a format's
     * DO_NOT_ALLOW_SWIFT_FORMAT_MODIFICATION property turns it off.
     */
    private boolean modifiable = true;
    /**
     * Starts false; when set, the Enabled column is shown.
     */
    boolean customizable;

    /**
     * Names get a SwiftIndentCellRenderer, and the alias column is removed from the table.
     */
    public SwiftSystemMessageDataFormatUIPanel(boolean showHiddenColumn) {
        super(showHiddenColumn, false);
        setDefaultNameRenderer(new SwiftIndentCellRenderer());
        removeColumn(aliasColumn);
    }

    /**
     * Only relabels the section action as a group action.
     */
    protected void addRemoveActions() {
        addSectionAction.setDescription("Add New Group");
        addSectionAction.setName("Add New Group");
    }

    protected boolean supportsChangeDetection() {
        return super.supportsChangeDetection();
    }

    /**
     * A section request inserts a new SwiftSystemGroup at the given row. For a field, the given
     * insertAfter is ignored and recomputed by findInsertIndex. If the dialog is cancelled, null
     * is returned and nothing is added.
     */
    protected NewFieldInfo onAddItemImpl(int insertAfter, boolean section) {
        DataTableModel dataTableModel = getDataTableModel();
        if (section) {
            SwiftSystemGroup swiftSystemGroup = new SwiftSystemGroup("New Group");
            int row = dataTableModel.addField(insertAfter, swiftSystemGroup);
            fireDataFormatChanged();
            return new NewFieldInfo(false, row);
        } else {
            insertAfter = findInsertIndex(true);
            SystemMessageField messageField = showSystemFieldDialog(true);
            if (messageField != null) {
                int row = dataTableModel.addField(insertAfter, (DataField) messageField);
                fireDataFormatChanged();
                return new NewFieldInfo(false, row);
            }
        }
        return null;
    }

    protected void selectionChanged() {
        super.selectionChanged();
        updateToolbarState();
    }

    /**
     * Shows the field chooser and turns the choice into a model object. A field with at most one
     * occurrence, not UNBOUNDED and without sub-fields, becomes a SystemMessageTaggedField, which
     * is optional when minOccurs is 0. Anything else becomes a SystemMessageTaggedSection carrying
     * both bounds. For example, min 0 and max 1 give an optional tagged field, while min 1 and max
     * 3 give a section.
     */
    private SystemMessageField showSystemFieldDialog(boolean newField) {
        SystemFieldPanel systemFieldPanel = new SystemFieldPanel();
        if (systemFieldPanel.showDialog(this, "Add System Field")) {
            SystemFieldDef systemFieldDef = systemFieldPanel.getSelectedSystemFieldDef();
            systemFieldDef.setDescription(systemFieldPanel.getDescription());
            int minOccurs = systemFieldPanel.getMinOccurs();
            int maxOccurs = systemFieldPanel.getMaxOccurs();
            if (maxOccurs <= 1 && maxOccurs != DataFieldSection.UNBOUNDED && minOccurs <= 1 && !systemFieldDef.hasSubFields()) {
                SystemMessageTaggedField systemMessageTaggedField = new SystemMessageTaggedField(systemFieldDef);
                systemMessageTaggedField.setOptional(minOccurs == 0);
                return systemMessageTaggedField;
            } else {
                SystemMessageTaggedSection systemMessageTaggedField = new SystemMessageTaggedSection(systemFieldDef);
                systemMessageTaggedField.setMinOccurs(minOccurs);
                systemMessageTaggedField.setMaxOccurs(maxOccurs);
                return systemMessageTaggedField;
            }
        }
        return null;
    }

    /**
     * Deletion needs an editable panel, an independent field and a modifiable format, so a
     * sub-field can never be deleted on its own.
     */
    protected boolean canDelete(DataField fld) {
        if (!isReadOnly() && SwiftSystemDataFormatTableView.isIndependentField(fld) && modifiable) {
            return true;
        }
        return false;
    }

    /**
     * True only when exactly one row is selected and it holds an independent field.
     */
    public boolean canModifyField() {
        int[] rows = getSelectedRows();
        if (rows.length != 1)
            return false;
        else {
            DataTableModel dataTableModel = getModel();
            DataField fld = dataTableModel.getDataField(rows[0]);
            return SwiftSystemDataFormatTableView.isIndependentField(fld);
        }
    }

    /**
     * Stops any cell edit first so the selection is current. It returns -1 unless insert is true
     * and exactly one row is selected. If that row is a sub-field, the row of the section that
     * owns the sub-field's format is used instead.
     */
    private int findInsertIndex(boolean insert) {
        stopEditing();
        int insertAfter = -1;
        int selrows[] = getSelectedRows();
        if (insert && selrows.length == 1) {
            insertAfter = selrows[0];
            DataField dataField = getDataField(insertAfter);
            if (dataField instanceof SwiftSubField) {
                DataFieldSection section = dataField.getParentFormat().getParentSection();
                insertAfter = getDataFormatTableView().getDataFieldIndex(section);
            }
        }
        return insertAfter;
    }

    protected IDataFormatTableView createTableView(DataFormat df) {
        return new SwiftSystemDataFormatTableView(df, "UIState", getUIStateManager());
    }


    /**
     * Reads two optional Boolean properties: a missing ALLOW_SWIFT_FORMAT_CUSTOMIZATION means not
     * customizable, and a missing DO_NOT_ALLOW_SWIFT_FORMAT_MODIFICATION means modifiable. These
     * locals shadow the fields of the same names, which setCustomizable and setModifiable then
     * store.
     */
    protected void setDesignElement(IDesignElement designElement) {
        DataFormat df = (DataFormat) designElement;
        Boolean customizableFlag = (Boolean) df.getProperties().get("ALLOW_SWIFT_FORMAT_CUSTOMIZATION");
        boolean customizable = customizableFlag == null ? false : customizableFlag.booleanValue();
        Boolean noModificationFlag = (Boolean) df.getProperties().get("DO_NOT_ALLOW_SWIFT_FORMAT_MODIFICATION");
        boolean modifiable = noModificationFlag == null ? true : !noModificationFlag.booleanValue();
        setCustomizable(customizable);
        setModifiable(modifiable);

        setReadOnly(isReadOnly());
        // Name and description stay editable only when the panel is not read-only and the format
        // is modifiable.
        if (!isReadOnly()) {
            ((AbstractDataFormatColumn) nameColumn).setEditable(modifiable);
            ((AbstractDataFormatColumn) descriptionColumn).setEditable(modifiable);
        }
        super.setDesignElement(designElement);
    }

    /**
     * Only system message fields and groups have an Enabled value; other rows, such as sub-fields,
     * get null. Fields and groups that are not optional cannot be toggled.
     */
    protected EnabledColumn createEnabledColumn() {
        return new EnabledColumn(this) {
            public Object getValue(TableViewDataField fld) {
                DataField dataField = fld.getDataField();
                Object value = null;
                if (dataField instanceof SystemMessageField) {
                    value = dataField.isEnabled() ? Boolean.TRUE : Boolean.FALSE;
                } else if (dataField instanceof SwiftSystemGroup) {
                    value = dataField.isEnabled() ? Boolean.TRUE : Boolean.FALSE;
                }
                return value;
            }

            public boolean isEditable(TableViewDataField fld) {
                DataField dataField = fld.getDataField();
                if (dataField instanceof SystemMessageField && !dataField.isOptional()) {
                    return false;
                } else if (dataField instanceof SwiftSystemGroup && !dataField.isOptional()) {
                    return false;
                } else {
                    return super.isEditable(fld);
                }
            }
        };
    }

    /**
     * Acts only on an actual change. Turning modification off disables all seven structure actions
     * at once, and turning it back on lets updateToolbarState recompute them from the selection.
     */
    void setModifiable(boolean modifiable) {
        if (this.modifiable != modifiable) {
            this.modifiable = modifiable;
            if (!modifiable) {
                leftAction.setEnabled(false);
                rightAction.setEnabled(false);
                upAction.setEnabled(false);
                downAction.setEnabled(false);
                addAction.setEnabled(false);
                addSectionAction.setEnabled(false);
                removeAction.setEnabled(false);
            } else {
                updateToolbarState();
            }
        }
    }

    /**
     * Shows or hides the Enabled column, and does nothing when the value is unchanged.
     */
    private void setCustomizable(boolean customizable) {
        if (this.customizable != customizable) {
            this.customizable = customizable;
            setShowEnabledColumn(customizable);
        }
    }

    private boolean isCustomizable() {
        return customizable;
    }

    /**
     * True only when rows is non-empty and every row holds an independent field; an empty
     * selection gives false.
     */
    public boolean isFieldsIndependent(int[] rows) {
        DataTableModel dataTableModel = getModel();
        for (int i = 0; i < rows.length; i++) {
            DataField fld = dataTableModel.getDataField(rows[i]);
            if (!SwiftSystemDataFormatTableView.isIndependentField(fld)) {
                return false;
            }
        }
        if (rows.length > 0)
            return true;
        return false;
    }

    /**
     * Skipped when the panel is read-only. Move and remove actions need a non-empty selection of
     * independent fields plus the modifiable flag, and each move also needs the table view's
     * permission. Both add actions need at most one selected row.
     */
    private void updateToolbarState() {
        if (isReadOnly()) return;
        int[] rows = getSelectedRows();
        IDataFormatTableView tableView = getModel().getDataFormatTableView();
        if (isFieldsIndependent(rows)) {
            leftAction.setEnabled(tableView.canMoveLeft(rows) && modifiable);
            rightAction.setEnabled(tableView.canMoveRight(rows) && modifiable);
            upAction.setEnabled(tableView.canMoveUp(rows) && modifiable);
            downAction.setEnabled(tableView.canMoveDown(rows) && modifiable);
        } else {
            leftAction.setEnabled(false);
            rightAction.setEnabled(false);
            upAction.setEnabled(false);
            downAction.setEnabled(false);
        }

        removeAction.setEnabled(isFieldsIndependent(rows) && modifiable);
        addAction.setEnabled(canAddField() && modifiable);
        addSectionAction.setEnabled(canAddField() && modifiable);
    }

    /**
     * Adding is allowed with no selection or with one selected row.
     */
    private boolean canAddField() {
        int[] rows = getSelectedRows();
        if (rows.length > 1) {
            return false;
        } else {
            return true;
        }
    }
}
