/*
 * Extends JTabbedPane with insertion relative to another tab and point hit-testing, and adds
 * static helpers that work on any JTabbedPane. When setTabComponentAt is found by reflection,
 * addClosableTab replaces the tab header with a TabTitlePanel holding the label and, if a listener
 * is given, a close button. Otherwise it uses a plain title and icon. Both the button and Ctrl+W
 * inside the tab's content call close. close removes the tab only if the listener's canClose
 * returns true, then calls onClosed.
 */
package com.ixnodor.transform.swing;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.plaf.TabbedPaneUI;

public class JTabbedPaneExt
    extends JTabbedPane {

  /**
   * Looked up once when the class loads; they stay null when the runtime JTabbedPane lacks these
   * methods, which sends addClosableTab down the plain-tab path.
   */
  static Method setTabComponentAtMethod;
  static Method getTabComponentAtMethod;
  static {
    try {
      setTabComponentAtMethod = JTabbedPane.class.getMethod(
          "setTabComponentAt", new Class[] { Integer.TYPE, Component.class});
      getTabComponentAtMethod = JTabbedPane.class.getMethod(
          "getTabComponentAt", new Class[] { Integer.TYPE});
    }
    catch (NoSuchMethodException ex) {
    }
  }

  public final static  Icon CLOSE_TAB_ICON = new ImageIcon(TabHelper.class.
      getResource("/images/butplain.gif"));
   public final static Icon PAGE_ICON = new ImageIcon(TabHelper.class.
                                              getResource("/images/edit_small.gif"));

  public JTabbedPaneExt() {
    super();
  }

  public JTabbedPaneExt(int placement) {
    super(placement);
  }

  public JTabbedPaneExt(int placement, int style) {
    super(placement, style);
  }

  public void insertTab(String title, Component component, int index) {
    super.insertTab(title, null, component, null, index);
  }

  public void insertTabAfter(String title, Component component, Component
                             anchorComponent) {
    // If the anchor is not in the pane, indexOfComponent gives -1 and the new tab goes in at
    // position 0.
    int anchorIndex = indexOfComponent(anchorComponent);
    super.insertTab(title, null, component, null, anchorIndex + 1);
  }

  public void insertTabBefore(String title, Component component, Component
                              anchorComponent) {
    int anchorIndex = indexOfComponent(anchorComponent);
    super.insertTab(title, null, component, null, anchorIndex);
  }

  public int getComponentIndex(Component component) {
    // The index is the position among the container's child components, matched by identity, with
    // -1 when the component is absent.
    Component[] components = getComponents();
    for (int i = 0; i < components.length; i++) {
      Component cmp = components[i];
      if (cmp == component) {
        return i;
      }
    }
    return -1;
  }

  public int getTabIndex(int x, int y) {
    // The installed UI delegate returns -1 for a point that is on no tab.
    if (ui != null) {
      int i = ( (TabbedPaneUI) ui).tabForCoordinate(this, x, y);
      return i;
    }
    return -1;
  }

  public static void setTitleAt(JTabbedPane tabbedPane, int pos, String title, String tooltip) {
    Component tabComponent = tabbedPane.getTabComponentAt(pos);
    tabbedPane.setTitleAt(pos,title);
    if (tabComponent instanceof TabTitlePanel) {
      TabTitlePanel tabPanel = (TabTitlePanel)tabComponent;
      tabPanel.setTitle(title,tooltip);
      // The tooltip is updated only when the tab has a custom header; a plain tab keeps its old
      // tooltip.
      tabbedPane.setToolTipTextAt(pos, tooltip);
    }
  }

  public static void addClosableTab(JTabbedPane tabbedPane,
                                    final JComponent c, String title, Icon icon,
                                    final TabCloseListener tabCloseListener) {
    addClosableTab(tabbedPane, c, title, null, icon, tabCloseListener);
  }

  public static void addClosableTab(final JTabbedPane tabbedPane,
                                    final JComponent c, String title, String tooltip,
                                    Icon icon,
                                    final TabCloseListener tabCloseListener) {
    boolean jreSupportsCustomization = setTabComponentAtMethod != null;

    if (!jreSupportsCustomization) {
      tabbedPane.addTab(title, icon, c);
    }
    else {
      // The icon is left off the tab itself because the custom header's label shows it.
      tabbedPane.addTab(title, c);

      TabTitlePanel pnlTab = createTabTitlePanel(tabbedPane, c, title, tooltip,icon,
                                                 tabCloseListener);
      // setTabComponentAt is looked up and invoked reflectively
      final int pos = tabbedPane.indexOfComponent(c);

      try {
        // If the reflective call fails, the exception is swallowed, and the tab keeps a plain text
        // header with no tooltip.
        setTabComponentAtMethod.invoke(tabbedPane, new Object[] {new Integer(pos), pnlTab});
        tabbedPane.setToolTipTextAt(pos, tooltip);
      }
      catch (Exception ex) {
      }
    }

    tabbedPane.setSelectedComponent(c);

    AbstractAction closeTabAction = new AbstractAction() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        close(tabbedPane,c, tabCloseListener);
      }
    };
    // The binding sits in the content's ancestor input map, so Ctrl+W works while focus is
    // anywhere inside c; it uses the same close path as the button.
    KeyStroke controlW = KeyStroke.getKeyStroke("control W");
    InputMap inputMap = c.getInputMap(
      JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    inputMap.put(controlW, "closeTab");
    c.getActionMap().put("closeTab", closeTabAction);

  }

  static class TabTitlePanel extends JPanel {
    JLabel lblTitle = new JLabel();
    TabTitlePanel(String title, String tooltip,Icon icon) {
      super();
      FlowLayout f = new FlowLayout(FlowLayout.CENTER, 5, 0);
      setLayout(f);
      setOpaque(false);
      setTitle(title,tooltip);
      lblTitle.setIcon(icon);
      add(lblTitle);
      setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
    }

    /**
     * Only the text is applied; the tooltip is set on the tab by the callers.
     */
    void setTitle(String title, String tooltip) {
      lblTitle.setText(title);
    }

    void addCloseButton(final JTabbedPane tabbedPane,final JComponent c,
                        final TabCloseListener tabCloseListener) {
      // With no listener, no button is added, and the tab cannot be closed by clicking.
      if (tabCloseListener != null) {
        final JButton btnClose = new JButton();
        btnClose.setOpaque(false);
        btnClose.setRolloverIcon( CLOSE_TAB_ICON);
        btnClose.setRolloverEnabled(true);
        // A greyed copy of the icon is shown normally, and the full-colour icon appears on
        // rollover.
        btnClose.setIcon(RGBGrayFilter.getDisabledIcon(btnClose, CLOSE_TAB_ICON));
        btnClose.setBorder(null);
        // Not focusable, so clicking it does not take focus from the tab's content.
        btnClose.setFocusable(false);
        add(btnClose);
        ActionListener listener = new ActionListener() {
          public void actionPerformed(ActionEvent e) {
             close(tabbedPane,c, tabCloseListener);
          }
        };
        btnClose.addActionListener(listener);
      }
    }
  }


  public interface TabCloseListener {
    boolean canClose();
    void onClosed();
  }

  static private TabTitlePanel createTabTitlePanel(JTabbedPane tabbedPane,
                                                JComponent c, String title, String tooltip,
                                                Icon icon, TabCloseListener tabCloseListener) {
    TabTitlePanel tabTitlePanel = new TabTitlePanel(title, tooltip, icon);
    tabTitlePanel.addCloseButton(tabbedPane,c, tabCloseListener);
    return tabTitlePanel;
  }

  /**
   * Returns whether the tab was removed; with a null listener it is never removed, and onClosed
   * runs only after a removal.
   */
  public static boolean close(JTabbedPane tabbedPane, Component c, TabCloseListener tabCloseListener) {
    boolean close = false;
    if (tabCloseListener != null) {
      close = tabCloseListener.canClose();
    }
    if (close) {
      tabbedPane.remove(c);
      if (tabCloseListener != null) {
        tabCloseListener.onClosed();
      }
    }
    return close;
  }

}
