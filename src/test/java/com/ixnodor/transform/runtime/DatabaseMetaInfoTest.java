/*
 * Checks that DatabaseMetaInfo finds a section by its normalized name even when it is not the
 * first field.
 */
package com.ixnodor.transform.runtime;

import static org.junit.Assert.assertSame;

import org.junit.Test;

public class DatabaseMetaInfoTest {

    @Test
    public void findsSectionAfterTheFirst() {
        DatabaseSectionMetaInfo first =
                new DatabaseSectionMetaInfo(new DatabaseMetaInfo("A", new FieldMetaInfo[0]), "A", "a");
        DatabaseSectionMetaInfo second =
                new DatabaseSectionMetaInfo(new DatabaseMetaInfo("B", new FieldMetaInfo[0]), "B", "b");
        DatabaseMetaInfo table = new DatabaseMetaInfo("T", new FieldMetaInfo[] {first, second});
        // b matches the third constructor argument of the second section, so the search has to go
        // past the first section, whose name is a.
        assertSame(second, table.getSectionMetaInfoForNormalizedSection("b"));
    }
}
