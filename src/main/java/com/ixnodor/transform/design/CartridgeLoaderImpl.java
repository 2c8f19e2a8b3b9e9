/*
 * Loads cartridges from files and hands out CartridgeHolder objects, going through an optional
 * CartridgeCache when one was supplied. Opening by path first tries the cache, and a cached holder
 * is reused after its referenced cartridges are recursively brought up to date. It is dropped and
 * the file reread instead when reloadIfNeeded is set and the holder reports it needs a reload.
 * Reading a file sets the context's file name, directory and current cartridge, lets
 * CartridgeHelper parse the file, then registers the result through addCartridge. Reloading a
 * reference overwrites those context values, so they are saved and restored around each reload.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.design.composer.CartridgeHelper;
import com.ixnodor.transform.design.serial.CartridgeSerializationContext;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.io.SafeFile;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.File;

public class CartridgeLoaderImpl implements CartridgeLoader
{
    /**
     * Stays null when the no-argument constructor is used; every method then skips caching, so
     * lookups return null and addCartridge builds a fresh holder each time.
     */
    CartridgeCache cartridgeCache;

    public CartridgeLoaderImpl(CartridgeCache cartridgeCache)
    {
        this.cartridgeCache = cartridgeCache;
    }
    
    public CartridgeLoaderImpl()
    {
    }
    

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.CartridgeLoader#getCartridgeFromCache(java.lang.String)
     */
    public CartridgeHolder getCartridgeFromCache(String absolutePath) throws SerialException {
        // With no cache there is nothing to look up, so callers treat the path as not yet loaded
        // and read it from disk.
        if (cartridgeCache != null)
        {
            CartridgeHolder cachedCartridge = cartridgeCache.getCachedCartridge(absolutePath);
            return cachedCartridge;
        }
        return null;
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.CartridgeLoader#openCartridge(java.lang.String, com.ixnodor.transform.design.serial.CartridgeSerializationContext, boolean)
     */
    public CartridgeHolder openCartridge(String absolutePath, CartridgeSerializationContext cxt, boolean reloadIfNeeded)
            throws SerialException {
        CartridgeHolder cartridgeHolder = getCartridgeFromCache(absolutePath);
        if (cartridgeHolder != null) {
            // A stale holder is discarded only when the caller asked for reloading; otherwise it
            // is kept, and only its references are refreshed recursively.
            if (reloadIfNeeded && cartridgeHolder.requiresReload()) {
                cartridgeHolder = null; // current holder is out of date. Need to reload.
            }
            else {
                ensureReferencesUpToDate(cartridgeHolder, cxt, true);
            }
        }
        if (cartridgeHolder == null)
        {
            // The new Cartridge is named after the file's base name as computed by IOUtil, and its
            // contents come from parsing the file in the next call.
            Cartridge cartridge = new Cartridge(IOUtil.getBaseName(absolutePath));
            cartridgeHolder = openCartridge(cartridge, absolutePath, cxt);
        }
        return cartridgeHolder;
    }

    /**
     * Brings the holder of each Reference among the References element's children up to date.
     * Children that are not Reference instances are skipped, and a cartridge with no References
     * element does nothing.
     */
    private void ensureReferencesUpToDate(CartridgeHolder cartridgeHolder,
            CartridgeSerializationContext cxt, boolean recursive) {
        Cartridge cartridge = cartridgeHolder.getCartridge();
        References references = cartridge.getReferences();
        if (references != null)
        {
            for (int i=0; i<references.getChildCount(); i++)
            {
                IDesignElement child = references.getChild(i);
                if (child instanceof Reference)
                {
                    Reference reference = (Reference)child;
                    CartridgeHolder refHolder = reference.getCartridgeHolder();
                    ensureUpToDate(refHolder, cxt, recursive);
                  
                }
            }
        }
    }

    /**
     * Reloads the given holder if it requires a reload, after bringing its references up to date when recursive.
     */
    public void ensureUpToDate(CartridgeHolder refHolder, CartridgeSerializationContext cxt, boolean recursive) {
        if (refHolder != null){
            // first bring the references up to date and then this holder
            if (recursive)
                ensureReferencesUpToDate(refHolder, cxt, recursive);
           
            if (refHolder.requiresReload()){
                // Reloading by path overwrites the context's current cartridge and file
                // properties, so the caller's values are captured here and put back in the finally
                // block, leaving the context pointing at the cartridge being read rather than at
                // the reference.
                Cartridge oldCartridge = cxt.getCartridge();
                String oldFileName = cxt.getProperty("cartridge.filename");
                try {
                    
                    String fileName = refHolder.getCartridge().getFileName();
                    log.info("Reloading "+fileName);
                    openCartridge(fileName, cxt, true);
                }  catch (SerialException e) {
                    // A failed reload is only printed, not rethrown, so the caller's loop over the
                    // remaining references goes on.
                    e.printStackTrace();
                } finally {
                    setSerializationContextPropertiesForReference(cxt, oldFileName, oldCartridge);
                }
            }
        }
    }
    
    protected static Log log = LogFactory.getLog(CartridgeLoaderImpl.class);

    /**
     * File name and directory are set only for a non-null name. The cartridge is set with false as
     * the second argument, unlike setSerializationContextProperties, which can pass true.
     */
    public static void setSerializationContextPropertiesForReference(CartridgeSerializationContext cxt,
            String fileName, Cartridge cat) {
        if (fileName != null){
            cxt.setProperty("cartridge.filename", fileName);
            cxt.setProperty("cartridge.directory", new File(fileName).getParent());
        }
        cxt.setCartridge(cat,false);
    }

 
    
    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.CartridgeLoader#openCartridge(com.ixnodor.transform.design.Cartridge, java.lang.String, com.ixnodor.transform.design.serial.CartridgeSerializationContext)
     */
    public CartridgeHolder openCartridge(Cartridge cartridge, String absolutePath, CartridgeSerializationContext cxt)
            throws SerialException {
        // The context is prepared before parsing because CartridgeHelper receives it along with
        // the cartridge; the null project leaves the context's project unchanged.
        setSerializationContextProperties(cxt, absolutePath, cartridge, null);
        
        // Open the main cartridge file.
        CartridgeHelper cartridgeHelper = new CartridgeHelper();
        cartridgeHelper.openCartridgeFile(cartridge, absolutePath, cxt);
        // Reached only after a successful parse; if openCartridgeFile throws, nothing is recorded
        // or added to the cache.
        cartridge.setCartridgeFileName(absolutePath);
        return addCartridge(cartridge);
    }
    
    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.CartridgeLoader#addCartridge(com.ixnodor.transform.design.Cartridge)
     */
    public CartridgeHolder addCartridge(Cartridge cartridge) {
        CartridgeHolder cartridgeHolder;
        // With a cache, the cache creates the holder, so later lookups by path can find it;
        // without one, the holder is standalone and not remembered.
        if (cartridgeCache != null)
        {
            cartridgeHolder = cartridgeCache.addCachedCartridge(cartridge);
        }
        else {
            cartridgeHolder = new CartridgeHolder(cartridge);
        }
        return cartridgeHolder;
    }

    /**
     * Sets the file name, directory, cartridge and project of the CartridgeSerializationContext.
     */
    public static void setSerializationContextProperties(CartridgeSerializationContext cxt,
            String fileName, Cartridge cat, VolanteProject project) {
        if (fileName != null){
            // The check runs on the name as given, before it is made absolute. The directory is
            // derived from the absolute form: a relative carts/a.xml under working directory /work
            // gives /work/carts.
            SafeFile.doFileCheck(fileName);
            fileName = new File(fileName).getAbsolutePath();
            cxt.setProperty("cartridge.filename", fileName);
            cxt.setProperty("cartridge.directory", new File(fileName).getParent());
        }
        // Only the first cartridge set into a context that has no root cartridge yet gets true as
        // the second argument; later ones, such as references, get false.
        boolean root = cxt.getRootCartridge() == null;
        cxt.setCartridge(cat,root);
        if (project != null)
            cxt.setProject(project);
    }

}
