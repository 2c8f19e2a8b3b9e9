/*
 * Converts JSON text into DataObject or DataObjectSection trees and back, and wraps serialized
 * text in RawMessage output. Every parse path ends in a JSONTokenizer that drives a
 * JSONDataObjectBuilder, followed by a check for content left after the single top-level value.
 * Every serialization builds a fresh JSONSerializer configured from the context. Options come from
 * TransformContext properties: encoding, line.separator, discriminator.field.name,
 * discriminator.option and allow.derived.types. With a null context, the options read in this
 * class fall back to their defaults. Most overloads only fill in defaults, mainly the draconian
 * exception handler, a null section watcher and a null context.
 */
package com.ixnodor.transform.runtime.json;

import com.ixnodor.transform.runtime.AbstractServiceElement;
import com.ixnodor.transform.runtime.BatchInfo;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.ExceptionHandler;
import com.ixnodor.transform.runtime.InputSource;
import com.ixnodor.transform.runtime.MessageHelper;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.SectionWatcher;
import com.ixnodor.transform.runtime.StringInputSource;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.UnrecognizedFieldOptionUtils;
import com.ixnodor.transform.runtime.formula.DataObjectFunctions;
import com.ixnodor.transform.runtime.log.LogFactory;

import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.rmi.RemoteException;
import java.util.List;

/**
 * Holds no per-instance state, so the instance methods behave like the static ones apart from
 * applying the context encoding to written messages.
 */
public class MessageJSONSupport {

    public static final String JSON_SKIP_VALIDATION = "json.skipValidation";

    public MessageJSONSupport(AbstractServiceElement elm) {

    }

    public void parse(DataObject nObj, ExceptionHandler exceptionHandler, InputSource source, TransformContext cxt)
    throws TransformException {
        parse(nObj, null, exceptionHandler, source, cxt);
    }

    public void parse(DataObject nObj,SectionWatcher sectionWatcher, ExceptionHandler exceptionHandler, InputSource source, TransformContext cxt)
    throws TransformException {
        parse(nObj, sectionWatcher, exceptionHandler, source, cxt, null);
    }

    public void parse(DataObject nObj, SectionWatcher sectionWatcher, ExceptionHandler exceptionHandler, InputSource source, TransformContext cxt, List cascadeExceptions)
    throws TransformException {
        // Builds the tokenizer from the source's stream using the preferred encoding, then
        // collects cascaded exceptions into the given list when it is non-null.
        parse(nObj, exceptionHandler, getJsonTokenizer(source,cxt), sectionWatcher, cxt, cascadeExceptions);
    }

    public void parse(DataObjectSection nObj, ExceptionHandler exceptionHandler, InputSource source, TransformContext cxt)
    throws TransformException {
        // The source must actually be a RawMessage; any other InputSource fails here with a
        // ClassCastException before parsing starts.
        RawMessage rawMessage = ((RawMessage)source);
        String jsonText = rawMessage.getAsString();
        parse(nObj, exceptionHandler, jsonText,cxt);
    }

    public RawMessage write(DataObject nObj, ExceptionHandler exceptionHandler, TransformContext cxt)
    throws TransformException {
        // Writes against the object's own meta info. An encoding is set on the returned message
        // only when the context names one.
        String jsonText = serialize(nObj, nObj.getMetaInfo(),exceptionHandler,cxt);
        StringInputSource stringInputSource = new StringInputSource(jsonText);
        applyEncoding(stringInputSource,cxt);
        return stringInputSource;
    }

    public RawMessage write(DataObject nObj, DataObjectMetaInfo dataObjectMetaInfo, ExceptionHandler exceptionHandler, TransformContext cxt)
    throws TransformException
    {
        String jsonText = serialize(nObj, dataObjectMetaInfo,exceptionHandler, cxt);
        StringInputSource stringInputSource = new StringInputSource(jsonText);
        applyEncoding(stringInputSource, cxt);
        return stringInputSource;
    }

