/*
 * Form for editing one MaskExpression's pattern, description and whole-line flag. The constructor
 * copies the expression's current values into the fields. save writes them back to that same
 * object only when the pattern is non-empty, and returns false otherwise, leaving the expression
 * unchanged.
 */
package com.ixnodor.transform.design.ui.diff;

import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.diff.MaskExpression;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class MaskExpressionPanel extends DialogPanel
{
    JTextField regex = new JTextField(40);
    JTextField description = new JTextField(40);
    JCheckBox maskLine = new JCheckBox("Mask entire line if any part matches pattern");
    private MaskExpression maskExpression;
    public MaskExpressionPanel(MaskExpression maskExpression)
    {
        this.maskExpression = maskExpression;
        setHelpId("Comparison Options Pane");
        setLayout(new MigLayout());
        add(new JLabel("Pattern"));
        add(regex, "wrap");
        add (new JLabel("Description"));
        add (description, "wrap");
        add(maskLine, "span 2, wrap");

        regex.setText(maskExpression.getRegex());
        description.setText(maskExpression.getDescription());
        maskLine.setSelected(maskExpression.isForceLineUnChanged());
    }

    /**
     * Copies all three fields without any checks; save is the path that guards against an empty
     * pattern.
     */
    void update()
    {
        maskExpression.setRegex(regex.getText());
        maskExpression.setDescription(description.getText());
        maskExpression.setForceLineUnChanged(maskLine.isSelected());
    }

    public boolean save()
    {
        if (StringUtils.isEmpty(regex.getText()))
        {
            return false;
        }
        update();
        return true;
    }

    @Override
    public boolean checkValid() throws IllegalStateException
    {
        // Always passes; the only validation is the empty-pattern test in save.
        return true;
    }
}
