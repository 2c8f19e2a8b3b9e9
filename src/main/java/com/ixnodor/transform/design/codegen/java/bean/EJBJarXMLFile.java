/*
 * Builds the EJB 2.0 deployment descriptor from an in-memory model of beans and container
 * transactions, and writes it to META-INF/ejb-jar.xml. Callers add beans (through the one-argument
 * constructor or merge) and Transaction entries, then call write. write emits the XML header, then
 * an enterprise-beans section in which each bean renders itself, then an assembly-descriptor
 * section in which each transaction is matched to a session bean by ejb-name. A session bean can
 * render both a remote and a local variant; the static helpers derive the local variant's names
 * and the element ids, so both sections agree. One XMLWriterUtil instance serves all rendering
 * during a write.
 */
package com.ixnodor.transform.design.codegen.java.bean;

import com.ixnodor.transform.design.codegen.java.PackageFile;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.xml.XMLWriterUtil;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Class to write out ejb-jar.xml file
 */
public class EJBJarXMLFile implements PackageFile, Cloneable {
    String description = "No Description";
    /**
     * Written as the ejb-jar display-name element; it stays "No Display Name" unless
     * setDisplayName is called.
     */
    String displayName = "No Display Name";
    /**
     * Holds EnterpriseBean instances of any subtype, message-driven beans included, in insertion
     * order. write renders them in this order, and getBeanByName searches this list.
     */
    List sessionBeans = new ArrayList();
    /**
     * Transaction entries in insertion order; write renders one only when its ejbName names a
     * SessionBean held in sessionBeans.
     */
    List transactions = new ArrayList();
    /**
     * Used as the default transaction-type of beans and as the res-auth value of the resource-ref
     * shortcuts below.
     */
    private static final String TRANSACTION_TYPE_CONTAINER = "Container";
    protected static final String lineSeparator = IOUtil.LINE_SEPARATOR;

    /**
     * Every bean renders through this writer during write. clone copies only the reference, so a
     * clone and its source share it.
     */
    XMLWriterUtil xmlWriterUtil = new XMLWriterUtil();

    /**
     * Only this constructor switches off XSI output; an instance made with the no-argument
     * constructor keeps whatever default XMLWriterUtil has.
     */
    public EJBJarXMLFile(EnterpriseBean bean) {
        xmlWriterUtil.setIncludeXSI(false);
        addBean(bean);
    }

    public EJBJarXMLFile() {
    }

