/*
 * Manages the report configuration files kept under the designer's config folder and publishes the
 * HTML documentation for a whole project. readAllConfiguration loads one HTMLReportConfiguration
 * per XML file in the settings directory, and writeModifiedConfiguration replaces all of those
 * files with the given list. publishProject takes one of those configurations by template name. It
 * writes pages for each cartridge of the project into a mirror of the project's directory tree,
 * then writes explorer.html and the project pages at the top of the output directory. While doing
 * so it keeps a placeholder tree of FakeDesignElement nodes up to date, and the explorer page is
 * written from that tree.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.FakeDesignElement;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.VolanteProject;
import com.ixnodor.transform.design.app.Designer;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.composer.VolanteComposer;
import com.ixnodor.transform.design.config.HTMLReportConfiguration;
import com.ixnodor.transform.design.config.ReportConfigurations;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.html.DesignElementHTML;
import com.ixnodor.transform.design.serial.html.ProjectExplorerHTML;
import com.ixnodor.transform.design.serial.html.ProjectStandAloneLinkGenerator;
import com.ixnodor.transform.io.SafeFile;
import com.ixnodor.transform.util.AbstractTask;
import com.ixnodor.transform.util.ExtensionFileNameFilter;
import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.TaskDisplayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ReportManager {
    public static final String HTML_REPORT_TYPE = "html";
    public static final String HTML_REPORT_FOLDER = "report";
    /**
     * Both fields are always overwritten by the only constructor, so these initial values never
     * take effect.
     */
    private String reportType = HTML_REPORT_TYPE;

    String reportConfigFolder = HTML_REPORT_FOLDER;

    public ReportManager(String reportType, String reportConfigFolder) {
        this.reportType = reportType;
        this.reportConfigFolder = reportConfigFolder;
    }
    
    public String getReportConfigFolder() {
		return reportConfigFolder;
	}
    
    public String getReportType() {
		return reportType;
	}
    
    /**
     * Each XML file in the settings directory gives one HTMLReportConfiguration, filled by
     * read(config, file) and added in the order the file listing returns. If the directory has no
     * XML files, or a file does not exist, the list is empty or that entry keeps its defaults.
     */
    public List readAllConfiguration(Designer designer) {
        List toRet = new ArrayList();
        List reportFiles = getReportConfigFiles();
        for (int i = 0; i < reportFiles.size(); i++) {
            String fileName = (String) reportFiles.get(i);
            ReportConfigurations htmlReportConfiguration = new HTMLReportConfiguration(reportType, designer);
            read(htmlReportConfiguration, fileName);
            toRet.add(htmlReportConfiguration);
        }
        return toRet;
    }

    private List getReportConfigFiles() {
        String configDir = getConfigDir();
        return IOUtil.getAllFiles(configDir, false, new ExtensionFileNameFilter("xml"));
    }

    /**
     * Deletes all existing configuration files and writes every configuration in the list.
     * 
     * @param configList
     */
    void writeModifiedConfiguration(List configList) {
        // The path is computed before the old files are deleted, so new files go back into the
        // same directory.
        String configDir = getConfigDir();

        List reportFiles = getReportConfigFiles();
        // Every existing XML file is removed first, so a configuration that was dropped from the
        // list leaves no file behind.
        for (int i = 0; i < reportFiles.size(); i++) {
            String filename = (String) reportFiles.get(i);
            new File(filename).delete();
        }

        for (int i = 0; i < configList.size(); i++) {
            ReportConfigurations htmlReportConfiguration = (ReportConfigurations) configList.get(i);
            String name = htmlReportConfiguration.getName();
            String fileName = "htmlreports.xml";
            // The configuration named "Default" is saved as "htmlreports.xml". Any other name is
            // put in front of it, so "Brief" gives "Briefhtmlreports.xml".
            if (!name.equals("Default")) {
                fileName = name + fileName;
            }
            fileName = new File(configDir, fileName).getAbsolutePath();
            save(htmlReportConfiguration, fileName);
        }
    }

    /**
     * Linear search that returns the first configuration whose name equals the given name. It
     * returns null when the list is empty or nothing matches, and callers pass that null on
     * unchanged.
     */
    static ReportConfigurations getReportConfiguration(List allConfigs, String name) {
        for (int i = 0; i < allConfigs.size(); i++) {
            ReportConfigurations reportConfigurations = (ReportConfigurations) allConfigs.get(i);
            if (reportConfigurations.getName().equals(name)) {
                return reportConfigurations;
            }
        }
        return null;
    }

    /**
     * Points at the "Default" configuration file, "htmlreports.xml", in the settings directory.
     */
    private String getConfigFileName() {
        String fileName = new File(getConfigDir(), "htmlreports.xml").getAbsolutePath();
        return fileName;
    }

    /**
     * Resolves to <designer config home>/<reportConfigFolder>/settings. With the default folder
     * "report", that is .../report/settings.
     */
    private String getConfigDir() {
        String fileName = new File(HomeUtils.getConfig("designer"), reportConfigFolder+ "/settings").getAbsolutePath();
        return fileName;
    }

    void read(ReportConfigurations config) {
        String fileName = getConfigFileName();
        read(config, fileName);
    }

    /**
     * A missing file is not an error: the method returns and config keeps its current state. The
     * file is parsed into a fresh ReportConfigurations, and only after parsing succeeds does
     * config take its name and settings. So a parse failure leaves config untouched, and the
     * exception is only printed.
     */
    static void read(ReportConfigurations config, String fileName) {
        if (!(new File(fileName)).exists()) {
            return;
        }
        try {
            ReportConfigurations savedConfig = new ReportConfigurations();
            savedConfig.read(fileName);

            config.setName(savedConfig.getName());
            // The name is copied separately from apply.
            config.apply(savedConfig);
        }

        catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
    }

    void save(ReportConfigurations config) {
        String fileName = getConfigFileName();
        save(config, fileName);
    }

    /**
     * A null config is skipped silently. IO failures are printed and not rethrown, so callers
     * cannot tell that a save failed.
     */
    private void save(ReportConfigurations config, String fileName) {
        if (config == null) {
            return;
        }

        try {
            config.save(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The publisher's progress and stop request travel through taskDisplayer and thisTask. A null
     * thisTask means the run cannot be stopped. The template name picks the configuration that is
     * handed to every cartridge.
     */
    public static void publishProject(VolanteProject volanteProject, IApplication app, TaskDisplayer taskDisplayer, String htmlDir, List allConfigs, String template, ReportManager reportManager, AbstractTask thisTask) throws SerialException {

        VolanteProjectPerspective volanteProjectPerspective = (VolanteProjectPerspective) app.getPerspective("Project");
        CartridgePerspective cartridgePerspective = (CartridgePerspective) app.getPerspective("Cartridge");

        VolanteComposer volanteComposer = cartridgePerspective.getComposer();
        volanteProject.refreshDirectories();

        ProjectStandAloneLinkGenerator projectStandAloneLinkGenerator = new ProjectStandAloneLinkGenerator();

        FakeDesignElement projectFake = new FakeDesignElement(volanteProject);
        Collection allCartridgeFiles = volanteProject.getAllCartridgeFiles();

        int total = allCartridgeFiles.size();
        int completed = 0;
        // The initial total reserves two steps beyond the cartridge count.
        taskDisplayer.setCompletionStatus(total + 2, completed);
        ReportConfigurations reportConfigurations = getReportConfiguration(allConfigs, template);

        for (Iterator iterator = allCartridgeFiles.iterator(); iterator.hasNext();) {
            // A stop request ends the loop, but the explorer and project pages below are still
            // written for whatever has been processed so far.
            if (thisTask == null || (!thisTask.isStop())) {
                String carFile = (String) iterator.next();
                taskDisplayer.setProgressMessage(IOUtil.getCompressedFileName(carFile, 60));
                Cartridge car = volanteComposer.openCartridge(carFile, volanteProject);
                // A cartridge that cannot be opened is skipped without counting toward progress.
                if (car == null) {
                    continue;
                }
                // The output for each cartridge sits under htmlDir at the cartridge's directory
                // relative to the project, so the HTML tree mirrors the project layout.
                String relativePath = IOUtil.getRelativePath(volanteProject.getDirectory(), car.getDirectory());

                File carDocDir = new File(htmlDir, relativePath);
                carDocDir.mkdirs();
                SerializationContext cxt = cartridgePerspective.createSerializationContext(car);
                cxt.setValue("linkgenerator", projectStandAloneLinkGenerator);
                // Per-cartridge pages are written as child pages only. The explorer and index are
                // produced once, for the whole project, after the loop.
                cxt.setProperty("generate-reference", "false");
                cxt.setProperty("generate.explorer", "false");
                cxt.setProperty("generate.index", "false");
                cxt.setProperty("generate.child", "true");
                cxt.setProperty("config.folder", reportManager.getReportConfigFolder());
                cxt.setValue("htmlConfig", reportConfigurations);
                DesignElementHTML.writeToDir(car, carDocDir.getAbsolutePath(), cxt);
                completed++;
                taskDisplayer.setCompletionStatus(total, completed);
                FakeDesignElement cartridgeFake = new FakeDesignElement(car);
                // The placeholder for this cartridge in the project tree is swapped for one built
                // from the opened cartridge, so the explorer written later reflects its loaded
                // contents. A failed match is only logged.
                if (!replaceCartridgeFake(projectFake, cartridgeFake)) {
                    System.out.println("Cannot find replacement for " + cartridgeFake.getFileName());
                }

            } else {
                break;
            }
        }
        // The project pass turns on index generation, unlike the cartridge pass, and it sets no
        // link generator or htmlConfig here.
        SerializationContext cxt = volanteProjectPerspective.createSerializationContext(volanteProject);
        cxt.setProperty("generate.explorer", "false");
        cxt.setProperty("generate.index", "true");
        cxt.setProperty("generate.child", "true");
        cxt.setProperty("config.folder", reportManager.getReportConfigFolder());
        ProjectExplorerHTML explorerHTML = new ProjectExplorerHTML();
        String path = new SafeFile(htmlDir, "explorer.html").getAbsolutePath();
        explorerHTML.writeElement(projectFake, path, cxt);
        DesignElementHTML.writeToDir(volanteProject, htmlDir, cxt);
        completed++;
        taskDisplayer.setCompletionStatus(total, completed);
    }
    /**
     * Depth-first search for a FakeDesignElement child whose file name equals the new
     * placeholder's. The swap happens only when the matching child's parent is itself a
     * FakeDesignElement. If not, the search goes on into that child's subtree, and the method
     * returns true at the first replacement.
     */
    private static boolean replaceCartridgeFake(IDesignElement designElement, FakeDesignElement cartridgeFake) {
        int childCount = designElement.getChildCount();
        for (int i = 0; i < childCount; i++) {
            IDesignElement child = designElement.getChild(i);
            if (child instanceof FakeDesignElement) {
                String fileName = ((FakeDesignElement) child).getFileName();

                if (cartridgeFake.getFileName().equals(fileName)) {
                    if (designElement instanceof FakeDesignElement) {
                        FakeDesignElement element = (FakeDesignElement) designElement;
                        element.replace(child, cartridgeFake);
                        return true;
                    }
                }
            }
            if (replaceCartridgeFake(child, cartridgeFake)) {
                return true;
            }
        }
        return false;
    }

}
