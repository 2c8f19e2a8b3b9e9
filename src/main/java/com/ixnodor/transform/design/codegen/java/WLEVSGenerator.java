/*
 * Generates a cartridge's event repository and then its plugin jars by running EventRepositoryCG
 * and then PluginJarsCG, in that order, against the same DesignSpace.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.java.wrapper.EventRepositoryCG;
import com.ixnodor.transform.design.codegen.java.wrapper.PluginJarsCG;

import java.io.IOException;

public class WLEVSGenerator {
	public static void generateWLEVS(Cartridge car, DesignSpace ds) throws IOException {
		EventRepositoryCG eventRepositoryCG = new EventRepositoryCG();
		eventRepositoryCG.generateCode(car, ds);
		PluginJarsCG pluginJarsCG = new PluginJarsCG();
		pluginJarsCG.generateCode(car, ds);
	}

}
