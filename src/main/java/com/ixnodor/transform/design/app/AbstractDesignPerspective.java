/*
 * Base DesignPerspective giving permissive or empty defaults for most hooks, leaving subclasses
 * only the two-argument getDesignUIContext to supply. init caches the application, its main,
 * explorer and design element windows, frame and configuration; onDelete and updateDesignElement
 * rely on those fields, so init must run first. setDesigner must also come before
 * getDesignUIContext, which casts the designer to DesignerUI. onDelete asks the user to confirm,
 * lets the parent element delete the child, then refreshes and selects the parent in the explorer.
 */
package com.ixnodor.transform.design.app;

import com.ixnodor.transform.design.FileElement;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.app.ext.IDesignElementWindow;
import com.ixnodor.transform.design.app.ext.IExplorerWindow;
import com.ixnodor.transform.design.app.ext.IMainWindow;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.ui.DefaultDesignUIContext;
import com.ixnodor.transform.design.ui.DesignUIContext;
import com.ixnodor.transform.design.ui.DesignerUI;
import com.ixnodor.transform.design.ui.IDesignElementUI;
import com.ixnodor.transform.util.IConfiguration;

import java.awt.Frame;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

public abstract class AbstractDesignPerspective implements DesignPerspective {

	public void setDesigner(Designer designer) {
		this.designer = designer;
	}

	/**
	 * application.getMainWindow() must already return a window, or the calls after it throw
	 * NullPointerException.
	 */
	public void init(IApplication application) {
		this.application = application; 
		this.mainWindow = application.getMainWindow();
		this.frame = mainWindow.getFrameWindow();
		this.explorer = mainWindow.getExplorerWindow();
		this.designElementWindow = mainWindow.getDesignElementWindow();
		this.config = application.getConfig();
	}

	/**
	 * Default: reports that nothing was saved.
	 */
	public boolean onSaveAs(IDesignElement root, String entityName) throws SerialException {
		return false;
	}

	public IMainWindow getMainWindow() {
		return mainWindow;
	}

	public boolean onDelete(IDesignElement elm) {
		// elm must have a parent; the dialog text and the delete both dereference it.
		IDesignElement parentElm = elm.getParent();
		
		int option; 
		if(elm instanceof FileElement) {
        	String fileName = ((FileElement)elm).getFileName();
        	String name = new File(fileName).getName();
        	// True only when the parent is a FileElement whose file is a directory, e.g. a file
        	// inside a folder node; it only adds a warning line to the dialog, the deletion itself
        	// is left to parentElm.delete.
        	boolean deleteFile=(parentElm instanceof FileElement)&& new File(((FileElement)parentElm).getFileName()).isDirectory();

			option = JOptionPane.showConfirmDialog(frame,"Are you sure you want to delete the file '"+name+"' from '"+parentElm.getName()+"'?"+(deleteFile?"\nThe specified file will be deleted from the file system.":""), "Confirm Delete", JOptionPane.YES_NO_OPTION);
        } else {
			option = JOptionPane.showConfirmDialog(frame,"Are you sure you want to delete '"+elm.getName()+"' from '"+parentElm.getName()+"'?", "Confirm Delete", JOptionPane.YES_NO_OPTION);
        }
		// Choosing No or closing the dialog returns false with nothing changed, as does a parent
		// that refuses the delete.
		if (option == JOptionPane.YES_OPTION) {
			if(parentElm.delete(elm)) {
				explorer.updateNode(parentElm,false);
				explorer.select(parentElm);
				return true;
			}
		}
		return false;
	}

	
	
	public void showProperties(IDesignElement elm, String title) {
	//Implement in subclasses
	}
	
	/**
	 * Callback when the designer opens the given element.
	 */
	public void onElementOpened(IDesignElement elm) {
	}

	public boolean canExport(IDesignElement elm) {
		return true;
	}
	
	public boolean canImport(IDesignElement elm) {
		return true;
	}

	public DesignUIContext getDesignUIContext(IDesignElement selElm) {
		// Builds the default context from the selection, application and designer, and hands it to
		// the subclass, which may return it or a replacement.
		return getDesignUIContext(selElm,new DefaultDesignUIContext(selElm,application,(DesignerUI)designer));
	}

	public String getSimpleInfo(IDesignElement elm) {
		return null;
	}

	public IDesignElement openFileElement(FileElement fileElement, boolean load) {
		// Returns the element unchanged; the load flag is ignored.
		return fileElement;
	}

	public Map getActiveMacros(IDesignElement root) {
		// A new empty map on each call, so callers may fill it freely.
		return new HashMap();
	}

	public void exitUI() {
	}
	
	public abstract DesignUIContext getDesignUIContext(IDesignElement selElm, DesignUIContext defaultUIContext);

	/**
	 * The editor is the one shown in the main window's design element window; with no editor open
	 * there is nothing to write.
	 */
	public void updateDesignElement() {
		// Either missing window or no open editor means there is nothing pending, so the call does
		// nothing.
		if (designElementWindow != null) {
			IDesignElementUI elementUI = designElementWindow.getDesignElementUI();
			if (elementUI != null) {
				elementUI.updateDesignElement();
			}
		}
	}

	public Designer getDesigner() {
		return designer;
	}
		
	///////////////	variables	///////////////
	protected IConfiguration config; 
	protected IApplication application;
	protected IExplorerWindow explorer;
	protected IDesignElementWindow designElementWindow;
	
	public IMainWindow mainWindow;
	protected Frame frame;
	protected Designer designer;

}