    public void write(DataObject nObj, RawMessage rawMessage, ExceptionHandler exceptionHandler, TransformContext cxt)
    throws TransformException {
        // Appends to the caller's message rather than replacing its content, so text already in
        // rawMessage stays in front of the new JSON.
        String jsonText = serialize(nObj, nObj.getMetaInfo(),exceptionHandler,cxt);
        rawMessage.append(jsonText);
        applyEncoding(rawMessage,cxt);

    }

    public void write(DataObject nObj, DataObjectMetaInfo dataObjectMetaInfo, RawMessage rawMessage, ExceptionHandler exceptionHandler, TransformContext cxt)
    throws TransformException
    {
        String jsonText = serialize(nObj, dataObjectMetaInfo,exceptionHandler,cxt);
        rawMessage.append(jsonText);
        applyEncoding(rawMessage,cxt);
    }

    public static String serialize(DataObject obj) throws JSONWriterException
    {
        // Uses the draconian handler and no context, so derived types are off and discriminator
        // settings take their defaults.
        return serialize(obj, ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER);
    }

    public static String serialize(DataObject obj, TransformContext tcxt) throws JSONWriterException {
        return serialize(obj, obj.getMetaInfo(), ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER, tcxt);
    }


    public static String serialize(DataObject obj, ExceptionHandler handler)
    throws JSONWriterException
    {
        return serialize(obj, obj.getMetaInfo(), handler);
    }

    public static String serialize(DataObject obj, DataObjectMetaInfo dataObjectMetaInfo, ExceptionHandler handler)
    throws JSONWriterException
    {
        return serialize(obj, dataObjectMetaInfo, handler,null);
    }

    public static String serialize(DataObject obj, DataObjectMetaInfo dataObjectMetaInfo, ExceptionHandler handler, TransformContext tcxt)
    throws JSONWriterException
    {

        // The message name comes from the meta info passed in, not from the object. It selects the
        // discriminator field name even when the meta info is swapped below.
        String messageName = dataObjectMetaInfo.getName();
        boolean allowDerivedTypes = getBooleanProperty("allow.derived.types", tcxt);
        // Swaps to the object's own meta info only when allow.derived.types is the string "true"
        // (in any case) and the object is inherited from the named message. For example, a subtype
        // instance written against its base message's meta info is then serialized with the
        // subtype's fields.
        if(allowDerivedTypes && DataObjectFunctions.isInherited(messageName, obj)){
            dataObjectMetaInfo = obj.getMetaInfo();
        }

        JSONSerializer serializer = getSerializer(messageName, handler, tcxt);
        return serializer.serialize(obj, dataObjectMetaInfo);
    }

    public RawMessage phasedWrite(DataObject nObj,  DataObjectMetaInfo dataObjectMetaInfo, SectionWatcher sectionWatcher, BatchInfo batchInfo,
    ExceptionHandler exceptionHandler, TransformContext cxt)
    throws TransformException
    {
        RawMessage rawMessage = null;
        // Returns whatever the serializer's phased output produces. Unlike the write methods, no
        // context encoding is applied to it here.
        JSONSerializer serializer = getSerializer(dataObjectMetaInfo.getName(), exceptionHandler, cxt);
        rawMessage = serializer.phasedSerialize(nObj, sectionWatcher, batchInfo,exceptionHandler, cxt);
        return rawMessage;
    }

    public static String serialize(DataObjectSection obj)
    throws JSONWriterException
    {
        return serialize(obj, ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER);
    }

    public static String serialize(DataObjectSection obj, ExceptionHandler handler)
    throws JSONWriterException
    {
        return serialize(obj, handler, null);
    }

