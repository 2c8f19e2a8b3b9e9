/*
 * Checks that getDiffs applies the filter to diffs added after an earlier getDiffs call, not only
 * to those found before the first read.
 */
package com.ixnodor.transform.design;

import static org.junit.Assert.assertEquals;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

public class DiffMessageListenerImplTest {

    @Test
    public void filteredDiffsIncludeDiffsFoundAfterAnEarlierRead() {
        PrintWriter out = new PrintWriter(new StringWriter());
        // Both writers go to a StringWriter whose text is never read.
        DiffMessageListenerImpl listener = new DiffMessageListenerImpl(null, out, out);
        listener.setFilter(diff -> diff.getDiffType() != DiffType.DELETED);
        listener.diffFound(DiffType.MODIFIED, "a", "b", null, null, "Name");
        assertEquals(1, listener.getDiffs().size());

        listener.diffFound(DiffType.MODIFIED, "1", "2", null, null, "Length");
        listener.diffFound(DiffType.DELETED, "x", null, null, null, "Type");
        // The second MODIFIED diff is kept and the DELETED one is filtered out, giving 1 + 1 = 2.
        assertEquals(2, listener.getDiffs().size());
    }
}
