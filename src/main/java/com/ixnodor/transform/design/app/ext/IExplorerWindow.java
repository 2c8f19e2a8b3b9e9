package com.ixnodor.transform.design.app.ext;

import java.util.List;

/**
 * Tree view of design elements; as an IWindow it can be docked and placed in a window group.
 */
public interface IExplorerWindow extends IWindow {
    public void select( com.ixnodor.transform.design.IDesignElement elm );
    /**
     * Unlike the other select forms, this one reports whether the node was selected.
     */
    public boolean select( com.ixnodor.transform.design.DesignElementNode node  );
    public void select( com.ixnodor.transform.design.IDesignElement[] elm );
    public void expand(com.ixnodor.transform.design.IDesignElement elm );
    public void collapse(com.ixnodor.transform.design.IDesignElement elm );

    public com.ixnodor.transform.design.IDesignElement getRootElement();
    
    /**
     * Returns the root ancestor of the given element.
     */
    public com.ixnodor.transform.design.IDesignElement getRootAncestor(com.ixnodor.transform.design.IDesignElement elm);


    public com.ixnodor.transform.design.DesignElementNode getSelectedNode();
    public com.ixnodor.transform.design.IDesignElement getSelectedElement();
    public com.ixnodor.transform.design.DesignElementNode[] getSelectedNodes();
    public com.ixnodor.transform.design.IDesignElement[] getSelectedElements();
    /**
     * These walk up from the selected element, or from elm, to the nearest ancestor of the given
     * type.
     */
    public com.ixnodor.transform.design.IDesignElement  getSelectedElementAncestor(Class type);
    public com.ixnodor.transform.design.IDesignElement  getAncestorElement( com.ixnodor.transform.design.IDesignElement elm, Class type);
    public com.ixnodor.transform.design.IDesignElement  getParentElement( com.ixnodor.transform.design.IDesignElement elm );
    public void updateNode( com.ixnodor.transform.design.IDesignElement elm, boolean descendants );

    public void addToolItem(javax.swing.Action action);
    public void addToolItemList(javax.swing.Action action, java.util.List list);
    public void setRootElement(com.ixnodor.transform.design.IDesignElement project);
    /**
     * getExpandedPaths and expandPaths pair up to save and restore which tree paths are open.
     */
    public List getExpandedPaths();
    public void expandPaths(List paths);
}
