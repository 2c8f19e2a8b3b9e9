/*
 * Shows search results as a table of FindMessage rows, grouped by file, and lets the user jump to
 * the location of each match. The panel gets its table model from createModel, and that
 * FindListModel maps each row element to the file, node, location, property and value columns.
 * setFindList replaces the rows. Double-clicks, the "Jump to Location" context action and link
 * clicks in the node column all go to selectMessage, which passes the message to
 * DesignerMessageHelper and shows its text in the main window's status bar. When the main window's
 * element selection changes, the table data is refreshed.
 */
package com.ixnodor.transform.design.ui.find;

import com.ixnodor.transform.design.DesignerElementReference;
import com.ixnodor.transform.design.DesignerMessage;
import com.ixnodor.transform.design.FindMessage;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.app.ext.DesignElementSelectionListener;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.app.ext.IMainWindow;
import com.ixnodor.transform.design.app.ext.IWindow;
import com.ixnodor.transform.design.app.ext.IWindowGroup;
import com.ixnodor.transform.design.ui.AbstractWindow;
import com.ixnodor.transform.design.ui.DesignerMessageHelper;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.help.HelpManager;
import com.ixnodor.transform.swing.table.AbstractDisplayListModel;
import com.ixnodor.transform.swing.table.AbstractDisplayListPanel;
import com.ixnodor.transform.swing.table.BaseTable;
import com.ixnodor.transform.swing.table.HyperLinkCellRenderer;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JTable;

public class FindListUI extends AbstractDisplayListPanel implements IWindow {

	/**
	 * Column indexes into FindListModel's columnNames. Each one must match the position of its
	 * name in that array: for example, NODE_COLUMN is 0 + 2 = 2, which is "Node".
	 */
	private static final int EMPTY_COLUMN = 0;
	private static final int ENTITY_COLUMN = 1;
	private static final int NODE_COLUMN = EMPTY_COLUMN + 2;
	private static final int LOCATION_COLUMN = EMPTY_COLUMN + 3;
	private static final int PROPERTY_COLUMN=EMPTY_COLUMN+4;
	private static final int MATCH_VALUE_COLUMN = EMPTY_COLUMN + 5;


 	/**
 	 * Used by the row icon renderer, the status text and the selection listener, so it must be set
 	 * before initTable runs.
 	 */
 	IMainWindow mainWindow;
    public static final String SEARCH_RESULTS = "Search Results";

    private IApplication application;
    IWindowGroup windowGroup;

	// Lazily resolved column classes
	static Class iconClass;
	static Class stringClass;




    public FindListUI(IApplication application, IMainWindow mainWindow) {
        this.application = application;
        // Must be assigned before initTable, because initTable registers a listener on mainWindow.
        this.mainWindow = mainWindow;
        initTable();
        HelpManager.setHelpIdString(this, "Search Results Window");
        displayListTable.showLines();
        displayListTable.getScrollPane().setBorder(SwingUtils.EMPTY_BORDER);
    }


	public String getWindowName() {
		return SEARCH_RESULTS;
	}

	public String getWindowTitle() {
		return null;
	}

	public Icon getIcon() {
        return ImageUtils.getImage("/images/findresultspane.gif", this);
	}

	public IWindowGroup getWindowGroup(){
		return windowGroup;
	}

	public void setWindowGroup( IWindowGroup windowGroup){
		this.windowGroup = windowGroup;
	}

	public void showWindow(boolean show){
		AbstractWindow.showWindow( this,  show);
	}

    /**
     * Called by the superclass to get the model that turns row elements into cell values.
     */
    protected AbstractDisplayListModel createModel() {
        return new FindListModel( this);
    }

    public void setFindList(List findList) {
        // A grouping is set only when none is chosen (-1), so a grouping the user picked stays in
        // place across new searches.
        if( getGroupBy() == -1){
            setGroupBy( ENTITY_COLUMN);
        }
        setDisplayList( findList, null);
		setCollapseExpandAll( false);
    }

	public void clearFindList(){
		// An empty list, not null, clears the rows. The current grouping is left as it is.
		setDisplayList( new ArrayList(), null);
	}


    public List getFindList() {
		return getDisplayList();
    }

    protected HyperLinkCellRenderer createHyperLinkRenderer() {
        return new HyperLinkCellRenderer( displayListTable){
            // The icon comes from the main window, looked up by the class of the element the
            // message refers to. Rows that are not DesignerMessage get no icon.
            protected Icon getDisplayIcon(JTable table, Object value, int row, int column){
                Object obj = getTableRowElement( row);
                if( obj instanceof DesignerMessage){
                    DesignerMessage mes = (DesignerMessage) obj;
                    DesignerElementReference designElementReference = mes.getDesignElementReference();
                    Icon icon = mainWindow.getIcon( designElementReference.getElementClass());
                    return icon;
                }
                return null;
            }

        };
    }

