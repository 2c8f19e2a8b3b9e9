/*
 * A window that holds at most one property component at a time in its centre and is titled
 * "Properties" plus an optional display name. setPropertyPane replaces whatever is shown, and
 * removePropertyPane removes the component only if it is the one currently shown.
 * getPrimaryComponent returns the hosted component, or the window itself when it is empty.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.app.ext.IWindow;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.help.HelpManager;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JComponent;

public class PropertiesWindow extends AbstractWindow implements IWindow {
    public static final String PROPERTIES = "Properties";
    /**
     * The icon is loaded once per instance, when the field is initialised, with this object passed
     * to the loader.
     */
    Icon propertiesIcon = ImageUtils.getImage("/images/propertywindow.gif", this);
    private IApplication app;
    JComponent cmp;
    String displayName;

    public PropertiesWindow(IApplication app) {
        this.app = app;
        HelpManager.setHelpIdString(this, "Properties Window");
        SwingUtils.setViewPanelProperties(this);
        setLayout(new BorderLayout());
    }


    @Override
    public String getWindowName() {
        return PROPERTIES;
    }

    @Override
    public String getWindowTitle() {
        // Example: a displayName of "Table" gives "Properties - Table", and a null displayName
        // gives just "Properties".
        return PROPERTIES + (displayName != null ? " - " + displayName : "");
    }


    public void setPropertyPane(JComponent cmp) {
        setPropertyPane(cmp, null);
    }

    public void setPropertyPane(JComponent cmp, String displayName) {
        // Removing first keeps a single component in the centre slot; removePane also clears
        // displayName, which is set again below.
        removePane();

        this.cmp = cmp;
        // Passing null leaves the window empty, so this call also serves to clear it.
        if (cmp != null)
            add(cmp, BorderLayout.CENTER);

        this.displayName = displayName;
        updateTitle();

        // The child list changed after the window may already be on screen, so layout and painting
        // are refreshed.
        revalidate();
        repaint();
    }

    /**
     * Does nothing when no component is shown; otherwise it clears both the component and its
     * display name and refreshes the title.
     */
    private void removePane() {
        if (this.cmp != null) {
            remove(this.cmp);
            this.cmp = null;
            this.displayName = null;
            updateTitle();
            repaint();
        }
    }

    public void removePropertyPane(JComponent cmp) {
        // Compares by reference, so a caller holding a component that has already been replaced
        // cannot remove the newer one.
        if (this.cmp == cmp) {
            removePane();
        }
    }

    @Override
    public Icon getIcon() {
        return propertiesIcon;
    }

    public Component getPrimaryComponent() {
        if (cmp != null) {
            return cmp;
        } else
            return this;
    }

}
