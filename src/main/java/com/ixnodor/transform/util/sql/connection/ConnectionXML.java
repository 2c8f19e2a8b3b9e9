/*
 * Converts a ConnectionInfoList to and from a data-sources XML document. Every read overload
 * funnels into read(infoList, Element, substitution, classLoader). That method walks the DOM,
 * turns each data-source or xa-data-source element into a ConnectionInfo and adds it to the list.
 * Optionally, each value first passes through getProcessedValue. Writing goes the other way:
 * write(infoList) assembles the whole document as text in a StringBuffer, calling
 * writeConnectionInfo once per connection and getQuotedString for each attribute value, and the
 * file and PrintWriter overloads then print that buffer.
 */
package com.ixnodor.transform.util.sql.connection;

import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.SequencedHashMap;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.sql.SchemaException;
import com.ixnodor.transform.util.xml.XMLUtils;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * <p>This class reads and writes ConnectionInfoList object to/from xml file
 * form to metadata file format.</p>
 *
 */
public class ConnectionXML {
    /**
     * Appended after each emitted line, so the output uses IOUtil's separator rather than a
     * hard-coded newline.
     */
    public static final String lineSeparator = IOUtil.LINE_SEPARATOR;


    public static final String DATA_SOURCE_TAG = "data-source"; // NOI18N
    public static final String DATA_SOURCES_TAG = "data-sources"; // NOI18N
    /**
     * An attribute of the root element, not a tag; reading skips it when empty, while writing
     * always emits it.
     */
    public static final String DEFAULT_CONNECTION = "default-data-source";
    public static final String NAME_ATTRIB = "name";            // NOI18N
    public static final String VALUE_ATTRIB = "value";          //NOI18N 

    /**
     * XA sources keep their driver settings in data-source-property children placed directly under
     * this element, unlike plain sources, which nest property elements inside a properties
     * element.
     */
    public static final String XA_DATA_SOURCE_TAG = "xa-data-source"; // NOI18N
    public static final String DATA_SOURCE_PROPERTY_TAG = "data-source-property";
    
    public static final String PROPERTIES_TAG = "properties";
    public static final String PROPERTY_TAG = "property";

    /**
     * Constructs a new instance of ConnectionXML.
     */
    public ConnectionXML() {
    }
    
    /**
     * Reads ConnectionInfoList from xml file inputstream. This enables
     * ${property} substitution.
     *
     * @param is inputStream
     *
     * @return ConnectionInfoList object.
     *
     * @throws SchemaException when reading fails.
     *
     * @see ConnectionInfoList
     */
    public ConnectionInfoList read(InputStream is)
    throws SchemaException {
        // Same as read(is, true, null): substitution on and no class loader assigned.
        return read(is, true);
    }

    /**
     * Reads ConnectionInfoList from xml file inputstream.
     *
     * @param is inputStream
     * @param enablePropertySubstitution boolean
     *
     * @return ConnectionInfoList object.
     *
     * @throws SchemaException when reading fails.
     *
     * @see ConnectionInfoList
     */
    public ConnectionInfoList read(InputStream is,
            boolean enablePropertySubstitution)
    throws SchemaException {
        return read(is, enablePropertySubstitution, null);
    }
    
    /**
     * Core stream overload; a null classLoader means no ConnectionInfo gets a class loader set.
     */
    public ConnectionInfoList read(InputStream is,
            boolean enablePropertySubstitution, ClassLoader classLoader)
    throws SchemaException {
        try {
            // The reader is built without a charset, so the bytes are decoded with the platform
            // default charset.
            Document doc = XMLUtils.createDocument(new InputStreamReader(is));
            ConnectionInfoList infoList = new ConnectionInfoList();            
            
            read(infoList, doc.getDocumentElement(),
                    enablePropertySubstitution, classLoader);

            return infoList;
        } catch (Exception e) {
            // Any failure, including the SchemaException for a wrong root tag, is rewrapped here,
            // with only the class name and message kept, e.g.
            // "com.ixnodor.transform.util.sql.SchemaException:The root tag name should be
            // 'data-sources'".
            throw new SchemaException(e.getClass().getName() + ":"
                    + e.getMessage());
        }
    }

