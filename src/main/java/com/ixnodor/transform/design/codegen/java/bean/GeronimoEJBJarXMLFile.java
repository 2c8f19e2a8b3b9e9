/*
 * Produces the Geronimo/OpenEJB deployment descriptor at a fixed archive path from the
 * GeronimoBean entries held in the inherited beans list. Entries arrive one at a time through
 * addBean or in bulk through merge. The write method then renders them. For each entry it asks
 * prepareSessionXML twice, once for remote and once for local names. That method walks the session
 * and message-driven beans of the entry's EJB jar descriptor and appends one XML element per bean,
 * each carrying the entry's resource and resource-environment references. Any two instances
 * compare equal and share a hash code taken from that path.
 */
package com.ixnodor.transform.design.codegen.java.bean;

import com.ixnodor.transform.design.codegen.java.PackageFile;
import com.ixnodor.transform.util.IOUtil;

import java.io.PrintWriter;
import java.util.List;

public class GeronimoEJBJarXMLFile extends PlatformSpecificEJBJarXMLFile
{
	protected static final String lineSeparator = IOUtil.LINE_SEPARATOR;

	/**
	 * The hash code is derived from this path, so every instance hashes the same.
	 */
	public String getRelativePathName()
	{
		return "META-INF/openejb-jar.xml";
	}

	/**
	 * Writes the XML header first, then a single enterprise-beans block; for each entry in list
	 * order, its remote elements come before its local ones, so entries A and B give A-remote,
	 * A-local, B-remote, B-local.
	 */
	public void write(PrintWriter pw)
	{
		printXMLHeader(pw);
		StringBuffer jbossEJBJar = new StringBuffer();
		jbossEJBJar.append("<openejb-jar "
				+ "xmlns=\"http://www.openejb.org/xml/ns/openejb-jar\" "
				+ "xmlns:naming=\"http://geronimo.apache.org/xml/ns/naming\" "
				+ "xmlns:security=\"http://geronimo.apache.org/xml/ns/security\" "
				+ "xmlns:sys=\"http://geronimo.apache.org/xml/ns/deployment\" "
				+ "configId=\"MyConfigName\">").append(lineSeparator);
		jbossEJBJar.append("\t<enterprise-beans>").append(lineSeparator);
		StringBuffer beanStr = new StringBuffer();
		for (int i = 0; i < beans.size(); i++)
		{
			// The cast requires every list entry to be a GeronimoBean; addBean and merge only add
			// such entries.
			GeronimoBean jbossBean = (GeronimoBean)beans.get(i);
			StringBuffer jbossBeanBuffer = prepareSessionXML(jbossBean, false);
			StringBuffer jbossBeanLocalBuffer = prepareSessionXML(jbossBean, true);
			beanStr.append(jbossBeanBuffer.toString());
			beanStr.append(jbossBeanLocalBuffer.toString());

		}
		jbossEJBJar.append(beanStr.toString());
		jbossEJBJar.append("\t</enterprise-beans>").append(lineSeparator);
		jbossEJBJar.append("</openejb-jar>").append(lineSeparator);
		// println adds a final line separator after the closing tag; the writer is flushed but
		// left open for the caller.
		pw.println(jbossEJBJar);
		pw.flush();
	}

	public void addBean(GeronimoBean bean)
	{
		beans.add(bean);
	}

	/**
	 * Appends the other descriptor's entries without removing duplicates, so merging the same file
	 * twice renders its beans twice.
	 */
	public void merge(GeronimoEJBJarXMLFile ejbJar)
	{
		beans.addAll(ejbJar.beans);
	}

	/**
	 * Only another Geronimo descriptor can be merged; any other PackageFile, including null, leads
	 * to an IllegalArgumentException.
	 */
	public void merge(PackageFile file)
	{
		if (file instanceof GeronimoEJBJarXMLFile)
		{
			merge((GeronimoEJBJarXMLFile)file);
		}
		else
		{
			throw new IllegalArgumentException("Cannot merge JarManifestFile with " + file);
		}
	}

	public int hashCode()
	{
		return getRelativePathName().hashCode();
	}

	public boolean equals(Object obj)
	{
		// Equality depends on type alone, consistent with the path-based hashCode.
		if (obj instanceof GeronimoEJBJarXMLFile)
		{
			return true;
		}
		return false;
	}

	/**
	 * Session beans are emitted only when shouldGenerate accepts them for the given flag, while
	 * message-driven beans are emitted only on the remote pass (local false), so each appears
	 * once; entries of neither kind add nothing.
	 */
	protected static StringBuffer prepareSessionXML(GeronimoBean beanInfo, boolean local)
	{
		StringBuffer sessionStr = new StringBuffer();

		List sessionBeans = beanInfo.getEJBJarXML().getSessionBeans();
		for (int i = 0; i < sessionBeans.size(); i++)
		{
			EJBJarXMLFile.EnterpriseBean session = (EJBJarXMLFile.EnterpriseBean)sessionBeans.get(i);
			if (session instanceof EJBJarXMLFile.SessionBean && shouldGenerate((EJBJarXMLFile.SessionBean)session, local))
			{
				prepareSessionXML((EJBJarXMLFile.SessionBean)session, beanInfo, local, sessionStr);
			}
			if (session instanceof EJBJarXMLFile.MessageDrivenBean && !local)
			{
				prepareSessionXML((EJBJarXMLFile.MessageDrivenBean)session, beanInfo, local, sessionStr);
			}
		}
		return sessionStr;
	}

