/*
 * Gives project folders an icon and a context menu based on the folder type that the enclosing
 * VolanteProjectDirectoryRoot reports for them. The menu has an entry that creates a new cartridge
 * in the folder and a "Configure Folder As" submenu with one checkable entry per folder type.
 * Choosing a type records it on the root and then refreshes the folder's node. The actions read
 * directoryDesignElement and look up the root when they run, not when the menu is built.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.DirectoryDesignElement;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.VolanteProject;
import com.ixnodor.transform.design.VolanteProjectDirectory;
import com.ixnodor.transform.design.VolanteProjectDirectoryRoot;
import com.ixnodor.transform.design.app.DesignPerspectiveUI;
import com.ixnodor.transform.design.app.ext.IExplorerWindow;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.PopupMenuAction;
import com.ixnodor.transform.util.ArrayUtils;
import com.ixnodor.transform.util.StringUtils;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JOptionPane;

public class VolanteProjectDirectoryElementUI extends DirectoryDesignElementUI {
  private Icon sourceIcon = ImageUtils.getImage("/images/sourcefolder.gif", this);
  private Icon testIcon = ImageUtils.loadMergeIcon("/images/testfolder.gif", this);
  private Icon excludedIcon = ImageUtils.getImage("/images/excludedfolder.gif", this);
  private Icon samplesIcon = ImageUtils.getImage("/images/testsamplesfolder.png", this);

  @Override
  public Icon getIcon(IDesignElement elm) {
    // Any element that is not a DirectoryDesignElement throws ClassCastException.
    DirectoryDesignElement directoryDesignElement = (DirectoryDesignElement) elm;
    VolanteProjectDirectoryRoot projectRoot = (VolanteProjectDirectoryRoot) directoryDesignElement.getAncestorElement(VolanteProjectDirectoryRoot.class);
    String type = projectRoot.getProjectDirectoryTypeIncludeAncestor(directoryDesignElement);
    return getDirectoryTypeIcon(type);
  }

  /**
   * Only the exact, case-sensitive names Source, Test, Excluded and Samples have icons; any other
   * value, including null, returns null.
   */
  private Icon getDirectoryTypeIcon(String type) {
    if ("Source".equals(type)) {
      return sourceIcon;
    }
    if ("Test".equals(type)) {
      return testIcon;
    }
    if ("Excluded".equals(type)) {
      return excludedIcon;
    }
    if ("Samples".equals(type)) {
      return samplesIcon;
    }
    return null;
  }

  public Action[] getContextMenuActions() {
    Action[] contextMenuActions = super.getContextMenuActions();
    List actions = new ArrayList();

    // actionPerformed casts the folder to VolanteProjectDirectory, so it works only for folders of
    // that type.
    class AddNewAction extends ExtendedAction {
      AddNewAction(String label) {
        super(label, "/images/cartridge.gif");
        setDescription("Create a new cartridge");
        setHelpId("Create a new Cartridge");
      }

      public void actionPerformed(ActionEvent e) {
        VolanteProjectPerspective projectPerspective =
            (VolanteProjectPerspective) getContext().getDesigner().getPerspectiveInstance("Project");
        DesignPerspectiveUI cartPerspective =
            (DesignPerspectiveUI) getContext().getDesigner().getPerspectiveInstance("Cartridge");

        projectPerspective.onCreateElement(cartPerspective, cartPerspective.getEntity("Cartridge"), (VolanteProjectDirectory) directoryDesignElement);
      }
    }

    actions.add(new AddNewAction("New Cartridge"));
    // The null entry separates the create entry from the configure submenu.
    actions.add(null);

    VolanteProjectDirectoryRoot projectDirectoryRoot = getProjectDirectoryRoot();
    PopupMenuAction configureAction = new PopupMenuAction("Configure Folder As");
    // Each type yields one submenu entry, built in the order getTypes returns them.
    String[] types = VolanteProjectDirectoryRoot.ProjectDirectory.getTypes();
    String projectDirectoryType = projectDirectoryRoot.getProjectDirectoryTypeIncludeAncestor(directoryDesignElement);

    for (int i = 0, size = types.length; i < size; i++) {
      String type = types[i];
      class ConfigureFolderAction extends ExtendedAction {
        private String type;

        ConfigureFolderAction(String type, String name) {
          super(name, getDirectoryTypeIcon(type), '\0');
          this.type = type;
          setDescription(name + " folder from Project");
          setHelpId(name + " from Project");
          setChecked(true);
        }

        /**
         * A folder whose parent is the project itself counts as the project's root folder and is
         * refused with an error dialog instead of being retyped.
         */
        public void actionPerformed(ActionEvent e) {
          IDesignElement parentElm = directoryDesignElement.getParent();
          if (parentElm instanceof VolanteProject) {
            JOptionPane.showMessageDialog(getFrame(), "Cannot exclude/include the root folder of a project.",
                "Exclude Error", JOptionPane.ERROR_MESSAGE);
          } else {
            getProjectDirectoryRoot().addFolderType(directoryDesignElement.getFileName(), type);
            updateNodesAfterIncludeExclude();
          }
        }
      }
      // The capitalised type fills the constructor's type slot, so it selects the icon and is the
      // value addFolderType records. The raw type becomes the visible label.
      ConfigureFolderAction configureFolderAction = new ConfigureFolderAction(StringUtils.capitalizeFirst(type), type);
      // Only the entry whose raw type equals the folder's current type ends up selected and
      // checked; this overrides the setChecked(true) in the constructor.
      boolean thisType = type.equals(projectDirectoryType);
      configureFolderAction.setSelected(thisType);
      configureFolderAction.setChecked(thisType);
      configureAction.add(configureFolderAction);
    }
    actions.add(configureAction);
    Action[] newActions = (Action[]) actions.toArray(new Action[actions.size()]);
    // The created entries come first, followed by the menu actions of the superclass.
    return (Action[]) ArrayUtils.add(newActions, contextMenuActions);
  }

  private void updateNodesAfterIncludeExclude() {
    // The modified event fires for every change, but the explorer node is refreshed only when the
    // parent is also a VolanteProjectDirectory.
    fireDesignElementModified();
    IDesignElement parentElm = directoryDesignElement.getParent();
    if (parentElm instanceof VolanteProjectDirectory) {
      VolanteProjectDirectory directory = (VolanteProjectDirectory) parentElm;
      IExplorerWindow explorerWindow = getContext().getApplication().getMainWindow().getExplorerWindow();
      explorerWindow.updateNode(directoryDesignElement, false);
    }
  }

  private VolanteProject getProject() {
    VolanteProject project = (VolanteProject) directoryDesignElement.getAncestorElement(VolanteProject.class);
    return project;
  }

  /**
   * Looked up on every call, so each action uses the root of the folder at the moment it fires.
   */
  private VolanteProjectDirectoryRoot getProjectDirectoryRoot() {
    VolanteProjectDirectoryRoot project = (VolanteProjectDirectoryRoot) directoryDesignElement.getAncestorElement(VolanteProjectDirectoryRoot.class);
    return project;
  }

}
