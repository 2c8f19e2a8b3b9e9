package com.ixnodor.transform.runtime.simple;

import com.ixnodor.license.LicenseException;
import com.ixnodor.license.RuntimeLicenseVerifierSingleton;
import com.ixnodor.transform.lang.CallListener;
import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.mail.MailInfo;
import com.ixnodor.transform.runtime.mail.SMTPHelper;
import com.ixnodor.transform.runtime.simple.factory.RuntimeElementFactorySimple;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.SequencedHashMap;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.ixnodor.transform.util.sql.connection.ConnectionInfo;
import com.ixnodor.transform.util.sql.connection.ConnectionPool;
import com.ixnodor.transform.util.xml.XMLUtils;
import com.volante.component.server.jdbc.RequiresTransactionManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;
import javax.transaction.TransactionManager;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * A simple server (not a real server) that initializes the Volante runtime 
 * server components - thus creating an environment of servers required
 * by the Volante runtime. 
 *
 * The servers created by the SimpleServer are:
 * <ul>
 * <li>Runtime element factories: Java components implementing Volante flows,
 *     read from the tplus-jar.xml files on the classpath.
 * <li>{@link TransactionManager transaction manager}: obtained from the
 *     transaction info of the server configuration.
 * <li>{@link ConnectionPool connection pools}: Database connections (JDBC 
 *     connections) read from the data source files on the classpath.
 * <li>Mail sources read from the mail source files on the classpath.
 * </ul>
 * <p>
 * The Volante runtime requires these servers and connections to be present in
 * the environment.  The server is started on the first call to
 * {@link #getInstance()} and its resources are bound in a
 * {@link LookupContextSimpleImpl naming context}.
 *
 */
public class SimpleServer {
  
  public final static String TRANSACTION_MANAGER_LOCATION = "TransactionManager"; 

  protected static Log log = LogFactory.getLog(SimpleServer.class,"volante.runtime.simplert");

  public final static String RUNTIME_ELEMENT_TAG = "RuntimeElement";
  protected final static String CLASS_TAG = "Class";
  protected final static String INTERFACE_TAG = "Interface";
  protected final static String NAME_TAG = "name";
  public final static String TPLUS_RUNTIME_FILE = "tplus-jar.xml";
  public final static String DATA_SOURCES_FILE_OLD = "data-sources.xml";
  public final static String MAIL_SOURCES_FILE = "mail-sources.xml";
  public final static String DATA_SOURCES_FILE = "volante-data-sources.xml";
  private final static String ALWAYS_POOL_TAG = "always-pool";
  public final static String RUNTIME_MANIFEST = "MANIFEST.MF";

  byte[] tplusDTDData;
  DocumentBuilder docBuilder;

  /**
   * Initialize this simple server from the classpath.
   */
  public static void initFromClasspath() throws SimpleServerException {
    SimpleServer simpleServer;
    try {
      simpleServer = new SimpleServer();
      // The instance is published before init so that stop(), called from startServer when the
      // license check fails, finds itself as the instance and resets it to null.
      instance = simpleServer;
      simpleServer.init();
      simpleServer.startServer();
    } catch (NamingException e) {
      throw SimpleResource.createSimpleExceptionFormatted("SIM101", e);
    }
  }

  /**
   * Bind resources to names such that their names in this simple server
   * is mapped to the name visible to the application.
   * For example, if the server provides a data source 'Ds1' and the application
   * refers to the resource using the name 'appDS1', then the binding required
   * is {"appDS1", "Ds1"} where the keys contain application provided names
   * and values contain the server provided names.
   *
   * @param references names of resources each having a pair of <application provided
   *          name, server provided name>.
   */
public void applyResourceReferences(Map references) throws NamingException {
  // Bind resource names from the resource bindings
    for(Iterator iterator = references.entrySet().iterator(); iterator.hasNext(); ) {
      // Keys and values must both be Strings, or the cast fails and stops the loop.
      Map.Entry entry = (Map.Entry)iterator.next();
      String appResourceName = (String) entry.getKey();
      String serverResourceName = (String) entry.getValue();
      try {
        // Lookup the object using the server provided name and
        // rebind it using the applications name.
        Object resource = cxt.lookup(serverResourceName);
        // rebind replaces anything already bound under the application name.
        cxt.rebind(appResourceName, resource);
        log.info("Binding server resource " + serverResourceName + " as " + appResourceName);
      }catch(NamingException e) {
        // A failure for one reference is logged and the remaining references are still bound.
        log.error("Error Binding server resource " + serverResourceName + " as " + appResourceName, e);
      }
    }
  }

  public static SimpleServer getInstance() {
    // If startup fails, the error is only logged and the current instance is returned, which is
    // null after a license failure.
    if( instance == null ) {
      try {
        log.info("Starting Simple runtime ...");
        initFromClasspath();
      } catch (SimpleServerException e) {
        log.error("Error starting simple server ", e);
      }
    }
    return instance;
  }

  SimpleServer() throws NamingException {
  }

  void init() throws NamingException {
    // The naming context caches import names, make sure to
    // clear them so that the instance stored below cannot be
    // returned from a cache.
    bindings.unbindAll();

    // Create the naming context and init it.
    LookupContextSimpleImpl lookupContextSimple = new LookupContextSimpleImpl();
    this.cxt = lookupContextSimple;
  }

  public void stop() {
    log.info("Stopping application");
    bindings.unbindAll();
    elementFactories.clear();
    
    // Stop all the data sources created so far.
    for(Iterator iterator = connectionPools.entrySet().iterator(); iterator.hasNext(); ) {
      Map.Entry entry = (Map.Entry)iterator.next();
      String key = (String) entry.getKey();
      ConnectionPool connectionPool = (ConnectionPool) entry.getValue();
      try {
        connectionPool.closeAllConnections();
      } catch (SQLException e) {
        // Ignore close error
      }
    }
    connectionPools.clear();
    // Only the registered instance clears the static reference; stopping any other server leaves
    // it in place.
    if( instance == this ) {
      instance = null;
    }
  }

  public Bindings getBindings() {
    return bindings;
  }

  public List getElementFactories() {
    return elementFactories;
  }

  public TransactionManager getTransactionManager() {
    return transactionManager;
  }

  public Collection getConnectionPools() {
    // This is a view of the map's values, so it reflects later additions and the clear() in
    // stop().
    return connectionPools.values();
  }

  void startServer() throws SimpleServerException {
    serverInfo = new SimpleServerInfo();

    // Get/create the transaction manager. A transaction manager is required
    // for creating the connection pools.
    startTransactionManager();

    // Load the mail sources
    readMailSourceFiles();

    createMailSources(serverInfo);

    // Load all tplus-jar.xml.
    try {
      loadTplusJars();
    } catch (IOException e) {
      throw SimpleResource.createSimpleExceptionFormatted("SIM102", e);
    }

    long startTime = System.currentTimeMillis();
    long runtimeLicenseCheckEndTime = 0;
    try {
      boolean validLicense = checkAndLoadRuntimeLicenses();
      if( !validLicense ) {
        log.error("Execution Aborted - INVALID VOLANTE RUNTIME LICENSE.");
        stop();
        // This exception is caught by the handler below and rethrown wrapped as SIM123, after
        // stop() has run a second time.
        throw new LicenseException("Volante Runtime License file is either invalid, or not available. Please check with your administrator to proceed further:");
      }
    } catch (Exception e) {
      stop();
      log.error("Volante - SimpleRuntime - is stopped because there is no valid license jar. ");
      throw SimpleResource.createSimpleExceptionFormatted("SIM123", e);
    }finally {
      runtimeLicenseCheckEndTime = System.currentTimeMillis();
    }
  }

  void readVolanteXML(URL url) throws SimpleServerException {

    try {
      URLConnection jarConnection = url.openConnection();

      jarConnection.connect();
      InputStream is = jarConnection.getInputStream();
      try {
        // Read the jar into memory to guarantee that exceptions generated
        // by the file are properly handled.
        BufferedInputStream bis = new BufferedInputStream(is);
        byte[] bytes = IOUtil.readStream(bis);

        java.io.ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        readVolanteXML(bais);
      }catch(Exception e) {
        // A parse error in this file is logged and not rethrown.
        log.error("Error reading tplus-jar.xml " + url, e);
      }finally {
        is.close();
      }
    }catch(IOException e) {
      // Most probably the file is not available.
      log.warn("Error reading " + url + ". " + e.getMessage());
      log.debug("Stack trace ", e);
    }
  }

  public void readVolanteXML(InputStream is)
    throws SimpleServerException {

    Document doc = null;
    try {
      DocumentBuilder docBuilder = createDocumentBuilder();
      docBuilder.setEntityResolver(new EntityResolver(){
        public InputSource resolveEntity(String publicId, String systemId) {
          // A DTD under this system id is replaced by an empty input, so the parser reads no DTD
          // content for it. Any other id returns null, which leaves the parser to its default
          // resolution.
          if (systemId.startsWith("http://java.tplussys.com/dtds")) {
            return new InputSource(new StringReader(""));
          } else {
            return null;
          }
        }});
      doc = docBuilder.parse(is);
    } catch (IOException err) {
      throw SimpleResource.createSimpleExceptionFormatted("SIM103", err);
    } catch (ParserConfigurationException err) {
      throw SimpleResource.createSimpleExceptionFormatted("SIM103", err);
    } catch (SAXParseException err) {
      throw SimpleResource.createSimpleExceptionFormatted("SIM103", err);
    } catch (SAXException e) {
      // Report the exception wrapped inside the SAX exception when there is one, otherwise the SAX
      // exception itself.
      Exception x = e.getException();
      throw SimpleResource.createSimpleExceptionFormatted("SIM104", x == null ? e : x);
    }

    readXMLDocument(doc);
  }
  private InputStream getTplusDTD() throws IOException {
    // The DTD bytes are read once and cached; each call gets a fresh stream over the same bytes.
    if(tplusDTDData == null) {
      InputStream resourceAsStream = SimpleServer.class.getResourceAsStream("tplus-jar.dtd");
      tplusDTDData = IOUtil.readStream(resourceAsStream);
    }
    return new ByteArrayInputStream(tplusDTDData);
  }

  /**
   * A single builder is created once and shared by every call. The entity resolver is set again on
   * each use because it replaces the previous one.
   */
  private synchronized DocumentBuilder createDocumentBuilder()
    throws ParserConfigurationException {
    if (docBuilder == null) {
      DocumentBuilderFactory docBuilderFactory =
        DocumentBuilderFactory.newInstance();
      // Set the validation off
      docBuilderFactory.setValidating(false);
      // Do not resolve external entities
      docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      docBuilder = docBuilderFactory.newDocumentBuilder();
    }
    return docBuilder;
  }

  public void addCallListener(CallListener callListener) {
    // Listeners reach only the factories registered at the time of the call, not those added
    // later.
    for (int i = 0; i < elementFactories.size(); i++) {
      RuntimeElementFactorySimple runtimeElementFactory = (RuntimeElementFactorySimple) elementFactories.get(i);
      runtimeElementFactory.addCallListener(callListener);
    }
  }

  public void removeCallListener(CallListener callListener) {
    for (int i = 0; i < elementFactories.size(); i++) {
      RuntimeElementFactorySimple runtimeElementFactory = (RuntimeElementFactorySimple) elementFactories.get(i);
      runtimeElementFactory.removeCallListener(callListener);
    }
  }

  /**
   * Reads RuntimeElements from a XML document.
   */
  public void readXMLDocument(Document doc) throws SimpleServerException {
    readElements(doc);
  }

  void readElements(Document doc)
    throws SimpleServerException {

    Element rootElm = doc.getDocumentElement();

    NodeList runtimeList = rootElm.getElementsByTagName(RUNTIME_ELEMENT_TAG);
    // Any failure on one element aborts the rest of this document as SIM105. Elements bound before
    // it stay bound.
    for(int i = 0; i < runtimeList.getLength(); i++) {
      try{
        Element runtimeElm = (Element) runtimeList.item(i);

        String name = XMLUtils.getSingleChildElementValue(runtimeElm, NAME_TAG);
        String className = XMLUtils.getSingleChildElementValue(runtimeElm, CLASS_TAG);
        String interfaceName = XMLUtils.getSingleChildElementValue(runtimeElm, INTERFACE_TAG);
        // Boolean.valueOf yields true only for "true" in any case; a missing value gives false.
        boolean alwaysPool = Boolean.valueOf(XMLUtils.getSingleChildElementValue(runtimeElm, ALWAYS_POOL_TAG));
        Class implClass = Class.forName(className);

        Class interfaceClass = Class.forName(interfaceName);

        RuntimeElementFactorySimple elementFactory =
          new RuntimeElementFactorySimple(name, implClass, interfaceClass, alwaysPool);

        // rebind replaces any factory already bound under the same name, but the list below still
        // keeps both factories.
        cxt.rebind(name, elementFactory);
        elementFactories.add(elementFactory);

        log.trace("Binding " + className + " as '" + name + "'");
      } catch(Throwable t) {
        throw SimpleResource.createSimpleExceptionFormatted("SIM105", t);
      }
    }
  }

  public void enableProfiler() {}

  private void loadTplusJars() throws IOException, SimpleServerException {
    String resourceName = "META-INF/" + TPLUS_RUNTIME_FILE;
    // Every META-INF/tplus-jar.xml visible to the class loader is read, one per jar.
    Enumeration resources = SimpleServer.class.getClassLoader().getResources(resourceName);
    for(; resources.hasMoreElements(); ) {
      URL url = (URL) resources.nextElement();
      log.debug("Loading resource " + url);
      // Errors in one file are logged inside readVolanteXML, so the remaining files are still
      // read.
      readVolanteXML(url);
    }
  }

  void startTransactionManager() throws SimpleServerException {
    // Read all data sources
    readDataSourceFiles();
    
    try {
      TransactionInfo info = serverInfo.getTransactionInfo();
      // todo Read the transaction info

      // todo Create the transaction manager with user plugged in implementation.
      transactionManager = info.getTransactionManager();
      cxt.rebind(TRANSACTION_MANAGER_LOCATION, transactionManager);
      createDataSources(serverInfo);
    } catch (Exception e) {
      throw SimpleResource.createSimpleExceptionFormatted("SIM106", e);
    }
  }

  void readDataSourceFiles() throws SimpleServerException {
    try {
      loadDataSourceResources(DATA_SOURCES_FILE, serverInfo);
      loadDataSourceResources(DATA_SOURCES_FILE_OLD, serverInfo);    
      return;
    } catch (Throwable t) {
      throw SimpleResource.createSimpleExceptionFormatted("SIM107", t);
    }
  }

  private void loadDataSourceResources(String resourceName, SimpleServerInfo serverInfo) throws Exception {
    Enumeration resources = SimpleServer.class.getClassLoader().getResources(resourceName);
    boolean first = true;
    // first is true only for the first resource found under this name. It resets on each call, so
    // the first old-name file also gets true.
    for(; resources.hasMoreElements(); first=false) {
      URL url = (URL) resources.nextElement();
      log.debug("Loading resource " + url);
      URLConnection connection = url.openConnection();
      InputStream is = connection.getInputStream();
      try {
        serverInfo.readDataSources(is, first);
      } finally {
        is.close();
      }
    }
  }

  void createDataSources(SimpleServerInfo serverInfo) throws SimpleServerException {
    // -- Create connection pools
    // Connection pool configurations.
    List dataSources = serverInfo.getDataSources();
    for(int i = 0; i < dataSources.size(); i++) {
      ConnectionInfo connectionInfo = (ConnectionInfo) dataSources.get(i);
      // Only data sources without a database type get a pool here; the others are skipped.
      if(StringUtils.isEmpty(connectionInfo.getDbType())) {
        // todo Create connection pool using a ConnectionPool Factory.
        addDataSource(connectionInfo);
      }
    }

    // Get the created connection pools and bind to context.
    Map serverResources = connectionPools;
    // This binds every pool in the map, including pools added before this call through
    // addDataSource.
    for(Iterator it = serverResources.keySet().iterator(); it.hasNext(); ) {
      try {
        String resourceName = (String) it.next();
        Object resource = serverResources.get(resourceName);
        // Bind the pool under its location name.
        cxt.rebind(resourceName, resource);
        // Pools that need transactions get the manager after they are bound.
        if (resource instanceof RequiresTransactionManager) {
          RequiresTransactionManager managedConnectionPool = (RequiresTransactionManager)resource;
          managedConnectionPool.setTransactionManager(transactionManager);
        }
      }catch(NamingException e) {
        throw SimpleResource.createSimpleExceptionFormatted("SIM108", e);
      }
    }
  }

  public void addDataSource(ConnectionInfo connectionInfo) {
    String location = connectionInfo.getProperty("location");
    String className = connectionInfo.getProperty("class");
    if (className == null || className.length() == 0) {
      log.error("Class name not specified for datasource '"+connectionInfo.getName()+"'. ");
    }
    try {
      Class cls = Class.forName(className);
      ConnectionPool cp = (ConnectionPool)cls.newInstance();
      try {
        // The pool is registered even if its initialization fails.
        cp.init(connectionInfo);
        log.info("Started data source at server location:" + location);
      } catch(Throwable t) {
        log.warn("Failed to start datasource at server location '" + location + "'. " +
          t.getClass().getName() + ":" + t.getMessage());
        log.debug("Stack Trace", t);
      }
      // The pool is stored under its location even when init failed. It is not stored when the
      // class cannot be loaded or instantiated.
      connectionPools.put(location, cp);
    } catch(Throwable t) {
      log.error("Failed to start data source at "+ location + ". " + t.getMessage()+
        ". class = "+className);
      t.printStackTrace();
      log.debug("Stack trace:", t);
    }
  }
  /**
   * Read Mail source information.
   */
  void readMailSourceFiles() throws SimpleServerException {
    try {
      loadMailResources(MAIL_SOURCES_FILE, serverInfo);
      return;
    } catch (Throwable t) {
      throw SimpleResource.createSimpleExceptionFormatted("SIM107", t);
    }
  }

  private void loadMailResources(String resourceName, SimpleServerInfo serverInfo) throws Exception {
    Enumeration resources = SimpleServer.class.getClassLoader().getResources(resourceName);
    boolean first = true;
    for(; resources.hasMoreElements(); first=false) {
      URL url = (URL) resources.nextElement();
      log.debug("Loading resource " + url);
      URLConnection connection = url.openConnection();
      InputStream is = connection.getInputStream();
      try {
        serverInfo.readMailSources(is);
      } finally {
        is.close();
      }
    }
  }

  void createMailSources(SimpleServerInfo serverInfo) throws SimpleServerException {
    List mailInfos = serverInfo.getMailSources();
    for (int i = 0; i < mailInfos.size(); i++) {
      MailInfo connectionInfo = (MailInfo) mailInfos.get(i);
      addMailSource(connectionInfo);
    }
    // Bind the created mail sources to context.
    Map serverResources = mailSources;
    for(Iterator it = serverResources.keySet().iterator(); it.hasNext(); ) {
      try {
        String resourceName = (String) it.next();
        Object resource = serverResources.get(resourceName);
        // Bind the mail source under its location name.
        cxt.rebind(resourceName, resource);
      }catch(NamingException e) {
        throw SimpleResource.createSimpleExceptionFormatted("SIM108", e);
      }
    }
  }

  public void addMailSource(MailInfo mailInfo) {
    SMTPHelper smtpHelper = new SMTPHelper();
    smtpHelper.init(mailInfo.getProperties());

    String location = mailInfo.getProperty("location");
    try {
      // Per the Map contract, a later mail source with the same location replaces the earlier
      // entry.
      mailSources.put(location, smtpHelper);
    } catch(Throwable t) {
      log.error("Failed to start mail source at "+ location + ". " + t.getMessage());
      t.printStackTrace();
      log.debug("Stack trace:", t);
    }
  }

  Bindings bindings = new Bindings(); // Stores Import names
  private List elementFactories = new ArrayList(); // All the runtime element factories
  private TransactionManager transactionManager;

  LookupContext cxt;

  SimpleServerInfo serverInfo;

  // All the pools indexed by name.
  // Use a sequenced map, so that we can close the pools in a pre-determined order.
  Map connectionPools = new SequencedHashMap();

  // All Smtp Helpers indexed by mail source location.
  Map mailSources = new SequencedHashMap();

  static SimpleServer instance;

  private boolean checkAndLoadRuntimeLicenses() throws IOException, SimpleServerException {
    boolean isValidLicense = false;
    try {
      ClassLoader classLoader = getClass().getClassLoader();
      // This is the loader that loaded the class loader's own class, not the parent of the class
      // loader.
      ClassLoader parentClassLoader = classLoader.getClass().getClassLoader();
      if( parentClassLoader != null && 
          (parentClassLoader.getClass().getName().equals("com.ixnodor.transform.design.app.DesignerHomeLoader$VolanteHomeClassLoader")) ) {
              // Bypass the runtime license check when loaded from the designer home class loader.
              isValidLicense = true;
      }else {
        RuntimeLicenseVerifierSingleton.getInstance();
        isValidLicense = RuntimeLicenseVerifierSingleton.isRuntimeLicenseValid();
      }
    } catch (Throwable t) {
      t.printStackTrace();
      // Any failure in the check, including a missing verifier class, becomes SIM122, which
      // startServer wraps again as SIM123.
      throw SimpleResource.createSimpleExceptionFormatted("SIM122", t);
    }
    return isValidLicense;
  }
}
