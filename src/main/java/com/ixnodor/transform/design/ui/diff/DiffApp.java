/*
 * Opens two files and shows their diff. init stores the designer and hands its application and
 * designer to the superclass. main then opens the paths in args[0] and args[1] as design elements
 * and shows their diff. init must run before main, because openFile reads uiDesigner.
 */
package com.ixnodor.transform.design.ui.diff;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.app.DesignPerspective;
import com.ixnodor.transform.design.ui.UIApp;
import com.ixnodor.transform.design.ui.UIDesigner;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class DiffApp extends DiffUtility implements UIApp {
    UIDesigner uiDesigner;
    
    public void init(UIDesigner uiDesigner) {
        this.uiDesigner = uiDesigner;
        super.setApplication(uiDesigner.getApplication(), uiDesigner.getDesigner());
    } 
    
    public void main(String[] args) throws Throwable {
        IDesignElement elm1 = openFile(args[0]);
        IDesignElement elm2 = openFile(args[1]);
        super.diffElementsShowUI(elm1, elm2);
    }
    
    IDesignElement openFile(String name) throws IOException {
        // Each perspective is asked about the canonical path, so relative or dotted forms of a
        // path match the same file.
        name = new File(name).getCanonicalPath();
        List pers = uiDesigner.getPerspectives();
        for (int i=0; i<pers.size(); i++) {
            DesignPerspective per = (DesignPerspective)pers.get(i);
            DesignPerspective.Entity elmName = per.getOpenableElement(name);
            if (elmName != null) {
                // The first perspective that recognises the file opens it.
                IDesignElement elm = per.onOpen(null, elmName, name);
                return elm;
            }
        }
        // No perspective recognised the file; main passes this null on to diffElementsShowUI.
        return null;
    }
    
}
