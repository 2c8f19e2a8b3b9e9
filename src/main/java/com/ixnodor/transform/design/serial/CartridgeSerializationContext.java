/*
 * Extends SerializationContext with access to the cartridge designer, the cartridge file name, the
 * project, the current and root cartridges and a reference resolver. It also declares setters for
 * the cartridge and project, and a createCopy method that returns another context of this type.
 */
package com.ixnodor.transform.design.serial;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.ReferenceResolver;
import com.ixnodor.transform.design.VolanteProject;
import com.ixnodor.transform.design.composer.CartridgeDesigner;

public interface CartridgeSerializationContext extends SerializationContext {

	public static final String PROJECT_FILE = "project.filename";
	public static final String PROJECT_DIR = "project.directory";
	public static final String CARTRIDGE_FILE = "cartridge.filename";
	public static final String CARTRIDGE_DIR = "cartridge.directory";

	public CartridgeDesigner getCartridgeDesigner();

	public String getCartridgeFileName();

	public VolanteProject getProject();

	public Cartridge getCartridge();

	public Cartridge getRootCartridge();

	public ReferenceResolver getReferenceResolver();

	public void setCartridge(Cartridge cartridge);
	
	public void setCartridge(Cartridge cartridge, boolean updateContext);

	public void setProject(VolanteProject project);

	public CartridgeSerializationContext createCopy();
}
