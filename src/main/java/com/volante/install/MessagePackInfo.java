/*
 * Holds the three name parts of a pack archive as immutable fields, filled by
 * MessagePackInstaller.parse; toString joins them with dashes, which rebuilds the archive's base
 * name without its extension.
 */
package com.volante.install;

/**
 * An installed message pack, by the coordinates of its archive: artifact id, version and
 * classifier (the release date, as yyyymmdd).
 */
public class MessagePackInfo {
    private final String artifactId;
    private final String version;
    private final String classifier;

    public MessagePackInfo(String artifactId, String version, String classifier) {
        this.artifactId = artifactId;
        this.version = version;
        this.classifier = classifier;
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

    /**
     * For artifact "core-msg", version "1.2" and classifier "x", this gives "core-msg-1.2-x", the
     * form that parse splits.
     */
    public String toString() {
        return artifactId + "-" + version + "-" + classifier;
    }
}
