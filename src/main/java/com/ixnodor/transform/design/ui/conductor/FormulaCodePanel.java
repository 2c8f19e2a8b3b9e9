/*
 * Abstract base for property panels that edit formula code. The constructor builds an
 * EditFormulaPanel from the root model's formula design context, hides its source panels, adds
 * formula support to its inner text field, lays it out and applies the editor's read-only state.
 * The static factories build stand-alone formula text areas or fields for the same root model.
 * updateModified lets subclasses report a change only when the code text actually differs.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.formula.ui.EditFormulaPanel;
import com.ixnodor.transform.design.formula.ui.EnhancedFormulaTextArea;
import com.ixnodor.transform.design.formula.ui.FormulaTextArea;
import com.ixnodor.transform.design.ui.FormulaDesignContextProvider;
import com.ixnodor.transform.design.ui.table.ElipsisTextField;
import com.ixnodor.transform.design.ui.table.FormulaEditorHelper;
import com.ixnodor.transform.swing.text.TextEditComponent;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

public abstract class FormulaCodePanel extends FlowElementPanel {

    protected static Log log = LogFactory.getLog(FormulaCodePanel.class);
    EditFormulaPanel codeTextField;
    JLabel codeLabel = new JLabel("Formula Code");
    private FlowEditor flowEditor;
    /**
     * Read once from the editor in the constructor; later changes to the editor's read-only state
     * are not seen.
     */
    boolean readOnly = false;

    public FormulaCodePanel(FlowEditor flowEditor) {
        this.flowEditor = flowEditor;
        readOnly = flowEditor.isReadOnly();
        ProcessMessageFlowModel root = flowEditor.getRootModel();
        codeTextField = createFormulaPanel(root);
        codeTextField.setShowSourcePanels( false);
        TextEditComponent field = codeTextField.getFormulaTextPanel().getEditFormulaField();
        FormulaEditorHelper.enableFormulaSupport( ( JComponent) field, root.getFormulaDesignContextProvider());
        // A failure in layout is only logged at debug level, so the panel is still constructed and
        // read-only is still applied.
        try {
            initUI();
        } catch (Exception ex) {
            log.debug("Stack Trace : " + ex.getMessage(), ex);
        }
        if( readOnly){
            codeTextField.setReadOnly( readOnly);
        }
    }

    public FlowEditor getFlowEditor() {
        return flowEditor;
    }

    /**
     * Both the old code and the current text go through StringUtils.fixEmpty before they are
     * compared, and the modified event fires only when the results differ.
     */
    protected void updateModified(
            String oldCode) {
        if (!StringUtils.equals(StringUtils.fixEmpty(oldCode), StringUtils.fixEmpty(codeTextField.getText() ) ) )
            fireDesignElementModified();
    }

    void initUI() {
        setLayout(new MigLayout("fill, ins 0"));
        add( codeTextField,"wrap, grow");
    }

    public String getPanelName() {
        return "Code";
    }

    public static FormulaTextArea createFormulaTextArea(FlowEditor viewProvider) {
        ProcessMessageFlowModel root = viewProvider.getRootModel();
        return createFormulaTextArea(root);
    }

    public static FormulaTextArea createFormulaTextArea(ProcessMessageFlowModel root) {
        return createFormulaTextArea(root, false);
    }

    public static FormulaTextArea createFormulaTextField(ProcessMessageFlowModel root) {
        return createFormulaTextArea(root, true);
    }

    /**
     * When field is true an ElipsisTextField is built, otherwise an EnhancedFormulaTextArea. Both
     * get syntax checking and formula support from the same root context.
     */
    public static FormulaTextArea createFormulaTextArea(ProcessMessageFlowModel root, boolean field) {
        FormulaDesignContextProvider source = root.getFormulaDesignContextProvider();
        EnhancedFormulaTextArea formulaTextArea;
        if (field)
            formulaTextArea = new ElipsisTextField(source.getFormulaDesignContext(), true);
        else
            formulaTextArea = new EnhancedFormulaTextArea(source.getFormulaDesignContext(), true);

        formulaTextArea.enableSyntaxChecking(true);

        FormulaEditorHelper.enableFormulaSupport(formulaTextArea, source);

        return formulaTextArea;
    }

    /**
     * Starts the panel with empty text; callers fill in the code later.
     */
    public static EditFormulaPanel createFormulaPanel(ProcessMessageFlowModel root) {
        FormulaDesignContextProvider source = root.getFormulaDesignContextProvider();
        EditFormulaPanel formulaTextArea;
        formulaTextArea = new EditFormulaPanel(source.getFormulaDesignContext(), "");
        return formulaTextArea;
    }
}