    /**
     * Reads ConnectionInfoList from xml file form. This enables
     * ${property} substitution.
     *
     * @param fileName filelocation of xml file
     *
     * @return ConnectionInfoList object.
     *
     * @throws SchemaException when reading fails.
     *
     * @see ConnectionInfoList
     */
    public ConnectionInfoList read(String fileName)
    throws SchemaException {
        // Same as read(fileName, true, null).
        return read(fileName, true);
    }

    /**
     * Reads ConnectionInfoList from xml file form.
     *
     * @param fileName filelocation of xml file
     * @param enablePropertySubstitution boolean
     *
     * @return ConnectionInfoList object.
     *
     * @throws SchemaException when reading fails.
     *
     * @see ConnectionInfoList
     */
     public ConnectionInfoList read(String fileName,
             boolean enablePropertySubstitution)
    throws SchemaException {
        return read(fileName, enablePropertySubstitution, null);
    }
     
     public ConnectionInfoList read(String fileName,
             boolean enablePropertySubstitution, ClassLoader classLoader)
    throws SchemaException {
        try {
            // XMLUtils parses straight from the file name; the parsing and the populating mirror
            // the stream overload.
            Document doc = XMLUtils.createDocument(fileName);
            ConnectionInfoList infoList = new ConnectionInfoList();
            read(infoList, doc.getDocumentElement(),
                    enablePropertySubstitution, classLoader);
            return infoList;
        } catch (Exception e) {
            throw new SchemaException(e.getClass().getName() + ":"
                    + e.getMessage());
        }
    }

    /**
     * Writes ConnectionInfoList to xml file.
     *
     * @param infoList ConnectionInfoList object
     * @param fileName file Location of xml file where data has to be written.
     *
     * @throws SchemaException when writing to xml fails.
     *
     * @see ConnectionInfoList
     */
    public void write(ConnectionInfoList infoList, String fileName)
    throws SchemaException {
        // The whole document is built in memory before the file is opened, so a failure while
        // building it leaves an existing file untouched.
        StringBuffer buffer = write(infoList);
       
        PrintWriter writer = null;            
        try {
            // FileWriter creates or truncates the file and encodes with the platform default
            // charset.
            writer = new PrintWriter(new FileWriter(fileName));
        } catch (IOException e) {
            throw new SchemaException(e.getClass().getName() + ":"
                    + e.getMessage());                
        }

        try {
            // PrintWriter records I/O errors internally instead of throwing them, so this catch
            // only sees runtime exceptions.
            writer.println(buffer);
        } catch (Exception e) {
            throw new SchemaException(e.getClass().getName() + ":"
                    + e.getMessage());
        } finally {
            // The writer is non-null here, because a failed open has already thrown above.
            writer.close();
        }
    }

    /**
     * Writes ConnectionInfoList to xml file.
     *
     * @param infoList ConnectionInfoList object
     * @param writer printWriter where dat has to be written.
     *
     * @throws SchemaException when writing to xml fails.
     *
     * @see ConnectionInfoList
     */
    public void write(ConnectionInfoList infoList, PrintWriter writer)
    throws SchemaException {
        StringBuffer buffer = write(infoList);
        // Neither flushes nor closes; the caller owns the writer and must flush it, as main does.
        writer.println(buffer);
    }
        
    /**
     * Reads data-sources metadata
     *
     * @param infoList ConnectionInfoList object where the data need be populated.
     * @param nd root Element.
     *
     * @throws SchemaException when reading metadata fails.
     */
    public void read(ConnectionInfoList infoList, Element nd)
            throws SchemaException {
        // Substitution on and no class loader, matching the single-argument read overloads.
        read(infoList, nd, true, null);
    }
    
