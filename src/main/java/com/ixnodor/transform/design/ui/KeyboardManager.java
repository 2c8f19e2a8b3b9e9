package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.swing.PropertiesManager;

import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.event.SwingPropertyChangeSupport;

/**
 * This class manages keyboard shortcuts.
 * It wraps JComponents keystroke functionality and provides a more
 * complete keyboard manager for Designer.
 *
 */
public class KeyboardManager {
    JComponent mainComponent;
    // actionlistener
    ActionListener listener;
    PropertiesManager props;

    public static final String APP_SHORTCUTS_SECTION = "SHORTCUTS";

    /**
     * Creates a new keyboard manager for the given ActionListener.
     */
    public KeyboardManager(PropertiesManager props, ActionListener listener) {
        this.listener = listener;
        this.props = props;
        // Field initializers (keyActions, propSupport) run before this constructor body, so read()
        // can fill keyActions even though the field is declared further down.
        read();
    }

    /**
     * Must be called before registerAll, unregisterAll or exit, which all use mainComponent.
     */
    void registerWithMainComponent(JComponent mainComponent) {
        this.mainComponent = mainComponent;
        registerAll();
    }
    /**
    * Exits the Keyboard Manager and removes all
    * registered keystrokes.
    */
    public void exit(){
        // Bindings are saved before they are unregistered. unregisterAll needs mainComponent to be
        // set, so registerWithMainComponent must have been called first.
        write();
        unregisterAll();
    }

    /**
    * Reads keystroke/action properties from the preferences manager
    */
    void read(){
        // Entries are numbered from key0 upward with no gaps. Reading stops at the first index
        // that has no ".action" property, so a gap hides every later entry.
        int i = 0;
        while(true){
            String actionName =
                props.getProperty(
                    APP_SHORTCUTS_SECTION,
                    new StringBuffer("key").append(i).append(".action").toString());
            if(actionName == null){
                break;
            }
            KeyStroke keyStroke = props.getKeyStroke(
                    APP_SHORTCUTS_SECTION,
                    new StringBuffer("key").append(i).append(".keystroke").toString());
            // An entry whose keystroke is null is skipped, but the index still advances.
            if(keyStroke != null){
                // The map is keyed by KeyStroke, so a later entry with the same keystroke replaces
                // the earlier action.
                keyActions.put(keyStroke, actionName);
            }
            i++;
        }
    }

