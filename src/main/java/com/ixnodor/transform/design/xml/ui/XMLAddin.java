/*
 * A plug-in that adds XML tools to the application's Tools menu: a DTD generator and an XPath
 * evaluator. init saves the application and builds the menus only when the application is not
 * running from the command line. The DTD item shows a modal dialog for the two file paths and runs
 * DTDGenerator on them. Any exception is shown as a detailed error message over the main frame.
 */
package com.ixnodor.transform.design.xml.ui;

import com.ixnodor.transform.design.app.ext.IAddin;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.app.ext.IMainWindow;
import com.ixnodor.transform.design.xml.xpath.ui.HTMLViewerFrame;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.JVDialog;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.ixnodor.transform.util.xml.DTDGenerator;

import java.awt.event.ActionEvent;
import java.io.PrintWriter;

import javax.swing.JFrame;

public class XMLAddin implements IAddin {
    protected static Log log = LogFactory.getLog("com.volante.designer.xml");

    IApplication app;

    /**
     * Always returns true. In command-line mode no UI is created, but the application is still
     * saved.
     */
    public boolean init(IApplication app) {
        this.app = app;
        if (!app.isCommandLineMode()) {
            initUI(app);
        }
        return true;
    }

    public void exit(IApplication app) {

    }

    private void initUI(IApplication app) {
        XMLAddinUI xmlAddinUI = new XMLAddinUI();
        xmlAddinUI.addMenu(app.getMainWindow());
    }

    /**
     * An inner class, so its handlers reach the saved app field.
     */
    class XMLAddinUI {

        private void addMenu(IMainWindow mainWindow) {
            final String TOOLS_MENU_NAME = "Tools";
            final String XML_MENU_NAME = "XML Tools";
            mainWindow.addSeparator(TOOLS_MENU_NAME);
            // Both items go under a "XML Tools" submenu of "Tools", after a separator. The
            // instance initializer block in each anonymous action sets its description and, for
            // the evaluator, its help id.
            mainWindow.addMainMenu(new ExtendedAction("DTD Generator", null) {
                {
                    setDescription("Generate a DTD for an XML");
                }

                public void actionPerformed(ActionEvent e) {
                    dtdGenerator();
                }
            }, TOOLS_MENU_NAME, XML_MENU_NAME);

            mainWindow.addMainMenu(new ExtendedAction("XPath Evaluator", null) {
                {
                    setDescription("XPath Evaluator");
                    setHelpId("Document Viewer UI");
                }

                public void actionPerformed(ActionEvent e) {
                    onXPathEvaluator();
                }
            }, TOOLS_MENU_NAME, XML_MENU_NAME);
        }

        private void onXPathEvaluator() {
            // Each menu click opens a new frame with an empty XPath and no rule. DISPOSE_ON_CLOSE
            // frees the frame when it is closed.
            HTMLViewerFrame viewerFrame = new HTMLViewerFrame(app, false);
            viewerFrame.setXPath("", "", null);
            viewerFrame.setHasRule(false);
            viewerFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            viewerFrame.setVisible(true);
        }


        private void dtdGenerator() {
            try {
                XML2DTDPanel xml2DTDPanel = new XML2DTDPanel();
                JVDialog dlg =
                        new JVDialog(app.getMainWindow().getFrameWindow(), "XML to DTD", true, xml2DTDPanel);
                // The dialog is modal, so this call returns only after the user closes it.
                // Generation runs only if the dialog was confirmed with OK.
                dlg.setVisible(true);
                if (dlg.isOK()) {
                    String xmlFileName = xml2DTDPanel.getXMLFileName();
                    String dtdFileName = xml2DTDPanel.getDTDFileName();
                    DTDGenerator dtdGenerator = new DTDGenerator();
                    // The generator writes its errors to the main window's output tab.
                    PrintWriter errStream = app.getMainWindow().getOutputTab().getAsWriter();
                    dtdGenerator.run(xmlFileName, dtdFileName, errStream);
                }
            } catch (Exception e) {
                DetailMessagePane.showDetailErrorMessage(app.getMainWindow().getFrameWindow(), e);
            }
        }
    }

}
