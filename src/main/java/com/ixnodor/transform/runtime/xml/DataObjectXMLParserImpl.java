/*
 * Parses XML into a DataObject by turning each input form into a SAX InputSource or XMLReader,
 * configuring one lazily created XMLDataObjectTableBuilder from the TransformContext and running
 * it. Every parse and parseMessage overload ends in parseImpl; the parseMessage forms first create
 * an object for a named message and afterwards return the root the builder reports, if any. The
 * instance keeps the builder and the last exception handler between calls, so the handler given to
 * the InputSource-based parse also governs later calls that take none. Static helpers choose a
 * byte encoding from the context, then from a raw message, then from a caller default.
 */
package com.ixnodor.transform.runtime.xml;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectXML;
import com.ixnodor.transform.runtime.ExceptionHandler;
import com.ixnodor.transform.runtime.InputSource;
import com.ixnodor.transform.runtime.Message;
import com.ixnodor.transform.runtime.MessageHelper;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.SectionWatcher;
import com.ixnodor.transform.runtime.StringInputSource;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.TransformRuntimeException;
import com.ixnodor.transform.runtime.UnrecognizedFieldOptionUtils;
import com.ixnodor.transform.runtime.xml.dom.XMLConverterRawMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.rmi.RemoteException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

public class DataObjectXMLParserImpl {
   /**
    * Created on the first initializeBuilder call and reused afterwards; getParsedRoot reads from
    * it.
    */
   XMLDataObjectTableBuilder builder;

   /**
    * Replaced only by the five-argument InputSource parse, and left as replaced after that call
    * returns.
    */
   ExceptionHandler exceptionHandler = ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER;

   protected void initializeBuilder(DataObject obj, SectionWatcher sectionWatcher) throws ParserConfigurationException, SAXException {
      if (builder == null) {
         builder = new XMLDataObjectTableBuilder();
      }

      builder.setExceptionHandler(exceptionHandler);
      // Set on every call, so each parse hands the builder the watcher passed in, null included.
      builder.setSectionWatcher(sectionWatcher);
      builder.setSecureProcessing(obj.getMetaInfo().isFeatureSecureProcessing());
      // Binds the builder to obj and its XML qualified name before this parse's context settings
      // are applied.
      builder.initialize(obj, obj.getXMLQName());

   }

   public final void parse(DataObject obj, ExceptionHandler handler, InputSource is, TransformContext cxt) throws TransformException {
      parse(obj, null, handler, is, cxt);
   }

   public void parse(DataObject obj, SectionWatcher sectionWatcher, ExceptionHandler handler, List errors, InputSource is, TransformContext cxt)
         throws TransformException {
      parse(obj, sectionWatcher, handler, is, cxt);
      // Reached only when the parse returned normally; the cascaded exceptions are appended after
      // whatever errors already holds.
      if (builder != null)
         errors.addAll(builder.getCascadedExceptions());
   }

   public void parse(DataObject obj, SectionWatcher sectionWatcher, ExceptionHandler handler, InputSource is, TransformContext cxt)
         throws TransformException {
      // Stored on the instance before dispatch, so it stays in effect for later calls.
      exceptionHandler = handler;
      if (is instanceof StringInputSource) {
         StringInputSource stringInputSource = (StringInputSource) is;
         parse(obj, new StringReader(stringInputSource.getAsString()), sectionWatcher, cxt);
      } else if (is instanceof XMLConverterRawMessage) {
         XMLConverterRawMessage domRawMessage = (XMLConverterRawMessage) is;
         parse(obj, domRawMessage.getXMLReader(), sectionWatcher, cxt);
      } else {
         // Example: with no context encoding and a raw message naming none, the result is null and
         // the InputSource gets no encoding; if the message names ISO-8859-1, that is used.
         String encoding = getPreferredEncoding(is, cxt, null);
         parse(obj, is.getAsStream(), encoding, sectionWatcher, cxt);
      }
   }

   public DataObject parseMessage(String messageName, SectionWatcher sectionWatcher, ExceptionHandler handler, InputSource is, TransformContext cxt)
         throws TransformException {
      DataObject obj = createObject(messageName);
      parse(obj, sectionWatcher, handler, is, cxt);
      DataObject parsedRoot = getParsedRoot();
      // Prefers the root the builder reports after parsing and falls back to the created object
      // when it reports none.
      return (parsedRoot != null) ? parsedRoot : obj;
   }

