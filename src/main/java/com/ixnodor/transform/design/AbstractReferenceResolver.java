package com.ixnodor.transform.design;

import com.ixnodor.transform.design.app.Designer;
import com.ixnodor.transform.design.composer.CartridgeSerializationContextImpl;
import com.ixnodor.transform.design.serial.CartridgeSerializationContext;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.ui.VolanteProjectPerspective;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Handles common operations of resolving a Reference. The job is to resolve relative/absolute
 * path of a reference, caching the cartridge. If a reference points to a file that is not found
 * then it is redirected to <code>resolveReferenceInfo()</code> method to let the concrete class 
 * resolve the path or perform lookup in some other location to resolve the reference.
 * 
 */
public abstract class AbstractReferenceResolver implements ReferenceResolver {
    /**
     * Context property key. markResolved sets it to "true" whenever a reference file was found by
     * file name in the main project or in one of its sub-projects.
     */
    public static final String PROJECT_RESOLVE = "project-resolve"; // resolved in the project file (by name)
    public static final String MANUAL_RESOLVE = "manual-resolve";
    
    protected static Log log = LogFactory.getLog(AbstractReferenceResolver.class);
    /**
     * @see com.ixnodor.transform.design.ReferenceResolver#onNewReference(com.ixnodor.transform.design.IDesignElement)
     */
    @Override
    public Reference onNewReference(IDesignElement cat) throws DesignerException {
        // By default adding a reference is refused. Resolvers that support adding references
        // interactively override this.
        throw new DesignerException("Cannot add a reference in this context");
    }
    
    /**
     * Gets a message relevant for a reference resolution problem.
     * @param cxt The context of the error.
     * @param srcName Name of the source element.
     * @param referer Location or reference of the source element. 
     * @return A message to be displayed to the user, or null if there is none. 
     */
    @Override
    public String resolveMessage(CartridgeSerializationContext cxt, String srcName, String referer) {
        return null;
    }
    
    /**
     * Lookup order: resolve the relative path against the current cartridge directory, then the
     * cache, then the project and the resolveReferenceInfo hook, then the stored absolute path. A
     * new reference is prepared and loaded only when all of these miss.
     */
    @Override
    public Reference createReference(ReferenceInfo referenceInfo, SerializationContext cxt) 
            throws SerialException {
        String designElementType = referenceInfo.getReferenceType();
        // Let concrete class of this base class decide on how to resolve a reference.
        // Method resolveReferenceInfo will be called by this base class if necessary.

        Reference reference;
        
        // expand relative path if possible
        ReferenceInfo newInfo = fixPaths(referenceInfo, cxt, false);
        String relativePath = newInfo.getRelativePath();
        String absolutePath = newInfo.getAbsolutePath();

        // check if the reference is already loaded
        Reference existingReference = getLoadedReference(newInfo, cxt);
        
        // The context must be a CartridgeSerializationContextImpl; any other SerializationContext
        // fails with ClassCastException.
        CartridgeSerializationContextImpl context = (CartridgeSerializationContextImpl)cxt;
        
        // if reference not found, try searching in all project references and given path
        if (existingReference == null) {
            newInfo = resolveReferenceInfoInAll(newInfo, context);
            relativePath = newInfo.getRelativePath();
            absolutePath = newInfo.getAbsolutePath();
            existingReference = getLoadedReference(newInfo, cxt);
        }
       
        // if loading relative file failed then check absolute path also
        if (existingReference == null  && !IOUtil.isFile(absolutePath)) {
            // This restarts from the original referenceInfo, not newInfo, so whatever the project
            // lookup changed is dropped here.
            newInfo = fixPaths(referenceInfo, cxt, true);
            relativePath = newInfo.getRelativePath(); 
            absolutePath = newInfo.getAbsolutePath(); 
            existingReference = getLoadedReference(newInfo, cxt);
        }
               
        if (existingReference != null) {
            // found reference from the cache
            reference = new Reference(relativePath,
                    existingReference.getCartridgeHolder());
            reference.setAbsolutePath(existingReference.getAbsolutePath());
            reference.setReferenceType(designElementType);
            log.debug("Using existing reference for " + newInfo.getRelativePath());
        } else {
            log.debug("Loading reference from file " + absolutePath);
            
            // Save the current cartridge and file name. Loading points the context at the
            // referenced cartridge, and the finally block must restore them even if loading fails.
            Cartridge oldCartridge = context.getCartridge();
            String oldFileName = cxt.getProperty("cartridge.filename");
            
            reference = prepareReference(newInfo, context);
            try {
                loadReference(reference, newInfo, context);
            } finally {
                // loadCartridgeReference attaches the reference to the parent cartridge. Detaching
                // it here returns an unattached reference, and the caller decides whether to add
                // it (addFileReference does so via addReference).
                References references = oldCartridge.getReferences();
                if (references != null) {
                    // remove it now if not removed already
                    references.delete(reference.getReferenceElement());
                }
                // reset context properties
                CartridgeLoaderImpl.setSerializationContextPropertiesForReference(context, oldFileName, oldCartridge);
            }
        }
        
        return reference;
    }

