/*
 * Exposes XML parsing of DataObject instances as an OperationNode tied to a service element,
 * forwarding every call to one DataObjectXMLParserImpl held in a field. Overloads without a
 * SectionWatcher pass null for it; the others differ only in input type: the runtime InputSource,
 * an InputStream with or without an explicit encoding, a Reader, a SAX InputSource or a SAX
 * XMLReader. Because the delegate keeps its builder and its last exception handler between calls,
 * parses on one instance of this class share that state.
 */
package com.ixnodor.transform.runtime.xml;

import com.ixnodor.transform.runtime.AbstractServiceElement;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.ExceptionHandler;
import com.ixnodor.transform.runtime.InputSource;
import com.ixnodor.transform.runtime.OperationNode;
import com.ixnodor.transform.runtime.SectionWatcher;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

import java.io.InputStream;
import java.io.Reader;
import java.util.List;

import org.xml.sax.XMLReader;

public class DataObjectXMLParser extends OperationNode {

   /**
    * One delegate per node, reused for every call below.
    */
   DataObjectXMLParserImpl dataObjectXMLParser = new DataObjectXMLParserImpl();

   public DataObjectXMLParser(AbstractServiceElement serviceElement) {
      super(serviceElement);
   }

   public void parse(DataObject obj, ExceptionHandler handler, InputSource is, TransformContext cxt) throws TransformException {
      // The cast makes the SectionWatcher overload explicit; the handler given here stays on the
      // delegate for later calls that take none.
      parse(obj, (SectionWatcher) null, handler, is, cxt);
   }

   public DataObject parseMessage(String messageName, ExceptionHandler handler, InputSource is, TransformContext cxt) throws TransformException {
      // No SectionWatcher is used, and the result may be the root reported by the builder rather
      // than the object created for messageName.
      return dataObjectXMLParser.parseMessage(messageName, null, handler, is, cxt);
   }

   public void parse(DataObject obj, SectionWatcher sectionWatcher, ExceptionHandler exceptionHandler, List errors, InputSource source, TransformContext cxt)
         throws TransformException {
      // The errors list gets the builder's cascaded exceptions only after a parse that returns
      // normally.
      dataObjectXMLParser.parse(obj, sectionWatcher, exceptionHandler, errors, source, cxt);
   }

   public void parse(DataObject obj, SectionWatcher sectionWatcher, ExceptionHandler exceptionHandler, InputSource source, TransformContext cxt)
         throws TransformException {
      dataObjectXMLParser.parse(obj, sectionWatcher, exceptionHandler, source, cxt);
   }

   /*
    * InputStream Methods with encoding
    */

   public void parse(DataObject obj, InputStream in, String encoding, TransformContext cxt) throws TransformException {
      parse(obj, in, encoding, (SectionWatcher) null, cxt);
   }

   public void parse(DataObject obj, InputStream in, String encoding, SectionWatcher sectionWatcher, TransformContext cxt) throws TransformException {
      dataObjectXMLParser.parse(obj, in, encoding, sectionWatcher, cxt);
   }

   /*
    * InputStream Methods with TransformContext
    */

   public void parse(DataObject obj, InputStream in, TransformContext cxt) throws TransformException {
      // Routed through parse2, which passes a null encoding so the SAX parser detects it from the
      // stream.
      parse2(obj, in, (SectionWatcher) null, cxt);
   }

   public void parse2(DataObject obj, InputStream in, SectionWatcher sectionWatcher, TransformContext cxt) throws TransformException {
      dataObjectXMLParser.parse2(obj, in, sectionWatcher, cxt);
   }

   /*
    * Reader Methods with TransformContext 
    */

   public void parse(DataObject obj, Reader in, TransformContext cxt) throws TransformException {
      parse(obj, in, (SectionWatcher) null, cxt);
   }

   public void parse(DataObject obj, Reader in, SectionWatcher sectionWatcher, TransformContext cxt) throws TransformException {
      dataObjectXMLParser.parse(obj, in, sectionWatcher, cxt);
   }

   /*
    * org.xml.sax.InputSource Methods with TransformContext
    */

   public void parse(DataObject obj, org.xml.sax.InputSource in, TransformContext cxt) throws TransformException {
      parse(obj, in, (SectionWatcher) null, cxt);
   }

   public void parse(DataObject obj, org.xml.sax.InputSource in, SectionWatcher sectionWatcher, TransformContext cxt) throws TransformException {
      dataObjectXMLParser.parse(obj, in, sectionWatcher, cxt);
   }

   /*
    * XMLReader Methods with TransformContext
    */

   public void parse(DataObject obj, XMLReader in, TransformContext cxt) throws TransformException {
      parse(obj, in, (SectionWatcher) null, cxt);
   }

   public void parse(DataObject obj, XMLReader in, SectionWatcher sectionWatcher, TransformContext cxt) throws TransformException {
      dataObjectXMLParser.parse(obj, in, sectionWatcher, cxt);
   }

}
