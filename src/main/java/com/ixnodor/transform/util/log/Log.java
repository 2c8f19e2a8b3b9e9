/*
 * Defines the logging calls the program uses, independent of the backend. LogFactory hands out
 * implementations and AbstractLogger supplies the shared calls. Levels are named by the nested
 * LogLevel enum, which can also be parsed from configuration text.
 */
package com.ixnodor.transform.util.log;

/**
 * A named logger. The levels, from the finest, are TRACE, DEBUG, INFO, WARN, ERROR and FATAL; a
 * message is written when its level is at or above the level in force for the logger.
 */
public interface Log {

    /**
     * Declared finest first, so ordinal order matches level order.
     */
    enum LogLevel {
        TRACE, DEBUG, INFO, WARN, ERROR, FATAL;

        /**
         * The level named by the text, in any case; an unknown or null name gives INFO.
         */
        public static LogLevel toLogLevel(String name) {
            if (name != null) {
                // Names are trimmed and upper-cased before the comparison, so " warn " and "Warn"
                // both give WARN.
                String trimmed = name.trim().toUpperCase();
                for (LogLevel level : values()) {
                    if (level.name().equals(trimmed)) {
                        return level;
                    }
                }
                // Accepts WARNING as another spelling of WARN; any other unknown name, such as
                // "verbose", falls through to INFO.
                if ("WARNING".equals(trimmed)) {
                    return WARN;
                }
            }
            return INFO;
        }
    }

    /**
     * Aliases of the enum values, implicitly static and final, so code implementing or holding a
     * Log can write INFO instead of LogLevel.INFO.
     */
    LogLevel TRACE = LogLevel.TRACE;
    LogLevel DEBUG = LogLevel.DEBUG;
    LogLevel INFO = LogLevel.INFO;
    LogLevel WARN = LogLevel.WARN;
    LogLevel ERROR = LogLevel.ERROR;
    LogLevel FATAL = LogLevel.FATAL;

    /**
     * Callers can check these before building a costly message; AbstractLogger's formatted calls
     * do so.
     */
    boolean isTraceEnabled();

    boolean isDebugEnabled();

    boolean isInfoEnabled();

    boolean isWarnEnabled();

    boolean isErrorEnabled();

    boolean isFatalEnabled();

    void trace(Object msg);

    void trace(Object msg, Throwable t);

    void debug(Object msg);

    void debug(Object msg, Throwable t);

    void info(Object msg);

    void info(Object msg, Throwable t);

    void warn(Object msg);

    void warn(Object msg, Throwable t);

    void error(Object msg);

    void error(Object msg, Throwable t);

    void fatal(Object msg);

    void fatal(Object msg, Throwable t);

    /**
     * Writes the message at the given level.
     */
    void log(Object msg, LogLevel level, Throwable t);

    /**
     * Writes the pattern, formatted with {@link java.text.MessageFormat}, at DEBUG.
     */
    void debugFormatted(String pattern, Object[] args);

    /**
     * Writes the pattern, formatted with {@link java.text.MessageFormat}, at INFO.
     */
    void infoFormatted(String pattern, Object[] args);

    /**
     * Reports an exception that the code did not expect, at ERROR with its stack trace.
     */
    void unexpectedError(Throwable t);

    /**
     * Reports an exception of a remote call, at ERROR with its stack trace.
     */
    void remotingError(Throwable t);

    /**
     * Sets the level in force for this logger.
     */
    void setLevel(LogLevel level);
}
