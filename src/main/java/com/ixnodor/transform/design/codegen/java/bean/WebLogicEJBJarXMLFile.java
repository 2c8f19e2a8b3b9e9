/*
 * Generates the weblogic-ejb-jar.xml descriptor from a list of WebLogicBean entries gathered
 * through addBean or merge. write makes two passes over each entry, remote and then local, and
 * each pass walks the entry's ejb-jar beans and emits one weblogic-enterprise-bean element per
 * qualifying bean. Message-driven beans appear only in the remote pass, where they get their
 * destination queue. Equality is fixed at the class level, so all instances collapse into one file
 * keyed by its path and are combined with merge.
 */
package com.ixnodor.transform.design.codegen.java.bean;

import com.ixnodor.transform.design.codegen.java.PackageFile;

import java.io.PrintWriter;
import java.util.List;

public class WebLogicEJBJarXMLFile extends PlatformSpecificEJBJarXMLFile {
    public String getRelativePathName() {
        return "META-INF/weblogic-ejb-jar.xml";
    }

    /**
     * Writes the weblogic-ejb-jar.xml descriptor with one weblogic-enterprise-bean entry per generated bean.
     */
    public void write(PrintWriter pw) {
        printXMLHeader(pw);

        StringBuffer weblogicEJBJar = new StringBuffer();
        weblogicEJBJar.append("<weblogic-ejb-jar>").append(lineSeparator);

        // handle beans
        StringBuffer beanStr = new StringBuffer();

        // The remote pass runs before the local pass for each entry. For example, an entry with
        // session bean S, accepted for both passes, and message-driven bean M emits S remote, then
        // M, then S local.
        for (int i = 0; i < beans.size(); i++) {
            WebLogicBean webLogicBean = (WebLogicBean) beans.get(i);

            StringBuffer webLogicBeanBuffer = new StringBuffer();
            webLogicBeanBuffer = prepareSessionXML(webLogicBean, false);

            StringBuffer webLogicBeanLocalBuffer = new StringBuffer();
            webLogicBeanLocalBuffer = prepareSessionXML(webLogicBean, true);


            beanStr.append(webLogicBeanBuffer.toString());
            beanStr.append(webLogicBeanLocalBuffer.toString());
        }

        // append beans to ejbjar
        weblogicEJBJar.append(beanStr.toString());

        weblogicEJBJar.append("</weblogic-ejb-jar>").append(lineSeparator);

        // The whole document is built in memory first, and println adds one more line separator
        // after the closing tag's own.
        pw.println(weblogicEJBJar);
        pw.flush();
    }

    public void addBean(WebLogicBean bean) {
        // todo - check for duplicate beans
        beans.add(bean);
    }

    public void merge(WebLogicEJBJarXMLFile ejbJar) {
        // Appends the other file's beans after this file's, in their existing order. The other
        // file's list is left as it is.
        beans.addAll(ejbJar.beans);
    }

    public void merge(PackageFile file) {
        // A null argument fails the instanceof test, so it also ends in the
        // IllegalArgumentException, with "null" in the message.
        if (file instanceof WebLogicEJBJarXMLFile) {
            merge((WebLogicEJBJarXMLFile) file);
        } else {
            throw new IllegalArgumentException("Cannot merge WebLogicEJBJarXMLFile with " + file);
        }
    }

    /**
     * The hash comes from the fixed path, so it is the same for every instance, which keeps it
     * consistent with equals.
     */
    public int hashCode() {
        return getRelativePathName().hashCode();
    }

    /**
     * Any two instances of this class compare equal, whatever beans they hold.
     */
    public boolean equals(Object obj) {
        if (obj instanceof WebLogicEJBJarXMLFile) {
            return true;
        } else {
            return false;
        }
    }

    protected void printXMLHeader(PrintWriter pw) {
        super.printXMLHeader(pw);
        // The DOCTYPE must follow the XML declaration written by the superclass and come before
        // the root element, so this call order matters.
        pw.println("<!DOCTYPE weblogic-ejb-jar PUBLIC '-//BEA Systems, Inc.//DTD WebLogic 8.1.0 EJB//EN' 'http://www.bea.com/servers/wls810/dtd/weblogic-ejb-jar.dtd'>");
    }
    
    protected static StringBuffer prepareSessionXML(WebLogicBean beanInfo, boolean local) {
        StringBuffer sessionStr = new StringBuffer();

        // The returned list holds both session and message-driven beans, as the instanceof checks
        // below show.
        List sessionBeans = beanInfo.getEJBJarXML().getSessionBeans();

        for (int i = 0; i < sessionBeans.size(); i++) {
            EJBJarXMLFile.EnterpriseBean session = (EJBJarXMLFile.EnterpriseBean) sessionBeans.get(i);

            // Whether a session bean is written in this pass is decided by shouldGenerate for the
            // given local flag.
            if (session instanceof EJBJarXMLFile.SessionBean && shouldGenerate((EJBJarXMLFile.SessionBean) session, local)) // session bean
            {
                prepareSessionXML(session, beanInfo, local, sessionStr);
            }

            // Message-driven beans are skipped in the local pass, so each one is written once per
            // entry.
            if (session instanceof EJBJarXMLFile.MessageDrivenBean && !local) {
                prepareSessionXML(session, beanInfo, local, sessionStr);
            }
        }

        return sessionStr;
    }

