package org.knopflerfish.service.console;

/*
 * Stand-in for the Knopflerfish console API (not served by any registry here): the console
 * session a command runs in. The project uses it as a parameter type only.
 */
public interface Session {
}
