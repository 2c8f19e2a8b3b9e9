/*
 * Tree node exposing its source range and its parent node.
 */
package com.ixnodor.transform.design.formula.ast;

import com.ixnodor.transform.util.Location;

public interface CodeNode {	
	public Location getStartLocation();
	public Location getEndLocation();
	public CodeNode getParentNode();
}
