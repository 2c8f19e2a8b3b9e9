/*
 * Holds the coordinates and description of a Maven project as plain mutable properties, each null
 * until set. Its dependencies are kept as a list of further POMInfo objects.
 */
package com.ixnodor.transform.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The coordinates and description of a Maven project, with its dependencies, each a POMInfo.
 */
public class POMInfo {

    private String groupId;

    private String artifactId;

    private String version;

    private String packaging;

    /**
     * Like every string field, classifier may stay null; no default values are filled in here.
     */
    private String classifier;

    private String description;

    /**
     * Created once and never replaced, and there is no setter. getDependencies returns this same
     * list, so callers add dependencies by changing it directly.
     */
    private final List dependencies = new ArrayList();

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getArtifactId() {
        return artifactId;
    }

    public void setArtifactId(String artifactId) {
        this.artifactId = artifactId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPackaging() {
        return packaging;
    }

    public void setPackaging(String packaging) {
        this.packaging = packaging;
    }

    public String getClassifier() {
        return classifier;
    }

    public void setClassifier(String classifier) {
        this.classifier = classifier;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List getDependencies() {
        return dependencies;
    }
}
