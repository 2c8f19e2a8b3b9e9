/*
 * Defines a closed set of target EJB servers as a type-safe enumeration on EnumObject, with each
 * constant an anonymous subclass that supplies its own descriptor factory. Callers look a platform
 * up by name or ordinal through the static methods, which delegate to the shared objInfo registry.
 * They then call createEJBJarXMLFile to turn a generic ejb-jar descriptor plus that platform's
 * resource references into a platform-specific descriptor. Each factory builds a fresh file
 * holding a single bean made from the same three inputs, the constant itself included.
 */
package com.ixnodor.transform.design.codegen.java.bean;

import com.ixnodor.transform.util.EnumObject;

public abstract class EJBPlatformType extends EnumObject {

	/**
	 * Private constructors mean the constants declared in this class are the only instances.
	 */
	private EJBPlatformType(String name, int ordinal){		
		super(name,ordinal);		
	}

	private EJBPlatformType(String name){		
		super(name);		
	}
	
	public abstract PlatformSpecificEJBJarXMLFile createEJBJarXMLFile(EJBJarXMLFile ejbJarFile ,PlatformResourceReferences platformResourceReferences);

	public static EJBPlatformType[] values() { 
		return (EJBPlatformType[]) objInfo.values();
	}

	public static String[] names() {
		return objInfo.names();
	}

	public static EJBPlatformType valueOf(String name) {
		return (EJBPlatformType) objInfo.valueOf(name);	
	}

	public static EJBPlatformType valueOf(int ordinal) {
			return (EJBPlatformType) objInfo.valueOf(ordinal);		
	}

	protected EnumObject.EnumClassObjectInfo getEnumClassObjectInfo() {
		return objInfo;
	}

	/**
	 * Static fields initialize in textual order, so objInfo is already assigned when the constants
	 * below are constructed.
	 */
	private static final EnumClassObjectInfo objInfo = new EnumClassObjectInfo(EJBPlatformType.class);
  
	public static final EJBPlatformType Geronimo = new EJBPlatformType("Geronimo") {
		public PlatformSpecificEJBJarXMLFile createEJBJarXMLFile(EJBJarXMLFile ejbJarFile ,PlatformResourceReferences platformResourceReferences){ 
			  //create GeronimoEJBJarXMLFile
			GeronimoEJBJarXMLFile file = new GeronimoEJBJarXMLFile();
			file.addBean(new GeronimoEJBJarXMLFile.GeronimoBean(ejbJarFile, this ,platformResourceReferences));
			return file;
		}
	};
	
	public static final EJBPlatformType JBoss = new EJBPlatformType("JBoss") {
		public PlatformSpecificEJBJarXMLFile createEJBJarXMLFile(EJBJarXMLFile ejbJarFile,PlatformResourceReferences platformResourceReferences){
			 //create JBossEJBJarXML
			JBossEJBJarXMLFile file =  new JBossEJBJarXMLFile();
			file.addBean(new JBossEJBJarXMLFile.JBossBean(ejbJarFile, this,platformResourceReferences));
			return file;
		}		 
	 };
  
	public static final EJBPlatformType Orion = new EJBPlatformType("Orion") {	
		public PlatformSpecificEJBJarXMLFile createEJBJarXMLFile(EJBJarXMLFile ejbJarFile,PlatformResourceReferences platformResourceReferences){ 
			  //create OrionEJBJarXml
			OrionEJBJarXMLFile file =  new OrionEJBJarXMLFile();
			file.addBean(new OrionEJBJarXMLFile.OrionBean(ejbJarFile,this,platformResourceReferences));
			return file;
		}
	};
	
	public static final EJBPlatformType WebLogic = new EJBPlatformType("WebLogic") {
		public PlatformSpecificEJBJarXMLFile  createEJBJarXMLFile(EJBJarXMLFile ejbJarFile,PlatformResourceReferences platformResourceReferences){ 
			  //create WeblogicEJBJarXml		
			WebLogicEJBJarXMLFile file = new WebLogicEJBJarXMLFile();
			file.addBean(new WebLogicEJBJarXMLFile.WebLogicBean(ejbJarFile, this,platformResourceReferences));
			return file;
		}
	};
	
	public static final EJBPlatformType  WebSphere = new EJBPlatformType("WebSphere") {
	 	public PlatformSpecificEJBJarXMLFile createEJBJarXMLFile(EJBJarXMLFile ejbJarFile,PlatformResourceReferences platformResourceReferences){ 
	 		// This platform yields a binding XMI file rather than an ejb-jar style XML file, but
	 		// fills it the same way as the others.
	 		WebsphereBNDXMIFile file = new WebsphereBNDXMIFile();
	 		file.addBean(new WebsphereBNDXMIFile.WebsphereBean(ejbJarFile, this,platformResourceReferences));
	 		return file;
	 	}
	 }; 
}