    protected static void prepareSessionXML(EJBJarXMLFile.EnterpriseBean session, WebLogicBean beanInfo, boolean local,
        StringBuffer sessionStr) {
        // The name written here is derived with the local flag. The same derived name is also used
        // below for the queue lookup.
        String ejbName = EJBJarXMLFile.getEJBName(session.getEJBName(), local);

        sessionStr.append("\t<weblogic-enterprise-bean>").append(lineSeparator);
        sessionStr.append("\t\t<ejb-name>").append(ejbName).append("</ejb-name>").append(lineSeparator);

        if (session instanceof EJBJarXMLFile.MessageDrivenBean) {
            sessionStr.append("\t\t<message-driven-descriptor>").append(lineSeparator);

            String jndiName = beanInfo.getIncomingQueueName(ejbName);
            sessionStr.append("\t\t\t<destination-jndi-name>")
                      .append(jndiName)
                      .append("</destination-jndi-name>")
                      .append(lineSeparator);
            sessionStr.append("\t\t</message-driven-descriptor>").append(lineSeparator);
        }

        // The reference block depends only on beanInfo, not on the enterprise bean. Every bean of
        // one entry therefore gets the same references, and the block is left out entirely when
        // both lists are empty.
        if (beanInfo.getResourceRefs().size() > 0 || beanInfo.getResourceEnvRefs().size() > 0) {
            sessionStr.append("\t\t<reference-descriptor>").append(lineSeparator);

            addResourceRefs(beanInfo, sessionStr);
            addResourceEnvRefs(beanInfo, sessionStr);

            sessionStr.append("\t\t</reference-descriptor>").append(lineSeparator);
        }

        // Only session beans get call-by-reference and a JNDI name. Message-driven beans get
        // neither.
        if (session instanceof EJBJarXMLFile.SessionBean) {
            EJBJarXMLFile.SessionBean sessionBean = (EJBJarXMLFile.SessionBean)session;
            String jndiName = EJBJarXMLFile.getJNDIName(sessionBean, local);

            sessionStr.append("\t\t<enable-call-by-reference>True</enable-call-by-reference>").append(lineSeparator);

            // The local pass binds the name as local-jndi-name, and the remote pass binds it as
            // jndi-name.
            if (local) {
                sessionStr.append("\t\t<local-jndi-name>").append(jndiName).append("</local-jndi-name>").append(lineSeparator);
            } else {
                sessionStr.append("\t\t<jndi-name>").append(jndiName).append("</jndi-name>").append(lineSeparator);
            }
        }

        sessionStr.append("\t</weblogic-enterprise-bean>").append(lineSeparator);
    }

    /**
     * Writes one resource-description per resource ref, in list order, pairing each ref name with
     * its JNDI name.
     */
    private static void addResourceRefs(WebLogicBean beanInfo, StringBuffer sessionStr) {
        List resourceRefs = beanInfo.getResourceRefs();

        for (int i = 0; i < resourceRefs.size(); i++) {
            PlatformSpecificBeanInfo.PlatformResourceRef ref = (PlatformSpecificBeanInfo.PlatformResourceRef) resourceRefs
                .get(i);

            sessionStr.append("\t\t\t<resource-description>").append(lineSeparator);
            sessionStr.append("\t\t\t\t<res-ref-name>")
                      .append(ref.resourceRefName)
                      .append("</res-ref-name>")
                      .append(lineSeparator);
            sessionStr.append("\t\t\t\t<jndi-name>").append(ref.jndiName).append("</jndi-name>").append(lineSeparator);
            sessionStr.append("\t\t\t</resource-description>").append(lineSeparator);
        }
    }

    /**
     * The env ref's link value is written as its jndi-name.
     */
    private static void addResourceEnvRefs(WebLogicBean beanInfo, StringBuffer sessionStr) {
        List resourceEnvRefs = beanInfo.getResourceEnvRefs();

        for (int i = 0; i < resourceEnvRefs.size(); i++) {
            PlatformSpecificBeanInfo.PlatformResourceEnvRef ref = (PlatformSpecificBeanInfo.PlatformResourceEnvRef) resourceEnvRefs
                .get(i);

            sessionStr.append("\t\t<resource-env-description>").append(lineSeparator);
            sessionStr.append("\t\t\t\t<res-env-ref-name>")
                      .append(ref.resourceEnvRefName)
                      .append("</res-env-ref-name>")
                      .append(lineSeparator);
            sessionStr.append("\t\t\t\t<jndi-name>").append(ref.link).append("</jndi-name>").append(lineSeparator);
            sessionStr.append("\t\t</resource-env-description>").append(lineSeparator);
        }
    }

    /**
     * Only forwards its arguments to PlatformSpecificBeanInfo. The separate type is what addBean
     * accepts and what write casts each list entry to.
     */
    public static class WebLogicBean extends PlatformSpecificBeanInfo {
        public WebLogicBean(EJBJarXMLFile ejbJarFile, EJBPlatformType platformType, PlatformResourceReferences platformResourceReferences) {
            super(ejbJarFile, platformType, platformResourceReferences);
        }
    }
}
