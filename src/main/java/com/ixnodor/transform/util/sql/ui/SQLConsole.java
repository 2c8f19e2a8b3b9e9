/*
 * Frame with Console, Result and Tables tabs sharing one controller. The constructor builds the
 * console first because both other panels take it. It then registers a ResultListener so each
 * result the controller reports goes to the result panel with its command. Closing the window
 * calls console.exit, ignoring any exception, and then disposes the frame.
 */
package com.ixnodor.transform.util.sql.ui;

import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.console.ConsoleImpl;
import com.ixnodor.transform.util.sql.connection.ResultTable;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;

public class SQLConsole extends JFrame {
    ConsoleImpl console;
    SQLResultPanel resultPanel;
    DatabaseTablesPanel databaseTablesPanel;
    JTabbedPane tab = new JTabbedPane();
    /**
     * @throws java.awt.HeadlessException
     */
    public SQLConsole(Frame parent, SQLConsoleController controller) throws HeadlessException {
        super(SwingUtils.getGraphicsConfiguration(parent));
        console = new ConsoleImpl(controller);
        resultPanel = new SQLResultPanel(console, controller);
        databaseTablesPanel = new DatabaseTablesPanel(this, console, controller);
        initUI();
        controller.setResultListener(new ResultListener() {
            public void onResult(String command, ResultTable table) {
                resultPanel.setResultTable(command, table);
            }
        });
    }

    void initUI() {
        setLayout(new BorderLayout());
        tab.addTab("Console", console);
        tab.addTab("Result", resultPanel);
        tab.addTab("Tables", databaseTablesPanel);
        add(tab);
        // The default close action is off so that the window listener alone handles closing and
        // exit is tried before dispose.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter(){
            public void windowClosing(WindowEvent e) {
                try {
                    console.exit();
                } catch (Exception e1) {
                }
                SQLConsole.this.dispose();
            }
        });
    }
    /**
     * Brings the result panel to the front without changing its content.
     */
    public void selectResultTab() {
        tab.setSelectedComponent(resultPanel);
    }
}
