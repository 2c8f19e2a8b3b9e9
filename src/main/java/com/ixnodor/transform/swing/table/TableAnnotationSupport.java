/*
 * Shows, edits and navigates per-row comments in a table, reading and writing them through a
 * TableAnnotationModel and displaying them in one shared AnnotationPane. The constructor installs
 * a single mouse watcher on the table. When the pointer rests over a commented row in the comment
 * column, a 450 ms one-shot timer shows the pane beside the pointer. Leaving the table, dragging
 * or clicking hides the pane again. addAnnotationMenus fills a popup menu with edit or insert,
 * show, delete, next and previous entries for one row. A pane opened from the menu is locked, so
 * hides that are not forced leave it open.
 */
package com.ixnodor.transform.swing.table;

import com.ixnodor.transform.swing.AnnotationPane;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.SwingUtils;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.TableColumn;

public class TableAnnotationSupport {

    BaseTable table;
    /**
     * The hover logic compares this directly with the view index returned by columnAtPoint.
     */
    int commentColumn;
    /**
     * One pane serves every row, so at most one comment is on screen at a time.
     */
    AnnotationPane annotationPane = new AnnotationPane();
    /**
     * A null comment for a row means that row has no comment.
     */
    TableAnnotationModel annotationModel;
    /**
     * Icons are loaded once per class from classpath resources through ImageUtils.
     */
    private static final ImageIcon NEXT_COMMENT_ICON =
            ImageUtils.getImage("/images/nextcomment.gif", TableAnnotationSupport.class);
    private static final ImageIcon DELETE_COMMENT_ICON =
            ImageUtils.getImage("/images/deletecomment.gif", TableAnnotationSupport.class);
    private static final ImageIcon COMMENT_ICON =
            ImageUtils.getImage("/images/comment.png", TableAnnotationSupport.class);
    private static final ImageIcon EDIT_COMMENT_ICON =
            ImageUtils.getImage("/images/editcomment.gif", TableAnnotationSupport.class);
    private static final ImageIcon INSERT_COMMENT_ICON =
            ImageUtils.getImage("/images/insertcomment.gif", TableAnnotationSupport.class);
    private static final ImageIcon PREVIOS_COMMENT_ICON =
            ImageUtils.getImage("/images/previouscomment.gif",TableAnnotationSupport. class);

    /**
     * Listeners are registered straight away, so each instance built for the same table adds
     * another watcher to it.
     */
    public TableAnnotationSupport(BaseTable table, int commentColumn, TableAnnotationModel annotationModel) {
        this.table = table;
        this.commentColumn = commentColumn;
        this.annotationModel = annotationModel;
        initCommentSupport();
    }

    /**
     * Acts only while the pane is showing a comment, not while it is editing one. A locked pane is
     * closed only when force is true; for example, mouseExited passes false, so a comment opened
     * with "Show Comment" stays up.
     */
    public void hideComment(boolean force) {
        if (annotationPane.isShowComment() && (force || !annotationPane.isLocked())) {
            annotationPane.hideComment();
        }
    }

    /**
     * Unlike hideComment, this also closes the pane while a comment is being edited. The lock is
     * still honoured unless force is true.
     */
    public void forceHideComment(boolean force) {
        if ((annotationPane.isShowComment() || annotationPane.isEditComment()) && (force
                || !annotationPane.isLocked())) {
            annotationPane.hideComment();
        }
    }

