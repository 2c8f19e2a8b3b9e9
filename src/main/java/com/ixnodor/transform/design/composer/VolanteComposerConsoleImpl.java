/*
 * Builds a composer backed by the console designer. The cartridge designer and the application
 * both come from that console designer component. Static helpers are needed because the values
 * must exist before the superclass constructor runs.
 */
package com.ixnodor.transform.design.composer;

import com.ixnodor.transform.design.app.ConsoleDesigner;
import com.ixnodor.transform.design.app.Designer;
import com.ixnodor.transform.design.app.DesignerComponent;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.ui.CartridgePerspective;

/**
 * VolanteComposerConsoleImpl is the console based implementation of the VolanteComposer interface.
 * Java Classes can use the VolanteComposerConsoleImpl for automating various tasks in Volante Composer.
 * 
 */
public class VolanteComposerConsoleImpl extends VolanteComposerImpl {
    
   
    public VolanteComposerConsoleImpl() throws Exception {
       super(getCartridgeDesigner(), getApplication());
    }
    
    private static IApplication getApplication() throws Exception {
        DesignerComponent designerComponent = ConsoleDesigner.getConsoleDesigner();
        return designerComponent.getApplication();
    }
   
    static CartridgeDesigner getCartridgeDesigner() throws Exception {
        DesignerComponent designerComponent = ConsoleDesigner.getConsoleDesigner();
        Designer designer = designerComponent.getDesigner();
        // This cast fails with a ClassCastException if the perspective named "Cartridge" is not a
        // CartridgePerspective.
        CartridgePerspective perspective = (CartridgePerspective) designer.getPerspectiveInstance("Cartridge");
        return perspective.getCartridgeDesigner();
    }
}