    public void read(ConnectionInfoList infoList, Element nd,
            boolean enablePropertySubstitution, ClassLoader classLoader)
    throws SchemaException {
        // Checked before anything is added, so a wrong root leaves infoList unchanged.
        if (!(nd.getTagName().equals(DATA_SOURCES_TAG))) {
            throw new SchemaException("The root tag name should be 'data-sources'");
        }

        // DOM getAttribute returns an empty string for a missing attribute, so the length check
        // keeps the list's current default name in that case.
        String defaultConnection = nd.getAttribute(DEFAULT_CONNECTION);
        if ((null != defaultConnection) && (defaultConnection.length() > 0)) {
            infoList.setDefaultConnectionName(defaultConnection);
        }
        
        // getElementsByTagName matches descendants at any depth, in document order, not only
        // direct children of the root.
        NodeList dataSourceList = nd.getElementsByTagName(DATA_SOURCE_TAG);

        for (int i = 0; i < dataSourceList.getLength(); i++) {
            Element dsElm = (Element) dataSourceList.item(i);
            NamedNodeMap attribs = dsElm.getAttributes();

            ConnectionInfo connectionInfo = new ConnectionInfo();

            // Every attribute of the element becomes a property under its own name, its value
            // optionally substituted.
            for (int j = 0; j < attribs.getLength(); j++) {
                Attr attr = (Attr) attribs.item(j);
                String attrName = attr.getName();
                String attrValue = getProcessedValue(attr.getValue(),
                        enablePropertySubstitution);
                connectionInfo.setProperty(attrName, attrValue);
            }
            
            // for embedded properties in the data source
            NodeList propsList = dsElm.getElementsByTagName(PROPERTIES_TAG);
            if (propsList != null) {
                // Each properties element gets a fresh Properties object, passed to setProperties
                // separately, so two properties blocks mean two setProperties calls.
                for (int j = 0; j < propsList.getLength(); j++) {
                    Element propertiesElm = (Element) propsList.item(j);
                    NodeList elementsByTagName = propertiesElm.getElementsByTagName(PROPERTY_TAG);
                    Properties properties = new Properties();
                    for (int k = 0; k < elementsByTagName.getLength(); k++) {
                        Element propElm = (Element)elementsByTagName.item(k);
                        // A property element without name or value contributes an empty string for
                        // it.
                        String name = propElm.getAttribute("name");
                        String value = getProcessedValue(
                                propElm.getAttribute("value"),
                                enablePropertySubstitution);
                        // For duplicate names within one block, the later element's value replaces
                        // the earlier one.
                        properties.put(name, value);
                    }
                    connectionInfo.setProperties(properties);
                }
            }
            
            if (classLoader != null) {
                connectionInfo.setClassLoader(classLoader);
            }
            // Added only after its attributes, properties and class loader are all in place.
            infoList.addConnectionInfo(connectionInfo);
        }
        
        // XA sources are read in a second pass, so they always follow every plain data-source in
        // the list, whatever their order in the document.
        dataSourceList = nd.getElementsByTagName(XA_DATA_SOURCE_TAG);
        for (int i = 0; i < dataSourceList.getLength(); i++) {
            Element dsElm = (Element) dataSourceList.item(i);
            NamedNodeMap attribs = dsElm.getAttributes();

            XADataSourceConnectionInfo connectionInfo =
                new XADataSourceConnectionInfo();

            for (int j = 0; j < attribs.getLength(); j++) {
                Attr attr = (Attr) attribs.item(j);
                String attrName = attr.getName();
                String attrValue = getProcessedValue(attr.getValue(),
                        enablePropertySubstitution);                
                connectionInfo.setProperty(attrName, attrValue);                
            }

            // Unlike the plain case, data-source-property elements are matched anywhere under the
            // XA element, with no properties wrapper.
            NodeList propsList = dsElm.getElementsByTagName(DATA_SOURCE_PROPERTY_TAG);
            Properties properties = new Properties();
            for (int j = 0; j < propsList.getLength(); j++) {
                Element propElm = (Element)propsList.item(j);
                String name = propElm.getAttribute("name");
                String value = getProcessedValue(
                        propElm.getAttribute("value"), enablePropertySubstitution);
                properties.put(name, value);
            }
            // Set even when no data-source-property elements exist, in which case the Properties
            // is empty.
            connectionInfo.setDataSourceProperties(properties);
            if (classLoader != null) {
                connectionInfo.setClassLoader(classLoader);
            }
            
            infoList.addConnectionInfo(connectionInfo);
        }
    }

