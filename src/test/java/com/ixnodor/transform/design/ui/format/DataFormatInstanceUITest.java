/*
 * Builds a message with a repeating section ITEMS of string fields B. Loading records, moving to
 * the next record and loading again must leave exactly the second load's records stored.
 */
package com.ixnodor.transform.design.ui.format;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;

/**
 * The message entry form: records of a repeating section are entered one at a time.
 */
public class DataFormatInstanceUITest {

    /**
     * A one-entry map in the form the entry form takes as a record.
     */
    private static Map record(String name, Object value) {
        Map record = new HashMap();
        record.put(name, value);
        return record;
    }

    /**
     * An ITEMS entry holding a list of two records, each with one B value.
     */
    private static Map items(String first, String second) {
        return record("ITEMS", new ArrayList(Arrays.asList(record("B", first), record("B", second))));
    }

    @Test
    public void recordsLoadedAfterMovingOnAreStoredInTheirOwnSlots() {
        DataFormat message = new DataFormat("Message");
        DataFieldSection items = message.createSection("ITEMS");
        items.setRepeating(true);
        items.getSectionFormat().addField(items.getSectionFormat().createField("B", DataTypeConstants.DESIGNER_STRING_TYPE));
        message.addField(items);

        // The form is built for the message; the second argument is not needed here.
        DataFormatInstanceUI form = new DataFormatInstanceUI(message, null);
        form.setData(items("1", "2"));
        ((DataFormatInstanceUI.SectionUI) form.sectionUI.getFieldUI("ITEMS")).nextRecord();
        form.setData(items("3", "4"));

        List stored = (List) form.getData().get("ITEMS");
        // Only the records "3" and "4" remain, each in its own slot, with nothing left of the
        // first load.
        assertEquals(Arrays.asList(record("B", "3"), record("B", "4")), stored);
    }
}
