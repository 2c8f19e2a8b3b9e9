/*
 * Produces the Orion-specific descriptor META-INF/orion-ejb-jar.xml from the OrionBean entries
 * collected in the inherited beans list. write emits the XML header with its DOCTYPE, then one
 * deployment element for each enterprise bean in each OrionBean's EJB jar descriptor. Each session
 * bean gets a local pass and a non-local pass, each gated by shouldGenerate, while message-driven
 * beans appear only in the non-local pass. Every element carries resource-ref-mapping entries
 * taken from the owning bean info. Every instance is equal to every other and hashes on the fixed
 * path, so hash-based collections keep one such file and combine the others through merge.
 */
package com.ixnodor.transform.design.codegen.java.bean;

import com.ixnodor.transform.design.codegen.java.PackageFile;
import com.ixnodor.transform.util.IOUtil;

import java.io.PrintWriter;
import java.util.List;

public class OrionEJBJarXMLFile extends PlatformSpecificEJBJarXMLFile {
    protected static final String lineSeparator = IOUtil.LINE_SEPARATOR;
    
    public OrionEJBJarXMLFile() {
    }
    
    public String getRelativePathName() {
        return "META-INF/orion-ejb-jar.xml";        
    } 
    
    /**
     * Beans are written in list order; each entry must be an OrionBean, or the cast fails with
     * ClassCastException.
     */
    public void write(PrintWriter pw) {
        printXMLHeader(pw);
        StringBuffer orionEJBJar = new StringBuffer();
        orionEJBJar.append("<orion-ejb-jar>").append(lineSeparator);
        orionEJBJar.append("<enterprise-beans>").append(lineSeparator);
        StringBuffer beanStr = new StringBuffer();
        for (int i = 0; i < beans.size(); i++) {
            OrionBean orionBean = (OrionBean) beans.get(i);
            StringBuffer orionBeanBuffer = OrionEJBJarXMLFile.prepareSessionXML(orionBean);
            beanStr.append(orionBeanBuffer.toString());
        }
        orionEJBJar.append(beanStr.toString());
        orionEJBJar.append("</enterprise-beans>").append(lineSeparator);
        orionEJBJar.append("</orion-ejb-jar>").append(lineSeparator);
        pw.println(orionEJBJar);
        pw.flush();        
    }
    
    public void addBean(OrionBean bean) {
        beans.add(bean);
    }
    
    /**
     * Appends all beans of the other file; duplicates are kept, not removed.
     */
    public void merge(OrionEJBJarXMLFile ejbJar) {
        this.beans.addAll(ejbJar.beans);
    }    
    
    /**
     * Any file that is not an OrionEJBJarXMLFile is rejected with IllegalArgumentException.
     */
    public void merge(PackageFile file) {
        if (file instanceof OrionEJBJarXMLFile) {
            merge ((OrionEJBJarXMLFile) file);            
        } else {
            throw new IllegalArgumentException("Cannot merge JarManifestFile with " + file);
        }
    }   
    
    public int hashCode() {        
        return getRelativePathName().hashCode();
    }
    
    /**
     * Equality ignores contents so that it stays consistent with the path-based hashCode.
     */
    public boolean equals(Object obj) {
        if (obj instanceof OrionEJBJarXMLFile) {
            return true;
        } else {
            return false;
        }
    }   
    
    protected void printXMLHeader(PrintWriter pw) {
        super.printXMLHeader(pw);
        pw.println("<!DOCTYPE orion-ejb-jar PUBLIC \"-//Evermind//DTD Enterprise JavaBeans 1.1 runtime//EN\" \"http://www.orionserver.com/dtds/orion-ejb-jar.dtd\">");        
    }
    
    public static class OrionBean extends PlatformSpecificEJBJarXMLFile.PlatformSpecificBeanInfo {
        public OrionBean(EJBJarXMLFile ejbJarFile, EJBPlatformType platformType, 
                PlatformResourceReferences platformResourceReferences) {
            super(ejbJarFile, platformType, platformResourceReferences);                      
        }
    }
    
    /**
     * The local pass comes first and the non-local pass second; a session bean allowed in both
     * yields two elements whose names getEJBName(name, local) tells apart.
     */
    protected static StringBuffer prepareSessionXML(OrionBean beanInfo) {
        StringBuffer toRet1 = prepareSessionXML(beanInfo, true);
        StringBuffer toRet2 = prepareSessionXML(beanInfo, false);
        return toRet1.append(toRet2.toString());
    }
    
