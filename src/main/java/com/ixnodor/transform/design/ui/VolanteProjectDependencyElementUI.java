/*
 * Displays a project dependency element as its file name and folder, plus a button that opens the
 * referenced project in a new window. setDesignElement fills the two fields from the element's
 * file name. The button and the "Open in New Window" context menu entry both call onOpenNew, which
 * passes the stored element to the Project perspective. onOpenNew therefore acts on whichever
 * element was set last.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.VolanteProject;
import com.ixnodor.transform.design.VolanteProjectDependencyElement;
import com.ixnodor.transform.swing.EqualsLayout;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.icon.EmptyIcon;
import com.ixnodor.transform.swing.text.JTextFieldExt;
import com.ixnodor.transform.util.ArrayUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class VolanteProjectDependencyElementUI extends DesignElementUI {
  /**
   * Assigned by setDesignElement; it is null until that call.
   */
  private VolanteProjectDependencyElement designElement;

  JTextField nameTextField = new JTextFieldExt(45);
  JTextField folderTextField = new JTextFieldExt(45);
  JButton jOpenNewButton = new JButton("Open in New Window");

  public VolanteProjectDependencyElementUI() {
    SwingUtils.setViewPanelProperties(this);
    jbInit();
  }

  protected boolean supportsChangeDetection() {
    return true;
  }

  private void jbInit() {
    double borderSize = 12;
    double VG = 10;
    double HG = 10;
    // The name panel and button bar fill rows 1 and 3 across columns 1 to 5; the remaining rows
    // are laid out but receive no components here.
    double[][] tableLayoutInfoPanel = {{borderSize, TableLayout.PREFERRED, HG, TableLayout.FILL, HG, TableLayout.PREFERRED, borderSize},
      {borderSize, TableLayout.PREFERRED, VG, TableLayout.PREFERRED, VG, TableLayout.PREFERRED, 2, TableLayout.FILL, VG, TableLayout.PREFERRED, borderSize}};
    TableLayout tableLayoutPanel = new TableLayout(tableLayoutInfoPanel);
    setLayout(tableLayoutPanel);

    JPanel namePanel = createNameDetailsPanel();
    namePanel.setOpaque(false);
    // The span "1,1, 5, 1" covers columns 1 through 5 of row 1, so the panel stretches over the
    // inner gaps and the right-hand column.
    add(namePanel, "1,1, 5, 1");

    JPanel butPanel = new JPanel();
    butPanel.setLayout(new EqualsLayout(0, 4, 10));
    butPanel.add(jOpenNewButton);
    add(butPanel, "1,3, 5, 3");

    jOpenNewButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onOpenNew();
      }
    });
  }

  private void onOpenNew() {
    DesignUIContext context = getContext();
    // The cast assumes the designer's "Project" perspective is a VolanteProjectPerspective; any
    // other type throws ClassCastException.
    VolanteProjectPerspective projectPerspective =
        (VolanteProjectPerspective) context.getDesigner().getPerspectiveInstance("Project");
    projectPerspective.onOpenReferencedProject(designElement);
  }


  private JPanel createNameDetailsPanel() {
    JPanel nameDetailsPanel = new JPanel();
    double VG = 15;
    double[][] tableLayoutInfo = {{0, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12}, {5, TableLayout.PREFERRED, VG, TableLayout.PREFERRED, 5}};
    nameDetailsPanel.setLayout(new TableLayout(tableLayoutInfo));
    nameDetailsPanel.add(new JLabel("Name"), "1,1");
    nameDetailsPanel.add(nameTextField, "3,1");
    nameDetailsPanel.add(new JLabel("Location"), "1,3");
    nameDetailsPanel.add(folderTextField, "3,3");
    // The fields are non-editable but still enabled, so their text can be selected and copied.
    nameTextField.setEditable(false);
    folderTextField.setEditable(false);

    nameDetailsPanel.setBorder(new CompoundBorder(new TitledBorder("File Details"), new EmptyBorder(5, 5, 5, 5)));
    return nameDetailsPanel;
  }

  /**
   * The element must be a VolanteProjectDependencyElement. A bare file name shows the absolute
   * path of the current directory as its folder. For example, "lib/a.prj" shows name
   * "a.prj" and the absolute path of "lib".
   */
  protected void setDesignElement(IDesignElement designElement) {
    // A different element type fails here with ClassCastException before either field changes.
    this.designElement = (VolanteProjectDependencyElement) designElement;

    String fileName = this.designElement.getFileName();
    nameTextField.setText(new File(fileName).getName());
    // getAbsoluteFile resolves a relative name against the working directory, so the parent used
    // here is found even for a bare file name.
    folderTextField.setText(new File(fileName).getAbsoluteFile().getParentFile().getAbsolutePath());
  }

  public Action[] getContextMenuActions() {
    Action[] contextMenuActions = super.getContextMenuActions();
    // The instance initializer sets the help id as the action is created.
    ExtendedAction openAction = new ExtendedAction("Open in New Window", EmptyIcon.DEFAULT, '\0') {
      {
        setHelpId("Open in New Window");
      }

      public void actionPerformed(ActionEvent e) {
        onOpenNew();
      }
    };
    // The trailing null acts as a separator before the inherited actions.
    Action[] actions = new Action[]{openAction, null};
    return (Action[]) ArrayUtils.add(actions, contextMenuActions);
  }

  private VolanteProject getProject() {
    VolanteProject project = (VolanteProject) designElement.getAncestorElement(VolanteProject.class);
    return project;
  }

}
