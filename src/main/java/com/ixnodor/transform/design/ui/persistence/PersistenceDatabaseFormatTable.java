/*
 * Single-selection Swing table showing the fields of a DataFormat through a
 * PersistenceDatabaseFormatTableModel, which holds the data; the getters and setter below forward
 * to that model.
 */
package com.ixnodor.transform.design.ui.persistence;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.ui.table.TableHelper;
import com.ixnodor.transform.swing.table.BaseTable;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ListSelectionModel;

class PersistenceDatabaseFormatTable extends BaseTable {

	PersistenceDatabaseFormatTableModel model;

	PersistenceDatabaseFormatTable() {
		model = new PersistenceDatabaseFormatTableModel();
		setModel (model);
		setRowSelectionAllowed (true);
		setColumnSelectionAllowed (false);

        // Selected rows are drawn in white on a black background.
        setSelectionBackground (new Color (0, 0, 0));
        setSelectionForeground (new Color (255, 255, 255));
        TableHelper.initKeySearchSupport (this, 0);
        getSelectionModel().setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
    }

    DataFormat getDataFormat() {
    	return model.getDataFormat();
    }
    
	void setDataFormat(DataFormat df) {
		model.setDataFormat(df);
	}
	
	DataField getDataField (int index) {
		return model.getDataField(index);
	}
	
	void attachInputDataMouseListener () {
		MouseAdapter listMouseListener = new MouseAdapter () {
		    public void mouseClicked (MouseEvent e) {
		    	int selCol = columnAtPoint (e.getPoint());
		    	int selRow = rowAtPoint (e.getPoint());
		    	// Only single clicks on an existing row in column 0 pass; rowAtPoint returns -1
		    	// for a click below the last row.
		    	if (selCol == 0 && selRow != -1 && e.getClickCount() == 1) {
		    		model.getDataField (selRow);
			    }	    	
		    }
		};
		this.addMouseListener(listMouseListener);
	}
}
