/*
 * Adds the web forms designer to the host application's explorer context menu. init first checks a
 * license and stops if it is refused; in GUI mode it then registers a menu provider. For internal
 * messages, that provider offers an Add submenu whose action creates a WebFormDesigner named
 * "Default" and auto-maps the message's fields into it. The action then attaches the designer as
 * an aspect of the message and expands and selects it in the explorer. Removal deletes that aspect
 * from the selected message. The app and mainWindow fields are set in init and read by every later
 * handler.
 */
package com.ixnodor.transform.design.ui.webforms;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.ExternalMessage;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.app.ext.IAddin;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.app.ext.IExplorerWindow;
import com.ixnodor.transform.design.app.ext.IMainWindow;
import com.ixnodor.transform.design.ui.ComposerUtils;
import com.ixnodor.transform.design.ui.IDesignElementUI;
import com.ixnodor.transform.design.webforms.WebFormAutoMapper;
import com.ixnodor.transform.design.webforms.WebFormDesigner;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.PopupMenuAction;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class WebFormsDesignerAddin implements IAddin {

    protected static Log log = LogFactory.getLog(WebFormsDesignerAddin.class);

    public static final String LIC_NAME = "volante.composer.webforms designer";
    IApplication app;
    Frame frame;
    IMainWindow mainWindow;

    public boolean init(IApplication app) {
        this.app = app;
        // When the license check fails, init returns false before mainWindow is set, so no menus
        // are registered.
        if (!app.check(LIC_NAME)) {
            log.debug("Webforms not licensed");
            return false;
        }

        log.debug("Webforms licensed");
        mainWindow = app.getMainWindow();
        // Menus are added only when the application is not running in command-line mode.
        if (!app.isCommandLineMode()) {
            addMenus();
        }
        return true;
    }

    public void exit(IApplication app) {
    }

    /**
     * Menu action that runs onCreateWebFormDesigner, with its own icon and help topic.
     */
    class CreateWebFormDesignerAction extends ExtendedAction {

        CreateWebFormDesignerAction() {
            super("WebForms Designer", "/images/webforms.gif");
            setHelpId("Creating WebForms Designer");
        }

        public void actionPerformed(ActionEvent e) {
            onCreateWebFormDesigner();
        }

    }

    class RemoveWebFormDesignerAction extends AbstractAction {

        RemoveWebFormDesignerAction() {
            super("Remove WebForms Designer", ImageUtils.getImage("/images/webforms.gif", WebFormsDesignerAddin.class));
        }

        public void actionPerformed(ActionEvent e) {
            onRemoveWebFormDesigner();
        }

    }

    private void addMenus() {
        frame = mainWindow.getFrameWindow();
        // One action instance is shared across all menu requests, so its enabled state is reset
        // every time the menu is built.
        final Action createWebFormDesignerAction = new CreateWebFormDesignerAction();
        mainWindow.addContextActionProvider(new IMainWindow.ContextActionProvider() {
                                                @Override
                                                public Action[] getContextMenuActions(IDesignElement selElm, IDesignElementUI selElmUI) {
                                                    if (isWebSupportForElement(selElm)) {
                                                        // The action is enabled only when both the explorer
                                                        // node and the element are writable. For example,
                                                        // with a read-only node the Add menu still appears,
                                                        // but its entry is disabled.
                                                        boolean readOnly = mainWindow.getExplorerWindow().getSelectedNode().isReadOnly();
                                                        createWebFormDesignerAction.setEnabled(!readOnly && !selElm.isReadOnly());
                                                        PopupMenuAction addMenuAction = new PopupMenuAction("Add");
                                                        addMenuAction.add(createWebFormDesignerAction);
                                                        return new Action[]{addMenuAction, null};
                                                    } else {
                                                        // Returning null contributes no actions for elements
                                                        // that are not internal messages.
                                                        return null;
                                                    }
                                                }
                                            }
        );
    }

    /**
     * Only InternalMessage instances qualify, and the same test gates both creating and removing a
     * designer.
     */
    private boolean isWebSupportForElement(IDesignElement selElm) {
        return selElm instanceof InternalMessage;
    }

    Cartridge getActiveCartridge() {
        return ComposerUtils.getActiveCartridge(app);
    }

    void onCreateWebFormDesigner() {
        Cartridge cat = getActiveCartridge();
        // Without an active cartridge the command does nothing.
        if (cat != null) {
            IExplorerWindow explorer = mainWindow.getExplorerWindow();
            IDesignElement selElm = explorer.getSelectedElement();
            if (isWebSupportForElement(selElm)) {
                IMessage trade = (IMessage) selElm;
                WebFormDesigner webFormDesigner = createWebForm(trade);
                // Fields are auto-mapped before the designer is attached, using the designer's
                // parent. That parent is the message set in createWebForm, so setParent must run
                // before this call.
                WebFormAutoMapper.initializeFields(webFormDesigner.getWebFormUIDesignElement(), (IMessage) webFormDesigner.getParent(), true);
                trade.addAspect(webFormDesigner);
                // The node is refreshed after the aspect is added, so the new designer exists in
                // the tree before it is expanded and selected.
                explorer.updateNode(selElm, false);
                explorer.expand(webFormDesigner);
                explorer.select(webFormDesigner.getWebFormUIDesignElement());

            }
        }
    }

    private WebFormDesigner createWebForm(IMessage trade) {
        WebFormDesigner webFormDesigner = new WebFormDesigner((IDesignElement) trade, "Default");
        // The parent is set explicitly because onCreateWebFormDesigner reads it back through
        // getParent for auto-mapping.
        webFormDesigner.setParent((IDesignElement) trade);
        return webFormDesigner;
    }

    void onRemoveWebFormDesigner() {
        Cartridge cat = getActiveCartridge();
        if (cat != null) {
            IExplorerWindow explorer = mainWindow.getExplorerWindow();
            IDesignElement selElm = explorer.getSelectedElement();
            if (isWebSupportForElement(selElm)) {
                IMessage trade = (IMessage) selElm;
                if (trade instanceof ExternalMessage) {
                    trade.delete(trade.getAspect(WebFormDesigner.class));
                } else {
                    trade.delete(trade.getAspect(WebFormDesigner.class));
                }
                // The node is refreshed so the deleted designer no longer shows in the explorer.
                explorer.updateNode((IDesignElement) trade, false);
            }
        }
    }
}
