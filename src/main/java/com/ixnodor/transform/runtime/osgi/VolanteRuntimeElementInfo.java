/*
 * Carries one runtime element's descriptor values, set once in the constructor and only read
 * afterwards.
 */
package com.ixnodor.transform.runtime.osgi;

/**
 * One RuntimeElement entry of a bundle's tplus-jar.xml: the name it is bound under, its
 * implementation class and interface, an optional version and whether it is always pooled.
 */
public class VolanteRuntimeElementInfo {

	private String name;
	private String version;
	private String className;
	private String interfaceName;
	private boolean alwaysPool;

	/**
	 * Values are stored as given, nulls included.
	 */
	public VolanteRuntimeElementInfo(String name, String version, String className, String interfaceName, boolean alwaysPool) {
		this.name = name;
		this.version = version;
		this.className = className;
		this.interfaceName = interfaceName;
		this.alwaysPool = alwaysPool;
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public String getClassName() {
		return className;
	}

	public String getInterfaceName() {
		return interfaceName;
	}

	public boolean isAlwaysPool() {
		return alwaysPool;
	}

	public String toString() {
		// Shows the name and the class, e.g. "parser (a.b.ParserImpl)".
		return name + " (" + className + ")";
	}
}
