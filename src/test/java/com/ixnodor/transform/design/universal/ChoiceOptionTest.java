/*
 * Clones a choice section whose discriminator is stored under the null field key with parse
 * constraint "true". It checks that the copy finds a discriminator under that same null key, with
 * the same constraint and still no field.
 */
package com.ixnodor.transform.design.universal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * Copying a choice section whose discriminator names no field of the section (stored
 * under the null key, as the XML reader leaves it) keeps that discriminator.
 */
public class ChoiceOptionTest {

    @Test
    public void sectionDiscriminatorWithoutFieldIsCopied() {
        UniversalDataSection pick = new UniversalDataSection("Pick", UniversalDataSection.CHOICE_TYPE);
        pick.setDiscriminator(new DiscriminatorOption(null, "true", null));

        UniversalDataSection copy = (UniversalDataSection) pick.clone();

        DiscriminatorOption copied = copy.getChoiceOption().getDiscriminator(null);
        assertEquals("true", copied.getParseConstraint());
        assertNull(copied.getField());
    }
}