    /**
     * With substitution on, the value goes through StringUtils.replaceExternalPropertiesInString;
     * otherwise it is returned as-is.
     */
    public String getProcessedValue(String value,
            boolean enablePropertySubstitution) {
        return (enablePropertySubstitution) ? 
            StringUtils.replaceExternalPropertiesInString(value) :
                value;
    }
        
    /**
     * writes ConnectionInfoList to xml string
     *
     * @param infoList ConnectionInfoList object
     *
     * @return StringBuffer containing xml data.
     *
     * @throws SchemaException when xml creation fails.
     */
    public StringBuffer write(ConnectionInfoList infoList) throws SchemaException {
        StringBuffer connectionBuffer = new StringBuffer();
        // A null default name is written by getQuotedString as "null", which a later read would
        // take as a connection called null.
        String defaultConnection = infoList.getDefaultConnectionName();
        connectionBuffer.append("<?xml version=\"1.0\"?>").append(lineSeparator);
        // Produces, for example, <data-sources default-data-source="main" > followed by the line
        // separator.
        connectionBuffer.append("<").append(DATA_SOURCES_TAG).append(" ")
            .append(DEFAULT_CONNECTION).append("=").append(getQuotedString(defaultConnection))
            .append(" >").append(lineSeparator);

        // Connections are emitted in the order getConnectionNames returns, each fetched again by
        // name.
        String[] names = infoList.getConnectionNames();

        for (int i = 0; i < names.length; i++) {
            ConnectionInfo connectionInfo = infoList.getConnectionInfo(names[i]);
            StringBuffer connectionPropsBuffer = writeConnectionInfo(connectionInfo);
            connectionBuffer.append(connectionPropsBuffer.toString());
        }

        connectionBuffer.append("</").append(DATA_SOURCES_TAG).append(">")
            .append(lineSeparator);

        return connectionBuffer;
    }

