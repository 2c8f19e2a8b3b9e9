/*
 * Loads designer XML descriptors, checks each one's declared version, and turns their entries into
 * registries of perspectives, addins, design element types and serializers that the rest of the
 * designer queries. A DesignerLoader, chosen from a load strategy, supplies the descriptor URLs
 * and resolves class names. init() parses each descriptor into a DOM document kept in load order,
 * reads every document, and then lets each perspective read them all. Perspective and addin
 * classes are instantiated once, when their entries are read, so later lookups return those same
 * instances. Callers then drive the life cycle of those instances through initPerspectives,
 * initAddins and exitAddins.
 */
package com.ixnodor.transform.design.app;

import com.ixnodor.transform.design.DesignElement;
import com.ixnodor.transform.design.DesignerException;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ReadWriteEnum;
import com.ixnodor.transform.design.VersionInfo;
import com.ixnodor.transform.design.app.ext.IAddin;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.serial.DesignElementSerialManager;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.lang.SystemUtil;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.ixnodor.transform.util.xml.XMLUtils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * 
 * @responsability 1. Load and read Designers 
 */
public abstract class DesignerImpl implements Designer {

	/**
	 * One static logger shared by all instances, so the static logInfo can use it as well.
	 */
	static Log log = LogFactory.getLog("com.ixnodor.transform.design.app");
	
	//################## CONSTANTS ##################################
		
	/**
	 * The designer file to load for initialization
	 */
	public static final String DESIGNER_FILE = "designer.xml";

	/**
	 * Instance field, not a constant: the constructors may replace it, and
	 * readPerspectives(Document) uses it as the element tag to search for.
	 */
	private String PERSPECTIVE_TAG = "perspective";
	/**
	 * Value of the designer.load system property, or a constructor strategy, that selects
	 * DesignerHomeLoader; a null strategy selects it too.
	 */
	private static final String LOAD_STRATEGY_HOME = "HOME";
	
	private static final String LOAD_STRATEGY_CLASSPATH = "CLASSPATH";
	
	private static final String EXPORT_ATTRIB = "export";
	private static final String IMPORT_ATTRIB = "import";
	
	
	protected static final String DESIGNER_TAG = "designer";
	protected static final String CLASS_TAG = "Class";
	protected static final String HELP_ID_TAG = "HelpID";
	private static final String SERIAL_CLASS_TAG = "SerialClass";
	protected static final String NAME_ATTRIB = "name";
	protected static final String ALIAS_NAME_ATTRIB = "alias";
	private static final String VERSION_ATTRIB = "version";
	private static final String TYPE_ATTRIB = "type";
	private static final String ADDIN_TAG = "Addin";
	protected static final String DESIGN_ELEMENT_TAG = "DesignElement";
	protected static final String DESCRIPTION_TAG = "description";


	//################## CONSTRUCTORS ##################################

	public DesignerImpl() {
		// The strategy is read through a static method because no instance method can be called
		// before the chained constructor runs.
		this(getDefaultLoadStratergy());
	}

	public DesignerImpl(String loadStrategy) {		
		this(loadStrategy, "perspective");
	}
	
	public DesignerImpl(String loadStrategy, String perspective) {
		// The tag is set before the loader is created; neither step depends on the other, but both
		// must be done before init() reads any document.
		PERSPECTIVE_TAG = perspective;
		createLoader(loadStrategy);
	}
	
	public DesignerImpl(DesignerImpl existing) {
		// A null argument skips copying, so the new designer starts with its own empty document
		// list and falls through to a home loader below.
		if (existing != null) {
			this.versionInfo = existing.versionInfo;
			this.loader = existing.loader;
			// The list reference itself is shared, replacing the fresh list from the field
			// initializer, so documents loaded through either designer appear in both. The
			// element, serializer, addin and perspective registries are not copied.
			this.documents = existing.documents;
			setPermManager(existing.permManager);
		}
		// Covers a null argument, and a source whose loader is null.
		if (loader == null) {
			createLoader(null);
		}
	}
	

	//################ PUBLIC METHODS ##########################

	/**
	 * Sets the permManager.
	 * @param permManager The permManager to set
	 */
	public void setPermManager(PermManager permManager) {
		this.permManager = permManager;
	}

	/* ---------- static methods ---------*/
	
	private static String getDefaultLoadStratergy() {
		// Read on every call rather than cached, so the property value at the time
		// loadAllDesignerXMLs runs decides whether the main descriptor is loaded.
		String stat = System.getProperty("designer.load");
		if (stat == null) {
			stat = LOAD_STRATEGY_HOME;
		}
		return stat;			
	}

	
	/* --------- Util Methods --------------*/

