/*
 * Lays out a query editor with an Execute button above a result grid, with a status bar below.
 * Running a query copies the editor text into the console and executes it there, so queries from
 * this panel and typed console input follow the same path. setResultTable then puts the command
 * back in the editor, shows the table and reports its row count.
 */
package com.ixnodor.transform.util.sql.ui;

import com.ixnodor.transform.swing.JStatusBar;
import com.ixnodor.transform.swing.JStatusBarData;
import com.ixnodor.transform.swing.console.ConsoleImpl;
import com.ixnodor.transform.swing.text.JEditTextArea;
import com.ixnodor.transform.swing.text.marker.TSQLTokenMarker;
import com.ixnodor.transform.util.sql.connection.ResultTable;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class SQLResultPanel extends JPanel {

  ResultPanel resultPanel = new ResultPanel();
  JEditTextArea queryTextField = new JEditTextArea();
  
  JStatusBar statusBar = new JStatusBar();
  private ConsoleImpl console;
  
  private SQLConsoleController sqlConsoleController;
  
  SQLResultPanel(ConsoleImpl console, SQLConsoleController sqlConsoleController) {
    this.console = console;
    this.sqlConsoleController = sqlConsoleController;
    setLayout(new BorderLayout());
    add(resultPanel, BorderLayout.CENTER);
    
    JPanel queryFieldPane = new JPanel();
    queryFieldPane.setLayout(new MigLayout("hidemode 3, fill"));
    queryFieldPane.add(new JLabel("Query"));
    queryFieldPane.add(queryTextField, "growx");
    JButton goButton = new JButton("Execute");
    queryFieldPane.add(goButton, "wrap");
    add(queryFieldPane, BorderLayout.NORTH);
    add(statusBar, BorderLayout.SOUTH);
    // One listener serves both the button and the text area's action, so both start the same
    // execution.
    ActionListener lis = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        onExecuteQuery();
      }
    };
    goButton.addActionListener(lis);
    queryTextField.addActionListener(lis);
    init(queryTextField);
    
    JStatusBarData statusSet[] = new JStatusBarData[] {
              new JStatusBarData("main", 1, 14),
              new JStatusBarData("line", 1, 20)
    };
    statusBar.initStatus(statusSet);
  }

  /**
   * Errors from the console are printed to standard error and are not shown in the panel.
   */
  private void onExecuteQuery() {
    try {
      String text = queryTextField.getText();
      console.setText(text);
      console.execute(text);
    } catch (Exception e) {
    	e.printStackTrace();
    }
  }
  
  /**
   * Sets up the editor for multi-line SQL, with SQL token highlighting, four visible rows, no
   * current-line highlight and small margins.
   */
  void init(JEditTextArea queryArea) {
    
    queryArea.setTokenMarker(new TSQLTokenMarker());
    queryArea.setRows(4);
    queryArea.getPainter().setLineHighlightEnabled(false);
    Insets margin = new Insets(2, 4, 2, 4);
    queryArea.setMargin(margin);
    queryArea.setTabSize(4);
    queryArea.setEditable(true);
  }

  /**
   * Replaces the editor text with the command, so after a command typed in the console the editor
   * shows what was run.
   */
  public void setResultTable(String command, ResultTable table) {
    queryTextField.setText(command);
    resultPanel.setResultTable(table);
    // A null table (the command failed) leaves the status as it was. For example, 3 rows gives
    // "3 row(s) selected".
    if (table != null) {
      statusBar.setStatusText(new StringBuffer(String.valueOf(table.getRows().size()))
                                              .append(" row(s) selected").toString());
    }
  }
  
}
