/*
 * Writes and reads the references element of a project, in which each reference records its path
 * both relative to the owning project's file and as an absolute path. Reading uses only the
 * relative path and loads each referenced project in full through VolanteProjectXML. That class
 * reads the referenced project's own references through this class again, so reading recurses
 * along the reference graph. A set stored in the SerializationContext tracks the projects on the
 * current chain to stop cycles. readProjectFile swaps the project.filename and project.directory
 * properties around each nested read, so its folder paths resolve against its own directory.
 */
package com.ixnodor.transform.design.serial.xml;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ReadWriteEnum;
import com.ixnodor.transform.design.VolanteProject;
import com.ixnodor.transform.design.VolanteProjectDependencyElement;
import com.ixnodor.transform.design.VolanteProjectReferences;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.util.IOUtil;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class VolanteProjectReferencesXML extends DesignElementXML {
    private static final String REFERENCES_TAG = "references";
    private static final String RELATIVE_PATH = "relative-path";
    private static final String ABSOLUTE_PATH = "absolute-path";
    private static final String REFERENCE_TAG = "reference";
    /**
     * Context key for the set of canonical project paths being read, shared across the recursive
     * reads.
     */
    private static final String READING_PROJECTS = "project.references.reading";

    public String getRootTag() {
        return REFERENCES_TAG;
    }

    public StringBuffer writeNode(IDesignElement elm, SerializationContext cxt) throws SerialException {
        StringBuffer toRet = new StringBuffer();
        VolanteProjectReferences references = (VolanteProjectReferences) elm;
        toRet.append(startTagWithAttr(REFERENCES_TAG, "type", getDesignElementName(references, cxt)));
        List refs = references.getElements();
        for (int i = 0; i < refs.size(); i++) {
            VolanteProjectDependencyElement reference = (VolanteProjectDependencyElement) refs.get(i);
            toRet.append(startTag(REFERENCE_TAG));
            String refFileName = reference.getFileName();
            // The parent of the references element is cast to VolanteProject; its file name is the
            // base for the relative path written below.
            VolanteProject project = (VolanteProject) elm.getParent();
            toRet.append(tagValue(RELATIVE_PATH, IOUtil.getRelativePath(project.getFileName(), refFileName)));
            toRet.append(tagValue(ABSOLUTE_PATH, refFileName));
            toRet.append(endTag(REFERENCE_TAG));
        }
        toRet.append(endTag(REFERENCES_TAG));
        return toRet;
    }

    /**
     * Used by VolanteProjectXML to find the references child; that caller treats a null result as
     * no references.
     */
    static Element getReferencesTag(Element nd) {
        return getSingleChildElement(nd, REFERENCES_TAG);
    }

    public void read(IDesignElement elm, Element nd, SerializationContext cxt) throws SerialException {
        VolanteProjectReferences references = (VolanteProjectReferences) elm;
        checkRootTag(nd, cxt);
        // Existing entries are dropped first, so reading into an element that already holds
        // entries replaces them rather than appending.
        references.removeAll();
        // The project files on the current chain of references. One of them reached again is
        // referenced without being read again, so a cycle of references ends.
        Set reading = (Set) cxt.getValue(READING_PROJECTS);
        if (reading == null) {
            reading = new HashSet();
            cxt.setValue(READING_PROJECTS, reading);
        }
        String projectFile = IOUtil.canonicalize(((VolanteProject) elm.getParent()).getFileName());
        // Added before the children are read, so a child that refers back to this file finds it on
        // the chain.
        reading.add(projectFile);
        
        NodeList allRefs = getChildElementsByTagName(nd, REFERENCE_TAG);
        for (int i = 0; i < allRefs.getLength(); i++) {
            Element itemElm = (Element) allRefs.item(i);
            String relativePath = getSingleChildElementValue(itemElm, RELATIVE_PATH);
            getSingleChildElementValue(itemElm, ABSOLUTE_PATH);
            // Use the relative path to get location of the reference file.
            VolanteProject project = (VolanteProject) elm.getParent();
            String computedAbsPath= IOUtil.getAbsolutePath(project.getFileName(), relativePath);
            // Canonicalized so it compares equal to the entry a project adds for itself while it
            // is being read.
            computedAbsPath = IOUtil.canonicalize(computedAbsPath);
            VolanteProjectDependencyElement referenceInfo = new VolanteProjectDependencyElement(computedAbsPath);
            // Each referenced project is read in full, which reads its own references in turn. A
            // project on the current chain keeps no project of its own here.
            VolanteProject subProject = reading.contains(computedAbsPath) ? null : readProjectFile(computedAbsPath, cxt);
            referenceInfo.setReferenceProject(subProject);
            references.addElement(referenceInfo);
        }
        // Removed only after all children are done, so a file reached along different branches is
        // read each time. Example: A refers to B and C, and both refer to D; D is read under B,
        // leaves the set, and is read again under C. A loop from A to B and back to A instead
        // gives B's reference a null project.
        reading.remove(projectFile);
    }

    public VolanteProject readProjectFile(String fileName, SerializationContext cxt) throws SerialException {
        VolanteProject wsp = new VolanteProject("New");
        wsp.setReadWriteState(ReadWriteEnum.READ_WRITE);
        wsp.setFileName(fileName);

        // keep a copy of the current filename and directory so they can be
        // restored after reading the referenced file
        String oldFileName = cxt.getProperty("project.filename");
        String oldDir = cxt.getProperty("project.directory");

        // Points the context at the nested file, so VolanteProjectXML.read resolves folder-set
        // roots against that file's directory.
        setSerializationContextProperties(cxt, fileName);
        VolanteProjectXML volanteProjectXML = new VolanteProjectXML();
        volanteProjectXML.read(wsp, fileName, cxt);
        // restore the previous filename and dir properties
        cxt.setProperty("project.filename", oldFileName);
        cxt.setProperty("project.directory", oldDir);

        return wsp;
    }

    /**
     * A null file name leaves both properties unchanged.
     */
    static void setSerializationContextProperties(SerializationContext cxt, String fileName) {
        if (fileName != null) {
            cxt.setProperty("project.filename", fileName);
            cxt.setProperty("project.directory", new File(fileName).getParent());
        }
    }
}
