/*
 * Describes one command entry: its menu name, up to two parent menu names, tooltip, icon,
 * mnemonic, accelerator, command name and checked flag. Every constructor makes the object its own
 * handler. Until setCommandHandler replaces it, handling does nothing, the command reports enabled
 * and help reports handled. The no-argument constructor marks the entry as a separator through a
 * fixed menu name.
 */
package com.ixnodor.transform.design.app.impl;

import com.ixnodor.transform.design.app.ext.ICommandInfo;
import com.ixnodor.transform.design.app.ext.IMenuItemHandler;

import javax.swing.ImageIcon;

public class ICommandInfoImpl implements ICommandInfo, IMenuItemHandler {
    public ICommandInfoImpl(String menu, String parent, String tip, ImageIcon icon) {
        menuName = menu;
        parentName = parent;
        tipText = tip;
        this.icon = icon;
        // Setting itself as handler means getCommandHandler returns this object until
        // setCommandHandler is called.
        commandHandler = this;
    }

    /**
     * Leaves parentName and parentParentName null.
     */
    public ICommandInfoImpl(String menu, String tip, ImageIcon icon) {
        menuName = menu;
        tipText = tip;
        this.icon = icon;
        commandHandler = this;
    }

    public ICommandInfoImpl() {
        // Only the menu name and handler are set; tip, icon and parent names stay null.
        menuName = "__SEPARATOR__";
        commandHandler = this;
    }

    public void setCheckedCommand(boolean checkedCommand) {
        this.checkedCommand = checkedCommand;
    }

    public void setMnemonic(char mnemonic) {
        // The mnemonic stays 0 until this is called.
        this.mnemonic = mnemonic;
    }

    public char getMnemonic() {
        return mnemonic;
    }

    public void setCommandName(String commandName) {
        this.commandName = commandName;
    }

    public String getCommandName() {
        return commandName;
    }

    public void setCommandHandler(IMenuItemHandler commandHandler) {
        this.commandHandler = commandHandler;
    }

    public String getMenuName() {
        return menuName;
    }

    public String getParentName() {
        return parentName;
    }

    public String getParentParentName() {
        return parentParentName;
    }

    public ImageIcon getIcon() {
        return icon;
    }

    public String getToolTipText() {
        return tipText;
    }

    public IMenuItemHandler getCommandHandler() {
        return commandHandler;
    }

    public boolean isCheckedCommand() {
        return checkedCommand;
    }

    /**
     * Default handling when no other handler is set: nothing happens.
     */
    public void handleItem(String activePerspective) {
        // Do nothing ...
    }

    public int updateItem(String activePerspective) {
        // Reports enabled for every perspective, including a null one.
        return COMMAND_ENABLED;
    }

    public boolean onHelp(String activePerspective) {
        // Returns true for any perspective.
        return true;
    }

    public void setAccelerator(int accel, int modifiers) {
        // Key and modifiers are stored as given, without checks; both stay 0 until this is called.
        this.acceleratorKey = accel;
        this.acceleratorModifier = modifiers;
    }

    public int getAcceleratorKey() {
        return acceleratorKey;
    }

    public int getAcceleratorModifier() {
        return acceleratorModifier;
    }

    public ICommandInfoImpl(String menu, String parent, String parentparent, String tip, ImageIcon icon) {
        // Chains to the four-argument constructor so the self-handler is still set, then adds the
        // grandparent menu name.
        this(menu, parent, tip, icon);
        this.parentParentName = parentparent;
    }

    String menuName;
    String parentName;
    String parentParentName;
    String tipText;
    ImageIcon icon;
    IMenuItemHandler commandHandler;
    char mnemonic = 0;
    int acceleratorKey;
    int acceleratorModifier;
    boolean checkedCommand = false;
    String commandName;
}
