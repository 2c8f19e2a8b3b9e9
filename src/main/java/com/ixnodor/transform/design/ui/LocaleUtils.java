/*
 * Builds the language and country lists used to pick a locale, each once on first use, and looks
 * entries up by ISO code. Both lists are unmodifiable and carry a blank entry at index 0, which
 * find falls back to, so a lookup never returns null. Names come from the JDK's ISO code lists and
 * are always shown in English, whatever the default locale.
 */
package com.ixnodor.transform.design.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The languages and countries that a locale can be made of, as combo entries: each shows its name
 * and ISO code, sorted by name, after a blank entry for "none".
 */
class LocaleUtils {

    /**
     * Cached on the first call; the synchronized getters keep two threads from building a list
     * twice.
     */
    private static List languages;
    private static List countries;

    static synchronized List getLanguages() {
        if (languages == null) {
            List list = new ArrayList();
            for (String code : Locale.getISOLanguages()) {
                // For the code fr the name is French, which toString shows as French (fr).
                list.add(new Language(code, new Locale(code).getDisplayLanguage(Locale.ENGLISH)));
            }
            languages = sorted(list, new Language("", ""));
        }
        return languages;
    }

    static synchronized List getCountries() {
        if (countries == null) {
            List list = new ArrayList();
            for (String code : Locale.getISOCountries()) {
                // A locale with an empty language and only a country is built, so only the
                // country's display name is taken.
                list.add(new Country(code, new Locale("", code).getDisplayCountry(Locale.ENGLISH)));
            }
            countries = sorted(list, new Country("", ""));
        }
        return countries;
    }

    /** The entry for an ISO language code; the blank entry for an empty or unknown code. */
    static Language getLanguage(String code) {
        return (Language) find(getLanguages(), code);
    }

    /** The entry for an ISO country code; the blank entry for an empty or unknown code. */
    static Country getCountry(String code) {
        return (Country) find(getCountries(), code);
    }

    private static List sorted(List list, Entry blank) {
        // The blank entry is inserted after sorting, so it always sits at index 0, which find
        // relies on.
        Collections.sort(list);
        list.add(0, blank);
        return Collections.unmodifiableList(list);
    }

    private static Entry find(List entries, String code) {
        for (Object o : entries) {
            Entry entry = (Entry) o;
            // Codes match ignoring case, and a null code is treated as empty. getLanguage("FR")
            // therefore finds fr, and a null code matches the blank entry.
            if (entry.code.equalsIgnoreCase(code == null ? "" : code)) {
                return entry;
            }
        }
        return (Entry) entries.get(0);
    }

    abstract static class Entry implements Comparable {
        final String code;
        final String name;

        Entry(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public int compareTo(Object o) {
            // Ordered by display name, not by code, ignoring case.
            return name.compareToIgnoreCase(((Entry) o).name);
        }

        public String toString() {
            // The blank entry shows as an empty string, so the combo shows nothing for it.
            return code.length() == 0 ? "" : name + " (" + code + ")";
        }
    }

    static class Language extends Entry {
        Language(String code, String name) {
            super(code, name);
        }
    }

    static class Country extends Entry {
        Country(String code, String name) {
            super(code, name);
        }
    }
}
