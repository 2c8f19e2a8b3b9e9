/*
 * List model that flattens a DataFormat depth-first and exposes each field by its qualified name.
 * The selection is held as a string. getSelectedItemIndex resolves that string through the
 * format's getQualifiedField and then finds the resulting field by identity in the flattened list.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

class DataFormatComboBoxModel extends AbstractListModel implements ComboBoxModel {
    /**
     * Depth-first order: a format holding A and a section S that contains B and C gives A, S, B,
     * C.
     */
    List fields = new ArrayList();
    String selectedString = null;
    /**
     * Filled by getElementAt, mapping each name it returns to its field.
     */
    Map nameCache = new HashMap();
    DataFormat df;

    public DataFormatComboBoxModel(DataFormat df) {
        this.df = df;
        populateFields(df);
    }
    
    private void populateFields(DataFormat df) {
        if(df != null) {
            for(int i=0; i < df.getFieldCountAvailable(); i++) {
                DataField fld = df.getField(i);
                fields.add(fld);
                if(fld instanceof DataFieldSection) {
                    DataFieldSection sec = (DataFieldSection) fld;
                    // Recursion puts a section's nested fields directly after the section itself.
                    populateFields(sec.getSectionFormat());
                }
            }
        }
    }

    DataField getQualifiedField(String fldStr) {
      if (fldStr == null || fldStr.length() == 0) {
         return null;
      }
      //fields are already qualified, so just return from here
      //directly.
      if (df != null) {
        return df.getQualifiedField(fldStr, true);
      } else {
        return null;
      }
    }

    int getSelectedItemIndex() {
        if(selectedString != null) {
            DataField fld = getQualifiedField(selectedString);
            if(fld != null) {
                return findField(fld);
            }
        }
        return -1;
    }

    private int findField(DataField fld) {
        for(int i=0; i < fields.size(); i++) {
            DataField dataField = (DataField)fields.get(i);
            // The match is by identity, so the resolved field must be the same instance that was
            // stored during population.
            if(dataField == fld) {
                return i;
            }
        }
        return -1; //not found
    }

    DataFormat getDataFormat() {
        return df;
    }

    public void setSelectedItem(Object selectedField) {
        // A selection that is not a String leaves the previous one in place, but listeners are
        // still notified; the -1 indices mark a selection change.
        if(selectedField instanceof String) {
            selectedString = (String) selectedField;
        }
        fireContentsChanged(this, -1, -1);
    }

    public Object getSelectedItem() {
        return selectedString;
    }

    public int getSize() {
        return fields.size();
    }

    /**
     * Items are qualified-name strings, not DataField objects, matching what getSelectedItem
     * returns.
     */
    public Object getElementAt(int index) {
        DataField fld = (DataField)fields.get(index);
        String elm = fld.getQualifiedName();
        nameCache.put(elm, fld);
        return elm;
    }
}
