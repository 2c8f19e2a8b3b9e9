/*
 * XML handler for a delimited output format. It uses the "asciidelimitedoutputformat" root tag and
 * hands the fields format to a new ASCIIDelimitedFieldsFormatXML.
 */
package com.ixnodor.transform.design.ascii.serial.xml;

import com.ixnodor.transform.design.serial.xml.DesignElementXML;
import com.ixnodor.transform.design.serial.xml.OutputFormatXML;

public class ASCIIDelimitedOutputFormatXML extends OutputFormatXML {

   public static final String ASCII_DELIMITED_OUTPUT_FORMAT_TAG = "asciidelimitedoutputformat";

   public String getRootTag() {
      return ASCII_DELIMITED_OUTPUT_FORMAT_TAG;
   }

   /**
    * Returns a new handler each time it is called.
    */
   protected DesignElementXML getFieldFormatXML() {
      return new ASCIIDelimitedFieldsFormatXML();
   }
   
}
