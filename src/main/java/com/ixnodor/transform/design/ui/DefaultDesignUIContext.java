/*
 * Per-element context handed to designer UIs. It holds the element being edited, the application
 * and the DesignerUI, and reaches other services through them, such as the explorer, the
 * properties window, validation tasks, UI state and serialization. It also chooses status icons
 * for designer messages, and keeps modification listeners that fireElementModified calls in the
 * order they were added.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.DesignerMessage;
import com.ixnodor.transform.design.DesignerTask;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.app.SerializationContextMessageImpl;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.app.ext.IExplorerWindow;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.swing.ImageUtils;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class DefaultDesignUIContext implements DesignUIContext {
	
	/**
	 * Loaded once for the class and shared by every context.
	 */
	private static Icon errorIcon = ImageUtils.getImage("/images/errorstate.gif", DefaultDesignUIContext.class);
	private static Icon warningIcon = ImageUtils.getImage("/images/warningstate.gif", DefaultDesignUIContext.class);
	private static Icon infoIcon = ImageUtils.getImage("/images/infostate.gif", DefaultDesignUIContext.class);

	IApplication application;	
	DesignerUI designerUI;
	private boolean readOnly;
	IDesignElement elm;
	/**
	 * Each context gets its own locator instance.
	 */
	private DesignerTaskLocator taskLocator = new DesignerTaskLocator();
	
	List modificationListeners = new ArrayList();
	
	public DefaultDesignUIContext( IDesignElement elm, IApplication application, DesignerUI designerUI ){
		this.elm = elm;
		this.application = application;
		this.designerUI = designerUI;
	}

	public IExplorerWindow getExplorer() {
		return application.getMainWindow().getExplorerWindow();
	}

	public IApplication getApplication() {
		
		return application;
	}

	public DesignerUI getDesigner() {
		return designerUI;
	}

	public PropertiesWindow getPropertiesWindow() {
		// Looks up the window named "Properties" and casts it, so any window registered under that
		// name must be a PropertiesWindow.
		return (PropertiesWindow)application.getMainWindow().getWindow("Properties" );
	}
	public boolean isReadOnly() {
		return readOnly;
	}

	public List getTasks( IDesignElement elm ){
		return getApplication().getDesignerTaskList().getValidationTasks( elm );
	}	
		
	public void setReadOnly(boolean b) {
		this.readOnly = b;
	}
	
	/**
	 * A DesignerTask maps by type to the error, warning or info icon; any other message supplies
	 * its own icon resource, loaded relative to the message object. An unknown task type, a null
	 * resource or an image that fails to load all fall back to the warning icon.
	 */
	public Icon getTaskIcon( DesignerMessage message ){

		if( message instanceof DesignerTask ){
			DesignerTask task = (DesignerTask)message;
			if( task.getType() == DesignerTask.ERROR ) {
				return errorIcon;
			} else if( task.getType() == DesignerTask.WARNING ) {
				return warningIcon;
			} else if( task.getType() == DesignerTask.INFO ) {
				return infoIcon;
			}
		} else {
			String resource = message.getIconResource();
			if( resource != null ){
				ImageIcon imageIcon = ImageUtils.getImage(resource, message );
				if( imageIcon != null ) return imageIcon;
			}	 
		}
		return warningIcon;
	}
	
	public IDesignElement getCurrentElement() {
		return elm;
	}
	
	public DesignerTaskLocator getTaskLocator(){
		return taskLocator;
	}
	
	public UIStateManager getUIStateManager(){
		return designerUI.getUIStateManager();
	}
	
	public SerializationContext createSerializationContext() {
		return new SerializationContextMessageImpl( designerUI,
							application.getMessageListener() );
	}	
	
	/**
	 * The same listener added twice is notified twice, and each remove takes out one occurrence.
	 */
	public void addElementModificationListener( ElementModificationListener listener){
		modificationListeners.add( listener );
	}
	
	public void removeElementModificationListener( ElementModificationListener listener){
		modificationListeners.remove( listener );
	}

	/**
	 * Walks the live list by index, so a listener added during notification is also called in the
	 * same pass.
	 */
	public void fireElementModified(){
		for( int i=0;i<modificationListeners.size();i++){
			ElementModificationListener elementModificationListener =
				(ElementModificationListener)modificationListeners.get(i);
			elementModificationListener.elementModified();			
		}
	}
    
    
}