   /*
    * InputStream Methods with TransformContext
    */

   public final void parse(DataObject obj, InputStream in, TransformContext cxt) throws TransformException {
      parse2(obj, in, null, cxt);
   }

   public final void parse2(DataObject obj, InputStream in, SectionWatcher sectionWatcher, TransformContext cxt) throws TransformException {
      // Passes a null encoding, leaving detection to the SAX parser.
      parse(obj, in, null, sectionWatcher, cxt);
   }

   /*
    * InputStream Methods with encoding
    */

   public final void parse(DataObject obj, InputStream in, String encoding, TransformContext cxt) throws TransformException {
      parse(obj, in, encoding, null, cxt);
   }

   public final void parse(DataObject obj, InputStream in, String encoding, SectionWatcher sectionWatcher, TransformContext cxt) throws TransformException {
      org.xml.sax.InputSource source = new org.xml.sax.InputSource(in);
      if (encoding != null) {
         source.setEncoding(encoding);
      }
      parse(obj, source, sectionWatcher, cxt);
   }

   public final DataObject parseMessage(String messageName, InputStream in, String encoding, SectionWatcher sectionWatcher, TransformContext cxt)
         throws TransformException {
      org.xml.sax.InputSource source = new org.xml.sax.InputSource(in);
      if (encoding != null) {
         source.setEncoding(encoding);
      }
      return parseMessage(messageName, source, sectionWatcher, cxt);
   }

   /*
    * Reader Methods with TransformContext 
    */

   public final void parse(DataObject obj, Reader in, TransformContext cxt) throws TransformException {
      parse(obj, in, null, cxt);
   }

   public final void parse(DataObject obj, Reader in, SectionWatcher sectionWatcher, TransformContext cxt) throws TransformException {
      parse(obj, new org.xml.sax.InputSource(in), sectionWatcher, cxt);
   }

   public final DataObject parseMessage(String messageName, Reader in, SectionWatcher sectionWatcher, TransformContext cxt) throws TransformException {
      return parseMessage(messageName, new org.xml.sax.InputSource(in), sectionWatcher, cxt);
   }

   /*
    * org.xml.sax.InputSource Methods with TransformContext
    */

   public final void parse(DataObject obj, org.xml.sax.InputSource in, TransformContext cxt) throws TransformException {
      parse(obj, in, (SectionWatcher) null, cxt);
   }

   public final void parse(DataObject obj, org.xml.sax.InputSource in, SectionWatcher sectionWatcher, TransformContext cxt) throws TransformException {
      parseImpl(obj, in, sectionWatcher, cxt);
   }

   public final DataObject parseMessage(String messageName, org.xml.sax.InputSource in, SectionWatcher sectionWatcher, TransformContext cxt)
         throws TransformException {
      // Unlike the runtime InputSource form of parseMessage, this goes straight to parseImpl and
      // leaves the stored exception handler as it is.
      DataObject obj = createObject(messageName);
      parseImpl(obj, in, sectionWatcher, cxt);
      DataObject parsedRoot = getParsedRoot();
      return (parsedRoot != null) ? parsedRoot : obj;
   }

   /*
    * XMLReader Methods with TransformContext
    */

   public final void parse(DataObject obj, XMLReader in, TransformContext cxt) throws TransformException {
      parse(obj, in, (SectionWatcher) null, cxt);
   }

   public final void parse(DataObject obj, XMLReader in, SectionWatcher sectionWatcher, TransformContext cxt) throws TransformException {
      parseImpl(obj, in, sectionWatcher, cxt);
   }

   public final DataObject parseMessage(String messageName, XMLReader in, SectionWatcher sectionWatcher, TransformContext cxt) throws TransformException {
      DataObject obj = createObject(messageName);
      parseImpl(obj, in, sectionWatcher, cxt);
      DataObject parsedRoot = getParsedRoot();
      return (parsedRoot != null) ? parsedRoot : obj;
   }

   /*
    * Actual parsing 
    */

