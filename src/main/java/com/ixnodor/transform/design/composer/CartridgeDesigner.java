/*
 * Reads a designer configuration DOM document and builds registries of format plugins, top-level
 * file importers, cartridge context providers and per-language code generator managers, which the
 * rest of the designer then queries by name or class. read() runs four readers in a fixed order,
 * and each reader scans the direct children of the root element. Plugin classes are found through
 * the Designer's class lookup and mostly created only when a factory is asked for an instance.
 * License checks also go through the Designer, using keys built from the composer license prefix.
 * Unlicensed format plugins are dropped, and unlicensed languages get no code generator manager.
 */
package com.ixnodor.transform.design.composer;

import com.ixnodor.transform.design.CartridgeContextProvider;
import com.ixnodor.transform.design.CompoundDesignElement;
import com.ixnodor.transform.design.DefaultMessageInitializer;
import com.ixnodor.transform.design.ExternalMessage;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.IMessageCatalog;
import com.ixnodor.transform.design.InputFormat;
import com.ixnodor.transform.design.MessageInitializer;
import com.ixnodor.transform.design.OutputFormat;
import com.ixnodor.transform.design.ReadWriteEnum;
import com.ixnodor.transform.design.VersionInfo;
import com.ixnodor.transform.design.app.DesignPerspective;
import com.ixnodor.transform.design.app.Designer;
import com.ixnodor.transform.design.codegen.CGManager;
import com.ixnodor.transform.design.serial.DesignElementSerialManager;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.ixnodor.transform.util.xml.XMLUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class reads the designer configuration document. It contains information about
 * the formats (external message, input format, output format) plugins as well as
 * the code generators. It also allows retrieving the plug in information.
 */ 
public class CartridgeDesigner {

    /**
     * One shared logger for all instances, registered under the designer application package name
     * rather than this package.
     */
    static Log         log                           = LogFactory.getLog("com.ixnodor.transform.design.app");

    private static final String CARTRIDGE_CONTEXT_PROVIDER  = "CartridgeContext";

    /**
     * License key constants: the composer prefix is the base for per-format and per-language keys,
     * so a format named "Xml" is checked under the prefix followed by "xml".
     */
    public static final String VOLANTE_COMPOSER_LIC = "volante.composer";
    public static final String VOLANTE_LIC_PREFIX = "volante.";
    public static final String VOLANTE_COMPOSER_LIC_PREFIX = VOLANTE_LIC_PREFIX + "composer.";

    /**
     * Child tags of an ExternalFormat element: the message initializer class and comma-separated
     * feature lists to add or remove.
     */
    private static final String INIT_CLASS_TAG      = "InitClass";
    private static final String FEATURES_TAG        = "Features";
    private static final String FEATURES_REMOVE_TAG        = "Features-Remove";
    
    protected static final String NAME_TAG               = "Name";
    protected static final String CLASS_TAG              = "Class";
    private static final String IMAGE_TAG              = "image";
    private static final String SERIAL_CLASS_TAG        = "SerialClass";
    protected static final String NAME_ATTRIB            = "name";
    private static final String LICENSE_ATTRIB            = "license";
    private static final String VERSION_ATTRIB            = "version";
    private static final String TYPE_ATTRIB               = "type";
    private static final String FORMAT_TAG               = "Format";
    private static final String EXTERNAL_FORMAT_TAG      = "ExternalFormat";
    private static final String INPUT_FORMAT_TAG         = "InputFormat";
    private static final String OUTPUT_FORMAT_TAG        = "OutputFormat";
    private static final String PROPERTY_TAG             = "property";
    private static final String MESSAGE_CATALOG_TAG      = "MessageCatalog"; 
    protected static final String DESIGN_ELEMENT_TAG     = "DesignElement"; 
    private static final String CODE_GENERATOR_TAG  ="CodeGenerator";
    private static final String LANGUAGE_ATTRIB           = "language";
    private static final String CODEGEN_TAG               = "CodeGen";
    private static final String CODEGEN_CLASS_TAG    ="CodegenClass";
    private static final String DESCRIPTION_TAG = "description";

    private Designer designer;
    private DesignPerspective perspective;
    
    /**
     * Version info is taken from the designer at construction, so designer must not be null here.
     */
    public CartridgeDesigner(DesignPerspective perspective, Designer designer) {
        this.designer = designer;
        this.perspective = perspective;
        this.versionInfo = designer.getDesignerVersionInfo();
    }
    
    /**
     * formatPlugins ends up as the same list object as the source's, so changes through either
     * instance affect both. Those FormatPlugin objects stay inner instances of the source, so
     * their class lookups and license calls still go through the source's designer. Code generator
     * managers are rebuilt per language and added to this map, replacing any entry for the same
     * language and keeping others. Importers and context providers are left as they are.
     */
    public void copyFrom(CartridgeDesigner from) {
        // note here that the format plugins are shared with the source instance,
        // so this only makes a 1 level deep copy.
        // caution when the user of this cloned instance modifies things.
        formatPlugins = from.formatPlugins;
        Iterator it = from.cgmanagers.keySet().iterator();
        while (it.hasNext()) {
            String language = (String) it.next();
            CGManager cgManager = (CGManager) from.cgmanagers.get(language);
            // The rebuilt manager is bound to this instance rather than the source, so its later
            // lookups go through this designer wrapper.
            CGManager copyCGmanager = new CGManager(this, language, cgManager.getCodeGeneratorClassName(), cgManager.getVersionInfo(), cgManager.getImage());
            cgmanagers.put(language, copyCGmanager);
        }
    }
    
