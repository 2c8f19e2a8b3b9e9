/*
 * Builds a commons-httpclient request from a RawMessage. The http.method property selects
 * GetMethod for GET and PostMethod for any other value, with POST as the default. For GET, the
 * body is appended to the URI query as one parameter. For POST, the body is sent either as a
 * single form parameter or as the request entity. Header properties are added by setHeaders and
 * then set again from the http.header. properties.
 */
package com.ixnodor.transform.runtime.external.handler.http.transformers;

import com.ixnodor.transform.runtime.PropertyMap;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.handler.http.HttpConstants;
import com.ixnodor.transform.util.StringUtils;

import java.net.URI;
import java.util.Iterator;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;

public class ObjectToHttpClientMethodRequest {

   private static final long serialVersionUID = -5726306151419912371L;

   /**
    * Adds each name=value pair of the query string as a post parameter and returns the number added.
    */
   private int addParameters(String queryString, PostMethod postMethod) {
      if (StringUtils.isEmpty(queryString)) {
         return 0;
      }
      String currentParam = null;
      int index = queryString.indexOf("&");
      if (index > -1) {
         currentParam = queryString.substring(0, index);
         queryString = queryString.substring(index + 1);
      } else {
         currentParam = queryString;
         queryString = "";
      }
      // Starts at -1 so the returned count, parameterIndex + 1, is zero when no pair is added;
      // segments without '=' are skipped and not counted.
      int parameterIndex = -1;
      // An empty segment ends the loop, so a=1&b=2 adds both pairs and returns 2, while a=1&&b=2
      // adds only a.
      while (!StringUtils.isEmpty(currentParam)) {
         index = currentParam.indexOf("=");
         if (index > -1) {
            // Only the first '=' splits, so x=a=b gives name x and value a=b; names and values are
            // added as they stand.
            String paramName = currentParam.substring(0, index);
            String paramValue = currentParam.substring(index + 1);
            parameterIndex++;
            postMethod.addParameter(paramName, paramValue);
         }
         index = queryString.indexOf("&");
         if (index > -1) {
            currentParam = queryString.substring(0, index);
            queryString = queryString.substring(index + 1);
         } else {
            currentParam = queryString;
            queryString = "";
         }
      }
      return parameterIndex + 1;
   }


   public Object transform(RawMessage msg, URI uri, String encoding) throws TransformException {
      String method = msg.getStringProperty("http.method", "POST");
      try {
         HttpMethod httpMethod = null;
         if ("GET".equals(method)) {
            httpMethod = new GetMethod(uri.toString());
            setHeaders(httpMethod, msg);
            String paramName = msg.getStringProperty("http.get.body.param", "body");
            String query = uri.getQuery();
            String src = msg.getAsString();
            // An empty body leaves the query unchanged, possibly null. Otherwise, query a=1,
            // parameter name body and body hi yield a=1&body=hi, with the body appended unencoded.
            if (!"".equals(src)) {
               if (query == null) {
                  query = new StringBuffer(paramName).append("=").append(src.toString()).toString();
               } else {
                  query = new StringBuffer(query).append("&").append(paramName).append("=").append(src.toString()).toString();
               }
            }
            httpMethod.setQueryString(query);

         } else {
            PostMethod postMethod = new PostMethod(uri.toString());
            setHeaders(postMethod, msg);
            String paramName = msg.getStringProperty("http.post.body.param", null);
            // Without http.post.body.param, the URI query pairs become post parameters and the
            // body becomes the request entity.
            if (paramName == null) {
               addParameters(uri.getQuery(), postMethod);
               Object src = msg.getAsObject();
               String mimeType = msg.getStringProperty("Content-Type", null);
               if (src instanceof String) {
                  if (mimeType != null) {
                     // Only what follows the first ';' is dropped, so text/xml; charset=UTF-8
                     // becomes text/xml, while a ';' at position 0 is kept.
                     int parameterIndex = mimeType.indexOf(";");
                     if (parameterIndex > 0) {
                        mimeType = mimeType.substring(0, parameterIndex);
                     }
                  }
                  if (mimeType == null) {
                     mimeType = "text/plain";
                  }
                  // A null encoding argument falls back to the message's own encoding.
                  if (encoding == null) {
                     encoding = msg.getEncoding();
                  }

                  postMethod.setRequestEntity(new StringRequestEntity(src.toString(), mimeType, encoding));
               } else {
                  if (mimeType == null) {
                     mimeType = "text/plain";
                  }
                  // A body that is neither a String nor a byte[] fails this cast, and the catch
                  // below reports it as a TransformException.
                  byte[] buffer = (byte[]) src;
                  postMethod.setRequestEntity(new ByteArrayRequestEntity(buffer, mimeType));
               }
            } else {
               // When http.post.body.param is set, the whole body becomes that one form parameter
               // and the URI query is not split into parameters.
               postMethod.addParameter(paramName, msg.getAsString());
            }
            httpMethod = postMethod;
         }

         PropertyMap headerProps = msg.getProperties("http.header.");
         Iterator iterator = headerProps.getPropertyNames().iterator();
         while (iterator.hasNext()) {
            String key = (String) iterator.next();
            Object value = headerProps.getProperty(key);
            // setRequestHeader replaces any header of the same name that setHeaders added, so
            // these values take precedence.
            httpMethod.setRequestHeader(key, (String) value);
         }
         return httpMethod;
      } catch (Exception e) {
         throw new TransformException("HTTP transformation exception", e);
      }
   }

   /**
    * Copies the message's header properties that are not standard request headers onto the method.
    */
   protected void setHeaders(HttpMethod httpMethod, RawMessage msg) {
      Iterator iterator = msg.getProperties("http.header.").getPropertyNames().iterator();
      while (iterator.hasNext()) {
         String headerName = (String) iterator.next();
         String headerValue = msg.getStringProperty(headerName, null);
         // Names found in REQUEST_HEADER_NAMES are skipped. Every other name is added whichever
         // branch runs, and addRequestHeader keeps earlier headers of the same name.
         if (HttpConstants.REQUEST_HEADER_NAMES.get(headerName) == null) {
            if (headerName.startsWith("Content-Length") && (httpMethod.getResponseHeader("Content-Length") == null)) {
               httpMethod.addRequestHeader(headerName, headerValue);
            } else {
               httpMethod.addRequestHeader(headerName, headerValue);
            }
         }
      }
   }
}
