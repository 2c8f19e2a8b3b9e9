/*
 * Declares the operations a project perspective's user interface exposes: creating, opening and
 * saving projects, building context menus and dispatching actions by name, opening referenced
 * elements, cartridges and projects, creating elements inside a directory, and showing properties.
 * It holds no state and no bodies, so any order of calls is left to implementers.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.VolanteProject;
import com.ixnodor.transform.design.VolanteProjectDependencyElement;
import com.ixnodor.transform.design.VolanteProjectDirectory;
import com.ixnodor.transform.design.VolanteProjectReferenceElement;
import com.ixnodor.transform.design.app.DesignPerspective;
import com.ixnodor.transform.design.app.DesignPerspectiveUI;
import com.ixnodor.transform.design.app.ext.IApplication;

import javax.swing.Action;

public interface VolanteProjectPerspectiveUI {
    public void enableDisableActions();

    public void init(IApplication application);

    public VolanteProject onCreateNewProject();

    public VolanteProject onOpenProject();

    public VolanteProject openProjectAfterCleanup(String fileToOpen);

    public boolean onSave(IDesignElement designElement);

    public boolean onSaveAsProject();

    public Action[] getContextMenuActions(IDesignElement designElement, IDesignElementUI designElementUI);

    public boolean dispatchAction(String actionName);

    /**
     * The reference element panel calls a method of this name with useCache and showInTree both
     * true when opening from the panel, and with useCache false and a caller-chosen showInTree
     * from its static helper.
     */
    public IDesignElement openReferenceElementByName(VolanteProject activeProject, VolanteProjectReferenceElement referenceElement, boolean useCache, boolean showInTree);

    /**
     * The reference element panel's Open in New Window action passes its reference element here.
     */
    public void onOpenReferencedCartridge(IDesignElement designElement);

    public void onCreateElement(DesignPerspectiveUI perspectiveUI, DesignPerspective.Entity entityToAdd, VolanteProjectDirectory activeDirectory);

    public void onOpenReferencedProject(VolanteProjectDependencyElement dependency);

    public void showProperties(IDesignElement designElement, String propertyName);

    public IDesignElement onOpenUI(IDesignElement designElement, DesignPerspective.Entity entityToImport, String name);

    public void onElementOpened(IDesignElement designElement);
}
