/*
 * Draws the group-by column of a table whose model is an AbstractDisplayListModel with an
 * expand/collapse icon on group rows and an indent on member rows, and toggles a group when its
 * icon is pressed. getCellRenderer picks a wrapper renderer from the row's object and the group-by
 * column. A mouse listener finds the click's x offset inside that column and asks the model to
 * collapse or expand the group. Both renderers also produce HTML by delegating to the wrapped
 * renderer and then adding bold or a left margin.
 */
package com.ixnodor.transform.swing.table;

import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.icon.FixedSizeIcon;
import com.ixnodor.transform.swing.icon.ToolTipIcon;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class DisplayListTable extends BaseTable{

    private static final Icon folderIcon = new ToolTipIcon(
            ImageUtils.getImage("/images/folder.gif", DisplayListTable.class), "Folder");

    /**
     * The expand/collapse icons are forced to 16x16, which matches the 16-pixel hit zone in
     * mousePressed and the 16-pixel indent given to member rows.
     */
    private static final Icon nodeCollapse = new FixedSizeIcon(
            ImageUtils.getImage("/images/nodecollapse.gif", DisplayListTable.class), 16, 16);

    private static final Icon nodeExpand = new FixedSizeIcon(
            ImageUtils.getImage("/images/nodexpand.gif", DisplayListTable.class), 16, 16);

    public DisplayListTable() {
        super();
        initCollapseSupport();
    }

    /**
     * The model must be an AbstractDisplayListModel, because it is cast here without a check.
     * Group rows and member rows get a wrapper only in the group-by column; every other cell gets
     * the normal renderer.
     */
    public TableCellRenderer getCellRenderer(int row, int column) {
        AbstractDisplayListModel model = (AbstractDisplayListModel) getModel();
        Object obj = model.getObjectAt(row);
        int modelColumn = convertColumnIndexToModel(column);
        if (obj instanceof AbstractDisplayListModel.GroupEntry) {
            AbstractDisplayListModel.GroupEntry entry = (AbstractDisplayListModel.GroupEntry) obj;
            // A new renderer is built on each call, so the collapsed flag it holds always matches
            // the row's current state.
            if (modelColumn == model.getGroupByColumn()) {
                boolean collapsed = model.isCollapsed(row);
                TableCellRenderer renderer = super.getCellRenderer(row, column);
                return new GroupColumnParentTableCellRenderer(renderer, collapsed);
            }
        } else {
            if (modelColumn == model.getGroupByColumn()) {
                TableCellRenderer renderer = super.getCellRenderer(row, column);
                return new GroupColumnChildTableCellRenderer(renderer);
            }
        }
        return super.getCellRenderer(row, column);
    }


    /**
     * The constructor registers the listener installed here; each call adds another one.
     */
    public void initCollapseSupport() {
        MouseAdapter collapseWatcher = new MouseAdapter() {
            // Set when a press has toggled a group, so that the click event that follows the press
            // is consumed too and other click handlers do not act on it.
            boolean consumeClick = false;
            public void mouseClicked(MouseEvent e) {
                if (consumeClick) {
                    e.consume();
                }
            }

            public void mousePressed(MouseEvent e) {
                // Popup presses and models without grouping are left alone, and consumeClick keeps
                // its old value in those cases.
                if (SwingUtils.isPopupTrigger(e)) {
                    return;
                }
                if (!(getModel() instanceof AbstractDisplayListModel)) {
                    return;
                }
                consumeClick = false;
                AbstractDisplayListModel model = (AbstractDisplayListModel) getModel();
                int groupByColumn = model.getGroupByColumn();
                int row = rowAtPoint(e.getPoint());
                int col = columnAtPoint(e.getPoint());
                if (col == -1 || row == -1) {
                    return;
                }
                // The model's group-by index is turned into a view index, so the test still holds
                // after the user reorders columns.
                int nameCol = convertColumnIndexToView(groupByColumn);
                if (col == nameCol) {
                    Object rowObj = model.getObjectAt(row);
                    if (!(rowObj instanceof AbstractDisplayListModel.GroupEntry)) {
                        return;
                    }
                    // Adds up the widths of the view columns to the left of the group column to
                    // get where that column starts. For example, with widths 80 and 120 and a
                    // click at x=205, the offset is 5, which falls inside the icon.
                    int preWidth = 0;
                    for (int i = 0; i < nameCol; i++) {
                        TableColumn tableCol = getColumnModel().getColumn(i);
                        preWidth += tableCol.getWidth();
                    }
                    int x = e.getX() - preWidth ;
                    int indent = 0;
                    int indentPts = 0 ;
                    // Only a click on the expand/collapse icon toggles the group
                    if (x > indentPts && x < indentPts + 16) {
                        stopEditing();
                        // Any edit in progress is stopped first, because toggling changes the
                        // rows. The row is selected and the event consumed only if the model
                        // reports that it toggled.
                        if (model.toggleCollapse(row)) {
                            stopEditing();
                            addRowSelectionInterval(row, row);
                            e.consume();
                            consumeClick = true;
                        }
                    }
                }
            }
        };
        addMouseListener(collapseWatcher);
    }

    /**
     * Shared base of the two wrappers. Its HTML output comes from the wrapped renderer when that
     * renderer can produce HTML, and from the default escaping otherwise.
     */
    private abstract static class GroupColumnTableCellRenderer implements TableCellRenderer, HTMLCellRenderer {
        final TableCellRenderer renderer;
        public GroupColumnTableCellRenderer(TableCellRenderer renderer) {
            this.renderer = renderer;
        }
        public String renderAsHTML(JTable table, Object value, int row, int column, Collection resources) {
            if (renderer instanceof HTMLCellRenderer) {
                HTMLCellRenderer htmlCellRender = (HTMLCellRenderer) renderer;
                return htmlCellRender.renderAsHTML(table, value, row, column, resources);
            } else {
                return HTMLRendererHelper.defaultRenderValue(value, resources);
            }
        }
    }

    private static class GroupColumnParentTableCellRenderer extends GroupColumnTableCellRenderer {
        private final boolean collapsed;
        /**
         * The panel is reused on every call: the icon label stays at index 0 on the west side, and
         * index 1 holds the current delegate component.
         */
        JPanel wrapperPanel = new JPanel();
        JLabel groupIcon = new JLabel();
        public GroupColumnParentTableCellRenderer(TableCellRenderer renderer, boolean collapsed) {
            super(renderer);
            this.collapsed = collapsed;
            wrapperPanel.setLayout(new BorderLayout());
            wrapperPanel.add(groupIcon, BorderLayout.WEST);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Component cmp = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // A collapsed group shows the expand icon, and an expanded group shows the collapse
            // icon.
            Icon newIcon = collapsed ? nodeExpand : nodeCollapse;
            groupIcon.setIcon(newIcon);
            // Removes the component from the previous call so the center holds only one child.
            if (wrapperPanel.getComponentCount() > 1) {
                wrapperPanel.remove(1);
            }
            wrapperPanel.add(cmp, BorderLayout.CENTER);
            if (cmp instanceof JLabel) {
                JLabel label = (JLabel) cmp;
                // Group labels are bolded by deriving a font from the label's current one.
                label.setFont(label.getFont().deriveFont(Font.BOLD));
            }
            return wrapperPanel;
        }

        public String renderAsHTML(JTable table, Object value, int row, int column, Collection resources) {
            String html = super.renderAsHTML(table, value, row, column, resources);
            html = "<b>" + html + "</b>";
            return html;
        }

    }

    private static class GroupColumnChildTableCellRenderer extends GroupColumnTableCellRenderer {
        public GroupColumnChildTableCellRenderer(TableCellRenderer renderer) {
            super(renderer);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Component cmp = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (cmp instanceof JLabel) {
                JLabel label = (JLabel) cmp;
                // Wraps the label's existing border in a 16-pixel left inset so that member text
                // lines up after the parent's icon. Clearing the preferred size lets the label be
                // sized again with the new border.
                label.setBorder(new CompoundBorder(label.getBorder(), new EmptyBorder(0, 16, 0, 0)));
                label.setPreferredSize(null);
            }
            return cmp;
        }

        public String renderAsHTML(JTable table, Object value, int row, int column, Collection resources) {
            String html =  super.renderAsHTML(table, value, row, column, resources);
            // The HTML export indents member rows with a 20-pixel-style margin instead of a
            // border.
            html = "<span style='margin-left:20';>" + html + "</span>";
            return html;
        }

    }

}
