/*
 * Collects named permissions, each with an optional end date, from newline-separated text, and
 * answers whether a name is granted now and until when. check and expiresOn lowercase the name and
 * ask each Permission whether it accepts that name at the current time. merge appends another
 * manager's permissions to this one.
 */
package com.ixnodor.transform.design.app;

import com.ixnodor.transform.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PermManager {
    List permissions = new ArrayList();
    /**
     * Epoch date returned by expiresOn when no permission accepts the name, meaning it has already
     * expired.
     */
    public static final Date expiredDate = new Date( 0);

    public void merge( PermManager permManager) {
        List otherPermission = permManager.permissions;
        // Every permission of the other manager is appended to this list; the other manager keeps
        // its own list.
        for (int i = 0; i < otherPermission.size(); i++) {
            Permission permission = (Permission) otherPermission.get(i);
            Permission existingPermission = findMatch( permission);

            if (existingPermission == null) {
                permissions.add( permission);
            } else {
                permissions.add( permission);
            }
        }
    }

    private Permission findMatch( Permission permission) {
        //TODO: This should find if a Permission already exists  in the List
        return null;
    }

    public void addPermissions( String permstr, Date appliesTill) {
        // A null string adds nothing; each line is trimmed and blank lines are skipped, so lines
        // "a" and " b " give permissions "a" and "b" sharing appliesTill.
        if (permstr != null) {
            String[] strings = StringUtils.split(permstr, "\n");
            for (int i = 0; i < strings.length; i++) {
                String string = strings[i].trim();
                if (string.length() > 0) {
                    Permission permission = new Permission(string, appliesTill);
                    permissions.add(permission);
                }
            }
        }
    }

    public boolean check( String name) {
        Date now = new Date();
        // Lowercased before matching; an empty list or no accepting permission gives false.
        name = name.toLowerCase();

        for (int i = 0; i < permissions.size(); i++) {
            Permission permission = (Permission) permissions.get(i);
            if (permission.accepts( name, now)) {
                return true;
            }
        }
        return false;
    }

    public Date expiresOn( String name) {
        Date expiry = expiredDate;
        Date now = new Date();
        name = name.toLowerCase();

        for (int i = 0; i < permissions.size(); i++) {
            Permission permission = (Permission) permissions.get(i);
            if (permission.accepts( name, now)) {
                Date permExpiry = permission.getAppliesTill();
                if (permExpiry == null) {
                    // A null end date from an accepting permission is returned at once, meaning no
                    // expiry.
                    return permExpiry;
                } else {
                    // Otherwise the latest end date wins: with accepting permissions ending on
                    // dates A and a later B, B is returned.
                    expiry = permExpiry.after(expiry) ? permExpiry : expiry;
                }
            }
        }
        return expiry;
    }

}
