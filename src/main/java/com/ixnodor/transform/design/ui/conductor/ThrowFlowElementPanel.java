/*
 * Property panel for a throw element, with one editable combo box of exception-typed variables.
 * setFlowElement must run before updateFlowElement, because it stores the element this panel then
 * edits. It fills the combo with the variables whose format is ExceptionFormat and selects the
 * element's current input variable. updateFlowElement turns the combo's text into a formula, sets
 * it as the element's input and registers that variable as an input of the model.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.ThrowFlowElement;
import com.ixnodor.transform.design.exception.ExceptionFormat;
import com.ixnodor.transform.swing.JComboBoxExt;
import com.ixnodor.transform.swing.TableLayout;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;

class ThrowFlowElementPanel extends AbstractServiceFlowElementPanel {


  JLabel srcLabel = new JLabel("Exception Variable");

  /**
   * Editable, so a name that is not in the offered list can be typed in and saved.
   */
  JComboBoxExt srcTextField = new JComboBoxExt();

  ThrowFlowElement throwFlowElement = null;

  public ThrowFlowElementPanel(ProcessMessageFlowModel model){
    super(model);
    try {
      initUI();
    }
    catch(Exception ex) {
      log.debug("Stack Trace : " + ex.getMessage(), ex);
    }
  }


  /**
   * The layout defines several rows, but only the first content row is used, for the label and the
   * combo.
   */
  void initUI(){
    double[][] tableLayoutInfo = {
      { 12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12},
      {12, TableLayout.PREFERRED, 20, TableLayout.PREFERRED, 20, TableLayout.PREFERRED, 12}
    };
    srcTextField.setEditable(true);

    setLayout(new TableLayout(tableLayoutInfo));
    add(srcLabel, "1, 1");
    add(srcTextField, "3, 1");
  }

  void updateVariableFields(){
    updateVariableField(srcTextField, getSourceVariableNames());
  }


  /**
   * Only variables of the ExceptionFormat type are offered as sources.
   */
  protected Object[] getSourceVariableNames(){
    return getExceptionVariableNames();
  }

  /**
   * A throw has no output, so there are no destination variables and no output type.
   */
  protected Object[] getDestinationVariableNames(){
    return new Object[0];
  }


  protected DesignerType getInputVariableType(){
    return getTransformExceptionFormat();
  }

  protected DesignerType getOutputVariableType(){
    return null;
  }

  private Object[] getExceptionVariableNames(){
    return getMessageVariableNames(ExceptionFormat.class);
  }
  public String getPanelName(){
    return "Throw Exception";
  }


  /**
   * The element must be a ThrowFlowElement or this cast throws ClassCastException. The combo model
   * is rebuilt on each call, so variables added since the last call are listed.
   */
  public void setFlowElement(FlowElement elm){
    throwFlowElement = (ThrowFlowElement)elm;
    srcTextField.setModel(new DefaultComboBoxModel(getSourceVariableNames()));
    srcTextField.setSelectedItem(throwFlowElement.getInputVariableName());
  }

  /**
   * Reads the combo's current text, typed or chosen, and always reports success without checking
   * that the name exists.
   */
  public boolean updateFlowElement() {
    throwFlowElement.setInput(toFormula(srcTextField.getSelectedText()));
    addInputVariable(throwFlowElement.getInputVariableName());
    if(model.getVariable(throwFlowElement.getInputVariableName()) == null){
      addInputVariable(throwFlowElement.getInputVariableName());
    }
    return true;
  }

}
