/*
 * Immutable holder for an installed component's name, artifact id, version and classifier, exposed
 * through the NameVersion interface.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.util.NameVersion;

/**
 * An installed component (the Designer, a plug-in, an add-in or a code generator) with the
 * artifact id and version that updates are compared with.
 */
public class NameVersionImpl implements NameVersion {
    private final String name;
    private final String artifactId;
    private final String version;
    /**
     * The classifier is kept and returned but left out of toString.
     */
    private final String classifier;

    public NameVersionImpl(String name, String artifactId, String version, String classifier) {
        this.name = name;
        this.artifactId = artifactId;
        this.version = version;
        this.classifier = classifier;
    }

    public String getName() {
        return name;
    }

    public String getArtifactId() {
        return artifactId;
    }

    public String getVersion() {
        return version;
    }

    public String getClassifier() {
        return classifier;
    }

    public String toString() {
        // Joins name and version with one space; a null part prints as null. No equals is defined,
        // so two holders with equal values are still different objects to equals.
        return name + " " + version;
    }
}
