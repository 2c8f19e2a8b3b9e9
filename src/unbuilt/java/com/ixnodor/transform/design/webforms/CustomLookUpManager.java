/*
 * Keeps CustomLookUp entries in a list keyed by name, seeded at construction with five default
 * lookups, and compares two such lists. Adding by object or by name removes any same-named entry
 * first and appends the new one. Name lookups scan in order and return the first match. diff hands
 * copies of both lists to a ListMatcher, whose CustomLookUpComparator pairs lookups by name and
 * turns each result into a field diff, a NEW or a DELETED message.
 */
package com.ixnodor.transform.design.webforms;

import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.DiffType;
import com.ixnodor.transform.util.diff.AbstractElementComparator;
import com.ixnodor.transform.util.diff.ListMatcher;
import com.ixnodor.transform.util.diff.ObjectMatch;

import java.util.ArrayList;
import java.util.List;

public class CustomLookUpManager {

    public CustomLookUpManager() {
        super();
        initLookups();
    }

    /**
     * Each default is added only if no lookup of that name exists, so a repeated call keeps edited
     * entries. A fresh manager gets Add Section, Remove Section, Next Section, Previous Section
     * and DateLookUp, in that order.
     */
    public void initLookups(){
        if(getCustomLookUp(ADD_SECTION) == null){
            CustomLookUp custLook = new CustomLookUp(ADD_SECTION);
            custLook.setImage(true);
            // An image lookup stores the image path as its display value.
            custLook.setValue("images/add.gif");
            custLook.setHelp("Add Element");
            addCustomLookUp(custLook);
        }
        
        if(getCustomLookUp(REMOVE_SECTION) == null){
            CustomLookUp custLook = new CustomLookUp(REMOVE_SECTION);
            custLook.setImage(true);
            custLook.setValue("images/subtract.gif");
            custLook.setHelp("Remove Last Element");
            addCustomLookUp(custLook);
        }
        
        if(getCustomLookUp(NEXT_SECTION) == null){
            CustomLookUp custLook = new CustomLookUp(NEXT_SECTION);
            custLook.setImage(true);
            custLook.setValue("images/next.gif");
            custLook.setHelp("Next Instance");
            addCustomLookUp(custLook);
        }
        
        if(getCustomLookUp(PREVIOUS_SECTION) == null){
            CustomLookUp custLook = new CustomLookUp(PREVIOUS_SECTION);
            custLook.setImage(true);
            custLook.setValue("images/previous.gif");
            custLook.setHelp("Previous Instance");
            addCustomLookUp(custLook);
        }
        
        // The date lookup's value becomes "images/calendar.gif" from IMAGE_FOLDER + DATE_IMAGE,
        // and its link carries the ${FormName}, ${FieldName} and ${Format} placeholders.
        if(getCustomLookUp(DEF_DATE_CUSTOM_LOOK_UP) == null){
            CustomLookUp custLook = new CustomLookUp(DEF_DATE_CUSTOM_LOOK_UP);
            custLook.setImage(true);
            custLook.setValue(IMAGE_FOLDER + DATE_IMAGE);
            custLook.setLink(DATE_LINK);
            addCustomLookUp(custLook);
        }
    }
    
    /**
     * With A, B, C, adding another B removes the old B and leaves A, C, B.
     */
    public void addCustomLookUp(CustomLookUp lookup) {
        removeCustomLookup(lookup.getCustomLookUpName());
        customLookUps.add(lookup);
    }

    private void removeCustomLookup(String lookUpName) {
        CustomLookUp look = getCustomLookUp(lookUpName);
        if(look != null){
            customLookUps.remove(look);
        }
    }
    
    /**
     * Returns the stored instance so the caller can set its fields after adding.
     */
    public CustomLookUp addCustomLookUp(String name) {
        removeCustomLookup(name);
        CustomLookUp look = new CustomLookUp(name);
        customLookUps.add(look);
        return look;
    }

    public void removeCustomLookUp(int i) {
        customLookUps.remove(i);
    }

    public void setCustomLookUp(int i, CustomLookUp lookup) {
        customLookUps.set(i, lookup);
    }

    public CustomLookUp getCustomLookUp(int i) {
        return (CustomLookUp) customLookUps.get(i);
    }

    /**
     * Returns the stored list itself, so changes by the caller change this manager.
     */
    public List getCustomLookUps() {
        return customLookUps;
    }

    /**
     * getCustomLookUp(int) casts each element, so the list given here must hold only CustomLookUp
     * objects.
     */
    public void setCustomLookUps(List l) {
        customLookUps = l;
    }

    public int getCustomLookUpCount() {
        return customLookUps.size();
    }
    
    public List getCustomLookUpNames() {
        List names = new ArrayList();
        for (int i = 0; i < getCustomLookUpCount(); i++) {
            names.add(getCustomLookUp(i).getCustomLookUpName());
        }
        return names;
    }

    /**
     * Returns null when no name matches; a stored lookup with a null name makes equals throw
     * NullPointerException.
     */
    public CustomLookUp getCustomLookUp(String lookupName) {
        for (int i = 0; i < getCustomLookUpCount(); i++) {
            CustomLookUp look = getCustomLookUp(i);
            if (look.getCustomLookUpName().equals(lookupName)) {
                return look;
            }
        }
        return null;
    }
    
    static class CustomLookUpComparator extends AbstractElementComparator {
        Object location1;
        Object location2;
        
        public CustomLookUpComparator(DiffMessageListener listener,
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
            CustomLookUp prop1 = (CustomLookUp) arg0;
            CustomLookUp prop2 = (CustomLookUp) arg1;
            
            if (prop1.getCustomLookUpName().equals(prop2.getCustomLookUpName())) {
				return 0;
			} else {
				return -1;
			}
        }
        
        private DiffMessageListener listener;
        
        /* (non-Javadoc)
         * @see com.ixnodor.transform.util.diff.ElementComparator#applyMatch(com.ixnodor.transform.util.diff.ObjectMatch)
         */
        public void applyMatch(ObjectMatch match) {
            CustomLookUp elem1 = (CustomLookUp) match.getElement1();
            CustomLookUp elem2 = (CustomLookUp) match.getElement2();
            if(elem1 != null && elem2 != null){
                elem1.diff(elem2, location1, location2, listener);
            }
            if(elem1 == null && elem2 != null){
                listener.diffFound(DiffType.NEW, null, null, null, location2, "Custom Lookup '" + elem2.getCustomLookUpName() + "'");
            }
            if(elem1 != null && elem2 == null){
                listener.diffFound(DiffType.DELETED, null, null, location1, null, "Custom Lookup '" + elem1.getCustomLookUpName() + "'");
            }
        }
        
    }
    
    /**
     * The matcher works on new ArrayList copies rather than either manager's stored list.
     */
    public void diff(CustomLookUpManager lookup, Object obj1, Object obj2, DiffMessageListener listener) {
        
        List cl1 = new ArrayList(getCustomLookUps());
        List cl2 = new ArrayList(lookup.getCustomLookUps());
        
        ListMatcher listMatch = new ListMatcher(new CustomLookUpComparator(listener, obj1, obj2));
        listMatch.match(cl1, cl2);
    }

    /**
     * Clears in place, also emptying any list reference obtained earlier from getCustomLookUps;
     * the defaults are not re-added.
     */
    public void removeAllCustomLookUps() {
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
