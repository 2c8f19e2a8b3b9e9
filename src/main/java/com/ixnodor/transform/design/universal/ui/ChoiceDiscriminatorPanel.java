/*
 * Shows the fields of a universal section's format in a three-column table and lets the user edit
 * each field's choice discriminator in the last column. setValues loads the section, and the inner
 * table model reads and writes the section's ChoiceOption directly, one DiscriminatorOption per
 * field. The discriminator column uses formula cell editors and renderers that ask this panel for
 * a FormulaDesignContext, so setValues must run before any of those cells is drawn or edited.
 * updateChoiceOption commits a cell edit that is still open.
 */
package com.ixnodor.transform.design.universal.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.ui.FormulaDesignContext;
import com.ixnodor.transform.design.ui.FormulaDesignContextProvider;
import com.ixnodor.transform.design.ui.table.TableFormulaHelper;
import com.ixnodor.transform.design.ui.table.TableHelper;
import com.ixnodor.transform.design.universal.ChoiceOption;
import com.ixnodor.transform.design.universal.DiscriminatorOption;
import com.ixnodor.transform.design.universal.UniversalDataSection;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.table.BaseTable;

import java.awt.Dimension;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class ChoiceDiscriminatorPanel extends JPanel implements FormulaDesignContextProvider {
	
	
	JTable discriminatorTable;
	
	DiscriminatorTableModel discriminatorTableModel = new DiscriminatorTableModel();
	
	/**
	 * Column indices shared by the layout code below; the table model tests the same positions
	 * with literal 0, 1 and 2.
	 */
	private static final int EMPTY_COLUMN = 0;
	private static final int FIELD_COLUMN = 1;
	private static final int DISCRIMINATOR_COLUMN = 2;
	
	private UniversalFieldsFormatUI universalFieldsFormatUI;

	public ChoiceDiscriminatorPanel(UniversalFieldsFormatUI universalFieldsFormatUI) {
		this.universalFieldsFormatUI = universalFieldsFormatUI;
		setOpaque(false);
		init();
	}
	
	private void init() {
	
		// 12 px margins around a single filling cell
		double[][] tableLayoutInfo = new double[][] { {12.0, TableLayout.FILL, 12.0},
				{ 12.0, TableLayout.FILL, 12.0} };

		this.setLayout(new TableLayout(tableLayoutInfo));
		
		// Column widths and the formula editor and renderer are set on the column model after the
		// table is built, so they refer to the columns the model declares.
		discriminatorTable = new BaseTable(discriminatorTableModel);	
		TableHelper.initTable(discriminatorTable,false);
		discriminatorTable.getColumnModel().getColumn(EMPTY_COLUMN).setMaxWidth(20);
        discriminatorTable.getColumnModel().getColumn(FIELD_COLUMN).setPreferredWidth(30);
        discriminatorTable.getColumnModel().getColumn(DISCRIMINATOR_COLUMN).setPreferredWidth(250);
        discriminatorTable.getColumnModel().getColumn(DISCRIMINATOR_COLUMN).setCellEditor(TableFormulaHelper.createFormulaCellEditor(this));
        discriminatorTable.getColumnModel().getColumn(DISCRIMINATOR_COLUMN).setCellRenderer(TableFormulaHelper.createFormulaCellRenderer(this));
        
        JScrollPane jscrollPane = new JScrollPane(discriminatorTable);
        jscrollPane.setPreferredSize(new Dimension(350, 80));
        
        this.add(jscrollPane,"1,1");
	}
	
	/**
	 * The model's field list is rebuilt from the section's format on each call.
	 */
	public void setValues(UniversalDataSection section) {
		discriminatorTableModel.setValues(section, section.getChoiceOption());
		discriminatorTable.setModel(discriminatorTableModel);
	}
	
	public void updateChoiceOption(){
		// Stopping the editor pushes the typed text through setValueAt into the ChoiceOption;
		// without it, an edit still open in the discriminator cell would be lost.
		if (discriminatorTable.isEditing()) {
        	discriminatorTable.getCellEditor().stopCellEditing();
        }
	}
	
	/**
	 * Table model over a snapshot of the section's fields, reading and writing discriminators
	 * through the shared ChoiceOption.
	 */
	class DiscriminatorTableModel extends AbstractTableModel {
	        /**
	         * getImage returns null when the resource is not on the classpath, which leaves the
	         * icon column empty.
	         */
	        Icon sectionIcon = getImage("/images/section.gif");
	        Icon fieldIcon = getImage("/images/field.gif");

	        String[] columnNames = {BaseTable.NO_COLUMN_NAME,
	            "Field",
	            "Discriminator"};

	        List fields;
	        ChoiceOption choiceOption;
	        private UniversalDataSection section;
	    	
	        public DiscriminatorTableModel() {
	        }

	        /**
	         * Both the field snapshot and the ChoiceOption are kept until the next call, so fields
	         * added to the format later appear only after setValues runs again.
	         */
	        void setValues(UniversalDataSection section, ChoiceOption choiceOption) {
	        	this.section = section;
	            fields = getFieldsList(section);
	            this.choiceOption=choiceOption;
	            fireTableDataChanged();
	        }
	        
	        public UniversalDataSection getSection() {
				return section;
			}

			public int getColumnCount() {
	            return columnNames.length;
	        }

	        public String getColumnName(int columnIndex) {
	            return columnNames[columnIndex];
	        }

	        /**
	         * Declaring Icon for column 0 makes the table draw the section or field image instead
	         * of text.
	         */
	        public Class getColumnClass(int columnIndex)
	        {
	           if(columnIndex == 0)
	           {
	              return Icon.class;
	           }
	           else
	           {
	              return java.lang.String.class;
	           }
	        }
	        /**
	         * Before setValues the list is null, so the table shows zero rows.
	         */
	        public int getRowCount() {
	            if (fields != null) {
	                return fields.size();
	            } else {
	                return 0;
	            }
	        }

	        /**
	         * Only the discriminator column is editable; the icon and name columns are read-only.
	         */
	        public boolean isCellEditable(int rowIndex, int columnIndex) {
	        	if (columnIndex != 2) {
	                return false;
	            }
	            return true;
	        }

	        /**
	         * A null value is ignored. Otherwise a new DiscriminatorOption for the row's field,
	         * holding the text as its constraint, is handed to setDiscriminator, and the UI is
	         * told the design changed.
	         */
	        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
	        	DataField fld = (DataField) fields.get(rowIndex);
	        	DiscriminatorOption option = choiceOption.getDiscriminator(fld);
	 	        if (columnIndex == 2 && aValue != null) {
	 	        	DiscriminatorOption discriminatorOption = new DiscriminatorOption(fld, (String)aValue, null);
	 	        	choiceOption.setDiscriminator(discriminatorOption);
	 	        	universalFieldsFormatUI.fireDesignElementModified();
	 	        } 
	        }


	        public Object getValueAt(int rowIndex, int columnIndex) {

	        	DataField fld = (DataField) fields.get(rowIndex);
	        	DiscriminatorOption option = choiceOption.getDiscriminator(fld);
	            switch(columnIndex) {
	            case 0: {
	                if (fld instanceof DataFieldSection) {
	                    return sectionIcon;
	                } else {
	                    return fieldIcon;
	                }
	            }
	            case 1: {
	            	return fld.getName();
	            }
	            // With no discriminator for the field, this case falls out of the switch and the
	            // cell shows an empty string.
	            case 2: {
	            	if(option !=null){
	            		return option.getParseConstraint();
	            	}
	            }
	            
	            }
	            return "";
	        }

	        /**
	         * Copies the format's fields in index order; for a format with 3 fields the rows are
	         * fields 0, 1 and 2.
	         */
	        List getFieldsList(UniversalDataSection section) {
	            List fields = new ArrayList();
	            DataFormat format = section.getSectionFormat();
	            for (int i = 0; i < format.getFieldCount(); i++) {
	                fields.add(format.getField(i));
	            }
	            return fields;
	        }
	        
	    }
	    
	    static ImageIcon getImage(String name) {
	    	URL curUrl = ChoiceDiscriminatorPanel.class.getResource(name);
	        if (curUrl != null) {
	        	ImageIcon icon = new ImageIcon(curUrl);
	            return icon;
	        }
	        return null;
	    }
	    
	    @Override
		public FormulaDesignContext getFormulaDesignContext() {
			FormulaDesignContext formulaDesignContext = 
				new FormulaDesignContext(discriminatorTableModel.getSection().getRootFormat(),
						discriminatorTableModel.getSection().getRootFormat());
			return formulaDesignContext;
		}	
	
	
}
