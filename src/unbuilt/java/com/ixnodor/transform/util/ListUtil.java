/*
 * Static helpers over raw lists and collections. They convert to and from comma- and
 * line-separated strings, search, filter, count and replace using Predicate and Function objects,
 * find and drop duplicates, and move selected rows one step up or down. The predicate helpers
 * share one pattern: iterate, call evaluate on each element, and act when it returns true.
 * replace, replaceIf, removeIf, unique, remove and removeDuplicates change the list passed in
 * rather than a copy. canMoveUp and canMoveDown report whether a move stays in range, and the move
 * methods write the new positions back into the caller's index array.
 */
package com.ixnodor.transform.util;

import com.ixnodor.transform.lang.Cloneable2;
import com.ixnodor.transform.util.csv.CSVException;
import com.ixnodor.transform.util.csv.CSVParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

public class ListUtil {

    /*
    Works the same as split.
    * The delimiters are chars not words
    * The delimiters can be contained inside a quote
    */

    public static List splitSupportQuotes(String options, String separator) {
        // Quote-aware tokenizing is delegated to CSVParser; if it throws, the stack trace is
        // printed and a plain split on the separator is returned instead.
        try {
            return CSVParser.tokenizeLine(options, separator);
        } catch (CSVException e) {
            e.printStackTrace();
        }
        // Arrays.asList gives a fixed-size list, so callers cannot add to or remove from this
        // fallback result.
        return Arrays.asList(StringUtils.split(options, separator));
    }

    public static String toCSV(List list, boolean nullIfEmpty) {
        // An empty list yields null only when nullIfEmpty is set; otherwise it yields the empty
        // string.
        if (list.size() == 0 && nullIfEmpty) {
            return null;
        }
        return ListUtil.toCSV(list);
    }


