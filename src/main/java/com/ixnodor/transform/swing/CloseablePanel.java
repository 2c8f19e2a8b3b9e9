/*
 * Lays a close button over a wrapped component. The component fills the layered pane on the
 * default layer, and the button sits above it on the palette layer in the top-right corner.
 * Clicking the button hides the panel through the split-pane helper. Preferred and minimum sizes
 * come from the wrapped component, which must not be null.
 */
package com.ixnodor.transform.swing;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;

public class CloseablePanel extends JLayeredPane  {
  JComponent component;
  JButton closeButton = new JButton();
  public CloseablePanel(JComponent toSet) {
    setComponent(toSet);
    ImageIcon closeIcon = ImageUtils.getImage("/images/close12.gif");
    closeButton.setIcon(closeIcon);
    closeButton.setRolloverIcon(closeIcon);
    closeButton.setBorder(null);
    closeButton.setToolTipText("Close");
    closeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        showPanel(false);
      }
    });
    closeButton.setRequestFocusEnabled(false);
    closeButton.setFocusPainted(false);
    add(closeButton, PALETTE_LAYER);
  }
	private void adjustSize() {
    Dimension size = getSize();
    Dimension prefSize = closeButton.getPreferredSize();
    // The button sits 2 pixels in from the top and right edges: a 300-pixel-wide panel with a
    // 12-pixel button puts it at x = 300 - 12 - 2 = 286.
    closeButton.setBounds(new Rectangle(
      (int) (size.getWidth() - prefSize.getWidth()) - 2,
      2,
      (int)prefSize.getWidth(),
      (int)prefSize.getHeight()));
    if (component != null) {
      component.setBounds(new Rectangle (0, 0,(int)size.getWidth(), (int)size.getHeight()));
    }
  }
	public JComponent getComponent() {
		return component;
	}
  public void setComponent(JComponent component) {
    if (this.component != null) {
      remove (this.component);
    }
    this.component = component;
    add(component, DEFAULT_LAYER);
  }
  public void showPanel(boolean visible) {
      setVisible(visible);
  }
  boolean incall = false;
  public void setVisible(boolean show) {
      // If the helper calls setVisible back, the incall flag sends that call straight to the
      // inherited setVisible instead of looping.
      if (incall) {
          super.setVisible(show);
          return;
      }
      incall = true;
      JVSplitPane.showSplitPaneComponent(this, show);
      incall = false;
  }
  public void layout() {
    // JLayeredPane has no layout manager by default, so the child bounds are set here on every
    // layout pass.
    adjustSize();
    super.layout();
  }
  public Dimension getPreferredSize() {
    return component.getPreferredSize();
  }
  public Dimension getMinimumSize() {
    return component.getMinimumSize();
  }
}
