/*
 * Editable combo box that keeps a most-recent-first history of search strings. A listener on the
 * editor is attached by init and attached again by updateUI, because a new look and feel may
 * replace the editor. When the user enters text, the listener moves that text to the top of the
 * list and then notifies every registered FindActionListener. setList and getItems load and read
 * the history as Strings, and addToCombo keeps each entry unique.
 */
package com.ixnodor.transform.swing;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

public class FindComboBox extends JComboBoxExt{
    /**
     * Kept so the listener can be detached before a fresh one is attached, which avoids two
     * listeners on one editor.
     */
    ActionListener editorListener;
    
    static String FIND_COMBO_SECTION = "FindList"; 
    
    public FindComboBox(String toolTip){
        init(toolTip);
        putClientProperty("JComboBox.isPopDown", Boolean.TRUE);
    }
    
    /**
     * performs initialization of the component
     */
    private void init(String toolTip){
        
        setEditable(true);
        
        setBackground(Color.white);
                
        // tooltip      
        setToolTipText(toolTip);
        
        // editor listener, which will perform add to find list.
        attachToEditor();
        
        this.setMaximumWidth(225);
    }
    
    public List getItems(){
        // Copies the items in display order into a new list; every item must be a String, because
        // each one is cast.
        List items = new ArrayList();
        for(int i=0; i<this.getItemCount(); i++){
            String item = (String)this.getItemAt(i);
            items.add(item);
        }
        return items;
    }
    
    /**
     * Attaches the action listener to the combo editor, replacing any
     * previously attached one.
     */
    private void attachToEditor(){
        
        // If editor listener is set, remove it and set new
        if(editorListener != null){
            getEditor().removeActionListener(editorListener);
        }
        
        editorListener = new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                
                /*
                 * If the editor has focus, add the entered value
                 * into the search list and fire the find event.
                 */
                Object obj = getEditor().getItem();
                if(obj instanceof String){
                    String text = (String)obj;
                    // Acts only while the editor's own component has focus, so action events
                    // raised while focus is elsewhere neither change the history nor fire a find.
                    if(getEditor().getEditorComponent().hasFocus()){
                        addToCombo(text);
                        fireFindActionEvent();
                    }
                }
            }
        };
        getEditor().addActionListener(editorListener);
    }
    
    public interface FindActionListener extends ActionListener{}
    
    public void addFindActionListener(FindActionListener listener){
        listenerList.add(FindActionListener.class, listener);
    }
    
    protected void fireFindActionEvent(){
        ActionEvent e = null;
        Object[] listeners = listenerList.getListenerList();
        // The listener array holds class/listener pairs, so stepping back by two from the last
        // pair visits each entry once, newest registration first; one event is created lazily and
        // shared by all FindActionListeners.
        for(int i=listeners.length-2; i>=0; i-=2){
            if(listeners[i] == FindActionListener.class){
                if(e == null){
                    e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Find");
                }
                ((ActionListener)listeners[i+1]).actionPerformed(e);
            }
        }
    }
    
    public void addToCombo(String text){
        String name = null;
        // An equal entry is removed before the text is inserted at the top, so the history never
        // holds duplicates; e.g. items [b, a] plus "a" gives [a, b] with a selected.
        for(int i=0; i<getItemCount(); i++){
            name = (String)getItemAt(i);
            if(name.equals(text)){
                removeItemAt(i);
                break;
            }
        }
        insertItemAt(text, 0);
        setSelectedIndex(0);
        
    }
    
    public void setList(List searchList){
        // Replaces the whole history in the list's order; for an empty list this method selects no
        // index.
        removeAllItems();
        String text;
        for(int i=0; i<searchList.size(); i++){
            text = (String)searchList.get(i);
            addItem(text);
        }
        if(searchList.size()>0){
            setSelectedIndex(0);            
        }        
    }
    
    /**
     * Resets editor listener
     */
    public void updateUI(){
        // The new UI may install a different editor, so the listener is removed from the current
        // one and the field cleared; attachToEditor then binds to whichever editor super.updateUI
        // leaves in place.
        if(editorListener!=null){
            getEditor().removeActionListener(editorListener);
            editorListener = null;            
        }
        super.updateUI();
        
        // add listener to editor
        attachToEditor();
    }
    
}
