/*
 * Shows a read-only panel for a project reference element, with the referenced file's name and
 * folder and two buttons. setDesignElement stores the element and fills both fields from its file
 * name. The buttons, a double click and the context menu actions all route to two private methods.
 * Each looks up the "Project" perspective through the designer context and delegates: Open goes to
 * openReferenceElementByName, and the new-window variant goes to onOpenReferencedCartridge. A
 * static onOpen lets code holding only an IApplication open a reference without a panel. In each
 * case the project passed on is the reference's nearest VolanteProject ancestor.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.VolanteProject;
import com.ixnodor.transform.design.VolanteProjectReferenceElement;
import com.ixnodor.transform.design.app.ext.IApplication;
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
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class VolanteProjectReferenceElementUI extends DesignElementUI {
    private VolanteProjectReferenceElement designElement;
    JTextField nameTextField = new JTextFieldExt(45);
    JTextField folderTextField = new JTextFieldExt(45);
    JButton jOpenButton = new JButton("Open");
    /**
     * Built in the constructor rather than here, unlike the other controls.
     */
    JButton jOpenNewButton ;

    public VolanteProjectReferenceElementUI() {
    	super();
    	// Must be assigned before jbInit, which adds this button to the layout and registers its
    	// listener; a null button would fail there.
    	jOpenNewButton=new JButton("Open in New Window");
        SwingUtils.setViewPanelProperties(this);
        jbInit();
    }

    private void jbInit() {
        // Seven columns: 12-pixel margins at each edge around a label, fill and trailing column.
        // The constraint "1,1, 5, 1" spans columns 1 to 5, so the name panel fills everything
        // between the margins on row 1, and the buttons do the same on row 3.
        double [][] tableLayoutInfoPanel =
        {{12, TableLayout.PREFERRED, 10, TableLayout.FILL, 10, TableLayout.PREFERRED, 12},
        {12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 2, TableLayout.FILL, 10, TableLayout.PREFERRED, 12}};
        TableLayout tableLayoutPanel = new TableLayout(tableLayoutInfoPanel);
        this.setLayout(tableLayoutPanel);
        JPanel namePanel =createNameDetailsPanel();
        namePanel.setOpaque(false);
        this.add(namePanel, "1,1, 5, 1");

        JPanel butPanel = new JPanel();
        butPanel.setOpaque(false);
        butPanel.setLayout(new EqualsLayout(SwingConstants.HORIZONTAL, 4, 10));
        butPanel.add(jOpenButton);
        butPanel.add(jOpenNewButton);
        this.add(butPanel, "1,3, 5, 3");
                
        jOpenButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onOpen();
            }
        });
        
        jOpenNewButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onOpenNew();
            }
        });
    }
    
    /**
     * A double click takes the same path as the Open button, opening with the cache and showing
     * the element in the tree.
     */
    public void onElementDoubleClicked() {
        onOpen();
    }

    /**
     * The cast assumes the designer's "Project" perspective instance is a
     * VolanteProjectPerspective; any other type throws ClassCastException.
     */
    private void onOpenNew() {
        DesignUIContext context = getContext();
        VolanteProjectPerspective projectPerspective = (VolanteProjectPerspective) context.getDesigner().getPerspectiveInstance("Project");
        projectPerspective.onOpenReferencedCartridge(designElement);
    }

    /**
     * Works without a panel: it reaches the perspective through IApplication.getPerspective
     * instead of the designer context. It always bypasses the cache, lets loadInProject decide
     * whether the element is shown in the tree, and returns whatever element the perspective
     * opened.
     */
    public static IDesignElement onOpen(IApplication application, VolanteProjectReferenceElement designElement, boolean loadInProject) {
        VolanteProjectPerspective projectPerspective = (VolanteProjectPerspective) application.getPerspective("Project");
        return projectPerspective.openReferenceElementByName(getProject(designElement), designElement, false, loadInProject);
    }
    
    private void onOpen() {
        DesignUIContext context = getContext();
        VolanteProjectPerspective projectPerspective = (VolanteProjectPerspective) context.getDesigner().getPerspectiveInstance("Project");
        // Uses the cache and shows the element in the tree; the returned element is discarded.
        projectPerspective.openReferenceElementByName(getProject(), designElement, true, true);
    }

    private JPanel createNameDetailsPanel() {
        JPanel nameDetailsPanel = new JPanel();

        int VG = 15;
        // Two label/field rows separated by VG (15 pixels), with a zero left edge because the
        // titled border supplies the inset.
        double[][] tableLayoutInfo =
        {{0, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12},
        {5, TableLayout.PREFERRED, VG, TableLayout.PREFERRED, 5}};
        nameDetailsPanel.setLayout(new TableLayout(tableLayoutInfo));

        nameDetailsPanel.add(new JLabel("Name"), "1, 1");
        nameDetailsPanel.add(nameTextField, "3, 1");

        nameDetailsPanel.add(new JLabel("Location"), "1, 3");
        nameDetailsPanel.add(folderTextField, "3, 3");

        // Both fields only display data derived from the file name, so the user cannot type into
        // them.
        nameTextField.setEditable(false);
        folderTextField.setEditable(false);
        nameDetailsPanel.setBorder(new CompoundBorder(new TitledBorder("File Details"), new EmptyBorder(5, 5, 5, 5)));
        return nameDetailsPanel;
    }

    protected boolean supportsChangeDetection() {
        return true;
    }

    protected void setDesignElement(IDesignElement designElement) {
        this.designElement = (VolanteProjectReferenceElement) designElement;
        // The two fields split one path. For example, "/work/refs/a.xml" shows "a.xml" as the name
        // and the absolute form of "/work/refs" as the location.
        String fileName = ((VolanteProjectReferenceElement) designElement).getFileName();
        nameTextField.setText(new File(fileName).getName());
        folderTextField.setText(new File(fileName).getParentFile().getAbsolutePath());
    }

    /**
     * This panel's own Open and Open in New Window actions come first, followed by a null entry
     * and then the inherited actions, combined through ArrayUtils.add.
     */
    public Action[] getContextMenuActions() {
        Action[] contextMenuActions = super.getContextMenuActions();
        // Despite its variable name, this action opens the element in place, the same as the Open
        // button; the instance initializer assigns its help id.
        ExtendedAction editAction = new ExtendedAction("Open", EmptyIcon.DEFAULT, (char) 0) {
            {
            	setHelpId("Open Element");
            }
            public void actionPerformed(ActionEvent e) {
                onOpen();
            }
        };
        ExtendedAction openAction = new ExtendedAction("Open in New Window", EmptyIcon.DEFAULT, (char) 0) {
            {
                setHelpId("Open in New Window");
            }
            public void actionPerformed(ActionEvent e) {
                onOpenNew();
            }
        };        
        Action[] ownActions = new Action[] {editAction, openAction, null};
        return (Action[]) ArrayUtils.add(ownActions, contextMenuActions);
    }
    
    private VolanteProject getProject() {
        return getProject(designElement);
    }
    
    /**
     * The cast assumes getAncestorElement returns either a VolanteProject or null for the
     * requested class.
     */
    private static VolanteProject getProject(VolanteProjectReferenceElement volanteProjectReferenceElement) {
        VolanteProject project = (VolanteProject) volanteProjectReferenceElement.getAncestorElement(VolanteProject.class);
        return project;
    }
}
