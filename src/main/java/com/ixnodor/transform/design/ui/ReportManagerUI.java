/*
 * Swing-side entry points for publishing documentation and editing publisher settings. onGenerate
 * publishes the active cartridge, onGenerateProject publishes the active project, and onSettings
 * edits the saved templates. Both publish flows require a saved file, read all configurations
 * through the shared ReportManager and show a DocPublisherPanel whose default output is a "doc"
 * folder next to that file. They create the chosen directory, then generate off the dialog: the
 * project through ProjectPublisherTask, which calls ReportManager.publishProject, and the
 * cartridge through publish.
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
import com.ixnodor.transform.swing.JVDialog;
import com.ixnodor.transform.util.AbstractTask;
import com.ixnodor.transform.util.io.FileUtil;

import java.awt.Frame;
import java.io.File;
import java.util.List;

/**
 * For publishing Cartridge and Project documentation
 */
public class ReportManagerUI {

    protected final Frame frame;

    protected  ReportManager reportManager;
    protected Designer designer;
    protected IApplication app;
    protected String title;

    public ReportManagerUI(IApplication app, Designer designer, String title) {
        // The default manager uses the "html" report type and the "report" configuration folder.
        this(app, designer, title, new ReportManager(ReportManager.HTML_REPORT_TYPE, ReportManager.HTML_REPORT_FOLDER));
    }


