/*
 * Keeps an ordered list of CustomLookUp entries looked up by name, and seeds it on construction
 * with five built-ins: image lookups for adding, removing, next and previous sections, and a date
 * lookup whose link calls a JavaScript function with ${FormName}, ${FieldName} and ${Format}
 * placeholders. Adding a lookup by name first removes any entry with that name, so the name-based
 * add methods keep names unique and move a replaced entry to the end. diff hands copies of both
 * lists to ListMatcher with a comparator that pairs lookups by equal name, diffs each pair and
 * reports unpaired lookups as NEW or DELETED.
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

    /**
     * Names stay unique only while entries arrive through addCustomLookUp; setCustomLookUps and
     * setCustomLookUp(int, ...) put entries in without that name check.
     */
    List customLookUps = new ArrayList();

    public static final String REMOVE_SECTION = "Remove Section";
    public static final String ADD_SECTION = "Add Section";
    public static final String NEXT_SECTION = "Next Section";
    public static final String PREVIOUS_SECTION = "Previous Section";

    public static final String DEF_DATE_CUSTOM_LOOK_UP = "DateLookUp";

    /**
     * The ${...} placeholders use the same form that CustomComponent's pattern recognises.
     */
    public static final String DATE_LINK = "javascript:newWindow(\"${FormName}\", \"${FieldName}\", \"${Format}\")";
    public static final String DATE_IMAGE = "calendar.gif";
    public static final String IMAGE_FOLDER = "images/";

    public CustomLookUpManager() {
        initLookups();
    }

    /**
     * Each built-in is created only when no lookup with its name exists, so calling this again,
     * for example after setCustomLookUps, fills in missing defaults and leaves customised ones as
     * they are.
     */
    public void initLookups() {
        CustomLookUp addSectionLookup = getCustomLookUp(ADD_SECTION);
        if (addSectionLookup == null) {
            addSectionLookup = new CustomLookUp(ADD_SECTION);
            addSectionLookup.setImage(true);
            // For image lookups the value is the image path, here "images/add.gif"; the help text
            // goes with it.
            addSectionLookup.setValue(IMAGE_FOLDER + "add.gif");
            addSectionLookup.setHelp("Add Element");
            addCustomLookUp(addSectionLookup);
        }
        CustomLookUp removeSectionLookup = getCustomLookUp(REMOVE_SECTION);
        if (removeSectionLookup == null) {
            removeSectionLookup = new CustomLookUp(REMOVE_SECTION);
            removeSectionLookup.setImage(true);
            removeSectionLookup.setValue(IMAGE_FOLDER + "subtract.gif");
            removeSectionLookup.setHelp("Remove Last Element");
            addCustomLookUp(removeSectionLookup);
        }
        CustomLookUp nextSectionLookup = getCustomLookUp(NEXT_SECTION);
        if (nextSectionLookup == null) {
            nextSectionLookup = new CustomLookUp(NEXT_SECTION);
            nextSectionLookup.setImage(true);
            nextSectionLookup.setValue(IMAGE_FOLDER + "next.gif");
            nextSectionLookup.setHelp("Next Instance");
            addCustomLookUp(nextSectionLookup);
        }
        CustomLookUp previousSectionLookup = getCustomLookUp(PREVIOUS_SECTION);
        if (previousSectionLookup == null) {
            previousSectionLookup = new CustomLookUp(PREVIOUS_SECTION);
            previousSectionLookup.setImage(true);
            previousSectionLookup.setValue(IMAGE_FOLDER + "previous.gif");
            previousSectionLookup.setHelp("Previous Instance");
            addCustomLookUp(previousSectionLookup);
        }

        // Unlike the section lookups, the date lookup gets a link and no help text.
        CustomLookUp dateLookup = getCustomLookUp(DEF_DATE_CUSTOM_LOOK_UP);
        if (dateLookup == null) {
            dateLookup = new CustomLookUp(DEF_DATE_CUSTOM_LOOK_UP);
            dateLookup.setImage(true);
            dateLookup.setValue(IMAGE_FOLDER + DATE_IMAGE);
            dateLookup.setLink(DATE_LINK);
            addCustomLookUp(dateLookup);
        }
    }

    /**
     * The old entry with the same name is removed first, so the new one is appended at the end
     * rather than taking the old position.
     */
    public void addCustomLookUp(CustomLookUp customLookUp) {
        removeCustomLookup(customLookUp.getCustomLookUpName());
        customLookUps.add(customLookUp);
    }

    private void removeCustomLookup(String customLookUpName) {
        CustomLookUp existing = getCustomLookUp(customLookUpName);
        if (existing != null) {
            customLookUps.remove(existing);
        }
    }

    /**
     * Same replace rule as above; returns the new, otherwise empty lookup so the caller can set
     * its fields.
     */
    public CustomLookUp addCustomLookUp(String customLookUpName) {
        removeCustomLookup(customLookUpName);
        CustomLookUp lookup = new CustomLookUp(customLookUpName);
        this.customLookUps.add(lookup);
        return lookup;
    }

    /**
     * Index-based access goes straight to the list, so an index outside 0 to count minus 1 throws
     * IndexOutOfBoundsException.
     */
    public void removeCustomLookUp(int index) {
        customLookUps.remove(index);
    }

    public void setCustomLookUp(int index, CustomLookUp customLookUp) {
        customLookUps.set(index, customLookUp);
    }

    public CustomLookUp getCustomLookUp(int index) {
        return (CustomLookUp) customLookUps.get(index);
    }

    /**
     * Returns the live list, not a copy.
     */
    public List getCustomLookUps() {
        return customLookUps;
    }

    public void setCustomLookUps(List customLookUps) {
        this.customLookUps = customLookUps;
    }

    public int getCustomLookUpCount() {
        return customLookUps.size();
    }

    public List getCustomLookUpNames() {
        List customLookUpNames = new ArrayList();
        for (int i = 0; i < getCustomLookUpCount(); i++) {
            customLookUpNames.add(getCustomLookUp(i).getCustomLookUpName());
        }
        return customLookUpNames;
    }

    /**
     * Linear search with a case-sensitive equals; returns the first entry with that name, or null
     * when none matches.
     */
    public CustomLookUp getCustomLookUp(String name) {
        for (int i = 0; i < getCustomLookUpCount(); i++) {
            CustomLookUp customLookUp = getCustomLookUp(i);
            if (customLookUp.getCustomLookUpName().equals(name)) {
                return customLookUp;
            }
        }
        return null;
    }


    /**
     * Copies of both lists are passed, so whatever ListMatcher does to its inputs leaves the two
     * managers' lists untouched.
     */
    public void diff(CustomLookUpManager other, Object location1, Object location2, DiffMessageListener listener) {
        List customLookUps1 = new ArrayList(getCustomLookUps());
        List customLookUps2 = new ArrayList(other.getCustomLookUps());
        new ListMatcher(new CustomLookUpComparator(listener, location1, location2)).match(customLookUps1, customLookUps2);
    }

    static class CustomLookUpComparator extends AbstractElementComparator {
        Object location1;
        Object location2;

        private DiffMessageListener listener;

        public CustomLookUpComparator(DiffMessageListener listener, Object location1, Object location2) {
            this.listener = listener;
            this.location1 = location1;
            this.location2 = location2;
        }

        /**
         * Returns 0 for equal names and -1 otherwise, so only lookups with the same name can be
         * paired.
         */
        public int getSimilarityIndex(Object obj1, Object obj2) {
            CustomLookUp customLookUp1 = (CustomLookUp) obj1;
            CustomLookUp customLookUp2 = (CustomLookUp) obj2;
            if (customLookUp1.getCustomLookUpName().equals(customLookUp2.getCustomLookUpName())) {
                return 0;
            }
            return -1;
        }

        /**
         * An unpaired element comes with null on one side: a lookup only in the second list is
         * reported as NEW at location2, one only in the first as DELETED at location1, each
         * labelled like "Custom Lookup 'DateLookUp'".
         */
        public void applyMatch(ObjectMatch match) {
            final CustomLookUp customLookUp1 = (CustomLookUp) match.getElement1();
            final CustomLookUp customLookUp2 = (CustomLookUp) match.getElement2();
            if (customLookUp1 != null && customLookUp2 != null) {
                customLookUp1.diff(customLookUp2, location1, location2, listener);
            }
            if (customLookUp1 == null && customLookUp2 != null) {
                listener.diffFound(DiffType.NEW, null, null, null, location2, CustomLookUp.CUSTOM_LOOKUP + " '" + customLookUp2.getCustomLookUpName() + "'");
            }
            if (customLookUp1 != null && customLookUp2 == null) {
                listener.diffFound(DiffType.DELETED, null, null, location1, null, CustomLookUp.CUSTOM_LOOKUP + " '" + customLookUp1.getCustomLookUpName() + "'");
            }
        }
    }

    /**
     * Leaves the list empty, built-ins included; initLookups adds them again.
     */
    public void removeAllCustomLookUps() {
        customLookUps.clear();
    }
}
