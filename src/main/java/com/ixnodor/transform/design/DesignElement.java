package com.ixnodor.transform.design;

import com.ixnodor.transform.util.SequencedHashMap;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.diff.ElementComparator;
import com.ixnodor.transform.util.diff.ListMatcher;
import com.ixnodor.transform.util.diff.MatchProcessor;
import com.ixnodor.transform.util.diff.ObjectMatch;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.UUID;

/**
 * A design element from which all other design elements are derived. A design element encapsulates a
 * logical element in the design tree.
 */
public abstract class DesignElement implements Serializable, IDesignElement {
	protected static Log log = LogFactory.getLog(DesignElement.class);

	private static final char PATH_SEPARATOR_CHAR = '/';

	public static final String PATH_SEPARATOR = Character.toString(PATH_SEPARATOR_CHAR);
	private boolean extensionsInitialized;

	public Map<String, DesignElement> getExtensionModelsObjMap() {
		return extensionModelsObjMap;
	}

	/**
	 * Identifier for extended model
	 */

	private Map<String, DesignElement> extensionModelsObjMap = new HashMap<String, DesignElement>();

	public boolean isExtensionsInitialized() {
		return extensionsInitialized;
	}

	public DesignElement getSharedElementObjByName(String className) {
		return extensionModelsObjMap.get(className);
	}

	public void createSharedElementObjs(List<String> extensionsList) {
		// Each name is loaded through this class's class loader and needs an accessible
		// no-argument constructor. Names that cannot be loaded or instantiated are skipped without
		// a log entry. A loaded class that is not a DesignElement throws ClassCastException, and a
		// repeated name replaces the earlier instance.
		for (String sharedElement : extensionsList) {
			DesignElement designElementObj = getDesignElementObj(sharedElement);
			if(designElementObj != null) {
				extensionModelsObjMap.put(sharedElement, designElementObj);
				designElementObj.setParent(this);
			}
		}

		// Set even when some or all names were skipped.
		extensionsInitialized = true;
	}

	private DesignElement getDesignElementObj(String className) {
		try {
			Class<?> designElementClass = getClass().getClassLoader().loadClass(className);
			DesignElement designElementInst = (DesignElement)designElementClass.newInstance();
			return designElementInst;
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
			return null;
		}
	}

	/**
	 * Asserts the given condition is true. If not, logs an error.
	 */
	protected static void logassert(boolean condition, String message) {
		// Only logs; execution continues.
		if (!condition) {
			log.error("Assertion failed. " + message);
		}
	}

	/**
	 * Creates a new instance of a non-root design element.
	 * @param name
	 */
	public DesignElement(String name) {
		this.name = name;
	}

	// ---- Read Only Interface Elements -----
	/**
	 * Returns the display name for this design element. Read only implementation.
	 */
	public String getDisplayName() {
		return getName();
	}

	/**
	 * Returns the content name for this design element. Read only implementation.
	 */
	public String getContentName() {
		return getName();
	}

	/**
	 * Returns the name of this design element. Read-Write.
	 */
	public String getName() {
		return name;
	}

	// ---- Read-Write Interface ----

	/**
	 * Sets the name for this design element.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the logical elements that are children of this design element.
	 */
	public List children() {
		// A new list on each call; changing it does not change the children.
		int childCount = getChildCount();
		List toRet = new ArrayList(childCount);
		for (int i = 0; i < childCount; i++) {
			IDesignElement childElm = getChild(i);
			toRet.add(childElm);
		}
		return toRet;
	}

	/**
	 * Returns the path name of this design element. Read Only Implementation.
	 */
	public String getPathName() {
		return getName();
	}

	/**
	 * Returns the string representation of this design element. Read Only Implementation
	 */
	public String toString() {
		return getName();
	}

	/**
	 * Returns the unique id of the node, creating one if none is set.
	 */

	public final UUID getDesignElementID() {
		// An element whose id was reset gets a new random id on first read, so the id changes
		// after resetDesignElementID.
		if (id == null) {
			id = UUID.randomUUID();
		}
		return id;
	}

