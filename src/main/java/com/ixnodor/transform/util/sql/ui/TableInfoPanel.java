/*
 * Shows a header label, a grid listing a database table's columns and a View Data button.
 * setTablesSelected gets the table's metadata through the controller's connection and JDBCUtil,
 * stores it in jdbcTable and fires a data change. The nested model keeps a reference to the panel
 * and reads jdbcTable on every call, so replacing that field and firing the change is what
 * refreshes the grid. The button builds a select statement from the current jdbcTable, runs it
 * through the console and then switches the SQL console to its result tab.
 */
package com.ixnodor.transform.util.sql.ui;

import com.ixnodor.transform.lang.Wrapper;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.console.ConsoleImpl;
import com.ixnodor.transform.swing.table.BaseTable;
import com.ixnodor.transform.swing.table.TableSupport;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.sql.schema.Column;
import com.ixnodor.transform.util.sql.schema.JDBCUtil;
import com.ixnodor.transform.util.sql.schema.Table;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;

import net.miginfocom.swing.MigLayout;

/**
 * Shows the columns of a selected database table and lets the user view its data.
 */
public class TableInfoPanel extends JPanel {

	/**
	 * Column indices shared by the model's getColumnClass and getValueAt; index 0 is the
	 * primary-key icon column.
	 */
	final static int NAME = 1;
	final static int TYPE = 2;
	final static int NULLABLE = 3;
	final static int LENGTH = 4;
	BaseTable baseTable = new BaseTable();
	private SQLConsole sqlConsole;;
	/**
	 * Starts as a Table with empty names so the model has a table to read before any selection,
	 * since getRowCount calls size() on its column list.
	 */
	Table jdbcTable = new Table("", "", "");
	JDBCTableModel dataModel = new JDBCTableModel(this);
	JLabel tableLabel = new JLabel("Table");
	JButton viewDataButton = new JButton("View Data");
	SQLConsoleController sqlConsoleController;

