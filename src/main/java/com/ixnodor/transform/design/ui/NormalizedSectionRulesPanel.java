/*
 * Edits the minimum and maximum occurrence counts of a DataFieldSection through two editable combo
 * boxes that offer 0 or 1 and 1 or Unbounded, and that also accept typed values. setDataField0
 * loads a section into the boxes, or disables and blanks them when it gets null. updateFieldRule
 * and updateDataField0 write the text back as integers through DataFieldSection's conversion
 * helpers. Both boxes are passed to the owning NormalizedFormatUI's addModificationListener.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.swing.JComboBoxExt;
import com.ixnodor.transform.swing.TableLayout;

import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.JLabel;

public class NormalizedSectionRulesPanel extends RulePanel
{
  JComboBox minOccursTextField = new JComboBox(new String[]{ "0", "1" });
  JComboBox maxOccursTextField = new JComboBox(new String[]{ "1", "Unbounded" });

  DataFieldSection fld;

  private NormalizedFormatUI normalizedFormatUI;

  public NormalizedSectionRulesPanel(NormalizedFormatUI normalizedFormatUI)
  {
    this.normalizedFormatUI = normalizedFormatUI;
    setOpaque(false);
    try {
      initUI();
    }
    catch (Exception ex) {
      log.debug("Stack Trace : " + ex.getMessage(), ex);
    }
  }

  protected void initUI() throws Exception
  {
    // Editable, so values other than the preset items can be typed and are later converted by
    // getOccursInt.
    minOccursTextField.setEditable(true);
    maxOccursTextField.setEditable(true);
    setTableLayout();

    add(new JLabel("Min Occurs"), "1, 1");
    add(minOccursTextField, "3, 1, l, c");
    add(new JLabel("Max Occurs"), "1, 3");
    add(maxOccursTextField,"3, 3 , l, c");
    setPreferredSize(new Dimension(165, 120));
    normalizedFormatUI.addModificationListener(maxOccursTextField);
    normalizedFormatUI.addModificationListener(minOccursTextField);
  }

  protected void setTableLayout()
  {
    // The top and bottom rows have zero margins, so the container supplies any spacing above and
    // below the panel; labels sit in column 1 and combos in column 3, on rows 1 and 3.
    double[][] tableLayoutInfo = {
                                   {12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10,TableLayout.FILL, 12},
                                   {0, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 0},
    };
    setLayout(new TableLayout(tableLayoutInfo));
  }

  public void setDataField0(DataField fldset)
  {
    fld = (DataFieldSection)fldset;

    if (fld == null) {
      minOccursTextField.setEnabled(false);
      maxOccursTextField.setEnabled(false);
      // Because the boxes are editable, a value that is not in the list is still accepted as the
      // selection, so the empty string clears the displayed text.
      minOccursTextField.setSelectedItem("");
      maxOccursTextField.setSelectedItem("");
      return;
    }
    else {
      minOccursTextField.setEnabled(true);
      maxOccursTextField.setEnabled(true);
    }
    if (fld != null) {
      minOccursTextField.setSelectedItem(DataFieldSection.getOccursText(fld.getMinOccurs()));
      maxOccursTextField.setSelectedItem(DataFieldSection.getOccursText(fld.getMaxOccurs()));
    }
  }

  public DataField updateDataField0()
  {
    updateFieldRule();
    return fld;
  }

  public void updateFieldRule()
  {
    // With no section loaded nothing is written, and updateDataField0 then returns null.
    if (fld == null)
      return;

    fld.setMinOccurs(
      DataFieldSection.getOccursInt(
      getComboText(minOccursTextField), 0)
    );
    fld.setMaxOccurs(
      DataFieldSection.getOccursInt(
      getComboText(maxOccursTextField), -1)
    );
  }

  public static String getComboText(javax.swing.JComboBox combo)
  {
    return JComboBoxExt.getSelectedText(combo);
  }
}
