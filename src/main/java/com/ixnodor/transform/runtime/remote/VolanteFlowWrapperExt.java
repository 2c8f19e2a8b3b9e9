/*
 * Converts the fields of a data object to and from an XML envelope rooted at VolanteParams, for
 * use in remote flow calls. On the writing side, prepareInputWrapper and prepareOutputWrapper call
 * prepareWrapper, and prepareWrapper calls prepareParameter. For each field,
 * getValueWithAttributes picks a text form and a list of name/value attribute pairs: index,
 * designer-type, and where needed format, encoding, message-name and repeating. Any exception is
 * added inside a Fault element. On the reading side, unWrap hands the text to
 * VolanteFlowWrapperExtParser, and fromText rebuilds field values from element text and attribute
 * maps. fromText looks up messages through a LookupContext that the shared instance obtains at
 * construction or, failing that, lazily.
 */
package com.ixnodor.transform.runtime.remote;

import com.ixnodor.transform.runtime.Base64Binary;
import com.ixnodor.transform.runtime.ByteArrayInputSource;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.DataObjectMetaInfoImpl;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.ExceptionHandler;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.runtime.FileInputSource;
import com.ixnodor.transform.runtime.InputStreamRawMessage;
import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.LookupContextFactory;
import com.ixnodor.transform.runtime.Message;
import com.ixnodor.transform.runtime.MessageXMLSupport;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.Result;
import com.ixnodor.transform.runtime.SectionMetaInfoImpl;
import com.ixnodor.transform.runtime.SimpleGenericDataObject;
import com.ixnodor.transform.runtime.StringInputSource;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformContextImpl;
import com.ixnodor.transform.runtime.TransformContextWrapper;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.TransformRuntimeException;
import com.ixnodor.transform.runtime.VolanteFlowWrapper;
import com.ixnodor.transform.runtime.collection.RawMessageList;
import com.ixnodor.transform.runtime.collection.StringList;
import com.ixnodor.transform.runtime.json.MessageJSONSupport;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.ixnodor.transform.util.xml.XMLWriterUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Holds one piece of mutable state, the lookup context, and reaches it through the singleton
 * returned by getVolanteFlowWrapper.
 */
public class VolanteFlowWrapperExt {

    /**
     * Tag name of the root element of the input parameters.
     */
    public static final String VOLANTE_PARAMS_TAG = "VolanteParams";

    /**
     * Tag name of the Input element.
     */
    public static final String INPUT_TAG = "Input";

    /**
     * Tag name of the Output element.
     */
    public static final String OUTPUT_TAG = "Output";

    /**
     * Tag name of a Parameter element.
     */
    public static final String PARAM_TAG = "Param";

    /**
     * Tag name of a value element.
     */
    public static final String VALUE_TAG = "Value";

    /**
     * Tag name of the transform contexts element.
     */
    public static final String TRANSFORM_CONTEXTS_TAG = "TransformContexts";

    /**
     * Tag name of a single transform context element.
     */
    public static final String TRANSFORM_CONTEXT_TAG = "Context";

    /**
     * Name of the Exception Element.
     */
    public static final String EXCEPTION_TAG = "TransformException";

    /**
     * Name of the Stack Trace Element.
     */
    public static final String STACK_TRACE_TAG = "StackTrace";

    /**
     * Name of the Fault Element.
     */
    public static final String FAULT_TAG = "Fault";

    /**
     * Attribute name of index attribute.
     */
    public static final String INDEX_ATTR = "index";

    /**
     * Attribute name of name attribute.
     */
    public static final String NAME_ATTR = "name";

    /**
     * Attribute format.
     */
    public static final String FORMAT_ATTR = "format";

    /**
     * Attribute name of the encoding for text.
     */
    public static final String ENCODING_ATTR = "encoding";

    /**
     * Attribute name of designer type.
     */
    public static final String DESIGNER_TYPE_ATTR = "designer-type";

    /**
     * Attribute name of message name.
     */
    public static final String MESSAGE_NAME_ATTR = "message-name";

    /**
     * Attribute name to indicate whether list is Repeating.
     */
    public static final String REPEATING_ATTR = "repeating";

    /**
     * UTF-8 encoding.
     */
    public static final String UTF8_ENCODING = "utf-8";

    /**
     * Attribute name of value.
     */
    private static final String VALUE_ATTR = "value";

    /**
     * Text format value.
     */
    private static final String FORMAT_TEXT = "text";

    /**
     * Binary format value.
     */
    private static final String FORMAT_BASE64 = "base64";