    /**
     * Hook for subclasses to change how a finished reference is attached.
     */
    protected void addReference(Cartridge cat, Reference reference) {
        cat.addReference(reference);
    }
    
    /**
     * The default ignores the message, so failures in addFileReference only surface as a null
     * result.
     */
    protected void onError(String message, Exception e) {
        // subclasses may override to report the error
    }
    
    /**
     * Load DesignElement of the reference into the given reference.
     * @param reference Reference prepared for the element
     * @param referenceInfo Object that references to the DesignElement
     * @param cxt SerializationContext
     * @return Reference to the element that is deserialized.
     * @throws SerialException
     */
    protected abstract Reference loadReference(Reference reference, ReferenceInfo referenceInfo, 
            CartridgeSerializationContext cxt) throws SerialException;
    
   
   /**
    * Returns a Reference object but does not load the actual reference element
    * @param referenceInfo
    * @param cxt
    * @return Reference
    * @throws SerialException
    */
    public abstract Reference prepareReference(ReferenceInfo referenceInfo, 
            CartridgeSerializationContext cxt) throws SerialException;
    
    /**
     * Check and return Reference if it is loaded in memory. Returns null if not found.
     * Subclasses may decide if a reference is loaded in memory or not. 
     * @param referenceInfo
     * @param cxt
     * @return Reference
     * @throws SerialException
     */
    public Reference getLoadedReference(ReferenceInfo referenceInfo, SerializationContext cxt) throws SerialException {
        // The lookup runs against the root cartridge using the absolute path, so it should be
        // given info that fixPaths has already canonicalized.
        CartridgeSerializationContextImpl cartridgeSerializationContext = (CartridgeSerializationContextImpl) cxt;
        Cartridge rootCartridge = cartridgeSerializationContext.getRootCartridge();
        
        return rootCartridge.findLoadedReference(referenceInfo.getAbsolutePath());
    }
    
