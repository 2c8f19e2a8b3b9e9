/*
 * Edits a custom field renderer: a width and a table that maps each variable of the field's custom
 * component to a value. initUI builds the layout and a placeholder table model once.
 * setRendererProperties then loads the field's CustomProperties, rewrites its value map to match
 * the component's variables and swaps in a fresh table model. updateRendererProperties writes the
 * width back and commits any open cell edit, and it relies on setRendererProperties having run
 * first, because that is where customProperties is assigned.
 */
package com.ixnodor.transform.design.ui.webforms;

import com.ixnodor.transform.design.ui.table.TableHelper;
import com.ixnodor.transform.design.webforms.CustomComponent;
import com.ixnodor.transform.design.webforms.CustomProperties;
import com.ixnodor.transform.design.webforms.ValueMap;
import com.ixnodor.transform.swing.JIntegerTextField;
import com.ixnodor.transform.swing.SimpleLine;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.table.BaseTable;
import com.ixnodor.transform.swing.table.TableSupport;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.table.TableColumn;

public class CustomRendererPanel extends RendererPanel {
    JPanel basePanel = new JPanel();

    JLabel widthLabel = new JLabel("Width");

    JIntegerTextField widthTextField = new JIntegerTextField(0, Integer.MAX_VALUE, 0);

    /**
     * Assigned only in setRendererProperties and written by updateRendererProperties, so it is
     * null until a field has been loaded.
     */
    private CustomProperties customProperties;

    BaseTable valueMapperTable = new BaseTable();

    /**
     * Replaced with a new model on every setRendererProperties call; the one built in initUI only
     * gives the table its columns before any field is loaded.
     */
    ValueMapperTableModel mapperTableModel;

    public CustomRendererPanel(WebFormsTableFormatUI webFormsTableFormatUI) {
        super(webFormsTableFormatUI);
        initUI();
    }

    void initUI() {
        basePanel.setOpaque(false);
        setLayout(new GridLayout(1, 1));
        mapperTableModel = new ValueMapperTableModel(webFormsTableFormatUI);
        valueMapperTable.setModel(mapperTableModel);
        valueMapperTable.enableContextMenuSupport();
        // Caps column 0, the narrow leading column, to BaseTable.EMPTY_COLUMN_WIDTH;
        // setRendererProperties repeats this after each new model is set.
        valueMapperTable.getColumnModel().getColumn(0).setMaxWidth(BaseTable.EMPTY_COLUMN_WIDTH);
        TableHelper.initTable(valueMapperTable, true);
        add(basePanel);
        // Eleven columns and eleven rows: odd indices hold content, even indices are 10-pixel
        // gaps, the outer ones 12-pixel margins, and column 9 and row 9 take the remaining space
        // for the table.
        double[][] tableLayoutInfo = {{12.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 10.0,
                        TableLayout.FILL, 12.0}, {12.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED,
                        10.0, TableLayout.FILL, 12.0}};
        basePanel.setLayout(new TableLayout(tableLayoutInfo));
        basePanel.add(rendererLabel, "1,1");
        basePanel.add(rendererComboBox, "3,1");
        basePanel.add(widthLabel, "1,3");
        basePanel.add(widthTextField, "3,3");
        // The separator line sits in column 5 and spans rows 0 to 5, dividing the renderer and
        // width controls from the value table in column 9.
        basePanel.add(new SimpleLine(UIManager.getColor("Line.color"), 1), "5, 0, 5, 5");
        basePanel.add(valueMapperTable.getScrollPane(), "9,1,9,9");
        valueMapperTable.getScrollPane().setPreferredSize(new Dimension(300, 100));
        basePanel.setPreferredSize(new Dimension(195, 110));
        initTableUI();
        // Registers the renderer combo and the width field with the format UI's modification
        // listener.
        webFormsTableFormatUI.addModificationListener(rendererComboBox);
        webFormsTableFormatUI.addModificationListener(widthTextField);

    }

    /**
     * Gives the Value (model 1) and Name (model 2) columns a 120-pixel minimum and preferred
     * width, then moves view column 2 to index 1. Because moveColumn works on view positions, a
     * second call on the same column order would swap the two columns back, so this expects
     * freshly built columns each time.
     */
    private void initTableUI() {
        TableColumn actCol, dispCol;
        actCol = valueMapperTable.getColumnModel().getColumn(2);
        actCol.setPreferredWidth(120);
        actCol.setMinWidth(120);
        dispCol = valueMapperTable.getColumnModel().getColumn(1);
        dispCol.setMinWidth(120);
        dispCol.setPreferredWidth(120);
        // show the name column before the value column
        valueMapperTable.moveColumn(2, 1);
    }

    public void setRendererProperties() {
        // The cast assumes the field's renderer properties are CustomProperties.
        customProperties = (CustomProperties) uiDataField.getFieldRendererProperties();
        widthTextField.setIntegerValue(customProperties.getWidth());
        // Runs before the model is built so that the table shows the map already rewritten to the
        // component's variables.
        populateNames(customProperties.getValueMap());
        mapperTableModel = new ValueMapperTableModel(webFormsTableFormatUI);
        // Headers in model order are the empty column, Value and Name; initTableUI then shows Name
        // before Value.
        mapperTableModel.setColumnNames(new String[] {BaseTable.NO_COLUMN_NAME, "Value", "Name"});
        mapperTableModel.setValueMapper(customProperties.getValueMap());
        valueMapperTable.setModel(mapperTableModel);
        valueMapperTable.getColumnModel().getColumn(0).setMaxWidth(BaseTable.EMPTY_COLUMN_WIDTH);
        customProperties.getValueMap().getValueMapCount();
        initTableUI();
        TableSupport.resizeToFit(valueMapperTable);
    }

    /**
     * Rewrites the map in place so that it holds exactly the custom component's variables, in that
     * list's order, keeping each earlier value by name and dropping names that are no longer
     * listed. Example: a map {a=1, old=2} with variables [a, b] becomes a=1, b=null. Without a
     * custom component, the map is left as it was.
     */
    private void populateNames(ValueMap valueMap) {
        CustomComponent customComponent = getCustomComponent();
        if (customComponent != null) {
            List list = customComponent.getVariables();
            // The old entries are read into this map before the clear so that each variable's
            // previous value can be looked up by name while the map is refilled.
            Map values = valueMap.toMap();
            valueMap.removeAllValueMap();
            for (int i = 0; i < list.size(); i++) {
                String name = (String) list.get(i);
                valueMap.putValueMap(name, (String) values.get(name));
            }
        }
    }

    /**
     * Empty width text falls back to 10; any other text is parsed as an int. An open cell editor
     * is stopped so that a typed but uncommitted cell value reaches the table model. The method
     * always returns true.
     */
    public boolean updateRendererProperties() {
        if (!widthTextField.getText().equals("")) {
            customProperties.setWidth(Integer.parseInt(widthTextField.getText()));
        } else {
            customProperties.setWidth(10);
        }
        if (valueMapperTable.isEditing()) {
            valueMapperTable.getCellEditor().stopCellEditing();
        }
        return true;
    }

    public boolean save() {
        return true;
    }

    public boolean checkValid() {
        return true;
    }
}