	void createLoader(String loadStrategy) {
		// Only the two named strategies create a loader. For example, "CLASSPATH" gives
		// DesignerClassPathLoader, while null or "HOME" gives DesignerHomeLoader.
		if (loadStrategy == null 
			|| loadStrategy.equals(LOAD_STRATEGY_HOME)) {
			loader = new DesignerHomeLoader();
		} else if (loadStrategy.equals(LOAD_STRATEGY_CLASSPATH)) {
			loader = new DesignerClassPathLoader();
		}
	}
	
	public DesignerLoader getLoader() {
		return loader;
	}
	
	/**
	 * Delegates to the loader, so classes found through classpath entries added by readClassPath
	 * are visible here too.
	 */
	public Class findClass(String className) throws ClassNotFoundException {
		return loader.findClass(className);
	}
		
	
	//################## LIFE CYCLE METHODS ############################

	/**
	 * Load and initialize the designer info.
	 * The designer xml files are loaded only if no documents are present yet;
	 * then all documents and perspectives are read.
	 */
	public void init() {	
		// Descriptors are loaded only when the shared document list is empty, for example after a
		// copy from a loaded designer or a direct loadDocument(String) call. readAllDocuments must
		// run before readPerspectives(), because it fills the perspective list that the later step
		// walks.
		if (documents.size() == 0) {
			loadAllDesignerXMLs();
		}		
		readAllDocuments();
		readPerspectives();
		
	}

