package com.ixnodor.transform.swing;

import com.ixnodor.transform.swing.help.HelpManager;
import com.ixnodor.transform.util.ExecUtil;
import com.ixnodor.transform.util.ResourceManager;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MenuKeyEvent;
import javax.swing.event.MenuKeyListener;

public abstract class ExtendedAction extends AbstractAction {
	private static final Insets SHADOW_INSETS = new Insets(1, 1, 0, 0);
	public static final String acceleratorDelimiter = "+";
	public static final String acceleratorPadding = "   ";
	public static final String SELECTED = "selected";
	Icon disabledIcon = null;
	Icon rollOverIcon = null;
	public static final char EMPTY_CHAR = '\u0000';
	char mnemonic = EMPTY_CHAR;
	String accelerator;
	String description;
	public static final String CHECKED = "checked";
	public static final String HELP_ID = "HelpID";
	private static final String ACTIONS = "actions";

	protected ExtendedAction(String name, Icon icon, char mnemonic) {
		super(name);
		setIconWithDisabled(icon);
		this.mnemonic = mnemonic;
	}

	protected ExtendedAction(String name, String iconStr ) {
		super(name, null);
		if (iconStr != null) {
			Icon image = ImageUtils.loadMergeIcon(iconStr, this);
			setIcon(image);
			Icon disabledIcon = loadDisabledIcon(null, iconStr);
			setDisabledIcon(disabledIcon);
		}
	}

	protected ExtendedAction(String name, Icon icon, Icon disabledIcon,
			Icon rollOverIcon) {
		super(name, icon);
		this.disabledIcon = disabledIcon;
		this.rollOverIcon = rollOverIcon;
	}

	protected ExtendedAction(String name, String iconStr, String disabledIconStr,  String rollOverIcon) {
		super(name, null);
		if (iconStr != null) {
			setIcon(ImageUtils.loadMergeIcon(iconStr, this));
		}
		Icon disabledIcon = loadDisabledIcon(disabledIconStr, iconStr);

		setDisabledIcon(disabledIcon);

		if (rollOverIcon != null) {
			setRolloverIcon(ImageUtils.loadMergeIcon(rollOverIcon, this));
		}

	}

	public ExtendedAction(String name) {
		super("");
		loadAction(name);
	}

	private Icon loadDisabledIcon(String disabledIconStr, String iconStr) {

		Icon disabledIcon = null;
		if (disabledIconStr == null && iconStr != null) {
			disabledIcon = ImageUtils.loadMergeIcon(iconStr, true, this);
		}
		else {
			disabledIcon = ImageUtils.loadMergeIcon(disabledIconStr, this);
		}

		return disabledIcon;
	}

	private void loadAction(String actionName) {

		ResourceBundle bundle = ResourceManager.getResouceBundle(getClass());
		if (bundle == null) {
			return;
		}
		// Standard Action properties
		String name = getResourceValue(bundle, actionName + ".name");
		String description = getResourceValue(bundle, actionName + ".description");
		String iconStr = getResourceValue(bundle, actionName + ".icon");
		String disabledIconStr = getResourceValue(bundle, actionName
				+ ".disabledicon");
		String rolloverIconStr = getResourceValue(bundle, actionName
				+ ".rollovericon");
		String mnemonic = getResourceValue(bundle, actionName + ".mnemonic");
		String accelerator = getResourceValue(bundle, actionName + ".accelerator");

		// Custom action properties
		String helpId = getResourceValue(bundle, actionName + ".helpid");

		setName(name);
		setDescription(description);

		Icon icon = ImageUtils.loadMergeIcon(iconStr, this);
		setIcon(icon);
		Icon disabledIcon = null;
		if (disabledIconStr == null && iconStr != null) {
			disabledIcon = ImageUtils.loadMergeIcon(iconStr, true, this);
		}
		else {
			disabledIcon = ImageUtils.loadMergeIcon(disabledIconStr, this);
		}

		setDisabledIcon(disabledIcon);
		setRolloverIcon(ImageUtils.loadMergeIcon(rolloverIconStr, this));

		if (mnemonic != null) {
			setMnemonic(mnemonic.charAt(0));
		}
		setAccelerator(accelerator);
		setHelpId(helpId);
	}