    /**
     * Name of the Type sub-element. Used by {@link TransformException}.
     */
    private static final String EXCEPTION_TYPE_TAG = "Type";

    /**
     * Name of the Message sub-element. Used by {@link TransformException}.
     */
    private static final String EXCEPTION_MESSAGE_TAG = "Message";

    /**
     * Name of the Severity sub-element. Used by {@link TransformException}.
     */
    private static final String EXCEPTION_SEVERITY_TAG = "Severity";

    /**
     * Name of the Cascadable sub-element. Used by {@link TransformException}.
     */
    private static final String EXCEPTION_CASCADABLE_TAG = "Cascadable";

    /**
     * Name of the Error Code sub-element. Used by {@link TransformException}.
     */
    private static final String EXCEPTION_ERROR_CODE_TAG = "ErrorCode";

    /**
     * Name of the Field Name sub-element. Used by
     * {@link TransformException}.
     */
    private static final String EXCEPTION_FIELD_NAME_TAG = "FieldName";

    /**
     * Name of the Field ID sub-element. Used by
     * {@link TransformException}.
     */
    private static final String EXCEPTION_FIELD_ID_TAG = "FieldID";

    /**
     * The logger for this class
     */
    private static final Log logger = LogFactory
            .getLog(VolanteFlowWrapperExt.class);

    /**
     * Created when the class loads, so the constructor's lookup runs then. A lookup failure at
     * that point is only logged, and getLookUpContext tries again later.
     */
    private static final VolanteFlowWrapperExt VOLANTE_FLOW_WRAPPER = new VolanteFlowWrapperExt();

    /**
     * The lookup context for naming
     */
    private LookupContext lookupContext;

    /**
     * Fetches the lookup context eagerly. On NamingException the field stays null, and the first
     * message lookup through getLookUpContext retries and then propagates the failure.
     */
    VolanteFlowWrapperExt() {
        try {
            lookupContext = LookupContextFactory.getLookupContext();
        } catch (NamingException e) {
            logger.error("Error While instantiating VolanteFlowWrapperExt", e);
        }
    }

    /**
     * Always returns the same instance, so every caller shares its lookup context.
     */
    public static VolanteFlowWrapperExt getVolanteFlowWrapper() {
        return VOLANTE_FLOW_WRAPPER;
    }

    /**
     * Returns true for primitive designer types other than raw message and binary. fromText parses
     * those types straight from text with designerType.parse. Raw message and binary are excluded
     * because their text depends on the format and encoding attributes.
     */
    private static boolean isHandledType(DesignerType type) {
        if ((type.isPrimitiveType())
                && !(DesignerType.DESIGNER_RAW_MESSAGE_TYPE.equals(type) || DesignerType.DESIGNER_BINARY_TYPE.equals(type)))
            return true;
        else
            return false;
    }

    /**
     * A helper method to help create RawMessage from the respective body
     * object.
     *
     * @return An instance of {@link RawMessage}.
     */
    public RawMessage toRawMessage(final Object body) throws TransformException {
        // Stays null for a null body or any type not listed below, such as an Integer, so the
        // caller gets null rather than an exception.
        RawMessage out = null;
        if (body instanceof RawMessage) {
            // A body that is already a raw message is returned unchanged, without copying or
            // wrapping.
            out = (RawMessage)body;
        } else if (body instanceof String) {
            return new StringInputSource((String)body);
        } else if (body instanceof byte[]) {
            return new ByteArrayInputSource((byte[])body);
        } else if (body instanceof File) {
            try {
                // The file is referenced by its absolute path. An IOException is rethrown as a
                // TransformException that keeps the original message and cause.
                out = new FileInputSource(((File)body).getAbsolutePath());
            } catch (final IOException e) {

                throw new TransformException(e.getMessage(), e);
            }
        } else if (body instanceof InputStream) {
            try {
                // The anonymous subclass's createStream returns the same stream object the caller
                // supplied each time, instead of opening a new one, so all reads share that
                // stream's position.
                out = new InputStreamRawMessage(true) {

                    @Override
                    protected InputStream createStream() throws IOException {
                        return (InputStream)body;
                    }
                };
            } catch (final Exception e) {
                // Any failure while building the stream-backed message is reported as a
                // TransformException that carries the cause.
                throw new TransformException("Error reading input stream", e);
            }
        }
        return out;
    }

