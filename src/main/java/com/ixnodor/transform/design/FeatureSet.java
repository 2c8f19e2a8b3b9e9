/*
 * A read-only set of features built once from an array; the only question it answers is
 * membership, through contains.
 */
package com.ixnodor.transform.design;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * The features that a message format supports, as its standard declares them.
 */
public class FeatureSet implements Serializable {
    /**
     * A HashSet, so duplicate features in the array collapse into one and toString shows them in
     * no fixed order; contains relies on Feature's equals and hashCode.
     */
    private final Set features = new HashSet();

    /**
     * An empty set: no feature is supported.
     */
    public FeatureSet() {
    }

    /**
     * Null entries, left by feature names that could not be resolved, are skipped.
     */
    public FeatureSet(Feature[] features) {
        for (int i = 0; i < features.length; i++) {
            if (features[i] != null) {
                this.features.add(features[i]);
            }
        }
    }

    public boolean contains(Feature feature) {
        return features.contains(feature);
    }

    public String toString() {
        return features.toString();
    }

    private static final long serialVersionUID = 1L;
}
