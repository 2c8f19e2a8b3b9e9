/*
 * A YAMLWriter whose copy constructor carries over the indent level.
 */
package com.ixnodor.transform.runtime.rest.server.serial.apidocs.raml;

import com.ixnodor.transform.util.writer.yaml.YAMLWriter;

/**
 * Writes RAML documents, which are YAML. A writer made from another one starts at that writer's
 * indent level, so that a fragment written apart (such as an operation's parameters) lines up
 * when it is appended.
 */
public class RAMLWriter extends YAMLWriter {

    public RAMLWriter() {
    }

    public RAMLWriter(RAMLWriter writer) {
        // Only the indent is copied; the rest of the writer's state starts fresh.
        this.indent = writer.indent;
    }
}
