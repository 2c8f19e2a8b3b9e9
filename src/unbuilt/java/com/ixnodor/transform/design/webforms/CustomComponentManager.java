/*
 * Registry of CustomComponent entries that works like CustomLookUpManager. It keeps an ordered
 * list, and the name-based add methods keep names unique by removing any entry with the same name
 * before appending. diff pairs components by equal name through ListMatcher, lets
 * CustomComponent.diff compare each pair, and reports the rest as NEW or DELETED, labelled "Custom
 * Component 'name'". A new manager holds no components.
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

    /**
     * Holds CustomComponent objects; names stay unique only while entries arrive through
     * addCustomComponent.
     */
    List customLookUps = new ArrayList();

    public static final String REMOVE_SECTION = "Remove Section";
    public static final String ADD_SECTION = "Add Section";
    public static final String NEXT_SECTION = "Next Section";
    public static final String PREVIOUS_SECTION = "Previous Section";

    public static final String DEF_DATE_CUSTOM_LOOK_UP = "DateLookUp";

    public static final String DATE_LINK = "javascript:newWindow(\"${FormName}\", \"${FieldName}\", \"${Format}\")";
    public static final String DATE_IMAGE = "calendar.gif";
    public static final String IMAGE_FOLDER = "images/";

    public CustomComponentManager() {
        initLookups();
    }

    public void initLookups() {
    }

    /**
     * Removes any component with the same name first, so the new one is appended at the end rather
     * than taking the old position.
     */
    public void addCustomComponent(CustomComponent customLookUp) {
        removeCustomLookup(customLookUp.getCustomComponentName());
        customLookUps.add(customLookUp);
    }

    private void removeCustomLookup(String customLookUpName) {
        CustomComponent existing = getCustomComponent(customLookUpName);
        if (existing != null) {
            customLookUps.remove(existing);
        }
    }

    /**
     * Same replace rule; returns the new component so the caller can set its scripts and script
     * files.
     */
    public CustomComponent addCustomComponent(String customLookUpName) {
        removeCustomLookup(customLookUpName);
        CustomComponent lookup = new CustomComponent(customLookUpName);
        this.customLookUps.add(lookup);
        return lookup;
    }

    /**
     * Index-based access goes straight to the list, so an index out of range throws
     * IndexOutOfBoundsException.
     */
    public void removeCustomComponent(int index) {
        customLookUps.remove(index);
    }

    /**
     * Replaces in place without the name check, so it can leave two components with the same name.
     */
    public void setCustomComponent(int index, CustomComponent customLookUp) {
        customLookUps.set(index, customLookUp);
    }

    public CustomComponent getCustomComponent(int index) {
        return (CustomComponent) customLookUps.get(index);
    }

    /**
     * Returns the live list, not a copy.
     */
    public List getCustomComponents() {
        return customLookUps;
    }

    /**
     * Replaces the list as given, with no check for repeated names.
     */
    public void setCustomComponents(List customLookUps) {
        this.customLookUps = customLookUps;
    }

    public int getCustomComponentCount() {
        return customLookUps.size();
    }

    public List getCustomComponentNames() {
        List customLookUpNames = new ArrayList();
        for (int i = 0; i < getCustomComponentCount(); i++) {
            customLookUpNames.add(getCustomComponent(i).getCustomComponentName());
        }
        return customLookUpNames;
    }

    /**
     * Linear search with a case-sensitive equals; returns the first match or null.
     */
    public CustomComponent getCustomComponent(String name) {
        for (int i = 0; i < getCustomComponentCount(); i++) {
            CustomComponent customLookUp = getCustomComponent(i);
            if (customLookUp.getCustomComponentName().equals(name)) {
                return customLookUp;
            }
        }
        return null;
    }


    /**
     * Copies of both lists are passed, so the managers' own lists are not changed by the matching.
     */
    public void diff(CustomComponentManager other, Object location1, Object location2, DiffMessageListener listener) {
        List customLookUps1 = new ArrayList(getCustomComponents());
        List customLookUps2 = new ArrayList(other.getCustomComponents());
        new ListMatcher(new CustomComponentComparator(listener, location1, location2)).match(customLookUps1, customLookUps2);
    }

    static class CustomComponentComparator extends AbstractElementComparator {
        Object location1;
        Object location2;

        private DiffMessageListener listener;

        public CustomComponentComparator(DiffMessageListener listener, Object location1, Object location2) {
            this.listener = listener;
            this.location1 = location1;
            this.location2 = location2;
        }

        /**
         * Returns 0 for equal names and -1 otherwise, so only components with the same name are
         * paired.
         */
        public int getSimilarityIndex(Object obj1, Object obj2) {
            CustomComponent customLookUp1 = (CustomComponent) obj1;
            CustomComponent customLookUp2 = (CustomComponent) obj2;
            if (customLookUp1.getCustomComponentName().equals(customLookUp2.getCustomComponentName())) {
                return 0;
            }
            return -1;
        }

        /**
         * Paired components reach CustomComponent.diff, which compares names only; a component
         * only in the second list is reported as NEW at location2, one only in the first as
         * DELETED at location1.
         */
        public void applyMatch(ObjectMatch match) {
            final CustomComponent customLookUp1 = (CustomComponent) match.getElement1();
            final CustomComponent customLookUp2 = (CustomComponent) match.getElement2();
            if (customLookUp1 != null && customLookUp2 != null) {
                customLookUp1.diff(customLookUp2, location1, location2, listener);
            }
            if (customLookUp1 == null && customLookUp2 != null) {
                listener.diffFound(DiffType.NEW, null, null, null, location2, CustomComponent.CUSTOM_COMPONENT + " '" + customLookUp2.getCustomComponentName() + "'");
            }
            if (customLookUp1 != null && customLookUp2 == null) {
                listener.diffFound(DiffType.DELETED, null, null, location1, null, CustomComponent.CUSTOM_COMPONENT + " '" + customLookUp1.getCustomComponentName() + "'");
            }
        }
    }

    /**
     * Leaves the registry empty.
     */
    public void removeAllCustomComponents() {
        customLookUps.clear();
    }
}