    public static String serialize(DataObjectSection obj, ExceptionHandler handler, TransformContext transformContext)
    throws JSONWriterException
    {
        // The message name is derived from the section's contents or parent. It may be null, and
        // is then passed on unchanged to the discriminator lookup.
        JSONSerializer serializer = getSerializer(getMessageName(obj), handler, transformContext);
        return serializer.serialize(obj);
    }


    private static JSONSerializer getSerializer(String messageName, ExceptionHandler handler, TransformContext transformContext)
    {
        // A new serializer per call means no settings leak between calls. A null context leaves
        // the line separator null and the discriminator option at OVERRIDE.
        JSONSerializer serializer = new JSONSerializer();
        serializer.setLineSeparator(getLineSeparator(transformContext));
        serializer.setExceptionHandler(handler);

        DiscriminatorFieldOption discriminatorOption = getDiscriminatorFieldWriteOption(transformContext);
        serializer.setDiscriminatorOption(discriminatorOption);
        serializer.setDiscriminatorFieldName(getDiscriminatorFieldName(messageName,transformContext));
        serializer.setUnrecognizedFieldOption(UnrecognizedFieldOptionUtils.getUnrecognizedFieldOption(transformContext));
        return serializer;
    }

    public static void parse(DataObject obj, String jsonText) throws JSONParsingException
    {
        parse(obj, jsonText, null);
    }

    public static void parse(DataObject obj, InputSource source) throws TransformException
    {
        parse(obj, source, null);
    }

    public static void parse(DataObject obj, String jsonText, TransformContext cxt) throws JSONParsingException
    {
        // Parsing from a string skips encoding selection entirely, because the text is already
        // decoded.
        parse(obj, ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER, jsonText, null, cxt);
    }

    public static void parse(DataObject obj, InputSource source, TransformContext cxt) throws TransformException
    {
        parse(obj, ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER, source, null, cxt);
    }

    public static DataObject parseMessage(String messageName, String input, TransformContext tcxt) throws TransformException {

        JSONTokenizer jsonTokenizer = new JSONTokenizer(input);
        // The message object is created from the registered message of that name. A lookup failure
        // surfaces as JSON201.
        return parseMessage(messageName,ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER,jsonTokenizer, null, tcxt, null);

    }

    public static DataObject parseMessage(String messageName, InputSource source, TransformContext tcxt) throws TransformException {

        JSONTokenizer jsonTokenizer = getJsonTokenizer(source, tcxt);
        return parseMessage(messageName,ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER,jsonTokenizer, null, tcxt, null);

    }

    public static void parse(DataObject obj, String jsonText, SectionWatcher sectionWatcher, TransformContext cxt) throws JSONParsingException
    {
        parse(obj, ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER, jsonText, sectionWatcher, cxt);
    }

    public static void parse(DataObjectSection obj, String jsonText) throws JSONParsingException
    {
        parse(obj, jsonText,null);
    }

    public static void parse(DataObjectSection obj, InputSource source) throws TransformException
    {
        parse(obj, source,null);
    }

    public static void parse(DataObjectSection obj, String jsonText,TransformContext cxt) throws JSONParsingException
    {
        parse(obj, ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER, jsonText, cxt);
    }

    public static void parse(DataObjectSection obj, InputSource source,TransformContext cxt) throws TransformException
    {
        // Delegates under a different name, parse2. A fourth parse overload with this shape would
        // clash with the String overload when the text or source is null.
        parse2(obj, ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER, source, cxt);
    }

    public static void parse(DataObject obj, ExceptionHandler handler, String jsonText)
    throws JSONParsingException
    {
        parse(obj, handler, jsonText, null, null);
    }

    public static void parse(DataObject obj, ExceptionHandler handler, String jsonText, SectionWatcher sectionWatcher, TransformContext cxt)
    throws JSONParsingException
    {

        JSONTokenizer jsonTokenizer = new JSONTokenizer(jsonText);
         parse(obj, handler, jsonTokenizer, sectionWatcher, cxt);
    }

