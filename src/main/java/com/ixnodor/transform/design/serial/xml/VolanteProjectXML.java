/*
 * Converts a VolanteProject to and from its project element. writeNode emits the sections in a
 * fixed order through protected hooks: start tag, description, version, references, folder sets,
 * change log and workspace data, design-element properties, then end tag. VolanteProjectMetaXML
 * overrides most of these hooks. Paths are stored relative and made absolute again on read:
 * folder-set roots against the project folder, folders and excludes against their root, and open
 * and recent files against the project directory. read clears the folder sets and reads references
 * first, which can load other project files recursively, before reading the remaining sections.
 */
package com.ixnodor.transform.design.serial.xml;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ProjectWorkInfo;
import com.ixnodor.transform.design.VolanteProject;
import com.ixnodor.transform.design.VolanteProjectDirectoryRoot;
import com.ixnodor.transform.design.VolanteProjectReferences;
import com.ixnodor.transform.design.app.Designer;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.Version;

import java.io.File;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * An XML serializer for VolanteProject objects.
 */
public class VolanteProjectXML extends DesignElementXML {
    /**
     * Project root tag, also used together with NAME_TAG and TYPE_ATTR in the start tag written by
     * VolanteProjectMetaXML.
     */
    public static final String PROJECT_TAG = "project"; //NOI18N
    public static final String WORKSPACE_ELEMENT_TAG = "element"; //NOI18N
    public static final String DESCRIPTION_TAG = "description"; //NOI18N
    public static final String NAME_TAG = "name"; //NOI18N
    public static final String DISPLAY_TAG = "display"; // NOI18N
    public static final String FOLDER_SET = "folder-set"; // NOI18N
    public static final String FOLDER = "folder"; // NOI18N
    public static final String EXCLUDE = "exclude"; // NOI18N
    public static final String ROOT = "root"; // NOI18N
    public static final String TYPE_ATTR = "type"; // NOI18N
    public static final String FILE_TAG = "file"; // NOI18N
    /**
     * Tags inside the workspace element, used by both the write path and the read path.
     */
    private static final String OPEN_FILES = "open-files"; // NOI18N
    private static final String RECENT_FILES = "recent-files"; // NOI18N

    public String getRootTag() {
        return PROJECT_TAG;
    }

    public StringBuffer writeNode(IDesignElement elm, SerializationContext cxt) throws SerialException {
        StringBuffer toRet = new StringBuffer();
        VolanteProject wsp = (VolanteProject) elm;
        // Directory of the project file, the base against which folder-set roots are written as
        // relative paths.
        String projectFolder = new File(wsp.getFileName()).getParent();
        // The type attribute is the name the Designer reports for this element.
        Designer.DesignElementInfo info = cxt.getDesigner().getDesignElementInfo(wsp);
        String designElementtype = info.getName();
        startProjectTag(wsp, designElementtype, toRet);
        toRet.append(tagCDATAValueIgnoreEmpty(DESCRIPTION_TAG, wsp.getDescription()));
        // Written as the string form of the version; read turns it back into a version with
        // Version.createVersion.
        toRet.append(tagValue("version", wsp.getVersion().toString()));
        writeProjectDependencies(toRet, wsp, cxt);
        writeFolderDetails(toRet, wsp, projectFolder);
        writeAdditionalDetails(wsp, toRet, cxt);
        toRet.append(writeDesignElementProperties(elm, cxt).toString());
        toRet.append(endTag(PROJECT_TAG));
        return toRet;
    }

    protected void writeProjectDependencies(StringBuffer toRet, VolanteProject wsp, SerializationContext cxt)
            throws SerialException {
        VolanteProjectReferences referencesElement = wsp.getReferencesElement();
        // Without a references element nothing is written here, and read then never calls
        // createReferences.
        if (referencesElement != null) {
            VolanteProjectReferencesXML volanteProjectReferencesXML = new VolanteProjectReferencesXML();
            // The references serializer is passed this serializer through inheritFrom before
            // writing.
            volanteProjectReferencesXML.inheritFrom(this);
            toRet.append(volanteProjectReferencesXML.writeNode(referencesElement, cxt));
        }
    }

    protected void startProjectTag(VolanteProject wsp, String designElementtype, StringBuffer toRet) {
        toRet.append(startTagWithAttr(PROJECT_TAG, NAME_TAG, wsp.getName(), TYPE_ATTR, designElementtype));
    }

