package com.ixnodor.transform.swing.table;

import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.SwingUtils;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.EventListenerList;
import javax.swing.plaf.UIResource;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * A helper class that adds support to a JTable for 
 * drawing and handling a column header to indicate the current sort,
 * and for allowing the user to sort by a column by
 * clicking on the selected column header.
 * 
 * <p>
 * The SortColumnSupport fires actionPerformed events when the user clicks on a column header to sort by that column.
 * Before firing the sort event, it updates the current sort info
 * with the new state for the sort column and sort order.
 * 
 * <p>
 * To use SortColumnSupport, construct an instance of it around a JTable,
 * then optionally call {@link #setSortInfo(SortInfo)}
 * to set the initial column/order state, 
 * and {@link #enableSortSupport(ActionListener)} to enable the column header click-to-sort support.
 * 
 *  In your ActionListener, call {@link #getSortInfo} to get the selected sort column and order,
 *  sort your data, and tell the model to re-sort itself.
 * 
 * @see SortInfo
 *
 */
public class SortColumnSupport {

	/**
	 * Constructs a SortColumnSupport helper object for the given table.
	 * @param table the JTable to use this sort column support object.
	 */
	public SortColumnSupport(JTable table) {
		this.displayListTable = table;
	}

	/**
	 *  Sets the current sort, for display and sorting purposes.
	 *  
	 * @param sortInfo the sortInfo to set as the current sort.
	 */
	public void setSortInfo(SortInfo sortInfo) {
		this.sortInfo = sortInfo;
	}
	
	/**
	 * Returns the current sortInfo (the sort column and order currently selected by the user).
	 * 
	 * @return the current sortInfo (the sort column and order currently selected by the user).
	 */
	public SortInfo getSortInfo() {
		return sortInfo;
	}
	
	/**
	 * Column -1 matches no model column, so no header shows a sort icon at first.
	 */
	SortInfo sortInfo = new SortInfo(-1, false);
	
	JTable displayListTable;

    /**
     * Support class for rendering the columns with an appropriate sort icon (ascending, descending) beside the column title,
     * based on the current sort column for the associated table.
     */
    public class TableHeaderRenderer extends DefaultTableCellRenderer implements TableCellRenderer, UIResource {

        public TableHeaderRenderer() {
            setHorizontalAlignment(SwingConstants.CENTER);
        }
        
        /**
         * {@inheritDoc }
         */
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column) {
            if (table != null) {
                JTableHeader header = table.getTableHeader();
                if (header != null) {
                	setForeground(header.getForeground());
                    setBackground(header.getBackground());
                    setFont(header.getFont());
                }
                // The renderer is one shared component. With a null sortInfo the icon set for an
                // earlier column is left as it was.
                if (sortInfo != null) {
                    // The sort state holds a model index; converting keeps the icon on the right
                    // column after columns are dragged.
                    int modelColumn = table.convertColumnIndexToModel(column);
                    if (sortInfo.getSortColumn() == modelColumn) {
                        if (sortInfo.isAscending()) {
                            setIcon(SortColumnSupport.ascendingIcon);
                        } else {
                            setIcon(SortColumnSupport.descendingIcon);
                        }

                    } else {
                    	setIcon(null);
                    }
                }
            }
            setText((value == null) ? "" : value.toString());
            // Applying the look-and-feel header border on every call keeps the cells looking like
            // the default header.
            setBorder(UIManager.getBorder("TableHeader.cellBorder"));

            return this;
        }
    }
	
    /**
     * Loaded once, when the class is initialized, relative to this class.
     */
    static ImageIcon ascendingIcon = getImage("/images/ascending.gif");

	static ImageIcon descendingIcon = getImage("/images/descending.gif");

	/**
	 * Gets the ImageIcon from the given file name
	 * @param name the file name to use for the image.
	 * @return the ImageIcon.
	 */
	private static ImageIcon getImage(String name) {
		return ImageUtils.getImage(name, SortColumnSupport.class);
	}
    

	/**
	 * Enables support for clicking on column headers to sort table.
	 * 
	 * The ActionListener added here will be notified when clicking on an column header.
	 * <br>
	 * In your ActionListener, call {@link #getSortInfo} to get the selected sort column and order,
	 * sort your data, and tell the model to re-sort itself.
	 * 
	 * @param listener the listener notified when clicking occurs on a column header.
	 */
	public void enableSortSupport(ActionListener listener) {
		// Each call adds another listener and another mouse listener, so calling twice notifies
		// twice per click.
		addActionListener(listener);
		
        JTableHeader tableHeader = displayListTable.getTableHeader();

        tableHeader.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent me) {
                Point pt = me.getPoint();
                int sortViewColumn = tableHeader.columnAtPoint(pt);
                // columnAtPoint gives -1 for clicks beyond the last column.
                if (sortViewColumn != -1) {

                    Rectangle headerRect = tableHeader.getHeaderRect(sortViewColumn);
                    // ignore clicks near the column edges
                    headerRect.grow(-4, 0);
                    // Shrinking by 4 on each side leaves the middle 92 pixels of a 100-pixel
                    // header clickable, so drags at a border resize without sorting. Popup-trigger
                    // clicks never sort.
                    if (!SwingUtils.isPopupTrigger(me)
                        && headerRect.contains(pt)) {

                        // Setting a null sortInfo turns off click-to-sort while keeping the
                        // listener installed.
                        if (sortInfo != null) {
                            
                            // The sort state is replaced before listeners fire, so getSortInfo
                            // inside a listener returns the new column and order.
                            toggleSortInfo(displayListTable.convertColumnIndexToModel(sortViewColumn));
                            fireSortActionEvent();
                            tableHeader.revalidate();
                            tableHeader.repaint();
                        }  

                    }
				}
            }
        });
	}
	
	/**
	 * A new column starts ascending and a repeat click flips the order. Clicking column 2 twice
	 * gives ascending, then descending. Each click creates a new SortInfo, so one obtained earlier
	 * keeps the old state.
	 */
	private void toggleSortInfo(int sortModelColumn) {
		int oldSortColumn = sortInfo.getSortColumn();
		if (sortModelColumn != oldSortColumn) {
			sortInfo = new SortInfo(sortModelColumn, true);
		} else {
			sortInfo = new SortInfo(sortModelColumn, !sortInfo.isAscending());
		}
	}

	void fireSortAction() {
		new ActionEvent(displayListTable, 100, "SORT");  //NOI18N
	 }
	   /**
	    * Notify all listeners that we sort the table for the associated table.
	    */
	    protected void fireSortActionEvent() {
	      // The event is created only when a listener exists and is shared by all listeners. Its
	      // source is this object, not the table.
	      ActionEvent e = null;
	      // Guaranteed to return a non-null array
	      Object[] listeners = listenerList.getListenerList();
	      // Process the listeners last to first, notifying
	      // those that are interested in this event
	      for (int i = listeners.length-2; i>=0; i-=2) {
	          if (listeners[i]==ActionListener.class) {
	              if (e == null) {
	                  e = new ActionEvent(this,
	                                      ActionEvent.ACTION_PERFORMED,
	                                      "SORT");  // NOI18N
	              }
	              ((ActionListener)listeners[i+1]).actionPerformed(e);
	          }
	      }
	    }
	    
	    private void addActionListener(ActionListener l) {
	      listenerList.add(ActionListener.class, l);
	    }
	    
	    private void removeActionListener(ActionListener l) {
	      listenerList.remove(ActionListener.class, l);
	    }
		
	    EventListenerList listenerList = new EventListenerList();

}
