/*
 * Loads web form designs and the shared web forms configuration from the classpath for JSP tags,
 * keeping each loaded object as an application-scope attribute of the PageContext so later
 * requests reuse it. The PageContext overload of readFormat checks the attribute named after the
 * design file and only reads the XML into a WebFormDesigner on a miss. Every config lookup goes
 * through readWebFormProperties(PageContext), which parses /config/webforms.xml once and stores it
 * under "webform.config". The grouping methods bucket web forms or raw messages by their category.
 */
package com.ixnodor.transform.runtime.webforms.tag;

import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.serial.xml.WebFormDesignerXML;
import com.ixnodor.transform.design.webforms.WebFormDesigner;
import com.ixnodor.transform.runtime.util.PropertySet;
import com.ixnodor.transform.runtime.webforms.RawMessageConfig;
import com.ixnodor.transform.runtime.webforms.WebFormConfig;
import com.ixnodor.transform.runtime.webforms.WebFormConfigReader;
import com.ixnodor.transform.runtime.webforms.WebFormsConfig;
import com.ixnodor.transform.util.SequencedHashMap;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.PageContext;

public class WebFormTagHelper {
    private static final String WEB_FORM_XML_SUFFIX = "webform.xml";
    private static final String DEFAULT_WEB_FORM_NAME = "Default";

    /**
     * Returns null both when the resource is not on the classpath and when reading throws, after
     * printing the stack trace, so callers cannot tell the two apart. The leading "/" resolves the
     * file name from the classpath root rather than this class's package.
     */
    private static WebFormDesigner readFormat(String formatName, String webFormName) {
        try {
            WebFormDesignerXML xml = new WebFormDesignerXML();
            String xmlFile = getWebFormXMLFileName(formatName, webFormName);
            InputStream in = WebFormTagHelper.class.getResourceAsStream("/" + xmlFile);
            if(in != null) {
                DataFormat format = new DataFormat(formatName);
                WebFormDesigner designer = new WebFormDesigner(format, "WebForm");
                try {
                    xml.read(designer, in, null);
                } finally {
                    // Closing in finally releases the stream even when parsing fails; the
                    // exception then reaches the outer catch and null is returned.
                    in.close();
                }
                return designer;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * The cache key equals the design file name, such as "Orders-webform.xml". A null result is
     * not stored, so a missing file is looked up again on every call.
     */
    public static WebFormDesigner readFormat(PageContext pageContext, String formatName, String webFormName) {
        try {
            String variableName = getAppVariableName(formatName, webFormName);
            WebFormDesigner designer = (WebFormDesigner)pageContext.getAttribute(variableName, PageContext.APPLICATION_SCOPE);
            if(designer == null) {
                designer = readFormat(formatName, webFormName);
                if(designer != null) {
                    pageContext.setAttribute(variableName, designer, PageContext.APPLICATION_SCOPE);
                }
            }
            return designer;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String getAppVariableName(String format, String webFormName) {
        return getWebFormXMLFileName(format, webFormName);        
    }

    /**
     * For formatName "Orders" and webFormName "Entry" this gives "Orders-Entry-webform.xml"; a
     * null webFormName, or "default" in any letter case, gives "Orders-webform.xml".
     */
    private static String getWebFormXMLFileName(String formatName, String webFormName) {
        String fileName = formatName;
        if(webFormName != null && !webFormName.equalsIgnoreCase(DEFAULT_WEB_FORM_NAME)) {
            fileName = fileName + "-" + webFormName;
        }
        fileName = fileName + "-"+WEB_FORM_XML_SUFFIX;
        return fileName;
    }

    /**
     * The first call in an application parses the file and stores it, and later calls return the
     * same stored WebFormsConfig instance.
     */
    private static WebFormsConfig readWebFormProperties(PageContext pageContext) throws Exception {
        final String CONFIG_PROPERTY = "webform.config";
        WebFormsConfig config =  (WebFormsConfig)pageContext.getAttribute(CONFIG_PROPERTY, PageContext.APPLICATION_SCOPE);
        if(config == null) {
            config = readWebFormProperties();
            pageContext.setAttribute(CONFIG_PROPERTY, config, PageContext.APPLICATION_SCOPE);
        }
        return config;
    }
    
    /**
     * Returns null when /config/webforms.xml is absent; parse errors from WebFormConfigReader
     * propagate after the stream is closed.
     */
    private static WebFormsConfig readWebFormProperties() throws Exception {
        final String CONFIG_FILE_NAME = "webforms.xml";
        InputStream in = WebFormTagHelper.class.getResourceAsStream("/config/"+CONFIG_FILE_NAME);
        if(in != null) {
            try {
                return WebFormConfigReader.read(in);
            } finally {
                in.close();
            }
        }
        return null;
    }
    
    /**
     * Exceptions from loading the configuration are not caught here and reach the calling tag.
     */
    public static WebFormConfig[] getWebForms(PageContext pageContext) throws Exception {
        WebFormsConfig config = readWebFormProperties(pageContext);
        return config.getWebForms();
    }

    public static RawMessageConfig[] getRawMessages(PageContext pageContext) throws Exception {
        WebFormsConfig config = readWebFormProperties(pageContext);
        return config.getRawMessages();
    }

    /**
     * Each category key maps to an ArrayList of messages in array order. For categories A, B, A
     * the result is A with the first and third messages and B with the second.
     */
    public static Map getRawMessagesGroupedByCategory(PageContext pageContext) throws Exception {
        RawMessageConfig[] forms = getRawMessages(pageContext);
        Map map = new SequencedHashMap();
        for(int i=0; i<forms.length; i++) {
            RawMessageConfig form = forms[i];
            String category = form.getCategory();
            List list = (List)map.get(category);
            if(list == null) {
                list = new ArrayList();
                map.put(category, list);
            }
            list.add(form);
        }
        return map;
    }

    public static RawMessageConfig getRawMessageProperties(PageContext pageContext, String formatName) throws Exception {
        WebFormsConfig config = readWebFormProperties(pageContext);
        if(config != null) {
            // Returns null when there is no configuration, otherwise whatever the config returns
            // for this format name.
            return config.getRawMesageConfig(formatName);
        }
        return null;
    }
    
    /**
     * Uses the same bucketing as the raw-message grouping, applied to the configured web forms.
     */
    public static Map getWebFormsGroupedByCategory(PageContext pageContext) throws Exception {
        WebFormConfig[] forms = getWebForms(pageContext);
        Map map = new SequencedHashMap();
        for(int i=0; i<forms.length; i++) {
            WebFormConfig form = forms[i];
            String category = form.getCategory();
            List list = (List)map.get(category);
            if(list == null) {
                list = new ArrayList();
                map.put(category, list);
            }
            list.add(form);
        }
        return map;
    }
    public static WebFormConfig getWebFormProperties(PageContext pageContext, String formatName) throws Exception {
        WebFormsConfig config = readWebFormProperties(pageContext);
        if(config != null) {
            return config.getWebFormConfigForFormat(formatName);
        }
        return null;
    }
    
    /**
     * Yields the property set named "process" from the format's web form entry, or null when there
     * is no configuration or no entry for the format.
     */
    public static PropertySet getWebFormProcessProperties(PageContext pageContext, String formatName) throws Exception {
        WebFormConfig properties = getWebFormProperties(pageContext, formatName);
        if(properties != null) {
            return properties.getPropertySet("process");
        }
        return null;
    }
}
