/*
 * Draws table cells as hyperlink labels and turns mouse activity on the table into link events.
 * The MouseWatcher that setTable installs records the hovered cell in mouseRow and mouseColumn and
 * repaints the old and new cells. getTableCellRendererComponent then draws the hovered cell rolled
 * over and switches the table to a hand cursor. A left press and release on one cell re-runs this
 * renderer for that cell and passes the click to the label, whose action is wrapped in a
 * HyperLinkActionEvent carrying the hovered row and column. A nonzero modifier mask makes the link
 * respond only while matching modifier keys are held.
 */
package com.ixnodor.transform.swing.table;

import com.ixnodor.transform.swing.HyperLinkLabelBase;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Collection;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

public class HyperLinkCellRenderer extends TextCellRenderer implements HTMLCellRenderer {

    /**
     * View coordinates of the hovered cell; -1 means the pointer is not over a cell. The link
     * action reads them when it fires.
     */
    int mouseRow = -1;
    int mouseColumn = -1;
    /**
     * Whether the current modifier keys satisfy hyperLinkMask. It is always true while the mask is
     * 0.
     */
    boolean maskValid = true;
    JTable table;
    /**
     * Set by getTableCellRendererComponent so handleClick can tell whether prepareRenderer
     * actually used this renderer for the clicked cell.
     */
    boolean rendererInUse = false;
    ActionListener listener;
    int hyperLinkMask = 0;
    /**
     * True while the pointer is over some cell with a valid mask. It lets other rows of the
     * hovered column keep the hand cursor.
     */
    boolean hyperLinkShowing;
    private static Cursor handCursor;
    static{
        handCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
    }
    /**
     * The table's cursor when setTable ran. setNewCursor compares against this, not against the
     * table's current cursor.
     */
    private Cursor tableCursor;

    /**
     * Cursor to restore, or null when the hand cursor is not active.
     */
    private Cursor oldCursor;


    /**
     * The link starts switched off, so cells render as plain text until addActionListener is
     * called.
     */
    public HyperLinkCellRenderer() {
        super(new HyperLinkLabelBase());
        getHyperLinkLabel().setHyperLinkMouseOverColor(HyperLinkLabelBase.MOUSE_OVER_COLOR);
        getHyperLinkLabel().setHyperLink(false);
    }

    public HyperLinkCellRenderer(JTable table) {
        this();
        setTable(table);
    }

