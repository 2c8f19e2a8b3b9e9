/*
 * Checks that sublist views of a BigDecimalList, including views of views, read and write through
 * to the list beneath them. It also checks that a change made outside a view makes that view
 * refuse to read, and that indexes outside a view are refused without touching the list. Each test
 * builds its list with list(), so index i holds the value i + 1 until a test changes it.
 */
package com.ixnodor.transform.runtime.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.ConcurrentModificationException;

import org.junit.Test;

/** Views over a BigDecimalList, and views over views, as the typed sublists share one design. */
public class BigDecimalSubListTest {

    /**
     * Builds a list holding BigDecimal.valueOf of each int in the given order; with no arguments
     * the list is empty.
     */
    private static BigDecimalList list(int... values) {
        BigDecimalList list = new BigDecimalList();
        for (int v : values) {
            list.add(BigDecimal.valueOf(v));
        }
        return list;
    }

    @Test
    public void aChangeThroughANestedViewKeepsTheViewsUsable() {
        BigDecimalList base = list(1, 2, 3, 4, 5);
        // outer spans base indexes 1 to 4, the values 2 to 5; inner spans outer indexes 1 and 2,
        // the values 3 and 4.
        BigDecimalList outer = base.subListImpl(1, 5);
        BigDecimalList inner = outer.subListImpl(1, 3);
        assertEquals(BigDecimal.valueOf(3), inner.removeElementAt(0));
        assertEquals("[4]", inner.toString());
        // Clearing inner after the removal takes only 4 from base, so outer shrinks from [2, 3, 4,
        // 5] to [2, 5]; both removals reach both layers.
        inner.clear();
        assertEquals("[]", inner.toString());
        assertEquals("[2, 5]", outer.toString());
        assertEquals("[1, 2, 5]", base.toString());
    }

    @Test
    public void aValueSetThroughAViewReachesTheList() {
        BigDecimalList base = list(1, 2, 3, 4);
        // inner covers base indexes 1 and 2, so inner index 0 is base index 1, which holds the
        // value 2.
        BigDecimalList inner = base.subListImpl(0, 4).subListImpl(1, 3);
        assertEquals(BigDecimal.valueOf(2), inner.set(0, BigDecimal.valueOf(9)));
        assertEquals("[1, 9, 3, 4]", base.toString());
        // Sorting the view turns [9, 3] into [3, 9].
        assertEquals("[3, 9]", inner.sort().toString());
        // CharList views follow the same design: index 0 of the view over 1 to 3 is base index 1,
        // so b becomes x.
        CharList chars = new CharList("abc".toCharArray());
        chars.subListImpl(1, 3).set(0, 'x');
        assertEquals("[a, x, c]", chars.toString());
    }

    @Test
    public void clearingOneViewInvalidatesAnotherOverTheSameList() {
        BigDecimalList base = list(1, 2, 3, 4, 5);
        BigDecimalList first = base.subListImpl(0, 2);
        BigDecimalList second = base.subListImpl(2, 5);
        // first changes base, and second was made before that change, so its next read must throw
        // rather than return values shifted two places left.
        first.clear();
        assertEquals("[]", first.toString());
        try {
            second.getValue(0);
            fail("a view over a changed list must not read shifted values");
        } catch (ConcurrentModificationException expected) {
        }
    }

    @Test
    public void anIndexOutsideTheViewIsRefusedAndTheListKept() {
        BigDecimalList base = list(1, 2, 3, 4);
        BigDecimalList view = base.subListImpl(1, 3);
        // -1 lies below the view and 2 equals its size, the first index past its end; both removal
        // and get must throw for each.
        for (int index : new int[] {-1, 2}) {
            try {
                view.removeElementAt(index);
                fail("index " + index);
            } catch (IndexOutOfBoundsException expected) {
            }
            try {
                view.get(index);
                fail("index " + index);
            } catch (IndexOutOfBoundsException expected) {
            }
        }
        // Nothing was removed, and the view still spans two elements.
        assertEquals("[1, 2, 3, 4]", base.toString());
        assertEquals(2, view.size());
    }
}