    /**
     * Returns a clone; the input is never modified. Without a "cartridge.filename" property, and
     * with no usable absolute fallback, the result keeps the relative path and has a null absolute
     * path.
     */
    private static ReferenceInfo fixPaths(ReferenceInfo referenceInfo, SerializationContext cxt, boolean checkAbsPath) throws SerialException {
        boolean usingAbsolutePath = false;
        String relativePath = referenceInfo.getRelativePath();
        String absolutePath = referenceInfo.getAbsolutePath();
        
        String absFileName = null;
        String relativeFileName = relativePath;
        String cartridgeDirectory = getCartridgeDir(cxt);
        if (cartridgeDirectory != null) {
            absFileName = Reference.getAbsolutePath(cartridgeDirectory, relativePath);
        }
        // The stored absolute path is used only when checkAbsPath is set, the relative resolution
        // does not exist on disk, and the stored absolute path does exist.
        if ((absFileName == null || !IOUtil.exists(absFileName))
                 && checkAbsPath && IOUtil.exists(absolutePath)) {
            absFileName = absolutePath;
            usingAbsolutePath = true;
        } 
        if (absFileName != null) {
	        absFileName = IOUtil.canonicalize(absFileName);
	        // The relative path is recomputed from the canonical absolute path, so it is re-based
	        // on the current cartridge directory.
	        relativeFileName = computeRelativePath(cartridgeDirectory, absFileName);
        }
        
        ReferenceInfo newInfo = (ReferenceInfo) referenceInfo.clone();
        newInfo.setRelativePath(relativeFileName);
        newInfo.setAbsolutePath(absFileName);
        
        // Report only when the absolute-path fallback was actually taken.
        if (usingAbsolutePath && IOUtil.exists(absFileName)) {
            cxt.onMessage("Using absolute path to resolve "+new File(absFileName).getName());
        }
        return newInfo;
    }
    
    protected static String computeRelativePath(String cartridgeDirectory, String absFileName) {
        return IOUtil.getRelativePath(cartridgeDirectory, absFileName);
    }
    
    /**
     * Resolves the given reference info when its file cannot be found.
     * @param cxt
     * @param referenceInfo reference info to resolve
     */
    protected ReferenceInfo resolveReferenceInfo(CartridgeSerializationContext cxt, ReferenceInfo referenceInfo) {
        // default implementation does nothing, just returns
        return referenceInfo;
    }
    
    /**
     * Runs the project lookup only if the absolute path is not an existing file, and the subclass
     * hook only if that also fails. If everything misses, the info comes back unchanged.
     */
    ReferenceInfo resolveReferenceInfoInAll(ReferenceInfo referenceInfo, CartridgeSerializationContext cxt) {

        String designElementType = referenceInfo.getReferenceType();
        String absolutePath = referenceInfo.getAbsolutePath();
        String relativePath = referenceInfo.getRelativePath();
        
        if (!IOUtil.isFile(absolutePath)) {
            referenceInfo = resolveReferenceInfoInProject(cxt, referenceInfo);
            absolutePath = referenceInfo.getAbsolutePath();
            if (!IOUtil.isFile(absolutePath)) {
                // current new referenceInfo considered, if any, else the original supplied
                referenceInfo = resolveReferenceInfo(cxt, referenceInfo);
            }
        }
        return referenceInfo;
    }
    
    /**
     * Creates an empty cartridge of the registered type without reading its content. Throws if the
     * file is missing or the type is not registered. The registered type must produce a Cartridge.
     */
    public Reference prepareReferenceFromFile(ReferenceInfo referenceInfo, 
            CartridgeSerializationContext cxt) throws SerialException {
        String designElementType = referenceInfo.getReferenceType();
        String absolutePath = referenceInfo.getAbsolutePath();
        String relativePath = referenceInfo.getRelativePath();
        
   		absolutePath = referenceInfo.getAbsolutePath();
        if (!IOUtil.isFile(absolutePath)) {
            SerialException serialException = new SerialException(
                    "Cartridge Reference file not found " + absolutePath);
            throw serialException;
        }
        Designer.DesignElementInfo info = cxt.getDesigner().getDesignElementInfo(
                designElementType);
        try {
            if (info != null) {
                DesignElement refElm = (DesignElement) info.newInstance();
                Cartridge refCartridge = (Cartridge) refElm;
                refCartridge.setCartridgeFileName(absolutePath);
                Reference reference = new Reference(relativePath, new CartridgeHolder(refCartridge));
                reference.setAbsolutePath(absolutePath);
                reference.setReferenceType(designElementType);
                reference.setReferenceHint(referenceInfo.getReferenceHint());
                reference.setReadonly(referenceInfo.isReadonly());
                return reference;
            }
            throw new SerialException("Unable to read reference element of type " + designElementType);
        } catch (DesignerException e) {
            throw new SerialException("Unable to read reference element of type " + designElementType, e);
        }
    }