    /**
    * registers all key strokes
    */
    void registerAll(){
        Set entries = keyActions.entrySet();
        Iterator it = entries.iterator();
        while(it.hasNext()){
            Map.Entry entry = (Map.Entry)it.next();
            KeyStroke key = (KeyStroke) entry.getKey();
            String actionName = (String) entry.getValue();
            // The action name becomes the ActionEvent command. With
            // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT the shortcut fires while focus is anywhere inside
            // mainComponent.
            mainComponent.registerKeyboardAction(
                listener,
                actionName,
                key,
                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        }
    }

    /**
    * Unregisters all key strokes
    */
    void unregisterAll(){
       Set entries = keyActions.entrySet();
       Iterator it = entries.iterator();
       while(it.hasNext()){
            Map.Entry entry = (Map.Entry)it.next();
            KeyStroke key = (KeyStroke) entry.getKey();
            mainComponent.unregisterKeyboardAction(key);
        }
    }

    /**
     * Writes keystrokes/action properties to the preferences manager.
     */
    void write(){
        // Entries are renumbered from 0 in Hashtable iteration order, so indices may differ from
        // those read. Higher indices left over from an earlier, larger set are not cleared here.
        Set entries = keyActions.entrySet();
        Iterator it = entries.iterator();
        int i = 0;
        while(it.hasNext()){
            Map.Entry entry = (Map.Entry)it.next();
            KeyStroke key = (KeyStroke) entry.getKey();
            String actionName = (String) entry.getValue();
            props.setKeyStroke(
                    APP_SHORTCUTS_SECTION,
                    new StringBuffer("key").append(i).append(".keystroke").toString(),
                    key);
            props.setProperty(
                    APP_SHORTCUTS_SECTION,
                    new StringBuffer("key").append(i).append(".action").toString(),
                    actionName);
            i++;
        }
    }

    /**
    * Hashtable mapping KeyStrokes to Action names.
    * Each key stroke can be registered for one action only.
    */
    Hashtable keyActions = new Hashtable();

    /**
     * Inverts keystroke->action into action->keystroke, sorted by action name. If several
     * keystrokes share one action, only the last one iterated survives.
     */
    TreeMap prepareActionMap(Hashtable keyActions){
        TreeMap actionMap = new TreeMap();
        Set entries = keyActions.entrySet();
        Iterator it = entries.iterator();
        while(it.hasNext()){
            Map.Entry entry = (Map.Entry)it.next();
            KeyStroke key = (KeyStroke) entry.getKey();
            String actionName = (String) entry.getValue();
            actionMap.put(actionName, key);
        }
        return actionMap;
    }

    /**
     * Fires one event per action, with the action name as the property name. An action that has
     * lost its key gets a null new value. PropertyChangeSupport drops events whose old and new
     * values are equal and non-null, so unchanged bindings fire nothing.
     */
    void fireActionChanges(Hashtable oldKeyActions, Hashtable newKeyActions){
        // Prepare action-map from old and new
        // action/keystroke maps
        TreeMap oldMap = prepareActionMap(oldKeyActions);
        TreeMap newMap = prepareActionMap(newKeyActions);

        Set entries = oldMap.entrySet();
        Iterator it = entries.iterator();
        while(it.hasNext()){
            Map.Entry entry = (Map.Entry)it.next();
            String actionName = (String)entry.getKey();
            KeyStroke key = (KeyStroke) entry.getValue();
            // Removing here leaves only actions absent from the old map for the second loop.
            KeyStroke newKey = (KeyStroke) newMap.remove(actionName);
            // fire a change
            propSupport.firePropertyChange(actionName, key, newKey);
        }

        // any remaining in new-map are keys for newly added actions
        entries = newMap.entrySet();
        it = entries.iterator();
        while(it.hasNext()){
            Map.Entry entry = (Map.Entry)it.next();
            String actionName = (String)entry.getKey();
            KeyStroke newKey = (KeyStroke) entry.getValue();
            // fire a change
            propSupport.firePropertyChange(actionName, null, newKey);
        }
    }

    /**
     * Get the KeyStroke corresponding to the specified action.
     * @param action action name
     * @return KeyStroke corresponding to action; null if none available
     * for the action.
     */
    public KeyStroke getKeyStrokeForAction(String action){
        // Linear scan. If several keystrokes map to the action, the first one in Hashtable order
        // wins. A null action matches nothing.
        Set entries = keyActions.entrySet();
        Iterator it = entries.iterator();
        while(it.hasNext()){
            Map.Entry entry = (Map.Entry)it.next();
            String actionName = (String) entry.getValue();
            if(actionName.equals(action)){
                KeyStroke key = (KeyStroke) entry.getKey();
                return key;
            }
        }
        return null;
    }

    /**
     * Registers a PropertyChangeListener to receive all
     * property changes.
     */
    public synchronized void addPropertyChangeListener(
                                PropertyChangeListener listener){
        propSupport.addPropertyChangeListener(listener);
    }
    /**
     * Removes PropertyChangeListener listening to all
     * property changes
     */
    public synchronized void removePropertyChangeListener(
                                PropertyChangeListener listener){
        propSupport.removePropertyChangeListener(listener);
    }

    /**
     * Registers a PropertyChangeListener to receive
     * changes of the given action.
     * @param actionName name of action
     */
    public synchronized void addPropertyChangeListener(
                                String actionName,
                                PropertyChangeListener listener){
        // These listeners receive only events whose property name equals actionName, as fired by
        // fireActionChanges.
        propSupport.addPropertyChangeListener(actionName, listener);
    }

    /**
     * Removes PropertyChangeListener listening to
     * changes of the given action.
     * @param actionName name of action
     */
    public synchronized void removePropertyChangeListener(
                                String actionName,
                                PropertyChangeListener listener){
        propSupport.removePropertyChangeListener(actionName, listener);
    }

    SwingPropertyChangeSupport propSupport =
        new SwingPropertyChangeSupport(this);
}
