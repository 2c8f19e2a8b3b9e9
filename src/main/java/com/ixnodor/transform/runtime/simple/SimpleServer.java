/*
 * Builds and runs a single in-process runtime that binds transaction, data-source, mail and
 * runtime-element resources into a lookup context. start() runs init, then startServer, then
 * initListeners. startServer sets up the transaction manager and data sources first, then mail
 * sources, then the RuntimeElement entries from every META-INF/tplus-jar.xml on the classpath, and
 * checks the runtime license last. stop() undoes this in reverse: it notifies listeners, unbinds
 * names, stops factories and closes pools. The stopped flag decides whether start and stop do
 * anything and whether addDataSource binds a new pool at once.
 */
package com.ixnodor.transform.runtime.simple;

import com.ixnodor.license.RuntimeLicenseVerifierSingleton;
import com.ixnodor.transform.lang.CallListener;
import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.RuntimeLicenseException;
import com.ixnodor.transform.runtime.VolanteServer;
import com.ixnodor.transform.runtime.VolanteServerListener;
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
import com.volante.component.server.transaction.TransactionManagerImpl;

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
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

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

public class SimpleServer implements VolanteServer
{

	/**
	 * Name under which the transaction manager is bound in the lookup context.
	 */
	static final String TRANSACTION_MANAGER_LOCATION = "TransactionManager";

	protected static Log log = LogFactory.getLog(SimpleServer.class,
			"volante.runtime.simplert");

	private static final String RUNTIME_ELEMENT_TAG = "RuntimeElement";

	private static final String CLASS_TAG = "Class";

	private static final String INTERFACE_TAG = "Interface";

	private static final String NAME_TAG = "name";
	private static final String TPLUS_RUNTIME_FILE = "tplus-jar.xml";
	private static final String DATA_SOURCES_FILE_OLD = 
			"data-sources.xml";
	private static final String MAIL_SOURCES_FILE = 
			"mail-sources.xml";
	private static final String DATA_SOURCES_FILE = 
			"volante-data-sources.xml";
	private static final String ALWAYS_POOL_TAG = "always-pool";
	
	public static final String RUNTIME_MANIFEST = "MANIFEST.MF";
	
	/**
	 * Listeners found by initListeners; each one is told of a stop and then the list is dropped.
	 */
	private List<VolanteServerListener> listeners = new ArrayList<VolanteServerListener>();
	/**
	 * Starts true so the first start() call does work, and stop() does nothing until a start has
	 * succeeded.
	 */
	private boolean stopped = true;
	private static SimpleServer instance;
	private SimpleServer(){}
		
	/**
	 * Works on the static instance, which getInstance assigns before calling start, not on the
	 * receiver; a naming failure is wrapped as SIM101.
	 */
	private static void initFromClasspath() throws SimpleServerException {
		try {
			instance.init();
			instance.startServer();
			instance.initListeners();
		} 
		catch (NamingException e) {
			throw SimpleResource.createSimpleExceptionFormatted("SIM101", e);
		}
	}

	/**
	 * Each entry maps an application name to a server name: the object found under the server name
	 * is rebound under the application name, so both names reach the same resource. A failed
	 * lookup or bind is logged and the loop goes on with the next entry; keys and values must be
	 * Strings or the casts fail.
	 */
	public void applyResourceReferences(Map references) throws NamingException {	
		for(Object o : references.entrySet()) {
			Map.Entry entry = (Map.Entry)o;
			String appResourceName = (String)entry.getKey();
			String serverResourceName = (String)entry.getValue();
			try {
				Object resource = cxt.lookup(serverResourceName);
				cxt.rebind(appResourceName, resource);
				log.info("Binding server resource " + serverResourceName + " as " + appResourceName);
			}
			catch(NamingException e) {
				log.error("Error Binding server resource " + serverResourceName + " as " + appResourceName, e);
			}
		}
	}

	/**
	 * Creates the shared server on first use and starts it; later calls return the same object
	 * without restarting it.
	 */
	protected static SimpleServer getInstance(){
		if( instance == null ){
			instance = new SimpleServer();
			instance.start();
		}
		return instance;
	}
	
