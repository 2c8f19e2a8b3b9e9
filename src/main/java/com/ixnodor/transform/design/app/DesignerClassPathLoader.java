/*
 * Resolves designer classes and finds plugin descriptors through the class loader that loaded this
 * class, with no extra plugin directories. Class lookups and the descriptor search share the
 * classLoader field, which is set when the object is built and set again by load.
 */
package com.ixnodor.transform.design.app;

import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Loads designer classes and plugin descriptors from the class path.
 */
public class DesignerClassPathLoader implements  DesignerLoader {
    static Log log=LogFactory.getLog("com.ixnodor.transform.design.app");

    public Class findClass(String name) throws ClassNotFoundException {
        // Passing true initializes the class on lookup, so its static initializers run here.
        return  Class.forName(name, true, classLoader);
    }

    public  ClassLoader getClassLoader()
    {
        return classLoader;
    }
    public void load() {
        classLoader = this.getClass().getClassLoader();
    }
    public List getDesignerXMLURLS() throws IOException {
        List designerXMLURLS = new ArrayList();
        String dirsName = "META-INF/designer.xml";
        // getResources returns every copy of the descriptor the loader can see, one for each jar
        // or directory that carries it.
        Enumeration resources = classLoader.getResources(dirsName);
        while (resources.hasMoreElements()) {
            URL url = (URL)resources.nextElement();
            designerXMLURLS.add(url);
        }         
        return designerXMLURLS;
    }
    /**
     * Leaves the class path unchanged, so classes stay limited to what the current class loader
     * already sees.
     */
    public void addToClasspath(String path) {
        // do nothing
    }
    protected void logError(String message, Throwable t) {

        log.error(message + " Error Message : "
                  + t.getClass().getName() + (t.getMessage() == null ? "" : ":"+t.getMessage()));
        log.debug("Stack Trace:", t);
    }
  private ClassLoader  classLoader =  this.getClass().getClassLoader();
}