    protected void writeFolderDetails(StringBuffer toRet, VolanteProject wsp, String projectFolder) {
        List directoryElements = wsp.getDirectoryElements();
        for (int i = 0; i < directoryElements.size(); i++) {
            VolanteProjectDirectoryRoot folderSet = (VolanteProjectDirectoryRoot) directoryElements.get(i);
            String rootFolder = folderSet.getDirectory();
            // Writes one folder-set per directory root, with the root relative to the project
            // folder; each directory below it is written relative to that root.
            toRet.append(startTagWithAttr(FOLDER_SET, ROOT, IOUtil.getRelativePath(projectFolder, rootFolder)));
            List projectDirectories = folderSet.getProjectDirectories();
            for (int j = 0; j < projectDirectories.size(); j++) {
                VolanteProjectDirectoryRoot.ProjectDirectory projectDirectory = (VolanteProjectDirectoryRoot.ProjectDirectory) projectDirectories.get(j);
                String directory = projectDirectory.getDirectory();
                String pathFolder = IOUtil.getRelativePath(rootFolder, directory);
                toRet.append(tagValueWithAttrib(FOLDER, pathFolder, TYPE_ATTR, projectDirectory.getType()));
            }
            // A second pass, so all folder entries of a set come before its exclude entries; read
            // honors exclude entries only in a set that has no folder entries.
            for (int j = 0; j < projectDirectories.size(); j++) {
                VolanteProjectDirectoryRoot.ProjectDirectory projectDirectory = (VolanteProjectDirectoryRoot.ProjectDirectory) projectDirectories.get(j);
                if (projectDirectory.isExcluded()) {
                    String directory = projectDirectory.getDirectory();
                    String pathFolder = IOUtil.getRelativePath(rootFolder, directory);
                    toRet.append(tagWithAttr(EXCLUDE, NAME_TAG, pathFolder));
                }
            }
            toRet.append(endTag(FOLDER_SET));
        }
    }

    protected void writeAdditionalDetails(VolanteProject wsp, StringBuffer toRet, SerializationContext cxt)
            throws SerialException {
        // The change log and cartridge work info are written through static CartridgeXML helpers.
        CartridgeXML.writeChangeLog(wsp.getChangeList(), this, toRet, cxt);

        ProjectWorkInfo info = wsp.getProjectWorkInfo();
        toRet.append(startTag("workspace"));
        CartridgeXML.writeCartridgeWorkInfoImpl(info, toRet, this, cxt);
        List openFiles = info.getOpenFiles();
        toRet.append(startTag(OPEN_FILES));
        for (int i = 0; i < openFiles.size(); i++) {
            String fileName = (String) openFiles.get(i);
            // Open and recent files are stored relative to the project directory, which readFiles
            // reverses on read.
            toRet.append(tagValue(FILE_TAG, IOUtil.getRelativePath(wsp.getDirectory(), fileName)));
        }
        toRet.append(endTag(OPEN_FILES));
        List recentFiles = info.getRecentFiles();
        toRet.append(startTag(RECENT_FILES));
        for (int i = 0; i < recentFiles.size(); i++) {
            String fileName = (String) recentFiles.get(i);
            toRet.append(tagValue(FILE_TAG, IOUtil.getRelativePath(wsp.getDirectory(), fileName)));
        }
        toRet.append(endTag(RECENT_FILES));
        toRet.append(endTag("workspace"));
    }

