/*
 * Supplies the "New Function" and "New Folder" actions that the cartridge perspective uses for
 * function definitions. Both actions are built once in the constructor and shared.
 * enableDisableActions turns them on for containers, cartridges and function folders, and turns
 * them off for read-only elements or nodes. A new function is placed in one of three folders: the
 * selected function folder, a function folder under the selected container, or the cartridge-level
 * function folder. The last two are created on demand. Each addition fires a DesignElementEvent
 * and then refreshes, selects and expands nodes in the explorer window reached through the
 * perspective.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.ContainerElement;
import com.ixnodor.transform.design.DesignElement;
import com.ixnodor.transform.design.DesignElementEvent;
import com.ixnodor.transform.design.DesignElementNode;
import com.ixnodor.transform.design.FolderDesignElement;
import com.ixnodor.transform.design.FunctionDefFolder;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ServiceElement;
import com.ixnodor.transform.design.app.ext.IExplorerWindow;
import com.ixnodor.transform.design.function.FormulaFunctionDef;
import com.ixnodor.transform.swing.ExtendedAction;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;

/** Class to handle functions related interaction in cartridge perspective */
public class FunctionHelper
{
    /**
     * Read at action time to get the current cartridge and the main window's explorer, so the
     * helper holds no tree state of its own.
     */
    CartridgePerspective cartridgePerspective;
    
    Action functionDefinitionAction;
    private Action functionDefFolderAction;
    
    FunctionHelper(CartridgePerspective cartridgePerspective)
    {
        this.cartridgePerspective  = cartridgePerspective;
        // A single instance of each action is kept, so an enabled state set in
        // enableDisableActions applies wherever the action is shown.
        functionDefinitionAction = new FunctionDefinitionAction();
        functionDefFolderAction = new FunctionDefFolderAction();
    }
    
    /** Add the context menu actions with function support  */
    public void getContextMenuActions(IDesignElement selElm, IDesignElementUI selElmUI, List contextActions)
    {
        // Only function folders and their descendants get these entries here; a selected container
        // or cartridge adds nothing, even though enableDisableActions enables the actions for
        // those.
        if(isFunctionDefOrSubfolder(selElm))
        {
            contextActions.add(functionDefinitionAction);
            contextActions.add(functionDefFolderAction);
        }
    }
    
    /**
     * Enable or disable the action
     */
    public void enableDisableActions(IDesignElement selElm, DesignElementNode selNode)
    {
        // Starts false, so a null selection leaves both actions disabled.
        boolean enable = false;
        if(selElm != null)
        {
            if(selElm instanceof ContainerElement)
            {
                enable = true;
            }
            if(selElm instanceof Cartridge)
            {
                enable = true;
            }
            if(isFunctionDefOrSubfolder(selElm))
            {
				enable = true;
            }
            // Checked last so read-only overrides every earlier match; for example, a read-only
            // Cartridge ends with enable false.
            if(selElm.isReadOnly() || (selNode != null && selNode.isReadOnly()))
            {
                enable = false;
            }
        }
        functionDefinitionAction.setEnabled(enable);
        functionDefFolderAction.setEnabled(enable);
    }
    
	/** check if element is function folder or subfolder of function folder */
	private boolean isFunctionDefOrSubfolder(IDesignElement selElm)
	{
		// Only folders qualify, so a FormulaFunctionDef inside a function folder returns false;
		// null also returns false, because instanceof fails on null.
		if(selElm instanceof FolderDesignElement)
		{
			// A folder counts if it is itself a FunctionDefFolder or has one anywhere among its
			// ancestors.
			if(selElm instanceof FunctionDefFolder ||
			selElm.getAncestorElement(FunctionDefFolder.class) != null)
			{
				return true;
			}
		}
		return false;
	}
    
    
    /** Called when the 'New Function' action is performed. */
    public void onNewFunctionDefinition()
    {
        // Without a current cartridge, nothing is created.
        Cartridge cat = cartridgePerspective.getCurrentCartridge();
        if(cat != null)
        {
            IExplorerWindow explorer = cartridgePerspective.getMainWindow().getExplorerWindow();
            IDesignElement selElm = explorer.getSelectedElement();
            FolderDesignElement addTo = null;
            // A container gets its own local function folder; if the selection also passes the
            // next test, that branch's choice replaces this one.
            if(selElm instanceof ContainerElement)
            {
                addTo = getOrCreateFunctionDefFolder(cat, (ContainerElement)selElm);
            }
            if((selElm instanceof Cartridge) || isFunctionDefOrSubfolder(selElm))
            {
                if(selElm instanceof Cartridge)
                {
                    addTo = getOrCreateFunctionDefFolder(cat);
                    // Refreshes the cartridge node so that a cartridge-level folder created just
                    // above appears in the tree.
                    explorer.updateNode(cat, false);
                }
                else
                {
                    // This cast holds because isFunctionDefOrSubfolder only returns true for
                    // FolderDesignElement instances.
                    addTo = (FolderDesignElement)selElm;
                }
            }
            // addTo stays null for any other selection, such as a function definition or a plain
            // folder, and then nothing is added.
            if(addTo != null)
            {
                FormulaFunctionDef functionDef = new FormulaFunctionDef("New Function");
                addTo.addElement(functionDef);
                explorer.updateNode(addTo, true);
                // The event goes to the root element so listeners on the whole design see the new
                // function before it is selected and expanded.
                cat.getRootElement().fireDesignElementChanged(new DesignElementEvent(cat, functionDef, 1));
                explorer.select(functionDef);
                explorer.expand(functionDef);
            }
        }
    }
    
