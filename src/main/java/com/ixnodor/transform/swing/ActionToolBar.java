package com.ixnodor.transform.swing;

import com.ixnodor.transform.swing.icon.AppendedIcon;
import com.ixnodor.transform.swing.icon.EmptyIcon;
import com.ixnodor.transform.swing.icon.HorizontalTextIcon;
import com.ixnodor.transform.swing.icon.RotatedIcon;
import com.ixnodor.transform.swing.icon.VerticalTextIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Creates a tool bar based on actions. You can add Action object to construct
 * a tool bar.  
 */
public class ActionToolBar extends JToolBar {
  //Default button border
  public static final Border DEFAULT_BUTTON_BORDER = new EmptyBorder(3, 3, 3, 3);
  /**
   * By default every toolbar shares the same EmptyBorder instance.
   */
  Border buttonBorder = DEFAULT_BUTTON_BORDER;

  private List toolbarActions = new ArrayList();
  /**
   * Until this is true, actions are only recorded. Once init has run, each added action gets its
   * component immediately.
   */
  private boolean toolbarPopulated = false;
  private Insets buttonMargin;

  public ActionToolBar() {
    init();
    // Only this constructor sets the panel background; the orientation constructor keeps the
    // toolbar's default.
    setBackground(UIManager.getColor("Panel.background"));
  }

  public ActionToolBar(int orientation) {
    super(orientation);
    init();
  }

  public void setBackground(Color bg) {
    super.setBackground(bg);
  }

  public void setOpaque(boolean isOpaque) {
    super.setOpaque(isOpaque);
  }

  private void initMargin() {
    // The margin is set only for the cross-platform look and feel. Otherwise buttonMargin stays
    // null and buttons keep the look-and-feel margin.
    if (SwingUtils.isCrossPlatformLookAndFeel()) {
      buttonMargin = new Insets(1, 1, 1, 1);
    }
  }

  private void init() {
    if (!toolbarPopulated) {
      initMargin();
      initToolbarUI(this);
      populateButtons();
      toolbarPopulated = true;
    }
  }

  public void addSeparator() {
    this.addSeparator(null);
  }

  public void initToolbar() {
  }

  public static void initToolbarUI(JToolBar actionToolBar) {
    // Opacity is cleared only when a parent already exists. Inside the constructors the parent is
    // still null, so the toolbar stays opaque there.
    if (actionToolBar.getParent() != null) {
      actionToolBar.setOpaque(false);
    }
    actionToolBar.setFloatable(false);
    actionToolBar.putClientProperty("JToolBar.isRollover", Boolean.TRUE);
  }

  public void initTableToolBarBorder() {
    initTableToolBarBorder(this);
  }

  public static void initTableToolBarBorder(JToolBar actionToolBar) {
  }

  public void setBorder(Border border) {
    super.setBorder(border);
  }

  public void addToolBarAction(Action action) {
    toolbarActions.add(action);
    if (toolbarPopulated) {
      addActionComponent(action);
    }
  }

  private void addActionComponent(Action action) {
    Component cmp = createComponentFromAction(action);
    // Drop-down buttons add themselves through addToToolBar rather than add(). They get the border
    // after being added.
    if (cmp instanceof JDropDownButton) {
      JDropDownButton jDropDownButton = (JDropDownButton) cmp;
    jDropDownButton.setOpaque(false);
    jDropDownButton.addToToolBar(this);
      jDropDownButton.setBorder(buttonBorder);
    } else {
    add(cmp);
  }
  }

  public void addToolBarAction(Action action, Action after) {
    int index = toolbarActions.indexOf(after);
    // An unknown "after" action, or one that is last, leads to appending at the end.
    addToolBarAction(action, index == -1 ? -1 : index + 1);
  }

  public void addToolBarAction(Action action, int index) {
    // Negative or out-of-range indexes fall back to appending at the end.
    if (index < 0 || index >= toolbarActions.size()) {
      addToolBarAction(action);
      return;
    }
    toolbarActions.add(index, action);
    if (toolbarPopulated) {
      Component cmp = createComponentFromAction(action);
      // Unlike the single-argument overload, this adds the component directly at the index,
      // without the JDropDownButton handling.
      add(cmp, index);
    }
  }

  protected Component createComponentFromAction(Action action) {
    if (action != null) {
      // A null action yields a toolbar separator instead of a button.
      AbstractButton exbutton = ExtendedAction.createButton(action);
      if (buttonMargin != null) {
        exbutton.setMargin(buttonMargin);
      }
      exbutton.setBorder(buttonBorder);
      exbutton.setBackground(getBackground());
      exbutton.setOpaque(false);
      SwingUtils.initToolbarButton(exbutton);
      return exbutton;
    } else {
    return createSeparator();
  }
  }

  protected void addImpl(Component comp, Object constraints, int index) {
    // Every AbstractButton added by any add call gets the current margin, when one is set.
    if (comp instanceof AbstractButton) {
      AbstractButton button = (AbstractButton) comp;
      if (buttonMargin != null) {
        button.setMargin(buttonMargin);
      }
    }
    super.addImpl(comp, constraints, index);
  }

  public void removeAllToolBarActions() {
    if (toolbarPopulated) {
      // Walks from the end so that each removal leaves the indexes still to visit unchanged. Only
      // JButtons whose action is in the list are removed; separators remain.
      for (int i = getComponentCount() - 1; i >= 0; i--) {
        Component cmp = getComponent(i);
        if (cmp instanceof JButton) {
          JButton button = (JButton) cmp;
          if (toolbarActions.contains(button.getAction())) {
            remove(i);
          }
        }
      }
    }

    toolbarActions.clear();
  }

