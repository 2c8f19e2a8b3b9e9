/*
 * Questions a format code generator answers per design element: preferred package, rule name,
 * default manifest classpath and runtime libraries.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.IDesignElement;

public interface GeneratableFormatCG {

	public String getPreferredPackageName(IDesignElement elm) ;

	public String  getRuleName(IDesignElement elm);

	public String getDefaultManifestClassPath(IDesignElement elm);

	public String[] getRuntimeLibraries(IDesignElement elm);

}
