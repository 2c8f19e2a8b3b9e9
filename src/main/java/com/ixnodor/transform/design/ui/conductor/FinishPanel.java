/*
 * A confirmation page for a wizard-style dialog, with a banner and one text label filling the area
 * inside a twelve-unit margin. It has no inputs, so it always reports itself valid and saves
 * successfully, and it shows only the text passed to setFinishText.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.swing.BannerDialogPanel;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.JTextLabel;
import com.ixnodor.transform.swing.TableLayout;

public class FinishPanel extends BannerDialogPanel {
  JTextLabel textLabel = new JTextLabel(30, 30);
  public FinishPanel() {
    init();
  }
  void init() {
    // Twelve-unit borders on every side; the FILL middle row and column form cell 1,1, which holds
    // the text label.
    double size[][] = { {12, TableLayout.FILL, 12}, {12, TableLayout.FILL, 12}};
    setHelpId("Creating a Message Flow Based on an Existing Template");
    TableLayout layout = new TableLayout(size);
    setLayout(layout);
    add(textLabel, "1,1");
    setBanner(ImageUtils.getImage("/images/messageflow.gif", this), "Confirm", "Click finish to create Message Flow");
  }
  /**
   * validate is called after the text changes so the label lays itself out again for the new
   * content.
   */
  public void setFinishText(String text) {
      textLabel.setText(text);
      textLabel.validate();
  }
  /**
   * Nothing on this page can be invalid, so the check always passes.
   */
  public boolean checkValid() {
    return true;
  }
  /**
   * No data is collected here, so saving always succeeds.
   */
  public boolean save() {
  	return true;
  }
  public String getDisplayName() {
    return "Finish";
  }
}
