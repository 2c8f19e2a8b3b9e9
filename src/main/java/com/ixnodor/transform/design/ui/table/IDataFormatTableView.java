/*
 * Presents a nested DataFormat as a flat, indented list of table rows, where each row is a
 * TableViewDataField that records its field, indent and parent row. populateFields rebuilds that
 * list by walking the format recursively. It skips hidden, disabled or filtered fields and
 * descends only into sections whose collapse flag, kept in the UIStateManager under a
 * view-specific key, says expanded. Add, move, remove and paste operations change the underlying
 * DataFormat first and then rebuild the rows, so earlier row numbers go stale; most of them return
 * the new row positions. Find, copy-to-clipboard and paste-from-clipboard work from the same rows
 * and formats, and several methods return fixed defaults here (canParent accepts any section,
 * createDataFormatXML returns null).
 */
package com.ixnodor.transform.design.ui.table;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldFilter;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerProt;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.FieldAttributes;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.xml.DataFormatCopier;
import com.ixnodor.transform.design.serial.xml.DataFormatXML;
import com.ixnodor.transform.design.ui.DesignUIContext;
import com.ixnodor.transform.design.ui.UIStateManager;
import com.ixnodor.transform.design.ui.find.FindProperties;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.Flavors;
import com.ixnodor.transform.swing.UIWork;
import com.ixnodor.transform.swing.UIWorker;
import com.ixnodor.transform.util.VolanteEncryptedXMLSelection;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class IDataFormatTableView {
    /**
     * Base key for the per-section collapse flag; the constructor appends viewFor to it, so two
     * views of the same section keep separate flags (viewFor "Map" gives the key "CollapsedMap").
     */
    static final String COLLAPSED_PROP = "Collapsed";
    protected static Log log = LogFactory.getLog(
            "com.ixnodor.transform.design.ui.table");

    /**
     * Format whose fields are shown; every edit here mutates it directly and then rebuilds the
     * rows from it.
     */
    protected DataFormat df;
    /**
     * When false, fields reporting isHidden() get no row, and neither do their descendants.
     */
    protected boolean showHidden;
    /**
     * When false, fields reporting !isEnabled() get no row, and neither do their descendants.
     */
    protected boolean showDisabled;
    /**
     * When true, populateFields adds a synthetic row 0 for df itself and shows df's fields one
     * indent deeper.
     */
    protected boolean displayRoot;

    String viewFor;

    private UIStateManager uiStateManager;
    /**
     * Key used for every collapse lookup and store; it must be final before the first
     * populateFields, because the rebuild reads it.
     */
    String collapsePropStr = COLLAPSED_PROP;
    /**
     * Optional row filter; null means every field that passes the hidden and disabled checks gets
     * a row.
     */
    DataFieldFilter filter;

    /**
     * Rows in display order, rebuilt wholesale by populateFields; getFields hands out this same
     * list, so callers see later rebuilds.
     */
    protected List tableViewFields = new ArrayList();

    /**
     * Shows hidden and disabled fields and keeps collapse state under the view-specific key.
     */
    public IDataFormatTableView(DataFormat df, String viewFor, UIStateManager uiStateManager) {
        this(df, true, true, viewFor, uiStateManager);
    }

    /**
     * Passes no view name, so collapse flags use the plain base key shared with other unnamed
     * views.
     */
    public IDataFormatTableView(DataFormat df, boolean showHidden, UIStateManager uiStateManager) {
        this(df, showHidden, true, null, uiStateManager);
    }

    public IDataFormatTableView(DataFormat  df, boolean showHidden, 
                                boolean showDisabled, String viewFor, UIStateManager uiStateManager) {
        this(df, showHidden, showDisabled, false, viewFor, uiStateManager);
    }

    /**
     * All display options are assigned before setDataFormat because it calls populateFields, which
     * reads showHidden, showDisabled, displayRoot and collapsePropStr.
     */
    public IDataFormatTableView(DataFormat  df, boolean showHidden, 
                                boolean showDisabled, boolean displayRoot, 
                                String viewFor, UIStateManager uiStateManager) {
        this.showHidden = showHidden;
        this.showDisabled = showDisabled;
        this.displayRoot = displayRoot;
        this.viewFor   = viewFor;
        this.uiStateManager = uiStateManager;
        // Every collapse lookup and store goes through the state manager, so a null one is
        // rejected before the first rebuild uses it.
        if(uiStateManager == null)
            throw new IllegalArgumentException("UIStateManager can be null");
        if(viewFor != null)
            collapsePropStr += viewFor;
        setDataFormat(df);
    }

    public String getViewName() {
        return viewFor;
    }

    /**
     * Replacing the format rebuilds the rows at once; collapse flags stay in the state manager,
     * keyed per section, so they carry over for sections that appear again.
     */
    public void setDataFormat(DataFormat df) {
        this.df = df;
        populateFields();
    }

    public DataFieldFilter getFilter() {
        return filter;
    }

    public void setFilter(DataFieldFilter filter) {
        // Clearing an already absent filter skips the rebuild; any other call rebuilds, even when
        // the same filter is set again.
        if(this.filter == null && filter == null) return;
        this.filter = filter;
        populateFields();
    }

    /**
     * Climbs from aboveField through enclosing sections until canParent accepts child, then
     * returns the field visited just before that section, i.e. the child's future sibling. If
     * aboveField itself qualifies it is returned, and null input returns null. Trace: plain field
     * F inside section S gives canParent(F) false, so it remembers F and moves to S; canParent(S)
     * is true, so it returns F. If the walk passes the top, the last top-level field visited is
     * returned.
     */
    public DataField getCompatibleSiblingOrParentSection(DataField aboveField, DataField child) {
        DataField canParentField = null;
        while(aboveField != null) {
            if(canParent(aboveField, child))
                break;
            canParentField = aboveField;
            aboveField = aboveField.getParentFormat().getParentSection();
        }
        if(canParentField != null) {
            return canParentField;
        }
        return aboveField;
    }

    /**
     * Default rule: any DataFieldSection may hold any child, and non-sections hold nothing. Move,
     * insert and paste checks all go through this method.
     */
    protected boolean canParent(DataField parent, DataField child) {
        if(parent instanceof DataFieldSection) {
            return true;
        }
        return false;
    }

    /**
     * Decides which selected fields have their qualified names collected by cloneRows; here every
     * field does.
     */
    protected boolean isStandAloneField(DataField fld) {
        return true;
    }
    
    /**
     * Appends to the end of the top-level format and returns the field's new row, or -1 when the
     * field gets no row (for example hidden or rejected by the filter).
     */
    public int addField(DataField fld) {
        DataFormat addto = df;
        addto.addField(fld);
        populateFields();
        return findField(fld);
    }

    /**
     * Inserts an existing field relative to the row. An expanded section row that can hold the
     * field gets it as its first child (index 0). Otherwise the field goes right after the sibling
     * found by getCompatibleSiblingOrParentSection, in that sibling's own format. Row -1 means
     * there is no selection and falls back to appending at the top level.
     */
    public int addFieldAfter2(int row, DataField field) {
        if(row == -1) {
            return addField(field);
        }

        int insertAfterIndex = 0;
        DataFormat toInsertFormat = df;
        TableViewDataField beforeField = getField(row);
        DataField aboveField = beforeField.getDataField();

        DataField siblingField = getCompatibleSiblingOrParentSection(aboveField, field);
        boolean insideSection = aboveField.isSection();
        // A collapsed section is treated like a plain row, so the new field lands after it rather
        // than inside, where it would get no row.
        if(siblingField == aboveField && aboveField.isSection() && isCollapsedState(aboveField)) {
            insideSection = false;
        }
        
        if(siblingField != null) {
            if(insideSection && canParent(siblingField, field)) { // a good section to insert
                toInsertFormat = ((DataFieldSection)siblingField).getSectionFormat();
                insertAfterIndex = 0;
            } else {
                // aboveField now names the sibling's enclosing section; null means the sibling
                // sits directly in df.
                aboveField = siblingField.getParentFormat().getParentSection();
                if(aboveField == null)
                    toInsertFormat  = df;
                else
                    toInsertFormat = ((DataFieldSection)aboveField).getSectionFormat();

                insertAfterIndex = toInsertFormat.getFieldIndex(siblingField) + 1;
            }
        } else {
            // Reached only when no sibling was found; the position is looked up in df, so the
            // field goes after the row's field only when that field is top-level.
            insertAfterIndex = toInsertFormat.getFieldIndex(beforeField.getDataField()) + 1;
        }
        
        toInsertFormat.addField(field, insertAfterIndex);
        // The receiving section is expanded so the inserted field gets a row; otherwise findField
        // below could return -1.
        DataFieldSection addedTo = toInsertFormat.getParentSection();
        if(addedTo!= null)
            setCollapsedState(addedTo, false);
        populateFields();

        return findField(field);
    }
    
    /**
     * Row -1 means no selection: the new section is placed by addItem, after the last row.
     */
    public TableViewDataField  addSectionAfter(int index, String name) {        
        if(index == -1) {
            return addItem(name, DataTypeConstants.DESIGNER_SECTION_TYPE);
        }
        return addItemAfter(index, name, DataTypeConstants.DESIGNER_SECTION_TYPE);
    }

    /**
     * Same placement rules as addSectionAfter, for a field of the given type.
     */
    public TableViewDataField addFieldAfter(int index, String name, DesignerType type) {
        if(index == -1) {
            return addItem(name, type);
        }
        return addItemAfter(index, name, type);
    }

    /**
     * Creates a new item by name. If the row is an expanded section and canAddChild allows it,
     * insertAfterIndex stays 0 and the item becomes that section's first child. Otherwise it goes
     * right after the row's field in its parent's format, or in df. New sections are marked
     * expanded. Returns the new row, or null if the item gets no row.
     */
    public TableViewDataField addItemAfter(int index, String name, DesignerType type) {
        int insertAfterIndex = 0;
        DataFormat toInsertFormat = df;
        TableViewDataField beforeField = getField(index);
        
        if(beforeField.isSection() && (!isCollapsedState((DataFieldSection)beforeField.getDataField())) &&
           canAddChild(beforeField)) {
            
            DataFieldSection section = (DataFieldSection)beforeField.getDataField();
            toInsertFormat = section.getSectionFormat();
        } else {
            DataFieldSection section = beforeField.getParentSection();
            if(section != null) { // add to the parent section
                toInsertFormat = section.getSectionFormat();
            }
            insertAfterIndex = toInsertFormat.getFieldIndex(beforeField.getDataField()) + 1;
        }
        
        DataField fld = null;
        if(type.isSectionType()) {
            fld = toInsertFormat.addSection(name, insertAfterIndex);
            setCollapsedState((DataFieldSection)fld, false);
        } else {
            fld = toInsertFormat.addField(name, type, insertAfterIndex);
        }
        
        populateFields();
        return getTableViewDataField(fld);
    }

    /**
     * Extra veto for inserting inside an expanded section row; here it always allows it.
     */
    public boolean canAddChild(TableViewDataField beforeField) {
        return true;
    }

    /**
     * Places a new item after the last row. If that row is a section, expanded or not, the item is
     * appended inside it. Otherwise it is appended to the last row's parent section, or to df when
     * that row is top-level. Example: with rows A, S, S.x the item goes to the end of S's format.
     * The receiving section is then expanded.
     */
    private TableViewDataField addItem(String name, DesignerType type) {
        DataFormat addto = df;
        TableViewDataField lastTableField = (TableViewDataField)((tableViewFields.size() > 0) ? (tableViewFields.get(tableViewFields.size() - 1)) : null);
        if(lastTableField != null) {
            DataField lastFld = lastTableField.getDataField();
            if(lastFld instanceof DataFieldSection) {
                addto = ((DataFieldSection)lastFld).getSectionFormat();
            } else {
                TableViewDataField parent = lastTableField.getParentTableViewDataField();
                DataFieldSection lastParentSection = lastTableField.getParentSection();
                if(lastParentSection != null)
                    addto = lastParentSection.getSectionFormat();
            }
        }
        DataField fld = null;
        if(type.isSectionType()) {
            fld = addto.addSection(name);
            setCollapsedState((DataFieldSection)fld, false);
        } else {
            fld = addto.addField(name, type);
        }
        DataFieldSection parentSection = addto.getParentSection();
        if(parentSection != null) { // expand the section the item was added to
            setCollapsedState(parentSection, false);
        }
        populateFields();
        return getTableViewDataField(fld);
    }
    
    /**
     * Callers must ensure at least one row exists; with an empty list lastTableField is null.
     */
    private DataField getLastField() {
        TableViewDataField lastTableField = (TableViewDataField)((tableViewFields.size() > 0) ? (tableViewFields.get(tableViewFields.size() - 1)) : null);
        DataField lastFld = lastTableField.getDataField();
        return lastFld;
    }

    /**
     * Captures the model fields before a mutation, because rows are rebuilt afterwards and only
     * the field objects keep their identity.
     */
    DataField[] toDataFields(TableViewDataField[] tableFields) {
        DataField[] dataFields = new DataField[tableFields.length];
        for(int i = 0; i < tableFields.length; i++) {
            dataFields[i] = tableFields[i].getDataField();
        }
        return dataFields;
    }

    /**
     * Maps fields back to rows after a rebuild; a field that no longer has a row gives -1 in its
     * slot.
     */
    public int[] getFieldIndices(DataField[] fields) {
        int[] rows = new int[fields.length];
        for(int i = 0; i < fields.length; i++) {
            rows[i] = findField(fields[i]);
        }
        return rows;
    }
    
    /**
     * Returns null rather than failing when the field has no row.
     */
    public TableViewDataField getTableViewDataField(DataField fld) {
        int index = findField(fld);
        if(index != -1)
            return getField(index);
        return null;
    }
    
    /**
     * Matches by identity (==), not equals, scanning rows in order; returns -1 when the field has
     * no row.
     */
    public int findField(DataField fld) {
        int count = tableViewFields.size();
        for(int i = 0; i < count; i++) {
            TableViewDataField tableField = (TableViewDataField)tableViewFields.get(i);
            if(tableField.getDataField() == fld)
                return i;
        }
        return -1;
    }

    /**
     * Non-section fields never count as collapsed.
     */
    public boolean isCollapsedState(DataField sec) {
        if(sec instanceof DataFieldSection)
            return isCollapsedState((DataFieldSection)sec);
        return false;
    }
    
    /**
     * A section with no stored flag counts as collapsed, so sections start collapsed in each view
     * until something expands them.
     */
    public boolean isCollapsedState(DataFieldSection sec) {
        Object uiState = getUIStateManager().getUIState(sec, collapsePropStr);
        if(uiState == null) // initial state
            return true;
        return (Boolean)uiState;
    }

    public UIStateManager getUIStateManager() {
        return this.uiStateManager;
    }

    /**
     * Stores a Boolean under this view's key, which isCollapsedState later casts back.
     */
    public void setCollapsedState(DataFieldSection sec, boolean collapse) {
        getUIStateManager().setUIState(sec, collapsePropStr, collapse ? Boolean.TRUE : Boolean.FALSE);
        if(!collapse) { // if need to uncollapse, call getField(0) to resolve ref if any
            if(sec != null) {
                DataFormat sectionFormat = sec.getSectionFormat();
                // Only a section with at least one field has getField(0) called on its format.
                int fieldCount = sectionFormat.getFieldCount();
                if(fieldCount > 0) {
                    DataField fld = sectionFormat.getField(0);
                }
            }
        }
    }

    /**
     * Flips one section row and rebuilds; non-section rows return false and leave the rows
     * untouched.
     */
    public boolean toggleCollapse(int row) {
        TableViewDataField fld = getField(row);
        if(fld.isSection()) {
            DataFieldSection sec = (DataFieldSection)fld.getDataField();
            if(!isCollapsedState(sec)) {
                setCollapsedState(sec, true);
            } else {
                setCollapsedState(sec, false);
            }
            populateFields();
            return true;
        }
        return false;
    }

    /**
     * Returns true and rebuilds only when the flag actually changed from expanded to collapsed.
     */
    public boolean collapse(int row) {
        TableViewDataField fld = getField(row);
        if(fld.isSection()) {
            DataFieldSection sec = (DataFieldSection)fld.getDataField();
            if(!isCollapsedState(sec)) {
                setCollapsedState(sec, true);
                populateFields();
                return true;
            }
        }
        return false;
    }

    /**
     * Expands every collapsed ancestor so that fld gets a row, and rebuilds once at the end only
     * if some flag changed.
     */
    public boolean expandFieldPath(DataField fld) {
        if(expandFieldPath0(fld)) {
            populateFields();
            return true;
        }
        return false;
    }

    /**
     * Recurses up through enclosing sections and checks every one, because an expanded parent may
     * still sit inside a collapsed grandparent. Example: fld in S2 inside S1, with S1 collapsed
     * and S2 expanded; S2 is left alone, the recursion expands S1, and the result is true.
     */
    private boolean expandFieldPath0(DataField fld) {
        boolean toRet = false;
        DataFormat parentFormat = fld.getParentFormat();
        if(parentFormat != null) {
            DataFieldSection parentSection = parentFormat.getParentSection();
            if(parentSection != null) {
                if(isCollapsedState(parentSection)) {
                    setCollapsedState(parentSection, false);
                    toRet = true;
                }
                if(expandFieldPath0(parentSection)) 
                    toRet = true;
            }
        }
        return toRet;
    }

    /**
     * Returns true and rebuilds only when the section row was collapsed.
     */
    public boolean expand(int row) {
        TableViewDataField fld = getField(row);
        if(fld.isSection()) {
            DataFieldSection sec = (DataFieldSection)fld.getDataField();
            if(isCollapsedState(sec)) {
                setCollapsedState(sec, false);
                populateFields();
                return true;
            }
        }
        return false;
    }

    /**
     * An empty selection cannot move. Otherwise every selected row must be movable within its own
     * parent format.
     */
    public boolean canMoveUp(int[] rows) {
        if(rows.length == 0) return false;
        TableViewDataField[] fields = getFields(rows);
        for(int i = 0; i < fields.length; i++) {
            if(!canMoveUp(fields[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same rule as canMoveUp: an empty selection is false, and each row is checked against the end
     * of its own format.
     */
    public boolean canMoveDown(int[] rows) {
        if(rows.length == 0) return false;        
        TableViewDataField[] fields = getFields(rows);
        for(int i = 0; i < fields.length; i++) {
            if(!canMoveDown(fields[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Rows are processed from first to last so that adjacent selected siblings keep their order.
     * With siblings at positions 2 and 3, 2 swaps to 1 and then 3 to 2; in the opposite order they
     * would swap with each other. Returns the new rows of the moved fields.
     */
    public int[] moveUp(int[] rows) {
        TableViewDataField[] fields = getFields(rows);
        DataField[] dataFields = toDataFields(fields);
        for(int i = 0; i < fields.length; i++) {
            moveUp(fields[i]);
        }
        populateFields();        
        return getFieldIndices(dataFields);
    }

    /**
     * Processed from last to first for the same reason as moveUp: the lowest selected sibling
     * frees the slot for the one above it.
     */
    public int[] moveDown(int[] rows) {
        TableViewDataField[] fields = getFields(rows);        
        DataField[] dataFields = toDataFields(fields);
        for(int i = fields.length - 1; i >= 0; i--) {
            moveDown(fields[i]);
        }
        populateFields();        
        return getFieldIndices(dataFields);        
    }

    /**
     * An empty selection cannot move left; every row must have a parent row that canParent
     * accepts.
     */
    public boolean canMoveLeft(int[] rows) {
        if(rows.length == 0) return false;        
        TableViewDataField[] fields = getFields(rows);        
        for(int i = fields.length - 1; i >= 0; i--) {
            if(!canMoveLeft(fields[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Processed from last to first because each field is inserted right after its parent section.
     * With S holding a, b, moving b gives S, b and then moving a gives S, a, b, keeping the
     * original order.
     */
    public int[] moveLeft(int[] rows) {
        TableViewDataField[] fields = getFields(rows);
        DataField[] dataFields = toDataFields(fields);        
        for(int i = fields.length - 1; i >= 0; i--) {
            moveLeft(fields[i]);
        }
        populateFields();
        return getFieldIndices(dataFields);
    }

    /**
     * The target is the section at the same indent above the first selected row, and it must
     * accept every selected field. Only the first row's position picks the target.
     */
    public boolean canMoveRight(int[] rows) {
        if(rows.length > 0) {
            TableViewDataField sectionAbove = getSectionAbove(rows[0]);
            if(sectionAbove != null) {
                TableViewDataField[] fields = getFields(rows);
                for(int i = fields.length - 1; i >= 0; i--) {
                    if(!canParent(sectionAbove.getDataField(), fields[i].getDataField()))
                        return false;
                }
                return true;
            } 
        }
        return false;
    }
        
    /**
     * Appends every selected field to the end of the section above, in selection order, then
     * expands it so the moved rows stay visible. Returns null when there is no such section.
     */
    public int[] moveRight(int[] rows) {
        if(rows.length > 0) {
            TableViewDataField sectionAbove = getSectionAbove(rows[0]);
            if(sectionAbove != null) {
                TableViewDataField[] fields = getFields(rows);
                DataField[] dataFields = toDataFields(fields);
                for(int i = 0; i < fields.length; i++) {
                    transferField(fields[i], sectionAbove);
                }
                setCollapsedState((DataFieldSection)sectionAbove.getDataField(), false);
                populateFields();
                return getFieldIndices(dataFields);
            } 
        }
        return null;
    }

    /**
     * Looks at the row directly above and climbs its ancestors until it finds a section at this
     * row's indent. Example: for rows S(0), S.a(1), b(0), the row b finds S.a (indent 1), then its
     * parent S (indent 0), so S is returned. Row 0 has nothing above and returns null.
     */
    TableViewDataField getSectionAbove(int row) {
        int aboverow = row - 1;
        if(aboverow >= 0) {
            TableViewDataField fieldAbove = getFieldAbove(row);
            return getParentSectionWithIndent(fieldAbove, getField(row).getIndent());
        }
        return null;
    }

    /**
     * Matches on indent, not on identity, so the first section ancestor at that depth wins; it
     * returns null once the top row is passed.
     */
    TableViewDataField getParentSectionWithIndent(TableViewDataField fld, int indent) {
        if(fld.isSection() && (fld.getIndent() == indent)) {
            return fld;
        }
        TableViewDataField parent = fld.getParentTableViewDataField();
        if(parent != null) {
            return getParentSectionWithIndent(parent, indent);
        }
        return null;
    }

    /**
     * Removes the field from its own parent section's format, or from df for top-level rows, and
     * reports whether the format removed it.
     */
    boolean removeField(TableViewDataField fld) {
        DataFormat removeFrom = df;
        if(fld.getParentSection() != null) {
            removeFrom = fld.getParentSection().getSectionFormat();
        }
        return removeFrom.removeField(fld.getDataField());
    }
    
    /**
     * The field is added to the target only after a successful removal, so a failed removal leaves
     * the model unchanged. Added fields go to the end of the section's format.
     */
    boolean transferField(TableViewDataField fld, TableViewDataField childOf) {
        DataField toMoveFld = fld.getDataField();
        if(removeField(fld)) {
            DataFieldSection section = ((DataFieldSection) childOf.getDataField());
            section.getSectionFormat().addField(toMoveFld);
            return true;            
        }
        return false;
    }
    
    boolean canMoveUp(TableViewDataField fld) {
        return moveUp0(fld, true);
    }

    boolean moveUp(TableViewDataField fld) {
        return moveUp0(fld, false);        
    }

    /**
     * Shared by check and perform. Index 0 (already first) and -1 (not in the parent format) both
     * refuse. When performing, the result is swapField's.
     */
    boolean moveUp0(TableViewDataField fld, boolean onlyCheck) {
        DataField toMoveFld = fld.getDataField();
        DataFormat parentFormat = df;
        DataFieldSection parentSection = fld.getParentSection();
        if(parentSection != null) {
            parentFormat = parentSection.getSectionFormat();
        }

        int index = parentFormat.getFieldIndex(toMoveFld);
        if(index <= 0) {
            return false;
        }
        if(!onlyCheck) {
            return parentFormat.swapField(index, index - 1);
        }
        return true;
    }

    boolean canMoveDown(TableViewDataField fld) {
        return moveDown0(fld, true);
    }

    boolean moveDown(TableViewDataField fld) {
        return moveDown0(fld, false);
    }
    
    /**
     * Refuses at the last position of the parent format; otherwise it swaps with the next field,
     * or only reports true when checking.
     */
    boolean moveDown0(TableViewDataField fld, boolean onlyCheck) {
        DataField toMoveFld = fld.getDataField();
        DataFormat parentFormat = df;
        DataFieldSection parentSection = fld.getParentSection();
        if(parentSection != null) {
            parentFormat = parentSection.getSectionFormat();
        }
        
        int index = parentFormat.getFieldIndex(toMoveFld);
        if(index == parentFormat.getFieldCount() - 1) {
            return false;
        }
        if(!onlyCheck)
            return parentFormat.swapField(index, index + 1);
        return true;
    }
    
    
    boolean moveLeft(TableViewDataField fld) {
        return moveLeft0(fld, false);
    }

    boolean canMoveLeft(TableViewDataField fld) {
        return moveLeft0(fld, true);
    }
    
    /**
     * Moves the field out of its parent section to the position right after that section, in the
     * format one level up (df when the parent is top-level). The parent row must pass canParent.
     * Removal comes first, and if it fails nothing changes. Example: top level [S, c] with S
     * holding [a]; moving a gives [S, a, c] at index 1.
     */
    boolean moveLeft0(TableViewDataField fld, boolean onlyCheck) {
        DataField toMoveFld = fld.getDataField();
        TableViewDataField parentTableViewDataField = fld.getParentTableViewDataField();
        if(parentTableViewDataField != null && 
           canParent(parentTableViewDataField.getDataField(), fld.getDataField())) {
            if(onlyCheck) {
                return true;
            }
            DataFieldSection parentSection = (DataFieldSection)parentTableViewDataField.getDataField();
            if(!parentSection.getSectionFormat().removeField(toMoveFld)) {
                return false;
            }
            DataFormat parentsParentFormat = df;
            DataFieldSection parentsParentSection = parentTableViewDataField.getParentSection();
            if(parentsParentSection != null)
                parentsParentFormat = parentsParentSection.getSectionFormat();
            int parentIndex = parentsParentFormat.getFieldIndex(parentSection);
            parentsParentFormat.addField(toMoveFld, parentIndex + 1);
            return true;
        }
        return false;
    }
    
    /**
     * Rows must be valid indices into the current list; List.get throws otherwise.
     */
    TableViewDataField[] getFields(int[] rows) {
        TableViewDataField[] fields = new TableViewDataField[rows.length];
        for(int i = 0; i < rows.length; i++) {
            fields[i] = (TableViewDataField)tableViewFields.get(rows[i]);
        }
        return fields;
    }

    /**
     * Only the upper bound is checked; getSectionAbove calls this only for rows of 1 or more.
     */
    TableViewDataField getFieldAbove(int row) {
        int aboverow = row - 1;
        if(aboverow < tableViewFields.size()) {
            return (TableViewDataField)tableViewFields.get(aboverow);
        }
        return null;
    }

    /**
     * For a plain field only its own row is dropped, with no rebuild. Removing a section rebuilds
     * instead, because its descendant rows must go too. The row is dropped only if the format
     * removal succeeded.
     */
    public void removeField(int row) {
        TableViewDataField tableField = (TableViewDataField)tableViewFields.get(row);
        DataFieldSection parentSection = tableField.getParentSection();
        DataFormat parentFormat = df;
        if(parentSection != null) {
            parentFormat = parentSection.getSectionFormat();
        }
        if(parentFormat.removeField(tableField.getDataField()))
            tableViewFields.remove(tableField);
        if(tableField.getDataField() instanceof DataFieldSection) {
            populateFields();
        }
    }
    
    /**
     * With displayRoot, df is wrapped in a new section inside a throwaway "Root" format and shown
     * as row 0, with its fields at indent 1. df's parent section is then set to null, so the
     * methods here that climb getParentSection from df's fields (expandFieldPath0,
     * canParentFields, getCompatibleSiblingOrParentSection) stop at df.
     */
    public void populateFields() {
        tableViewFields.clear();
        if(displayRoot) {
            DataFormat root = new DataFormat("Root");
            DataFieldSection rootSection = df.createSection(df.getName(), df);
            rootSection.setRepeating(false);
            rootSection.setOptional(false);
            root.addSection(rootSection);
            df.setParentSection(null);
            TableViewDataField tableViewDataField = new TableViewDataField(this, rootSection, 0, null);
            tableViewFields.add(tableViewDataField);
            populateFields(df, tableViewDataField, 1);
        } else
            populateFields(df, null, 0);
    } 

    /**
     * A field gets a row only if it is visible under showHidden, enabled under showDisabled, and
     * accepted by the filter. Rejecting a section also drops its whole subtree, because recursion
     * happens only for added rows. Children of collapsed sections are skipped, and indent grows by
     * one per nesting level.
     */
    private void populateFields(DataFormat df, TableViewDataField parent, int indent) {
        int fldCount = df.getFieldCountAvailable();
        for(int i = 0; i < fldCount; i++) {
            DataField fld = df.getField(i);
            if((!fld.isHidden() || showHidden) && 
               (fld.isEnabled() || showDisabled)) {
                if((filter == null) || filter.isMatch(fld)) {
                    TableViewDataField tableViewDataField = new TableViewDataField(this, fld, indent, parent);
                    tableViewFields.add(tableViewDataField);
                    if(fld instanceof DataFieldSection) {
                        DataFieldSection section = (DataFieldSection)fld;
                        if(!isCollapsedState(section)) {
                            DataFormat sectionFormat = section.getSectionFormat();
                            int childCount = sectionFormat.getFieldCount();
                            populateFields(sectionFormat, tableViewDataField, indent + 1);
                        }
                    }
                }
            }
        }
    }
    
    public DataFormat getDataFormat() {
        return df;
    }

    public int getFieldCount() {
        return tableViewFields.size();
    }

    /**
     * Returns the live row list, not a copy, so it changes on every rebuild.
     */
    public List getFields() {
        return tableViewFields;
    }
    
    /**
     * Returns null for out-of-range indices, including -1; several callers here dereference the
     * result directly, so they rely on a valid row.
     */
    public TableViewDataField getField(int i) {
        if (i >= 0 && i < tableViewFields.size())
            return (TableViewDataField) tableViewFields.get(i);
        return null;
    }

    /**
     * if the level is 0 and sec is null, then it will collapse the root level
     * if the level is 0 and sec is not null, then it will collapse the sub sections
     */
    public void collapse(DataFieldSection sec, int level, boolean collapse) {
        collapseSubSections(sec, level, collapse);
        if(sec != null) {
            setCollapsedState(sec, collapse);
        }
    }

    /**
     * Walks the subtree and sets flags only where the remaining level is 0 or less, with level
     * dropping by one per depth. With level 1, direct children keep their flags while
     * grandchildren and deeper are set; with level 0, every descendant is set. When expanding,
     * reference sections with no available fields are skipped along with their subtree.
     */
    private void collapseSubSections(DataFieldSection sec, int level, boolean collapse) {
        DataFormat dataFormat = (sec == null) ? df :
            sec.getSectionFormat();

        for(int i = 0; i < dataFormat.getFieldCountAvailable(); i++) {
            DataField fld = dataFormat.getField(i);
            if(fld instanceof DataFieldSection) {
                DataFieldSection childSec = (DataFieldSection)fld;
                DataFormat childFormat = childSec.getSectionFormat();
                if(collapse || !childFormat.isReference() || childFormat.getFieldCountAvailable() > 0) {
                    if(level <= 0) {
                        setCollapsedState(childSec, collapse);
                    }
                    collapseSubSections(childSec, level - 1, collapse);
                }
            }
        }
    }

    /**
     * Sets the flag of each descendant section that is an instance of cls (or any section when cls
     * is null) and has at least one available field. Recursion continues below each visited
     * section. The section passed in is not changed itself, and no rebuild happens here.
     */
    public void collapse(DataFieldSection sec, Class cls,
                         boolean collapse) {
        DataFormat dataFormat = (sec == null) ? df :
            sec.getSectionFormat();

        for(int i = 0; i < dataFormat.getFieldCountAvailable(); i++) {
            DataField fld = dataFormat.getField(i);
            if(fld instanceof DataFieldSection) {
                DataFieldSection childSec = (DataFieldSection)fld;
                //
                // when collapsing, also visit reference sections even if
                // they have not been resolved
                //
                if(collapse || !childSec.getSectionFormat().isReference()) {
                    if((cls == null || cls.isInstance(fld)) && childSec.getSectionFormat().getFieldCountAvailable() > 0) {
                        setCollapsedState((DataFieldSection)fld, collapse);
                    }
                    collapse((DataFieldSection)fld, cls, collapse);
                }
            }
        }
    }

    /**
     * Applies collapse or expand to every section under df; callers must call populateFields to
     * see the result.
     */
    public void collapseAll(boolean collapse) {
        collapse(null, DataFieldSection.class, collapse);
    }
    
    public void collapseAll(DataFieldSection sec, boolean collapse) {
        collapse(sec, DataFieldSection.class, collapse);
    }

    /**
     * Builds the default matcher from the find dialog's properties.
     */
    public DataField find(DataField startFld, FindProperties props) {
        return find(startFld, new DefaultDataFieldMatcher(props));
    }

    /**
     * Any direction other than "Search.Direction.Up", including an absent property, searches
     * downward.
     */
    public DataField find(DataField startFld, DataFieldMatcher matcher) {
        boolean searchDown = true;
        
        if("Search.Direction.Up".equals(matcher.getProperty("Search.Direction")))
            searchDown = false;

        if(searchDown)
            return findNext(startFld, matcher);
        else
            return findPrevious(startFld, matcher);
    }
    
    public DataField findPrevious(DataField startFld,
                                  FindProperties props) {
        return findPrevious(startFld, new DefaultDataFieldMatcher(props));
    }

    /**
     * "Search.Collapsed" defaults to true, meaning the whole model is searched rather than only
     * the current rows.
     */
    public DataField findPrevious(DataField startFld,
                                  DataFieldMatcher matcher) {
        boolean searchCollapsed = FindProperties.toBooleanValue(matcher.getProperty("Search.Collapsed"), true);
        if(searchCollapsed) {
            return findPreviousAll(startFld, matcher);
        } else {
            return findPreviousInView(startFld, matcher);
        }
    }
    
    public DataField findNext(DataField startFld,
                              FindProperties props) {
        return  findNext(startFld, new DefaultDataFieldMatcher(props));
    }
    
    /**
     * Same switch as findPrevious: model-wide by default, current rows only when
     * "Search.Collapsed" is false.
     */
    public DataField findNext(DataField startFld,
                              DataFieldMatcher matcher) {
        boolean searchCollapsed = FindProperties.toBooleanValue(matcher.getProperty("Search.Collapsed"), true);
        if(searchCollapsed) {
            return findNextAll(startFld, matcher);
        } else {
            return findNextInView(startFld, matcher);
        }
    }
    
    /**
     * Returns null only when all three attempts fail.
     */
    public DataField findNextAll(DataField startFld,
                                 DataFieldMatcher matcher) {
        // search after the start field first, then wrap around from the top
        DataField fld = searchFrom(startFld, matcher);
        if(fld == null)
            fld = searchTill(startFld, matcher);
        if(fld == null) {
            // fall back to looking up the search text as a qualified field name
            String text = (String)matcher.getProperty("Search.Text");
            fld = getDataFormat().getQualifiedField(text, true);
        }
        return fld;
    }
    
    /**
     * With startFld null both blocks are skipped and null is returned, so findNextAll moves on to
     * searchTill. That scan covers all of df, because no field equals null. Ignored fields are
     * skipped before being tested.
     */
    public DataField searchFrom(DataField startFld, DataFieldMatcher matcher) {
        // 1. check if startFld is a section and if so, check all its children first
        // 2. check all its siblings after the startFld
        
        if((startFld instanceof DataFieldSection)) {
            DataFormat subFormat = ((DataFieldSection)startFld).getSectionFormat();
            for(Iterator it = subFormat.inOrderIterator(0); it.hasNext(); ) {
                DataField fld = (DataField)it.next();
                if(matcher.shouldIgnore(fld)) {
                    continue;
                }
                if(matcher.isMatch(fld)) {
                    return fld;
                }
            }
        } 
        if(startFld != null) {
            DataFormat parentFormat = startFld.getParentFormat();
            int startIndex = parentFormat.getFieldIndex(startFld) + 1;
            for(Iterator it = parentFormat.inOrderIterator(startIndex); it.hasNext(); ) {
                DataField fld = (DataField)it.next();
                if(matcher.shouldIgnore(fld)) {
                    continue;
                }
                if(matcher.isMatch(fld)) {
                    return fld;
                }
            }
        }
        return null;
    }

    /**
     * Together with searchFrom this wraps around: everything from the top of df up to, but not
     * including, startFld.
     */
    public DataField searchTill(DataField startFld, DataFieldMatcher matcher) {
        // search from the top of the format until the start field is reached
        for(Iterator it = df.inOrderIterator(0); it.hasNext(); ) {
            DataField fld = (DataField)it.next();
            if(fld == startFld) {
                break;
            }
            if(matcher.shouldIgnore(fld)) {
                continue;
            }
            if(matcher.isMatch(fld)) {
                return fld;
            }
        }
        return null;
    }
    
    /**
     * Upward search uses the current rows in both modes, so fields under collapsed sections are
     * not visited.
     */
    public DataField findPreviousAll(DataField startFld, 
                                     DataFieldMatcher matcher) {
        return findPreviousInView(startFld, matcher);
    }

    /**
     * Scans rows above startFld from the nearest upward, then wraps to the bottom and scans down
     * to just below startFld; startFld's own row is never tested. If startFld has no row, the
     * index is -1, the first loop is empty, and the second covers every row from the bottom.
     */
    public DataField findPreviousInView(DataField startFld, 
                                        DataFieldMatcher matcher) {
        int index = (startFld == null) ? 0 : getDataFieldIndex(startFld);
        for(int i = index - 1; i >= 0 && i < tableViewFields.size(); i--) {
            TableViewDataField tableViewDataField = (TableViewDataField)tableViewFields.get(i);
            DataField fld = tableViewDataField.getDataField();
            if(matcher.shouldIgnore(fld)) {
                continue;
            }
            if(matcher.isMatch(fld)) {
                return fld;
            }
        }
        for(int i = tableViewFields.size() - 1; i > index; i--) {
            TableViewDataField tableViewDataField = (TableViewDataField)tableViewFields.get(i);
            DataField fld = tableViewDataField.getDataField();
            if(matcher.shouldIgnore(fld)) {
                continue;
            }
            if(matcher.isMatch(fld)) {
                return fld;
            }
        }
        return null;
    }
    
    /**
     * Scans from the row after startFld to the end, then wraps from row 0 to the row just before
     * startFld. Example: startFld at row 3 gives index 4, so rows 4 to the end are checked, then
     * rows 0 to 2. A null or row-less startFld gives index 0, and every row is scanned once.
     */
    public DataField findNextInView(DataField startFld, 
                                    DataFieldMatcher matcher) {
        int index = (startFld == null) ? 0 : getDataFieldIndex(startFld) + 1;
        for(int i = index; i < tableViewFields.size(); i++) {
            TableViewDataField tableViewDataField = (TableViewDataField)tableViewFields.get(i);
            DataField fld = tableViewDataField.getDataField();
            if(matcher.shouldIgnore(fld)) {
                continue;
            }
            if(matcher.isMatch(fld)) {
                return fld;
            }
        }
        for(int i = 0; i < index - 1; i++) {
            TableViewDataField tableViewDataField = (TableViewDataField)tableViewFields.get(i);
            DataField fld = tableViewDataField.getDataField();
            if(matcher.shouldIgnore(fld)) {
                continue;
            }
            if(matcher.isMatch(fld)) {
                return fld;
            }
        }
        return null;
    }
    
    /**
     * Same identity-based lookup as findField.
     */
    public int getDataFieldIndex(DataField fld) {
        for(int i = 0; i < tableViewFields.size(); i++) {
            TableViewDataField tableViewDataField = (TableViewDataField)tableViewFields.get(i);
            if(tableViewDataField.getDataField() == fld) 
                return i;
        }
        return -1;

    }

    /**
     * Any text containing "?xml" anywhere is treated as XML.
     */
    private boolean isXML(String dstData) {
        // for now, simple check for ?xml
        if(dstData.indexOf("?xml") != -1) {
            return true;
        }
        return false;
    }
    
    /**
     * Any text that is not XML and not taken by handleCustom goes to the CSV importer.
     */
    private boolean isCSV(String dstData) {
        return true;
    }
    
    /**
     * Delegates to CSVFieldsImporter, which adds problems to errors and returns the created
     * fields.
     */
    private List pasteCSV(String dstData, DataFormat nf, int index, List errors) {
        CSVFieldsImporter fieldsImporter = new CSVFieldsImporter();
        return fieldsImporter.pasteCSV(dstData, nf, index, errors);
    }

    /**
     * Search methods call shouldIgnore before isMatch for each candidate, and read direction,
     * scope and fallback text through getProperty.
     */
    public interface DataFieldMatcher extends DataFieldFilter {
        boolean shouldIgnore(DataField fld);
        Object getProperty(String name);
        void setSearchText(String searchText);
    }
    
    /**
     * filter2 is not consulted when filter1 already matches.
     */
    public static class OrDataFieldFilter implements DataFieldFilter {
        DataFieldFilter filter1;
        DataFieldFilter filter2;
        
        public OrDataFieldFilter(DataFieldFilter filter1, DataFieldFilter filter2) {
            this.filter1 = filter1;
            this.filter2 = filter2;
        }

        public boolean isMatch(DataField fld) {
            if(filter1.isMatch(fld) || filter2.isMatch(fld)) {
                return true;
            }
            return false;
        }
    }
    
    /**
     * filter2 is not consulted when filter1 already rejects.
     */
    public static class AndDataFieldFilter implements DataFieldFilter {
        DataFieldFilter filter1;
        DataFieldFilter filter2;
        
        public AndDataFieldFilter(DataFieldFilter filter1, DataFieldFilter filter2) {
            this.filter1 = filter1;
            this.filter2 = filter2;
        }

        public boolean isMatch(DataField fld) {
            if(filter1.isMatch(fld) && filter2.isMatch(fld)) {
                return true;
            }
            return false;
        }
    }
    
    /**
     * Flags are read once from FindProperties at construction. Only getProperty reads props live,
     * so later changes affect direction, scope and findNextAll's fallback text, but not these
     * flags.
     */
    public static class DefaultDataFieldMatcher implements DataFieldMatcher {
        boolean matchCase             = false;
        boolean shouldSearchName      = false;
        boolean shouldSearchDetailName= false;
        boolean shouldSearchAliasName = false;
        boolean shouldSearchDesc      = false;
        boolean exact                 = false;
        boolean ignoreOptionalFields  = false;
        boolean ignoreDisabledFields  = false;
        boolean ignoreHiddenFields    = false;
        String searchText = null;
        FindProperties props;

        private boolean qualifiedName;
        private boolean shouldSearchAttribute;
        boolean searchXPath    = true;
        
        /**
         * Defaults: plain and detailed names are searched, while attributes, alias and description
         * are not. Matching is substring and case-insensitive, and nothing is ignored.
         */
        public DefaultDataFieldMatcher(FindProperties props) {
            this.props            = props;
            this.searchText       = (String) props.get("Search.Text");
            this.exact            = props.getBooleanProperty ("Search.Criteria.MatchWord", false);
            this.matchCase        = props.getBooleanProperty ("Search.Criteria.MatchCase", false);
            this.shouldSearchName = props.getBooleanProperty ("Search.Name", true);
            this.shouldSearchAttribute = props.getBooleanProperty ("Search.Attribute", false);
            this.shouldSearchDetailName = props.getBooleanProperty ("Search.DetailName", true);
            this.shouldSearchAliasName = props.getBooleanProperty ("Search.AliasName", false);
            this.shouldSearchDesc = props.getBooleanProperty ("Search.Description", false);
            this.ignoreOptionalFields = props.getBooleanProperty ("Search.Ignore.Optional", false);
            this.ignoreDisabledFields = props.getBooleanProperty ("Search.Ignore.Disabled", false);
            this.ignoreHiddenFields   = props.getBooleanProperty("Search.Ignore.Hidden", false);
        }

        public Object getProperty(String name) {
            return this.props.get(name);
        }

        public String getSearchText() {
            return searchText;
        }
        
        public void setSearchText(String searchText) {
            this.searchText = searchText;
        }

        /**
         * Each ignore option rejects only its own kind: optional, disabled or hidden fields.
         */
        public boolean shouldIgnore(DataField fld) {
            if(ignoreOptionalFields && fld.isOptional())
                return true;
            if(ignoreDisabledFields && !fld.isEnabled())
                return true;
            if(ignoreHiddenFields && fld.isHidden())
                return true;
            return false;
        }
        
        /**
         * Tests each enabled criterion in turn, and the first hit wins. Search text containing '.'
         * is also compared with the qualified name. Text containing '/' has slashes turned into
         * dots first, so "a/b" is compared as "a.b" against the qualified name. Falls back to
         * isCustomizedMatch.
         */
        public boolean isMatch(DataField fld) {
            if(shouldSearchName) {
                if(isMatch(fld.getName(), searchText))
                    return true;
            }
            if(shouldSearchAttribute) {
                FieldAttributes fieldAttributes = fld.getFieldAttributes();
                List attribs = fieldAttributes.getAttributes();
                if(attribs != null) {
                    for(int i = 0; i < attribs.size(); i++) {
                        FieldAttributes.FieldAttribute fieldAttribute = (FieldAttributes.FieldAttribute)attribs.get(i);
                        if(isMatch(fieldAttribute.getValue(), searchText)) {
                            return true;
                        }
                    }
                }
            }
            if(shouldSearchName && (searchText.indexOf('.') != -1)) {
                if(isMatch(fld.getQualifiedName(), searchText))
                    return true;
            }
            if(shouldSearchName && (searchText.indexOf('/') != -1)) {
                String newText = searchText.replace('/','.');
                if (newText.startsWith("/"))
                    newText = newText.substring(1);
                if(isMatch(fld.getQualifiedName(), newText))
                    return true;
            }
            if(shouldSearchDetailName) { 
                if(isMatch(fld.getDetailedName(), searchText))
                    return true;
            }
            if(shouldSearchAliasName) {
                if(isMatch(fld.getAliasName(), searchText))
                    return true;
            }
            if(shouldSearchName && qualifiedName) {
                if(isMatch(fld.getQualifiedName(), searchText))
                    return true;
            }
            if(shouldSearchDesc) {
                if(isMatch(fld.getDescription(), searchText))
                    return true;
            }
            return isCustomizedMatch(fld);
        }

        /**
         * Extra matching rule tried last, after all built-in criteria fail; here it never matches.
         */
        protected boolean isCustomizedMatch(DataField fld) {
            return false;
        }
        
        /**
         * A null field text never matches. Without matchCase both sides are lower-cased. exact
         * needs whole-string equality; otherwise a substring is enough, and empty search text
         * matches any non-null text. Example: "OrderId" against "der" matches as a substring but
         * not with exact.
         */
        public boolean isMatch(String findIn, String search) {
            if(findIn == null) return false;
            if(!matchCase) {
                findIn = findIn.toLowerCase();
                search = search.toLowerCase();
            }
            if(exact) {
                return findIn.equals(search);
            } else {
                if( (findIn.indexOf(search) != -1) || 
                    (search.length() == 0) ) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Clones the whole format, resolves references in the clone, and prunes it down to the
     * selected fields by qualified name. Returns null when no selected field qualifies.
     */
    public DataFormat cloneRows(int[] rows) {
        TableViewDataField[] fields = getFields(rows);

        DataField[] dataFields = toDataFields(fields);

        Set nameSet = new HashSet();

        for(int i = 0; i < dataFields.length; i++) { // get the qualified names of all fields
            if(isStandAloneField(dataFields[i]))
                nameSet.add(dataFields[i].getQualifiedName());

        }
        if(nameSet.size() > 0) { // some field exists
            DataFormat clonedFormat = (DataFormat)df.clone();
            clonedFormat.resolveAllReferences();
            retainFields(clonedFormat, nameSet, true);
            return clonedFormat;
        }
        return null;
    }

    /**
     * Uses List.indexOf, so the row must be in the current list; rows from before a rebuild give
     * -1 unless their equals says otherwise.
     */
    public int  getFieldIndex(TableViewDataField newField)  {
        return tableViewFields.indexOf(newField);
    }

    /**
     * Keeps only fields whose qualified names are in nameSet, consuming each name on its first
     * match, so a later field with the same name is dropped. An unselected section is pruned
     * recursively, its surviving children are inserted at its position, and the section is then
     * removed. Example: [S[a, b], c] with {"S.b", "c"} becomes [b, c]. With
     * alwaysRetainSectionChildren, a selected section is kept whole.
     */
    private void retainFields(DataFormat dataFormat, 
                              Set nameSet, boolean alwaysRetainSectionChildren) {
        int fieldCountAvailable = dataFormat.getFieldCountAvailable();
        // resolve the fields if any references
        if(fieldCountAvailable > 0) {
            try {
                DataField fld = dataFormat.getField(0);                
            } catch(Exception e) {
                // ignore. Here we simply take out the field without knowing it
            }
        }
        // The fields are copied into a separate list first, because the loop below inserts into
        // and removes from dataFormat.
        List availableFields = new ArrayList();
        List parentFormats   = new ArrayList();
        for(int i = 0; i < dataFormat.getFieldCountAvailable(); i++) {
            DataField fld = dataFormat.getField(i);
            availableFields.add(fld);
        }
        for(int i = 0; i < availableFields.size(); i++) {
            DataField fld = (DataField)availableFields.get(i);
            String qualifiedName = fld.getQualifiedName();
            if(fld instanceof DataFieldSection) {
                DataFieldSection section = (DataFieldSection)fld;
                DataFormat sectionFormat = section.getSectionFormat();
                if(!nameSet.contains(qualifiedName)) { // check the children for matching anyway               
                    retainFields(sectionFormat, nameSet, alwaysRetainSectionChildren);
                    if(sectionFormat.getFieldCountAvailable() > 0) {
                        int sectionIndex = dataFormat.getFieldIndex(fld);
                        for(int j = 0; j < sectionFormat.getFieldCountAvailable(); j++) { // if reference, will get the child fields too
                            DataField toAdd = sectionFormat.getField(j);
                            dataFormat.addField(toAdd, sectionIndex + j);
                        }
                    }
                    dataFormat.removeField(section);
                } else {
                    nameSet.remove(qualifiedName);
                    /* If the field itself is selected, we do not have to retain
                     * child fields except for the top level. When a section is 
                     * selected, all of its children are selected anyway
                     */
                    if(! alwaysRetainSectionChildren) {
                        retainFields(sectionFormat, nameSet, alwaysRetainSectionChildren);
                    }
                }
            } else {
                if(!nameSet.contains(qualifiedName)) {
                    dataFormat.removeField(fld);
                } else {
                    nameSet.remove(qualifiedName);
                }
            }
        }
    }

    /**
     * Builds both clipboard texts on a UIWorker, and the worker's finished() puts them on the
     * clipboard. The calling thread polls every 100 ms and stops once getValue is non-null. It
     * calls interrupt at i = 30, 60 and 90 and stop at i = 50.
     */
    public void copyRows(final int[] rows) {
        UIWorker worker = new UIWorker(new UIWork(){
                String specialtext;
                String genericText;
                
                // The generic text is returned so that the polling loop sees a non-null value once
                // both texts exist.
                public Object construct() {
                    specialtext = copyRowsSpecial(rows);
                    genericText = copyRowsGeneric(rows);
                    return genericText;
                }
                public void finished() {
                    DesignerProt.copyToClipboard(specialtext, genericText);
                }
        });
        
        worker.start();
        for(int i = 0; i < 100; i++) { // 10 seconds max
            try {
                Thread.sleep(100);
            } catch(InterruptedException e) {
                // ignore
            }
            if(worker.getValue() != null)
                break;
            if(i > 0 && i%30 == 0) {
                worker.interrupt();
            }
            if(i > 0 && i%50 == 0) {
                worker.stop();
            }
        }
    }
    
    /**
     * Removes fields already inside another selected section before writing, so a selected section
     * and its selected children are written once. Example: selecting S and S.a writes only S.
     */
    public String copyRowsGeneric(int[] rows) {
        TableViewDataField[] fields = getFields(rows);        
        DataField[] dataFields = toDataFields(fields);
        DataField[] uniqueFields = toUniqueFields(dataFields);
        return writeFieldsGeneric(uniqueFields);
    }

    /**
     * A fixed "\n" line separator is set, so the XML text uses the same line breaks on every
     * platform.
     */
    String writeFieldsGeneric(DataField[] dataFields) {
        StringBuffer buffer = new StringBuffer();
        DataFormatCopier writer = new DataFormatCopier();
        writer.setProperty("line.separator", "\n");
        writer.startXML(buffer);
        writer.startFields(buffer);
        for(int i = 0; i < dataFields.length; i++) {
            DataField fld = dataFields[i];
            if(fld instanceof DataFieldSection) {
                DataFieldSection section = (DataFieldSection)fld;
                writer.writeSection(section, buffer);
            } else {
                writer.writeField(fld, buffer);
            }
        }
        writer.endFields(buffer);
        return buffer.toString();
    }

    /**
     * Keeps the selection order and drops any field covered by another selected section.
     */
    private DataField[] toUniqueFields(DataField[] dataFields) {
        List uniqueFields = new ArrayList();
        for(int i = 0; i < dataFields.length; i++) {
            DataField dataField = dataFields[i];
            if(!isFieldCovered(dataFields, dataField)) {
                uniqueFields.add(dataField);
            }
        }
        return (DataField[])uniqueFields.toArray(new DataField[uniqueFields.size()]);
    }

    /**
     * A field is covered when some other selected section's format contains it.
     */
    private boolean isFieldCovered(DataField[] dataFields, DataField dataField) {
        for(int j = 0; j < dataFields.length; j++) {
            DataField field = dataFields[j];
            if((field != dataField)&&(field instanceof DataFieldSection)) { // copy only comprehensive fields
                DataFieldSection sec = (DataFieldSection)field;
                if(sec.getSectionFormat().contains(dataField, true)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Tries the special format first and falls back to pasteAfterGeneric only when nothing was
     * inserted; pasteAfterGeneric returns an empty array in this class.
     */
    public DataField[] pasteAfter(int row, DesignUIContext cxt) {
        DataField[] fields = pasteAfterSpecial(row, cxt);
        if(fields != null && fields.length > 0) {
            return fields;
        }
        return pasteAfterGeneric(row);
    }

    /**
     * Reads the system clipboard in priority order: encrypted text flavor, encrypted XML flavor,
     * XML flavor, then plain string; encrypted content is decrypted as UTF-8. Returns null for an
     * empty clipboard or when reading fails, after printing the stack trace.
     */
    String getGenericContent() {
        try {
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            
            Transferable content = clipboard.getContents(null);
            
            if (content == null) {
                return null;
            }

            if (content.isDataFlavorSupported(VolanteEncryptedXMLSelection.ENCRYPTED_TEXT_FLAVOR)) {
                InputStream stream = 
                    (InputStream)content.getTransferData(VolanteEncryptedXMLSelection.ENCRYPTED_TEXT_FLAVOR);
                String dstData = DesignerProt.decryptString(stream, "utf-8");
                return dstData;
            } else if (content.isDataFlavorSupported(VolanteEncryptedXMLSelection.ENCRYPTED_XML_FLAVOR)) {
                InputStream stream = 
                    (InputStream)content.getTransferData(VolanteEncryptedXMLSelection.ENCRYPTED_XML_FLAVOR);
                String dstData = DesignerProt.decryptString(stream, "utf-8");
                return dstData;
            } else if (Flavors.isXMLFlavorSupported(content)) {
                String dstData = Flavors.getXMLFlavorData(content);
                return dstData;
            } else {
                String dstData = (String) content.getTransferData(DataFlavor.stringFlavor);
                return dstData;
            }
        }catch (UnsupportedFlavorException e) {
            e.printStackTrace();    
            return null;
        } catch (IOException e) {
            e.printStackTrace();    
            return null;
        } catch (SerialException e) {
            e.printStackTrace();    
            return null;
        }
    }

    /**
     * Returns no fields; the clipboard parsing lives in pasteAfterGenericImpl.
     */
    public DataField[] pasteAfterGeneric(int row) {
        return new DataField[0];
    }

    /**
     * Picks the target format. Row -1 means end of df with index -1. A section row pastes into
     * that section with index -1, collapsed or not. Any other row pastes right after that field in
     * its parent's format. XML is read by DataFormatCopier; other text goes to handleCustom, then
     * CSV. Any other exception is logged and gives an empty array.
     */
    protected DataField[] pasteAfterGenericImpl(int row) {
        try {
            String dstData = getGenericContent();
            if (dstData == null) return new DataField[0];
            DataFormat nf = df;
            int index = -1;
            
            if(row != -1) {
                TableViewDataField beforeField = getField(row);
                if(beforeField.isSection()) {
                    DataFieldSection section = (DataFieldSection)beforeField.getDataField();
                    nf = section.getSectionFormat();
                } else {
                    DataFieldSection section = beforeField.getParentSection();
                    if(section != null) { // add to the parent section
                        nf = section.getSectionFormat();
                    }
                    index = nf.getFieldIndex(beforeField.getDataField()) + 1;
                }
            }
            
            // Starts as an empty list, so toArray below still works when no branch produced
            // fields.
            List newFields = Collections.EMPTY_LIST; 
            if(isXML(dstData)) {
                try {
                StringReader stringStream = new StringReader(dstData);
                DataFormatCopier reader = new DataFormatCopier();
                newFields = reader.readFields(nf, index, stringStream);
                populateFields();
                } catch(Exception e) {
                    DetailMessagePane.showDetailErrorMessage(null, "Error importing fields", e);
                    populateFields();
                }
            } else {
                List errors = new ArrayList();
                newFields = handleCustom(dstData, nf, index, errors);
                if (newFields != null) {
                    populateFields();
                    showErrors(errors);
                } else if(isCSV(dstData)) {
                    newFields = pasteCSV(dstData, nf, index, errors);
                    populateFields();
                    showErrors(errors);
                }
            }
            DataField[] insertedFields = (DataField[]) newFields.toArray(new DataField[newFields.size()]);
            ensureParentExpanded(insertedFields);
            return insertedFields;
        } catch (Exception exc) {
            log.debug("Error reading clipboard", exc);
        }
        return new DataField[0];
    }

    /**
     * Shows one line per error, using toString; nothing is shown when the list is empty.
     */
    private void showErrors(List errors) {
        if(errors.size() > 0) {
            StringBuffer errorBuffer = new StringBuffer();
            for(int i = 0; i < errors.size(); i++) {
                Object err = errors.get(i);
                errorBuffer.append(err.toString() + "\n");
            }                        
            DetailMessagePane.showDetailErrorMessage(null, "Error importing fields", "Import Errors", errorBuffer.toString());
        }
    }

    /**
     * Returning null means the text was not handled and CSV import runs next. Any non-null list,
     * even an empty one, stops that fallback.
     */
    protected List handleCustom(String dstData, DataFormat toInsertFormat, int insertAfterIndex, List errors) {
        return null;
    }
    
    /**
     * Only the first inserted field's parent is checked.
     */
    private void ensureParentExpanded(DataField[] insertedFields) {
        if(insertedFields.length > 0) {
            DataField dataField = insertedFields[0];
            ensureParentExpanded(dataField);
        }
    }

    /**
     * Expands only the immediate parent section, not higher ancestors as expandFieldPath does, and
     * rebuilds only when the flag changed.
     */
    private void ensureParentExpanded(DataField dataField) {
        DataFormat parentFormat = dataField.getParentFormat();
        if(parentFormat != null) {
            DataFieldSection section = parentFormat.getParentSection();
            if(section != null) {
                if(isCollapsedState(section)) {
                    setCollapsedState(section, false);
                    populateFields();
                }
            }
        }
    }
    
    /**
     * Needs createDataFormatXML to return a writer, and it returns null here, so this gives null.
     * Otherwise the selected rows are cloned and pruned, passed through createDataFormat, and
     * written with writeFieldsSpecial using "\n" line breaks.
     */
    public String copyRowsSpecial(int[] rows) {
        DataFormatXML xmlWriter = createDataFormatXML();
        if(xmlWriter != null) {
            try {
                DataFormat df = cloneRows(rows);
                if(df == null)
                    return null;
                
                df = createDataFormat(df);

                xmlWriter.setProperty("line.separator", "\n");
                StringBuffer buffer = xmlWriter.writeFieldsSpecial(df, null);
                return buffer.toString();
            } catch(SerialException e) {
                e.printStackTrace();    
                return null;
            }
        }
        return null;
    }

    /**
     * A target format plus a position in it; index stays -1 when built from a format alone.
     */
    static class InsertLocation {
        DataFormat df;
        int index = -1;
        
        public InsertLocation(DataFormat df, int index) {
            this.df = df;
            this.index = index;
        }

        /**
         * Points right after fld in its own parent format.
         */
        public InsertLocation(DataField fld) {
            this.df = fld.getParentFormat();
            this.index = df.getFieldIndex(fld) + 1;
        }
         
        public InsertLocation(DataFormat df) {
            this.df = df;
        }

        public DataFormat getDataFormat() {
            return df;
        }

        public int getIndex() {
            return index;
        }
    }
    
    /**
     * Needs createDataFormatXML to return a reader, and it returns null here, so this gives an
     * empty array. Otherwise clipboard text is parsed into a fresh source format using the
     * designer's serialization context. The target starts right after the selected row, even a
     * section row, or df with index -1. It climbs via findSuitableParent until the enclosing
     * section accepts all fields. Serial and flavor errors give an empty array silently.
     */
    public DataField[] pasteAfterSpecial(int row, DesignUIContext cxt) {
        DataFormatXML xmlReader = createDataFormatXML();
        if(xmlReader != null) {
            try {
                String dstData = DesignerProt.getStringFromClipboard();
                if(dstData != null && dstData.length() > 0) {
                    DataFormat srcFormat = createDataFormat(null);
                    DataFormat fmt = getDataFormat();
                    InsertLocation insertLocation = new InsertLocation(fmt);
                    DataField fld = null;
                    if(row != -1) {
                        fld = getField(row).getDataField();
                    }
                    if(fld != null) // insert after the selected field
                        insertLocation = new InsertLocation(fld);

                    StringReader reader = new StringReader(dstData);
                    xmlReader.readFieldsSpecial(srcFormat, reader, cxt.getDesigner().createSerializationContext(cxt.getCurrentElement()));
                    DataField[] toAddFields = (DataField[])srcFormat.getFields().toArray(new DataField[srcFormat.getFields().size()]);
                    // insert according to the equivalent parent in the target model
                    insertLocation     = findSuitableParent(insertLocation, toAddFields);
                    if(insertLocation != null) {
                        addFieldsToFormat(insertLocation, toAddFields);
                        populateFields();
                    }

                    ensureParentExpanded(toAddFields);
                    
                    return toAddFields;
                }
            } catch(SerialException e) {
                // ignore
            } catch(UnsupportedFlavorException e) {
                // ignore
            } catch(IOException e) {
                e.printStackTrace();
            }
        }
        return new DataField[0];
    }

    private void addFieldsToFormat(InsertLocation location, DataField[] toAddFields) {
        addFieldsToFormat(location.getDataFormat(), location.getIndex(), toAddFields);
    }

    /**
     * A positive addIndex places the fields at consecutive positions in order: index 3 with three
     * fields gives 3, 4, 5. An addIndex of 0 or -1 passes -1 for every field.
     */
    private void addFieldsToFormat(DataFormat addTo, int addIndex, DataField[] toAddFields) {
        for(int i = 0; i < toAddFields.length; i++) {
            DataField toAddFld = toAddFields[i];
            int insertAt = addIndex > 0 ? addIndex + i : -1;
            addTo.addField(toAddFld, insertAt);
        }
    }

    /**
     * When the format's enclosing section rejects a field, the search retries right after that
     * section, one level up. The InsertLocation(DataField) constructor is the one chosen there,
     * because parentSection is a DataFieldSection. parentSection is never null at that point,
     * since canParentFields accepts any format without a parent section.
     */
    private InsertLocation findSuitableParent(InsertLocation curentlocation, 
                                              DataField[] toAddFields) {
        DataFormat dataFormat = curentlocation.getDataFormat();
        if(canParentFields(dataFormat, toAddFields)) {
            return curentlocation;
        }
        DataFieldSection parentSection = dataFormat.getParentSection();
        return findSuitableParent(new InsertLocation(parentSection), toAddFields);
    }

    /**
     * A format with no enclosing section (df) accepts any fields; otherwise canParent must accept
     * each one.
     */
    public boolean canParentFields(DataFormat fmt, 
                                   DataField[] toAddFields) {
        DataFieldSection parentSection = fmt.getParentSection();
        if(parentSection == null)
            return true;
        for(int i = 0; i < toAddFields.length; i++) {
            DataField toAddField = toAddFields[i];
            if(!canParent(parentSection, toAddField))
                return false;
        }
        return true;
    }

    /**
     * Returns null here; copyRowsSpecial and pasteAfterSpecial pass its result on as the format to
     * write or to parse into.
     */
    protected DataFormat createDataFormat(DataFormat df) {
        return null;
    }

    /**
     * Returns null here, which makes both special copy and special paste return early with no
     * result.
     */
    protected DataFormatXML createDataFormatXML() {
        return null;
    }
}
