/*
 * Collects remote invocation definitions for one protocol from every copy of
 * META-INF/volante-remote-services.xml that the class loader can see. getRemoteInvocationDefs
 * opens each copy and hands it to read, which parses it and keeps only the remoteInvocationDef
 * elements whose protocol child matches getProtocol. A subclass supplies the protocol and builds
 * each definition in readRemoteFlowDef. read then sets the name and protocol on the result and
 * appends it to the one list shared across all files.
 */
package com.ixnodor.transform.design.conductor.remote.server.serial;

import com.ixnodor.transform.design.conductor.remote.server.RemoteInvocationDef;
import com.ixnodor.transform.util.xml.XMLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public abstract class RemoteInvocationServerReaderXML<T extends RemoteInvocationDef> {
    protected static final String REMOTE_INVOCATION_DEFS = "remoteInvocationDefs";
    protected static final String REMOTE_INVOCATION_DEF = "remoteInvocationDef";
    protected static final String REMOTE_INVOCATION_NAME = "name";
    protected static final String REMOTE_INVOCATION_PROTOCOL = "protocol";
    protected final String FILE_PATH = "META-INF/volante-remote-services.xml";


    /**
     * Builds a definition from one matching remoteInvocationDef element; any name or protocol it
     * sets is replaced afterward by read.
     */
    protected abstract T readRemoteFlowDef(Element element);
    public abstract String getProtocol();

    public List<T> getRemoteInvocationDefs() throws Exception{
        List<T> remoteInvocationDefs = new ArrayList<T>();
        // getResources yields one URL per classpath entry holding the file, so definitions from
        // several jars are gathered into one list.
        Enumeration<URL> resources = getClass().getClassLoader().getResources(FILE_PATH);
        while (resources.hasMoreElements()) {
            URL url = resources.nextElement();
            InputStream openStream = url.openStream();
            try {
                read(remoteInvocationDefs, openStream);
            } catch (Exception e) {
                // Any parse or read failure is wrapped in a plain Exception and stops the whole
                // scan; the finally block still closes the stream.
                throw new Exception(e);
            } finally {
                openStream.close();
            }
        }
        return remoteInvocationDefs;

    }

    private List<T> read(List<T> remoteInvocationDefs, InputStream stream) throws SAXException,
            IOException, ParserConfigurationException{
         Document document = XMLUtils.createDocument(stream);
         Element remoteInvocationDefsNode = document.getDocumentElement();
         // getElementsByTagName matches remoteInvocationDef elements at any depth under the root,
         // and the root's own name is not checked.
         NodeList remoteInvocationDefNodeList = remoteInvocationDefsNode.getElementsByTagName(REMOTE_INVOCATION_DEF);
         for (int i = 0; i < remoteInvocationDefNodeList.getLength(); i++) {
             Element remoteInvocationDefNode = (Element) remoteInvocationDefNodeList.item(i);
             String protocol = XMLUtils.getSingleChildElementValue(remoteInvocationDefNode, REMOTE_INVOCATION_PROTOCOL);
             if (getProtocol().equals(protocol)) {
                 String name = remoteInvocationDefNode.getAttribute(REMOTE_INVOCATION_NAME);
                 T remoteInvocationDef = readRemoteFlowDef(remoteInvocationDefNode);
                 remoteInvocationDef.setName(name);
                 remoteInvocationDef.setProtocol(protocol);

                 remoteInvocationDefs.add(remoteInvocationDef);
             }
         }
         return remoteInvocationDefs;
    }
}
