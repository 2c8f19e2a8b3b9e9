package com.ixnodor.transform.design.app;

import com.ixnodor.transform.design.DesignerException;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.VersionInfo;
import com.ixnodor.transform.design.app.ext.IAddin;
import com.ixnodor.transform.design.serial.DesignElementSerialManager;
import com.ixnodor.transform.design.serial.SerializationContext;

import java.util.Date;
import java.util.List;

/** 
 * This interface provides support for plugins. Designers is a repository 
 * of  design elements, perspectives and addins.
 */
public interface Designer {

    /**
     * Interface fields are implicitly static and final, so this compile-time constant is copied
     * into callers; changing it means recompiling them.
     */
    public static final boolean eagerLoading = false;

    /** 
     * Returns information about the design element registered for the
     * class of the specified element.
     *
     * @param element a design element.
     *
     * @return DesignElementInfo containing information about the element.
     */
    public DesignElementInfo getDesignElementInfo(IDesignElement element);
    
    /** 
     * Returns information about the design element register with the specified
     * class name.
     *
     * @param className class name of an element.
     *
     * @return DesignElementInfo containing information about the element.
     */
    public DesignElementInfo getDesignElementInfoByClassName(String className);

    /** 
     * Removes information about the design element register with the specified
     * class name.
     *
     * @param className class name of an element.
     *
     * @return DesignElementInfo containing information about the element.
     */
    public DesignElementInfo removeDesignElementInfoByClassName(String className);
    
    
    /** 
     * Finds a class by its name.
     *
     * @param className class name of an element.
     *
     * @return the class with the given name.
     */
    public Class findClass(String className) throws ClassNotFoundException;
    
    public DesignElementSerialManager getDesignElementSerialManager();

    public DesignElementInfo getDesignElementInfo(String className);

    public void init();

    public List getAddins();

    /** 
     * Returns the list of perspectives.
     *
     * @return list of perspectives.
     */
    public List getPerspectives();
    
    /** 
     * Gets an instance of already maintained perspective.
     *
     * @param name of an perspective.
     */
    public DesignPerspective getPerspectiveInstance(String name);

    
    public IAddin getAddin(String name);

    public List getPerspectiveInstances();

    /**
     * A new context is created for each element.
     */
    public SerializationContext createSerializationContext(IDesignElement element);

    /** 
     * Application version info.
     *
     * @return version info.
     */
    public VersionInfo getDesignerVersionInfo();

    /** Returns if an feature is licensed or not
     * @return true, if it is licensed, else false.
     */
    public boolean checkLicense(String name);
    
    /** Returns the expiry date of a feature
     * @return expiry date.
     */
    public Date getLicenseExpiry(String name);
    
    /**
     * This method gets the Perspective of the design element
     * @param element
     * 
     * @return the perspective in which this element is displayed and edited
     */
    public DesignPerspective getDesignElementPerspective(IDesignElement element);
    

    /**
     * Describes one registered element type. getClassObject and newInstance report load or
     * construction failures as DesignerException.
     */
    public interface DesignElementInfo {
        public String getName();

        public String getAliasName();

        public String getClassName();

        /**
         * Resolving the class may fail when it is loaded, so this throws rather than returning
         * null.
         */
        public Class getClassObject() throws DesignerException;
        
        public IDesignElement newInstance() throws DesignerException;

        public boolean isLicensed();
        
        public void setLicensed(boolean licensed);
        
        public boolean isLicenseAttributeSet();
        
        public String getHelpId();
    }
    
    /**
     * Describes one registered addin and its version.
     */
    public interface AddinInfo {
        public VersionInfo getVersionInfo();

        public String getName();
        
        public IAddin getAddinInstance();
        
    }
    
    /**
     * Describes one registered perspective by name.
     */
    public interface PerspectiveInfo {
        
        public DesignPerspective getPerspectiveInstance();

        public String getName();
    }
}
