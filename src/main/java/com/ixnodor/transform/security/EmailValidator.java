/*
 * Checks licence-request addresses with two independent tests. validate matches the trimmed
 * address against a pattern. isGenericEmail takes the text after the last '@', lower-cases it and
 * looks it up in a set of whole free-mail domains, then looks up its first label in a set of
 * provider names.
 */
package com.ixnodor.transform.security;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Checks the e-mail address a user gives when asking for a licence: that it is well formed, and
 * whether it belongs to a free mail service rather than to a business domain.
 */
public class EmailValidator {

    /**
     * A local part of letters, digits and the usual punctuation, dot-separated, then '@' and a
     * domain of dot-separated labels ending in a top-level domain of at least two letters.
     */
    private static final Pattern EMAIL_PATTERN = Pattern.compile(
            "^[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*"
            + "@([A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?\\.)+[A-Za-z]{2,}$");

    /**
     * Domains of free mail services.
     */
    private static final Set GENERIC_DOMAINS = new HashSet(Arrays.asList(new String[] {
            "gmail.com", "googlemail.com", "yahoo.com", "ymail.com", "rocketmail.com",
            "hotmail.com", "outlook.com", "live.com", "msn.com", "aol.com", "icloud.com",
            "me.com", "mac.com", "mail.com", "gmx.com", "gmx.net", "yandex.com", "yandex.ru",
            "zoho.com", "protonmail.com", "rediffmail.com", "inbox.com", "mail.ru", "qq.com",
            "163.com", "126.com", "web.de" }));

    /**
     * A free mail service often has national variants such as yahoo.co.uk or hotmail.fr; these
     * are matched by their first label.
     */
    private static final Set GENERIC_PROVIDERS = new HashSet(Arrays.asList(new String[] {
            "gmail", "googlemail", "yahoo", "ymail", "hotmail", "outlook", "live", "msn", "aol",
            "rediffmail", "yandex", "gmx" }));

    public boolean validate(String email) {
        if (email == null) {
            return false;
        }
        return EMAIL_PATTERN.matcher(email.trim()).matches();
    }

    /**
     * True when the address is at a free mail service. Callers validate the address first; one
     * without '@' is never generic.
     */
    public boolean isGenericEmail(String email) {
        // The last '@' is used, so the domain never contains '@'; a null email throws
        // NullPointerException here.
        int at = email.lastIndexOf('@');
        if (at < 0) {
            return false;
        }
        // Lower-casing with Locale.ENGLISH keeps the match independent of the default locale,
        // where a Turkish locale, for example, would turn 'I' into a dotless i.
        String domain = email.substring(at + 1).trim().toLowerCase(Locale.ENGLISH);
        if (GENERIC_DOMAINS.contains(domain)) {
            return true;
        }
        int dot = domain.indexOf('.');
        return dot > 0 && GENERIC_PROVIDERS.contains(domain.substring(0, dot));
    }
}