    /**
     * Reports whether at least one bean of any kind, not only session beans, has been added.
     */
    public boolean hasBeans() {
        if (sessionBeans.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The two lists are copied so that adding to the clone leaves the source's lists unchanged.
     * The bean and transaction objects inside them are still shared, so mutating one of them
     * affects both.
     */
    public Object clone() {
        try {
            EJBJarXMLFile obj = (EJBJarXMLFile) super.clone();
            obj.sessionBeans = new ArrayList(obj.sessionBeans);
            obj.transactions = new ArrayList(obj.transactions);
            return obj;
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    public List getSessionBeans() {
        return sessionBeans;
    }

    /**
     * Fixed for every instance; hashCode is derived from it.
     */
    public String getRelativePathName() {
        return "META-INF/ejb-jar.xml";
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Opens the named file, delegates to the stream overload, and closes the stream in finally
     * even if rendering throws. An IOException from close is ignored.
     */
    public void write(String fileName) {
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(fileName);

            try {
                write(fos);
            } finally {
                try {
                    fos.close();
                } catch (IOException ioe) {
                }
            }
        } catch (FileNotFoundException ffne) {
            // A file that cannot be opened is only reported on standard error; nothing is thrown,
            // so the caller cannot detect the failure.
            System.err.println("file " + fileName + " not found");
        }
    }

    /**
     * Wraps the stream in a PrintWriter that is never closed here. The final flush in
     * write(PrintWriter) is what pushes the output to the stream before the caller closes it.
     */
    public void write(FileOutputStream fout) {
        write(new PrintWriter(fout));
    }

    /**
     * Assembles the whole document in memory and prints it in one call. Beans are rendered before
     * transactions, and transactions need getBeanByName to see the beans already added, so all
     * beans must be present before this runs.
     */
    public void write(PrintWriter pw) {

        printXMLHeader(pw);

        //for ejb
        StringBuffer ejbJar = new StringBuffer();
        ejbJar.append(xmlWriterUtil.startTag("ejb-jar"));
        // Only the display name goes into the header area; the description field is not written
        // here.
        ejbJar.append(xmlWriterUtil.tagValue("display-name", displayName));

        StringBuffer beans = new StringBuffer();

        beans.append(xmlWriterUtil.startTag("enterprise-beans"));
        // Each bean decides its own XML; a SessionBean may contribute two session elements, one
        // local and one remote, for a single list entry.
        for (int i = 0; i < sessionBeans.size(); i++) {
            EnterpriseBean enterpriseBean =
                (EnterpriseBean) sessionBeans.get(i);

            StringBuffer beanBuffer =
                enterpriseBean.prepareSessionXML(xmlWriterUtil);
            beans.append(beanBuffer.toString());
        }
        beans.append(xmlWriterUtil.endTag("enterprise-beans"));

        StringBuffer assembly = new StringBuffer();
        assembly.append(xmlWriterUtil.startTag("assembly-descriptor"));
        for (int j = 0; j < transactions.size(); j++) {
            Transaction transaction = (Transaction) transactions.get(j);

            // Returns null when no bean has this name. The instanceof test below is then false, so
            // the transaction is silently skipped. Transactions naming a message-driven bean are
            // skipped the same way.
            EnterpriseBean enterpriseBean = getBeanByName(transaction.ejbName);

            if (enterpriseBean instanceof SessionBean) {

                SessionBean sessionBean = (SessionBean) enterpriseBean;
                // The remote and local flags decide how many container-transaction blocks one
                // Transaction yields: both true gives two blocks, remote first, and both false
                // gives none.
                if (sessionBean.isRemote) {
                    StringBuffer transactionBuffer =
                        prepareTransactionXML(xmlWriterUtil,
                            transaction.ejbName,
                            transaction,
                            false);
                    assembly.append(transactionBuffer.toString());
                }

                if (sessionBean.isLocal) {
                    StringBuffer transactionBuffer2 =
                        prepareTransactionXML(xmlWriterUtil,
                            transaction.ejbName,
                            transaction,
                            true);
                    assembly.append(transactionBuffer2.toString());
                }
            }
        }
        assembly.append(xmlWriterUtil.endTag("assembly-descriptor"));

        // Beans are appended before the assembly descriptor, matching the element order the
        // DOCTYPE declares.
        ejbJar.append(beans.toString());
        ejbJar.append(assembly.toString());
        ejbJar.append(xmlWriterUtil.endTag("ejb-jar"));

        pw.println(ejbJar);

        // Needed because the PrintWriter built in write(FileOutputStream) is never closed or
        // flushed anywhere else.
        pw.flush();
    }

    /**
     * Linear search by exact ejb-name that returns the first match; a duplicate name later in the
     * list is never found.
     */
    private EnterpriseBean getBeanByName(String ejbName) {
        for (int i = 0; i < sessionBeans.size(); i++) {
            EnterpriseBean enterpriseBean = (EnterpriseBean) sessionBeans.get(i);
            if (enterpriseBean.ejbName.equals(ejbName)) {
                return enterpriseBean;
            }
        }
        return null;
    }

    /**
     * Private, so beans enter only through the one-argument constructor or merge.
     */
    private void addBean(EnterpriseBean enterpriseBean) {
        sessionBeans.add(enterpriseBean);
    }

    public void addTransaction(Transaction transaction) {
        transactions.add(transaction);
    }

    /**
     * Appends all of the other file's beans and transactions after this file's own, without
     * removing duplicates, and shares the appended objects with the other file.
     */
    public void merge(EJBJarXMLFile ejbJar) {
        sessionBeans.addAll(ejbJar.sessionBeans);
        transactions.addAll(ejbJar.transactions);
    }

    /**
     * Accepts only another EJBJarXMLFile; any other PackageFile raises IllegalArgumentException.
     */
    public void merge(PackageFile file) {
        if (file instanceof EJBJarXMLFile) {
            merge((EJBJarXMLFile) file);
        } else {
            throw new IllegalArgumentException("Cannot merge JarManifestFile with " + file);
        }
    }

    /**
     * @see Object#hashCode()
     */
    public int hashCode() {
        // Every instance has the same path and so the same hash, which agrees with equals below.
        return getRelativePathName().hashCode();
    }

    /**
     * @see Object#equals(Object)
     */
    public boolean equals(Object obj) {
        // Any two EJBJarXMLFile instances are equal whatever their contents, so a hash-based
        // collection of PackageFiles holds at most one of them.
        if (obj instanceof EJBJarXMLFile) {
            return true;
        }
        return false;
    }

    /**
     * The DOCTYPE pins the document to the EJB 2.0 DTD, which fixes the element names and their
     * order used throughout this class.
     */
    protected static void printXMLHeader(PrintWriter pw) {
        pw.println("<?xml version=\"1.0\"?>");
        pw.println("<!DOCTYPE ejb-jar PUBLIC \"-//Sun Microsystems, Inc.//DTD Enterprise JavaBeans 2.0//EN\" \"http://java.sun.com/dtd/ejb-jar_2_0.dtd\">");
    }

    /**
     * Builds one container-transaction element for one variant of a bean. The local flag selects
     * both the ejb-name suffix and the method-intf value.
     */
    protected static StringBuffer prepareTransactionXML(
        XMLWriterUtil xmlWriterUtil,
        String ejbName,
        Transaction transaction,
        boolean local) {
        String trasactionType = transaction.transactionType;
        // Rewrites the name to the variant's ejb-name. For example, "Order" with local true
        // becomes "Orderlocal", the same name the local session element uses.
        ejbName = getEJBName(ejbName, local);
        StringBuffer trans = new StringBuffer();
        trans.append(xmlWriterUtil.startTag("container-transaction"));

        List methods = transaction.methods;

        // Runs at least once. With no methods, one method element is written with method-name "*";
        // with 3 methods, three elements are written, each carrying method-intf.
        for (int i = 0; i < Math.max(methods.size(), 1); i++) {
            trans.append(xmlWriterUtil.startTag("method"));
            trans.append(xmlWriterUtil.tagValue("ejb-name", ejbName));

            // The wildcard branch writes no method-intf, so it covers every method of the named
            // variant.
            if (methods.size() == 0) {
                trans.append(xmlWriterUtil.tagValue("method-name", "*"));
            } else {
                MethodDef methodDef = (MethodDef) methods.get(i);
                // The interface value is capitalised ("Local"/"Remote"), unlike the lowercase
                // "local" suffix used in names.
                String methodInf = local ? "Local" : "Remote";
                trans.append(xmlWriterUtil.tagValue("method-intf", methodInf));
                trans.append(
                    xmlWriterUtil.tagValue("method-name", methodDef.getMethodName()));
            }
            trans.append(xmlWriterUtil.endTag("method"));
        }

        trans.append(xmlWriterUtil.tagValue("trans-attribute", trasactionType));
        trans.append(xmlWriterUtil.endTag("container-transaction"));
        return trans;
    }

    /**
     * Returns the lowercase suffix appended to every local-variant name and id; the remote variant
     * gets no suffix.
     */
    static String getLocalStr(boolean local) {
        return local ? "local" : "";
    }

    /**
     * Example: ("Order", true) gives "Orderlocal_ID" and ("Order", false) gives "Order_ID"; these
     * become the id attribute of the session element.
     */
    public static String getEJBID(String ejbName, boolean local) {
        return ejbName + getLocalStr(local) + "_ID";
    }

    public static String getEJBName(String ejbName, boolean local) {
        return ejbName + getLocalStr(local);
    }

    /**
     * Uses the bean's own name and prefix, adding the "local" suffix for the local variant before
     * the prefix is joined on.
     */
    public static String getJNDIName(SessionBean sessionBean, boolean local) {
        String prefix = sessionBean.getJndiPrefix();
        String ejbName = sessionBean.getEJBName() + getLocalStr(local);
        return getJNDIName(ejbName, prefix);
    }

    /**
     * Example: name "Orderlocal" with prefix "app" gives "app/Orderlocal"; when
     * StringUtils.isEmpty reports the prefix as empty, the bare name is returned.
     */
    public static String getJNDIName(String ejbName, String prefix) {
        String jndiName = ejbName;
        if (!StringUtils.isEmpty(prefix)) {
            jndiName = prefix + "/" + ejbName;
        }
        return jndiName;
    }

    private static String getJNDIName(String jndiName, boolean local) {
        return jndiName + getLocalStr(local);
    }

    /**
     * Example: ("Order", "Customer", true) gives "Orderlocal_CustomerRef_ID", so refs of the local
     * and remote variants get distinct ids.
     */
    public static String getLocalRefID(
        String ejbName,
        String localRefName,
        boolean local) {
        return getEJBName(ejbName, local) + "_" + localRefName + "Ref_ID";
    }

    public static String getResourceRefID(
        String ejbName,
        String resourceName,
        boolean local) {
        // The id is built from StringUtils.toIdentifier's result, while the res-ref-name element
        // keeps the raw name.
        String name = StringUtils.toIdentifier(resourceName);
        return getEJBName(ejbName, local) + "_" + name + "_ID";
    }

    public static String getResourceEnvRefID(
        String ejbName,
        String resourceEnvName,
        boolean local) {
        String name = StringUtils.toIdentifier(resourceEnvName);
        return getEJBName(ejbName, local) + "_" + name + "_ID";
    }

    /**
     * Returns the local home name for the given home
     */
    public static String getLocalHome(String home) {
        return StringUtils.replace(home, "Home", "LocalHome");
    }

    /**
     * Returns the local name for the given remote interface
     */
    public static String getLocal(String business) {
        return StringUtils.replace(business, "Remote", "Local");
    }

    /**
     * Derives the local variant's bean class through a StringUtils.replace call, in the same way
     * as the interface helpers above.
     */
    public static String getLocalBean(String ejbClass) {
        return StringUtils.replace(ejbClass, "Bean", "LocalBean");
    }

    /**
     * Returns the ejb-name of the local variant of the given bean, i.e. the
     * ejb-name with 'local' appended to the end
     */
    public static String getLocalEJBName(String ejbName) {
        return getEJBName(ejbName, true);
    }

    /**
     * Common data for every bean kind: its name, its class, its transaction type and four
     * reference lists that writeReferences renders. Subclasses supply the element itself through
     * prepareSessionXML.
     */
    public static abstract class EnterpriseBean {
        protected String ejbName;
        private String jndiPrefix;
        protected String ejbClass;
        protected String transactionType;

        protected List resourceRefs = new ArrayList();
        protected List resourceEnvs = new ArrayList();
        protected List localRefs = new ArrayList();
        protected List envEntries = new ArrayList();

        /**
         * Prepended to each local ref name in the ejb-ref-name element, so "Customer" is written
         * as "ejb/Customer".
         */
        public static final String localRefPrefix = "ejb/";

        public EnterpriseBean(
            String ejbName,
            String jndiPrefix,
            String beanClass,
            String transactionType) {
            this.ejbName = ejbName;
            this.jndiPrefix = jndiPrefix;
            this.ejbClass = beanClass;
            this.transactionType = transactionType;
        }

        public String getEJBName() {
            return ejbName;
        }

        public String getJndiPrefix() {
            return jndiPrefix;
        }

        public List getResourceRefs() {
            return resourceRefs;
        }

        public List getResourceEnvRefs() {
            return resourceEnvs;
        }

        public List getLocalRefs() {
            return localRefs;
        }

        /**
         * The type is stored as given; prepareResourceRefXML later calls getClassName on it.
         */
        public void addResourceRef(
            String name,
            ResourceReferenceType type,
            String auth) {
            resourceRefs.add(new ResourceRef(name, type, auth));
        }

        public void addResourceEnvRef(String name, ResourceReferenceType type) {
            resourceEnvs.add(new ResourceEnvRef(name, type));
        }

        public void addEnvEntry(String name, String type, String value) {
            envEntries.add(new EnvEntry(name, type, value));
        }

        /**
         * localOnly true limits the ref to the local variant of this bean (see writeReferences).
         */
        public void addLocalRef(
            boolean localOnly,
            String localRefName,
            String btLocalHome,
            String btLocal,
            String ejbLocalName) {
            LocalRef localRef =
                new LocalRef(
                    localOnly,
                    localRefName,
                    btLocalHome,
                    btLocal,
                    ejbLocalName);
            localRefs.add(localRef);
        }

        /**
         * The connection-factory and data-source shortcuts all pass "Container" as res-auth.
         */
        public void addDataSourceRef(String name) {
            addResourceRef(
                name,
                ResourceReferenceType.DATA_SOURCE,
                TRANSACTION_TYPE_CONTAINER);
        }

        public void addQueueConnectionFactoryRef(String name) {
            addResourceRef(
                name,
                ResourceReferenceType.QUEUE_CONNECTION_FACTORY,
                TRANSACTION_TYPE_CONTAINER);
        }

        /**
         * Queues and topics go into the resource-env-ref list rather than the resource-ref list,
         * so they render as resource-env-ref elements.
         */
        public void addQueueRef(String name) {
            addResourceEnvRef(name, ResourceReferenceType.QUEUE);
        }

        public void addTopicConnectionFactoryRef(String name) {
            addResourceRef(
                name,
                ResourceReferenceType.TOPIC_CONNECTION_FACTORY,
                TRANSACTION_TYPE_CONTAINER);
        }

        public void addTopicRef(String name) {
            addResourceEnvRef(name, ResourceReferenceType.TOPIC);
        }

        /**
         * A ref added here is written for both the local and remote variants.
         */
        public void addLocalRef(
            String localRefName,
            String btLocalHome,
            String btLocal,
            String ejbLocalName) {
            addLocalRef(false, localRefName, btLocalHome, btLocal, ejbLocalName);
        }

        /**
         * Writes the element by hand with tab indentation; three tabs place it inside the session
         * element, and its children get four.
         */
        protected static void prepareResourceRefXML(
            XMLWriterUtil xmlWriterUtil,
            StringBuffer session,
            String ejbName,
            ResourceRef resource,
            boolean local) {
            // The id includes the variant suffix, so when a bean renders twice, each copy of the
            // ref has a different id.
            session
                .append("\t\t\t<resource-ref id=\"")
                .append(getResourceRefID(ejbName, resource.name, local))
                .append("\">")
                .append(lineSeparator);

            session
                .append("\t\t\t\t<res-ref-name>")
                .append(resource.name)
                .append("</res-ref-name>")
                .append(lineSeparator);
            session
                .append("\t\t\t\t<res-type>")
                .append(resource.getClassName())
                .append("</res-type>")
                .append(lineSeparator);
            session
                .append("\t\t\t\t<res-auth>")
                .append(resource.auth)
                .append("</res-auth>")
                .append(lineSeparator);
            session
                .append("\t\t\t</resource-ref>")
                .append(lineSeparator);
        }

        protected static void prepareResourceEnvRefXML(
            XMLWriterUtil xmlWriterUtil,
            StringBuffer session,
            String ejbName,
            ResourceEnvRef resource,
            boolean local) {
            session
                .append("\t\t\t<resource-env-ref id=\"")
                .append(
                    getResourceEnvRefID(
                        ejbName,
                        resource.name,
                        local))
                .append("\">")
                .append(lineSeparator);
            session
                .append("\t\t\t\t<resource-env-ref-name>")
                .append(resource.name)
                .append("</resource-env-ref-name>")
                .append(lineSeparator);
            session
                .append("\t\t\t\t<resource-env-ref-type>")
                .append(resource.getClassName())
                .append("</resource-env-ref-type>")
                .append(lineSeparator);
            session
                .append("\t\t\t</resource-env-ref>")
                .append(lineSeparator);
        }

        /**
         * isThisBeanLocal describes the referring bean's variant and feeds only the id; the target
         * bean is named by ejbLocalName in both the id and ejb-link.
         */
        protected static void prepareLocalRefXML(
            XMLWriterUtil xmlWriterUtil,
            StringBuffer session,
            String ejbName,
            LocalRef localRef,
            boolean isThisBeanLocal) {
            session
                .append("\t\t\t<ejb-local-ref id=\"")
                .append(
                    getLocalRefID(
                        ejbName,
                        localRef.ejbLocalName,
                        isThisBeanLocal))
                .append("\">")
                .append(lineSeparator);
            // The JNDI-style name is the fixed "ejb/" prefix plus localRefName.
            session
                .append("\t\t\t\t<ejb-ref-name>")
                .append(localRefPrefix + localRef.localRefName)
                .append("</ejb-ref-name>")
                .append(lineSeparator);
            // The ref type is always Session, whatever kind of bean the ref points to.
            session
                .append("\t\t\t\t<ejb-ref-type>")
                .append("Session")
                .append("</ejb-ref-type>")
                .append(lineSeparator);
            session
                .append("\t\t\t\t<local-home>")
                .append(localRef.localHome)
                .append("</local-home>")
                .append(lineSeparator);
            session
                .append("\t\t\t\t<local>")
                .append(localRef.local)
                .append("</local>")
                .append(lineSeparator);
            session
                .append("\t\t\t\t<ejb-link>")
                .append(localRef.ejbLocalName)
                .append("</ejb-link>")
                .append(lineSeparator);
            session
                .append("\t\t\t</ejb-local-ref>")
                .append(lineSeparator);
        }

        /**
         * Env entries carry no id, so they are written the same way for every variant.
         */
        private void prepareEnvEntryXML(
            XMLWriterUtil xmlWriterUtil,
            StringBuffer session,
            String ejbName,
            EnvEntry envEntry,
            boolean local) {
            session
                .append("\t\t\t<env-entry>")
                .append(lineSeparator);
            session
                .append("\t\t\t\t<env-entry-name>")
                .append(envEntry.name)
                .append("</env-entry-name>")
                .append(lineSeparator);
            session
                .append("\t\t\t\t<env-entry-type>")
                .append(envEntry.type)
                .append("</env-entry-type>")
                .append(lineSeparator);
            session
                .append("\t\t\t\t<env-entry-value>")
                .append(envEntry.value)
                .append("</env-entry-value>")
                .append(lineSeparator);
            session
                .append("\t\t\t</env-entry>")
                .append(lineSeparator);
        }

        /**
         * Appends the bean's references in a fixed order: env entries, then local refs, then
         * resource refs, then resource env refs, matching the element order the DTD requires
         * inside a bean.
         */
        protected void writeReferences(
            XMLWriterUtil xmlWriterUtil,
            String ejbName,
            boolean local,
            StringBuffer session) {
            for (int i = 0; i < envEntries.size(); i++) {
                EnvEntry envEntry = (EnvEntry) envEntries.get(i);
                prepareEnvEntryXML(
                    xmlWriterUtil,
                    session,
                    ejbName,
                    envEntry,
                    local);
            }

            for (int i = 0; i < localRefs.size(); i++) {
                LocalRef localRef = (LocalRef) localRefs.get(i);
                // A localOnly ref is written only when rendering the local variant; refs without
                // that flag appear in every variant.
                if (local || !localRef.localOnly) {
                    prepareLocalRefXML(
                        xmlWriterUtil,
                        session,
                        ejbName,
                        localRef,
                        local);
                }
            }

            for (int i = 0; i < resourceRefs.size(); i++) {
                ResourceRef resource = (ResourceRef) resourceRefs.get(i);
                prepareResourceRefXML(
                    xmlWriterUtil,
                    session,
                    ejbName,
                    resource,
                    local);
            }

            for (int i = 0; i < resourceEnvs.size(); i++) {
                ResourceEnvRef resourceEnv =
                    (ResourceEnvRef) resourceEnvs.get(i);
                prepareResourceEnvRefXML(
                    xmlWriterUtil,
                    session,
                    ejbName,
                    resourceEnv,
                    local);
            }
        }

        /**
         * Returns the complete XML for this bean; write appends it inside enterprise-beans.
         */
        public abstract StringBuffer prepareSessionXML(XMLWriterUtil xmlWriterUtil);
    }

    /**
     * Renders a message-driven element. It is never given a local variant and never receives
     * container-transaction entries from write, because write only handles SessionBean.
     */
    public static class MessageDrivenBean extends EnterpriseBean {

        public MessageDrivenBean(
            String ejbName,
            String jndiPrefix,
            String beanClass) {
            super(
                ejbName,
                jndiPrefix,
                beanClass,
                TRANSACTION_TYPE_CONTAINER);
        }

        public MessageDrivenBean(
            String ejbName,
            String jndiPrefix,
            String beanClass,
            String transactionType) {
            super(ejbName, jndiPrefix, beanClass, transactionType);
        }

        public StringBuffer prepareSessionXML(XMLWriterUtil xmlWriterUtil) {
            StringBuffer session = new StringBuffer();

            // The id always uses the non-local form; for example, "Listener" gives "Listener_ID".
            session.append(
                xmlWriterUtil.startTagWithAttr(
                    "message-driven",
                    "id",
                    getEJBID(ejbName, false)));
            session.append(xmlWriterUtil.tagValue("display-name", ejbName));
            session.append(xmlWriterUtil.tagValue("ejb-name", ejbName));
            session.append(xmlWriterUtil.tagValue("ejb-class", ejbClass));
            session.append(
                xmlWriterUtil.tagValue("transaction-type", transactionType));
            session.append(
                xmlWriterUtil.startTag("message-driven-destination"));
            // The destination type is written as javax.jms.Queue for every message-driven bean.
            session.append(
                xmlWriterUtil.tagValue("destination-type", "javax.jms.Queue"));
            session.append(
                xmlWriterUtil.endTag("message-driven-destination"));

            // Passing local false means localOnly refs are never written for message-driven beans.
            writeReferences(xmlWriterUtil, ejbName, false, session);

            session.append(xmlWriterUtil.endTag("message-driven"));

            return session;
        }

    }

    /**
     * Renders up to two session elements for one bean, a remote one built from
     * home/remote/ejbClass and a local one built from names derived by the static helpers. The
     * isLocal and isRemote flags decide which of the two appear.
     */
    public static class SessionBean extends EnterpriseBean {
        private String home;
        private String remote;
        private String sessionType;
        /**
         * Both flags default to true, so the seven-argument constructor produces both variants
         * unless a setter changes them.
         */
        boolean isLocal = true;
        boolean isRemote = true;

        /**
         * Fixes the session type to Stateless and the transaction type to Container, then
         * overrides both variant flags.
         */
        public SessionBean(
            String ejbName,
            String jndiPrefix,
            String home,
            String remote,
            String beanClass,
            boolean isRemote,
            boolean isLocal) {
            this(
                ejbName,
                jndiPrefix,
                home,
                remote,
                beanClass,
                "Stateless",
                TRANSACTION_TYPE_CONTAINER);
            this.isRemote = isRemote;
            this.isLocal = isLocal;
        }

        public SessionBean(
            String ejbName,
            String jndiPrefix,
            String home,
            String remote,
            String beanClass,
            String sessionType,
            String transactionType) {
            super(ejbName, jndiPrefix, beanClass, transactionType);
            this.home = home;
            this.remote = remote;
            this.sessionType = sessionType;
        }

        public boolean isLocal() {
            return isLocal;
        }

        public void setLocal(boolean local) {
            isLocal = local;
        }

        public boolean isRemote() {
            return isRemote;
        }

        public void setRemote(boolean remote) {
            isRemote = remote;
        }

        /**
         * Either buffer stays empty when its flag is false; with both flags false the bean
         * contributes nothing to enterprise-beans.
         */
        public StringBuffer prepareSessionXML(XMLWriterUtil xmlWriterUtil) {
            StringBuffer toRet1 = new StringBuffer();
            StringBuffer toRet2 = new StringBuffer();
            if (isRemote) {
                toRet1 = prepareSessionXML(xmlWriterUtil, false);
            }
            if (isLocal) {
                toRet2 = prepareSessionXML(xmlWriterUtil, true);
            }
            // The local element is placed before the remote one.
            return toRet2.append(toRet1.toString());
        }

        /**
         * Renders one variant. For the local variant, home, remote and ejbClass are replaced by
         * their derived local names, while ejbName gets the "local" suffix through getEJBName.
         */
        private StringBuffer prepareSessionXML(
            XMLWriterUtil xmlWriterUtil,
            boolean local) {
            // Copied into locals so that the local variant's rewriting never changes the bean's
            // stored fields; this lets both variants render from the same state.
            String home = this.home;
            String remote = this.remote;
            String ejbClass = this.ejbClass;

            if (local) {
                home = getLocalHome(home);
                remote = getLocal(remote);
                ejbClass = getLocalBean(ejbClass);
            }

            StringBuffer session = new StringBuffer();

            session.append(
                xmlWriterUtil.startTagWithAttr(
                    "session",
                    "id",
                    getEJBID(ejbName, local)));

            // display-name and ejb-name are identical and carry the variant suffix; the ejb-name
            // is what transactions and ejb-link values must match.
            session
                .append("\t\t\t<display-name>")
                .append(EJBJarXMLFile.getEJBName(ejbName, local))
                .append("</display-name>")
                .append(lineSeparator);
            session
                .append("\t\t\t<ejb-name>")
                .append(EJBJarXMLFile.getEJBName(ejbName, local))
                .append("</ejb-name>")
                .append(lineSeparator);

            // The local variant uses the local-home/local elements, and the remote one uses
            // home/remote.
            if (local) {
                session
                    .append("\t\t\t<local-home>")
                    .append(home)
                    .append("</local-home>")
                    .append(lineSeparator);
                session
                    .append("\t\t\t<local>")
                    .append(remote)
                    .append("</local>")
                    .append(lineSeparator);
            } else {
                session
                    .append("\t\t\t<home>")
                    .append(home)
                    .append("</home>")
                    .append(lineSeparator);
                session
                    .append("\t\t\t<remote>")
                    .append(remote)
                    .append("</remote>")
                    .append(lineSeparator);
            }

            session
                .append("\t\t\t<ejb-class>")
                .append(ejbClass)
                .append("</ejb-class>")
                .append(lineSeparator);
            session
                .append("\t\t\t<session-type>")
                .append(sessionType)
                .append("</session-type>")
                .append(lineSeparator);
            session
                .append("\t\t\t<transaction-type>")
                .append(transactionType)
                .append("</transaction-type>")
                .append(lineSeparator);

            // The variant flag is passed on so that ref ids gain the suffix and localOnly refs are
            // filtered.
            writeReferences(xmlWriterUtil, ejbName, local, session);

            session.append(xmlWriterUtil.endTag("session"));

            return session;
        }

    }

    /**
     * Describes one ejb-local-ref from a bean to another bean's local interfaces; ejbLocalName
     * serves both as the ejb-link target and as part of the element id.
     */
    public static class LocalRef {
        boolean localOnly; // if true, this localRef only applicable if this bean itself is also local

        String localRefName;
        String localHome;
        String local;
        String ejbLocalName;

        public LocalRef(
            String localRefName,
            String localHome,
            String local,
            String ejbLocalName) {
            this(false, localRefName, localHome, local, ejbLocalName);
        }

        public LocalRef(
            boolean localOnly,
            String localRefName,
            String localHome,
            String local,
            String ejbLocalName) {
            this.localOnly = localOnly;
            this.ejbLocalName = ejbLocalName;
            this.local = local;
            this.localHome = localHome;
            this.localRefName = localRefName;
        }
    }

    /**
     * Rendered as a resource-ref whose res-type comes from the type's class name and whose
     * res-auth comes from auth.
     */
    public static class ResourceRef {
        String name;
        private ResourceReferenceType type; // eg - javax.jms.QueueConnectionFactory
        String auth;

        ResourceRef(String name, ResourceReferenceType type, String auth) {
            this.name = name;
            this.type = type;
            this.auth = auth;
        }

        public ResourceReferenceType getType() {
            return type;
        }

        public String getClassName() {
            return type.getClassName();
        }
    }

    /**
     * Rendered as a resource-env-ref; unlike ResourceRef it has no auth value.
     */
    public static class ResourceEnvRef {
        String name;
        private ResourceReferenceType type; // eg - javax.jms.Queue

        ResourceEnvRef(String name, ResourceReferenceType type) {
            this.name = name;
            this.type = type;
        }

        public ResourceReferenceType getType() {
            return type;
        }

        public String getClassName() {
            return type.getClassName();
        }
    }

    /**
     * Values are written verbatim into env-entry elements without any escaping.
     */
    public static class EnvEntry {
        String name;
        String type;
        String value;

        EnvEntry(String name, String type, String value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }
    }

    /**
     * Names a bean by its base ejb-name, without the "local" suffix; write resolves that name and
     * prepareTransactionXML adds the suffix for each variant.
     */
    public static class Transaction {
        String ejbName;
        String transactionType;
        /**
         * MethodDef entries; when this list is empty, the transaction covers all methods through
         * the "*" wildcard.
         */
        List methods = new ArrayList();

        /**
         * Values for the trans-attribute element; the one-argument constructor uses REQUIRED.
         */
        public static final String REQUIRED = "Required";
        public static final String REQUIRESNEW = "RequiresNew";
        public static final String SUPPORTS = "Supports";

        public Transaction(String ejbName) {
            this(ejbName, REQUIRED);
        }

        public Transaction(String ejbName, String transactionType) {
            this.ejbName = ejbName;
            this.transactionType = transactionType;
        }

        public void addMethod(MethodDef methodDef) {
            methods.add(methodDef);
        }
    }

    /**
     * Only the name is written into the descriptor; params are stored but not rendered.
     */
    public static class MethodDef {
        String methodName;
        String[] params;

        public MethodDef(String methodName) {
            this.methodName = methodName;
            // The only constructor always leaves params as an empty array, never null.
            this.params = new String[0];
        }

        public String getMethodName() {
            return methodName;
        }

        public String[] getParams() {
            return params;
        }
    }

    public static void main(String[] args) {
    }

}
