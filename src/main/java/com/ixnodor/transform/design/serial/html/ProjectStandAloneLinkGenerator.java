/*
 * Builds stand-alone links across cartridges. When the source and target have different Cartridge
 * ancestors, the target's link is prefixed with the relative path between the two cartridge
 * directories.
 */
package com.ixnodor.transform.design.serial.html;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.util.IOUtil;

public class ProjectStandAloneLinkGenerator extends StandAloneLinkGenerator {

    public String getLink(IDesignElement from, IDesignElement to) {
        Cartridge fromCart = getParentCartridge(from);
        Cartridge toCart = getParentCartridge(to);
        // If either element has no cartridge, or both share one, no directory change is needed and
        // the base link is used.
        if (fromCart == null || toCart == null || fromCart == toCart) {
            return super.getLink(from,to);
        }
        String relativePath = IOUtil.getRelativePath(fromCart.getDirectory(), toCart.getDirectory());
        return relativePath + "/" + super.getLink(to);
    }

    private Cartridge getParentCartridge(IDesignElement elm) {
        if (elm == null) {
            return null;
        }
        Cartridge car = (Cartridge) elm.getAncestorElement(Cartridge.class);
        return car;
    }

}
