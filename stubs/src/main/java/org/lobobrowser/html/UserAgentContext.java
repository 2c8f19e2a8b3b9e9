package org.lobobrowser.html;

/*
 * Stand-in for the Cobra HTML renderer (not served by any registry here; a renderer is not
 * rebuilt): what the renderer is told of the program it runs in. The project only creates and
 * hands it on.
 */
public interface UserAgentContext {
}
