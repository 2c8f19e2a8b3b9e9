/*
 * Describes a cartridge without keeping it loaded: its name, version, file name, service elements,
 * formula function names and referenced cartridges. It is filled either from a loaded Cartridge
 * through update or piece by piece through addServiceElement, addFunction and addReference. update
 * copies the plain fields, then rebuilds service elements, functions and references. Service
 * elements and references already present under the same name are updated in place rather than
 * replaced. The live Cartridge and ServiceElement objects are held only through weak references,
 * and only when caching is requested. Name lookups search this cartridge first and then its
 * referenced cartridges, and findByPath maps a designer path plus element class to the matching
 * metadata.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.design.function.FormulaFunctionDef;
import com.ixnodor.transform.design.function.FunctionDef;
import com.ixnodor.transform.design.function.IFunctionDef;
import com.ixnodor.transform.lang.WeakReferenceExt;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.Version;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CartridgeMetaData implements IServiceElementGroup, ICartridge, DesignElementMetaData {

    VersionInfo cartridgeFileVersion;
    /**
     * Set by computeTime to the later of the construction time and the cartridge file's
     * modification time.
     */
    long preparationTime;
    String name;
    Version version;
    String fileName;
    /**
     * Metadata of directly referenced cartridges; each entry gets this object as its
     * parentCartridge.
     */
    private final List referenceList = new ArrayList();
    private CartridgeInfo cartridgeInfo;
    CartridgeMetaData parentCartridge;
    private final List serviceElements = new ArrayList();
    private String description;
    /**
     * Stays null when the class cannot be loaded, so getServiceElementType then never yields
     * MESSAGE_FLOW.
     */
    static Class messageFlowClass;
    List functions = new ArrayList();

    /**
     * Assigned only when update runs with cache true; until then getCartridge returns null.
     */
    WeakReferenceExt cartridge;

    static {
        try {
            messageFlowClass = Class.forName("com.ixnodor.transform.design.conductor.MessageFlow");
        } catch (ClassNotFoundException e) {
            // Do nothing. Systems without conductor module
        }
    }

    /**
     * fileName must be set before computeTime, which reads that file's modification time.
     */
    public CartridgeMetaData(String fileName) {
        this.fileName = fileName;
        computeTime();
    }

    /**
     * Identity rests on the file name alone, so two objects for the same file are equal even if
     * name or version differ; hashCode uses the same field, which keeps the HashSet results of the
     * reference methods deduplicated by file.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CartridgeMetaData that = (CartridgeMetaData) o;

        if (fileName != null ? !fileName.equals(that.fileName) : that.fileName != null) return false;

        return true;
    }

    public int hashCode() {
        return fileName != null ? fileName.hashCode() : 0;
    }

    /**
     * update must run first because fileName comes from the cartridge and computeTime needs it.
     */
    public CartridgeMetaData(Cartridge cart, boolean cache) {
        update(cart, cache);
        computeTime();
    }

    private void computeTime() {
        preparationTime = System.currentTimeMillis();
        // File.lastModified gives 0 for a missing file, so the current time is kept; a file
        // stamped later than now wins, e.g. now 1000 and file 1500 gives 1500.
        long fileTime = new File(fileName).lastModified();
        if (fileTime > preparationTime) {
            preparationTime = fileTime;
        }
    }

    public String toString() {
        return name;
    }

    public long getPreparationTime() {
        return preparationTime;
    }

    public void setParentCartridge(CartridgeMetaData parentCartridge) {
        this.parentCartridge = parentCartridge;
    }

    public CartridgeMetaData getParentCartridge() {
        return parentCartridge;
    }

    public Cartridge getCartridge() {
        if (cartridge != null) return (Cartridge) cartridge.get();
        return null;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Class getDesignElementClass() {
        return Cartridge.class;
    }

    public Version getVersion() {
        return version;
    }

    public void setVersion(Version version) {
        this.version = version;
    }

    public VersionInfo getCartridgeFileVersion() {
        return cartridgeFileVersion;
    }

    public void setCartridgeFileVersion(VersionInfo cartridgeFileVersion) {
        this.cartridgeFileVersion = cartridgeFileVersion;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Plain fields are copied first, then service elements, functions and references, in that
     * order; references recurse, since each referenced Cartridge is passed to its own update or
     * constructor.
     */
    public void update(Cartridge cart, boolean cache) {
        this.cartridgeFileVersion = cart.getVersionInfo();
        this.fileName = cart.getFileName();
        this.name = cart.getName();
        this.version = cart.getVersion();
        this.description = cart.getDescription();
        if (cache) {
            this.cartridge = new WeakReferenceExt(cart, false);
        }
        updateServiceElements(cart, cache);
        updateFunctions(cart);
        updateReferences(cart, cache);
    }

    private void updateFunctions(Cartridge cart) {
        // Functions are rebuilt from nothing each time; only their names are kept.
        functions.clear();
        List functionDefs = cart.getDefinedFunctions();
        for (int i = 0; i < functionDefs.size(); i++) {
            // Every defined function is cast to FormulaFunctionDef, so any other kind throws
            // ClassCastException here.
            FormulaFunctionDef formulaFunctionDef = (FormulaFunctionDef) functionDefs.get(i);
            addFunction(new FunctionDefMetaData(formulaFunctionDef.getName(), this));
        }
    }

    /**
     * Names one formula function of a cartridge; equality and hash use the name only, not the
     * parent, which getFunctionParentByName relies on.
     */
    public static class FunctionDefMetaData implements IFunctionDef, DesignElementMetaData {
        String name;
        private CartridgeMetaData parent;

        public FunctionDefMetaData(String name, CartridgeMetaData parent) {
            this.name = name;
            this.parent = parent;
        }

        public DesignElementMetaData getParent() {
            return parent;
        }

        /**
         * The reference uses the container's file name as root and the function name as path.
         */
        public DesignerElementReference getAsDesignElementReference() {
            CartridgeMetaData parent = getContainer();
            DesignerElementReference designerElementReference = new DesignerElementReference(parent.getFileName(), getName());
            designerElementReference.setElementClass(getDesignElementClass());
            return designerElementReference;
        }

        public String getName() {
            return name;
        }

        public Class getDesignElementClass() {
            return FunctionDef.class;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }

        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            FunctionDefMetaData that = (FunctionDefMetaData) o;

            if (name != null ? !name.equals(that.name) : that.name != null) return false;
            return true;
        }

        public int hashCode() {
            return name != null ? name.hashCode() : 0;
        }

        /**
         * Matches when the root equals the container's file name, the path ends in "/" plus the
         * name, and the element class is exactly FormulaFunctionDef. Path "funcs/Trim" matches
         * function Trim, but a bare "Trim" fails for lack of the slash.
         */
        public boolean isMatch(DesignerElementReference designElementReference) {
            CartridgeMetaData cartridgeMetaData = getContainer();
            String relativePath = designElementReference.getRelativePath();
            if (designElementReference.getRootName().equals(cartridgeMetaData.getFileName()) && relativePath.endsWith(getName()) &&
                    relativePath.endsWith("/" + getName()) && designElementReference.getElementClass() == FormulaFunctionDef.class) {
                return true;
            } else {
                return false;
            }
        }

        public CartridgeMetaData getContainer() {
            return parent;
        }

    }

    public FunctionDefMetaData addFunction(String name) {
        FunctionDefMetaData functionDefMetaData = new FunctionDefMetaData(name, this);
        addFunction(functionDefMetaData);
        return functionDefMetaData;
    }

    public void addFunction(FunctionDefMetaData name) {
        functions.add(name);
    }

    /**
     * The old list is copied before clearing so entries with an unchanged service name can be
     * updated in place; entries the cartridge no longer defines are dropped, and the new order
     * follows the cartridge.
     */
    private void updateServiceElements(Cartridge cart, boolean cache) {
        List existingElements = new ArrayList(serviceElements);
        serviceElements.clear();

        List cartServiceElements = cart.getDefinedServiceElements();
        for (int i = 0; i < cartServiceElements.size(); i++) {
            ServiceElement serviceElement = (ServiceElement) cartServiceElements.get(i);
            CartridgeMetaData.ServiceElementMetaData serviceElementMetaData = findServiceElement(existingElements, serviceElement.getServiceName());
            if (serviceElementMetaData == null) {
                serviceElementMetaData = new CartridgeMetaData.ServiceElementMetaData(this, serviceElement, cache);
            } else {
                serviceElementMetaData.update(this, serviceElement, cache);
            }
            serviceElements.add(serviceElementMetaData);
        }
    }

    /**
     * Builds an element with no weak reference, so resolve on it returns null.
     */
    public ServiceElementMetaData addServiceElement(ServiceElementType serviceType, String name, Version version, String namespace, boolean entryPoint) {
        ServiceElementMetaData serviceElementMetaData = new ServiceElementMetaData(this, serviceType, name, version, namespace, entryPoint);
        addServiceElement(serviceElementMetaData);
        return serviceElementMetaData;
    }

    public void addServiceElement(ServiceElementMetaData serviceElementMetaData) {
        serviceElements.add(serviceElementMetaData);
    }

    /**
     * The referenced metadata is re-parented to this cartridge before it is stored.
     */
    public void addReference(CartridgeMetaData cartridgeMetaData) {
        cartridgeMetaData.setParentCartridge(this);
        referenceList.add(cartridgeMetaData);
    }

    /**
     * Existing references are reused by cartridge name, as with service elements; with no
     * References node the list stays empty, and children that are not Cartridge are ignored.
     */
    private void updateReferences(Cartridge cart, boolean cache) {
        List existingReferences = new ArrayList(referenceList);

        referenceList.clear();
        References references = cart.getReferences();
        if (references == null) {
            return;
        }
        for (int i = 0; i < references.getChildCount(); i++) {
            IDesignElement child = references.getChild(i);
            if (child instanceof Cartridge) {
                Cartridge refCart = (Cartridge) child;
                CartridgeMetaData cartridgeMetaData = findCartridge(existingReferences, refCart.getName());
                if (cartridgeMetaData == null) {
                    // A reference not seen before builds its whole subtree through the
                    // constructor's update call.
                    cartridgeMetaData = new CartridgeMetaData(refCart, cache);
                } else {
                    cartridgeMetaData.update(refCart, cache);
                }
                cartridgeMetaData.setParentCartridge(this);
                referenceList.add(cartridgeMetaData);
            }
        }
    }

    /**
     * Matches on cartridge name, not on the file name that equals uses; returns the first hit or
     * null.
     */
    private CartridgeMetaData findCartridge(List existingReferences, String name) {
        for (int i = 0; i < existingReferences.size(); i++) {
            CartridgeMetaData cartridgeMetaData = (CartridgeMetaData) existingReferences.get(i);
            if (cartridgeMetaData.getName().equals(name)) {
                return cartridgeMetaData;
            }
        }
        return null;
    }

    private ServiceElementMetaData findServiceElement(List serviceElements, String serviceName) {
        for (int i = 0; i < serviceElements.size(); i++) {
            ServiceElementMetaData serviceElementMetaData = (ServiceElementMetaData) serviceElements.get(i);
            if (serviceElementMetaData.getServiceName().equals(serviceName)) {
                return serviceElementMetaData;
            }
        }
        return null;
    }


    /**
     * Light view of a ServiceElement: type, name, version, namespace and entry-point flag, with an
     * optional weak link to the live element.
     */
    public static class ServiceElementMetaData implements IServiceElement, DesignElementMetaData {
        String name;
        private Version version;
        private String namespace;
        String description;
        ServiceElementType serviceType;
        private WeakReferenceExt serviceElement;
        private boolean entryPoint;
        private CartridgeMetaData container;

        ServiceElementMetaData(CartridgeMetaData container, ServiceElement elm, boolean cache) {
            update(container, elm, cache);
        }

        /**
         * Built without a live element, so the description stays null and resolve returns null.
         */
        ServiceElementMetaData(CartridgeMetaData container, ServiceElementType serviceType, String name, Version version, String namespace, boolean entryPoint) {
            this.container = container;
            this.serviceType = serviceType;
            this.name = name;
            this.version = version;
            this.namespace = namespace;
            this.entryPoint = entryPoint;
            serviceElement = null;
        }

        public void update(CartridgeMetaData container, ServiceElement elm, boolean cache) {
            this.container = container;
            serviceType = elm.getServiceType();
            name = elm.getServiceName();
            this.description = elm.getDescription();
            this.version = elm.getVersion();
            this.namespace = elm.getNamespace();
            this.entryPoint = elm.isEntryPoint();
            // With cache false any earlier link is cleared, so resolve returns null afterwards.
            if (cache) {
                serviceElement = new WeakReferenceExt(elm, false);
            } else {
                serviceElement = null;
            }
        }

        public String toString() {
            return getServiceName();
        }

        public CartridgeMetaData getContainer() {
            return container;
        }

        // The parent is the containing cartridge
        public DesignElementMetaData getParent() {
            return container;
        }

        public DesignerElementReference getAsDesignElementReference() {
            CartridgeMetaData parent = getContainer();
            DesignerElementReference designerElementReference = new DesignerElementReference(parent.getFileName(), getName());
            designerElementReference.setElementClass(getDesignElementClass());
            return designerElementReference;
        }

        public String getServiceName() {
            return name;
        }

        public Version getVersion() {
            return version;
        }

        public String getNamespace() {
            return namespace;
        }

        public ServiceElementType getServiceType() {
            return serviceType;
        }

        /**
         * Null when no link was kept; otherwise whatever the weak reference still holds.
         */
        public ServiceElement resolve() {
            if (serviceElement != null) {
                return (ServiceElement) serviceElement.get();
            }
            return null;
        }

        public boolean isEntryPoint() {
            return entryPoint;
        }

        public void setEntryPoint(boolean entryPoint) {
            this.entryPoint = entryPoint;
        }

        public String getServiceProperty(String name) {
            return null;
        }

        /**
         * Same path test as FunctionDefMetaData, but any element class except FormulaFunctionDef
         * is accepted, so a function and a service element that share a name never both claim one
         * reference.
         */
        public boolean isMatch(DesignerElementReference designElementReference) {
            CartridgeMetaData cartridgeMetaData = getContainer();
            String relativePath = designElementReference.getRelativePath();
            if (designElementReference.getRootName().equals(cartridgeMetaData.getFileName()) && relativePath.endsWith(getServiceName()) &&
                    relativePath.endsWith("/" + getServiceName()) && designElementReference.getElementClass() != FormulaFunctionDef.class) {
                return true;
            } else {
                return false;
            }
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public Class getDesignElementClass() {
            return ServiceElementHelper.getServiceClass(serviceType);
        }
    }


    /**
     * Created lazily on first request and kept afterwards.
     */
    public CartridgeInfo getCartridgeInfo() {
        if (cartridgeInfo == null) {
            cartridgeInfo = new CartridgeInfo();
        }
        return cartridgeInfo;
    }

    public String getFileName() {
        return fileName;
    }

    public List getServiceElementGroups() {
        return new ArrayList();
    }

    public String getDirectory() {
        return getCartridgeDirectory();
    }

    /**
     * Parent directory of fileName, e.g. "carts/a.crt" gives "carts"; null when fileName is null
     * or has no parent part.
     */
    public String getCartridgeDirectory() {
        if (fileName == null) return null;
        return new File(fileName).getParent();
    }

    /**
     * Only immediate references, with duplicates removed by file-name equality; HashSet leaves the
     * order unspecified.
     */
    public ICartridge[] getDirectReferencedICartridges() {
        Set allCarts = new HashSet();
        for (int i = 0; i < referenceList.size(); i++) {
            ICartridge refCat = (ICartridge) referenceList.get(i);
            allCarts.add(refCat);
        }
        return (ICartridge[]) allCarts.toArray(new ICartridge[allCarts.size()]);
    }

    public ICartridge[] getReferencedICartridges() {
        return getReferencedCartridgeProvidersImpl(new HashSet());
    }


    /**
     * allCarts both collects the result and stops a reference already in it from being expanded
     * again. For example, if A references B and C and B references C, then B is added with B's
     * result {C}, and C is skipped when reached.
     */
    public ICartridge[] getReferencedCartridgeProvidersImpl(Set allCarts) {
        for (int i = 0; i < referenceList.size(); i++) {
            ICartridge refCat = (ICartridge) referenceList.get(i);
            if (!allCarts.contains(refCat)) {
                allCarts.add(refCat);
                ICartridge[] refCarts = refCat.getReferencedICartridges();
                allCarts.addAll(Arrays.asList(refCarts));
            }
        }
        return (ICartridge[]) allCarts.toArray(new ICartridge[allCarts.size()]);
    }

    public List getDefinedServiceElements() {
        return serviceElements;
    }

    /**
     * Depth first: each reference's own elements, then its references' elements; duplicates are
     * kept, so a cartridge reachable by two paths contributes twice.
     */
    public List getReferenceServiceElements() {
        List toRet = new ArrayList();
        for (int i = 0; i < referenceList.size(); i++) {
            CartridgeMetaData cartridgeMetaData = (CartridgeMetaData) referenceList.get(i);
            List serviceElements = cartridgeMetaData.getDefinedServiceElements();
            toRet.addAll(serviceElements);
            List referenceServiceElements = cartridgeMetaData.getReferenceServiceElements();
            toRet.addAll(referenceServiceElements);
        }
        return toRet;
    }

    public List getFunctions() {
        return functions;
    }

    public IServiceElement getServiceElementByName(String name) {
        return getServiceElementByName(name, true);
    }

    /**
     * Own elements come first and the first name match wins; then each reference is asked in list
     * order with references included, so the search walks the whole reference tree depth first.
     */
    public IServiceElement getServiceElementByName(String name, boolean includeRefs) {
        for (int i = 0; i < serviceElements.size(); i++) {
            CartridgeMetaData.ServiceElementMetaData serviceElementMetaData = (CartridgeMetaData.ServiceElementMetaData) serviceElements.get(i);
            if (serviceElementMetaData.getServiceName().equals(name)) {
                return serviceElementMetaData;
            }
        }

        if (includeRefs) {
            for (int i = 0; i < referenceList.size(); i++) {
                CartridgeMetaData cartridgeMetaData = (CartridgeMetaData) referenceList.get(i);
                IServiceElement serviceElementByName = cartridgeMetaData.getServiceElementByName(name);
                if (serviceElementByName != null) {
                    return serviceElementByName;
                }
            }
            return null;
        }
        return null;
    }

    public List getEntryPointServiceElements() {
        List toRet = new ArrayList();
        for (int i = 0; i < serviceElements.size(); i++) {
            CartridgeMetaData.ServiceElementMetaData serviceElementMetaData = (CartridgeMetaData.ServiceElementMetaData) serviceElements.get(i);
            if (serviceElementMetaData.isEntryPoint()) {
                toRet.add(serviceElementMetaData);
            }
        }
        return toRet;
    }

    /**
     * Only ServiceElementMetaData can be resolved; any other IServiceElement yields null.
     */
    public ServiceElement resolve(IServiceElement serviceElement) {
        if (serviceElement instanceof ServiceElementMetaData) {
            ServiceElementMetaData serviceElementMetaData = (ServiceElementMetaData) serviceElement;
            return serviceElementMetaData.resolve();
        }
        return null;
    }

    public List getDefinedFunctions() {
        return functions;
    }

    /**
     * Uses a throwaway FunctionDefMetaData with name-only equality; returns this cartridge, not
     * the function, and never searches references.
     */
    public IServiceElementGroup getFunctionParentByName(String functionName) {
        return functions.contains(new FunctionDefMetaData(functionName, this)) ? this : null;
    }

    /**
     * A cartridge reports no parent here, even when parentCartridge is set.
     */
    public DesignElementMetaData getParent() {
        return null;
    }

    public DesignerElementReference getAsDesignElementReference() {
        DesignerElementReference designerElementReference = new DesignerElementReference(getFileName(), getName());
        designerElementReference.setElementClass(getDesignElementClass());
        return designerElementReference;
    }

    /**
     * The name is taken from relativePath with lastRightStr on "/". Message, mapping and flow
     * classes resolve to a service element of this cartridge only, function classes resolve to
     * this cartridge when it defines the name, and any other class resolves to the cartridge
     * itself.
     */
    public DesignElementMetaData findByPath(String relativePath, Class elementClass) {
        ServiceElementType serviceElementType = getServiceElementType(elementClass);
        String name = StringUtils.lastRightStr(relativePath, "/");
        if (serviceElementType != null) {
            // Don't lookup any other cartridges other than the current cartridge
            return (DesignElementMetaData) getServiceElementByName(name, false);
        } else if (isFunctionClass(elementClass)) {
            return (DesignElementMetaData) getFunctionParentByName(name);
        } else {
            return this;
        }
    }

    /**
     * The checks use isAssignableFrom, so subclasses match, and the first matching branch wins for
     * a class assignable to more than one type.
     */
    private ServiceElementType getServiceElementType(Class elementClass) {
        if (ExternalMessage.class.isAssignableFrom(elementClass)) {
            return ServiceElementType.EXTERNAL_MESSAGE;
        } else if (InternalMessage.class.isAssignableFrom(elementClass)) {
            return ServiceElementType.INTERNAL_MESSAGE;
        } else if (MessageMapping.class.isAssignableFrom(elementClass)) {
            return ServiceElementType.MAPPING;
        } else if (messageFlowClass != null && messageFlowClass.isAssignableFrom(elementClass)) {
            // Note: Use 'messageFlow is assignable from conductor' instead of direct class conductor class here
            // since its possible that conductor module is not available.
            return ServiceElementType.MESSAGE_FLOW;
        } else {
            return null;
        }
    }

    private boolean isFunctionClass(Class elementClass) {
        if (FormulaFunctionDef.class.isAssignableFrom(elementClass)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isMatch(DesignerElementReference designElementReference) {
        return false;  // Always false for a Cartridge
    }

}
