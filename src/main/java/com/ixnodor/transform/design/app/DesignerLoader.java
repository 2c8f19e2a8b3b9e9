/*
 * Contract for loading designer classes: a class loader with an extendable classpath, class lookup
 * by name, and designer.xml URLs.
 */
package com.ixnodor.transform.design.app;

import java.io.IOException;
import java.util.List;

public interface DesignerLoader {

	public static final String DESIGNER_FILE = "designer.xml";
	public ClassLoader getClassLoader();
	public void load();
	public Class findClass( String className) throws ClassNotFoundException;
	public List getDesignerXMLURLS() throws IOException;
	public void addToClasspath( String pathname);

}