    /**
     * Only the first call has any effect, so the watcher and action bridge are installed once per
     * renderer.
     */
    protected void setTable(JTable table) {
        if (this.table == null) {
            this.table = table;

            getHyperLinkLabel().setHyperLinkColor(table.getForeground());
            MouseWatcher watcher = new MouseWatcher();
            table.addMouseMotionListener(watcher);
            table.addMouseListener(watcher);

            getHyperLinkLabel().addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent e){
                  // The event is dropped when no listener is set or the pointer has left every
                  // cell. The cursor is restored before the listener runs.
                  if (listener != null && mouseRow != -1 && mouseColumn != -1){
                      setOldCursor();
                      listener.actionPerformed(new HyperLinkActionEvent(e, table, mouseRow, mouseColumn));
                  }
              }
            });
            tableCursor = table.getCursor();
        }
    }

    /**
     * Returns no icon here; subclasses override this to add one. renderAsHTML and the on-screen
     * cell both use it.
     */
    protected Icon getDisplayIcon(JTable table, Object value, int row, int column) {
        return null;
    }

    public String renderAsHTML(JTable table, Object value, int row, int column, Collection resources) {

        Icon icon =  getDisplayIcon(table, value, row, column);
        return IconLabelRenderer.renderAsHTML(value, icon, false, resources);
    }

    HyperLinkLabelBase getHyperLinkLabel(){
        return (HyperLinkLabelBase)getDelegate();
    }

    /**
     * Keeps a single listener, replacing any earlier one, and enables the link look.
     */
    public void addActionListener(ActionListener listener){
        this.listener = listener;
        getHyperLinkLabel().setHyperLink(true);
    }

    /**
     * A nonzero mask disables the link until a mouse event shows matching modifiers.
     */
    public void setHyperLinkMask(int mask){
        hyperLinkMask = mask;
        maskValid = hyperLinkMask == 0;
    }

    class MouseWatcher extends MouseAdapter implements MouseMotionListener {
        boolean pressed;
        /**
         * Cells outside the table (-1) are skipped. The view column is converted to the model's
         * index before the model is notified.
         */
        private void fireUpdate(int row, int column) {
            if (row != -1 && column != -1) {
                int modelColumn = table.convertColumnIndexToModel(column);
                ((AbstractTableModel) table.getModel()).fireTableCellUpdated(row, modelColumn);
            }
        }

        public void mouseDragged(MouseEvent e) {
        }

        public void mouseEntered(MouseEvent e) {
        }

        /**
         * The pointer leaving a cell, or the mask changing validity, repaints both the previous
         * and the new cell, so the rollover moves cleanly.
         */
        public void mouseMoved(MouseEvent e) {

            int newrow = table.rowAtPoint(e.getPoint());
            int newcolumn = table.columnAtPoint(e.getPoint());
            int oldRow = mouseRow;
            int oldColumn = mouseColumn;
            boolean oldMask = maskValid;

            updateMask(e);

            hyperLinkShowing = (newrow != -1 && newcolumn != -1 && maskValid);

            if (oldRow != newrow || oldColumn != newcolumn || (oldMask != maskValid)) {
                mouseRow = newrow;
                mouseColumn = newcolumn;
                fireUpdate(oldRow, oldColumn);
                fireUpdate(newrow, newcolumn);
            }
        }

        /**
         * Uses the event's modifier bits. For example, a mask of CTRL_MASK is valid only while
         * Ctrl is held.
         */
        void updateMask(MouseEvent e){
            if (hyperLinkMask == 0){
                maskValid = true;
            }
            else{
                int modifiers = e.getModifiers();
                maskValid = ((modifiers & hyperLinkMask) != 0);
            }
        }

        /**
         * Clears the hover so the last hovered cell repaints without rollover.
         */
        public void mouseExited(MouseEvent e) {
            int oldRow = mouseRow;
            int oldColumn = mouseColumn;
            mouseColumn = mouseRow = -1;
            fireUpdate(oldRow, oldColumn);
        }

        public void mouseClicked(MouseEvent e) {
        }

        // Re-renders the clicked cell and forwards the click, in cell coordinates, to the label
        void handleClick(MouseEvent e){

            // Modifiers are re-checked at click time, because they may differ from the last mouse
            // move.
            updateMask(e);

            if (!maskValid) {
                return;
            }

            Point p = e.getPoint();
            int newrow = table.rowAtPoint(e.getPoint());
            int newcolumn = table.columnAtPoint(e.getPoint());

            // prepareRenderer calls the cell's renderer, so rendererInUse becomes true only if
            // this renderer serves that cell. The flag is reset before and after the check.
            rendererInUse = false;
            TableCellRenderer renderer = table.getCellRenderer(newrow, newcolumn);
            table.prepareRenderer(renderer, newrow, newcolumn);

            if (rendererInUse) {
                Rectangle cellRect = table.getCellRect(newrow, newcolumn, false);
                // Shifts the point from table coordinates to the cell's own origin. For example,
                // (130,45) in a cell at (100,32) becomes (30,13).
                p.translate(-cellRect.x, -cellRect.y);
                MouseEvent newEvent = new MouseEvent(getHyperLinkLabel(),
                        e.getID(), e.getWhen(), e.getModifiers(), p.x, p.y,
                        e.getClickCount(), e.isPopupTrigger());

                getHyperLinkLabel().onClick(newEvent);
            }
            rendererInUse = false;

        }

        int pressedRow = -1;
        int pressedColumn = -1;

        /**
         * A click counts only when a left release lands on the cell where the press began.
         * Dragging off the cell cancels the click.
         */
        public void mouseReleased(MouseEvent e) {
            updateMask(e);
            if (pressed){
                if (SwingUtilities.isLeftMouseButton(e)) {
                    int newrow = table.rowAtPoint(e.getPoint());
                    int newcolumn = table.columnAtPoint(e.getPoint());
                    if (newrow == pressedRow && newcolumn == pressedColumn) {
                        handleClick(e);
                    }
                }
                pressed = false;
            }
        }

        public void mousePressed(MouseEvent e) {
            if (SwingUtilities.isLeftMouseButton(e)) {
                pressedRow = table.rowAtPoint(e.getPoint());
                pressedColumn = table.columnAtPoint(e.getPoint());
                if (pressedRow >= 0 && pressedColumn >= 0){
                    pressed = true;
                }
            }
        }
    }


    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        HyperLinkLabelBase hyperLink = (HyperLinkLabelBase)super.getTableCellRendererComponent(table,
                value, isSelected, hasFocus, row, column);
        // The hovered cell gets the rollover look, but only while the mask is valid and the link
        // is enabled.
        if (maskValid && row == mouseRow && column == mouseColumn && hyperLink.isHyperLink()){
            hyperLink.setRollOver(true);
            setNewCursor(handCursor);
        }
        else {
            hyperLink.setRollOver(false);
            // Rendering other rows of the hovered column keeps the hand cursor instead of
            // restoring the old one.
            if (hyperLinkShowing && maskValid && (column == mouseColumn) && hyperLink.isHyperLink()){
                setNewCursor(handCursor);
            }
            else {
                setOldCursor();
            }
        }

        // A selected, unfocused cell takes the selection foreground. A selected, focused cell
        // keeps the colours set by the superclass.
        if (isSelected) {
            if (!hasFocus){
                hyperLink.setHyperLinkColor(table.getSelectionForeground());
                hyperLink.setForeground(table.getSelectionForeground());
            }
        }
        else {
            hyperLink.setHyperLinkColor(table.getForeground());
        }
        hyperLink.setIcon(getDisplayIcon(table, value, row, column));
        // Lets handleClick see that this renderer produced the component.
        rendererInUse = true;
        return hyperLink;
    }

    private void setNewCursor(Cursor toSet){
        Cursor tmp = tableCursor;
        // Compares against the saved tableCursor. Switching to a cursor equal to it changes
        // nothing and records no old cursor.
        if (tmp != toSet){
            table.setCursor(toSet);
            oldCursor = tmp;
        }
    }

    private void setOldCursor(){
        if (oldCursor != null){
            table.setCursor(oldCursor);
            oldCursor = null;
        }
    }

    /**
     * Action event that also carries the table and the view row and column that were hovered when
     * the link fired.
     */
    public static class HyperLinkActionEvent extends ActionEvent{
        int row;
        int column;
        JTable sourceTable;

        HyperLinkActionEvent(ActionEvent event, JTable sourceTable, int row, int column){
           super(event.getSource(), ActionEvent.ACTION_PERFORMED,
             event.getActionCommand(), event.getModifiers());
           this.row = row;
           this.sourceTable = sourceTable;
           this.column = column;
        }

        public JTable getSourceTable() {
            return sourceTable;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }
}