    protected void initTable() {

		// Column 0 is the unnamed icon column, capped at the table's empty-column width.
		displayListTable.getColumnModel().getColumn( 0).setMaxWidth( BaseTable.EMPTY_COLUMN_WIDTH);


		displayListTable.getColumnModel().getColumn( PROPERTY_COLUMN).setPreferredWidth( 150);
		displayListTable.getColumnModel().getColumn( MATCH_VALUE_COLUMN).setPreferredWidth( 350);
        displayListTable.getColumnModel().getColumn( ENTITY_COLUMN).setPreferredWidth( 125);
        displayListTable.getColumnModel().getColumn( NODE_COLUMN).setPreferredWidth( 175);
        displayListTable.getColumnModel().getColumn( ENTITY_COLUMN).setPreferredWidth( 125);
        displayListTable.getColumnModel().getColumn( LOCATION_COLUMN).setPreferredWidth( 135);

        // Node cells are drawn as links. Clicks on them arrive in onHyperLinkClicked with the
        // row's element.
        enableHyperLink(NODE_COLUMN);

        displayListTable.addMouseListener( new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Only double-clicks jump to the location; a single click just selects the row.
                if( e.getClickCount() == 2){
                    selectMessage( displayListTable.getSelectedRow());
                }
            }
        });

        mainWindow.addDesignElementSelectionListener( new DesignElementSelectionListener() {
            public void selectionChanged( IDesignElement elm) {
                // Marks all data as changed so every row is drawn again after the main window's
                // selection moves.
                getModel().fireTableDataChanged();
            }
        });
        displayListTable.addContextMenuAction(new ExtendedAction("Jump to Location", null){
                public void actionPerformed( ActionEvent event) {
                    selectMessage(displayListTable.getSelectedRow());
                }
            });


    }



    protected void onHyperLinkClicked(Object elm, int column) {
        // Link clicks on elements other than FindMessage are ignored.
        if( elm instanceof FindMessage){
            selectMessage( (FindMessage)elm);
        }
    }

    void selectMessage(int row) {
        // -1 means no row is selected, for example when the context action runs with an empty
        // selection.
        if( row == -1) return;
        Object tableRowElement = getTableRowElement( row);
        // A table row may hold something other than a FindMessage, so only FindMessage rows lead
        // to a jump.
        if( tableRowElement instanceof FindMessage){
            selectMessage( (FindMessage) tableRowElement);
        }
    }

    void selectMessage(FindMessage message) {
       // First selects the message's location through the application, then shows the message text
       // as status.
       DesignerMessageHelper.selectMessage(message, application);
       mainWindow.setStatusText(message.getMessage());
    }


    public Component getPrimaryComponent() {
        return displayListTable;
    }

	public static class FindListModel extends AbstractDisplayListModel {


		String [] columnNames;
		final FindListUI findListUI;

		public FindListModel(FindListUI ui) {
			findListUI = ui;
            // The order must follow the column constants. The first entry is
            // BaseTable.NO_COLUMN_NAME for the icon column.
            columnNames = new String[] {BaseTable.NO_COLUMN_NAME, "File", "Node", "Location" , "Property", "Value"};
		}

        /**
         * The file column is the model's default column.
         */
        protected int getDefaultColumn() {
            return ENTITY_COLUMN;
        }

        public int getColumnCount() {
			return columnNames.length;
		}
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}
		public String getColumnName(int columnIndex) {
			return columnNames[columnIndex];
		}
		/**
		 * Column 0 reports Icon and every other column reports String. Each class is looked up by
		 * name once and cached in the shared static field. A ClassNotFoundException is rethrown as
		 * NoClassDefFoundError.
		 */
		public Class getColumnClass(int columnIndex) {
			if( columnIndex == EMPTY_COLUMN){
				Class c = iconClass;
				if (c == null) {
					try {
						c = Class.forName("javax.swing.Icon");
					} catch (ClassNotFoundException e) {
						throw new NoClassDefFoundError(e.getMessage());
					}
					iconClass = c;
				}
				return c;
			} else {
				Class c = stringClass;
				if (c == null) {
					try {
						c = Class.forName("java.lang.String");
					} catch (ClassNotFoundException e) {
						throw new NoClassDefFoundError(e.getMessage());
					}
					stringClass = c;
				}
				return c;
			}
		}
		/**
		 * Does nothing, because isCellEditable returns false for every cell.
		 */
		public void setValueAt(Object val, int rowIndex, int columnIndex) {
		}


		/**
		 * For a FindMessage, column 5 gives getMessage() and column 0 gives null. Any other row
		 * element, or a column outside 0 to 5, gives an empty string.
		 */
		public Object getValueAt(Object toDisplay, int columnIndex) {
			if( toDisplay instanceof FindMessage){
				FindMessage findMessage = (FindMessage)toDisplay;
				switch( columnIndex){
					case EMPTY_COLUMN:
                        return null;
					case ENTITY_COLUMN:
						return findMessage.getEntityName();
					case NODE_COLUMN:
						return findMessage.getNodeName();
					case LOCATION_COLUMN:
						return findMessage.getLocationString();
					case PROPERTY_COLUMN:
						return findMessage.getProperty();
					case MATCH_VALUE_COLUMN:
						return findMessage.getMessage();
				}
			}
			return "";
		}
	}


}
