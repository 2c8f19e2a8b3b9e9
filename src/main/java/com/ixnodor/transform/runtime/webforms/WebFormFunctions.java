/*
 * Renders a stored form's data as a read-only HTML preview. run unpacks its arguments and calls
 * renderWebForm. That method loads the web form design XML from the classpath and drives a
 * WebFormGenerator over a DataObject-backed model. It writes into a UTF-8 buffer and returns the
 * bytes as a RawMessage.
 */
package com.ixnodor.transform.runtime.webforms;

import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.serial.xml.WebFormDesignerXML;
import com.ixnodor.transform.design.webforms.WebFormDesigner;
import com.ixnodor.transform.design.webforms.WebFormUIDesignElement;
import com.ixnodor.transform.runtime.ByteArrayInputSource;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.handler.IInvokable;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

/**
   This class provides Transform support functions for web forms.
 */
public class WebFormFunctions implements IInvokable {

  private static final String WEB_FORM_XML_SUFFIX = "webform.xml";

  private static final String DEFAULT_WEB_FORM_NAME = "Default";

  /**
   * Expects args as form name, web form name and DataObject in that order; any other type fails
   * the cast with ClassCastException.
   */
  public Object run(Object[] args, TransformContext tContext) throws TransformException {
    String formName = (String)args[0];
    String webFormName = (String)args[1];
    DataObject dataObj = (DataObject)args[2];
    RawMessage result = renderWebForm(formName, webFormName, dataObj);
    return result;
  }


  public static RawMessage renderWebForm(String formName, String webFormName, DataObject dataObj)
    throws TransformException {
    WebFormDesigner designer = readFormat(formName, webFormName);

    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    try {
      // The encoding name is fixed, and an UnsupportedEncodingException is rethrown as a
      // TransformException.
      PrintWriter writer = new PrintWriter(new OutputStreamWriter(baos, "utf-8"));

      WebFormUIDesignElement uiDesignElement = designer.getWebFormUIDesignElement();
      showPreview(uiDesignElement, writer, dataObj);

      // Flushing is required before the buffer is read, or the writer could keep output that never
      // reaches the bytes.
      writer.flush();
    } catch (UnsupportedEncodingException e) {
      throw new TransformException(e.getMessage(), e);
    }

    return new ByteArrayInputSource(baos.toByteArray());
  }

  private static WebFormDesigner readFormat(String formName, String webFormName)
    throws TransformException {
    String webFormXMLFileName = getWebFormXMLFileName(formName, webFormName);

    // The leading slash makes the lookup start at the classpath root rather than at this class's
    // package.
    InputStream in = WebFormFunctions.class.getResourceAsStream("/" + webFormXMLFileName);

    try {
      WebFormDesignerXML xml = new WebFormDesignerXML();
      // Thrown inside the try, so the catch below rewraps it as a TransformException naming the
      // file.
      if (in == null) {
        throw new IllegalArgumentException("Resource not found " + webFormXMLFileName);
      }

      DataFormat df = new DataFormat(formName);
      WebFormDesigner webDesigner = new WebFormDesigner(df, "WebForm");

      xml.read(webDesigner, in, null);

      in.close();

      return webDesigner;
    } catch (Exception e) {
      throw new TransformException("Error loading WebForm " + webFormXMLFileName, e);
    }
  }

  /**
   * Example: form "Order" with a null web form name or "default" in any case gives
   * "Order-webform.xml"; with "Summary" it gives "Order-Summary-webform.xml".
   */
  private static String getWebFormXMLFileName(String formName, String webFormName) {
    StringBuffer sb = new StringBuffer();
    sb.append(formName);

    if (webFormName != null && !webFormName.equalsIgnoreCase(DEFAULT_WEB_FORM_NAME)) {
      sb.append('-').append(webFormName);
    }

    sb.append('-');
    sb.append(WEB_FORM_XML_SUFFIX);

    return sb.toString();
  }

  public static void showPreview(WebFormUIDesignElement uiDesignElement, PrintWriter pw, DataObject dataObj) {

    // Being fixed to true, it switches on labels and null-field hiding and switches off the
    // mandatory marker.
    boolean readOnly = true;

    WebFormGenerator webFormGenerator = new WebFormGenerator();
    webFormGenerator.setWebFormUIDesignElement(uiDesignElement);
    webFormGenerator.setEmitStylesAttr(Boolean.TRUE);
    DataObjectWebFormDataModel dataModel = new DataObjectWebFormDataModel(dataObj);

    webFormGenerator.setModel(dataModel);
    webFormGenerator.setWriter(pw);

    webFormGenerator.setReadOnly(readOnly);
    webFormGenerator.setUseLabelForReadOnly(readOnly);
    webFormGenerator.setShowMandatoryMarker(!readOnly);

    if (readOnly) {
      webFormGenerator.setHideNullFields(true);
    }

    webFormGenerator.setDisplayExpandButton(false);

    generatePreview(webFormGenerator, pw);
  }

  /**
   * Writes the HTML skeleton and calls initPage between the head tags. Pages are numbered from 1
   * and rendered in order, with a page-break block before every page except the first. The writer
   * is flushed at the end.
   */
  public static void generatePreview(WebFormGenerator webFormGenerator, PrintWriter pw) {
    pw.println("<html>");

    pw.println("<head>");
    webFormGenerator.initPage();
    pw.println("</head>");

    pw.println("<body>");

    pw.println("<div align=\"center\">");

    pw.println("<center>");

    int pageCount = webFormGenerator.getPageCount();

    for (int i=1; i <= pageCount; i++) {
      webFormGenerator.setPage(i);

      if (i != 1) {
        pw.println("<div style='page-break-after: always'>&nbsp;<br/></div>");
      }

      webFormGenerator.generateForm();
    }

    pw.println("<br/>");
    pw.println("</center>");

    pw.println("</div>");

    pw.println("</body>");

    pw.println("</html>");

    pw.flush();
  }
}
