/*
 * Swing-facing extension of DesignPerspective adding UI lifecycle hooks, context-menu actions for
 * a selection, icons per Entity, UI contexts for a selected element, and open, create and open-UI
 * callbacks. AbstractDesignPerspective supplies defaults for several of these: its one-argument
 * getDesignUIContext builds a default context and delegates to the two-argument form, exitUI and
 * showProperties do nothing, and updateDesignElement pushes the open editor's edits into its
 * element.
 */
package com.ixnodor.transform.design.app;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ui.DesignUIContext;
import com.ixnodor.transform.design.ui.IDesignElementUI;

import javax.swing.Action;
import javax.swing.Icon;

public interface DesignPerspectiveUI extends  DesignPerspective {
		
	public void initUI();
	public void exitUI();
	public void onPerspectiveChanged(DesignPerspective old,DesignPerspective newPerspective);

	public Action[] getContextMenuActions(IDesignElement selectedElm,IDesignElementUI selectedElmUI);	
	/**
	 * returns the DesignUIContext for the selected design element.
	 */
	public DesignUIContext getDesignUIContext(IDesignElement selElm, DesignUIContext defaultContext);
	
	public DesignUIContext getDesignUIContext(IDesignElement selElm) ;
	public void prepareForExport(IDesignElement element);
	
	public boolean dispatchAction(String actionName);
	public void showProperties(IDesignElement element,String displayName);
    
	/**
	 * Two-argument form; DesignPerspective's onOpen also takes a file name.
	 */
	public IDesignElement onOpen(IDesignElement root,Entity elementName);
	public IDesignElement onCreate(IDesignElement root,Entity elementName);
	
	public IDesignElement onOpenUI(IDesignElement root,Entity elementName,String fileName);
	public Icon getIcon(Entity entity);

	/**
	 * Writes the edits pending in the perspective's open element editor into the element.
	 */
	public void updateDesignElement();

}