    /**
     * Repeats the lookup chain because it can be called with info that has not been resolved yet.
     */
    public Reference loadReferenceFromFile(Reference reference, ReferenceInfo referenceInfo, 
            CartridgeSerializationContext cxt) throws SerialException {
        String designElementType = referenceInfo.getReferenceType();
        String absolutePath = referenceInfo.getAbsolutePath();
        String relativePath = referenceInfo.getRelativePath();
        
        try {
	        if (!IOUtil.isFile(absolutePath)) {
	            referenceInfo = resolveReferenceInfoInProject(cxt, referenceInfo);
	            absolutePath = referenceInfo.getAbsolutePath();
	            if (!IOUtil.isFile(absolutePath)) {
	                // current new referenceInfo considered, if any, else the original supplied
	                referenceInfo = resolveReferenceInfo(cxt, referenceInfo);
	            }
	        }
	   		// Re-read the path, because referenceInfo may have been replaced by the lookups above.
	   		absolutePath = referenceInfo.getAbsolutePath();
	        if (!IOUtil.isFile(absolutePath)) {
	            SerialException serialException = new SerialException(
	                    "Cartridge Reference file not found " + absolutePath);
	            throw serialException;
	        }
	        Designer.DesignElementInfo info = cxt.getDesigner().getDesignElementInfo(
	                designElementType);
	        
	        if (info != null) {
            // The cache is null when the context has no project.
            CartridgeCache cartridgeCache = getCartridgeCache(cxt);

            IDesignElement refElm = reference.getReferenceElement();
            Cartridge refCartridge;
            
	            // The element must be a Cartridge, as created by prepareReferenceFromFile.
	            refCartridge = (Cartridge) refElm;
	            loadCartridgeReference(refCartridge, absolutePath, reference, cartridgeCache, cxt);
                reference.setAbsolutePath(absolutePath);
                reference.setReferenceType(designElementType);
                reference.setReferenceHint(referenceInfo.getReferenceHint());
                reference.setReadonly(referenceInfo.isReadonly());
                return reference;
            }
            throw new SerialException("Unable to read reference element of type " + designElementType);
        } catch (SerialException e) {
            throw e;
        }
    }
    
    private void loadCartridgeReference(Cartridge refCartridge, 
             String absolutePath, Reference reference, CartridgeCache cartridgeCache, 
             CartridgeSerializationContext cxt) throws SerialException {
        CartridgeLoader cartridgeLoader = new CartridgeLoaderImpl(cartridgeCache);
        Cartridge parentCartridge = cxt.getCartridge();
        CartridgeHolder cartridgeHolder = cartridgeLoader.getCartridgeFromCache(absolutePath);
        
        // Reusing a cached holder that does not need a reload keeps every referer on the same
        // cartridge instance.
        if (cartridgeHolder != null && !cartridgeHolder.requiresReload()) {
            // pick existing cartridge holder to prevent unloading
            reference.setCartridgeHolder(cartridgeHolder);
        } else {
            try  {
                // create cartridge instance and add to cache
                refCartridge.setCartridgeFileName(absolutePath);
                // Points the context at the referenced cartridge so that its own references
                // resolve relative to its directory. createReference restores the previous
                // cartridge and file name afterwards.
                CartridgeLoaderImpl.setSerializationContextPropertiesForReference(cxt, absolutePath, refCartridge);
                cartridgeHolder = cartridgeLoader.addCartridge(refCartridge);

                reference.setCartridgeHolder(cartridgeHolder);
                // The reference is attached to the parent before the cartridge is opened.
                // createReference removes it again from that cartridge.
                parentCartridge.addReference(reference);

                // open the cartridge through the cartridge loader
                cartridgeLoader.openCartridge(refCartridge, absolutePath, cxt);
       
            } catch (SerialException e) {
               throw e;
           }
        }
    }

