/*
 * Subclasses supply only the level checks, the six two-argument calls and setLevel; everything
 * else here is built on those. The class is Serializable, so a subclass's fields must be
 * serializable or transient.
 */
package com.ixnodor.transform.util.log;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * The part of a Log that does not depend on where messages go: the one-argument calls, the
 * formatted calls, the error reports and log(msg, level, t) all end in the two-argument call of
 * their level.
 */
public abstract class AbstractLogger implements Log, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A null message is written as the text "null".
     */
    protected Object sanitizeMessage(Object message) {
        return message == null ? "null" : message;
    }

    public void trace(Object msg) {
        trace(msg, null);
    }

    public void debug(Object msg) {
        debug(msg, null);
    }

    public void info(Object msg) {
        info(msg, null);
    }

    public void warn(Object msg) {
        warn(msg, null);
    }

    public void error(Object msg) {
        error(msg, null);
    }

    public void fatal(Object msg) {
        fatal(msg, null);
    }

    public void log(Object msg, LogLevel level, Throwable t) {
        // A null level logs at INFO; INFO itself also falls to the default branch, so every value
        // reaches exactly one call.
        switch (level == null ? LogLevel.INFO : level) {
        case TRACE:
            trace(msg, t);
            break;
        case DEBUG:
            debug(msg, t);
            break;
        case WARN:
            warn(msg, t);
            break;
        case ERROR:
            error(msg, t);
            break;
        case FATAL:
            fatal(msg, t);
            break;
        default:
            info(msg, t);
        }
    }

    public void debugFormatted(String pattern, Object[] args) {
        // The level is checked first so MessageFormat does no work for a message that would be
        // dropped; for example, pattern "{0} files" with args [3] gives "3 files".
        if (isDebugEnabled()) {
            debug(MessageFormat.format(pattern, args));
        }
    }

    public void infoFormatted(String pattern, Object[] args) {
        if (isInfoEnabled()) {
            info(MessageFormat.format(pattern, args));
        }
    }

    public void unexpectedError(Throwable t) {
        // The text carries the exception's toString, so its class and message are in the message
        // as well as in the attached stack trace.
        error("Unexpected error: " + t, t);
    }

    public void remotingError(Throwable t) {
        error("Remoting error: " + t, t);
    }
}
