/*
 * Builds a horizontal window group named "Task Pane" holding a getting-started pane, an explorer
 * panel and a file explorer, and decides how the file explorer opens files. A path ending in
 * ".car", in any letter case, is opened as a design element through the designer panel. A
 * directory is opened as a desktop folder, and any other file is opened with the desktop's
 * document handler. initialize must be called separately to set up the getting-started pane.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.app.ext.IWindowGroup;
import com.ixnodor.transform.io.fs.FilePath;
import com.ixnodor.transform.swing.DesktopUtil;
import com.ixnodor.transform.swing.explorer.ExplorerActionHandler;

import java.io.File;
import javax.swing.SwingConstants;

public class TaskPanel extends AbstractWindowGroup implements IWindowGroup {
    ExplorerPanel explorerPanel;
    GettingStartedPane gettingStartedPane;
    DesignerFileExplorer fileExplorer = new DesignerFileExplorer();
    public static final String TASK_PANE = "Task Pane";

    public TaskPanel(final DesignerPanel designerPanel) {
        super(TASK_PANE, SwingConstants.HORIZONTAL);
        explorerPanel = new ExplorerPanel();
        gettingStartedPane = new GettingStartedPane(designerPanel);
        addWindow(gettingStartedPane.getWindowName(), "alt 0", gettingStartedPane);
        addWindow(explorerPanel.getWindowName(), "alt 1", explorerPanel);
        addWindow(fileExplorer.getWindowName(), null, fileExplorer);
        super.setPinned(false);
        fileExplorer.setExplorerActionHandler(new ExplorerActionHandler() {
            // Returns whether the open succeeded. For example, "/work/Flow.CAR" lowercases to a
            // ".car" suffix and goes to openElementByName, and a null result from that call
            // returns false.
            public boolean onFileOpen(FilePath filePath) {
                String path = filePath.getAbsolutePath();
                boolean isProjectFile = path.toLowerCase().endsWith(".car");
                if (isProjectFile) {
                    IDesignElement elm = designerPanel.openElementByName(path);
                    if (elm != null) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    // Only paths that are not ".car" files reach this check, and the result of the
                    // desktop call is passed back unchanged.
                    boolean value = new File(path).isDirectory();
                    if (value) {
                        return DesktopUtil.openFolder(path);
                    } else {
                        return DesktopUtil.openDocument(path);
                    }
                }
            }
        });
    }

    public ExplorerPanel getExplorerPanel() {
        return explorerPanel;
    }

    public void initialize() {
        gettingStartedPane.initialize();
    }
}
