package com.ixnodor.transform.design.app.ext;

public interface ICommandInfo {
    /**
     * Reserved menu name that marks a separator entry rather than a real command.
     */
    public String SEPARATOR="__SEPARATOR__";
    public String getMenuName();
    public String getCommandName();
    public javax.swing.ImageIcon getIcon();
    public String getToolTipText();
    public IMenuItemHandler getCommandHandler();
    public boolean isCheckedCommand();
    public String getParentName();
    public String getParentParentName();
    public char getMnemonic();
    public int getAcceleratorKey();
    public int getAcceleratorModifier();
}
