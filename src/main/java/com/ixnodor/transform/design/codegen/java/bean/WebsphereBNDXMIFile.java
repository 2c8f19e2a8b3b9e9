/*
 * Generates the ibm-ejb-jar-bnd.xmi binding file, which ties the beans declared in ejb-jar.xml to
 * JNDI names by pointing at their xmi ids through href fragments. Like the WebLogic descriptor,
 * write makes a remote and then a local pass over each WebsphereBean entry. In each pass, every
 * session or message-driven bean gets one ejbBindings element, holding nested resource-ref,
 * EJB-ref and resource-env-ref bindings in that order. The ids are built by the same EJBJarXMLFile
 * helpers that take the bean name and local flag, so each href resolves to an element id in
 * ejb-jar.xml. Equality and merging work as in the WebLogic descriptor: all instances are one file
 * keyed by its path.
 */
package com.ixnodor.transform.design.codegen.java.bean;

import com.ixnodor.transform.design.codegen.java.PackageFile;
import com.ixnodor.transform.util.IOUtil;

import java.io.PrintWriter;
import java.util.List;

public class WebsphereBNDXMIFile extends PlatformSpecificEJBJarXMLFile {
    /**
     * The static helpers below end every line with this constant.
     */
    protected static final String lineSeparator = IOUtil.LINE_SEPARATOR;

    public String getRelativePathName() {
        return "META-INF/ibm-ejb-jar-bnd.xmi";
    }

    /**
     * Writes the ibm-ejb-jar-bnd.xmi binding file with one ejbBindings entry per generated bean.
     *
     * @param pw the writer the binding file is written to
     */
    public void write(PrintWriter pw) {
        printXMLHeader(pw);

        StringBuffer websphereBND = new StringBuffer();
        websphereBND.append("<ejbbnd:EJBJarBinding xmi:version=\"2.0\" xmlns:xmi=\"http://www.omg.org/XMI\" "
                          + "xmlns:ejbbnd=\"ejbbnd.xmi\" xmlns:common=\"common.xmi\" xmlns:commonbnd=\"commonbnd.xmi\" "
                          + "xmlns:ejb=\"ejb.xmi\" xmi:id=\"ejb-jar_ID_Bnd\">")
                    .append(lineSeparator);
        // The root binding id is this ejb-jar id with "_Bnd" added, and the href points back to
        // the ejb-jar root.
        websphereBND.append("\t<ejbJar href=\"META-INF/ejb-jar.xml#ejb-jar_ID\"/>").append(lineSeparator);

        // handle beans
        StringBuffer beanStr = new StringBuffer();

        // Remote entries come before local entries for each bean, as in the WebLogic descriptor.
        for (int i = 0; i < beans.size(); i++) {
            WebsphereBean websphereBean = (WebsphereBean) beans.get(i);

            StringBuffer websphereBeanBuffer = prepareSessionXML(websphereBean, false);
            StringBuffer websphereBeanLocalBuffer = prepareSessionXML(websphereBean, true);

            beanStr.append(websphereBeanBuffer.toString());
            beanStr.append(websphereBeanLocalBuffer.toString());
        }

        // append beans to ejbjar
        websphereBND.append(beanStr.toString());

        websphereBND.append("</ejbbnd:EJBJarBinding>").append(lineSeparator);

        pw.println(websphereBND);
        pw.flush();
    }

    public void addBean(WebsphereBean bean) {
        // todo - check for duplicate beans
        beans.add(bean);
    }

    public void merge(WebsphereBNDXMIFile ejbJar) {
        beans.addAll(ejbJar.beans);
    }

    /**
     * A null argument or any other file type ends in IllegalArgumentException.
     */
    public void merge(PackageFile file) {
        if (file instanceof WebsphereBNDXMIFile) {
            merge((WebsphereBNDXMIFile) file);
        } else {
            throw new IllegalArgumentException("Cannot merge WebsphereBNDXMIFile with " + file);
        }
    }

    public int hashCode() {
        return getRelativePathName().hashCode();
    }

    /**
     * Any two instances of this class compare equal, and hashCode comes from the fixed path, so
     * the two stay consistent.
     */
    public boolean equals(Object obj) {
        if (obj instanceof WebsphereBNDXMIFile) {
            return true;
        } else {
            return false;
        }
    }