	public String getHelpId() {
		return (String) getValue(HELP_ID);
	}
	public void setHelpId(String helpId) {
		putValue(HELP_ID, helpId);
	}

	private void setIconWithDisabled(Icon icon) {
		if (icon != null) {
			setIcon(icon);
			if (icon instanceof ImageIcon) {
				Icon disabledIcon = ImageUtils.createDisabledIcon((ImageIcon) icon);
				setDisabledIcon(disabledIcon);
			}

		}
	}

	String getResourceValue(ResourceBundle bundle, String key) {
		try {
			return bundle.getString(key);
		}
		catch (MissingResourceException e) {
			return null;
		}
	}

	public boolean isActionAvailable() {
		return true;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	public String getAccelerator() {
		return accelerator;
	}
	public void setAccelerator(String accelerator) {
		this.accelerator = accelerator;
	}

	public boolean isSelected() {
		return isSelected(this);
	}

	private static boolean isSelected(Action act) {
		Boolean bl = (Boolean) act.getValue(SELECTED);
		return bl != null && bl.booleanValue();
	}

	public void setSelected(boolean selected) {
		putValue(SELECTED, selected ? Boolean.TRUE : Boolean.FALSE);
	}

	public static void setSelected(Action act, boolean selected) {
		act.putValue(SELECTED, selected ? Boolean.TRUE : Boolean.FALSE);
	}

	public char getMnemonic() {
		return mnemonic;
	}

	public String getName() {
		return (String) getValue(AbstractAction.NAME);
	}

	public void setName(String name) {
		putValue(AbstractAction.NAME, name);
	}

	public Icon getIcon() {
		return (Icon) getValue(AbstractAction.SMALL_ICON);
	}

	public void setIcon(Icon icon) {
		putValue(AbstractAction.SMALL_ICON, icon);
	}

	public void setMnemonic(char c) {
		mnemonic = c;
	}

	public Icon getDisabledIcon() {
		return disabledIcon;
	}

	public Icon getRolloverIcon() {
		return rollOverIcon;
	}
	public void setDisabledIcon(Icon disabledIcon) {
		this.disabledIcon = disabledIcon;
	}
	public void setRolloverIcon(Icon rollOverIcon) {
		this.rollOverIcon = rollOverIcon;
	}

	public JMenuItem createMenuItem() {
		return createMenuItem(this, null);
	}

	public void setChecked(Boolean bl) {
		putValue(CHECKED, bl);
	}

	public void setChecked(boolean bl) {
		setChecked(this, bl);
	}

	public static void setChecked(Action action, boolean bl) {
		action.putValue(CHECKED, bl ? Boolean.TRUE : Boolean.FALSE);
	}

	public boolean isChecked() {
		return Boolean.TRUE.equals(getValue(CHECKED));
	}

	public JMenuItem createMenuItem(final StatusTextDisplayer statusTextDisplayer, boolean check) {
		final JMenuItem menuItem = createActionMenuItem(this, check);

		Icon disabledIcon = getDisabledIcon();
		if (disabledIcon != null) {
			menuItem.setDisabledIcon(disabledIcon);
		}
		if (rollOverIcon != null) {
			menuItem.setRolloverIcon(rollOverIcon);
		}

		if (mnemonic != EMPTY_CHAR) {
			menuItem.setMnemonic(mnemonic);
		}
		if (accelerator != null) {
			String modifiedAccel = accelerator;
			// Mac OS X uses the command key in place of control
			if (ExecUtil.isMAC_OSX()) {
				modifiedAccel = accelerator.replace("control", "meta");
				modifiedAccel = modifiedAccel.replace("ctrl", "meta");
			}
			KeyStroke ks = KeyStroke.getKeyStroke(modifiedAccel);
			if (ks != null) {
				menuItem.setAccelerator(ks);
			}
		}

		if (description != null) {
			menuItem.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {

					boolean selected = menuItem.isArmed() || menuItem.isSelected();
					displayStatus(menuItem, statusTextDisplayer, selected);
				}
			});
		}