	protected static void prepareSessionXML(EJBJarXMLFile.MessageDrivenBean session, GeronimoBean beanInfo,
			boolean local, StringBuffer sessionStr)
	{
		// The element name comes from getEJBName with the local flag, and that same name keys the
		// incoming queue lookup used as the resource link.
		String ejbName = EJBJarXMLFile.getEJBName(session.getEJBName(), local);
		sessionStr.append("\t<message-driven>").append(lineSeparator);
		sessionStr.append("\t\t<ejb-name>").append(ejbName).append("</ejb-name>").append(lineSeparator);
		String jndiName = beanInfo.getIncomingQueueName(ejbName);
		//Resource-adapter
		sessionStr.append("\t\t<naming:resource-adapter>").append(lineSeparator);
		sessionStr.append("\t\t\t\t<naming:resource-link>").append(jndiName).append("</naming:resource-link>").append(lineSeparator);
		sessionStr.append("\t\t</naming:resource-adapter>").append(lineSeparator);

		// References follow the resource adapter inside the element; every bean of one entry
		// receives the same reference lists from beanInfo.
		addResourceRefs(beanInfo, sessionStr);
		addResourceEnvRefs(beanInfo, sessionStr);

		sessionStr.append("\t</message-driven>").append(lineSeparator);

	}

	protected static void prepareSessionXML(EJBJarXMLFile.SessionBean session, GeronimoBean beanInfo, boolean local,
			StringBuffer sessionStr)
	{
		String ejbName = EJBJarXMLFile.getEJBName(session.getEJBName(), local);
		sessionStr.append("\t<session>").append(lineSeparator);
		sessionStr.append("\t\t<ejb-name>").append(ejbName).append("</ejb-name>").append(lineSeparator);
		if (session instanceof EJBJarXMLFile.SessionBean)
		{
			String jndiName = EJBJarXMLFile.getJNDIName(session, local);
			// The local flag picks the local-jndi-name element over jndi-name, and the name itself
			// comes from getJNDIName with that flag.
			if (local)
			{
				sessionStr.append("\t\t<local-jndi-name>").append(jndiName).append("</local-jndi-name>").append(
						lineSeparator);
			}
			else
			{
				sessionStr.append("\t\t<jndi-name>").append(jndiName).append("</jndi-name>").append(lineSeparator);
			}
		}

		addResourceRefs(beanInfo, sessionStr);
		addResourceEnvRefs(beanInfo, sessionStr);

		sessionStr.append("\t</session>").append(lineSeparator);
	}

	/**
	 * Writes one naming:resource-ref per entry, pairing the reference name with its JNDI link; an
	 * empty list writes nothing.
	 */
	private static void addResourceRefs(GeronimoBean beanInfo, StringBuffer sessionStr)
	{
		List resourceRefs = beanInfo.getResourceRefs();
		for (int i = 0; i < resourceRefs.size(); i++)
		{
			PlatformSpecificBeanInfo.PlatformResourceRef ref = (PlatformSpecificBeanInfo.PlatformResourceRef)resourceRefs
					.get(i);
			sessionStr.append("\t\t<naming:resource-ref>").append(lineSeparator);
			sessionStr.append("\t\t\t\t<naming:ref-name>").append(ref.resourceRefName).append("</naming:ref-name>").append(
					lineSeparator);
			sessionStr.append("\t\t\t\t<naming:resource-link>").append(ref.jndiName).append("</naming:resource-link>")
					.append(lineSeparator);
			sessionStr.append("\t\t</naming:resource-ref>").append(lineSeparator);
		}
	}

	/**
	 * Writes one naming:resource-env-ref per entry, with the entry's link placed in a
	 * message-destination-link element; an empty list writes nothing.
	 */
	private static void addResourceEnvRefs(GeronimoBean beanInfo, StringBuffer sessionStr)
	{
		List resourceEnvRefs = beanInfo.getResourceEnvRefs();
		for (int i = 0; i < resourceEnvRefs.size(); i++)
		{
			PlatformSpecificBeanInfo.PlatformResourceEnvRef ref = (PlatformSpecificBeanInfo.PlatformResourceEnvRef)resourceEnvRefs
					.get(i);
			sessionStr.append("\t\t<naming:resource-env-ref>").append(lineSeparator);
			sessionStr.append("\t\t\t\t<naming:ref-name>").append(ref.resourceEnvRefName).append("</naming:ref-name>")
					.append(lineSeparator);
			sessionStr.append("\t\t\t\t<naming:message-destination-link>").append(ref.link).append(
					"</naming:message-destination-link>").append(lineSeparator);
			sessionStr.append("\t\t</naming:resource-env-ref>").append(lineSeparator);
		}
	}

	/**
	 * getEJBPlatformType returns Geronimo whatever platformType the constructor hands to the
	 * superclass.
	 */
	public static class GeronimoBean extends PlatformSpecificBeanInfo
	{
		public GeronimoBean(EJBJarXMLFile ejbJarFile, EJBPlatformType platformType,
				PlatformResourceReferences platformResourceReferences)
		{
			super(ejbJarFile, platformType, platformResourceReferences);
		}

		public EJBPlatformType getEJBPlatformType()
		{
			return EJBPlatformType.Geronimo;
		}
	}
}