    protected static StringBuffer prepareSessionXML(WebsphereBean beanInfo, boolean local) {
        StringBuffer sessionStr = new StringBuffer();

        List sessionBeans = beanInfo.getEJBJarXML().getSessionBeans();

        // Session beans are filtered by shouldGenerate for this pass. Message-driven beans are
        // written only when local is false.
        for (int i = 0; i < sessionBeans.size(); i++) {
            EJBJarXMLFile.EnterpriseBean session = (EJBJarXMLFile.EnterpriseBean) sessionBeans.get(i);

            if (session instanceof EJBJarXMLFile.SessionBean && shouldGenerate((EJBJarXMLFile.SessionBean) session, local)) // session bean
            {
                prepareSessionXML(session, beanInfo, local, sessionStr);
            }

            if (session instanceof EJBJarXMLFile.MessageDrivenBean && !local) {
                prepareSessionXML(session, beanInfo, local, sessionStr);
            }
        }

        return sessionStr;
    }

    protected static void prepareSessionXML(EJBJarXMLFile.EnterpriseBean session, WebsphereBean beanInfo, boolean local,
        StringBuffer sessionStr) {
        // The raw bean name is kept for the queue lookup, while the xmi id is derived with the
        // local flag so that remote and local bindings point at their own ejb-jar.xml ids.
        String ejbName = session.getEJBName();
        String id = EJBJarXMLFile.getEJBID(session.getEJBName(), local);
        String bindId = id + "_Bnd";

        if (session instanceof EJBJarXMLFile.SessionBean) {
            EJBJarXMLFile.SessionBean sessionBean = (EJBJarXMLFile.SessionBean)session;
            String jndiName = EJBJarXMLFile.getJNDIName(sessionBean, local);
            String jndiAttr = "\" jndiName=\"" + jndiName;

            // sessionBean
            sessionStr.append("\t<ejbBindings xmi:id=\"").append(bindId).append(jndiAttr).append("\">")
                      .append(lineSeparator);
            sessionStr.append("\t\t<enterpriseBean xmi:type=\"ejb:Session\" href=\"META-INF/ejb-jar.xml#")
                      .append(id)
                      .append("\"/>")
                      .append(lineSeparator);
        } else if (session instanceof EJBJarXMLFile.MessageDrivenBean) {
            // A message-driven binding carries no jndiName. It names the incoming queue as its
            // listener input port instead.
            String inputPortName = beanInfo.getIncomingQueueName(ejbName);

            sessionStr.append("\t<ejbBindings xmi:type=\"ejbbnd:MessageDrivenBeanBinding\" xmi:id=\"")
                      .append(bindId)
                      .append("\" listenerInputPortName=\"" + inputPortName + "\">")
                      .append(lineSeparator);
            sessionStr.append("\t\t<enterpriseBean xmi:type=\"ejb:MessageDriven\" href=\"META-INF/ejb-jar.xml#")
                      .append(id)
                      .append("\"/>")
                      .append(lineSeparator);

        } else {
            // Through prepareSessionXML(WebsphereBean, boolean), only session and message-driven
            // beans reach this method, so this branch fires only on direct calls with another
            // EnterpriseBean subtype.
            throw new IllegalArgumentException("unrecognized bean type " + session);
        }

        // Nested bindings are always emitted in this order: resource refs, then EJB refs, then
        // resource env refs.
        addResourceRefs(beanInfo, session, local, sessionStr);
        addEJBRefs(session, beanInfo, local, sessionStr);
        addResourceEnvRefs(beanInfo, session, local, sessionStr);

        sessionStr.append("\t</ejbBindings>").append(lineSeparator);
    }

