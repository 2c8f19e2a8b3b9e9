/*
 * Three parsePhased overloads. Two report sections to a MessageHandler, with or without an
 * explicit ExceptionHandler. The third reports to a SectionWatcher and returns the parsed
 * DataObject.
 */
package com.ixnodor.transform.runtime;

import java.util.List;

/**
 * Parses a message in phases: a SectionWatcher or MessageHandler is told of each section as soon
 * as it is complete, and may stop the parse.
 */
public interface PhasedParser {

    void parsePhased(InputSource is, MessageHandler messageHandler, ExceptionHandler exceptionHandler, TransformContext cxt) throws TransformException;

    void parsePhased(InputSource is, MessageHandler messageHandler, TransformContext cxt) throws TransformException;

    /** Parses with the watcher told of each section; errors are collected into the list. */
    DataObject parsePhased(InputSource is, SectionWatcher watcher, List errors, TransformContext cxt) throws TransformException;
}
