/*
 * Reads a formula XML file and registers one function configuration per <formula> child of the
 * root element, plus one renamed copy for each alias. For each entry it gathers the class,
 * description, category and signature texts, builds a Properties set from <property> elements and
 * from child elements with unrecognised tags, and adds the <arg> elements as argument info. Each
 * configuration goes through addFunction, and sortAll runs once after the whole file has been
 * processed. Any failure while reading or parsing is rethrown as an IOException.
 */
package com.ixnodor.transform.design.formula;

import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.ixnodor.transform.util.xml.XMLUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Function manager that reads function configurations from a formula XML file.
 */
public class FunctionManagerImpl extends AbstractFunctionManager
{

    /**
     * Shared by every instance; it is only used for debug output when reading fails.
     */
    protected static final Log log = LogFactory.getLog("com.ixnodor.transform.design.formula");

    public static final String FORMULA_TAG = "formula";
    public static final String NAME_ATTRIB = "name";
    public static final String ALIAS_ATTRIB = "alias";
    public static final String VALUE_ATTRIB = "value";
    public static final String CLASS_TAG = "Class";
    public static final String CATEGORY_TAG = "category";
    public static final String SIGNATURE_TAG = "signature";
    public static final String PROPERTY_TAG = "property";
    public static final String TYPE_ATTRIB = "type";

    public static final String ARGUMENT_TAG = "arg";
    private static final String DESCRIPTION_TAG = "description";

    /**
     * Package-private, so instances can only be created from inside this package.
     */
    FunctionManagerImpl()
    {
    }

    /**
     * Initializes itself. Does nothing here; subclasses can override.
     */
    public void prepare()
    {
    }

    /**
     * Child tags listed here are skipped by the pass that turns unrecognised child elements into
     * properties. The category tag is not listed, so its text also becomes a property named after
     * that tag.
     */
    static Set knownTags = new HashSet(Arrays.asList(new String[]{CLASS_TAG, DESCRIPTION_TAG, SIGNATURE_TAG, PROPERTY_TAG, ARGUMENT_TAG}));

