/*
 * Table view for a delimited data format. Sections are always reported as expanded, and pasting
 * goes straight to the generic paste implementation. A missing data format is replaced by a new
 * ASCIIDelimitedDataFormat named "Data", and XML handling uses the fields format handler.
 */
package com.ixnodor.transform.design.ascii.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.ascii.ASCIIDelimitedDataFormat;
import com.ixnodor.transform.design.ascii.serial.xml.ASCIIDelimitedFieldsFormatXML;
import com.ixnodor.transform.design.serial.xml.DataFormatXML;
import com.ixnodor.transform.design.ui.UIStateManager;
import com.ixnodor.transform.design.ui.table.IDataFormatTableView;

public class ASCIIDelimitedDataFormatTableView extends IDataFormatTableView {
   public ASCIIDelimitedDataFormatTableView(DataFormat dataFormat, String tableName, UIStateManager uiStateManager) {
      super(dataFormat, tableName, uiStateManager);
   }

   public boolean isCollapsedState(DataFieldSection fld) {
      // If the inherited state says the section is collapsed, that state is reset to expanded. The
      // method returns false in every case, so sections are never shown collapsed.
      boolean result = super.isCollapsedState(fld);
      if(result) {
         setCollapsedState(fld, false);
      }
      return false;
   }

   public DataField[] pasteAfterGeneric(int destIndex) {
      // Delegates directly to the inherited generic paste, passing the destination index through
      // unchanged.
      return pasteAfterGenericImpl(destIndex);
   }

   protected DataFormat createDataFormat(DataFormat dataFormat) {
      // Only a null argument is replaced; a given format is returned as is.
      if (dataFormat == null) {
         dataFormat = new ASCIIDelimitedDataFormat("Data");
      }
      return dataFormat;
   }

   protected DataFormatXML createDataFormatXML() {
      return new ASCIIDelimitedFieldsFormatXML();
   }
}
