/*
 * Opens a window that compares two design trees. The top area is a tabbed pane that starts with
 * the explorer tab, the bottom area is a docked DiffListUI listing the shared DiffMessageManager's
 * messages, and a status bar sits below both. Switching tabs filters the list to the selected
 * tab's element pair and rewrites the change counts in the status bar. showDiff is the common
 * entry point used by the explorer tab and the list: it orders a matched pair as first-tree then
 * second-tree, reuses a tab already open for that pair or creates one, and selects it. Text-file
 * elements get a plain side-by-side text diff, and other elements get a DiffElementView. The tab
 * context menu and the close helpers never remove the explorer tab.
 */
package com.ixnodor.transform.design.ui.diff;

import com.ixnodor.transform.design.DiffMessage;
import com.ixnodor.transform.design.DiffMessageManager;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.ui.DesignerUI;
import com.ixnodor.transform.swing.DockablePanel;
import com.ixnodor.transform.swing.InvokeLaterActionListener;
import com.ixnodor.transform.swing.JSplitPaneExt;
import com.ixnodor.transform.swing.JStatusBar;
import com.ixnodor.transform.swing.JStatusBarData;
import com.ixnodor.transform.swing.SmartTabbedPane;
import com.ixnodor.transform.swing.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DiffFrame extends JFrame{

    private IApplication app;
	private DesignerUI designerUI;
	DiffMessageManager matchResults;
	IDesignElement rootElm1, rootElm2;
	SmartTabbedPane tabbedPane = SmartTabbedPane.create(1, false);
	DiffExplorerView explorerView;
	JSplitPane horizontalSplitPane = new JSplitPaneExt(JSplitPane.VERTICAL_SPLIT);
	DiffListUI diffListUI;
	JStatusBar statusBar = new JStatusBar();

	DiffFrame(IApplication app, 
            DesignerUI designerUI, DiffMessageManager matchResults, 
            IDesignElement rootElm1, IDesignElement rootElm2){
		super(SwingUtils.getGraphicsConfiguration(app.getMainWindow().getFrameWindow()));
        this.app = app;
		this.designerUI = designerUI;
		this.matchResults = matchResults;
		this.rootElm1 = rootElm1;
		this.rootElm2 = rootElm2;
		setIconImage(SwingUtils.getToolkitImage("/images/compare.gif"));

		// The fields are later addressed by these names: viewSelectionChanged writes "changes" and
		// "nodes".
		JStatusBarData statusSet[] = {
				new JStatusBarData("main", 1, 14),
				new JStatusBarData("nodes", 1, 60),
				new JStatusBarData("changes", 1, 60)
		};
		statusBar.initStatus(statusSet);
		getContentPane().add(horizontalSplitPane);
		getContentPane().add(BorderLayout.SOUTH, statusBar);

		tabbedPane.setPreferredSize(new Dimension(500, 500));
		tabbedPane.setTabPlacement(JTabbedPane.TOP);
		horizontalSplitPane.setTopComponent(tabbedPane);
		diffListUI = new DiffListUI(app.getMainWindow()){
			protected void selectMessage(DiffMessage message, boolean location) {
				DiffView diffView = DiffFrame.this.getCurrentView();
				// Only when the explorer tab is showing and the location flag is set does a list
				// click open the element's own diff tab, passing the message's location and
				// property along. Otherwise the current tab selects the message itself.
				if (diffView instanceof DiffExplorerView && location){
					// The first-tree element is preferred; showDiff swaps the pair into order
					// anyway.
					IDesignElement elm = (message.getDesignElement1() != null) ? message.getDesignElement1() : message.getDesignElement2();
					DiffFrame.this.showDiff(elm, message.getLocation(), message.getProperty());
				}else if (diffView != null){
					diffView.select(message);
				}
			}
		};
		diffListUI.setDesigner(designerUI);
		DockablePanel bottomWindow = new DockablePanel("Diff", SwingConstants.VERTICAL, false);
		bottomWindow.setPinButtonVisible(false);
        bottomWindow.addComponent("Diff", null, diffListUI);
		diffListUI.setDiffMessages(matchResults);
		horizontalSplitPane.setBottomComponent(bottomWindow);
		horizontalSplitPane.setDividerLocation(.7);
		// This absolute call leaves the divider at 400 pixels; the proportional call before it
		// depends on the pane's size at that moment.
		horizontalSplitPane.setDividerLocation(400);
		bottomWindow.showDockablePane(true);

		// Every tab is cast to DiffView here, so each component added to tabbedPane must be a
		// DiffView.
		tabbedPane.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e) {
				viewSelectionChanged((DiffView)tabbedPane.getSelectedComponent());
			}
		});

		addTabbedPaneContextMenuListener();
		createExplorer();
	}

	public void setStatusText(String str){
		setStatusText(str, null);
	}

	public void setStatusText(String str, Icon icon){
		setStatusText(str, icon, false, null);
	}
	/**
	 * Text, icon and hyperlink state are set together inside one Runnable, so they change as a
	 * unit.
	 */
	public void setStatusText(final String str, final Icon icon, final boolean hyperLink, final ActionListener listener){
		SwingUtils.invokeNowOrLater(new Runnable(){
			public void run(){
				statusBar.setStatusText(str);
				statusBar.setStatusIcon(icon);
				statusBar.setStatusHyperLink(hyperLink, listener);
			}
		});
	}

	public void setStatusIcon(final Icon icon){
		SwingUtils.invokeNowOrLater(new Runnable(){
			public void run(){
				statusBar.setStatusIcon(icon);
			}
		});
	}

	void addTabbedPaneContextMenuListener(){
		tabbedPane.addMouseListener(new MouseAdapter(){
			public void mouseReleased(MouseEvent me) {
				if ( SwingUtils.isPopupTrigger(me)) {
					JPopupMenu menu = new JPopupMenu();
					int tabIndex = tabbedPane.getTabIndex(me.getX(), me.getY());
					// A click outside any tab gives index -1 and a null view, which disables
					// "Close" and "Close All But This" while leaving "Close All" usable.
					final DiffView view = (tabIndex == -1) ? null : (DiffView) tabbedPane.getComponentAt(tabIndex);
					// The explorer tab cannot be closed
					if (!(view instanceof DiffExplorerView)){
						JMenuItem closeMenuItem = new JMenuItem("Close");
						closeMenuItem.addActionListener(new InvokeLaterActionListener(new ActionListener(){
							public void actionPerformed(ActionEvent e) {
								DiffTabbedPaneHelper.close(tabbedPane, view);
							}

						}));
						menu.add(closeMenuItem);
						closeMenuItem.setEnabled(view != null);
					}

					JMenuItem closeAllButThisMenuItem = new JMenuItem("Close All But This");
					closeAllButThisMenuItem.addActionListener(new InvokeLaterActionListener(new ActionListener(){
						public void actionPerformed(ActionEvent e) {
							DiffTabbedPaneHelper.closeAllBut(tabbedPane, view);
						}
					}));
					menu.add(closeAllButThisMenuItem);
					closeAllButThisMenuItem.setEnabled(view != null);

					JMenuItem closeAllMenuItem = new JMenuItem("Close All");
					closeAllMenuItem.addActionListener(new InvokeLaterActionListener(new ActionListener(){
						public void actionPerformed(ActionEvent e) {
							DiffTabbedPaneHelper.closeAll(tabbedPane);
						}
					}));
					menu.add(closeAllMenuItem);
					menu.show(tabbedPane, me.getX(), me.getY());
				}
			}
		});
	}

	final DiffView getCurrentView(){
		return (DiffView)tabbedPane.getSelectedComponent();
	}

	/**
	 * A tab whose two elements are both null is treated as the explorer view. Only then is the
	 * "nodes" field filled; otherwise it is cleared. Counts of 2 deletions, 3 additions and 1
	 * modification show as "2 removal, 3 additions, 1 modifications".
	 */
	private void viewSelectionChanged(DiffView currentView){
        IDesignElement elm1 = currentView.getDesignElement1();
        IDesignElement elm2 = currentView.getDesignElement2();
        // The list is filtered first, because getChangeStats reports on the filtered messages.
        diffListUI.filter(elm1, elm2);
        boolean explorerview = (elm1 == null && elm2 == null);
        DiffListUI.ChangeStats stats = diffListUI.getChangeStats();
        
		String statusText = MessageFormat.format("{0} removal, {1} additions, {2} modifications",
				new Object[]{
						new Integer(stats.deletions), 
						new Integer(stats.additions), 
						new Integer(stats.modifications)
				});

		statusBar.setStatusText("changes", statusText);
        
        if (explorerview){
        	stats = diffListUI.getNodeChangeStats();
        	String nodeStatusText = MessageFormat.format("{0} removal, {1} additions, {2} modifications",
					new Object[]{
							new Integer(stats.deletions), 
							new Integer(stats.additions), 
							new Integer(stats.modifications)
					});
        	statusBar.setStatusText("nodes", nodeStatusText);
        }else{
        	statusBar.setStatusText("nodes", "");
        }
    }

	private void createExplorer(){
		explorerView = new DiffExplorerView(designerUI, this, matchResults, rootElm1, rootElm2);
		tabbedPane.addTab(explorerView.getViewName(), explorerView.getIcon(), explorerView);
	}

	public void showDiff(IDesignElement designElm, final Object location, final String property){
		// If the clicked element is B from the second tree and its match is A, isSecondElement(B)
		// swaps the pair to elm1=A and elm2=B. This keeps tab lookup independent of which tree was
		// clicked.
		IDesignElement elm1 = designElm, elm2 = matchResults.getMatchingElement(designElm);
		if (matchResults.isSecondElement(elm1)){
			IDesignElement temp = elm1;
			elm1 = elm2;
			elm2 = temp;
		}

		// An existing tab is reused only when it holds these exact two element objects.
		DiffView diffElementView = DiffTabbedPaneHelper.findDiffView(tabbedPane, elm1, elm2);
		if (diffElementView == null){
			if (elm1 != null && elm2 != null){
				diffElementView = createElementDiffView(elm1, elm2);
			}else{
				// Nothing to compare without a matching element
				return;
			}
		}
        final DiffView finalView = diffElementView;
		// The selection inside the tab is queued with invokeLater, so it runs after
		// setSelectedComponent below has brought the tab to the front. Null locations skip it
		// entirely.
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				if (location != null){
					finalView.select(location, property);
				}
			}
		}
		);
	
	tabbedPane.setSelectedComponent(diffElementView);

	}

	private DiffView createElementDiffView(IDesignElement elm1, final IDesignElement elm2){
		// Text-file elements are recognised by the suffix of their class name. They get a text tab
		// only when they have at least one diff; otherwise they fall through to a DiffElementView.
		if (elm1.getClass().getName().endsWith(".TextFileDesignElement")){
			List diffs = matchResults.getDiffs(elm1);
			if (diffs.size() > 0){
				TextDiffPanel textDiffPanel = new TextDiffPanel();
				textDiffPanel.showFileTextField(false);
				// Only the first diff message is used, and its two values become the left and
				// right texts.
				DiffMessage diffMessage = (DiffMessage)diffs.get(0);
				textDiffPanel.setText1(DiffListUI.objectToString(diffMessage.getDiffValue1()), "");
				textDiffPanel.setText2(DiffListUI.objectToString(diffMessage.getDiffValue2()), "");
				final IDesignElement elm = elm1;
				// The select methods do nothing, so a location passed to showDiff has no effect on
				// a text tab.
				DiffView diffView = new DiffView(){
					public IDesignElement getDesignElement1() {
						return elm;
					}
					public IDesignElement getDesignElement2(){
						return elm2;
					}
					public void select(Object location, String property) {
					}
					public void select(DiffMessage message){
					}
					public String getViewName() {
						return DiffListUI.getNodeName(elm, elm2);
					}
				};
				diffView.add(textDiffPanel);
				// The tab title is elm1's name, while getViewName builds a name from both nodes.
				tabbedPane.addTab(elm1.getName(), null, diffView);
				return diffView;
			}
		}
		DiffElementView diffElementView = new DiffElementView(app, designerUI, this, matchResults, elm1, elm2);
		tabbedPane.addTab(diffElementView.getViewShortName(), diffElementView.getIcon(), diffElementView);
		return diffElementView;
	}

	public DiffMessageManager getMatchResults(){
		return matchResults;
	}

	static class DiffTabbedPaneHelper{
		static void closeAll(JTabbedPane pane){
			closeAllBut(pane, null);
		}
		static void close(JTabbedPane pane, DiffView view){
			pane.remove(view);
		}
		static void closeAllBut(JTabbedPane pane, DiffView toRetain){
			int i=0;
			// After a removal the later tabs shift down by one, so i is stepped back to recheck
			// the same index. With tabs [Explorer, A, B] and nothing to retain, i=1 removes A, i
			// falls back to 0, then i=1 removes B.
			for (i = 0; i < pane.getTabCount(); i++){
				DiffView view = (DiffView) pane.getComponentAt(i);
				if (view != toRetain){
					if (!(view instanceof DiffExplorerView)){
						pane.remove(view);
						i--;
					}
				}
			}
		}
		private static DiffView findDiffView(JTabbedPane pane, IDesignElement elm1, IDesignElement elm2){
			// The first tab in tab order with an identical element pair wins, and null is returned
			// when none matches.
			for (int i = 0; i < pane.getTabCount(); i++){
				DiffView view = (DiffView) pane.getComponentAt(i);
				if (view instanceof DiffView){
					DiffView elmView = view;
					if (elmView.getDesignElement1() == elm1 && elmView.getDesignElement2() == elm2){
						return elmView;
					}
				}
			}
			return null;
		}

	}
}
