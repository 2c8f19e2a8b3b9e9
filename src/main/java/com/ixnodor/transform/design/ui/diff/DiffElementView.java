/*
 * Shows two design elements side by side for comparison, each in a read-only properties panel with
 * its own properties window beneath it. The constructor builds the split layout and gives each
 * panel a context that uses its side's explorer and properties window and lists that element's
 * diffs from matchResults as tasks. One listener shared by both panels maps a selected location to
 * its counterpart through matchResults and selects that counterpart in whichever panel owns it.
 * External callers drive selection through select, which only reacts to messages about exactly
 * this pair of elements.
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
	/**
	 * Decides which panel owns a location, finds matching locations and supplies the diffs shown
	 * as tasks.
	 */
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
		// A weight of 1.0 gives all extra height to the element panel, so the properties window
		// keeps its size when resized.
		h1Pane.setResizeWeight(1.0);
		verticalSplitPane.setLeftComponent(h1Pane);
		
		JSplitPaneExt h2Pane = new JSplitPaneExt(JSplitPane.VERTICAL_SPLIT);
		h2Pane.setTopComponent(panel2);
		PropertiesWindow propertiesWindow2 = new PropertiesWindow(app);
		h2Pane.setBottomComponent(propertiesWindow2);
		h2Pane.setResizeWeight(1.0);
		verticalSplitPane.setRightComponent(h2Pane);
		// A weight of 0.5 shares extra width evenly between the two sides.
		verticalSplitPane.setResizeWeight(0.5);
		this.add(verticalSplitPane);
		
		panel1.setDesignElementUIManager(new DiffUtility.DesignElementUIManagerNewInst(designerUI.getUIManager()));
		panel2.setDesignElementUIManager(new DiffUtility.DesignElementUIManagerNewInst(designerUI.getUIManager()));
		panel1.setDesigner(designerUI);
		panel2.setDesigner(designerUI);
		panel1.setFileBarVisible(false);
		panel2.setFileBarVisible(false);
		panel1.setShadowVisible(false);
		panel2.setShadowVisible(false);
		// Each side gets a context bound to its own explorer and properties window, so actions in
		// one panel stay on that side.
		panel1.setDesignElement(elm1, getDesignUIContext(matchResults, diffFrame.explorerView.explorer1, elm1, propertiesWindow1));
		panel2.setDesignElement(elm2, getDesignUIContext(matchResults, diffFrame.explorerView.explorer2, elm2, propertiesWindow2));
		// The same listener instance is registered on both panels, so its selecting flag blocks
		// the echo in either direction.
		ElementSyncListener matchListener = new ElementSyncListener();
		panel1.addElementLocationSelectionListener(matchListener);
		panel2.addElementLocationSelectionListener(matchListener);
	}
	
	public IDesignElement getDesignElement1() {
		return elm1;
	}

	public IDesignElement getDesignElement2() {
		return elm2;
	}

	public void select(DiffMessage message) {
		// Elements are compared by identity, not equals, so messages about any other pair are
		// ignored.
		if(message.getDesignElement1() == elm1 && message.getDesignElement2() == elm2) {
			// The first location wins; the second is used only when the first is null.
			if(message.getLocation1() != null) {
				select(message.getLocation1(), message.getProperty());
			} else if(message.getLocation2() != null) {
				select(message.getLocation2(), message.getProperty());
			}
		}
	}
	public void select(Object location, String property) {
		if(location != null) {
			// A location that neither side owns is ignored; the first side is checked before the
			// second.
			if(matchResults.isFirstLocation(location)) {
				panel1.getDesignElementUI().selectLocation(location, property);
			} else if(matchResults.isSecondLocation(location)) {
				panel2.getDesignElementUI().selectLocation(location, property);
			}
		}
	}

	public String getViewName() {
		return DiffListUI.getNodeName(elm1, elm2);
	}

	public String getViewShortName() {
		// When no short name exists, the full view name is used instead.
		String shortName = DiffListUI.getNodeShortName(elm1, elm2);
		if(shortName == null) {
			shortName = getViewName();
		}
		return shortName;
	}

	public Icon getIcon() {
		// Falls back to the second element when the first is null, as for an element present on
		// only one side.
		if(elm1 != null) {
			return designerUI.getIcon(elm1);
		} else {
			return designerUI.getIcon(elm2);
		}
	}

	/**
	 * Builds a read-only context whose tasks are the diffs for elm and whose task icons exist only
	 * for DiffMessage tasks. When the element has a perspective, that perspective may return its
	 * own context built from this one; otherwise the base context is returned.
	 */
	DesignUIContext getDesignUIContext(final DiffMessageManager matchResults, final IExplorerWindow explorer, IDesignElement elm, final PropertiesWindow propertiesWindow) {
		DefaultDesignUIContext cxt = new DefaultDesignUIContext(elm, app, designerUI) {
			@Override
			public IExplorerWindow getExplorer() {
				return explorer;
			}
			@Override
			public List getTasks(IDesignElement elm) {
				return matchResults.getDiffs(elm);
			}
			
			@Override
			public PropertiesWindow getPropertiesWindow() {
				return propertiesWindow;
			}
			@Override
			public Icon getTaskIcon(DesignerMessage task) {
				if(task instanceof DiffMessage) {
					DiffMessage diffMessage = (DiffMessage) task;
					return DiffListUI.getDiffMessageIcon(diffMessage, true);
				} else {
					return null;
				}
			}
		};
		// Read-only is set before the perspective sees the context, so any context it derives
		// starts from a read-only base.
		cxt.setReadOnly(true);
		if(elm != null) {
			DesignPerspectiveUI activePerspective = (DesignPerspectiveUI) app.getDesignElementPerspective(elm);
			if(activePerspective != null) {
				return activePerspective.getDesignUIContext(elm, cxt);
			}
		}
		return cxt;
	}
	/**
	 * Mirrors a location selection from one panel into the other.
	 */
	class ElementSyncListener implements ElementLocationSelectionListener {
		// guards against re-entry when selecting the matching location fires this listener again
		boolean selecting;
		public void locationChanged(Object location) {
			if(!selecting) {
				selecting = true;
				// For a location on the first side this yields the second side's match, which
				// select then routes to the second panel.
				Object matchLocation = matchResults.getMatchingLocation(location);
				select(matchLocation, null);
				selecting = false;
			}
		}
		public void locationChanged(Object location, String property) {
			if(!selecting) {
				selecting = true;
				Object matchLocation = matchResults.getMatchingLocation(location);
				select(matchLocation, property);
				selecting = false;
			}
		}
	}

}
