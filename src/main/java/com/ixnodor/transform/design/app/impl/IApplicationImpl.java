/*
 * Adapts a designer component to the application interface and passes each call on to the
 * component, or to its UI form when the component is a UI component. The constructor picks the
 * mode once. A UI component sets uicomponent and gets a real main window; any other component
 * leaves uicomponent null, gets NoOpMainWindow and is reported as command-line mode. Most UI calls
 * fall back to null, 0, false, an empty value or an inline run while uicomponent is null.
 * Extensions live in a local map keyed by name, separate from the component. destroy closes the
 * main window and drops both component references, so the guarded methods return their fallbacks
 * from then on.
 */
package com.ixnodor.transform.design.app.impl;

import com.ixnodor.transform.design.ConsoleMessageListenerImpl;
import com.ixnodor.transform.design.DesignerTaskList;
import com.ixnodor.transform.design.DesignerTaskListImpl;
import com.ixnodor.transform.design.FileElement;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.app.DesignPerspective;
import com.ixnodor.transform.design.app.DesignPerspectiveUI;
import com.ixnodor.transform.design.app.DesignerComponent;
import com.ixnodor.transform.design.app.NotificationManager;
import com.ixnodor.transform.design.app.ext.ApplicationListener;
import com.ixnodor.transform.design.app.ext.Extension;
import com.ixnodor.transform.design.app.ext.IAddin;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.app.ext.IMainWindow;
import com.ixnodor.transform.design.app.ext.IOutputTab;
import com.ixnodor.transform.design.app.ext.NoOpMainWindow;
import com.ixnodor.transform.design.ui.DesignerUIComponent;
import com.ixnodor.transform.util.IConfiguration;
import com.ixnodor.transform.util.MessageListener;
import com.ixnodor.transform.util.NoOpTaskDisplayer;
import com.ixnodor.transform.util.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IApplicationImpl implements IApplication {

    /**
     * The configuration is read from the component itself, while the two-argument constructor
     * accepts one supplied separately.
     */
    public static final IApplicationImpl create(DesignerComponent component) {
        return new IApplicationImpl(component, component.getConfig());
    }

    public IApplicationImpl(DesignerComponent component, IConfiguration config) {
        this.component = component;
        this.config = config;
        // This is the only place uicomponent is set, so a non-UI component leaves it null for the
        // object's whole life, and every UI-guarded method below relies on that.
        if (component instanceof DesignerUIComponent) {
            this.uicomponent = (DesignerUIComponent) component;
            mainWnd = new IMainWindowImpl((DesignerUIComponent) component, this);
        } else
            mainWnd = new NoOpMainWindow(component, this);
    }

    public DesignerTaskList getDesignerTaskList() {
        if (component != null)
            return component.getDesignerTaskList();
        // Each call builds a new empty list, so tasks added to it while no component is held are
        // not seen by later calls.
        return new DesignerTaskListImpl();
    }

    public IOutputTab getOutputTab() {
        return getMainWindow().getOutputTab();
    }

    public IMainWindow getMainWindow() {
        return mainWnd;
    }

    public IConfiguration getConfig() {
        return config;
    }

    public void exit() {
        // Only the configuration is saved here; the component and main window stay in place until
        // destroy is called.
        config.save();
    }

    public IDesignElement getRootElement() {
        if (uicomponent != null)
            return uicomponent.getRootElement();
        return null;
    }

    /**
     * Same as calling the two-argument form with child set to false; without a UI component the
     * count is 0.
     */
    public int validateElement(IDesignElement elm) {
        if (uicomponent != null)
            return uicomponent.validateElement(elm, false);
        return 0;
    }

    public int validateElement(IDesignElement elm, boolean child) {
        if (uicomponent != null)
            return uicomponent.validateElement(elm, child);
        return 0;
    }

    /**
     * The clean flag is passed through unchanged; without a UI component this still returns 0 and
     * validates nothing.
     */
    public int validateElement(IDesignElement elm, boolean child, boolean clean) {
        if (uicomponent != null)
            return uicomponent.validateElement(elm, child, clean);
        return 0;
    }

    public void clearValidations() {
        if (uicomponent != null)
            uicomponent.clearValidations();
    }

    public void addValidationTask(IDesignElement elm, List errors) {
        if (uicomponent != null)
            uicomponent.addValidationTask(elm, errors);
    }

    public int validateRootElement() {
        if (uicomponent != null)
            return uicomponent.validateRoot();
        return 0;
    }

    /**
     * Without a UI component nothing is validated or cleared, whatever clear is, and 0 is
     * returned.
     */
    public int validateRootElement(boolean clear) {
        if (uicomponent != null)
            return uicomponent.validateRoot(clear);
        return 0;
    }

    public boolean closeActiveElement() {
        if (uicomponent != null)
            return uicomponent.closeActiveElement();
        return false;
    }

    public IDesignElement open(String name) {
        if (uicomponent != null)
            return uicomponent.openElementByName(name);
        return null;
    }

    public boolean open(String name, String perspective) {
        if (uicomponent != null)
            return uicomponent.openElementByName(name, perspective);
        return false;
    }

    public boolean openEntity(String name) {
        return uicomponent.openEntity(name);
    }

    public boolean newEntity(String entityName) {
        return uicomponent.newEntity(entityName);
    }

    public DesignPerspective getPerspective(String name) {
        if (component != null)
            return component.getPerspective(name);
        return null;
    }

    public IAddin getAddin(String name) {
        if (component != null)
            return component.getAddin(name);
        return null;
    }

    public boolean check(String featureName) {
        if (component != null)
            return component.check(featureName);
        return false;
    }

    public MessageListener getMessageListener() {
        if (component != null)
            return component.getMessageListener();
        // Without a component a new console listener is made on every call, so listeners got this
        // way are not shared.
        return new ConsoleMessageListenerImpl();
    }

    public boolean isCommandLineMode() {
        // True exactly when no UI component is held, which also includes any time after destroy.
        if (uicomponent == null)
            return true;
        return false;
    }

    public void addExtensionPoint(Extension ext) {
        // Keyed by getName(), so adding a second extension with the same name replaces the first,
        // and an unknown name later looks up as null.
        extensions.put(ext.getName(), ext);
    }

    public Extension getExtensionPoint(String name) {
        return (Extension) extensions.get(name);
    }

    public IDesignElement openFileElement(FileElement elm, boolean open) {
        if (uicomponent != null)
            return uicomponent.openFileElement(elm, open);
        return null;
    }

    /**
     * Without a UI the task runs at once on the calling thread with a displayer that shows
     * nothing; any exception is printed and swallowed, so the caller cannot tell that it failed.
     */
    public void addBackgroundTask(Task task) {
        if (uicomponent != null)
            uicomponent.addBackgroundTask(task);
        else {
           try {
               task.run(new NoOpTaskDisplayer());
           } catch(Exception e) {
               e.printStackTrace();
           }
        }
    }

    public com.ixnodor.transform.design.app.ApplicationManager getApplicationManager() {
        // Returns the shared instance from the static accessor, whatever this object's component
        // is.
        return com.ixnodor.transform.design.app.ApplicationManager.getInstance();
    }

    public NotificationManager getNotificationManager() {
        // Unlike the task list and message listener, nothing is built as a fallback here, so
        // callers get null without a UI.
        if (uicomponent != null) return uicomponent.getNotificationManager();
        return null;
    }

    public Map getActiveMacros() {
        return component.getActiveMacros();
    }

    public void addApplicationListener(ApplicationListener l) {
        if (component != null)
            component.addApplicationListener(l);
    }

    public void removeApplicationListener(ApplicationListener l) {
        if (component != null)
            component.removeApplicationListener(l);
    }

    public List getPerspectives() {
        if (component != null)
            return component.getPerspectives();
        // A new empty list without a component, so the loop in getDesignElementPerspective simply
        // finds nothing.
        return new ArrayList();
    }

    /**
     * Walks up to the root ancestor, then asks each perspective in list order for its active
     * element name for that root; the first non-null answer wins. With perspectives [A, B] where
     * only B gives a name, B is returned; if neither does, or there is no root ancestor, the
     * result is null. Each entry is cast to DesignPerspectiveUI, so a perspective of any other
     * type throws ClassCastException.
     */
    public DesignPerspective getDesignElementPerspective(IDesignElement selElm) {
        IDesignElement rootAncestor = selElm.getRootAncestor();
        if (rootAncestor != null) {
            List /* <DesignPerspectiveUI> */ perspectives = getPerspectives();
            for (int i = 0; i < perspectives.size(); i++) {
                DesignPerspectiveUI perspective = (DesignPerspectiveUI) perspectives.get(i);
                String activeElementName = perspective.getActiveElementName(rootAncestor);
                if (activeElementName != null) return perspective;
            }
        } else
            return null;
        return null;
    }

    public void destroy() {
        if (mainWnd != null)
            mainWnd.destroy();
        // The main window is closed first; clearing the references then sends the guarded methods
        // to their fallbacks, while config and the extension map stay set.
        component = null;
        uicomponent = null;
    }

    private IMainWindow mainWnd;

    private IConfiguration config;

    /**
     * Package-private and null after destroy.
     */
    DesignerComponent component;

    /**
     * The same object as component when that is a UI component, otherwise null.
     */
    DesignerUIComponent uicomponent;

    /**
     * Raw map from extension name to Extension; values are cast on the way out.
     */
    private Map /* <String, Extension> */ extensions = new HashMap();

}
