/*
 * Wraps another DesignUIContext and forwards every call to it unchanged. A subclass can therefore
 * override only the methods it needs to alter, while the rest still reach the wrapped context.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.DesignerMessage;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.app.ext.IExplorerWindow;
import com.ixnodor.transform.design.serial.SerializationContext;

import java.util.List;

import javax.swing.Icon;

public class DesignUIContextDelegate implements DesignUIContext {
	/**
	 * Protected so subclasses can call the wrapped context directly, for example around a
	 * forwarded call.
	 */
	protected DesignUIContext cxt;
	/**
	 * The constructor does not check for null; a null context fails with NullPointerException on
	 * the first forwarded call, not here.
	 */
	public DesignUIContextDelegate(DesignUIContext cxt) {		
		this.cxt = cxt;
	}
	public IExplorerWindow getExplorer() {
		return cxt.getExplorer();
	}
	public PropertiesWindow getPropertiesWindow() {
	    return cxt.getPropertiesWindow();
	}
	public DesignerUI getDesigner() {
		return cxt.getDesigner();
	}
	public boolean isReadOnly() {
		return cxt.isReadOnly();
	}
	public List getTasks(IDesignElement elm) {
		return cxt.getTasks(elm);	
	}
	public void setReadOnly(boolean readOnly) {
		cxt.setReadOnly(readOnly);
	}	
	public Icon getTaskIcon(DesignerMessage task) {
	    return cxt.getTaskIcon(task);
	}	
	public IDesignElement getCurrentElement() {
		return cxt.getCurrentElement();
	}
	public DesignerTaskLocator getTaskLocator() {
	    return cxt.getTaskLocator();
	}
	public UIStateManager getUIStateManager() {
        return  cxt.getUIStateManager();
    }
	public SerializationContext createSerializationContext() {
	    return cxt.createSerializationContext();
	}

    public void fireElementModified() {
        cxt.fireElementModified();  
    }
    /**
     * Listeners added through this wrapper are registered on the wrapped context itself, so they
     * hear events fired through either object.
     */
    public void addElementModificationListener(ElementModificationListener listener) {
        cxt.addElementModificationListener(listener);
    }
    public void removeElementModificationListener(ElementModificationListener listener) {
        cxt.removeElementModificationListener(listener);        
    }
    public IApplication getApplication() {
        return cxt.getApplication();
    }      
}
