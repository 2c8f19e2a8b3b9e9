/*
 * Reads designer configuration XML into two lookup tables and uses them to supply icons and UI
 * classes for design elements shown in the design tree. read() fills designElementMappings, keyed
 * by class name from DesignElement entries, and classInfoMap, keyed by Class from class-info
 * entries. init() then registers every mapping that names a UI class with the
 * DesignElementUIManagerImpl. Icon lookups walk the superclass chain until a table entry is found,
 * and DesignElementDef loads its class and image lazily on first use.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.app.Designer;
import com.ixnodor.transform.design.app.DesignerImpl;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.ixnodor.transform.util.xml.XMLUtils;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 *
 * Maintain the look and feel of elements that appear in the design tree.
 *
 */

public class DesignerUIImpl extends DesignerImpl implements DesignerUI {

    static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui");

    private static final String UI_CLASS_TAG = "UIClass";
    private static final String IMAGE_TAG = "image";
    private static final String CLASS_INFO_TAG = "class-info";

    private UIStateManager uiStateManager;

    /**
     * Resolves the image through ImageUtils relative to cls. A null cls falls back to
     * DesignerUIImpl.class, so callers without a class of their own still get a lookup anchor.
     */
    public static ImageIcon loadImage(Class cls, String name) {
        if (cls == null) {
            cls = DesignerUIImpl.class;
        }
        return ImageUtils.getImage(name, cls);
    }

    public static ImageIcon loadImage(String name) {
        return loadImage(DesignerUIImpl.class, name);
    }

    public DesignerUIImpl() {}

    public DesignerUIImpl(DesignerUIImpl copy) {
        super(copy);
    }

    /**
     * super.init() runs first so the base designer is set up before the mappings are registered.
     * Only mappings already present in designElementMappings at this point get registered.
     */
    public void init() {
        super.init();
        registerDesignElementMappings();
    }



