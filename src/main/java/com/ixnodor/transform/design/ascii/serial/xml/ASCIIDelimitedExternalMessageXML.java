/*
 * XML handler for a delimited external message. It reports "ASCIIDelimitedFormat" as its alias
 * root tag and hands the fields format to a new ASCIIDelimitedFieldsFormatXML, leaving all other
 * work to ExternalMessageXML.
 */
package com.ixnodor.transform.design.ascii.serial.xml;

import com.ixnodor.transform.design.serial.xml.DesignElementXML;
import com.ixnodor.transform.design.serial.xml.ExternalMessageXML;

public class ASCIIDelimitedExternalMessageXML extends ExternalMessageXML {
   public static final String ASCII_DELIMITED_EXTERNAL_FORMAT_TAG = "ASCIIDelimitedFormat";

   public ASCIIDelimitedExternalMessageXML() {
   }

   public String getAliasRootTag() {
      return ASCII_DELIMITED_EXTERNAL_FORMAT_TAG;
   }

   /**
    * Returns a new handler on every call, so no handler state is shared between uses.
    */
   protected DesignElementXML getFieldFormatXML() {
      return new ASCIIDelimitedFieldsFormatXML();
   }

}
