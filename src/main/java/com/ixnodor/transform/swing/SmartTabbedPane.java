/*
 * Builds tabbed panes through factory methods that change global UIManager tab settings for a
 * moment. Each factory builds the pane while the changed settings are in force, so its UI reads
 * them, and then restores the saved values in a finally block. create keeps only the content
 * border inset on the tab side, or removes all of them, and tightens the tab insets for side tabs.
 * createSmall also turns on the small-layout flag and installs VisualStudio2005TabbedPaneUI.
 * insertTab turns titles into vertical text icons only when isTabOnSide returns true.
 */
package com.ixnodor.transform.swing;

import com.ixnodor.transform.swing.icon.AppendedIcon;
import com.ixnodor.transform.swing.icon.RotatedIcon;
import com.ixnodor.transform.swing.icon.VerticalTextIcon;
import com.ixnodor.transform.swing.tab.VisualStudio2005TabbedPaneUI;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.SwingConstants;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

/**
 * A tabbedpane that can create vertical text on the side tabs
 */
public class SmartTabbedPane extends JTabbedPaneExt {
	private static final String TABBED_PANE_CONTENT_BORDER_INSETS = "TabbedPane.contentBorderInsets";

	

	protected SmartTabbedPane(int tabPlacement) {
		super(tabPlacement);
	}

	public void insertTab(String title, Icon icon, Component component, String tip, int index) {
		if ( isTabOnSide() ) {
			super.insertTab("", createVerticalIcon(title, icon), component, tip, index);
		} else {
			super.insertTab(title, icon, component, tip, index);
		}
	}

	/**
	 * Draws the title as vertical text in the TabbedPane font with antialiasing off. When an icon
	 * is given, a rotated copy of it is joined to the text through AppendedIcon.
	 */
	private Icon createVerticalIcon(String name, Icon icon) {
		VerticalTextIcon textIcon = new VerticalTextIcon(name, false);
		textIcon.setFont(UIManager.getFont("TabbedPane.font"));
		textIcon.setAntiAliasing(false);
		Icon toRet;

		if ( icon != null ) {
			toRet = new AppendedIcon(textIcon, new RotatedIcon(icon, false), 1);
		} else {
			toRet = textIcon;
		}

		return toRet;
	}

	private boolean isTabOnSide() {
	    return false;
	}

	public static SmartTabbedPane create(int direction, boolean hasInsets) {
        Insets contentBorderInsets = UIManager.getInsets(TABBED_PANE_CONTENT_BORDER_INSETS);
        Object textIconGap = UIManager.get("TabbedPane.textIconGap");
        Insets tabInsets = UIManager.getInsets("TabbedPane.tabInsets");
        // This setting is not saved or restored in the finally block, so it stays true for every
        // tabbed pane built afterwards.
        UIManager.getDefaults().put("TabbedPane.tabsOverlapBorder", true);

        try {
            //set the contentborderInsets based on the position...
            // hack the contentBorderInsets so that we can get the appropriate tab layout.
            if (contentBorderInsets != null) {
                // Without insets, all four content border insets become 0. With insets, only the
                // side facing the tabs keeps its default value; for example, defaults of (2,2,3,3)
                // with BOTTOM give (0,0,3,0).
                if ( !hasInsets ) {
                    UIManager.put(TABBED_PANE_CONTENT_BORDER_INSETS, new Insets(0, 0, 0, 0));            
                }
                else if (contentBorderInsets != null) {
                    if (direction == SwingConstants.BOTTOM) {
                        UIManager.put(TABBED_PANE_CONTENT_BORDER_INSETS, new Insets(0, 0, contentBorderInsets.bottom, 0));
                    } else if (direction == SwingConstants.TOP) {
                        UIManager.put(TABBED_PANE_CONTENT_BORDER_INSETS, new Insets(contentBorderInsets.top, 0, 0, 0));
                    } else if (direction == SwingConstants.LEFT) {
                        UIManager.put(TABBED_PANE_CONTENT_BORDER_INSETS, new Insets(0, contentBorderInsets.left, 0, 0));
                    } else if (direction == SwingConstants.RIGHT) {
                        UIManager.put(TABBED_PANE_CONTENT_BORDER_INSETS, new Insets(0, 0, 0, contentBorderInsets.right));
                    }
                }
            }

            //set the tabInset to be reduce the padding between the tab and the text.
            // also set the textIconGap so that the text is not shifted from the icon.
            switch (direction) {
                case SwingConstants.RIGHT :
                case SwingConstants.LEFT :
                    if ( tabInsets != null ) {
                        UIManager.put("TabbedPane.textIconGap", new Integer(1));
                        // Side tabs swap their insets: top takes the old left, left takes the old
                        // top, bottom takes the old right, and right becomes 0. So (2,4,1,6)
                        // becomes (4,2,6,0).
                        UIManager.put("TabbedPane.tabInsets", new Insets(tabInsets.left, tabInsets.top, tabInsets.right, 0));
                    }
                    break;
                default :
                    break;
            }
            
            // The pane is built while the overrides are in force, so the UI delegate reads them
            // when it is installed.
            SmartTabbedPane inputTabbedPane = new SmartTabbedPane(direction);

            return inputTabbedPane;
        } finally {
            // reset the hack...
            UIManager.put("TabbedPane.textIconGap", textIconGap);
            // Runs even if construction throws. If a saved value was null, UIDefaults removes the
            // key again.
            UIManager.put("TabbedPane.tabInsets", tabInsets);
            UIManager.put(TABBED_PANE_CONTENT_BORDER_INSETS, contentBorderInsets);
        }
	}
	
	/**
	 * Defaults to keeping the content border insets.
	 */
	public static SmartTabbedPane create(int tabPlacement) {
		return create(tabPlacement, true);
	}

	/**
	 * Defaults to tabs at the bottom.
	 */
	public static SmartTabbedPane create() {
		return create(SwingConstants.BOTTOM);
	}

	public static SmartTabbedPane createSmall(int tabPlacement, boolean hasInsets) {
		// set the tab layout to sdi style and then create a tabbedpane.
		UIDefaults defaults = UIManager.getDefaults();

		// The small-layout flag is on only while the pane is built. Afterwards it is set to FALSE,
		// not to whatever value it had before.
		try {
			defaults.put("TabbedPane.useSmallLayout", Boolean.TRUE);
			SmartTabbedPane smartTabbedPane = create(tabPlacement, hasInsets);
            boolean notMac = true;
            if (notMac)
            {
                // setUI replaces the UI that create installed while the overrides were in force.
                VisualStudio2005TabbedPaneUI tabUI = new VisualStudio2005TabbedPaneUI();
                smartTabbedPane.setUI(tabUI);
            }
			
			return smartTabbedPane;
		} finally {
			defaults.put("TabbedPane.useSmallLayout", Boolean.FALSE);
		}

	}

	public static SmartTabbedPane createSmall(int tabPlacement) {
		// Unlike create, the small form removes the content border insets by default.
		return createSmall(tabPlacement, false);
	}

	public static SmartTabbedPane createSmall() {
		return createSmall(SwingConstants.BOTTOM);
	}
}
