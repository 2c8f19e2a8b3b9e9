/*
 * Builds the enterprise application deployment descriptor at META-INF/application.xml from a
 * display name and an ordered module list. Modules arrive through addModule or through merge,
 * which appends another descriptor's modules. Both the String and the OutputStream overloads of
 * write funnel into the PrintWriter overload. That overload assembles the header, the application
 * element with its display name, one module block per entry and the closing tag in memory, then
 * prints it in one go.
 */
package com.ixnodor.transform.design.codegen.java.bean;

import com.ixnodor.transform.design.codegen.java.PackageFile;
import com.ixnodor.transform.util.IOUtil;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class ApplicationXMLFile implements PackageFile {
	
	String displayName = "No Display Name";
	
	// list of Module objects
	List modules = new ArrayList();

	public ApplicationXMLFile(){
		
	}
	
	public ApplicationXMLFile(String displayName){
		this.displayName = displayName;
	}
	
	public String getRelativePathName() {
		return "META-INF/application.xml";
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	public String getDisplayName(){
		return displayName;
	}

	/**
	 * The file is opened and always closed here. A missing directory or an unwritable path is
	 * reported on standard error and the method returns without throwing. A failure while closing
	 * is ignored.
	 */
	public void write(String fileName) {
		try {
			FileOutputStream fos = new FileOutputStream(fileName);
			try {
				write(fos);
			}
			finally {
				try {
					fos.close();
				}
				catch (IOException e) {
					//ignore
				}
			}
		}
		catch (FileNotFoundException e) {
			System.err.println("file " + fileName + " not found");
		}
	}

	/**
	 * The PrintWriter wrapper is flushed but not closed, so the caller still owns and must close
	 * the stream.
	 */
	public void write(OutputStream fout) {
		write(new PrintWriter(fout));
	}

	public void write(PrintWriter pw) {
		
		printXMLHeader(pw);
		
		StringBuffer applicationBuffer = new StringBuffer();		
		applicationBuffer.append("<application>").append(lineSeparator);
		applicationBuffer.append("\t<display-name>").append(displayName).append("</display-name>").append(lineSeparator);		
		
		StringBuffer moduleStr = new StringBuffer();
		
		for(int i = 0; i < modules.size(); i++){
			Module module = (Module)modules.get(i);
			StringBuffer moduleBuffer = prepareModuleXML(module);
			moduleStr.append(moduleBuffer.toString());
		}
		
		applicationBuffer.append(moduleStr.toString());
		applicationBuffer.append("</application>").append(lineSeparator);
		
		pw.println(applicationBuffer);
		pw.flush();
	}
	
	public void addModule(Module module){
		modules.add(module);
	}
	
	public void merge(ApplicationXMLFile application) {
		this.modules.addAll(application.modules);
	}

	public void merge(PackageFile file) {
		if (file instanceof ApplicationXMLFile) {
			merge((ApplicationXMLFile) file);
		}
		else {
			throw new IllegalArgumentException("Cannot merge JarManifestFile with " + file);
		}
	}

	/**
	 * The hash depends only on the fixed relative path, and equals accepts any instance of this
	 * class. Any two descriptors therefore compare equal, and a hash-based set keeps only one of
	 * them.
	 */
	public int hashCode() {
		return getRelativePathName().hashCode();
	}

	public boolean equals(Object obj) {
		if (obj instanceof ApplicationXMLFile) {
			return true;
		}
		return false;
	}
	
	protected static void printXMLHeader(PrintWriter pw){
		// <?xml version="1.0"?>
		pw.println("<?xml version=\"1.0\"?>");
		// <!DOCTYPE application PUBLIC '-//Sun Microsystems, Inc.//DTD J2EE Application 1.3//EN' 'http://java.sun.com/dtd/application_1_3.dtd'>
		pw.println("<!DOCTYPE application PUBLIC '-//Sun Microsystems, Inc.//DTD J2EE Application 1.3//EN' 'http://java.sun.com/dtd/application_1_3.dtd'>");		
	}
	
	protected static final String lineSeparator = IOUtil.LINE_SEPARATOR;

	/**
	 * The child element comes from the module type: EJB gives ejb, JAVA gives java and WAR gives
	 * web, and any other type yields an empty module element. For example, a WAR module named
	 * shop.war whose property is shop renders web-uri shop.war and context-root /shop.
	 */
	protected static StringBuffer prepareModuleXML(Module module){
		StringBuffer moduleStr = new StringBuffer();		
		moduleStr.append("\t<module>").append(lineSeparator);		
				
		String moduleName = module.moduleName;
		Module.ModuleType type = module.type;
		
		if(type == Module.ModuleType.EJB){
			moduleStr.append("\t\t<ejb>").append(moduleName).append("</ejb>").append(lineSeparator);
		}else if(type == Module.ModuleType.JAVA){
			moduleStr.append("\t\t<java>").append(moduleName).append("</java>").append(lineSeparator);
		}

		if(type == Module.ModuleType.WAR){			
			moduleStr.append("\t\t<web>").append(lineSeparator);
			moduleStr.append("\t\t\t<web-uri>").append(moduleName).append("</web-uri>").append(lineSeparator);
			moduleStr.append("\t\t\t<context-root>").append("/").append(module.getProperty()).append("</context-root>").append(lineSeparator);
			moduleStr.append("\t\t</web>").append(lineSeparator);
		}
				
		moduleStr.append("\t</module>").append(lineSeparator);
		
		return moduleStr;
	}	
}
