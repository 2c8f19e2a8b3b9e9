/*
 * Editing panel for a web-form designer element: a titled box holds its name, and a wrapping text
 * area below holds its description. setDesignElement copies the element's name and description
 * into the widgets and applies the read-only state, and updateDesignElement writes the widget text
 * back to the same element, so the first must run before the second. The context menu adds two
 * actions that rebuild the form's fields from the parent message. Searching goes through
 * SearchHelper, with a search definition read from a class-path resource.
 */
package com.ixnodor.transform.design.ui.webforms;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.ui.DesignElementUI;
import com.ixnodor.transform.design.ui.SearchHelper;
import com.ixnodor.transform.design.ui.find.FindProperties;
import com.ixnodor.transform.design.webforms.WebFormAutoMapper;
import com.ixnodor.transform.design.webforms.WebFormDesigner;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.icon.EmptyIcon;
import com.ixnodor.transform.swing.text.JTextAreaExt;
import com.ixnodor.transform.util.ArrayUtils;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.InputStream;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class WebFormDesignerUI extends DesignElementUI {

    /**
     * Element set by setDesignElement; the menu actions and updateDesignElement all read it.
     */
    WebFormDesigner webFormDesigner;
    final JLabel nameLabel = new JLabel("Name");
    JTextField nameTextField = new JTextField(25);
    private JLabel descriptionLabel = new JLabel("Description");
    JTextArea jDescriptionTextArea = new JTextAreaExt();
    /**
     * Resource name resolved relative to this class's package by getFindXML.
     */
    public final static String WEBFORMS_UI_SEARCH_XML = "WebFormsUISearch.xml";

    public WebFormDesignerUI() {
        SwingUtils.setViewPanelProperties(this);
        initUI();
    }

    private void initUI() {
        JPanel formatPanel = createFormatPane();
        // Sizes for one column and then the rows: 12-pixel margins round a single FILL column, and
        // rows for the details box, a 10-pixel gap, the description label, a 2-pixel gap and the
        // FILL description area.
        double[][] tableLayoutInfo = {
            {12,
                TableLayout.FILL,
                12},
            {12,
                TableLayout.PREFERRED,
                10,
                TableLayout.PREFERRED,
                2,
                TableLayout.FILL,
                12},
        };
        formatPanel.setOpaque(false);
        TableLayout tableLayout = new TableLayout(tableLayoutInfo);
        this.setLayout(tableLayout);
        JScrollPane descriptionScrollPane = new JScrollPane(jDescriptionTextArea);
        jDescriptionTextArea.setMargin(new Insets(2, 2, 2, 2));
        jDescriptionTextArea.setLineWrap(true);
        jDescriptionTextArea.setWrapStyleWord(true);
        // Cells are "column, row". The description pane sits in row 5, the FILL row, so it takes
        // all spare height below the form details and label.
        this.add(formatPanel, "1, 1");
        this.add(descriptionLabel, "1, 3");
        this.add(descriptionScrollPane, "1, 5");
        // The name field is bound to the "Name" property, and both widgets are registered with
        // addModificationListener; supportsChangeDetection returns true for this panel.
        bindNameProperty(nameTextField, "Name");
        addModificationListener(nameTextField);
        addModificationListener(jDescriptionTextArea);
    }

    JPanel createFormatPane() {
        JPanel propertiesPane = new JPanel();
        int VG = 15;
        // Column 1 holds the label and column 3 the text field after a 10-pixel gap; column 3 is
        // sized PREFERRED, so spare width goes to the FILL column after it. Rows use VG, 15
        // pixels, as spacing, but only row 1 is filled here.
        double[][] tableLayoutInfo = {
            {0,
                TableLayout.PREFERRED,
                10,
                TableLayout.PREFERRED,
                TableLayout.FILL,
                0},
            {0,
                TableLayout.PREFERRED,
                VG,
                TableLayout.PREFERRED,
                VG,
                TableLayout.FILL,
                0},
        };
        TableLayout tableLayout = new TableLayout(tableLayoutInfo);
        propertiesPane.setLayout(tableLayout);
        propertiesPane.add(nameLabel, "1, 1");
        propertiesPane.add(nameTextField, "3, 1");
        propertiesPane.setBorder(new CompoundBorder(
            new TitledBorder("Web Form Details"),
            new EmptyBorder(5, 5, 5, 5)));
        return propertiesPane;
    }

    protected boolean supportsChangeDetection() {
        return true;
    }

    protected void setDesignElement(IDesignElement designElement) {
        // The cast throws ClassCastException if the element is not a WebFormDesigner.
        webFormDesigner = (WebFormDesigner) designElement;

        nameTextField.setText(webFormDesigner.getName());
        jDescriptionTextArea.setText(webFormDesigner.getDescription());
        // Read-only state is applied over the whole panel after the text has been set.
        SwingUtils.setReadOnly(this, isReadOnly());
    }

    public boolean updateDesignElement() {
        // Always returns true; no value is checked before it is written.
        webFormDesigner.setName(nameTextField.getText());
        webFormDesigner.setDescription(jDescriptionTextArea.getText());
        return true;
    }

    @Override
    public Action[] getContextMenuActions() {
        // Both actions call WebFormAutoMapper.initializeFields on the form's UI element with the
        // parent message; the last argument is false here and true in the reinitialize action, the
        // only difference between them. Each then fires a modification event, and the cast throws
        // ClassCastException if the parent is not an IMessage.
        AbstractAction updateAction = new ExtendedAction("Update from Message", EmptyIcon.DEFAULT, (char) 0) {
            {
                setHelpId("Updating WebForm");
            }

            public void actionPerformed(ActionEvent e) {
                WebFormAutoMapper.initializeFields(webFormDesigner.getWebFormUIDesignElement(),
                                                   (IMessage) webFormDesigner.getParent(), false);
                fireDesignElementModified();
            }
        };

        AbstractAction reinitializeAction = new ExtendedAction("Reinitialize from Message", EmptyIcon.DEFAULT, (char) 0) {
            {
                setHelpId("Reinitializing WebForm");
            }

            public void actionPerformed(ActionEvent e) {
                WebFormAutoMapper.initializeFields(webFormDesigner.getWebFormUIDesignElement(),
                                                   (IMessage) webFormDesigner.getParent(), true);
                fireDesignElementModified();
            }
        };
        // Both actions are disabled when the panel is read-only, and they are appended after the
        // base class actions.
        boolean readOnly = isReadOnly();
        updateAction.setEnabled(!readOnly);
        reinitializeAction.setEnabled(!readOnly);
        Action[] actions = new Action[]{updateAction, reinitializeAction};
        return (Action[]) ArrayUtils.add(super.getContextMenuActions(), actions);
    }

    public InputStream getFindXML() {
        // Returns null if the resource is not found, as Class.getResourceAsStream does.
        return WebFormDesignerUI.class.getResourceAsStream(WEBFORMS_UI_SEARCH_XML);
    }

    public boolean find(FindProperties propertiesMap) {
        if (SearchHelper.find(this, propertiesMap)) {
            return true;
        }
        return false;
    }
}