    /** find global function definition folder, create if not available */
    public static FolderDesignElement getOrCreateFunctionDefFolder(Cartridge cat)
    {
        // Keeps the last FunctionDefFolder in the cartridge that has no ServiceElement ancestor;
        // folders under services are skipped, and if several qualify, the last one in list order
        // wins.
        FunctionDefFolder cartridgeFunctionDefFolder = null;
        List childElements = cat.getChildElementsIgnoreReferences(FunctionDefFolder.class);
        for(int i=0; i< childElements.size(); i++)
        {
            FunctionDefFolder functionDefFolder = (FunctionDefFolder)childElements.get(i);
            if(functionDefFolder.getAncestorElement(ServiceElement.class) == null)
            {
                cartridgeFunctionDefFolder = functionDefFolder;
            }
        }
        // None was found, so a folder is created, added as a misc element of the cartridge, and
        // announced with a change event.
        if(cartridgeFunctionDefFolder == null)
        {
            cartridgeFunctionDefFolder = new FunctionDefFolder();
            cat.addMiscElement(cartridgeFunctionDefFolder);
            cat.fireDesignElementChanged(new DesignElementEvent(cat, cartridgeFunctionDefFolder, 1));
        }
        return cartridgeFunctionDefFolder;
    }
    
    /** find local function definition folder, create if not available */
    private FolderDesignElement getOrCreateFunctionDefFolder(Cartridge cat, ContainerElement containerElement)
    {
        // Requires the container to also be a DesignElement, because child lookup is done through
        // DesignElement.
        DesignElement elm = (DesignElement)containerElement;
        List childElements = elm.getChildElements(FunctionDefFolder.class);
        // Reuses the first existing function folder child instead of creating a second one.
        if(childElements.size() > 0)
        {
            FunctionDefFolder functionDefFolder = (FunctionDefFolder)childElements.get(0);
            return functionDefFolder;
        }
		FunctionDefFolder functionDefFolder = new FunctionDefFolder();
        ContainerElement container = containerElement;
        // The new folder is attached as an aspect of the container, and then the container's
        // explorer node is refreshed so it shows up.
        container.addAspect(functionDefFolder);
        cat.fireDesignElementChanged(new DesignElementEvent(cat, functionDefFolder, 1));
        IExplorerWindow explorer = cartridgePerspective.getMainWindow().getExplorerWindow();
        explorer.updateNode((IDesignElement)container, true);
        return functionDefFolder;
    }
    
    /**
     * Returns the shared instance, so its enabled state matches the one used in context menus.
     */
    public Action getNewFunctionAction() {
        return functionDefinitionAction;
    }
    
    /** Called when the 'New Folder' action is performed. */
    private void onNewFunctionDefFolder() 
    {
        Cartridge cat = cartridgePerspective.getCurrentCartridge();
        if(cat != null)
        {
           IExplorerWindow explorer = cartridgePerspective.getMainWindow().getExplorerWindow();
           IDesignElement selElm = explorer.getSelectedElement();
           // Does nothing unless a function folder or one of its subfolders is selected; the cast
           // below relies on this test.
           if(isFunctionDefOrSubfolder(selElm))
           {
               FolderDesignElement addTo = (FolderDesignElement)selElm;
               FolderDesignElement functionDefFolder = new FunctionDefFolder();
               addTo.addElement(functionDefFolder);
               // The event source is the parent folder rather than the cartridge; after it fires,
               // the new folder is selected and its parent expanded.
               cat.fireDesignElementChanged(new DesignElementEvent(addTo, functionDefFolder, 1));
               explorer.select(functionDefFolder);
               explorer.expand(addTo);
           }
        }
    }
    
    /**
     * Inner class so actionPerformed can reach the helper's private onNewFunctionDefFolder.
     */
    class FunctionDefFolderAction extends ExtendedAction
    {
        FunctionDefFolderAction()
        {
            super("New Folder", "/images/folder.gif");
            setHelpId("New Folder");
        }
        
        public void actionPerformed(ActionEvent e)
        {
            onNewFunctionDefFolder();                
        }
    }
    
    class FunctionDefinitionAction extends ExtendedAction
    {
        FunctionDefinitionAction()
        {
            super("New Function", "/images/formulaedit16.gif");
            setHelpId("Defining a Function");
        }
        
        public void actionPerformed(ActionEvent e)
        {
            onNewFunctionDefinition();
        }
    }
    
    /**
     * Parallel to functionDescriptions by index: "Query" at index 0 pairs with the SELECT
     * description at index 0.
     */
    static final String[] functionNames = new String[]{
        "Query",
        "Update",
        "Java Static Method"
    };
    
    static final String[] functionDescriptions = new String[]{
        "Executes a SQL SELECT statement and returns the result",
        "Executes a SQL INSERT, UPDATE or DELETE statement",
        "Allows you to define a java static method that can be called from a formula in the cartridge"
    };
}
