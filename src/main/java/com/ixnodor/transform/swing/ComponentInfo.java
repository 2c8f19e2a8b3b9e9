/*
 * Holds what is needed to show one input field: its component, label, required flag, an optional
 * auxiliary button, a type string and a default value. Description and tooltip are set afterwards
 * through setters, and no other field has a setter.
 */
package com.ixnodor.transform.swing;

import javax.swing.JButton;
import javax.swing.JComponent;

public class ComponentInfo {
  JComponent panelComponent;
  boolean required;
  JButton auxillaryButton;
  String label;
  String type;
  Object defaultValue;
  String toolTip;
  String description;

  public ComponentInfo(JComponent panelComponent, boolean required, JButton auxillaryButton, String label, Object defaultValue) {
    this.panelComponent = panelComponent;
    this.required=required;
    this.auxillaryButton=auxillaryButton;
    this.label=label;
    this.defaultValue = defaultValue;
  }

  /**
   * Only this constructor sets type; the five-argument one leaves it null.
   */
  public ComponentInfo(
    JComponent panelComponent, boolean required,
    JButton auxillaryButton, String label,
    String type, Object defaultValue) {

    this(panelComponent, required, auxillaryButton, label,  defaultValue);
    this.type = type;
  }


  public JComponent getComponent() {
    return panelComponent;
  }


  public String getLabel() {
    return label;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }
  public JButton getAuxillaryButton(){
    return auxillaryButton;
  }

  public boolean isRequired() {
    return required;
  }

  public String getType() {
    return type;
  }

  public Object getDefaultValue(){
	return defaultValue;
  }

  public String getToolTip() {
	return toolTip;
  }

  public void setToolTip(String toolTip) {
	this.toolTip = toolTip;
  }


}
