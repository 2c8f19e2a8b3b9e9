/*
 * Keeps a strip of tabs, one per open design element, paired by position with the openElements
 * list so that tab index i and list index i describe the same element. Tab 0 holds an
 * ActiveDesignElement added in the constructor with no close listener, and the close-all and
 * tab-switch menu logic skips it. After init, selection flows both ways: switching tabs selects
 * the tab's remembered node in the explorer, and an explorer selection is stored in the tab that
 * owns that node, switching tabs when needed. Closing a file tab moves its file name to the front
 * of recentFiles, and opening that file removes the name.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.DesignElementNode;
import com.ixnodor.transform.design.FileElement;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.app.ext.DesignElementModificationListener;
import com.ixnodor.transform.design.app.ext.DesignElementSelectionListenerExt;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.app.ext.ICloseListener;
import com.ixnodor.transform.design.app.ext.IExplorerWindow;
import com.ixnodor.transform.design.app.ext.IFileWindow;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.JTabbedPaneExt;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.tab.PlainTabbedPaneUI;
import com.ixnodor.transform.util.ExecUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.TabbedPaneUI;

public class OpenFileBar extends JPanel implements IFileWindow
{
	JTabbedPaneExt tabbedPane = new JTabbedPaneExt(SwingConstants.TOP);
	/**
	 * Holds one OpenElementInfo per tab, in tab order; every add and remove must keep it aligned
	 * with the tabbed pane, because indexes from one are used on the other.
	 */
	List openElements = new ArrayList();
	private DesignerUI designer;
	private IApplication app;
	/**
	 * Holds file names, most recent first and without duplicates; a name leaves the list while its
	 * file is open.
	 */
	List recentFiles = new ArrayList();
    public OpenFileBar()
	{
		this.setLayout(new BorderLayout());
		add(tabbedPane, BorderLayout.CENTER);
		tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);

        // The first tab always holds the active design element and cannot be closed
        ActiveDesignElement elm = new ActiveDesignElement();
        elm.clearModified(true);
        addDesignElement(elm, null);


        // Non-Windows platforms get PlainTabbedPaneUI; the tab height below is measured after
        // this, so it reflects the UI actually in use.
        if(!ExecUtil.isWindows())
            tabbedPane.setUI(new PlainTabbedPaneUI());

		TabbedPaneUI tabbedPaneUI = tabbedPane.getUI();
		Rectangle tabBounds = tabbedPaneUI.getTabBounds(tabbedPane, 0);
		int height;
		// A zero height means the tab has not been laid out yet, so the height is estimated from
		// the font: a 12-point font gives max(27, 25) = 27, and an 8-point font gives the floor of
		// 25. Otherwise the measured height plus 2 is used.
		if (tabBounds.getHeight() == 0.0)
		{			
			int size = tabbedPane.getFont().getSize();
			height = Math.max(size + 15, 25);
		}
		else
			height = (int) tabBounds.getHeight() + 2; 
		tabbedPane.setPreferredSize(new Dimension(200, height));
		tabbedPane.setMaximumSize(new Dimension(200, height));
    }

	public void openFile(String selectedValue)
	{
		DesignerMessageHelper.openFileElement(selectedValue, app, true);
	}
   

    /**
     * Per-tab state: the root element shown in the tab, the explorer node last selected while the
     * tab was active, its icon, and the listener that decides on and is told about closing.
     */
    public static class OpenElementInfo
    {
        IDesignElement root;
        DesignElementNode selection;  
		Icon icon;
		private ICloseListener closeListener;
		
        OpenElementInfo(IDesignElement root)
        {
			this.root = root;
        }
        public IDesignElement getRoot()
        {
            return root;
        }
        public DesignElementNode getSelection()
        {
            return selection;
        }
        /**
         * Stores the node even when it belongs to another root; in that case, unless this tab
         * holds the ActiveDesignElement, a stack trace is printed as a diagnostic and nothing is
         * thrown.
         */
        public void setSelection(DesignElementNode selection)
        {
            this.selection = selection;
            if(selection != null && !(this.root instanceof ActiveDesignElement))
            {
                if(this.root != selection.getDesignElement() && selection.getRootAncestor() != this.root)
                    new Exception().printStackTrace();                
            }
        }
		public ICloseListener getCloseListener()
		{
			return closeListener;
		}
        public void setCloseListener(ICloseListener closeListener)
        {
            this.closeListener = closeListener;
        }

        public String getDisplayName()
        {
            return root.getName();
        }
        
		public String toString()
        {
            return getDisplayName();
        }		
		Icon getIcon()
		{
			return icon;
		}
		void setIcon(Icon icon)
		{
			this.icon = icon;
		}
    }

	/**
	 * Selection tracking and the close menus work only after this runs; until then designer is
	 * null, so addDesignElement adds tabs without icons, which is why the constructor's first tab
	 * has none.
	 */
	public void init(DesignerUI designer, IApplication app)
	{
		this.designer = designer;
		this.app = app;

		final IExplorerWindow explorerWindow = app.getMainWindow().getExplorerWindow();
        // Bridges main-window events into this bar: a selection with a node drives tab switching,
        // a modification refreshes the selected tab's title, and a plain selection is ignored.
        class DesignElementListener implements DesignElementSelectionListenerExt,
                DesignElementModificationListener
        {
            public void selectionChanged(IDesignElement elm, DesignElementNode designElementNode)
            {
                explorerSelectionChanged(elm, designElementNode);
            }
            public void selectionChanged(IDesignElement elm)
            {
            }
            public void selectionModified(IDesignElement elm)
            {
                updateTitle(elm);
            }
        }
        app.getMainWindow().addDesignElementSelectionListener(new DesignElementListener());
		addCloseMenus();

		// Fires on every change of the selected index, including those made by selectTabAtIndex
		// from explorerSelectionChanged.
		tabbedPane.addChangeListener(new ChangeListener() 
		{
			public void stateChanged(ChangeEvent e)
			{
				tabSelectionChanged(explorerWindow);
			}
		});
	    
    }

    private void tabSelectionChanged(IExplorerWindow explorerWindow)
    {
        int index = tabbedPane.getSelectedIndex();
        // With no selection, or an index that has no matching entry, the explorer's root element
        // is selected instead.
        if (index == -1 || index >= openElements.size())
        {
        	explorerWindow.select(explorerWindow.getRootElement());    	          
            return;
        }

        OpenElementInfo openElementInfo = (OpenElementInfo) openElements.get(index);
        DesignElementNode selectedNode = openElementInfo.getSelection();

        if (selectedNode != null)
        {
            // The remembered node may no longer be selectable, in which case the tab's root
            // element is selected instead.
            if (!explorerWindow.select(selectedNode))
            {
                explorerWindow.select(openElementInfo.getRoot());
            }
        }
        else
            explorerWindow.select(openElementInfo.getRoot());
    }

    /**
     * Only the selected tab's title is refreshed; elm is not used to find the tab.
     */
    void updateTitle(IDesignElement elm)
    {
        int index = tabbedPane.getSelectedIndex();
        if(index == -1)
            return;
        OpenElementInfo openElementInfo = (OpenElementInfo) openElements.get(index);
        updateTabTitle(index, openElementInfo);
    }

    /**
     * Refreshes the current tab's title, then works out which tab owns the new selection by
     * comparing the node's root ancestor with the current tab's root.
     */
    private void explorerSelectionChanged(IDesignElement elm, DesignElementNode selectedNode)
    {
        int index = tabbedPane.getSelectedIndex();
		if(index == -1)
			return;
		OpenElementInfo openElementInfo = (OpenElementInfo)openElements.get(index);
		updateTabTitle(index, openElementInfo);
		IDesignElement root = openElementInfo.getRoot();
		if(elm != null) 
		{			
			IDesignElement rootAncestor = selectedNode.getRootAncestor();
			if (rootAncestor != root)
			{
				// The node is stored in the matching tab before switching, so the change
				// listener's tabSelectionChanged reselects this same node in the explorer. When no
				// root matches, the first tab, the one holding the ActiveDesignElement, receives
				// it.
				OpenElementInfo matchOpenElementInfo = findMatchingElementInfo(selectedNode);
				if (matchOpenElementInfo != null)
				{
					matchOpenElementInfo.setSelection(selectedNode);
					int newIndex = openElements.indexOf(matchOpenElementInfo);
					selectTabAtIndex(newIndex);
					updateTabTitle(newIndex, matchOpenElementInfo);
				}
			}
			else
			{
				openElementInfo.setSelection(selectedNode);
			}
		}
    }

    public void updateAllTabTitles()
    {
        for (int i = 0; i < openElements.size(); i++)
        {
            OpenElementInfo openElementInfo = (OpenElementInfo)openElements.get(i);
            updateTabTitle(i, openElementInfo);
        }
    }
    private void updateTabTitle(int index, OpenElementInfo openElementInfo)
	{		
		if(index != -1)
		{
			String name = getTabName(openElementInfo);
			String tooltip = getToolTip(openElementInfo);
			JTabbedPaneExt.setTitleAt(tabbedPane, index, name, tooltip);
		}
	}

    /**
     * Appends '*' for a modified root and a space otherwise, so "Main" becomes "Main*" or "Main "
     * and the title length stays the same in both states.
     */
    private String getTabName(OpenElementInfo openElementInfo)
    {
        IDesignElement root = openElementInfo.getRoot();
        boolean modified = root.isModified();
        String name = root.getName();
        if(modified)
            name = new StringBuffer(String.valueOf(name)).append('*').toString();
        else
			name = new StringBuffer(String.valueOf(name)).append(' ').toString();
        return name;
    }

    /**
     * Only file elements get a tooltip, their file name; all others get null.
     */
    private String getToolTip(OpenElementInfo openElementInfo)
    {
        IDesignElement root = openElementInfo.getRoot();
		if(root instanceof FileElement)
			return ((FileElement)root).getFileName();
		return null;
    }
	
	final void selectTabAtIndex(int newIndex)
	{
		tabbedPane.setSelectedIndex(newIndex);
	}
	public void selectElement(OpenElementInfo openElementInfo)
	{
		int i = openElements.indexOf(openElementInfo);
		if (i != -1)
			tabbedPane.setSelectedIndex(i);
	}

    /**
     * Returns the internal list itself, so changes made through it bypass the tabbed pane.
     */
    public List getOpenElementInfos()
    {
        return openElements;

    }
    public List getOpenElements()
    {
        List openFiles = new ArrayList();
        for (int i = 0; i < openElements.size(); i++)
        {
            OpenElementInfo openElementInfo = (OpenElementInfo)openElements.get(i);
            IDesignElement root = openElementInfo.getRoot();            
            if(root != null)
                openFiles.add(root);
        }
        return openFiles;
    }

    /**
     * Searches linearly, matching by identity of the node's root ancestor; when no tab matches, it
     * returns the entry at index 0 rather than null.
     */
    private OpenElementInfo findMatchingElementInfo(DesignElementNode node)
    {
        for(int i=0; i<openElements.size(); i++)
        {
            OpenElementInfo openElementInfo = (OpenElementInfo)openElements.get(i);
            IDesignElement root = openElementInfo.getRoot();
            if(node.getRootAncestor() == root)
                return openElementInfo;
        }
        return  (OpenElementInfo)openElements.get(0);
    }

    public List getRecentFiles()
	{
		return recentFiles;
	}
    /**
     * Removing first and then inserting at 0 moves an existing name to the front instead of
     * duplicating it: with [a, b, c], adding c gives [c, a, b].
     */
    public synchronized void addToRecent(String pathName)      
	{
		recentFiles.remove(pathName);
		recentFiles.add(0, pathName);
    }	
	public synchronized void removeRecent(String pathName)
	{
		recentFiles.remove(pathName);
	}

	/**
	 * The popup appears only for a popup-trigger click; a click on tab 0 or outside any tab
	 * produces a menu with just "Close All".
	 */
	void addCloseMenus() 
	{
		tabbedPane.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent me) 
			{
				if (SwingUtils.isPopupTrigger(me)) 
				{
					JPopupMenu menu = new JPopupMenu();
					int tabIndex = tabbedPane.getTabIndex(me.getX(), me.getY());
		
					// For a file tab, the menu lists every tab from index 1 as a jump target, with
					// the selected one in bold, and then offers to close the clicked tab.
					if (tabIndex > 0) 
					{
						for (int i = 1; i < openElements.size(); i++) 
						{
							final OpenElementInfo openElementInfo = (OpenElementInfo) openElements.get(i);
							final int toOpenTabIndex = i;
							ExtendedAction showAction = new ExtendedAction(
									openElementInfo.getDisplayName(), openElementInfo.getIcon(),
									(char) 0) 
							{
								
								public void actionPerformed(ActionEvent e) 
								{
									selectTabAtIndex(toOpenTabIndex);
								}
							};
							JMenuItem menuItem = showAction.createMenuItem();
							menu.add(menuItem);
							if (toOpenTabIndex == tabbedPane.getSelectedIndex())
								menuItem.setFont(menuItem.getFont().deriveFont(Font.BOLD));

						}
						menu.addSeparator();
					    OpenElementInfo openElementInfo = (OpenElementInfo) openElements.get(tabIndex);
                        if (openElementInfo != null) 
						{
							final String name = openElementInfo.getDisplayName();
							final OpenElementInfo openElementInfo1 = openElementInfo;
							ExtendedAction closeAction = new ExtendedAction(
									"Close " + name, null, (char) 0) 
							{
								
								public void actionPerformed(ActionEvent e) 
								{
									// The close is deferred to a later event, so it runs after the
									// menu's own action handling has finished.
									SwingUtilities.invokeLater(new Runnable() 
									{										
										public void run() 
										{									
											onCloseTab(openElementInfo1);
										}
									});
								}
							};
							menu.add(closeAction.createMenuItem());
						}
					}
					ExtendedAction closeAllAction = new ExtendedAction("Close All", null,
							(char) 0) 
					{
						
						public void actionPerformed(ActionEvent e) 
						{
							onCloseAllTabs();
						}
					};
					menu.add(closeAllAction.createMenuItem());
					menu.show(tabbedPane, me.getX(), me.getY());
				}
			}
		});
	}	

	/**
	 * Each tab's component is an empty zero-size panel, so only the tab header takes up space in
	 * the bar.
	 */
	public void addDesignElement(IDesignElement elm, ICloseListener closeListener) 
	{
		JPanel c = new JPanel();
		Icon icon = null;
		// The icon comes from the element's UI and falls back to the designer's icon; before init,
		// both steps are skipped and the icon stays null.
		if(designer != null) 
		{
			DesignElementUI designElementUI = designer.getUIManager().getDesignElementUI(
					elm);
			icon = designElementUI.getIcon(elm);
			if (icon == null)
				icon = designer.getIcon(elm);		
		}

		OpenElementInfo openElementInfo = new OpenElementInfo(elm);
		openElementInfo.setCloseListener(closeListener);
		// The info is appended before the tab is added, so the new tab and its list entry share
		// the same index.
		openElements.add(openElementInfo);
		openElementInfo.setIcon(icon);
		c.setPreferredSize(new Dimension(0,0));
		c.setMaximumSize(new Dimension(0,0));
        // The ActiveDesignElement tab gets no close listener, while every other tab gets a
        // CloseAdapter bound to its info.
        if(elm instanceof ActiveDesignElement)
        {
            JTabbedPaneExt.addClosableTab(tabbedPane, c, getTabName(openElementInfo), getToolTip(openElementInfo), icon, null);
        }
        else
        {
            JTabbedPaneExt.addClosableTab(tabbedPane, c, getTabName(openElementInfo), getToolTip(openElementInfo), icon,
			    new CloseAdapter(openElementInfo));
        }

        // An opened file leaves the recent list; it returns to the front when its tab closes.
        if(elm instanceof FileElement)
	        removeRecent(((FileElement)elm).getFileName());
	}
    public boolean removeAllDesignElements()
	{
		return onCloseAllTabs();	
	}
    public void updateTitle()
    {
        updateAllTabTitles();
    }
    /**
     * Requires a selected tab, since index -1 has no entry in openElements.
     */
    public OpenElementInfo getSelectedElementInfo()
    {
        int selectedIndex = tabbedPane.getSelectedIndex();
        return (OpenElementInfo) openElements.get(selectedIndex);
    }
	/**
	 * Connects a tab's close protocol to its OpenElementInfo: canClose asks the element's close
	 * listener through closeTab, and onClosed notifies that listener and records the file as
	 * recent.
	 */
	class CloseAdapter implements JTabbedPaneExt.TabCloseListener 
	{
		OpenElementInfo openElementInfo;

		CloseAdapter(OpenElementInfo openElementInfo)
		{
			this.openElementInfo = openElementInfo;
		}

		public boolean canClose() 
		{
			return closeTab(openElementInfo);
		}
		public void onClosed() 
		{
			onTabClosed();
		}

		private void onTabClosed() 
		{
			ICloseListener closeListener = openElementInfo.getCloseListener();
			if (closeListener != null)
				closeListener.onClosed(openElementInfo.getRoot());
			IDesignElement root = openElementInfo.getRoot();
			if(root instanceof FileElement)
				addToRecent(((FileElement)root).getFileName());
		}
	
	}

	/**
	 * Iterates over a copy because each successful close removes an entry from openElements, and
	 * starts at 1 so the ActiveDesignElement tab stays. It keeps trying the remaining tabs after a
	 * refusal and returns false if any tab stayed open.
	 */
	final boolean onCloseAllTabs() 
	{
		boolean closedAll = true;
		ArrayList copy = new ArrayList(openElements);
		for (int i = 1; i < copy.size(); i++) 
		{
			OpenElementInfo openElementInfo = (OpenElementInfo) copy.get(i);
			if (!onCloseTab(openElementInfo))
				closedAll = false;
		}
		return closedAll;
	}

    /**
     * Tabs without a close listener are not closed here and report false; otherwise the tab is
     * handed to JTabbedPaneExt.close with a CloseAdapter for its info.
     */
    final boolean onCloseTab(OpenElementInfo openElementInfo)
	{
		ICloseListener closeListener = openElementInfo.getCloseListener();
		if (closeListener != null) 
		{
			int index = openElements.indexOf(openElementInfo);
			Component component = tabbedPane.getComponentAt(index);
            if(JTabbedPaneExt.close(tabbedPane, component, new CloseAdapter(openElementInfo)))
                return true;
		}		
		return false;
	}

    /**
     * Closes tab 0 and removes its entry from openElements inside canClose, so the list and the
     * tabs stay aligned once the tab is gone.
     */
    private boolean closeProjectTab()
	{
		int projectTabIndex = 0;
		final OpenElementInfo openElementInfo = (OpenElementInfo) openElements.get(projectTabIndex);
        Component component = tabbedPane.getComponentAt(projectTabIndex);
        if(JTabbedPaneExt.close(tabbedPane, component, new JTabbedPaneExt.TabCloseListener() {
            public boolean canClose()
            {
                openElements.remove(openElementInfo);
                return true;
            }

            public void onClosed()
            {
            }
        })) return true;
		return false;

    }

    /**
     * Asks the close listener for consent and removes the entry from openElements only if it is
     * given; without a listener, the tab stays open.
     */
    private boolean closeTab(OpenElementInfo openElementInfo)
	{
		ICloseListener closeListener = openElementInfo.getCloseListener();		
		boolean ret = false;
        if (closeListener != null)
        {
            ret = closeListener.canClose(openElementInfo.getRoot());
            if(ret)
            {
                openElements.remove(openElementInfo);
            }
        }
        return ret;
	}

}