	/**
	 * Clears earlier bindings and replaces the lookup context, so a restart begins with no names
	 * bound.
	 */
	private void init() throws NamingException {
		bindings.unbindAll();
		cxt = new LookupContextSimpleImpl();
	}
	
	/**
	 * A start failure is logged, not thrown, and stopped stays true, so a later call tries the
	 * whole start again.
	 */
	public synchronized void start(){
		if( stopped ){
			try{
				log.info("Starting Simple runtime ...");	
				initFromClasspath();
				stopped = false;
				}
			catch(SimpleServerException e){
				log.error("Error starting simple server ", e);
				}		
		}
	}

	@Override
	public synchronized void stop(){
		if(!stopped){
			log.info("Stopping application");
			for(VolanteServerListener listener : listeners){
				listener.onServerStop(cxt);
			}
			listeners.clear();
			bindings.unbindAll();			
			for(RuntimeElementFactorySimple elementFactory : elementFactories){
				elementFactory.stop();				
				}
			elementFactories.clear();		
			
			for(Object mapEntry : connectionPools.entrySet()) {
				Map.Entry entry = (Map.Entry)mapEntry;			
				ConnectionPool connectionPool = (ConnectionPool)entry.getValue();
				try{
					connectionPool.closeAllConnections();
				}catch(SQLException e){}	
			}
			
			if( transactionManager instanceof TransactionManagerImpl ){
				((TransactionManagerImpl)transactionManager).close();
			}
				
			connectionPools.clear();
			stopped = true;
			}
	}

	Bindings getBindings(){
		return bindings;
	}

	/**
	 * Returns the live list, so callers see factories added or cleared later.
	 */
	public List getElementFactories(){
		return elementFactories;
	}

	public TransactionManager getTransactionManager() {
		return transactionManager;
	}

	public Collection getConnectionPools(){
		return connectionPools.values();
	}
	
	/**
	 * Uses ServiceLoader with this class's loader; each listener gets onServerStart in discovery
	 * order and is kept so stop() can notify it.
	 */
	private void initListeners(){
		ServiceLoader<VolanteServerListener> serverListeners = ServiceLoader.load(VolanteServerListener.class, getClass().getClassLoader());		
		for(VolanteServerListener volanteServerListener : serverListeners){
			volanteServerListener.onServerStart(cxt);
			listeners.add(volanteServerListener);
		}
	}
	
	/**
	 * The order matters: the transaction manager is bound before the data sources that receive it,
	 * and the license is checked only after all resources are built.
	 */
	private void startServer() throws SimpleServerException {
		serverInfo = new SimpleServerInfo();
		startTransactionManager();
		
		readMailSourceFiles();
		createMailSources(serverInfo);		
			
		//Looks for any files named tplus-jar.xml in the jar file
		try{
			loadTplusJars();
		}	
		catch(IOException e){		
			throw SimpleResource.createSimpleExceptionFormatted("SIM102", e);
		}
		// Set before the license check so that stop() below, which acts only when stopped is
		// false, really tears down what was just built.
		stopped = false;
		long runtimeLicenseCheckStartTime = System.currentTimeMillis();
		long runtimeLicenseCheckEndTime = 0;
		try {
			boolean validLicense = checkAndLoadRuntimeLicenses();
			if (!validLicense) {
				log.error("Execution Aborted - "
						+ "INVALID VOLANTE RUNTIME LICENSE.");
				stop();
				throw new RuntimeLicenseException("Volante Runtime License file "
						+ "is either invalid, or not available. " 
				+ "Please check with your administrator to proceed further");
			}

		} catch (IOException e) {
			stop();
			log
					.error("Volante - SimpleRuntime -"
							+ " is stopped because there is no valid license jar. ");
			throw new RuntimeLicenseException("Volante Runtime License file " 
					+ "is either invalid, or not available. "
					+ "Please check with your administrator to proceed further");
		} finally {
			runtimeLicenseCheckEndTime = System.currentTimeMillis();
		}
	}

