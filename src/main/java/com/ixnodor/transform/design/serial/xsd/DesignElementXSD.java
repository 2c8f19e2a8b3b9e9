package com.ixnodor.transform.design.serial.xsd;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.input.xml.xsd.XSDParser;
import com.ixnodor.transform.design.input.xml.xsd.XSDTypes;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xml.DesignElementXML;
import com.ixnodor.transform.util.xml.XMLUtils;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Schema writer.
 *
 */
public abstract class DesignElementXSD extends DesignElementXML implements XSDTypes {

  /**
   * Only the label written into the XML declaration. The bytes are encoded by whatever charset the
   * caller's Writer uses, so the two must agree.
   */
  public static final String encoding = "UTF-8"; // NOI18N

  /**
   * Prefixes every tag name and every type or base value written here. It must stay in step with
   * the prefix bound by XS_NAMESPACE_ATTR in startSchema.
   */
  public static final String ELEMENT_DATATYPE_PREFIX = "xs:"; // NOI18N
  public static final String XS_NAMESPACE_ATTR = "xmlns:xs"; // NOI18N

  public static final String SCHEMA = "schema"; // NOI18N
  public static final String SCHEMA_TAG = ELEMENT_DATATYPE_PREFIX + SCHEMA;
  public static final String ATTRIBUTE = "attribute"; // NOI18N
  public static final String ELEMENT = "element"; // NOI18N
  public static final String ELEMENT_TAG = ELEMENT_DATATYPE_PREFIX + ELEMENT;
  public static final String ATTRIBUTE_TAG = ELEMENT_DATATYPE_PREFIX + ATTRIBUTE;
  public static final String COMPLEX_TYPE = "complexType"; // NOI18N
  public static final String COMPLEX_TYPE_TAG = ELEMENT_DATATYPE_PREFIX + COMPLEX_TYPE;
  public static final String SEQUENCE = "sequence"; // NOI18N
  public static final String SEQUENCE_TAG = ELEMENT_DATATYPE_PREFIX + SEQUENCE;
  public static final String ANNOTATION = "annotation"; // NOI18N
  public static final String ANNOTATION_TAG = ELEMENT_DATATYPE_PREFIX + ANNOTATION;
  public static final String APPINFO = "appinfo"; // NOI18N
  public static final String APPINFO_TAG = ELEMENT_DATATYPE_PREFIX + APPINFO;
  public static final String DOCUMENTATION = "documentation"; // NOI18N
  public static final String DOCUMENTATION_TAG = ELEMENT_DATATYPE_PREFIX + DOCUMENTATION;
  public static final String RESTRICTION = "restriction"; // NOI18N
  public static final String RESTRICTION_TAG = ELEMENT_DATATYPE_PREFIX + RESTRICTION;

  public static final String TOTAL_DIGITS = "totalDigits"; // NOI18N
  public static final String TOTAL_DIGITS_TAG = ELEMENT_DATATYPE_PREFIX + TOTAL_DIGITS;
  public static final String FRACTION_DIGITS = "fractionDigits"; // NOI18N
  public static final String FRACTION_DIGITS_TAG = ELEMENT_DATATYPE_PREFIX + FRACTION_DIGITS;
  public static final String MAX_LENGTH = "maxLength"; // NOI18N
  public static final String MAX_LENGTH_TAG = ELEMENT_DATATYPE_PREFIX + MAX_LENGTH;
  public static final String SIMPLE_TYPE = "simpleType"; // NOI18N
  public static final String SIMPLE_TYPE_TAG = ELEMENT_DATATYPE_PREFIX + SIMPLE_TYPE;
  public static final String ELEMENT_FORM_DEFAULT_ATTR = "elementFormDefault"; // NOI18N
  public static final String ATTRIBUTE_FORM_DEFAULT_ATTR = "attributeFormDefault"; // NOI18N


  public static final String w3cXMLSchemaNameSpace = "http://www.w3.org/2001/XMLSchema";

