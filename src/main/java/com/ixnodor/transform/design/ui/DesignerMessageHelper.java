/*
 * Static helpers that turn a message or an element reference into an opened, selected or
 * highlighted element in the main window. A reference names a root file and a path relative to it.
 * The file is found under the application's root element, opened, and its explorer branch expanded
 * from the top down. The target child is then found by path, or, for a bare name, by a depth-first
 * search on name and class. The reference-taking open and highlight methods return the child only
 * when the main window reports success, and null otherwise.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.DesignElement;
import com.ixnodor.transform.design.DesignerElementReference;
import com.ixnodor.transform.design.DesignerMessage;
import com.ixnodor.transform.design.FileElement;
import com.ixnodor.transform.design.FileElementUtil;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.app.ext.IExplorerWindow;
import com.ixnodor.transform.design.app.ext.IMainWindow;

import java.awt.Color;

public class DesignerMessageHelper {

    /**
     * Passes the message's reference, location string and property straight to the main window and
     * returns whatever element it gives back.
     */
    public static IDesignElement selectMessage(DesignerMessage task, IApplication application) {
        String location = task.getLocationString();
        String property = task.getProperty();
        IMainWindow mainWindow = application.getMainWindow();
                    
        DesignerElementReference designElementReference = task.getDesignElementReference();
        return mainWindow.openDesignElement(designElementReference, location, property);
    }

    /**
     * Returns null for a null reference, an unknown root file, a child that is not found, or a
     * main window that declines to open it. The root file is opened and expanded even when the
     * child lookup then fails.
     */
    public static IDesignElement openDesignElement(IApplication application, DesignerElementReference designElementReference, Object location, String property) {
        IMainWindow mainWindow = application.getMainWindow();
        if (designElementReference != null) {
            String rootName = designElementReference.getRootName();
            IDesignElement root = openFileElement(rootName, application);
            if (root != null) {
                IDesignElement childElement = locateChild(root, designElementReference);
                if (childElement != null && mainWindow.openDesignElement(childElement, location, property)) {
                    return childElement;
                }
            }
        }
        return null;
    }

    /**
     * The relative path is tried first. Only a path without PATH_SEPARATOR falls back to a
     * whole-tree search by name and the reference's element class, so a multi-part path that
     * misses returns null.
     */
    public static IDesignElement locateChild(IDesignElement root, DesignerElementReference designElementReference) {
        String relativePath = designElementReference.getRelativePath();
        IDesignElement childElement = root.findChildElement(relativePath, true);
        if (childElement == null && !relativePath.contains(DesignElement.PATH_SEPARATOR)) {
            Class elementClass = designElementReference.getElementClass();
            childElement = findMatch(root, relativePath, elementClass);
        }
        return childElement;
    }

    /**
     * A pre-order depth-first search that returns the first element, the root included, whose name
     * equals name and whose class is elementClass or a subclass of it. A null elementClass matches
     * nothing. If two elements are named x, the one reached first in child order wins.
     */
    private static IDesignElement findMatch(IDesignElement root, String name, Class elementClass) {
        if (root.getName().equals(name) && elementClass != null && elementClass.isAssignableFrom(root.getClass())) {
            return root;
        }
        for (int i=0; i<root.getChildCount(); i++) {
            IDesignElement child = root.getChild(i);
            IDesignElement match = findMatch(child, name, elementClass);
            if (match != null) {
                return match;
            }
        }
        return null;
    }

    /**
     * Same lookup and null cases as openDesignElement, but the main window highlights the child in
     * clr instead of opening it.
     */
    public static IDesignElement highlightDesignElement(IApplication application, 
    		DesignerElementReference designElementReference,
            Object location, String property, Color clr) {
        IMainWindow mainWindow = application.getMainWindow();
        if (designElementReference != null) {
            String rootName = designElementReference.getRootName();
            IDesignElement root = openFileElement(rootName, application);
            if (root != null) {
                IDesignElement childElement = locateChild(root, designElementReference);
                if (childElement != null && mainWindow.highlightDesignElement(childElement, 
                		location, property, clr)) {
                    return childElement;
                }
            }
        }
        return null;
    }
    
    public static IDesignElement highlightMessage(DesignerMessage task, IApplication application, Color clr) {
        IMainWindow mainWindow = application.getMainWindow();
    	IDesignElement designElement = null;
        String location = task.getLocationString();
    	String property = task.getProperty();
    	if (mainWindow.highlightDesignElement(designElement, task.getLocationString(), task.getProperty(), clr)) {
    		return designElement;
    	}
        // Highlights through the message's reference and returns the main window's result.
        DesignerElementReference designElementReference = task.getDesignElementReference();
        return application.getMainWindow().highlightDesignElement(designElementReference, location, property, clr);
    }

    /**
     * Selection happens only after a successful open. By then the tree is already expanded down to
     * the opened element.
     */
    public static IDesignElement openFileElement(String fileName, IApplication application, boolean select) {
        IDesignElement openedFileElement = openFileElement(fileName, application);
        if (openedFileElement != null && select) {
            IExplorerWindow explorerWindow = application.getMainWindow().getExplorerWindow();
            explorerWindow.select(openedFileElement);
        }
        return openedFileElement;
    }
    
    /**
     * Looks the file up by name from the application's root element and returns null when nothing
     * matches. Otherwise it returns the opened element, which may itself be null, in which case
     * nothing is expanded.
     */
    public static IDesignElement openFileElement(String fileName, IApplication application) {
        FileElement fileElement = FileElementUtil.findFileElement(application.getRootElement(), fileName);
        if (fileElement != null) {
            IDesignElement openedFileElement = application.openFileElement(fileElement, true);
            if (openedFileElement != null) {
                expandTill(application, openedFileElement);
            }
            return openedFileElement;
        }
        return null;
    }

    /**
     * Recurses to the topmost ancestor before expanding, so each node is expanded after its
     * parent. For root/dir/file, it expands root, then dir, then file.
     */
    public static void expandTill(IApplication application, IDesignElement fileElement) {
        IExplorerWindow explorerWindow = application.getMainWindow().getExplorerWindow();
        IDesignElement parent = fileElement.getParent();
        if (parent != null) {
            expandTill(application, parent);
        }
        explorerWindow.expand(fileElement);
    }
}
