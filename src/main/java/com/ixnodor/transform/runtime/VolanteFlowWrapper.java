/*
 * Runs named message flows and converts their inputs and outputs between Java values, strings and
 * a VolanteParams XML form. invoke and invokeFlowXML both get the flow from lookupFlow, which
 * caches flows in the static flows map under a class-wide lock. They then fill a new input
 * DataObject positionally through mapToInputDataObjFromParams and run it with a fresh
 * TransformContextImpl. invoke returns only the first output field as text. invokeFlowXML renders
 * all primitive outputs, plus any run failure, with mapOutputDataObjectToXML.
 * parseInputObjectFromXML and toFieldValue go the other way, filling an input object from Param
 * elements addressed by name or by 1-based index.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.lang.Wrapper;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.xml.XMLUtils;
import com.ixnodor.transform.util.xml.XMLWriterUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import javax.naming.NamingException;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class VolanteFlowWrapper 
{

private VolanteFlowWrapper() {}

/**
 * Transform failures from the run propagate unchanged. Naming and remote failures become a
 * TransformException that carries only their message.
 */
public static String invoke(String flowName, Object[] inputParams) throws TransformException
{
      try {
          MessageFlow mf = lookupFlow(flowName);
          DataObject in = mf.createInputDataObject();
          mapToInputDataObjFromParams(in, inputParams);
          DataObject obj = mf.run(in, new TransformContextImpl());
          // Stays null when the flow's output has no fields; otherwise the field at index 0 is
          // formatted by its own DesignerType.
          String retValStr = null ;
          if (obj.getFieldCount() > 0) {
              Object retVal = obj.getField(0);
              DesignerType retType = obj.getFieldDesignerType(0);
              retValStr = retType.format(retVal);
          }
          return retValStr ;
      } catch (NamingException | RemoteException e) {
          throw new TransformException(e.getMessage());
      }
}

/**
 * Unlike invoke, failures during the run itself are reported inside the XML as a Fault element and
 * are not thrown. Failures in lookup or in mapping the arguments still throw.
 */
public static String invokeFlowXML(String flowName, Object[] inputParams) throws TransformException
{
    try {
        MessageFlow mf = lookupFlow(flowName);
        DataObject in = mf.createInputDataObject();
        mapToInputDataObjFromParams(in, inputParams);
        // Stays null if the run fails, in which case the XML has no Output element, only the
        // Fault.
        DataObject obj = null;
        TransformException transEx = null;
        try {
            obj = mf.run(in, new TransformContextImpl());
        } catch (TransformRuntimeException ce) {
            // A runtime transform failure is wrapped, keeping it as the cause, so that both kinds
            // of failure reach the XML as one TransformException.
            transEx = new TransformException(ce.getMessage(), ce);
        } catch (TransformException ste) {
            transEx = ste;
        }
        String retValStr = mapOutputDataObjectToXML(obj, transEx);
        return retValStr ;
    } catch (NamingException | RemoteException e) {
        throw new TransformException(e.getMessage());
    }
}

/**
 * The argument count must equal the input field count exactly. With 3 fields and 2 arguments this
 * throws "expected 3 found 2". A String argument for a non-string field is parsed by that field's
 * type, for example "42" for an int field. Other values, and nulls, are stored as they are.
 */
private static void mapToInputDataObjFromParams(DataObject in, Object[] inputParams) throws TransformException
{
  if (in.getFieldCount() != inputParams.length) {
      throw new TransformException("Mismatch in number of arguments, expected " + in.getFieldCount() + " found " + inputParams.length);
  }
  
  for (int pNum = 0; pNum < inputParams.length; pNum++){
    DesignerType dType = in.getFieldDesignerType(pNum);
    if ((inputParams[pNum]!=null) && (String.class == inputParams[pNum].getClass()) && (dType != DesignerType.DESIGNER_STRING_TYPE)) {
      Object val = dType.parse((String) inputParams[pNum]);
      in.setField(pNum, val);
    } else {
      in.setField(pNum, inputParams[pNum]);
    }
  }
}


/**
 * Tag and attribute names shared by the XML reader and writer below, so both sides use the same
 * VolanteParams/Input/Output/Param layout.
 */
private static final String PARAM_TAG = "Param";
private static final String NAME_ATTR = "name";
private static final String INDEX_ATTR = "index";
private static final String FORMAT_ATTR = "format";
private static final String OUTPUT_TAG = "Output";
private static final String FAULT_TAG = "Fault";
private static final String VOLANTE_PARAMS_TAG = "VolanteParams";
private static final String INPUT_TAG = "Input";
/**
 * Value of the format attribute that marks base64-encoded content; toFieldValue compares against
 * the same literal.
 */
