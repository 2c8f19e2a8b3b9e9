/*
 * Holds a dotted name pattern with an optional expiry and decides whether a name is covered on a
 * given date; accepts checks the date first, then matches the name exactly or, for a pattern
 * ending in ".*", by prefix on a dot boundary.
 */
package com.ixnodor.transform.design.app;

import java.util.Date;

class Permission
{
    String wildcard;
    String mainPart;
    Date appliesTill;

    public Permission(String wildcard, Date appliesTill)
    {
        this.appliesTill = appliesTill;
        this.wildcard = wildcard.toLowerCase();
        if ( wildcard.endsWith(".*") ) {
            mainPart = wildcard.substring(0, wildcard.length() - 2);
        } else {
            mainPart = wildcard;
        }
    }

    public Date getAppliesTill()
    {
        return appliesTill;
    }

    public String toString()
    {
        return wildcard;
    }

    public boolean accepts(String name, Date date)
    {
        if ( !checkDate(date) )
            return false;
        if ( mainPart.equals(name) )
            return true;
        // With a main part of "a.b", the pattern accepts "a.b" and "a.b.c" but rejects "a.bc",
        // because the prefix must be followed by a dot or end the name.
        if (wildcard.endsWith(".*") && name.startsWith(mainPart) &&
            (name.equals(mainPart) || name.startsWith(mainPart + ".") ) )
        {
            return true;
        } else {
            return false;
        }
    }

    private boolean checkDate(Date date)
    {
        if ( appliesTill == null )
            return true;
        // Expired only when the limit is strictly earlier than date, so a date equal to the limit
        // still passes; a null limit never expires.
        if ( appliesTill.before(date) )
            return false;
        return true;
    }
}
