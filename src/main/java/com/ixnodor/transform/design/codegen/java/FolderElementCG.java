/*
 * Generates no code for a folder element itself; the result is whatever generating code for its
 * child elements returns.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;

import java.io.IOException;

public class FolderElementCG extends DesignElementCG {

	@Override
	public boolean generateCode(IDesignElement elm, DesignSpace ds) throws IOException, CGException {
		return generateCodeForChildren(elm, ds);
	}
}
