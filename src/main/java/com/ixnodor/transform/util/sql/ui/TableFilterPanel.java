/*
 * A dialog panel with two linked combo boxes: one lists the given catalogs, and the other lists
 * the schemas that the map holds for the selected catalog. Changing the catalog rebuilds the
 * schema list. getCatalog and getSchema read the current choices, and checkValid and save accept
 * any state.
 */
package com.ixnodor.transform.util.sql.ui;

import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Panel to select a catalog and a schema. 
 */
public class TableFilterPanel extends DialogPanel {
    JComboBox catalogCombo, schemaCombo;
    List catalogs;
    Map schemas;
    
    /**
     * The fields must be set before init runs, because init calls showSchemas, which reads the
     * schemas map.
     */
    public TableFilterPanel(List catalogs, Map schemas){
        this.catalogs = catalogs;
        this.schemas = schemas;
        catalogCombo = new JComboBox(catalogs.toArray());
        schemaCombo = new JComboBox();
        init();
        showSchemas();
    }
    
    public void init(){
        double [][] tableLayoutInfo = new double [][] {
                {12, TableLayout.PREFERRED, 10,  TableLayout.PREFERRED, 12}, // columns
                {12,  TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12} // rows
        };
        TableLayout tableLayout = new TableLayout(tableLayoutInfo);
        setLayout(tableLayout);
        add(new JLabel("Catalog"), "1, ," + 1);
        add(catalogCombo, "3, 1");
        add(new JLabel("Schema"), "1, 3");
        add(schemaCombo, "3, 3");
        catalogCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showSchemas();
            }
        });
        showSchemas();
    }

    String getSchema(){
        String schema = (String)schemaCombo.getSelectedItem();
        return schema;
    }

    String getCatalog(){
        String catalog = (String)catalogCombo.getSelectedItem();
        return catalog;
    }
    
    
    /**
     * The selected catalog object is the map key. A catalog with no entry gives an empty schema
     * list, and getSchema then returns null. A non-empty list starts with its first schema
     * selected, as DefaultComboBoxModel does when built from an array.
     */
    void showSchemas(){
        List tmp = (List)schemas.get(catalogCombo.getSelectedItem());
        Object[] schemaArr = tmp != null ? tmp.toArray():new Object[0];
        DefaultComboBoxModel dcbm = new DefaultComboBoxModel(schemaArr);
        schemaCombo.setModel(dcbm);
    }
   
    public  boolean checkValid(){
        return true;
    }
    
    public boolean save(){
        return true;
    }
}
