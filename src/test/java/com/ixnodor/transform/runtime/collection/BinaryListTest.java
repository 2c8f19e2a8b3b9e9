/*
 * Checks how a BinaryList of byte arrays orders its contents. sort returns a list whose arrays run
 * in content order, with a shorter array placed before a longer array that begins with it.
 * compareTo, used here on lists of equal size, lets the first element that differs decide the
 * result.
 */
package com.ixnodor.transform.runtime.collection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BinaryListTest {

    /**
     * Each string is added as its bytes in the platform default charset.
     */
    private static BinaryList list(String... values) {
        BinaryList list = new BinaryList();
        for (String v : values) {
            list.add(v.getBytes());
        }
        return list;
    }

    @Test
    public void sortOrdersTheArraysByContent() {
        // b, ab, a come back as a, ab, b; a is a prefix of ab, so it sorts first.
        BinaryList sorted = list("b", "ab", "a").sort();
        assertEquals(3, sorted.size());
        assertArrayEquals("a".getBytes(), sorted.getValue(0));
        assertArrayEquals("ab".getBytes(), sorted.getValue(1));
        assertArrayEquals("b".getBytes(), sorted.getValue(2));
    }

    @Test
    public void compareToOrdersListsOfOneSizeByContent() {
        assertTrue(list("a", "b").compareTo(list("a", "c")) < 0);
        assertTrue(list("a", "c").compareTo(list("a", "b")) > 0);
        assertEquals(0, list("a", "b").compareTo(list("a", "b")));
    }
}
