/*
 * Pairs a design element with a file name, both set once in the constructor and read back through
 * getters.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.IDesignElement;

public class ExternalDependencyInfo {

	IDesignElement element;
	String fileName;
	public ExternalDependencyInfo(IDesignElement element, String fileName) {
		this.element = element;
		this.fileName = fileName;
	}
	public String getFileName() {
		return fileName;
	}
	public IDesignElement getElement() {
		return element;
	}
}
