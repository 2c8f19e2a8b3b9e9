/*
 * Exposes the two strings that identify an installed component.
 */
package com.ixnodor.transform.util;

/**
 * An installed component, known by its artifact id and version.
 */
public interface NameVersion {

    String getArtifactId();

    String getVersion();
}
