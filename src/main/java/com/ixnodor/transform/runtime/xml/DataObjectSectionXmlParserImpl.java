/*
 * Parses XML into a DataObjectSection by turning each kind of input into a StringReader, an
 * XMLReader or a SAX InputSource and handing it to one lazily created
 * XMLDataObjectSectionTableBuilder. Every public parse overload ends in parseImpl, which
 * reconfigures that builder from the TransformContext on each call, so one instance carries its
 * builder from call to call. The builder reports failures as TransformException, and parseImpl
 * inspects the cause to produce formatted errors, adding line and column when the parser reported
 * them.
 */
package com.ixnodor.transform.runtime.xml;

import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.DataObjectXML;
import com.ixnodor.transform.runtime.ExceptionHandler;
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

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class DataObjectSectionXmlParserImpl {
   /**
    * Created on the first initializeBuilder call and reused afterwards, reconfigured each time.
    */
   private XMLDataObjectSectionTableBuilder builder;
   /**
    * Never reassigned in this class, so every parse hands the builder this same handler.
    */
   private ExceptionHandler exceptionHandler = ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER;

   /**
    * Initializes the Xml Data Object table builder.
    * 
    * @param obj
    * @throws TransformException
    */
   protected void initializeBuilder(DataObjectSection obj) throws TransformException {
      if (builder == null) {
         builder = new XMLDataObjectSectionTableBuilder();
      }
      builder.setExceptionHandler(exceptionHandler);
      // Secure processing follows the meta info of a freshly created element of the section, read
      // again on every call.
      builder.setSecureProcessing(obj.createElement().getMetaInfo().isFeatureSecureProcessing());
      builder.initialize(obj, obj.getRootDataObject().getXMLQName());
   }

   public final void parse(DataObjectSection obj, Reader in, TransformContext cxt) throws TransformException {
      parse(obj, new InputSource(in), cxt);
   }

   public final void parse(DataObjectSection obj, com.ixnodor.transform.runtime.InputSource is, TransformContext cxt) throws TransformException {
      // String sources and converter raw messages are passed on as characters or as their own
      // XMLReader, so they skip encoding selection.
      if (is instanceof StringInputSource) {
         StringInputSource stringInputSource = (StringInputSource) is;
         parseImpl(obj, new StringReader(stringInputSource.getAsString()), cxt);
      } else if (is instanceof XMLConverterRawMessage) {
         XMLConverterRawMessage domRawMessage = (XMLConverterRawMessage) is;
         parseImpl(obj, domRawMessage.getXMLReader(), cxt);
      } else {
         // Byte sources take the context's encoding, else the raw message's, else null, in which
         // case no encoding is set on the SAX InputSource.
         String encoding = DataObjectXMLParserImpl.getPreferredEncoding(is, cxt, null);
         parse(obj, is.getAsStream(), encoding, cxt);
      }
   }

   public final void parse(DataObjectSection obj, InputStream is, String encoding, TransformContext cxt) throws TransformException {
      InputSource inputSource = new InputSource(is);
      if (encoding != null) {
         inputSource.setEncoding(encoding);
      }
      parseImpl(obj, inputSource, cxt);
   }

   public final void parse(DataObjectSection obj, InputSource in, TransformContext cxt) throws TransformException {
      parseImpl(obj, in, cxt);
   }

   private final void parseImpl(DataObjectSection obj, Object in, TransformContext cxt) throws TransformException {
      try {
         // Each context setting is copied onto the builder before builder.parse, so a reused
         // builder is given this call's values.
         initializeBuilder(obj);
         boolean commentsEnabled = DataObjectXML.isCommentsEnabled(cxt);
         builder.setHandleComments(commentsEnabled);
         String lineFeed = DataObjectXML.getLineFeed(cxt);
         builder.setLineFeed(lineFeed);
         builder.setAllowDerivedTypes(DataObjectXML.isAllowDerivedTypes(cxt));
         builder.setUnrecognizedFieldOption(UnrecognizedFieldOptionUtils.getUnrecognizedFieldOption(cxt));
         builder.setFastInfoSet(DataObjectXML.isFastInfoSet(cxt));

         builder.parse(in);
         return;
      } catch (TransformException e) {
         Throwable cause = e.getCause();
         // Configuration failures surface as the unchecked TransformRuntimeException, unlike the
         // other failures.
         if (cause instanceof ParserConfigurationException) {
            TransformRuntimeException te = TransformRuntimeException.createFormatted("SRT150");
            te.setDetail(e);
            throw te;
         } else if (cause instanceof SAXParseException) {
            SAXParseException saxParseException = (SAXParseException) cause;
            Exception exception = saxParseException.getException();
            // A nested TransformException, TransformRuntimeException or SAXParseException is
            // thrown first; if there is none, the outer parse exception is reported with its own
            // position.
            throwExceptionCause(exception);
            throwTransformException(saxParseException);
         } else if (cause instanceof SAXException) {
            SAXException saxException = (SAXException) cause;
            Exception exception = saxException.getException();
            throwExceptionCause(exception);

            // Carries the wrapping TransformException's message and no position.
            TransformException te = TransformException.createFormatted("SRT151", new Object[] { e.getMessage() });
            te.setDetail(e);
            throw te;
         } else if (cause instanceof IOException) {
            TransformException te = TransformException.createFormatted("SRT152", e.getMessage());
            te.setDetail(e);
            throw te;
         }
         // Any other cause, including none, lets the original exception propagate unchanged.
         throw e;
      }

   }

   /**
    * Returns normally when exception is null or of another type, so each caller follows it with
    * its own throw.
    */
   private void throwExceptionCause(Exception exception) throws TransformException {
      if (exception instanceof TransformException) {
         throw (TransformException) exception;
      } else if (exception instanceof TransformRuntimeException) {
         throw (TransformRuntimeException) exception;
      } else if (exception instanceof SAXParseException) {
         throwTransformException((SAXParseException) exception);
      }
   }

   private void throwTransformException(SAXParseException saxParseException) throws TransformException {
      int lineNumber = saxParseException.getLineNumber();
      int columnNumber = saxParseException.getColumnNumber();
      TransformException te = TransformException.createFormatted("SRT151", new Object[] { saxParseException.getMessage() });
      te.setContextProperty("line", Integer.toString(lineNumber));
      if (columnNumber != -1) { // SAXparseException reports -1 as the columnNumber.
         te.setContextProperty("column", Integer.toString(columnNumber));
      }
      te.setDetail(saxParseException);
      throw te;
   }
}
