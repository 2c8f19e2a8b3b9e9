/*
 * Static helpers over raw Lists and Collections: turning lists into comma-, newline- or
 * custom-delimited text and back, filtering, searching, transforming and de-duplicating elements
 * through Predicate, BinaryPredicate and Function callbacks, and moving selected rows by swapping
 * neighbours. The in-place methods change the caller's list or index array and return it or a
 * flag. The collecting methods add into a destination collection the caller supplies and return
 * that same collection. moveRowsUp and moveRowsDown update the passed row indices so they follow
 * the moved items, and canMoveRows reports whether any selected row already sits at the edge for
 * that direction.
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

/** WARNING
  * Do NOT add methods which depend on other jars than jdk
  */
public class ListUtil {
    
    /**
     * Tokenizes with CSVParser. If that throws CSVException, the trace is printed and a plain
     * StringUtils.split on the separator is returned instead, wrapped by Arrays.asList, so that
     * fallback list has a fixed size and rejects add and remove.
     */
    public static List splitSupportQuotes(String options, String separator) {
        try {
            return CSVParser.tokenizeLine(options, separator);
        } catch (CSVException e) {
            e.printStackTrace();
            return Arrays.asList(StringUtils.split(options, separator));
        }
    }

    /**
     *
     * @param nullIfEmpty if true, returns null if the list is empty, else returns ""
     */
    public static String toCSV(List list, boolean nullIfEmpty) {

        // Only an empty list with nullIfEmpty set gives null. An empty list without the flag
        // yields "" from toCSV, because its loop never runs.
        if (list.size() == 0 && nullIfEmpty) {
            return null;
        } else {
            return toCSV(list);
        }
    }