    /**
     * Converts a list of exceptions to a single transform exception, or null
     * if the list is null or empty.
     */
    TransformException toTransformException(List exceptions) {
        // A null or empty list gives null, which means no Fault. A single TransformException is
        // returned as it is, without wrapping. Any other case, such as two exceptions or one
        // IOException, is combined into a new TransformException built from the whole list.
        if (exceptions != null && exceptions.size() > 0) {
            if (exceptions.size() == 1
                    && (exceptions.get(0) instanceof TransformException)) {
                return (TransformException)exceptions.get(0);
            } else {
                return new TransformException(exceptions);
            }
        }
        return null;
    }

    /**
     * Retries the lookup when the constructor could not get a context. Unlike in the constructor,
     * a NamingException here reaches the caller.
     */
    private LookupContext getLookUpContext() throws NamingException {
        if (lookupContext == null) {
            lookupContext = LookupContextFactory.getLookupContext();
        }
        return lookupContext;
    }

    /**
     * Wraps the parameters of the data object inside the element
     * <code>tagName</code>, followed by the exception, if any.
     *
     * @param outputDataObject
     * @param exception
     * @param context
     * @return the wrapped XML string.
     * @throws TransformException
     */
    protected String prepareWrapper(String tagName,
            DataObject outputDataObject, TransformException exception,
            TransformContext context) throws TransformException {
        // The order of output is fixed: XML declaration, VolanteParams start tag, then the
        // optional parameter block, then the optional Fault, then the end tag. Readers expect
        // parameters before the fault.
        final StringBuilder buffer = new StringBuilder();
        final XMLWriterUtil xmlWriterUtil = new XMLWriterUtil();
        buffer.append(xmlWriterUtil.getXMLDecl());
        buffer.append(xmlWriterUtil.startTag(VOLANTE_PARAMS_TAG));
        // A null data object produces no Input or Output element at all, only the envelope and
        // possibly a Fault.
        if (outputDataObject != null) {
            prepareParameter(tagName, outputDataObject, buffer, xmlWriterUtil);

        }
        if (exception != null) {
            buffer.append(xmlWriterUtil.startTag(FAULT_TAG));
            // The exception's own XML serialization is placed inside the Fault element.
            buffer.append(exception.toXMLString(true, false));
            buffer.append(xmlWriterUtil.endTag(FAULT_TAG));
        }
        buffer.append(xmlWriterUtil.endTag(VOLANTE_PARAMS_TAG));
        return buffer.toString();
    }

    /**
     * Writes the tagName element with one Param per non-null field, in field index order. Because
     * each Param carries its index attribute, a reader can map values back to fields even when
     * some fields are skipped.
     */
    private void prepareParameter(String tagName, DataObject outputDataObject,
            StringBuilder buffer, XMLWriterUtil xmlWriterUtil)
            throws TransformException {
        // The field count comes from the data object itself, so the loop covers every declared
        // field.
        int fieldCount = outputDataObject.getFieldCount();
        buffer.append(xmlWriterUtil.startTag(tagName));
        FieldInfo valueWithAttributes;
        String fieldValue, attributes[];
        for (int i = 0; i < fieldCount; i++) {

            valueWithAttributes = getValueWithAttributes(outputDataObject, i);
            fieldValue = valueWithAttributes.getFieldValue();
            attributes = valueWithAttributes.getAttributes();
            // Null fields come back from getValueWithAttributes with both the value and the
            // attributes null and are skipped. Missing index values in the output therefore stand
            // for null fields, and the index numbers can have gaps.
            if (fieldValue == null && attributes == null)
                continue;
            // A raw message list becomes one Param carrying the list's index and designer-type
            // attributes, with one Value child per element. Each element gets its own encoding and
            // format attributes from getStringFromRawMessage.
            if (valueWithAttributes.getDesignerType() == DesignerType.DESIGNER_RAW_MESSAGE_LIST_TYPE) {
                RawMessageList field = (RawMessageList)outputDataObject
                        .getField(i);
                buffer.append(xmlWriterUtil.startTagWithAttr(PARAM_TAG,
                        attributes));
                for (int j = 0; j < field.size(); j++) {
                    // A fresh list is used for each element so that one element's encoding and
                    // format pairs do not pile up onto the next.
                    List<String> attribute = new ArrayList<String>();
                    // This overwrites the text getValueWithAttributes produced for the list as a
                    // whole; only the per-element text is written.
                    fieldValue = getStringFromRawMessage(attribute,
                            (RawMessage)field.get(j));
                    buffer.append(xmlWriterUtil.tagValueWithAttribCData(
                            VALUE_TAG, fieldValue, attribute
                                    .toArray(new String[attribute.size()])));
                }
                buffer.append(xmlWriterUtil.endTag(PARAM_TAG));

            } else
                buffer.append(xmlWriterUtil.tagValueWithAttribCData(PARAM_TAG,
                        fieldValue, attributes));
        }
        buffer.append(xmlWriterUtil.endTag(tagName));
    }