  public static final String QUALIFIED = "qualified"; // NOI18N
  public static final String UNQUALIFIED = "unqualified"; // NOI18N
  public static final String NAME_ATTR = "name"; // NOI18N
  public static final String REF_ATTR = "ref"; // NOI18N
  public static final String TYPE_ATTR = "type"; // NOI18N
  public static final String BASE_ATTR = "base"; // NOI18N
  public static final String VALUE_ATTR = "value"; // NOI18N

  public static final char UNDERSCORE_CHAR = '_';

  public static final String MIN_OCCURS_ATTR = "minOccurs"; // NOI18N
  public static final String MAX_OCCURS_ATTR = "maxOccurs"; // NOI18N
  public static final String UNBOUNDED_OCCURS = "unbounded"; // NOI18N

  public static final String SOURCE_ATTR = "source"; // NOI18N


  private static final String USE_ATTR = "use"; // NOI18N
  private static final String REQUIRED_ATTR_VALUE = "required"; // NOI18N



  /**
   * Serializes instance of the node to the writer.
   *
   * @param elm the node to be serialized.
   * @param writer writes the serialized the node tree.
   * @param cxt the serialization context.
   * @throws com.ixnodor.transform.design.serial.SerialException when there is a problem during serialization
   */
  public void write(IDesignElement elm, Writer writer, SerializationContext cxt) throws SerialException {
    // The caller owns the writer: this method flushes it but never closes it.
    PrintWriter pw = new PrintWriter(writer);
    // The declaration must come first, before the schema tag, for the output to be well-formed
    // XML.
    pw.println("<?xml version=\"1.0\" encoding=\"" + encoding + "\" ?>"); // NOI18N
    pw.println(startSchema(elm));
    writeNode(elm, pw, cxt);
    pw.println(endSchema());
    // Without the flush, output buffered in the PrintWriter could be lost if the caller never
    // closes it.
    pw.flush();
  }

  public String getRootTag() {
    // No separate root tag; write() opens and closes the document with the schema tag itself.
    return null;
  }
  
  /**
   * Write the tag for root node
   * @return the opening schema tag
   */
  protected String startSchema(IDesignElement elm) {
    // Binds the xs prefix to the XML Schema namespace. Locally declared elements are
    // namespace-qualified in instance documents, while attributes are left unqualified.
    return startTagWithAttr(SCHEMA_TAG, 
            XS_NAMESPACE_ATTR, w3cXMLSchemaNameSpace, 
            ELEMENT_FORM_DEFAULT_ATTR, QUALIFIED,
            ATTRIBUTE_FORM_DEFAULT_ATTR, UNQUALIFIED
           );
  }

  private String endSchema() {
    return endTag(SCHEMA_TAG);
  }

  public String startElementTagWithNameAttr(String nameAttrVal) {
    // Element names are run through computeXMLName so that design names become legal XML names.
    // The same applies to ref values below, but not to type, base or source values.
    return startTagWithAttr(ELEMENT_TAG, NAME_ATTR, computeXMLName(nameAttrVal));
  }

  private String computeXMLName(String name) {
    return XMLUtils.computeXMLName(name);
  }


  public String startElementTagWithNameAttr(String nameAttrVal, int minOccurs, int maxOccurs) {
    return startTagWithAttr(ELEMENT_TAG,
            NAME_ATTR, computeXMLName(nameAttrVal),
            MIN_OCCURS_ATTR, computeOccursText(minOccurs),
            MAX_OCCURS_ATTR, computeOccursText(maxOccurs));
  }

  public String startAttributeTagWithNameAttr(String nameAttrVal, boolean optional) {
    if (optional) {
      // Leaving out the use attribute makes the attribute optional, which is the XML Schema
      // default. Otherwise use="required" is added.
      return startTagWithAttr(ATTRIBUTE_TAG, NAME_ATTR, computeXMLName(nameAttrVal));
    } else {
      return startTagWithAttr(ATTRIBUTE_TAG,
              NAME_ATTR, computeXMLName(nameAttrVal),
              USE_ATTR, REQUIRED_ATTR_VALUE);
    }
  }

