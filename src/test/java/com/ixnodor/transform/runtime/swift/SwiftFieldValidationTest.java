/*
 * Runs SwiftFieldValidation's occurrence checks on a small hand-built F98A field whose three
 * qualifier sections are filled to chosen counts. The validation records each fault's code in the
 * shared list found instead of throwing, so a test can run several checks in a row and then
 * compare the whole list, in call order, with the codes it expects.
 */
package com.ixnodor.transform.runtime.swift;

import static org.junit.Assert.assertEquals;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfoImpl;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.FieldMetaInfoImpl;
import com.ixnodor.transform.runtime.SectionMetaInfoImpl;
import com.ixnodor.transform.runtime.SimpleGenericDataObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The occurrence checks of a field and of a generic field's qualifiers, as a generated parser
 * calls them.
 */
public class SwiftFieldValidationTest {

    /** The codes of the faults found, in order. */
    private final List found = new ArrayList();

    /**
     * Exceptions are still built through SwiftResource, but the throwException override only
     * appends the code to found, so a fault never ends a test early.
     */
    private final SwiftFieldValidation validation = new SwiftFieldValidation() {
        protected SwiftException createException(String messageId, Object[] args) {
            return SwiftResource.createSwiftParseExceptionFormatted(messageId, args);
        }

        protected void throwException(SwiftException exception) {
            found.add(exception.getErrorCode());
        }
    };

    /** A field section whose one field holds qualifiers PREP, SETT and TRAD, used as counted. */
    private static DataObjectSection field98A(int prep, int sett, int trad) throws Exception {
        // The metadata nests three levels: SeqA has one F98A section, and F98A has sections PREP,
        // SETT and TRAD, which all share the one Qualifier type with its Date field.
        DataObjectMetaInfoImpl qualifier = new DataObjectMetaInfoImpl("Qualifier");
        qualifier.initFields(new FieldMetaInfo[]{new FieldMetaInfoImpl("Date")});
        DataObjectMetaInfoImpl field = new DataObjectMetaInfoImpl("F98A");
        field.initFields(new FieldMetaInfo[]{new SectionMetaInfoImpl(qualifier, "PREP"),
                new SectionMetaInfoImpl(qualifier, "SETT"), new SectionMetaInfoImpl(qualifier, "TRAD")});
        DataObjectMetaInfoImpl parent = new DataObjectMetaInfoImpl("SeqA");
        parent.initFields(new FieldMetaInfo[]{new SectionMetaInfoImpl(field, "F98A")});

        // Section 0 of a fresh SeqA object is its F98A section; one F98A element is added to it so
        // that the qualifier sections filled below have an owner.
        DataObjectSection fieldSection = new SimpleGenericDataObject(parent).getSection(0);
        DataObject fieldObject = fieldSection.createElement();
        fieldSection.addElement(fieldObject);
        int[] counts = {prep, sett, trad};
        // q indexes the qualifier sections in declaration order, 0 for PREP, 1 for SETT and 2 for
        // TRAD, so the int[] {1, 2} passed to the checks below names SETT and TRAD.
        for (int q = 0; q < counts.length; q++) {
            DataObjectSection qualifierSection = fieldObject.getSection(q);
            for (int n = 0; n < counts[q]; n++) {
                qualifierSection.addElement(qualifierSection.createElement());
            }
        }
        return fieldSection;
    }

    @Test
    public void checksHowOftenQualifiersOccur() throws Exception {
        // Four of these eight checks record a fault: PREP absent gives SWT352, two PREPs under the
        // plain check give SWT354, SETT and TRAD both present under the one-of check give SWT353,
        // and neither present gives SWT352; two PREPs pass the repeating check and three SETTs
        // pass the zero-or-one repeating one.
        validation.checkQualifierExists(field98A(1, 0, 0), 0);
        validation.checkQualifierExists(field98A(0, 1, 0), 0);
        validation.checkQualifierExists(field98A(2, 0, 0), 0);
        validation.checkRepeatingQualifierExists(field98A(2, 0, 0), 0);
        validation.checkZeroOrOneQualifierExists(field98A(0, 0, 0), 0);
        validation.checkOneQualifierExists(field98A(0, 1, 1), new int[]{1, 2});
        validation.checkOneQualifierExists(field98A(0, 0, 0), new int[]{1, 2});
        validation.checkZeroOrOneRepeatingQualifierExists(field98A(0, 3, 0), new int[]{1, 2});
        assertEquals("[SWT352, SWT354, SWT353, SWT352]", found.toString());
    }

    @Test
    public void checksHowOftenAFieldOccurs() throws Exception {
        // A second element makes twice hold the F98A field two times.
        DataObjectSection twice = field98A(1, 0, 0);
        twice.addElement(twice.createElement());
        // Across these four calls, which vary the two flags over a field present twice and over
        // one absent, only two codes are recorded, SWT351 and then SWT350.
        validation.checkNonGenericFieldExists(twice, false, true);
        validation.checkNonGenericFieldExists(twice, false, false);
        DataObjectSection none = field98A(0, 0, 0);
        // field98A always adds one field element, so removing element 0 leaves the section empty.
        none.removeElement(0);
        validation.checkNonGenericFieldExists(none, true, false);
        validation.checkNonGenericFieldExists(none, false, false);
        assertEquals("[SWT351, SWT350]", found.toString());
    }
}
