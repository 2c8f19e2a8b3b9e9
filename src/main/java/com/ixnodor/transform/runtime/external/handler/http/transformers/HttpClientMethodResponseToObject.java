/*
 * Converts a commons-httpclient method that has already executed into a RawMessage. Text or
 * untyped responses become a StringInputSource, and other content becomes a ByteArrayInputSource
 * holding the raw body. Every response header is copied onto the message as a property, so later
 * steps can read the headers alongside the body.
 */
package com.ixnodor.transform.runtime.external.handler.http.transformers;

import com.ixnodor.transform.runtime.ByteArrayInputSource;
import com.ixnodor.transform.runtime.MessageTransformer;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.StringInputSource;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.util.IOUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpMethod;

public class HttpClientMethodResponseToObject implements MessageTransformer {

   private static final long serialVersionUID = 7699394620081967116L;


   @Override
   public RawMessage doTransform(Object src, String encoding) throws TransformException {
      HttpMethod httpMethod = (HttpMethod) src;
      Header contentType = httpMethod.getResponseHeader("Content-Type");
      Object msg = null;
      try {
         // non-text content is read as raw bytes
         if (contentType == null || contentType.getValue().startsWith("text/")) {
            msg = httpMethod.getResponseBodyAsString();
            if (msg == null) {
               msg = "";
            }
         } else {
            msg = IOUtil.readStream(httpMethod.getResponseBodyAsStream());
         }
      } catch (IOException e) {
         throw new TransformException("error transform http method to raw message", e);
      }

      Map headerProps = new HashMap();
      // These are the response headers of the method.
      Header[] headers = httpMethod.getResponseHeaders();
      for (int i = 0; i < headers.length; i++) {
         String name = headers[i].getName();
         // Names starting with X-PROPERTY_PREFIX lose only their first two characters, so
         // X-PROPERTY_PREFIXfoo is stored as PROPERTY_PREFIXfoo. Other names are kept as they are,
         // and for a repeated header name the last value wins.
         if (name.startsWith("X-PROPERTY_PREFIX")) {
            name = name.substring(2);
         }
         headerProps.put(name, headers[i].getValue());
      }
      RawMessage toRet = null;
      if (msg instanceof byte[]) {
         byte[] bytes = (byte[]) msg;
         toRet = new ByteArrayInputSource(bytes);
      }
      if (msg instanceof String) {
         String text = (String) msg;
         toRet = new StringInputSource(text);
      }
      toRet.addProperties(headerProps);
      return toRet;
   }

   @Override
   public RawMessage createRawMessage(Object message) throws Exception {
      // doTransform never reads its encoding argument, so passing null changes nothing.
      return doTransform(message, null);
   }
}