    public static void parse(DataObject obj, ExceptionHandler handler, InputSource source, SectionWatcher sectionWatcher, TransformContext cxt)
    throws TransformException
    {
        JSONTokenizer jsonTokenizer = getJsonTokenizer(source, cxt);
        parse(obj, handler, jsonTokenizer, sectionWatcher, cxt);
    }

    private static JSONTokenizer getJsonTokenizer(InputSource source,TransformContext cxt) throws TransformException {
        // Encoding priority: the context's encoding property first, then the RawMessage's own
        // specified encoding, then the platform default charset.
        String encoding =getPreferredEncoding(source, cxt, Charset.defaultCharset().name());
        InputStreamReader streamReader = null;
        try {
            // Only the encoding name can fail here. An unknown name is rethrown as a
            // JSONParsingException carrying the same message.
            streamReader = new InputStreamReader(source.getAsStream(),encoding);
        } catch (UnsupportedEncodingException e) {
            throw new JSONParsingException(e.getMessage(),e);
        }
        JSONTokenizer jsonTokenizer = new JSONTokenizer(streamReader);
        return jsonTokenizer;
    }


    public static void parse(DataObject obj, ExceptionHandler handler, JSONTokenizer jsonTokenizer, SectionWatcher sectionWatcher, TransformContext cxt)
    throws JSONParsingException
    {
        parse(obj, handler, jsonTokenizer, sectionWatcher, cxt, null);
    }

    public DataObject parseMessage(String messageName, ExceptionHandler exceptionHandler, InputSource source, TransformContext cxt) throws TransformException {
        return parseMessage(messageName, exceptionHandler, getJsonTokenizer(source, cxt), null, cxt, null);
    }

    public static DataObject parseMessage(String messageName, ExceptionHandler exceptionHandler, JSONTokenizer jsonTokenizer, SectionWatcher sectionWatcher, TransformContext cxt, List cascadeExceptions) throws JSONParsingException{

        // Throws JSON201 if the message name cannot be looked up, before any input is read.
        DataObject obj = createObject(messageName);
        JSONDataObjectBuilder jsonListener = new JSONDataObjectBuilder(obj);
        // Only this path and the section path set a discriminator field name, and only when
        // allow.derived.types is "true". The DataObject parse overloads never set one.
        if(getBooleanProperty("allow.derived.types", cxt)){
            jsonListener.setDiscriminatorFieldName(getDiscriminatorFieldName(obj.getMessageName(),cxt));
        }
        parse(jsonListener, exceptionHandler, jsonTokenizer, sectionWatcher, cxt, cascadeExceptions);
        // Returns the builder's root rather than the object created above, so whatever the builder
        // holds as root after parsing is the result.
        return (DataObject)jsonListener.getRoot();
    }

    public static void parse(DataObject obj, ExceptionHandler handler, JSONTokenizer jsonTokenizer, SectionWatcher sectionWatcher, TransformContext cxt, List cascadeExceptions)
    throws JSONParsingException
    {
        // A fresh builder per call wraps the caller's object, which is filled in place.
        JSONDataObjectBuilder jsonListener = new JSONDataObjectBuilder(obj);
        parse(jsonListener,  handler,  jsonTokenizer,  sectionWatcher,  cxt, cascadeExceptions);
    }


    public static void parse(JSONDataObjectBuilder jsonListener, ExceptionHandler handler, JSONTokenizer jsonTokenizer, SectionWatcher sectionWatcher, TransformContext cxt, List cascadeExceptions)
    throws  JSONParsingException
    {
        // Every setter must run before nextValue, because the tokenizer pushes events into the
        // listener while reading. The listener and tokenizer are wired both ways: the tokenizer
        // gets the listener, and the listener gets the tokenizer as its document locator.
        jsonListener.setSectionWatcher(sectionWatcher);
        jsonListener.setContext(cxt);
        jsonListener.setExceptionHandler(handler);
        jsonTokenizer.setJsonListener(jsonListener);
        jsonListener.setDocumentLocator(jsonTokenizer);
        // Reads exactly one top-level JSON value; anything after it is left for checkEndOfMessage.
        jsonTokenizer.nextValue(null);
        checkEndOfMessage(jsonListener, jsonTokenizer);
        // Cascaded exceptions are copied out only after the whole message, including the
        // trailing-content check, has been processed.
        if(cascadeExceptions!=null){
            cascadeExceptions.addAll(jsonListener.getCascadedExceptions());
        }
    }