  /**
   * Enables/Disables all actions that were added
   * to this tool bar.
   * @param enable Specfies enable state
   */
  public void enableAllActions(boolean enable) {
    for (int i = 0; i < toolbarActions.size(); i++) {
      Action action = (Action) toolbarActions.get(i);
      if(action != null) {
        action.setEnabled(enable);
      }
    }
  }

  /**
   * Sets margin for all buttons in this bar. Newly added buttons after this call
   * will also use this margin.
   *
   * @param insets an Insets object specifying the margin
   *          between the button's border and
   *          the text
   * @see AbstractButton#setMargin(java.awt.Insets)
   */
  public void setButtonMargin(Insets insets) {
    this.buttonMargin = insets;
    // Existing buttons get the insets even when they are null.
    for (int i = 0; i < getComponentCount(); i++) {
      Component cmp = getComponent(i);
      if (cmp instanceof AbstractButton) {
        AbstractButton button = (AbstractButton) cmp;
        button.setMargin(insets);
      }
    }

  }

  /**
  * Sets a border for all buttons in this bar. Newly added buttons after this call
  * will also use this border.
  *
  * @param buttonBorder a border specifying button border
  * @see AbstractButton#setBorder(javax.swing.border.Border)
  */
  public void setButtonBorder(Border buttonBorder) {
    this.buttonBorder = buttonBorder;
    for (int i = 0; i < getComponentCount(); i++) {
      Component cmp = getComponent(i);
      if (cmp instanceof AbstractButton) {
        AbstractButton button = (AbstractButton) cmp;
        button.setBorder(buttonBorder);
      }
    }
  }


  /**
   * Gets an AbstractButton for the Action. If this component has multiple
   * buttons for one action, this method will return the first button in the
   * order of appearance.
   *
   * @param action Action to find
   * @return Button that owns this action.
   */
  public AbstractButton getToolbarButton(Action action) {
    for (int i = 0; i < getComponentCount(); i++) {
      Component cmp = getComponent(i);
      if (cmp instanceof AbstractButton) {
        AbstractButton button = (AbstractButton) cmp;
        if (button.getAction() == action) {
          return button;
        }
      }
    }
    return null;
  }

  public void removeToolBarAction(Action action) {
    toolbarActions.remove(action);
    if (toolbarPopulated) {
      // Only the first button showing the action is removed, and the list loses only its first
      // equal entry.
      for (int i = 0; i < getComponentCount(); i++) {
        Component cmp = getComponent(i);
        if (cmp instanceof AbstractButton) {
          AbstractButton button = (AbstractButton) cmp;
          if (button.getAction() == action) {
            remove(i);
            return;
          }
        }
      }
    }
  }

  /**
   * Shows/Hides a toolbar button. This can be used for conditional display of
   * toolbar items if Action#setVisible(boolean) is not usable.
   *
   * Preference for using this method is to be able to adjust button's display 
   * without altering acceleKey and mnemonics assigned to actions.
   * 
   * @param action Action assigned to the button
   * @param show specifies visibility of the button
   */
  public void showToolBarAction(Action action, boolean show) {
    // Does nothing before the toolbar is populated. Only the first matching button changes
    // visibility.
    if (toolbarPopulated) {
      for (int i = 0; i < getComponentCount(); i++) {
        Component cmp = getComponent(i);
        if (cmp instanceof AbstractButton) {
          AbstractButton button = (AbstractButton) cmp;
          if (button.getAction() == action) {
          button.setVisible(show);
         return;
       }
        }
      }
    }
  }

  protected void populateButtons() {
    for (int i = 0; i < toolbarActions.size(); i++) {
      Action action = (Action) toolbarActions.get(i);
      addActionComponent(action);
    }
  }

  private Component createSeparator() {
    return SwingUtils.createToolBarSeparator(this);
  }

  public boolean containsAction(ExtendedAction downAction) {
    return toolbarActions.contains(downAction);
  }

  public static AbstractButton createSpeedBarButton(Container speedBar, Icon icon, Action action)
  {
    // The action is marked checked before its button is built.
    ExtendedAction.setChecked(action, true);
    AbstractButton exbutton = ExtendedAction.createButton(action);
    exbutton.setIcon(icon);
    exbutton.setText("");
    exbutton.setFocusPainted(false);
    exbutton.setMargin(new Insets(0, 0, 0, 0));
    
    if (!SwingUtils.isNativeLookAndFeel())
    {
      Color clr = new Color(128, 128, 128);
      EtchedRoundedBorder border = new EtchedRoundedBorder(0, clr, clr);
      border.setCorner(3);
      exbutton.setBorder(border);
    }

     exbutton.setBackground(speedBar.getBackground());
    exbutton.setVerticalTextPosition(JButton.CENTER);
    SwingUtils.initToolbarButton(exbutton);
    return exbutton;
  }

  public static Icon createVerticalIcon(String name, Icon icon)
  {
     Icon startIcon;
     if (name != null)
     {
        // The name is padded with one space on each side.
        startIcon = new VerticalTextIcon(" " + name + " ", false);
     }
     else
     {
        startIcon = new EmptyIcon(0, 0);
     }
     if (icon != null)
     {
        return new AppendedIcon(startIcon, new RotatedIcon(icon, false), 1);
      }
     return startIcon;
  }

  public static Icon createHorizontalIcon(String name, Icon icon)
  {
    // A null name becomes the text " null " through string concatenation.
    Icon startIcon = new HorizontalTextIcon(" " + name + " ", icon);      
    return startIcon;
  }
}
