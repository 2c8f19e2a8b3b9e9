/*
 * Owns one DesignerUIImpl and one IApplicationImpl, and drives the designer's perspectives and
 * add-ins through them. createApplication has to run before initPerspectives and initAddins,
 * because both pass the current application on and it is null until then. initPerspectives stores
 * the designer's perspective instances in a list. initPerspectivesUI, exitPerspectivesUI,
 * dispatchPerspectiveAction and getPerspectives all read that list, and it is empty until
 * initPerspectives runs. getDesignUIContext builds a default context and lets the element's
 * perspective refine it.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.app.DesignPerspectiveUI;
import com.ixnodor.transform.design.app.DesignerComponent;
import com.ixnodor.transform.design.app.impl.IApplicationImpl;
import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *
 * The controller creates the DesignerUI and the application.
 *
 */
public class DesignerController{
    private static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui");
    /**
     * Starts empty, so the iterating methods do nothing until initPerspectives replaces it with
     * the designer's list.
     */
    private List perspectives = new ArrayList();
    private DesignerUIImpl designer;
    private IApplicationImpl application;
    public DesignerController() {
        this.designer = new DesignerUIImpl();
        // Only this constructor sets the homes; the constructor that takes an existing designer
        // leaves them unchanged.
        HomeUtils.setHomes("designer");
    }
    
    /**
     * Initialize with the existing designer. 
     * @param existingDesigner an existing Designer. Can be <code>null</code>.
     */
    public DesignerController(DesignerUIImpl existingDesigner) {
        // A null argument gives the same fresh designer as the no-argument constructor; otherwise
        // a new DesignerUIImpl is built from the given one.
        this.designer = existingDesigner == null? new DesignerUIImpl(): new DesignerUIImpl(existingDesigner);
    }
    
    /**
     * Initializes the designer.
     */
    public void init() {
        this.designer.init();
    }
    
    void initPerspectives() {
        this.designer.initPerspectives(this.application);
        // Read only after the designer has been set up with the application, so this has to follow
        // the designer's initPerspectives call.
        this.perspectives = this.designer.getPerspectiveInstances();
    }

    void initPerspectivesUI() {
        Iterator it = perspectives.iterator();
        while (it.hasNext()) {
            DesignPerspectiveUI perspective = (DesignPerspectiveUI)it.next();                
            perspective.initUI();
        }
    }
    
    void exitPerspectivesUI() {
        Iterator it = perspectives.iterator();
        while (it.hasNext()) {
            DesignPerspectiveUI perspective = (DesignPerspectiveUI)it.next();                
            perspective.exitUI();
        }
    }
    
    void initAddins() {
        this.designer.initAddins(this.application);
    }
    
    public void exitAddins() {
        this.designer.exitAddins(this.application);
    }
    
    /**
     * Offers the action to each perspective in list order and stops at the first one that reports
     * handling it; returns false when none does or when the list is empty.
     */
    boolean dispatchPerspectiveAction(String name) {
        for (int i = 0; i < this.perspectives.size(); i++) {
            DesignPerspectiveUI perspective = (DesignPerspectiveUI)this.perspectives.get(i);
            if (perspective.dispatchAction(name)) {
                return true;
            }                    
        }
        return false;
    }
    
    /**
     * The action of the explorer's "movenode" drop-down button. The button itself opens the tool
     * bar of the four move actions, which do the moving, so the controller has nothing to move.
     */
    void move() {
    }

    /**
     * Returns null for a null element. Otherwise it starts from a DefaultDesignUIContext, and when
     * the element's perspective is found, returns the context that perspective builds from that
     * default. With no perspective, the default is returned and an error is logged, except for a
     * NoActiveDesignElement that has a root ancestor.
     */
    DesignUIContext getDesignUIContext(IDesignElement elm) {
        if (elm == null) { 
            return null;
        }
        DesignUIContext cxt = new DefaultDesignUIContext(elm, this.application, this.designer);
        DesignPerspectiveUI activePerspective = this.getDesignElementPerspective(elm);
        if (activePerspective != null) {
            cxt = activePerspective.getDesignUIContext(elm, cxt);
        }
        else {
            // An element with no root ancestor gets a different error message from one whose root
            // exists but has no perspective.
            if (elm.getRootAncestor() != null) {
                if (! (elm instanceof NoActiveDesignElement)) {
                    this.log.error("Unable to locate active perspective for "+elm.getClass().getName());    
                }
                    
            }
            else {
                this.log.error("Unable to locate root for "+elm.getClass().getName());
            }
        }
        return cxt;
    }

    DesignPerspectiveUI getDesignElementPerspective(IDesignElement selElm) {
        return (DesignPerspectiveUI)this.designer.getDesignElementPerspective(selElm);
    }
    
    public List getPerspectives() {
        return this.perspectives;
    }
    
    public void createApplication(DesignerComponent app) {
        // Must run before initPerspectives and initAddins, which pass this application on.
        this.application = IApplicationImpl.create(app);
    }
    
    public IApplicationImpl getApplication() {
        return this.application;
    }
    public DesignerUIImpl getDesigner() {
        return this.designer;
    }
    
    
    
}