	/**
	 * Sets the design element id.
	 */
	public final void setDesignElementID(UUID id) {
		logassert(this.id != null, "Id already set for " + this);
		this.id = id;
	}

	/**
	 * Removes the design element ID.
	 */
	public final void resetDesignElementID() {
		this.id = null;
	}

	/**
	 * Finds the design element with the given id.
	 */
	public IDesignElement findByID(UUID id, boolean recurse) {
		// Each child's id is checked before its subtree is searched, and this element itself is
		// never compared. Reading a child's id may assign one.
		for (int i = 0; i < getChildCount(); i++) {
			IDesignElement elm = getChild(i);
			if (elm.getDesignElementID().equals(id)) {
				return elm;
			}
			if (recurse) {
				IDesignElement found = elm.findByID(id, recurse);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the number of child elements for this design element. By default, this method returns 0.
	 * Override this method to return the number of child elements.
	 */
	public int getChildCount() {
		return 0;
	}

	/**
	 * Returns the child design element at the given index.
	 */
	public IDesignElement getChild(int index) {
		throw new IllegalArgumentException("Invalid child index");
	}

	/**
	 * Returns the index for the given child.
	 *
	 * @return -1 if the given object is not found.
	 */
	public int indexOf(Object object) {
		if (object instanceof IDesignElement) {
			IDesignElement designElement = (IDesignElement) object;
			int count = getChildCount();
			for (int i = 0; i < count; i++) {
				// Matching is by identity, not equals.
				if (getChild(i) == designElement) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Returns the design element at the specified index.
	 */
	public Object get(int index) {
		return getChild(index);
	}

	/**
	 * Returns the number of child design elements. Same as {@link #getChildCount}
	 */
	public int size() {
		return getChildCount();
	}

	/**
	 * Returns whether this design element can expand on demand or not.
	 * Returns false and override to return true for the specific implementation.
	 */
	public boolean shouldExpandOnDemand() {
		return false;
	}

	/**
	 * Returns whether this design element is modified.
	 */
	public boolean isNodeModified() {
		return modified;
	}

	final public boolean isNodeModifiedIgnoreChild() {
		return modified;
	}

	public boolean isModified() {
		return isNodeModified() || isChildModified();
	}

	protected boolean isChildModified() {
		for (int i = 0; i < getChildCount(); i++) {
			IDesignElement child = getChild(i);
			if (child.isModified()) {
				return true;
			}
		}
		return false;
	}

	public void clearModified(boolean includeChildren) {
		// Clearing the flag also drops the saved state, through setNodeModified.
		setNodeModified(false);
		if (includeChildren) {
			clearChildrenModified(includeChildren);
		}
	}

	protected void clearChildrenModified(boolean includeChildren) {
		for (int i = 0; i < getChildCount(); i++) {
			IDesignElement child = getChild(i);
			// A child with isRoot true marks a separate tree: only its own flag is cleared and its
			// descendants keep theirs.
			if (child.isRoot()) {
				// stop here
				child.setNodeModified(false);
			} else {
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

	public boolean isReadOnly() {
		// INHERITED defers to the parent chain. A parentless INHERITED element logs an error and
		// is treated as writable, as is every state other than READ.
		if (readWriteState == ReadWriteEnum.READ) {
			return true;
		} else if (readWriteState == ReadWriteEnum.INHERITED) {
			IDesignElement parent = getParent();
			if (parent != null) {
				return parent.isReadOnly();
			}
			log.error("Root element " + getClass().getName() + " has inherit attribute set", new Exception());
		}
		return false;
	}

	/**
	 * Deletes the given child from this design element
	 */
	public boolean delete(IDesignElement elm) {
		return false;
	}

	public boolean canDelete(IDesignElement elm) {
		return false;
	}

	/**
	 * Sets the modified flag for this design element
	 */
	public void setNodeModified(boolean modified) {
		this.modified = modified;
		// Only clearing drops the saved state; setting the flag true keeps it.
		if (!modified) {
			setSavedState(null);
		}
	}

	public Map getProperties() {
		if (properties == null) {
			properties = new SequencedHashMap();
		}
		return properties;
	}

	public Object getProperty(String name) {
		if (properties == null) {
			return null;
		}
		return properties.get(name);
	}

	public void setProperty(String name, Object value) {
		// A null value removes the key instead of storing null.
		if (value == null) {
			getProperties().remove(name);
		} else {
			getProperties().put(name, value);
		}
	}

	// temporary properties that must not be saved ----
	public Map getTransientProperties() {
		if (tempProperties == null) {
			tempProperties = new Hashtable();
		}
		return tempProperties;
	}

	public Object getTransientProperty(String name) {
		if (tempProperties == null) {
			return null;
		}
		return tempProperties.get(name);
	}

	public void setTransientProperty(String name, Object value) {
		// Hashtable rejects null values, so null has to mean removal here.
		if (value == null) {
			getTransientProperties().remove(name);
		} else {
			getTransientProperties().put(name, value);
		}
	}

	// --- Design Element Change Listener Support -----
	/**
	 * Fires the design element change event.
	 */
	public void fireDesignElementChanged(DesignElementEvent e) {
		// The live list is iterated, so a listener that adds or removes listeners during the event
		// causes ConcurrentModificationException.
		List listeners = getDesignElementChangeListeners();
		for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
			DesignElementChangeListener listener = (DesignElementChangeListener) iterator.next();
			listener.designElementChanged(e);
		}
	}

	/**
	 * Adds the design element change listener.
	 */
	public void addDesignElementChangeListener(DesignElementChangeListener listener) {
		getDesignElementChangeListeners().add(listener);
	}

	/**
	 * Removes the design element change listener.
	 */
	public void removeDesignElementChangeListener(DesignElementChangeListener listener) {
		getDesignElementChangeListeners().remove(listener);
	}

	/**
	 * Returns the design element change listeners list. Lazily initialized.
	 */
	private List getDesignElementChangeListeners() {
		// lazy initialization
		if (designElementChangeListeners == null) {
			designElementChangeListeners = new ArrayList();
		}
		return designElementChangeListeners;
	}

	// ---- Implementation -----
	/**
	 * Override this method for all implementing classes and add validation messages.
	 */
	public abstract void validate(ValidationMessageListener listener);

	// ----- Private Members ----
	private transient List designElementChangeListeners = new ArrayList();

	private static final String SAVED_STATE = "SAVED_STATE";
	/**
	 * Serialization does not restore transient fields, and their initializers do not run then.
	 * After reading a saved tree, modified is false and the listener list, parent and transient
	 * properties are null. Parents must be set again with assignParent, and the listener and
	 * property accessors create their containers lazily for this reason.
	 */
	private transient boolean modified = true;
	private String name;
	private ReadWriteEnum readWriteState = ReadWriteEnum.INHERITED;
	/**
	 * Kept across serialization; a fresh element gets its own random id.
	 */
	private UUID id = UUID.randomUUID();

	protected Map properties;

	private transient IDesignElement parent;

	private transient Map tempProperties;

	private static final long serialVersionUID = -7754924792442204614L;


	/**
	 * Validate this Design Element
	 */
	public void validateAll(ValidationMessageListener listener) {
		long t1 = System.currentTimeMillis();
		listener.setCurrentElement(this);
		validate(listener);
		validateChildren(listener);
		listener.unsetCurrentElement(this);
		long t2 = System.currentTimeMillis();
	}

	/**
	 * Validates the children of this design element
	 */
	public void validateChildren(ValidationMessageListener listener) {
		validateChildren(this, listener);
	}

	/**
	 * Validates the children of this design element
	 */
	public static void validateChildren(IDesignElement currentElm, ValidationMessageListener listener) {
		Set validatedElements = new HashSet();
		validateChildrenImpl(currentElm, listener, validatedElements);
	}

	/**
	 * Find the service link usages of the deprecated design element
	 *
	 * @param designElement
	 */
	public List<DesignerMessage> findDeprecatedUsages(IDesignElement designElement) {
		return null;
	}

	/**
	 * The set spans one whole validation run, so an element reachable through more than one parent
	 * is validated once. The starting element itself is not added. An excluded element skips its
	 * whole subtree, including its deprecation check.
	 */
	public static void validateChildrenImpl(IDesignElement currentElm, ValidationMessageListener listener, Set validatedElements) {
		// excluded elements are not validated
		if (currentElm.isExcluded()) {
			return;
		}

		// Runs for the element whose children are being walked, so each reached, non-excluded
		// element is checked for deprecation before its children are validated.
		validateDeprecated(currentElm, listener);

		int count = currentElm.getChildCount();
		for (int i = 0; i < count; i++) {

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

	private static void validateDeprecated(IDesignElement currentElm, ValidationMessageListener listener) {
		if (!currentElm.isDeprecated()) {
			return;
		}

		listener.validationWarning("VD101", "'" + currentElm.getName() + "' service element is deprecated", "", "");

		// find dependent elements
		IDesignElement rootElement = listener.getRootElement();
		// Each usage is mapped back to an element by its relative path under the nearest isRoot
		// ancestor. Usages that cannot be found there are not reported.
		List<DesignerMessage> dependencies = rootElement.findDeprecatedUsages(currentElm);
		IDesignElement rootAncestor = currentElm.getRootAncestor();

		for (DesignerMessage dependency : dependencies) {
			IDesignElement designElement = rootAncestor.findChildElement(dependency.getDesignElementReference().getRelativePath(), true);

			// A usage inside an element that is deprecated itself, or that has a deprecated
			// ancestor, gets no VD102 warning. Deprecated code using deprecated code is reported
			// only by VD101.
			if (designElement != null && !checkParentDeprecated(designElement)) {
				listener.validationWarning(designElement, "VD102",
						"Deprecated '" + currentElm.getName() + "' service element is used in '" + dependency.getNodeName() + "' service element.",
						dependency.getLocation(), dependency.getProperty());
			}
		}
	}

	/**
	 * Check if the element or any of its parents has been marked as deprecated.
	 */
	private static boolean checkParentDeprecated(IDesignElement designElement) {

		// Caps the upward walk at 100 elements, the given one included. This also ends the loop if
		// a parent chain ever cycles, but deprecation further up is not seen.
		int count = 100;
		IDesignElement parent = designElement;

		while (count-- > 0 && parent != null) {
			if (parent.isDeprecated()) {
				return true;
			}
			parent = parent.getParent();
		}

		return false;
	}

	/**
	 * Visits all the children much like a directory walker
	 */
	public void visitAll(IDesignElementVisitor visitor) {
		if (visitor.notify(this)) {
			for (int i = 0; i < getChildCount(); i++) {
				IDesignElement elm = getChild(i);
				elm.visitAll(visitor);
			}
		}
	}

	/**
	 * Sets the parent design element.
	 */
	public void setParent(IDesignElement parent) {
		this.parent = parent;
	}

	/**
	 * Returns the parent design element.
	 */
	public IDesignElement getParent() {
		return parent;
	}

	/**
	 * Records a saved state for this design element. It can be retrieved using
	 * {@link #getSavedState} at a future point of time.
	 */
	public void setSavedState(IDesignElement elm) {
		setTransientProperty(SAVED_STATE, elm);
	}

	/**
	 * Returns the previously saved state of this design element.
	 */
	public IDesignElement getSavedState() {
		return (IDesignElement) getTransientProperty(SAVED_STATE);
	}

	/**
	 * Finds the contents of this design element and of its children.
	 */
	public void findAll(DesignElementFindProperties findProperties, FindMessageListener listener) {
		find(findProperties, listener);
		findInChildren(this, findProperties, listener);
	}

	/**
	 * Finds the contents of the design element. Override if necessarry. This method assumes that all
	 * elements are contigous. It is possible to have child elements in non contigous locations and in that
	 * case override findAll method. By default, does nothing.
	 */
	public void find(DesignElementFindProperties findProperties, FindMessageListener listener) {
	}

	/**
	 * Finds the children of the given root element. It will retain all the path information such that
	 * every message is logged with a complete path name
	 */
	private static void findInChildren(IDesignElement currentElm, DesignElementFindProperties findProperties, FindMessageListener listener) {
		for (int i = 0; i < currentElm.getChildCount(); i++) {
			IDesignElement elm = currentElm.getChild(i);
			listener.setCurrentElement(elm);
			elm.findAll(findProperties, listener);
			listener.unsetCurrentElement(elm);
		}
	}

	// ----- Methods for comparing -----
	/**
	 * Compares this and the with element
	 */
	public void diff(IDesignElement with, DiffMessageListener listener) {
	}

	/**
	 * Compares this and the with element
	 */
	public void diffAll(IDesignElement with, DiffMessageListener listener) {
		diffAll(this, with, listener);
	}

	/**
	 * Compares this and the with element
	 */
	public void diffAll(IDesignElement designElement, IDesignElement with, DiffMessageListener listener) {

		// If either side is excluded, only the Excluded flag is compared; content and children are
		// not diffed.
		if (!designElement.isExcluded() && !with.isExcluded()) {
			diffDeprecatedProperty(designElement, with, listener);
			designElement.diff(with, listener);
			diffInChildren(designElement, with, listener);
		} else {
			DiffHelper.diffBoolean(designElement.isExcluded(), with.isExcluded(), designElement, with, "Excluded", listener);
		}
	}

	protected void diffDeprecatedProperty(IDesignElement designElement, IDesignElement with, DiffMessageListener listener) {
		DiffHelper.diffBoolean(designElement.isDeprecated(), with.isDeprecated(), designElement, with, "Deprecated", listener);
	}

	private static List getChildElements(IDesignElement elm) {
		List children = new ArrayList();
		if (elm != null) {
			for (int i = 0; i < elm.getChildCount(); i++) {
				children.add(elm.getChild(i));
			}
		}
		return children;
	}

	public static class DesignElementComparator implements ElementComparator, MatchProcessor {
		protected DiffMessageListener listener;

		public DesignElementComparator(DiffMessageListener listener) {
			this.listener = listener;
		}

		// for Element Comparator
		@Override
		public int getSimilarityIndex(Object obj1, Object obj2) {
			// Returns 0 only for elements of the same concrete class with equal names, and -1 for
			// all others. A null name on the first element throws NullPointerException.
			IDesignElement elm1 = (IDesignElement) obj1;
			IDesignElement elm2 = (IDesignElement) obj2;

			// match based on name and class
			return (elm1.getClass() == elm2.getClass() && elm1.getName().equals(elm2.getName())) ? 0 : -1;
		}

		// for Match Processor
		@Override
		public void applyMatch(ObjectMatch match) {
			IDesignElement elm1 = (IDesignElement) match.getElement1();
			IDesignElement elm2 = (IDesignElement) match.getElement2();
			listener.setCurrentElement(elm1, elm2);

			// When one side of the match is null, every descendant of the other side is reported
			// against null.
			if (elm1 != null && elm2 != null) {
				elm1.diffAll(elm2, listener);
			} else {
				DesignElement.setChildrenMatchAsNull(elm1, elm2, listener);
			}

			listener.unsetCurrentElement(elm1, elm2);
		}
	}

	/**
	 * Diff the children of these elements. By default, this matches the kids by name and class.
	 *
	 * @param currentElm1
	 * @param currentElm2
	 * @param listener
	 */
	protected void diffInChildren(IDesignElement currentElm1, IDesignElement currentElm2, DiffMessageListener listener) {
		List children1 = getChildElements(currentElm1);
		List children2 = getChildElements(currentElm2);

		// match based on name
		ListMatcher matcher = new ListMatcher(getComparator(listener));
		matcher.match(children1, children2);
	}

	/**
	 * Returns the comparator for diffing elements. Sub classes can override.
	 */
	protected DesignElementComparator getComparator(DiffMessageListener listener) {
		return new DesignElementComparator(listener);
	}

	/**
	 * Matches all children of currentElm1 to null and currentElm2 to null matches.
	 */
	public static void setChildrenMatchAsNull(IDesignElement currentElm1, IDesignElement currentElm2,
			DiffMessageListener listener) {
		// Depth first: each unmatched element is reported before its own children, and the first
		// side's subtree before the second's.
		List children1 = getChildElements(currentElm1);
		List children2 = getChildElements(currentElm2);

		// match dangling elements as null matches
		for (Object element : children1) {
			IDesignElement elm1 = (IDesignElement) element;
			listener.matchElements(elm1, null);
			setChildrenMatchAsNull(elm1, null, listener);
		}

		for (Object element : children2) {
			IDesignElement elm2 = (IDesignElement) element;
			listener.matchElements(null, elm2);
			setChildrenMatchAsNull(null, elm2, listener);
		}
	}

	/**
	 * By default, a design element is not a root. Override and return true for design elements that are
	 * roots. Root are conceptual equivalent of a root package.
	 */
	public boolean isRoot() {
		return false;
	}

	/**
	 * Recurse through all non-root children and assign the parent.
	 */
	public void assignParent() {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			IDesignElement child = getChild(i);
			// Root children are skipped: their parent is not set here and their subtrees are not
			// walked.
			if (!child.isRoot()) {
				assignParent(child);
			}
		}
	}

	public void assignParent(IDesignElement child) {
		child.setParent(this);
		child.assignParent();
	}

	public List getAllElements() {
		List allElements = new ArrayList();
		// Pre-order with this element first. There is no duplicate check, so an element under two
		// parents is listed twice.
		allElements.add(this);
		getAllElements(this, allElements);
		return allElements;
	}

	private static void getAllElements(IDesignElement elm, List allElements) {

		for (int i = 0; i < elm.getChildCount(); i++) {
			IDesignElement child = elm.getChild(i);
			allElements.add(child);
			getAllElements(child, allElements);
		}
	}

	/**
	 * Returns the path name to the design element
	 */
	public String getPath() {
		return getPath(this);
	}

	/**
	 * Returns the location using the current String and this object.
	 */
	public Object getLocationFromString(String str) {
		return null;
	}

	/**
	 * Returns the location for the given string. By default, the unique identifier string is ignored.
	 */
	public Object getLocationFromString(String str, String uniqueIdentifierString) {
		return getLocationFromString(str);
	}

	/**
	 * Returns the string representation of the given location.
	 */
	public String getStringFromLocation(Object location) {
		if (location instanceof ILocation) {
			return ((ILocation) location).getLocationName();
		}
		return null;
	}

	/**
	 * Returns a string that can uniquely identify this design element.
	 */
	public String getUniqueIdentifierString() {
		return null;
	}

	/**
	 * Return the content for a particular location
	 */
	public ElementContent getLocationContent(Object location) {
		return null;
	}

	/**
	 * Returns the path name to the given design element
	 */
	public static String getPath(IDesignElement elm) {
		// Goes up to the topmost parentless element and ignores isRoot. The top is added by its
		// plain name and every lower level by its canonical path name. For top "T", folder "F" and
		// element "E" this gives "T/F/E".
		IDesignElement parent = elm.getParent();
		if (parent != null) {
			String pathName = getCanonicalPathName(elm);
			return getPath(parent) + PATH_SEPARATOR + pathName;
		} else {
			return elm.getName();
		}
	}

	/**
	 * Returns the path name to the given design element
	 */
	public static String getPathFromRoot(IDesignElement elm) {
		// Unlike getPath, this stops at the nearest element with isRoot true and uses the
		// canonical name at every level, so a top name containing '/' is escaped here too.
		IDesignElement parent = elm.getParent();
		if (elm.isRoot() || parent == null) {
			return getCanonicalPathName(elm);
		} else {
			String pathName = getCanonicalPathName(elm);
			return getPathFromRoot(parent) + PATH_SEPARATOR + pathName;
		}
	}

	/**
	 * Returns true if the node name maps to one of the elements of this path name
	 */
	public boolean isPathName(String name) {
		return getCanonicalPathName(this).equals(name);
	}

	/**
	 * Returns a cannonical path name for the element. Replaces / with _ to prevent path name confusion
	 */
	private static String getCanonicalPathName(IDesignElement elm) {
		// Names are compared and joined in this form. A name "a/b" appears as "a_b" in paths, must
		// be looked up as "a_b", and can never split into two segments.
		String pathName = elm.getPathName();
		pathName = StringUtils.fixNull(pathName);
		pathName = pathName.replace('/', '_');
		return pathName;
	}

	/**
	 * Finds the child element with the given relative path name
	 *
	 * @param path
	 *            path relative to this design element
	 */
	public IDesignElement findChildElement(String path, boolean includeThis) {
		return findChildElement(path, null, null, includeThis);
	}

	public IDesignElement findChildElement(String path, Class elementClass, String uniqueStr, boolean includeThis) {
		if (includeThis) {
			// The first segment must match this element's canonical name. A path made of just that
			// segment returns this element.
			String root = StringUtils.leftStr(path, PATH_SEPARATOR);
			if (!isPathName(root)) {
				return null;
			}
			if (root.equals(path)) {
				return this;
			}

			// cut the root
			path = StringUtils.rightStr(path, PATH_SEPARATOR);
		}
		return findChildElement(path, elementClass, uniqueStr);
	}

	public boolean canImport(String type) {
		return true;
	}

	public boolean canExport(String type) {
		return true;
	}

	public boolean isExcluded() {
		return false;
	}

	/**
	 * A DesignElement should override this to mark it as deprecated.
	 */
	public boolean isDeprecated() {
		return false;
	}

	/**
	 *
	 * @param path
	 * @param elementClass
	 * @param uniqueStr
	 *            can be null
	 */

	public IDesignElement findChildElement(String path, Class elementClass, String uniqueStr) {
		// Resolves a '/'-separated path below this element, one child level per segment. An empty
		// path, or one made only of separators, returns this element because the tokenizer skips
		// empty segments. A segment with no matching child makes the result null.
		if (path == null) {
			return null;
		}

		StringTokenizer stk = new StringTokenizer(path, PATH_SEPARATOR);
		IDesignElement currentElement = this;
		boolean checkUniqueIdentifier = (uniqueStr != null);

		tokens:
		while (stk.hasMoreTokens() && currentElement != null) {
			String token = stk.nextToken();

			DesignElement nearMatch = null;
			for (int i = 0; i < currentElement.getChildCount(); i++) {

				// Every child walked here must be a DesignElement, or this cast throws
				// ClassCastException.
				DesignElement child = (DesignElement) currentElement.getChild(i);

				// check whether the path name matches to this token
				if (child.isPathName(token)) {
					// if this is a folder, then just continue, dont look
					// for
					// similarity
					if (stk.hasMoreTokens()) {
						// An intermediate segment takes the first child with that name. Class and
						// unique string are checked only on the last segment.
						currentElement = child;
						continue tokens;
					}

					// With a unique string, a child that matches it wins at once. Otherwise the
					// scan runs over all children and falls back to the near match below.
					if (checkUniqueIdentifier && child.isElementUniquelyMatch(uniqueStr)) {
						return child;
					}

					// The near match is the first name match, replaced once by a later one whose
					// class is exactly elementClass. For children A of the wrong class and B of
					// the right class, both named "x", B is chosen.
					if (nearMatch != null && !nearMatch.isClassMatch(elementClass) && child.isClassMatch(elementClass)) {
						nearMatch = child;
					} else if (nearMatch == null) {
						nearMatch = child;
					}

					// Without a unique string, the first exact class match ends the scan. With a
					// null elementClass, that is the first name match.
					if (isNearestMatch(checkUniqueIdentifier, elementClass, nearMatch)) {
						currentElement = nearMatch;
						continue tokens;
					}
				}
			}
			currentElement = nearMatch;
		}

		return currentElement;
	}

	private boolean isNearestMatch(boolean checkUniqueIdentifier, Class elementClass, DesignElement nearMatch) {

		if (!checkUniqueIdentifier && nearMatch.isClassMatch(elementClass)) {
			return true;
		}
		return false;

	}

	private boolean isClassMatch(Class elementClass) {
		if (elementClass != null) {
			return (this.getClass() == elementClass);
		}
		return true;
	}

	private boolean isElementUniquelyMatch(String uniqueStr) {
		if (StringUtils.isNotEmpty(uniqueStr)) {
			return StringUtils.equals(getUniqueIdentifierString(), uniqueStr);
		}
		return true;
	}

	/**
	 * Returns the root element of this design element tree.
	 */
	public IDesignElement getRootElement() {
		if (getParent() == null) {
			return this;
		} else {
			return getParent().getRootElement();
		}
	}

	/**
	 * Returns the ancestor of this design element with isRoot set to true.
	 */
	public IDesignElement getRootAncestor() {
		// Unlike getRootElement, this stops at the first element with isRoot true.
		if (isRoot()) {
			return this;
		}

		if (getParent() == null) {
			// should not happen
			log.error("Element with out root ancestor " + getClass().getName() + ":" + getName(), new Exception());
			return null;
		}

		return getParent().getRootAncestor();
	}

	public IDesignElement getAncestorElement(Class cls) {
		if (cls.isAssignableFrom(this.getClass())) {
			return this;
		}
		if (getParent() == null) {
			return null;
		}

		return getParent().getAncestorElement(cls);
	}

	/**
	 * Returns true if the given element is a child of this element.
	 */
	public boolean isChild(IDesignElement elm) {
		for (int i = 0; i < getChildCount(); i++) {
			IDesignElement child = getChild(i);

			// Identity match on the direct child, then a search inside that child.
			if (child == elm) {
				return true;
			}

			if (child.isChild(elm)) {
				return true;
			}

		}
		return false;
	}

	public static boolean contains(IDesignElement parent, IDesignElement child) {
		// An element counts as containing itself; a null parent contains nothing.
		return (parent != null && (parent == child || parent.isChild(child)));
	}

	public List getChildElements(final Class cls) {

		final List list = new ArrayList();
		getChildElements(this, cls, list);
		return list;
	}

	private void getChildElements(IDesignElement elm, final Class cls, final List list) {

		// visit all elements including self.
		elm.visitAll(new UniqueElementVisitor(new IDesignElementVisitor() {
			public boolean notify(IDesignElement elm) {
				if (cls.isInstance(elm)) {
					list.add(elm);
				}
				return true;
			}
		}));
	}

	public boolean set(String property, Object value) {

		// Only "Name" is settable here. Any other property, and every get(String), throws
		// IllegalArgumentException unless overridden.
		if (StringUtils.equals(property, "Name")) {
			setName((String) value);
			return true;
		}

		throw new IllegalArgumentException("Property '" + property + "' not supported");
	}

	public Object get(String property) {
		throw new IllegalArgumentException("Property '" + property + "' not supported");
	}

	public static String fixNull(String name) {
		return (name == null) ? "" : name;
	}

	/**
	 * Returns the property infos of this design element.
	 */
	public PropertyInfos getPropertyInfos() {
		return new PropertyInfos();
	}

	public boolean isEntryPoint() {
		return false;
	}

	/**
	 * Returns the service property with the given name.
	 *
	 * @param name
	 */
	public String getServiceProperty(String name) {
		return null;
	}

	/**
	 * Returns true if the designElement is the given ancestor or one of its descendants.
	 *
	 * @param designElement
	 * @param ancestor
	 */
	public static boolean isAncestor(IDesignElement designElement, IDesignElement ancestor) {

		IDesignElement parent = designElement;
		// Walks the parent chain starting from designElement itself, so an element is its own
		// ancestor.
		while (parent != null) {
			if (parent == ancestor) {
				return true;
			}
			parent = parent.getParent();
		}

		return false;
	}

	/**
	 * By default, all array children are read only
	 */
	public boolean add(int index, Object newValue) {
		return false;
	}

	/**
	 * By default, all array children are read only
	 */
	public boolean delete(Object value) {
		// Objects that are not design elements are never deleted.
		return ((value instanceof IDesignElement) && delete((IDesignElement) value));
	}
}