    public static void parse(DataObjectSection obj, ExceptionHandler handler, String jsonText)
    throws JSONParsingException
    {
        parse(obj,handler, jsonText, null);
    }

    public static void parse(DataObjectSection obj, ExceptionHandler handler, String jsonText, TransformContext cxt) throws JSONParsingException
    {

        JSONTokenizer jsonTokenizer = new JSONTokenizer(jsonText);
        parse(obj,handler, jsonTokenizer, cxt);
    }
    public static void parse2(DataObjectSection obj, ExceptionHandler handler, InputSource source, TransformContext cxt) throws TransformException
    {
        JSONTokenizer jsonTokenizer = getJsonTokenizer(source, cxt);
        parse(obj,handler, jsonTokenizer, cxt);
    }


    /**
     * Section parsing takes no section watcher and gathers no cascaded exceptions; otherwise the
     * wiring order matches the DataObject path.
     */
    public static void parse(DataObjectSection obj, ExceptionHandler handler, JSONTokenizer jsonTokenizer, TransformContext cxt)
    throws  JSONParsingException
    {
        JSONDataObjectBuilder jsonListener = new JSONDataObjectBuilder(obj);
        jsonListener.setContext(cxt);
        jsonListener.setExceptionHandler(handler);
        if(getBooleanProperty("allow.derived.types", cxt)){
            jsonListener.setDiscriminatorFieldName(getDiscriminatorFieldName(getMessageName(obj), cxt));
        }
        jsonTokenizer.setJsonListener(jsonListener);
        jsonListener.setDocumentLocator(jsonTokenizer);
        jsonTokenizer.nextValue(null);
        checkEndOfMessage(jsonListener, jsonTokenizer);
    }

    private static void checkEndOfMessage(JSONDataObjectBuilder jsonListener,
    JSONTokenizer jsonTokenizer) throws JSONParsingException {
        // Any character other than '\0' returned by nextClean after the top-level value is
        // reported as JSON111. The report goes through the listener's onError, so the exception
        // handler decides whether it is fatal.
        if(jsonTokenizer.nextClean()!= '\0'){
            jsonListener.onError(JSONParsingException.createFormatted("JSON111"));
        }
    }

    private void applyEncoding(RawMessage rawMessage, TransformContext cxt){
        // Leaves the message's existing encoding untouched when the context has no encoding
        // property.
        String specifiedEncoding = getSpecifiedEncoding(cxt);
        if (specifiedEncoding != null) {
            rawMessage.setEncoding(specifiedEncoding);
        }
    }

    /**
     * Get the suggested Encoding from Client, Null if not found
     */
    public static String getSpecifiedEncoding(TransformContext tcxt) {
        if(tcxt != null){
            // The property is cast to String, so a non-String value under "encoding" fails with a
            // ClassCastException.
            return (String)tcxt.getProperty("encoding");
        }
        return null;
    }

    /**
     * Get the suggested Encoding from Client, Otherwise Return/Use Default Value
     */
    public static String getSpecifiedEncoding(TransformContext tcxt, String defaultVaue) {
        // For example, with no context and defaultVaue "UTF-8", the result is "UTF-8".
        String encoding = getSpecifiedEncoding(tcxt);
        if(encoding == null){
            encoding = defaultVaue;
        }
        return encoding;
    }

