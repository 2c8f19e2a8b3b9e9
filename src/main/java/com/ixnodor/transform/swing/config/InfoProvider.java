/*
 * Supplies a name and an icon; the settings tree shows the icon.
 */
package com.ixnodor.transform.swing.config;

import javax.swing.Icon;

public interface InfoProvider {
    String getName();
    Icon getIcon();
}
