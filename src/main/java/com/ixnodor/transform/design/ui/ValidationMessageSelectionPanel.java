/*
 * A dialog panel in which the user picks a message from a supplied list and types a name for a new
 * validation. Callers read both back through getMessage and getValidationName. Only the name is
 * checked by checkValid.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.swing.BannerDialogPanel;
import com.ixnodor.transform.swing.JComboBoxExt;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class ValidationMessageSelectionPanel extends BannerDialogPanel {
  protected static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui");
  JComboBoxExt jDestNormComboBox = new JComboBoxExt();
  JTextField validationName = new JTextField(25);

  /**
   * The combo box shows sources in list order, and each element must be an IMessage for the cast
   * in getMessage to succeed. An exception during setup is only logged at debug level, leaving the
   * panel partly built.
   */
  public ValidationMessageSelectionPanel(List sources) {
    try {
      jbInit();
      jDestNormComboBox.setMinimumWidth(350);
      jDestNormComboBox.setModel(new DefaultComboBoxModel(sources.toArray()));
      jDestNormComboBox.setRenderer(new MessageTypeRenderer());

    } catch (Exception ex) {
      log.debug("Stack Trace : " + ex.getMessage(), ex);
    }
  }

  void jbInit() throws Exception {
    // Labels take a fixed preferred-width column and the fields fill the remaining width.
    setLayout(new MigLayout("fillx, ins 12", "[pref!][fill]"));

    add(new JLabel("Message"), "gap para");
    add(jDestNormComboBox, "wrap para, gap 10, span, growx");
    add(new JLabel("New Validation Name"), "gap para");
    add(validationName, "wrap, span, gap 10, growx");
    setBanner(null, "Message Validation", "Select target message for which validation is to be applied");
  }

  IMessage getMessage() {
    return (IMessage) jDestNormComboBox.getSelectedItem();
  }

  public String getValidationName() {
    return validationName.getText();
  }

  public boolean save() {
    return true;
  }

  public boolean checkValid() throws IllegalStateException {
    // Any message selection is accepted; only the validation name can make the panel invalid.
    if (StringUtils.isEmpty(validationName.getText())) {
      return false;
    }
    return true;
  }
}
