/*
 * Keeps one process-wide permission collection and checks requested permissions against it.
 * AllPermission is added when the class loads, so implies answers true for any permission, and
 * addPermission can only add to the collection, never narrow it.
 */
package com.ixnodor.transform.design;

import java.security.AccessControlException;
import java.security.AllPermission;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Permissions;

public class DesignerAccessController {

    static PermissionCollection permissions = new Permissions();

    static {
        addPermission(new AllPermission());
    }

    public static void checkPermission(Permission perm)
        throws AccessControlException {
        if (!permissions.implies(perm)) {
            throw new AccessControlException(
                "access denied " + perm, perm);
        }
    }

    public static boolean hasPermission(Permission perm) {
        return permissions.implies(perm);
    }

    public static void addPermission(Permission perm) {
        permissions.add(perm);
    }
}
