/*
 * Parser stack entry that carries an AST node together with a source span. Setting a location
 * stores it here and also copies it onto the node if one is already attached. Reading a location
 * falls back to the node's own location when none was set here. Attaching a node after setting
 * locations does not copy them onto the node.
 */
package com.ixnodor.transform.design.formula.parser;

import com.sandstone.vparse.SSYaccStackElement;
import com.ixnodor.transform.design.formula.ast.FormulaNode;
import com.ixnodor.transform.design.formula.ast.Node;
import com.ixnodor.transform.util.Location;

class FormulaStackElement extends SSYaccStackElement
{
  private Node node;
  private Location startLocation;
  private Location endLocation;

  void setFormulaNode(FormulaNode node)  {
      this.node = node;

  }
  FormulaNode getFormulaNode()  {
      // The cast throws ClassCastException if setNode stored a Node that is not a FormulaNode.
      return (FormulaNode) node;
  }

  Node getNode()  {
      return node;
  }

  void setNode(Node node)  {
      this.node = node;
  }

  void setStartLocation(Location location)  {
      this.startLocation = location;
      if(node != null)  {
          node.setStartLocation(location);
      }
  }

  void setEndLocation(Location location)  {
      this.endLocation = location;
      if(node != null)  {
          node.setEndLocation(location);
      }
  }

  Location getStartLocation()  {
      if(this.startLocation == null && node != null)  {
          return node.getStartLocation();
      }
      return this.startLocation;
  }

  Location getEndLocation()  {
      if(this.endLocation == null && node != null)  {
          return node.getEndLocation();
      }
      return this.endLocation;
  }

}
