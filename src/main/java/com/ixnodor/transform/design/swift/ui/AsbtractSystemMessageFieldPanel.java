/*
 * A read-only base panel that shows a system message field's tag and format string in two
 * non-editable text fields. setDataField0 copies both values from the field into the display, and
 * updateDataField0 returns the field from the rule panel unchanged, since nothing here can be
 * edited.
 */
package com.ixnodor.transform.design.swift.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.swift.SystemMessageField;
import com.ixnodor.transform.design.ui.RulePanel;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TableLayout;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JTextField;

abstract class AsbtractSystemMessageFieldPanel extends RulePanel
{
     JTextField formatSpecTextField;
     JTextField tagTextField;
     JLabel tagLabel = new JLabel("Tag");
     JLabel formatLabel = new JLabel("Format");

     protected AsbtractSystemMessageFieldPanel()
     {
          setPreferredSize(new Dimension(175, 110));
          // initUI runs inside the constructor, so an override in a subclass runs before that
          // subclass's own field initializers have been applied.
          initUI();
     }

     void initUI()
     {
          setLayout(null);
          formatSpecTextField = new JTextField(30);

          tagTextField = new JTextField(10);

          // Nine columns: margins, label columns 1 and 5, value columns 3 and 7; each text field
          // spans columns 3 to 7, so it reaches across both value columns.
          double[][] tableLayoutInfo = { { 12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED,
        		             20,TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12 }, // columns
                                      { 4, TableLayout.PREFERRED, 10, TableLayout.PREFERRED,
                                                                  10, TableLayout.PREFERRED, 0} }; // rows

          setLayout(new TableLayout(tableLayoutInfo));

          add(tagLabel, "1,1");
          add(tagTextField, "3,1,7,1,l,c");
          add(formatLabel, "1,3");
          add(formatSpecTextField, "3,3,7,3,l,c"); // l = left aligned, c = centrally aligned

          // This size replaces the one set in the constructor before initUI ran.
          setPreferredSize( new Dimension( 200, 115 ) );


          tagTextField.setEditable( false );
          formatSpecTextField.setEditable( false );
          SwingUtils.ignoreReadOnly(tagTextField);
          SwingUtils.ignoreReadOnly(formatSpecTextField);
     }

     public void setDataField0(DataField fldset)
     {
          // The cast throws ClassCastException for any DataField that is not a SystemMessageField,
          // and a null field fails on the getTag call.
          SystemMessageField systemMessageTaggedField = (SystemMessageField)fldset;
          tagTextField.setText(systemMessageTaggedField.getTag());
          formatSpecTextField.setText(systemMessageTaggedField.getSystemFieldDef().getFormat());
          // An empty selection at 0 leaves a long format string shown from its first character.
          formatSpecTextField.select(0, 0);
     }

     public DataField updateDataField0()
     {
          return getField();
     }


}