    public void read(IDesignElement elm, Element nd, SerializationContext cxt) throws SerialException {
        checkRootTag(nd, PROJECT_TAG, cxt);
        VolanteProject wsp = (VolanteProject) elm;
        // Folder sets are cleared, so reading into a used project replaces them rather than adding
        // to them.
        wsp.getDirectoryElements().clear();
        String projectName = nd.getAttribute(NAME_TAG);
        wsp.setName(projectName);

        // References are read before anything else. Nested reads replace project.directory and
        // restore it afterward, so the value read below is again this project's own.
        readProjectDependencies(nd, wsp, cxt);
        String desc = getSingleChildElementValue(nd, DESCRIPTION_TAG);
        String version = getNormalizedSingleChildElementValue(nd, "version");
        wsp.setVersion(Version.createVersion(version));
        
        wsp.setDescription(desc);

        // project.directory must already be set in the context; readProjectFile sets it for
        // referenced projects.
        String projectFolder = IOUtil.canonicalize(cxt.getProperty("project.directory"));
        NodeList elements = getChildElementsByTagName(nd, FOLDER_SET);
        for (int i = 0; i < elements.getLength(); i++) {
            Element folder = (Element) elements.item(i);
            String root = folder.getAttribute(ROOT);
            String rootFolder = IOUtil.getAbsolutePath(projectFolder, root);
            // Roots are canonicalized, but the folder and exclude paths built from them below are
            // not.
            rootFolder = IOUtil.canonicalize(rootFolder);
            VolanteProjectDirectoryRoot folderSet = wsp.addDirectory(rootFolder);

            NodeList folders = getChildElementsByTagName(folder, FOLDER);
            for (int j = 0; j < folders.getLength(); j++) {
                Element folderElm = (Element) folders.item(j);
                String type = folderElm.getAttribute(TYPE_ATTR);
                // Folder text is relative to the root of its set, and its type attribute is stored
                // with the resulting absolute path.
                String directory = getElementText(folderElm);
                String fullPath = IOUtil.getAbsolutePath(rootFolder, directory);
                folderSet.addFolderType(fullPath, type);
            }

            if (folders.getLength() == 0) { // means the new XML format is not used
                // Exclude names are resolved against the root of the set, like folder text.
                NodeList excludes = getChildElementsByTagName(folder, EXCLUDE);
                for (int j = 0; j < excludes.getLength(); j++) {
                    Element exclude = (Element) excludes.item(j);
                    String name = exclude.getAttribute(NAME_TAG);
                    String excludeFolder = IOUtil.getAbsolutePath(rootFolder, name);
                    folderSet.addExclude(excludeFolder);
                }
            }
        }
        // Design-element properties are read after the folder sets, followed by the change log and
        // workspace data.
        readDesignElementProperties(elm, nd, cxt);
        readAdditionalDetails(wsp, nd, cxt);
    }

    private void readAdditionalDetails(VolanteProject wsp, Element nd,
			SerializationContext cxt) {
	    CartridgeXML.readChangeLog(wsp.getChangeList(), nd);
        ProjectWorkInfo projectWorkInfo = wsp.getProjectWorkInfo();
        CartridgeXML.readCartridgeWorkInfo(projectWorkInfo, nd, cxt);
        // Without a workspace element, the open and recent file lists are left exactly as they
        // were, not cleared.
        Element workInfoElm = getSingleChildElement(nd, "workspace");
        if (workInfoElm != null) {
            readFiles(projectWorkInfo.getOpenFiles(), OPEN_FILES,
                    workInfoElm, wsp);
            readFiles(projectWorkInfo.getRecentFiles(), RECENT_FILES,
                    workInfoElm, wsp);
        }
	}

    private void readFiles(List allFiles, String tag,
            Element workInfoElm, VolanteProject wsp) {
        // The list is emptied and refilled in place; a missing tag element leaves it empty.
        allFiles.clear();
        Element openFilesElm = getSingleChildElement(workInfoElm, tag);
        if (openFilesElm != null) {
            NodeList files = getChildElementsByTagName(openFilesElm, FILE_TAG);
            for (int i = 0; i < files.getLength(); i++) {
                Element item = (Element) files.item(i);
                String relFileName = getElementText(item);
                // Each stored relative name is made absolute against the project directory, the
                // reverse of the write side.
                String absolutePath = IOUtil.getAbsolutePath(wsp.getDirectory(), relFileName);
                allFiles.add(absolutePath);
            }
        }
    }

    private void readProjectDependencies(Element projectNode, VolanteProject wsp, SerializationContext cxt)
            throws SerialException {
        Element referencesTag = VolanteProjectReferencesXML.getReferencesTag(projectNode);
        if (referencesTag != null) {
            // A references object is created only when the tag exists, and
            // VolanteProjectReferencesXML.read then fills it.
            VolanteProjectReferences references = wsp.createReferences();
            VolanteProjectReferencesXML volanteProjectReferencesXML = new VolanteProjectReferencesXML();
            volanteProjectReferencesXML.read(references, referencesTag, cxt);
        }
    }
}