  public String startElementTagWithNameAndTypeAttr(String nameAttrVal, String xsdType) {
    // xsdType must be a bare built-in name. For example, "string" becomes "xs:string", while
    // passing "xs:string" would give "xs:xs:string".
    return startTagWithAttr(ELEMENT_TAG, NAME_ATTR, computeXMLName(nameAttrVal), TYPE_ATTR, ELEMENT_DATATYPE_PREFIX + xsdType);
  }

  public String startAttributeTagWithNameAndTypeAttr(String nameAttrVal, String xsdType, boolean optional) {
    if (optional) {
      return startTagWithAttr(ATTRIBUTE_TAG, NAME_ATTR, computeXMLName(nameAttrVal), TYPE_ATTR, ELEMENT_DATATYPE_PREFIX + xsdType);
    } else {
      return startTagWithAttr(ATTRIBUTE_TAG, NAME_ATTR, computeXMLName(nameAttrVal), TYPE_ATTR, ELEMENT_DATATYPE_PREFIX + xsdType, USE_ATTR, REQUIRED_ATTR_VALUE);
    }
  }

  public String startElementTagWithNameAndTypeAttr(String nameAttrVal, String xsdType, int minOccurs, int maxOccurs) {
    return startTagWithAttr(ELEMENT_TAG,
            NAME_ATTR, computeXMLName(nameAttrVal),
            TYPE_ATTR, ELEMENT_DATATYPE_PREFIX + xsdType,
            MIN_OCCURS_ATTR, computeOccursText(minOccurs),
            MAX_OCCURS_ATTR, computeOccursText(maxOccurs));
  }

  public String startElementTagWithRefAttr(String refAttrVal) {
    return startTagWithAttr(ELEMENT_TAG, REF_ATTR, computeXMLName(refAttrVal));
  }

  public String startElementTagWithRefAttr(String refAttrVal, int minOccurs, int maxOccurs) {
    return startTagWithAttr(ELEMENT_TAG,
            REF_ATTR, computeXMLName(refAttrVal),
            MIN_OCCURS_ATTR, computeOccursText(minOccurs),
            MAX_OCCURS_ATTR, computeOccursText(maxOccurs));
  }

  public String endElementTag() {
    return endTag(ELEMENT_TAG);
  }

  public String endAtttributeTag() {
    return endTag(ATTRIBUTE_TAG);
  }

  public String startComplexTypeTag() {
    return startTag(COMPLEX_TYPE_TAG);
  }

  public String startComplexTypeTag(boolean mixed) {
    // Boolean.toString gives "true" or "false", which are the values XML Schema accepts for mixed.
    return startTagWithAttr(COMPLEX_TYPE_TAG, "mixed", Boolean.toString(mixed));
  }

  public String endComplexTypeTag() {
    return endTag(COMPLEX_TYPE_TAG);
  }

  public String startSequenceTag() {
    return startTag(SEQUENCE_TAG);
  }

  public String endSequenceTag() {
    return endTag(SEQUENCE_TAG);
  }

  public String startAnnotationTag() {
    return startTag(ANNOTATION_TAG);
  }

  public String endAnnotationTag() {
    return endTag(ANNOTATION_TAG);
  }

  public String startAppInfoTagWithSourceAttr(String sourceAttrVal) {
    return startTagWithAttr(APPINFO_TAG, SOURCE_ATTR, sourceAttrVal);
  }

  public String endAppInfoTag() {
    return endTag(APPINFO_TAG);
  }

  public String documentationTagValueWithSourceAttr(String tagValue, String sourceAttrVal) {
    return tagValueWithAttrib(DOCUMENTATION_TAG, tagValue, SOURCE_ATTR, sourceAttrVal);
  }


  public String startRestrictionTagWithBaseAttr(String xsdType) {
    return startTagWithAttr(RESTRICTION_TAG, BASE_ATTR, ELEMENT_DATATYPE_PREFIX + xsdType);
 }

  public String endRestrictionTag() {
    return endTag(RESTRICTION_TAG);
  }

  public String startSimpleTypeTag() {
    return startTag(SIMPLE_TYPE_TAG);
  }

  public String endSimpleTypeTag() {
    return endTag(SIMPLE_TYPE_TAG);
  }

