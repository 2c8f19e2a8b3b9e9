/*
 * Compiles and checks XPath expressions, turning failures into FormulaException with a source
 * location where one can be read from the message. validateXPath first installs a runtime class
 * loader as the thread's context loader, then builds a DOM XPathFactory and a namespace context
 * from the manager's prefixes, compiles the text, wraps it in an XPathAST and hands that to the
 * optional validator when its class loads. The class loader is built on first use and kept in a
 * static field.
 */
package com.ixnodor.transform.design.xml;

import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.Location;
import com.ixnodor.transform.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathFactoryConfigurationException;
import javax.xml.xpath.XPathFunction;
import javax.xml.xpath.XPathFunctionException;

/**
 * Class for Supporting XPath 
 */
public class XPathSupport
{
    /**
     * Cached after the first initRuntimeClassLoader call and reused by every later call.
     */
    static ClassLoader runtimeClassLoader;
    static void initRuntimeClassLoader()
    {
        if(runtimeClassLoader == null)
        {
            try
            {
                // Loads two runtime jars from the designer home's lib/runtime folder, with this
                // class's loader as parent so its classes stay visible.
                File runtimeLibFolder = new File(HomeUtils.getHome("designer"), "lib/runtime").getCanonicalFile();

                List urlList = new ArrayList();
                urlList.add(new File(runtimeLibFolder, "swiftrt.jar").toURL());
                urlList.add(new File(runtimeLibFolder, "simplert.jar").toURL());
                URL[] urls = (URL[]) urlList.toArray(new URL[urlList.size()]);
                runtimeClassLoader = new URLClassLoader(urls, XPathSupport.class.getClassLoader());
                return;
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            // After either exception the loader falls back to this class's own loader, so
            // runtimeClassLoader is not left null.
            runtimeClassLoader = XPathSupport.class.getClassLoader();
        }
    }

    static class XPathFunctionImpl implements XPathFunction
    {

        public Object evaluate(List args) throws XPathFunctionException
        {
            return "hello";
        }

    }

    public static XPathAST validateXPath(String xpathExpr, NamespaceManager namespaceManager, XPathContext xPathContext) throws FormulaException
    {
        try
        {
            // Must run first, since XPathFactory.newInstance with a model URI looks up its
            // implementation through the thread context class loader set here.
            initXPathSupport();
            Map nscMap = prepareNamespaceMap(namespaceManager);
            XPathFactory factory = XPathFactory.newInstance("http://java.sun.com/jaxp/xpath/dom");
            // Empty text returns null instead of an AST, so callers must handle null.
            if (StringUtils.isNotEmpty(xpathExpr))
            {
                //Create a XPath object
                XPath xpath = factory.newXPath();
                NamespaceContext nsc = new NamespaceContextMapImpl(nscMap);
                xpath.setNamespaceContext(nsc);
                //Compile the XPath
                XPathExpression expr = xpath.compile(xpathExpr);

                XPathExpressionValidator expressionValidator = createExpressionValidator();

                XPathAST ast = new XPathAST(expr, xPathContext, namespaceManager, xpathExpr);
                // Without a loadable validator only JAXP compilation checks the expression.
                if (expressionValidator != null)
                {
                    expressionValidator.validate(ast);
                }
                return ast;
            }
            else
            {
                return null;
            }
        }
        catch (XPathFactoryConfigurationException e)
        {
            FormulaException formulaException = new FormulaException(e.getMessage(), e);
            throw formulaException;
        }
        catch (XPathExpressionException e)
        {
            // The innermost cause's message is used and then searched for position text.
            String message = getMessage(e);
            FormulaException formulaException = new FormulaException(message);

            Location start = getXPathLocation(message);
            if (start != null)
            {
                formulaException.setStartLocation(start);
                // The reported error span is a fixed two columns from the start.
                formulaException.setEndLocation(new Location(start.getLine(), start.getColumn() + 2));
            }
            throw formulaException;
        }

    }

    /**
     * Loads the Saxon-based validator by name with this class's loader; any failure, including a
     * missing class, yields null.
     */
    public static XPathExpressionValidator createExpressionValidator() {
        XPathExpressionValidator expressionValidator = null;
        try {
            expressionValidator = (XPathExpressionValidator)
                    Class.forName("com.ixnodor.transform.design.xml.saxon.SaxonExpressionValidator", true, XPathSupport.class.getClassLoader()).newInstance();
        } catch (Exception e) {
            // saxon is not available
        }
        return expressionValidator;
    }

    public static void initXPathSupport()
    {
        initRuntimeClassLoader();
        // Leaves the context loader set on the calling thread after returning.
        Thread.currentThread().setContextClassLoader(runtimeClassLoader);
    }

    /**
     * Takes the offset from text after "at char " and the line from text after "on line ", each
     * cut at the next space; an empty line part defaults to 1, and the offset becomes the column.
     * A non-numeric number gives null.
     */
    private static Location getXPathLocation(String message)
    {
        try
        {
            String offsetStr = StringUtils.rightStr(message, "at char ");
            String lineStr = StringUtils.rightStrExact(message, "on line ");

            offsetStr = StringUtils.leftStr(offsetStr, " ");
            lineStr = StringUtils.leftStr(lineStr, " ");

            int offset = Integer.parseInt(offsetStr);
            int line = 1;
            if (lineStr.length() > 0)
            {
                line = Integer.parseInt(lineStr);
            }
            Location location = new Location(line, offset);
            return location;
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }

    /**
     * Follows the cause chain to the deepest throwable and returns its message.
     */
    private static String getMessage(Throwable e)
    {
        if(e.getCause() != null)
        {
            return getMessage(e.getCause());
        }
        return e.getMessage();
    }

    /**
     * Each namespace becomes a prefix-to-URI entry, a repeated prefix keeps the last one listed,
     * and a null manager gives an empty map.
     */
    private static Map prepareNamespaceMap(NamespaceManager namespaceManager)
    {
        Map nscMap = new HashMap();
        if (namespaceManager != null)
        {
            List namespaces = namespaceManager.getNamespaces();
            for (int i = 0; i < namespaces.size(); i++)
            {
                NamespaceInfo namespaceInfo = (NamespaceInfo) namespaces.get(i);
                nscMap.put(namespaceInfo.getPrefix(), namespaceInfo.getNamespace());
            }
            return nscMap;
        }
        else
        {
            return nscMap;
        }
    }

}
