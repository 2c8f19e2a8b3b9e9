/*
 * Checks that a SectionWatcher with one matcher accepting every section reports nested sections as
 * they end, inner before outer, each with the errors present when it ends.
 */
package com.ixnodor.transform.runtime;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SectionWatcherTest {

    @Test
    public void endsNestedSectionsOfOneMatcher() throws Exception {
        SectionWatcher watcher = new SectionWatcher();
        watcher.addSectionMatcher((name, object, id) -> true);
        List<String> completed = new ArrayList<String>();
        // The listener joins the name and the error list into one string, so a single list
        // captures both.
        watcher.setSectionListener((name, object, errors) -> completed.add(name + errors));
        DataObject outer = new SimpleGenericDataObject(new DataObjectMetaInfoImpl("Item"));
        DataObject inner = new SimpleGenericDataObject(new DataObjectMetaInfoImpl("Item"));
        List<String> errors = new ArrayList<String>();

        watcher.onSectionStart("outer", null, outer, errors);
        watcher.onSectionStart("inner", null, inner, errors);
        // The error list is still empty here.
        watcher.onSectionEnd("inner", null, inner, errors);
        errors.add("late");
        watcher.onSectionEnd("outer", null, outer, errors);
        // inner ends while the list is empty and is reported with null; outer ends after late is
        // added and is reported with it.
        assertEquals(Arrays.asList("innernull", "outer[late]"), completed);
    }
}
