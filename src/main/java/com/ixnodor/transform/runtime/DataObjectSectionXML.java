package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.xml.DataObjectSectionXmlParserImpl;

import java.io.Reader;

/**
 * Utility class to parse and load a com.ixnodor.transform.runtime.DataObjectSection with XML data.
 *
 */
public class DataObjectSectionXML {
    /**
     * Only static helpers; the class is not instantiated.
     */
    private DataObjectSectionXML() {
    }

    /**
     * Loads the DataObjectSection with values parsed from the XML in the RawMessage.
     *
     * @param obj DataObjectSection object to be loaded with the data from in.
     * @param in RawMessage
     */
    public static final void fromXML(DataObjectSection obj, RawMessage in)
         throws TransformException
   {
      // Without a context, each call uses a fresh TransformContextBasic.
      fromXML(obj, in, new TransformContextBasic());
   }

   /**
    * Loads the DataObjectSection with values from the RawMessage using a TransformContext.
    * @see #fromXML(DataObjectSection, RawMessage)
    *
    * @param obj target
    * @param in source
    * @param context TransformContext
    */
    public static final void fromXML(DataObjectSection obj, RawMessage in, TransformContext context)
         throws TransformException
   {
       // A new parser instance is created per call; none is kept between calls.
       DataObjectSectionXmlParserImpl dataObjectXMLParser = new DataObjectSectionXmlParserImpl();
       dataObjectXMLParser.parse(obj, in, context);
   }


    /**
     * Loads the DataObjectSection with values parsed from the XML read from the Reader.
     *
     * @param obj DataObjectSection object to be loaded with the data from in.
     * @param in Reader
     */
   public static final void fromXML(DataObjectSection obj, Reader in)
      throws TransformException
   {
      fromXML(obj, in, new TransformContextBasic());
   }

    /**
     * Loads the DataObjectSection with values from the Reader using a TransformContext.
     * @see #fromXML(DataObjectSection, Reader)
     *
     * @param obj target
     * @param in source
     * @param context TransformContext
     */
    public static final void fromXML(DataObjectSection obj, Reader in, TransformContext context)
         throws TransformException
   {
      DataObjectSectionXmlParserImpl dataObjectXMLParser = new DataObjectSectionXmlParserImpl();
      dataObjectXMLParser.parse(obj, in, context);
   }

}