public static final String BASE64 = "base64";

/**
 * A null message leaves the input object untouched. Each Param is matched by its name attribute
 * when one is present, and by its 1-based index otherwise, so index="2" sets field 1. Fields that
 * no Param addresses keep their current values. No encoding is passed on, so raw message text is
 * taken without an explicit encoding.
 */
public static void parseInputObjectFromXML(DataObject in, RawMessage msg) throws TransformException
{
    try {
        if (msg == null) {
            return;
        }
        Document inputDom = XMLUtils.createDocument(msg.getAsStream());
        Element rootElm = inputDom.getDocumentElement();
        if (!rootElm.getTagName().equals(VOLANTE_PARAMS_TAG)) {
            throw new TransformException("Invalid message flow input XML. Expected root tag " + VOLANTE_PARAMS_TAG);
        }
        Element inputs = XMLUtils.getSingleChildElement(rootElm, INPUT_TAG);
        NodeList params = XMLUtils.getChildElementsByTagName(inputs, PARAM_TAG);
        DataObjectMetaInfo dobMetaInfo = in.getMetaInfo();
        for (int i = 0; i < params.getLength(); i++) {
            Element paramElm = (Element) params.item(i);
            String value = XMLUtils.getElementText(paramElm);
            String name = paramElm.getAttribute(NAME_ATTR);
            String index = paramElm.getAttribute(INDEX_ATTR);
            String format = paramElm.getAttribute(FORMAT_ATTR);
            if (StringUtils.isNotEmpty(name)) {
                int fieldNo = dobMetaInfo.getFieldIndexIfExists(name);

                // A name unknown to the input metadata is rejected, rather than being ignored.
                if (fieldNo == -1) {
                    throw new TransformException("Invalid parameter to flow. Flow does not take parameter by name " + name);
                }

                Object fieldValue = toFieldValue(dobMetaInfo.getFieldDesignerType(fieldNo), value, format);
                in.setField(fieldNo, fieldValue);
            } else {
                int position = Wrapper.parseInt(index) - 1;
                Object fieldValue = toFieldValue(dobMetaInfo.getFieldDesignerType(position), value, format);
                in.setField(position, fieldValue);
            }
        }
    } catch (SAXException | IOException | ParserConfigurationException ex) {
        throw new TransformException("Error parsing flow input XML", ex);
    }
}

public static Object toFieldValue(DesignerType fieldDesignerType, String value, String format) throws TransformException
{
  return toFieldValue(fieldDesignerType, value, format, null);
}

/**
 * Base64 is handled first, and it is accepted only for binary and raw message fields; any other
 * field type with format=base64 throws. For a raw message, decoded bytes become text in the given
 * encoding if one is set, and otherwise stay as a byte source. Without base64, a raw message wraps
 * the text as is, and every other type is parsed by DesignerType.parse.
 */
public static Object toFieldValue(DesignerType fieldDesignerType, String value, String format, String encoding) throws TransformException
{
    Object fieldValue  = null ;
    // Switch on the format first rather than on the field type, so that
    // format=base64 is handled before any type specific parsing.
    if ("base64".equals(format)) {
        byte[] rawBytes = Base64Binary.toBinary(value);
        if (fieldDesignerType == DesignerType.DESIGNER_BINARY_TYPE) {
            fieldValue = rawBytes;
        } else if (fieldDesignerType == DesignerType.DESIGNER_RAW_MESSAGE_TYPE) {
            if (StringUtils.isNotEmpty(encoding)) {
                StringInputSource sis = null ;
                try {
                    sis = new StringInputSource(new String(rawBytes, encoding));
                } catch (UnsupportedEncodingException e) {
                    // An unknown encoding name is reported as a TransformException naming that
                    // encoding.
                    throw new TransformException("Unsupported Encoding: " + encoding);
                }
                sis.setEncoding(encoding);
                fieldValue = sis;
            } else {
                fieldValue = new ByteArrayInputSource(rawBytes);
            }
        } else {
            throw new TransformException("Unexpected format " + format + " for field of type " + fieldDesignerType);
        }
    } else if (fieldDesignerType == DesignerType.DESIGNER_RAW_MESSAGE_TYPE) {
        StringInputSource sis = new StringInputSource(value);
        if (StringUtils.isNotEmpty(encoding)) {
            sis.setEncoding(encoding);
        }
        fieldValue = sis;

    } else {
        fieldValue = fieldDesignerType.parse(value);
    }
    return fieldValue  ;
}

