package com.ixnodor.transform.design.serial.csv;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.IDesignElement;

public class NameColumn implements MessageColumn{

    public String getName() {
        return "Name";
    }

    /**
     * Writes the value of the field using the CSV format. Most of the time 
     * the value of the field should directly be obtained from the given field and written.
     * But, there may be some MessageColumns for which the DataField cannot provide the value for the column.
     * For example, the "Name" MessageColumn contains the name of the DataField. 
     * In such cases this method should generate the value appropriately. 
     */
    public String writeCSV(IDesignElement elm, DataField fld) {
        return fld.getName();
    }
    
}
