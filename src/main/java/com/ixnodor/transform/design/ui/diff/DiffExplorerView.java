/*
 * Builds the "Explorer" diff tab, which puts two explorer panels side by side, one rooted at each
 * compared element. Each panel has a sync listener that looks up the element's match in the shared
 * DiffMessageManager and selects it in the opposite panel. The view-wide selecting flag stops that
 * second selection from echoing back. When the tab is built, each node that has a direct child
 * carrying a diff is expanded, and elements with a diff type are painted in their diff color.
 * Double-clicking an element, or choosing "View Diff" on it, passes the element to
 * DiffFrame.showDiff.
 */
package com.ixnodor.transform.design.ui.diff;

import com.ixnodor.transform.design.DiffMessage;
import com.ixnodor.transform.design.DiffMessageManager;
import com.ixnodor.transform.design.DiffType;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.app.ext.IExplorerWindow;
import com.ixnodor.transform.design.ui.DesignerUI;
import com.ixnodor.transform.design.ui.ExplorerPanel;
import com.ixnodor.transform.design.ui.ExplorerSelectionListener;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.JSplitPaneExt;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;

/**
 * Tab that shows both trees side by side. Selecting a node in either tree selects its matching
 * element in the other panel.
 */
class DiffExplorerView extends DiffView{

	DiffMessageManager matchResults;
	IDesignElement elm1;
	IDesignElement elm2;
	private DesignerUI designerUI;
	DiffFrame diffFrame;
	/**
	 * This re-entrancy guard is shared by both listeners; it stays true while one panel pushes its
	 * match into the other, so the other panel's own selection event is dropped.
	 */
	boolean selecting = false;
	Icon explorerIcon = ImageUtils.getImage("/images/explorericon.gif", this);

	DiffExplorerView(DesignerUI designerUI, DiffFrame diffFrame, DiffMessageManager matchResults, IDesignElement elm1, IDesignElement elm2){
		this.designerUI = designerUI;
		this.diffFrame = diffFrame;
		this.matchResults = matchResults;
		this.elm1 = elm1;
		this.elm2 = elm2;
		explorer1.setDesigner(designerUI);
		explorer2.setDesigner(designerUI);
		explorer1.setRootElement(elm1);
		explorer2.setRootElement(elm2);
		verticalSplitPane.setLeftComponent(explorer1);
		verticalSplitPane.setRightComponent(explorer2);
		// A weight of .5 gives each tree half of any extra width when the split pane is resized.
		verticalSplitPane.setResizeWeight(.5);
		add(verticalSplitPane);
		// Each listener keeps its own panel, so selectionChanged can tell which panel is the
		// "other" one.
		ExplorerSyncListener matchListener1 = new ExplorerSyncListener(explorer1);
		explorer1.setExplorerSelectionListener(matchListener1);
		ExplorerSyncListener matchListener2= new ExplorerSyncListener(explorer2);
		explorer2.setExplorerSelectionListener(matchListener2);
		// This runs after setRootElement, because expand needs the nodes to be present in each
		// explorer.
		expandChanged(explorer1, elm1);
		expandChanged(explorer2, elm2);
	}

	class ExplorerSyncListener implements ExplorerSelectionListener{

		private DiffExplorerPanel diffExplorerPanel;

		ExplorerSyncListener(DiffExplorerPanel diffExplorerPanel){
			this.diffExplorerPanel = diffExplorerPanel;
		}

		public void selectionChanged(IDesignElement designElm) {
			// Ignore the selection events caused by syncing the other explorer
			if (selecting){
				return;
			}
			selecting = true;

			// If the element has no match, this returns whatever getMatchingElement gives for it,
			// and that value is handed as-is to the other panel.
			IDesignElement match = matchResults.getMatchingElement(designElm);
			// The match goes only to the other panel, so the clicked panel keeps its own selection.
			DiffExplorerPanel other = (diffExplorerPanel == explorer1) ? explorer2 : explorer1;
			other.select(match);
			selecting = false;
		}

		public void selectionEnter(IDesignElement designElm) {
		}

		public void selectionDelete() {
		}

		public void selectionContextClicked(final IDesignElement designElm, Point pt) {
			JPopupMenu menu = new JPopupMenu();
			ExtendedAction viewDiff = new ExtendedAction("View Diff", null){

				public void actionPerformed(ActionEvent e) {
					// Null location and property make showDiff only open or focus the element's
					// tab, with no selection inside it.
					diffFrame.showDiff(designElm, null, null);
				}

			};
			menu.add(viewDiff.createMenuItem());
			menu.show(diffExplorerPanel, pt.x, pt.y);
		}

		public void multiSelection() {
		}

		public void doubleClicked(IDesignElement designElm) {
			diffFrame.showDiff(designElm, null, null);
		}

	}

	/**
	 * Field initializers run before any constructor body, so these panels already exist when the
	 * constructor above wires them up, even though they are declared below it.
	 */
	DiffExplorerPanel explorer1 = new DiffExplorerPanel(this);
	DiffExplorerPanel explorer2 = new DiffExplorerPanel(this);
	JSplitPane verticalSplitPane = new JSplitPaneExt();

	/**
	 * The location is cast to Object only so the call resolves to the IDesignElement overload;
	 * that overload ignores it.
	 */
	public void select(Object elm, String location){
		select( (IDesignElement) elm, (Object) location);
	}

	public void select(IDesignElement elm, Object location){
		// The same element is passed to both panels, whichever tree it belongs to.
		explorer1.select(elm);
		explorer2.select(elm);
	}

	/**
	 * The first-side element is preferred. A message with neither element leaves both panels
	 * unchanged.
	 */
	public void select(DiffMessage message){
		IDesignElement elm = message.getDesignElement1();
		if (elm != null){
			select(elm, message.getLocation1());
			return;
		}
		elm = message.getDesignElement2();
		if (elm != null){
			select(elm, message.getLocation2());
			return;
		}
	}

	public String getViewName() {
		return "Explorer";
	}

	public Icon getIcon() {
		return explorerIcon;
	}

	// Expands every node that has a direct child carrying a diff
	void expandChanged(IExplorerWindow explorer, IDesignElement element){
		boolean expand = false;
		// The recursion visits every descendant, but a node is expanded only for its direct
		// children. For root→A→B where only B has a diff, A is expanded, and root is expanded only
		// if A itself has a diff type.
		for (int i = 0; i < element.getChildCount(); i++){
			IDesignElement child = element.getChild(i);
			DiffType diffType = DiffListUI.getDiffType(matchResults, child);
			if (diffType != null){
				expand = true;
			}
			expandChanged(explorer, child);
		}
		if (expand){
			explorer.expand(element);
		}
	}

	static class DiffExplorerPanel extends ExplorerPanel{

		final DiffExplorerView view;

		public DiffExplorerPanel(DiffExplorerView view){
			this.view = view;
		}
		/**
		 * Elements with any diff type get that type's color; all others keep the explorer's
		 * default color.
		 */
		protected Color getDesignElementForeColor(IDesignElement element){
			DiffType diffType = DiffListUI.getDiffType(view.matchResults, element);
			if (diffType != null){
				return DiffListUI.getDiffTypeColor(diffType);
			}
			return super.getDesignElementForeColor(element);
		}

	}

}
