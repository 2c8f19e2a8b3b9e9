/*
 * Creates a file from a template inside a directory element of a cartridge. It fills in the
 * package name and the output location, which the base generator leaves empty. The cartridge is
 * the directory's nearest Cartridge ancestor.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.DirectoryDesignElement;
import com.ixnodor.transform.util.IOUtil;

import java.io.File;

import javax.swing.JComponent;

class TemplateFileGenerator extends TemplateGenerator {

    /**
     * The directory whose position under its root directory gives the package name.
     */
    private DirectoryDesignElement currentElement;
    String currentPath;

    TemplateFileGenerator (DirectoryDesignElement directoryDesignElement, JComponent cmp) {
        super((Cartridge) directoryDesignElement.getAncestorElement(Cartridge.class), cmp);
        this.currentElement = directoryDesignElement;
        this.currentPath = directoryDesignElement.getFileName();
    }

    /**
     * Turns the directory's path below its root into a dotted name. For example, a relative path
     * of /com/acme, or \com\acme, becomes com.acme once the separators are replaced and the
     * leading dot is dropped.
     */
    protected String computePackageName() {
        String rootPath = currentElement.getRootDirectoryElement().getFileName();
        String currentPath = currentElement.getFileName();
        String relative = IOUtil.getRelativePath(rootPath, currentPath);
        relative = relative.replace('/','.');
        relative = relative.replace('\\','.');
        if (relative.startsWith(".")) {
            relative = relative.substring(1);
        }
        return relative;
    }

    @Override
    protected String getOutputPath (String newFileName) {
        // Puts the new file directly inside the directory path captured when this generator was
        // built.
        File newFile = new File(new File(currentPath), newFileName);
        String outputPath = newFile.getPath();
        return outputPath;
    }

}
