/*
 * Loads function definitions from an XML file into the inherited function store; prepare does
 * nothing. read walks each function element and collects its name, uri, description, category,
 * signature, properties and arguments into a FunctionConfigImpl, which it then registers. It also
 * registers one clone per comma-separated alias, with the alias put into the signature in place of
 * the name. After all elements are processed sortAll is called once, and any failure while reading
 * is rethrown as an IOException.
 */
package com.ixnodor.transform.design.formula;

import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.ixnodor.transform.util.xml.XMLUtils;

import java.io.File;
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

public class XPathFunctionManagerImpl extends AbstractFunctionManager {
    protected static final Log log = LogFactory.getLog("com.ixnodor.transform.design.formula");
    public static final String FUNCTION_TAG = "function";
    public static final String NAME_ATTRIB = "name";
    public static final String ALIAS_ATTRIB = "alias";
    public static final String VALUE_ATTRIB = "value";
    public static final String URI_TAG = "uri";
    public static final String CATEGORY_TAG = "category";
    public static final String SIGNATURE_TAG = "signature";
    public static final String PROPERTY_TAG = "property";
    public static final String TYPE_ATTRIB = "type";
    public static final String ARGUMENT_TAG = "arg";
    private static final String DESCRIPTION_TAG = "description";

    XPathFunctionManagerImpl(){
    }

    public void prepare() {

    }
    /**
     * Child tags skipped when collecting extra properties. Any other element child of a function
     * element, such as category or a custom tag, is added to its properties with the element's
     * text as the value.
     */
    static Set knownTags = new HashSet(Arrays.asList(new String[]{
        URI_TAG,
        DESCRIPTION_TAG,
        SIGNATURE_TAG,
        PROPERTY_TAG,
        ARGUMENT_TAG,
    }));

