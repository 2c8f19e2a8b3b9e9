/*
 * Sets up a new delimited external message by showing a modal format options dialog. The dialog
 * starts with delimiter "," and the record group option set. On OK, the chosen delimiter, record
 * group and multi-record mode are copied into the message's fields format. initialize also keeps
 * the message's rule name unchanged across this setup and returns false when the dialog is
 * cancelled.
 */
package com.ixnodor.transform.design.ascii.ui;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.app.Designer;
import com.ixnodor.transform.design.ascii.ASCIIDelimitedExternalMessage;
import com.ixnodor.transform.design.ascii.ASCIIDelimitedFieldsFormat;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.ui.ExternalMessageUI;
import com.ixnodor.transform.swing.JVDialog;

import java.awt.Frame;

/**
 * Experience for designing comma separated message formats.
 * Asks for format specific properties like the delimiter.
 */
public class ASCIIDelimitedExternalMessageUI extends ExternalMessageUI {
   /**
    * Initializes the ASCII Delimited fields format from the format options dialog.
    */

   public boolean initialize(IDesignElement comp,
                             SerializationContext context) {
      ASCIIDelimitedExternalMessage msg = (ASCIIDelimitedExternalMessage) comp;
      // The rule name is captured before the dialog so it can be put back once the format has been
      // set up.
      String ruleName = msg.getRuleName();
      ASCIIDelimitedFieldsFormat format = (ASCIIDelimitedFieldsFormat) msg.getFieldsFormat();

      if (!initializeASCIIMessageFormat(format,
                                        context.getDesigner(),
                                        getFrame())) {
         return false;
      }
      // Reached only when the dialog was confirmed; a cancel returns false before this and leaves
      // the rule name as it is.
      msg.setRuleName(ruleName); // Reset rule name as we shouldn't modify it.
      return true;
   }

   public static boolean initializeASCIIMessageFormat(ASCIIDelimitedFieldsFormat format,
                                                      Designer designer,
                                                      Frame parent) {

      // The dialog opens with "," as the delimiter and the record group option on.
      ASCIIDelimitedFormatOptionsPanel formatoptions = new ASCIIDelimitedFormatOptionsPanel(",", true);
      formatoptions.setHelpId("ASCII Delimited Format Options");

      JVDialog dlg = new JVDialog(parent, "ASCII Delimited Format Options", true, formatoptions);
      if (dlg.showDialog()) {
         format.setDelimiter(formatoptions.getDelimiter());
         // This only switches record grouping on; if the option is cleared, the format keeps
         // whatever record group state it already had.
         if (formatoptions.isRecordGroup()) {
            format.enableRecordGroup(true);
         }
         format.setMultiRecordMode(formatoptions.isMultiRecordMode());
      } else {
         // A cancelled dialog leaves the format untouched and reports false to the caller.
         return false;
      }

      return true;
   }

}
