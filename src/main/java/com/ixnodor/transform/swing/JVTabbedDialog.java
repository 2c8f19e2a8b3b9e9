/*
 * A dialog whose root panel is a tabbed pane holding several DialogPanel pages. Pages are added
 * through addPanel, which puts each one both in an ordered list and in a tab, then packs and
 * recenters the dialog. A change listener on the tabs deactivates the page being left and
 * activates the newly selected one, tracked in currentPanel. Completion, validation and saving run
 * over the pages in the order they were added and stop at the first page that refuses.
 */
package com.ixnodor.transform.swing;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JVTabbedDialog extends JVDialog
{
	TabbedPanel tabbedPanel = new TabbedPanel();

	public JVTabbedDialog(Container parent, String title, boolean modal)
	{
		super(parent, title, modal);
		super.setRootPanel(tabbedPanel);
	}

	public void setActivePanel(DialogPanel dialogPanel)
	{
		tabbedPanel.setActivePanel(dialogPanel);
	}

	public void setActivePanel(int index)
	{
		tabbedPanel.setActivePanel(index);
	}
	public void updateTitles()
	{
		tabbedPanel.updateTitles();
	}

	public class TabbedPanel extends DialogPanel
	{
		JTabbedPane tabbedPane;
		/**
		 * Kept in the same order as the tabs, because updateTitles pairs list index i with tab
		 * index i.
		 */
		private List allPanels;
		/**
		 * The page last activated; null before the first activation.
		 */
		DialogPanel currentPanel;
		TabbedPanel()
		{
			this.tabbedPane = new JTabbedPane();
			this.allPanels = new ArrayList();
			this.currentPanel = null;
			setLayout(new BorderLayout(0, 0));

			setBorder(new EmptyBorder(10, 10, 2, 10));
			add(this.tabbedPane);
			this.tabbedPane.addChangeListener(new ChangeListener()
			{
				public void stateChanged(ChangeEvent e)
				{
					// Each tab switch first deactivates the page being left, then activates the
					// selected page and remembers it.
					if (currentPanel != null)
					{
						currentPanel.onDeactivate();
						currentPanel = null;
					}
					DialogPanel dialogPanel = (DialogPanel) tabbedPane.getSelectedComponent();
					dialogPanel.onActivate();
					currentPanel = dialogPanel;
				}
			});
		}
		public String getHelpID()
		{
			// Help follows the page that is currently active.
			return JVDialog.getHelpId(currentPanel, helpManager);
		}

		public void setActivePanel(DialogPanel dialogPanel)
		{
			tabbedPane.setSelectedComponent(dialogPanel);
		}
		public void setActivePanel(int index)
		{
			tabbedPane.setSelectedIndex(index);
		}

		public void onActivate()
		{
			currentPanel = (DialogPanel)tabbedPane.getSelectedComponent();
			currentPanel.onActivate();
		}

		public void onDeactivate()
		{
			// Deactivates the selected page, but only once some page has been activated.
			if (currentPanel != null)
			{
				currentPanel =  (DialogPanel)tabbedPane.getSelectedComponent();
				currentPanel.onDeactivate();
			}
		}
		public void addPanel(com.ixnodor.transform.swing.DialogPanel dialogPanel)
		{
			this.allPanels.add(dialogPanel);
			tabbedPane.add(dialogPanel.getDisplayName(), dialogPanel);
		}

		public void updateTitles()
		{
			for (int i = 0; i < this.allPanels.size(); i++)
			{
				DialogPanel dialogPanel = (DialogPanel) this.allPanels.get(i);
				tabbedPane.setTitleAt(i, dialogPanel.getDisplayName());
			}			
		}

		/**
		 * Every page must agree; the first false ends the loop.
		 */
		public boolean canComplete()
		{
			for (int i = 0; i < this.allPanels.size(); i++)
			{
				DialogPanel dialogPanel = (DialogPanel) this.allPanels.get(i);
				if (!dialogPanel.canComplete())
					return false;
			}
			return true;
		}

		public boolean checkValid()
		{
			for (int i = 0; i < this.allPanels.size(); i++)
			{
				DialogPanel dialogPanel = (DialogPanel) this.allPanels.get(i);
				try
				{
					// A false return or an exception stops the check; an exception shows its
					// message first.
					if (!dialogPanel.checkValid())
						return false;
				}
				catch (IllegalStateException ex)
				{
					JVTabbedDialog.this.showValidationMessage(ex.getMessage());
					return false;
				}				
				catch (Exception ex)
				{
					JVTabbedDialog.this.showValidationMessage(ex.getMessage());
					return false;
				}
			}
			return true;
		}

		/**
		 * Starts from a 100 by 100 floor and takes the largest preferred width and height
		 * separately, so pages of 300x120 and 200x400 give 300x400.
		 */
		private Dimension getMaximumPreferredSize()
		{
			int width = 100;
			int height = 100;
			for (int i = 0; i < this.allPanels.size(); i++)
			{
				DialogPanel tempPanel = (DialogPanel) this.allPanels.get(i);
				int panelHeight = (int) tempPanel.getPreferredSize().getHeight();
				int panelWidth = (int) tempPanel.getPreferredSize().getWidth();
				if (panelHeight > height)
					height = panelHeight;
				if (panelWidth > width)
					width = panelWidth;
			}

			return new Dimension(width, height);
		}

		public boolean save()
		{
			// Saves in tab order and stops at the first failure, which leaves later pages unsaved.
			for (int i = 0; i < allPanels.size(); i++)
			{
				DialogPanel dialogPanel = (DialogPanel) allPanels.get(i);
				if (!dialogPanel.save())
					return false;
			}
			return true;
		}

		/**
		 * Returns the list itself, not a copy.
		 */
		public List getPanels()
		{
			return allPanels;
		}

	}
	public DialogPanel getActivePanel()
	{
		return (DialogPanel) tabbedPanel.tabbedPane.getSelectedComponent();
	}
	public List getPanels()
	{
		return tabbedPanel.getPanels();
	}
	/**
	 * Packing after each addition resizes the dialog to fit the new tab; the dialog is then
	 * centered over its parent.
	 */
	public void addPanel(DialogPanel dialogPanel)
	{
		tabbedPanel.addPanel(dialogPanel);
		pack();
		setLocationRelativeTo(getParent());
	}

}
