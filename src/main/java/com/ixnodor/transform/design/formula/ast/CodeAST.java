/*
 * Finds the node covering a source range, or the variable reference at a location.
 */
package com.ixnodor.transform.design.formula.ast;

import com.ixnodor.transform.util.Location;

public interface CodeAST {
	public CodeNode findNodeAtLocation(Location startLocation, Location endLocation);
        public VariableRefInfo getRefAtlocation( Location location );        
}
