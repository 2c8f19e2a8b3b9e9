/*
 * A diff view showing two design elements side by side. Each element sits in a read-only
 * ElementPropertiesPanel above its own PropertiesWindow, and the two halves split the width
 * evenly. Each panel's design UI context is bound to its own explorer from the diff frame and to
 * its own properties window, with the shared DiffMessageManager's diffs as its tasks. select
 * routes a diff message or location to whichever panel owns it. An ElementSyncListener moves the
 * other panel to the matching location when the user moves in either one.
 */
package com.ixnodor.transform.design.ui.diff;

import com.ixnodor.transform.design.DesignerMessage;
import com.ixnodor.transform.design.DiffMessage;
import com.ixnodor.transform.design.DiffMessageManager;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.app.DesignPerspectiveUI;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.app.ext.IExplorerWindow;
import com.ixnodor.transform.design.ui.DefaultDesignUIContext;
import com.ixnodor.transform.design.ui.DesignUIContext;
import com.ixnodor.transform.design.ui.DesignerUI;
import com.ixnodor.transform.design.ui.ElementLocationSelectionListener;
import com.ixnodor.transform.design.ui.ElementPropertiesPanel;
import com.ixnodor.transform.design.ui.PropertiesWindow;
import com.ixnodor.transform.swing.JSplitPaneExt;

import java.util.List;

import javax.swing.Icon;
import javax.swing.JSplitPane;

class DiffElementView extends DiffView {
    ElementPropertiesPanel panel1 = new ElementPropertiesPanel();
    ElementPropertiesPanel panel2 = new ElementPropertiesPanel();
    JSplitPane verticalSplitPane = new JSplitPaneExt();
    DiffFrame diffFrame;
    DiffMessageManager matchResults;
    private IDesignElement elm1;
    private IDesignElement elm2;
    private IApplication app;
    private DesignerUI designerUI;
    
    DiffElementView(IApplication app, DesignerUI designerUI, DiffFrame diffFrame, DiffMessageManager matchResults, IDesignElement elm1, IDesignElement elm2) {
        this.app = app;
        this.designerUI = designerUI;
        this.elm1 = elm1;
        this.elm2 = elm2;
        this.diffFrame = diffFrame;
        this.matchResults = matchResults;
        JSplitPaneExt h1Pane = new JSplitPaneExt(JSplitPane.VERTICAL_SPLIT);
        PropertiesWindow propertiesWindow1 = new PropertiesWindow(app);
        h1Pane.setTopComponent(panel1);
        h1Pane.setBottomComponent(propertiesWindow1);
        // A resize weight of 1.0 gives all extra height to the element panel, so the properties
        // window keeps its size.
        h1Pane.setResizeWeight(1.0);
        verticalSplitPane.setLeftComponent(h1Pane);
        
        JSplitPaneExt h2Pane =  new JSplitPaneExt(JSplitPane.VERTICAL_SPLIT);
        h2Pane.setTopComponent(panel2);
        PropertiesWindow propertiesWindow2 = new PropertiesWindow(app);
        h2Pane.setBottomComponent(propertiesWindow2);
        h2Pane.setResizeWeight(1.0);
        verticalSplitPane.setRightComponent(h2Pane);
        // A weight of 0.5 shares extra width equally between the two sides.
        verticalSplitPane.setResizeWeight(0.5);
        add(verticalSplitPane);
        panel1.setDesignElementUIManager(new DiffUtility.DesignElementUIManagerNewInst(designerUI.getUIManager()));
        panel2.setDesignElementUIManager(new DiffUtility.DesignElementUIManagerNewInst(designerUI.getUIManager()));
        panel1.setDesigner(designerUI);
        panel2.setDesigner(designerUI);
        panel1.setFileBarVisible(false);
        panel2.setFileBarVisible(false);
        panel1.setShadowVisible(false);
        panel2.setShadowVisible(false);
        // The left panel uses the frame's first explorer and the right panel the second, so each
        // side's context points at its own tree.
        panel1.setDesignElement(elm1, getDesignUIContext(matchResults, diffFrame.explorerView.explorer1, elm1, propertiesWindow1));
        panel2.setDesignElement(elm2, getDesignUIContext(matchResults, diffFrame.explorerView.explorer2, elm2, propertiesWindow2));

        // Keep panels on the same location, when location on one panel is changed.
        ElementSyncListener matchListener = new ElementSyncListener();
        panel1.addElementLocationSelectionListener(matchListener);
        panel2.addElementLocationSelectionListener(matchListener);
    }
    
