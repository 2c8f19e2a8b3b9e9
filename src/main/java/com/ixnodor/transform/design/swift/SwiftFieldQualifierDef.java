/*
 * Describes a qualifier of a field instance: its presence (O, M or OR), a repeating flag, a
 * description, and option names that are looked up on the field definition reached through
 * fieldInstance. Option names can be added, removed, pruned to those the field still defines, or
 * read as CSV. getFields merges the subfields of the selected options into one list and, when
 * several options are selected, marks as optional those subfields that not every option supplies.
 * diff reports differences in description, repeating and presence, then uses a ListMatcher with
 * the nested comparator to report options present on one side only.
 */
package com.ixnodor.transform.design.swift;

import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.DiffType;
import com.ixnodor.transform.util.ListUtil;
import com.ixnodor.transform.util.diff.AbstractElementComparator;
import com.ixnodor.transform.util.diff.ListMatcher;
import com.ixnodor.transform.util.diff.ObjectMatch;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SwiftFieldQualifierDef implements Serializable, Cloneable {
    static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui");

    public static final String OPTIONAL = "O";

    public static final String MANDATORY = "M";

    public static final String OR = "OR";

    public static final String REPEATING = "Repeating";

    public static final String PRESENCE = "Presence";

    /**
     * Stored by reference from the constructor or setOptions, so addOption, removeOption,
     * updateOptions and normalize also change the caller's list.
     */
    List options;

    String qualifier;

    String description;

    String presence;// OPTIONAL, OR, or MANDATORY

    boolean repeating;

    /**
     * Supplies the field definition in which option names are resolved.
     */
    SwiftFieldInstance fieldInstance;

    public SwiftFieldQualifierDef(SwiftFieldInstance fieldInstance, String presence, String qualifier, List options,
            String description, boolean repeating) {
        this.fieldInstance = fieldInstance;
        this.presence = presence;
        this.qualifier = qualifier;
        this.options = options;
        this.description = description;
        this.repeating = repeating;
    }

    /**
     * Presence is read directly, so it must be non-null here and in isMandatory.
     */
    public boolean isOrPresence() {
        return presence.equals(OR);
    }

    public boolean isMandatory() {
        return presence.equals(MANDATORY);
    }

    /**
     * False selects OPTIONAL, which also replaces an OR presence.
     */
    public void setMandatory(boolean ml) {
        if (ml) {
            presence = MANDATORY;
        } else {
            presence = OPTIONAL;
        }
    }

    public SwiftFieldInstance getSwiftFieldInstance() {
        return fieldInstance;
    }

    public boolean isRepeating() {
        return repeating;
    }

    public void setRepeating(boolean repeating) {
        this.repeating = repeating;
    }

    public void setPresence(String presence) {
        this.presence = presence;
    }

    /**
     * Returns a new array on each call, so changes to it leave the option list untouched.
     */
    public String[] getOptions() {
        return (String[]) options.toArray(new String[options.size()]);
    }

    public int getOptionCount() {
        return options.size();
    }

    public String getOptionName(int index) {
        return (String) options.get(index);
    }

    boolean isQualifierValid() {
        return (qualifier != null && qualifier.length() > 0);
    }

    /**
     * Compares with equals on the argument, so option must be non-null.
     */
    public boolean hasOption(String option) {
        for (int i = 0; i < options.size(); i++) {
            if (option.equals(options.get(i))) {
                return true;
            }
        }
        return false;
    }

    public SwiftFieldOptionDef getOption(int index) {
        return fieldInstance.getSwiftFieldDef().getOption(getOptionName(index));
    }

    /**
     * Removes names through the iterator, because removing from the list directly while iterating
     * would throw ConcurrentModificationException.
     */
    public void updateOptions() {
        SwiftFieldDef fieldDef = fieldInstance.getSwiftFieldDef();
        // drop options no longer defined on the field
        for (Iterator it = options.iterator(); it.hasNext();) {
            String option = (String)it.next();
            if (fieldDef.getOption(option) == null) {
                it.remove();
            }
        }
    }

    public String getOptionsString() {
        return ListUtil.toCSV(options);
    }

    public static List toOptionList(String options) {
        return ListUtil.fromCSV(options);
    }

    /**
     * Prevents duplicate names; setOptions does not check for them.
     */
    public void addOption(String option) {
        if (!options.contains(option)) {
            options.add(option);
        }
    }

    /**
     * Removes only the first occurrence.
     */
    public void removeOption(String option) {
        if (options.contains(option)) {
            options.remove(option);
        }
    }

    public boolean isOptionSelected(String option) {
        return options.contains(option);
    }

    public String getQualifier() {
        return qualifier;
    }

    public String getDescription() {
        return description;
    }

    public String getPresence() {
        return presence;
    }

    public void setOptions(List options) {
        this.options = options;
    }

    public void setQualifier(String qualifier) {
        this.qualifier = qualifier;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Merges the subfields of each selected option and, when ignoreQualifier is set, leaves out
     * qualifier subfields.
     */
    public SubFieldDef[] getFields(boolean ignoreQualifier) {
        List subFieldList = new ArrayList();
        for (int i = 0; i < options.size(); i++) {
            String option = (String)options.get(i);
            SwiftFieldOptionDef optionDef = fieldInstance.getSwiftFieldDef().getOption(option);
            // An undefined option is logged and skipped but still counts in options.size() below.
            if (optionDef == null) {
                log.warn("Option in qualifier " + getQualifier() + " not found. '" + option + "' in "
                        + fieldInstance.getSwiftFieldDef().getOptionNames());
            } else {
                SubFieldDef[] subFields = optionDef.getSubFieldList();
                addSubFields(subFieldList, subFields, ignoreQualifier);
            }
        }

        // With options [A, F], a subfield whose getOptionCount() is 1 falls below 2 and becomes
        // optional; the extra option subfield is added only in this multi-option case, and it is
        // added last.
        if (options.size() > 1) {
            for (int i = 0; i < subFieldList.size(); i++) {
                SubFieldDef subDef = (SubFieldDef)subFieldList.get(i);
                if (subDef.getOptionCount() < options.size()) {
                    subDef.setOptional(true);
                }
            }
            // Special field for option.
            subFieldList.add(SubFieldDef.createFieldOptionSubField());
        }

        return (SubFieldDef[]) subFieldList.toArray(new SubFieldDef[subFieldList.size()]);
    }

    /**
     * Each remaining subfield goes through addSubField, which merges it into an equal entry or
     * appends it.
     */
    public static void addSubFields(List subFieldList, SubFieldDef[] subFields, boolean ignoreQualifier) {
        for (int i = 0; i < subFields.length; i++) {
            SubFieldDef toAdd = subFields[i];
            if (ignoreQualifier && toAdd.isQualifierField())
                continue;
            addSubField(subFieldList, toAdd);
        }
    }

    /**
     * Merges into the first entry that isSameField accepts, so that entry keeps its position; a
     * subfield with no match is appended.
     */
    public static void addSubField(List subFieldList, SubFieldDef toAdd) {
        for (int j = 0; j < subFieldList.size(); j++) {
            SubFieldDef existing = (SubFieldDef)subFieldList.get(j);
            if (existing.isSameField(toAdd)) {
                existing.merge(toAdd);
                return;
            }
        }
        subFieldList.add(toAdd);
    }

    /**
     * The array has one slot per option name in list order; a name the field does not define
     * leaves null in its slot and is logged as an error.
     */
    public SwiftFieldOptionDef[] getSelectedOptions() {
        SwiftFieldOptionDef[] selOptions = new SwiftFieldOptionDef[options.size()];
        for (int i = 0; i < options.size(); i++) {
            String option = (String)options.get(i);
            SwiftFieldOptionDef optionDef = fieldInstance.getSwiftFieldDef().getOption(option);
            if (optionDef == null) {
                log.error("Option in qualifier not found. '" + option + "' in "
                        + fieldInstance.getSwiftFieldDef().getOptionNames());
            }
            selOptions[i] = optionDef;
        }
        return selOptions;
    }

    /**
     * The arrays are copied into ArrayList because the list from Arrays.asList cannot remove
     * elements. Nulls for undefined option names are removed, so those names are neither matched
     * nor reported.
     */
    public void diff(SwiftFieldQualifierDef other, Object location1, Object location2, DiffMessageListener listener) {
        DiffHelper.diffString(getDescription(), other.getDescription(), location1, location2, "Description", listener,
                false);
        DiffHelper.diffBoolean(isRepeating(), other.isRepeating(), location1, location2, "Repeating", listener);
        DiffHelper.diffString(getPresence(), other.getPresence(), location1, location2, "Presence", listener, false);

        List options1 = new ArrayList(Arrays.asList(getSelectedOptions()));
        List options2 = new ArrayList(Arrays.asList(other.getSelectedOptions()));
        options1.removeAll(Collections.singleton(null));
        options2.removeAll(Collections.singleton(null));
        new ListMatcher(new SwiftFieldOptionDefComparator(listener, location1, location2)).match(options1, options2);
    }

    /**
     * Sorts option names in natural order, so the stored order no longer depends on insertion
     * order.
     */
    public void normalize() {
        Collections.sort(options);
    }

    /**
     * Reports options found on only one side; options matched by name produce no message, and
     * their contents are not compared here.
     */
    static class SwiftFieldOptionDefComparator extends AbstractElementComparator {
        Object location1;

        Object location2;

        private DiffMessageListener listener;

        public SwiftFieldOptionDefComparator(DiffMessageListener listener, Object location1, Object location2) {
            this.listener = listener;
            this.location1 = location1;
            this.location2 = location2;
        }

        /**
         * Only the option name counts; format, specification and description are ignored.
         */
        @Override
        public int getSimilarityIndex(Object obj1, Object obj2) {
            SwiftFieldOptionDef option1 = (SwiftFieldOptionDef)obj1;
            SwiftFieldOptionDef option2 = (SwiftFieldOptionDef)obj2;
            if (option1.getOption().equals(option2.getOption())) {
                return 0;
            }
            return -1;
        }

        /**
         * An option only in the second list is reported as NEW at location2, and one only in the
         * first as DELETED at location1.
         */
        @Override
        public void applyMatch(ObjectMatch match) {
            SwiftFieldOptionDef option1 = (SwiftFieldOptionDef)match.getElement1();
            SwiftFieldOptionDef option2 = (SwiftFieldOptionDef)match.getElement2();
            if (option1 == null && option2 != null) {
                listener.diffFound(DiffType.NEW, null, null, null, location2, "Option '" + option2.getOption() + "'");
            }
            if (option1 != null && option2 == null) {
                listener.diffFound(DiffType.DELETED, null, null, location1, null, "Option '" + option1.getOption()
                        + "'");
            }
        }
    }

    private static final long serialVersionUID = 4503195977356792124L;
}