    public ReportManagerUI(IApplication app, Designer designer, String title, ReportManager reportManager) {
        this.app = app;
        this.designer = designer;
        this.title = title;
        // The main window's frame is fetched once here and used as the parent of every dialog and
        // error pane.
        frame = app.getMainWindow().getFrameWindow();
        this.reportManager = reportManager;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Publishes only the active cartridge. Project publishing goes through onGenerateProject.
     */
    public void onGenerate() {
    		onCartridgePublisher();
    }
    private void onProjectPublisher() {
        // Called at the start of each of the three entry flows, before configurations are read.
        CartridgeHTML.init();
        IMainWindow mainWindow = app.getMainWindow();

        VolanteProject project = ComposerUtils.getActiveProject(app);
        if (project == null) {
            return;
        }
        String projectFileName = project.getFileName();
        // A project that has never been saved is rejected, because the default destination is
        // derived from the project file's folder.
        if (projectFileName == null || !(new File(projectFileName)).exists()) {
            DetailMessagePane.showDetailErrorMessage(frame, "The project file does not exist. You need to save the cartridge.", "Cartridge Open Error");
            return;
        }

        final List allConfigs = reportManager.readAllConfiguration(designer);

        DocPublisherPanel panel = new DocPublisherPanel(allConfigs, this);
        JVDialog dlg = new JVDialog(frame, panel);
        panel.setHelpId("Project Publisher");
        File carFile = new File(projectFileName);
        // For a project file at /work/p/main.prj the suggested destination is /work/p/doc.
        panel.setDestinationDirectory(new File(carFile.getParent(), "doc").getAbsolutePath());
        dlg.setTitle("Project Publisher");
        if (dlg.showDialog()) {
            final String htmlDir = panel.getDestinationDirectory();
            panel.getOutputFormat();

            final String template = panel.getSelectedTemplate();
            FileUtil.mkdirs(new File(htmlDir));
            // Checking existence after mkdirs catches a directory that could not be created,
            // before any background work starts.
            if (!new File(htmlDir).exists()) {
                String message = "Error generating docs. Could not create the specified directory.";
                DetailMessagePane.showDetailErrorMessage(frame, message, "Cartridge doc generation Error");
                return;
            }
            final boolean open = panel.isOpenGeneratedDocumentation();
            mainWindow.setStatusText("Generating Project Docs ...");
            // Generation runs as a background task, so the dialog closes and progress shows
            // through the task's displayer.
            app.addBackgroundTask(new ProjectPublisherTask(project, allConfigs, template, htmlDir, open, mainWindow));
        }
    }

    /**
     * Holds the choices made in the dialog and passes itself to publishProject, so a stop request
     * on this task ends the cartridge loop early.
     */
    class ProjectPublisherTask extends AbstractTask  {
        private VolanteProject volanteProject;
        private List allConfigs;
        private String template;
        private String htmlDir;
        private boolean open;
        private IMainWindow mainWindow;

        ProjectPublisherTask(VolanteProject volanteProject, List allConfigs, String template, String htmlDir, boolean open, IMainWindow mainWindow) {
            super("Project Publisher", "Cartridge Publisher");
            this.volanteProject = volanteProject;
            this.allConfigs = allConfigs;
            this.template = template;
            this.htmlDir = htmlDir;
            this.open = open;
            this.mainWindow = mainWindow;
        }


        public Object run() {
            try {
                ReportManager.publishProject(volanteProject, app, taskDisplayer, htmlDir, allConfigs, template, reportManager, this);
                // index.html in the destination directory is opened with the desktop's handler
                // only when the user asked for it.
                if (open) {
                    String fileName =  new File(htmlDir, "index.html").getAbsolutePath();
                    DesktopUtil.openDocument(fileName);
                    mainWindow.setStatusText("Project doc generation completed");
                }
            } catch (SerialException e) {
                String message = "Error generating docs\n" + e.getMessage();
                DetailMessagePane.showDetailErrorMessage(frame, message, "Cartridge doc generation Error", e);
                mainWindow.setStatusText("Error generating cartridge docs");
            }
            return null;
        }
    }

    public void onSettings() {
    	onCartridgePublisherSettings();
    }
    /**
     * The templates panel is built on the list that is later saved, so its edits must be held in
     * that list. A cancelled dialog writes nothing, while a confirmed one replaces every file in
     * the settings directory.
     */
    private void onCartridgePublisherSettings() {
        CartridgeHTML.init();
        List allConfigs = reportManager.readAllConfiguration(designer);
        ReportConfigurationTemplatesPanel reportConfigurationTemplatesPanel =
            new ReportConfigurationTemplatesPanel(allConfigs);
        if (reportConfigurationTemplatesPanel.showDialog(frame, "Cartridge Publisher Settings")) {
            reportManager.writeModifiedConfiguration(allConfigs);
        }
    }
    public void onGenerateProject() {
    		onProjectPublisher();
    }

    private void onCartridgePublisher() {
        CartridgeHTML.init();
        IMainWindow mainWindow = app.getMainWindow();

        final Cartridge car = ComposerUtils.getActiveCartridge(app);
        if (car == null) {
            return;
        }
        String cartridgeFileName = car.getCartridgeFileName();
        // An unsaved cartridge is rejected, because the default destination comes from the
        // cartridge file's folder.
        if (cartridgeFileName == null || !(new File(cartridgeFileName)).exists()) {
            DetailMessagePane.showDetailErrorMessage(frame, "The cartridge file does not exist. You need to save the cartridge.", "Cartridge Open Error");
            return;
        }

        // Declared final because the anonymous Runnable below captures it, along with car,
        // template, htmlDir, open and mainWindow.
        final List allConfigs = reportManager.readAllConfiguration(designer);

        DocPublisherPanel panel = new DocPublisherPanel(allConfigs, this);
        JVDialog dlg = new JVDialog(frame, panel);
        panel.setHelpId(title);
        File carFile = new File(cartridgeFileName);
        panel.setDestinationDirectory(new File(carFile.getParent(), "doc").getAbsolutePath());
        dlg.setTitle(title);
        if (dlg.showDialog()) {
            final String htmlDir = panel.getDestinationDirectory();
            panel.getOutputFormat();

            final String template = panel.getSelectedTemplate();
            FileUtil.mkdirs(new File(htmlDir));
            if (!new File(htmlDir).exists()) {
                String message = "Error generating docs. Could not create the specified directory.";
                DetailMessagePane.showDetailErrorMessage(frame, message, "Cartridge doc generation Error");
                return;
            }
            final boolean open = panel.isOpenGeneratedDocumentation();
            mainWindow.setStatusText("Generating Cartridge Docs ...");

            // Generation is handed to ComposerUtils.invokeInThread with the main window, rather
            // than being queued as a background task like the project publisher.
            ComposerUtils.invokeInThread(app.getMainWindow(), 
                new Runnable() {
                    @Override
                    public void run() {
                        publish(car, allConfigs, template, htmlDir, open, mainWindow);
                    } 
                }
            );
        }
    }


    /**
     * Unlike the per-cartridge pass in ReportManager.publishProject, this single-element run turns
     * on explorer and index generation. If no template matches, the null configuration is still
     * passed as htmlConfig.
     */
    private void publish(IDesignElement car, List allConfigs, String template, String htmlDir, boolean open, IMainWindow mainWindow) {
        try {
            DesignPerspective designElementPerspective = app.getDesignElementPerspective(car);
            SerializationContext serializationContext = designElementPerspective.createSerializationContext(car);
            ReportConfigurations reportConfigurations = ReportManager.getReportConfiguration(allConfigs, template);
            serializationContext.setProperty("generate.explorer", "true");
            serializationContext.setProperty("generate.index", "true");
            serializationContext.setProperty("generate.child", "true");
            serializationContext.setProperty("config.folder", reportManager.getReportConfigFolder());
            serializationContext.setValue("htmlConfig", reportConfigurations);
            DesignElementHTML.writeToDir(car, htmlDir, serializationContext);
            if (open) {
                String fileName =  new File(htmlDir, "index.html").getAbsolutePath();
                DesktopUtil.openDocument(fileName);
                mainWindow.setStatusText("Cartridge doc generation completed");
            }
        } catch (SerialException e) {
            String message = "Error generating docs\n" + e.getMessage();
            DetailMessagePane.showDetailErrorMessage(frame, message, "Cartridge doc generation Error", e);
            mainWindow.setStatusText("Error generating cartridge docs");
        }
    }
}