    /**
     * This method will return the string representation of the value present
     * in the <code>fieldIndex</code> of the <code>outputDataObject</code>
     * along with the necessary attributes.
     *
     * @param outputDataObject
     * @param fieldIndex
     * @return the string representation of the value present in
     *         <code>fieldIndex</code>
     * @throws TransformException
     */
    public FieldInfo getValueWithAttributes(DataObject outputDataObject,
            int fieldIndex) throws TransformException {
        // The designer type from the field's metadata decides how the value becomes text.
        // Attributes are built as alternating name/value strings that start with the index and end
        // with designer-type. For example, field 2 of binary type holding bytes gives the
        // attributes index, "2", format, base64, designer-type and the type's name, with the
        // Base64 text as the value.
        DataObjectMetaInfo dataObjectMetaInfo = outputDataObject.getMetaInfo();
        FieldMetaInfo fieldMetaInfo = dataObjectMetaInfo
                .getFieldMetaInfo(fieldIndex);
        DesignerType designerType = fieldMetaInfo.getDesignerType();
        Object fieldValue = outputDataObject.getField(fieldIndex);
        String fieldValueString = null;
        String format = null, encoding = null, messageName = null, repeating = null;
        // A null value returns an empty FieldInfo, with null value, attributes and type, which
        // prepareParameter then skips.
        if (fieldValue == null) {
            return new FieldInfo(); // No attributes as the value is null
        }

        List<String> attributeList = new ArrayList<String>();
        attributeList.add(INDEX_ATTR);
        attributeList.add(String.valueOf(fieldIndex));

        // Strings are written as they are, with no format or encoding attribute.
        if (designerType == DesignerType.DESIGNER_STRING_TYPE) {
            fieldValueString = fieldValue.toString();
        } else if (designerType == DesignerType.DESIGNER_RAW_MESSAGE_TYPE) {
            RawMessage raw = (RawMessage)fieldValue;
            // The raw message adds its own encoding and format pairs to attributeList while
            // choosing between plain text and Base64.
            fieldValueString = getStringFromRawMessage(attributeList, raw);
        } else if (designerType == DesignerType.DESIGNER_BINARY_TYPE) {
            format = FORMAT_BASE64;
            attributeList.add(FORMAT_ATTR);
            attributeList.add(format);
            fieldValueString = Base64Binary.fromBinary((byte[])fieldValue);

        } else if ((designerType == DesignerType.DESIGNER_DATAOBJECT_TYPE)
                || (designerType == DesignerType.DESIGNER_SECTION_TYPE)) {
            // Data objects and sections also carry format, message-name and repeating attributes,
            // so the reader can look up the message and parse the JSON back into the right
            // structure.
            boolean isRepeating = fieldMetaInfo.isRepeating();
            repeating = String.valueOf(isRepeating);
            // A repeating field holds a section, whose message name is taken from its first
            // element. An empty section, or a null first element, leaves messageName null, and
            // that null is still added as the attribute value.
            if (isRepeating) {
                DataObjectSection dataObjectSection = (DataObjectSection)fieldValue;
                if (dataObjectSection.getElementCount() > 0) {
                    DataObject element = dataObjectSection.getElement(0);
                    if (element != null)
                        messageName = element.getMessageName();
                }
            } else {
                messageName = ((DataObject)fieldValue).getMessageName();
            }
            // The format is fixed to json here, so outputToString serializes through
            // MessageJSONSupport.
            format = "json";
            attributeList.add(FORMAT_ATTR);
            attributeList.add(format);
            attributeList.add(MESSAGE_NAME_ATTR);
            attributeList.add(messageName);
            attributeList.add(REPEATING_ATTR);
            attributeList.add(repeating);

            fieldValueString = outputToString(fieldValue, format);
        } else {
            // All remaining types, including raw message lists, use the designer type's own text
            // form. For raw message lists, prepareParameter replaces this text with per-element
            // Value children.
            fieldValueString = designerType.format(fieldValue);
        }
        attributeList.add(DESIGNER_TYPE_ATTR);
        attributeList.add(designerType.toString());
        return new FieldInfo(fieldValueString, attributeList
                .toArray(new String[attributeList.size()]), designerType);
    }

