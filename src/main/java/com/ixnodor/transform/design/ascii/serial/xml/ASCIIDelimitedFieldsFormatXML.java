/*
 * Reads and writes a delimited fields format as XML under the "asciidelimitedfields" root. Four
 * child elements carry batch mode, the delimiter (written as CDATA), the header flag and the
 * trailer flag, while the inherited reader and writer handle sections and fields. read checks the
 * root tag, reads inherited content, then applies the four options. writeNode writes the options
 * before the inherited content. createSection makes the first section of an empty format its
 * record group section.
 */
package com.ixnodor.transform.design.ascii.serial.xml;

import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ascii.ASCIIDelimitedDataFormat;
import com.ixnodor.transform.design.ascii.ASCIIDelimitedFieldsFormat;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xml.FieldsFormatXML;

import org.w3c.dom.Element;

/**
 * XML Handler for ASCIIDelimitedFieldsFormat.
 *
 */
public class ASCIIDelimitedFieldsFormatXML extends FieldsFormatXML {
   public static final String ASCII_DELIMITED_FIELDS_TAG = "asciidelimitedfields";
   public static final String DELIMITER_TAG = "delimiter";
   /**
    * These two tag names are private, while the root, delimiter and batch mode tags are public.
    */
   private static final String HAS_HEADER_TAG = "contains-header";
   private static final String HAS_TRAILER_TAG = "contains-trailer";
   public static final String BATCH_MODE_TAG = "batchmode";

   public String getRootTag() {
      return ASCII_DELIMITED_FIELDS_TAG;
   }

   protected String getSectionXSDType() {
      return "ASCIIDelimitedSectionType";
   }

   protected String getFieldXSDType() {
      return "ASCIIDelimitedFieldType";
   }

   public void read(IDesignElement node,
                    Element root,
                    SerializationContext context)
           throws SerialException {

      // The root tag is checked before the node is cast or any content is read.
      checkRootTag(root, context);

      ASCIIDelimitedFieldsFormat afmt = (ASCIIDelimitedFieldsFormat) node;
      // The inherited sections and fields are read before the format options are applied to the
      // format.
      super.read(afmt, root, context);

      // All three boolean tags are read with a third argument of true; the delimiter is read
      // without one.
      boolean batchMode = getSingleChildElementBooleanValue(root, BATCH_MODE_TAG, true);
      String delimiter = getSingleChildElementValue(root, DELIMITER_TAG);
      boolean containsHeader = getSingleChildElementBooleanValue(root, HAS_HEADER_TAG, true);
      boolean containsTrailer = getSingleChildElementBooleanValue(root, HAS_TRAILER_TAG, true);

      // The batchmode tag feeds the multi-record mode property; the tag name and the property name
      // differ.
      afmt.setMultiRecordMode(batchMode);
      afmt.setContainsHeader(containsHeader);
      afmt.setContainsTrailer(containsTrailer);
      afmt.setDelimiter(delimiter);
   }

   protected DataFieldSection createSection(DataFormat dataFormat,
                                            String grpName,
                                            Element sectionElt) {
      ASCIIDelimitedDataFormat delimitedFormat = (ASCIIDelimitedDataFormat) dataFormat;
      // An empty format means this is the first section, which becomes the record group section,
      // and grpName is ignored for it. Every later section is created by name. Example: sections A
      // then B are read; A becomes the record group section and B is created through
      // createSection("B").
      if(delimitedFormat.getFieldCount() == 0) { // First section for delimited format
         return delimitedFormat.createRecordGroupSection();
      }
      return delimitedFormat.createSection(grpName);
   }

   // Used for writing XML.
   public StringBuffer writeNode(IDesignElement node, SerializationContext context) {
      // Output order is start tag, four option elements, inherited content, end tag.
      StringBuffer buf = new StringBuffer();
      buf.append(startTag(ASCII_DELIMITED_FIELDS_TAG));

      ASCIIDelimitedFieldsFormat afmt = (ASCIIDelimitedFieldsFormat) node;

      // Batch mode is written from isMultiRecordMode, which mirrors setMultiRecordMode in read.
      buf.append(tagValue(BATCH_MODE_TAG, afmt.isMultiRecordMode()));
      // The delimiter goes into a CDATA section, so characters such as '<' or '&' need no
      // escaping.
      buf.append(tagCDATAValue(DELIMITER_TAG, afmt.getDelimiter()));
      buf.append(tagValue(HAS_HEADER_TAG, afmt.isContainsHeader()));
      buf.append(tagValue(HAS_TRAILER_TAG, afmt.isContainsTrailer()));

      super.writeNode(afmt, buf, context);

      buf.append(endTag(ASCII_DELIMITED_FIELDS_TAG));

      return buf;
   }
}
