/*
 * Declares the services a design UI works through: the application, explorer, properties window
 * and designer, read-only state, tasks for an element and their icons, the current element, state
 * and serialization helpers, and element-modification notification.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.DesignerMessage;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.app.ext.IExplorerWindow;
import com.ixnodor.transform.design.serial.SerializationContext;

import java.util.List;

import javax.swing.Icon;

public interface DesignUIContext {
    IApplication getApplication();
    IExplorerWindow getExplorer();
    PropertiesWindow getPropertiesWindow();
    DesignerUI getDesigner();
    boolean isReadOnly();
    List getTasks(IDesignElement elm);
    Icon getTaskIcon(DesignerMessage task);
    void setReadOnly(boolean readOnly);
    IDesignElement getCurrentElement();
    DesignerTaskLocator getTaskLocator();
    UIStateManager getUIStateManager();
    SerializationContext createSerializationContext();
    public void fireElementModified();
    public void addElementModificationListener(ElementModificationListener listener);
    public void removeElementModificationListener(ElementModificationListener listener);
}