    /**
     * The editor starts with the row's current text and reports the result as the source of its
     * ActionEvent. The row index is the one captured when editing began.
     */
    public void editComment(final Point pt, final int row) {
        Object comment = getCommentAt(row);
        annotationPane.editComment(comment, table, pt, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Object comment = e.getSource();
                if (comment == null || comment.toString().trim().length() == 0
                        || comment.toString().equals(AnnotationPane.getDefaultComment())) {

                    // blank or default text means no comment
                    comment = null;
                }
                // A null value here deletes the row's comment in the model.
                setCommentAt(comment, row);
            }
        });

    }

    public void showComment(Point pt, int row) {
        this.showComment(pt, row, false);
    }

    /**
     * The lock is applied after showing. The two-argument overload passes false, so a hover
     * tooltip clears any earlier lock.
     */
    public void showComment(Point pt, int row, boolean lock) {
        Object comment = getCommentAt(row);
        annotationPane.showComment(comment, table, pt);
        annotationPane.setLocked(lock);
    }

    private Object getCommentAt(int row) {
        return this.annotationModel.getCommentAt(row);
    }

    private void setCommentAt(Object comment, int row) {
        this.annotationModel.setCommentAt(comment, row);
    }

    /**
     * Defines the watcher as a local class and installs one instance as both mouse listener and
     * motion listener, so both kinds of event share its timer and position state.
     */
    private void initCommentSupport() {

        //  a tablemouselistener, to track mouse over events on the comments,
        //  and a short timeout on the mouse over tracker,
        //  in order to display the comment
        class CommentMouseWatcher extends MouseAdapter implements MouseMotionListener {

            /**
             * These hold the last pointer position, used to tell a real move from a repeated event
             * at the same spot. They are -1 before the first event.
             */
            int lastX = -1;
            int lastY = -1;
            /**
             * Row whose comment the hover timer last showed, or -1 if none.
             */
            int showingRow = -1;
            /**
             * A pending one-shot delay. Null means nothing is pending, which mouseMoved checks
             * before scheduling another.
             */
            Timer timer;

            /**
             * Stopping and dropping the timer keeps a delayed show from firing after the pointer
             * has moved or left.
             */
            void kill() {
                if (timer != null) {
                    timer.stop();
                    timer = null;
                }
            }

            public void mouseExited(MouseEvent e) {
                kill();
                // The hide is not forced, so a locked comment survives the pointer leaving the
                // table.
                hideComment(false);
            }

            public void mouseDragged(MouseEvent e) {
                kill();
                // Dragging forces the pane closed even if it is locked.
                hideComment(true);
            }

            /**
             * Sums the current widths of view columns 0 to column-1. With widths 80 and 120,
             * getWidthTill(1) is 80, and getWidthTill(0) is 0.
             */
            int getWidthTill(int column) {
                int preWidth = 0;
                for (int i = 0; i < column; i++) {
                    TableColumn tableCol = table.getColumnModel().getColumn(i);
                    preWidth += tableCol.getWidth();
                }
                return preWidth;
            }

            public void mouseMoved(MouseEvent e) {
                // Any real move restarts the delay from the new position; an event at the same
                // point keeps the pending timer.
                if (e.getX() != lastX || e.getY() != lastY) {
                    kill();
                }

                lastX = e.getX();
                lastY = e.getY();

                if (timer == null) {

                    // if comment column
                    if (commentColumn == table.columnAtPoint(e.getPoint())) {
                        final int row = table.rowAtPoint(e.getPoint());
                        // rowAtPoint gives -1 below the last row, so nothing is scheduled there.
                        if (row == -1) {
                            return; // not some where in the empty space
                        }
                        Object comment = getCommentAt(row);

                        // Rows without a comment start no timer and leave the pane as it is.
                        if (comment != null) {
                            timer = new Timer(450, new ActionListener() {

                                public void actionPerformed(ActionEvent ex) {
                                    // The timer clears itself first so that the next mouse move
                                    // can schedule a new one.
                                    kill(); // settle on one event till, moved out of the region

                                    // A comment left from another row is closed, unless it is
                                    // locked.
                                    if (row != showingRow) {
                                        hideComment(false);
                                    }

                                    

                                    // Still displayed means the same row's comment or a locked
                                    // pane is open, so nothing new is shown.
                                    if (annotationPane.isDisplayed() ) {
                                        return; // no more than one tooltip at a time
                                    }

                                    // e is the event that scheduled the timer, so row and column
                                    // are recomputed from that stored point against the current
                                    // layout.
                                    int row = table.rowAtPoint(e.getPoint());
                                    int col = table.columnAtPoint(e.getPoint());
                                    if (col == commentColumn) { // sent in the event could already be from the old position
                                        // get the point in parent space
                                        Point pt = e.getPoint();
                                        // Shifts the point right by the first view column's width
                                        // plus 10 and up by 10. For example, (200, 50) with a
                                        // first column 80 wide becomes (290, 40). getPoint returns
                                        // a fresh Point, so the event is not altered.
                                        pt.translate(getWidthTill(1) + 10, -10);
                                        // Recorded before showing, so the next timer can tell
                                        // whether the pointer has moved to another row.
                                        showingRow = row;
                                        showComment(pt, row);
                                    }
                                }
                            });
                            timer.setRepeats(false);
                            timer.start();
                        }
                    } else {
                        hideComment(false);
                    }

                }
            }

            /**
             * Any click cancels a pending hover and force-closes the pane, even a locked one. The
             * checks that follow narrow it down to a non-popup double click on an editable table.
             */
            public void mouseClicked(MouseEvent e) {
                kill();
                hideComment(true);

                // if not in edit mode there is nothing more to check
                if (!table.isEditable()) {
                    return;
                }

                if (SwingUtils.isPopupTrigger(e)) {
                    return;
                }

                if (e.getClickCount() != 2) {
                    return;
                }

                int row = table.rowAtPoint(e.getPoint());
                int col = table.columnAtPoint(e.getPoint());

                // The hover logic uses the view index, while here the index is converted to the
                // model before being compared with commentColumn.
                col = table.convertColumnIndexToModel(col);

                if (col == commentColumn){
                }
            }
        }
        // A single instance is used for both listener kinds so that they share lastX, lastY,
        // showingRow and the timer.
        CommentMouseWatcher collapseWatcher = new CommentMouseWatcher();
        table.addMouseListener(collapseWatcher);
        table.addMouseMotionListener(collapseWatcher);

    }


       /**
        * Reads comments through table.getModel() cast to TableAnnotationModel, so the table's
        * model must implement it. Menu entries capture pt and row as given.
        */
       void addAnnotationMenus(JPopupMenu menu, final Point pt, final int row, int col) {
        final TableAnnotationModel model = (TableAnnotationModel) table.getModel();
        final Object comment = model.getCommentAt(row);

        String commentEdit = "Edit Comment";
        ImageIcon image = EDIT_COMMENT_ICON;
        // A row without a comment gets the insert label and icon instead of the edit ones.
        if (comment == null) {
            commentEdit = "Insert Comment";
            image = INSERT_COMMENT_ICON;
        }
        JMenuItem commentEditMenu = new ExtendedAction(commentEdit, image, '\0') {

            {setHelpId("Comment/Annotation Support in Tables"); }
            public void actionPerformed(ActionEvent e) {
                editComment(pt, row);
            }
        }.createMenuItem();
        commentEditMenu.setIcon(image);

        // The edit or insert entry and the delete entry appear only for editable tables; the show
        // and navigation entries are always added.
        if (table.isEditable()) {
            menu.add(commentEditMenu);
        }

        if (comment != null) {
            JMenuItem commentShowMenu = new ExtendedAction("Show Comment", COMMENT_ICON,null,null) {

                {setHelpId("Comment/Annotation Support in Tables"); }

                public void actionPerformed(ActionEvent e) {
                    // Shows the comment locked, so it stays open after the pointer leaves or the
                    // hover timer fires.
                    showComment(pt, row, true);
                }
            }.createMenuItem();
            menu.add(commentShowMenu);

            JMenuItem commentDeleteMenu = new ExtendedAction("Delete Comment", DELETE_COMMENT_ICON,null,null) {

                {setHelpId("Comment/Annotation Support in Tables"); }

                public void actionPerformed(ActionEvent e) {
                    // Deletes by writing null straight to the model, without opening the editor.
                    model.setCommentAt(null, row);
                }
            }.createMenuItem();
            if (table.isEditable()) {
                menu.add(commentDeleteMenu);
            }
        }

        JMenuItem nextCommentMenu = new ExtendedAction("Next Comment", NEXT_COMMENT_ICON,null,null) {

            {setHelpId("Comment/Annotation Support in Tables"); }

            public void actionPerformed(ActionEvent e) {
                // Searches the rows after row to the end, then wraps from 0 to row-1; the current
                // row itself is never chosen. With row 5 of 8 and comments at 2 and 6, it selects
                // 6. With a comment only at 2, it selects 2. With no comments, it does nothing.
                int i = row + 1, max = model.getRowCount();

                for (; i < max; i++) {
                    if (model.getCommentAt(i) != null) {
                        selectRowLater(i);
                        return;
                    }
                }
                for (i = 0; i < row; i++) {
                    if (model.getCommentAt(i) != null) {
                        selectRowLater(i);
                        return;
                    }
                }

            }
        }.createMenuItem();
        menu.add(nextCommentMenu);

        JMenuItem previousCommentMenu = new ExtendedAction("Previous Comment", PREVIOS_COMMENT_ICON,null,null) {

            {setHelpId("Comment/Annotation Support in Tables"); }

            public void actionPerformed(ActionEvent e) {
                // Searches backward to row 0, then wraps from the last row down to row+1. With row
                // 5 of 8 and a comment only at 7, it selects 7.
                int i = row - 1;

                for (; i >= 0; i--) {
                    if (model.getCommentAt(i) != null) {
                        selectRowLater(i);
                        return;
                    }
                }
                for (i = model.getRowCount() - 1; i > row; i--) {
                    if (model.getCommentAt(i) != null) {
                        selectRowLater(i);
                        return;
                    }
                }

            }
        }.createMenuItem();
        menu.add(previousCommentMenu);
    }

    /**
     * Deferred with invokeLater so that the selection runs after the current event, such as a menu
     * action, has finished. setRowSelectionInterval throws IllegalArgumentException if row is
     * outside the table.
     */
    public void selectRowLater(final int row) {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                table.setRowSelectionInterval(row, row);
                table.makeVisible(row);
            }
        });
    }

}
