/*
 * Answers source-to-destination and destination-to-source field questions, by name or by id. Each
 * question comes in two forms: one returns a single String, the other a List.
 */
package com.ixnodor.transform.runtime;

import java.util.List;

/**
 * Which source fields a mapping maps to which destination fields, looked up either way by
 * field name or by field id.
 */
public interface MappingInfo {

    String srcNameToDest(String srcField);

    String destNameToSrc(String destField);

    String srcIDToDest(String srcFieldID);

    String destIDToSrc(String destFieldID);

    List srcNameToDestNames(String srcField);

    List destNameToSrcNames(String destField);

    List srcIDToDestIDs(String srcFieldID);

    List destIDToSrcIDs(String destFieldID);
}
