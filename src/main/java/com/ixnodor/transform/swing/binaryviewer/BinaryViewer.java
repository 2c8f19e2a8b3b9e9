/*
 * Shows a BinaryDataModel in a BaseTable. An AbstractTableModel adapter forwards counts, values,
 * edits and editability to the model, and a registered listener refreshes the whole table on any
 * model event. resizeColumns sets fixed pixel widths, hides the header, shades the address and
 * text columns and installs a hex cell editor. A context-menu action changes the text-view
 * encoding. setBytes and getBytes end table editing before touching the model, so it is not
 * replaced or read while a cell edit is still open.
 */
package com.ixnodor.transform.swing.binaryviewer;

import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.JHexTextField;
import com.ixnodor.transform.swing.table.BaseTable;
import com.ixnodor.transform.swing.table.TextCellEditor;
import com.ixnodor.transform.swing.text.EncodingListPanel;
import com.ixnodor.transform.swing.text.EncodingManager;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class BinaryViewer extends JPanel {

	BinaryDataModel model;

	BaseTable binaryTable;

	AbstractTableModel dataModel;

	/**
	 * Starts false; setEditable mirrors it onto the table.
	 */
	boolean editable;

	public BinaryViewer(BinaryDataModel model) {

		this.model = model;

		setBackground(Color.white);
		setOpaque(true);

		// Must run before the binaryTable calls below, since it assigns binaryTable; resizeColumns
		// needs the 18 columns the adapter reports.
		createBinaryTable();

		binaryTable.setRowSelectionAllowed(false);
		binaryTable.setResizable(false, false);
		binaryTable.setShowGrid(false);
		binaryTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		binaryTable.sizeColumnsToFit(-1);
		binaryTable.enableContextMenuSupport();
		resizeColumns();
		setLayout(new BorderLayout());
		
		binaryTable.getScrollPane().getViewport().setBackground(Color.white);
		add(binaryTable.getScrollPane(), BorderLayout.CENTER);

		// A monospaced font keeps hex digits aligned.
		binaryTable.setFont(new Font("Monospaced", Font.PLAIN, 12));
		
		addCodePageMenu();
	}
	
		public boolean isEditable() {
			return editable;
		}
		public void setEditable(boolean editable) {
			this.editable = editable;
			binaryTable.setEditable(editable);
		}
	
		JComponent getCoreComponent() {
			return binaryTable;
		}
	
		/**
		 * Widths are in pixels: address 4*15+5 = 65, byte columns 20, the text column a preferred
		 * 120.
		 */
		void resizeColumns() {
			int byteWidth = 15;
			int padding = 5;
			binaryTable.setZebraHighlight(false);
			binaryTable.setRowHeight(20);
			TableColumnModel cm = binaryTable.getColumnModel();
	
			JTableHeader tableHeader = binaryTable.getTableHeader();
			{
				tableHeader.setVisible(false);
				tableHeader.setPreferredSize(new Dimension(0, 0));
			}
			TableColumn colAddr = cm.getColumn(0);
			colAddr.setPreferredWidth(byteWidth * 4 + padding);
			colAddr.setMaxWidth(byteWidth * 4 + padding);
	
			int blockSize = AbstractBinaryDataModel.BLOCK_SIZE;
			int breakCol = blockSize / 2;
			int breaksize = byteWidth;
			for (int i=1; i<blockSize+1; i++) {
				TableColumn col = cm.getColumn(i);
				col.setPreferredWidth(byteWidth + padding);
				col.setMaxWidth(byteWidth + padding);
				// Column 8 gets 30 pixels, leaving a gap after the eighth byte.
				if (i == breakCol) {
					col.setPreferredWidth(byteWidth + breaksize);
					col.setMaxWidth(byteWidth + breaksize);
				}
			}
	
			// Runs after the loop, so the last byte column ends up 30 pixels wide.
			colAddr = cm.getColumn(blockSize);
			colAddr.setPreferredWidth(byteWidth + breaksize);
			colAddr.setMaxWidth(byteWidth + breaksize);
	
			colAddr = cm.getColumn(blockSize + 1);
			colAddr.setPreferredWidth(byteWidth * 8);
	
	        {
				colAddr = cm.getColumn(0);
				DefaultTableCellRenderer colorColumnRenderer = new DefaultTableCellRenderer();
				colorColumnRenderer.setBackground(UIManager.getColor("Panel.background"));
				colorColumnRenderer.setToolTipText("Byte Offset");
				colAddr.setCellRenderer(colorColumnRenderer);
	
				colAddr = cm.getColumn(blockSize + 1);
				colorColumnRenderer = new DefaultTableCellRenderer();
				colorColumnRenderer.setBackground(new Color(255, 244, 240));
				colorColumnRenderer.setToolTipText("Text View");
				colAddr.setCellRenderer(colorColumnRenderer);
	        }
	        
			// All String cells are edited through a formatted field built on JHexTextField.
			TextCellEditor textCellEditor = new TextCellEditor(new JFormattedTextField(new JHexTextField()));
			binaryTable.setDefaultEditor(String.class, textCellEditor);
		}
	
		public BinaryDataModel getModel() {
			return model;
		}
	
		void createBinaryTable () {
	
			// Must come first, because BaseTable is built with dataModel.
			createTableModel();
			
			binaryTable = new BaseTable(dataModel) {
	
			public java.lang.Object getToolTipAt(int row, int col) {
	                
	                if (col >= 1 && col <= AbstractBinaryDataModel.BLOCK_SIZE) {
	                    	
						String value = (String) getValueAt(row, col);
						// Null for byte columns past the end of a short last block, which then
						// fall back to the default tooltip.
						if (value != null) {
							
							int address = Integer.parseInt((String) getValueAt(row, 0), 16);
	
							// Row address "00000020" with column 3 gives 0x22, shown as "00000022
							// (34)".
							address += col - 1;
							
							String addressStr = StringUtils.lpad(Integer.toHexString(address), '0', 8).toUpperCase() + " (" + address + ")";
							String toRet = "Address : " + addressStr + "\n";
							
							int intValue = Integer.parseInt(value, 16);
							toRet += "Hex       : " + value + "\n";
							// The character is shown only for printable ASCII, 32 to 126.
							toRet += "ASCII     : " + intValue + ((intValue >= 32 && intValue < 127) ? " (" + ((char) intValue) + ")" : "") + "\n";
							toRet += "Binary     : " + StringUtils.lpad(Integer.toBinaryString(intValue), '0', 8);
							
							return toRet;
						}
					}
					
					return super.getToolTipAt(row, col);
				}
	            
			};
		}
	
		private void createTableModel () {
			
			dataModel = new AbstractTableModel() {
	            public int getColumnCount() {
	                return model.getColumnCount();
	            }
	
	            public int getRowCount() {
	                return model.getRowCount();
	            }
	
	            public Object getValueAt(int rowIndex, int columnIndex) {
	                return model.getCell(rowIndex, columnIndex);
	            }
	
	        	public String getColumnName(int column) {
	        		// Column names are empty because the header is hidden.
	        		return "";
	        	}
	
	            public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
	            	model.setCell(rowIndex, columnIndex, (String)aValue);
	            }
	            
	            public boolean isCellEditable(int rowIndex, int columnIndex) {
	            	return model.canEdit(rowIndex, columnIndex);
	            }
	            
	        };
			
			// Both callbacks refresh the whole table, whatever line range the event carries.
			model.addTextDataChangeListener(
				new TextDataChangeListener()
				{
					public void textDataChanged(TextDataChangeEvent e)
					{
						dataModel.fireTableDataChanged();
					}
		
					public void textLinesChanged(TextDataChangeEvent e)
					{
						dataModel.fireTableDataChanged();
					}
		
		
				});
		}
		
		public void addContextAction(final Action action) {
			binaryTable.addContextMenuAction(action);
		}
		
		public void addCodePageMenu() {
			addContextAction(new ExtendedAction("Text View Encoding", null, '\0') {
	            public void actionPerformed(ActionEvent e) {
	                BinaryViewer.this.changeEncoding();
	            }
	        });
		}
		
		/**
		 * The dialog starts on the current encoding. The table is refreshed here because
		 * AbstractBinaryDataModel.setEncoding fires no event.
		 */
		public void changeEncoding() {
			EncodingListPanel panel = new EncodingListPanel(model.getEncoding());
			if (panel.showDialog(this, "Change Encoding")) {
				String encoding = panel.getEncoding();
				encoding = StringUtils.fixEmpty(encoding);
				encoding = EncodingManager.getCanonicalEncoding(encoding);
				model.setEncoding(encoding);
				dataModel.fireTableDataChanged();
			}
		}
		
		public void removeContextAction(final Action action) {
			binaryTable.removeContextMenuAction(action);
		}
		
		// Sample main
	
		public static void cmtmain(String[] args) throws IOException {
			JFrame frame = new JFrame();
	
			frame.setSize(600, 500);
	
			byte [] bytes = IOUtil.readFile("E:\\Volante3.5\\src\\designer\\utils\\ui\\com\\ixnodor\\transform\\swing\\binaryviewer\\TextDataChangeListener.class");
	
			// The whole file is held in memory, so cell edits go straight into the array.
			BinaryDataModel model = new BinaryMemoryDataModel(bytes);
	
			BinaryViewer binaryViewer = new BinaryViewer(model);
	
			frame.getContentPane().add(binaryViewer);
			frame.setVisible(true);
		}

		public void select(int start, int end) {
		}

		public void setBytes(byte[] bytes) {
			binaryTable.stopEditing();
			model.setBytes(bytes);
		}

		public byte[] getBytes() {
			binaryTable.stopEditing();
			return model.getBytes();
		}
}