    /**
     * Get the Encoding of the Incoming Source or  Suggested Encoding From Client, Otherwise Returns Default Value
     */
    public static String getPreferredEncoding(InputSource is, TransformContext tcxt, String defaultValue) {
        // The context setting wins over the message's own encoding, even when the message
        // specifies one.
        String toRet = getSpecifiedEncoding(tcxt);
        if(toRet == null){
            toRet = getMessageEncoding(is, defaultValue);
        }
        return toRet;
    }

    /**
     * Get the Encoding of the Incoming Source
     */
    public static String getMessageEncoding(InputSource is, String defaultEncoding) {
        String messageEncoding = null;
        // Only RawMessage sources carry an encoding of their own. Any other InputSource goes
        // straight to the default.
        if(is instanceof RawMessage){
            RawMessage raw = (RawMessage)is;
            messageEncoding = raw.getSpecifiedEncoding();
        }
        if(messageEncoding == null){
            messageEncoding = defaultEncoding;
        }
        return messageEncoding;
    }

    private static String getLineSeparator(TransformContext tcxt) {
        Object property = getProperty(tcxt, "line.separator");
        // A non-String value is ignored, and the serializer then receives null.
        if (property instanceof String) {
            return (String) property;
        }
        return null;
    }

    private static String getDiscriminatorFieldName(String messageName,TransformContext tcxt){
        Object property = getProperty(tcxt, "discriminator.field.name");
        // An explicit context name overrides the per-message discriminator field for every message
        // parsed or written with that context.
        if (property instanceof String) {
            return (String) property;
        }

        try {
            // A failed lookup returns null instead of propagating, so a message without a known
            // discriminator field still parses or serializes.
            return DataObjectFunctions.getDiscriminatorField(messageName);
        } catch (TransformException e) {
            //swallow
        }
        return null;
    }

    private static boolean getBooleanProperty(String property,TransformContext cxt){
        Object value = getProperty(cxt, property);
        // Only String values count. For example, "TRUE" gives true, while "yes" or a Boolean
        // object gives false.
        if (value instanceof String) {
            return Boolean.parseBoolean((String)value);
        }
        return false;

    }

    private static DiscriminatorFieldOption getDiscriminatorFieldWriteOption(
    TransformContext context) {
        Object property = getProperty(context, "discriminator.option");
        if (property instanceof String) {
            // The string is resolved by DiscriminatorFieldOption.getValueByName. When the property
            // is absent or not a String, OVERRIDE is used.
            return DiscriminatorFieldOption.getValueByName((String) property);
        }
        return DiscriminatorFieldOption.OVERRIDE;
    }

    private static Object getProperty(TransformContext tcxt,String property){
        if(tcxt != null){
            return tcxt.getProperty(property);
        }
        return null;
    }

    private static String getMessageName(DataObjectSection dataObjectSection){

        try {
            if(dataObjectSection == null){
                return null;
            }
            DataObject parent = dataObjectSection.getParent();
            // With no parent, the name comes from the first element, and an empty section yields
            // null. A parent that is a TransformException is treated the same way.
            if(parent == null || parent instanceof TransformException){
                if(dataObjectSection.isEmpty()){
                    return null;
                }
                return dataObjectSection.get(0).getMessageName();
            }else{
                // With a usable parent, a new element is created only to read its message name.
                return dataObjectSection.createElement().getMessageName();
            }
        } catch (Exception e) {
            // Any failure is logged at debug level and turned into a null name rather than an
            // error.
            LogFactory.getRuntimeLog().debug("Unable to find Message Name " + e.getMessage());
        }
        return null;
    }

    private static DataObject createObject(String messageName) throws JSONParsingException{
        try {
            // Lookup failures of either kind become JSON201, carrying the original exception's
            // message.
            return MessageHelper.lookupMessage(messageName).createObject();
        } catch (RemoteException | TransformException e) {
            throw JSONParsingException.createFormatted("JSON201", e.getMessage());
        }
    }

}
