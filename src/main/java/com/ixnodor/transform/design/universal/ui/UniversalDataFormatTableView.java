/*
 * A table view for universal data formats that gives its base class the format and XML serializer
 * to use. Pasted text that starts with "struct" after trimming is imported as C struct fields; for
 * any other text handleCustom returns null.
 */
package com.ixnodor.transform.design.universal.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.serial.xml.DataFormatXML;
import com.ixnodor.transform.design.ui.UIStateManager;
import com.ixnodor.transform.design.ui.table.IDataFormatTableView;
import com.ixnodor.transform.design.universal.UniversalFieldsFormat;
import com.ixnodor.transform.design.universal.UniversalRootFormat;
import com.ixnodor.transform.design.universal.serial.xml.UniversalFieldsFormatXML;

import java.util.List;

public class UniversalDataFormatTableView extends IDataFormatTableView {

    public UniversalDataFormatTableView(DataFormat df, String viewFor, UIStateManager uiStateManager) {
        super(df, viewFor, uiStateManager);
    }
    
    public DataField[] pasteAfterGeneric(int row) {
        return pasteAfterGenericImpl(row);
    }
    
    /**
     * When no format is given, a new root named "Data" is created, and a UniversalFieldsFormat is
     * built over the format before it is returned.
     */
    protected DataFormat createDataFormat(DataFormat df) {
    	if (df == null) {
    		df = new UniversalRootFormat("Data");
    	}
    	new UniversalFieldsFormat("temp", null, df, null);
    	return df;
	}
    
    protected DataFormatXML createDataFormatXML() {
    	return new UniversalFieldsFormatXML();
    }
    
    /**
     * A new importer is created for each paste, so no importer state is kept between pastes.
     */
    private List pasteCStruct(String dstData, DataFormat nf, int index, List errors) {
    	CStructFieldsImporter fieldsImporter = new CStructFieldsImporter();
    	return fieldsImporter.pasteCStruct(dstData, nf, index, errors);
    }
       
    protected List handleCustom(String dstData, DataFormat toInsertFormat, int insertAfterIndex, List errors) {
        // Leading whitespace is trimmed, so "  struct a {...}" is still recognised as a C struct.
        if (!dstData.trim().startsWith("struct")) {
        	return null;
        }
        return pasteCStruct(dstData, toInsertFormat, insertAfterIndex, errors);
    }

}