    /**
     * Picks one of three layouts: XA sources, plain sources without a db type, and plain sources
     * with a db type.
     */
    StringBuffer writeConnectionInfo(ConnectionInfo connectionInfo){
        StringBuffer conBuffer = new StringBuffer();
        
        if (connectionInfo instanceof XADataSourceConnectionInfo) {
            XADataSourceConnectionInfo xaConnectionInfo =
                (XADataSourceConnectionInfo) connectionInfo;
            // The start tag stays open; each attribute follows on its own indented line, and the
            // tag closes at the lone ">".
            conBuffer.append("    <").append(XA_DATA_SOURCE_TAG).append(" ").append(lineSeparator);
            String[] props = connectionInfo.getProperties();
            
            for (int i = 0; i < props.length; i++) {
                String name = props[i];                
                String value = connectionInfo.getProperty(name);
                conBuffer.append("        ").append(name).append("=")
                    .append(getQuotedString(value)).append(lineSeparator);
            }
            conBuffer.append("    >").append(lineSeparator);
            
            Properties daprops = xaConnectionInfo.getDataSourceProperties();
            // Keys are cast to String, so a non-String key in the data-source properties would
            // throw ClassCastException.
            Iterator it = daprops.keySet().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                String value = daprops.getProperty(key);
                
                conBuffer.append("<").append(DATA_SOURCE_PROPERTY_TAG).append(" ")
                .append(NAME_ATTRIB).append("=").append(getQuotedString(key))
                .append(" ").append(VALUE_ATTRIB).append("=")
                .append(getQuotedString(value)).append(" />")
                .append(lineSeparator);
            }

            conBuffer.append("</").append(XA_DATA_SOURCE_TAG).append(">").
                append(lineSeparator);
        } else {
            conBuffer.append("    <").append(DATA_SOURCE_TAG).append(" ").append(lineSeparator);            
            
            if (StringUtils.isEmpty(connectionInfo.getDbType())) {
                // write everything as attributes - can't reconstruct db type
                String[] props = connectionInfo.getProperties();
                for (int i = 0; i < props.length; i++) {
                    final String name = props[i];
                    final String value = connectionInfo.getProperty(name);
                    conBuffer.append("        ").append(name).append("=")
                        .append(getQuotedString(value)).append(lineSeparator);
                }
                // Self-closing, so no properties block is written in this layout.
                conBuffer.append("    />").append(lineSeparator);
            } else {
                final Properties allProperties =
                    connectionInfo.getAllProperties();
                // Here the named properties go on the start tag as attributes, and the rest of
                // getAllProperties goes into a nested properties block.
                final SequencedHashMap volanteProperties =
                    connectionInfo.getVolanteProperties();

                Set<Map.Entry> entries = volanteProperties.entrySet();
                for (Map.Entry entry : entries) {
                    final String key = (String) entry.getKey();
                    final String value = (String) entry.getValue();
                    // An empty value is left off the tag, yet its key is still removed below. For
                    // example, a named key "x" whose value is "" appears neither as an attribute
                    // nor as a property element.
                    if (StringUtils.isNotEmpty(value)) {
                        conBuffer.append(" ").append(key).append("=")
                            .append(getQuotedString(value));                        
                    }
                    // Removing each named key keeps it from being written a second time in the
                    // properties block.
                    allProperties.remove(key);
                }
                
                // Closes the start tag on the same line as its attributes, e.g. <data-source
                // name="a" dbType="b">.
                conBuffer.append('>').append(lineSeparator);
                conBuffer.append("        ").append('<').append(PROPERTIES_TAG).
                    append('>').append(lineSeparator);
                
                // Properties iterates in hash order, so the order of the property elements can
                // differ between writes.
                for (Map.Entry<Object, Object> entry : allProperties.entrySet()) {
                    String key = (String) entry.getKey();
                    String value = (String) entry.getValue();
                    conBuffer.append("                ").append("<")
                        .append(PROPERTY_TAG).append(" ")
                        .append(NAME_ATTRIB).append("=")
                        .append(getQuotedString(key)).append(" ").append(VALUE_ATTRIB)
                        .append("=").append(getQuotedString(value)).
                        append(" />").append(lineSeparator);
                }

                conBuffer.append("        ").append("</")
                    .append(PROPERTIES_TAG).append('>').append(lineSeparator);

                conBuffer.append("    </").append(DATA_SOURCE_TAG).
                    append('>').append(lineSeparator);
            }        
        }
        return conBuffer;
    }
    
    /**
     * Wraps text in double quotes for use as an attribute value. & is replaced first so the
     * entities added for < and the quote are not escaped again. Example: a<b & "c" becomes "a&lt;b
     * &amp; &quot;c&quot;". Null becomes "null".
     */
    String getQuotedString(String text){
        // escape XML markup so attribute values cannot break the document
        String escaped = String.valueOf(text).replace("&", "&amp;")
            .replace("<", "&lt;").replace("\"", "&quot;");
        // Example: "x" becomes "\"x\"".
        return "\"" + escaped + "\"";
    }

    /**
     * Used to test ConnectionXML.
     * 
     * @param arg String[] command line parameters.
     * @throws Exception various exceptions.
     */
    public static void main(String[] arg) throws Exception {
        ConnectionXML connectionXML = new ConnectionXML();
        // Reads the file named by the first argument, with substitution enabled; with no argument
        // this throws ArrayIndexOutOfBoundsException.
        ConnectionInfoList infoList = connectionXML.read(arg[0]);
        PrintWriter writer = new PrintWriter(System.out);
        connectionXML.write(infoList, writer);
        // Needed because write(infoList, writer) does not flush and this PrintWriter has no
        // auto-flush.
        writer.flush();
    }
}