    /**
     * This method will convert a string from raw message based on its content
     * whether it is binary or not.
     *
     * @param attributeList
     * @param raw
     * @return
     * @throws TransformException
     */
    private String getStringFromRawMessage(final List<String> attributeList,
            final RawMessage raw) throws TransformException {
        String fieldValueString;
        // Text messages are kept as text only when they contain no carriage return. XML parsers
        // normalize carriage returns to line feeds, so such content would not come back unchanged.
        if (!raw.isBinary()) {
            String asString = raw.getAsString();
            String encoding = raw.getEncoding();
            // A missing encoding defaults to utf-8, and the chosen encoding is always recorded as
            // an attribute for text messages.
            if (encoding == null) {
                encoding = UTF8_ENCODING;
            }
            attributeList.add(ENCODING_ATTR);
            attributeList.add(encoding);
            // For example, "a\r\nb" fails this test and falls through to Base64. Its attribute
            // list then holds the encoding pair followed by format base64.
            if (!asString.contains("\r")) {
                fieldValueString = asString;
                attributeList.add(FORMAT_ATTR);
                attributeList.add(FORMAT_TEXT);
                return fieldValueString;
            }
        }
        // Binary messages and text containing carriage returns both reach this point, where the
        // bytes from getAsBytes are Base64-encoded.
        String format = FORMAT_BASE64;
        attributeList.add(FORMAT_ATTR);
        attributeList.add(format);
        fieldValueString = Base64Binary.fromBinary(raw.getAsBytes());
        return fieldValueString;
    }

    public String prepareInputWrapper(DataObject inputDataObject,
            TransformContext cxt) throws TransformException {
        // The input side never carries an exception, so no Fault element is written.
        return prepareWrapper(INPUT_TAG, inputDataObject, null, cxt);
    }

    public String prepareOutputWrapper(DataObject outputDataObject,
            TransformException exception, TransformContext context)
            throws TransformException {
        return prepareWrapper(OUTPUT_TAG, outputDataObject, exception, context);
    }

    public String prepareOutputWrapper(DataObject outputDataObject,
            List expList, TransformContext context) throws TransformException {
        // A null or empty list becomes null, so the output has no Fault element.
        TransformException exceptionList = toTransformException(expList);
        return prepareOutputWrapper(outputDataObject, exceptionList, context);
    }

    /**
     * This method adds the transform context which are all string based to the
     * string buffer.
     *
     * @param buffer
     * @param xmlWriterUtil
     * @param cxt
     */
    private void prepareContextWrapper(StringBuilder buffer,
            XMLWriterUtil xmlWriterUtil, TransformContext cxt) {
        // Only a TransformContextImpl, given directly or wrapped in a TransformContextWrapper, is
        // written. Any other context produces nothing, not even the TransformContexts element.
        TransformContextImpl transformContext = null;
        if (cxt instanceof TransformContextWrapper) {
            transformContext = (TransformContextImpl)((TransformContextWrapper)cxt)
                    .getTransformContext();
        } else if (cxt instanceof TransformContextImpl) {
            transformContext = (TransformContextImpl)cxt;
        }
        if (transformContext != null) {
            // Properties are visited in key-set order, and each kept property becomes one Context
            // element.
            StringList keySet = transformContext.getKeySet();
            int contextCount = keySet.size();
            buffer.append(xmlWriterUtil.startTag(TRANSFORM_CONTEXTS_TAG));
            for (int i = 0; i < contextCount; i++) {
                String contextName = keySet.getValue(i);
                String contextValue = null;
                Object value = transformContext.getProperty(contextName);
                // Property values that fail this type test are left out without any element.
                if ((value instanceof String)
                        || (value.getClass().isPrimitive())
                        || (value instanceof BigInteger)
                        || (value instanceof BigDecimal)) {
                    contextValue = value.toString();
                    // The element has no text; the property name and value travel as alternating
                    // attribute name/value pairs.
                    final String[] attrNameVal = new String[] { NAME_ATTR,
                            contextName, VALUE_ATTR, contextValue };
                    buffer.append(xmlWriterUtil.tagValueWithAttrib(
                            TRANSFORM_CONTEXT_TAG, null, attrNameVal));
                }
            }
            buffer.append(xmlWriterUtil.endTag(TRANSFORM_CONTEXTS_TAG));
        }
    }

