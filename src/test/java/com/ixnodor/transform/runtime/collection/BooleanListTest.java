/*
 * Checks that a clone of a BooleanList owns its values: setting index 0 on the copy leaves the
 * original [true, false] unchanged.
 */
package com.ixnodor.transform.runtime.collection;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BooleanListTest {

    @Test
    public void aValueSetOnACloneLeavesTheListAlone() {
        // add returns the list, so the calls chain.
        BooleanList list = new BooleanList().add(true).add(false);
        BooleanList copy = (BooleanList) list.clone();
        copy.set(0, false);
        assertEquals("[true, false]", list.toString());
        assertEquals("[false, false]", copy.toString());
    }
}
