/*
 * Base class for the nodes of a design tree. Each node holds a name, an ID created on first
 * request, persistent and transient property maps, a read/write state and a transient parent link,
 * while subclasses supply the children through getChildCount and getChild. Validation, find, diff,
 * modification tracking, path lookup and element collection all walk children through those two
 * methods, so overriding them is enough for a subclass to take part. Because the parent link is
 * not serialized, assignParent must rebuild it before path building, read-only inheritance and
 * root lookup can give useful results. Elements whose isRoot returns true act as boundaries:
 * assignParent skips them, and clearing modified flags does not descend below them.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.util.SequencedHashMap;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.UUID;
import com.ixnodor.transform.util.diff.ElementComparator;
import com.ixnodor.transform.util.diff.ListMatcher;
import com.ixnodor.transform.util.diff.MatchProcessor;
import com.ixnodor.transform.util.diff.ObjectMatch;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public abstract class DesignElement 
    implements Serializable, IDesignElement    
{
    /**
     * logging facility
     */
    protected static Log log = LogFactory.getLog(DesignElement.class);    
    
    /**
     * Logs an error instead of throwing when b is false, so a failed check never interrupts the
     * caller.
     */
    protected static void logassert(boolean b, String msg){
        if (!b) {
            log.error("Assertion failed. " + msg);
        }
    }
    /**
     * Starts true, so a newly constructed element counts as modified; being transient, it reads
     * false after deserialization because the initializer does not run for the deserialized
     * object.
     */
    private transient boolean modified = true;
    private String name;    
    /**
     * INHERITED defers to the parent in isReadOnly; a parentless element left at this value logs
     * an error and is treated as writable.
     */
    private ReadWriteEnum readWriteState = ReadWriteEnum.INHERITED;
    private UUID id;
    
    /**
     * Created by getProperties on first write; getProperty reads it without creating it.
     */
    private Map properties;
    
    /**
     * Transient, so it is null after deserialization until assignParent or setParent runs again.
     */
    private transient IDesignElement parent ;
    
    /**
     * Non-persistent properties
     */
    private transient Map tempProperties;
    
    public DesignElement(String name) {
        this.name = name;
    }

    public String getDisplayName(){
        return getName();
    }
    public String getContentName() {
        return getName();
    }

    public String getName(){
        return name;
    }
    
    public void setName(String name){
        this.name = name;
    }
    
    /**
     * Builds a new list from getChildCount and getChild on each call, so adding to or removing
     * from the returned list does not change the tree.
     */
    public List children(){
        int n = getChildCount();
        List toRet = new ArrayList(n);
        for (int i=0; i<n; i++){
                IDesignElement childElm = getChild(i);
                toRet.add(childElm);
        }
        return toRet;
    }
    
    /**
     * Default path segment; getCanonicalPathName turns a null into the empty string and replaces
     * any '/' with '_' before it is used in a path.
     */
    public String getPathName(){
        return getName();
    }
    
    public String toString(){
        return getName();
    }    
    

    /**
     * The ID is assigned at random on the first call and then kept, including across serialization
     * because the field is not transient.
     */
    public final UUID getDesignElementID() {
        if (id == null) {
            id = UUID.randomUUID();
        }
        return id;
    }

    /**
     * Meant to run before any ID exists; if getDesignElementID has already created one, a failed
     * assertion is logged and the ID is still replaced.
     */
    public final void setDesignElementID(UUID id){
        logassert(this.id == null, "Id already set for "+ this);
        this.id = id;
    }
    
    /**
     * Depth-first: child 0 is tested, then (with recurse) child 0's subtree, then child 1, and so
     * on; null when nothing matches. Asking each child for its ID gives an ID to any child that
     * had none.
     */
    public IDesignElement findByID(UUID id, boolean recurse){
        for (int i=0; i<getChildCount(); i++){
            IDesignElement elm = getChild(i);
            if (elm.getDesignElementID().equals(id)){
                return elm;
            }
            if (recurse){
                IDesignElement found = elm.findByID(id, recurse);
                if (found != null){
                    return found;
                }
            }
        }
        return null;
    }
    /**
     * Leaf default; subclasses with children override both this and getChild.
     */
    public int getChildCount() {
        return 0;
    }

    /**
     * Every index is invalid for a leaf, consistent with a child count of 0.
     */
    public IDesignElement getChild(int index) {
        throw new IllegalArgumentException("Invalid child index");
    }

    public  boolean shouldExpandOnDemand() {
        return false;
    }

    public boolean isNodeModified(){
        return modified;
    }
    
    /**
     * Final, so a subclass that overrides isNodeModified cannot change this direct read of the
     * flag.
     */
    public final boolean isNodeModifiedIgnoreChild(){
        return modified;
    }
    
    /**
     * True if this node or any descendant reports modified; isChildModified returns at the first
     * modified child it finds.
     */
    public boolean isModified(){
        if (isNodeModified()){
            return true;
        }
        if (isChildModified()){
            return true;
        }
        return false;
    }
    
    protected boolean isChildModified(){
        for (int i=0; i<getChildCount(); i++){
            IDesignElement child = getChild(i);
            if (child.isModified()){
                return true;
            }
        }
        return false;
    }
    
    /**
     * Clearing the node also drops its saved state, because setNodeModified(false) resets it.
     */
    public void clearModified(boolean includeChildren){
        setNodeModified(false);
        if (includeChildren){
            clearChildrenModified(includeChildren);
        }
    }
    
    protected void clearChildrenModified(boolean includeChildren){
        for (int i=0; i<getChildCount(); i++){
            IDesignElement child = getChild(i);

            if (child.isRoot()) {
                /*
                 * a root child is only unmarked itself; its own children are left untouched.
                 */
                child.setNodeModified(false);
            } else {
                // Non-root children clear their own subtrees with the same flag, and each level
                // again stops at any nested root.
                child.clearModified(includeChildren);
            }
        }

    }
    
    public ReadWriteEnum getReadWriteState() {
        return readWriteState;
    }

    public void setReadWriteState(ReadWriteEnum readWriteState) {
        this.readWriteState = readWriteState;
    }
    
    
    /**
     * READ gives true, INHERITED asks the parent, and any other state gives false. For example, a
     * child INHERITED under an INHERITED parent under a READ grandparent is read-only.
     */
    public boolean isReadOnly(){
        if (readWriteState == ReadWriteEnum.READ){
            return true;
        } else if (readWriteState == ReadWriteEnum.INHERITED){
            IDesignElement parent = getParent();
            if (parent != null){
                return parent.isReadOnly();
            } else {
                // we are at root element
                log.error("Root element "+ getClass().getName() + " has inherit attribute set", new Exception());
            }
        }
        return false;
    }
    
    public boolean delete(IDesignElement elm)
    {
        return false;
    }
    
    public boolean canDelete(IDesignElement elm)
    {
        return false;
    }
    /**
     * Clearing the flag also discards the saved state kept among the transient properties; setting
     * it true leaves that state in place.
     */
    public void setNodeModified(boolean modified){
        this.modified = modified;
        if (!modified){
            setSavedState(null);
        }
     }
    
    /**
     * Creates the persistent map on first use; callers may change the returned map directly.
     */
    public Map getProperties(){
        if (properties == null){
            properties = new SequencedHashMap();
        }
        return properties;
    }
    
    public Object getProperty(String name){
        if (properties == null){
            return null;
        }
        return properties.get(name);
    }
    
    /**
     * A null value removes the name instead of storing null, so getProperty returns null for both
     * unset and cleared names.
     */
    public void setProperty(String name, Object value){
        if (value == null){
            getProperties().remove(name);
        } else {
            getProperties().put(name, value);
        }
    }
    
    /**
     * Hashtable rejects null values, which is why setTransientProperty removes the entry when
     * given null.
     */
    public Map getTransientProperties(){
        if (tempProperties == null){
            tempProperties = new Hashtable();
        }
        return tempProperties;
    }
    
    public Object getTransientProperty(String name){
        if (tempProperties == null){
            return null;
        }
        return tempProperties.get(name);        
    }
    
     public void setTransientProperty(String name, Object value){
        if (value == null){
            getTransientProperties().remove(name);
        } else {
            getTransientProperties().put(name, value);
        }
         
    }
     /**
      * Listeners are called one after another on the calling thread, in the order they were added.
      */
     public void fireDesignElementChanged(DesignElementEvent e){
        List listeners = getDesignElementChangeListeners();
        for (int i=0; i<listeners.size(); i++){
            DesignElementChangeListener listener = (DesignElementChangeListener)listeners.get(i);
            listener.designElementChanged(e);
        }
     }
     public void addDesignElementChangeListener(DesignElementChangeListener listener){
         getDesignElementChangeListeners().add(listener);
    }

    public void removeDesignElementChangeListener(DesignElementChangeListener listener){
        getDesignElementChangeListeners().remove(listener);
    }

    /**
     * Transient, so it is null after deserialization; getDesignElementChangeListeners creates a
     * new list when needed.
     */
    private transient List designElementChangeListeners = new ArrayList();
    
    private List getDesignElementChangeListeners(){
        if (designElementChangeListeners == null){
            designElementChangeListeners = new ArrayList(); 
        }    
        return designElementChangeListeners;
    }
    
    /**
     * Key under which setSavedState keeps an element among the transient properties.
     */
    private static final String SAVED_STATE = "SAVED_STATE";

    /**
     * Checks only this element; validateAll and validateChildren take care of descendants.
     */
    public abstract void validate(ValidationMessageListener listener);
    
    /**
     * Validates this element and then its descendants inside a
     * setCurrentElement/unsetCurrentElement bracket, so the listener can attribute this element's
     * own messages to it.
     */
    public void validateAll(ValidationMessageListener listener)
    {
   
    		long t1 = System.currentTimeMillis();
    		
            listener.setCurrentElement(this);
            validate (listener);
            validateChildren (listener);
            listener.unsetCurrentElement(this);
            
            long t2 = System.currentTimeMillis();
    }

    
    
    /**
     * Validates all non-excluded descendants, each element at most once.
     */
    public void validateChildren(ValidationMessageListener listener)
    {
        validateChildren(this, listener);
    }
    
    /**
     * Validates all non-excluded descendants of currentElm, each element at most once.
     */
    public static void validateChildren(IDesignElement currentElm, ValidationMessageListener listener)
    {
        // A new set for each call, shared by every recursive step; whether an element was seen is
        // decided by its equals and hashCode.
        Set validatedElements = new HashSet();
        validateChildrenImpl(currentElm, listener, validatedElements);
    }

    /**
     * An excluded element ends the walk for its subtree, and an excluded child is skipped together
     * with its subtree. Each child is recorded before it is validated, then validated and
     * descended into inside its own bracket, so brackets nest as the tree does.
     */
    public static void validateChildrenImpl(IDesignElement currentElm, ValidationMessageListener listener, Set validatedElements)
    {
        if (currentElm.isExcluded()){
            return;
        }
        int count = currentElm.getChildCount();
        
        for (int i = 0; i < count; ++i)
        {
            IDesignElement elm = currentElm.getChild(i);
            
            if (elm.isExcluded() || validatedElements.contains(elm)) {
                continue;
            }
            
            validatedElements.add(elm);
            
            listener.setCurrentElement(elm);
            elm.validate(listener);
            validateChildrenImpl(elm, listener, validatedElements);
            listener.unsetCurrentElement(elm);
        }
    }

    /**
     * Pre-order: when notify returns false, that element's children are skipped, but the parent's
     * loop still visits its siblings.
     */
    public void visitAll(IDesignElementVisitor visitor){
        if (visitor.notify(this)){
            for (int i=0; i<getChildCount(); i++){
                IDesignElement elm = getChild(i);
                elm.visitAll(visitor);
            }
        } else {
            return;
        }
    }
    public void setParent(IDesignElement parent)
    {
        this.parent = parent;
    }
    
    public IDesignElement getParent()
    {
        return parent;
    }
	/**
	 * Kept as a transient property, so it is lost on serialization and cleared whenever
	 * setNodeModified(false) runs.
	 */
	public void setSavedState(IDesignElement elm){
	    
		setTransientProperty(SAVED_STATE, elm);
	}
	
	public IDesignElement getSavedState(){
		return (IDesignElement) getTransientProperty(SAVED_STATE);
	}
    
    /**
     * Runs find on this element and then findAll on each child, so the whole subtree is searched,
     * including root children and excluded elements.
     */
    public void findAll(DesignElementFindProperties findProperties, FindMessageListener listener)
    {
        find(findProperties, listener);
        findInChildren(this, findProperties, listener);
    }    
    
    /**
     * Default does nothing; subclasses report matches for this element only.
     */
    public void find(DesignElementFindProperties findProperties, FindMessageListener listener)
    {        
    }
    
    private static void findInChildren(IDesignElement currentElm, DesignElementFindProperties findProperties, FindMessageListener listener)
    {
        for (int i = 0; i < currentElm.getChildCount(); ++i){
            IDesignElement elm = currentElm.getChild(i);
            listener.setCurrentElement(elm);
            elm.findAll(findProperties, listener);
            listener.unsetCurrentElement(elm);
        }
    }    
    
    public void diff(IDesignElement with, DiffMessageListener listener) {
    }
    
    /**
     * When both sides are included, compares this element and then pairs up the children.
     * Otherwise only the difference in the Excluded flag is reported, and the children are not
     * compared.
     */
    public void diffAll(IDesignElement with, DiffMessageListener listener) {
        if (!isExcluded() && !with.isExcluded()){
            diff(with, listener);
            diffInChildren(this, with, listener);
        } else {
            DiffHelper.diffBoolean(isExcluded(), with.isExcluded(), this, with, "Excluded", listener);
        }
    }
    
    /**
     * A null element yields an empty list, which lets setChildrenMatchAsNull pass a null side.
     */
    private static List getChildElements(IDesignElement elm){
        List children = new ArrayList();
        if (elm != null){
            for (int i=0; i<elm.getChildCount(); i++){
                children.add(elm.getChild(i));
            }
            return children;
        }
        return children;
    }
    
    /**
     * Adapter given to ListMatcher: it scores candidate pairs of children and receives the matches
     * that result.
     */
    public static class DesignElementComparator implements ElementComparator, MatchProcessor {
        private DiffMessageListener listener;
        public DesignElementComparator(DiffMessageListener listener){
            this.listener = listener;
        }
        /**
         * Returns 0 for elements of the same class with equal names and -1 otherwise. For example,
         * two elements of one class both named "main" score 0, while the same name on different
         * classes scores -1.
         */
        public int getSimilarityIndex(Object obj1, Object obj2) {
            IDesignElement elm1 = (IDesignElement)obj1;
            IDesignElement elm2 = (IDesignElement)obj2;
            return (elm1.getClass() == elm2.getClass() && (elm1.getName().equals(elm2.getName()))) ? 0 : -1;
        }
        /**
         * Matched pairs are compared in full through diffAll. When one side is null, the other
         * side's whole subtree is reported as unmatched; either way this happens inside the
         * listener's set/unset bracket for the pair.
         */
        public void applyMatch(ObjectMatch match) {
            IDesignElement elm1 = (IDesignElement)match.getElement1();
            IDesignElement elm2 = (IDesignElement)match.getElement2();
            listener.setCurrentElement(elm1, elm2);
            if (elm1 != null && elm2 != null){
                elm1.diffAll(elm2, listener);
            } else {
                DesignElement.setChildrenMatchAsNull(elm1, elm2, listener);
            }
            listener.unsetCurrentElement(elm1, elm2);
        }
    }    
    /**
     * Pairs the two child lists through ListMatcher, whose applyMatch callback recurses through
     * diffAll.
     */
    private static void diffInChildren(IDesignElement currentElm1, IDesignElement currentElm2, 
            DiffMessageListener listener){
        List children1 = getChildElements(currentElm1);
        List children2 = getChildElements(currentElm2);
        new ListMatcher(new DesignElementComparator(listener)).match(children1, children2);
        
    }
    /**
     * Helper  method
     * @param currentElm1 the element being compared
     * @param currentElm2 the element with which it is compared. we are not comparing children of 
     * currentElm2, instead set all children as not matching.
     * 
     * @param listener
     */
    private static void setChildrenMatchAsNull(IDesignElement currentElm1, IDesignElement currentElm2, 
            DiffMessageListener listener){
        // Every child and every descendant gets one matchElements call with the other side null.
        // For example, a lone child that has two children of its own produces three calls.
        List children1 = getChildElements(currentElm1);
        List children2 = getChildElements(currentElm2);
        /*
         * calling matchElements(elm1,null) will notify listener that element is not matching
         */
        for (int i=0; i<children1.size(); i++){
            IDesignElement elm1 = (IDesignElement)children1.get(i);
            
            listener.matchElements(elm1, null);
            setChildrenMatchAsNull(elm1, null, listener);
        }
        for (int i=0; i<children2.size(); i++){
            IDesignElement elm2 = (IDesignElement)children2.get(i);
            /*
             * simply set matchElements(null,elm2) to set elm2 as not matching
             */
            listener.matchElements(null, elm2);
            setChildrenMatchAsNull(null, elm2, listener);
        }
    }

    /** 
     * implementors should set to true.
     */
    public boolean isRoot(){
        // A root element stops assignParent and the clearing of modified flags at its boundary,
        // and ends the upward walks of getPathFromRoot and getRootAncestor.
        return false;
    }
    
    /**
     * Sets this element as the parent of its non-root children, recursively.
     */
    public void assignParent()
    {
        // A skipped root child keeps whatever parent it already had, and its subtree is not
        // visited here.
        int count = getChildCount();
        
        for (int i = 0; i < count; ++i)
        {
            IDesignElement child = (IDesignElement)getChild(i);
            
            if (child.isRoot())
                continue;
            
            assignParent(child);
        }
    }
    
    /**
     * Sets the parent and then recurses into the child; it does not check isRoot, so called
     * directly it attaches any subtree.
     */
    public void assignParent(IDesignElement child)
    {
        child.setParent(this);
        child.assignParent();
    }
    
    /**
     * Pre-order list with this element first. Unlike getChildElements(Class), it keeps duplicates
     * and descends through root children and excluded elements.
     */
    public List getAllElements(){
        List allElements = new ArrayList();
        allElements.add(this);
        getAllElements(this, allElements);
        return allElements;
    }
    private static void getAllElements(IDesignElement elm, List allElements){
        for (int i=0; i<elm.getChildCount(); i++){
            IDesignElement child = elm.getChild(i);
            allElements.add(child);
            getAllElements(child, allElements);
        }
    }
    
    public String getPath(){
        return getPath(this);
    }
    
    public Object getLocationFromString(String locationString){
        return null;
    }
    
    public String getStringFromLocation(Object location){
        if (location instanceof ILocation){
            return ((ILocation)location).getLocationName();
        }
        return null;
    }
    public ElementContent getLocationContent(Object location){
        return null;
    }

    
    public static final String PATH_SEPARATOR = new Character('/').toString();
    
    /**
     * Walks up the parents to the element that has none. That top element contributes its raw
     * getName(), and each lower element contributes its canonical path name; for example, top "R"
     * with a child whose path name is "a/b" gives "R/a_b".
     */
    public static String getPath(IDesignElement elm){
        IDesignElement parent = elm.getParent();
        if (parent != null){
            String pathName = getCanonicalPathName(elm);
            return getPath(parent) + PATH_SEPARATOR + pathName;
        } 
        else
        {
            return  elm.getName();
        }
    }
    
    /**
     * Stops at the first root or parentless element and uses the canonical name there too, so the
     * path starts at the nearest root rather than at the top of the tree.
     */
    public static String getPathFromRoot(IDesignElement elm){
        IDesignElement parent = elm.getParent();
        if (elm.isRoot() || parent == null){
            return getCanonicalPathName(elm);
        } else { 
            String pathName = getCanonicalPathName(elm);
            return getPathFromRoot(parent) + PATH_SEPARATOR + pathName;
        }
    }
    

    public boolean isPathName(String str) {
        return getCanonicalPathName(this).equals(str);
    }
    
    /**
     * fixNull turns a null into the empty string, and '/' becomes '_', so that a name cannot be
     * split as a separator when paths are resolved.
     */
    private static String getCanonicalPathName(IDesignElement elm){
        String pathName = elm.getPathName();
        pathName = StringUtils.fixNull(pathName);
        pathName = pathName.replace('/','_');
        return pathName;
    }
    

    /**
     * With includeThis, the leading segment taken by StringUtils.leftStr must equal this element's
     * canonical path name. A path that is only that segment returns this; otherwise the rest is
     * resolved against the children.
     */
    public IDesignElement findChildElement(String path, boolean includeThis){
        if (includeThis){
            String root = StringUtils.leftStr(path, PATH_SEPARATOR);
            if (isPathName(root) == false){
                return null;
            } 
            if (root.equals(path)){
                return this;
            }
             path = StringUtils.rightStr(path, PATH_SEPARATOR);
        }
        return findChildElement(path);
    }

	public boolean canImport(String type) 
	{
		return true;
	}

	public boolean canExport(String type) 
	{
		return true;
	}
    public boolean isExcluded(){
        return false;
    }
    /**
     * Resolves one segment per level, taking the first child whose canonical path name equals the
     * segment; a segment with no match yields null. StringTokenizer drops empty segments, so
     * "a//b" resolves like "a/b", and an empty path returns this.
     */
    public IDesignElement findChildElement(String path){
        if (path == null){
            return null;
        }
        StringTokenizer stk = new StringTokenizer(path, PATH_SEPARATOR);
        IDesignElement currentElement = this;
        while(stk.hasMoreTokens() && currentElement != null){
            String token = stk.nextToken();
            IDesignElement parentElement = currentElement;
            currentElement = null;
            // try to find child element in current element
            for (int i=0; i<parentElement.getChildCount(); i++){
                IDesignElement child = parentElement.getChild(i);
                if (child.isPathName(token)){
                    currentElement = child;
                    break;
                }
            }
        }
        return currentElement;
    }
  
    /**
     * Follows parents to the topmost element, passing through root elements, unlike
     * getRootAncestor, which stops at the first root.
     */
    public IDesignElement getRootElement(){
        if (getParent() == null){
            return this;
        }
        return getParent().getRootElement();
    }
    /**
	 * @return The root Ancestor of the node.
	 */
	public IDesignElement getRootAncestor()
	{
		// A non-root element without a parent logs an error and returns null.
		if (isRoot() == true)
			return this;

		if (getParent() == null)
		{
			log.error("Element with out root ancestor " + getClass().getName() + ":" + getName(), new Exception());
			return null;
		}
			
		return getParent().getRootAncestor();
	}
	
    /**
     * Returns the nearest element, starting with this one, whose class is cls or a subclass of it;
     * null if there is none up the parent chain.
     */
    public IDesignElement getAncestorElement(Class cls)
    {
        if (cls.isAssignableFrom(getClass())){
            return this;
        }
        if (getParent() == null){
            return null;
        }
        return getParent().getAncestorElement(cls);
    }
  
    
    /**
     * Searches all descendants, not only direct children, comparing by identity; the element
     * itself does not count.
     */
    public boolean isChild(IDesignElement elm){
        for (int i=0; i<getChildCount(); i++){
            IDesignElement child = getChild(i);
            if (child == elm){
                return true;
            } 
            if (child.isChild(elm)){
                return true;
            }
        }
        return false;
    }
    
    /**
     * True when child is parent itself or one of its descendants; a null parent gives false.
     */
    public static boolean contains(IDesignElement parent, IDesignElement child){
        if (parent == null){
            return false;
        } else if (parent == child){
            return true;
        } else if (parent.isChild(child)){
            return true;
        }
        return false;
    }

    
    /**
     * returns this element and all its descendants that are instances of cls,
     * each element at most once.
     * @param cls
     * @return
     */
    public List getChildElements(final Class cls){
        final List list = new ArrayList();
        getChildElements(this, cls, list);
        return list;
    }
    /**
     * Wraps the collecting visitor in UniqueElementVisitor; the inner visitor always returns true,
     * so no subtree is cut off by it.
     */
    private void getChildElements(IDesignElement elm, final Class cls, final List list){
        elm.visitAll(new UniqueElementVisitor(new IDesignElementVisitor(){
            public boolean notify(IDesignElement elm) {
                if (cls.isInstance(elm)){
                    list.add(elm);
                }
                return true;
            }}));
    }
	
	/**
	 * Set the property represented by this property name
	 */
	public void set(String property, Object value)
	{
		// Default for elements with no named properties; subclasses override set and get for the
		// names they support.
		throw new IllegalArgumentException("Property '"+property+"' not supported");
	}

	/**
	 * Get the property represented by this property name
	 */
	public Object get(String property)
	{
		throw new IllegalArgumentException("Property '"+property+"' not supported");
	}
	
	  public static String fixNull(String s)
	  {
	    return (s == null ? "" : s);
	  }

	  private static final long serialVersionUID = -7754924792442204614L;
      /**
	 * @return Returns the propertyInfos.
	 */
	public PropertyInfos getPropertyInfos()
	{
	    // Returns a new instance on every call.
	    return new PropertyInfos();
	}

	public boolean isEntryPoint()
    {
        return false;
    }
    public String getServiceProperty(String prop) {
        return null;
    }

    /**
     * Follows parent links starting from designElement itself, so an element counts as its own
     * ancestor; a null start gives false.
     */
    public static boolean isAncestor(IDesignElement designElement, IDesignElement ancestor)
    {
        while(designElement != null)
        {
            if(designElement == ancestor)
                return true;
            designElement = designElement.getParent();
        }
        return false;
    }

}
