/*
 * Keeps an ordered list of NamedDelimiter entries, finds entries by a linear search on name, and
 * compares two such lists. getDelimiters returns the live list, while getDelimitersCopy and
 * setDelimiters go through createCopy, which builds a new list of clones of each entry. diff pairs
 * the entries of the two lists through ListMatcher, using a comparator that treats equal names as
 * a match. For each pair it reports a nested diff when both sides are present, NEW when only the
 * second list has the entry, and DELETED when only this list has it.
 */
package com.ixnodor.transform.design.universal;

import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.DiffType;
import com.ixnodor.transform.util.diff.AbstractElementComparator;
import com.ixnodor.transform.util.diff.ListMatcher;
import com.ixnodor.transform.util.diff.ObjectMatch;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered collection of delimiters, each of them can be referenced by its name.
 */
public class NamedDelimiters {

    /**
     * Raw list whose elements are cast to NamedDelimiter on every read, so any other element type
     * fails with ClassCastException when it is read, not when it is added.
     */
    List delimiters = new ArrayList();

    /**
     * Returns the live list, so a caller's additions or removals change this object;
     * getDelimitersCopy gives a list the caller can change without that effect.
     */
    public List getDelimiters() {
        return delimiters;
    }

    public List getDelimitersCopy() {
        return createCopy(delimiters);
    }

    public void addDelimiter(String name , String delimiter) {
        delimiters.add(new NamedDelimiter(name, delimiter));
    }

    public boolean containsName(String name) {
        if (getDelimiter(name) != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the first entry whose name equals the argument, or null when none matches; if two
     * entries share a name, the later one is never returned here.
     */
    public NamedDelimiter getDelimiter(String name) {
        for (int i = 0; i < delimiters.size(); i++) {
            NamedDelimiter namedDelimiter = (NamedDelimiter) delimiters.get(i);
            if (namedDelimiter.getName().equals(name)) {
                return namedDelimiter;
            }
        }
        return null;
    }

    /**
     * The array is sized to the list and filled in list order, so an empty list gives an empty
     * array.
     */
    public String[] getNames() {
        String[] strings = new String[delimiters.size()];
        for (int i = 0; i < delimiters.size(); i++) {
            NamedDelimiter namedDelimiter = (NamedDelimiter) delimiters.get(i);
            strings[i] = namedDelimiter.getName();
        }
        return strings;
    }

    public void removeAll() {
        delimiters.clear();
    }

    /**
     * This sets a deep copy of delimiters as list of Delimiter objects.
     */
    public void setDelimiters(List list) {
        // Stores clones rather than the passed list itself, so later changes to that list do not
        // reach this object.
        delimiters = createCopy(list);
    }

    private List createCopy(List list) {
        List delimiters = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            NamedDelimiter namedDelimiter = (NamedDelimiter) list.get(i);
            delimiters.add(namedDelimiter.clone());
        }
        return delimiters;
    }

    /**
     * This list is the first side and the other object's list is the second, so NEW in applyMatch
     * means the entry exists only in the other object and DELETED means it exists only here.
     */
    public void diff(NamedDelimiters namedDelimiters , DiffMessageListener listener) {
        new ListMatcher(new NamedDelimiterComparator(listener)).match(delimiters, namedDelimiters.delimiters);
    }

    private static class NamedDelimiterComparator extends AbstractElementComparator {

        private final DiffMessageListener listener;

        public NamedDelimiterComparator(DiffMessageListener listener) {
            this.listener = listener;
        }

        @Override
        public int getSimilarityIndex(Object obj1 , Object obj2) {
            NamedDelimiter d1 = (NamedDelimiter) obj1;
            NamedDelimiter d2 = (NamedDelimiter) obj2;
            // Pairs entries by name alone (0 for equal names, -1 otherwise); differences in the
            // delimiter value are reported later through NamedDelimiter.diff in applyMatch.
            return d1.getName().equals(d2.getName()) ? 0 : -1;
        }

        @Override
        public void applyMatch(ObjectMatch match) {
            NamedDelimiter namedDelimiter1 = (NamedDelimiter) match.getElement1();
            NamedDelimiter namedDelimiter2 = (NamedDelimiter) match.getElement2();
            // The listener learns of the pairing before any difference is reported, and this also
            // happens when one side is null.
            listener.matchLocations(namedDelimiter1, namedDelimiter2);
            if (namedDelimiter1 != null && namedDelimiter2 != null) {
                namedDelimiter1.diff(namedDelimiter2, listener);
            } else {
                if (namedDelimiter1 == null) {
                    listener.diffFound(DiffType.NEW, namedDelimiter1, namedDelimiter2, "Format Option", "Format Option", NamedDelimiter.getNamedDelimiterName(namedDelimiter1, namedDelimiter2));
                } else {
                    listener.diffFound(DiffType.DELETED, namedDelimiter1, namedDelimiter2, "Format Option", "Format Option", NamedDelimiter.getNamedDelimiterName(namedDelimiter1, namedDelimiter2));
                }
            }
        }
    }
}
