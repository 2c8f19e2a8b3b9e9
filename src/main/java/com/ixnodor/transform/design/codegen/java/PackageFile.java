/*
 * A generated file with a relative path that merges an earlier equal file and writes itself out.
 */
package com.ixnodor.transform.design.codegen.java;

import java.io.IOException;

public interface PackageFile {
	public boolean equals(Object obj);
	public int hashCode();
	public String getRelativePathName();
	public void merge(PackageFile prevFile);
	public void write(String outputLocation) throws IOException;
}