    public IDesignElement getDesignElement1() { return elm1; }
    public IDesignElement getDesignElement2() { return elm2; }

    public void select(DiffMessage message) {
        // Messages are matched by identity against this view's elements, so a message for another
        // pair is ignored. location1 is preferred, and location2 is used only when location1 is
        // null.
        if (message.getDesignElement1() == elm1 && message.getDesignElement2() == elm2) {
            if (message.getLocation1() != null) {
                select(message.getLocation1(), message.getProperty());
            }
            else if (message.getLocation2() != null) {
                select(message.getLocation2(), message.getProperty());
            }
        }
    }

    public void select(Object location, String property) {
        if (location != null) {
            // The manager decides which side a location belongs to; a location on neither side
            // selects nothing.
            if (matchResults.isFirstLocation(location)) {
                panel1.getDesignElementUI().selectLocation(location, property);
            }
            else if (matchResults.isSecondLocation(location)) {
                panel2.getDesignElementUI().selectLocation(location, property);
            }
        }
    }

    public String getViewName() {
        return DiffListUI.getNodeName(elm1, elm2);
    }

    public String getViewShortName() {
        String shortName = DiffListUI.getNodeShortName(elm1, elm2);
        // Falls back to the full view name when there is no short name.
        if (shortName == null) {
            shortName = getViewName();
        }
        return shortName;
    }

    public Icon getIcon() {
        // Uses the icon of the first element, or of the second when the first is null.
        if (elm1 != null) {
            return designerUI.getIcon(elm1);
        }
        return designerUI.getIcon(elm2);
    }

    DesignUIContext getDesignUIContext(final DiffMessageManager matchResults, final IExplorerWindow explorer, IDesignElement elm, final PropertiesWindow propertiesWindow) {
        // Overrides the explorer, the task list, the properties window and the task icons. Tasks
        // are the diff messages the manager holds for the given element.
        DefaultDesignUIContext cxt = new DefaultDesignUIContext(elm, app, designerUI) {
            public IExplorerWindow getExplorer() {
                return explorer;
            }
            public List getTasks(IDesignElement elm) {
                return matchResults.getDiffs(elm);
            }
            public PropertiesWindow getPropertiesWindow() {
                return propertiesWindow;
            }
            public Icon getTaskIcon(DesignerMessage task) {
                // Tasks that are not diff messages get no icon.
                if (task instanceof DiffMessage) {
                    DiffMessage diffMessage = (DiffMessage)task;
                    return DiffListUI.getDiffMessageIcon(diffMessage, true);
                }
                return null;
            }
        };
        // Marked read-only before any perspective sees it. When the element has a perspective,
        // that perspective returns the context to use, built from this one.
        cxt.setReadOnly(true);
        if (elm != null) {
            DesignPerspectiveUI activePerspective = (DesignPerspectiveUI)app.getDesignElementPerspective(elm);
            if (activePerspective != null) {
                return activePerspective.getDesignUIContext(elm, cxt);
            }
        }
        return cxt;
    }

    class ElementSyncListener implements ElementLocationSelectionListener {
        /**
         * Set while the matching selection is being made, so a locationChanged raised during that
         * selection is ignored instead of selecting back.
         */
        boolean selecting;

        public void locationChanged(Object location) {
            if (!selecting) {
                selecting = true;
                // A location with no match gives null, which select ignores. Passing a null
                // property selects only the location in the other panel.
                Object matchLocation = matchResults.getMatchingLocation(location);
                select(matchLocation, null);
                selecting = false;
            }
        }
    }
}
