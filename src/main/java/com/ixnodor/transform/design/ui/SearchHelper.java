package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.ui.find.FindProperties;
import com.ixnodor.transform.swing.JComboBoxExt;
import com.ixnodor.transform.swing.JTextLabel;
import com.ixnodor.transform.swing.text.JEditTextArea;
import com.ixnodor.transform.swing.text.TextEditComponent;
import com.ixnodor.transform.swing.text.TextEditComponentWrapper;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.util.List;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * SearchComponents  to search text inside any 
 * swing components containing text. 
 */
public class SearchHelper {


    /**
     * Logging facility
     */
    protected static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui");
    
    /**
     * Returns true if the search was successful from the caret position
     * of the focus owner at that time.
     * @param searchPanel the panel to be searched in
     * @param propertiesMap reference to the search properties map
     * @return true if the search was successful
     */
    public static boolean find(JPanel searchPanel, FindProperties propertiesMap){
       // Combo boxes are left out by default.
       return find(searchPanel, propertiesMap, false);
    }
     
    /**
     * Returns true if the search was successful from the caret position
     * of the focus owner at that time.
     * @param searchPanel the panel to be searched in
     * @param propertiesMap properties Map
     * @param searchCombobox if the search has to be done in comboboxes
     * @return true if the search was successful
     */
    public static boolean find(JPanel searchPanel, FindProperties propertiesMap, boolean searchCombobox){
        // Starts from the focus owner of the enclosing Frame. With no Frame, or when the focus
        // owner is not a searchable component, the search starts at the first component, still
        // from its caret.
        Component focusComponent = null;
        Frame f = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, searchPanel);
        if (f != null) {
            focusComponent = f.getFocusOwner();
        }

           
        boolean matchCase = false, exact=false;
        
        // The list is in depth-first container order, which sets the search order.
        List componentList = new Vector();
        populateComponentVector(searchPanel, componentList, searchCombobox);

        String searchText = propertiesMap.getProperty("Search.Text"); 
        matchCase = FindProperties.toBooleanValue(propertiesMap.get("Search.Criteria.MatchCase"), true);
        // "MatchWord" maps to exact, which compares the whole text of a component, not single
        // words.
        exact = FindProperties.toBooleanValue(propertiesMap.get("Search.Criteria.MatchWord"), true);
        
