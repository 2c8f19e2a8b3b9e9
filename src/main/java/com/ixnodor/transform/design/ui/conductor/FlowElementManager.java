/*
 * Keeps one shared registry of flow element types, link types, palette categories and per-language
 * code generation managers, which the designer uses to look up and create elements, links and
 * their UI objects. The first call to getFlowElementManager fills the registry from several
 * sources in turn: every META-INF/conductor.xml on the classpath, then every
 * META-INF/conductor-extension.xml as generic element types, then the user's conductorcustom.xml
 * and category folder under the designer config. All lookups scan lists in registration order and
 * return the first match. Element creation copies a registered template, while link and UI
 * creation instantiates registered classes by reflection. Types added by the user are written back
 * to the same config files that are read at startup.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.FlowElementCGManager;
import com.ixnodor.transform.design.conductor.Link;
import com.ixnodor.transform.design.conductor.generic.GenericFlowElement;
import com.ixnodor.transform.design.conductor.generic.GenericPropertySet;
import com.ixnodor.transform.design.conductor.generic.GenericPropertySetXML;
import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class FlowElementManager {
    /**
     * Holds the single instance. It is set lazily inside the synchronized getFlowElementManager,
     * and writeUserDefinedFlowElements reads it directly.
     */
    static FlowElementManager flowElementManager;
    
    /**
     * Private, so the only way to get an instance is getFlowElementManager.
     */
    private FlowElementManager() {
    }
    
    /**
     * Pairs a link name with its Link class and LinkUI class, so getLinkInfo can find an entry
     * either by name or by the link's runtime class.
     */
    public static class LinkInfo {
        /**
         * Both class names are resolved with Class.forName, so a name that cannot be found throws
         * before the type checks run.
         */
        public LinkInfo(String name, String linkCls, String linkUICls) throws Exception {
            this(name, Class.forName(linkCls), Class.forName(linkUICls));
        }
        
        public LinkInfo(String name, Class linkCls, Class linkUICls) {
            this.name = name;
            this.linkCls = linkCls;
            this.linkUICls = linkUICls;
            // Both classes must be subtypes of Link and LinkUI. Any other class is rejected with
            // IllegalArgumentException, which is what keeps the casts in createLink and
            // createLinkUI valid.
            if (!Link.class.isAssignableFrom(linkCls)) {
                throw new IllegalArgumentException("Not a link class");
            }
            if (!LinkUI.class.isAssignableFrom(linkUICls)) {
                throw new IllegalArgumentException("Not a link UI class");
            }
        }
        
        public Class getLinkClass() {
            return linkCls;
        }
        
        String getName() {
            return name;
        }
        
        public String name;
        public Class linkCls;
        public Class linkUICls;        
    }
    
    /**
     * Returns the element's own type exactly as stored; the alias table is not applied here.
     */
    public String getFlowElementType(FlowElement elm) {
        String type = elm.getType();
        return type;
    }
    
    /**
     * Linear scan with a case-sensitive equals. If the same type is registered twice, the earlier
     * entry shadows the later one. Returns null when nothing matches.
     */
    public FlowElementInfo getFlowElementInfo(String type) {
        for (int i = 0; i < flowElements.size(); ++i) {
            FlowElementInfo info = (FlowElementInfo) flowElements.get(i);
            if (info.getType().equals(type)) {
                return info;
            }
        }
        return null;        
    }
    
    /**
     * Returns null when the element's type is not registered.
     */
    public Icon getImage(FlowElement elm) {
        FlowElementInfo info = getFlowElementInfo(elm.getType());
        if (info != null) {
            return info.getIcon();
        }
        return null;
    }
    
    /**
     * Class.getResource resolves a name relative to this class's package unless the name starts
     * with a slash, in which case it is taken from the classpath root.
     */
    protected Icon loadIcon(String name) {
        URL url = getClass().getResource(name);
        return new ImageIcon(url);
    }
    
    /**
     * Uses ==, so only the exact registered class matches. An instance of a subclass of a
     * registered link class finds nothing, and createLinkUI then falls back to DefaultLinkUI.
     */
    public LinkInfo getLinkInfo(Class elmCls) {
        for (int i = 0; i < links.size(); ++i) {
            LinkInfo info = (LinkInfo) links.get(i);
            if (info.getLinkClass() == elmCls) {
                return info;
            }
        }
        return null;        
    }

    public LinkInfo getLinkInfo(String name) {
        for (int i = 0; i < links.size(); ++i) {
            LinkInfo info = (LinkInfo) links.get(i);
            if (info.getName().equals(name)) {
                return info;
            }
        }
        return null;        
    }
    
    /**
     * Returns null when the link's class has no registered entry.
     */
    public String getLinkName(Link link) {
        LinkInfo linkInfo = getLinkInfo(link.getClass());
        if (linkInfo != null) {
            return linkInfo.getName();
        }
        return null;
    }
    
    /**
     * Instantiates the registered class through its no-argument constructor. Returns null when the
     * name is unknown or when construction fails; a failure is logged at error level with the
     * stack trace at debug level.
     */
    public Link createLink(String name) {
        Link link = null;
        LinkInfo info = getLinkInfo(name);
        if (info != null) {
            Class cls = info.getLinkClass();
            try {
                link = (Link) cls.newInstance();
            } catch (Exception e) {
                log.error("Error creating link: " + cls.getName());
                log.debug("Stack Trace:", e);
            }            
        }
        return link;
    }
    
    /**
     * An unregistered link class gets a DefaultLinkUI. The new UI is bound to the link with
     * setLink. Returns null if reflection fails.
     */
    public LinkUI createLinkUI(Link elm) {
        LinkInfo info = getLinkInfo(elm.getClass());
        
        Class uiClass = null;
        if (info != null) {
            uiClass = info.linkUICls;
        } else {
            uiClass = DefaultLinkUI.class;
        }
        try {
            LinkUI linkUI = (LinkUI) uiClass.newInstance();
            linkUI.setLink(elm);
            return linkUI;
        } catch (InstantiationException e) {
            log.error("Error instantiating UI element ", e);
        } catch (IllegalAccessException e) {
            log.error("Error instantiating UI element ", e);
        }
        return null;        
        
    }
    
    /**
     * The alias table is applied first, so a request for "While" yields an element of registered
     * type "Loop" that is also stamped with that canonical type. The element comes from makeCopy
     * on the registered template. Returns null for a type that is not registered.
     */
    public FlowElement createFlowElement(String type) {
        FlowElement elm = null;
        type = getCanonicalTypeName(type);
        FlowElementInfo info = getFlowElementInfo(type);
        if (info != null) {
            elm = info.getFlowElementTemplate().makeCopy();
            if (elm == null) {
                log.error("Error creating element of type " + type);
            }
            elm.setType(type);
        }
        return elm;
    }
    
    /**
     * Unlike createFlowElement, this applies no alias mapping, so the element's type must already
     * be registered. After the UI is bound and initialised with the info, an element with no
     * instance name gets its type plus its hash code; for example, type "Loop" with hash 4711
     * becomes "Loop4711".
     */
    public FlowElementUI createFlowElementUI(FlowElement elm) {
        FlowElementInfo info = getFlowElementInfo(elm.getType());
        Class uiClass = info.getFlowElementUIClass();
        try {
            FlowElementUI flowUI = (FlowElementUI) uiClass.newInstance();
            flowUI.setFlowElement(elm);
            flowUI.init(info);
            if (elm.getInstanceName() == null || elm.getInstanceName().length() == 0) {
                elm.setInstanceName(elm.getType() + elm.hashCode());
            }
            return flowUI;
        } catch (InstantiationException e) {
            log.error("Error instantiating UI element ", e);
        } catch (IllegalAccessException e) {
            log.error("Error instantiating UI element ", e);
        }
        return null;
    }
    
    /**
     * Appends without checking for duplicates; because getFlowElementInfo returns the earliest
     * match, a second entry for an existing type is never found.
     */
    public void addFlowElement(FlowElementInfo info) {
        flowElements.add(info);
    }

    public void addLink(LinkInfo info) {
        links.add(info);
    }
    
    /**
     * Returns a snapshot array in registration order. Changing the array does not change the
     * registry.
     */
    public FlowElementInfo[] getFlowElements() {
        return (FlowElementInfo[]) flowElements.toArray(new FlowElementInfo[flowElements.size()]);
    }

    /**
     * True for FlowElement itself and for any subtype of it.
     */
    public boolean isSupportedFlowElementClass(Class cls) {
        if (FlowElement.class.isAssignableFrom(cls)) {
            return true;
        }
        return false;
    }
    
    /**
     * Derives a new type from an existing element. The element is copied and renamed to the new
     * type, keeps the element's class and the source type's UI class, and gets the user-defined
     * icon. It is listed in the "User Defined" category, and then the whole user-defined set and
     * the categories are saved to the config folder.
     */
    public void addUserDefinedFlowElement(FlowElement elm, String newType) {
        FlowElementInfo info = getFlowElementInfo(elm.getType());
        FlowElement newTemplate = elm.makeCopy();
        
        newTemplate.setType(newType);
        newTemplate.setDisplayName(newType);
        
        FlowElementInfo newInfo = new FlowElementInfo(newType, newType, "/images/userdefined.gif",  elm.getClass(), info.getFlowElementUIClass(), true, newTemplate);
        newInfo.setUserDefined(true);
        addFlowElement(newInfo);
        Category cat = addOrGetCategory("User Defined");
        cat.addFlowElement(newType);
        writeUserDefinedFlowElements();
    }
    
    /**
     * Same derivation as addUserDefinedFlowElement, except the new type goes into the given
     * category and nothing is written to disk.
     */
    public void addGenericFlowElement(FlowElement elm, String newType, String category) {
        FlowElementInfo info = getFlowElementInfo(elm.getType());
        FlowElement newTemplate = elm.makeCopy();
        
        newTemplate.setType(newType);
        newTemplate.setDisplayName(newType);
        
        FlowElementInfo newInfo = new FlowElementInfo(newType, newType, "/images/userdefined.gif",  elm.getClass(), info.getFlowElementUIClass(), true, newTemplate);
        newInfo.setUserDefined(true);
        addFlowElement(newInfo);
        Category cat = addOrGetCategory(category);
        cat.addFlowElement(newType);
    }
    
    public Category[] getCategories() {
        return (Category[]) categories.toArray(new Category[categories.size()]);
    }
    
    /**
     * Exact, case-sensitive name match. Returns null when no category has that name.
     */
    public Category getCategory(String name) {
        Iterator it = categories.iterator();
        while (it.hasNext()) {
            Category cat = (Category) it.next();
            if (cat.getName().equals(name)) {
                return cat;
            }
        }
        return null;
    }
    
    public Category addOrGetCategory(String name) {
        Category category = getCategory(name);
        if (category == null) {
            category = addCategory(name);
        }
        return category;
    }
    
    /**
     * Idempotent: an existing category with the name is returned rather than duplicated, so
     * category names stay unique.
     */
    public Category addCategory(String name) {
        Category cat = getCategory(name);
        if (cat == null) {
            cat = new Category(name);
            categories.add(cat);
        }
        return cat;
    }
    
    /**
     * An inner, non-static class, so getFlowElementInfoList can resolve names through the
     * enclosing manager. It stores type names rather than infos, which lets a category name a type
     * before that type is registered.
     */
    public class Category {
        Category(String name) {
            this.name = name;
        }
        
        public String getName() {
            return name;
        }
        
        public String[] getFlowElementNameList() {
            return (String[]) flowElements.toArray(new String[flowElements.size()]);
        }
        
        /**
         * Names with no registered info are logged and skipped, so the result can be shorter than
         * getFlowElementNameList.
         */
        public FlowElementInfo[] getFlowElementInfoList() {
            ArrayList infoList = new ArrayList();
            for (int i = 0; i < flowElements.size(); ++i) {
                String name = (String) flowElements.get(i);
                FlowElementInfo info = getFlowElementInfo(name);
                if (info != null) {
                    infoList.add(info);
                } else {
                    log.error("Unable to locate flow element info for " + name);
                }
            }
            return (FlowElementInfo[]) infoList.toArray(new FlowElementInfo[infoList.size()]);            
        }
        
        /**
         * Ignores duplicate names and keeps insertion order, which is the order the elements are
         * listed in.
         */
        public void addFlowElement(String name) {
            if (!flowElements.contains(name)) {
                flowElements.add(name);
            }
        }
        
        String name;
        List flowElements = new ArrayList();
    }
    
    /**
     * Synchronized, so concurrent first callers build the registry only once. Loading runs in
     * order: built-in conductor.xml files, extensions, the custom file, then categories. A failure
     * in one source is logged and the later sources still load. The static field is set before
     * loading, so the readers that receive the instance see the partially built registry.
     */
    public static synchronized FlowElementManager getFlowElementManager() {
        if (flowElementManager == null) {
            flowElementManager = new FlowElementManager();
            // Read the default conductor xml
            com.ixnodor.transform.design.serial.xml.conductor.ConductorXML  conductorXML  = new com.ixnodor.transform.design.serial.xml.conductor.ConductorXML();
            // Every reader in this method is passed a null serialization context.
            com.ixnodor.transform.design.serial.SerializationContext cxt = null;
            try {
                // getResources returns every match across all classpath entries, so each module or
                // jar can contribute its own conductor.xml.
                Enumeration<URL> resources = FlowElementManager.class.getClassLoader()
                        .getResources("META-INF/conductor.xml");
                while (resources.hasMoreElements()) {
                    URL resource = resources.nextElement();
                    InputStream conductorStream = resource.openStream();
                    try {
                        // A bad resource is logged and the loop moves on to the next one; the
                        // finally block closes each stream either way.
                        conductorXML.read(flowElementManager, conductorStream, cxt);
                    } catch (Exception e) {
                        log.error("Error reading conductor info", e);
                    } finally {
                        try {
                            conductorStream.close();
                        } catch (IOException ignore) {
                        }
                    }
                }
            } catch (Exception e) {
                log.error("Error reading conductor info", e);
            }
            // Read any extensions
            readExtensions(flowElementManager, cxt);
            // Read any user defined flow-elements in the designer config conductor dir
            String configDir;
            try {
                configDir = HomeUtils.getConfig("designer");
                String conductorConfigDir = new File(configDir, "conductor")
                        .getAbsolutePath();
                String customFileName = new File(conductorConfigDir, "conductorcustom.xml")
                        .getAbsolutePath();
                String catDir = new File(conductorConfigDir, "category")
                        .getAbsolutePath();
                // The custom file is read only if it exists, while the category folder is always
                // passed to readCategories.
                if (new File(customFileName).exists()) {
                    conductorXML.read(flowElementManager, customFileName, cxt);
                }
                // Read any user defined categories in category dir
                conductorXML.readCategories(flowElementManager, catDir, cxt);
            } catch (Exception e) {
                log.error("Error reading conductor info", e);
            }
        }
        return flowElementManager;
    }

    /**
     * Each conductor-extension.xml holds a list of generic property sets. Each set becomes a
     * GenericFlowElement type that records the jar path the resource came from, is registered, and
     * is added to its category when it names one. An exception part-way through one resource drops
     * that resource's remaining sets but does not affect other resources.
     */
    private static void readExtensions(FlowElementManager flowElementManager, com.ixnodor.transform.design.serial.SerializationContext cxt) {
        try {
            Enumeration<URL> resources = FlowElementManager.class.getClassLoader()
                    .getResources("META-INF/conductor-extension.xml");
            while (resources.hasMoreElements()) {
                URL resource = resources.nextElement();
                InputStream conductorStream = resource.openStream();
                try {
                    GenericPropertySetXML  genericPropertySetXML  = new GenericPropertySetXML();
                    List<GenericPropertySet> genericPropertySets = genericPropertySetXML.read(conductorStream);
                    for (int i = 0; i < genericPropertySets.size(); i++) {
                        GenericPropertySet genericPropertySet = genericPropertySets.get(i);
                        // Null when the resource did not come from a local file.
                        String jarName = getJarName(resource);
                        genericPropertySet.setRuntimeJar(jarName);
                        FlowElementInfo flowInfo = createGenericFlowElementInfo(genericPropertySet, cxt);
                        if (flowInfo != null) {
                            flowElementManager.addFlowElement(flowInfo);
                            String category = flowInfo.getCategory();
                            if (category != null) {
                                Category categoryObj = flowElementManager.addOrGetCategory(category);
                                categoryObj.addFlowElement(flowInfo.getType());
                                
                            }
                        }
                    }
                } catch (Exception e) {
                    log.error("Error reading conductor info for activity in resource " + resource, e);
                } finally {
                    try {
                        conductorStream.close();
                    } catch (IOException ignore) {
                    }
                }
            }
        } catch (Exception e) {
            log.error("Error reading conductor info", e);
        }
    }
    
    /**
     * The label falls back to the type when the set has no name, and the template's display name
     * is then overwritten with that label. The info itself still receives the raw name, which may
     * be null. Every generic type is flagged user-defined and gets the XML serializer for generic
     * elements.
     */
    private static FlowElementInfo createGenericFlowElementInfo(GenericPropertySet genericPropertySet, com.ixnodor.transform.design.serial.SerializationContext cxt) throws Exception {
        String type = genericPropertySet.getType();
        String displayName = genericPropertySet.getName();
        String image = genericPropertySet.getImage();
        GenericFlowElement genericFlowElement = new GenericFlowElement();
        genericFlowElement.setType(type);
        genericFlowElement.setDisplayName(displayName);
        String label = (displayName != null) ? displayName : type;
        genericFlowElement.setLabel(label);
        genericFlowElement.setDisplayName(label);
        genericFlowElement.setGenericPropertySet(genericPropertySet);
        FlowElementInfo flowInfo = new FlowElementInfo(type, displayName, image, "com.ixnodor.transform.design.conductor.generic.GenericFlowElement", "com.ixnodor.transform.design.ui.conductor.GenericFlowElementUI", true, genericFlowElement);
        flowInfo.setCategory(genericPropertySet.getCategory());
        flowInfo.setUserDefined(true);//Mark as user defined.
        flowInfo.setDescription(genericPropertySet.getDescription());
        flowInfo.addSerializer("xml", "com.ixnodor.transform.design.serial.xml.conductor.GenericFlowElementXML");
        return flowInfo;
    }

    /**
     * Returns the absolute local path of the file the resource URL points into. It returns null
     * when the part before "!" is not a well-formed URL or does not use the file protocol.
     */
    private static String getJarName(URL jarUrl) {
        String fileStr = jarUrl.getFile();
        fileStr = StringUtils.leftStr(fileStr, "!");
        try {
            URL fileUrl = new URL(fileStr);
            if (!"file".equals(fileUrl.getProtocol())) {
                return null;
            }
            File f;
            try {
                // toURI decodes escapes such as %20 into spaces. The getPath fallback, used when
                // the URI syntax is invalid, keeps the escapes as they are.
                f = new File(fileUrl.toURI());
            } catch (URISyntaxException e) {
                f = new File(fileUrl.getPath());
            }
            return f.getAbsolutePath();
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * Writes the user-defined types to conductorcustom.xml and the categories to the category
     * folder, using the same designer config paths that getFlowElementManager reads at startup.
     */
    public void writeUserDefinedFlowElements()
    {
        com.ixnodor.transform.design.serial.xml.conductor.ConductorXML  conductorXML  = new com.ixnodor.transform.design.serial.xml.conductor.ConductorXML();
        
        String designerConfig = HomeUtils.getConfig("designer");
        
        String conductorConfigDir = (new File(designerConfig, "conductor")).getAbsolutePath();
        String fileName  = (new File(conductorConfigDir, "conductorcustom.xml")).getAbsolutePath();
        String catDir = (new File(conductorConfigDir, "category")).getAbsolutePath();
        
        com.ixnodor.transform.design.serial.SerializationContext cxt = null; 
      
        
        conductorXML.writeUserDefinedFlowElements(flowElementManager, fileName, cxt);
        conductorXML.writeCategories(this,catDir,cxt);
    }

    /**
     * Maps alternative type names to the registered names used by createFlowElement. Several names
     * can share a target: both "Preprocess" and "Postprocess" map to "Process".
     */
    static Map aliasTypeNames = new HashMap();
    static {
        aliasTypeNames.put("While", "Loop");
        aliasTypeNames.put("Write", "Serialize");
        aliasTypeNames.put("Transform", "Mapping");
        aliasTypeNames.put("TransformException", "MapException");
        aliasTypeNames.put("BatchSend", "CreateBatchMessage");
        aliasTypeNames.put("Preprocess","Process");
        aliasTypeNames.put("Postprocess","Process");
    }

    /**
     * A name with no alias is returned unchanged.
     */
    private String getCanonicalTypeName(String type) {
        String normalized = (String)aliasTypeNames.get(type);
        if (normalized != null) {
            return normalized;
        }
        return type;
    }

    //FIXME: Synchronize access
    public FlowElementCGManager getCGManager(String lang) {
    	// Returns null when no manager has been created yet for this language.
    	FlowElementCGManager flowElementCGManager = (FlowElementCGManager) cgManagers.get(lang);
		return flowElementCGManager;
    }

  //FIXME: Synchronize access
    public FlowElementCGManager getOrCreateCGManager(String lang) {
    	// Creates the manager for a language on first request and caches it, so later calls return
    	// the same instance.
    	FlowElementCGManager flowElementCGManager = (FlowElementCGManager) cgManagers.get(lang);
    	if (flowElementCGManager == null) {
    		flowElementCGManager = new FlowElementCGManager(lang);
    		cgManagers.put(lang, flowElementCGManager);
    	}
		return flowElementCGManager;
    }
    
    /**
     * Lists kept in registration order, which is the order all the lookup scans follow.
     */
    ArrayList flowElements = new ArrayList();
    ArrayList links = new ArrayList();
    ArrayList categories = new ArrayList();
	Map cgManagers = new HashMap();
    protected static Log log = LogFactory.getLog("com.ixnodor.transform.design.conductor.ui");


}