  public String startMaxLengthTagWithValueAttr(int attrVal) {
    return startTagWithAttr(MAX_LENGTH_TAG, VALUE_ATTR, Integer.toString(attrVal));
  }

  public String maxLengthTagWithValueAttr(int attrVal) {
    return tagWithAttr(MAX_LENGTH_TAG, VALUE_ATTR, Integer.toString(attrVal));
  }

  public String endMaxLengthTag() {
    return endTag(MAX_LENGTH_TAG);
  }

  public String startTotalDigitsTagWithValueAttr(int attrVal) {
    return startTagWithAttr(TOTAL_DIGITS_TAG, VALUE_ATTR, Integer.toString(attrVal));
  }

  public String endTotalDigitsTag() {
    return endTag(TOTAL_DIGITS_TAG);
  }

  public String startFractionDigitsTagWithValueAttr(int attrVal) {
    return startTagWithAttr(FRACTION_DIGITS_TAG, VALUE_ATTR, Integer.toString(attrVal));
  }

  public String endFractionDigitsTag() {
    return endTag(FRACTION_DIGITS_TAG);
  }


  // -1 stands for an unbounded occurrence count
  private static String computeOccursText(int occurs) {
    // Only -1 maps to "unbounded". Any other value, including other negatives, is written as its
    // decimal text. For example, (0, -1) yields minOccurs="0" maxOccurs="unbounded".
    if (occurs == -1) {
      return UNBOUNDED_OCCURS;
    } else {
      return Integer.toString(occurs);
    }
  }

  private void read(IDesignElement elm, InputSource is, SerializationContext cxt) throws SerialException {
    try {
      // parse the schema, then read it into the element
      XSDParser parser = new XSDParser();
      // Every public read overload funnels through here. Parsing completes before the overridable
      // read(elm, parser, cxt) sees the result.
      parser.parse(is);
      read(elm, parser, cxt);
    } catch (SAXException e) {
      // SAX parse errors are rethrown as SerialException with the original exception kept as the
      // cause.
      throw new SerialException("Error parsing schema ", e); // NOI18N
    }
  }

  /**
   * Reads the parsed schema into the specified element. Does nothing here;
   * subclasses override it.
   *
   * @param elm element reference.
   * @param parser parser object.
   * @param cxt the serialization context.
   * @throws com.ixnodor.transform.design.serial.SerialException if error occurs during read
   */
  public void read(IDesignElement elm, XSDParser parser, SerializationContext cxt)
  throws SerialException {
  }


  /**
   * Parses the schema file with the given name and reads it into the
   * specified element.
   *
   * @param elm the target element node.
   * @param fileName the filename to be read.
   * @param cxt the serialization context.
   * @throws com.ixnodor.transform.design.serial.SerialException if error occurs during read
   */
  public void read(IDesignElement elm, String fileName, SerializationContext cxt)
  throws SerialException {
    // SAX treats this string as a system identifier (a URI), not as a raw file path, so relative
    // names are resolved as URIs.
    read(elm, new InputSource(fileName), cxt);
  }

  /**
   * Parses the schema from the specified InputStream and reads it into the
   * specified element.
   *
   * @param elm the target element node.
   * @param is the inputstream reference.
   * @param cxt the serialization context.
   * @throws com.ixnodor.transform.design.serial.SerialException if error occurs during read
   */
  public void read(IDesignElement elm, InputStream is, SerializationContext cxt)
  throws SerialException {
    // With a byte stream, the parser works out the character encoding from the document itself.
    read(elm, new InputSource(is), cxt);
  }

  /**
   * Parses the schema from the specified Reader and reads it into the
   * specified element.
   *
   * @param designElement design elem reference.
   * @param reader reader reference.
   * @param cxt the serialization context.
   * @throws com.ixnodor.transform.design.serial.SerialException if an error occurs during read
   */
  public void read(IDesignElement designElement, Reader reader, SerializationContext cxt) throws SerialException {
      // With a character stream, SAX ignores the encoding named in the XML declaration, since the
      // text is already decoded.
      read(designElement, new InputSource(reader), cxt);
  }
}
