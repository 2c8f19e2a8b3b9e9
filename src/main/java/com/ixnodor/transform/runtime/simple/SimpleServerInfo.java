/*
 * Collects configuration parsed from XML streams: a list of ConnectionInfo data sources, a list of
 * MailInfo mail sources and the TransactionInfo for the transaction manager. Readers append to the
 * lists and keep duplicates. Unless a transaction-manager element is read, the default
 * TransactionInfo names the built-in manager class with no server location.
 */
package com.ixnodor.transform.runtime.simple;

import com.ixnodor.transform.runtime.mail.MailInfo;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.sql.SchemaException;
import com.ixnodor.transform.util.sql.connection.ConnectionInfo;
import com.ixnodor.transform.util.sql.connection.ConnectionInfoList;
import com.ixnodor.transform.util.xml.XMLUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Stores server information including list of data sources and the transaction manager to be used.
 *
 */
public class SimpleServerInfo implements Serializable 
{
	public static final String DATA_SOURCE_TAG = "data-source";
	public static final String DATA_SOURCES_TAG = "data-sources";
	public static final String TRANSACTION_MANAGER_PROVIDER = "transaction-manager-provider";
	public static final String NAME_ATTRIB = "name"; 
	public static final String VALUE_ATTRIB = "value"; 
	
	public static final String MAIL_SOURCE_TAG = "mail-source";
	public static final String MAIL_SOURCES_TAG = "mail-sources";
	public static final String PROPERTY_TAG = "property";
	
	public void setConfigureLogger(boolean configureLogger)
	{
		this.configureLogger = configureLogger;
	}
	
	public boolean getConfigureLogger()
	{
		return configureLogger;
	}

	
	public void addDataSource(ConnectionInfo info)
	{
		dataSources.add(info);
	}
	
	public List getDataSources()
	{
		return dataSources;
	}
	
	public void addDataSources(String dataSourcesFile) throws SimpleServerException, IOException
	{		
		List dataSources = readDataSourceFile(dataSourcesFile);
		for (int i=0;i<dataSources.size();i++)
		{
			ConnectionInfo info = (ConnectionInfo)dataSources.get(i);
			addDataSource(info);
		}
	}
	
	
	/**
	 * The stream is read into bytes once so it can be parsed twice: once as a connection list and
	 * once as a DOM for the transaction-manager element. Connections are appended even when
	 * readTransactions is false.
	 */
	public void readDataSources(InputStream is, boolean readTransactions) throws Exception{
		byte[] bytes = IOUtil.readStream(is);
		ConnectionInfoList connectionInfoList = ConnectionInfoList.read(new ByteArrayInputStream(bytes));
		List list = connectionInfoList.getAllConnections();
		dataSources.addAll(list);
		
		Document document = XMLUtils.createDocument(new ByteArrayInputStream(bytes));
		
		if( readTransactions )
		{
			readTransactionManager(document);
		}
		
	}
	
	/**
	 * Replaces the TransactionInfo only when the root has a transaction-manager child; otherwise
	 * the earlier value is kept. A missing attribute comes back as an empty string, and the
	 * properties are always empty.
	 */
	private void readTransactionManager(Document document){
		Element element = document.getDocumentElement();
		Element tmElm = XMLUtils.getSingleChildElement(element, "transaction-manager");
		if( tmElm != null )
		{
			String serverLocation = tmElm.getAttribute("server-location");
			String className = tmElm.getAttribute("class");
			Properties props = new Properties();
			transactionInfo = new TransactionInfo(className, serverLocation, props);
		}
	}
	
	/**
	 * Reads a data-source file by name without changing any instance state; any failure is wrapped
	 * as SIM121.
	 */
	public static List readDataSourceFile(String dataSourcesFile) throws SimpleServerException, IOException
	{

			try {
				ConnectionInfoList connectionInfoList = ConnectionInfoList.read(dataSourcesFile);
				List dataSources = connectionInfoList.getAllConnections();
			return dataSources;			

			} catch (Exception e) {			 
				throw SimpleResource.createSimpleExceptionFormatted("SIM121", e);
			}
	        
	}
	
	/**
	 * The list is appended only if the whole document parses; any failure, including a wrong root
	 * tag, is wrapped as SIM121 and nothing is added.
	 */
	public void readMailSources(InputStream is) throws SimpleServerException, IOException
	{

			try {
				Document document = XMLUtils.createDocument(is);
				List list = readMail(document.getDocumentElement());
				mailSources.addAll(list);
				} 
			catch (Exception e) 
			{			 
				throw SimpleResource.createSimpleExceptionFormatted("SIM121", e);
			}
	        
	}

	/**
	 * Each mail-source element at any depth becomes one MailInfo. Its attributes are set first and
	 * then its property children, so a property with the same name as an attribute overrides it.
	 * Every value goes through external-property replacement.
	 */
	public List readMail(Element nd) throws SchemaException
	{
		if (!nd.getTagName().equals(MAIL_SOURCES_TAG)){
			throw new SchemaException( "The root tag name should be '" + MAIL_SOURCES_TAG + "'");
			}
	        //Read mail sources
		List infoList = new ArrayList();        
		NodeList dataSourceList = nd.getElementsByTagName(MAIL_SOURCE_TAG);		
		for (int i = 0; i < dataSourceList.getLength(); i++) {
			Element dsElm = (Element) dataSourceList.item(i);
			NamedNodeMap attribs = dsElm.getAttributes();
			MailInfo mailInfo = new MailInfo();
			for(int j = 0; j < attribs.getLength(); j++){
				Attr attr = (Attr)attribs.item(j);
				String attrName = attr.getName();
				String attrValue = StringUtils.replaceExternalPropertiesInString(attr.getValue());
				mailInfo.setProperty(attrName, attrValue);			
			}
			
			NodeList propertyTags = XMLUtils.getChildElementsByTagName(dsElm, PROPERTY_TAG);
			for(int j = 0; j < propertyTags.getLength(); j++){
				Element propElm = (Element)propertyTags.item(j);
				String propName = propElm.getAttribute(NAME_ATTRIB);
				String propValue = StringUtils.replaceExternalPropertiesInString(propElm.getAttribute(VALUE_ATTRIB));
					mailInfo.setProperty(propName, propValue);
			}
			infoList.add(mailInfo);
		}		
		return 	infoList;
	}
	
	public TransactionInfo getTransactionInfo()
	{
		return transactionInfo;
	}
	
	public List getMailSources()
	{
		return mailSources;
	}
	
	
	/**
	 * Read and written only through its accessors; nothing in this class acts on it.
	 */
	boolean configureLogger = true;
	List dataSources = new ArrayList();
	List mailSources = new ArrayList();
	TransactionInfo transactionInfo = new TransactionInfo("com.volante.component.server.transaction.TransactionManagerImpl", null, new Properties());	
	

}
