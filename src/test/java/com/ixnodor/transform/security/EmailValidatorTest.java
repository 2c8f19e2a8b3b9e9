/*
 * Checks EmailValidator in two ways: whether an address string is well formed, and whether its
 * domain belongs to a free-mail service rather than a business.
 */
package com.ixnodor.transform.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EmailValidatorTest {

    private final EmailValidator validator = new EmailValidator();

    @Test
    public void acceptsOnlyWellFormedAddresses() {
        assertTrue(validator.validate("jane.doe@example.co.uk"));
        // A domain with no dot-separated suffix, a space in the local part, an empty local part
        // and null must all return false rather than throw.
        assertFalse(validator.validate("jane.doe@example"));
        assertFalse(validator.validate("jane doe@example.com"));
        assertFalse(validator.validate("@example.com"));
        assertFalse(validator.validate(null));
    }

    @Test
    public void freeMailServicesAreGenericAndBusinessDomainsAreNot() {
        // Domain matching ignores case. A longer domain that only contains a listed name is not
        // treated as generic.
        assertTrue(validator.isGenericEmail("someone@Gmail.com"));
        assertTrue(validator.isGenericEmail("someone@yahoo.co.in"));
        assertFalse(validator.isGenericEmail("someone@example.com"));
        assertFalse(validator.isGenericEmail("someone@mail.gmail-partner.com"));
    }
}
