/*
 * Shows the cartridge's external references beside the Java class each is bound to, with only the
 * class column editable. setCartridge fetches a DefaultLanguageMapping through JavaCGHelper, and
 * the inner table model holds its references and bindings as parallel arrays. Cell edits go into
 * the bindings array, and save writes every pair back with setLanguageBinding.
 */
package com.ixnodor.transform.design.codegen.java.ui;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.codegen.DefaultLanguageMapping;
import com.ixnodor.transform.design.codegen.java.JavaCGHelper;
import com.ixnodor.transform.design.ui.table.TableHelper;
import com.ixnodor.transform.swing.BannerDialogPanel;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.table.BaseTable;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class EnvironmentBindingsPanel extends BannerDialogPanel {
	static Log log = LogFactory.getLog("com.ixnodor.transform.design.codegen.java.ui");

	JScrollPane jScrollPane1 = new JScrollPane();
	JLabel jLabel1 = new JLabel();
	JTable jClassList;
	ReferencesTableModel model;
	
	public final static String info = "Specify concrete Java class bindings for all the external references you have made in the cartridge. By default, the reference name itself is treated as the Java class name.";
	
	/**
	 * The model and table are created before init because init configures and places jClassList;
	 * any failure is logged at debug level and swallowed.
	 */
	public EnvironmentBindingsPanel() {
		
		try {
		 model = new ReferencesTableModel();
		 jClassList = new BaseTable(model);
		 jClassList.setRowSelectionAllowed(true);
		 jClassList.setColumnSelectionAllowed(false);
		 jClassList.setRowHeight(jClassList.getRowHeight()+2);
			init();
			// Auto-resize was turned off in init, so these 225-pixel widths hold and a wider table
			// scrolls horizontally.
			jClassList.getColumnModel().getColumn(0).setPreferredWidth(225);
			jClassList.getColumnModel().getColumn(1).setPreferredWidth(225);
			TableHelper.initTable(jClassList, true);
			setHelpId("Language Bindings Tab (Java/EJB)");
		} catch(Exception ex) {
			log.debug("Stack Trace : "+ex.getMessage(), ex);
		}
		
	}
	
	/**
	 * Until this is called the model has no references and the table shows zero rows.
	 */
	public void setCartridge(Cartridge cart) {
		DefaultLanguageMapping javaLanguageMapping = JavaCGHelper.getLanguageBinding(cart);
		model.setJavaLanguageMapping(javaLanguageMapping);
	}
	
	
	void init() throws Exception {
		
		jClassList.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        double[][] tableLayoutInfo =  { { 12, TableLayout.FILL, 12}, 
        								{ 12,  TableLayout.PREFERRED, 2, TableLayout.FILL, 12}
        							  };
        setLayout(new TableLayout(tableLayoutInfo));
        jLabel1.setText("Java Language Mappings");
        add(jLabel1, "1,1");
        add(jScrollPane1, "1,3");
        jScrollPane1.getViewport().add(jClassList, null);
        setBanner(null, "Language Bindings", info);
    }
	
	public String getDisplayName() {
		return "Language Bindings";
	}


	public boolean save() {
		// An open cell editor holds the typed class name outside the model; stopping it pushes the
		// value through setValueAt before the write-back, otherwise the last edit would be lost.
		if(jClassList.isEditing()) {
			jClassList.getCellEditor().stopCellEditing();
		}
		model.updateJavaLanguageMapping();
		return true;
	}

	public boolean checkValid() throws IllegalStateException {
		return true;
	}
	
	@Override
	public void setReadOnly(boolean readOnly) {
		super.setReadOnly(readOnly);		
		SwingUtils.setReadOnly(this, readOnly);
	}
	
	class ReferencesTableModel extends AbstractTableModel {
		String[] columnNames = {"Reference", "Java Class"};
		/**
		 * Parallel to bindings: row i pairs refs[i] with bindings[i].
		 */
		String[] refs;
		String[] bindings;
		DefaultLanguageMapping mapping;
		
		void setJavaLanguageMapping(DefaultLanguageMapping mapping) {
			this.mapping = mapping;
			refs = mapping.getReferences();
			bindings = mapping.getBindings();
		}
		
		/**
		 * Writes every row back, changed or not, pairing each reference with the binding at the
		 * same index.
		 */
		void updateJavaLanguageMapping() {
			for(int i=0; i<refs.length; i++)
				mapping.setLanguageBinding(refs[i], bindings[i]);
		}
		
		@Override
		public String getColumnName(int columnIndex) {
			return columnNames[columnIndex];
		}


		/**
		 * Only the Java Class column accepts edits.
		 */
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			if(columnIndex == 1)
				return true;
			else
				return false;
		}

		public int getRowCount() {
			return refs == null? 0 : refs.length;
		}

		@Override
		public Class getColumnClass(int columnIndex) {
			return String.class;
		}

		public int getColumnCount() {
			return 2;
		}

		/**
		 * Writes to column 0 are ignored, matching isCellEditable.
		 */
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			if(columnIndex == 1) {
				bindings[rowIndex] = (String)aValue;
			}
		}

		/**
		 * Any column other than 0 reads from bindings.
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			if(columnIndex == 0) {
				return refs[rowIndex];
			}
			else {
				return bindings[rowIndex];
			}
		}

	}
}
