/*
 * Collects runtime element entries in the order they are added.
 */
package com.ixnodor.transform.runtime.osgi;

import java.util.ArrayList;
import java.util.List;

/**
 * What a bundle's tplus-jar.xml declares: its runtime elements, in file order.
 */
public class VolanteXMLInfo {

	private List runtimeElementInfos = new ArrayList();

	public void addRuntimeElementInfo(VolanteRuntimeElementInfo info) {
		runtimeElementInfos.add(info);
	}

	public List getRuntimeElementInfos() {
		// Returns the live list, so changes made through it are seen here.
		return runtimeElementInfos;
	}
}
