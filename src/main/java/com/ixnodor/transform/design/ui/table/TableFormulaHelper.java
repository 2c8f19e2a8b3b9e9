/*
 * Builds table cell editors and renderers for formula columns and opens the formula editor dialog.
 * Each editor is a FormulaCellEditor around an ElipsisTextField with formula support turned on.
 */
package com.ixnodor.transform.design.ui.table;

import com.ixnodor.transform.design.ui.DesignUIContextProvider;
import com.ixnodor.transform.design.ui.FormulaDesignContext;
import com.ixnodor.transform.design.ui.FormulaDesignContextProvider;
import com.ixnodor.transform.design.ui.FormulaSupport;

import java.awt.Frame;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class TableFormulaHelper extends TableHelper
{
  public static TableCellEditor createFormulaCellEditor(FormulaDesignContextProvider source)
  {
    return createFormulaCellEditor(source, false);
  }

  /**
   * The one-argument overload passes false for useEquals. Method hyper-click is enabled only when
   * the provider also implements DesignUIContextProvider; other providers get formula editing
   * without it.
   */
  public static TableCellEditor createFormulaCellEditor(FormulaDesignContextProvider source, boolean useEquals)
  {
    ElipsisTextField elipsisTextField = new ElipsisTextField(source);    
    FormulaEditorHelper.enableFormulaSupport(elipsisTextField, source);
    if(useEquals)
    {
      FormulaEditorHelper.enableFormulaUsesEquals(elipsisTextField);
    }
    FormulaCellEditor formulaEditor = new FormulaCellEditor(elipsisTextField);
    if(source instanceof DesignUIContextProvider)
    {
      elipsisTextField.enableMethodHyperClick((DesignUIContextProvider)source);
    }
    return formulaEditor;
  }

  public static TableCellRenderer createFormulaCellRenderer(FormulaDesignContextProvider source)
  {
    return new FormulaCellRenderer(source);
  }

  /**
   * Delegates to FormulaSupport.showFormulaEditor with four fixed trailing arguments, so every
   * caller of this helper gets the same dialog options, and returns whatever that call returns.
   */
  public static String showFormulaEditor(Frame frame,
                                        FormulaDesignContext formulaDesignContext,
                                        String formulaText,
                                        boolean readOnly)
  {
    return FormulaSupport.showFormulaEditor(frame, 
                                       formulaDesignContext, 
                                       formulaText, 
                                       readOnly, 
                                       true, 
                                       -1, 
                                       false,
                                       false);
  }
}