    /**
     * Entries with no UI class name are skipped. A failure on one entry is logged and the loop
     * moves on, so one bad entry does not stop the others from registering.
     */
    private void registerDesignElementMappings() {
        Iterator iter = designElementMappings.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();
            String name = (String) entry.getKey();
            DesignElementDef elmDef = (DesignElementDef) entry.getValue();

            try {
                if (elmDef.getUIClassName() != null) {
                    uiManager.register(elmDef.getClassName(), elmDef.getUIClassName());
                }
            } catch (Exception e) {
                log.error("Error looking up UI class " + elmDef.getUIClassName(), e);
            }
        }
    }


    /**
     * Describes one DesignElement entry by its class names and image name. The Class objects and
     * the icon are resolved only on first request and then cached in the fields.
     */
    public class DesignElementDef {
        String className;
        String uiclassName;
        String imageName;
        Class cls;
        Class uicls;
        ImageIcon image;

        DesignElementDef(String className, String uiclassName) throws ClassNotFoundException {
            this.className = className;
            this.uiclassName = uiclassName;
        }

        /**
         * findClass runs only until a class is found, and after that the cached cls is returned
         * without another lookup.
         */
        Class getDesignElementClass() throws ClassNotFoundException {
            if (cls == null) {
                cls = findClass(className);
            }
            return cls;
        }

        /**
         * Returns null without any lookup when the entry names no UI class.
         */
        Class getDesignElementUIClass() throws ClassNotFoundException{
            if (uicls == null && uiclassName != null) {
                uicls = findClass(uiclassName);
            }
            return uicls;
        }

        String getClassName(){
            return className;
        }

        String getUIClassName() {
            return uiclassName;
        }

        /**
         * The icon is loaded relative to the element class, so the image name is looked up next to
         * that class. With no image name the result is null. Only a non-null image stops the
         * reload, so a load that gave null is tried again on the next call. A missing class is
         * logged and null is returned.
         */
        ImageIcon getImage() {
            try {
                if (image == null) {
                    if (imageName != null) {
                        image = loadImage(getDesignElementClass(), imageName);
                    } else {
                        image = null;
                    }
                }
            } catch (ClassNotFoundException e) {
                log.error("Error loading desing element class ", e);
            }
            return image;
        }

        String getImageName() {
            return imageName;
        }


        void setImageName(String imageName) {
            this.imageName = imageName;
        }
    }


    void addClassInfo(ClassInfo classInfo) {
        // Keyed by the described class so getIconForClass can find it
        classInfoMap.put(classInfo.getCls(), classInfo);

    }

    /**
     * Keyed by class name, so a second entry for the same class replaces the first, as
     * Hashtable.put does.
     */
    void addDesignElement(DesignElementDef def) {
        String id = def.getClassName();
        designElementMappings.put(id, def);
    }

    public Icon getIcon(IDesignElement elm) {
        if (elm != null) {
            return getDesignElementIcon(elm.getClass());
        }
        return null;
    }

    /**
     * The order of the checks matters. A Class argument and a design element both go through
     * designElementMappings, and only other objects use classInfoMap, so a design element never
     * gets a class-info icon.
     */
    public Icon getIcon(Object elm) {
        if (elm instanceof Class) {
            return getDesignElementIcon((Class)elm);
        }
        if(elm instanceof IDesignElement) {
        	return getIcon((IDesignElement)elm);
        }
        if(elm != null) {
            return getIconForClass(elm.getClass());
        }
        return null;
    }

	/**
	 * Walks up the superclasses by class name. For B extends A with only A mapped, the lookup
	 * misses B, recurses on A and returns A's image. Only superclasses are followed, not
	 * interfaces, and if Object is passed without a match the result is null.
	 */
	public Icon getDesignElementIcon(Class elmClass) {
        DesignElementDef elmDef = (DesignElementDef)designElementMappings.get(elmClass.getName());
        if (elmDef == null) {
            //Look for parent
            Class superClass = elmClass.getSuperclass();
            if (superClass != null) {
                return getDesignElementIcon(superClass);
            } else {
            	return null;
            }
        } else {
        	return elmDef.getImage(); 
        }
    }

    /**
     * Uses the same superclass walk as getDesignElementIcon, but against classInfoMap, which is
     * keyed by the Class object itself rather than by its name.
     */
    private Icon getIconForClass(Class cls) {
        ClassInfo clsInfo = (ClassInfo)classInfoMap.get(cls);
        if (clsInfo == null) {
            //Look for parent
            Class superClass = cls.getSuperclass();
            if (superClass != null) {
                return getIconForClass(superClass);
            } else {
                return null;
            }
        } else {
            return clsInfo.getIcon();
        }
    }

    /**
     * The base read runs first, and then the two entry kinds are read from direct children of the
     * document root. Each entry is built inside its own try, so a bad entry is logged under its
     * name attribute and skipped while the rest still load.
     */
    public void read(Document doc) {
        super.read(doc);

        Element rootElm = doc.getDocumentElement();

        NodeList designElementList = XMLUtils.getChildElementsByTagName(rootElm, "DesignElement");
        for (int i=0; i<designElementList.getLength(); i++) {
            Element designElementNode = (Element)designElementList.item(i);
            String name = designElementNode.getAttribute("name");
            String clsName = getNodeText(designElementNode, "Class");
            String uiClsName;
            try {
                uiClsName = getNodeText(designElementNode, UI_CLASS_TAG);
                String imageName = getNodeText(designElementNode, IMAGE_TAG);
                // Only the names are stored here, and class and image loading wait until getImage
                // or the class getters are called.
                DesignElementDef def = new DesignElementDef(clsName, uiClsName);
                def.setImageName(imageName);
                addDesignElement(def);
            } catch (Throwable t) {
                logError("Error reading designer UI information for " + name + ".", t);
            }
        }

        NodeList classInfoElementList = XMLUtils.getChildElementsByTagName(rootElm, CLASS_INFO_TAG);
        for (int i=0; i<classInfoElementList.getLength(); i++) {
            Element classInfoNode = (Element)classInfoElementList.item(i);
            String name = classInfoNode.getAttribute("name");
            String clsName = getNodeText(classInfoNode, "Class");
            try {
                String imageName = getNodeText(classInfoNode, IMAGE_TAG);
                String desc = getNodeText(classInfoNode, "description");
                // Unlike DesignElementDef, ClassInfo resolves its class and loads its icon in the
                // constructor, so an unknown class fails here and the catch below skips the entry.
                ClassInfo classInfo = new ClassInfo(name, clsName, desc, imageName);
                addClassInfo(classInfo);
            } catch (Throwable t) {
                logError("Error reading designer UI information for " + name + ".", t);
            }

        }

    }

    public DesignElementUIManager getUIManager() {
        return uiManager;
    }

    /**
     * Created on the first call and reused on every later call.
     */
    public UIStateManager getUIStateManager() {
        if (uiStateManager == null) {
            uiStateManager = new UIStateManager();

        }
        return uiStateManager;
    }

    /**
     * Assigns the map reference, so the target and this designer share one designElementMappings,
     * and a later addDesignElement on either shows up in both. The target must be a
     * DesignerUIImpl, or the cast throws ClassCastException.
     */
    public void copyTo(Designer target) {
        DesignerUIImpl copy = (DesignerUIImpl)target;
        copy.designElementMappings = this.designElementMappings;
    }

    class ClassInfo {
        private String name;
        Class cls;
        Icon icon;
        String description;

        public ClassInfo(String name, String className, String description, String imageName) throws ClassNotFoundException {
            this.name = name;
            this.cls = findClass(className);
            this.description = description;
            this.icon = loadImage(cls, imageName);
        }

        public Class getCls() {
            return cls;
        }
        public String getDescription() {
            return description;
        }
        public Icon getIcon() {
            return icon;
        }
        public String getName() {
            return name;
        }
    }

    /**
     * These initializers run before any constructor body, so uiManager and both maps exist by the
     * time init or read is called. designElementMappings is a Hashtable, which rejects null keys
     * and null values.
     */
    Map designElementMappings = new Hashtable();
    Map classInfoMap = new HashMap();
    DesignElementUIManagerImpl uiManager = new DesignElementUIManagerImpl(this);


    /**
     * Builds a designer and loads its configuration from designer.xml.
     */
    public static void cmtmain(String args[]) {
        DesignerUIImpl designer = new DesignerUIImpl();
        designer.loadDocument("designer.xml");

    }
}
