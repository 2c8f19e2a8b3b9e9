/*
 * Base for console applications that load a cartridge or project without the GUI and validate it.
 * init must run before the other instance methods: it takes the designer, application, message
 * listener and its writers from the DesignerComponent, looks up the Cartridge perspective and
 * builds the composer. openCartridge loads a file into the cat field, which getCartridge and the
 * no-argument validateCartridge then read; its errors go to the message listener instead of being
 * thrown.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.CartridgeHolder;
import com.ixnodor.transform.design.CartridgeLoaderImpl;
import com.ixnodor.transform.design.FileReferenceResolver;
import com.ixnodor.transform.design.ReferenceResolver;
import com.ixnodor.transform.design.ValidationMessageListenerImpl;
import com.ixnodor.transform.design.VolanteProject;
import com.ixnodor.transform.design.app.ConsoleApp;
import com.ixnodor.transform.design.app.Designer;
import com.ixnodor.transform.design.app.DesignerComponent;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.composer.CartridgeDesigner;
import com.ixnodor.transform.design.composer.CartridgeSerializationContextImpl;
import com.ixnodor.transform.design.composer.VolanteComposer;
import com.ixnodor.transform.design.composer.VolanteComposerImpl;
import com.ixnodor.transform.design.serial.CartridgeSerializationContext;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.util.MessageListener;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.File;
import java.io.PrintWriter;

 public abstract class ConsoleCartridge implements ConsoleApp{
    /**
     * Logs under the codegen logger name rather than this class's name.
     */
    static Log log = LogFactory.getLog("com.ixnodor.transform.design.codegen"); //$NON-NLS-1$
	/**
	 * Last cartridge loaded by openCartridge; null until a load succeeds, and kept from the
	 * previous load when a later one fails.
	 */
	Cartridge cat;
	
    protected Designer designer;
    protected CartridgeDesigner cartridgeDesigner;
    protected DesignerComponent designerComponent;
    protected MessageListener messageListener;
    protected PrintWriter errorStream;
    protected PrintWriter infoStream;
    VolanteComposer composer;
    
    protected IApplication application;
    CartridgePerspective perspective;

 	
	public  void init(DesignerComponent designerComponent ) {
		this.designerComponent = designerComponent;
		this.application = designerComponent.getApplication();
		designer = designerComponent.getDesigner();
        messageListener = designerComponent.getMessageListener();

		errorStream =  messageListener.getErrorWriter();
        infoStream =  messageListener.getInfoWriter();

        perspective = (CartridgePerspective) designer.getPerspectiveInstance("Cartridge"); //$NON-NLS-1$
        cartridgeDesigner = perspective.getCartridgeDesigner();
        composer = new VolanteComposerImpl(cartridgeDesigner, designerComponent.getApplication());
	}

    public VolanteComposer getComposer() {
    	return composer;
    }
    
    /**
     * One FileReferenceResolver per instance, shared by every context built by
     * createSerializationContext().
     */
    ReferenceResolver referenceResolver = new FileReferenceResolver();
	/**
	 * Each call builds a fresh context bound to the cartridge designer, the shared resolver, and
	 * the listener's error and output writers; no cartridge or project is set on it.
	 */
	public  CartridgeSerializationContextImpl createSerializationContext() {
		final CartridgeSerializationContextImpl cxt = new CartridgeSerializationContextImpl(cartridgeDesigner,
		        referenceResolver, 
		        messageListener.getErrorWriter(), 
		        messageListener.getOutputWriter());
		return cxt;
	}

    /**
     * Delegates to the Cartridge perspective, unlike the other overloads, which build the context
     * here.
     */
    public CartridgeSerializationContext createSerializationContext(Cartridge car) {
        return (CartridgeSerializationContext)perspective.createSerializationContext(car);
    }

	
	public CartridgeSerializationContextImpl createSerializationContext(String fileName, final Cartridge cat) {
		final CartridgeSerializationContextImpl cxt = createSerializationContext();
		setSerializationContextProperties(cxt, fileName, cat);
		return cxt;
	}

	/**
	 * cat must not be null. The directory is the folder of the absolute fileName.
	 */
	static void setSerializationContextProperties(CartridgeSerializationContextImpl cxt, String fileName, final Cartridge cat) {
		// Without a file name the two path properties stay unset, but the cartridge and its
		// enclosing project, null if there is none, are still set. Example: for "lib/x.car" the
		// directory is the absolute form of "lib".
		if (fileName != null){
			cxt.setProperty("cartridge.filename", fileName); //$NON-NLS-1$
			cxt.setProperty("cartridge.directory", new File(fileName).getAbsoluteFile().getParent()); //$NON-NLS-1$
		}
		cxt.setCartridge(cat);
		cxt.setProject((VolanteProject)cat.getAncestorElement(VolanteProject.class));
	}
	public Cartridge getCartridge(){
		return cat;
	}
	
	public boolean openCartridge(String pathName){
		return openCartridge(pathName, null);
	}

	public boolean openCartridge(String pathName, VolanteProject  project){
		try{
	        CartridgeSerializationContextImpl cxt = createSerializationContext();
	        cxt.setProject(project);
	        // A project supplies its cartridge cache to the loader; without a project the loader
	        // gets null.
	        CartridgeLoaderImpl cartridgeLoader = new CartridgeLoaderImpl(project == null ? null : project.getCartridgeCache());
	        CartridgeHolder cartridgeHolder = cartridgeLoader.openCartridge(pathName, cxt, true);
	        cat = cartridgeHolder.getCartridge();
	        return true;
		} catch (SerialException e) {
			messageListener.onError("Error opening cartridge file " + pathName +
									"\n" +  //$NON-NLS-1$
									e.getMessage());
			log.info("Stack Trace" + e);
			return false;
		} catch (Exception e) {
			messageListener.onError("Error opening cartridge file " + pathName
					+ ". The cartridge format may not be compatible." + e.getClass().getName() + ":"
					+ e.getMessage());
			log.error("Stack Trace", e);
			return false;
		}
	}

	/**
	 * Reads through the Project perspective; unlike openCartridge, a failure propagates as
	 * SerialException, and the result is not stored in any field.
	 */
	public VolanteProject openProject(String pathName) throws SerialException{
		
		VolanteProjectPerspective perspective = (VolanteProjectPerspective) designer.getPerspectiveInstance("Project"); //$NON-NLS-1$
		VolanteProject volanteProject = perspective.readProjectFile(pathName);
		return volanteProject;
	}
	
	protected int validateCartridge(){
		return validateCartridge( cat );
	}
	/**
	 * Returns the error count gathered by a fresh validation listener, whose messages go to the
	 * listener's output and error writers; a null cartridge counts as zero errors.
	 */
	protected  int validateCartridge(Cartridge cat){
		if (cat != null) {
			ValidationMessageListenerImpl listener = new ValidationMessageListenerImpl(cat,
			        messageListener.getOutputWriter(), 
			        messageListener.getErrorWriter());
			cat.validateAll(listener);
			return listener.getErrorCount();
		}
		return 0;
	}
}
