/*
 * Edits an exception link through a combo of the project's exception messages, an editable
 * destination-variable combo, and two check boxes for appending to the destination and for
 * including runtime exceptions. setLink loads the link into the widgets, and updateLink writes
 * them back. updateLink also registers the destination as a local variable in the flow model,
 * typed by the chosen message's normalized format. Changing the exception selection rebuilds the
 * destination choices for that message. The project scope is resolved in the constructor, and
 * setLink must run before updateLink, because both depend on that scope and on the stored link.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.ProjectScope;
import com.ixnodor.transform.design.conductor.ExceptionLink;
import com.ixnodor.transform.design.conductor.Link;
import com.ixnodor.transform.design.conductor.MessageFlowVariablesHelper;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.VariableScope;
import com.ixnodor.transform.design.ui.MessageTypeRenderer;
import com.ixnodor.transform.swing.JComboBoxExt;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

class ExceptionLinkPanel extends LinkPanel {
    static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui.conductor;");

    //UI
    JLabel messageLabel = new JLabel("Exception");
    /**
     * Holds IMessage items from the project's exception list, drawn by MessageTypeRenderer.
     * updateLink and getSelectedMessageVariableNames cast the selection back to IMessage.
     */
    JComboBox exceptionTextField = new JComboBox();
    private JComboBoxExt destinationTextField = new JComboBoxExt();
    JLabel destinationLabel = new JLabel("Destination Variable");
    /**
     * Stays null until setLink runs. updateLink and getOutputVariableType dereference it, so they
     * must not be called before setLink.
     */
    ExceptionLink exceptionLink = null;
    JCheckBox cascadeExceptions = new JCheckBox("Add to destination");
    JCheckBox runtimeExceptions = new JCheckBox("Include Runtime Exceptions");

    private ProcessMessageFlowModel model;
    private ProjectScope projectScope;

    public ExceptionLinkPanel(ProcessMessageFlowModel model, boolean readOnly) {
        this.model = model;

        setHelpId("Configuring Exception Link");
        // The Cartridge ancestor of the model's parent, cast to ProjectScope, supplies both the
        // exception list and message lookup by name.
        projectScope = (ProjectScope)model.getParent().getAncestorElement(Cartridge.class);
        // Any failure while building or locking the UI is only logged at debug level, so the panel
        // may be left partly built.
        try {
            initUI();
            setReadOnly(readOnly);
        } catch (Exception ex) {
            log.debug("Stack Trace : " + ex.getMessage(), ex);
        }
    }

    public void setReadOnly(boolean readOnly) {
        super.setReadOnly(readOnly);
        // Only true is passed on to SwingUtils. Calling this with false does not re-enable child
        // components here.
        if (readOnly) {
            SwingUtils.setReadOnly(this, true);
        }
    }

    void initUI() {
        // One preferred-width column sits between 12-pixel margins. The rows hold four preferred
        // cells (at indexes 1, 3, 5 and 7) separated by 10-pixel gaps, then a 20-pixel gap, a
        // preferred row at index 9 that initUI leaves empty, and a 12-pixel bottom edge.
        double layoutInfo[][] = {{12, TableLayout.PREFERRED, 12}, //cols
                                {12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 20, TableLayout.PREFERRED, 12}}; //rows

        cascadeExceptions.setOpaque(false);
        runtimeExceptions.setOpaque(false);
        exceptionTextField.setEditable(false);
        setMessageTypeRenderer(exceptionTextField);
        // Editable so the user can type a new variable name, which updateLink then adds to the
        // model.
        destinationTextField.setEditable(true);

        setLayout(new TableLayout(layoutInfo));

        String name = "Exception";
        JPanel serviceElementPanel = AbstractServiceFlowElementPanel.createServiceElementPanel(name, messageLabel, exceptionTextField);
        add(serviceElementPanel, "1, 1");

        //Input And Output panels
        JPanel inputOutputPanel = AbstractServiceFlowElementPanel.createInputOutputPanel(null, null, null, destinationLabel, destinationTextField, null);
        add(inputOutputPanel, "1, 3");

        add(createExceptionOptionsPanel(), "1, 5");
        add(createRuntimeExceptionsOptionsPanel(), "1, 7");

        // Each exception selection, including the programmatic one in setLink, refreshes the
        // destination choices for the newly selected message.
        exceptionTextField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateVariableFields();
            }
        });
    }

    private JPanel createExceptionOptionsPanel() {
        String description = "Select this option to append the exceptions thrown to the destination variable (if it already has some exceptions). Normal behavior is to assign to the destination variable.";
        return AbstractServiceFlowElementPanel.createExceptionOptionsPanel("Exception Output Options", cascadeExceptions, description);
    }

    private JPanel createRuntimeExceptionsOptionsPanel() {
        String runtimeDesc = "Select this option to also catch and handle runtime exceptions. Runtime exceptions are typically non-recoverable coding errors such as accessing a field which has null value.";
        return AbstractServiceFlowElementPanel.createExceptionOptionsPanel("Runtime Exceptions", runtimeExceptions, runtimeDesc);
    }

    void updateVariableFields() {
        updateVariableField(destinationTextField, getDestinationVariableNames(model));
    }

    /**
     * Captures the current text before swapping in the new model, then reselects it so a typed or
     * chosen name is not lost when the list changes.
     */
    void updateVariableField(JComboBoxExt variableField, Object[] variableNames) {
        Object oldSelection = variableField.getSelectedText();
        variableField.setModel(new DefaultComboBoxModel(variableNames));
        variableField.setSelectedItem(oldSelection);
    }

    protected Object[] getSourceVariableNames(ProcessMessageFlowModel model) {
        return new Object[0];
    }

    protected Object[] getDestinationVariableNames(ProcessMessageFlowModel model) {
        return getSelectedMessageVariableNames(model);
    }

    /**
     * The selection is null until the exception combo has items, so the helper may receive a null
     * message.
     */
    private Object[] getSelectedMessageVariableNames(ProcessMessageFlowModel model) {
        IMessage message = (IMessage)exceptionTextField.getSelectedItem();
        return MessageFlowVariablesHelper.getMessageVariableNames(model, message);
    }

    public String getDisplayName() {
        return "Exception Handler";
    }

    /**
     * Always true; the real checks and the user prompt happen in updateLink.
     */
    public boolean checkValid() throws IllegalStateException {
        return true;
    }

    /**
     * The combo models are filled before selecting, so the selections can match model entries.
     * Selecting the message fires the listener, which rebuilds the destination list for that
     * message. The stored variable name is applied afterwards.
     */
    public void setLink(Link elm) {
        exceptionLink = (ExceptionLink)elm;

        exceptionTextField.setModel(new DefaultComboBoxModel(getAvailableFormats().toArray()));

        destinationTextField.setModel(new DefaultComboBoxModel(getDestinationVariableNames(model)));

        IMessage message = getMessage(exceptionLink.getMessageName());
        exceptionTextField.setSelectedItem(message);
        destinationTextField.setSelectedItem(exceptionLink.getOutputVariableName());
        cascadeExceptions.setSelected(exceptionLink.isAppendToDestination());
        runtimeExceptions.setSelected(exceptionLink.isIncludeRuntimeExceptions());
    }

    /**
     * Returns false to keep the editor open: when adding the variable fails, or when the user
     * answers Yes to naming a missing variable. The message name is written first because
     * getOutputVariableType reads it back from the link. The output name is always overwritten,
     * even with empty text. The two option flags are saved only on the true path.
     */
    public boolean updateLink() {
        IMessage message = (IMessage)exceptionTextField.getSelectedItem();
        if (message != null) {
            exceptionLink.setMessageName(message.getMessageName());
        }

        exceptionLink.setOutputVariableName(destinationTextField.getSelectedText());
        String outputVariableName = exceptionLink.getOutputVariableName();
        if (outputVariableName != null && outputVariableName.length() > 0) {
            boolean status = AbstractServiceFlowElementPanel.addVariable(this.model, outputVariableName,
                    new DesignerType[] { getOutputVariableType() }, VariableScope.LOCAL, false, this, showPopupErrors());
            if (!status) {
                return false;
            }
        }
        else {
            int option = JOptionPane.showConfirmDialog(this,
                        "Exception output variable not specified.\nWould you like to specify the variable name?",
                        "Missing Variable Name",
                        JOptionPane.YES_NO_OPTION);
            if (option == JOptionPane.YES_OPTION) {
                return false;
            }
        }
        exceptionLink.setAppendToDestination(cascadeExceptions.isSelected());
        exceptionLink.setIncludeRuntimeExceptions(runtimeExceptions.isSelected());

        return true;
    }

    /**
     * Errors pop up only when the panel is hosted inside a Dialog.
     */
    protected boolean showPopupErrors() {
        if (SwingUtilities.getAncestorOfClass(Dialog.class, this) != null) {
            return true;
        }
        return false;
    }

    /**
     * Nothing to do here, because updateLink already writes every value into the link.
     */
    public boolean save() {
        return true;
    }

    protected Object getInputVariableType() {
        return null;
    }

    /**
     * Resolves the message from the link's stored name rather than the combo, so updateLink sets
     * that name before asking. Returns null when the name does not resolve.
     */
    protected DesignerType getOutputVariableType() {
        IMessage message = getMessage(exceptionLink.getMessageName());
        if (message != null) {
            return message.getMessageStructure().getNormalizedFormat();
        }
        return null;
    }

    private List getAvailableFormats() {
        return projectScope.getExceptions();
    }

    protected IMessage getMessage(String name) {
        return projectScope.getMessage(name);
    }

    protected void setMessageTypeRenderer(JComboBox combo) {
        combo.setRenderer(new MessageTypeRenderer());
    }

}
