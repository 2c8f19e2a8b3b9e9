/*
 * Generates an HTML message implementation guide for the element selected in the explorer, and
 * edits the report configuration templates it uses. onGenerate checks that the active cartridge
 * exists on disk, asks for a destination and template through DocPublisherPanel, then hands
 * publish to ComposerUtils.invokeInThread. publish builds a serialization context for the element,
 * attaches the chosen ReportConfigurations and writes one HTML file with the element's serializer.
 * It reports failures in a dialog and the status bar. onSettings writes edited configurations back
 * only when its dialog is confirmed.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.VolanteProject;
import com.ixnodor.transform.design.app.DesignPerspective;
import com.ixnodor.transform.design.app.Designer;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.app.ext.IMainWindow;
import com.ixnodor.transform.design.config.ReportConfigurations;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.html.CartridgeHTML;
import com.ixnodor.transform.design.serial.html.DesignElementHTML;
import com.ixnodor.transform.design.ui.config.ReportConfigurationTemplatesPanel;
import com.ixnodor.transform.swing.DesktopUtil;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.util.io.FileUtil;

import java.io.File;
import java.util.List;

public class MIGManagerUI extends ReportManagerUI {

    public MIGManagerUI(IApplication app, Designer designer, String title) {
        // The default manager is built with "html" and "report"; the other constructor takes any
        // manager.
        this(app, designer, title, new ReportManager("html", "report"));
    }

    public MIGManagerUI(IApplication app, Designer designer, String title, ReportManager reportManager) {
        super(app, designer, title, reportManager);
    }

    public void onGenerate() {
        CartridgeHTML.init();
        final IMainWindow mainWindow = app.getMainWindow();
        final IDesignElement selectedElement = app.getMainWindow().getExplorerWindow().getSelectedElement();
        Cartridge car = ComposerUtils.getActiveCartridge(app);
        VolanteProject project = ComposerUtils.getActiveProject(app);
        // With no active cartridge, generation ends without any message.
        if (car == null)
            return;
        String cartridgeFileName = car.getCartridgeFileName();
        // An unsaved cartridge has no file on disk, so the user is asked to save it first.
        if (cartridgeFileName != null && new File(cartridgeFileName).exists()) {
            String baseDir;
            // The default output sits under the project directory when a project is active,
            // otherwise under the cartridge's; a base of /work/p gives /work/p/mig.
            if (project != null) {
                baseDir = project.getDirectory();
            } else {
                baseDir = car.getDirectory();
            }
            List configs = reportManager.readAllConfiguration(designer);
            DocPublisherPanel panel = new DocPublisherPanel(configs, this);
            panel.setHelpId(title);
            String destinationDirectory = new File(baseDir, "mig").getAbsolutePath();
            panel.setDestinationDirectory(destinationDirectory);
            if (panel.showDialog(frame, title)) {
                final String htmlDir = panel.getDestinationDirectory();
                panel.getOutputFormat();
                final String template = panel.getSelectedTemplate();
                FileUtil.mkdirs(new File(htmlDir));
                if (!(new File(htmlDir)).exists()) {
                    DetailMessagePane.showDetailErrorMessage(frame, "Error generating MIG. Could not create the specified directory.", "Cartridge doc generation Error");
                }
                final boolean open = panel.isOpenGeneratedDocumentation();
                mainWindow.setStatusText("Generating MIG ...");
                // Configurations are read again after the dialog closes; the Runnable captures
                // them with the other final locals for publish.
                final List allConfigs = reportManager.readAllConfiguration(designer);
                ComposerUtils.invokeInThread(app.getMainWindow(), new Runnable() {
                    public void run() {
                        publish(selectedElement, allConfigs, template, htmlDir, open, mainWindow);
                    }
                });
            }
        } else {
            DetailMessagePane.showDetailErrorMessage(frame, "The cartridge file does not exist. You need to save the cartridge.", "Cartridge Open Error");
        }
    }

    private void publish(IDesignElement parent, List allConfigs, String template, String htmlDir, boolean open, IMainWindow mainWindow) {
        try {
            DesignPerspective designElementPerspective = app.getDesignElementPerspective(parent);
            SerializationContext serializationContext = designElementPerspective.createSerializationContext(parent);
            ReportConfigurations reportConfigurations = ReportManager.getReportConfiguration(allConfigs, template);
            // The serializer gets these keys through the context; all three generate flags are set
            // to false.
            serializationContext.setProperty("generate.explorer", "false");
            serializationContext.setProperty("generate.index", "false");
            serializationContext.setProperty("generate.child", "false");
            serializationContext.setProperty("config.folder", reportManager.getReportConfigFolder());

            serializationContext.setValue("htmlConfig", reportConfigurations);
            // Casting through Object allows the cast to DesignElementHTML. A null result means
            // this element has no serializer for the report type.
            DesignElementHTML designElementSerializer = (DesignElementHTML) (Object) serializationContext.getSerialManager().getDesignElementSerializer(parent, reportManager.getReportType());
            if (designElementSerializer == null) {
                throw new SerialException("Generating MIG for the selected element not supported. Select a message or a validation rule node");
            }
            // The file is named after the element's content name, so "Order" in htmlDir gives
            // htmlDir/Order.html.
            String fileName = (new File(htmlDir, parent.getContentName() + ".html")).getAbsolutePath();
            designElementSerializer.write(parent, fileName, serializationContext);
            if (open) {
                DesktopUtil.openDocument(fileName);
                mainWindow.setStatusText("MIG generation completed");
            }
        } catch (SerialException e) {
            // The unsupported-element exception thrown above also lands here and shows in the same
            // dialog.
            DetailMessagePane.showDetailErrorMessage(frame, "Error generating docs\n" + e.getMessage(), "MIG generation Error", e);
            mainWindow.setStatusText("Error generating MIG");
        }


    }

    public void onSettings() {
        CartridgeHTML.init();
        List allConfigs = reportManager.readAllConfiguration(designer);
        ReportConfigurationTemplatesPanel reportConfigurationTemplatesPanel = new ReportConfigurationTemplatesPanel(allConfigs);

        // Changes made in the dialog are written back only when it is confirmed.
        if (reportConfigurationTemplatesPanel.showDialog(frame, title + " Settings")) {
            reportManager.writeModifiedConfiguration(allConfigs);
        }
    }
}