    /**
     * Set TransformException property from the tag name and tag value.
     *
     * @param transformException
     * @param tagName
     * @param tagValue
     */
    protected void setTransformExceptionFields(
            TransformException transformException, String tagName,
            String tagValue) {

        // A switch on a String throws NullPointerException for a null tagName. Any tag not listed
        // below is stored as a context property, so extra elements are kept rather than lost.
        switch (tagName) {
        case EXCEPTION_TYPE_TAG:
            transformException.setType(tagValue);
            break;
        case EXCEPTION_MESSAGE_TAG:
            transformException.setMessage(tagValue);
            break;
        case EXCEPTION_ERROR_CODE_TAG:
            transformException.setErrorCode(tagValue);
            break;
        case EXCEPTION_SEVERITY_TAG:
            transformException.setSeverity(tagValue);
            break;
        case EXCEPTION_CASCADABLE_TAG:
            // Boolean.valueOf gives true only for "true", ignoring case; any other text, including
            // null, sets cascadable to false.
            transformException.setCascadable(Boolean.valueOf(tagValue));
            break;
        case EXCEPTION_FIELD_NAME_TAG:
            transformException.setFieldName(tagValue);
            break;
        case EXCEPTION_FIELD_ID_TAG:
            transformException.setFieldID(tagValue);
            break;
        default:
            transformException.setContextProperty(tagName, tagValue);
        }
    }

    /**
     * This method is to create instance of Volante Data
     * Object/DataSection/RawMessage from a raw String
     *
     * @param elementText
     * @param index
     * @param attributesMap
     * @param outputDataObject
     * @param context
     * @return
     * @throws RemoteException
     * @throws TransformException
     */
    Object fromText(String elementText, int index,
            Map<String, String> attributesMap, DataObject outputDataObject,
            TransformContext context) throws RemoteException, TransformException {
        // Attributes missing from the map come back as null and are passed on as null.
        String formatStr = attributesMap.get(FORMAT_ATTR),
                encodingStr = attributesMap.get(ENCODING_ATTR), messageName = attributesMap
                        .get(MESSAGE_NAME_ATTR);
        // Boolean.parseBoolean gives false for null, so a missing repeating attribute means a
        // non-repeating field.
        final boolean isRepeating = Boolean.parseBoolean(attributesMap
                .get(REPEATING_ATTR));
        final String designerTypeStr = attributesMap.get(DESIGNER_TYPE_ATTR);
        final DesignerType designerType = DesignerType
                .valueOf(designerTypeStr);
        return fromText(elementText, outputDataObject, index, formatStr,
                encodingStr, messageName, designerType, isRepeating, context);

    }

    /**
     * This method is to create instance of Volante Data
     * Object/DataSection/RawMessage from a raw String
     *
     * @param value
     * @param dataObject
     * @param index
     * @param formatStr
     * @param encodingStr
     * @param context
     * @return
     * @throws RemoteException
     * @throws TransformException
     */
    public Object fromText(String value, DataObject dataObject, int index,
            String formatStr, String encodingStr, String messageName,
            DesignerType designerType, boolean isRepeating,
            TransformContext context) throws TransformException, RemoteException {
        Object field = null;

        // For handled primitive types the format and encoding are ignored, and the text goes
        // straight to the designer type's parser.
        if (isHandledType(designerType))
            return designerType.parse(value);
        else if ((designerType == DesignerType.DESIGNER_DATAOBJECT_TYPE)
                || (designerType == DesignerType.DESIGNER_SECTION_TYPE)) {
            // An empty message name matches what the writer emits for an empty repeating section.
            // In that case the existing field is kept when its declared type equals designerType;
            // otherwise the result is null.
            if (StringUtils.isEmpty(messageName)) {
                if (isRepeating
                        && dataObject.getFieldDesignerType(index).equals(
                                designerType))
                    return dataObject.getField(index);
                return null;
            }
            Message message = null;
            // The exception marker name needs no message lookup, so message stays null and only
            // the TransformException branch uses the text.
            boolean isTransformException = EXCEPTION_TAG.equals(messageName);
            if (!isTransformException)
                message = getMessage(messageName);

            // The current message.format and json.skipValidation values are saved first. The parse
            // runs with JSON forced and validation skipped, and the saved values are put back
            // afterwards.
            Object property = context.getProperty("message.format");
            Object skipJsonProperty = context
                    .getProperty("json.skipValidation");
            boolean isNotJsonFormat = property != "json";
            if (isNotJsonFormat)
                context.setProperty("message.format", "json");
            context.setProperty("json.skipValidation", true);
            // A repeating value is a JSON array. It is parsed into section 0 of a generic holder
            // whose elements are objects created by the looked-up message.
            if (isRepeating) {
                DataObjectSection dataObjectSection = getDataObjectSection(
                        message, messageName).getSection(0);
                MessageJSONSupport.parse(dataObjectSection, value, context);
                field = dataObjectSection;
            } else if (isTransformException) {
                TransformException obj = new TransformException();
                MessageJSONSupport.parse(obj, value, context);
                field = obj;
            } else {
                // A single object is parsed by the message from the text's bytes;
                // String.getBytes() with no argument uses the platform's default charset.
                field = message.parse(value.getBytes(), context);
            }
            // Restores the caller's format only when it was replaced above; the validation flag is
            // always restored.
            if (isNotJsonFormat)
                context.setProperty("message.format", property);
            context.setProperty("json.skipValidation", skipJsonProperty);

        } else if (designerType == DesignerType.DESIGNER_RAW_MESSAGE_LIST_TYPE) {
            // Field can be a RawMessageList, so the singular type
            // is taken for a raw message list
            field = VolanteFlowWrapper.toFieldValue(
                    DesignerType.DESIGNER_RAW_MESSAGE_TYPE, value, formatStr,
                    encodingStr);
        } else {
            // Remaining types, such as raw message and binary, are converted using the format and
            // encoding attributes, so Base64 or text content is decoded as it was written.
            field = VolanteFlowWrapper.toFieldValue(designerType, value,
                    formatStr, encodingStr);
        }
        return field;
    }

