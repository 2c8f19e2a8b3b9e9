/*
 * Contract for the user interface of the cartridge perspective. An implementation is set up with
 * the application, then answers the designer's requests to open, create and save cartridges. It
 * also supplies context menu actions and creatable items for elements, decides whether an element
 * may be deleted, and provides summaries, property views and reference resolvers for design
 * elements.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ReferenceResolver;
import com.ixnodor.transform.design.app.ext.IApplication;

import java.util.List;

import javax.swing.Action;

public interface CartridgePerspectiveUI {
    public void initUI(IApplication app);

    public void onElementOpened(IDesignElement elm);
    
    public void cleanState();
    
    /**
     * Adds entries to the caller's list instead of returning a new one.
     */
    public void getAdditionalTasks(List tasks, IDesignElement element);

    public void postInit();
    
    public Cartridge onOpenCartridge(IDesignElement selectedElement);
    
    public Cartridge onOpenUI(IDesignElement elm, String pathName);

    public boolean onSaveAsCartridge(Cartridge cartridge);

    public void onNewReference();

    public Action[] getContextMenuActions(IDesignElement element, IDesignElementUI designElementUI);

    public boolean dispatchAction(String name);

    public void addCreatableItem(Action action);

    public void removeCreatableItem(Action action);
    
    public void initConfig();

    public void exitUI();

    public boolean canDelete(IDesignElement element);

    public String getSimpleInfo(IDesignElement elm); 
    
    public IDesignElement onCreateNewCartridge(IDesignElement elm);
    
    public void showProperties(IDesignElement elm, String tabName);
    
    public ReferenceResolver getReferenceResolver(IDesignElement elm);
}