    /**
     * Matches "composer" in any case and returns the plain prefix plus the component as given, so
     * "Composer" yields the prefix plus "Composer". Any other component gets the composer prefix
     * with no case change, unlike checkPluginLicense, which lowercases. A null component throws
     * NullPointerException.
     */
    public static String getLicenseNameFor(String component) {
        if (component.equalsIgnoreCase("composer")) {
            return VOLANTE_LIC_PREFIX + component;
        } else {
            return VOLANTE_COMPOSER_LIC_PREFIX + component;
        }
    }
    
    public Designer getDesigner() {
        return designer;
    }

    public SerializationContext createSerializationContext(IDesignElement elm) {
        return perspective.createSerializationContext(elm);
    }

    public DesignPerspective getPerspective() {
        return perspective;
    }

    public DesignElementSerialManager getDesignElementSerialManager() {
        return designer.getDesignElementSerialManager();
    }
    
    /**
     * Wraps one CartridgeContext element; unlike format factories, the provider instance is
     * created while the element is read, not on first use.
     */
    public class CartridgeContextProviderPlugin {

        CartridgeContextProvider provider;
        String providerName;
        String description;
        VersionInfo versionInfo;

        /**
         * DOM getAttribute returns an empty string for a missing attribute, so the length check is
         * what applies the "1.0.0" default. A class that cannot be found throws to
         * readInternalMessageProviders, which logs it and skips this plugin. Instantiation
         * failures are only printed and leave provider null, yet the plugin is still registered.
         */
        void read(Element formatElm) throws ClassNotFoundException {
            providerName = formatElm.getAttribute(NAME_ATTRIB);
            String versionName = formatElm.getAttribute(VERSION_ATTRIB);
            if (versionName == null || versionName.length() == 0) {
                log.warn("Version not specified for " + providerName);
                versionName = "1.0.0";
            }
            log.debug(providerName + " : " + versionName);
            versionInfo = new VersionInfo(versionName);
            description = XMLUtils.getSingleChildElementValue(formatElm, DESCRIPTION_TAG);
            String clsName = XMLUtils.getNormalizedSingleChildElementValue(formatElm, CLASS_TAG);
            
            if (clsName != null) {
                Class cls = findClass(clsName);
                try {
                    provider = (CartridgeContextProvider) cls.newInstance();
                    // The provider gets the designer right after creation and before any caller
                    // can reach it through getProvider.
                    provider.setDesigner(designer);
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        
        public String getDescription() {
            return description;
        }

        public CartridgeContextProvider getProvider() {
            return provider;
        }

        public String getProviderName() {
            return providerName;
        }

        public VersionInfo getVersionInfo() {
            return versionInfo;
        }
        
    }

    /**
     * Holds everything read from one Format element: up to four optional factories that share the
     * plugin's name, version and description, plus a plugin-level properties table and the
     * importers declared inside the format.
     */
    public class FormatPlugin  {

        String formatName;
        String description;
        VersionInfo versionInfo;
        ExternalMessageFactory externalMessageFactory;
        InputFormatFactory inputFormatFactory;
        OutputFormatFactory outputFormatFactory;
        MessageCatalogFactory messageCatalogFactory;
        Properties properties;

        FormatPlugin() {
        }

        public ExternalMessageFactory getExternalMessageFactory() {
            return externalMessageFactory;
        }

        public InputFormatFactory getInputFormatFactory() {
            return inputFormatFactory;
        }

        public OutputFormatFactory getOutputFormatFactory() {
            return outputFormatFactory;
        }

        public MessageCatalogFactory getMessageCatalogFactory() {
            return messageCatalogFactory;
        }

        public Properties getProperties() {
            return properties;
        }

        public String getName() {
            return formatName;
        }

        public VersionInfo getVersionInfo() {
            return versionInfo;
        }
        
        /**
         * Looked up through getPluginLicenseExpiry, which lowercases the name just as
         * checkPluginLicense does.
         */
        public java.util.Date getLicenseExpiry() {
            return getPluginLicenseExpiry(formatName);
        }
        
        public List<FileImporterFactory> getFileImporterFactories(){
        	return fileImporterFactories;
        }

        /**
         * The return value is the plugin license result, and readFormats keeps the plugin only
         * when it is true. Factories are built only for the child sections present. Each gets the
         * shared version info and description, and no class is loaded at this point.
         */
        boolean read(Element formatElm) throws ClassNotFoundException {
            formatName = formatElm.getAttribute(NAME_ATTRIB);
            String versionName = formatElm.getAttribute(VERSION_ATTRIB);
            String licensedStr = formatElm.getAttribute(LICENSE_ATTRIB);
            boolean licensed = true;
            if (licensedStr.equals("false")) {
                licensed = false;
            }
            if (versionName == null || versionName.length() == 0) {
                log.warn("Version not specified for " + formatName);
                versionName = "1.0.0";
            }
            boolean pluginHasLicense = checkPluginLicense(formatName);
            if (!pluginHasLicense) {
            	pluginHasLicense = checkPluginLicense(formatName);
            }
            String licMes = pluginHasLicense?" licensed":" no license";
            log.debug(formatName + " : " + versionName + licMes);
            // Version info is built once here and passed to every factory below, so all products
            // of one plugin carry the same version.
            versionInfo = new VersionInfo(versionName);
            description = XMLUtils.getSingleChildElementValue(formatElm, DESCRIPTION_TAG);
            properties = readProperties(formatElm);
            Element externalMessageElm = XMLUtils.getSingleChildElement(formatElm, EXTERNAL_FORMAT_TAG);
            if (externalMessageElm != null) {
                String clsName = XMLUtils.getNormalizedSingleChildElementValue(externalMessageElm, CLASS_TAG);
                String initClsName = XMLUtils.getNormalizedSingleChildElementValue(externalMessageElm, INIT_CLASS_TAG);
                String featureStr = XMLUtils.getNormalizedSingleChildElementValue(externalMessageElm, FEATURES_TAG);
                // An empty or missing Features value becomes null rather than an empty array, so
                // callers of getFeatures and getFeaturesRemove must handle null.
                String[] features = StringUtils.isEmpty(featureStr)?null:StringUtils.split(featureStr,",");
                String removeFeatureStr = XMLUtils.getNormalizedSingleChildElementValue(externalMessageElm, FEATURES_REMOVE_TAG);
                String[] removeFeatures = StringUtils.isEmpty(removeFeatureStr)?null:StringUtils.split(removeFeatureStr,",");
                // The external message factory is created whenever the ExternalFormat element
                // exists, even without a Class child. The input, output and catalog factories
                // below require a class name.
                externalMessageFactory = new ExternalMessageFactory(formatName, clsName, initClsName, features, removeFeatures, versionInfo, description);
                // setLicensed also pushes the license state to the designer's element info for
                // this class name.
                externalMessageFactory.setLicensed(pluginHasLicense);
            }
            Element inputformatElm = XMLUtils.getSingleChildElement(formatElm, INPUT_FORMAT_TAG);
            if (inputformatElm != null) {
                String clsName = XMLUtils.getNormalizedSingleChildElementValue(inputformatElm, CLASS_TAG);
                if (clsName != null) {
                    inputFormatFactory = new InputFormatFactory(formatName, clsName, versionInfo, description);
                }
            }
            Element outputformatElm = XMLUtils.getSingleChildElement(formatElm, OUTPUT_FORMAT_TAG);
            if (outputformatElm != null) {
                // Uses the plain child value here, where the external and input format sections
                // use the normalized one.
                String clsName = XMLUtils.getSingleChildElementValue(outputformatElm, CLASS_TAG);
                if (clsName != null) {
                    outputFormatFactory = new OutputFormatFactory(formatName,
                            clsName,
                            versionInfo,
                            description);
                }
            }
            Element messageCatalogElm = XMLUtils.getSingleChildElement(formatElm, MESSAGE_CATALOG_TAG);
            if (messageCatalogElm != null) {
                String clsName = XMLUtils.getSingleChildElementValue(messageCatalogElm, CLASS_TAG);
                // Catalog properties come from property children of the MessageCatalog element and
                // are separate from the plugin-level properties read above.
                Properties catalogProperties = readProperties(messageCatalogElm);
                if (clsName != null) {
                    messageCatalogFactory = new MessageCatalogFactory(formatName,
                            clsName,
                            versionInfo,
                            description,
                            catalogProperties);
                }
            }
            
            // Importer elements nested in a Format go to this plugin's own list, not to the
            // designer-wide list filled by readImporters.
            NodeList importers = XMLUtils.getChildElementsByTagName(formatElm, "Importer");
            for (int i = 0; i < importers.getLength(); i++) {
                Element item = (Element)importers.item(i);
                String name = XMLUtils.getSingleChildElementValue(item, NAME_TAG);
                String clsName = XMLUtils.getSingleChildElementValue(item, CLASS_TAG);
                addFileImporter(name, clsName);
            }

            return pluginHasLicense;
        }

        public FileImporterFactory addFileImporter(String name, String className) {
            FileImporterFactory fileImporterFactory = new FileImporterFactory(name, className);
            fileImporterFactories.add(fileImporterFactory);
            return fileImporterFactory;
        }

        /**
         * Reads the name and value attributes of each direct property child. Despite the parameter
         * name, it is used for both the Format element and the MessageCatalog element. A missing
         * attribute gives an empty string, and a repeated name keeps the last value.
         */
        private Properties readProperties(Element messageCatalogElm) {
            NodeList props = XMLUtils.getChildElementsByTagName(messageCatalogElm, PROPERTY_TAG);
            Properties properties = new Properties();
            for (int i = 0; i < props.getLength(); i++) {
                Element elm = (Element) props.item(i);
                String name = elm.getAttribute(NAME_ATTRIB);
                String value = elm.getAttribute("value");
                properties.put(name, value);
            }
            return properties;
        }
        
        
        /**
         * Initialized at declaration, so the list exists before read adds nested importers to it.
         */
        List<FileImporterFactory> fileImporterFactories = new ArrayList<FileImporterFactory>();
    }

    /**
     * Feature keys use the composer prefix plus "feature." and the feature name with no case
     * change, so "diff" is checked as prefix + "feature.diff".
     */
    public boolean checkFeatureLicense(String feature) {
    	return designer.checkLicense("volante.composer.feature."+feature);
	}
    
    /**
     * The format name is lowercased, so "Xml" and "XML" map to the same license key. A null name
     * throws NullPointerException.
     */
    public boolean checkPluginLicense(String formatName) {
        return designer.checkLicense(VOLANTE_COMPOSER_LIC_PREFIX + formatName.toLowerCase());
    }
    
    private Date getPluginLicenseExpiry(String formatName) {
        return designer.getLicenseExpiry(VOLANTE_COMPOSER_LIC_PREFIX + formatName.toLowerCase());
    }
    
    /**
     * Base factory for format design elements: stores the class name and loads the class only when
     * first needed. The license flag defaults to true until setLicensed is called.
     */
    public class FormatFactory {

        String name;
        String className;
        Class classObj;
        String description;
        VersionInfo versionInfo;

        /**
         * No class lookup happens in the constructor; resolution is deferred to getTargetClass.
         */
        FormatFactory(String name, String className, VersionInfo versionInfo, String description)
                                                                         throws ClassNotFoundException {
            this.name = name;
            this.className = className;
            this.versionInfo = versionInfo;
            this.description = description;
        }

        public String getName() {
            return name;
        }

        /**
         * The resolved class is cached after the first successful lookup. A failed lookup leaves
         * the cache empty, so the next call tries again.
         */
        public Class getTargetClass() throws ClassNotFoundException {
            if (classObj == null) {
                classObj = findClass(className);
            }
            return classObj;
        }
        
        public String toString() {
            return name;
        }

        public String getDescription() {
            return description;
        }
        
        /**
         * Returns a new instance of a class this factory creates.
         */
        public CompoundDesignElement newInstance() throws InstantiationException,
                                                   IllegalAccessException,
                                                   ClassNotFoundException {
            // The target class needs an accessible no-arg constructor and must be a
            // CompoundDesignElement, or the cast fails. Each new instance is stamped with the
            // plugin's version info.
            CompoundDesignElement obj = (CompoundDesignElement) getTargetClass().newInstance();
            obj.setVersionInfo(versionInfo);
            return obj;
        }

        /**
         * Compares exact runtime class identity, so an instance of a subclass does not match.
         */
        boolean isSameClass(IDesignElement elm) throws ClassNotFoundException {
            if (elm.getClass() == getTargetClass()) {
                return true;
            }
            return false;
        }
        
        /**
         * Compares class names as strings without loading the class; getFormatFactoryForClass
         * relies on this so that a search never triggers class loading.
         */
        boolean isSameClass(String clsName) {
            return className.equals(clsName);
        }

        public VersionInfo getVersionInfo() {
            return versionInfo;
        }
        
        public boolean isLicensed() {
            return licensed;
        }

        /**
         * A grant always reaches the designer's element info. A denial reaches it only when that
         * info has no explicit license attribute, so an explicit setting on the element wins over
         * a denial at plugin level. If the class name is not registered with the designer, only
         * this factory's flag changes.
         */
        public void setLicensed(boolean licensed) {
            this.licensed = licensed;
            Designer.DesignElementInfo designElementInfo = getDesignElementInfoByClassNameIgnoreLicense(className);
            if (designElementInfo != null) {
                if (licensed) {
                    designElementInfo.setLicensed(licensed);
                } else if (!designElementInfo.isLicenseAttributeSet()) {
                    designElementInfo.setLicensed(licensed);
                }
            }
        }

        boolean licensed = true;
    }

    /**
     * Creates at most one catalog per factory on demand, names it after the format and initializes
     * it with the catalog properties read from configuration.
     */
    public class MessageCatalogFactory {

        IMessageCatalog messageCatalog;
        String name;
        String className;
        Class classObj;
        String description;

        MessageCatalogFactory(String name, String className, VersionInfo versionInfo, String description,
                Properties props) throws ClassNotFoundException {
            this.name = name;
            this.className = className;
            this.description = description;
            this.props = props;
        }

        /**
         * On the first call the catalog is created, named and initialized. A creation failure is
         * printed, null is returned and the next call tries again.
         */
        public IMessageCatalog getMessageCatalog() {
            if (messageCatalog == null) {
                try {
                    messageCatalog = (IMessageCatalog) newInstance();
                    messageCatalog.setName(name);
                    messageCatalog.init(props);
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return messageCatalog;
        }

        public String getName() {
            return name;
        }

        public Class getTargetClass() throws ClassNotFoundException {
            if (classObj == null) {
                classObj = findClass(className);
            }
            return classObj;
        }
        
        public String toString() {
            return name;
        }

        public String getDescription() {
            return description;
        }
        
        public Object newInstance() throws InstantiationException,
                                                   IllegalAccessException,
                                                   ClassNotFoundException {
            return getTargetClass().newInstance();
        }

        private Properties props;

    }
    
    /**
     * Describes one Importer entry, a name plus class name. It creates and caches a single
     * FormatImporter on first request.
     */
    public class FileImporterFactory {

        private FormatImporter formatImporter;
        private Class classObj;
        String itemName;
        String fileImporterClassName;
        String description;

        public FileImporterFactory(String itemName, String fileImporterClassName) {
            this.itemName = itemName;
            this.fileImporterClassName = fileImporterClassName;
        }

        public String getItemName() {
            return itemName;
        }

        public String getFileImporterClassName() {
            return fileImporterClassName;
        }

        /**
         * Returns the cached importer. If creation or the cast fails, the error is printed, null
         * is returned and the next call tries again.
         */
        public FormatImporter getFormatImporter() {
            if (formatImporter == null) {
                try {
                    formatImporter = (FormatImporter) newInstance();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return formatImporter;
        }
        
        public String getName() {
            return itemName;
        }

        public Class getTargetClass() throws ClassNotFoundException {
            if (classObj == null) {
                classObj = findClass(fileImporterClassName);
            }
            return classObj;
        }
        
        public String toString() {
            return itemName;
        }

        public String getDescription() {
            return description;
        }
        
        public Object newInstance() throws InstantiationException,
                                                   IllegalAccessException,
                                                   ClassNotFoundException {
            return getTargetClass().newInstance();
        }
    }
    
    /**
     * Factory for external message definitions, also carrying the optional message initializer
     * class and the feature lists from configuration.
     */
    public class ExternalMessageFactory extends FormatFactory {

        ExternalMessageFactory(String name, String className, String messageInitializerClassName, String[] features, String[] removeFeatures, VersionInfo versionInfo, String description)
                                                                                                      throws ClassNotFoundException {
            super(name, className,versionInfo, description);
            this.messageInitializerClassName = messageInitializerClassName;
            this.features = features;
            this.removeFeatures = removeFeatures;
        }
        
        /**
         * When this factory is marked unlicensed, the new message's fields format is set to
         * read-only. Each message records the format name as its standard.
         */
        public ExternalMessage newExternalMessage() throws InstantiationException, IllegalAccessException, ClassNotFoundException {
            ExternalMessage obj = (ExternalMessage) super.newInstance();
        	
            if (!isLicensed()) {
            	obj.getFieldsFormat().setReadWriteState(ReadWriteEnum.READ);
            }
        	obj.setStandard(getName());
            return obj;
        }
        
        /**
         * When no InitClass was configured, a DefaultMessageInitializer is used. Either way the
         * initializer is created once and reused. If lookup or instantiation throws, nothing is
         * cached and the next call tries again.
         */
        public MessageInitializer getMessageInitializer() throws IllegalAccessException, InstantiationException, ClassNotFoundException {
            if (messageInit == null) {
            	if (messageInitializerClassName != null) {
	                Class formatInitCls = findClass(messageInitializerClassName);
	                messageInit = (MessageInitializer) formatInitCls.newInstance();
            	} else {
            		messageInit = new DefaultMessageInitializer();
            	}
            }
            return messageInit;
        }

        public String[] getFeatures() {
			return features;
		}

        public String[] getFeaturesRemove() {
			return removeFeatures;
		}

        private String messageInitializerClassName;

		private MessageInitializer messageInit;
		String[] features;
		String[] removeFeatures;
    }

    public class InputFormatFactory extends FormatFactory {

        InputFormatFactory(String name, String className, VersionInfo versionInfo, String description)
                                                                               throws ClassNotFoundException {
            super(name, className, versionInfo, description);
        }
        
        public InputFormat newInputFormat() throws InstantiationException, IllegalAccessException, ClassNotFoundException {
            return (InputFormat) super.newInstance();
        }
    }

    public class OutputFormatFactory extends FormatFactory {
        
        OutputFormatFactory(String name, String className, VersionInfo versionInfo, String description)
                                                                                throws ClassNotFoundException {
            super(name, className, versionInfo, description);
        }
        
        public OutputFormat newOutputFormat() throws InstantiationException, IllegalAccessException, ClassNotFoundException {
            return (OutputFormat) super.newInstance();
        }
    }

    /**
     * Every class lookup by plugins and factories goes through here to the designer, so they all
     * use the designer's class resolution.
     */
    public Class findClass(String className) throws ClassNotFoundException {
        return designer.findClass(className);
    }

    public Designer.DesignElementInfo getDesignElementInfo(IDesignElement elm) {
        return designer.getDesignElementInfo(elm);
    }
    
    public Designer.DesignElementInfo getDesignElementInfo(String name) {
        return designer.getDesignElementInfo(name);
    }
    
    /**
     * Hides element infos whose license flag is false by returning null. The designer's result is
     * used directly, so the class name must be registered there.
     */
    public Designer.DesignElementInfo getDesignElementInfoByClassName(String name) {
        Designer.DesignElementInfo designElementInfo = designer.getDesignElementInfoByClassName(name);
        if (designElementInfo.isLicensed()) {
            return designElementInfo;
        } else {
            return null;
        }
    }
    
    /**
     * Returns the info whatever its license state; FormatFactory.setLicensed needs this to update
     * entries that are currently unlicensed.
     */
    public Designer.DesignElementInfo getDesignElementInfoByClassNameIgnoreLicense(String name) {
        Designer.DesignElementInfo designElementInfo = designer.getDesignElementInfoByClassName(name);
        return designElementInfo;
    }
    
    public Designer.DesignElementInfo removeDesignElementInfoByClassName(String name) {
        return designer.removeDesignElementInfoByClassName(name);
    }

    /**
     * Any Throwable that escapes a reader is logged and stops the readers after it. Calling read
     * again appends to the lists, so the same entries can appear twice, while a code generator
     * language already in the map keeps its first manager.
     */
    public void read(Document doc) {
        try {
            readFormats(doc);
            readImporters(doc);
            readInternalMessageProviders(doc);
            readCodeGenerator(doc);
        } catch (Throwable t) {
            logError("Error reading designer information. Error in 'Designer'.", t);
        }
    }

    /**
     * Top-level Importer children fill the designer-wide importer list. A failure in one entry is
     * logged and the remaining entries are still read.
     */
    private void readImporters(Document doc) {
        Element rootElm = doc.getDocumentElement();
        NodeList formatList = XMLUtils.getChildElementsByTagName(rootElm, "Importer");
        for (int i = 0; i < formatList.getLength(); i++) {
            try {
                Element item = (Element)formatList.item(i);
                String name = XMLUtils.getSingleChildElementValue(item, NAME_TAG);
                String clsName = XMLUtils.getSingleChildElementValue(item, CLASS_TAG);
                FileImporterFactory fileImporterFactory = new FileImporterFactory(name, clsName);
                fileImporterFactories.add(fileImporterFactory);
            } catch (Throwable t) {
                logError("Error reading format plug-in information.", t);
            }
        }
    }

    /**
     * A CartridgeContext element whose class cannot be found is skipped. One whose provider fails
     * to instantiate is still added, with a null provider.
     */
    private void readInternalMessageProviders(Document doc) {
        Element rootElm = doc.getDocumentElement();
        NodeList formatList = XMLUtils.getChildElementsByTagName(rootElm, CARTRIDGE_CONTEXT_PROVIDER);
        for (int i = 0; i < formatList.getLength(); i++) {
            try {
                Element formatElm = (Element) formatList.item(i);
                CartridgeContextProviderPlugin plugin = new CartridgeContextProviderPlugin();
                plugin.read(formatElm);
                cartridgeContextProviders.add(plugin);
            } catch (Throwable t) {
                logError("Error reading format plug-in information.", t);
            }
        }
    }

    /**
     * Only plugins whose read reports a license are kept. Unlicensed or failing formats are absent
     * from every lookup below.
     */
    void readFormats(Document doc) {
        Element rootElm = doc.getDocumentElement();
        NodeList formatList = XMLUtils.getChildElementsByTagName(rootElm, FORMAT_TAG);
        for (int i = 0; i < formatList.getLength(); i++) {
            try {
                Element formatElm = (Element) formatList.item(i);
                FormatPlugin plugin = new FormatPlugin();
                if (plugin.read(formatElm)) {
                    formatPlugins.add(plugin);
                }
            } catch (Throwable t) {
                logError("Error reading format plug-in information.", t);
            }
        }
    }

    /**
     * Handles CodeGenerator elements. Only the inner CodeGen loop catches errors, so a failure
     * outside it stops the rest of the generators and is caught by read.
     */
    public void readCodeGenerator(Document doc) {
        //Scan the list of CodeGenerator
        Element rootElm = doc.getDocumentElement();
        NodeList codegeneratorList = XMLUtils.getChildElementsByTagName(rootElm, CODE_GENERATOR_TAG);
        for (int i = 0; i < codegeneratorList.getLength(); i++) {
            Element codegeneratorNode = (Element)codegeneratorList.item(i);
            String language = codegeneratorNode.getAttribute(LANGUAGE_ATTRIB);
            String version = codegeneratorNode.getAttribute(VERSION_ATTRIB);
            String langCGClsName =
                XMLUtils.getNormalizedSingleChildElementValue(codegeneratorNode, CLASS_TAG);
            String langImage = XMLUtils.getNormalizedSingleChildElementValue(codegeneratorNode, IMAGE_TAG);
            // getAttribute returns an empty string rather than null for a missing attribute, so
            // the empty-string test is the check that applies. An element without a Class child is
            // skipped as well.
            if (language != null && langCGClsName != null && !language.equals("")) {
                //creates a new CGManager if none exists yet for the language
                CGManager cgmanager= getCGManager(language);
                if (cgmanager == null) {
                    VersionInfo versionInfo = new VersionInfo(version);
                    cgmanager = new CGManager(this, language, langCGClsName, versionInfo, langImage);
                    // The license check comes after the manager is built. An unlicensed language
                    // is never stored, and its CodeGen children are not read. The language is used
                    // without lowercasing, so "Java" is checked as the prefix plus "Java".
                    if (!designer.checkLicense(VOLANTE_COMPOSER_LIC_PREFIX + language)) {
                        log.debug(language + " not licensed");
                        continue;
                    }
                    cgmanagers.put(language, cgmanager);
                } else {
                    // A repeated definition for a known language keeps the first manager. Its
                    // CodeGen entries are still added to that manager below, whether the class
                    // name matches or only a warning is logged.
                    if (cgmanager.getCodeGeneratorClassName().equals(langCGClsName)) {
                        // do nothing;
                    } else {
                        log.warn("Codegenerator class for language " + language + " inconsistently specified");
                        log.warn("Second definition of Codegenerator class " + langCGClsName + " ignored");
                    }
                }
                //Scan the list of CodeGen
                NodeList codegenList =
                    XMLUtils.getChildElementsByTagName(codegeneratorNode, CODEGEN_TAG);
                for (int j = 0; j < codegenList.getLength(); j++) {
                    try {
                        Element codegenNode = (Element)codegenList.item(j);
                        //Retrieve content
                        String clsName =
                            XMLUtils.getNormalizedSingleChildElementValue(codegenNode, CLASS_TAG);
        
                        //Scan list of such Codegeneratorclass files
                        NodeList codegenClassList =
                            XMLUtils.getChildElementsByTagName(codegenNode, CODEGEN_CLASS_TAG);
                        for (int k = 0; k < codegenClassList.getLength(); k++) {
                            Element codegenClassNode = (Element)codegenClassList.item(k);
        
                            //get name of the code generator class
                            String cgClsName = XMLUtils.getElementText(codegenClassNode);
                            // The element text is normalized before use as a class name.
                            cgClsName = XMLUtils.normalize(cgClsName);
                            //Get the types of the codegenClass
                            String cgType = codegenClassNode.getAttribute(TYPE_ATTRIB);
                            // A missing or blank type attribute is passed on as null, not as an
                            // empty or whitespace string.
                            if (cgType == null || cgType.trim().length() == 0) {
                                cgType = null;
                            }
                            cgmanager.addCGClass(clsName, cgClsName, cgType);
                        }
        
                    } catch (Throwable t) {
                        // Errors here are logged at info level and skip only this CodeGen entry.
                        logInfo("Error reading code generator information.", t);
                    }
                }
            }
        }
    }

    /**
     * Builds a new list on each call holding only licensed external message factories, in the
     * order the plugins were read.
     */
    public List getExternalMessages() {
        List externalMessages = new ArrayList();
        for (int i = 0; i < formatPlugins.size(); i++) {
            FormatPlugin plugin = (FormatPlugin) formatPlugins.get(i);
            ExternalMessageFactory externalMessageFactory = plugin.getExternalMessageFactory();
            if (externalMessageFactory != null && externalMessageFactory.isLicensed()) {
                externalMessages.add(externalMessageFactory);
            }
        }
        return externalMessages;
    }
    
    /**
     * Searches only the licensed list with a case-sensitive name match and returns the first
     * match, or null.
     */
    public ExternalMessageFactory getExternalMessage(String name) {
        List messages = getExternalMessages();
        for (int i = 0; i < messages.size(); i++) {
            ExternalMessageFactory externalMessageFactory = (ExternalMessageFactory) messages.get(i);
            if (externalMessageFactory.getName().equals(name)) {
                return externalMessageFactory;
            }
        }
        return null;
    }

    /**
     * Unlike getExternalMessages, input factories are not filtered by license here; plugins
     * without an input section are skipped.
     */
    public List getInputFormats() {
        List inputFormats = new ArrayList();
        for (int i = 0; i < formatPlugins.size(); i++) {
            FormatPlugin plugin = (FormatPlugin) formatPlugins.get(i);
            if (plugin.getInputFormatFactory() != null) {
                inputFormats.add(plugin.getInputFormatFactory());
            }
        }
        return inputFormats;
    }

    public List getOutputFormats() {
        List outputFormats = new ArrayList();
        for (int i = 0; i < formatPlugins.size(); i++) {
            FormatPlugin plugin = (FormatPlugin) formatPlugins.get(i);
            if (plugin.getOutputFormatFactory() != null) {
                outputFormats.add(plugin.getOutputFormatFactory());
            }
        }
        return outputFormats;
    }

    /**
     * Takes the first plugin with this exact name that has a catalog factory. Null means no match,
     * or that creating the catalog failed.
     */
    public IMessageCatalog getMessageCatalog(String name) {
        for (int i = 0; i < formatPlugins.size(); i++) {
            FormatPlugin plugin = (FormatPlugin) formatPlugins.get(i);
            if (plugin.getName().equals(name)) {
                if (plugin.getMessageCatalogFactory() != null) {
                    return plugin.getMessageCatalogFactory().getMessageCatalog();
                }
            }
        }
        return null;
    }

    /**
     * Returns the first plugin whose name matches exactly, or null.
     */
    public FormatPlugin getFormatPlugin(String name) {
        for (int i = 0; i < formatPlugins.size(); i++) {
            FormatPlugin plugin = (FormatPlugin) formatPlugins.get(i);
            if (plugin.getName().equals(name)) {
                return plugin;
            }
        }
        return null;
    }

    public List getMessageCatalogs() {
        List messageCatalogs = new ArrayList();
        for (int i = 0; i < formatPlugins.size(); i++) {
            FormatPlugin plugin = (FormatPlugin) formatPlugins.get(i);
            if (plugin.getMessageCatalogFactory() != null) {
                messageCatalogs.add(plugin.getMessageCatalogFactory());
            }
        }
        return messageCatalogs;
    }
    
    /**
     * A matching name can still return null when that provider failed to instantiate. Only the
     * first provider with the name is considered.
     */
    public CartridgeContextProvider getCartridgeContextProvider(String standard) {
        for (int i = 0; i < cartridgeContextProviders.size(); i++) {
            CartridgeContextProviderPlugin plugin = (CartridgeContextProviderPlugin) cartridgeContextProviders.get(i);
            if (plugin.getProviderName().equals(standard)) {
                return plugin.getProvider();
            }
        }
        return null;
    }
    
    /**
     * Returns the live designer-wide list of top-level importers; importers declared inside a
     * Format are reached through their FormatPlugin.
     */
    public List<FileImporterFactory> getFileImporterFactories() {
        return fileImporterFactories;
    }

    public List getCartridgeContextProviders() {
        List providers = new ArrayList();
        for (int i = 0; i < cartridgeContextProviders.size(); i++) {
            CartridgeContextProviderPlugin plugin = (CartridgeContextProviderPlugin) cartridgeContextProviders.get(i);
            if (plugin.getProvider() != null) {
                providers.add(plugin.getProvider());
            }
        }
        return providers;
    }

    /**
     * The live list is returned, so changes by callers also reach any instance that shares it
     * through copyFrom.
     */
    public List getFormatPlugins() {
        return formatPlugins;
    }
    
    /**
     * Copies the managers into a new list on each call. The order follows Hashtable iteration and
     * is unspecified.
     */
    public List getCodeGenerators() {
        List toRet = new ArrayList();
        toRet.addAll(cgmanagers.values());
        return toRet;
    }
    
    public CGManager getCGManager(String language) {
        return (CGManager) cgmanagers.get(language);
    }
    
    /**
     * Array snapshot of the managers, with the same unspecified order as getCodeGenerators.
     */
    public CGManager[] getAllCGManagers() {
        return (CGManager[])cgmanagers.values().toArray(new CGManager[cgmanagers.size()]);
    }

    /**
     * Resolves a design element name through the designer to a class name, then to the factory
     * declaring that class. Message catalog factories are not part of this search.
     */
    public FormatFactory getFormatFactory(String name) {
        Designer.DesignElementInfo info = designer.getDesignElementInfo(name);
        if (info != null) {
            return getFormatFactoryForClass(info.getClassName());
        } else {
            return null;
        }
    }

    /**
     * Within each plugin the external, input and output factories are checked in that order, and
     * the first match across plugins in list order wins.
     */
    public FormatFactory getFormatFactoryForClass(String className) {
        for (int i = 0; i < formatPlugins.size(); i++) {
            FormatPlugin plugin = (FormatPlugin) formatPlugins.get(i);
            FormatFactory factory = plugin.getExternalMessageFactory();
            if (factory != null && factory.isSameClass(className)) {
                return factory;
            }
            factory = plugin.getInputFormatFactory();
            if (factory != null && factory.isSameClass(className)) {
                return factory;
            }
            factory = plugin.getOutputFormatFactory();
            if (factory != null && factory.isSameClass(className)) {
                return factory;
            }
        }
        return null;
    }

    /**
     * Uses the element's exact runtime class name, so an element whose class no factory declares
     * gets null.
     */
    public VersionInfo getInstalledVersionInfo(IDesignElement elm) {
        FormatFactory factory = getFormatFactoryForClass(elm.getClass().getName());
        if (factory != null) {
            return factory.getVersionInfo();
        }
        return null;
    }

    /**
     * Formats the message with the throwable's class and message, e.g. message + " Error Message :
     * java.lang.ClassNotFoundException:x.Y". The stack trace is written only at debug level.
     */
    protected void logError(String message, Throwable t) {
        log.error(message
                + " Error Message : "
                + t.getClass().getName()
                + (t.getMessage() == null ? "" : (":" + t.getMessage())));
        log.debug("Stack Trace:", t);
    }

    /**
     * Same format as logError at info level, used for failures that skip only part of a
     * definition.
     */
    protected void logInfo(String message, Throwable t) {
        log.info(message
                + " Info Message : "
                + t.getClass().getName()
                + (t.getMessage() == null ? "" : (":" + t.getMessage())));
        log.debug("Stack Trace:", t);
    }

    VersionInfo getVersionInfo() {
        return versionInfo;
    }

    /**
     * A Hashtable rejects null keys and values, which readCodeGenerator respects by requiring a
     * non-empty language. Keys are the language attribute exactly as written.
     */
    private Map cgmanagers = new Hashtable();
    private List formatPlugins = new ArrayList();
    private List cartridgeContextProviders = new ArrayList();
    private List<FileImporterFactory> fileImporterFactories = new ArrayList<FileImporterFactory>();
    /**
     * Set from the designer in the constructor; copyFrom does not change it.
     */
    VersionInfo versionInfo;
}