    private static void addEJBRefs(EJBJarXMLFile.EnterpriseBean session, WebsphereBean beanInfo, boolean local,
        StringBuffer sessionStr) {
        // EJB refs come from the enterprise bean itself, unlike resource refs, which come from
        // beanInfo and so repeat for every bean of an entry.
        List localRefs = session.getLocalRefs();

        for (int i = 0; i < localRefs.size(); i++) {
            EJBJarXMLFile.LocalRef localRef = (EJBJarXMLFile.LocalRef) localRefs.get(i);
            String localRefId = EJBJarXMLFile.getLocalRefID(session.getEJBName(), localRef.ejbLocalName, local);
            String jndiLocalName = EJBJarXMLFile.getJNDIName(localRef.ejbLocalName, session.getJndiPrefix());

            // The local pass writes every local ref. The remote pass skips refs marked localOnly.
            if (local || !localRef.localOnly) {
                String jndiRefAttr = "";

                // Without JNDI links, jndiRefAttr stays empty and the element carries only its id.
                // With id R and name J, the element reads xmi:id="R_BND" jndiName="J".
                if (beanInfo.isGenerateJNDILinks()) {
                    jndiRefAttr = "\" jndiName=\"" + jndiLocalName;
                }

                sessionStr.append("\t\t<ejbRefBindings xmi:id=\"")
                          .append(localRefId)
                          .append("_BND")
                          .append(jndiRefAttr)
                          .append("\">")
                          .append(lineSeparator);
                sessionStr.append("\t\t\t<bindingEjbRef xmi:type=\"common:EJBLocalRef\" ")
                          .append("href=\"META-INF/ejb-jar.xml#")
                          .append(localRefId)
                          .append("\"/>")
                          .append(lineSeparator);
                sessionStr.append("\t\t</ejbRefBindings>").append(lineSeparator);
            }
        }
    }

    private static void addResourceRefs(WebsphereBean beanInfo, EJBJarXMLFile.EnterpriseBean session, boolean local,
        StringBuffer sessionStr) {
        List resourceRefs = beanInfo.getResourceRefs();

        for (int i = 0; i < resourceRefs.size(); i++) {
            PlatformSpecificBeanInfo.PlatformResourceRef ref = (PlatformSpecificBeanInfo.PlatformResourceRef) resourceRefs
                .get(i);

            // The id combines the bean name, the ref name and the local flag, so the same resource
            // ref gets a distinct id under each bean and pass.
            String refId = EJBJarXMLFile.getResourceRefID(session.getEJBName(), ref.resourceRefName, local);

            sessionStr.append("\t\t<resRefBindings xmi:id=\"")
                      .append(refId)
                      .append("_Bnd\"")
                      .append(" jndiName=\"")
                      .append(ref.jndiName)
                      .append("\">")
                      .append(lineSeparator);
            sessionStr.append("\t\t\t<bindingResourceRef href=\"META-INF/ejb-jar.xml#")
                      .append(refId)
                      .append("\"/>")
                      .append(lineSeparator);
            sessionStr.append("\t\t</resRefBindings>").append(lineSeparator);
        }
    }

    private static void addResourceEnvRefs(WebsphereBean beanInfo, EJBJarXMLFile.EnterpriseBean session, boolean local,
        StringBuffer sessionStr) {
        List resourceEnvRefs = beanInfo.getResourceEnvRefs();

        for (int i = 0; i < resourceEnvRefs.size(); i++) {
            PlatformSpecificBeanInfo.PlatformResourceEnvRef ref = (PlatformSpecificBeanInfo.PlatformResourceEnvRef) resourceEnvRefs
                .get(i);

            // The id is built with the same helper as resource refs, from the env ref's name.
            String refId = EJBJarXMLFile.getResourceRefID(session.getEJBName(), ref.resourceEnvRefName, local);

            sessionStr.append("\t\t<resourceEnvRefBindings xmi:id=\"")
                      .append(refId)
                      .append("_Bnd\"")
                      .append(" jndiName=\"")
                      .append(ref.link)
                      .append("\">")
                      .append(lineSeparator);
            sessionStr.append("\t\t\t<bindingResourceEnvRef href=\"META-INF/ejb-jar.xml#")
                      .append(refId)
                      .append("\"/>")
                      .append(lineSeparator);
            sessionStr.append("\t\t</resourceEnvRefBindings>").append(lineSeparator);
        }
    }

    /**
     * Only forwards its arguments to PlatformSpecificBeanInfo. write casts each list entry to this
     * type.
     */
    public static class WebsphereBean extends PlatformSpecificBeanInfo {
        public WebsphereBean(EJBJarXMLFile ejbJarXML, EJBPlatformType platformType, PlatformResourceReferences platformResourceReferences) {
            super(ejbJarXML, platformType, platformResourceReferences);
        }
    }
}