	/**
	 * Reads the whole resource into memory and parses it from the copy. Any exception after the
	 * connection opens, including a SimpleServerException from a bad RuntimeElement, is logged and
	 * swallowed, so one broken tplus-jar.xml does not stop the other jars or the server from
	 * starting.
	 */
	private void readVolanteXML(URL url) throws SimpleServerException {
		try {
			URLConnection jarConnection = url.openConnection();
			jarConnection.connect();
			
			try (InputStream is = jarConnection.getInputStream()){
				BufferedInputStream bis = new BufferedInputStream(is); 
				byte[] bytes = IOUtil.readStream(bis);
				ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
				readVolanteXML(bais);	
			}catch(Exception e){
				log.error("Error reading " + TPLUS_RUNTIME_FILE + " " + url, e);
			}
		} 
		catch (IOException e) {
			log.warn("Error reading " + url + ". " + e.getMessage());
			log.debug("Stack trace ", e);
		}		
	}

	/**
	 * Uses the cached builder if createDocumentBuilder has made one; otherwise it builds a fresh
	 * non-validating one from the secured factory.
	 */
	private void readVolanteXML(InputStream is) throws SimpleServerException 
	{
		Document doc;
		try {
			DocumentBuilder builder = docBuilder;
			if (builder == null) {
				DocumentBuilderFactory docBuilderFactory = XMLUtils
						.getSecuredXMLDocumentBuilderFactory(false);
				docBuilderFactory.setValidating(false);
				builder = docBuilderFactory.newDocumentBuilder();
			}
			// System identifiers under the fixed DTD prefix resolve to empty input, so the parser
			// fetches no DTD for them; returning null leaves every other identifier to the
			// parser's default handling.
			builder.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					if (systemId.startsWith("http://java.tplussys.com/dtds")){
						return new InputSource(new StringReader(""));
					}
					else {
						return null;
					}
				}
			});
			doc = builder.parse(is);
		} 
		catch (IOException | ParserConfigurationException | SAXParseException err) {
			throw SimpleResource.createSimpleExceptionFormatted("SIM103", err);
		}
		catch (SAXException e) {
			// A SAXException that wraps another exception is reported with the wrapped cause;
			// otherwise with itself.
			Exception x = e.getException();
			throw SimpleResource.createSimpleExceptionFormatted("SIM104", x == null ? e : x);
		} 
		readXMLDocument(doc);
	}

	/**
	 * DTD bytes read once from the class's own resources and kept for later calls.
	 */
	private byte[] tplusDTDData;

	private InputStream getTplusDTD() throws IOException {
		if (tplusDTDData == null) {
			InputStream resourceAsStream = SimpleServer.class.getResourceAsStream("tplus-jar.dtd");
			tplusDTDData = IOUtil.readStream(resourceAsStream);
		}
		// A new stream over the cached bytes each time, so callers may read and close it freely.
		return new ByteArrayInputStream(tplusDTDData);
	}

	private DocumentBuilder docBuilder;

	/**
	 * Synchronized so that concurrent first calls create only one shared builder.
	 */
	synchronized private DocumentBuilder createDocumentBuilder() throws ParserConfigurationException {
		if (docBuilder == null) {
			DocumentBuilderFactory docBuilderFactory = XMLUtils
					.getSecuredXMLDocumentBuilderFactory(false);
			docBuilderFactory.setValidating(false);
			docBuilder = docBuilderFactory.newDocumentBuilder();
		}
		return docBuilder;
	}
	
	/**
	 * Only factories registered at the time of the call get the listener; factories added later do
	 * not.
	 */
	public void addCallListener(CallListener callListener)
	{
		for (RuntimeElementFactorySimple runtimeElementFactory : elementFactories)
		{
			runtimeElementFactory.addCallListener(callListener);
		}		
	}

	public void removeCallListener(CallListener callListener)
	{
		for (RuntimeElementFactorySimple runtimeElementFactory : elementFactories)
		{
			runtimeElementFactory.removeCallListener(callListener);
		}
	}

	private void readXMLDocument(Document doc) throws SimpleServerException {
		readElements(doc);
	}

	/**
	 * Every RuntimeElement below the root, at any depth, becomes a factory bound under its name
	 * element. The Class and Interface elements must name loadable classes. Any failure, for
	 * example an unknown class, aborts the rest of the document with SIM105. A later element with
	 * a name already bound replaces the binding, but both factories stay in elementFactories.
	 */
	private void readElements(Document doc) throws SimpleServerException {
		Element rootElm = doc.getDocumentElement();
		NodeList runtimeList = rootElm
				.getElementsByTagName(RUNTIME_ELEMENT_TAG);
		for (int i = 0; i < runtimeList.getLength(); i++) {
			try{
				Element runtimeElm = (Element) runtimeList.item(i);
				String name = XMLUtils.getSingleChildElementValue(runtimeElm,
						NAME_TAG);
				String className = XMLUtils.getSingleChildElementValue(
						runtimeElm, CLASS_TAG);
				String interfaceName = XMLUtils.getSingleChildElementValue(
						runtimeElm, INTERFACE_TAG);
				// Boolean.valueOf gives true only for "true" in any case; a missing or other value
				// gives false.
				boolean alwaysPool = Boolean.valueOf(
						 XMLUtils.getSingleChildElementValue(runtimeElm, ALWAYS_POOL_TAG)).booleanValue();
				Class implClass = Class.forName(className);
				Class interfaceClass = Class.forName(interfaceName);

				RuntimeElementFactorySimple elementFactory = new RuntimeElementFactorySimple(
						name, implClass, interfaceClass, alwaysPool);
				cxt.rebind(name, elementFactory);
				elementFactories.add(elementFactory);
				log.trace("Binding " + className + " as '" + name + "'");
			}catch(Throwable t){
				throw SimpleResource.createSimpleExceptionFormatted("SIM105", t);
			}
		}
	}
	
	public void enableProfiler() {

	}

	/**
	 * Reads every META-INF/tplus-jar.xml visible to the class loader, in the order the loader
	 * returns them.
	 */
	private void loadTplusJars() throws IOException, SimpleServerException {
		Enumeration resources = SimpleServer.class.getClassLoader().getResources("META-INF/"+TPLUS_RUNTIME_FILE);
		while(resources.hasMoreElements()){
			URL url = (URL)resources.nextElement();
			log.debug("Loading resource " + url);
			readVolanteXML(url);
		}
	}

	/**
	 * Data-source files must be read first, because they decide which TransactionInfo the manager
	 * comes from. The manager is bound before createDataSources so pools can be handed it.
	 */
	private void startTransactionManager() throws SimpleServerException {
		readDataSourceFiles();
		try {
			TransactionInfo info = serverInfo.getTransactionInfo();
			transactionManager = info.getTransactionManager();
			cxt.rebind(TRANSACTION_MANAGER_LOCATION, transactionManager);
			createDataSources(serverInfo);			
			}
		catch (Exception e) {
			throw SimpleResource.createSimpleExceptionFormatted("SIM106", e);
			}
	}

	/**
	 * Both file names are loaded, the current name first. Each passes its own first flag, so if
	 * both first files declare a transaction manager, the one from the older file name wins.
	 */
	private void readDataSourceFiles() throws SimpleServerException {
		try {
			loadDataSourceResources(DATA_SOURCES_FILE, serverInfo);			
			loadDataSourceResources(DATA_SOURCES_FILE_OLD, serverInfo);
		}
		catch(Throwable t) {
			throw SimpleResource.createSimpleExceptionFormatted("SIM107", t);			
		}
	}

	/**
	 * Only the first resource found under the given name is asked to read a transaction-manager
	 * element; later copies add data sources only.
	 */
	private void loadDataSourceResources(String resourceName, SimpleServerInfo serverInfo) throws Exception {
		Enumeration resources = SimpleServer.class.getClassLoader().getResources(resourceName);
		boolean first = true;
		while(resources.hasMoreElements()){
			URL url = (URL)resources.nextElement();
			log.debug("Loading resource " + url);
			URLConnection connection = url.openConnection();		
			try ( InputStream is = connection.getInputStream() ){
				serverInfo.readDataSources(is, first);
			}
			first = false;
		}
	}

	/**
	 * Only connection entries with an empty dbType become pools here. Then every pool is bound
	 * under its location, and pools that need a transaction manager are given the shared one.
	 */
	private void createDataSources(SimpleServerInfo serverInfo) throws SimpleServerException {
		List dataSources  = serverInfo.getDataSources();
		for(Object dataSource : dataSources){
			ConnectionInfo connectionInfo = (ConnectionInfo)dataSource;
			if( StringUtils.isEmpty(connectionInfo.getDbType()) ){
				addDataSource(connectionInfo);
			}
		}

		Map serverResources = connectionPools;
		for(Object o: serverResources.keySet()) {
			try{
				String resourceName = (String)o;
				Object resource = serverResources.get(resourceName);
				cxt.rebind(resourceName, resource);
				if(resource instanceof RequiresTransactionManager ){
					RequiresTransactionManager managedConnectionPool = (RequiresTransactionManager)resource;
					managedConnectionPool.setTransactionManager(transactionManager);
				}
			}
			catch(NamingException e) {
				throw	SimpleResource.createSimpleExceptionFormatted("SIM108", e);
			}
		}
	}
	
	/**
	 * The pool class is named by the "class" property and created by its no-argument constructor.
	 * A pool whose init fails is only warned about and is still registered under its location. Any
	 * other failure, such as a missing or unloadable class, is logged and nothing is registered.
	 */
	public void addDataSource(ConnectionInfo connectionInfo){
		String location = connectionInfo.getProperty("location");
		String className = connectionInfo.getProperty("class");
		if(className == null || className.length() == 0){
			log.error("Class name not specified for datasource '" + connectionInfo.getName()+ "'. ");
		}
		try{		
			Class cls = Class.forName(className);
			ConnectionPool cp = (ConnectionPool)cls.newInstance();				
			try {
				cp.init(connectionInfo);
				log.info("Started data source at server location:" + location );
				}
			catch(Throwable t) {
				log.warn("Failed to start datasource at server location '" + location + "'. " + 
						t.getClass().getName() + ":"  + t.getMessage());
				log.debug("Stack Trace", t);
				}		
			connectionPools.put(location, cp);	
			// A data source added to a running server is bound at once; at start-up
			// createDataSources binds them all.
			if( !stopped ){
				cxt.rebind(location, cp);
				if( cp instanceof RequiresTransactionManager ){
					((RequiresTransactionManager)cp).setTransactionManager(transactionManager);
				}
			}
		}catch(Throwable t){
			log.error("Failed to start data source at " + location + ". " + t.getMessage() + ". class = " + className, t );
		}
	}

	/**
	 * The data source is found by its name; its pool is closed and unbound.
	 */
	public void removeDataSource(String dsName) throws SimpleServerException {
		// The keys are copied so entries can be removed while looping. Every pool whose
		// ConnectionInfo name matches is removed, not just the first; matching is by name, not by
		// the location key.
		for(Object o : new ArrayList(connectionPools.keySet())) {
			ConnectionPool cp = (ConnectionPool)connectionPools.get(o);
			if( cp.getConnectionInfo() != null && dsName.equals(cp.getConnectionInfo().getName()) ){
				connectionPools.remove(o);
				try {
					cxt.unbind((String)o);
					cp.close();
				} catch(NamingException | SQLException e) {
					// The pool is already out of the map when unbinding or closing fails, so the
					// failure leaves it unregistered.
					throw SimpleResource.createSimpleExceptionFormatted("SIM108", e);
				}
			}
		}
	}

	/**
	 * Removes by name and then adds again; if no pool matched the name, this simply adds a new
	 * one.
	 */
	public void updateDataSource(ConnectionInfo connectionInfo) throws SimpleServerException {
		removeDataSource(connectionInfo.getName());
		addDataSource(connectionInfo);
	}
	
	private void readMailSourceFiles() throws SimpleServerException {
		try {
			loadMailResources(MAIL_SOURCES_FILE, serverInfo);	
		}
		catch(Throwable t) {
			throw SimpleResource.createSimpleExceptionFormatted("SIM107", t);			
		}
	}
	
	/**
	 * Every mail-sources.xml on the classpath is read and its entries appended to the server info.
	 */
	private void loadMailResources(String resourceName, SimpleServerInfo serverInfo) throws Exception {
		Enumeration resources = SimpleServer.class.getClassLoader().getResources(resourceName);
		boolean first = true;
		while(resources.hasMoreElements()){
			URL url = (URL)resources.nextElement();
			log.debug("Loading resource " + url);
			URLConnection connection = url.openConnection();		
			try ( InputStream is = connection.getInputStream() ){
				serverInfo.readMailSources(is);			
			}			
			first = false;
		}		
	}
	
	
	/**
	 * Each MailInfo becomes an SMTP helper keyed by location, and each helper is then bound in the
	 * context under that key.
	 */
	private void createMailSources(SimpleServerInfo serverInfo) throws SimpleServerException {
		List mailInfos  = serverInfo.getMailSources();
		for(Object mailInfo : mailInfos){
			MailInfo connectionInfo = (MailInfo)mailInfo;
			addMailSource(connectionInfo);
		}

		Map serverResources = mailSources;
		for(Object o: serverResources.keySet()) {
			try{
				String resourceName = (String)o;
				Object resource = serverResources.get(resourceName);
				cxt.rebind(resourceName, resource);						
			}
			catch(NamingException e) {
				throw	SimpleResource.createSimpleExceptionFormatted("SIM108", e);
			}
		}
	}
	
	/**
	 * A second mail source with the same location replaces the earlier helper in the map.
	 */
	private void addMailSource(MailInfo mailInfo){
		SMTPHelper smtpHelper  = new SMTPHelper();
		smtpHelper.init(mailInfo.getProperties());
		String location = mailInfo.getProperty("location");
		try {
			mailSources.put(location, smtpHelper);
			}
		catch(Throwable t) {
			log.error("Failed to start mail source at " + location + ". " + t.getMessage(), t);
			}			
	}
	
	/**
	 * Tracks what this server has bound in its context; unbindAll is called on start and stop.
	 */
	private Bindings bindings = new Bindings();
	private List<RuntimeElementFactorySimple> elementFactories = new ArrayList<RuntimeElementFactorySimple>();
	private TransactionManager transactionManager;
	private LookupContext cxt;
	private SimpleServerInfo serverInfo;
	/**
	 * Pools keyed by server location; both the binding loop and removeDataSource rely on this key.
	 */
	private Map connectionPools = new SequencedHashMap();
	private Map mailSources = new SequencedHashMap();

	/**
	 * Treats the license as valid without asking the verifier when the loader that loaded this
	 * class's loader class has the designer home loader's name. Otherwise it asks the verifier
	 * singleton. Any error is logged and wrapped as SIM122.
	 */
	private boolean checkAndLoadRuntimeLicenses() throws IOException, SimpleServerException {
		boolean isValidLicense = false; 
		try {
			ClassLoader classLoader = getClass().getClassLoader();
			ClassLoader parentClassLoader = classLoader.getClass().getClassLoader();
			if (parentClassLoader != null
					&& parentClassLoader.getClass().getName()
							.equals("com.ixnodor.transform.design.app.DesignerHomeLoader$VolanteHomeClassLoader")){
				isValidLicense = true;
			}
			else{
				isValidLicense = RuntimeLicenseVerifierSingleton.getInstance()
					.isRuntimeLicenseValid();
			}	
		} catch (Throwable t) {
			log.error(t.getMessage(), t);
			throw SimpleResource.createSimpleExceptionFormatted("SIM122", t);
		}	
		return isValidLicense;
	}
	
}