/**
 * Writes the XML declaration and a VolanteParams root, then an Output element when out is non-null
 * and a Fault element when excps is non-null, so either, both or neither can appear. Any
 * non-primitive field aborts the whole call. Null fields are skipped but keep their numbering. For
 * example, fields a=5 (int), b=null and c (binary) produce Param a with index 1 and Param c with
 * index 3 and format base64.
 */
public static String mapOutputDataObjectToXML(DataObject out, TransformException excps) throws TransformException
{
    StringBuffer sb = new StringBuffer(500);
    XMLWriterUtil xmlWriterUtil = new XMLWriterUtil();
    sb.append(xmlWriterUtil.getXMLDecl());
    sb.append(xmlWriterUtil.startTag(VOLANTE_PARAMS_TAG));
    if (out != null) {
        sb.append(xmlWriterUtil.startTag(OUTPUT_TAG));
        int fieldCount = out.getFieldCount();
        for (int i = 0; i < fieldCount; i++) {
            DesignerType fType = out.getFieldDesignerType(i);
            if (!fType.isPrimitiveType()) {
                throw new TransformException("Only primitives can be handled. Encountered type - " + fType.getName());
            }
            String fName = out.getFieldName(i);
            Object fValue = out.getField(i);
            if (fValue != null) {
              String strVal = null ;
              String fmt = null ;
              // Date and time types are rendered through their type's own format, so the text
              // follows that type's layout.
              if ((fType == DesignerType.DESIGNER_ISO_DATE_TIME_TYPE) ||
                  (fType == DesignerType.DESIGNER_DATE_TIME_TYPE) || 
                  (fType == DesignerType.DESIGNER_ISO_DATE_TYPE) || 
                  (fType == DesignerType.DESIGNER_DATE_ONLY_TYPE) ||
                  (fType == DesignerType.DESIGNER_ISO_TIME_TYPE) || 
                  (fType == DesignerType.DESIGNER_TIME_ONLY_TYPE) ) {
                  strVal = fType.format(fValue); 
              } else if (fType == DesignerType.DESIGNER_BINARY_TYPE) {
                  fmt = BASE64 ;
                  byte[] bytes = (byte[]) fValue;
                  strVal = Base64Binary.fromBinary(bytes);
              } else if (fType == DesignerType.DESIGNER_RAW_MESSAGE_TYPE) {
                  RawMessage raw = (RawMessage) fValue;
                  // Binary raw messages are base64-encoded and flagged with the format attribute;
                  // text messages are written as UTF-8 strings.
                  if (raw.isBinary()) {
                      fmt = BASE64 ;
                      strVal = Base64Binary.fromBinary(raw.getAsBytes()); 
                  } else {
                      strVal = raw.getAsString("utf-8");
                  }
              } else if (fType == DesignerType.DESIGNER_STRING_TYPE) {
                  strVal = fValue.toString(); // returning the contents directly
              } else {
                  strVal = fType.format(fValue); 
              }
              // The format attribute is written only for base64 output, so a reader treats every
              // other Param as plain text for its field type.
              if (fmt != null) {
                  sb.append(xmlWriterUtil.tagValueWithAttribCData(PARAM_TAG, strVal, new String[]{NAME_ATTR, fName, INDEX_ATTR, String.valueOf(i + 1), FORMAT_ATTR, fmt}));
              } else {
                  sb.append(xmlWriterUtil.tagValueWithAttribCData(PARAM_TAG, strVal, new String[]{NAME_ATTR, fName, INDEX_ATTR, String.valueOf(i + 1)}));
              }
            }
        }
        sb.append(xmlWriterUtil.endTag(OUTPUT_TAG));
    }
    if (excps != null) {
        sb.append(xmlWriterUtil.startTag(FAULT_TAG));
        sb.append(excps.toXMLString());
        sb.append(xmlWriterUtil.endTag(FAULT_TAG));
    }
    sb.append(xmlWriterUtil.endTag(VOLANTE_PARAMS_TAG));
    return sb.toString();    
}






  /**
   * Created lazily on the first lookup and then reused for every later lookup.
   */
  private static LookupContext lcxt = null;
  /**
   * Cache of flows keyed by the name passed to lookupFlow; entries are never removed.
   */
  static Map flows = new HashMap();

  /**
   * Synchronized, so the lazy context creation and the cache check-then-put happen under one lock.
   * A failed lookup throws before the put, so nothing is cached for that name.
   */
  private static synchronized MessageFlow lookupFlow(String fileName) throws NamingException {
    if (lcxt == null) {
      lcxt = LookupContextFactory.getLookupContext();
    }
    MessageFlow mf = (MessageFlow) flows.get(fileName);
    if (mf == null) {
      mf = lcxt.lookupMessageFlow(fileName);
      flows.put(fileName, mf);
    }
    return mf;
  }
}
