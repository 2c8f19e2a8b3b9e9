package com.ixnodor.transform.swing;

/**
 * Anchor of the tab images: JTabbedPaneExt loads its close and page icons through this class's
 * resources.
 */
public class TabHelper {
}
