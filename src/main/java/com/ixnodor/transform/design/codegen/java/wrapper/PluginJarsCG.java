/*
 * Writes a manifest fragment into the working directory listing the cartridge's dependency jars on
 * the bundle class path, followed by a fixed import-package list.
 */
package com.ixnodor.transform.design.codegen.java.wrapper;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.CartridgeInfo;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.java.DesignElementCG;
import com.ixnodor.transform.design.codegen.java.JavaCGHelper;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Set;

public class PluginJarsCG extends DesignElementCG {
	
	public boolean generateCode(IDesignElement elm, DesignSpace ds) throws IOException {
		Cartridge car = (Cartridge)elm;
		
		Set externalJars = CartridgeInfo.getAllDependencyNamesByCategory(car, 
				"Java/EJB", "EXTERNAL_DEPENDENCY");
		Set jars = CartridgeInfo.getAllDependencyNamesByCategory(car, 
				"Java/EJB", "DEPENDENCY");
		// External dependencies are merged into the regular set, so a jar named in both categories
		// appears once; jar order follows the set's iteration order.
		jars.addAll(externalJars);
		
		String simpleName = "WLEVS-MANIFEST.MF";
    	String fileName = JavaCGHelper.getFilePath(ds.getWorkingDirectory(), null, simpleName);
		PrintWriter pw = new PrintWriter(new FileWriter(fileName));
		
		StringBuffer buffer = new StringBuffer();
		// The class path starts with the bundle root. Each jar goes on its own line with a leading
		// space, the manifest continuation form, and a trailing comma so the fixed final jar
		// closes the list.
		buffer.append("Bundle-Classpath: . ,  ").append(lineSeparator);
		for(Iterator iterator=jars.iterator(); iterator.hasNext();){
			String name = (String)iterator.next();
			buffer.append(" "+name).append(", ").append(lineSeparator);
	    }
		buffer.append(" volante-adapter-client.jar").append(lineSeparator);
		// The imported package list is fixed text and does not depend on the cartridge.
		buffer.append("Import-Package: ...,").append(lineSeparator);
		buffer.append(" com.ixnodor.transform.runtime,\n" +
				" com.ixnodor.transform.runtime.io,\n" +
				" com.ixnodor.transform.runtime.log,\n" +
				" com.ixnodor.transform.runtime.pojo,\n" +
				" com.ixnodor.transform.runtime.xml,\n" +
				" com.ixnodor.transform.runtime.formula,\n" +
				" com.ixnodor.transform.lang,\n" +
				" com.ixnodor.transform.util,\n" +
				" com.ixnodor.transform.util.xml,\n" +
				" com.ixnodor.transform.util.log,\n" +
				" com.volante.wlevs.marketdata.jms").append(lineSeparator);
	    pw.print(buffer);
		pw.close();
		return true;
		
	}

}