          return  searchComponents(componentList, focusComponent, searchText, matchCase, exact);
    }
    

    
    /**
     * Wrap-around search. The first pass runs from the caret of the start component to the end of
     * the list. The second pass runs from the first component up to that caret. For example, with
     * three components and the focus at index 1 with caret 5, the first pass covers component 1
     * from offset 5, then component 2. The second pass covers component 0, then component 1 up to
     * offset 5.
     */
    private static boolean searchComponents(List componentList,Component focusComponent, String searchText, boolean matchCase, boolean exact){


           int startIndex = 0;
         if(focusComponent!=null){
             startIndex = componentList.indexOf(focusComponent);
             if(startIndex==-1){
                startIndex = 0;
             }
         }
        for(int i = startIndex; i < componentList.size(); i++){
            TextEditComponent textComponent = getTextEditComponent(componentList.get(i));
            int start = 0;
            int end = textComponent.getDocument().getLength();
            if(i == startIndex) {
                start = textComponent.getCaretPosition();
            }
            try{
                 boolean retval = searchComponent(textComponent, searchText, start, end, matchCase, exact);
                 if(retval){
                     return true;
                 }
                 
            }
            catch(BadLocationException be){
                log.debug("BadLocationException",be);
            }
        }
        // The start component is searched again here, limited to the text before its caret.
        for(int i = 0; i <= startIndex && i<componentList.size(); i++){
            TextEditComponent textComponent = getTextEditComponent(componentList.get(i));
            int start = 0;
            int end = textComponent.getDocument().getLength();
            if(i == startIndex) {
                end = textComponent.getCaretPosition();
            }
            try{
                 boolean retval = searchComponent(textComponent, searchText, start, end, matchCase, exact);
                 if(retval){
                     return true;
                 }
                 
            }
            catch(BadLocationException be){
                log.debug("BadLocationException",be);
            }
        }	
		
        return false;

    }

    /**
     * Searches the given components in one direction, starting at the
     * caret position of the focus component.
     * @param componentList the components to search
     * @param focusComponent the component to start from, may be null
     * @param searchText the text to find
     * @param matchCase if the case has to match
     * @param exact if the whole text has to match
     * @param forward true to search forward, false to search backward
     * @return true if the search was successful
     */
    public static boolean searchComponents(List componentList,Component focusComponent, String searchText, boolean matchCase, boolean exact, boolean forward){


           int startIndex = 0;
         if(focusComponent!=null){
             startIndex = componentList.indexOf(focusComponent);
             if(startIndex==-1){
                startIndex = 0;
             }
         }

		 // Single pass with no wrap-around. Backward mode scans components 0 through startIndex in
		 // forward order and returns the first hit, which is the earliest match before the caret,
		 // not the nearest one.
		 if(forward){
	        for(int i = startIndex; i < componentList.size(); i++){
	            TextEditComponent textComponent = getTextEditComponent(componentList.get(i));
	            int start = 0;
	            int end = textComponent.getDocument().getLength();
	            if(i == startIndex) {
	                start = textComponent.getCaretPosition();
	            }
	            try{
	                 boolean retval = searchComponent(textComponent, searchText, start, end, matchCase, exact);
	                 if(retval){
	                     return true;
	                 }
	                 
	            }
	            catch(BadLocationException be){
	                log.debug("BadLocationException",be);
	            }
	        }       
		 }else{
	        for(int i = 0; i <= startIndex && i<componentList.size(); i++){
	            TextEditComponent textComponent = getTextEditComponent(componentList.get(i));
	            int start = 0;
	            int end = textComponent.getDocument().getLength();
	            if(i == startIndex) {
	                end = textComponent.getCaretPosition();
	            }
	            try{
	                 boolean retval = searchComponent(textComponent, searchText, start, end, matchCase, exact);
	                 if(retval){
	                     return true;
	                 }
	                 
	            }
	            catch(BadLocationException be){
	                log.debug("BadLocationException",be);
	            }
	        }	
			
		}

        return false;

    }    
    
    /**
     * Looks only within [start, end) and maps the hit back to document offsets. For example, start
     * 10, a hit at 3 and a length of 4 select 13 to 17. Focus is requested before the selection is
     * set.
     */
    private static boolean searchComponent(TextEditComponent textComponent, String searchText, int start, int end, boolean matchCase, boolean exact) throws BadLocationException{
        
        String findIn = textComponent.getText(start, end - start);
        int index = getMatch(findIn, searchText, matchCase, exact);
        if (index != -1) {
            textComponent.requestFocus();
            textComponent.select(start + index, (start + index) + searchText.length());
            return true;
        }
        
        return false;
    }
    /**
     * Get the match of the text in the given string
     */
    public static int getMatch(String findIn, String searchText, boolean matchCase,
            boolean exact) {
        // When case is ignored, both strings are lower-cased, so the returned index is taken from
        // the lower-cased text.
        if (!matchCase) {
            searchText = searchText.toLowerCase();
            findIn = findIn.toLowerCase();            
        }        
        // Exact mode returns 0 only when the whole text equals the search text, and -1 otherwise.
        // An empty search text matches at 0 in non-exact mode.
        if(exact) {
            if(findIn.equals(searchText)) {
                return 0;
            }
            else{
                return -1;
            }
         }
         else{
            return findIn.indexOf(searchText);
        }
    }  

    /**
     * Plain Swing text components are wrapped. A combo box is searched through its editor
     * component, which is cast to JTextComponent. Any other type gives null.
     */
    public static TextEditComponent getTextEditComponent( Object obj){
        if(obj instanceof TextEditComponent){
            return (TextEditComponent)obj;
        }
        else if(obj instanceof JTextComponent){
            return new TextEditComponentWrapper((JTextComponent)obj);
        }
        else if(obj instanceof JComboBoxExt){
            return new TextEditComponentWrapper((JTextComponent)((JComboBoxExt)obj).getEditor().getEditorComponent());
        }
        return null;
    }
    
    /**
     * Collects searchable components recursively. JTextLabel is skipped, and combo boxes are
     * collected only when searchCombo is true. Only containers that match none of the earlier
     * checks are descended into, so a matched component's children are never collected.
     */
    private static void populateComponentVector(Container searchComp, List componentVector, boolean searchCombo){
        Component comp = null;
        int componentCount = searchComp.getComponentCount();
        for(int i = 0; i<componentCount; i++){
            comp = searchComp.getComponent(i);
            if(comp instanceof JTextComponent){
                if(!(comp instanceof JTextLabel)){
                    componentVector.add(comp);
                }
            }
			else if(comp instanceof JEditTextArea) {
				componentVector.add(comp);
			}
            else if(searchCombo && comp instanceof JComboBoxExt){
                componentVector.add(comp);
            }
            else if(comp instanceof Container){
                populateComponentVector((Container)comp, componentVector, searchCombo);
            }
        }
    }

    /**
     * Current UI state manager
     */
    private static UIStateManager getUIStateManager() {
        return UIStateManager.getUIStateManager();
    }

}
