/*
 * Exercises the diff package. It covers line diffs of TextFile objects and navigation through
 * LineReport, ignore options and masks through DiffOptions and MaskedText, pairing list elements
 * with ListMatcher, and character-level HTML from StringDiff. spans flattens a report through each
 * span's toString, so a whole diff can be compared as one string.
 */
package com.ixnodor.transform.util.diff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DiffEngineTest {

    /**
     * Report elements are handled as plain objects; their toString output is what the expected
     * strings spell out.
     */
    private static String spans(List report) {
        StringBuilder text = new StringBuilder();
        for (Object span : report)
            text.append('[').append(span).append(']');
        return text.toString();
    }

    /**
     * Lines are compared with their whitespace; a changed line is a Replace span, extra lines are
     * added or deleted spans, and LineReport maps lines between the two texts.
     */
    @Test
    public void lineDiffAndLineReport() {
        TextFile text1 = new TextFile("a\nb\nc\nd", true);
        TextFile text2 = new TextFile("a\nX\nc\n d\ne", true);
        List report = DiffUtil.diffFiles(text1, text2);
        // Traced: a matches a (status 0), and b against X is a replace (1). c matches, and d
        // against " d" is a replace because whitespace counts. e exists only in text2, so it has
        // srcIndex -1 and status 3.
        assertEquals("[status=0, destIndex=0, srcIndex=0, length=1][status=1, destIndex=1, srcIndex=1, length=1]"
                + "[status=0, destIndex=2, srcIndex=2, length=1][status=1, destIndex=3, srcIndex=3, length=1]"
                + "[status=3, destIndex=4, srcIndex=-1, length=1]", spans(report));
        assertEquals(Arrays.asList(0, 1, 2), intList(DiffUtil.getDiffChangesCount(report)));

        LineReport lines = new LineReport(report);
        assertEquals(3, lines.mapLine(3, true));
        assertEquals(-1, lines.mapLine(4, false));
        assertEquals(3, lines.getNextChange(1, false));
        assertEquals(3, lines.getPreviousChange(4, true));
        assertEquals(3, lines.getNextChange(1, true));
        assertEquals(-1, lines.getNextChange(4, true));
    }

    /**
     * Boxes the int array into a list so it can be compared with Arrays.asList.
     */
    private static List<Integer> intList(int[] values) {
        List<Integer> list = new ArrayList<Integer>();
        for (int value : values)
            list.add(value);
        return list;
    }

    /**
     * Masked matches, case and trailing whitespace are ignored as DiffOptions say; a column found
     * in the masked text maps back to the column in the original line.
     */
    @Test
    public void maskingHidesIgnoredDifferences() {
        DiffOptions options = new DiffOptions();
        options.setIgnoreCharacterCase(true);
        options.setIgnoreWhiteSpace(DiffOptions.IGNORE_WHITE_SPACE_END_LINE);
        options.addMaskExpression("id=\\d+", false);
        // Case, trailing spaces and the masked id values are all ignored here, so null means no
        // difference is left. OK against KO in the next line still differs.
        assertNull(DiffUtil.diffString("Order id=17 OK  \nend", "order id=42 ok\nEND", options));
        assertTrue(DiffUtil.diffString("Order id=17 OK", "Order id=17 KO", options) != null);

        MaskedText masked = new MaskedText("  x id=5 yz");
        DiffOptions leading = new DiffOptions();
        leading.setIgnoreWhiteSpace(DiffOptions.IGNORE_WHITE_SPACE_START_LINE);
        leading.addMaskExpression("id=\\d", false);
        masked.mask(leading);
        // The two leading spaces are stripped and "id=5" is masked out, leaving "x  yz" with the
        // spaces that stood around the mask.
        assertEquals("x  yz", masked.getMaskedText());
        // Column 3 of the masked text is y, which stood at column 9 before the leading spaces and
        // the four masked characters were removed.
        assertEquals(9, masked.mapNewColumnToOld(0, 3));
    }

    /**
     * ListMatcher pairs equal elements first and reports unmatched ones against null.
     */
    @Test
    public void listMatcherPairsByName() {
        final List<String> matches = new ArrayList<String>();
        // Identical strings score EQUAL, strings with the same first letter score ALMOST_EQUAL,
        // and any others NOT_EQUAL. applyMatch records each pair, with null standing for a missing
        // partner.
        AbstractElementComparator comparator = new AbstractElementComparator() {
            public int getSimilarityIndex(Object obj1, Object obj2) {
                String s1 = (String) obj1, s2 = (String) obj2;
                if (s1.equals(s2))
                    return EQUAL;
                return s1.charAt(0) == s2.charAt(0) ? ALMOST_EQUAL : NOT_EQUAL;
            }

            public void applyMatch(ObjectMatch match) {
                matches.add(match.getElement1() + "=" + match.getElement2());
            }
        };
        new ListMatcher(comparator).match(Arrays.asList("ab", "ax", "c"), Arrays.asList("ay", "ab", "d"));
        // ab pairs with ab first, so ax can only pair with ay. c and d share no first letter, so
        // each is reported against null.
        assertEquals("[ab=ab, ax=ay, c=null, null=d]", matches.toString());
        // StringDiff marks removed text with a red strike and inserted text with a green
        // underline: here b is removed and x inserted.
        assertEquals("a<s style='color:red'>b</s><u style='color:green'>x</u>c", StringDiff.diff("abc", "axc"));
    }
}