    /**
     * Joins items with newlines. Each item is cast to String, and an empty item becomes a single
     * space so it still has its own line; for example, ["a","","b"] gives a, a space and b on
     * three lines.
     */
    public static String toLSV(List list) {
        StringBuffer toRet = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                toRet.append("\n");
            }
            String item = (String) list.get(i);
            if (item.length() == 0) {
                toRet.append(" ");
            } else {
                toRet.append(list.get(i));
            }
        }
        return toRet.toString();
    }


    /**
     * Joins items with comma-space. Null elements and elements whose toString is empty both become
     * a single space, so [a, null, b] gives "a,  , b".
     */
    public static String toCSV(List list) {
        StringBuffer toRet = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                toRet.append(", ");
            }
            Object o = list.get(i);
            if (o == null) {
                toRet.append(" ");
                continue;
            }
            String item = o.toString();
            if (item.length() == 0) {
                toRet.append(" ");
            } else {
                toRet.append(o);
            }
        }
        return toRet.toString();
    }

    /**
     * takes a parses a list in the format :
     * str, str ,    str, .. and returns a list of strings
     * whose spaces are trimmed
     */
    public static List fromCSV(String options) {
        List optionList = new ArrayList();
        if (options != null) {
            boolean toAddEmpty = true;
            // Delimiters are returned as tokens so adjacent commas can be seen. toAddEmpty is true
            // at the start and after each comma, so a comma not preceded by a value adds an empty
            // string: ",F,P" gives ["", F, P] and "D,,C" gives [D, "", C].
            StringTokenizer stk = new StringTokenizer(options, ",", true);
            while (stk.hasMoreTokens()) {
                String token = stk.nextToken();
                if (token.equals(",")) {
                    if (toAddEmpty) {
                        optionList.add("");
                    }
                    toAddEmpty = true;
                    continue;
                }
                toAddEmpty = false;
                optionList.add(token.trim());
            }
            // A trailing comma, or an input with no tokens, adds one final empty entry: "A,B,"
            // gives [A, B, ""], "" gives [""], and null gives an empty list.
            if (toAddEmpty) {
                optionList.add("");
            }

        }
        return optionList;
    }

    /**
     * Swapps the items present at index and newIndex
     *
     * @param list     List conatinging the items
     * @param index    Index 1
     * @param newIndex Index 2
     * @return true if swapped otherwise false);
     */
    public static boolean swapItems(List list, int index, int newIndex) {
        // Returns false without touching the list when newIndex is below 0 or at or past the end;
        // moveRowsUp and moveRowsDown rely on this to stop at the edges.
        if (newIndex < 0) {
            return false;
        }
        if (newIndex >= list.size()) {
            return false;
        }

        Object obj = list.get(newIndex);
        list.set(newIndex, list.get(index));
        list.set(index, obj);
        return true;
    }

    public static void remove(List list, int[] indices) {
        // Sorts the caller's array in place, then removes from the highest index down so earlier
        // removals don't shift positions still to be removed. For example, {1,3} on [a,b,c,d]
        // removes d, then b, leaving [a,c].
        Arrays.sort(indices);
        for (int i = indices.length - 1; i >= 0; i--) {
            list.remove(indices[i]);
        }
    }

    public static int countIf(Collection list, Predicate predicate) {
        int count = 0;
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            if (predicate.evaluate(obj) == true) {
                count++;
            }
        }
        return count;
    }

    public static void replace(List list, Function replacementFunction) {
        ListIterator iterator = list.listIterator();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            // ListIterator.set replaces the element just returned by next, so the list is changed
            // in place and keeps its size.
            iterator.set(replacementFunction.apply(obj));
        }
    }

    public static void replaceIf(List list, Predicate predicate, Function replacementFunction) {
        ListIterator iterator = list.listIterator();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            if (predicate.evaluate(obj) == true) {
                iterator.set(replacementFunction.apply(obj));
            }
        }
    }

    public static Collection removeIf(Collection list, Predicate predicate) {
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            if (predicate.evaluate(obj) == true) {
                // Iterator.remove deletes without invalidating this loop's iterator; the same
                // collection object is returned.
                iterator.remove();
            }
        }
        return list;
    }

    public static Object find(Collection list, Object value) {
        // Returns the first element matched by ValueEqualsPredicate, or null when none matches.
        return findIf(list, new ValueEqualsPredicate(value));
    }

    public static Object findIf(Collection list, Predicate predicate) {
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            if (predicate.evaluate(obj) == true) {
                return obj;
            }
        }
        return null;
    }

    public static List subList(Collection src, Predicate predicate) {
        List toRet = new ArrayList();
        collectIf(src, toRet, predicate);
        return toRet;
    }

    public static Collection collectIf(Collection src, Collection dest, Predicate predicate) {
        Iterator iterator = src.iterator();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            if (predicate.evaluate(obj) == true) {
                dest.add(obj);
            }
        }
        return dest;
    }

    public static List getPropertyList(Collection list, String propertyName) {
        // Produces one output entry per input element, in iteration order, each computed by
        // PropertyFunction for the named property.
        List toRet = new ArrayList(list.size());
        transform(list, toRet, new PropertyFunction(propertyName));
        return toRet;
    }

    public static Collection transform(Collection list, Collection dest, Function function) {
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            dest.add(function.apply(obj));
        }
        return dest;
    }

    public static Collection transformIf(Collection list, Collection dest, Predicate predicate, Function function) {
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            if (predicate.evaluate(obj) == true) {
                dest.add(function.apply(obj));
            }
        }
        return dest;
    }

    /**
     * Callback for findDuplicates; returning false keeps that repeated occurrence out of the
     * result set.
     */
    public interface ToDoAction {
        boolean action(Object item);
    }

    public static List unique(List list) {
        // Uses the default equality predicate and returns the same list instance after modifying
        // it.
        unique(list, EqualsBinaryPredicate.INSTANCE);
        return list;
    }

    public static List unique(List list, BinaryPredicate predicate) {
        // For each element, scans the elements after it; if any later one matches, the current one
        // is removed, so the last of each group of matches survives. With an equality predicate,
        // [cat, dog, donkey, cat, pig] becomes [dog, donkey, cat, pig].
        ListIterator iterator = list.listIterator();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            ListIterator iterator2 = list.listIterator(iterator.nextIndex());
            while (iterator2.hasNext()) {
                Object obj2 = iterator2.next();
                if (predicate.match(obj, obj2) == true) {
                    iterator.remove();
                    break;
                }
            }
        }
        return list;
    }

    public static boolean canMoveUp(int[] rows, int maxRow) {
        return canMoveRows(rows, true, maxRow);
    }

    public static boolean canMoveDown(int[] rows, int maxRow) {
        return canMoveRows(rows, false, maxRow);
    }

    /**
     * Returns false for a null or empty selection. Moving up is blocked if any row is 0, and
     * moving down if any row is maxRow-1; rows {2,4} with maxRow 5 can move up but not down.
     */
    public static boolean canMoveRows(int[] rows, boolean up, int maxRow) {
        if (rows == null || rows.length == 0) {
            return false;
        }

        for (int i = 0; i < rows.length; i++) {
            if (up && rows[i] == 0) {
                return false;
            }

            if (!up && rows[i] == (maxRow - 1)) {
                return false;
            }
        }

        return rows.length > 0;
    }

    /**
     * @return true if moved
     */
    public static boolean moveRowsUp(List list, int[] rows) {
        // Processes rows in array order and writes each new index back into rows. With ascending
        // rows, {1,2} on [a,b,c] gives [b,c,a] and rows {0,1}. Returns true for any non-empty
        // array, whether or not a swap took place.
        for (int i = 0; i < rows.length; i++) {
            if (ListUtil.swapItems(list, rows[i], rows[i] - 1)) {
                rows[i] = rows[i] - 1;
            }
        }
        return rows.length > 0;
    }

    /**
     * @return true if moved.
     */
    public static boolean moveRowsDown(List list, int[] rows) {
        // Walks rows from last to first, mirroring moveRowsUp, so with ascending rows the bottom
        // item moves first; the result again only reflects whether rows is non-empty.
        for (int i = rows.length - 1; i >= 0; i--) {
            if (ListUtil.swapItems(list, rows[i], rows[i] + 1)) {
                rows[i] = rows[i] + 1;
            }
        }

        return rows.length > 0;
    }

    /**
     * If there exists a string in the list multiple time. this will remove
     * the duplicates and only maintain the first element
     */
    public static void removeDuplicates(List messages) {
        // Drops an element when indexOf finds an equal one at a lower index. i is stepped back so
        // the element that slides into position i is checked too, and [a,b,a,a] becomes [a,b].
        // Each indexOf scan makes this quadratic in list size.
        for (int i = 0; i < messages.size(); i++) {
            Object o = messages.get(i);
            if (messages.indexOf(o) < i) {
                messages.remove(i);
                i--;
            }
        }
    }

    /**
     * Prints fromCSV results for leading, trailing and doubled commas, empty input and null, then
     * sample results of unique, findIf, collectIf, transform and removeIf, each on a fresh
     * five-word list.
     */
    public static void cmtmain(String[] args) {
        printList(fromCSV(",F,P"));
        printList(fromCSV("F,P"));
        printList(fromCSV("A,B,"));
        printList(fromCSV("D,,C"));
        printList(fromCSV(""));
        printList(fromCSV(",F"));
        printList(fromCSV(null));

        // TODO Test all the methods
        System.out.println(createList());
        System.out.println(ListUtil.unique(createList()));
        System.out.println(ListUtil.findIf(createList(), new ValueEqualsPredicate("dog")));
        List outList = new ArrayList();
        ListUtil.collectIf(createList(), outList, new LessPredicate("pig"));
        System.out.println(outList);
        List outList2 = new ArrayList();
        ListUtil.transform(createList(), outList2, new Function() {
            public Object apply(Object obj) {
                return ((String) obj).toUpperCase();
            }
        });
        System.out.println(outList2);
        System.out.println(ListUtil.removeIf(createList(), new ValueEqualsPredicate("pig")));

    }


    private static List createList() {
        // Wrapped in an ArrayList because an Arrays.asList list is fixed-size, and unique and
        // removeIf need to remove elements.
        return new ArrayList(Arrays.asList(new String[]{"cat", "dog", "donkey", "cat", "pig"}));
    }

    /**
     * Numbers entries from 1, each on its own line ending with a newline: [x, y] gives "1) x" and
     * "2) y".
     */
    public static String listToString(List list) {
        StringBuffer toRet = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            Object s = list.get(i);
            toRet.append(
                    (i + 1) + ") " + s).append("\n");
        }
        return toRet.toString();
    }

    public static void printList(List list) {
        for (int i = 0; i < list.size(); i++) {
            Object s = list.get(i);
            System.out.println("[" + (i + 1) + "]" + s);
        }
        System.out.println("**************");
    }

    /**
     * Throws IllegalArgumentException at the first element that is not Cloneable2, discarding
     * clones already made; a null element throws NullPointerException at getClass.
     */
    public static List deepClone(List joins) {
        List toRet = new ArrayList();
        for (int i = 0; i < joins.size(); i++) {
            Object obj = joins.get(i);
            if (obj instanceof Cloneable2 == false) {
                throw new IllegalArgumentException(obj.getClass() + " not of type Cloneble2");
            }
            toRet.add(((Cloneable2) obj).clone());
        }
        return toRet;
    }

    // Finds the index by comparing the objects created using ==
    public static int findIndex(List list, Object object) {
        // Compares by identity, so an equal but distinct object is not found; a null object or
        // list returns -1 instead of throwing.
        if (object == null || list == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == object) {
                return i;
            }
        }
        return -1;
    }

    /*
    Returns all the duplicate entry objects from the listContainingDuplicates
     */
    public static Set findDuplicates(List listContainingDuplicates) {
        return findDuplicates(listContainingDuplicates, null, null);
    }

    public static Set findDuplicates(List listContainingDuplicates, Comparator comparator) {
        return findDuplicates(listContainingDuplicates, comparator, null);
    }

    public static Set findDuplicates(List listContainingDuplicates, Comparator comparator, ToDoAction onDuplicate) {
        Set toReturn = new HashSet();
        // With a null comparator the TreeSet uses natural ordering, so elements must be mutually
        // Comparable. Otherwise the comparator decides what counts as a duplicate. The result is a
        // HashSet, so [a,b,a,a] gives {a}.
        Set uniqueSet = new TreeSet(comparator);
        for (int i = 0; i < listContainingDuplicates.size(); i++) {
            Object data = listContainingDuplicates.get(i);
            //add returns false when item already exists
            if (!uniqueSet.add(data)) {
                // onDuplicate runs once for each repeated occurrence, not once per value;
                // returning false only skips adding that occurrence.
                if (onDuplicate == null || onDuplicate.action(data)) {
                    // add to the duplicates set
                    toReturn.add(data);
                }
            }
        }
        return toReturn;
    }

}
