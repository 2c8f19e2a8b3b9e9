/*
 * Application add-in that creates a DataGenManager on init and passes configuration documents to
 * it. init must run before read, because until then the manager is null and read ignores the
 * document. The manager looks up generator classes through the cartridge designer.
 */
package com.ixnodor.transform.design.datagen;

import com.ixnodor.transform.design.app.Configurable;
import com.ixnodor.transform.design.app.DesignPerspective;
import com.ixnodor.transform.design.app.ext.IAddin;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.composer.CartridgeDesigner;
import com.ixnodor.transform.design.ui.CartridgePerspective;

import org.w3c.dom.Document;

public class DataGeneratorAddin implements IAddin, Configurable{

    DataGenManager dataGenManager;
    private IApplication app;
    
    public boolean init( IApplication app ) {
        this.app = app;
        createDataGenerator();
        return true;
    }

    public void exit( IApplication app ) {
    }
    
    void createDataGenerator(){
        // Expects a "Cartridge" perspective that is a CartridgePerspective; anything else fails
        // the cast, and a null perspective fails on getCartridgeDesigner.
        DesignPerspective perspective = app.getPerspective( "Cartridge" );
        CartridgePerspective cartridgePerspective =(CartridgePerspective) perspective;
        CartridgeDesigner cartridgeDesigner = cartridgePerspective.getCartridgeDesigner();
        dataGenManager = new  DataGenManager(cartridgeDesigner);
    }
    
    public void read(Document doc) {
        if(dataGenManager != null) {
            dataGenManager.readDataGenerator(doc);
        }
    }
    
    public DataGenManager getDataGenManager() {
        return dataGenManager;
    }
}
