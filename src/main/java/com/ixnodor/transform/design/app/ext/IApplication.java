/*
 * Contract for the design application as add-ins and extensions see it. It covers the main window
 * and configuration, the active root design element, validation, opening and creating elements,
 * perspectives, application listeners, the task list, add-ins, extension points, background tasks
 * and the application and notification managers. Listeners registered through
 * addApplicationListener receive ApplicationEvent objects. Extension objects added with
 * addExtensionPoint are looked up again by name with getExtensionPoint.
 */
package com.ixnodor.transform.design.app.ext;

import com.ixnodor.transform.design.DesignerTaskList;
import com.ixnodor.transform.design.FileElement;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.app.ApplicationManager;
import com.ixnodor.transform.design.app.DesignPerspective;
import com.ixnodor.transform.design.app.NotificationManager;
import com.ixnodor.transform.util.IConfiguration;
import com.ixnodor.transform.util.MessageListener;
import com.ixnodor.transform.util.Task;

import java.util.List;
import java.util.Map;

public interface IApplication {
    public IMainWindow getMainWindow();
    public IConfiguration getConfig();

    public IDesignElement getRootElement();
    public boolean closeActiveElement();

    /**
     * Validation overloads return an int result; the longer forms add whether elements referencing
     * elm are rechecked and whether output is shown.
     */
    public int validateRootElement();
    public int validateRootElement(boolean showOutput);
    public int validateElement(IDesignElement elm);
    public int validateElement(IDesignElement elm, boolean checkReferendingElements);
    public int validateElement(IDesignElement elm, boolean checkReferendingElements, boolean showOutput);
    public void clearValidations();
    /**
     * Takes a raw List of tasks to attach to the given element's validation.
     */
    public void addValidationTask(IDesignElement elm, java.util.List tasks);

    /**
     * Two open forms: by file name alone it returns the opened element, while with a type it
     * reports success as a boolean.
     */
    public IDesignElement open(String fname);
    public boolean open(String fname, String type);
    public boolean openEntity(String name);
    public boolean newEntity(String name);

    public DesignPerspective getPerspective(String name);
    public List getPerspectives();
    public DesignPerspective getDesignElementPerspective(IDesignElement root);

	public void addApplicationListener(ApplicationListener l);
	public void removeApplicationListener(ApplicationListener l);

    public DesignerTaskList getDesignerTaskList();

    /**
     * Looks up a loaded add-in by its name.
     */
    public IAddin getAddin(String name);

    public boolean check(String msg);

    public MessageListener getMessageListener();
    public boolean isCommandLineMode();

    public void addExtensionPoint( Extension ext );
    public Extension getExtensionPoint( String name );
    /**
     * importFile chooses between opening the file element directly and importing it.
     */
    public IDesignElement openFileElement(FileElement elm, boolean importFile );
    public void addBackgroundTask(Task back);
    public ApplicationManager getApplicationManager();
    public NotificationManager getNotificationManager();
    public Map getActiveMacros();
    
}
