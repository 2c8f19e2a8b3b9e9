/*
 * Provides the "Exception Mapping" property panel for a map exception flow element. setFlowElement
 * loads the element's mapping name, its input and output variables, its direction and its append
 * flag into the controls. updateFlowElement writes them back, warns when the mapping name does not
 * resolve and registers the variables. Both variable lists hold only variables of the exception
 * format. They are refreshed whenever the mapping field fires an action. setFlowElement must run
 * before updateFlowElement, because transformElm stays null until then.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.MessageMapping;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.MapExceptionFlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.exception.ExceptionFormat;
import com.ixnodor.transform.swing.JComboBoxExt;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

class MapExceptionFlowElementPanel extends AbstractServiceFlowElementPanel {

    static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui.conductor;");
    JLabel                       internalFormatMappingLabel;
    MessageMappingTextField      messagemappingTextField;
    JLabel                       sourceLabel;
    JLabel                       sourceDesc;
    JComboBoxExt                 sourceTextField;
    JLabel                       destinationLabel;
    JLabel                       destinationDesc;
    JComboBoxExt                 destinationTextField;
    /**
     * This element is set by setFlowElement and is read and written by updateFlowElement.
     */
    MapExceptionFlowElement      transformElm;
    JRadioButton                 sourceToDest;
    JRadioButton                 destToSource;

    /**
     * When checked, the transformed exceptions are appended to the destination variable instead of
     * replacing its value.
     */
    JCheckBox                    appendExceptions;

    public MapExceptionFlowElementPanel(ProcessMessageFlowModel model) {
        super(model);
        this.internalFormatMappingLabel = new JLabel("Message Mapping");
        this.messagemappingTextField = new MessageMappingTextField(this);
        this.sourceLabel = new JLabel("Input Exception");
        this.sourceDesc = new JLabel("");
        this.sourceTextField = new JComboBoxExt();
        this.destinationLabel = new JLabel("Transformed Exception");
        this.destinationDesc = new JLabel("");
        this.destinationTextField = new JComboBoxExt();
        this.transformElm = null;
        this.sourceToDest = new JRadioButton("Convert exception in source message to destination form");
        this.destToSource = new JRadioButton("Convert exception in destination message to source form");
        this.appendExceptions = new JCheckBox("Add to destination");

        // If building the UI fails, the exception is only logged at debug level and the
        // constructor still finishes. This can leave a partly built panel.
        try {
            initUI();
        }
        catch (Exception ex) {
            log.debug("Stack Trace : " + ex.getMessage(), ex);
        }
        // The listeners are registered after initUI, so the selection defaults set while building
        // do not count as modifications.
        this.addModificationListener(this.messagemappingTextField);
        this.addModificationListener(this.sourceTextField);
        this.addModificationListener(this.destinationTextField);
        this.addModificationListener(this.sourceToDest);
        this.addModificationListener(this.destToSource);
        this.addModificationListener(this.appendExceptions);
    }

    void initUI() {
        appendExceptions.setOpaque(false);
        sourceToDest.setOpaque(false);
        destToSource.setOpaque(false);
        // The button group makes the two direction buttons exclusive. Source-to-destination is the
        // default until setFlowElement applies the element's value.
        ButtonGroup bg = new ButtonGroup();
        bg.add(sourceToDest);
        bg.add(destToSource);
        sourceToDest.setSelected(true);

        // The column gets 12-pixel margins. The rows alternate preferred-size sections with
        // 10-pixel gaps, and the sections sit at rows 1, 3 and 5.
        double[][] ServiceFlowElementPanelLayout = {
                { 12, TableLayout.FILL, 12 },
                { 12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, 12 } };
        // The variable combos are editable, so users can type a variable name that is not in the
        // list. updateFlowElement reads the typed text through getSelectedText.
        this.sourceTextField.setEditable(true);
        this.destinationTextField.setEditable(true);
        setLayout(new TableLayout(ServiceFlowElementPanelLayout));
        JPanel serviceElementPanel = createServiceElementPanel("Mapping", this.internalFormatMappingLabel, this.messagemappingTextField);

        // The direction radio buttons are placed inside the mapping section, so they sit with the
        // mapping choice rather than in a section of their own.
        serviceElementPanel.add(this.createConversionOptionsPanel(), "1, 3, 5, 1");

        this.add(serviceElementPanel, "1, 1");
        JPanel inputOutputPanel = createInputOutputPanel(this.sourceLabel, this.sourceTextField, this.sourceDesc, this.destinationLabel,
                this.destinationTextField, this.destinationDesc);

        this.add(inputOutputPanel, "1, 3");
        this.add(createExceptionOptionsPanel(), "1, 5");

        // Choosing a different mapping refreshes both variable lists.
        this.messagemappingTextField.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                updateVariableFields();
            }
        });

    }

    private JPanel createConversionOptionsPanel () {
        JPanel checkPanel = new JPanel(new GridLayout(2, 1));
        checkPanel.setOpaque(false);
        checkPanel.add(sourceToDest);
        checkPanel.add(destToSource);
        return checkPanel;
    }

    private JPanel createExceptionOptionsPanel () {
        String description = "Select this option to append the transformed exceptions to the destination variable (if it already has some exceptions)."
            + " Normal behavior is to assign to the destination variable.";
        return createExceptionOptionsPanel("Output Options", appendExceptions, description);
    }

    public String getPanelName() {
        return "Exception Mapping";
    }

    /**
     * The casts require a MapExceptionFlowElement. The combo models are rebuilt before the saved
     * values are selected, so each saved name is matched against current lists.
     */
    public void setFlowElement(FlowElement elm) {
        this.transformElm = (MapExceptionFlowElement) elm;
        this.messagemappingTextField.setModel(new DefaultComboBoxModel(getAvailableFormats()));
        this.sourceTextField.setModel(new DefaultComboBoxModel(getSourceVariableNames()));
        this.destinationTextField.setModel(new DefaultComboBoxModel(getDestinationVariableNames()));
        this.messagemappingTextField.setSelectedMessageMappingText(transformElm.getMessageMappingName());
        this.sourceTextField.setSelectedItem(transformElm.getInputVariableName());
        this.destinationTextField.setSelectedItem(transformElm.getOutputVariableName());
        this.sourceToDest.setSelected(transformElm.isSourceToDestination());
        // Both buttons are set explicitly from the one flag, which keeps the pair consistent
        // whichever one the element selects.
        this.destToSource.setSelected(!transformElm.isSourceToDestination());
        this.appendExceptions.setSelected(transformElm.isAppendToDestination());
        updateVariableFields();
    }

    void updateVariableFields () {
        updateVariableField(sourceTextField, getSourceVariableNames());
        updateVariableField(destinationTextField, getDestinationVariableNames());
    }

    /**
     * The destination and the source both list exception-format variables. This matches
     * getInputVariableType and getOutputVariableType, which both return the transform exception
     * format.
     */
    protected Object[] getDestinationVariableNames () {
        return getMessageVariableNames(ExceptionFormat.class);
    }

    protected Object[] getSourceVariableNames () {
        return getExceptionVariableNames();
    }

    private Object[] getExceptionVariableNames () {
        return getMessageVariableNames(ExceptionFormat.class);
    }

    /**
     * The element's fields are written before any check, so a false return from this method still
     * leaves them updated. A false return keeps the user on the panel.
     */
    public boolean updateFlowElement() {
        this.transformElm.setMessageMappingName(this.messagemappingTextField.getSelectedMessageMappingText());
        this.transformElm.setInput(this.toFormula(sourceTextField.getSelectedText()));
        this.transformElm.setOutput(this.toFormula(destinationTextField.getSelectedText()));
        this.transformElm.setSourceToDestination(sourceToDest.isSelected());
        this.transformElm.setAppendToDestination(appendExceptions.isSelected());

        // The prompt appears only when showPopupErrors returns true and the stored mapping name
        // resolves to no mapping. For example, a typed name with no matching mapping gives null
        // here.
        if (showPopupErrors() && this.getMessageMappingSupportFormula(this.transformElm.getMessageMappingName()) == null) {
            int ops = JOptionPane.showConfirmDialog(this,
                    "Message Mapping that you selected is not valid.\nWould you like to proceed?", "Warning", JOptionPane.YES_NO_OPTION);
            // Choosing No or closing the dialog returns focus to the mapping field and rejects the
            // update. Only Yes lets the invalid mapping through.
            if (ops != JOptionPane.YES_OPTION) {
                this.messagemappingTextField.requestFocus();
                return false;
            }

        }
        // If addVariables fails, the update is rejected as well.
        if (!addVariables(transformElm)) { return false; };

        return true;
    }

    protected DesignerType getInputVariableType () {
        return getTransformExceptionFormat();
    }

    protected DesignerType getOutputVariableType() {
        return getTransformExceptionFormat();
    }

    /**
     * Vector(Collection) copies the mapping list, so the combo model never shares the list
     * returned by getMessageMappings.
     */
    protected Vector getAvailableFormats() {
        List mappings = getMessageMappings();
        return new Vector(mappings);
    }

    /**
     * Returns the message mapping with the given name.
     * 
     * @param name Name of the message mapping
     * @return the message mapping, or null if none matches
     */
    protected MessageMapping getAvailableFormat (String name) {
        MessageMapping spiced = getMessageMappingSupportFormula(name);
        return spiced;
    }
}