    /**
     * Synchronized so that two reads cannot interleave their addFunction calls with sortAll.
     */
    public synchronized void read(String fileName) throws IOException
    {

        try {
            Document doc = XMLUtils.createDocument(fileName);

            // Get the <formula> elements
            doc.getDocumentElement().getNodeName();
            Element rootElm = doc.getDocumentElement();
            // Only direct children of the root element named formula are read; deeper ones are
            // ignored.
            NodeList formulaHandlerList = XMLUtils.getChildElementsByTagName(rootElm, FORMULA_TAG);

            // For all function entries.
            for (int i = 0; i < formulaHandlerList.getLength(); i++) {
                Element   handlerElm = (Element) formulaHandlerList.item(i);
                // DOM getAttribute returns an empty string when the attribute is missing.
                String  functionName = handlerElm.getAttribute(NAME_ATTRIB);
                functionName = StringUtils.intern(functionName);
                String  aliasNames  = handlerElm.getAttribute(ALIAS_ATTRIB);
                String  clsName = XMLUtils.getSingleChildElementValue(handlerElm, CLASS_TAG);
                clsName = StringUtils.intern(clsName);
                String  description = XMLUtils.getSingleChildElementValue(handlerElm, DESCRIPTION_TAG);

                String  category = XMLUtils.getSingleChildElementValue(handlerElm, CATEGORY_TAG);
                category = StringUtils.intern(category);

                String  signature = XMLUtils.getSingleChildElementValue(handlerElm, SIGNATURE_TAG);

                // Process Handler's properties
                NodeList  propsList = XMLUtils.getChildElementsByTagName(handlerElm, PROPERTY_TAG);

                // Each function gets its own Properties object.
                Properties    properties = new Properties();
                // Each <property> element contributes its name and value attributes; when a name
                // repeats, put keeps the later value.
                for (int j = 0; j < propsList.getLength(); j++) {
                    Element  propElm = (Element) propsList.item(j);
                    String  propName = propElm.getAttribute(NAME_ATTRIB);
                    String  propValue = propElm.getAttribute(VALUE_ATTRIB);
                    propName = StringUtils.intern(propName);
                    propValue = StringUtils.intern(propValue);
                    properties.put(propName, propValue);
                }

                // Process other child nodes, which are not explicitely recognized, as Handler's properties
                NodeList childList = handlerElm.getChildNodes();
                // Runs after the <property> pass, so an unrecognised child such as
                // <timeout>30</timeout> adds timeout=30 and overrides a <property name="timeout">
                // entry. Text nodes are skipped by the Element check.
                for (int j = 0; j < childList.getLength(); j++) {
                    Node childNode = childList.item(j);
                    if (childNode instanceof Element) {
                        Element childElm = (Element) childNode;
                        if (!knownTags.contains(childElm.getTagName())) {
                            String propName = childElm.getTagName();
                            String propValue = XMLUtils.getElementText(childElm);
                            propName = StringUtils.intern(propName);
                            propValue = StringUtils.intern(propValue);
                            properties.put(propName, propValue);
                        }
                    }
                }

                // Create the Formula instance
                FunctionConfigImpl  formula = new FunctionConfigImpl(functionName, clsName, properties);
                // Arguments are added in document order; each one's description comes from a
                // description attribute on the <arg> element, not from a child element.
                NodeList  argsList = XMLUtils.getChildElementsByTagName(handlerElm, ARGUMENT_TAG);
                for (int j = 0; j < argsList.getLength(); j++) {
                    Element  argElm = (Element) argsList.item(j);
                    String  argName = argElm.getAttribute(NAME_ATTRIB);
                    argName = StringUtils.intern(argName);
                    String  argType = argElm.getAttribute(TYPE_ATTRIB);
                    argType = StringUtils.intern(argType);
                    String  argDesc = argElm.getAttribute(DESCRIPTION_TAG);
                    formula.addArgumentInfo(argName, argType, argDesc);
                }

                formula.setDescription(description);
                formula.setCategory(category);
                formula.setSignature(signature);

                // The primary name is registered before any alias clones, and each clone copies
                // the fully populated configuration.
                addFunction(formula);

                // Finally process the alias names if any
                if (!aliasNames.equals("")) {
                    // Each comma-separated alias name becomes its own clone.
                    String[] strings = StringUtils.split(aliasNames, ",");
                    for (int j = 0; j < strings.length; j++) {
                        String aliasName = strings[j];
                        FunctionConfigImpl aliasConfig = (FunctionConfigImpl) formula.clone();
                        aliasConfig.setName(aliasName);
                        String sign = aliasConfig.getSignature();
                        // The alias is substituted for the function name inside the signature
                        // text, e.g. signature "length(s)" with alias "len" becomes "len(s)".
                        sign = StringUtils.replace(sign, functionName, aliasName);
                        aliasConfig.setSignature(sign);
                        addFunction(aliasConfig);
                    }
                }
            }

            // Sorting happens once, after every function and alias from this file has been added.
            sortAll();
        }
        catch (SAXParseException err) {
            // The parse position is only logged at debug level; the IOException carries the
            // message text but not the original exception as its cause.
            log.debug("** Parsing error" + ", line "
                        + err.getLineNumber() + ", uri " + err.getSystemId(), err);
            throw new IOException("Error parsing formula file. " + err.getMessage());
        }
        catch (SAXException e) {
            // A SAXException may wrap another exception; the wrapped one is preferred for the log
            // and message, with the SAXException itself used when nothing is wrapped.
            Exception   x = e.getException();
            x = (x == null) ? e : x;
            log.debug("Stack Trace : " + x.getMessage(), x);
            throw new IOException("Error parsing formula file. " + x.getMessage());
        }
        catch (Throwable t) {
            // Catches every other failure, including runtime errors, and turns it into an
            // IOException.
            log.debug("Error reading designer information " + t);
            throw new IOException("Error parsing formula file. " + t.getMessage());
        }
    }

}
