/*
 * Builds the first wizard page for importing a field structure. One radio group picks the source
 * and a second picks whether imported fields are inserted or replace the existing ones. The
 * constructor lays both groups out through init, and callers read the choices later through
 * getSelectedImportSource and shouldInsertFields. save and checkValid return true whatever is
 * selected.
 */
package com.ixnodor.transform.design.serial.database;

import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.TableLayout;

import java.awt.Dimension;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

public class ImportTablePanel extends DialogPanel{
    /**
     * Source codes returned by getSelectedImportSource; -1, outside this range, is returned when
     * no source button is selected.
     */
    public static final int IMPORT_FROM_DATABASE = 1, IMPORT_FROM_XML = 2, IMPORT_FROM_DTD = 3, IMPORT_FROM_XSD = 4;
    /**
     * Selected at construction, so with the button group below one source is chosen from the
     * start.
     */
    JRadioButton importFromDatabase = new JRadioButton ("Import table info by connecting to database", true);
    JRadioButton importFromXml = new JRadioButton ("Import table info stored in an XML file");
    JRadioButton importFromDtd = new JRadioButton ("Import field structure from DTD");
    JRadioButton importFromXsd = new JRadioButton ("Import field structure from XSD");
    JRadioButton replaceFieldsButton = new JRadioButton ("Replace existing fields with imported fields");
    JRadioButton insertFieldsButton = new JRadioButton ("Insert imported fields");
    
    
           
    public ImportTablePanel() {
        init();
        setHelpId("Importing Internal Message Field Structure from External Sources");
        setPreferredSize(new Dimension(420, 350));
    }
   
    public void init() {
        // Column sizes then row sizes: 12-pixel margins around a fill column, and a 25-pixel gap
        // row between the source panel in row 1 and the options panel in row 3.
        double [][] tableLayoutInfo = 
        { 
            { 12, TableLayout.FILL, 12 }, 
            { 12, TableLayout.PREFERRED, 25, TableLayout.PREFERRED, 12 }
        }; 
        setLayout(new TableLayout(tableLayoutInfo));
        
        
        // Four preferred-height rows at indices 1, 3, 5 and 7, separated by 10-pixel gaps; the
        // "column,row" strings below address these cells.
        double [][] tableLayoutInfoImportFromPanel = 
        { 
            { 12, TableLayout.FILL, 12 }, 
            { 12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12 }
        }; 
        JPanel importFromPanel = new JPanel();
        // Adding the four buttons to one group makes them mutually exclusive, so selecting one
        // clears the others.
        ButtonGroup importButtonGroup = new ButtonGroup();
        importFromPanel.setLayout(new TableLayout(tableLayoutInfoImportFromPanel));        
        importFromPanel.setBorder(new TitledBorder("Import From"));        
        importFromPanel.add(importFromDatabase, "1,1");
        importFromPanel.add(importFromXml, "1,3");
        importFromPanel.add(importFromDtd, "1,5");
        importFromPanel.add(importFromXsd, "1,7");
        importButtonGroup.add(importFromDatabase);        
        importButtonGroup.add(importFromXml);        
        importButtonGroup.add(importFromDtd);
        importButtonGroup.add(importFromXsd);
        
        double [][] tableLayoutInfoImportOptionPanel = 
        { 
            { 12, TableLayout.FILL, 12 }, 
            { 12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12 }
        }; 
        JPanel importOptionPanel = new JPanel();
        ButtonGroup importOptionButtonGroup = new ButtonGroup();
        importOptionPanel.setLayout(new TableLayout(tableLayoutInfoImportOptionPanel));        
        importOptionPanel.setBorder(new TitledBorder("Options"));        
        importOptionPanel.add(replaceFieldsButton, "1,1");
        importOptionPanel.add(insertFieldsButton, "1,3");
        importOptionButtonGroup.add(replaceFieldsButton);        
        importOptionButtonGroup.add(insertFieldsButton);
        // Replace is the default option, so shouldInsertFields returns false unless the user picks
        // insert.
        replaceFieldsButton.setSelected(true);
        
        add(importFromPanel, "1,1");
        add(importOptionPanel, "1,3");
    }
    
    public boolean save() {
        return true;
    }
    
    public boolean checkValid() {
        return true;
    }
    
    public String getDisplayName() {
        return "Import Options";
    }

    /**
     * Checks the buttons in the order of the constants; because the group allows one selection,
     * the first match is the only one.
     */
    public int getSelectedImportSource() {
        if (importFromDatabase.isSelected())
            return IMPORT_FROM_DATABASE;
        if (importFromXml.isSelected())
            return IMPORT_FROM_XML;
        if (importFromDtd.isSelected())
            return IMPORT_FROM_DTD;
        if (importFromXsd.isSelected())
            return IMPORT_FROM_XSD;
        return -1;
    }
    
    public boolean shouldInsertFields() {
        return insertFieldsButton.isSelected();
    }
    
}
