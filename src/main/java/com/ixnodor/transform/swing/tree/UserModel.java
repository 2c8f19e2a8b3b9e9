/*
 * Child structure that TreeUtils.updateChildren mirrors into tree nodes; flagged elements load
 * their children on demand.
 */
package com.ixnodor.transform.swing.tree;

public interface UserModel
{
  public Object getChild(Object parent, int index);

  public int getChildCount(Object parent);

  public boolean removeChild(Object parent, Object childToRemove);

  public boolean shouldExpandOnDemand(Object elm);
}
