/*
 * Panel holding a single formula text area that fills it. The area shows a line display panel and
 * has formula syntax support enabled with a false flag. Syntax checking is off and it has an empty
 * border.
 */
package com.ixnodor.transform.design.ui.graph;

import com.ixnodor.transform.design.CodeType;
import com.ixnodor.transform.design.formula.FunctionManagerFactory;
import com.ixnodor.transform.design.formula.ui.EnhancedFormulaTextArea;
import com.ixnodor.transform.design.ui.table.FormulaEditorHelper;
import com.ixnodor.transform.swing.SwingUtils;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class MappingCodePanel extends JPanel {
  EnhancedFormulaTextArea codeTextArea = new EnhancedFormulaTextArea(FunctionManagerFactory.getFunctionManager(), CodeType.FORMULA);
  int currentLine;

  MappingCodePanel() {
    setLayout(new BorderLayout());
    add(codeTextArea, BorderLayout.CENTER);
    FormulaEditorHelper.enableFormulaSyntaxSupport(codeTextArea, false);
    codeTextArea.addLineDisplayPanel();
    codeTextArea.enableSyntaxChecking(false);
    codeTextArea.setBorder(SwingUtils.EMPTY_BORDER);
  }

  /**
   * Empties the text area; setText replaces its whole content.
   */
  public void clear() {
    codeTextArea.setText("");
  }

  public void setText(String text) {
     codeTextArea.setText(text);

  }
}
