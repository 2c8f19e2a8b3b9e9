/*
 * XML handler for a delimited input format. It uses the "asciidelimitedinputformat" root tag and
 * hands the fields format to a new ASCIIDelimitedFieldsFormatXML.
 */
package com.ixnodor.transform.design.ascii.serial.xml;

import com.ixnodor.transform.design.serial.xml.DesignElementXML;
import com.ixnodor.transform.design.serial.xml.InputFormatXML;

public class ASCIIDelimitedInputFormatXML extends InputFormatXML {

   public static final String ASCII_DELIMITED_INPUT_FORMAT_TAG = "asciidelimitedinputformat";

   public String getRootTag() {
      return ASCII_DELIMITED_INPUT_FORMAT_TAG;
   }

   /**
    * Returns a new handler each time it is called.
    */
   protected DesignElementXML getFieldFormatXML() {
      return new ASCIIDelimitedFieldsFormatXML();
   }
}