   private final void parseImpl(DataObject obj, Object in, SectionWatcher sectionWatcher, TransformContext cxt) throws TransformException {

      // The builder is reinitialised and given this context's comments, line-feed, derived-type,
      // unrecognized-field and FastInfoset settings on every call, before builder.parse runs.
      try {
         initializeBuilder(obj, sectionWatcher);
         boolean commentsEnabled = DataObjectXML.isCommentsEnabled(cxt);
         builder.setHandleComments(commentsEnabled);
         String lineFeed = DataObjectXML.getLineFeed(cxt);
         builder.setLineFeed(lineFeed);
         builder.setAllowDerivedTypes(DataObjectXML.isAllowDerivedTypes(cxt));
         // The unrecognized field option is looked up with obj as well as the context.
         builder.setUnrecognizedFieldOption(UnrecognizedFieldOptionUtils.getUnrecognizedFieldOption(obj, cxt));
         builder.setFastInfoSet(DataObjectXML.isFastInfoSet(cxt));

         builder.parse(in);
         return;
      } catch (ParserConfigurationException e) {
         // Configuration failures surface as the unchecked TransformRuntimeException.
         TransformRuntimeException te = TransformRuntimeException.createFormatted("SRT150");
         te.setDetail(e);
         throw te;
      } catch (SAXException e) {
         Exception exception = e.getException();
         // The nested exception is checked before e itself, so a SAXParseException wrapping a
         // TransformException rethrows that TransformException unchanged.
         if (exception instanceof TransformException) {
            throw (TransformException) exception;
         } else if (exception instanceof TransformRuntimeException) {
            throw (TransformRuntimeException) exception;
         } else if (exception instanceof SAXParseException) {
            throwTransformException((SAXParseException) exception);
         } else if (e instanceof SAXParseException) {
            throwTransformException((SAXParseException) e);
         }
         // Remaining SAX failures carry the message but no position.
         TransformException te = TransformException.createFormatted("SRT151", new Object[] { e.getMessage() });
         te.setDetail(e);
         throw te;
      } catch (IOException e) {
         TransformException te = TransformException.createFormatted("SRT152", e.getMessage());
         te.setDetail(e);
         throw te;
      }

   }

   private void throwTransformException(SAXParseException saxParseException) throws TransformException {
      int lineNumber = saxParseException.getLineNumber();
      int columnNumber = saxParseException.getColumnNumber();
      TransformException te = TransformException.createFormatted("SRT151", new Object[] { saxParseException.getMessage() });
      te.setContextProperty("line", lineNumber + "");
      if (columnNumber != -1) {// SAXparseException reports -1 as the columnNumber.
         te.setContextProperty("column", columnNumber + "");
      }
      te.setDetail(saxParseException);
      throw te;
   }

   /**
    * Returns the context's encoding property if set, else the raw message's specified encoding,
    * else defaultEncoding, which may itself be null.
    */
   public static String getPreferredEncoding(InputSource is, TransformContext tcxt, String defaultEncoding) {
      String toRet = getSpecifiedEncoding(tcxt);// first preference. Encoding specified in the context.
      if (toRet == null) {// second preference
         toRet = getMessageEncoding(is, null);// message encoding can be null, we want this method to return null. Instead of return platform default
         // encoding.
      }
      if (toRet == null) {// third preference
         toRet = defaultEncoding;
      }
      return toRet;
   }

   public static String getSpecifiedEncoding(TransformContext tcxt) {
      String toRet = null;
      if (tcxt != null) {
         // The property must hold a String or be absent; a null context yields null.
         toRet = (String) tcxt.getProperty("encoding");
      }
      return toRet;
   }

   public static String getMessageEncoding(InputSource is) {
      // Unlike getPreferredEncoding, this falls back to the platform default encoding.
      return getMessageEncoding(is, RawMessage.PLATFORM_DEFAULT_ENCODING);
   }

   public static String getMessageEncoding(InputSource is, String defaultEncoding) {
      String messageEncoding = null;
      // Only RawMessage sources can name an encoding; any other source yields defaultEncoding.
      if (is instanceof RawMessage) {
         RawMessage raw = (RawMessage) is;
         messageEncoding = raw.getSpecifiedEncoding();
      }
      if (messageEncoding == null) {
         messageEncoding = defaultEncoding;
      }
      return messageEncoding;
   }

   public DataObject getParsedRoot() {
      // Reads from the builder, which exists once a parse has initialised it.
      return builder.getSpecifiedRootObject();
   }

   private static DataObject createObject(String messageName) throws TransformException {
      try {
         // A RemoteException from the lookup becomes a TransformException carrying only its
         // message.
         Message message = MessageHelper.lookupMessage(messageName);
         return message.createObject();
      } catch (RemoteException e) {
         throw new TransformException(e.getMessage());
      }
   }
}