    /**
     * Joins elements with newlines. Every element must be a non-null String, since each is cast
     * and its length read. An empty string becomes a single space, so no line is blank:
     * ["a","","b"] gives "a\n \nb".
     */
    public static String toLSV(List list) {
        StringBuffer toRet = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                toRet.append("\n");
            }
            String item = (String) list.get(i);
            if (item.length() == 0) {
                // Add a space
                toRet.append(" ");
            } else {
                toRet.append(list.get(i));
            }
        }
        return toRet.toString();
    }


     /**
      * After each delimiter a space is added unless the delimiter starts with whitespace. Null or
      * empty items become one space, and items containing the delimiter are wrapped in double
      * quotes: ["a","b;c"] with ";" gives a; "b;c". The delimiter must be non-empty once the list
      * has two items, or charAt(0) throws.
      */
     public static String toDelimited(List list, String delimiter) {
        StringBuffer toRet = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                toRet.append(delimiter);
                if (!Character.isWhitespace(delimiter.charAt(0))) {
                    toRet.append(" ");
                }
            }
            Object o = list.get(i);
            if (o == null) {
                // Add a space
                toRet.append(" ");
            } else {
                String item = o.toString();
                if (item.length() == 0) {
                    // Add a space
                    toRet.append(" ");
                } else {
                    if (item.contains(delimiter)) {
                        // TODO also escape the quote in the original text
                        item = "\"" + item + "\"";
                    }
                    toRet.append(item);
                }
            }
        }
        return toRet.toString();
    }


    /**
     * Joins toString values with ", ". Null and empty elements turn into a single space, and
     * commas inside items are not quoted. ["a", null, ""] gives "a,  ,  ", which fromCSV reads
     * back as [a, "", ""] because it trims each token.
     */
    public static String toCSV(List list) {
        StringBuffer toRet = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                toRet.append(", ");
            }
            Object o = list.get(i);
            if (o == null) {
                // Add a space
                toRet.append(" ");
            } else {
                String item = o.toString();
                if (item.length() == 0) {
                    // Add a space
                    toRet.append(" ");
                } else {
                    toRet.append(o);
                }
            }
        }
        return toRet.toString();
    }

    /**
     * Uses toAddEmpty=true, so a leading separator or an empty string yields a "" element.
     */
    public static List<String> fromCSV(String options) {
        return fromCSV(options, true);
    }


    /**
     * @param toAddEmpty: Add an empty element when the text starts with a separator or is empty
     */
    public static List<String> fromCSV(String options, boolean toAddEmpty) {
        List<String> optionList = new ArrayList<String>();
        if (options != null) {
            // Commas come back as tokens because returnDelims is true, which is what lets two
            // commas in a row be seen as an empty field.
            StringTokenizer stk = new StringTokenizer(options, ",", true);
            while(stk.hasMoreTokens()){
                String token = stk.nextToken();
                // toAddEmpty doubles as "the previous token was a comma" state. Trace ",F,P": the
                // first comma adds "", then F and P are added, giving ["", "F", "P"]. "D,,C" gives
                // [D, "", C].
                if(token.equals(",")){
                    if(toAddEmpty){
                        optionList.add("");
                    }
                    toAddEmpty = true;
                } else{
                    toAddEmpty = false;
                    optionList.add(token.trim());
                }
            }
            // A trailing comma adds one final "", so "A,B," gives [A, B, ""]. Empty input gives
            // [""] when toAddEmpty is true and [] when it is false. Null input always gives [].
            if(toAddEmpty){
                optionList.add("");    
            }
        }
        return optionList;
    }

    /**
     * Swaps the items at index and newIndex.
     * @return true if performed swap
     */
    public static boolean swapItems(List list, int index, int newIndex) {
        // Only newIndex is range-checked, so index must already be valid or get throws. An
        // out-of-range target returns false and leaves the list unchanged, which is how moveRowsUp
        // and moveRowsDown stop at the ends.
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
        // Sorts the caller's array in place. Removing from the highest index down keeps the lower
        // indices valid: [1,3] on [a,b,c,d] removes d, then b, leaving [a,c]. A repeated index
        // removes two different elements.
        Arrays.sort(indices);
        // remove from back so that indices dont change
        for (int i = indices.length - 1; i >= 0; i--) {
            list.remove(indices[i]);
        }
    }

    /**
     * Counts elements for which evaluate returns true; an empty collection yields 0.
     */
    public static int countIf(Collection list, Predicate predicate) {
        int count = 0;
        for (Iterator itor = list.iterator(); itor.hasNext();) {
            Object obj = itor.next();
            if (predicate.evaluate(obj)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Replaces each element of the list with transformed object
     */
    public static void replace(List list, Function replacementFunction) {
        // ListIterator.set swaps each element in place without shifting indices, so the list must
        // support set.
        ListIterator iterator = list.listIterator();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            iterator.set(replacementFunction.apply(obj));
        }
    }

    /**
     * Like replace, but elements the predicate rejects are left untouched.
     */
    public static void replaceIf(List list, Predicate predicate, Function replacementFunction) {
        ListIterator iterator = list.listIterator();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            if (predicate.evaluate(obj)) {
                iterator.set(replacementFunction.apply(obj));
            }
        }
    }

    /**
     * Removes through the iterator, so the collection must support Iterator.remove. The same
     * collection is returned, not a copy.
     */
    public static Collection removeIf(Collection list, Predicate predicate) {
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            if (predicate.evaluate(obj)) {
                iterator.remove();
            }
        }
        return list;
    }

    public static Object find(Collection list, Object value) {
        // Delegates to findIf with a ValueEqualsPredicate built from value.
        return findIf(list, new ValueEqualsPredicate(value));
    }

    /**
     * Returns the first match in iteration order. Null comes back both when nothing matches and
     * when the matching element is itself null.
     */
    public static Object findIf(Collection list, Predicate predicate) {
        for (Iterator itor = list.iterator(); itor.hasNext();) {
            Object obj = itor.next();
            if (predicate.evaluate(obj)) {
                return obj;
            }
        }
        return null;
    }

    /**
     * Matches are collected into a new ArrayList in source iteration order.
     */
    public static List subList(Collection src, Predicate predicate) {
        List toRet = new ArrayList();
        collectIf(src, toRet, predicate);
        return toRet;
    }

    /**
     * Appends into dest, keeping whatever dest already held, and returns dest.
     */
    public static Collection collectIf(Collection src, Collection dest, Predicate predicate) {
        for (Iterator itor = src.iterator(); itor.hasNext();) {
            Object obj = itor.next();
            if (predicate.evaluate(obj)) {
                dest.add(obj);
            }
        }
        return dest;
    }

    public static List getPropertyList(Collection list, String propertyName) {
        // Presized to the source size because transform adds exactly one result per element.
        List toRet = new ArrayList(list.size());
        transform(list, toRet, new PropertyFunction(propertyName));
        return toRet;
    }

    /**
     * Results are added in the source's iteration order, including any nulls the function returns.
     */
    public static Collection transform(Collection list, Collection dest, Function function) {
        for (Iterator itor = list.iterator(); itor.hasNext();) {
            Object obj = itor.next();
            dest.add(function.apply(obj));
        }
        return dest;
    }

    /**
     * Only elements the predicate accepts are passed to the function and added to dest.
     */
    public static Collection transformIf(Collection list, Collection dest, Predicate predicate, Function function) {
        for (Iterator itor = list.iterator(); itor.hasNext();) {
            Object obj = itor.next();
            if (predicate.evaluate(obj)){
                dest.add(function.apply(obj));
            }
        }
        return dest;
    }

    public static List unique(List list) {
        // Removes duplicates in place using EqualsBinaryPredicate.INSTANCE and returns the same
        // list.
        unique(list, EqualsBinaryPredicate.INSTANCE);
        return list;
    }



    /**
     * Each element is compared with every later one, and if any matches, the current element is
     * removed, so the last of each group survives. Trace [cat, dog, donkey, cat, pig]: the first
     * cat matches the cat at index 3 and is removed, giving [dog, donkey, cat, pig]. Work grows
     * with the square of the size.
     */
    public static List unique(List list, BinaryPredicate predicate) {
        ListIterator iterator = list.listIterator();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            // The second iterator only reads, starting just after obj, so the outer iterator stays
            // valid for its own remove.
            ListIterator iterator2 = list.listIterator(iterator.nextIndex());
            while (iterator2.hasNext()) {
                Object obj2 = iterator2.next();
                if (predicate.match(obj, obj2)) {
                    iterator.remove();
                    break; // start outer loop from where we began
                }
            }
        }
        return list;
    }

    /**
     * Checks to see if rows (indices) can be individually moved up.
     * @param rows
     * @param maxRow
     * @return true if all of the rows are not at 0
     */
    public static boolean canMoveUp(int[] rows, int maxRow) {
        return canMoveRows(rows, true, maxRow);
    }

    /**
     * Checks to see if rows (indices) can be individually moved down.
     * @param rows
     * @param maxRow
     * @return true if all of the rows are not at last index
     */
    public static boolean canMoveDown(int[] rows, int maxRow) {
        return canMoveRows(rows, false, maxRow);
    }

    /**
     * Returns false for null or empty rows, or when any row is already at the edge: 0 when moving
     * up, maxRow - 1 when moving down. For rows {2,4} with maxRow 5 moving down, 4 equals 4, so
     * the result is false.
     */
    public static boolean canMoveRows(int[] rows, boolean up, int maxRow) {
        if (rows == null || rows.length == 0) {
            return false;
        }
        for (int row : rows) {
            if (up) {
                if (row == 0) {
                    return false;
                }
            } else {
                if (row == maxRow - 1) {
                    return false;
                }
            }
        }
        return (rows.length > 0);
    }

    public static boolean moveRowsUp(List list, int[] rows) {
        // Ascending order lets a block of adjacent rows move together: rows {1,2} on [a,b,c] gives
        // [b,c,a] and rows {0,1}. A row at 0 fails swapItems and keeps its index. The result is
        // true for any non-empty array, whether or not anything moved.
        for (int i = 0; i < rows.length; i++) {
            if (swapItems(list, rows[i], rows[i] - 1)) {
                rows[i]--;
            }
        }
        return (rows.length > 0);
    }

    public static boolean moveRowsDown(List list, int[] rows) {
        // Walking from the last row moves the lower item out of the way first: rows {0,1} on
        // [a,b,c] gives [c,a,b] and rows {1,2}.
        for (int i = rows.length - 1; i >= 0; i--) {
            if (swapItems(list, rows[i], rows[i] + 1)) {
                rows[i]++;
            }
        }
        return (rows.length > 0);
    }

    public static void removeDuplicates(List messages) {
        for (int i = 0; i < messages.size(); i++) {
            Object o = messages.get(i);
            // indexOf finds the first equal copy, so the first occurrence is kept. The element at
            // i is removed and i steps back, so the element that slides into i is still checked.
            // [cat, dog, cat] becomes [cat, dog].
            if (messages.indexOf(o) < i) {
                messages.remove(i);
                i--;
            }
        }
    }

    /**
     * Prints sample results: fromCSV(",F,P") lists "", F, P; unique gives [dog, donkey, cat, pig];
     * transform gives [CAT, DOG, DONKEY, CAT, PIG].
     */
    public static void cmtmain(String[] args) {
        printList(fromCSV(",F,P"));
        printList(fromCSV("F,P"));
        printList(fromCSV("A,B,"));
        printList(fromCSV("D,,C"));
        printList(fromCSV(""));
        printList(fromCSV(",F"));
        printList(fromCSV(null));

        System.out.println(createList());
        System.out.println(unique(createList()));

        System.out.println(findIf(createList(), new ValueEqualsPredicate("dog")));

        List outList = new ArrayList();
        collectIf(createList(), outList, new LessPredicate("pig"));
        System.out.println(outList);

        List outList2 = new ArrayList();
        transform(createList(), outList2, new Function() {
            public Object apply(Object obj) {
                return ((String)obj).toUpperCase();
            }
        });
        System.out.println(outList2);

        System.out.println(removeIf(createList(), new ValueEqualsPredicate("pig")));

    }

    private static List createList() {
        // Copied into a new ArrayList so removeIf and unique get a resizable list; Arrays.asList
        // alone has a fixed size.
        return new ArrayList(Arrays.asList(new String[] {"cat", "dog", "donkey", "cat", "pig"}));
    }

    /**
     * Numbers entries from 1, one per line, as "1) cat\n2) dog\n".
     */
    public static String listToString(List list) {
        StringBuffer toRet = new StringBuffer();
        for (int i=0; i<list.size(); i++) {
            Object s = list.get(i);
            toRet.append(i+1).append(") ").append(s).append("\n");
        }
        return toRet.toString();
    }

    /**
     * Prints entries with 1-based numbers, as "[1]cat", followed by a separator line.
     */
    public static void printList(List list) {
        for (int i = 0; i < list.size(); i++) {
            Object s = list.get(i);
            System.out.println("[" + (i + 1) + "]" + s);
        }
        System.out.println("**************");
    }



    /**
     * Every element must implement Cloneable2. The first element that does not aborts the whole
     * call with IllegalArgumentException, and a null element fails at getClass with
     * NullPointerException.
     */
    public static List deepClone(List joins) {
        List toRet = new ArrayList();

        for (Object obj : joins) {
            if (obj instanceof Cloneable2) {
                toRet.add(((Cloneable2) obj).clone());
            } else {
                throw new IllegalArgumentException(obj.getClass() + " not of type Cloneble2");
            }
        }
        return toRet;
    }

    /**
     * Matches by identity (==), not equals, so an equal but distinct object gives -1. A null
     * object or a null list also gives -1.
     */
    public static int findIndex(List list, Object object) {
        if (object != null && list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) == object) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static Set findDuplicates(List listContainingDuplicates) {
        return findDuplicates(listContainingDuplicates, null, null);
    }

    public static Set findDuplicates(List listContainingDuplicates, Comparator comparator) {
        return findDuplicates(listContainingDuplicates, comparator, null);
    }

    /**
     * Duplicates are detected by a TreeSet that orders by comparator, or by natural ordering when
     * comparator is null, in which case elements must be Comparable. The result is a HashSet, so
     * [a, b, a, a] yields {a} while onDuplicate is called twice. When onDuplicate returns false,
     * that occurrence is kept out of the result.
     */
    public static Set findDuplicates(List listContainingDuplicates, Comparator comparator, ToDoAction onDuplicate) {
        Set toReturn = new HashSet();
        Set uniqueSet = new TreeSet(comparator);
        for (Object data : listContainingDuplicates) {
            if (!uniqueSet.add(data)) {
                if (onDuplicate == null || onDuplicate.action(data)) {
                    toReturn.add(data);
                }
            }
        }
        return toReturn;
    }

    /**
     * Called by findDuplicates for each repeated occurrence it finds.
     */
    public interface ToDoAction {
        /**
         *
         * @param data
         * @return true if the duplicate should be added to the result of findDuplicates.
         */
        boolean action(Object data);
    }

    /**
     * An out-of-range or negative index gives null instead of throwing, which looks the same as a
     * stored null.
     */
    public static Object get(int index, List list) {
        if (index< 0 || index>= list.size()) {
            return null;
        }
        return list.get(index);
    }


    /**
     * Stops at the first element the predicate accepts; an empty list gives false.
     */
    public static <T> boolean contains(List<T> list, Predicate predicate) {
        for (T obj : list) {
            if (predicate.evaluate(obj)) {
                return true;
            }
        }
        return false;
    }
}
