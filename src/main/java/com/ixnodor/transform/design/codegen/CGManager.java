/*
 * Maps design element class names to the names of their code generator classes, optionally per
 * type, and creates those generators on request through the CartridgeDesigner's class lookup.
 * addCGClass fills a table of CGInfo records keyed by element class name. getDesignElementCG finds
 * the record for an element's runtime class, picks the class name for the requested type and
 * creates an instance. getCodeGenerator separately builds the overall CodeGenerator by reflection,
 * passing this manager to its constructor. Instantiation failures are logged and give null,
 * although getCodeGenerator can still throw ClassNotFoundException from the class lookup.
 */
package com.ixnodor.transform.design.codegen;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.VersionInfo;
import com.ixnodor.transform.design.composer.CartridgeDesigner;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class CGManager {
    static Log log = LogFactory.getLog("com.ixnodor.transform.design.codegen");


    private String language = null;
    private String codeGenerator = null;
    private VersionInfo versionInfo;
    private String image;
    private CartridgeDesigner designer;

    /**
     * When true, the classes are loaded as soon as
     * their mappings are added.
     */
    private static boolean eagerLoading = false;

    public CGManager(CartridgeDesigner designer, String language, String codeGenerator, VersionInfo versionInfo, String image) {
        this.designer = designer;
        this.language = language;
        this.codeGenerator = codeGenerator;
        this.versionInfo = versionInfo;
        this.image = image;
    }

    public CartridgeDesigner getDesigner() {
        return designer;
    }

    public String getLanguage() {
        return language;
    }

    public String getImage() {
        return image;
    }

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    public String getCodeGeneratorClassName() {
        return codeGenerator;
    }

    public CodeGenerator getCodeGenerator() throws ClassNotFoundException {
        try {
            if(codeGenerator == null)
                return null;

            Class codegenCls = designer.findClass(codeGenerator);

            // getConstructor matches parameter types exactly, so the generator class needs a
            // public constructor taking this manager's runtime class, not a supertype of it.
            Class classArray[] = new Class[] {this.getClass()} ;
            Constructor constructor = codegenCls.getConstructor(classArray);
            CodeGenerator codegenObj = (CodeGenerator) constructor.newInstance(new Object[]{this});
            return codegenObj;
        } catch (NoSuchMethodException nsme) {
            logError("The class " + codeGenerator + " could not be instantiated: specified constructor does not exist. "
                    + nsme.getMessage(), nsme);
        } catch (InvocationTargetException ite) {
            // The constructor's own exception is unwrapped so the logged message names its class
            // and text.
            Throwable targetException = ite.getTargetException();
            logError("The class " + codeGenerator + " could not be instantiated: "
                    + targetException.getClass().getName() + ":" +targetException.getMessage(), ite);
        } catch (InstantiationException inste) {
            logError("The class " + codeGenerator + " could not be instantiated", inste);
        } catch (IllegalAccessException ille) {
            logError("The class " + codeGenerator + " could not be instantiated", ille);
        }

        return null;
    }

    public IDesignElementCG getDesignElementCG(IDesignElement elm) {
        return getDesignElementCG(elm, null);
    }

    public IDesignElementCG getDesignElementCG(IDesignElement elm, String type) {
        // The lookup uses the element's exact runtime class name, so a subclass without its own
        // mapping gets null even when its superclass is mapped.
        CGInfo cgInfo = (CGInfo) cgInfoMapping.get(elm.getClass().getName());
        if(cgInfo == null) {
            return null;
        }

        // A null type selects the mapping registered by the two-argument addCGClass, which HashMap
        // stores under a null key.
        String cgClsName = cgInfo.getCGClassName(type);
        IDesignElementCG codegenerator = null;
        try {
            Class cgCls = designer.findClass(cgClsName);
            if(cgCls == null)
                return null;

            // Each call creates a new generator through its no-argument constructor.
            codegenerator = (IDesignElementCG) cgCls.newInstance();
        } catch (InstantiationException e) {
            logError("The class " + cgClsName + " could not be instantiated", e);
        } catch (IllegalAccessException e) {
            logError("The class " + cgClsName + " could not be instantiated", e);
        } catch (ClassNotFoundException e) {
            logError("The class " + cgClsName + " was not found", e);
        }

        // This is null when instantiation failed, after the failure has been logged.
        return codegenerator;
    }

    /**
     * Adds a mapping for the DesignElement class and its corresponding
     * code generator class
     *
     * @param clsName name of the DesignElement class
     * @param cgClsName name of the corresponding code generator class. Can be null
     * @param type the code generator type the mapping is registered for
     */
    public void addCGClass(String clsName, String cgClsName, String type) throws ClassNotFoundException {
        // A CGInfo record is created even when cgClsName is null, so the element class becomes
        // known without any generator.
        CGInfo cgInfo = (CGInfo) cgInfoMapping.get(clsName);
        if(cgInfo == null) {
            cgInfo = new CGInfo(clsName);
            cgInfoMapping.put(clsName, cgInfo);
        }

        if(cgClsName != null) {
            // When eager loading is on, both classes are resolved here so that a missing class
            // throws ClassNotFoundException now rather than at lookup.
            if(eagerLoading) {
                designer.findClass(cgClsName);
                designer.findClass(clsName);
            }

            // Registering the same type again replaces the earlier class name.
            cgInfo.setCGClassName(cgClsName, type);
        }
    }

    public void addCGClass(String clsName, String cgClsName) throws ClassNotFoundException {
        addCGClass(clsName, cgClsName, null);
    }

    public Date getLicenseExpiry() {
        return null;
    }

    /**
     * Holds one element class's generator class names keyed by type, including the null type.
     */
    class CGInfo {
        String elmClassName;

        CGInfo(String elmClassName) {
            this.elmClassName = elmClassName;
        }

        void setCGClassName(String className, String type) {
            cgClassMap.put(type, className);
        }

        String getCGClassName(String type) {
            return (String) cgClassMap.get(type);
        }

        String getElementClassName() {
            return elmClassName;
        }

        Map cgClassMap = new HashMap();
    }

    /**
     * This is a Hashtable, so a null element class name throws NullPointerException on both lookup
     * and insertion.
     */
    private final Map cgInfoMapping = new Hashtable();

    /**
     * Prints the message and stack trace to standard error, while the log receives only the
     * message.
     */
    void logError(String message, Throwable e) {
            System.err.println(message);
            e.printStackTrace();
            log.error(message);
    }

}
