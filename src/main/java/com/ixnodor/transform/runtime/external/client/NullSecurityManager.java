/*
 * Both checkPermission overloads return without throwing, and because the other SecurityManager
 * check methods go through checkPermission, every check passes.
 */
package com.ixnodor.transform.runtime.external.client;

import java.security.Permission;

/**
 * A security manager that permits everything. Installing it lets RMI load the classes of remote
 * stubs without a policy file, while the program itself stays unrestricted.
 */
public class NullSecurityManager extends SecurityManager {

    public void checkPermission(Permission perm) {
    }

    public void checkPermission(Permission perm, Object context) {
    }
}
