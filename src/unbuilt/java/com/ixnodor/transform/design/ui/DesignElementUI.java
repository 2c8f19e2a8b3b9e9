/*
 * Abstract Swing panel that serves as the base for editors of one design element.
 * setDesignElement(elm, cxt) binds the element and its DesignUIContext, pauses modification
 * tracking while the subclass loads the element, then resumes it. Edits in registered components
 * reach fireDesignElementModified through modificationManager, which marks elements modified and
 * notifies listeners. Tasks from the context's DesignerTaskLocator are drawn as icons and tooltips
 * on the labels of named components. Find support fills a FindProperties with shared defaults and
 * then subclass properties, and runs a dialog built from XML when a subclass supplies it.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.CompoundDesignElement;
import com.ixnodor.transform.design.DesignElement;
import com.ixnodor.transform.design.DesignerMessage;
import com.ixnodor.transform.design.FileElement;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.app.Designer;
import com.ixnodor.transform.design.app.ext.IExplorerWindow;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.ui.find.FindProp;
import com.ixnodor.transform.design.ui.find.FindProperties;
import com.ixnodor.transform.swing.GenericDialog;
import com.ixnodor.transform.swing.GenericPanel;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.ToolTipSupport;
import com.ixnodor.transform.swing.icon.ToolTipIcon;
import com.ixnodor.transform.swing.text.DescriptionUI;
import com.ixnodor.transform.swing.text.TextEditComponent;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Insets;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public abstract class DesignElementUI extends javax.swing.JPanel implements IDesignElementUI {
    public DesignElementUI() {
    }

    /**
     * Failure is only logged at error level; execution continues past the check.
     */
    protected static void logassert(boolean bl, String string) {
        if (!bl)
            log.error("Assertion failed. "+string);
    }

    /**
     * Without a context this reports writable, whatever the element itself says.
     */
    public final boolean isReadOnly() {
        if (cxt != null)
            return cxt.isReadOnly();
        else
            return false;
    }

    public void recomputeTask() {
        getTaskLocator().recompute(cxt);
    }

    /**
     * Both lookups go through getTaskLocator, so without a context they query a new locator
     * created for this call.
     */
    public java.util.List getTasksAtLocation(Object el)  {
        return getTaskLocator().getTasksAtLocation(el);
    }

    public DesignerMessage getTaskAtLocation(Object loc) {
        return getTaskLocator().getTaskAtLocation(loc);
    }

    /**
     * The property name is passed to the locator as the location key.
     */
    public DesignerMessage getTaskWithProperty(String property) {
        return getTaskLocator().getTaskAtLocation(property);
    }

    public boolean isModificationEnabled() {
        return modificationManager.isEnabled();
    }

    /**
     * The early return keeps field loading in setDesignElement from counting as an edit, because
     * tracking is disabled then. The context's current element is marked, and listeners fired,
     * only on its first change to modified. This UI's own element is marked on every call. Without
     * a context nothing is marked at all.
     */
    public void fireDesignElementModified() {
        if (!modificationManager.isEnabled())
            return;
        DesignUIContext dx = getContext();
        if (dx != null) {
            IDesignElement selectedElement = dx.getCurrentElement();
            if (selectedElement != null) {
                if (!selectedElement.isNodeModifiedIgnoreChild()) {
                    selectedElement.setNodeModified(true);
                    fireElementModified();
                }
            }
            IDesignElement element = getDesignElement();
            if (element != null)
                element.setNodeModified(true);
        }
    }

    /**
     * The manager's change check is routed to fireDesignElementModified, so every registered
     * component ends up on the same path.
     */
    ModificationManager modificationManager =  new ModificationManager() {
        public void checkAndFireModificationEvent() {
            fireDesignElementModified();
        }
    };

    /**
     * Each overload hands one kind of Swing or text component to the shared modificationManager.
     */
    public void addModificationListener(TextEditComponent cmp) {
        modificationManager.addModificationListener(cmp);
    }

    public void addModificationListener(JTextComponent cmp) {
        modificationManager.addModificationListener(cmp);
    }

    public void addModificationListener(DescriptionUI jDescriptionTextArea) {
        modificationManager.addModificationListener(jDescriptionTextArea);
    }

    public void addModificationListener(JCheckBox cmp) {
        modificationManager.addModificationListener(cmp);
    }

    public void addModificationListener(JRadioButton cmp) {
        modificationManager.addModificationListener(cmp);
    }

    public void addModificationListener(JComboBox cmp) {
        modificationManager.addModificationListener(cmp);
    }

    /**
     * Returns the previous state so callers can restore it, e.g. boolean was =
     * enableModifications(false); ...; enableModifications(was).
     */
    public boolean enableModifications(boolean enable) {
        boolean wasEnabled = modificationManager.isEnabled();
        if (enable)
            modificationManager.enableModificationListener();
        else
            modificationManager.disableModificationListener();
        return wasEnabled;
    }

    public final void setDesignElement(IDesignElement elm, DesignUIContext cxt) {
        this.cxt = cxt;
        // Disabled before the subclass loads field values, so populating the widgets does not mark
        // the element modified.
        modificationManager.disableModificationListener();
        this.currentLocation = null;
        // The context only ever moves to read-only here. A read-only element makes the whole
        // context read-only, and nothing here resets it.
        if (elm.isReadOnly() && cxt != null)
            cxt.setReadOnly(true);
        designElement = elm;
        // The parent is captured only when a context is present; getDescriptiveTitle depends on
        // this field.
        parentElement = cxt != null? designElement.getParent() : null;
        // Tasks are recomputed before the subclass loads, so a subclass can query them while
        // building its UI.
        getTaskLocator().recompute(cxt);
        setDesignElement(elm);
        boolean readWrite = cxt != null && !cxt.isReadOnly() && !designElement.isReadOnly();
        // A UI that cannot detect changes marks an editable element modified at once, because its
        // later edits would go unnoticed.
        if (!supportsChangeDetection() && readWrite)
            designElement.setNodeModified(true);
        modificationManager.enableModificationListener();
    }

    /**
     * Override to return true when the subclass registers its editable components so edits are
     * reported through modificationManager.
     */
    protected boolean supportsChangeDetection() {
        return false;
    }

    /**
     * Subclass hook that copies the element into the widgets. Both the two-argument setter and
     * changeProperty call it.
     */
    protected abstract void setDesignElement(IDesignElement elm);

    /**
     * Because it is final, subclasses cannot replace it, and any call whose argument has the
     * static type DesignElement throws IllegalArgumentException.
     */
    protected final void setDesignElement(DesignElement elm) {
        // guards against picking this overload instead of the IDesignElement one
        throw new IllegalArgumentException();
    }

    public IDesignElement getParentElement() {
        // Read live from the element, unlike the parentElement field captured at bind time. Throws
        // NullPointerException when no element is bound.
        IDesignElement parent = designElement.getParent();
        return parent;
    }

    public IDesignElement getDesignElement() {
        return designElement;
    }

    /**
     * Returns the file name of the nearest ancestor of the given class only when that ancestor is
     * a FileElement. Otherwise, or when unbound, it returns null.
     */
    public String getAncestorElementDirectory(Class clazz) {
        if (designElement != null) {
            IDesignElement fe = designElement.getAncestorElement(clazz);
            if (fe instanceof FileElement)
                return ((FileElement)fe).getFileName();
        }
        return null;
    }

    /**
     * The default has nothing to commit and reports success. changeProperty calls it but ignores
     * the result.
     */
    public boolean updateDesignElement() {
        return true;
    }

    public boolean canDelete() {
        return true;
    }

    public boolean canRecycle() {
        return true;
    }

    public boolean initialize(IDesignElement selElm, SerializationContext cxt) {
        return true;
    }

    public boolean updateSerializationContextForImport(IDesignElement selElm, String type, SerializationContext cxt) {
        return true;
    }

    /**
     * A non-compound element whose bound parent is compound gets the parent's child suffix
     * appended. For example, display name "Orders" with suffix "items" gives "Orders - items".
     * With no element the title is "Designer".
     */
    public String getDescriptiveTitle() {
        if (designElement != null) {
            String displayName = designElement.getDisplayName();
            if (!(designElement instanceof CompoundDesignElement))
                if (parentElement instanceof CompoundDesignElement) {
                    String path = ((CompoundDesignElement)parentElement).getChildElementSuffix();
                    if (path != null) {
                        displayName += " - " + path;
                    }
                }
            return displayName;
        } else
            return "Designer";
    }

    /**
     * Final and empty, so subclasses cannot add menu items through this method.
     */
    public final void addContextMenu(JPopupMenu popup, Designer designer) {
    }

    public Action[] getContextMenuActions() {
        return null;
    }

    /**
     * An explicitly set rootFrame wins. Otherwise the container chain is walked upward, and if no
     * Frame is found the loop ends with parent null, so null is returned.
     */
    public Frame getFrame() {
        if (rootFrame != null)
            return rootFrame;
        else {
            Container parent;

            for (parent = getParent(); parent != null; parent = parent.getParent()) {
                if (parent instanceof Frame)
                    break;
            }
            return (Frame)parent;
        }
    }

    public void setRootFrame(Frame frame) {
        this.rootFrame = frame;
    }

    /**
     * Commits the UI to the element, runs the change and reloads the UI from the element
     */
    public void changeProperty(Runnable pressed) {
        // Commits the widgets first so the runnable sees current values. The finally block reloads
        // the UI even when the runnable throws.
        updateDesignElement();
        try
        {
            pressed.run();
        } finally {
            // Unlike the two-argument setter, this reload does not disable modification tracking
            // or recompute tasks.
            setDesignElement(designElement);
        }
    }

    protected ImageIcon getImageIcon(String name) {
        return ImageUtils.getImage(name, this);
    }

    /**
     * A null stream means this UI offers no find dialog, and onFind then returns false.
     */
    public InputStream getFindXML() {
        return null;
    }

    public boolean find(FindProperties findProps) {
        return false;
    }

    public FindProp[] getPropertiesUsed() {
        return null;
    }

    public void initProperties(FindProperties searchProps) {
        // Defaults go in first. Since initProperties only fills absent names, values already
        // present are kept, and a default also beats a subclass entry with the same name. For
        // example, Search.Name stays true even if getPropertiesUsed lists it with false.
        initDefaultProperties(searchProps);
        initProperties(searchProps, getPropertiesUsed());
    }

    private void initDefaultProperties(FindProperties searchProps) {
        initProperties(searchProps, defaultProps);
    }

    private void initProperties(FindProperties searchProps, FindProp[] props) {
        // A null array, such as the base getPropertiesUsed result, adds nothing.
        if (props != null) {
            for (int index=0; index < props.length; index++) {
                FindProp findProp = props[index];
                String propName = findProp.getPropertyName();
                if (searchProps.get(propName) == null) {
                    searchProps.setProperty(propName, findProp.getDefaultPropertyValue());
                }
            }
        }
    }

    public void expandDesignElement(IDesignElement element, DesignUIContext context) {
    }

    /**
     * Returns false when no dialog XML exists and true when the user cancels. Otherwise it returns
     * whatever find reports after the dialog values are merged.
     */
    public boolean onFind(FindProperties findProps) {
        InputStream findXML = getFindXML();
        if (findXML != null) {
            GenericDialog dialog = new GenericDialog(getFrame(), "Find", findXML, findProps);
            dialog.setHelpId("Find");
            GenericPanel panel = dialog.getGenericPanel();
            // Prefills the Search.Text combo with earlier find items from findProps.
            panel.setComboItems("Search.Text", findProps.getFindItems(), true);
            if (dialog.showDialog()) {
                // The dialog's component object is the map of entered values, and it is merged
                // into findProps before searching.
                Map propMap = (Map)dialog.getComponentObject();
                findProps.updateFindProperties(propMap);
                return find(findProps);
            } else
                return true;
        } else
            return false;
    }

    /**
     * Defaults shared by all editors for find properties that are still unset.
     */
    static final FindProp[] defaultProps =
        { new FindProp("Search.Criteria.MatchCase", Boolean.valueOf(false)),
          new FindProp("Search.Criteria.MatchWord", Boolean.valueOf(false)),
          new FindProp("Search.Name", Boolean.valueOf(true)),
          new FindProp("Search.Description", Boolean.valueOf(false)),
          new FindProp("Search.Direction", "Search.Direction.Down" ),
          new FindProp("Search.Collapsed", Boolean.valueOf(true)),
          new FindProp("Search.Ignore.Optional", Boolean.valueOf(false)),
          new FindProp("Search.Ignore.Disabled", Boolean.valueOf(false)),
          new FindProp("Search.Mapping", "Search.Destination"),
        };

    /**
     * Null when no context is bound.
     */
    public IExplorerWindow getExplorer() {
        if (cxt!= null)
            return cxt.getExplorer();
        else
            return null;
    }

    public DesignUIContext getContext() {
        return cxt;
    }

    /**
     * Replaces only the context. The element, parent and tasks are not rebound or recomputed.
     */
    public void setContext(DesignUIContext cxt) {
        this.cxt = cxt;
    }

    public Icon getIcon(IDesignElement element) {
        return null;
    }

    public boolean selectLocation(Object location, String property) {
        return false;
    }

    /**
     * The base version ignores the color and just selects the location.
     */
    public boolean highlightLocation(Object location, String property, Color highlightColor) {
        return selectLocation(location, property);
    }

    public Object getCurrentLocation() {
        return currentLocation;
    }

    /**
     * Encodes 1 as editing, 2 as not editing, and 3 when the subclass does not override isEditing,
     * since the base version throws.
     */
    public int getEditingState() {
        int state;
        try {
            state = isEditing() ? 1 : 2;
        } catch (UnsupportedOperationException ex) {
            state = 3;
        }
        return state;
    }

    public void onElementDoubleClicked() {
    }

    /**
     * Subclasses that track an editing mode override this; otherwise getEditingState reports 3.
     */
    protected boolean isEditing() {
        throw new UnsupportedOperationException();
    }

    public Icon getTaskIcon(DesignerMessage task) {
        return getTaskLocator().getTaskIcon(task);
    }

    /**
     * Every document change calls the public one-String-argument method "set" + propertyName on
     * the element's runtime class, e.g. "Name" calls setName(text), and then refreshes the
     * explorer node. propertyName is used as given, so it must match the setter's capitalisation.
     * Reflection failures are printed and otherwise ignored.
     */
    public void bindNameProperty(JTextField tf, final String propertyName) {
        tf.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { update(); }
            public void removeUpdate(DocumentEvent e) { update(); }
            public void changedUpdate(DocumentEvent e) { update(); }
            void update() {
                try {
                    IDesignElement elm = DesignElementUI.this.designElement;
                    if (elm != null) {
                        Class c = elm.getClass();
                        Method meth = c.getMethod("set" + propertyName, new Class[] {String.class});
                        meth.invoke(elm, new Object[] {tf.getText()});
                        getExplorer().updateNode(elm, false);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Without a context a new locator is returned each time, so nothing recomputed on it is kept.
     */
    public DesignerTaskLocator getTaskLocator() {
        if (cxt != null)
            return cxt.getTaskLocator();
        else
            return new DesignerTaskLocator();
    }

    public void addElementLocationSelectionListener(ElementLocationSelectionListener listener) {
        // Plain list, so the same listener added twice is notified twice.
        locationListeners.add(listener);
    }

    public void removeElementLocationSelectionListener(ElementLocationSelectionListener listener) {
        locationListeners.remove(listener);
    }

    public void addElementModificationListener(ElementModificationListener listener) {
        modificationListeners.add(listener);
    }

    public void removeElementModificationListener(ElementModificationListener listener) {
        modificationListeners.remove(listener);
    }

    /**
     * Local listeners run first, then the context. getContext is non-null here because the only
     * caller checks it first.
     */
    private void fireElementModified() {
        for (int index = 0; index < modificationListeners.size(); index++) {
            ElementModificationListener listener = (ElementModificationListener)modificationListeners.get(index);
            listener.elementModified();
        }
        getContext().fireElementModified();
    }

    public void fireLocationChanged(Object newLocation) {
        // Stored before notification so listeners calling getCurrentLocation see the new value.
        currentLocation = newLocation;
        for (int index = 0; index < locationListeners.size(); index++) {
            ElementLocationSelectionListener listener = (ElementLocationSelectionListener)locationListeners.get(index);
            listener.locationChanged(newLocation);
        }
    }

    public void fireLocationChanged(Object newLocation, String property) {
        currentLocation = newLocation;
        for (int index = 0; index < locationListeners.size(); index++) {
            ElementLocationSelectionListener listener = (ElementLocationSelectionListener)locationListeners.get(index);
            listener.locationChanged(newLocation, property);
        }
    }

    public void updateUIWithTasks() {
        updateUIWithTasks(null, this, getTaskLocator());
    }


    /**
     * Client property key marking labels this code decorated, so clearing resets only those
     * labels.
     */
    private final static String UI_MARKED = "ui.marked";
    /**
     * Every earlier mark under root is cleared, and each task at the location is applied again.
     * The instance method passes a null location.
     */
    public static void updateUIWithTasks(Object location, Container root, DesignerTaskLocator taskLocator) {
       clearUITasks(root);
       java.util.List tasks = taskLocator.getTasksAtLocation(location);
       for (int index = 0; index < tasks.size(); index++) {
           DesignerMessage task = (DesignerMessage) tasks.get(index);
           updateUIComponentWithTask(task, root, taskLocator);
       }
    }

    /**
     * Only marked labels lose their icon and tooltip. The text position set while marking is not
     * restored.
     */
    private static void clearUITasks(Container root) {
        java.util.List labels = SwingUtils.getChildLabels(root);
        for (int index = 0; index < labels.size(); index++) {
            JLabel label = (JLabel) labels.get(index);
            if (label.getClientProperty(UI_MARKED) != null) {
                label.setIcon(null);
                label.setToolTipText(null);
                label.putClientProperty(UI_MARKED, null);
            }
        }
    }

    /**
     * Finds the component named by the task's property and falls back to its associated label if
     * it is not a label itself. Tasks with no property or no matching label are skipped. A later
     * task for the same label replaces the earlier decoration.
     */
    public static void updateUIComponentWithTask(DesignerMessage task, Container root, DesignerTaskLocator taskLocator) {
        String prop = task.getProperty();
        if (prop != null) {
            Component component = SwingUtils.getChildNamed(prop, root);
            if (component != null && !(component instanceof JLabel)) {
                component = SwingUtils.findLabelFor(component);
            }
            if (component instanceof JLabel) {
                JLabel label = (JLabel) component;
                label.setIcon(new ToolTipIcon(taskLocator.getTaskIcon(task), task.getMessage()));
                label.setToolTipText(ToolTipSupport.prepareToolTip(label, task.getMessage()));
                label.setHorizontalTextPosition(SwingConstants.LEFT);
                label.putClientProperty(UI_MARKED, Boolean.TRUE);
            }
        }
    }

    public void selectPropertyUI(final String property) {
        if (property != null) {
            final Component cmp = SwingUtils.getChildNamed(property, this);
            if (cmp != null) {
                // Defers the focus request to the event dispatch thread, after events already
                // queued.
                SwingUtilities.invokeLater(new Runnable() { public void run() { cmp.requestFocus(); } });
            }
        }
    }

    public void focusComponent() {
    }


    /**
     * Without a context it logs a warning with a stack trace and returns a new manager, so no UI
     * state is shared.
     */
    public UIStateManager getUIStateManager() {
        if (cxt != null)
            return cxt.getUIStateManager();
        else {
            log.warn("Missing context ", new Exception());
            return new UIStateManager();
        }
    }

    public String getHelpID() {
        if (cxt != null) {
            // Uses the context's current element, which may differ from this UI's bound element.
            Designer.DesignElementInfo ei = cxt.getDesigner().getDesignElementInfo(cxt.getCurrentElement());
            if (ei != null) {
                String helpId = ei.getHelpId();
                return helpId;
            }
        }
        return null;
    }

    /**
     * After this call, methods fall back to their no-context behaviour, and getParentElement
     * throws until an element is bound again.
     */
    public void destroyContents() {
        SwingUtils.destroyContents(this);
        designElement = null;
        parentElement = null;
        cxt = null;
        rootFrame = null;
    }

    /**
     * Raw lists of listeners, iterated by index when firing.
     */
    List locationListeners = new ArrayList();
    List modificationListeners = new ArrayList();
    private IDesignElement designElement;
    private IDesignElement parentElement;
    private DesignUIContext cxt;
    private Frame rootFrame;
    private Object currentLocation;
    /**
     * Public, non-final and mutable, so one change affects every user.
     */
    public static Insets DEFAULT_INSETS = new Insets(0, 0, 0, 0);
    public static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui");
}