    private CartridgeCache getCartridgeCache(CartridgeSerializationContext cxt) {
    	VolanteProject project = getProject(cxt);
    	if (project != null) {
    		return project.getCartridgeCache();
    	}
		return null;
	}
    
    /**
     * Matches by file name only and ignores directories. The main project is searched first, then
     * sub-projects in listed order, and the first match wins. The relative path is computed
     * against the directory of the context's current cartridge.
     */
    protected ReferenceInfo resolveReferenceInfoInProject(CartridgeSerializationContext cxt, 
            ReferenceInfo referenceInfo) {
        
        ReferenceInfo newInfo = (ReferenceInfo) referenceInfo.clone();

        Cartridge cartridge = cxt.getCartridge();

        // first check if file exists in the main project
        VolanteProject volanteProject = getProject(cxt);
        if (volanteProject != null) {
            String fileName = new File(newInfo.getAbsolutePath()).getName();
            FileElement fileElement = FileElementUtil.findFileElement(volanteProject, fileName);
            if (fileElement != null) {
                markResolved(fileName, cxt, volanteProject);
            } else {
                // try to find in one of the sub-projects
                fileElement = findInReferences(volanteProject, fileName, cxt);
            }
            if (fileElement != null) {
                String absPath = fileElement.getFileName(); 
		        String relativePath = IOUtil.getRelativePath(cartridge.getCartridgeDirectory(), absPath);
                
		        newInfo.setRelativePath(relativePath);
                newInfo.setAbsolutePath(absPath);
            }
        }
        return newInfo;
    }
    
