/*
 * Turns XML configuration elements into runtime values and objects. readProps collects property
 * children into PropertyConfig entries, decrypting values flagged as encrypted, and resolveValue
 * expands ${...} placeholders from a Properties resolver. Two private reflective helpers build
 * child objects by calling a matching create method and push properties into an object through
 * setProperties. They wrap reflection failures in InitializationException with message ids.
 * isTextElement and getElementText decide whether an element is a plain text leaf and collect its
 * text.
 */
package com.ixnodor.transform.runtime.external;

import com.ixnodor.transform.io.SecurityTool;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ConfigReader {
    /**
     * Shared static logger, using the package's category name.
     */
    static Log log = LogFactory.getLog("com.ixnodor.transform.runtime.external");

    public static final String PROPERTY_TAG = "property";
    public static final String NAME_ATTRIB = "name";
    public static final String VALUE_ATTRIB = "value";
    public static final String ENCRYPTED = "encrypted";
    

    /**
     * Read key/value property pairs and convert them into PropertyConfig.
     */
    static List readProps(Element defElm) {
        // Only direct children are examined; elements nested below them are not walked here.
        NodeList propsList = defElm.getChildNodes();

        List properties = new ArrayList();
        for (int j = 0; j < propsList.getLength(); j++) {
            Node node = propsList.item(j);
            if (node instanceof Element) {
                Element propElm = (Element)node;
                // Two forms are accepted. The first is <property name="..." value="..."/>. The
                // second is a text-only element whose tag is the name and whose text is the value,
                // for example <timeout>30</timeout> gives timeout=30.
                if (propElm.getTagName().equals(PROPERTY_TAG)) {
                    String propName = propElm.getAttribute(NAME_ATTRIB);
                    String propValue = propElm.getAttribute(VALUE_ATTRIB);
                    // DOM getAttribute returns an empty string for a missing attribute, so absent
                    // name, value or encrypted attributes give empty strings rather than null.
                    String encrypted = propElm.getAttribute(ENCRYPTED);
                    String encryptedValue = null;

                    // Boolean.valueOf is true only for "true", ignoring case; any other value, or
                    // a missing attribute, leaves the property unencrypted.
                    if ((Boolean.valueOf(encrypted)).booleanValue()) {
                        // The original ciphertext is kept in the PropertyConfig alongside the
                        // decrypted value.
                        encryptedValue = propValue;
                        try {
                            propValue = SecurityTool.decrypt(propValue);
                        }
                        catch (Exception e) {
                            // On a decryption failure the error is logged and propValue still
                            // holds the encrypted text, which is then stored as the value.
                            log.error("Error decrypting property " + propName, e);
                        }
                    }
                    properties.add(new PropertyConfig(propName, propValue, encryptedValue));
                }
                else if (isTextElement(propElm)) {
                    // Elements that are not tagged property and have any non-text child are
                    // skipped. An empty element such as <flag/> has no children, passes
                    // isTextElement and yields an empty-string value.
                    String propValue = getElementText(propElm);
                    String propName = propElm.getTagName();
                    properties.add(new PropertyConfig(propName, propValue));
                }
            }
        }
        return properties;
    }

    /**
     * Resolves variables in "${XXX}" format in the property value using the
     * provided resolver. If no resolver is given or the value has no variables,
     * the value is returned unchanged.
     */
    static String resolveValue(String propValue, Properties resolver) {
        // Substitution happens only when a resolver is given and "${" occurs in the value.
        // StringUtils.replacePropertyInString performs the replacement.
        if (resolver != null && propValue.indexOf("${") != -1) {
            propValue = StringUtils.replacePropertyInString(propValue, resolver);
        }
        return propValue;
    }
    
    /*
     * creates child element specified by propName by calling the matching
     * create method of obj.
     */
    private static Object createChildElement(Object obj, Element elm, String propName) throws InitializationException {
        try {
            Class cls = obj.getClass();
            // The method name is "create" plus propName with its first letter upper-cased; for
            // example, propName "filter" gives createFilter.
            String methName = "create" + Character.toUpperCase(propName.charAt(0)) + propName.substring(1);
            log.debug("Calling " + methName + " in " + cls.getName());
            Method meth = findMethod(cls, methName);
            Object child = null;
            // findMethod only returns methods that take a single Element or take no arguments, so
            // this parameter count alone selects how to invoke the method.
            if (meth.getParameterTypes().length == 1) {
                child = meth.invoke(obj, new Object[] { elm });
            }
            else {
                child = meth.invoke(obj, new Object[0]);
            }
            return child;
        }
        catch (IllegalAccessException e) {
            // Access and lookup failures share message id CLNT124, while an exception thrown
            // inside the create method uses CLNT125. All three keep the reflection exception as
            // the detail.
            InitializationException ie = InitializationException.createInitializationExceptionFormatted("CLNT124",
                                                                                                        propName);
            ie.setDetail(e);
            throw ie;
        }
        catch (NoSuchMethodException e) {
            InitializationException ie = InitializationException.createInitializationExceptionFormatted("CLNT124",
                                                                                                        propName);
            ie.setDetail(e);
            throw ie;
        }
        catch (InvocationTargetException e) {
            InitializationException ie = InitializationException.createInitializationExceptionFormatted("CLNT125",
                                                                                                        propName);
            ie.setDetail(e);
            throw ie;
        }
    }

    /*
     * finds a method which takes one Element or no argument. If no such
     * method found, throws an exception.
     */
    private static Method findMethod(Class cls, String methName) throws NoSuchMethodException {
        // getMethods covers public methods only, including inherited ones. Names are matched
        // ignoring case, and the first fitting method in array order wins; the JDK does not
        // specify that order.
        Method[] methods = cls.getMethods();
        for (int i = 0; i < methods.length; i++) {
            Method method = methods[i];
            if (method.getName().equalsIgnoreCase(methName)) {
                Class[] params = method.getParameterTypes();
                if (params.length == 1 && params[0] == Element.class) {
                    return method;
                }
                else if (params.length == 0) {
                    return method;
                }
            }
        }
        throw new NoSuchMethodException(methName);
    }
    
    /*
     * set the property on the object specified by 'obj' by calling the
     * method 'setProperties()' of obj.
     */
    private static void setPropertiesField(Object obj, Properties props) throws InitializationException {
        // The lookup is exact: it needs a public setProperties method taking a single Properties
        // argument.
        Class cls = obj.getClass();
        try {
            log.debug("setProperties  in " + cls.getName());
            Class[] cs = new Class[1];
            cs[0] = Properties.class;
            Method meth = cls.getMethod("setProperties", cs);
            meth.invoke(obj, new Object[] { props });
        }
        catch (NoSuchMethodException e) {
            // A missing setProperties is accepted when there is nothing to set; it is an error
            // only when props is non-empty.
            if (props.size() > 0) {
                InitializationException ie = InitializationException.createInitializationExceptionFormatted("CLNT126",
                                                                                                            obj.getClass().getName());
                ie.setDetail(e);
                throw ie;
            }
        }
        catch (IllegalAccessException e) {
            InitializationException ie = InitializationException.createInitializationExceptionFormatted("CLNT126",
                                                                                                        obj.getClass().getName());
            ie.setDetail(e);
            throw ie;
        }
        catch (InvocationTargetException e) {
            InitializationException ie = InitializationException.createInitializationExceptionFormatted("CLNT127",
                                                                                                        obj.getClass().getName());
            // For an exception thrown inside setProperties, the detail is the underlying exception
            // rather than the reflection wrapper.
            ie.setDetail((Exception)e.getTargetException());
            throw ie;
        }
    }

    /**
     * True when every child is a text node, which includes an element with no children. Any
     * element, comment or CDATA child makes it false.
     */
    static boolean isTextElement(Node elm) {
        NodeList nodes = elm.getChildNodes();

        for (int i = 0; i < nodes.getLength(); i++) {
            Node text = nodes.item(i);
            if (text.getNodeType() != Node.TEXT_NODE) {
                return false;
            }
        }
        return true;
    }

    public static String getElementText(Node elm) {
        // Concatenates the values of all direct children in order, and returns an empty string
        // when there are none.
        Node text = elm.getFirstChild();
        String nodeValue = "";
        for (; text != null; text = text.getNextSibling()) {
            nodeValue += text.getNodeValue();
        }
        return nodeValue;
    }

}