    /**
     * Beans that are neither session nor message-driven add nothing.
     */
    protected static StringBuffer prepareSessionXML(OrionBean beanInfo, boolean local) {
        StringBuffer sessionStr = new StringBuffer();
        List sessionBeans = beanInfo.getEJBJarXML().getSessionBeans();
        
        for (int i = 0; i < sessionBeans.size(); i++) {
            EJBJarXMLFile.EnterpriseBean session  = (EJBJarXMLFile.EnterpriseBean) sessionBeans.get(i);            
            if (session instanceof EJBJarXMLFile.SessionBean) {
                if (shouldGenerate((EJBJarXMLFile.SessionBean)session, local)) {
                    prepareSessionXML((EJBJarXMLFile.SessionBean) session, beanInfo, local, sessionStr);
                }
            } 
            // Restricting message-driven beans to the non-local pass writes each one exactly once.
            if (session instanceof EJBJarXMLFile.MessageDrivenBean && !local) {
                prepareSessionXML((EJBJarXMLFile.MessageDrivenBean) session, beanInfo, local, sessionStr);                
            }
        }
        return sessionStr;
    }
    
    protected static void prepareSessionXML(EJBJarXMLFile.MessageDrivenBean session,
                                     OrionBean beanInfo, boolean local, StringBuffer sessionStr) {
        String ejbName = EJBJarXMLFile.getEJBName(session.getEJBName(), local);        
        String queuejndiName =  beanInfo.getIncomingQueueName(ejbName);
        // The connection factory location and the pool bounds of 5 to 50 instances are fixed for
        // every message-driven bean.
        sessionStr.append("\t<message-driven-deployment name=\"").append(ejbName).
                append("\" connection-factory-location=\"jms/QueueConnectionFactory\"");
        sessionStr.append(" destination-location=\"" + queuejndiName + "\" max-instances=\"50\" min-instances=\"5\"");        
        sessionStr.append(">").append(lineSeparator);
        // The resource references come from the bean info as a whole, so every element of that
        // bean info repeats the same mappings.
        addResourceRefs(beanInfo, sessionStr);        
        addResourceEnvRefs(beanInfo, sessionStr);
        sessionStr.append("\t</message-driven-deployment>").append(lineSeparator);
        
    }
    
    private static void addResourceRefs(OrionBean beanInfo, StringBuffer sessionStr) {
        // add resource refs
        List resourceRefs = beanInfo.getResourceRefs();
        for (int i = 0; i < resourceRefs.size(); i++) {
            PlatformSpecificEJBJarXMLFile.PlatformSpecificBeanInfo.PlatformResourceRef ref = (PlatformSpecificEJBJarXMLFile.PlatformSpecificBeanInfo.PlatformResourceRef) resourceRefs.get(i);
            sessionStr.append("\t\t<resource-ref-mapping name=\"").append(ref.resourceRefName)
                      .append("\" location=\"").append(ref.jndiName).append("\"/>")
                      .append(lineSeparator);
        }        
    }

    private static void addResourceEnvRefs(OrionBean beanInfo, StringBuffer sessionStr) {
        // add resource env refs
        List resourceEnvRefs = beanInfo.getResourceEnvRefs();
        for (int i = 0; i < resourceEnvRefs.size(); i++) {
            PlatformSpecificEJBJarXMLFile.PlatformSpecificBeanInfo.PlatformResourceEnvRef ref = (PlatformSpecificEJBJarXMLFile.PlatformSpecificBeanInfo.PlatformResourceEnvRef) resourceEnvRefs.get(i);
            // Resource environment references are also written as resource-ref-mapping, with their
            // link as the location.
            sessionStr.append("\t\t<resource-ref-mapping name=\"").append(ref.resourceEnvRefName)
                      .append("\" location=\"").append(ref.link).append("\"/>").append(lineSeparator);
        }        
    }    
    
    protected static void prepareSessionXML(EJBJarXMLFile.SessionBean session, 
                                     OrionBean beanInfo, boolean local, StringBuffer sessionStr) {
        String ejbName = EJBJarXMLFile.getEJBName(session.getEJBName(), local);        
        sessionStr.append("\t<session-deployment name=\"").append(ejbName).append("\" copy-by-value=\"false\"");
        
        if (session instanceof EJBJarXMLFile.SessionBean) {
            // The JNDI location depends on the local flag, just like the name.
            String jndiName = EJBJarXMLFile.getJNDIName(session, local);
            sessionStr.append(" location=\"").append(jndiName).append("\"");
        }
        sessionStr.append(">").append(lineSeparator);
        addResourceRefs(beanInfo, sessionStr);
        addResourceEnvRefs(beanInfo, sessionStr);
        sessionStr.append("\t</session-deployment>").append(lineSeparator);
    } 
}
