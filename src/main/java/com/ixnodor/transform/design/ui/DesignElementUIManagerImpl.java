/*
 * Resolves and caches the UI object that presents each design element. A lookup checks a weak
 * per-element map first, then a per-class map of shared UIs. On a miss it builds a UI from the
 * class-name registry, searching up the superclass chain and falling back to GenericDesignUI. UIs
 * whose canRecycle() is true are shared by all elements of that exact class, and others are stored
 * per element. register fills the registry, and clearElementCache and destroyContents are the only
 * methods that call destroyContents on cached UIs.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.DesignElement;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.app.DesignerImpl;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

class DesignElementUIManagerImpl implements DesignElementUIManager {
    static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui");
    //Set this to true to do additional checks.
    private static boolean eagerLoading = false;

    private DesignerImpl designerImpl;
    public DesignElementUIManagerImpl(DesignerImpl designerImpl) {
        super();
        this.designerImpl = designerImpl;
    }
    public DesignElementUI getDesignElementUI(IDesignElement elm) {
        DesignElementUI uiObj;
        uiObj = getUIFromPool(elm);
        return uiObj;
    }

    /**
     * Builds a new UI without touching either cache, using the registered UI class or else
     * GenericDesignUI, which is loaded once into genericDesignUIClass. The class needs an
     * accessible no-argument constructor; if newInstance fails, the error is logged and a plain
     * GenericDesignUI is returned instead.
     */
    public DesignElementUI createDesignElementUI(IDesignElement elm) {
        Class uiClass = getDesignElementUIClass(elm.getClass());
        if (uiClass == null)
            uiClass = genericDesignUIClass;
            if (uiClass == null) {
                Class cls;
                try {
                    cls = Class.forName("com.ixnodor.transform.design.ui.GenericDesignUI");
                } catch (ClassNotFoundException cfe) {
                    throw new NoClassDefFoundError(cfe.getMessage());
                }
                uiClass = cls;
                genericDesignUIClass = cls;
            }

        try {
            DesignElementUI uiObj = (DesignElementUI) uiClass.newInstance();
            return uiObj;
        } catch (InstantiationException ie) {
            log.error("Error instantiating UI element ", ie);
        } catch (IllegalAccessException ie) {
            log.error("Error instantiating UI element ", ie);
        }
        return new GenericDesignUI();
    }

    public void clearElementCache() {
        destroyNonrecyleElements();
        designUIElmVsUIMapping.clear();
    }
    /**
     * The per-element map is checked first, so an element that got a non-recyclable UI keeps that
     * same instance on later calls.
     */
    private DesignElementUI getUIFromPool(IDesignElement elm) {
        DesignElementUI uiObj;
        uiObj = getCachedDesignElementUI(elm);
        if (uiObj == null) {
            uiObj = getUIFromClassCachePool(elm);
        }
        return uiObj;
    }

    private DesignElementUI getUIFromClassCachePool(IDesignElement elm) {
        Class elmClass = elm.getClass();
        // Keyed by the element's exact runtime class, so a subclass gets its own entry even when
        // it resolves to the same UI class through a superclass.
        DesignElementUI uiObj = (DesignElementUI) designClassVsUIObjMapping.get(elmClass);
        if (uiObj == null) {
            uiObj = createDesignElementUI(elm);
            // Example: with elements a1 and a2 of class A and a recyclable UI, both receive the
            // one cached object; otherwise each gets its own UI, stored under its element.
            if (uiObj.canRecycle()) {
                designClassVsUIObjMapping.put(elmClass, uiObj);
            } else {
                setCachedDesignElementUI(elm, uiObj);
            }
        }
        return uiObj;
    }

    private void setCachedDesignElementUI(IDesignElement elm, DesignElementUI uiObj) {
        designUIElmVsUIMapping.put(elm, uiObj);
    }

    private DesignElementUI getCachedDesignElementUI(IDesignElement elm) {
        return (DesignElementUI) designUIElmVsUIMapping.get(elm);
    }

    private Class loadClass(String className) throws ClassNotFoundException {
        return designerImpl.findClass(className);
    }
    /**
     * For C extends B extends A with only A registered, lookups for C and B climb to A's UI class.
     * Only superclasses are searched, not interfaces. A registered name that fails to load returns
     * null at once without trying superclasses.
     */
    private Class getDesignElementUIClass(Class elmClass) {
        String uiClassName = (String) designClassNameVsUIClassNameRegistry.get(elmClass.getName());
        if (uiClassName != null) {
            try {
                return loadClass(uiClassName);
            } catch (ClassNotFoundException cfe) {
                log.error("Error loaing UIClass " + uiClassName, cfe);
                return null;
            }
        }
        // We will loop through the inheritance structure until we get a UIClass.
        Class superClass = elmClass.getSuperclass();
        if (superClass != null)
            return getDesignElementUIClass(superClass);
        return null;
    }
    /**
     * A repeated element class name replaces the earlier UI class name, but UIs already cached are
     * not rebuilt. Because Hashtable rejects nulls, a null name throws NullPointerException.
     */
    public void register(String designClsName, String designUIClsName) throws ClassNotFoundException {
        if (eagerLoading) {
            Class designCls = loadClass(designClsName);
            Class designUICls = loadClass(designUIClsName);
            Class designElementClass = iDesignElementClass;
            if (designElementClass == null) {
                Class cls;
                try {
                    cls = Class.forName("com.ixnodor.transform.design.IDesignElement");
                } catch (ClassNotFoundException cfe) {
                    throw new NoClassDefFoundError(cfe.getMessage());
                }
                designElementClass = cls;
                iDesignElementClass = cls;
            }
            if (designElementClass.isAssignableFrom(designCls)) {
                Class designElementUIBase = designElementUIClass;
                if (designElementUIBase == null) {
                    Class cls;
                    try {
                        cls = Class.forName("com.ixnodor.transform.design.ui.DesignElementUI");
                    } catch (ClassNotFoundException cfe) {
                        throw new NoClassDefFoundError(cfe.getMessage());
                    }
                    designElementUIBase = cls;
                    designElementUIClass = cls;
                }
                if (designElementUIBase.isAssignableFrom(designUICls)) {
                    designClassNameVsUIClassNameRegistry.put(designClsName, designUIClsName);
                } else {
                    throw new IllegalArgumentException("Not a design element UI class " + designUICls);
                }
            } else {
                throw new IllegalArgumentException("Not a design element class " + designCls);
            }
        } else
            designClassNameVsUIClassNameRegistry.put(designClsName, designUIClsName);
    }

    /**
     * Drops both caches without calling destroyContents on their UIs, and keeps the registry.
     */
    public void clear() {
        clearElementTypeCache();
        designUIElmVsUIMapping.clear();
    }
    public void clearElementTypeCache() {
        designClassVsUIObjMapping.clear();
    }
    public void setRoot(IDesignElement root) {
        removeOrphanedElements(root);
    }

    /**
     * Removed UIs are not destroyed, and shared per-class UIs are left untouched.
     */
    private void removeOrphanedElements(IDesignElement root) {
        Iterator it = designUIElmVsUIMapping.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry me = (Map.Entry) it.next();
            IDesignElement designElement = (IDesignElement) me.getKey();
            // If the design element is not related to the root, then
            // remove it from the mapping.
            if (!DesignElement.isAncestor(designElement, root)) {
                it.remove();
            }
        }
    }
    /**
     * Per-element UIs are destroyed first, then shared ones. Emptying the registry means register
     * must be called again before any element gets a non-generic UI.
     */
    public void destroyContents() {
        destroyNonrecyleElements();
        Iterator it = designClassVsUIObjMapping.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry me = (Map.Entry) it.next();
            DesignElementUI designElementUI = (DesignElementUI) me.getValue();
            designElementUI.destroyContents();
        }
        clearElementTypeCache();
        designClassNameVsUIClassNameRegistry.clear();
    }

    private void destroyNonrecyleElements() {
        Iterator it = designUIElmVsUIMapping.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry me = (Map.Entry) it.next();
            IDesignElement designElement = (IDesignElement) me.getKey();
            DesignElementUI designElementUI = getCachedDesignElementUI(designElement);
            if (designElementUI != null)
                designElementUI.destroyContents();
        }
        designUIElmVsUIMapping.clear();
    }
    private Map designClassVsUIObjMapping = new Hashtable(); // Class-->DesignElemntUIObj

    /**
     * Weak keys let an entry vanish once its design element is no longer strongly reachable
     * elsewhere; keys match by the element's equals and hashCode.
     */
    private Map designUIElmVsUIMapping = new WeakHashMap(); // DesignElementObj-->DesignElemntUIObj

    private Map designClassNameVsUIClassNameRegistry = new Hashtable(); // DesignElement class name-->DesignElementUI class name
    static Class genericDesignUIClass;
    static Class iDesignElementClass;
    static Class designElementUIClass;
}
