/*
 * Checks that with regular expression and whole-word matching both on, "Amount|Total" matches only
 * a name that is one whole alternative: "Total" matches, while "AmountDue" and "SubTotal" do not.
 */
package com.ixnodor.transform.design;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DesignElementFindHelperTest {

    @Test
    public void aWholeWordRegularExpressionMatchesOnlyWholeNames() {
        DesignElementFindProperties find = new DesignElementFindProperties();
        find.setProperty("Search.Text", "Amount|Total");
        find.setBooleanProperty("Search.Criteria.RegularExpression", true);
        find.setBooleanProperty("Search.Criteria.MatchWord", true);
        DesignElementFindHelper helper = new DesignElementFindHelper(find);
        assertTrue(helper.isMatch("Total"));
        assertFalse(helper.isMatch("AmountDue"));
        assertFalse(helper.isMatch("SubTotal"));
    }
}
