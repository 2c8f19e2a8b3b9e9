/*
 * Static helpers for converting DataObject instances to and from XML, and for reading flat Java
 * maps and lists into them. Serialization of data goes through DataObjectXMLWriter and parsing
 * through DataObjectXMLParserImpl, with a fresh instance for each call, so no state is shared
 * between calls. Field metadata is rendered by hand as nested field elements, using the indent and
 * tag helpers at the bottom. fromMap and fromList call each other to fill nested sections. Several
 * read-only switches are taken from string properties of a TransformContext.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.lang.CharBinaryBuffer;
import com.ixnodor.transform.lang.FastStringBuffer;
import com.ixnodor.transform.runtime.xml.DataObjectXMLParserImpl;
import com.ixnodor.transform.runtime.xml.DataObjectXMLWriter;
import com.ixnodor.transform.util.xml.XMLUtils;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataObjectXML
{
   protected static final String lineSeparator = "\n";

   /**
    * Source of the tab indentation; indentStr cuts a prefix of it, so an indent deeper than its
    * tab count makes substring throw StringIndexOutOfBoundsException.
    */
   protected static final String fullindent = "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t";

   private static String indentStr(int val)
   {
      return fullindent.substring(0, val);
   }

   private DataObjectXML()
   {
   }

   /**
    * This method serializes the DataObject.
    */
   public static byte[] serialize(DataObject dataObj)
   {
      // Starts at indent 1 and always adds the XML declaration, because the three-argument
      // overload passes true.
      String str = toXMLString(dataObj, 1);
      try
      {
         return CharBinaryBuffer.stringToBytes(str, "UTF-8");
      }
      catch (UnsupportedEncodingException e)
      {
         // Fallback if UTF-8 is reported unsupported: the platform default charset is used
         // instead.
         return str.getBytes();
      }
   }

   /**
    * This method serializes the DataObject.
    */
   public static String serializeToString(DataObject dataObj)
   {
      return toXMLString(dataObj, 1);
   }

   public static String toXMLString(DataObject dataObj)
   {
      DataObjectXMLWriter writer = new DataObjectXMLWriter();
      // Writer defaults apply here, so the indent and declaration may differ from the overloads
      // that take them.
      return (String)writer.toXMLString(dataObj);
   }

   public static String toXMLString(DataObject dataObj, int indent)
   {
      return toXMLString(dataObj, indent, (TransformContext)null);
   }

   public static String toXMLString(DataObject dataObj, int indent, TransformContext cxt)
   {
      DataObjectXMLWriter writer = new DataObjectXMLWriter();
      return (String)writer.toXMLString(dataObj, indent, true, cxt);
   }

   public static String toXMLString(DataObject dataObj, int indent, boolean addXMLDecl)
   {
      DataObjectXMLWriter writer = new DataObjectXMLWriter();
      return (String)writer.toXMLString(dataObj, indent, addXMLDecl);
   }

   public static String toXMLString(DataObjectSection sec, int indent)
   {
      return toXMLString(sec, indent, (TransformContext)null);
   }

   public static String toXMLString(DataObjectSection sec, int indent, TransformContext transformContext)
   {
      try
      {
         DataObjectXMLWriter writer = new DataObjectXMLWriter();
         return (String)writer.toXMLString(sec, indent, transformContext);
      }
      catch (TransformException e)
      {
         // Checked TransformException is wrapped so that this overload needs no throws clause.
         throw new TransformRuntimeException(e.getMessage(), e);
      }
   }

   public static String toXMLString(DataObjectMetaInfo dataMetaInfo)
   {
      return toXMLString(dataMetaInfo, 1, true);
   }

   static String toXMLString(DataObjectMetaInfo dataMetaInfo, int indent)
   {
      return toXMLString(dataMetaInfo, indent, true);
   }

   static String toXMLString(DataObjectMetaInfo dataMetaInfo, int indent, boolean wrapRootSection)
   {
      // The root tag is written at indent - 1, so an indent below 1 would give a negative
      // substring length.
      if (indent < 1)
      {
         throw StandardRuntimeResource.createIllegalArgumentExceptionFormatted("SRT153");
      }

      FastStringBuffer toRet = new FastStringBuffer();      
      // Only a top-level meta info (no parent section) gets the wrapping element; nested ones are
      // inlined within their field element.
      if (wrapRootSection && dataMetaInfo.getParentSection() == null)
      {
         toRet.append(DataObjectXML.indentStr(indent - 1)).append("<").append(dataMetaInfo.getName()).append(">");
         toRet.append(lineSeparator);      
      }
      
      int count = dataMetaInfo.getFieldCount();
      // Each field becomes a field element; with indent 1 the root tag has 0 tabs, field has 1,
      // name/type have 2, and a nested section's field elements have 3.
      for (int i = 0; i < count; i++)
      {
         try
         {
            FieldMetaInfo fieldInfo = dataMetaInfo.getFieldMetaInfo(i);
            toRet.append(startTag(indent, "field"));
            // Raised for the child tags and lowered again before the closing tag, so the close
            // lines up with the open.
            indent++;

            toRet.append(tagValue(indent, "name", fieldInfo.getName()));
            toRet.append(tagValue(indent, "type", fieldInfo.getType()));
            if (fieldInfo.isSynthesized())
            {
               // Emitted only when true; a missing synthesized tag means false.
               toRet.append(tagValue(indent, "synthesized", "true"));
            }

            if (fieldInfo instanceof SectionMetaInfo)
            {
               SectionMetaInfo sectionInfo = (SectionMetaInfo)fieldInfo;
               // minoccurs of 0 and maxoccurs of -1 produce no tag, so only values other than
               // these appear in the output.
               if (sectionInfo.getMinOccurs() > 0)
               {
                  toRet.append(tagValue(indent, "minoccurs", Parsing.toString(sectionInfo.getMinOccurs())));
               }
               if (sectionInfo.getMaxOccurs() != -1)
               {
                  toRet.append(tagValue(indent, "maxoccurs", Parsing.toString(sectionInfo.getMaxOccurs())));
               }
               // Recursion one level deeper than the name/type tags, with wrapRootSection false so
               // no extra element surrounds the nested fields.
               toRet.append(toXMLString(sectionInfo.getDataObjectMetaInfo(), indent + 1, false));               
            }
            else
            {

               // Only non-section fields carry optional, always written as "true" or "false".
               toRet.append(tagValue(indent, "optional", "" + fieldInfo.isOptional()));
            }

            indent--;
            toRet.append(endTag(indent, "field"));
         }
         catch (FieldNotFoundException e)
         {
            // We know what we are iterating. Hence we should not receive this exception.
         }
      }

      if (wrapRootSection && dataMetaInfo.getParentSection() == null)
      {
         toRet.append(DataObjectXML.indentStr(indent - 1)).append("</").append(dataMetaInfo.getName()).append(">");
         toRet.append(lineSeparator);      
      }
      
      return toRet.toString();
   }

   static String toValueString(String value)
   {
      // Null becomes empty content; anything else is escaped as XML character data by XMLUtils.
      if (value == null)
      {
         return "";         
      }
      return XMLUtils.fixXMLCharData(value);      
      
   }

   static final String fixXMLAttribute(String str)
   {
      return XMLUtils.fixXMLAttribute(str);
   }

   static String tagValue(int indent, String tagName, String value)
   {
      // A null value yields an empty string, so the whole tag is left out rather than written
      // empty.
      if (value != null)
      {      
         return new StringBuilder().append(indentStr(indent)).append("<").append(tagName).append(">")
                 .append(toValueString(value)).append("</").append(tagName).append(">").append(lineSeparator).toString();
      }
      else
      {
         return "";
      }
   }

   static String startTag(int indent, String tagName)
   {
      return new StringBuilder().append(indentStr(indent)).append("<").append(tagName).append(">").append(lineSeparator)
              .toString();
   }

   static String endTag(int indent, String tagName)
   {
      return new StringBuilder().append(indentStr(indent)).append("</").append(tagName).append(">")
              .append(lineSeparator).toString();
   }

   public static final void write(DataObject obj, Writer writer) throws IOException
   {
      // Closing the BufferedWriter also closes the Writer passed in, so callers cannot keep
      // writing to it afterwards.
      try (BufferedWriter bos = new BufferedWriter(writer))
      {
         bos.write(toXMLString(obj));
         bos.flush();
      }
   }

   public static final void read(DataObject obj, InputStream is) throws TransformException
   {
      fromXML(obj, is);
   }

   public static final void parse(DataObject obj, byte[] bytes) throws TransformException
   {
      fromXML(obj, bytes);
   }

   public static final void parse(DataObject obj, String str) throws TransformException
   {
      // Goes through the Reader overload, which supplies a new TransformContextBasic.
      fromXML(obj, new StringReader(str));
   }

   public static final void fromXML(DataObject obj, InputSource is) throws TransformException
   {
      // Passes a null context, unlike the Reader and InputStream overloads, which create a
      // TransformContextBasic.
      fromXML(obj, is, (TransformContext)null);
   }

   public static final void fromXML(DataObject obj, InputSource is, TransformContext context)
           throws TransformException
   {
      fromXML(obj, is.getAsStream(), context);
   }

   public static DataObject parseXML(String messageName, InputSource is, TransformContext context)
           throws TransformException
   {
      return parseXML(messageName, is.getAsStream(), context);
   }

   public static final void fromXML(DataObject obj, byte[] bytes) throws TransformException
   {
      // Byte input is wrapped in a stream so the parser does its own charset handling.
      fromXML(obj, new ByteArrayInputStream(bytes));
   }

   public static final void fromXML(DataObject obj, Reader in) throws TransformException
   {
      fromXML(obj, in, new TransformContextBasic());
   }

   public static final void fromXML(DataObject obj, Reader in, TransformContext cxt) throws TransformException
   {
      DataObjectXMLParserImpl dataObjectXMLParser = new DataObjectXMLParserImpl();
      dataObjectXMLParser.parse(obj, in, cxt);
   }

   public static final DataObject parseXML(String messageName, Reader in, TransformContext context)
           throws TransformException
   {
      DataObjectXMLParserImpl dataObjectXMLParser = new DataObjectXMLParserImpl();
      // The null argument is passed straight to parseMessage; the InputStream variant below passes
      // two nulls before the context.
      return dataObjectXMLParser.parseMessage(messageName, in, null, context);
   }

   public static final void fromXML(DataObject obj, InputStream in) throws TransformException
   {
      fromXML(obj, in, new TransformContextBasic());
   }

   public static final void fromXML(DataObject obj, InputStream in, TransformContext context)
           throws TransformException
   {
      DataObjectXMLParserImpl dataObjectXMLParser = new DataObjectXMLParserImpl();
      dataObjectXMLParser.parse(obj, in, context);
   }

   private static final DataObject parseXML(String messageName, InputStream in, TransformContext context)
           throws TransformException
   {
      DataObjectXMLParserImpl dataObjectXMLParser = new DataObjectXMLParserImpl();
      return dataObjectXMLParser.parseMessage(messageName, in, null, null, context);
   }

   private final static String XML_FASTINFOSET = "xml.fastinfoset";

   private final static String XML_COMMENTS = "xml.comment";

   private final static String XML_VALUE_LINEFEED = "xml.value.linefeed";

   public static final String ALLOW_DERIVED_TYPES = "allow.derived.types";

   public static void fromMap(DataObject dataObj, Map map) throws TransformException
   {
      // A null map is treated as empty, which resets every field: sections cleared, message fields
      // reset, scalars set to null.
      if (map == null)
      {
         map = new HashMap<String, Object>();
      }
      DataObjectMetaInfo metaInfo = dataObj.getMetaInfo();
      int count = metaInfo.getFieldCount();
      for (int i = 0; i < count; i++)
      {
         FieldMetaInfo fieldMetaInfo = metaInfo.getFieldMetaInfo(i);
         String name = fieldMetaInfo.getName();
         String mangledName = fieldMetaInfo.getMangledName();
         DesignerType type = fieldMetaInfo.getDesignerType();
         // The plain name wins; the mangled name is tried only when the plain lookup gives null.
         Object obj = map.get(name);
         if (obj == null)
         {
            obj = map.get(mangledName);
         }
         if (type.isSectionType())
         {
            DataObjectSection sec = dataObj.getSection(i);
            sec.clear();
            // A List fills the section through fromList, one element per map; null leaves it
            // cleared and empty.
            if (obj instanceof List)
            {
               List sectionList = (List)obj;
               fromList(sec, sectionList);
               continue;
            }
            // A blank string stands for one empty element, e.g. "  " gives a section of size 1;
            // any other non-list value fails with SRT175.
            if (obj instanceof String && ((String)obj).trim().length() == 0)
            {
               sec.addElement(sec.createElement());
            }
            else if (obj != null)
            {
               throw TransformException.createFormatted("SRT175", new Object[] {name, obj});
            }
         }
         else if (type.isMessageType())
         {
            // An existing nested object is reused after reset; otherwise a new one is created for
            // this field index.
            DataObject newElement = (DataObject)dataObj.getField(fieldMetaInfo.getIndex());
            if (newElement != null)
            {
               newElement.reset();
            }
            else
            {
               newElement = dataObj.createSectionElement(fieldMetaInfo.getIndex(), null);
            }
            if (obj instanceof List)
            {
               List sectionList = (List)obj;
               // Only the first map of the list is used; further entries are ignored.
               if (sectionList.size() > 0)
               {
                  fromMap(newElement, (Map)sectionList.get(0));
               }                  
            }
            else if (false == (obj instanceof String && ((String)obj).trim().length() == 0))
            {
               if (obj != null)
               {
                  throw TransformException.createFormatted("SRT175", new Object[] {name, obj});
               }
            }   
            // Stored even when no data was supplied, so the field ends up holding an empty object
            // rather than null.
            dataObj.setField(i, newElement);   
         }
         else
         {
            if (obj instanceof String)
            {
               String value = (String)obj;
               try
               {
                  // The field's DesignerType converts the text into its runtime value, e.g. a
                  // numeric type parses "12".
                  Object runtimeObj = type.parse(value);
                  dataObj.setField(i, runtimeObj);
               }
               catch (TransformException e)
               {
                  // The failing field's qualified name is attached so the error points at the
                  // exact field.
                  e.setFieldName(dataObj.getQualifiedName(i));
                  throw e;
               }
               catch (Exception e)
               {
                  // Any other exception from parsing is wrapped as SRT176 with the original kept
                  // as detail.
                  TransformException te = TransformException.createFormatted("SRT176");
                  te.setFieldName(dataObj.getQualifiedName(i));
                  te.setDetail(e);
                  throw te;
               }
            }
            else
            {
               // Missing values and values that are not Strings, such as an Integer, all clear the
               // field to null.
               dataObj.setNull(i);
            }
         }
      }
   }

   public static void fromList(DataObjectSection section, List list) throws TransformException
   {
      // Existing elements are dropped first, so the section ends up with exactly one element per
      // non-null map in the list.
      section.clear();
      for (Object item : list)
      {
         // Each item must be a Map or the cast throws ClassCastException; null items are skipped
         // and add no element.
         Map map = (Map)item;
         if (map != null)
         {
            DataObject obj = section.createElement();
            fromMap(obj, map);
            section.addElement(obj);
         }
      }
   }

   public static boolean isCommentsEnabled(TransformContext tcxt)
   {
      if (tcxt != null)
      {
         String value = (String)tcxt.getProperty(XML_COMMENTS);
         // Case-insensitive, so "TRUE" enables comments; a missing property or null context means
         // disabled.
         if (value != null && value.equalsIgnoreCase("true"))
         {
            return true;
         }
      }
      return false;
   }

   public static String getLineFeed(TransformContext tcxt)
   {
      String retStr = null;
      if (tcxt != null)
      {
         // Returns the raw property, or null when it is unset or there is no context.
         retStr = (String)tcxt.getProperty(XML_VALUE_LINEFEED);
      }
      return retStr;
   }

   public static boolean isAllowDerivedTypes(TransformContext context)
   {
      if (context != null)
      {
         Object property = context.getProperty(ALLOW_DERIVED_TYPES);
         // Boolean.parseBoolean is also case-insensitive; a property that is not a String makes
         // the cast throw.
         return property != null && Boolean.parseBoolean((String)property);
      }
      return false;
   }

   public static boolean isFastInfoSet(TransformContext tcxt)
   {
      if (tcxt != null)
      {
         // Same rule as comments: only a case-insensitive "true" turns it on.
         String value = (String)tcxt.getProperty(XML_FASTINFOSET);
         if (value != null && value.equalsIgnoreCase("true"))
         {
            return true;
         }
      }
      return false;
   }
}
