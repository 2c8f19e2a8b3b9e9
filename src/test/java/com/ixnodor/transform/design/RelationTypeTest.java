/*
 * Checks that RelationType has exactly one constant, Depends, and that valueOf finds it.
 */
package com.ixnodor.transform.design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class RelationTypeTest {

    @Test
    public void dependsIsLookedUpAmongRelationTypes() {
        assertSame(RelationType.Depends, RelationType.valueOf("Depends"));
        assertEquals(1, RelationType.values().length);
    }
}
