/*
 * Adapts Log to log4j. Every two-argument call maps its LogLevel to the log4j Level of the same
 * name and goes through write, which looks up the log4j Logger by name on first use.
 */
package com.ixnodor.transform.util.log;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * A Log that writes through the log4j logger of the same name; levels and appenders are those of
 * the log4j configuration (see LoggingUtil).
 */
class Log4jLogger extends AbstractLogger {

    private static final long serialVersionUID = 1L;

    /**
     * Passed to log4j as the caller's class name, so location information points at the code that
     * called this logger rather than at write.
     */
    private static final String FQCN = Log4jLogger.class.getName();

    private final String name;

    /**
     * Transient and fetched lazily: only the name is serialized, and after deserialization
     * getLogger looks the log4j logger up again.
     */
    private transient Logger logger;

    Log4jLogger(String name) {
        this.name = name;
    }

    private Logger getLogger() {
        if (logger == null) {
            logger = Logger.getLogger(name);
        }
        return logger;
    }

    private void write(Level level, Object msg, Throwable t) {
        Logger l = getLogger();
        // The level check keeps disabled messages from reaching log4j at all.
        if (l.isEnabledFor(level)) {
            l.log(FQCN, level, sanitizeMessage(msg), t);
        }
    }

    public boolean isTraceEnabled() {
        return getLogger().isTraceEnabled();
    }

    public boolean isDebugEnabled() {
        return getLogger().isDebugEnabled();
    }

    public boolean isInfoEnabled() {
        return getLogger().isInfoEnabled();
    }

    public boolean isWarnEnabled() {
        return getLogger().isEnabledFor(Level.WARN);
    }

    public boolean isErrorEnabled() {
        return getLogger().isEnabledFor(Level.ERROR);
    }

    public boolean isFatalEnabled() {
        return getLogger().isEnabledFor(Level.FATAL);
    }

    public void trace(Object msg, Throwable t) {
        write(Level.TRACE, msg, t);
    }

    public void debug(Object msg, Throwable t) {
        write(Level.DEBUG, msg, t);
    }

    public void info(Object msg, Throwable t) {
        write(Level.INFO, msg, t);
    }

    public void warn(Object msg, Throwable t) {
        write(Level.WARN, msg, t);
    }

    public void error(Object msg, Throwable t) {
        write(Level.ERROR, msg, t);
    }

    public void fatal(Object msg, Throwable t) {
        write(Level.FATAL, msg, t);
    }

    public void setLevel(LogLevel level) {
        // Each LogLevel name is also a log4j level name, so toLevel maps it directly. A null level
        // clears this logger's own level, so in log4j it then inherits its parent's.
        getLogger().setLevel(level == null ? null : Level.toLevel(level.name()));
    }
}
