/*
 * Fields format panel for delimited formats whose header, data and trailer areas each get their
 * own new ASCIIDelimitedDataFormatUIPanel. It also turns on change detection.
 */
package com.ixnodor.transform.design.ascii.ui;

import com.ixnodor.transform.design.ui.DataFormatUIPanel;
import com.ixnodor.transform.design.ui.FieldsFormatPanel;

public class ASCIIDelimitedFieldsFormatPanel extends FieldsFormatPanel {

   /**
    * The constructor is package-private, so only classes in this package can create the panel.
    */
   ASCIIDelimitedFieldsFormatPanel() {
      super();
   }

   protected boolean supportsChangeDetection() {
      return true;
   }

   protected DataFormatUIPanel createHeaderPanel() {
      return new ASCIIDelimitedDataFormatUIPanel();
   }

   protected DataFormatUIPanel createDataPanel() {
      return new ASCIIDelimitedDataFormatUIPanel();
   }

   protected DataFormatUIPanel createTrailerPanel() {
      return new ASCIIDelimitedDataFormatUIPanel();
   }


}