    /**
     * Read the contents of the file into memory and update the internal data struct
     */
    public void read(String fileName) throws IOException {
        try {
            // The whole file is parsed up front, and a SAX parse error is reported below with its
            // line and system id.
            Document doc = XMLUtils.createDocument(new File(fileName).getAbsolutePath());
            doc.getDocumentElement().getNodeName();
            Element rootElm = doc.getDocumentElement();
            NodeList formulaHandlerList = XMLUtils.getChildElementsByTagName(rootElm,FUNCTION_TAG);
            for (int i = 0; i < formulaHandlerList.getLength(); i++) {
                Element handlerElm = (Element) formulaHandlerList.item(i);
                String functionName = handlerElm.getAttribute(NAME_ATTRIB);
                // The name attribute takes precedence, and a nested name element is consulted only
                // when the attribute is empty or absent.
                if (StringUtils.isEmpty(functionName)) {
                    functionName = XMLUtils.getSingleChildElementValue(handlerElm, "name");              // NOI18N
                }
                functionName = StringUtils.intern(functionName);
                // DOM getAttribute returns an empty string for a missing attribute, which the
                // alias check further down relies on.
                String aliasNames = handlerElm.getAttribute(ALIAS_ATTRIB);
                String clsName = XMLUtils.getSingleChildElementValue(handlerElm, URI_TAG);             // NOI18N
                clsName = StringUtils.intern(clsName);

                String description = XMLUtils.getSingleChildElementValue(handlerElm, DESCRIPTION_TAG);
                String category = XMLUtils.getSingleChildElementValue(handlerElm, CATEGORY_TAG);
                category = StringUtils.intern(category);
                String signature = XMLUtils.getSingleChildElementValue(handlerElm, SIGNATURE_TAG);

                NodeList propsList = XMLUtils.getChildElementsByTagName(handlerElm, PROPERTY_TAG);
                Properties properties = new Properties();
                for (int j = 0; j < propsList.getLength(); j++) {
                    Element propElm = (Element) propsList.item(j);
                    String propName = propElm.getAttribute(NAME_ATTRIB);
                    String propValue = propElm.getAttribute(VALUE_ATTRIB);
                    propName = StringUtils.intern(propName);
                    propValue = StringUtils.intern(propValue);
                    // Properties.put replaces earlier values, so a duplicate name keeps the last
                    // one. The unknown-tag loop below runs afterwards and can override these
                    // entries.
                    properties.put(propName, propValue);
                }

                // Any unrecognised child element is stored as an additional property
                NodeList childList = handlerElm.getChildNodes();
                for (int j = 0; j < childList.getLength(); j++) {
                    Node childNode = childList.item(j);
                    // Text, comment and other non-element nodes are skipped.
                    if(!(childNode instanceof Element)) continue;
                    Element childElm = (Element) childNode;
                    if(knownTags.contains(childElm.getTagName())) continue;
                    String propName = childElm.getTagName();
                    // For example, a child element precision whose text is 4 is stored under key
                    // precision with that element's text.
                    String propValue = XMLUtils.getElementText(childElm);
                    propName = StringUtils.intern(propName);
                    propValue = StringUtils.intern(propValue);
                    properties.put(propName, propValue);
                }

                FunctionConfigImpl formula = new FunctionConfigImpl(functionName, clsName, properties);
                NodeList argsList = XMLUtils.getChildElementsByTagName(handlerElm, ARGUMENT_TAG);

                for (int j = 0; j < argsList.getLength(); j++) {
                    Element argElm = (Element) argsList.item(j);
                    String argName = argElm.getAttribute(NAME_ATTRIB);
                    String argType = argElm.getAttribute(TYPE_ATTRIB);
                    // The type is read from a nested type element only when the name also comes
                    // from nested elements. A type attribute paired with a missing name attribute
                    // is therefore replaced.
                    if (StringUtils.isEmpty(argName)) {
                        argName = XMLUtils.getSingleChildElementValue(argElm, "name");          // NOI18N
                        argType = XMLUtils.getSingleChildElementValue(argElm, "type");          // NOI18N
                    }
                    argName = StringUtils.intern(argName);
                    argType = StringUtils.intern(argType);
                    // The description is read only from the attribute, with no nested fallback.
                    String argDesc = argElm.getAttribute("description");
                    formula.addArgumentInfo(argName, argType, argDesc);
                }
                formula.setDescription(description);
                formula.setCategory(category);
                formula.setSignature(signature);
                // The primary config is registered before any of its aliases.
                addFunction(formula);
            
                // Example: alias="concatenate,join" on function concat yields two more configs,
                // named concatenate and join, each cloned from this one.
                if(!aliasNames.equals("")){
                    String []strings = StringUtils.split(aliasNames,",");
                    for(int j=0;j<strings.length;j++){
                        String aliasName = strings[j];
                        // Cloned after description, category, signature and arguments are set, so
                        // each alias carries them and only its name and signature are changed.
                        FunctionConfigImpl aliasConfig = (FunctionConfigImpl) formula.clone();
                        aliasConfig.setName(aliasName);
                        String sign = aliasConfig.getSignature();
                        sign = StringUtils.replace(sign, functionName, aliasName);
                        aliasConfig.setSignature(sign);
                        addFunction(aliasConfig);
                    }
                }

            }
            // Called once, after every element and alias has been added.
            sortAll();
        } catch (SAXParseException err) {
            log.debug("** Parsing error" + ", line "
                    + err.getLineNumber() + ", uri " + err.getSystemId(), err);
            throw new IOException("Error parsing formula file. " + err.getMessage());
        } catch (SAXException e) {
            // A wrapped cause, when present, supplies the logged trace and the message; otherwise
            // the SAXException itself does.
            Exception x = e.getException();
            x = x == null ? e : x;
            log.debug("Stack Trace : " + x.getMessage(), x);
            throw new IOException("Error parsing formula file. " + x.getMessage());
        } catch (Throwable t) {
            log.debug("Error reading designer information " + t);      // NOI18N
            throw new IOException("Error parsing formula file. " + t.getMessage());
        }

    }

    /**
     * Reads a fixed file path and prints the dump of every loaded function to standard output.
     */
    public static void cmtmain(String[] args) throws IOException {
        XPathFunctionManagerImpl functionManager = new XPathFunctionManagerImpl();
        functionManager.read("F:\\Suite3.51\\config\\xpath\\xpathfunctions.xml");
        FunctionConfig[] allFunctions = functionManager.getAllFunctions();
        for (int i = 0; i < allFunctions.length; i++) {
            FunctionConfig allFunction = allFunctions[i];
            System.out.println(allFunction.dump());
        }
    }

}
