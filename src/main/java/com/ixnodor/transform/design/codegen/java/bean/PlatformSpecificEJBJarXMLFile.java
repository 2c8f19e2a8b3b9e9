/*
 * Base for writing a platform-specific EJB deployment descriptor alongside the standard ejb-jar
 * model. Subclasses supply write(PrintWriter), which the file and stream overloads funnel into.
 * Bulk settings such as resource references and JNDI links are pushed to every bean info held in
 * beans. The nested PlatformSpecificBeanInfo clones a standard descriptor model when constructed
 * and resolves each resource and resource-environment reference to a JNDI name. It uses the
 * platform's stored binding when there is one and the last path segment of the reference name when
 * there is not.
 */
package com.ixnodor.transform.design.codegen.java.bean;

import com.ixnodor.transform.design.codegen.java.PackageFile;
import com.ixnodor.transform.util.IOUtil;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Generates platform specific XML file.
 */
public abstract class PlatformSpecificEJBJarXMLFile implements PackageFile {
	
	protected static final String lineSeparator = IOUtil.LINE_SEPARATOR;
	protected String description;
	/**
	 * Bean infos that the fan-out methods below update; package-visible so classes in this package
	 * can fill it.
	 */
	List beans = new ArrayList();
	
	protected void printXMLHeader(PrintWriter pw) {
		// The declaration is split into concatenated pieces that give the same text as one
		// literal.
		pw.println("<" + "?xml version=\"1.0\" encoding=\"UTF-8\" ?" + ">");
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return this.description;
	}
	
	
		/**
		 * Opens the file, delegates to the stream overload and closes the stream in finally. A
		 * file that cannot be opened is reported on standard error rather than thrown, and a
		 * failure on close is ignored.
		 */
		public void write(String fileName) {
			try {
				BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(fileName));
				try {
					write(fos);
				}
				finally {
					try {
						fos.close();
					} catch (IOException e) {
						
					}
				}
			}
			catch (FileNotFoundException e) {
				System.err.println("file "+fileName + " not found");
			}
		}

		public void write(OutputStream fout) {
			write(new PrintWriter(fout));
		}

		
		public abstract void write ( PrintWriter pw);

		/**
		 * Uses the reference name as its own JNDI name.
		 */
		public void addResourceRef(String resourceRefName) {
			addResourceRef(resourceRefName, resourceRefName);
		}
		/**
		 * Applies to every bean info currently in beans; infos added later do not receive it.
		 */
		public  void addResourceRef(String resourceRefName, String jndiName) {
			for (int i = 0; i < beans.size(); i++) {
				PlatformSpecificBeanInfo bean = (PlatformSpecificBeanInfo) beans.get(i);
				bean.addResourceRef(resourceRefName, jndiName);
			}
		}

		/**
		 * Picks the session bean's local or remote switch: with local true it asks isLocal,
		 * otherwise isRemote.
		 */
		protected static boolean shouldGenerate(EJBJarXMLFile.SessionBean session, boolean local) {
			return local ? session.isLocal() : session.isRemote();
		}

		public void setGenerateJNDILinks(boolean generateJNDILinks) {
			for (int i = 0; i < beans.size(); i++) {
				PlatformSpecificBeanInfo bean = (PlatformSpecificBeanInfo) beans.get(i);
				bean.setGenerateJNDILinks(generateJNDILinks);
			}
		}
		

		public static abstract class PlatformSpecificBeanInfo {
		
				/**
				 * Keeps a clone of the descriptor so later changes to the caller's model do not
				 * show through getEJBJarXML. It then resolves references from the passed-in model
				 * in this order: resource refs, resource env refs, incoming queue.
				 */
				public PlatformSpecificBeanInfo(EJBJarXMLFile ejbJarXML, EJBPlatformType platformType, PlatformResourceReferences platformResourceReferences) { 
					super();
					this.platformType = platformType;
					this.ejbJarXML = (EJBJarXMLFile) ejbJarXML.clone();
					populateResourceRefs(ejbJarXML, platformResourceReferences);
					populateResourceEnvRefs(ejbJarXML, platformResourceReferences);
					populateIncomingRef(ejbJarXML, platformResourceReferences);
				}
		
			
				public boolean isGenerateJNDILinks() {
					return generateJNDILinks;
				}
		
				public void setGenerateJNDILinks(boolean generateJNDILinks) {
					this.generateJNDILinks = generateJNDILinks;
				}

				public EJBPlatformType getPlatformType() {
					return platformType;
				}
	



				/**
				 * Looks the binding up with type SOURCE_QUEUE and an empty reference name. Each
				 * message-driven bean in the list assigns incomingRef, so the last one decides,
				 * and a null binding makes getIncomingQueueName fall back to its default.
				 */
				protected void populateIncomingRef(EJBJarXMLFile ejbJarXML, PlatformResourceReferences platformResourceReferences) {
					List beans = ejbJarXML.getSessionBeans();
					for (int i = 0; i < beans.size(); i++) {
						EJBJarXMLFile.EnterpriseBean enterpriseBean = (EJBJarXMLFile.EnterpriseBean) beans.get(i);
						String ejbName = enterpriseBean.getEJBName();
						if (enterpriseBean instanceof EJBJarXMLFile.MessageDrivenBean) {
							String jndiName = platformResourceReferences.getResourceBinding(ejbName, ResourceReferenceType.SOURCE_QUEUE,"");
							this.incomingRef = jndiName;
						}
					}
				}

				protected void populateResourceRefs(EJBJarXMLFile ejbJarXML, PlatformResourceReferences platformResourceReferences) {
					List beans = ejbJarXML.getSessionBeans();
					for (int i = 0; i < beans.size(); i++) {
						EJBJarXMLFile.EnterpriseBean enterpriseBean = (EJBJarXMLFile.EnterpriseBean) beans.get(i);
						String ejbName = enterpriseBean.getEJBName();
						List resourceRefs = enterpriseBean.getResourceRefs();
						for (int j = 0; j < resourceRefs.size(); j++) {
							EJBJarXMLFile.ResourceRef resourceRef = (EJBJarXMLFile.ResourceRef) resourceRefs.get(j);
							String resourceRefName = resourceRef.name;
							String jndiName = platformResourceReferences.getResourceBinding(ejbName, resourceRef.getType(), resourceRefName);
							// A null or empty binding falls back to a synthesized name, e.g.
							// jdbc/OrderDS becomes OrderDS.
							if (jndiName == null || jndiName.length() == 0) {
								jndiName = synthesizeResourceJNDIName(resourceRef.getType(), resourceRefName);
							}
							addResourceRef(resourceRefName, jndiName);
						}
					}
				}
		
				/**
				 * The type is ignored here, and subclasses may override this to build their own
				 * names.
				 */
				protected  String synthesizeResourceJNDIName(ResourceReferenceType type, String resourceRefName) {
					return getLastName(resourceRefName);
				}
		
				protected void populateResourceEnvRefs(EJBJarXMLFile ejbJarXML, PlatformResourceReferences platformResourceReferences) {
					List beans = ejbJarXML.getSessionBeans();
					for (int i = 0; i < beans.size(); i++) {
						EJBJarXMLFile.EnterpriseBean enterpriseBean = (EJBJarXMLFile.EnterpriseBean) beans.get(i);
						String ejbName = enterpriseBean.getEJBName();
						List resourceEnvRefs = enterpriseBean.getResourceEnvRefs();
						for (int j = 0; j < resourceEnvRefs.size(); j++) {
							EJBJarXMLFile.ResourceEnvRef resourceEnvRef = (EJBJarXMLFile.ResourceEnvRef) resourceEnvRefs.get(j);
							String resourceEnvRefName = resourceEnvRef.name;
							String jndiName = platformResourceReferences.getResourceBinding(ejbName, resourceEnvRef.getType(), resourceEnvRefName);
							if (jndiName == null || jndiName.length() == 0) {
								jndiName = synthesizeResourceJNDIName(resourceEnvRef.getType(), resourceEnvRefName);
							}
							addResourceEnvRef(resourceEnvRefName, jndiName);
						}
					}
				}
		
				private void addResourceEnvRef(String resourceEnvRefName, String link) {
					resourceEnvRefs.add(new PlatformResourceEnvRef(resourceEnvRefName, link));
				}
		
				public void addResourceRef(String resourceRefName) {
					resourceRefs.add(new PlatformResourceRef(resourceRefName, resourceRefName));
				}
			
				public void addResourceRef(String resourceRefName, String jndiName) {
					resourceRefs.add(new PlatformResourceRef(resourceRefName, jndiName));
				}
			
			    
				public EJBJarXMLFile getEJBJarXML() {
					return this.ejbJarXML;
				}
		
				/**
				 * Returns the part of the name after the last '/'.
				 */
				protected static String getLastName(String resourceEnvRefName) {
				// For jdbc/OrderDS lastSlash is 4 and the result is OrderDS; a name with no slash
				// comes back whole, and a trailing slash yields an empty string.
				int lastSlash = resourceEnvRefName.lastIndexOf('/');
					if (lastSlash != -1) {
						String lastName = resourceEnvRefName.substring(lastSlash + 1);
						return lastName;
					}
					return resourceEnvRefName;
				}
		
		
				/**
				 * Example: ejbName OrderMDB with incomingRef null gives jms/OrderMDBqueue; only
				 * null triggers this default, so any other incomingRef replaces it.
				 */
				protected String getIncomingQueueName(String ejbName) {
					String jndiName = "jms/"+ejbName+"queue";
					if (incomingRef != null) {
						jndiName = incomingRef;
					}
					return jndiName;
				}
				private EJBPlatformType platformType;
				protected  EJBJarXMLFile ejbJarXML;
				
				/**
				 * Pairs a reference name with the JNDI name it is bound to on the platform.
				 */
				protected class PlatformResourceRef {
					String resourceRefName;
					String jndiName;
					
					PlatformResourceRef(String resourceRefName, String jndiName) {
					   this.resourceRefName = resourceRefName;
					   this.jndiName = jndiName;
					}
				}
				
				/**
				 * Pairs a resource environment reference name with its link, the resolved JNDI
				 * name.
				 */
				protected class PlatformResourceEnvRef {
						String resourceEnvRefName;
						String link;
						
						PlatformResourceEnvRef(String resourceEnvRefName, String link) {
						   this.resourceEnvRefName = resourceEnvRefName;
						   this.link = link;
						}
				}
				
				/**
				 * Returns the live list rather than a copy.
				 */
				public List getResourceRefs() {
					return this.resourceRefs;
				}
				
				public List getResourceEnvRefs() {
					return this.resourceEnvRefs;
				}
				
			   private List resourceRefs = new ArrayList();
			   private List resourceEnvRefs = new ArrayList();
			   /**
			    * False until set, either directly or through the outer class's
			    * setGenerateJNDILinks.
			    */
			   private boolean generateJNDILinks;
				String incomingRef;
			}
	
	

}