    /**
     * Each sub-project file is read again on every call. A sub-project that fails to read is
     * logged and skipped, and the search continues with the next one.
     */
    private FileElement findInReferences(VolanteProject project, String toFindFileName, CartridgeSerializationContext cxt) {
        VolanteProjectReferences referencesElement = project.getReferencesElement();
        if (referencesElement != null) {
            List elements = referencesElement.getElements();
            for (int i=0; i<elements.size(); i++) {
                try {
                    VolanteProjectDependencyElement volanteProjectDependencyElement = 
                        (VolanteProjectDependencyElement) elements.get(i);
                    String fileName = volanteProjectDependencyElement.getFileName();

                    VolanteProjectPerspective volanteProjectPerspective = 
                        (VolanteProjectPerspective) cxt.getDesigner().getPerspectiveInstance("Project");
                    VolanteProject subproject = volanteProjectPerspective.readProjectFile(fileName);
                    
                    FileElement fileElement = FileElementUtil.findFileElement(subproject, toFindFileName);
                    if (fileElement != null) {
                        markResolved(toFindFileName, cxt, subproject);
                        return fileElement;
                    }
                } catch (SerialException e) {
                    log.error(e.getMessage(), e);
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Announces the match, naming the root cartridge being loaded, and records it in the
     * PROJECT_RESOLVE property.
     */
    private void markResolved(String toFindFileName, CartridgeSerializationContext cxt, VolanteProject subproject) {
        cxt.onMessage("Resolved "+toFindFileName+" in project "+subproject.getName() +
            " while loading cartridge " + new File(cxt.getRootCartridge().getFileName()).getName());
        cxt.setProperty(AbstractReferenceResolver.PROJECT_RESOLVE, "true");
    }

    private VolanteProject getProject(CartridgeSerializationContext cxt) {
        VolanteProject project = cxt.getProject();        
        return project;
    }

    /**
     * Checks if this cartridge directly or transitively references a cartridge
     * that references back to it. Returns the cartridge found on the cycle, or null.
     */
    public static Cartridge checkCircularReference(Cartridge car) {
        Set carStack = new HashSet();
        return checkCircularReference(car, carStack);
    }
    
    /**
     * Depth-first search where carStack holds only the current path. Removing on return means a
     * cartridge reached through two separate paths is not reported as a cycle. Example: A→B→A
     * returns A.
     */
    static Cartridge checkCircularReference(Cartridge car, Set carStack) {
        if (carStack.contains(car)) {
            return car;
        }
        carStack.add(car);
        References references = car.getReferences();
        if (references != null) {
            List referenceList = references.getReferences();
            for (int i=0; i<referenceList.size(); i++) {
                Reference reference = (Reference)referenceList.get(i);
            	// Every reference element is assumed to be a Cartridge.
            	Cartridge refCat = (Cartridge)reference.getReferenceElement();

                Cartridge circularRefCart = checkCircularReference(refCat, carStack);
                if (circularRefCart != null) {
                    return circularRefCart;
                }
            }
        }
        carStack.remove(car);
        return null;
    }

    /**
     * Add a file reference to a cartridge.
     */
    protected Reference addFileReference(Cartridge cat, String path, String hint, 
            SerializationContext cxt) {
        // Checks run in order: unsaved, self reference, duplicate, circular. Only then is the
        // reference attached. Every failure calls onError and returns null.
        try {
            String cartridgeDirectory = cat.getCartridgeDirectory();
            if (cartridgeDirectory == null) {
                onError("You need to save the cartridge before adding a reference to it.", null);
                return null;
            }
            
            String relativePath = IOUtil.getRelativePath(cartridgeDirectory, path);

            // Create the ReferenceInfo with path
            ReferenceInfo referenceInfo = new ReferenceInfo("Cartridge", relativePath, path);
            referenceInfo.setReferenceHint(hint);
            
            Reference reference = createReference(referenceInfo, cxt);
            DesignElement referenceElement = (DesignElement)reference.getReferenceElement();
            // Identity comparison: the resolved element is the very cartridge being edited.
            if (referenceElement == cat) {
                onError("Cannot add a reference to itself.", null);
                return null;
            }
            
            References refs = cat.getReferencesElement();
            if (refs != null) {
                // check if a reference to the same element already exists
                List references = refs.getReferences();
                for (int i=0; i<references.size(); i++) {
                    Reference existingReference = (Reference)references.get(i);
                    // Skips the new reference itself; any other reference to the same element
                    // object counts as a duplicate.
                    if (existingReference != reference && existingReference.getReferenceElement() == referenceElement) {
                	    onError("The reference to the cartridge '"+path+"' already exists", null);
                        return null;
                    }
                }
            }
            if (referenceElement instanceof Cartridge) {    
                Cartridge refCartridge = (Cartridge)referenceElement; 
                Cartridge[] referencedCartridges = refCartridge.getReferencedCartridges();
                for (int i=0; i<referencedCartridges.length; i++) {
                    Cartridge refReferencedCartridge = referencedCartridges[i]; 
                    if (refReferencedCartridge == cat) {
                        // Undo before reporting, so the rejected reference stays out of cat.
                        cat.setParent(null);
                        cat.deleteReference( reference );
                        onError("The added cartridge has a direct/indirect reference back to " +
                                "this cartridge. Circular references are not supported.", null);
                        return null;
                    }
                }
            }
            addReference(cat, reference);

            return reference;
        } catch (SerialException e) {
            onError("Error loading reference "+path, e);
        }
        return null;
    }
    
    
    /**
     * Parent directory of "cartridge.filename", e.g. "/w/a/main.car" gives "/w/a". Null if the
     * property is unset or the path has no parent.
     */
    protected static String getCartridgeDir(SerializationContext cxt) {
        String cartDir = null;
        String cartFile = cxt.getProperty("cartridge.filename");
        if (cartFile != null) {
            cartDir = new File(cartFile).getParent();
        }
        return cartDir;
    }

}
