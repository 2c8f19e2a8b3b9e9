/*
 * Wraps a panel so a banner can sit at the top while everything a caller adds goes into a separate
 * content pane in the centre. A flag decides whether add, remove, removeAll, setLayout and
 * setBorder act on this panel or are forwarded to the content pane. The constructor and the banner
 * methods turn forwarding off around their own changes, then restore it. Once the panel is built,
 * adding a component places it in the content pane, not beside the banner.
 */
package com.ixnodor.transform.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;

public abstract class BannerDialogPanel extends DialogPanel {

  // when enabled, adds and layout changes are redirected to the content pane
  protected boolean rootPaneCheckingEnabled = false;

  Container contentPane = new JPanel();

  // banner
  BannerPanel bannerPanel;

  /**
   * Order matters here. The BorderLayout and the content pane must go onto this panel while
   * forwarding is still off, so forwarding is only switched on at the end.
   */
  public BannerDialogPanel() {
    super();
    setLayout(new BorderLayout());
    contentPane = createContentPane();
    setContentPane(contentPane);
    setRootPaneCheckingEnabled(true);
  }

  /*
   * Creates the content pane.
   */
  protected Container createContentPane() {
    JPanel panel = new JPanel();
    panel.setOpaque(false);
    return panel;
  }

  /*
   * set the title region for the panel.
   */
  public void setBanner(Icon image, String title, String desc) {
    // Forwarding is saved and turned off so the removal and the NORTH add act on this panel
    // itself; left on, the banner would land inside the content pane.
    boolean oldVal = isRootPaneCheckingEnabled();
    setRootPaneCheckingEnabled(false);

    if (bannerPanel != null) {
      remove(bannerPanel);
    }

    bannerPanel = new BannerPanel(image, title, desc);
    add(bannerPanel, BorderLayout.NORTH);
    setRootPaneCheckingEnabled(oldVal);
  }

  public void removeBanner() {
    boolean oldVal = isRootPaneCheckingEnabled();
    setRootPaneCheckingEnabled(false);

    if (bannerPanel != null) {
      remove(bannerPanel);
    }
    setRootPaneCheckingEnabled(oldVal);
  }

  /*
   * Set the content pane for this dialog.
   */
  public void setContentPane(Container contentPane) {
    this.contentPane = contentPane;
    boolean oldVal = isRootPaneCheckingEnabled();
    setRootPaneCheckingEnabled(false);
    add(contentPane, BorderLayout.CENTER);
    setRootPaneCheckingEnabled(oldVal);
  }

  /*
   * @see javax.swing.JFrame#getContentPane()
   */
  public Container getContentPane() {
    return contentPane;
  }

  /*
   * Returns value of rootPaneCheckingEnabled.
   */
  public boolean isRootPaneCheckingEnabled() {
    return rootPaneCheckingEnabled;
  }

  /*
   * Set value of rootPaneCheckingEnabled.
   */
  public void setRootPaneCheckingEnabled(boolean rootPaneCheckingEnabled) {
    this.rootPaneCheckingEnabled = rootPaneCheckingEnabled;
  }

  /*
   * @see java.awt.Container#addImpl(Component, Object, int)
   */
  protected void addImpl(Component comp, Object constraints, int index) {
    if (isRootPaneCheckingEnabled()) {
      getContentPane().add(comp, constraints, index);
    } else {
      super.addImpl(comp, constraints, index);
    }
  }

  /*
   * @see javax.swing.JPanel#setBorder(Border)
   */
  public void setBorder(Border border) {
    // With forwarding on, the content pane must be a JComponent, or this cast throws
    // ClassCastException.
    if (isRootPaneCheckingEnabled()) {
      ((JComponent) getContentPane()).setBorder(border);
    } else {
      super.setBorder(border);
    }
  }

  /*
   * @see java.awt.Container#setLayout(LayoutManager)
   */
  public void setLayout(LayoutManager manager) {
    if (isRootPaneCheckingEnabled()) {
      getContentPane().setLayout(manager);
    } else {
      super.setLayout(manager);
    }
  }

  /*
   * @see java.awt.Container#removeAll()
   */
  public void removeAll() {
    if (isRootPaneCheckingEnabled()) {
      getContentPane().removeAll();
    } else {
      super.removeAll();
    }
  }

  /*
   * @see java.awt.Container#remove(Component)
   */
  public void remove(Component cmp) {
    // After construction forwarding is on, so remove(bannerPanel) would search the content pane;
    // that is why setBanner and removeBanner switch forwarding off first.
    if (isRootPaneCheckingEnabled()) {
      getContentPane().remove(cmp);
    } else {
      super.remove(cmp);
    }
  }
}