	/**
	 * Loads all designer xml files. If the designer.load system property is set 
	 * to HOME or not set then the main META-INF/designer.xml is loaded from the 
	 * root the Designer class was loaded from. In addition to this all the 
	 * designer xml files reported by the loader are loaded.
	 */
	private void loadAllDesignerXMLs() {
		// load() is called before getDesignerXMLURLS so that the loader has gathered its URLs
		// first.
		loader.load();
		// Follows the system property, not the strategy passed to the constructor. The main
		// descriptor is read before the loader's own descriptors, so its version becomes the
		// baseline that checkOrUpdateVersion compares the others against.
		if (getDefaultLoadStratergy().equals(LOAD_STRATEGY_HOME)) {
			URL designerURL = Designer.class.getResource("Designer.class");
			log.debug("Designer loaded from " + designerURL);
			try {
				// Designer.class sits at the class path's package path below the root, and its
				// dotted name has the same length as that path. Cutting the 45 characters of
				// "com.ixnodor.transform.design.app.Designer.class" off the end leaves the jar or
				// directory root, and META-INF/designer.xml is resolved against that root.
				String s = designerURL.toString();
				int length = s.length();
				URL designerRootURL = new URL(s.substring(0, length 
										- (Designer.class.getName() +
											".class").length()));
				// Resolved relative to the root URL, so a jar root and a directory root both give
				// their own META-INF entry.
				URL mainDesignerURL = new URL(designerRootURL, "META-INF/" + 
								DESIGNER_FILE);
				log.debug("reading url " + mainDesignerURL);
				loadFromURL(mainDesignerURL);
			} catch (MalformedURLException e) {
				logError("Error creating URL for main designer.xml", e);
			}
		}
		List designerXMLURLS;
		try {
			designerXMLURLS = loader.getDesignerXMLURLS();
			log.debug("Designer URLS = "  + designerXMLURLS);
			// URLs are loaded in the order the loader reports them, and a bad descriptor does not
			// stop the others. An IOException from getDesignerXMLURLS abandons the whole list.
			for (int i = 0; i < designerXMLURLS.size(); i++) {
				URL designerXMLURL = (URL) designerXMLURLS.get(i);
				log.debug("Loading designer file " + designerXMLURL);
				
				loadFromURL(designerXMLURL);								
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true once a stream was opened and passed to loadDocument, even if parsing then
	 * failed, because parse errors are logged inside loadDocument. It returns false when the
	 * connection or stream cannot be opened, or when the version check rejects the descriptor.
	 */
	private boolean loadFromURL(URL url) {
		URLConnection jarConnection = null;
		try {
			jarConnection = url.openConnection();
		} catch (IOException e) {
			log.warn("No designer.xml at " + url);
		}

		InputStream is;
		try {
			if (jarConnection != null) {
				is = jarConnection.getInputStream();
				try {
					BufferedInputStream bis = new BufferedInputStream(is);
					loadDocument(bis);
				} finally {
					// Closes the raw stream in finally, so a version rejection thrown by
					// loadDocument still releases it.
					is.close();
				}
				return true;
			}					
		} catch (IOException e) {
			log.debug("Error reading designer info from " + url  		
						+ ". Jar/directory ignored");
		} catch (DesignerException e) {
			logError("Error reading designer file - " + url +
					 ". " + e.getMessage(),
					e);
		}
		return false;
	}

	
	//################## ACCESSOR METHODS ############################
	

	public VersionInfo getDesignerVersionInfo() {
		return versionInfo;
	}

	/**
	 * Delegates to whichever PermManager was set last, by default the one created with the
	 * designer.
	 */
	public boolean checkLicense(String name) {
		return permManager.check(name);
	}

	public Date getLicenseExpiry(String name) {
		return permManager.expiresOn(name);
	}
	
	private void addDesignElementInfo(DesignElementInfo info) {
		designElementManager.add(info);
	}

	/**
	 * Gets the design element info registered for the class of the
	 * given design element. 
	 */
	public DesignElementInfo getDesignElementInfo(IDesignElement elm) {
		// Keyed on the exact runtime class name, so an instance of an unregistered subclass yields
		// null even when its superclass is registered.
		return  designElementManager.getInfoForClass(elm.getClass().getName());
		
	}

	public DesignElementInfo getDesignElementInfoByClassName(String className) {
		return  designElementManager.getInfoForClass(className);		
	}

	public DesignElementInfo removeDesignElementInfoByClassName(String className) {
		return designElementManager.removeInfoForClass(className);	
	}
	
	/**
	 * Looks the name up in the name map, which also holds aliases, so an alias finds the same info
	 * as the primary name.
	 */
	public DesignElementInfo getDesignElementInfo(String name) {
		return designElementManager.getInfo(name);
	}

		
/* ---- methods for reading xml --------*/	
	
	public void loadDocument(String fileName) { 
		try {						
			log.info("Reading designer file " + fileName);
			// Catches Throwable, so a missing file, a parse error or a version rejection is logged
			// and the document is not added.
			FileInputStream fs = new FileInputStream (fileName);
			try {
				BufferedInputStream bis = new BufferedInputStream(fs);
				loadDocument(bis);
			} finally {
				fs.close();
			}
            	} catch (Throwable t) {
			logError("Error reading designer information for " + fileName, t);
		}
	}

	private void loadDocument(InputStream is) throws DesignerException {
		
		Document doc;
		try {
			// Parse errors are logged and swallowed here. Only the DesignerException from the
			// version check reaches the caller.
			doc = XMLUtils.createDocument(is);
			checkOrUpdateVersion(doc);
			// Added only after the version check passes, so rejected descriptors are never read or
			// passed to perspectives and addins.
			documents.add(doc);
			
		} catch (IOException err) {
			logError("XML parse error", err);
		} catch (ParserConfigurationException err) {
			logError("XML parse error", err);
		} catch (SAXParseException err) {
			logError("XML parse error", err);
		} catch (SAXException e) {
			// Logs the exception wrapped inside the SAXException when there is one, because it
			// usually carries the real cause.
			Exception x = e.getException();
			logError("SAX error during XML parsing", 
					(x != null ? x : e )); 
		}
	}

	void readAllDocuments() {
		// Each document is read on its own, so a failure in one still lets the later documents be
		// read.
		for (int i = 0; i < documents.size(); i++) {
			Document document = (Document) documents.get(i);
			try {
				read(document);
			} catch (Throwable t) {
				logError("Error reading designer information", t);
			}
		}	
	}
		

	private void checkOrUpdateVersion(Document doc)
			throws DesignerException {
		Element rootElm = doc.getDocumentElement();
		// DOM returns an empty string for a missing attribute, so the length test below rejects
		// both a missing and an empty version.
		String version = rootElm.getAttribute(VERSION_ATTRIB);
		if (version == null || version.length() == 0) {	
			throw new DesignerException("Designer version not specified for Plug-in.");				
		} else {
			VersionInfo readVersion = new VersionInfo(version);
			// The first accepted document sets the designer version. For example, with a baseline
			// of 2.1, a plug-in declaring 2.0 or 2.1 passes and one declaring 3.0 throws.
			if (versionInfo == null) {
				versionInfo = readVersion;
			} else {
				if (!versionInfo.isVersionGreaterOrEqualThan(readVersion)) {
					String message = "Plug-in not compatible with designer. Plug-in requires Designer " + readVersion + " or above, current designer version is " +
							versionInfo;
					throw new DesignerException(message);
				}
			}
		}	
	}
					
	public void read(Document doc) {
		try {			
			// Classpath entries are added to the loader before the perspective, addin and element
			// classes of the same document are looked up through it.
			readClassPath(doc);
			readPerspectives(doc);
			readAddins(doc);
			readDesignElementInfo(doc);						
		} catch (Throwable t) {
			logError("Error reading designer information. Error in 'Designer'.", t);
		}		
	}
	
	
	protected void readClassPath(Document doc) {
		Element rootElm = doc.getDocumentElement();
		// Semicolon-separated list, for example "lib/a.jar;lib/b.jar" gives two entries. Empty
		// pieces are skipped.
		String classpaths = XMLUtils.getSingleChildElementValue(rootElm, "additional-classpath");
		if ( classpaths != null ){
			String[] classpath = StringUtils.split(classpaths, ";");
			for (int i = 0; i < classpath.length; i++) {
				String s = classpath[i];
				if ( StringUtils.isNotEmpty( s )){
					loader.addToClasspath(s);
				}
			}
		}
	}

	private void readPerspectives(Document doc) {
		Element rootElm = doc.getDocumentElement();
		NodeList perspectiveList = XMLUtils.getChildElementsByTagName(rootElm, 
				PERSPECTIVE_TAG);
		for (int i = 0; i < perspectiveList.getLength(); i++) {
			Element persElm = (Element) perspectiveList.item(i);
			String perspectiveName = persElm.getAttribute(NAME_ATTRIB);		
			try {
				log.debug("Loading perspective " + perspectiveName);			
				String clsName = XMLUtils.getSingleChildElementValue(persElm, CLASS_TAG);
				// A perspective element without a Class child is skipped without logging.
				if (clsName != null) {
					// The constructor resolves and instantiates the class at once, so a missing
					// class or a failing constructor is logged here and that perspective is left
					// out. Entries with duplicate names are both kept.
					PerspectiveInfo perpectiveInfo = new PerspectiveInfoImpl(perspectiveName, clsName);
					perspectives.add(perpectiveInfo);
				}				
			} catch (Throwable t) {
				logError("Error reading perspective information - " + perspectiveName, t);
				t.printStackTrace();
			}
		}		
	}

	private void readAddins(Document doc) {
		Element rootElm = doc.getDocumentElement();
		NodeList addInList = XMLUtils.getChildElementsByTagName(rootElm, 
													ADDIN_TAG);
		for (int i = 0; i < addInList.getLength(); i++) {
			try {
				Element addinElm = (Element) addInList.item(i);
				String addinName = addinElm.getAttribute(NAME_ATTRIB);
				String version = addinElm.getAttribute(VERSION_ATTRIB);
				String clsName = XMLUtils.getSingleChildElementValue(addinElm, 
															CLASS_TAG);
				// Addins without a Class child are skipped. The version attribute is optional, and
				// the info's constructor loads and instantiates the class immediately.
				if (clsName != null) {
					Designer.AddinInfo addinInfo = new AddinInfoImpl(addinName,
							version, clsName);
					addins.add(addinInfo);
				}
			} catch (Throwable t) {
				logError("Error reading addin information.", t);
			}
		}	
	}

	
	private void readDesignElementInfo(Document doc) {
		Element rootElm = doc.getDocumentElement();
		NodeList designElementList = XMLUtils.getChildElementsByTagName(rootElm, 
															DESIGN_ELEMENT_TAG);
		
		for (int i = 0; i < designElementList.getLength(); i++) {
			Element designElementNode = (Element) designElementList.item(i);
		
			String name = designElementNode.getAttribute(NAME_ATTRIB);
			String aliasName = designElementNode.getAttribute(ALIAS_NAME_ATTRIB);
			String clsName = null; 
			try {
				// getNodeText returns null when there is no Class child or more than one.
				clsName	= getNodeText(designElementNode, CLASS_TAG); 
				String helpId = getNodeText(designElementNode, HELP_ID_TAG);
				// The name attribute is checked here, before registration, so the error message
				// can name the class.
				if (name == null || name.length() == 0) {
					throw new IllegalArgumentException( "Design element name attribute not specified for class "							+ clsName);  
				}
				DesignElementInfoImpl info 
					= new DesignElementInfoImpl(name, aliasName, clsName);
				
				info.setHelpId(helpId);
				// Throws on a duplicate class or name. The catch below then logs it and skips
				// every SerialClass of this element.
				addDesignElementInfo(info);
				
				NodeList serialElmList =
						XMLUtils.getChildElementsByTagName(designElementNode, SERIAL_CLASS_TAG);	
				// Runs after the info is registered, so a failing SerialClass ends the remaining
				// serializers of this element but leaves the element itself registered.
				for (int j = 0; j < serialElmList.getLength(); j++) {
					Element serialElm = (Element) serialElmList.item(j);

					// Comma-separated type list; for example, type="xml,json" gives the two types
					// xml and json.
					String serialTypeName = serialElm.getAttribute(TYPE_ATTRIB);				
					//------- read types ------
					String[] types = StringUtils.split(serialTypeName, ",");
				
					String exportAttr = serialElm.getAttribute(EXPORT_ATTRIB);
					String importAttr = serialElm.getAttribute(IMPORT_ATTRIB);
					boolean exp = true;
					boolean imp = true;
				
					if (!StringUtils.isEmpty(exportAttr)) {
						// A missing or empty attribute keeps the default of true. Boolean.valueOf
						// gives true only for "true" in any letter case, so any other text means
						// false.
						exp = Boolean.valueOf(exportAttr).booleanValue();
					}
					if (!StringUtils.isEmpty(importAttr)) {
						imp = Boolean.valueOf(importAttr).booleanValue();
					}
					
					Node text = serialElm.getFirstChild();
					// The serializer class name is the node value of the element's first child,
					// normally its text content.
					String serialClsName = text.getNodeValue();
					
					NamedNodeMap attrMap = serialElm.getAttributes();
					Map props = new HashMap();
					// Every attribute except type, export and import is passed on as a serializer
					// property. For example, encoding="UTF-8" adds the entry encoding=UTF-8 to the
					// map.
					for (int t = 0; t < attrMap.getLength(); t++) {
						Node attr = attrMap.item(t);
						String attrName = attr.getNodeName();
						String attrValue = attr.getNodeValue(); 
						if (!attrName.equals(TYPE_ATTRIB) 
							&&
							!attrName.equals(EXPORT_ATTRIB) 
							&& 
							!attrName.equals(IMPORT_ATTRIB)) {
							props.put(attrName, attrValue);
						}
					}
					addSerializer(clsName, serialClsName, types, props);			
				}
			} catch (Throwable t) {
				logError("Error reading serializer information for " +
						name + ". " , t);
			}
		}	
	}

	protected static String getNodeText(Element elm, String tag) {
		NodeList childElmList = XMLUtils.getChildElementsByTagName(elm, tag);
		// Yields text only when exactly one matching child exists. Zero children, or two or more,
		// give null.
		if (childElmList.getLength() == 1) {
			Node text = childElmList.item(0).getFirstChild();
			return text.getNodeValue();
		}
		return null;
	}

	private void addSerializer(String designElementClass, 
							   String serializerClass, 
							   String[] types, 
							   Map properties) throws ClassNotFoundException {
	
			// The serializer manager was built with this designer, so it can resolve class names
			// through the same loader.
			serialManager.addSerializer(designElementClass, serializerClass, 										types, properties);
	
	}
	
	/* --------- Methods to get addins -------------*/
	
	public DesignElementSerialManager getDesignElementSerialManager() {
		return serialManager;
	}

	/**
	 * Gets the list of addin infos. The addin of each info is obtained by
	 * calling getAddinInstance() on it.
	 * @return List of AddinInfo objects. The Addins are instantiated by calling
	 * the default constructor of the addin class.
	 */
	public List getAddins() {
		// Returns the live list, so removals done by initAddins and readAddins are seen by every
		// holder of it.
		return addins;
	}

	public List getPerspectives() {
		return perspectives;
	}
	
	public PerspectiveInfo getPerspective(String name) {
		// Linear search in load order; with duplicate names the first perspective read wins.
		for (Iterator it = perspectives.iterator(); it.hasNext();) {
			PerspectiveInfo perspectiveInfo = (PerspectiveInfo) it.next();
			if (perspectiveInfo.getName().equals(name)) {
				return perspectiveInfo;
			}
		}
		return null;
	}
	
	
	public DesignPerspective getPerspectiveInstance(String name) {
		for (Iterator it = perspectives.iterator(); it.hasNext();) {
			PerspectiveInfo perspectiveInfo = (PerspectiveInfo) it.next();
			if (perspectiveInfo.getName().equals(name)) {
				return perspectiveInfo.getPerspectiveInstance();
			}
		}
		return null;
	}

	public List getPerspectiveInstances() {
		// A new list is built on every call, but it holds the single instance owned by each
		// PerspectiveInfo, so all callers share those perspective objects.
		ArrayList list = new ArrayList();
		for (Iterator it = perspectives.iterator(); it.hasNext();) {
			PerspectiveInfo perspectiveInfo = (PerspectiveInfo) it.next();
			DesignPerspective perspective = perspectiveInfo.getPerspectiveInstance();
			list.add(perspective);
		}
		return list;
	}
	
		
	/**
	 * Links each perspective to this designer, then passes it every accepted document in load
	 * order.
	 */
	private void readPerspectives() {
		for (Iterator it = perspectives.iterator(); it.hasNext();) {
			PerspectiveInfo perspectiveInfo = (PerspectiveInfo) it.next();
			DesignPerspective perspective = perspectiveInfo.getPerspectiveInstance();
			perspective.setDesigner(this);
			for (int i = 0; i < documents.size(); i++) {
				Document doc = (Document) documents.get(i);
				perspective.read(doc);
			}			
		}
	}	

	public void initPerspectives(IApplication application) {
		List perspectives = getPerspectiveInstances();
		for (Iterator it = perspectives.iterator(); it.hasNext();) {
			DesignPerspective perspective = (DesignPerspective) it.next();
			// Intended to run after init(), once every perspective has read the documents.
			perspective.init(application);
		}
	
	}
	
	public void initAddins(IApplication application) {
		List addins = getAddins();
		for (Iterator it = addins.iterator(); it.hasNext();) {
			AddinInfo addinInfo = (AddinInfo) it.next();
			IAddin addin = addinInfo.getAddinInstance();
			try {
				// An addin whose init returns false is removed through the iterator, which keeps
				// the loop valid. An addin that throws is logged and stays in the list.
				if (!addin.init(application)) {
					it.remove();
				}
			} catch (Throwable e) {
				log.warn("Error initializing addin " + addinInfo.getName() + ". " + e.getMessage());
				e.printStackTrace();
				log.debug("Addin init error ", e);
			}			
		}
		// Configuration is read only after initialization, so only addins still listed receive the
		// documents.
		readAddins();		
	}
	
	public void exitAddins(IApplication application) {
		List addins = getAddins();
		for (Iterator it = addins.iterator(); it.hasNext();) {
			AddinInfo addinInfo = (AddinInfo) it.next();
			IAddin addin = addinInfo.getAddinInstance();
			try {
				// A failure in one addin's exit is logged and the remaining addins still exit.
				addin.exit(application);
			} catch (Throwable e) {
				log.warn("Error exiting addin " + addinInfo.getName() + ". " + e.getMessage());
				e.printStackTrace();
				log.debug("Addin init error ", e);
			}			
		}		
	}


	private void readAddins() {		
		for (int i = 0; i < addins.size(); i++) {
			AddinInfo info = (AddinInfo) addins.get(i);
			IAddin addin = info.getAddinInstance();			
			try {
				// Only addins that implement Configurable receive the documents, each in load
				// order.
				if (addin instanceof Configurable) {
					Configurable configurable = (Configurable) addin;
					for (int j = 0; j < documents.size(); j++) {
						Document doc = (Document) documents.get(j);
						configurable.read(doc);
					}
				}
			} catch (Exception e) {	
				log.error("Error initializing addin " + info.getName(), e);
				// After the removal the next addin moves into slot i, so i is stepped back. For
				// example, in [A, B, C] with B failing at i=1, i becomes 0, then the loop raises
				// it to 1, which is C.
				addins.remove(i);
				i--;				
			}
		}		
	}

	public IAddin getAddin(String name) {
		List addins = getAddins();
		// First addin in list order whose name matches; null when none matches.
		for (int i = 0; i < addins.size(); i++) {
			AddinInfo addinInfo = (AddinInfo) addins.get(i);
			if (addinInfo.getName().equals(name)) {
				return addinInfo.getAddinInstance();
			}			
		}	
		return null;	
	}
	
	/* ---------  Diagnostic methods --------- */
	
	
	protected void logError(String message, Throwable t) {
		// Logs only the exception type and message at error level; the full stack trace is logged
		// at debug level.
		log.error(
			message
			+ " Error Message : " 
			+ t.getClass().getName() + (t.getMessage() == null ? "" : ":" + t.getMessage())
			);
		log.debug("Stack Trace:",t);
	}

	protected static void logInfo( String message ){
		log.info(message);
	}
	
	protected void logInfo(String message, Throwable t) {
		log.info(
			message
			+ " Error Message : " 
			+ t.getClass().getName() + (t.getMessage() == null ? "" : ":" + t.getMessage())
			);
		log.debug("Stack Trace:",t);
	}

	VersionInfo getVersionInfo() {		
		return versionInfo;
	}

	/**
	 * Gets the perspective that handles the root ancestor of the given
	 * design element.
	 * @return null if the active perspective cannot be determined
	 */
	public DesignPerspective getDesignElementPerspective(IDesignElement selElm) {
		List perspectives;
		// A null element or a null root ancestor gives null straight away, without building the
		// perspective list.
		IDesignElement rootAncestor = selElm == null ? null :
										selElm.getRootAncestor();
		if (rootAncestor != null) {
			perspectives = getPerspectiveInstances();
		}	else {
			return null;
		}
		
		for (int i = 0; i < perspectives.size(); i++) {
			DesignPerspective perspective = (DesignPerspective) perspectives.get(i);
			// The first perspective in load order that reports an active element name for the root
			// ancestor is chosen.
			if (perspective.getActiveElementName(rootAncestor) != null) {
				return perspective;
			}
		}
		return null;
	}
	
			
	/**
	 * Creates a serialization context for the given design element.
	 */
	public SerializationContext createSerializationContext(IDesignElement elm) {
		DesignPerspective activePerspective = getDesignElementPerspective(elm); 
		if (activePerspective != null) {
			return activePerspective.createSerializationContext(elm);
		} else {
			// With no matching perspective, a plain context bound to this designer and the
			// SystemUtil output and error streams is used.
			return new SerializationContextImpl(this, SystemUtil.out, SystemUtil.err);
		}			
	}
	
	//################## CHILD CLASSES ############################

	public class DesignElementInfoImpl implements DesignElementInfo {	
		String name;
		String aliasName;
		String clsName;
		String helpID;
		/**
		 * Three states: null means no license was set and counts as licensed, TRUE means licensed,
		 * FALSE means not licensed.
		 */
		Boolean licensed;
		
		public DesignElementInfoImpl(String name, String aliasName, String clsName) {		
			this.name = name;
			this.aliasName = aliasName;
			this.clsName = clsName;
			
		}

		public String getName() {		
			return name;
		}

		public String getAliasName() {
			return aliasName;
		}
			
		public String getClassName() {
			return clsName;
		}

		public Class getClassObject() throws DesignerException {
			try {
				// An inner class, so it resolves names through the enclosing designer's current
				// loader. Any failure is rethrown as a DesignerException that keeps only the
				// exception type and message.
				return loader.findClass(clsName);
			} catch (Exception e) {
				throw new DesignerException("Error locating class " + clsName
					+  ". " + e.getClass().getName() + ": " + e.getMessage());
			}						
		}		

		public IDesignElement newInstance() throws DesignerException {
			try {
			  	Class cls = loader.findClass(clsName);
				// Needs a public no-argument constructor, because Class.newInstance is used.
				IDesignElement elm = (IDesignElement) cls.newInstance();
				// An unlicensed element is still created, but a DesignElement is put into the READ
				// state. Other IDesignElement types are returned unchanged.
				if (!isLicensed()) {
					if (elm instanceof DesignElement) {
						DesignElement e = (DesignElement) elm;
						e.setReadWriteState(ReadWriteEnum.READ); 
					}			
				}				
				return elm;
			} catch (Exception e) {
				log.error("Error instantiating " + clsName, e);
				throw new DesignerException("Error instantiating class " + clsName + ". " + e.getClass().getName() + ": " + e.getMessage());
			}
		}	
		
		public String getHelpId() {
			return helpID;
		}
		
		public void setHelpId(String helpId) {
			this.helpID = helpId;
		}
		
		/**
		 * True if no license specified for the info. If license is specified
		 * then true if the license is turned on. 
		 */
		public boolean isLicensed() {
			// Only an explicit FALSE gives false; for example, null and TRUE both give true.
			if (licensed != null && !licensed.booleanValue()) {
				return false;
			} else {
				return true;
			}
		}
		
		public void setLicensed(boolean licensed) {
			this.licensed = licensed ? Boolean.TRUE : Boolean.FALSE;
		}		
		
		public boolean isLicenseAttributeSet() {
			if (this.licensed != null) {
				return true;
			} else {
				return false;
			}
		}		
	}

	/**
	 * Two maps over the same infos: one keyed by class name, one keyed by name and alias. Because
	 * it is a static nested class, it holds no reference to the designer.
	 */
	static class DesignElementManager{	
		void add(DesignElementInfo info){
			// Hashtable rejects null keys, so an info without a class name makes this lookup throw
			// NullPointerException, which readDesignElementInfo catches and logs.
			if (designElmClsVsInfo.containsKey(info.getClassName()) ) {
				throw new IllegalArgumentException("Design element with class "
				 		+ info.getClassName()		
				 		+ " already defined. " +
				 		"Second definition will be ignored"					 		
				);
			}

			if (designElmNameVsInfo.containsKey(info.getName()) ) {
				throw new IllegalArgumentException("Design element with name "
				 		+ info.getName()		
				 		+ " already defined. " +
				 		"Second definition will be ignored"					 		
				);
			}

			// Checked after the duplicate tests, so an empty name is rejected before anything is
			// stored.
			if ( StringUtils.isEmpty(info.getName()) ){			
				throw new IllegalArgumentException("Design element name " + info.getName() + " not specified for " + info.getClassName());
			}

			designElmClsVsInfo.put (info.getClassName(), info);
			designElmNameVsInfo.put(info.getName(), info);
			
			// The alias is stored in the name map, so getInfo accepts either the name or the
			// alias.
			if (info.getAliasName() != null && info.getAliasName().length() > 0) {
				designElmNameVsInfo.put(info.getAliasName(), info);
			}
		}
		
		DesignElementInfo getInfo(String name){
			return (DesignElementInfo) designElmNameVsInfo.get(name);
		}

		DesignElementInfo getInfoForClass(String clsName){
			return (DesignElementInfo) designElmClsVsInfo.get(clsName);
		}

		public DesignElementInfo removeInfoForClass(String className) {
			DesignElementInfo info = 
				(DesignElementInfo) designElmClsVsInfo.get(className);
			// Returns null and changes nothing when the class is not registered.
			if (info != null ) {
				designElmClsVsInfo.remove(className);
				designElmNameVsInfo.remove(info.getName());
			}
			return info;
		}
												
		/**
		 * Hashtable methods are synchronized and reject null keys and values.
		 */
		Map designElmClsVsInfo = new Hashtable();
		Map designElmNameVsInfo = new Hashtable();
	}

	//============== AddinInfo ===========================
	
	public class AddinInfoImpl implements AddinInfo {

		VersionInfo versionInfo;
		String name;
		String className;
		Class cls;
		IAddin addin;
		
		/**
		 * Copies the resolved Class but creates a fresh addin instance, so the copy does not share
		 * the original's addin object.
		 */
		AddinInfoImpl(AddinInfoImpl copyFrom) throws Exception {
			this.name = copyFrom.name;
			this.versionInfo = copyFrom.versionInfo;
			this.className = copyFrom.className;
			this.cls = copyFrom.cls;
			createAddinInstance();			
		}
		
		AddinInfoImpl(String name, 
				   String version,
				   String className
					 ) throws Exception {
			this.name = name;
			this.className = className;
			// Version is optional; without it getVersionInfo returns null.
			if (version != null && version.length() > 0) {
				versionInfo = new VersionInfo(version);
			}
			// Resolution and instantiation happen in the constructor, so a bad class name or a
			// failing constructor aborts creating the info.
			cls = loader.findClass(className);							
			createAddinInstance();
		}
		
		public VersionInfo getVersionInfo() {
			return versionInfo;
		}
		
		public String getName() {
			return name;
		}
						
		public IAddin getAddinInstance() {
			return addin;
		}

		private void createAddinInstance() throws Exception {
			// Uses the addin's no-argument constructor; the cast fails when the class does not
			// implement IAddin.
			addin = (IAddin) cls.newInstance();
		}

	}	

	public class PerspectiveInfoImpl implements PerspectiveInfo {
		
		String name;
		String className;
		Class cls;
		DesignPerspective perpective;
		
		/**
		 * Like the addin copy, this shares the Class but builds a new perspective instance.
		 */
		PerspectiveInfoImpl(PerspectiveInfoImpl copyForm) throws Exception {
			this.name = copyForm.name;
			this.className = copyForm.className;
			this.cls = copyForm.cls;
			createPerspectiveInstance();			
		}
		
		PerspectiveInfoImpl(String name,
							String className				 
					) throws Exception {
			this.name = name;
			this.className = className;
			// The perspective is created eagerly here, so readPerspectives() and
			// getPerspectiveInstance can rely on a non-null instance.
			this.cls = loader.findClass(className);			
			createPerspectiveInstance();			
		}

		public DesignPerspective getPerspectiveInstance() {
			return perpective;
		}

		private void createPerspectiveInstance() throws Exception {
			perpective = (DesignPerspective) cls.newInstance();
		}

		public String getName() {
			return name;
		}
		
	}	


	//================ DATA MEMBERS ====================

	private DesignElementManager designElementManager = new DesignElementManager();
	/**
	 * Field initializers run before any constructor body, whatever their position in the class, so
	 * this manager already exists when a constructor starts. It receives this designer before
	 * construction completes.
	 */
	private DesignElementSerialManager serialManager = new DesignElementSerialManager(this);	
	private List addins = new ArrayList();
	private List perspectives = new ArrayList();
	/**
	 * Parsed descriptors in load order; only documents that passed the version check are added.
	 */
	private List documents = new ArrayList();
	
	/**
	 * Default permission manager, replaced by setPermManager or copied from an existing designer.
	 */
	PermManager permManager = new PermManager();
	DesignerLoader loader;
	/**
	 * Version of the first accepted descriptor; null until one has been loaded.
	 */
	private VersionInfo versionInfo;

}
