/*
 * Manages cartridge design elements for the designer: creating, opening, saving, closing and
 * deleting them, and also opening an external message catalog built from the designer's catalog
 * factories. Interactive work such as dialogs, context menus and property views goes to a
 * CartridgePerspectiveUI, which initUI builds only when a frame window exists; in command-line
 * mode that field stays null. setDesigner must run before reading, copying, opening or saving,
 * because those paths use the CartridgeDesigner it creates. Opening by path runs through
 * openCartridge: build a serialization context, load through CartridgeLoaderImpl, check for
 * circular references, clear the modified state and notify open listeners. Saving runs through
 * onSaveCartridge and saveCartridge: synchronize, check consistency, save editable referenced
 * cartridges, write a temporary file and move it over the target.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.AbstractReferenceResolver;
import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.CartridgeCache;
import com.ixnodor.transform.design.CartridgeHolder;
import com.ixnodor.transform.design.CartridgeLoaderImpl;
import com.ixnodor.transform.design.ExternalMessageCatalog;
import com.ixnodor.transform.design.FileElement;
import com.ixnodor.transform.design.FileReferenceResolver;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.IMessageCatalog;
import com.ixnodor.transform.design.Reference;
import com.ixnodor.transform.design.ReferenceResolver;
import com.ixnodor.transform.design.References;
import com.ixnodor.transform.design.ValidationMessageListenerImpl;
import com.ixnodor.transform.design.VersionInfo;
import com.ixnodor.transform.design.VolanteProject;
import com.ixnodor.transform.design.app.AbstractDesignPerspective;
import com.ixnodor.transform.design.app.DesignPerspective;
import com.ixnodor.transform.design.app.DesignPerspectiveUI;
import com.ixnodor.transform.design.app.Designer;
import com.ixnodor.transform.design.app.DesignerConstants;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.app.ext.IOutputTab;
import com.ixnodor.transform.design.composer.CartridgeDesigner;
import com.ixnodor.transform.design.composer.CartridgeHelper;
import com.ixnodor.transform.design.composer.CartridgeSerializationContextImpl;
import com.ixnodor.transform.design.composer.VolanteComposer;
import com.ixnodor.transform.design.composer.VolanteComposerImpl;
import com.ixnodor.transform.design.config.MessageLibraryConfiguration;
import com.ixnodor.transform.design.formula.FunctionManager;
import com.ixnodor.transform.design.formula.FunctionManagerFactory;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.util.ConfigurationManager;
import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.IConfiguration;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.SwingUtilities;

import org.w3c.dom.Document;

/**
 * Cartridge Design Perspective 
 *
 */
