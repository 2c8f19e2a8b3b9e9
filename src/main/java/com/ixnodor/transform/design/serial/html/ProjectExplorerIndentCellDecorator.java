/*
 * Produces link targets and icon names for explorer tree entries. Links are made relative between
 * cartridge directories. getParentCartridge walks up the parents to the nearest FakeDesignElement
 * that stands for Cartridge. getDirectoryName then takes the parent folder of that element's file.
 */
package com.ixnodor.transform.design.serial.html;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.FakeDesignElement;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.serial.html.renderer.ExplorerIndentCellDecorator;
import com.ixnodor.transform.util.IOUtil;

import java.io.File;

public class ProjectExplorerIndentCellDecorator extends ExplorerIndentCellDecorator {
    protected String getHyperLink(IDesignElement elm) {
        IDesignElement parent = getParentCartridge(elm);
        String path = "";
        if (parent != null) {
            // The path runs from the root element's directory to the cartridge's directory.
            // Backslashes become forward slashes so the result works as a URL path.
            path = IOUtil.getRelativePath(getDirectoryName(root.getDesignElement()), getDirectoryName(parent));
            path += "/";
            path = path.replace('\\','/');
        }
        String contentName = elm.getContentName();
        // When isSingleFile() is true, the computed path is dropped and the link is the anchor
        // #contentName. Otherwise the link is path + contentName + .html, where path is empty if
        // there is no cartridge ancestor.
        if (isSingleFile()) {
            return "#" + contentName;
        }
        return path + contentName + ".html";
    }
    @Override
    public String getItemIconName(IDesignElement elm){
        String defImage;
        // A FakeDesignElement is looked up by the class returned from getCls rather than its own
        // class. If no image is found, getDefaultImage supplies one.
        if(elm instanceof FakeDesignElement) {
            defImage = getImageForClass(((FakeDesignElement)elm).getCls());
        } else {
            defImage = getImageForClass(elm.getClass());
        }
        if(defImage == null){
            defImage = getDefaultImage(elm);
        }
        return defImage;
    }
    /**
     * Returns null unless the element is a FakeDesignElement with a non-null file name.
     */
    private String getDirectoryName(IDesignElement root) {
        if (root instanceof FakeDesignElement) {
            String fileName = ((FakeDesignElement) root).getFileName();
            if (fileName != null) {
                return new File(fileName).getParent();
            }
        }
        return null;
    }
    /**
     * The search starts at elm itself, so a matching element returns itself. The result is null
     * when no ancestor matches.
     */
    private IDesignElement getParentCartridge(IDesignElement elm) {
        while (elm != null) {
            if (elm instanceof FakeDesignElement) {
                FakeDesignElement fakeDesignElement = (FakeDesignElement) elm;
                if (fakeDesignElement.getCls() == Cartridge.class) {
                    return elm;
                }
            }
            elm = elm.getParent();
        }
        return null;
    }
}
