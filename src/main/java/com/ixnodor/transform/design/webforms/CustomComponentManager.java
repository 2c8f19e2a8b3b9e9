/*
 * Keeps a list of CustomComponent objects in which names act as keys, and compares two such lists.
 * Adding a component, by object or by name, first removes any component with the same name and
 * then appends the new one. Name lookups scan the list in order and return the first equal name.
 * diff hands copies of both lists to a ListMatcher, whose CustomComponentComparator pairs
 * components by name and reports each result to a DiffMessageListener.
 */
package com.ixnodor.transform.design.webforms;

import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.DiffType;
import com.ixnodor.transform.util.diff.AbstractElementComparator;
import com.ixnodor.transform.util.diff.ListMatcher;
import com.ixnodor.transform.util.diff.ObjectMatch;

import java.util.ArrayList;
import java.util.List;

public class CustomComponentManager {

    public CustomComponentManager() {
        super();
        initLookups();
    }

    public void initLookups(){
    }
    
    /**
     * Replaces rather than duplicates, and the replacement moves to the end: with A, B, C, adding
     * a new B leaves A, C, B.
     */
    public void addCustomComponent(CustomComponent lookup) {
        removeCustomLookup(lookup.getCustomComponentName());
        customLookUps.add(lookup);
    }

    private void removeCustomLookup(String componentName) {
        CustomComponent comp = getCustomComponent(componentName);
        if(comp != null){
            customLookUps.remove(comp);
        }
    }
    
    /**
     * Returns the instance that was stored, so the caller can fill in its scripts afterwards.
     */
    public CustomComponent addCustomComponent(String name) {
        removeCustomLookup(name);
        CustomComponent comp = new CustomComponent(name);
        customLookUps.add(comp);
        return comp;
    }

    /**
     * Index-based methods rely on the list's own bounds checks, so a bad index throws from the
     * list.
     */
    public void removeCustomComponent(int i) {
        customLookUps.remove(i);
    }

    public void setCustomComponent(int i, CustomComponent comp) {
        customLookUps.set(i, comp);
    }

    public CustomComponent getCustomComponent(int i) {
        return (CustomComponent) customLookUps.get(i);
    }

    /**
     * Returns the stored list itself, so a caller's changes to it change this manager.
     */
    public List getCustomComponents() {
        return customLookUps;
    }

    /**
     * getCustomComponent(int) casts each element, so the list given here must hold only
     * CustomComponent objects.
     */
    public void setCustomComponents(List l) {
        customLookUps = l;
    }

    public int getCustomComponentCount() {
        return customLookUps.size();
    }
    
    public List getCustomComponentNames() {
        List names = new ArrayList();
        for (int i = 0; i < getCustomComponentCount(); i++) {
            names.add(getCustomComponent(i).getCustomComponentName());
        }
        return names;
    }

    /**
     * Returns null when no name matches; a stored component with a null name makes equals throw
     * NullPointerException.
     */
    public CustomComponent getCustomComponent(String componentName) {
        for (int i = 0; i < getCustomComponentCount(); i++) {
            CustomComponent comp = getCustomComponent(i);
            if (comp.getCustomComponentName().equals(componentName)) {
                return comp;
            }
        }
        return null;
    }
    
    static class CustomComponentComparator extends AbstractElementComparator {
        Object location1;
        Object location2;
        
        public CustomComponentComparator(DiffMessageListener listener,
                Object location1, Object location2) {
            this.listener 	= listener;
            this.location1 	= location1;
            this.location2 	= location2;
        }
        
        /* (non-Javadoc)
         * @see com.ixnodor.transform.util.diff.AbstractElementComparator#getSimilarityIndex(java.lang.Object, java.lang.Object)
         */
        @Override
        public int getSimilarityIndex(Object arg0, Object arg1) {
            CustomComponent prop1 = (CustomComponent) arg0;
            CustomComponent prop2 = (CustomComponent) arg1;
            
            if (prop1.getCustomComponentName().equals(prop2.getCustomComponentName())) {
				return 0;
			} else {
				return -1;
			}
        }
        private DiffMessageListener listener;

        /**
         * Exactly one branch runs for a match with at least one element: both present compares the
         * pair, only the second reports NEW at location2, only the first reports DELETED at
         * location1.
         */
        public void applyMatch(ObjectMatch match) {
            CustomComponent elem1 = (CustomComponent) match.getElement1();
            CustomComponent elem2 = (CustomComponent) match.getElement2();
            if(elem1 != null && elem2 != null){
                elem1.diff(elem2, location1, location2, listener);
            }
            if(elem1 == null && elem2 != null){
                listener.diffFound(DiffType.NEW, null, null, null, location2, "Custom Component '" + elem2.getCustomComponentName() + "'");
            }
            if(elem1 != null && elem2 == null){
                listener.diffFound(DiffType.DELETED, null, null, location1, null, "Custom Component '" + elem1.getCustomComponentName() + "'");
            }
        }
    }
    
    /**
     * The matcher works on new ArrayList copies, not on either manager's stored list.
     */
    public void diff(CustomComponentManager componentManager, Object location1, Object location2, DiffMessageListener listener) {
        
        List cl1 = new ArrayList(getCustomComponents());
        List cl2 = new ArrayList(componentManager.getCustomComponents());
        
        ListMatcher listMatch = new ListMatcher(new CustomComponentComparator(listener, location1, location2));
        listMatch.match(cl1, cl2);
    }

    /**
     * Clears in place, which also empties any list reference obtained earlier from
     * getCustomComponents.
     */
    public void removeAllCustomComponents() {
        this.customLookUps.clear();
    }
    
    List customLookUps = new ArrayList();
    public static final String REMOVE_SECTION = "Remove Section";
    public static final String ADD_SECTION = "Add Section";
    public static final String NEXT_SECTION = "Next Section";
    public static final String PREVIOUS_SECTION = "Previous Section";
    public static final String DEF_DATE_CUSTOM_LOOK_UP = "DateLookUp";
    public static final String DATE_LINK = "javascript:newWindow(\"${FormName}\", \"${FieldName}\", \"${Format}\")";
    public static final String DATE_IMAGE = "calendar.gif";
    public static final String IMAGE_FOLDER = "images/";
}