public class CartridgePerspective extends AbstractDesignPerspective
                                  implements DesignPerspectiveUI {
    /**
     * The perspective name doubles as the cartridge entity's name, so getEntity("Cartridge")
     * returns cartridgeEntity.
     */
    public static final String PERSPECTIVE_NAME = "Cartridge";
    private static final Log log = LogFactory.getLog("com.ixnodor.transform.design.ui");

    /**
     * One shared instance per class; onCreate, onOpen and onOpenUI pick the cartridge branch by
     * comparing the incoming entity against it with equals.
     */
    public static final DesignPerspective.Entity cartridgeEntity = new DesignPerspective.Entity(PERSPECTIVE_NAME);
    /**
     * getEntity never returns this entity, but getOpenableElement does when given its exact name,
     * and getOpenElement does for an ExternalMessageCatalog root.
     */
    private static final DesignPerspective.Entity messageCatalogEntity = new DesignPerspective.Entity("External Message Catalog");

    /**
     * Filled in init from FunctionManagerFactory.getFunctionManager().
     */
    FunctionManager formulaManager;


    /**
     * Both directories are resolved for "designer" once, in the constructor, through initDir.
     */
    private String homeDir;
    private String configDir;


    /**
     * Replaced on every setDesigner call; read, copyFrom, the serialization contexts, saving and
     * the composer all use it.
     */
    CartridgeDesigner cartridgeDesigner;
    /**
     * Starts as "xml" and is overwritten in initConfig; within this class only the debug message
     * in initConfig reads it.
     */
    private String outputFormatType = "xml";
    /**
     * Stays null until initUI runs, and for good in command-line mode. onElementOpened, cleanState
     * and getReferenceResolver check for null; the other delegating methods call it directly, so
     * they need initUI to have built it.
     */
    CartridgePerspectiveUI cartridgePerspectiveUI;
    /**
     * Kept in registration order; fireCartridgeOpenListener calls them in that order after each
     * successful open.
     */
    private List<CartridgeOpenListener> cartridgeOpenListeners;
    private static final String CACHE_DIR = "cache";
    /**
     * Extension without the dot. It is the extension listed in the cartridge ElementInfo and the
     * suffix of the temporary save file, which therefore gets a name like "temp12345car".
     */
    public static final String CAR = "car";
    /**
     * Compared against a lowercased path, so "C:/work/Pay.CAR" matches ".car".
     */
    static final String CAR_EXT = ".car";
    /**
     * Length limit passed to IOUtil.getCompressedFileName when a path goes into an open-error
     * dialog title.
     */
    private static final int MAX_TITLE_CHARACTERS = 70;


    public CartridgePerspective() {
        this.cartridgeOpenListeners = new ArrayList<CartridgeOpenListener>();
        // Directories are set before the configuration registration, and both happen on
        // construction, before setDesigner or init.
        initDir();
        addConfigurations();
    }

    /**
     * Static, so it is shared by every instance; with the synchronized method below,
     * MessageLibraryConfiguration is added to the ConfigurationManager once per loaded class,
     * however many perspectives are built.
     */
    static boolean configAdded = false;
    private static synchronized void addConfigurations() {
        if (! configAdded) {
            ConfigurationManager configurationManager = ConfigurationManager.getInstance();
            configurationManager.addConfiguration(new MessageLibraryConfiguration());
            configAdded = true;
        }
    }

    private void initDir() {
        this.homeDir = HomeUtils.getHome("designer");
        this.configDir = HomeUtils.getConfig("designer");
    }

    @Override
    public void setDesigner(Designer designer) {
        // The superclass is updated first, then a new CartridgeDesigner is created for this
        // perspective and the given designer, dropping any earlier one.
        super.setDesigner(designer);
        cartridgeDesigner = new CartridgeDesigner(this, designer);
    }

    public void read(Document doc) {
        // Sets the current version info on the Cartridge class before the document is handed to
        // the designer, so it is in place for that read.
        VersionInfo versionInfo = new VersionInfo(DesignerConstants.VERSION);
        Cartridge.setCurrentVersionInfo(versionInfo);
        cartridgeDesigner.read(doc);
    }

    public void copyFrom(DesignPerspective from) {
        // The source must be a CartridgePerspective; any other perspective raises
        // ClassCastException here.
        CartridgePerspective fromPerspective = (CartridgePerspective) from;
        cartridgeDesigner.copyFrom(fromPerspective.cartridgeDesigner);
    }

    @Override
    public void init(IApplication application) {
        // super.init runs first; then the function manager is fetched and initConfig reads the
        // inherited config.
        super.init(application);
        initFormulaManager();
        initConfig();
    }

    public void exitUI() {
        cartridgePerspectiveUI.exitUI();
    }


    public void initUI() {
        
        // A missing frame window means command-line mode; no UI object is created and
        // cartridgePerspectiveUI remains null.
        boolean commandLineMode = mainWindow.getFrameWindow() == null;
        if(!commandLineMode)
        {
        cartridgePerspectiveUI = new CartridgePerspectiveUIImpl(this);
        // The UI is built with this perspective and then initialised with the application, in that
        // order.
        cartridgePerspectiveUI.initUI(application);
        }
    }

    private void initFormulaManager() {
        formulaManager = FunctionManagerFactory.getFunctionManager();
    }

    /**
     * Returns the nearest Cartridge ancestor, which getAncestorElement may also leave null; a null
     * element gives null without a lookup.
     */
    Cartridge getCartridge(IDesignElement elm) {
        if (elm != null) {
            return (Cartridge) elm.getAncestorElement(Cartridge.class);
        }
        return null;
    }

    /**
     * Uses the explorer's current selection rather than any passed element, and can be null when
     * nothing under a cartridge is selected.
     */
    public Cartridge getCurrentCartridge() {
        return (Cartridge) explorer.getSelectedElementAncestor(Cartridge.class);
    }

    public Cartridge getMainCartridge() {
        return ComposerUtils.getActiveCartridge(explorer);
    }

    private void initConfig() {
        // Reads General/CartridgeFormat with "xml" as the default.
        outputFormatType = config.getSection("General").getKeyValue("CartridgeFormat", "xml");
        log.debug("Using " + outputFormatType + " format for saving cartridge files");
        // The General/resize-table flag, default true, is published as a JVM-wide system property
        // holding "true" or "false", so it affects code anywhere in the process.
        boolean resizeTables = config.getSection("General").getKeyBoolValue("resize-table", true);
        System.setProperty("resize-table", "" + resizeTables);
    }

    public boolean dispatchAction(String actionName) {
        return cartridgePerspectiveUI.dispatchAction(actionName);
    }

    public String getSimpleInfo(IDesignElement elm) {
        return cartridgePerspectiveUI.getSimpleInfo(elm);
    }

    public void showProperties(IDesignElement elm, String prop) {
        cartridgePerspectiveUI.showProperties(elm, prop);
    }


    @Override
    public DesignPerspective.Entity getEntity(String name) {
        if (name.equals(cartridgeEntity.getName())) {
            return cartridgeEntity;
        }
        return null;
    }

    /**
     * Builds an empty map unless the element's root ancestor is a Cartridge. Then eight macros are
     * added, and each "cartridge.*" key has the same value as its "root.*" twin: path is the file
     * name, home the directory, name the cartridge name, and filename is IOUtil.getFileName
     * applied to the path.
     */
    public Map getActiveMacros(IDesignElement elm) {
        Map toRet = new HashMap();
        if (elm != null) {
            IDesignElement rootAncestor = elm.getRootAncestor();
            if (rootAncestor instanceof Cartridge) {
                Cartridge cartridge = (Cartridge) rootAncestor;
                toRet.put("cartridge.path", cartridge.getFileName());
                toRet.put("cartridge.home", cartridge.getDirectory());
                toRet.put("cartridge.name", cartridge.getName());
                toRet.put("cartridge.filename", IOUtil.getFileName(cartridge.getFileName()));
                toRet.put("root.path", cartridge.getFileName());
                toRet.put("root.home", cartridge.getDirectory());
                toRet.put("root.name", cartridge.getName());
                toRet.put("root.filename", IOUtil.getFileName(cartridge.getFileName()));
            }
        }
        return toRet;
    }

    public IConfiguration getConfig() {
        return config;
    }

    public CartridgeDesigner getCartridgeDesigner() {
        return cartridgeDesigner;
    }

    /**
     * Read-only roots never count as modified; a writable Cartridge reports its own flag, and any
     * other writable root is always reported as modified.
     */
    public boolean isModified(IDesignElement root) {
        if (root.isReadOnly()) {
            return false;
        }
        if (root instanceof Cartridge) {
            return root.isModified();
        } else {
            return true;
        }
    }

    public void onPerspectiveChanged(DesignPerspective oldPerspective,  DesignPerspective newPerspective) {}

    public DesignPerspective.ElementInfo[] getElementInfos() {
        // The cartridge entry registers the entity and lists "car" as its file extension; the
        // returned array holds this one entry.
        DesignPerspective.ElementInfo cartInfo = new DesignPerspective.ElementInfo(cartridgeEntity,
                                                                                   true,
                                                                                   true,
                                                                                   new String[] {CAR});
        cartInfo.setNewHelpId("Creating a Cartridge");
        cartInfo.setOpenHelpId("Opening a Cartridge");
        DesignPerspective.ElementInfo catalogInfo = new DesignPerspective.ElementInfo(messageCatalogEntity,
                                                                                      true,
                                                                                      false,
                                                                                      new String[]{});
        return new DesignPerspective.ElementInfo[] {cartInfo};
    }

    /**
     * Maps an open root to its entity: Cartridge to cartridgeEntity, ExternalMessageCatalog to
     * messageCatalogEntity, anything else to null.
     */
    public DesignPerspective.Entity getOpenElement(IDesignElement root) {
        if (root instanceof Cartridge) {
            return cartridgeEntity;
        } else if (root instanceof ExternalMessageCatalog) {
            return messageCatalogEntity;
        }
        return null;
    }

    @Override
    public DesignPerspective.Entity getOpenableElement(String entityName) {
        // A path counts as a cartridge only if it ends in ".car", in any case, and the file exists
        // now; a missing "a.car" falls through to the exact catalog-name test and then to null.
        if (entityName.toLowerCase().endsWith(CAR_EXT) && new File(entityName).exists()) {
            return cartridgeEntity;
        } else if (entityName.equals(messageCatalogEntity.getName())) {
            return messageCatalogEntity;
        }
        return null;
    }

    @Override
    public IDesignElement onCreate(IDesignElement parent, DesignPerspective.Entity elmName) {
        // Only cartridges can be created, and creation goes through the UI, so this needs
        // cartridgePerspectiveUI.
        if (elmName.equals(cartridgeEntity)) {
            return cartridgePerspectiveUI.onCreateNewCartridge(parent);
        }
        return null;
    }

    /**
     * Interactive open with no path: the cartridge branch lets the UI choose the file, while the
     * catalog branch needs no UI.
     */
    public IDesignElement onOpen(IDesignElement parent, DesignPerspective.Entity elmName) {
        if (elmName.equals(cartridgeEntity)) {
            return onOpenCartridge(parent);
        } else if (elmName.equals(messageCatalogEntity)) {
            return onOpenExternalMessageCatalog();
        }
        return null;
    }
    
    @Override
    public void onElementOpened(IDesignElement openedElement)
    {
        // The null check lets opened cartridges pass through silently in command-line mode.
        if(openedElement instanceof Cartridge && cartridgePerspectiveUI!=null)
        {
            cartridgePerspectiveUI.onElementOpened(openedElement);
        }
    }

    /**
     * Asks each factory from the designer, in list order, for its catalog; an empty factory list
     * yields a catalog over a zero-length array. Each list entry must be a
     * CartridgeDesigner.MessageCatalogFactory or the cast fails.
     */
    private IDesignElement onOpenExternalMessageCatalog() {
        List catalogFactories = cartridgeDesigner.getMessageCatalogs();
        IMessageCatalog[] messageCatalogs = new IMessageCatalog[catalogFactories.size()];
        for (int i = 0; i < catalogFactories.size(); i++) {
            messageCatalogs[i] = ((CartridgeDesigner.MessageCatalogFactory) catalogFactories.get(i)).getMessageCatalog();
        }
        return new ExternalMessageCatalog(messageCatalogs);
    }

    /**
     * Open with a named entity, where the UI handles the cartridge case with the given name.
     */
    public IDesignElement onOpenUI(IDesignElement parent,
                                   DesignPerspective.Entity elmName,
                                   String entityName) {
        if (elmName.equals(cartridgeEntity)) {
            return cartridgePerspectiveUI.onOpenUI(parent, entityName);
        } else if (elmName.equals(messageCatalogEntity)) {
            return onOpenExternalMessageCatalog();
        }
        return null;
    }


    /**
     * Returns the same cartridge image for every entity, the message catalog included.
     */
    public Icon getIcon(DesignPerspective.Entity name) {
        return ImageUtils.getImage("/images/cartridge.gif", this);
    }

    /**
     * Opens a cartridge by path through openCartridge without the UI object, so it also serves
     * command-line mode.
     */
    @Override
    public IDesignElement onOpen(IDesignElement parent, DesignPerspective.Entity elmName, String entityName) {
        if (elmName.equals(cartridgeEntity)) {
            return openCartridge(parent, entityName);
        } else if (elmName.equals(messageCatalogEntity)) {
            return onOpenExternalMessageCatalog();
        }
        return null;
    }

    /**
     * Only a non-null, writable root can be saved; the type of the root is not checked here.
     */
    public boolean canSave(IDesignElement root) {
        if (root != null && !root.isReadOnly()) {
            return true;
        }
        return false;
    }

    /**
     * Saving applies only to writable Cartridge roots; every other root returns false without any
     * action.
     */
    @Override
    public boolean onSave(IDesignElement root) {
        if (root instanceof Cartridge) {
            if (root.isReadOnly()) {
                return false;
            }
            return onSaveCartridge(root);
        }
        return false;
    }

    /**
     * An IOException from saveCartridge is wrapped in a SerialException, while a SerialException
     * passes through unchanged; consistency errors give false with no exception.
     */
    public boolean onSaveAs(IDesignElement root,
                            String entityName) throws SerialException {
        if (root instanceof Cartridge) {
            try {
                return saveCartridge((Cartridge) root, entityName);
            } catch (IOException e) {
                throw new SerialException("Error saving cartridge ", e);
            }
        } else {
            return false;
        }
    }

    @Override
    public boolean onDelete(IDesignElement elm) {
        // The UI decides first whether the element may be deleted; a refusal returns false without
        // calling the superclass.
        if (cartridgePerspectiveUI.canDelete(elm)) {
            boolean toRet = super.onDelete(elm);
            // After a Reference is removed, its owning cartridge is synchronized so its references
            // match; the superclass result is returned whatever the synchronization reports.
            if (elm instanceof Reference) {
                Cartridge car = getCartridge(elm);
                if (car != null) {
                    this.synchronizeCartridge(car);
                }
            }
            return toRet;
        } else {
            return false;
        }
    }

    void synchronizeCartridge(Cartridge cat) {
        // Messages from the synchronization go to the output tab through a new listener.
        cat.synchronize(this.createMessageListener(cat));
    }

    public boolean canClose(IDesignElement root) {
        return true;
    }

    /**
     * Closing always succeeds; only the UI state is reset, and only when a UI exists.
     */
    public boolean onClose(IDesignElement root) {
        cleanState();
        return true;
    }

    private void cleanState() {
        if (cartridgePerspectiveUI != null) {
            cartridgePerspectiveUI.cleanState();
        }
    }

    public boolean canSaveAs(IDesignElement root) {
        return true;
    }

    public boolean onSaveAs(IDesignElement root) {
        // Save-as for a Cartridge is handled entirely by the UI; other roots return false.
        if (root instanceof Cartridge) {
            return onSaveAsCartridge((Cartridge) root);
        }
        return false;
    }


    public void addCreatableItem(Action action) {
        cartridgePerspectiveUI.addCreatableItem(action);
    }

    public void removeCreatableItem(Action action) {
        cartridgePerspectiveUI.removeCreatableItem(action);
    }

    @Override
    public Action[] getContextMenuActions(IDesignElement selElm, IDesignElementUI selElmUI) {
        return cartridgePerspectiveUI.getContextMenuActions(selElm, selElmUI);
    }

    public void getAdditionalTasks(List list, IDesignElement elm) {
        cartridgePerspectiveUI.getAdditionalTasks(list, elm);
    }


    private IOutputTab getOutputTab() {
        return mainWindow.getOutputTab();
    }

    /**
     * Hands the task and the main window to ComposerUtils.invokeInThread.
     */
    void invokeInThread(Runnable toRun) {
        ComposerUtils.invokeInThread(mainWindow, toRun);
    }


    /**
     * A new listener per call, bound to the cartridge and to the output tab's output and error
     * writers, so getErrorCount in callers refers to that one listener.
     */
    ValidationMessageListenerImpl createMessageListener(Cartridge cat) {
        return new ValidationMessageListenerImpl(cat,
                                                 mainWindow.getOutputTab().getOutputWriter(),
                                                 mainWindow.getOutputTab().getErrorWriter());
    }


    @Override
    public SerializationContext createSerializationContext(IDesignElement elm) {
        // The public entry delegates to the element-aware builder, which also fills in cartridge
        // and project data.
        return createSerializationContext0(elm);
    }

    /**
     * Builds a context whose resolver comes from getReferenceResolver(null) and sets no cartridge,
     * project or file properties; openCartridge adds the project itself when it finds one.
     */
    CartridgeSerializationContextImpl createSerializationContext0() {
        ReferenceResolver referenceResolver = getReferenceResolver(null);
        CartridgeSerializationContextImpl cxt = new CartridgeSerializationContextImpl(this.cartridgeDesigner,
                                                                                      referenceResolver,
                                                                                      getOutputStream(),
                                                                                      getErrorStream());
        return cxt;
    }

    CartridgeSerializationContextImpl createSerializationContext0(IDesignElement elm) {
        ReferenceResolver referenceResolver = getReferenceResolver(elm);
        CartridgeSerializationContextImpl cxt = new CartridgeSerializationContextImpl(this.cartridgeDesigner,
                                                                                      referenceResolver,
                                                                                      getOutputStream(),
                                                                                      getErrorStream());

        // The cartridge comes from the element's ancestors first and otherwise from the explorer
        // selection; with neither, the context is returned with no cartridge properties.
        Cartridge cat = null;
        if (elm != null) {
            cat = (Cartridge) elm.getAncestorElement(Cartridge.class);
        }
        if (cat == null) {
            cat = this.getCurrentCartridge();
        }
        if (cat != null) {
            setSerializationContextProperties(cxt, cat.getCartridgeFileName(), cat);
        }
        return cxt;
    }

    /**
     * Resolver used only while no UI exists, as in command-line mode.
     */
    FileReferenceResolver referenceResolver = new FileReferenceResolver();

    /**
     * The UI may choose a resolver per element; without a UI, this one shared
     * FileReferenceResolver serves every element.
     */
    ReferenceResolver getReferenceResolver(IDesignElement reference) {
        if (cartridgePerspectiveUI != null) {
            return cartridgePerspectiveUI.getReferenceResolver(reference);
        }
        return referenceResolver;
    }


    static void setSerializationContextProperties(CartridgeSerializationContextImpl cxt,
                                                   String fileName,
                                                   Cartridge cat) {
        // The project is the cartridge's VolanteProject ancestor and may be null.
        VolanteProject project = (VolanteProject) cat.getAncestorElement(VolanteProject.class);
        setSerializationContextProperties(cxt, fileName, cat, project);
    }

    static void setSerializationContextProperties(CartridgeSerializationContextImpl cxt,
                                                   String fileName,
                                                   Cartridge cat,
                                                   VolanteProject project) {
        // For "/data/cars/Main.car" this sets cartridge.filename to that path and
        // cartridge.directory to "/data/cars" via File.getParent. A null file name skips both
        // properties, yet the cartridge and project are always set.
        if (fileName != null) {
            cxt.setProperty("cartridge.filename", fileName);
            cxt.setProperty("cartridge.directory",  new File(fileName).getParent());
        }
        cxt.setCartridge(cat);
        cxt.setProject(project);
    }



    PrintWriter getOutputStream() {
        // Both writers come from the main window's output tab, so the caller needs a main window
        // that provides one.
        PrintWriter outputStream = getOutputTab().getOutputWriter();
        return outputStream;
    }

    private PrintWriter getErrorStream() {
        return getOutputTab().getErrorWriter();
    }




    private Cartridge onOpenCartridge(IDesignElement parent) {
        return cartridgePerspectiveUI.onOpenCartridge(parent);
    }


    private boolean onSaveAsCartridge(Cartridge cat) {
        return cartridgePerspectiveUI.onSaveAsCartridge(cat);
    }



    /**
     * Checks consistency before saving; errors stop the save with a dialog and false. A cartridge
     * without a file name goes to save-as through the UI, and the method returns true only if that
     * succeeds. Save exceptions are shown to the user and turned into false rather than thrown.
     */
    private boolean onSaveCartridge(IDesignElement root) {
        Cartridge cat = (Cartridge) root;
        if (cat != null) {
            ValidationMessageListenerImpl messageListener = this.createMessageListener(cat);
            cat.checkConsistency(messageListener);
            if (messageListener.getErrorCount() > 0) {
                DetailMessagePane.showDetailErrorMessage(this.frame,
                        "There were some consistency errors while trying to save " +
                                "the cartridge. The errors are listed in the message window." +
                                "\n\n" +
                                "Kindly fix the errors before attempting to save it again. " +
                                "You cannot reopen the cartridge if you save it in this form",
                        "Save Error");
                return false;
            }

            String fileName = cat.getCartridgeFileName();
            if (fileName != null) {
                try {
                    // saveCartridge runs its own synchronize and consistency check, so a cartridge
                    // that passed above can still be refused there.
                    boolean saved = saveCartridge(cat, fileName);
                    // The window's selection is refreshed only when saveCartridge returns, whether
                    // it saved or not; after an exception it is skipped.
                    this.mainWindow.selectionChanged();
                    return saved;
                } catch (SerialException e) {
                    DetailMessagePane.showDetailErrorMessage(frame,
                                                             "Unable to save cartridge\n" + e.getMessage(),
                                                             "Save Error",
                                                             e);
                } catch (IOException e) {
                    DetailMessagePane.showDetailErrorMessage(frame,
                                                             "Unable to save cartridge\n" + e.getMessage(),
                                                             "Save Error",
                                                             e);
                }
                return false;
            }
            else {
                if (!onSaveAsCartridge(cat)) {
                    // cancelled or failed
                    return false;
                }
            }
        }
        return true;
    }


    @Override
    public String getActiveElementName(IDesignElement root) {
        // A Reference is replaced by the cartridge of its holder, so the name shown is that of the
        // referenced cartridge.
        if (root instanceof Reference) {
            root = ((Reference) root).getCartridgeHolder().getCartridge();
        }
        if (root instanceof Cartridge) {
            Cartridge cat = (Cartridge) root;

            // The file name is preferred; a cartridge never saved, whose file name is null, shows
            // its name instead.
            String fileName = cat.getCartridgeFileName();
            if (fileName == null) {
                fileName = cat.getName();
            }
            return fileName;

        } else if (root instanceof ExternalMessageCatalog) {
            // The catalog is named by its entity name rather than by a file.
            return messageCatalogEntity.getName();
        }
        return null;
    }

    /**
     * Save the cartridge.
     *
     * @param cat the cartridge to be saved
     * @param fileName the fully qualified file Name
     * @return true when the file was written
     */
    boolean saveCartridge(Cartridge cat, String fileName) throws IOException, SerialException {
        if (cat != null) {
            ValidationMessageListenerImpl messageListener = this.createMessageListener(cat);
            // Synchronize must run before the consistency check so the check sees the current
            // references. On any error the method returns false without writing and without
            // throwing, leaving the file name and modified flag unchanged.
            cat.synchronize(messageListener);
            cat.checkConsistency(messageListener);
            if (messageListener.getErrorCount() > 0) {
                DetailMessagePane.showDetailErrorMessage(this.frame,
                        "There were some consistency errors while trying to save " +
                                "the cartridge. The errors are listed in the message window." +
                                "\n\n" +
                                "Kindly fix the errors before attempting to save it again. " +
                                "You cannot reopen the cartridge if you save it in this form",
                        "Save Error");
                return false;
            }

            // Editable referenced cartridges are saved before the root file is written. Each goes
            // through onSaveCartridge, whose result is ignored, so a failed reference save shows
            // its own dialog but does not stop the root save.
            saveEditableReferences(cat);

            // The explorer selection at save time is recorded in the cartridge's work info before
            // serialization.
            IDesignElement selElement = getMainWindow().getExplorerWindow().getSelectedElement();
            cat.getCartridgeWorkInfo().setSelectedElement(selElement);

            File oldFile = new File(fileName);
            saveCartridgeHistory(cat, oldFile.getAbsolutePath());
            // The temporary file is created in the target's directory; if the path has no parent
            // directory, File.createTempFile uses the default temporary directory.
            File tempFile = File.createTempFile("temp", CAR, oldFile.getParentFile());

            try {
                // The helper writes to the temporary path, while the real file name is also passed
                // in and set on the context properties.
                CartridgeHelper cartridgeHelper = new CartridgeHelper(this.cartridgeDesigner.getDesigner());
                CartridgeSerializationContextImpl cxt = createSerializationContext0(cat);
                setSerializationContextProperties(cxt, fileName, cat);

                // The file format comes from the cartridge's own info, not from outputFormatType.
                String cartridgeFileFormat = cat.getCartridgeInfo().getCartridgeFileFormat();
                cartridgeHelper.saveCartridgeFile(cat, tempFile.getPath(), fileName, cxt, cartridgeFileFormat);
                // The temporary file replaces the old file in one move, so the old file stays in
                // place if the move fails. A failed move throws an IOException and the cartridge
                // keeps its modified state.
                Files.move(tempFile.toPath(), oldFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            finally {
                // After a successful move the temporary path no longer exists, so delete returns
                // false and the path is passed to IOUtil.deleteOnExit; after a failed write the
                // leftover temporary file is removed here.
                if (!tempFile.delete()) {
                    IOUtil.deleteOnExit(tempFile);
                }
            }
            // Reached only after the move succeeds: the cartridge takes the new name, which makes
            // save-as to another path stick, and it loses its modified and manual-resolve state.
            cat.setCartridgeFileName(fileName);
            cat.clearModified(true);
            CartridgeHelper.clearManualResolve(cat);
            CartridgeHolder cartridgeHolder = cat.getCartridgeHolder();
            // Cartridges opened through CartridgeLoaderImpl have a holder whose timestamp is
            // refreshed after the save; others may have none.
            if (cartridgeHolder != null) {
                cartridgeHolder.updateTimestamp();
            }
            this.mainWindow.setStatusText("Cartridge saved.");
            return true;
        }
        return false;
    }

    private void saveEditableReferences(Cartridge cat) {
        // Only a root cartridge saves its references, so saving a referenced cartridge never
        // cascades further down.
        if (isRootCartridge(cat)) {
            References references = cat.getReferences();
            if (references != null) {
                List referenceList = references.getReferences();
                for (int i = 0; i < referenceList.size(); i++) {
                    Reference reference = (Reference) referenceList.get(i);
                    // Both the reference and the cartridge it points to must be writable; the
                    // reference element is cast to Cartridge.
                    if (!reference.isReadOnly()) {
                        Cartridge referencedCartridge = (Cartridge) reference.getReferenceElement();
                        if (!referencedCartridge.isReadOnly()) {
                            this.onSaveCartridge(referencedCartridge);
                        }
                    }
                }
            }
        }
    }

    /**
     * A cartridge whose parent is a References container is a referenced one; any other parent, or
     * none, counts as a root.
     */
    private boolean isRootCartridge(Cartridge cat) {
        if (cat.getParent() instanceof References) {
            return false;
        }
        return true;
    }

    /**
     * Writes straight to the target path with the same helper and context, without synchronizing,
     * checking consistency, using a temporary file or updating state.
     */
    private void saveCartridge0(Cartridge cat, String fileName) throws IOException, SerialException {
        if (cat != null) {
            File carFile = new File(fileName);
            CartridgeHelper cartridgeHelper = new CartridgeHelper(this.cartridgeDesigner.getDesigner());
            CartridgeSerializationContextImpl cxt = createSerializationContext0(cat);
            setSerializationContextProperties(cxt, fileName, cat);

            String cartridgeFileFormat = cat.getCartridgeInfo().getCartridgeFileFormat();
            cartridgeHelper.saveCartridgeFile(cat, carFile.getPath(), fileName, cxt, cartridgeFileFormat);
        }
    }


    Cartridge openCartridge(IDesignElement parent, String pathName) {
        // Canonicalizes the path; if that throws IOException, the path is used as given.
        pathName = getCanonicalPath(pathName);
        // Whether this runs on the Swing event thread is read once, so the finally block resets
        // the wait cursor only when it was set.
        boolean eventDispatchThread = SwingUtilities.isEventDispatchThread();
        try {
            if (eventDispatchThread) {
                application.getMainWindow().showWaitCursor(true);
            }

            // The cache and project come only from the parent's project ancestor; a null parent or
            // one with no project gives the loader a null cache.
            CartridgeCache cartridgeCache = null;
            CartridgeSerializationContextImpl cxt = createSerializationContext0();
            if (parent != null) {
                VolanteProject volanteProject = (VolanteProject) parent.getAncestorElement(VolanteProject.class);
                if (volanteProject != null) {
                    cxt.setProject(volanteProject);
                    cartridgeCache = volanteProject.getCartridgeCache();
                }
            }
            CartridgeLoaderImpl cartridgeLoader = new CartridgeLoaderImpl(cartridgeCache);
            CartridgeHolder cartridgeHolder = cartridgeLoader.openCartridge(pathName, cxt, true);
            // The holder is stored on the cartridge, which lets saveCartridge later update the
            // holder's timestamp.
            Cartridge cat = cartridgeHolder.getCartridge();
            cat.setCartridgeHolder(cartridgeHolder);
            // The loaded cartridge is checked for circular references; the offending cartridge is
            // named in the dialog, null is returned, and the modified state is not cleared and
            // listeners are not called.
            Cartridge circularRef = AbstractReferenceResolver.checkCircularReference(cat);
            if (circularRef != null) {
                DetailMessagePane.showMessageDialog(this.frame,
                        "The cartridge has circular references (" + circularRef.getName() +
                                ") and cannot be opened. Circular references are not supported.",
                        "Circular Reference Error",
                        DetailMessagePane.ERROR_MESSAGE, null);
                return null;
            }

            // CartridgeHelper.clearModifiedOnOpen runs after the circular-reference check and
            // before the error report.
            onCartridgeOpened(cat);

            // Errors recorded in the context during loading do not stop the open; the message
            // window is shown, a warning follows, and the cartridge is still returned.
            if (cxt.getErrorCount() > 0) {
                mainWindow.showMessageWindow(true);
                DetailMessagePane.showDetailErrorMessage(this.frame,
                                                         "Error(s) while opening cartridge file. See Message window for details.",
                                                         "Cartridge Open Warnings",
                                                         null);
            }
            // Listeners run last; an exception from any listener reaches the generic catch below,
            // so the user sees an open error and null is returned even though the cartridge was
            // loaded.
            fireCartridgeOpenListener(cat);
            return cat;
        }
        catch (SerialException e) {
            // The full path is logged, while the dialog shows the path shortened to
            // MAX_TITLE_CHARACTERS.
            log.info("Error opening cartridge file " + pathName, e);
            String fileTitle = IOUtil.getCompressedFileName(pathName,
                                                            MAX_TITLE_CHARACTERS);
            DetailMessagePane.showDetailErrorMessage(this.frame,
                                                     "Error opening cartridge '"
                                                           + fileTitle + "'\n\n"
                                                           + e.getMessage(),
                                                     "Open Error", e);
            return null;
        }
        catch (Exception e) {
            // Any other exception is logged and shown as a possible format incompatibility, with
            // its class name and message.
            log.info("Error opening cartridge file " + pathName, e);
            if (e.getMessage() == null) {
                DetailMessagePane.showDetailErrorMessage(this.frame,
                                                         "Error opening cartridge file. The cartridge format may not be compatible." +
                                                         "\n" +
                                                         e.getClass().getName() +
                                                         ": " + e.getMessage(),
                                                         "Open Error", e);
                return null;
            }
            DetailMessagePane.showDetailErrorMessage(this.frame,
                                                     "Error opening cartridge file. The cartridge format may not be compatible." +
                                                     "\n" +
                                                     e.getClass().getName() +
                                                     ": " + e.getMessage(),
                                                     "Open Error", e);
            return null;
        }
        finally {
            // Runs on every exit, including the circular-reference return and both catch blocks.
            if (eventDispatchThread) {
                application.getMainWindow().showWaitCursor(false);
            }
        }
    }

    private static String getCanonicalPath(String pathName) {
        try {
            pathName = new File(pathName).getCanonicalPath();
        } catch (IOException e) {
            // ignore, use the default path name
        }
        return pathName;
    }


    public VolanteComposer getComposer() {
        // Each call builds a new composer over the current CartridgeDesigner and application.
        return new VolanteComposerImpl(this.cartridgeDesigner, this.application);
    }

    private void onCartridgeOpened(Cartridge cat) {
        // Marks the freshly loaded cartridge as unmodified through
        // CartridgeHelper.clearModifiedOnOpen.
        CartridgeHelper.clearModifiedOnOpen(cat);
    }


    @Override
    public DesignUIContext getDesignUIContext(IDesignElement selElm, DesignUIContext cxt) {
        // The selected element is ignored; the given context is wrapped in a
        // CartridgeDesignUIContext bound to this perspective.
        return new CartridgeDesignUIContext(cxt, this);
    }


    private void saveCartridgeHistory(Cartridge cartridge, String fileName) {
        //NOOP
    }

    @Override
    public void prepareForExport(IDesignElement selElm) {
    }

    public boolean canExport(IDesignElement elm) {
        // only cartridge or a IDesignElement can be exported. A FileElement is an unknown file. Cannot export that
        if (elm instanceof FileElement && !(elm instanceof Cartridge)) {
            return false;
        }
        return true;
    }

    public boolean canImport(IDesignElement elm) {
        // only cartridge or a IDesignElement can be imported. A FileElement is an unknown file. Cannot import that
        if (elm instanceof FileElement && !(elm instanceof Cartridge)) {
            return false;
        }
        return true;
    }

    public void addCartridgeOpenListener(CartridgeOpenListener listener) {
        // The list accepts duplicates, so a listener added twice is notified twice on each open.
        this.cartridgeOpenListeners.add(listener);
    }

    public void removeCartridgeOpenListener(CartridgeOpenListener listener) {
        // ArrayList.remove drops only the first matching entry, so a listener added twice must be
        // removed twice.
        this.cartridgeOpenListeners.remove(listener);
    }

    private void fireCartridgeOpenListener(Cartridge cartridge) throws Exception {
        // Index-based loop over the live list; any exception stops the remaining listeners and
        // propagates to openCartridge.
        for (int i = 0; i < cartridgeOpenListeners.size(); i++) {
            CartridgeOpenListener cartridgeOpenListener =
                    cartridgeOpenListeners.get(i);
            cartridgeOpenListener.onCartridgeOpen(cartridge);
        }
    }
}
