/*
 * Publishes cartridges and projects as HTML from the command line. main first parses dashed
 * options into fields, then treats the remaining arguments as file paths and sends each through
 * publishCartridge. A path ending in .vpj is opened as a project and published through
 * ReportManager.publishProject. Any other path is opened as a cartridge, and
 * DesignElementHTML.writeToDir writes it using the report configuration chosen by the template
 * name, stored in the context as "htmlConfig". Options are all parsed before any file is
 * processed, so they apply to every file whatever their position, and any failure turns the exit
 * code to 1.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.VolanteProject;
import com.ixnodor.transform.design.app.DesignPerspective;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.config.ReportConfigurations;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.html.DesignElementHTML;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.NoOpTaskDisplayer;
import com.ixnodor.transform.util.io.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ConsoleCartridgePublisher extends ConsoleCartridge {
    /**
     * Picks one configuration from the list ReportManager reads; replaced by the value after
     * -template.
     */
    private String template = "Default";
    private String format = "html";
    /**
     * Null unless -output is given; while null, each publish writes to a docs directory beside the
     * cartridge or project.
     */
    String outputFolder;
    
    /**
     * Returns -1 with no arguments, 1 if any publish returned false or threw, and 0 otherwise.
     */
    public int main(String[] args) {
        if (args.length <= 0) {
            showSyntax();
            return -1;
        }
        List remainArgs = new ArrayList();
        for (int i=0; i < args.length; i++) {
            String arg = args[i];
            // Each recognised option consumes the next argument as its value, so "-output out
            // a.car" sets outputFolder to "out" and leaves only "a.car" to publish.
            if (arg.startsWith("-")) {
                String option = arg.substring(1);
                //collect all dashed options here
                if(option.startsWith("template")) {
                    i++;
                    template = args[i];
                } else if(option.equalsIgnoreCase("format")) {
                    i++;
                    format = args[i];
                } else if(option.equalsIgnoreCase("output")) {
                    i++;
                    outputFolder = args[i];
                }
            } else {
                remainArgs.add(arg);
            }
        }
        
        boolean oneFailed = false;
        for (int i=0; i < remainArgs.size(); i++) { // Process each cartridge.
            String arg = (String)remainArgs.get(i);
            if (arg.startsWith("-")) {
                continue;
            }            
            // A failure in one file marks the run as failed but does not stop the remaining files
            // from being processed.
            try {
                boolean success = publishCartridge(arg);
                if(!success) {
                    oneFailed = true;
                }
            } catch(SerialException e) {
                messageListener.onError(e.getMessage());
                oneFailed = true;
            }
        }
        if(oneFailed) {
         return 1;   
        } else {
            return 0;
        }

    }
    private boolean publishCartridge(String carFile) throws SerialException {
        try {
            File f = new File(carFile);
            // Canonicalising gives the absolute, resolved path used in the message, in the
            // extension check and by the openers; an IOException here ends this file with false.
            carFile = f.getAbsoluteFile().getCanonicalPath();
            messageListener.onMessage("Processing cartridge " + carFile);
        } catch (IOException e) {
            e.printStackTrace(errorStream);
            errorStream.println("Error opening cartridge file " + carFile + "\n" + e.getMessage());
            return false;
        }
        // The extension is compared with the dot included, case-insensitively, so "A.VPJ" is also
        // treated as a project.
        if (IOUtil.getExtension(carFile).equalsIgnoreCase(".vpj")) {
            VolanteProject volanteProject = openProject(carFile);
            if (volanteProject != null) {
                boolean success = publishProject(volanteProject);
                if (success) {
                    return true;
                }
            }
        } else {
            if (openCartridge(carFile)) {
                boolean success = publish(getCartridge());
                if (success) {
                    return true;
                }
            }
        }
        // Reached when the file could not be opened or its publish step returned false.
        return false;
    }
    

    boolean publish(Cartridge car) throws SerialException {
        
        final String fmt = "html";
        // All report configurations are read again on every call; the template field selects one
        // of them later.
        List allConfigs = new ReportManager(fmt, "report").readAllConfiguration(designer);
        
        // Without the -output option, each file writes to the docs folder beside it.
        String htmlDir = outputFolder;
        if(htmlDir == null) {
            //default to docs under the cartridge directory.        
            File docs = new File(car.getDirectory(), "docs");
            // The docs directory is created before any output is written into it.
            FileUtil.mkdirs(docs);
            htmlDir = docs.getAbsolutePath();
        }
        publish(car, allConfigs, template, htmlDir, application);

        return true;
    }
    /**
     * Catching and rethrowing SerialException unchanged lets it reach main, which reports it
     * through messageListener and marks the run as failed.
     */
    private void publish(Cartridge car, List allConfigs, String template, String htmlDir, IApplication app)  throws SerialException {
        try {
            DesignPerspective designElementPerspective = app.getDesignElementPerspective(car);
            SerializationContext serializationContext = designElementPerspective.createSerializationContext(car);
            // The configuration chosen by template name travels inside the serialization context
            // under the key "htmlConfig".
            ReportConfigurations reportConfigurations = ReportManager.getReportConfiguration(allConfigs, template);
            serializationContext.setValue("htmlConfig", reportConfigurations);
            DesignElementHTML.writeToDir(car, htmlDir, serializationContext);
        } catch (SerialException e) {
            throw e;
        }
        
    }

    /**
     * Applies the same output-folder fallback as the cartridge path, but with the docs directory
     * placed beside the project; the same ReportManager that reads the configurations is also
     * passed on to publishProject.
     */
    boolean publishProject(VolanteProject volanteProject) throws SerialException {
        final String fmt = "html";
        ReportManager reportManager = new ReportManager(fmt, "report");        
        List allConfigs = reportManager.readAllConfiguration(designer);
        
        String htmlDir = outputFolder;
        if(htmlDir == null) {
            //default to docs under project.        
            File docs = new File(volanteProject.getDirectory(), "docs");
            FileUtil.mkdirs(docs);
            htmlDir = docs.getAbsolutePath();
        }
        publish(volanteProject, allConfigs, template, htmlDir, application, reportManager);
        return true;
    }
    
    private void publish(VolanteProject project, List allConfigs, String template, String htmlDir, IApplication app, ReportManager reportManager)  throws SerialException {
        try {
            // NoOpTaskDisplayer is passed, so no progress is shown on the console.
            ReportManager.publishProject(project, app, new NoOpTaskDisplayer(), htmlDir, allConfigs, template, reportManager, null);
        } catch (SerialException e) {
            throw e;
        }
        
    }


    /**
     * Prints only an empty line.
     */
    private void showSyntax() {
        infoStream.println();
    }
}