		return menuItem;
	}

	private void displayStatus(JMenuItem menuItem, StatusTextDisplayer statusTextDisplayer, boolean selected) {
		if (!SwingUtils.isRecursivelyVisible(menuItem)) {
			return;
		}
		StatusTextDisplayer statusTextDisplayerToUse = statusTextDisplayer;
		if (statusTextDisplayerToUse == null) {
			statusTextDisplayerToUse = findStatusTextDisplayerParent(menuItem);
		}
		if (statusTextDisplayerToUse != null) {

			if (selected) {
				statusTextDisplayerToUse.setStatusText(description);
			}
			else {
				statusTextDisplayerToUse.setStatusText("");
			}
		}
	}

	private static StatusTextDisplayer findStatusTextDisplayerParent(
			JMenuItem menuItem) {
		Component cmp = menuItem.getParent();
		while (cmp != null) {
			if (cmp instanceof StatusTextDisplayer) {
				return (StatusTextDisplayer) cmp;
			}
			cmp = cmp.getParent();
		}
		return null;
	}

	public static JMenuItem createMenuItem(Action act,
			StatusTextDisplayer statusTextDisplayer) {
		if (act instanceof PopupMenuAction) {
			return createSubMenu((PopupMenuAction) act, statusTextDisplayer);
		}

		Boolean checked = (Boolean) act.getValue(CHECKED);
		JMenuItem menuItem = createMenuItem(act, statusTextDisplayer,
				checked != null);
		if (checked != null) {
			JCheckBoxMenuItem checkMenu = (JCheckBoxMenuItem) menuItem;
			checkMenu.setSelected(checked.booleanValue());
		}
		return menuItem;
	}

	private static JMenuItem createSubMenu(PopupMenuAction popupMenuAction,
			StatusTextDisplayer statusTextDisplayer) {
		JMenu menu = new JMenu(popupMenuAction);
		List subActions = popupMenuAction.getActions();
		addActions(subActions, menu, statusTextDisplayer);
		return menu;
	}

	public static JMenu createMenu(String name, char mnemonic, String helpId) {
		JMenu menu = new JMenu(name);
		if (mnemonic != EMPTY_CHAR) {
			menu.setMnemonic(mnemonic);
		}
		hookHelpListener(menu, helpId);
		return menu;
	}

	public static JPopupMenu createPopupMenu(List subActions) {
		JPopupMenu menu = new JPopupMenu();
		addActions(subActions, menu, null);
		return menu;
	}

	private static void addActions(List subActions, JMenu menu,
			StatusTextDisplayer statusTextDisplayer) {
		for (int i = 0; i < subActions.size(); i++) {
			Action action = (Action) subActions.get(i);
			if (action == null) {
				menu.addSeparator();
			}
			else {
				menu.add(createMenuItem(action, statusTextDisplayer));
			}
		}
	}

	private static void addActions(List subActions, JPopupMenu menu,
			StatusTextDisplayer statusTextDisplayer) {
		for (int i = 0; i < subActions.size(); i++) {
			Action action = (Action) subActions.get(i);
			if (action == null) {
				menu.addSeparator();
			}
			else {
				menu.add(createMenuItem(action, statusTextDisplayer));
			}
		}
	}

	public static JMenuItem createMenuItem(Action act,
			StatusTextDisplayer statusTextDisplayer, boolean check) {
		JMenuItem menuItem = null;

		if (act instanceof ExtendedAction) {
			if (act instanceof PopupMenuAction) {
				return createSubMenu((PopupMenuAction) act, statusTextDisplayer);
			}
			menuItem = ((ExtendedAction) act).createMenuItem(statusTextDisplayer, check);
		}
		else {
			menuItem = createActionMenuItem(act, check);
		}

		if (act.getValue(AbstractAction.SMALL_ICON) == null && !check) {
		}

		return menuItem;
	}

	private static JMenuItem createActionMenuItem(Action act, boolean check) {
		JMenuItem menuItem = null;
		if (check) {
			menuItem = new JCustomCheckBoxMenuItem(act);
		}
		else {
			menuItem = new JMenuItem(act);
		}
		final JMenuItem finalItem = menuItem;

		act.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if (SELECTED.equals(evt.getPropertyName())) {
					Boolean newState = (Boolean) evt.getNewValue();
					finalItem.setSelected(newState);
				}
			}
		});
		finalItem.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				boolean selected = finalItem.isSelected();
				if (isSelected(act) != selected) {
					setSelected(act, selected);
				}
			}
		});
		String helpId = (String) act.getValue(HELP_ID);

		setHelpId(act, finalItem);

		hookHelpListener(finalItem, helpId);

		return menuItem;
	}

	private static void hookHelpListener(final JMenuItem menuItem, final String helpId) {
		if (helpId != null) {
			HelpManager.setHelpIdString(menuItem, helpId);
		}

		menuItem.addMenuKeyListener(
				new MenuKeyListener() {
					public void menuKeyPressed(MenuKeyEvent e) {
						if (helpId != null) {
							MenuElement[] selectedPath = e.getMenuSelectionManager().getSelectedPath();
							MenuElement selElement = selectedPath[selectedPath.length - 1];
							if (selElement instanceof JPopupMenu && selectedPath.length > 1) {
								selElement = selectedPath[selectedPath.length - 2];
							}
							if (selElement == menuItem && e.getKeyCode() == KeyEvent.VK_F1) {
								HelpManager.getHelpManager().showHelp(helpId);
								e.consume();
							}
						}
					}

					public void menuKeyReleased(MenuKeyEvent e) {

					}

					public void menuKeyTyped(MenuKeyEvent e) {
					}
				});
	}

	private static void setHelpId(Action act, JComponent menuItem) {
		String helpId = (String) act.getValue(HELP_ID);
		if (helpId != null) {
			System.out.println("Setting help = " + helpId);
			HelpManager.setHelpIdString(menuItem, helpId);
		}
	}

	public AbstractButton createButton() {

		Boolean checked = (Boolean) getValue(CHECKED);
		boolean toggle = checked != null;
		Object actions = getValue(ACTIONS);
		boolean dropDown = actions != null;

		return createButton(toggle, dropDown);
	}

	private AbstractButton createButton(boolean toggle, boolean dropDown) {
		final AbstractButton button = createActionButton(this, toggle, dropDown);

		if (disabledIcon != null) {
			button.setDisabledIcon(disabledIcon);
		}
		if (rollOverIcon != null) {
			button.setRolloverIcon(rollOverIcon);
		}
		if (mnemonic != EMPTY_CHAR) {
		}

		updateToolTipText(button);

		addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getPropertyName().equals(AbstractAction.NAME)) {
					updateToolTipText(button);
				}
			}
		});
		return button;
	}

	private void updateToolTipText(final AbstractButton button) {
		String toolTip = (String) getValue(AbstractAction.NAME);
		String accelTip = getAcceleratorTip();
		if (accelTip != null && accelTip.length() > 0 && toolTip != null) {
			toolTip += acceleratorPadding + accelTip;
		}
		button.setToolTipText(toolTip);
		button.setText("");
	}

	String getAcceleratorTip() {
		String acceleratorText = "";
		if (accelerator != null) {
			KeyStroke ks = KeyStroke.getKeyStroke(accelerator);
			if (ks != null) {
				int modifiers = ks.getModifiers();
				if (modifiers > 0) {
					acceleratorText = KeyEvent.getKeyModifiersText(modifiers);
					acceleratorText += acceleratorDelimiter;
				}
				acceleratorText += KeyEvent.getKeyText(ks.getKeyCode());
			}
		}
		return acceleratorText;
	}

	private static AbstractButton createActionButton(Action act,
			boolean toggle, boolean dropDown) {

		AbstractButton button = null;
		if (toggle) {
			button = createToggleButton(act);
		}
		else if (dropDown) {
			button = createDropDownButton(act);
		}
		else {
			button = new JButton(act) {
				public boolean isFocusTraversable() {
					return false;
				}
			};
		}
		setHelpId(act, button);
		return button;
	}

	private static AbstractButton createDropDownButton(final Action act) {
		final List actions = (List) act.getValue(ACTIONS);
		JDropDownButton button = new JDropDownButton(act) {
			protected JPopupMenu getPopupMenu() {
				JPopupMenu pop = new JPopupMenu();
				for (int i = 0; i < actions.size(); i++) {
					Action action = (Action) actions.get(i);
					if (action == null) {
						pop.addSeparator();
					}
					else {
						pop.add(ExtendedAction.createMenuItem(action, null));
					}
				}
				SwingUtils.cleanupMenu(pop);
				return pop;
			}
		};
		return button;
	}

	private static AbstractButton createToggleButton(final Action act) {
		AbstractButton button = new JToggleButton(act) {
			public boolean isFocusTraversable() {
				return false;
			}
		};

		button.setFocusPainted(false);

		final AbstractButton finalButton = button;
		act.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if (SELECTED.equals(evt.getPropertyName())) {
					Boolean newState = (Boolean) evt.getNewValue();
					boolean newValue = newState.booleanValue();

					if (finalButton.isSelected() != newValue) {
						finalButton.setSelected(newValue);
					}
				}
			}
		});
		finalButton.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				boolean selected = finalButton.isSelected();
				if (isSelected(act) != selected) {
					setSelected(act, selected);
				}

			}
		});
		finalButton.setSelected(isSelected(act));
		return button;
	}

	public static void setHelpId(Action act, AbstractButton button) {
		String helpId = (String) act.getValue(HELP_ID);
		if (helpId != null) {
			HelpManager.setHelpIdString(button, helpId);
		}
	}

	public static AbstractButton createButton(Action act) {
		Boolean checked = (Boolean) act.getValue(CHECKED);
		boolean toggle = checked != null;
		Object actions = act.getValue(ACTIONS);
		boolean dropDown = actions != null;
		return createButton(act, toggle, dropDown);
	}

	public static AbstractButton createButton(Action act, boolean toggle, boolean dropdown) {
		AbstractButton button = null;
		if (act instanceof ExtendedAction) {
			button = ((ExtendedAction) act).createButton(toggle, dropdown);
		}
		else {
			button = createActionButton(act, toggle, dropdown);
			button.setToolTipText((String) act.getValue(AbstractAction.NAME));
			button.setText("");
		}
		button.setRequestFocusEnabled(false);
		return button;
	}

	public void setActions(List plaformActions) {
		putValue(ACTIONS, plaformActions);
	}

	static class JCustomMenuItem extends JMenuItem {
		JCustomMenuItem(Action action) {
			super(action);
		}

		public void menuSelectionChanged(boolean isIncluded) {
			super.menuSelectionChanged(isIncluded);
			if (isIncluded) {
				fireItemStateChanged(new ItemEvent(this, 0, this, ItemEvent.SELECTED));
			}
			else {
				fireItemStateChanged(new ItemEvent(this, 0, this, ItemEvent.DESELECTED));
			}
		}
	}

	static class JCustomCheckBoxMenuItem extends JCheckBoxMenuItem {
		JCustomCheckBoxMenuItem(Action action) {
			super(action);
		}

		public void menuSelectionChanged(boolean isIncluded) {
			super.menuSelectionChanged(isIncluded);
			if (isIncluded) {
				fireItemStateChanged(new ItemEvent(this, 0, this, ItemEvent.SELECTED));
			}
			else {
				fireItemStateChanged(new ItemEvent(this, 0, this, ItemEvent.DESELECTED));
			}
		}

	}

}