	TableInfoPanel(
			SQLConsole sqlConsole,
			final ConsoleImpl console,
			final SQLConsoleController _sqlConsoleController) {
		this.sqlConsole = sqlConsole;
		this.sqlConsoleController = _sqlConsoleController;
		this.setLayout(new MigLayout("hidemode 3, fill"));
		JPanel labelParent = SwingUtils.createDarkerPanel(tableLabel, "Table");
		this.add(labelParent, "growx, wrap");
		this.add(new JLabel("Columns"), "wrap");
		this.add(baseTable.getScrollPane(), "growx, growy, wrap");
		this.add(viewDataButton, "wrap");
		baseTable.setModel(dataModel);
		baseTable.enableContextMenuSupport();
		baseTable.enableColumnsSupport();
		// Widths are set after setModel because the column model is built from dataModel's five
		// columns; index 0 holds the key icon and index 3 the Nullable flag.
		baseTable.getColumnModel().getColumn(0).setMaxWidth(25);
		baseTable.getColumnModel().getColumn(3).setMaxWidth(70);
		TableSupport.initTable(baseTable, false);
		this.setBorder(new EmptyBorder(10, 10, 10, 10));

		viewDataButton.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						// Example: schema "HR" and table "EMP" give "select * from HR.EMP"; an
						// empty schema leaves just "EMP". Names are joined without quoting.
						String schema = jdbcTable.getSchema();
						String qName = jdbcTable.getName();
						if (StringUtils.isNotEmpty(schema)) {
							qName = schema + "." + qName;
						}
						try {
							console.execute("select * from " + qName);
							sqlConsole.selectResultTab();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						

					}

				});
	}

	/**
	 * Updates the header and reloads the column metadata; if getTable throws SQLException, the
	 * label already shows the new name while the grid keeps the previous table.
	 */
	public void setTablesSelected(String catalog, String schema,
			String tableName) {
		try {
			this.tableLabel.setText("Table " + tableName);
			// This HTML text replaces the plain text set just above; the schema passes through
			// StringUtils.fixNull before concatenation.
			String versionString = "<html> <body><font size='4'>" + "<b>Table : "
					+ tableName + "&nbsp;&nbsp;&nbsp;</b></font>"
					+ "<br><font size='2'>" + "Schema :"
					+ StringUtils.fixNull(schema) +

					"</body></html>";
			this.tableLabel.setText(versionString);
			Connection connection = sqlConsoleController.getConnection();

			jdbcTable = JDBCUtil
					.getTable(connection, catalog, schema, tableName);
			// Must come after the jdbcTable assignment, because the model reads owner.jdbcTable
			// only when the grid asks for it.
			dataModel.fireTableDataChanged();
			TableSupport.resizeToFit(baseTable);
		} catch (SQLException f) {
			f.printStackTrace();
		}
	}

	/**
	 * Class objects cached here by getColumnClass the first time each is requested.
	 */
	static Class iconClass;
	static Class booleanClass;
	static Class integerClass;

	static class JDBCTableModel extends AbstractTableModel {

		final TableInfoPanel owner;
		String[] columns;
		Icon pkIcon;

		JDBCTableModel(TableInfoPanel panel) {
			owner = panel;
			// The first header is empty because that column shows only the key icon.
			columns = new String[] { "", "Name", "Type", "Nullable", "Length" };
			pkIcon = ImageUtils.getImage("/images/primarykey.png", this);
		}

		public String getColumnName(int column) {
			return columns[column];
		}

		/**
		 * Index 0 reports Icon, NULLABLE reports Boolean and LENGTH reports Integer, which lets
		 * the table pick matching renderers; any other index uses AbstractTableModel's default. A
		 * failed Class.forName is rethrown as NoClassDefFoundError.
		 */
		public Class getColumnClass(int columnIndex) {
			Class c = null;
			if (columnIndex == TableInfoPanel.NULLABLE) {
				c = TableInfoPanel.booleanClass;
				if (c == null) {
					try {
						c = Class.forName("java.lang.Boolean");
					} catch (ClassNotFoundException e) {
						throw new NoClassDefFoundError(e.getMessage());
					}
					TableInfoPanel.booleanClass = c;
				}
			} else if (columnIndex == 0) {
				c = TableInfoPanel.iconClass;
				if (c == null) {
					try {
						c = Class.forName("javax.swing.Icon");
					} catch (ClassNotFoundException e) {
						throw new NoClassDefFoundError(e.getMessage());
					}
					TableInfoPanel.iconClass = c;
				}
			} else if (columnIndex == TableInfoPanel.LENGTH) {
				c = TableInfoPanel.integerClass;
				if (c == null) {
					try {
						c = Class.forName("java.lang.Integer");
					} catch (ClassNotFoundException e) {
						throw new NoClassDefFoundError(e.getMessage());
					}
					TableInfoPanel.integerClass = c;
				}
			} else {
				return super.getColumnClass(columnIndex);
			}
			return c;
		}

		public int getColumnCount() {
			return columns.length;
		}

		public int getRowCount() {
			return owner.jdbcTable.getColumns().size();
		}

		/**
		 * Each row is one entry of owner.jdbcTable's column list, in list order; non-key rows give
		 * null in the icon column, and an index outside the known five gives an empty string.
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			final List columns = owner.jdbcTable.getColumns();
			Column column = (Column) columns.get(rowIndex);
			if (columnIndex == 0) {
				if(column.isPrimaryKey()){
					return pkIcon;
				}else{
					return null;
				}
			}else if(columnIndex == TableInfoPanel.NAME){
				return column.getName();
			}else if(columnIndex == TableInfoPanel.TYPE){
				return column.getDbTypeName();
			} else if(columnIndex == TableInfoPanel.NULLABLE){
				return Wrapper.box(column.isNullable());
			}else if(columnIndex == TableInfoPanel.LENGTH){
				return Wrapper.box(column.getSqlColumnLength());
			}
			return "";
			
		}
	}
}