    /**
     * Creates a generic data object holding a single section whose elements
     * are created by the given message.
     *
     * @param message
     * @param messageName
     * @return
     * @throws java.rmi.RemoteException
     */
    private SimpleGenericDataObject getDataObjectSection(final Message message,
            String messageName) throws RemoteException {
        // Builds metadata named messageName plus "List", for example "OrderList" for "Order". It
        // has a single section field whose element metadata comes from a freshly created object of
        // the message.
        DataObject normalizedObject = message.createObject();
        DataObjectMetaInfo info = new DataObjectMetaInfoImpl(messageName
                + "List", new FieldMetaInfo[] { new SectionMetaInfoImpl(
                normalizedObject.getMetaInfo(), messageName) });

        // createSectionElement is overridden so that section elements are created by the message
        // rather than as generic objects. On RemoteException it logs the error and falls back to
        // the superclass.
        return new SimpleGenericDataObject(info) {
            @Override
            public DataObject createSectionElement(int secIndex,
                    DataObjectSection dataObjectSection)
                    throws FieldNotFoundException {
                try {
                    return message.createObject();
                } catch (RemoteException e) {
                    logger.error(e.getMessage(), e);
                }
                return super.createSectionElement(secIndex, dataObjectSection);
            }
        };

    }

    /**
     * Parses the wrapped input and sets the parsed values on the input data
     * object.
     *
     * @param rawMessage
     * @param inputDataObject
     * @param context
     * @throws TransformException
     */
    public void unWrapInputWrapper(final RawMessage rawMessage,
            DataObject inputDataObject, TransformContext context)
            throws TransformException {
        Result<Object[]> result;
        Object[] objArray;
        // The whole wrapper is read as a UTF-8 string before parsing.
        result = unWrap(rawMessage.getAsString(UTF8_ENCODING), inputDataObject,
                context);
        // All exceptions collected during parsing are raised together as one TransformException,
        // and no fields are set.
        if (result.hasException()) {
            throw new TransformException(result.getExceptions());
        }
        objArray = result.getOutput();
        // Position i in the parsed array is written to field i, so the parser's array must follow
        // the field index order.
        for (int i = 0; i < objArray.length; i++) {
            inputDataObject.setField(i, objArray[i]);
        }
    }

    /**
     * @param responseString
     * @param outputDataObj
     * @param context
     * @return
     * @throws TransformException
     * @throws RemoteInvocationException
     */
    public Result<Object[]> unWrap(String responseString,
            DataObject outputDataObj, TransformContext context)
            throws TransformException {
        try {
            // A new parser is created for every call. Parser setup failures become a
            // RemoteInvocationException, while TransformExceptions from parsing propagate as they
            // are.
            VolanteFlowWrapperExtParser volanteFlowWrapperExtParser = new VolanteFlowWrapperExtParser();
            return volanteFlowWrapperExtParser.parse(responseString,
                    outputDataObj, context);
        } catch (SAXException | ParserConfigurationException e) {
            throw new RemoteInvocationException("Error Initializing Wrapper", e);
        }
    }

    private Message getMessage(String messageName) throws TransformException {
        // A NamingException from either obtaining the context or the lookup itself is wrapped in a
        // TransformException with the same message.
        try {
            return getLookUpContext().lookupMessage(messageName);
        } catch (NamingException e) {
            throw new TransformException(e.getMessage(), e);
        }
    }

