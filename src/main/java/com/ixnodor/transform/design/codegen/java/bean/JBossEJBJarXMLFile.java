/*
 * Builds the JBoss-specific descriptor written at META-INF/jboss.xml. write walks every JBossBean
 * added to the file. For each bean it makes a remote pass and a local pass over the session beans,
 * filtered by shouldGenerate. Message-driven beans appear only in the remote pass, so each is
 * written once. Every entry carries the resource-ref and resource-env-ref mappings of its
 * JBossBean. merge appends another file's beans to this one, and equals and hashCode depend only
 * on the type and the fixed path, so any two instances are equal and hash alike.
 */
package com.ixnodor.transform.design.codegen.java.bean;

import com.ixnodor.transform.design.codegen.java.PackageFile;

import java.io.PrintWriter;
import java.util.List;

public class JBossEJBJarXMLFile extends PlatformSpecificEJBJarXMLFile {
    public String getRelativePathName() {
        return "META-INF/jboss.xml";
    }

    public void write(PrintWriter pw) {
        printXMLHeader(pw);          
        StringBuffer jbossEJBJar = new StringBuffer();
        jbossEJBJar.append("<jboss>").append(lineSeparator);
        jbossEJBJar.append("\t<enterprise-beans>").append(lineSeparator);

        StringBuffer beanStr = new StringBuffer();
        for (int i = 0; i < beans.size(); i++) {
            JBossBean jbossBean = (JBossBean) beans.get(i);
            // For each bean, all remote entries are appended before its local entries, which fixes
            // the order of elements in the output.
            StringBuffer jbossBeanBuffer = prepareSessionXML(jbossBean, false);
            StringBuffer jbossBeanLocalBuffer = prepareSessionXML(jbossBean, true);
            beanStr.append(jbossBeanBuffer.toString());
            beanStr.append(jbossBeanLocalBuffer.toString());
        }
        jbossEJBJar.append(beanStr.toString());

        jbossEJBJar.append("\t</enterprise-beans>").append(lineSeparator);           
        jbossEJBJar.append("</jboss>").append(lineSeparator);
        pw.println(jbossEJBJar);
        pw.flush();
    }
    
    public void addBean(JBossBean bean) {
        beans.add(bean);
    }
    
    public void merge(JBossEJBJarXMLFile ejbJar) {
        beans.addAll(ejbJar.beans);
    }
    
    public void merge(PackageFile file) {
        if (file instanceof JBossEJBJarXMLFile) {
            merge((JBossEJBJarXMLFile) file);    
        } else {
            // Only another JBoss descriptor can be merged; any other PackageFile raises
            // IllegalArgumentException.
            throw new IllegalArgumentException(
                "Cannot merge JarManifestFile with " + file);
        }
    }
    
    public int hashCode() {
        return getRelativePathName().hashCode();
    }
    
    public boolean equals(Object obj) {
        if (obj instanceof JBossEJBJarXMLFile) {
            // Equality ignores the bean lists: every JBossEJBJarXMLFile equals every other one,
            // which matches hashCode being taken from the constant path name.
            return true;
        }
        return false;
    }
    
    /**
     * Returns the XML for one pass over the beans declared in the bean's ejb-jar descriptor.
     * Entries that are neither session nor message-driven beans are skipped. An empty descriptor
     * yields an empty buffer.
     */
    protected static StringBuffer prepareSessionXML(JBossBean beanInfo, 
            boolean local) {
        StringBuffer sessionStr = new StringBuffer();
        java.util.List sessionBeans = beanInfo.getEJBJarXML().getSessionBeans();
        
        for (int i = 0; i < sessionBeans.size(); i++) {
            EJBJarXMLFile.EnterpriseBean session = 
                (EJBJarXMLFile.EnterpriseBean) sessionBeans.get(i);
            if (session instanceof EJBJarXMLFile.SessionBean) {
                if (shouldGenerate( (EJBJarXMLFile.SessionBean) session, local)) {
                    prepareSessionXML( (EJBJarXMLFile.SessionBean) session, beanInfo,
                            local, sessionStr);
                }
            }
            if (session instanceof EJBJarXMLFile.MessageDrivenBean) {
                if (!local) {
                    prepareSessionXML( (EJBJarXMLFile.MessageDrivenBean) session, beanInfo,
                            local, sessionStr);
                }
            }
        }
        return sessionStr;
    }
    
