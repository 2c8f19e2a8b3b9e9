package com.ixnodor.transform.util;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders objects by their text, ignoring case; null sorts first.
 */
public class CaseInsensitiveComparator implements Comparator, Serializable {

    private static final long serialVersionUID = 1L;

    public static final CaseInsensitiveComparator CASE_INSENSITIVE_ORDER = new CaseInsensitiveComparator();

    public int compare(Object o1, Object o2) {
        if (o1 == o2) {
            return 0;
        }
        if (o1 == null) {
            return -1;
        }
        if (o2 == null) {
            return 1;
        }
        return String.CASE_INSENSITIVE_ORDER.compare(o1.toString(), o2.toString());
    }
}