    /**
     * Data objects are serialized directly. Sections become either XML or a JSON array, and any
     * other object uses its toString.
     */
    private String outputToString(Object object, String format)
            throws TransformException {
        String result;
        if (object instanceof DataObject) {
            DataObject dataObject = (DataObject)object;
            result = serialize(dataObject, format);
        } else if (object instanceof DataObjectSection) {
            DataObjectSection dataObjectSection = (DataObjectSection)object;
            // Only the exact lower-case string "xml" selects XML; every other format falls through
            // to JSON.
            if (format.equals("xml")) {
                result = dataObjectSection.toXMLString();
            } else {
                // A section of two elements produces "[\n", then the first object followed by
                // ",\n", then the second object followed by "\n", then "]\n". An empty section
                // gives "[\n]\n".
                StringBuffer toRet = new StringBuffer();
                toRet.append("[").append("\n");
                for (int i = 0; i < dataObjectSection.size(); i++) {
                    DataObject dataObject = dataObjectSection.get(i);
                    String jsonOutput = serialize(dataObject, format);
                    toRet.append(jsonOutput);
                    // A comma follows every element except the last, so the array stays valid
                    // JSON.
                    if (i != dataObjectSection.size() - 1) {
                        toRet.append(",");
                    }
                    toRet.append("\n");
                }
                toRet.append("]").append("\n");
                result = toRet.toString();
            }
        } else {
            result = object.toString();
        }
        return result;
    }

    /**
     * Serializes the data object as XML or, for any other format, as JSON.
     *
     * @param dataObject
     * @param format
     * @return
     */
    private String serialize(DataObject dataObject, String format)
            throws TransformException {
        // XML output uses a new MessageXMLSupport with the draconian exception handler and a fresh
        // context, so the caller's context properties do not affect it.
        if (format.equals("xml")) {
            MessageXMLSupport messageXMLSupport = new MessageXMLSupport(null);
            RawMessage write = messageXMLSupport.write(dataObject,
                    ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER,
                    new TransformContextImpl());
            return write.getAsString();
        } else {
            // Every format other than "xml" is treated as JSON.
            return MessageJSONSupport.serialize(dataObject);
        }
    }

    /**
     * Carries one field's text, its attribute name/value pairs and its designer type. When both
     * text and attributes are null, the field was null.
     */
    public static class FieldInfo {
        private String fieldValue;

        private String[] attributes;

        private DesignerType designerType;

        public FieldInfo() {
        }

        /**
         * This constructor leaves the designer type null, so prepareParameter's raw message list
         * check never matches a FieldInfo built this way.
         */
        public FieldInfo(final String fieldValue, final String[] attributes) {
            this.fieldValue = fieldValue;
            this.attributes = attributes;
        }

        public FieldInfo(final String fieldValue, final String[] attributes,
                final DesignerType designerType) {
            this(fieldValue, attributes);
            this.designerType = designerType;
        }

        public String getFieldValue() {
            return fieldValue;
        }

        public void setFieldValue(String fieldValue) {
            this.fieldValue = fieldValue;
        }

        public String[] getAttributes() {
            return attributes;
        }

        public void setAttributes(String[] attributes) {
            this.attributes = attributes;
        }

        public DesignerType getDesignerType() {
            return designerType;
        }

    }

    /**
     * Reads the vrpc_fldCount property from the context. A valid integer is returned and the
     * property is cleared, so it applies to one call only. For example, "3" gives 3, while "abc"
     * is logged, leaves the property in place and returns defExecCount.
     */
    protected int getFieldCountFromContext(TransformContext cxt,
            int defExecCount) {
        int fieldCount = defExecCount;
        Object fieldCountObj = cxt.getProperty("vrpc_fldCount");
        if (fieldCountObj != null) {
            try {
                fieldCount = Integer.parseInt(fieldCountObj.toString());
                // The property is cleared only after a successful parse, so an invalid value stays
                // in the context.
                cxt.setProperty("vrpc_fldCount", null);
            } catch (Exception e) {
                logger.error("Invalid Field Count Value '" + fieldCountObj
                        + "' Default Value will be Used.");
            }
        }
        return fieldCount;
    }

    /**
     * Throws a runtime exception formatted from message key SRT526, with the flow name, expected
     * count and actual count, whenever the two counts differ; equal counts return silently.
     */
    public void ensureVariableCount(String messageFlowName, int actual,
            int expected) throws TransformException {
        if (expected != actual) {
            throw TransformRuntimeException.createFormatted("SRT526",
                    new Object[] { messageFlowName, String.valueOf(expected),
                            String.valueOf(actual) });
        }
    }

}