    protected static void prepareSessionXML(
            EJBJarXMLFile.MessageDrivenBean session, JBossBean beanInfo, boolean local,
            StringBuffer sessionStr) {
        // The EJB name is passed through EJBJarXMLFile.getEJBName with the local flag, and that
        // adjusted name is also used to look up the incoming queue's JNDI name.
        String ejbName = EJBJarXMLFile.getEJBName(session.getEJBName(), local);
        sessionStr.append("\t<message-driven>").append(lineSeparator);
        sessionStr.append("\t\t<ejb-name>").append(ejbName).append("</ejb-name>").append(lineSeparator);
        // add jndi name of the incoming queue.
        String jndiName = beanInfo.getIncomingQueueName(ejbName);
        sessionStr.append("\t\t<destination-jndi-name>").append(jndiName).append("</destination-jndi-name>").append(lineSeparator);

        // add resource references as needed
        addResourceRefs(beanInfo, sessionStr);
        addResourceEnvRefs(beanInfo, sessionStr);
        
        sessionStr.append("\t</message-driven>").append(lineSeparator);
    }
    
    protected static void prepareSessionXML(EJBJarXMLFile.SessionBean session, JBossBean beanInfo, boolean local, 
                            StringBuffer sessionStr) {
        // The local pass may give the EJB name a different form, so the remote and local entries
        // of one session bean can sit side by side.
        String ejbName = EJBJarXMLFile.getEJBName(session.getEJBName(), local);
        sessionStr.append("\t<session>").append(lineSeparator);
        sessionStr.append("\t\t<ejb-name>").append(ejbName).append("</ejb-name>").append(lineSeparator);
        if (session instanceof EJBJarXMLFile.SessionBean) {
            String jndiName = EJBJarXMLFile.getJNDIName(session, local);
            // The local pass binds through local-jndi-name and the remote pass through jndi-name,
            // each with the JNDI name EJBJarXMLFile computes for that variant.
            if (local) {
                sessionStr.append("\t\t<local-jndi-name>").append(jndiName).append("</local-jndi-name>").append(lineSeparator);
            } else {
                sessionStr.append("\t\t<jndi-name>").append(jndiName).append("</jndi-name>").append(lineSeparator);
            }
        }

        // add resource references as needed
        addResourceRefs(beanInfo, sessionStr);
        addResourceEnvRefs(beanInfo, sessionStr);
        
        sessionStr.append("\t</session>").append(lineSeparator);  
    }
    
    private static void addResourceRefs(JBossBean beanInfo, StringBuffer sessionStr) {
        java.util.List resourceRefs = beanInfo.getResourceRefs();
        for (int i = 0; i < resourceRefs.size(); i++) {
            PlatformSpecificEJBJarXMLFile.PlatformSpecificBeanInfo.PlatformResourceRef ref =
                (PlatformSpecificEJBJarXMLFile.PlatformSpecificBeanInfo.PlatformResourceRef) resourceRefs.get(i);
            sessionStr.append("\t\t<resource-ref>").append(lineSeparator);
            sessionStr.append("\t\t\t\t<res-ref-name>").append(ref.resourceRefName).append("</res-ref-name>").append(lineSeparator);
            sessionStr.append("\t\t\t\t<jndi-name>").append(ref.jndiName).append("</jndi-name>").append(lineSeparator);
            sessionStr.append("\t\t</resource-ref>").append(lineSeparator);            
        }
    }
    
    private static void addResourceEnvRefs(JBossBean beanInfo, StringBuffer sessionStr) {
        java.util.List resourceEnvRefs = beanInfo.getResourceEnvRefs();
        for (int i = 0; i < resourceEnvRefs.size(); i++) {
            PlatformSpecificEJBJarXMLFile.PlatformSpecificBeanInfo.PlatformResourceEnvRef ref =
                (PlatformSpecificEJBJarXMLFile.PlatformSpecificBeanInfo.PlatformResourceEnvRef) resourceEnvRefs.get(i);
            sessionStr.append("\t\t<resource-env-ref>").append(lineSeparator);
            sessionStr.append("\t\t\t\t<resource-env-ref-name>").append(ref.resourceEnvRefName).append("</resource-env-ref-name>").append(lineSeparator);
            // The env ref's link value is written as the JBoss jndi-name.
            sessionStr.append("\t\t\t\t<jndi-name>").append(ref.link).append("</jndi-name>").append(lineSeparator);
            sessionStr.append("\t\t</resource-env-ref>").append(lineSeparator);            
        }
    }
    
    public static class JBossBean extends PlatformSpecificEJBJarXMLFile.PlatformSpecificBeanInfo {
        public JBossBean(EJBJarXMLFile ejbJarFile, 
                         EJBPlatformType platformType,
                         PlatformResourceReferences platformResourceReferences) {
            super(ejbJarFile, platformType, platformResourceReferences);
        }
        
        /**
         * Queue and topic references map to the bare last name, and all other references get the
         * "java:/" prefix. For example, if getLastName yields OrderDS, a data source reference
         * maps to java:/OrderDS while a queue reference maps to OrderDS.
         */
        protected String synthesizeResourceJNDIName(ResourceReferenceType type,
                String resourceRefName) {
            if (type==ResourceReferenceType.QUEUE || type==ResourceReferenceType.TOPIC) 
                return getLastName(resourceRefName);

            return "java:/" + getLastName(resourceRefName);
        }
    }

}
